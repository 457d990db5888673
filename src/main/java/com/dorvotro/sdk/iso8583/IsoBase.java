/*
 * Holds shared state and helpers for ISO 8583 message classes. Subclasses build requests in
 * managerSend, and packHead writes the fields that every request carries. The getters and checkMac
 * read managerRecv, so they give meaningful results only after a reply has been unpacked into it.
 */
package com.dorvotro.sdk.iso8583;

import android.os.RemoteException;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class IsoBase {
    protected Iso8583Manager managerSend;
    protected Iso8583Manager managerRecv;
    public Iso8583Manager managerAutoVoidSend;
    public Iso8583Manager managerAutoVoidRecv;

    /**
     * Field 11 takes the current trace before increaseTrace runs, so the number sent is the value
     * before the increment; swapping the two steps would send the next number instead.
     */
    protected void packHead() throws UnsupportedEncodingException {
        managerSend.setBit("tpdu", GlobalTransData.getInstance().getTpdu());
        managerSend.setBit("header", "000000000000");
        managerSend.setBit(41, GlobalTransData.getInstance().getTerminalId());
        managerSend.setBit(42, GlobalTransData.getInstance().getMerchantId());
        managerSend.setBit(11, GlobalTransData.getInstance().getTrace());
        GlobalTransData.getInstance().increaseTrace();
    }

    public byte[] getBitBytesData(int bit) {
        return managerRecv.getBitBytes(bit);
    }

    public byte[] getBitBytesData(String bit) {
        return managerRecv.getBitBytes(bit);
    }

    /**
     * 解析相应域
     */
    public String getBitData(int bit) {
        return managerRecv.getBit(bit);
    }

    /**
     * 解析相应域
     */
    public String getBitData(String bit) {
        return managerRecv.getBit(bit);
    }



    /**
     * Recomputes the MAC over the received msgid through field 63 and compares it with the string
     * form of field 64. If calcMAC throws, mac2 stays null and the result is false.
     */
    public boolean checkMac() {
        //解析64域mac值1
        byte[] mac1 = managerRecv.getBitBytes(64);
        LogUtil.i(getClass(), "mac1 = " + BCDHelper.bcdToString(mac1, 0, mac1.length));

        //计算mac2
        String mac2 = null;
        try {
            mac2 = ServiceManager.getInstence().getPinpad().calcMAC(managerRecv.getMacData("msgid", "63"), 3);
            LogUtil.i(getClass(), "mac2 = " + mac2);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (BCDHelper.bcdToString(mac1, 0, mac1.length).equals(mac2)) return true;
        return false;
    }


}
