/*
 * Builds ISO 8583 request messages for a void and parses the reply. packData starts from the
 * shared header written by packHead and fills the remaining fields from the GlobalTransData
 * singleton and from the original transaction in TransService.originData. It packs once with a
 * zeroed field 64, computes a MAC on the pinpad over msgid through field 63, stores that MAC in
 * field 64 and packs again. packAutoVoidData builds a 0400 message on managerSend that carries
 * only the IC reversal data. unpackData loads a reply into managerRecv, where the IsoBase getters
 * and checkMac read it.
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
import com.dorvotro.sdk.transactions.TransService;

import java.io.IOException;

public class Iso8583Void extends IsoBase {
    private static final String TAG = Iso8583Void.class.getSimpleName();

    /**
     * Each of the four managers is a separate instance, so a request built in one shares no field
     * state with a reply parsed into another.
     */
    public Iso8583Void(Context context) {

        managerSend = new Iso8583Manager(context);
        managerRecv = new Iso8583Manager(context);
        managerAutoVoidSend = new Iso8583Manager(context);
        managerAutoVoidRecv = new Iso8583Manager(context);
    }



    public byte[] packAutoVoidData() throws IOException, ClassNotFoundException {

        //设置域
        //msgid
        managerSend.setBit("msgid", "0400");  //消息类型

        //55域
        String mIcData = GlobalTransData.getInstance().getIcReversalData();

        // Field 55 is set only when reversal IC data exists; otherwise it is left unset.
        if (mIcData != null) {
            byte[] baICData = BCDHelper.stringToBcd(mIcData, mIcData.length());
            String hexString = BCDHelper.hex2DebugHexString(baICData, baICData.length);
            LogUtil.i(Iso8583Void.class, "55域数据为 = " + hexString);
            managerSend.setBinaryBit(55, baICData);
        }

        //封包
        try {
            return managerSend.pack();
        } catch (Packet8583Exception e) {
            e.printStackTrace();
            // Each failure is printed and rethrown unchanged, so callers still receive the
            // original exception type.
            throw e;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] packData() throws Exception {
        // packHead also advances the shared trace counter, so every call uses up a trace number
        // even if a later step throws.
        packHead();
        //设置域
        //msgid
        managerSend.setBit("msgid", "0200");  //消息类型
        //bit2
        managerSend.setBit(2, GlobalTransData.getInstance().getCardNo());
        //bit3
        managerSend.setBit(3, "200000");  //处理码
        //bit4
        String amount = String.format("%012d", Integer.parseInt(GlobalTransData.getInstance().getAmount()));
        // The amount is parsed as an int and zero-padded to 12 digits, e.g. "150" becomes
        // "000000000150". A null, non-numeric or beyond-int-range amount throws
        // NumberFormatException before anything is packed.
        managerSend.setBit(4, amount);
        //bit14
        if (GlobalTransData.getInstance().getExpiredDate() != null) {
            managerSend.setBit(14, GlobalTransData.getInstance().getExpiredDate());
        }
        //bit22
        managerSend.setBit(22, GlobalTransData.getInstance().getServiceCode());

        if (GlobalTransData.getInstance().getCardSn() != null) {
            // The card sequence number gets a leading zero, e.g. "01" is sent as "001".
            managerSend.setBit(23, "0" + GlobalTransData.getInstance().getCardSn());  //卡序列号
        }

        managerSend.setBit(25, "00");
        managerSend.setBit(26, "12");
        managerSend.setBit(49, "156");

        String tdk = GlobalTransData.getInstance().getTdk();
        // getTdk must not return null, because its length is read here without a check; the string
        // is converted with BCDHelper.stringToBcd and sent as binary field 30.
        byte[] baTDK = BCDHelper.stringToBcd(tdk, tdk.length());
        managerSend.setBinaryBit(30, baTDK);

        if (GlobalTransData.getInstance().getTrack2() != null) {
            //bit35
            String finalTrack2 = DeviceTools.encrptTrack(GlobalTransData.getInstance().getTrack2());
            managerSend.setBit(35, finalTrack2);
        }

        if (GlobalTransData.getInstance().getTrack3() != null) {
            //bit36
            String finalTrack3 = DeviceTools.encrptTrack(GlobalTransData.getInstance().getTrack3());
            managerSend.setBit(36, finalTrack3);
        }
        //bit37
        managerSend.setBit(37, TransService.originData.getReferenceNo());
        if (GlobalTransData.getInstance().getPin() != null) {
            managerSend.setBinaryBit(52, GlobalTransData.getInstance().getPin());
        }
        managerSend.setBit(53, "2610000000000000");

        //55域
        String mIcData = GlobalTransData.getInstance().getIcData();

        if (mIcData != null) {
            byte[] baICData = BCDHelper.stringToBcd(mIcData, mIcData.length());
            String hexString = BCDHelper.hex2DebugHexString(baICData, baICData.length);
            LogUtil.i(Iso8583Void.class, "55域数据为 = " + hexString);
            managerSend.setBinaryBit(55, baICData);
        }

        //bit60
        managerSend.setBit(60, "23" + GlobalTransData.getInstance().getBatch() + "000600");

        //bit61,用的是原交易数据
        managerSend.setBit(61, String.valueOf(TransService.originData.getBatch_no()) + TransService.originData.getTrace());
        //计算mac
        //先填充一个mac值,长度为8的字节数组
        byte[] tmdata = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        // An 8-byte zero placeholder keeps field 64 present for the first pack; the MAC step below
        // overwrites it.
        managerSend.setBinaryBit(64, tmdata);

        //封包
        try {
            // The output of this first pack is discarded. The MAC input is then read with
            // getMacData over msgid through field 63, which leaves field 64 itself out.
            managerSend.pack();
            //取得计算mac的数据(msgid至63域)
            LogUtil.i(getClass(), "mac计算域数据长度 = " + managerSend.getMacData("msgid", "63").length);

            String mac = ServiceManager.getInstence().getPinpad().calcMAC(managerSend.getMacData("msgid", "63"), 3);

            // The MAC string from calcMAC is converted back to bytes and replaces the placeholder,
            // and the final message is then packed and returned.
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

    /**
     * Parses data into managerRecv; any exception is printed and rethrown.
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
