/*
 * Drives card slots through the Ddi driver. The RF slot uses the ddi_rf_* calls, and the six
 * contact slots (ICC1..ICC3, PSAM1..PSAM3) use the ddi_iccpsam_* calls with an index from
 * CardSearcher.slotIndexOf. open, isCardExist and close each act on a single slot. searchCard and
 * stopSearch both go to the object returned by CardSearcher.getInstance().
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.obmelio.ddiinterface.Ddi;

import java.util.HashSet;

class DdiCardReader implements CardReader {
    @Override
    public void close(CardSlotTypeEnum slot) {
        // Slots not listed here are ignored.
        switch (slot) {
            case RF:
                // RF close takes no index, so only one RF channel is addressed.
                Ddi.ddi_rf_close();

                break;

            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
                // All six contact slots share this call and differ only in the index that
                // slotIndexOf returns.
                Ddi.ddi_iccpsam_close(CardSearcher.slotIndexOf(slot));

                break;

            default:
                break;
        }
    }

    @Override
    public boolean isCardExist(CardSlotTypeEnum slot) {
        // Status is polled up to 5 times back to back, and any value above 1 counts as a card
        // present.
        for (int attempt = 0; attempt < 5; ++attempt) {
            // The switch sits inside the loop, so a slot with no case here passes through all five
            // attempts and ends with false.
            switch (slot) {
                case RF:
                    int ret = Ddi.ddi_rf_get_status();

                    LogUtils.debug("ddi_rf_get_status {}", ret);

                    // A status of 0, 1 or any negative value counts as no card, and the next
                    // attempt polls at once with no delay.
                    if (ret > 1) {
                        return true;
                    }

                    break;
                case ICC1:
                case ICC2:
                case ICC3:
                case PSAM1:
                case PSAM2:
                case PSAM3:
                    ret = Ddi.ddi_iccpsam_get_status(CardSearcher.slotIndexOf(slot));

                    LogUtils.debug("ddi_iccpsam_get_status {}", ret);

                    if (ret > 1) {
                        return true;
                    }

                    break;

                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public void open(CardSlotTypeEnum slot) {
        switch (slot) {
            case RF:
                Ddi.ddi_rf_open();

                // The RF channel is opened and then powered on. Neither call's result is checked,
                // so a failed open is not reported.
                Ddi.ddi_rf_poweron((byte) (1 | 2 | 4));

                break;

            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
                Ddi.ddi_iccpsam_open(CardSearcher.slotIndexOf(slot));

                break;

            default:
                break;
        }
    }

    @Override
    public int searchCard(HashSet<CardSlotTypeEnum> slots, final int timeout,
                          final OnCardInfoListener listener) {
        // Returns -2 for a negative timeout or a null listener. Otherwise it returns 0, and card
        // results come only through the listener.
        if (timeout < 0 || listener == null) {
            return -2;
        }

        // Slots are passed on unchecked. The wrapper forwards ret and cardInfoEntity to the
        // caller's listener unchanged.
        CardSearcher.getInstance().startSearch(slots, timeout, new OnCardInfoListener() {
            @Override
            public void onCardInfo(int ret, CardInfoEntity cardInfoEntity) {
                listener.onCardInfo(ret, cardInfoEntity);
            }
        });

        // 0 means only that the search was handed to CardSearcher, not that a card was found.
        return 0;
    }

    @Override
    public void setETU(CardSlotTypeEnum slot, int etu) {
        // Both the slot index and etu are narrowed to byte, so etu values above 127 wrap to
        // negative.
        Ddi.ddi_iccpsam_ioctl_etud((byte) CardSearcher.slotIndexOf(slot), (byte) etu);
    }

    @Override
    public void stopSearch() {
        CardSearcher.getInstance().stopSearch();
    }
}
