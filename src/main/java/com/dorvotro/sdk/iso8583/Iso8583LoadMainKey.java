/*
 * Builds a 0800 request from the packHead header fields and a batch-based field 60, and parses the
 * reply. managerSend and managerRecv are separate Iso8583Manager instances, so packing never
 * disturbs the parsed response.
 */
package com.dorvotro.sdk.iso8583;

import android.content.Context;

import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.io.IOException;

public class Iso8583LoadMainKey extends IsoBase {

	private final static String TAG = "Iso8583Sign";

	public Iso8583LoadMainKey(Context context) {
		managerSend = new Iso8583Manager(context);
		managerRecv = new Iso8583Manager(context);
	}

	public byte[] packData() throws IOException, ClassNotFoundException {
		packHead();
		managerSend.setBit("msgid", "0800");

		// Field 60 is "00" + batch + "410"; with a batch of 000001 it becomes 00000001410.
		managerSend.setBit("60", "00" + GlobalTransData.getInstance().getBatch() + "410");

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
