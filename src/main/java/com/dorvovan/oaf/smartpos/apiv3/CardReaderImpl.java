/*
 * Maps card-reader requests onto Ddi calls by slot type. The six ICC and PSAM slots share one
 * branch that uses the slot number from SearchCardUtils, while RF has its own open, close and
 * status calls. Card searching is handed to the SearchCardUtils singleton, and stopSearch stops
 * that same instance, so a search started here can be stopped from any CardReaderImpl.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.obmelio.ddiinterface.Ddi;

import java.util.HashSet;

class CardReaderImpl implements CardReader {

    @Override
    public void close(CardSlotTypeEnum slotType) {
        // Any other enum value falls into default and does nothing.
        switch (slotType) {
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
                Ddi.ddi_iccpsam_close(SearchCardUtils.getFactSlotNo(slotType));
                break;
            case RF:
                Ddi.ddi_rf_close();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isCardExist(CardSlotTypeEnum slotType) {
        int ret;
        switch (slotType) {
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
                // The status is polled up to five times back to back, with no delay between tries;
                // a status above 1 counts as card present, and the RF branch uses the same rule.
                for (int i = 0; i < 5; i++) {
                    ret = Ddi.ddi_iccpsam_get_status(SearchCardUtils.getFactSlotNo(slotType));
                    LogUtils.debug("ddi_iccpsam_get_status {}", ret);
                    if (ret > 1) {
                        return true;
                    }
                }
                break;
            case RF:
                for (int i = 0; i < 5; i++) {
                    ret = Ddi.ddi_rf_get_status();
                    LogUtils.debug("ddi_rf_get_status {}", ret);
                    if (ret > 1) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void open(CardSlotTypeEnum slotType) {
        switch (slotType) {
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
                Ddi.ddi_iccpsam_open(SearchCardUtils.getFactSlotNo(slotType));
                break;
            case RF:
                Ddi.ddi_rf_open();
                // The argument is the bitwise OR of 1, 2 and 3, which equals 3.
                Ddi.ddi_rf_poweron((byte) (0x01 | 0x02 | 0x03));
                break;
            default:
                break;
        }
    }

    @Override
    public int searchCard(HashSet<CardSlotTypeEnum> cardSlotTypeEnums, int timeoutSeconds, OnCardInfoListener listener) {
        // -2 means a negative timeout or a missing listener; the slot set is passed on unchecked.
        if (timeoutSeconds < 0 || listener == null)
            return -2;
        // The search runs through the singleton and this method returns 0 at once; results reach
        // the caller only through the forwarded onCardInfo callback.
        SearchCardUtils.getInstance().start(cardSlotTypeEnums, timeoutSeconds, new OnCardInfoListener() {
            @Override
            public void onCardInfo(int retCode, CardInfoEntity cardInfoEntity) {
                listener.onCardInfo(retCode, cardInfoEntity);
            }
        });
        return 0;
    }

    @Override
    public void setETU(CardSlotTypeEnum cardSlotTypeEnum, int etud) {
        // Both the slot number and etud are narrowed to a byte, so values above 127 wrap to
        // negative.
        Ddi.ddi_iccpsam_ioctl_etud((byte) SearchCardUtils.getFactSlotNo(cardSlotTypeEnum), (byte) etud);
    }

    @Override
    public void stopSearch() {
        SearchCardUtils.getInstance().stop();
    }
}
