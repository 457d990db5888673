/*
 * Builds a 0800 request from packHead, a batch-based field 60 and field 63 set to "EUP", then
 * parses the reply into a separate managerRecv. No auto-void managers are created here.
 */
package com.dorvotro.sdk.iso8583;

import android.content.Context;

import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.io.IOException;

public class Iso8583Sign extends IsoBase {

	private final static String TAG = "Iso8583Sign";

	public Iso8583Sign(Context context) {
		managerSend = new Iso8583Manager(context);
		managerRecv = new Iso8583Manager(context);
	}

	public byte[] packData() throws IOException, ClassNotFoundException {
		packHead();
		managerSend.setBit("msgid", "0800");

		// Field 60 is "00" + batch + "004", for example 00000001004 for batch 000001.
		managerSend.setBit("60", "00" + GlobalTransData.getInstance().getBatch() + "004");

		managerSend.setBit("63", "EUP");
		// Packet8583Exception is unchecked, which is why it can be rethrown without appearing in
		// the throws clause.
		try {
			return managerSend.pack();
		} catch (Packet8583Exception e) {
			e.printStackTrace();
			throw e;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void unpackData(byte[] data) {

		try {
			managerRecv.unpack(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
