/*
 * Runs one background thread that polls the requested card slots (magnetic swipe, contact or PSAM,
 * and contactless) until a card is found, the timeout passes or the thread is interrupted, then
 * reports to a listener. The process holds a single instance. startSearch queues one request per
 * slot type and starts a SearchTask thread if none exists. Later calls made while requests are
 * still queued add more requests and restart the timeout clock. The thread and closeDevices share
 * the open, powered and found flags, which decide which devices are released at the end. The final
 * callback runs under the instance lock, after stopSearch and after the request list is cleared.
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 找卡方法实现类
 * 
 */
class CardSearcher {
	/**
	 * Slot of the request the thread is handling now; each request in the loop overwrites it.
	 */
	private CardSlotTypeEnum currentSlot;

	/**
	 * Timeout in seconds, checked only when greater than zero, so zero or a negative value
	 * searches until a card is found or the thread is interrupted.
	 */
	private int timeoutSec;

	/**
	 * startSearch sets this only when no request is queued, but the loop overwrites it with each
	 * request's listener, so the final callback goes to the listener of the last request handled.
	 */
	private OnCardInfoListener listener;

	/**
	 * rfOpened, iccOpened and magOpened are set only for the slot type of the request being
	 * handled and are cleared before each request.
	 */
	private boolean rfOpened = false;// 标识射频卡设备是否打开

	private boolean iccOpened = false;// 标识ic卡设备是否打开

	private boolean magOpened = false;// 标识磁条卡设备是否打开

	private boolean hasError = false; // 标识打开设备，读卡错误

	private boolean timedOut = false; // 标识超时

	private boolean interrupted = false;// 线程中断状态

	// ddi_mag_open函数依赖
	private boolean magCleared = false; // 标识磁条卡打开或关闭状态

	// ddi_rf_poweron函数依赖
	private boolean rfPowered = false; // 标识射频卡是否已上电

	// 缓存寻卡请求（卡槽类型和监听器）
	private List<HashMap> slotRequests;

	/**
	 * Stays non-null after the thread ends, until the next reset; startSearch uses it to avoid
	 * starting a second thread.
	 */
	private Thread searchThread;

	/**
	 * Set by every startSearch call, so adding requests to a running search restarts its timeout.
	 */
	private long startTime;

	private boolean foundMag;

	private boolean foundIc;

	private boolean foundRf;

	/**
	 * Slot number used by the IC open, status, power-off and close calls, and by closeDevices.
	 */
	private int slotNo;

	// 私有构造方法
	private CardSearcher() {
		// A copy-on-write list lets the thread iterate while startSearch appends; each pass
		// iterates over a snapshot, so requests appended during a pass are seen on the next pass.
		slotRequests = new CopyOnWriteArrayList<>();
	}

	// 根据卡槽类型获取卡槽号
	static int slotIndexOf(CardSlotTypeEnum slot) {
		// PSAM1, PSAM2 and PSAM3 map to 1, 2 and 3; every other slot maps to 0. The loop calls
		// this only for slots that are neither RF nor SWIPE.
		switch (slot) {
		case PSAM1:
			return 1;
		case PSAM2:
			return 2;
		case PSAM3:
			return 3;
		default:
			return 0;
		}
	}

	// 单例模式
	private static CardSearcher instance;

	public static CardSearcher getInstance() {
		// Creation is locked on the class object so two threads cannot build two instances.
		synchronized (CardSearcher.class) {
			if (instance == null) {
				instance = new CardSearcher();
			}
		}
		return instance;
	}

	// 初始化标识状态
	private void reset() {
		// Runs only from startSearch when no request is queued, so a search in progress never has
		// its flags wiped.
		LogUtils.debug("init");
		slotNo = 0;
		listener = null;
		timeoutSec = 0;
		currentSlot = null;
		hasError = false;
		interrupted = false;
		timedOut = false;
		magCleared = false;
		rfPowered = false;
		foundMag = false;
		foundIc = false;
		foundRf = false;
		slotRequests.clear();
		searchThread = null;
		resetFlags();
	}

	// 将设备打开标记位标记为假
	private void resetFlags() {
		rfOpened = false;
		iccOpened = false;
		magOpened = false;
	}

	// 根据需要关闭设备
	private void closeDevices() {
		// After an error, timeout or interrupt, every opened device is closed. After a found card,
		// the swipe reader is closed and IC power is removed, but the IC slot stays open when the
		// card is there. The RF reader is left open and powered when a contactless card was found.
		LogUtils.debug("close device");
		if (hasError == true || timedOut == true || interrupted == true) {
			LogUtils.debug("close all");
			if (magOpened == true || magCleared == true) {
				Ddi.ddi_mag_close();
			}
			if (iccOpened == true) {
				Ddi.ddi_iccpsam_poweroff(slotNo);
				Ddi.ddi_iccpsam_close(slotNo);
			}
			if (rfOpened == true || rfPowered == true) {
				Ddi.ddi_rf_poweroff();
				Ddi.ddi_rf_close();
			}
		} else {
			LogUtils.debug("close mag");
			if (magOpened == true || magCleared == true) {
				Ddi.ddi_mag_close();
			}
			if (iccOpened == true) {
				Ddi.ddi_iccpsam_poweroff(slotNo);
				if (foundIc != true) {
					LogUtils.debug("close iccpsam {}", slotNo);
					Ddi.ddi_iccpsam_close(slotNo);
				}
			}
			if ((rfOpened == true || rfPowered == true) && foundRf != true) {
				LogUtils.debug("close rf");
				Ddi.ddi_rf_close();
			}
		}
	}

	// SearchTask类，多线程的声明及实现
	private class SearchTask implements Runnable {

		@Override
		public void run() {
			// Code passed to the listener on timeout.
			int returntype= -3;

			// Buffers start zeroed and are reused across passes; a read that leaves all three
			// identical, such as all zeros, does not count as a swipe.
			byte[] data1 = new byte[128];
			byte[] data2 = new byte[128];
			byte[] data3 = new byte[128];
			// One entity is shared by every request; setCardExistslot is overwritten each time, so
			// it ends up holding the slot whose request found the card.
			CardInfoEntity cardInfoEntity = new CardInfoEntity();

			while (true) {
				try {
					// An interrupt from stopSearch is caught here; if it arrives while the thread
					// is not sleeping, the pending flag makes the next sleep throw at once.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					LogUtils.debug("InterruptedException");
					e.printStackTrace();
					interrupted = true;
					break;
				}
				// With timeoutSec 30 the loop stops once 30000 ms have passed since the last
				// startSearch; the multiplication is done in int before the cast to long.
				if (timeoutSec > 0 && (System.currentTimeMillis() - startTime) >= ((long) (timeoutSec * 1000))) {
					LogUtils.debug("search timeout");
					timedOut = true;
					break;
				}

				for (HashMap request : slotRequests) {
					// 取出请求的卡槽类型及监听器
					currentSlot = (CardSlotTypeEnum) request.get("soltType");
					listener = (OnCardInfoListener) request.get("listener");

					// The flags are cleared for every request, so only one device flag is set per
					// pass. closeDevices later acts on the flags of the last request handled and on
					// whether the swipe or RF reader was opened during the search.
					resetFlags();
					if (currentSlot != null) {
						if (currentSlot == CardSlotTypeEnum.RF) {
							rfOpened = true;
						} else if (currentSlot == CardSlotTypeEnum.SWIPE) {
							magOpened = true;
						} else {
							iccOpened = true;
							slotNo = slotIndexOf(currentSlot);
						}
					}

					cardInfoEntity.setCardExistslot(currentSlot);

					// magCleared keeps the swipe reader open across passes, so it is opened and
					// cleared only once per search.
					if (magOpened && !magCleared) {
						// Ddi.ddi_mag_open()打开磁条卡
						int ret = Ddi.ddi_mag_open();
						LogUtils.debug("ddi_mag_open {}", ret);
						Ddi.ddi_mag_clear();
						magCleared = true;
					}
					// Unlike the other readers, the IC slot is reopened on every pass, because a
					// pass that finds no card closes it again further down.
					if (iccOpened) {
						// Ddi.ddi_iccpsam_open(slotNo)打开ic卡
						int ret = Ddi.ddi_iccpsam_open(slotNo);
						LogUtils.debug("ddi_iccpsam_open slotNo {} return {}", slotNo, ret);
					}
					// rfPowered makes the open and power-on happen once per search. On the model
					// string tested below it stays false, so the reader is reopened each pass and
					// closed at the end of the pass.
					if (rfOpened && !rfPowered) {
						// Ddi.ddi_rf_open()打开非接卡设备
						int ret = Ddi.ddi_rf_open();
						LogUtils.debug("ddi_rf_open {}", ret);
						// Power-on also goes ahead when open returns -3, not only when it returns
						// zero or more.
						if (ret >= 0 || ret == -3) {
							// Ddi.ddi_rf_poweron()寻卡和上电一体化实现
							ret = Ddi.ddi_rf_poweron(getRfPollType());
							LogUtils.debug("ddi_rf_poweron {}", ret);
						}
						if (!Build.MODEL.equals("G870")) {
							rfPowered = true;
						}
					}
					if (magOpened) {
						// Ddi.ddi_mag_read()读取一个用户刷磁条后的数据
						int ret = Ddi.ddi_mag_read(data1, data2, data3);
						LogUtils.debug("ddi_mag_read return {}", ret);
						// A read counts as a swipe only when the return is 0 or one of 0xF1 to
						// 0xF7 and at least two of the three buffers differ.
						if ((ret == 0x00 || ret == 0xF1 || ret == 0xF2 || ret == 0xF3 || ret == 0xF4 || ret == 0xF5
								|| ret == 0xF6 || ret == 0xF7)
								&& (!Arrays.equals(data1, data2) || !Arrays.equals(data2, data3)
										|| !Arrays.equals(data1, data3))) {
							LogUtils.debug("found mag card");

							// Each track's length is the count of bytes before the first zero
							// byte; a buffer whose first byte is zero leaves that track unset.
							int i = 0;
							for (; i < data1.length; i++) {
								if (data1[i] != 0x00) {
									continue;
								} else {
									break;
								}
							}
							if (i > 0) {
								data1 = Arrays.copyOfRange(data1, 0, i);
								cardInfoEntity.setTk1(ByteUtils.asciiByteArray2String(data1));
							}
							for (i = 0; i < data2.length; i++) {
								if (data2[i] != 0x00) {
									continue;
								} else {
									break;
								}
							}
							if (i > 0) {
								data2 = Arrays.copyOfRange(data2, 0, i);
								cardInfoEntity.setTk2(ByteUtils.asciiByteArray2String(data2));
							}
							for (i = 0; i < data3.length; i++) {
								if (data3[i] != 0x00) {
									continue;
								} else {
									break;
								}
							}
							if (i > 0) {
								data3 = Arrays.copyOfRange(data3, 0, i);
								cardInfoEntity.setTk3(ByteUtils.asciiByteArray2String(data3));
							}
							// The card number is the part of track 2 before "=", used only when
							// track 2 has more than 13 characters. For example,
							// "1234567890123456=2512101" gives "1234567890123456".
							if (cardInfoEntity.getTk2() != null && cardInfoEntity.getTk2().length() > 13) {
								i = cardInfoEntity.getTk2().indexOf("=");
								if (i > 0) {
									cardInfoEntity.setCardNo(cardInfoEntity.getTk2().substring(0, i));
								}
							}
							// 通过ret来判断磁道内容是否有效
							switch (ret) {
							case 0xF1:
								cardInfoEntity.setTk1Valid(false);
								cardInfoEntity.setTk2Valid(true);
								cardInfoEntity.setTk3Valid(true);
								break;
							case 0xF2:
								cardInfoEntity.setTk1Valid(true);
								cardInfoEntity.setTk2Valid(false);
								cardInfoEntity.setTk3Valid(true);
								break;
							case 0xF3:
								cardInfoEntity.setTk1Valid(false);
								cardInfoEntity.setTk2Valid(false);
								cardInfoEntity.setTk3Valid(true);
								break;
							case 0xF4:
								cardInfoEntity.setTk1Valid(true);
								cardInfoEntity.setTk2Valid(true);
								cardInfoEntity.setTk3Valid(false);
								break;
							case 0xF5:
								cardInfoEntity.setTk1Valid(false);
								cardInfoEntity.setTk2Valid(true);
								cardInfoEntity.setTk3Valid(false);
								break;
							case 0xF6:
								cardInfoEntity.setTk1Valid(true);
								cardInfoEntity.setTk2Valid(false);
								cardInfoEntity.setTk3Valid(false);
								break;
							case 0xF7:
								cardInfoEntity.setTk1Valid(false);
								cardInfoEntity.setTk2Valid(false);
								cardInfoEntity.setTk3Valid(false);
								break;
							default:
								cardInfoEntity.setTk1Valid(true);
								cardInfoEntity.setTk2Valid(true);
								cardInfoEntity.setTk3Valid(true);
								break;
							}
							// 检测到磁条卡刷卡有效，设置有效日期
							if (!TextUtils.isEmpty(cardInfoEntity.getTk2())) {
								cardInfoEntity.setExpiredDate(
										TrackUtils.getExpiredDate(cardInfoEntity.getTk2()));
								cardInfoEntity.setServiceCode(
										TrackUtils.getServiceCode(cardInfoEntity.getTk2()));
								// 检测磁条卡是否为IC卡
								cardInfoEntity.setICC(TrackUtils.isMagWithIC(cardInfoEntity.getTk2()));
							} else if (!TextUtils.isEmpty(cardInfoEntity.getTk3())) {
								cardInfoEntity.setICC(TrackUtils.isMagWithIC(cardInfoEntity.getTk3()));
							}
							// 标记成找到磁条卡
							foundMag = true;
							// 找到磁条卡并使用后关闭设备
							Ddi.ddi_mag_close();
							// This leaves the request loop; the outer loop then stops because
							// foundMag is set.
							break;
						}
					}
					if (iccOpened) {
						// Ddi.ddi_iccpsam_get_status(slotNo)获取IC卡的状态
						int ret = Ddi.ddi_iccpsam_get_status(slotNo);
						LogUtils.debug("ddi_iccpsam_get_status slotNo {},return {}", slotNo, ret);

						// Any status above 1 counts as a card in the slot.
						if (ret > 1) {
							// 找到IC卡
							foundIc = true;
							cardInfoEntity.setICC(true);
							break;
						}
					}
					if (rfOpened) {
						// Within one request, the contactless status is polled repeatedly for
						// about 100 ms rather than read once.
						long current =System.currentTimeMillis();
						while (System.currentTimeMillis()-current<=100)
						{
							// Ddi.ddi_rf_get_status()获取射频卡的状态
							int ret = Ddi.ddi_rf_get_status();
							LogUtils.debug("ddi_rf_get_status = {}", ret);
							if (ret > 1) {
								// 找到射频卡，标记
								foundRf = true;
								cardInfoEntity.setICC(true);
								break;
							}
						}
						if(foundRf==true)break;
					}
					// With no card present the IC slot is powered off and closed, so the next pass
					// opens it again.
					if (!foundIc && iccOpened) {
						LogUtils.debug("close icc slot {}", slotNo);
						Ddi.ddi_iccpsam_poweroff(slotNo);
						Ddi.ddi_iccpsam_close(slotNo);
					}
					if (Build.MODEL.equals("G870") && !foundRf && rfOpened) {
						LogUtils.debug("close rf");
						Ddi.ddi_rf_poweroff();
						Ddi.ddi_rf_close();
					}
				}
				if (hasError == true || timedOut == true || interrupted == true) {
					break;
				}

				if (foundMag == true || foundIc == true || foundRf == true) {
					break;
				}
			}

			LogUtils.debug("isErr {},isTimeout {},isInterrupted {}", hasError, timedOut, interrupted);
			LogUtils.debug("isFoundMag {},isFoundIc {},isFoundRf {}", foundMag, foundIc, foundRf);
			// From this thread, stopSearch sees itself as the search thread, so closeDevices runs
			// here before the callback. The lock keeps startSearch from queuing requests between
			// the cleanup and the callback.
			synchronized (CardSearcher.this) {
				stopSearch();
				slotRequests.clear();
				// The error code depends on the last request handled: -5999 if it was the swipe
				// slot, otherwise -6999; a timeout reports -3 instead.
				if (hasError == true || timedOut == true) {
					if (magOpened) {
						listener.onCardInfo(timedOut ? returntype : -5999, cardInfoEntity);
					} else {
						listener.onCardInfo(timedOut ? returntype : -6999, cardInfoEntity);
					}
				}
				// A found card is reported with code 0 and the filled entity.
				if (foundMag == true || foundIc == true || foundRf == true) {
					listener.onCardInfo(0, cardInfoEntity);
				}
			}
		}
	}

	/**
	 * Safe to call again during a search: it only appends requests and resets the timeout, without
	 * starting a second thread.
	 */
	public synchronized void startSearch(HashSet<CardSlotTypeEnum> setMode, int timeoutSec, OnCardInfoListener listener) {
		LogUtils.debug("start to search card");
		if (slotRequests.size() == 0) {
			reset();
			this.listener = listener;
		}
		startTime = System.currentTimeMillis();
		this.timeoutSec = timeoutSec;
		for (CardSlotTypeEnum setMode1 : setMode) {
			// The keys "soltType" and "listener" must match the ones SearchTask reads back from
			// this map.
			HashMap h = new HashMap();
			h.put("soltType", setMode1);
			h.put("listener", listener);
			slotRequests.add(h);
		}

		// The thread clears the request list when it finishes, so the next call runs reset, which
		// nulls this field and starts a new thread.
		if (searchThread == null) {
			LogUtils.debug("start thread");
			searchThread = new Thread(new SearchTask());
			searchThread.start();
		} else {
			LogUtils.debug("search thread exist");
		}

	}

	/**
	 * Called by clients to cancel a search and by the search thread itself when it finishes.
	 */
	synchronized void stopSearch() {
		LogUtils.debug("end to search card");
		if (searchThread != null) {
			LogUtils.debug("interrupt thread {},{}", searchThread.isInterrupted(), searchThread.isAlive());
			searchThread.interrupt();
		}
		// A running search thread closes its own devices once it sees the interrupt.
		if (searchThread == null || searchThread == Thread.currentThread() || !searchThread.isAlive()) {
			closeDevices();
		}
	}

	/**
	 * Fixed value passed to ddi_rf_poweron on every contactless power-on.
	 */
	private int getRfPollType() {
		return 7;
	}
}
