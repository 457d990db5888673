/*
 * Builds a 0200 request with processing code 310000 and no amount field, MACs it on the pinpad and
 * parses the reply into managerRecv. All card, track, PIN and chip values come from the
 * GlobalTransData singleton. Optional values are skipped when null, while tdk and the card number
 * are used without checks.
 */
package com.dorvotro.sdk.iso8583;

import android.content.Context;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.exception.Packet8583Exception;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.tools.DeviceTools;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.io.IOException;

public class Iso8583Query extends IsoBase {
	private final static String TAG = "Iso8583Query";

	public Iso8583Query(Context context) {
		managerSend = new Iso8583Manager(context);
		managerRecv = new Iso8583Manager(context);
		managerAutoVoidSend = new Iso8583Manager(context);
		managerAutoVoidRecv = new Iso8583Manager(context);
	}

	public byte[] packData() throws Exception {

		packHead();
		managerSend.setBit("msgid", "0200");
		managerSend.setBit(2, GlobalTransData.getInstance().getCardNo());
		// Unlike the purchase request, no field 4 is set, so the amount in GlobalTransData is
		// never read.
		managerSend.setBit(3, "310000");

		if (GlobalTransData.getInstance().getExpiredDate() != null)
			managerSend.setBit(14, GlobalTransData.getInstance().getExpiredDate());

		managerSend.setBit(22, GlobalTransData.getInstance().getServiceCode());

		// Field 23 is the card sequence number with a leading zero, for example "01" sent as
		// "001".
		if (GlobalTransData.getInstance().getCardSn() != null)
			managerSend.setBit(23, "0" + GlobalTransData.getInstance().getCardSn());

		managerSend.setBit(25, "00");

		managerSend.setBit(26, "12");

		managerSend.setBit(49, "156");

		String tdk = GlobalTransData.getInstance().getTdk();
		managerSend.setBinaryBit(30, BCDHelper.stringToBcd(tdk, tdk.length()));

		// Track data goes through DeviceTools.encrptTrack before being set. An absent track leaves
		// its field unset.
		if (GlobalTransData.getInstance().getTrack2() != null)
			managerSend.setBit(35, DeviceTools.encrptTrack(GlobalTransData.getInstance().getTrack2()));
		if (GlobalTransData.getInstance().getTrack3() != null)
			managerSend.setBit(36, DeviceTools.encrptTrack(GlobalTransData.getInstance().getTrack3()));
		if (GlobalTransData.getInstance().getPin() != null) {
			managerSend.setBinaryBit(52, GlobalTransData.getInstance().getPin());
		}

		managerSend.setBit(53, "2610000000000000");

		String icData = GlobalTransData.getInstance().getIcData();

		if (icData != null) {
			byte[] field55 = BCDHelper.stringToBcd(icData, icData.length());
			String fiele55Str = BCDHelper.hex2DebugHexString(field55, field55.length);
			LogUtil.i(Iso8583Query.class, "55域数据为 = " + fiele55Str);
			managerSend.setBinaryBit(55, field55);
		}

		// For batch 000001, field 60 reads 01000001000600.
		managerSend.setBit(60, "01" + GlobalTransData.getInstance().getBatch() + "000600");

		// The 8 zero bytes make field 64 present when the message is first packed and its MAC
		// input read. The pinpad result then overwrites them before the final pack.
		byte[] b = new byte[8];
		managerSend.setBinaryBit(64, b);

		try {
			managerSend.pack();
			LogUtil.i(getClass(), "mac计算域数据长度 = "
					+ managerSend.getMacData("msgid", "63").length);
			String mac = ServiceManager.getInstence().getPinpad().calcMAC(managerSend.getMacData("msgid", "63"), 3);
			managerSend.setBinaryBit(64, BCDHelper.stringToBcd(mac, mac.length()));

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
