/*
 * Wraps the card manager as a lazily created singleton for opening readers, detecting cards,
 * switching slots and exchanging APDUs. Each asynchronous detect method stores the caller's
 * OnDetectListener in one shared field and registers the inner EventListener. That listener
 * unregisters itself on the first error or detection and forwards the result, so a second call
 * before then replaces the stored listener. The synchronous variants call detectCard with timeout
 * 0 and return its code directly.
 */
package com.tormerix.services;

import android.os.Bundle;

import com.tormerix.interfaces.OnApduCmdListener;
import com.tormerix.interfaces.OnDetectListener;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;

public class CardService {

	private static CardService instance;

	private CardService() {
	};

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static CardService getInstance() {
		if (instance == null) {
			instance = new CardService();
		}
		return instance;
	}

	/**
	 * Fetched once when the singleton is built and shared by every method.
	 */
	private PosCardManager cardManager = PosCardManager.getDefault();
	/**
	 * Set by each asynchronous detect call and read by the event listener; it stays null until the
	 * first such call.
	 */
	private OnDetectListener callbacklistener = null;

	private PosCardManager.EventListener listener = new PosCardManager.EventListener() {

		@Override
		public void onError(PosCardManager manager, int error, int timeout) {
			LogUtil.i(getClass(), "onError =  " + error + " " + timeout);
			// Detaching first makes this detection report only once. Error code 1 gets a different
			// message from every other code.
			cardManager.unregisterListener(CardService.this.listener);
			if (error == 1) {
				callbacklistener.onError(error, "\u0470\ufffd\ufffd\ufffd\ufffd\u02b1");
			} else {
				callbacklistener.onError(error, "\u0470\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}

		}

		@Override
		public void onInfo(PosCardManager manager, int info, int timeout) {
			LogUtil.i(getClass(), "onInfo =  " + info + " " + timeout);
		}

		@Override
		public void onCardDetected(PosCardManager manager, int cardType) {
			LogUtil.i(getClass(), "onCardDetected =  " + cardType);
			// Same detach-then-report order as onError, so one detection yields one onSuccess
			// carrying the card type.
			cardManager.unregisterListener(CardService.this.listener);
			callbacklistener.onSuccess(cardType);
		}
		
	};
	/**
	 * 判断卡片是否插入
	 */
	public boolean isCardInsert() {
		// Synchronous probe with timeout 0 and no registered listener.
		Bundle bundle = new Bundle();
		
		bundle.putString("picccard-mode","0,1,a,b,m");
		int type = cardManager.detectCard(bundle, 0);
		LogUtil.i(CardService.class, "detectCard卡片监听 " + type);
		// A result of 1 or more counts as inserted. For example, 2 gives true, while 0 or -1 gives
		// false.
		return type>=1;
	}

	/**
	 * 寻卡（异步）
	 */
	public void detectCPU(int timeout, OnDetectListener listener) {
		LogUtil.i(CardService.class, "detectCPU");
		// The listener is stored before registering, so an event that arrives at once already
		// finds it.
		this.callbacklistener = listener;
		cardManager.registerListener(this.listener);
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-reset-after-detect", 0);
		bundle.putString("picccard-mode", "a,b");
		cardManager.detectCard(bundle, timeout);
	}

	/**
	 * 寻卡（异步）
	 */
	public void detectPsam(int timeout, OnDetectListener listener) {
		LogUtil.i(CardService.class, "detectPsam");
		this.callbacklistener = listener;
		cardManager.registerListener(this.listener);
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-reset-after-detect", 0);
		cardManager.detectCard(bundle, timeout);
	}

	/**
	 * 寻M1卡（异步）
	 */
	public void detectM1(int timeout, OnDetectListener listener) {
		LogUtil.i(CardService.class, "detectM1");
		this.callbacklistener = listener;
		cardManager.registerListener(this.listener);
		Bundle bundle = new Bundle();
		bundle.putString("picccard-mode", "m");
		cardManager.detectCard(bundle, timeout);
	}

	/**
	 * 寻卡（同步）
	 */
	public int detectCPU() {
		// Unlike the asynchronous overload, this one adds modes 0 and 1 and registers no listener.
		// The caller reads the returned code.
		LogUtil.i(CardService.class, "detectCPU syn");
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-reset-after-detect", 0);
		bundle.putString("picccard-mode", "0,1,a,b");
		int ret = cardManager.detectCard(bundle, 0);
		LogUtil.i(CardService.class, "detectCPU syn ret =" + ret);
		return ret;
	}

	/**
	 * 寻卡（同步）
	 */
	public int detectPsam() {
		LogUtil.i(CardService.class, "detectPsam syn");
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-reset-after-detect", 0);
		int ret = cardManager.detectCard(bundle, 0);
		LogUtil.i(CardService.class, "detectPsam syn ret =" + ret);
		return ret;
	}

	/**
	 * 寻M1卡（同步）
	 */
	public int detectM1() {
		// Same mode as the asynchronous detectM1, but with timeout 0, and the raw code is
		// returned.
		LogUtil.i(CardService.class, "detectM1 syn");
		Bundle bundle = new Bundle();
		bundle.putString("picccard-mode", "m");
		int ret = cardManager.detectCard(bundle, 0);
		LogUtil.i(CardService.class, "detectM1 syn ret =" + ret);
		return ret;
	}

	/**
	 * 初始化寻卡模块
	 */
	public void openAll() {
		LogUtil.i(CardService.class, "openAll");
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-slot", 1);
		bundle.putInt("icccard-baudrate", 19);
		// openAll and openPsam send the same slot and baud-rate settings with different mode
		// numbers. openCpu and openM1 both send mode 2 with an empty bundle.
		cardManager.open(7, bundle);
	}

	/**
	 * 初始化非接模块
	 */
	public void openCpu() {
		LogUtil.i(CardService.class, "openCpu");
		Bundle bundle = new Bundle();
		cardManager.open(2, bundle);
	}


	/**
	 * 初始化M1模块
	 */
	public void openM1() {
		LogUtil.i(CardService.class, "openM1");
		Bundle bundle = new Bundle();
		cardManager.open(2, bundle);
	}



	/**
	 * 初始化Psam模块
	 */
	public void openPsam() {
		LogUtil.i(CardService.class, "openPsam");
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-slot", 1);
		bundle.putInt("icccard-baudrate", 19);
		cardManager.open(1, bundle);
	}

	/**
	 * 关闭寻卡模块
	 */
	public void closeAll() {
		LogUtil.i(CardService.class, "closeAll");
		cardManager.close();
	}

	/**
	 * 选择非接模块
	 */
	public boolean selectPicc() {
		LogUtil.i(CardService.class, "selectPicc");
		Bundle bundle = new Bundle();
		// switchCard returns 0 on success; any other code maps to false.
		int ret = cardManager.switchCard(3, bundle);
		return ret == 0;
	}

	/**
	 * 选择Psam模块
	 */
	public boolean selectPsam() {
		LogUtil.i(CardService.class, "selectPsam");
		Bundle bundle = new Bundle();
		bundle.putInt("icccard-baudrate", 19);
		int ret = cardManager.switchCard(1, bundle);
		return ret == 0;
	}
	
	/**
	 * 重新复位
	 */
	public int resetCard() {
		LogUtil.i(CardService.class, "resetCard");
		
		// The manager's code is returned unchanged.
		int ret = cardManager.resetCard();
	
		LogUtil.i(CardService.class, "ret = "+ret);
		return ret;
	}
	/**
	 * 获取卡片信息
	 */
	public int getCardInfo(int tagType, PosCardInfo cardInfo) {
		LogUtil.i(CardService.class, "getCardInfo [cardtype]" + tagType);
		// The manager fills cardInfo in place. Because it is then logged through toString, a null
		// cardInfo throws NullPointerException after the call.
		int ret = cardManager.getCardInfo(tagType, cardInfo);
		LogUtil.i(CardService.class, "getCardInfo [ret]" + ret);
		String str = cardInfo.toString();
		LogUtil.i(CardService.class, "getCardInfo [cardInfo]" + str);
		return ret;
	}

	/**
	 * 向卡片发送APDU命令
	 * 
	 * @param cmd
	 *            命令内容
	 * @param listener
	 *            结果回调
	 */
	public void transmitApduToCard(byte[] cmd, OnApduCmdListener listener) {
		LogUtil.i(CardService.class, "transmitApduToCard");
		PosByteArray rep = new PosByteArray();
		PosByteArray sw = new PosByteArray();
		// cmd.length is taken here, so a null cmd throws NullPointerException before the manager
		// runs.
		int ret = cardManager.transmitApduToCard(cmd, cmd.length, rep, sw);
		LogUtil.i(CardService.class, "transmitApduToCard = " + ret);
		// Only result 0 reaches onSuccess, and the hex dumps are logged only for positive lengths.
		// onSuccess receives the response wrapper with its len, but only the raw buffer of the
		// status bytes.
		if (ret == 0) {
			if (sw.len > 0) {
				String s = BCDHelper.bcdToString(sw.buffer, 0, sw.len);
				LogUtil.i(CardService.class, "sw = " + s);
			}
			if (rep.len > 0) {
				String s = BCDHelper.bcdToString(rep.buffer, 0, rep.len);
				LogUtil.i(CardService.class, "rep = " + s);
			}
			listener.onSuccess(rep, sw.buffer);
		} else {
			listener.onError();
		}

	}

}
