/*
 * Starts card detection on the EMV core and turns the detection result into PBOC events for the
 * registered listener. SendMagCardInitCmd builds a reader mask from the current transaction,
 * prepares the EMV environment and starts detection with the static listener registered. For a
 * contact card the listener hands off to PbocAppActivity's handler, for a contactless card it runs
 * dealWithPiccEvent, and for a magnetic card it reads and parses the tracks itself. Shared
 * transaction state comes from GlobalTransData through mApp, which getInstance sets.
 */
package com.tormerix.pboc;

import android.content.Intent;

import com.tormerix.define.BaseDecoration;
import com.tormerix.define.ConstParam;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputRFCardPassInfo;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.emvcore.PosEmvCoreManager;

public class comService {

	private final static String TAG = "comService";

	private static QPbocActivity qpboc;

	private static PbocAppActivity pboc;

	private final static String TESTTAG = "AIDLCOM";

	private static PosEmvCoreManager mPosEmv;
	private static comService instance;

	/**
	 * Set on the first card detection and never cleared in this class, so later detections are
	 * ignored until other code sets it back to false.
	 */
	public static boolean ListenerLock = false;
	private static GlobalTransData mApp;

	static {
		pboc = PbocAppActivity.getInstance();
		qpboc = QPbocActivity.getInstance();
	}

	private static PosEmvCoreManager.EventListener mEmvEventListener = new PosEmvCoreManager.EventListener() {
		@Override
		public void onCardDetected(PosEmvCoreManager mgr, int iCardTypeKeyMask) {

			LogUtil.e(getClass(),"onCardDetected = "+iCardTypeKeyMask);
			if (ListenerLock == false) {
				ListenerLock = true;
				// Mask 1 is handled as a contact card, 2 as contactless and 4 as magnetic stripe;
				// any other mask sets the lock but sends no event.
				if (iCardTypeKeyMask == 1) {
					// 接触式IC卡
					mApp.CardType = 259;
					GlobalTransData.getInstance().vData.cardType = "icc";
					mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
					LogUtil.e(getClass(),"icc");
					PosEmvCoreManager.getDefault().unregisterListener(
							mEmvEventListener);
					// The contact case passes only the card type, so the listener's Intent
					// argument is null; onStartPBOC follows and message 1 to PbocAppActivity's
					// handler carries the transaction on there.
					PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 259);
					PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onStartPBOC);
					pboc.getHandler().sendEmptyMessage(1);
					return;
				} else if (iCardTypeKeyMask == 2) {
					// 非接卡
					mApp.CardType = 260;
					GlobalTransData.getInstance().vData.cardType = "picc";
					mApp.mCurrTran.setMedia(ConstParam.BUSI_PICC);
					LogUtil.i(getClass(),"已检测到 PICC ");
					OutputRFCardPassInfo rfCardPassInfo = new OutputRFCardPassInfo(new Intent());
					rfCardPassInfo.setRFCardType(260);
					PosEmvCoreManager.getDefault().unregisterListener(
							mEmvEventListener);
					// The listener is unregistered before the contactless flow runs, and any
					// exception from dealWithPiccEvent is reported as onError with state PBOC
					// instead of leaving the EMV callback.
					PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 260, rfCardPassInfo.getIntent());
					try {
						dealWithPiccEvent();
					} catch (Exception e) {
						LogUtil.i(getClass(), "dealWithPiccEvent检测到异常 ");
						Intent intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65297);
						PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError,intent);
					}

				} else if (iCardTypeKeyMask == 4) {
					LogUtil.e(getClass(),"检测到磁条卡");
					mApp.CardType = 258;
					GlobalTransData.getInstance().vData.cardType = "mag";
					// hasTracks[i] records whether track i+1 was read, and tracks holds each
					// track's bytes decoded with the platform default charset.
					boolean[] hasTracks = new boolean[] { false, false, false,};

					Intent intent = new Intent();
					OutputMagCardInfo outputMagCardInfo = new OutputMagCardInfo(intent);
					byte[] track = null;
					String[] tracks = new String[3];

					LogUtil.e(getClass(),"处理一磁道数据");
					track = mPosEmv
							.EmvReadMagData(1);
					if (track != null) {
						tracks[0] = new String(track);
						hasTracks[0] = true;
					
						LogUtil.e(getClass(), "一磁道数据长度为："+track.length);
						
					}

					LogUtil.e(getClass(),"处理二磁道数据");
					track = mPosEmv
							.EmvReadMagData(2);
					// Without track 2 the card is not parsed: the device is released, all three
					// flags are cleared even if track 1 was read, and onFindingCard still goes out
					// with an Intent carrying only those flags.
					if (track == null) {
						mPosEmv.EmvDevRelease();
						hasTracks[0] = false;
						hasTracks[1] = false;
						hasTracks[2] = false;
						outputMagCardInfo.setHasTracks(hasTracks);
						PosEmvCoreManager.getDefault()
								.unregisterListener(mEmvEventListener);
					} else {
						tracks[1] = new String(track);
						int size = track.length;
						LogUtil.e(getClass(), "获取的二磁道数据长度为:"+size);

						outputMagCardInfo.setTrack2HexString(new String(track));
						// Service code, expiry date and PAN all come from the track 2 bytes
						// through DoCardInfoHelper, each over the full track length.
						outputMagCardInfo.setServiceCode(DoCardInfoHelper.getMagCardServerCode(track));
						outputMagCardInfo.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(track));

						hasTracks[1] = true;

						byte[] track3 = mPosEmv
								.EmvReadMagData(3);
						if (track3 != null) {
							outputMagCardInfo.setTrack3HexString(new String(track3));

							hasTracks[2] = true;
							tracks[2] = new String(track3);

						} else {
							hasTracks[2] = false;
						}
						outputMagCardInfo.setHasTracks(hasTracks);

						outputMagCardInfo.setPAN(DoCardInfoHelper
								.GetCardNumber(track, track.length));

						String maskcardno = DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(track, track.length), true);
						LogUtil.i(getClass(),"磁条卡maskcardno = "+maskcardno);
						outputMagCardInfo.setMaskedPAN(DoCardInfoHelper
								.formatCardNum(DoCardInfoHelper.GetCardNumber(
										track, track.length), true));
						
						mApp.mCurrTran.setCardNumber(
								DoCardInfoHelper.GetCardNumber(track, track.length));

						outputMagCardInfo.setHasTracks(hasTracks);

						outputMagCardInfo.setTracks(tracks);
						
						PosEmvCoreManager.getDefault().unregisterListener(
								mEmvEventListener);

						GlobalTransData.getInstance().vData.cardNo = outputMagCardInfo.getPAN();
						ServiceManager.getInstence().verifyData(GlobalTransData.getInstance().vData.toDString());
						

					}
					PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onFindingCard, 258, outputMagCardInfo.getIntent());
				}
			}
			LogUtil.i(getClass(),"unregisterListener");
		}

		@Override
		public void onError(PosEmvCoreManager mgr, int iErrorType,
				int iErrorDetail) {
			LogUtil.e(getClass(),"onError = "+iErrorType);
			Intent intent = new Intent();

			// Error type 1 is reported with code -8 and any other type with code 170; both
			// branches unregister the listener and set CardType to 257 before onError is sent.
			if (iErrorType != 1) {
				PosEmvCoreManager.getDefault()
						.unregisterListener(mEmvEventListener);
				mApp.CardType = 257;
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 170);
			} else {
				PosEmvCoreManager.getDefault()
						.unregisterListener(mEmvEventListener);
				mApp.CardType = 257;
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", -8);
			}
			LogUtil.e(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
			PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError, intent);
			LogUtil.i(getClass(), "unregisterListener");
		}

		@Override
		public void onInfo(PosEmvCoreManager mgr, int InfoType, int InfoDetail) {
			LogUtil.i(getClass(), "onInfo");
		}
	};

	private SpFunctions spDev = null;

	String cardNum = "";

	/**
	 * Only the first call sets mApp and hands it to QPbocActivity; the listener and
	 * dealWithPiccEvent read mApp, so this must run before detection starts.
	 */
	public static  comService getInstance() {
		if (instance == null) {
			LogUtil.i(comService.class, "实例化comService");
			mApp = GlobalTransData.getInstance();
			instance = new comService();
			qpboc.setPosApplication(mApp);
			LogUtil.i(comService.class, "获取comService");
		}
			LogUtil.i(comService.class, "初始化comService完成");
		return instance;
	}
	
	
	

	public int SendMagCardInitCmd() {
		LogUtil.i(getClass(), "SendMagCardInitCmd>>>");
		// 创建对象
		int devmode = 0;
		// releaseDev clears mPosEmv, so the null check below always fetches the default manager
		// again.
		this.releaseDev();
		if (null == comService.mPosEmv) {
			comService.mPosEmv = PosEmvCoreManager.getDefault();
		}

		LogUtil.i(getClass(), "registerListener");
		// Registered before EmvDevDetect so a card found during detection reaches the listener; a
		// nonzero detection result unregisters it again.
		PosEmvCoreManager.getDefault().registerListener(mEmvEventListener);
		LogUtil.i(getClass(), "进入设备检测----寻卡");

		if (mApp.mCurrTran.getCardDevice().isMagCardUsed()) {
			LogUtil.i(getClass(), "isMagCardUsed");
			devmode = devmode | 2;
			LogUtil.i(getClass(), "DevMode = " + devmode);
		}
		if (mApp.mCurrTran.getCardDevice().isICCardUsed()) {
			LogUtil.i(getClass(), "isICCardUsed");
			devmode = devmode | 1;
			LogUtil.i(getClass(), "DevMode = " + devmode);
		}
		if (mApp.mCurrTran.getCardDevice().isRFCardUsed()) {
			LogUtil.i(getClass(), "isRFCardUsed");
			devmode = devmode | 4;
			LogUtil.i(getClass(), "DevMode = " + devmode);
		}
		LogUtil.i(getClass(), "DevMode = " + devmode);
		// Example: with magnetic and IC readers allowed, devmode is 2|1 = 3; with none allowed it
		// becomes 7, so all three readers are tried.
		if (devmode == 0) {
			// 未指定设备时检测全部
			devmode = 7;
		}
		
		
		// 仅以下交易类型允许非接寻卡
		if(GlobalTransData.getInstance().mCurrTran.getType()!=258
				&&GlobalTransData.getInstance().mCurrTran.getType()!=259
				&&GlobalTransData.getInstance().mCurrTran.getType()!=260
				&&GlobalTransData.getInstance().mCurrTran.getType()!=278
				&&GlobalTransData.getInstance().mCurrTran.getType()!=280
				&&GlobalTransData.getInstance().mCurrTran.getType()!=281
				&&GlobalTransData.getInstance().mCurrTran.getType()!=282
				)
		{
			// Any other transaction type loses contactless detection: 7 & ~4 leaves 3, clearing
			// bit 4 and keeping the rest.
			devmode = devmode & (~ 4);
		}

		mPosEmv.EmvEnvInit();
		// When isbSupportEc() is false, the first two bytes of the terminal transaction attributes
		// are overwritten before detection and the remaining bytes are written back unchanged.
		if(!mApp.mCurrTran.isbSupportEc())
		{
			byte[] tattr = mPosEmv.QPbocGetTerminalTransAttr();
			tattr[0] = 54;
			tattr[1] = (byte) 0x80;
			comService.mPosEmv.QPbocSetTerminalTransAttr(tattr);
		}
		
		
		//获取终端能力
		String termInfo = mPosEmv.EmvGetTermInfo().toString();
		LogUtil.i(getClass(),"EmvGetTermInfo = "+termInfo);
		
		String termInfo1= BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length);
		LogUtil.i(getClass(),"QPbocGetTerminalTransAttr = "+termInfo1);
	
		// SearchCardTimeout is scaled by 1000 before detection, e.g. 60 becomes 60000.
		int Timeout = GlobalTransData.getInstance().SearchCardTimeout * 1000;
		int ret = mPosEmv.EmvDevDetect(devmode, Timeout);
		LogUtil.i(getClass(), "EmvDevDetect() >>>> ret :" + ret);
		if (ret != 0) {
			PosEmvCoreManager.getDefault()
					.unregisterListener(mEmvEventListener);
		}
		return ret;
	}

	public void releaseDev() {
		// Does nothing when no manager is held; otherwise releases the device and drops the
		// reference so the next SendMagCardInitCmd gets it again.
		if (null != comService.mPosEmv) {
			comService.mPosEmv.EmvDevRelease(); // 释放转内核设备
			comService.mPosEmv = null;
		}
	}

	/**
	 * 根据交易类型选择非接卡处理流程
	 */
	public static void dealWithPiccEvent() {
		LogUtil.i(comService.class, "dealWithPiccEvent");
		
		// Types 259, 260, 282 and 272 take the simple flow: result 0 is reported as
		// onConfirmCardInfo with a card-info Intent, and any other result as onError with that
		// result in err_code. Every other type runs preprocessing and then the full flow.
		if (mApp.mCurrTran.getType() == 259
				|| mApp.mCurrTran.getType() == 260
				|| mApp.mCurrTran.getType() == 282
				||mApp.mCurrTran.getType() == 272 ) {
			LogUtil.i(comService.class, "走简易流程");
			int result = qpboc.DoQPbocSimpleFlow();
			if (result==0) {
				BaseDecoration outputCardInfoData = new OutputCardInfoData(
						new Intent());
				PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onConfirmCardInfo,outputCardInfoData.getIntent());
			} else {
				Intent intent = new Intent();
				intent.putExtra("state", "activate_rf_card");
				intent.putExtra("code", 143);
				intent.putExtra("err_code", result);
				PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onError,intent);
				
			}
		} else {
			LogUtil.i(comService.class, "不走简易流程");
			// A null amount is replaced by "0" and stored on the transaction, so DoPreProc always
			// receives a value.
			if(mApp.mCurrTran.getAmt()==null)
			{
				mApp.mCurrTran.setAmt("0");
			}
			qpboc.DoPreProc(mApp.mCurrTran.getAmt());
			qpboc.DoQPbocFlowWithoutHandler();
			
		}
	}

}
