/*
 * Sends smart-card APDU commands through the Ddi native layer. Every method picks the contactless
 * calls when slotType is RF, and otherwise the contact/PSAM calls with a slot number from
 * SearchCardUtils. The structured exchange builds a command buffer from the APDUEntity fields,
 * sends it, and writes the reply back into the same entity as data plus the two trailing status
 * bytes. The raw exchange passes bytes through unchanged. powerOn reads an ATR only for contact
 * slots, and powerOff powers down and closes whichever channel the slot uses.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class CPUCardHandlerImpl implements CPUCardHandler {

    /**
     * Fixed at construction, it decides between the RF and the contact/PSAM branch in every
     * method.
     */
    private CardSlotTypeEnum slotType;

    CPUCardHandlerImpl(CardSlotTypeEnum slotType) {
        this.slotType = slotType;
    }

    @Override
    public boolean active() {
        try {
            // Only a return of 0 yields true; any other code, or an exception, falls through to
            // false.
            int ret = Ddi.ddi_rf_activate();
            LogUtils.debug("activate return:{}", ret);
            if (ret == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("active fail");
        }
        return false;
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity) {
        // Return codes are -2 for a missing entity, -1 for any failure and 0 for success.
        if (apduEntity == null) {
            return -2;
        }
        try {
            // The log reads getDataIn().length, so an entity without input data throws here, and
            // the catch makes the call return -1.
            LogUtils.debug("APDU数据\ngetCla:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getCla()}) + "\n"
                    + "getIns:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getIns()}) + "\n" + "getLc:" + apduEntity.getLc() + "\n"
                    + "getLe:" + apduEntity.getLe() + "\n" + "getDataInLen:" + apduEntity.getDataIn().length + "\n" + "getP1:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP1()}) + "\n"
                    + "getP2:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP2()}) + "\n" + "getDataIn:" + ByteUtils.byteArray2HexStringWithSpace(apduEntity.getDataIn()));
            int ret;
            // Sized for four header bytes, one Lc byte, the data and one Le byte; for example, Lc
            // 5 gives an 11-byte buffer.
            byte[] cApdu = new byte[6 + apduEntity.getLc()]; //cApdu = cmd + Lc + Data + Le
            // The reply size passed to the driver is rApdu.length - 1, which is 255.
            byte[] rApdu = new byte[256]; //rApdu = Data + SW1 + SW2; long max is 256;
            int[] rApduLen = new int[1];
            // cmdLen counts the bytes filled so far, starting after CLA, INS, P1 and P2.
            int cmdLen = 4;
            cApdu[0] = apduEntity.getCla();
            cApdu[1] = apduEntity.getIns();
            cApdu[2] = apduEntity.getP1();
            cApdu[3] = apduEntity.getP2();
            // Lc and its data are added only when Lc's low byte is non-zero; the data starts at
            // index 5, right after the Lc byte.
            if ((apduEntity.getLc() & 0xFF) > 0) {
                cApdu[4] = (byte) (apduEntity.getLc() & 0xFF);
                System.arraycopy(apduEntity.getDataIn(), 0, cApdu, 1 + cmdLen, apduEntity.getLc());
                // With Lc 5, cmdLen becomes 4 + 1 + 5 = 10.
                cmdLen += 1 + apduEntity.getLc();
            }
            // Le goes right after whatever was written, and an Le of 0 is left out; with no data
            // and Le 0x10, it lands at index 4 and cmdLen is 5.
            if ((apduEntity.getLe() & 0xFF) > 0) {
                cApdu[cmdLen] = (byte) (apduEntity.getLe() & 0xFF);
                cmdLen++;
            }
            // This logs the whole buffer, including the unused tail beyond cmdLen.
            LogUtils.debug("cApdu:{},length:{}", ByteUtils.byteArray2HexStringWithSpace(cApdu), cmdLen);
            if (slotType == CardSlotTypeEnum.RF) {
                ret = Ddi.ddi_rf_exchange_apdu(cApdu, cmdLen, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
            } else {
                ret = Ddi.ddi_iccpsam_exchange_apdu(SearchCardUtils.getFactSlotNo(slotType), cApdu, cmdLen, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
            }
            if (ret == 0) {
                LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
                // The last two reply bytes are SW1 and SW2; a 10-byte reply gives 8 data bytes
                // with the status words at indexes 8 and 9.
                if (rApduLen[0] >= 2) {
                    byte sw1 = rApdu[rApduLen[0] - 2];
                    byte sw2 = rApdu[rApduLen[0] - 1];
                    apduEntity.setSwa(sw1);
                    apduEntity.setSwb(sw2);
                    apduEntity.setDataOut(Arrays.copyOfRange(rApdu, 0, rApduLen[0] - 2));
                    apduEntity.setDataOutLen(rApduLen[0] - 2);
                    return 0;
                } else {
                    // A reply shorter than two bytes counts as a failure even though the driver
                    // returned 0.
                    return -1;
                }
            } else {
                LogUtils.debug("exchangeAPDUCmd fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] bytes) {
        byte[] rApdu = new byte[256]; //long max is 256;
        int[] rApduLen = new int[1];
        int ret;
        // Fewer than four bytes cannot hold CLA, INS, P1 and P2, so null is returned without
        // calling the driver.
        if (bytes == null || bytes.length < 4) {
            return null;
        }
        if (slotType == CardSlotTypeEnum.RF) {
            ret = Ddi.ddi_rf_exchange_apdu(bytes, bytes.length, rApdu, rApduLen, rApdu.length - 1);
            LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
        } else {
            ret = Ddi.ddi_iccpsam_exchange_apdu(SearchCardUtils.getFactSlotNo(slotType), bytes, bytes.length, rApdu, rApduLen, rApdu.length - 1);
            LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
        }
        if (ret == 0) {
            LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
            // Data and status words come back together, unsplit; any non-zero driver return gives
            // null.
            return Arrays.copyOfRange(rApdu, 0, rApduLen[0]);
        } else {
            return null;
        }
    }

    @Override
    public void powerOff() {
        try {
            // The slot is powered off before it is closed, on both the RF and the contact path.
            if (slotType == CardSlotTypeEnum.RF) {
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            } else {
                Ddi.ddi_iccpsam_poweroff(SearchCardUtils.getFactSlotNo(slotType));
                Ddi.ddi_iccpsam_close(SearchCardUtils.getFactSlotNo(slotType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean powerOn(byte[] atr) {
        if (atr == null) {
            return false;
        }
        try {
            if (slotType == CardSlotTypeEnum.RF) {
                // For RF, atr is left untouched and true is returned, since the card is brought up
                // through active() instead.
                return true;
            } else {
                byte[] tmp = new byte[64];
                int ret = Ddi.ddi_iccpsam_poweron(SearchCardUtils.getFactSlotNo(slotType), tmp);
                LogUtils.debug("ddi_iccpsam_poweron return:{}", ret);
                if (ret == 0) {
                    LogUtils.debug("atr:{}", ByteUtils.byteArray2HexStringWithSpace(tmp));
                    // tmp[0] acts as a length prefix, so the prefix plus that many bytes are
                    // copied; tmp[0] = 12 copies 13 bytes. If atr is too short, the exception is
                    // caught and false is returned.
                    System.arraycopy(tmp, 0, atr, 0, tmp[0] + 1);
                    return true;
                } else {
                    LogUtils.debug("poweron fail");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
