/*
 * Searches for a card on magnetic stripe, IC/PSAM and RF readers from one background thread and
 * reports the outcome to a listener. start() appends one entry per requested slot type, each with
 * its listener, to a shared list, and launches the search thread when none exists. The thread
 * holds this object's monitor and waits 100 ms per round, which lets start() add entries in the
 * meantime; it then walks the list, opening each entry's reader and checking it for a card. The
 * loop ends on a found card, a timeout or an interrupt from stop(). The thread then closes devices
 * through stop(), empties the list and calls the listener. One shared instance holds all search
 * state in its fields.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.os.Build;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class SearchCardUtils {
    private static final String TAG = "SearchCard";


    /**
     * Set for each list entry from its slot type and cleared before the next entry, so they name
     * only the reader being handled; closeDevice and the final callback read whatever values they
     * had last.
     */
    private boolean isCheckRf = false;
    private boolean isCheckIcc = false;
    private boolean isCheckMag = false;

    /**
     * Terminal flags: any one that is set makes the polling loop stop after the current pass, and
     * closeDevice then shuts every device.
     */
    private boolean isErr = false;
    private boolean isTimeout = false;
    private boolean isInterrupted = false;

    /**
     * Set when the matching reader reports a card; they end the search, trigger the success
     * callback and tell closeDevice which device to leave open.
     */
    private boolean isFoundMag = false;
    private boolean isFoundIc = false;
    private boolean isFoundRf = false;

    /**
     * Unlike the check flags these survive from round to round, so the magnetic and RF readers are
     * opened once per search instead of every 100 ms; IC slots have no such flag and are reopened
     * each round.
     */
    private boolean isMagOpen = false;
    private boolean isRfOpen = false;

    private CardSlotTypeEnum mSlotType;
    /**
     * Hardware slot number of the IC entry handled last, from getFactSlotNo; closeDevice uses it
     * as well.
     */
    private int slotNo;

    private OnCardInfoListener mListener;
    /**
     * In seconds; only a positive value enables the timeout check, so 0 searches until a card is
     * found or stop() is called.
     */
    private int timeout;
    /**
     * Start time in milliseconds, reset by every start() call, so adding slots to a running search
     * restarts the timeout window.
     */
    private long timerId;
    private Thread thread;

    /**
     * Each entry maps the key "soltType" to a CardSlotTypeEnum and "listener" to its
     * OnCardInfoListener; both spellings must match the reads in the search thread. The
     * copy-on-write list gives the thread's iterator a snapshot while start() appends.
     */
    private List<HashMap> list = new CopyOnWriteArrayList<>();

    /**
     * On error, timeout or interrupt every checked device is closed. Otherwise the device holding
     * the found card is kept: the IC slot is powered off but left open, and RF stays powered and
     * open. The check flags reflect only the slot handled last, because they are reset for each
     * entry, so the open flags also mark magnetic and RF readers opened for earlier entries.
     */
    private void closeDevice() {
        LogUtils.debug("close device");
        if (isErr || isTimeout || isInterrupted) {
            //有任何异常关闭所有设备
            LogUtils.debug("close all");
            if (isCheckMag || isMagOpen) {
                Ddi.ddi_mag_close();//关闭磁卡设备
            }
            if (isCheckIcc) {
                Ddi.ddi_iccpsam_poweroff(slotNo);
                Ddi.ddi_iccpsam_close(slotNo);
            }
            if (isCheckRf || isRfOpen) {
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
        } else {
            //找到卡则关闭对应的设备
            LogUtils.debug("close mag");
            if (isCheckMag || isMagOpen) {
                Ddi.ddi_mag_close();//关闭磁卡设备
            }
            if (isCheckIcc) {
                Ddi.ddi_iccpsam_poweroff(slotNo);
                if (!isFoundIc) {
                    LogUtils.debug("close iccpsam {}", slotNo);
                    Ddi.ddi_iccpsam_close(slotNo);
                }
            }
            if ((isCheckRf || isRfOpen) && !isFoundRf) {
                LogUtils.debug("close rf");
                Ddi.ddi_rf_close();
            }
        }

    }

    /**
     * Maps PSAM1, PSAM2 and PSAM3 to hardware slots 1, 2 and 3 and every other type to 0, e.g.
     * PSAM2 gives 2; a null argument throws NullPointerException from the switch.
     */
    static int getFactSlotNo(CardSlotTypeEnum cste) {
        int factSlotNo = 0;
        switch (cste) {
            case PSAM1:
                factSlotNo = 1;
                break;
            case PSAM2:
                factSlotNo = 2;
                break;
            case PSAM3:
                factSlotNo = 3;
                break;
            default:
                factSlotNo = 0;
                break;
        }
        return factSlotNo;
    }

    private static SearchCardUtils ourInstance;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object.
     */
    public static SearchCardUtils getInstance() {
        synchronized (SearchCardUtils.class) {
            if (ourInstance == null) {
                ourInstance = new SearchCardUtils();
            }
        }
        return ourInstance;
    }

    private SearchCardUtils() {
    }

    /**
     * Clears every per-search field, including the thread reference, so the next start() creates a
     * new search thread; it runs only when no entries are queued.
     */
    private void init() {
        LogUtils.debug("init");
        slotNo = 0;
        mListener = null;
        timeout = 0;
        mSlotType = null;
        isErr = false;
        isInterrupted = false;
        isTimeout = false;
        isMagOpen = false;
        isRfOpen = false;
        isFoundMag = false;
        isFoundIc = false;
        isFoundRf = false;
        list.clear();
        thread = null;
        initProcessFlag();
    }

    private void initProcessFlag() {
        isCheckRf = false;
        isCheckIcc = false;
        isCheckMag = false;
    }

    /**
     * Synchronized on the same monitor the search thread holds, so while a search runs this call
     * blocks until the thread is inside its 100 ms wait; the new entries are then picked up on the
     * next round.
     */
    public synchronized void start(HashSet<CardSlotTypeEnum> cardSlotTypeSet, int timeout, OnCardInfoListener listener) {
        LogUtils.debug("start to search card");
        // An empty list means no search is queued, so all state is reset; otherwise the running
        // search keeps its flags and only gains entries, each carrying its own listener.
        if (list.size() == 0) {
            init();
            mListener = listener;
        }
        timerId = System.currentTimeMillis();
        this.timeout = timeout;
        Iterator<CardSlotTypeEnum> it = cardSlotTypeSet.iterator();
        while (it.hasNext()) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("soltType", it.next());
            item.put("listener", listener);
            list.add(item);
        }


        // The thread reference is nulled only by init() above, so after a finished search a new
        // thread starts, while with entries still queued the existing thread is reused.
        if (thread == null) {
            LogUtils.debug("start thread");
            thread = new Thread(new SearchCardThread());
            thread.start();
        } else {
            LogUtils.debug("search thread exist");
        }

    }

    /**
     * The thread notices the interrupt only at its next 100 ms wait and then closes the devices
     * itself. Devices are closed at once only when no search thread is alive.
     */
    void stop() {
        LogUtils.debug("end to search card");
        if (thread != null) {
            LogUtils.debug("interrupt thread {},{}", thread.isInterrupted(), thread.isAlive());
            thread.interrupt();
        }
        // The search thread calls stop() itself when its loop ends, so the identity check lets it
        // close the devices directly; the interrupt() above then only sets its own interrupt flag.
        if (thread == null || !thread.isAlive() || Thread.currentThread() == thread) {
            closeDevice();
        }
    }

    private int rfPowerOnCardType() {
        return 3;
    }

    /**
     * Polling loop run by the single search thread; it keeps the monitor for its whole run and
     * releases it only inside wait(100).
     */
    private class SearchCardThread implements Runnable {
        @Override
        public void run() {
            int mResult;
            // Allocated once and reused by every magnetic read in this search; they are replaced
            // by trimmed copies only after a card is found.
            byte[] tk1 = new byte[128];
            byte[] tk2 = new byte[128];
            byte[] tk3 = new byte[128];
            // A single result object is filled while polling and handed to the listener at the
            // end.
            CardInfoEntity cardInfoEntity = new CardInfoEntity();
            synchronized (SearchCardUtils.this) {
            while (true) {
                //<editor-fold desc="判断异常">
                try {
                    // The wait doubles as the interrupt check and frees the lock for start(), so
                    // stop() ends the loop here.
                    SearchCardUtils.this.wait(100);
                } catch (InterruptedException e) {
                    LogUtils.debug("InterruptedException");
                    e.printStackTrace();
                    isInterrupted = true;
                    break;
                }
                // E.g. a timeout of 30 ends the search once 30000 ms have passed since the latest
                // start() call.
                if (timeout > 0) {
                    if (System.currentTimeMillis() - timerId >= timeout * 1000) {
                        LogUtils.debug("search timeout");
                        isTimeout = true;
                        break;
                    }
                }
                //</editor-fold>
                Iterator<HashMap> iterator = list.iterator();

                while (iterator.hasNext()) {
                    HashMap<String, Object> item = iterator.next();
                    mSlotType = (CardSlotTypeEnum) item.get("soltType");
                    // The listener is taken from each entry, so the one called at the end belongs
                    // to the entry handled last, which is the finding entry when a card is found.
                    mListener = (OnCardInfoListener) item.get("listener");
                    initProcessFlag();


                    if (mSlotType != null) {
                        if (mSlotType == CardSlotTypeEnum.RF) {
                            isCheckRf = true;
                        } else if (mSlotType == CardSlotTypeEnum.SWIPE) {
                            isCheckMag = true;
                        } else {
                            isCheckIcc = true;
                            slotNo = getFactSlotNo(mSlotType);
                        }
                    }



                    // Because the entry loop breaks on a find, the last slot recorded here is the
                    // slot where the card was found.
                    cardInfoEntity.setCardExistslot(mSlotType);
                    // 打开设备
                    if (isCheckMag && !isMagOpen) {//磁卡设备打开
                        mResult = Ddi.ddi_mag_open();
                        LogUtils.debug("ddi_mag_open {}", mResult);
                        Ddi.ddi_mag_clear();
                        isMagOpen = true;
                    }
                    // The IC slot is opened on every round; the block further down closes it again
                    // when no card is present.
                    if (isCheckIcc) {
                        mResult = Ddi.ddi_iccpsam_open(slotNo);
                        LogUtils.debug("ddi_iccpsam_open slotNo {} return {}", slotNo, mResult);
                    }
                    if (isCheckRf && !isRfOpen) {
                        mResult = Ddi.ddi_rf_open();
                        LogUtils.debug("ddi_rf_open {}", mResult);
                        if (mResult >= 0 || mResult == -3) {
                            mResult = Ddi.ddi_rf_poweron(rfPowerOnCardType());
                            LogUtils.debug("ddi_rf_poweron {}", mResult);
                        }
                        // isRfOpen is set whether or not power-on succeeded; on G870 it stays
                        // false so the reader is reopened each round, matching the per-round close
                        // near the end of the entry.
                        if (!Build.MODEL.equals("G870")) {
                            // G870 每轮查询后会关闭射频，需重新打开
                            isRfOpen = true;
                        }
                    }

                    //检查是否存在卡
                    if (isCheckMag) {
                        mResult = Ddi.ddi_mag_read(tk1, tk2, tk3);
                        LogUtils.debug("ddi_mag_read return {}", mResult);
                        // As the switch below shows, codes 241 to 247 mark invalid tracks as bits
                        // of the value minus 240: 1 for track 1, 2 for track 2, 4 for track 3;
                        // e.g. 245 = 240 + 1 + 4 marks tracks 1 and 3 invalid.
                        if (mResult == 0 || mResult == 241 || mResult == 242 || mResult == 243 ||
                                mResult == 244 || mResult == 245 || mResult == 246 ||
                                mResult == 247) {
                            // 三个磁道数据完全相同时视为无效数据
                            if (!Arrays.equals(tk1, tk2) || !Arrays.equals(tk2, tk3) || !Arrays.equals(tk1, tk3)) {
                                LogUtils.debug("found mag card");
                                // Each track's length is the count of bytes before the first zero
                                // byte, or 128 when there is none; a track with no bytes before a
                                // zero is left unset.
                                int i = 0;
                                for (i = 0; i < tk1.length; i++) {
                                    if (tk1[i] == 0x00) {
                                        break;
                                    }
                                }
                                if (i > 0) {
                                    tk1 = Arrays.copyOfRange(tk1, 0, i);
                                    cardInfoEntity.setTk1(ByteUtils.asciiByteArray2String(tk1));
                                }
                                for (i = 0; i < tk2.length; i++) {
                                    if (tk2[i] == 0x00) {
                                        break;
                                    }
                                }
                                if (i > 0) {
                                    tk2 = Arrays.copyOfRange(tk2, 0, i);
                                    cardInfoEntity.setTk2(ByteUtils.asciiByteArray2String(tk2));
                                }
                                for (i = 0; i < tk3.length; i++) {
                                    if (tk3[i] == 0x00) {
                                        break;
                                    }
                                }
                                if (i > 0) {
                                    tk3 = Arrays.copyOfRange(tk3, 0, i);
                                    cardInfoEntity.setTk3(ByteUtils.asciiByteArray2String(tk3));
                                }
                                // The card number is the track 2 text before the first '=', taken
                                // only when track 2 exceeds 13 characters and '=' is not its first
                                // character; e.g. "1234567890123456=2512101" gives
                                // "1234567890123456".
                                if (cardInfoEntity.getTk2() != null && cardInfoEntity.getTk2().length() > 13) {
                                    int index = cardInfoEntity.getTk2().indexOf("=");
                                    if (index > 0) {
                                        cardInfoEntity.setCardNo(cardInfoEntity.getTk2().substring(0, index));
                                    }
                                }
                                switch (mResult) {
                                    case 0:
                                        cardInfoEntity.setTk1Valid(true);
                                        cardInfoEntity.setTk2Valid(true);
                                        cardInfoEntity.setTk3Valid(true);
                                        break;
                                    case 241:
                                        cardInfoEntity.setTk1Valid(false);
                                        cardInfoEntity.setTk2Valid(true);
                                        cardInfoEntity.setTk3Valid(true);
                                        break;
                                    case 242:
                                        cardInfoEntity.setTk1Valid(true);
                                        cardInfoEntity.setTk2Valid(false);
                                        cardInfoEntity.setTk3Valid(true);
                                        break;
                                    case 243:
                                        cardInfoEntity.setTk1Valid(false);
                                        cardInfoEntity.setTk2Valid(false);
                                        cardInfoEntity.setTk3Valid(true);
                                        break;
                                    case 244:
                                        cardInfoEntity.setTk1Valid(true);
                                        cardInfoEntity.setTk2Valid(true);
                                        cardInfoEntity.setTk3Valid(false);
                                        break;
                                    case 245:
                                        cardInfoEntity.setTk1Valid(false);
                                        cardInfoEntity.setTk2Valid(true);
                                        cardInfoEntity.setTk3Valid(false);
                                        break;
                                    case 246:
                                        cardInfoEntity.setTk1Valid(true);
                                        cardInfoEntity.setTk2Valid(false);
                                        cardInfoEntity.setTk3Valid(false);
                                        break;
                                    case 247:
                                        cardInfoEntity.setTk1Valid(false);
                                        cardInfoEntity.setTk2Valid(false);
                                        cardInfoEntity.setTk3Valid(false);
                                        break;
                                }
                                // Expiry, service code and the IC flag come from track 2; track 3
                                // is consulted only for the IC flag and only when track 2 is
                                // empty.
                                if (!TextUtils.isEmpty(cardInfoEntity.getTk2())) {
                                    cardInfoEntity.setExpiredDate(TrackUtils.getExpiredDate(cardInfoEntity.getTk2()));
                                    cardInfoEntity.setServiceCode(TrackUtils.getServiceCode(cardInfoEntity.getTk2()));
                                    cardInfoEntity.setICC(TrackUtils.isMagWithIC(cardInfoEntity.getTk2()));
                                } else if (!TextUtils.isEmpty(cardInfoEntity.getTk3())) {
                                    cardInfoEntity.setICC(TrackUtils.isMagWithIC(cardInfoEntity.getTk3()));
                                }
                                isFoundMag = true;
                                Ddi.ddi_mag_close();//关闭磁卡设备
                                // Leaves the entry loop at once, skipping the remaining entries;
                                // the check after the pass then ends the search.
                                break;
                            }
                        }
                    }
                    if (isCheckIcc) {
                        mResult = Ddi.ddi_iccpsam_get_status(slotNo);
                        LogUtils.debug("ddi_iccpsam_get_status slotNo {},return {}", slotNo, mResult);

                        // A status above 1 counts as a card present.
                        if (mResult > 1) {
                            isFoundIc = true;
                            cardInfoEntity.setICC(true);
                            break;
                        }
                    }
                    //<editor-fold desc="RF">
                    if (isCheckRf) {
                        // RF status is polled for about 100 ms per entry per round while the
                        // monitor is held, so start() waits meanwhile.
                        long timer = System.currentTimeMillis();
                        while (System.currentTimeMillis() - timer <= 100) {
                            mResult = Ddi.ddi_rf_get_status();
                            LogUtils.debug("ddi_rf_get_status = {}", mResult);
                            if (mResult > 1) {
                                isFoundRf = true;
                                cardInfoEntity.setICC(true);
                                break;
                            }
                        }
                        if (isFoundRf) {
                            break;
                        }
                    }

                    //</editor-fold>

                    if (!isFoundIc && isCheckIcc) {
                        LogUtils.debug("close icc slot {}", slotNo);
                        Ddi.ddi_iccpsam_poweroff(slotNo);
                        Ddi.ddi_iccpsam_close(slotNo);
                    }
                    // On G870 the RF reader is also shut down after every round without a card,
                    // pairing with the reopen above.
                    if ( Build.MODEL.equals("G870")) {
                        if (!isFoundRf && isCheckRf) {
                            LogUtils.debug("close rf");
                            Ddi.ddi_rf_poweroff();
                            Ddi.ddi_rf_close();
                        }
                    }

                }

                // Checked only after a full pass or a break out of it; otherwise the loop waits
                // another 100 ms and polls again.
                if (isErr || isTimeout || isInterrupted || isFoundMag || isFoundIc || isFoundRf) {
                    break;
                }

            }//循环
            LogUtils.debug("isErr {},isTimeout {},isInterrupted {}", isErr, isTimeout, isInterrupted);
            LogUtils.debug("isFoundMag {},isFoundIc {},isFoundRf {}", isFoundMag, isFoundIc, isFoundRf);
            // Called from this thread, so stop() closes the devices directly; clearing the list
            // makes the next start() reset all state.
            stop();
            list.clear();
            // isCheckMag here reflects only the last entry handled, and that picks the error code;
            // an interrupted search calls no listener at all.
            if (isErr || isTimeout) {
                if (isCheckMag) {
                    mListener.onCardInfo(isTimeout ? -3 : -5999, cardInfoEntity);
                } else {
                    mListener.onCardInfo(isTimeout ? -3 : -6999, cardInfoEntity);
                }
            }
            // Success reports 0 with the filled entity to the listener of the entry that found the
            // card.
            if (isFoundMag || isFoundIc || isFoundRf) {
                mListener.onCardInfo(0, cardInfoEntity);
            }
            }
        }//run
    }//SearchCardThread


}
