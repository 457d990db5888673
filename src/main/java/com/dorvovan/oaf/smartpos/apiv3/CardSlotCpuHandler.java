/*
 * Drives one card slot through the Ddi native calls. It uses the contactless ddi_rf_* calls when
 * the slot type is RF, and the ddi_iccpsam_* calls with the index from CardSearcher.slotIndexOf
 * otherwise. The methods power the card on or activate it, exchange APDUs either as a structured
 * entity or as raw bytes, and power it off. They share only the slot type fixed at construction.
 * Non-zero native return codes are reported as false, negative or null results.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class CardSlotCpuHandler implements CPUCardHandler {
    /**
     * Fixed at construction; RF selects the ddi_rf_* calls, and any other value selects the
     * ddi_iccpsam_* calls on the slot index CardSearcher.slotIndexOf maps it to.
     */
    private CardSlotTypeEnum slotType;

    CardSlotCpuHandler(CardSlotTypeEnum slotType) {
        this.slotType = slotType;
    }

    @Override
    public boolean active() {
        boolean result = false;

        try {
            // Uses the RF activate call whatever the slot type; the result is true only when it
            // returns 0, and any exception yields false.
            int ret = Ddi.ddi_rf_activate();

            LogUtils.debug("activate return:{}", ret);

            if (ret == 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            result = false;

            LogUtils.debug("active fail");
        }

        return result;
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity) {
        int result = 0;

        if (apduEntity == null) {
            return -2;
        }

        try {
            LogUtils.debug("APDU数据\ngetCla:"
                    + ByteUtils.byteArray2HexStringWithSpace(new byte[]{
                            apduEntity.getCla()}) + "\ngetIns:"
                    + ByteUtils.byteArray2HexStringWithSpace(new byte[]{
                            apduEntity.getIns()}) + "\ngetLc:" + apduEntity.getLc()
                    + "\ngetLe:" + apduEntity.getLe() + "\ngetDataInLen:" + apduEntity.getDataIn().length
                    + "\ngetP1:"
                    + ByteUtils.byteArray2HexStringWithSpace(new byte[]{
                            apduEntity.getP1()}) + "\ngetP2:"
                    + ByteUtils.byteArray2HexStringWithSpace(new byte[]{
                            apduEntity.getP2()}) + "\ngetDataIn:"
                    + ByteUtils.byteArray2HexStringWithSpace(apduEntity.getDataIn()));

            // Sized for the longest form: 4 header bytes, an Lc byte, Lc data bytes and an Le
            // byte; index tracks how many of them are actually sent.
            byte[] cApdu = new byte[6 + apduEntity.getLc()];

            byte[] rApdu = new byte[256];

            int[] rBytes = new int[1];
            int index = 4;

            cApdu[0] = apduEntity.getCla();
            cApdu[1] = apduEntity.getIns();
            cApdu[2] = apduEntity.getP1();
            cApdu[3] = apduEntity.getP2();

            // Lc and its data are sent only when Lc is non-zero; e.g. Lc 5 puts 5 at byte 4 and
            // the data at bytes 5..9, and moves index from 4 to 10.
            if ((apduEntity.getLc() & 0xff) > 0) {
                cApdu[4] = (byte) (apduEntity.getLc() & 0xff);

                System.arraycopy(apduEntity.getDataIn(), 0, cApdu, 5, apduEntity.getLc());

                index += apduEntity.getLc() + 1;
            }

            // Le follows the data, or follows the header when there is no data; Lc 0 with Le 0x10
            // sends 5 bytes ending in 0x10. A zero Le is left out.
            if ((apduEntity.getLe() & 0xff) > 0) {
                cApdu[index] = (byte) (apduEntity.getLe() & 0xff);

                index++;
            }

            LogUtils.debug("cApdu:{},length:{}", ByteUtils.byteArray2HexStringWithSpace(cApdu), index);

            int ret = 0;

            if (slotType == CardSlotTypeEnum.RF) {
                // The last argument caps the response at 255 bytes, one less than the buffer size.
                ret = Ddi.ddi_rf_exchange_apdu(cApdu, index, rApdu, rBytes, rApdu.length - 1);

                LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
            } else {
                ret = Ddi.ddi_iccpsam_exchange_apdu(CardSearcher.slotIndexOf(slotType), cApdu,
                        index, rApdu, rBytes, rApdu.length - 1);

                LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
            }

            if (ret == 0) {
                LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays
                        .copyOfRange(rApdu, 0, rBytes[0])));

                // A valid response ends with the two status bytes SW1 SW2, so anything shorter
                // counts as a failure.
                if (rBytes[0] < 2) {
                    result = -1;
                } else {
                    byte sw1 = rApdu[rBytes[0] - 2];
                    byte sw2 = rApdu[rBytes[0] - 1];

                    apduEntity.setSwa(sw1);
                    apduEntity.setSwb(sw2);

                    // Response data is everything before the status bytes; a 2-byte answer gives
                    // empty data with length 0.
                    apduEntity.setDataOut(Arrays.copyOfRange(rApdu, 0, rBytes[0] - 2));
                    apduEntity.setDataOutLen(rBytes[0] - 2);

                    result = 0;
                }
            } else {
                result = -1;

                LogUtils.debug("exchangeAPDUCmd fail");
            }
        } catch (Exception e) {
            result = -1;

            e.printStackTrace();
        }

        return result;
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] bytesApdu) {
        byte[] rApdu = new byte[256];

        int[] rBytes = new int[1];
        byte[] result = null;

        // At least the 4 header bytes CLA INS P1 P2 are required.
        if (bytesApdu == null || bytesApdu.length < 4) {
            return null;
        }

        int ret;

        if (slotType == CardSlotTypeEnum.RF) {
            ret = Ddi.ddi_rf_exchange_apdu(bytesApdu, bytesApdu.length, rApdu, rBytes,
                    rApdu.length - 1);

            LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
        } else {
            ret = Ddi.ddi_iccpsam_exchange_apdu(CardSearcher.slotIndexOf(slotType), bytesApdu,
                    bytesApdu.length, rApdu, rBytes, rApdu.length - 1);

            LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
        }

        if (ret == 0) {
            LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rApdu,
                    0, rBytes[0])));

            result = Arrays.copyOfRange(rApdu, 0, rBytes[0]);
        }

        return result;
    }

    @Override
    public void powerOff() {
        try {
            // RF powers the field off and then closes the reader; other slots power off and close
            // their own slot index. Errors are only printed.
            if (slotType == CardSlotTypeEnum.RF) {
                Ddi.ddi_rf_poweroff();

                Ddi.ddi_rf_close();
            } else {
                Ddi.ddi_iccpsam_poweroff(CardSearcher.slotIndexOf(slotType));

                Ddi.ddi_iccpsam_close(CardSearcher.slotIndexOf(slotType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean powerOn(byte[] atr) {
        boolean result = false;

        if (atr == null) {
            return result;
        }

        try {
            if (slotType == CardSlotTypeEnum.RF) {
                result = true;
            } else {
                byte[] bAtr = new byte[64];

                int ret = Ddi.ddi_iccpsam_poweron(CardSearcher.slotIndexOf(slotType), bAtr);

                LogUtils.debug("ddi_iccpsam_poweron return:{}", ret);

                if (ret == 0) {
                    LogUtils.debug("atr:{}", ByteUtils.byteArray2HexStringWithSpace(bAtr));

                    // The native buffer starts with a length byte, so length+1 bytes are copied,
                    // prefix included; e.g. a first byte of 0x13 copies 20 bytes, and atr must
                    // hold at least 20.
                    int atrLen = (bAtr[0] & 0xff) + 1;

                    // Rejects a length prefix that would run past the 64-byte native buffer or
                    // past the caller's array.
                    if (atrLen <= bAtr.length && atrLen <= atr.length) {
                        System.arraycopy(bAtr, 0, atr, 0, atrLen);

                        result = true;
                    } else {
                        result = false;

                        LogUtils.debug("poweron fail");
                    }
                } else {
                    result = false;

                    LogUtils.debug("poweron fail");
                }
            }
        } catch (Exception e) {
            result = false;

            e.printStackTrace();
        }

        return result;
    }
}
