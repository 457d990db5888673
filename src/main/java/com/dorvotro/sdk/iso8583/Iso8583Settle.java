/*
 * Builds a 0500 settlement request whose field 48 totals purchases and voids from a SettleDetails
 * the caller supplies, then parses the reply into managerRecv. No MAC is added to this message.
 */
package com.dorvotro.sdk.iso8583;

import android.content.Context;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.dorvotro.sdk.models.SettleDetails;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.io.IOException;

public class Iso8583Settle extends IsoBase {

	private final static String TAG = "Iso8583Settle";

	public Iso8583Settle(Context context) {
		managerSend = new Iso8583Manager(context);
		managerRecv = new Iso8583Manager(context);
		managerAutoVoidSend = new Iso8583Manager(context);
		managerAutoVoidRecv = new Iso8583Manager(context);
	}

	public byte[] packData(SettleDetails settleDetails) throws IOException, ClassNotFoundException {
		packHead();
		managerSend.setBit("msgid", "0500");
		managerSend.setBit(49, "156");

		// Field 48: purchase amount/count followed by void amount/count
		String field48Str = String.format("%012d", settleDetails.getPurAmount());
		// The format widths are minimums. Purchases of 12345 over 3 transactions with no voids
		// give 000000012345003000000000000000, which is 30 characters; a count over 999 makes the
		// field longer.
		field48Str += String.format("%03d", settleDetails.getPurchaseNum());
		field48Str += String.format("%012d", settleDetails.getVoidAmount());
		field48Str += String.format("%03d", settleDetails.getVoidNum());
		LogUtil.i(Iso8583Settle.class, "结算48域数据:" + field48Str);
		managerSend.setBit(48, field48Str);

		// With batch 000001, field 60 reads 00000001201.
		managerSend.setBit(60, "00" + GlobalTransData.getInstance().getBatch() + "201");

		// The operator value is only logged. Field 63 is always sent as "001", whether or not an
		// operator is set.
		if (GlobalTransData.getInstance().getOper() != null) {
			String opresultStr = GlobalTransData.getInstance().getOper();
			LogUtil.i(Iso8583Settle.class, "63域数据:" + opresultStr);
		}
		managerSend.setBit(63, "001");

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

	/**
	 * Unchecked exceptions from unpack are printed and rethrown unchanged.
	 */
	public void unpackData(byte[] data) {

		try {
			managerRecv.unpack(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
