/*
 * Exposes EMV/PBOC card transaction control to a JavaScript or AIDL caller, built around
 * singletons it shares with the card-processing code: GlobalTransData holds the current
 * transaction and card type, and PbocAppActivity runs the chip-card flow through numbered handler
 * messages. startTransfer must come first, because it loads AID/CAPK parameters if needed, seeds
 * the amount, timeout and support flags, registers the listener and starts card detection. The
 * follow-up calls (confirmations, application choice, online results) only post messages or
 * results into that running flow, and most of them first check mApp.CardType. The remaining
 * methods pass parameter reads and writes straight to PosEmvCoreManager or to mApp.mTerm.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.InputPBOCInitData;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.pboc.PbocCallbackHandler;
import com.tormerix.pboc.QPbocActivity;
import com.tormerix.pboc.comService;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.LoadParamManage;
import com.tormerix.utils.Timestamp;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import lombok.SneakyThrows;

public class PBOCBinder extends BaseService {

	/**
	 * The four singletons below are fetched once in the constructor, so every binder instance
	 * drives the same shared transaction state.
	 */
	private PbocAppActivity pboc;
	private QPbocActivity qpboc;
	private comService comDevice;
	private GlobalTransData mApp;
	private int cardtype;
	/**
	 * Set by startTransfer when the start amount is missing or not above zero; while it is true,
	 * setAmount also posts message 3 to the PBOC handler.
	 */
	private boolean NeedGoTo = false;
	/**
	 * Starts at -1, and this class only stores it through setLastErrCode and returns it through
	 * getLastErrorCode.
	 */
	public int lastErrCode=-1;   //	setLastErrCode  getLastErrCode

	public PBOCBinder(Context mContext) {
		pboc = PbocAppActivity.getInstance();
		qpboc = QPbocActivity.getInstance();
		comDevice = comService.getInstance();
		mApp =GlobalTransData.getInstance();
		LogUtil.e(PBOCBinder.class, "获取一次PBOC_SERVICE！！！");
		// androidContext is inherited from BaseService.
		androidContext = mContext;
	}
	
	/**
	 * 写入hex格式的AID参数
	 * @param index		保留
	 * @param mAID		ASCII格式的数据
	 * @return
	 */
	@JavascriptInterface
	private boolean writeAid(int index, String mAID) {
		LogUtil.i(PBOCBinder.class, "writeAid() >> ");
		byte[] rawdata;
		String aid_Final = null;
		LoadParamManage mLoadParamManage = LoadParamManage.getInstance();
		// One byte per two hex characters, rounded up for an odd count: "9F06" (length 4) gives
		// 4/2 + 0 = 2 bytes, and "ABC" (length 3) gives 1 + 1 = 2.
		int len = (mAID.length() / 2) + ((mAID.length() % 2));
		rawdata = new byte[len];
		BCDASCII.fromASCIIToBCD(mAID.getBytes(), 0, mAID.length(), rawdata, 0, false);
		// The re-encoded hex string is only logged; the packed bytes are what get loaded.
		aid_Final = BCDASCII.bytesToHexString(rawdata, len);
		LogUtil.i(PBOCBinder.class, "AID[0]" + aid_Final);
		// Success means LoadAIDParam returned exactly 0; any other code gives false.
		return mLoadParamManage.LoadAIDParam(rawdata, len) == 0;
	}
	
	
	/**
	 * 设置CAPK参数,传入ASCII码的数据
	 * @param index		保留
	 * @param mCAPK		ASCII格式的数据
	 * @return
	 */
	@JavascriptInterface
	private boolean writeCapk(int index, String mCAPK) {
		LogUtil.i(PBOCBinder.class, "writeCapk() >> ");
		byte[] rawdata;
		String capk_Final = null;
		LoadParamManage mLoadParamManage = LoadParamManage.getInstance();
		// Same packing rule as writeAid, with two hex characters per byte and an odd length
		// rounded up.
		int len = (mCAPK.length() / 2) + ((mCAPK.length() % 2));
		rawdata = new byte[len];
		BCDASCII.fromASCIIToBCD(mCAPK.getBytes(), 0, mCAPK.length(), rawdata, 0, false);
		capk_Final = BCDASCII.bytesToHexString(rawdata, len);
		LogUtil.i(PBOCBinder.class, "CAPK[0]" + capk_Final);
		// True only when LoadCAPKParam returns 0.
		return mLoadParamManage.LoadCAPKParam(rawdata, len) == 0;
	}
	
	
	
	/**
	 * 删除所有应用
	 */
	@JavascriptInterface
	public void DelAid() {
		PosEmvCoreManager.getDefault().EmvDelAllTermSptApp();
	}

	/**
	 * 删除所有公钥
	 */
	@JavascriptInterface
	public void DelCapk() {
		PosEmvCoreManager.getDefault().EmvDelAllCapk();
	}
	
	/**
	 * pinpad取消输入密码
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void cancelPinpad() throws Exception  {
		// Always throws, so callers must cancel PIN entry through the pinpad module instead.
		throw new Exception(LanguageUtils.getInstanse().getLanguageString("此接口暂不支持,请使用pinpad模块方法", "This interface is not supported, please use the pinpad module method"));
	}
	
	/**
	 * pinpad确定输入密码
	 * @throws Exception 
	 */
	@SneakyThrows
	@JavascriptInterface
	public void comfirmPinpad(byte[] pin)  {
		LogUtil.i(PBOCBinder.class, "进入comfirmPinpad");
		int cardType; // 卡类型
		// The card type comes from the shared GlobalTransData, so this is only accepted once a
		// card of type 259 or 260 has been recorded for the current transaction.
		cardType = mApp.CardType;
		// 仅芯片卡 (259, 260)
		if (cardType == 259
				|| cardType == 260) 
		{
			// Reports online PIN result 0 to the EMV core, then posts message 11 after a 100 ms
			// delay rather than at once.
			PbocAppActivity.mPosEmv.EmvSetOnlinePinResult(0);
			pboc.getHandler().sendEmptyMessageDelayed(11, 100);
		} else {
			// @SneakyThrows lets this checked Exception leave the method without a throws clause.
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("非芯片卡不能走comfirmPinpad接口", "Non-chip card can not go to comfirmPinpad interface"));
		}
	}
	
	
	
	/**
	 * 压缩文件
	 * @param src   源文件名
	 * @param des   目标文件名
	 * @return
	 */
	@JavascriptInterface
	public int compressJpg(String src ,String des) {
		return PosEmvCoreManager.getDefault().EmvCompressToJbg(src,des);
	}
	
	/**
	 * 判卡界面确认
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void confirmCardInfo() throws Exception 
	{
		LogUtil.e(PBOCBinder.class, "confirmCardInfo");
		int cardType; // 卡类型
		cardType = mApp.CardType;
		if (cardType == 259
				|| cardType == 260) 
		{
			// Confirmation is only a handler message (5); the method returns before the flow acts
			// on it.
			pboc.getHandler().sendEmptyMessage(5);
		} 
		else 
		{
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("非芯片卡不能走confirmCardInfo接口", "The non-chip card cannot walk the confirmCardInfo interface"));
		}
	}
	
	/**
	 *证书认证结果确认接口
	 */
	@SneakyThrows
	@JavascriptInterface
	public void confirmCerInfo()
	{
		int cardType; // 卡类型
		cardType = mApp.CardType;
		if (cardType == 259
				|| cardType == 260) 
		{
			// Sets certificate verification result 0, then posts message 11 with no delay, unlike
			// comfirmPinpad.
			PbocAppActivity.mPosEmv.EmvSetCertVerifyResult(0);
			pboc.getHandler().sendEmptyMessage(11);
		} else {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("非芯片卡不能走confirmCerInfo接口", "Non-chip card cannot walk the confirmCerInfo interface"));
		}
	}
	
	/**
	 * 底层取pboc tlv値
	 */
	@JavascriptInterface
	public byte[] getEmvTlvData( int tag) {

		return PosEmvCoreManager.getDefault().EmvGetTlvData(tag);

	}
	
	
	/**
	 * 获取上一次返回的code
	 */
	@JavascriptInterface
	public int getLastErrorCode()
	{
		// Returns -1 if setLastErrCode has never been called.
		return lastErrCode;
	}
	
	/**
	 * 底层取model参数结构
	 */
	@JavascriptInterface
	public PosTermInfo getPosTermInfo() {

		return PosEmvCoreManager.getDefault().EmvGetTermInfo();

	}
	
	
	/**
	 * 底层取PosTermPar参数结构
	 */
	@JavascriptInterface
	public PosEmvParam getPosTermPara() {

		return PosEmvCoreManager.getDefault().EmvGetTermPara();

	}

	
	/**
	 * 获取脚本执行结果
	 */
	@JavascriptInterface
	public byte[] getScriptResult()
	{
		return PosEmvCoreManager.getDefault().EmvGetScriptResult();
	}
	
	/**
	 * 返回联机处理的结果
	 * @param mInputOnlineResult
	 * @throws Exception
	 */
	@JavascriptInterface
	public void inputOnlineProcessResult(Intent mInputOnlineResult) throws Exception {
		LogUtil.e(PBOCBinder.class, "inputOnlineProcessResult");
		int cardType; // 卡类型
		cardType = mApp.CardType;
		if (cardType == 259
				|| cardType == 260) 
		{
			// Asynchronous path: the response is stored on the PBOC activity, and message 9000
			// makes its handler continue the flow later.
			pboc.setRespData(mInputOnlineResult);
			pboc.getHandler().sendEmptyMessage(9000);
		} else {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("非芯片卡不能走inputOnlineProcessResult接口", "The non-chip card cannot go to the inputOnlineProcessResult interface"));
		}
	}
	
	
	/**
	 * 返回联机处理的结果(同步)
	 * @param mInputOnlineResult
	 * @throws Exception
	 */
	@JavascriptInterface
	public int inputOnlineProcessResultSyn(Intent mInputOnlineResult,Intent mInputOnlineResultReverse) throws Exception {
		
		int cardType; // 卡类型
		cardType = mApp.CardType;
		if (cardType == 259
				|| cardType == 260) 
		{
			// Synchronous path: after storing the response, the post-online step runs on the
			// caller's thread, and 0 is returned once it completes.
			pboc.setRespData(mInputOnlineResult);
			pboc.doAfterOnlineProcess(mInputOnlineResultReverse);
			return 0;
			
		} else {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("非芯片卡不能走inputOnlineProcessResultSyn接口", "The chip card cannot leave inputOnlineProcessResultSyn interface"));
		}
	}
	

	/**
	 * 读取电子现金余额
	 * @return 读取电子现金余额
	 */
	@JavascriptInterface
	public int readEcBalance() {
		int ecBalance = PosEmvCoreManager.getDefault().EmvReadEcBalance();
		LogUtil.i(PBOCBinder.class, "读取电子现金余额:" + ecBalance);
		return ecBalance;
	}

	/**
	 * 刷新回调接口
	 * @param clistener
	 */
	@JavascriptInterface
	public void refreshListener(OnPBOCListener clistener) {
		// Swaps the callback on the shared PbocCallbackHandler without restarting the transaction.
		PbocCallbackHandler.getInstence().initCallBack(clistener);
	}
	
	/**
	 * 选择应用
	 * @param userSel 选择应用
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void selectApplication(int userSel) throws Exception {
		// 258: 磁条卡
		if (mApp.CardType == 258)
		{
			// Card type 258 is treated here as magnetic stripe, which has no application selection
			// step.
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("磁条卡流程直接不需要走selectApplication接口，请直接联机", "The magnetic stripe card process does not need to take the selectApplication interface directly,Please go online"));
		}else
		{
			LogUtil.i(PBOCBinder.class, "selectApplication "+userSel);
			// The caller's choice is shifted down by one, so a user selection of 1 reaches the
			// flow as 0, and message 2 then resumes it.
			pboc.setIUserSel(userSel-1);
			pboc.getHandler().sendEmptyMessage(2);
		}
		
	}

	/**
	 * 设置pboc的交易金额
	 * @param inputamt  交易金额
	 */
	@JavascriptInterface
	public void setAmount( int inputamt) {
		String amt = String.format("%d", inputamt);
		LogUtil.i(PBOCBinder.class, "设置进入的金额为 " + amt);
		mApp.mCurrTran.setAmt(amt);
		// The amount is stored either way, but the flow is only resumed when startTransfer began
		// without a positive amount.
		if (NeedGoTo)
		{
			pboc.getHandler().sendEmptyMessage(3);
		}
	}

	/**
	 * 设置pboc的交易金额
	 * @param amtlong  交易金额
	 */
	@JavascriptInterface
	public void setAmount(Long amtlong) {
		// Same behaviour as the int overload, for a boxed Long amount.
		String amt = String.format("%d", amtlong);
		LogUtil.i(PBOCBinder.class, "设置进入的金额为 " + amt);
		mApp.mCurrTran.setAmt(amt);
		if (NeedGoTo)
		{
			pboc.getHandler().sendEmptyMessage(3);
		}
	}
	
	/**
	 * 设置上一次返回的code
	 * @param code	错误码
	 */
	@JavascriptInterface
	public void setLastErrCode(int code)
	{
		lastErrCode=code;
	}
	/**
	 * 设置底层商户号
	 * @param MerchantId	商户号
	 */
	@JavascriptInterface
	public void setMerchantId(String MerchantId) {
		mApp.mTerm.setMerchantId(MerchantId);
	}
	
	
	/**
	 * 设置底层商户名
	 * @param MerchantName	商户名
	 */
	@JavascriptInterface
	public void setMerchantName(String MerchantName) {
		mApp.mTerm.setMerchantName(MerchantName);
	}
	
	/**
	 * 设置model参数
	 * @param mPosTermInfo
	 */
	@JavascriptInterface
	public void setPosTermInfo(PosTermInfo mPosTermInfo) {
		PosEmvCoreManager.getDefault().EmvSetTermInfo(mPosTermInfo);
	}
	
	
	/**
	 * 设置PosTermPar参数结构
	 * @param mPosEmvParam
	 */
	@JavascriptInterface
	public void setPosTermPara(PosEmvParam mPosEmvParam) {
		PosEmvCoreManager.getDefault().EmvSetTermPara(mPosEmvParam);
	}


	/**
	 * 终端号
	 */
	@JavascriptInterface
	public void setTerminalId(String TerminalId) {
		mApp.mTerm.setTermId(TerminalId);

	}


	/**
	 * 开启PBOC服务
	 * @param mCard_slot 卡槽
	 * @param mInputPbocCnfg PBOC参数
	 * @param clistener 回调接口
	 */
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void startTransfer(int mCard_slot, Intent mInputPbocCnfg, OnPBOCListener clistener) {
		// Both the config intent and the listener must be non-null before any shared state is
		// touched.
		validateNull(mInputPbocCnfg, "intent");
		validateNull(clistener, "listener");
		// AID and CAPK tables are loaded lazily, only when the global flags say they have not been
		// initialised yet.
		if (!GlobalTransData.getInstance().getAidInit()) {
			LoadParamManage.getInstance().writeAid();
		}
		if (!GlobalTransData.getInstance().getCapkInit()) {
			LoadParamManage.getInstance().writeCapk();
		}
		// Paired with AppUtil.TransEnd in stopTransfer.
		AppUtil.TransStart();
		InputPBOCInitData mInitData = new InputPBOCInitData(mInputPbocCnfg);
		long amount = mInitData.getAmount();
		LogUtil.i(PBOCBinder.class, ">>PBOC开始金额为 " + amount);
		// The previous transaction's vData is cleared before the new amount and timestamp are
		// written.
		GlobalTransData.getInstance().vData.Clear();
		GlobalTransData.getInstance().vData.amt = new StringBuilder(String.valueOf(mInitData.getAmount())).toString();
		GlobalTransData.getInstance().vData.time = Timestamp.GetTimesTamp();
		// The card search timeout is kept globally for the detection code to read.
		GlobalTransData.getInstance().SearchCardTimeout = mInitData.getTimeout();
		int timerout=GlobalTransData.getInstance().SearchCardTimeout ;
		LogUtil.i(PBOCBinder.class, ">>寻卡超时时间为 " + timerout);
		GlobalTransData.getInstance().ifQSupport = mInitData.isQPBOCSupport();
		boolean ifQSupport=GlobalTransData.getInstance().ifQSupport;
		LogUtil.i(PBOCBinder.class, ">>是否支持QPBOC为 " + ifQSupport);
		GlobalTransData.getInstance().ifEMV_LOAD_SPEC = mInitData.isEMV_LOAD_SPEC();
		boolean ifEMV_LOAD_SPEC=GlobalTransData.getInstance().ifEMV_LOAD_SPEC ;
		LogUtil.i(PBOCBinder.class, ">>是否为指定账户圈存交易 " + ifEMV_LOAD_SPEC);
		GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC = mInitData.isEMV_LOAD_UNSPEC();
		boolean ifEMV_LOAD_UNSPEC=GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC ;
		LogUtil.i(PBOCBinder.class, ">>是否为非指定账户圈存交易 " + ifEMV_LOAD_UNSPEC);
		
		// 设置回调到handle中
		PbocCallbackHandler.getInstence().initCallBack(clistener);
		// 把全局交易数据传递过去
		qpboc.setPosApplication(mApp);
		// 设置交易数据
		mApp.mCurrTran.setType(mCard_slot);//卡槽
		mApp.mCurrTran.setAmt(String.valueOf(mInitData.getAmount()));//交易金额
		mApp.mCurrTran.setCardDevice(mInitData);
		boolean ecSupport=mInitData.isECSupport();
		LogUtil.i(PBOCBinder.class, ">>是否支持EC交易 " + ecSupport);
		mApp.mCurrTran.setbSupportEc(mInitData.isECSupport());//是否支持ec
		String camt=mApp.mCurrTran.getAmt() ;
		LogUtil.i(PBOCBinder.class, "PBOC开始金额为 " + camt);
		// For example, an intent amount of 0 stores "0", which fails the > 0 test, so NeedGoTo
		// becomes true and the flow waits for setAmount; an amount of 1500 sets it to false.
		if( mApp.mCurrTran.getAmt()!=null  && !mApp.mCurrTran.getAmt().isEmpty() && Long.parseLong(mApp.mCurrTran.getAmt())>0)
		{NeedGoTo = false;}
		else
	        {NeedGoTo = true;};
		// ListenerLock is cleared before the reader is closed and magnetic-card initialisation is
		// sent, which restarts card detection for this transaction.
		comService.ListenerLock = false;
		PosCardManager.getDefault().close();
		comDevice.SendMagCardInitCmd();
	}

	/**
	 * 关闭PBOC服务
	 */
	@JavascriptInterface
	public void stopTransfer() {
		LogUtil.i(PBOCBinder.class, "stopTransfer");
		// Shutdown mirrors startTransfer: the card reader is closed, the device is released, and
		// the transaction is ended.
		PosCardManager.getDefault().close();
		comDevice.releaseDev();
		AppUtil.TransEnd();
	}
	
	
	/**
	 * Public entry point that delegates to the private writeAid and returns its result.
	 */
	@JavascriptInterface
	public boolean updateAID(int param,String  aid) {
		
		return writeAid(param,aid);
	}

	/**
	 * Public entry point that delegates to writeCapk, so the rid string follows the same hex
	 * packing rule.
	 */
	@JavascriptInterface
	public boolean updateRID(int param,String  rid) {
		
		return writeCapk(param,rid);
	}
}
