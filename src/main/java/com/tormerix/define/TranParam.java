/*
 * Persists terminal transaction parameters and state flags in one private Android
 * SharedPreferences file named tran_file, with a getter and a setter for each key. Each getter
 * reads through the SharedPreferences instance opened in the constructor and returns a fixed
 * fallback when the key has never been written. Each setter puts its value on one shared Editor
 * and commits it before returning, so the value survives a process restart. Keys cover retry and
 * pending-operation counters, batch-upload progress, print and password settings, business bitmaps
 * and many per-transaction support switches. Any number of instances built over the same Context
 * share state through the same file.
 */
package com.tormerix.define;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no values itself; every read goes to the preferences file and every write is committed
 * right away, so two instances never disagree after a setter returns.
 */
public class TranParam {
	/**
	 * Kept only so the constructor can open the preferences file; no other method reads it.
	 */
	private Context mContext;
	/**
	 * All getters read from this object, and each key must always be written and read with one
	 * type, because SharedPreferences throws ClassCastException when, for example, getInt meets a
	 * value stored with putString.
	 */
	private SharedPreferences mPrefs;
	/**
	 * One Editor is created in the constructor and reused by every setter; each setter puts its
	 * value and then commits, so the commit flushes that change together with any other put still
	 * pending on this editor.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Name of the backing file; changing it opens a different, empty file, after which every
	 * getter returns its default until the setters run again.
	 */
	private final static String PREFERENCES = "tran_file";

	private static final String TAG = "TranParam";

	/**
	 * The key strings, not the constant names, are what get stored, so editing a key text strands
	 * the value saved under the old text and the getter falls back to its default.
	 */
	private static final String SIGNINCOUNT = "signInCount";// 签到计数
	/**
	 * Query flag and count form a pair: the flag is a string defaulting to "000" and the count an
	 * int defaulting to 0.
	 */
	private static final String QUERYFLAG = "PosQueryFlag";
	private static final String QUERYCOUNT = "PosQueryCount";
	private static final String STATUSUPLOAD = "statusUpLoad";
	private static final String PARAMDOWNCOUNT = "paramDownCount";

	/**
	 * Reversal and script-result state each use a string flag defaulting to "000" plus an int
	 * counter defaulting to 0, with the same layout as the query pair above.
	 */
	private static final String REVERSEFLAG = "ReverseFlag";
	private static final String REVERSECOUNT = "ReverseCount";
	private static final String SCRIPTRESULTFLAG = "ScriptResultFlag";
	private static final String SCRIPTRESULTCOUNT = "ScriptResultCount";
	/**
	 * Stored as an int; getReverseType returns 0 until a value is set.
	 */
	private static final String REVERSE_TYPE = "reverseType";

	private static final String ManagerPassword = "ManagerPassword";//管理员密码
	private static final String SECURE_PASSWORD = "SecurePassword";//安全密码
	/**
	 * The two print-count keys are independent entries that both fall back to DEFAULT_PRT_PAGES,
	 * so setting one leaves the other at "2" until it is set too.
	 */
	private static final String MPRT_PAGES = "mPrtPages";//打印联数
	private static final String PRT_PAGES = "PrtPages";

	/**
	 * The transaction-record limit is stored as a string, so callers that need a number must parse
	 * it; unset, the getter returns "500".
	 */
	private static final String MAX_TRAN_RECORD = "MaxTranRecord";//多批次交易次数
	private static final String TOTAL_BATCHSEND_NUM = "TotalBatchSendNum";
	private static final String TOTAL_BATCHSEND_AMOUNT = "TotalBatchSendAmount";
	/**
	 * The constant names say LAST but the stored key texts are CurrentBatchSendNum and
	 * CurrentBatchSendAmount, which the get/setCurrentBatchSend accessors use.
	 */
	private static final String LAST_BATCHSEND_NUM = "CurrentBatchSendNum";
	private static final String LAST_BATCHSEND_AMOUNT = "CurrentBatchSendAmount";
	/**
	 * Its getter falls back to the four-letter string "null", not a Java null, so an unset value
	 * is detected with equals("null"), not with a null check.
	 */
	private static final String NEXT_FUN_BATCH_TRANSTYPE = "nextFunBatchTtransType";
	private static final String SUPPORT_CLEAR_TRAN_SERIAL = "SupportClearTranSerial";


	/**
	 * String setting whose getter falls back to "FFFFFFFF" when unset.
	 */
	private static final String SUPPORT_BUSINESS ="SupportBusiness";
	private static final String SUPPORT_SALE = "SupportSale";
	private static final String SUPPORT_INQUIRE = "SupportInquire";
	private static final String SUPPORT_RESERVE_SALE ="SupportReserveSale";
	private static final String SUPPORT_INTEGRATION_SALE ="SupportIntegrationSale";
	private static final String SUPPORT_INSTALLMENT_SALE ="SupportInstallmentSale";
	private static final String SUPPORT_UPCARD_SALE ="SupportUpcardSale";
	private static final String SUPPORT_QUANCUN ="SupportQuancun";
	private static final String SUPPORT_REVERSE ="SupportReverse";
	private static final String SUPPORT_SALE_REVOKE ="SupportSaleRevoke";
	private static final String SUPPORT_REJECT = "SupportReject";
	private static final String SUPPORT_ECASH_REJECT = "SupportECashReject";
	private static final String SUPPORT_ECASH_SALE = "SupportECashSale";
	private static final String SUPPORT_MAG_CASH_RECHARGE = "SupportMagCashRecharge";
	private static final String SUPPORT_MAG_ACCOUNT_RECHARGE = "SupportMagAccountRecharge";
	private static final String SUPPORT_EWALLET_SALE = "SupportEWalletSale";
	private static final String SUPPORT_QUERY_BANLANCE = "SupportQueryBanlance";
	private static final String SUPPORT_STAGE_SALE = "SupportStageSale";
	private static final String SUPPORT__STAGE_REVOKE = "SupportStageRevoke";
	/**
	 * The stage-refund accessors store under the key text SupportStageReverse, so anything reading
	 * that entry directly must use that text.
	 */
	private static final String SUPPORT_STAGE_REFUND = "SupportStageReverse";
	private static final String SUPPORT_TRIPEDES ="SupportTripDes";
	private static final String SUPPORT_HAND_PREAUTH_COMPLETE ="SupportHandPreauthComplete";
	private static final String SUPPORT_HAND_PREAUTH_COMPLETE_REVOKE = "SupportHandPreauthCompleteRevoke";
	private static final String SUPPORT_HAND_PREAUTH_REVOKE = "SupportHandPreauthRevoke";
	private static final String SUPPORT_TIP = "SupportTip";
	/**
	 * Tip ratio is kept as a string; DEFAULT_TIP_RATIO "15" is returned until setTipRatio stores
	 * another value.
	 */
	private static final String TIP_RATIO = "TipRatio";
	private static final String DEFAULT_TIP_RATIO = "15";

	/**
	 * Defaults for keys written with putString are strings because getString's fallback argument
	 * must be a String; callers parse them, so "3" yields 3 after Integer.parseInt.
	 */
	private final static String DEFAULT_REQ_RETRY_TIMES = "3"; // 默认请求重发次数
	private final static String DEFAULT_MAX_TRAN_RECORD = "500"; // 默认多批结算交易条数
	private final static String DEFAULT_THIS_BATCHSEND_TOTALNUM = "0"; //默认本批次传输总笔数
	private final static String DEFAULT_TOTAL_BATCHSEND_NUM =  "0";
	private final static String DEFAULT_TOTAL_BATCHSEND_AMOUNT = "0";
	private final static String DEFAULT_CURRENT_BATCHSEND_NUM =  "0";
	private final static String DEFAULT_CURRENTL_BATCHSEND_AMOUNT = "0";
	/**
	 * Returned by getSecurePassword until setSecurePassword stores a value.
	 */
	private final static String DEFAULT_SECURE_PASSWORD = "88888888";  //默认安全密码
	/**
	 * Shared by both print-count getters.
	 */
	private final static String DEFAULT_PRT_PAGES = "2";//默认打印联数

	private static final String SECRET_KEY_INDEX = "SecretKeyIndex";
	private final static String DEFAULT_ONLINE = "2";
	private static final String MASTER_KEY_PLAIN = "MasterKeyPlain";

	private static final String CARDNOSH_STATUS = "cardNosh";
	private static final String BANKPAY = "bankpay";
	private static final String MOBLIESCAN = "mobliescan";
	private static final String MOBILEREFUND = "mobilerefund";
	private static final String MOBILECANCLE = "mobilecancle";
	/**
	 * Batch-send progress is spread over several keys of mixed types: status, total number, type,
	 * notice number and offline count are ints, while the batch number is a string.
	 */
	private static final String BATCHSEND_STATUS = "batchSendStatus";
	private static final String BATCH_SEND_TOTAL_NO = "BatchSendTotalNo";
	private static final String BATCH_SEND_TYPE = "BatchSendType";
	private static final String TOTAL_BATCHSEND_OFFLINE_NUM = "TotalBatchsendOfflineNum";  //离线联机交易传输总笔数
	/**
	 * Stored as an int even though a string default constant for it exists above;
	 * getThisBatchSendTotalNum uses the int 0 as its fallback.
	 */
	private static final String THIS_BATCHSEND_TOTALNUM = "ThisBatchSendTotalNum";
	private static final String THIS_BATCHSEND_NOICE_NO = "ThisBatchSendNoiceNum";
	private static final String THIS_BATCHSEND_BATCHNO = "ThisBatchSendBatchNo";
	private static final String BATCH_SEND_FINISH = "BatchSendFinish";
	private static final String BATCH_NEED_RESTART_FLAG="BatchRestartFlag"; //交易是否需要重启
	private static final String TOTAL_CREDIT_NUM =  "TotalCreditNum";
	private static final String TOTAL_CREDIT_AMOUNT = "TotalCreditAmount";
	private static final String CURRENT_BATCH_FUN_INDEX = "CurrentBatchFunIndex";
	private static final String NEXT_BATCH_FUN_INDEX = "NextBatchFunIndex";

	/**
	 * The two business bitmaps are stored as longs, 64 flag bits each.
	 */
	private static final String SUPPORTBUSIMAP="SupportBusiBitMap";
	private static final String SUPPORTBUSIMAP2="SupportBusiBitMap2";

	private static final String SUPPORT_RF_CARD="SupportRFCard";
	private static final String SUPPORT_IC_CARD="SupportICCard";
	private static final String SUPPORT_QUERY="SupportQuery";
	private static final String SUPPORT_MSIGN="supportMSign";
	private static final String TRADEWAYBTN="tradeWayBtn";
	private static final String PAYCODE="paymentcode"; //是否支持付款码
	private static final String RETRYCAPK ="RetryCapk"; // 更新公钥次数
	private static final String RETRYAID= "RetryAID";  //更新AID次数
	private static final String TRANSTIONRECORD = "transtactionrecord"; //交易记录
	private static final String REQ_RETRY_TIMES = "ReqRetryTimes"; // 请求重发次数key

	private static final String SUPPORT_PREAUTH = "SupportPreAuth";
	private static final String SUPPORT_PREAUTH_COMPLETE = "SupportPreauthComplete";
	private static final String SUPPORT_PREAUTH_COMPLETE_REVOKE = "SupportPreauthCompleteRevoke";
	private static final String SUPPORT_PREAUTH_REVOKE = "SupportPreauthRevoke";
	private static final String SUPPORT__PREAUTH_INQUIRE = "SupportPreauthInquire";
	private static final String SUPPORT_OFFLINE_SETTLE = "SupportOfflineSettle";
	private static final String SUPPORT_PREAUTH_COMPLETE_NOTICE = "SupportPreauthCompleteNotice";

	/**
	 * Stored as a string; getOfflineNum falls back to "300".
	 */
	private static final String OFFLINE_NUM = "OfflineNum";
	private static final String SUPPORT_AUTOLOGOUT_AFTER_SETTLE = "SupportAutoLogoutAfterSettle";
	private static final String QUERY_OR_REVERSE = "QueryOrReverse";
	private static final String STRACTIONCOUNT = "strActionCount";
	private static final String OLD_QUERY_TRADE_VOUCH_NO = "oldQueryTradeVouchNo";

	/**
	 * The key text is isSaleQuery, which get/setIsSaleQuery read and write.
	 */
	private static final String TRANSATION_CONTINULE="isSaleQuery"; //交易接着做标志位
	private static final String SUC_ONLINE = "isSucOnline";
	/**
	 * Boolean defaulting to false in getInstantlyNetError.
	 */
	private static final String INSTANLTY_NET_ERROR = "instantlyNetError"; // 即时交易网络中断
	private static final String SETTLE_RESULT = "SettleResult";
	private static final String SUPPORT_SETTLE_ADJUST = "SupportSettleAdjust";  //结算调整
	private static final String SUPPORT_ORDER_AUTH = "SupportOrderAuth";  //订单鉴权
	private static final String SUPPORT_ORDER_SALE = "SupportOrderSale";  //订单支付
	private static final String SUPPORT_HAND_REVERSE = "SupportHandReverse";  //手工输入界面冲正


	public TranParam(Context context) {
		mContext = context;
		// MODE_PRIVATE keeps the file to this app's uid, and within one process Android returns
		// the same SharedPreferences object for the same name, so separate TranParam instances see
		// each other's committed values.
		mPrefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Created once here; every setter below reuses this editor.
		mEditor = mPrefs.edit();
	}

	/**
	 * Returns 0 until setRetryCapk stores a count.
	 */
	public int getRetryCapk() {
		return mPrefs.getInt(RETRYCAPK, 0);
	}

	public void setRetryCapk(int count) {
		mEditor.putInt(RETRYCAPK, count);
		// commit writes to disk synchronously before returning; its boolean result is not passed
		// back to the caller.
		mEditor.commit();
	}

	/**
	 * Returns 0 until setRetryAID stores a count.
	 */
	public int getRetryAID() {
		return mPrefs.getInt(RETRYAID, 0);
	}

	public void setRetryAID(int count) {
		mEditor.putInt(RETRYAID, count);
		mEditor.commit();
	}

	public boolean getTradeWayBtn() {
		// Defaults to false, unlike most boolean switches in this class, which default to true.
		return mPrefs.getBoolean(TRADEWAYBTN, false);
	}

	public void setTradeWayBtn(boolean signIn) {
		mEditor.putBoolean(TRADEWAYBTN, signIn);
		mEditor.commit();
	}

	public boolean getPayCode() {
		// Defaults to true when never set.
		return mPrefs.getBoolean(PAYCODE, true);
	}
	public void setPayCode(boolean signIn) {
		mEditor.putBoolean(PAYCODE, signIn);
		mEditor.commit();
	}


	/**
	 * Returns 0 until setSignInCount stores a count.
	 */
	public int getSignInCount() {
		return mPrefs.getInt(SIGNINCOUNT, 0);
	}

	public int getQueryCount() {
		return mPrefs.getInt(QUERYCOUNT, 0);
	}
	public String getQueryFlag() {
		// Until setQueryFlag runs, callers get the three-character string "000".
		return mPrefs.getString(QUERYFLAG, "000");
	}

	public int getParamDownCount() {
		return mPrefs.getInt(PARAMDOWNCOUNT, 0);
	}


	/**
	 * Reads the int under key statusUpLoad; 0 when unset.
	 */
	public int getStatusUploadCount() {
		return mPrefs.getInt(STATUSUPLOAD, 0);
	}

	public int getReverseCount() {
		return mPrefs.getInt(REVERSECOUNT, 0);
	}
	public int getScriptResultCount() {
		return mPrefs.getInt(SCRIPTRESULTCOUNT, 0);
	}
	public String getReverseFlag() {
		// Same "000" fallback as the query and script-result flags.
		return mPrefs.getString(REVERSEFLAG, "000");
	}
	public String getScriptResultFlag() {
		return mPrefs.getString(SCRIPTRESULTFLAG, "000");
	}

	public void setSignInCount(int signInCount) {
		mEditor.putInt(SIGNINCOUNT, signInCount);
		mEditor.commit();
	}
	public void setQueryCount(int queryCount) {
		mEditor.putInt(QUERYCOUNT, queryCount);
		mEditor.commit();
	}
	public void setQueryFlag(String queryFlag) {
		mEditor.putString(QUERYFLAG, queryFlag);
		mEditor.commit();
	}

	public void setStatusUploadCount(int statusUploadCount) {
		mEditor.putInt(STATUSUPLOAD, statusUploadCount);
		mEditor.commit();
	}

	public void setParamDownCount(int paramDownCount) {
		mEditor.putInt(PARAMDOWNCOUNT, paramDownCount);
		mEditor.commit();
	}

	public void setReverseCount(int reverseCount) {
		mEditor.putInt(REVERSECOUNT, reverseCount);
		mEditor.commit();
	}
	public void setScriptResultCount(int scriptResultCount) {
		mEditor.putInt(SCRIPTRESULTCOUNT, scriptResultCount);
		mEditor.commit();
	}
	public void setReverseFlag(String reverseFlag) {
		mEditor.putString(REVERSEFLAG, reverseFlag);
		mEditor.commit();
	}
	public void setScriptResultFlag(String scriptResultFlag) {
		mEditor.putString(SCRIPTRESULTFLAG, scriptResultFlag);
		mEditor.commit();
	}



	public boolean getMoblieCancle() {
		// The three mobile switches (cancel, refund, scan) each default to true when unset.
		return mPrefs.getBoolean(MOBILECANCLE, true);
	}
	public void setMoblieCancle(boolean status) {
		mEditor.putBoolean(MOBILECANCLE, status);
		mEditor.commit();
	}

	public boolean getMoblieRefund() {
		return mPrefs.getBoolean(MOBILEREFUND, true);
	}
	public void setMoblieRefund(boolean status) {
		mEditor.putBoolean(MOBILEREFUND, status);
		mEditor.commit();
	}

	public boolean getMobliescan() {
		return mPrefs.getBoolean(MOBLIESCAN, true);
	}
	public void setMobliescan(boolean status) {
		mEditor.putBoolean(MOBLIESCAN, status);
		mEditor.commit();
	}


	public String getReqRetryTimes() {
		// Stored as text; unset returns DEFAULT_REQ_RETRY_TIMES "3", which a caller must parse
		// before using it as a count.
		return mPrefs.getString(REQ_RETRY_TIMES, DEFAULT_REQ_RETRY_TIMES);
	}
	public void setReqRetryTimes(String times) {
		mEditor.putString(REQ_RETRY_TIMES, times);
		mEditor.commit();
	}

	public String getManagerPassword() {
		// The fallback is an inline literal rather than a constant; it is returned until
		// setManagerPassword writes a value.
		return mPrefs.getString(ManagerPassword, "88888888");
	}

	public void setManagerPassword(String mpasw) {
		mEditor.putString(ManagerPassword, mpasw);
		mEditor.commit();
	}

	public String getPrtPages() {
		// Unset returns "2"; reads PRT_PAGES, not MPRT_PAGES.
		return mPrefs.getString(PRT_PAGES, DEFAULT_PRT_PAGES);
	}
	public void setPrtPages(String prtPages) {
		mEditor.putString(PRT_PAGES, prtPages);
		mEditor.commit();
	}

	public String getMPrtPages() {
		// Reads MPRT_PAGES with the same "2" fallback, independent of getPrtPages.
		return mPrefs.getString(MPRT_PAGES, DEFAULT_PRT_PAGES);
	}
	public void setMPrtPages(String prtPages) {
		mEditor.putString(MPRT_PAGES, prtPages);
		mEditor.commit();
	}

	public String getMaxTranRecord(){
		// Unset returns "500".
		return mPrefs.getString(MAX_TRAN_RECORD, DEFAULT_MAX_TRAN_RECORD);
	}

 	public void setMaxTranRecord(String Max){
 		mEditor.putString(MAX_TRAN_RECORD, Max);
		mEditor.commit();
	}


	public String getTotalBatchSendNum(){
		// Batch totals and amounts are strings defaulting to "0"; a caller that adds to them must
		// parse, compute, and write the new string back, e.g. "0" plus 3 stored as "3".
		return mPrefs.getString(TOTAL_BATCHSEND_NUM, DEFAULT_TOTAL_BATCHSEND_NUM);
	}

 	public void setTotalBatchSendNum(String totalBatchSendNum){
 		mEditor.putString(TOTAL_BATCHSEND_NUM, totalBatchSendNum);
		mEditor.commit();
	}

	public String getTotalBatchSendAmount(){
		return mPrefs.getString(TOTAL_BATCHSEND_AMOUNT, DEFAULT_TOTAL_BATCHSEND_AMOUNT);
	}

 	public void setTotalBatchSendAmount(String totalBatchSendAmount){
 		mEditor.putString(TOTAL_BATCHSEND_AMOUNT, totalBatchSendAmount);
		mEditor.commit();
	}


	public String getCurrentBatchSendNum(){
		// Reads the key text CurrentBatchSendNum through the LAST_BATCHSEND_NUM constant.
		return mPrefs.getString(LAST_BATCHSEND_NUM, DEFAULT_CURRENT_BATCHSEND_NUM);
	}
 	public void setCurrentBatchSendNum(String currentBatchSendNum){
 		mEditor.putString(LAST_BATCHSEND_NUM, currentBatchSendNum);
		mEditor.commit();
	}

	public String getCurrentBatchSendAmount(){
		return mPrefs.getString(LAST_BATCHSEND_AMOUNT, DEFAULT_CURRENTL_BATCHSEND_AMOUNT);
	}

 	public void setCurrentBatchSendAmount(String currentBatchSendAmount){
 		mEditor.putString(LAST_BATCHSEND_AMOUNT, currentBatchSendAmount);
		mEditor.commit();
	}

	public void setIsSaleQuery(boolean isSaleQuery) {
		// Writes under the key text isSaleQuery.
		mEditor.putBoolean(TRANSATION_CONTINULE, isSaleQuery);
		mEditor.commit();
	}
	public boolean getIsSaleQuery() {
		// False when never set.
		return mPrefs.getBoolean(TRANSATION_CONTINULE, false);
	}

	public void setIsSucOnline(boolean isSucOnLine) {
		mEditor.putBoolean(SUC_ONLINE, isSucOnLine);
		mEditor.commit();
	}
	public boolean getIsSucOnline() {
		// False until setIsSucOnline(true) runs.
		return mPrefs.getBoolean(SUC_ONLINE, false);
	}

	// 设置即时交易网络中断
	public void setInstantlyNetError(boolean isNetError) {
		mEditor.putBoolean(INSTANLTY_NET_ERROR, isNetError);
		mEditor.commit();
	}

	public boolean getInstantlyNetError() {
		return mPrefs.getBoolean(INSTANLTY_NET_ERROR, false);
	}

	public int getThisBatchSendTotalNum() {
		// Int counter with fallback 0.
		return mPrefs.getInt(THIS_BATCHSEND_TOTALNUM, 0);
	}
	public void setThisBatchSendTotalNum(int thisBatchSendTotalNum) {
		mEditor.putInt(THIS_BATCHSEND_TOTALNUM, thisBatchSendTotalNum);
		mEditor.commit();
	}
 	public String getSecurePassword() {
 		// Returns DEFAULT_SECURE_PASSWORD until a value is stored.
 		return mPrefs.getString(SECURE_PASSWORD, DEFAULT_SECURE_PASSWORD);
 	}
 	public void setSecurePassword(String password) {
 		mEditor.putString(SECURE_PASSWORD, password);
 		mEditor.commit();
 	}

    public String getSecretKeyIndex() {
        // Stored as a string; "1" is returned when unset.
        return mPrefs.getString(SECRET_KEY_INDEX, "1");
    }
    public void setSecretKeyIndex(String index) {
    	mEditor.putString(SECRET_KEY_INDEX, index);
		mEditor.commit();
    }


 	public int getBatchSendStatus() {
 		// Int with fallback 0.
 		return mPrefs.getInt(BATCHSEND_STATUS, 0);
	}
 	public void setBatchSendStatus(int index) {
 		mEditor.putInt(BATCHSEND_STATUS, index);
 		mEditor.commit();
 	}

 	public int getBatchSendTotalNo() {
 		return mPrefs.getInt(BATCH_SEND_TOTAL_NO, 0);
	}
 	public void setBatchSendTotalNo(int totalNo) {
 		mEditor.putInt(BATCH_SEND_TOTAL_NO, totalNo);
 		mEditor.commit();
 	}

 	public int getBatchSendType() {
 		// Falls back to 1, while the other batch-send ints fall back to 0.
 		return mPrefs.getInt(BATCH_SEND_TYPE, 1);
	}
 	public void setBatchSendType(int type) {
 		mEditor.putInt(BATCH_SEND_TYPE, type);
 		mEditor.commit();
 	}

 	public String getMasterKeyPlain() {
		// Returns the empty string until setMasterKeyPlain stores a value.
		return mPrefs.getString(MASTER_KEY_PLAIN, "");
	}
	public void setMasterKeyPlain(String index) {
		mEditor.putString(MASTER_KEY_PLAIN, index);
		mEditor.commit();
	}

 	public boolean getSupportAutoLogoutAfterSettle() {
		// Defaults to false.
		return mPrefs.getBoolean(SUPPORT_AUTOLOGOUT_AFTER_SETTLE, false);
	}
	public void setSupportAutoLogoutAfterSettle(boolean support) {
		mEditor.putBoolean(SUPPORT_AUTOLOGOUT_AFTER_SETTLE, support);
		mEditor.commit();
	}

 	public String getTotalCreditNum() {
		// Credit count stored as a string with fallback "0".
		return mPrefs.getString(TOTAL_CREDIT_NUM, "0");
	}
	public void setTotalCreditNum(String index) {
		mEditor.putString(TOTAL_CREDIT_NUM, index);
		mEditor.commit();
	}

 	public String getTotalCreditAmount() {
		// Credit amount stored as a string with fallback "0".
		return mPrefs.getString(TOTAL_CREDIT_AMOUNT, "0");
	}
	public void setTotalCreditAmount(String index) {
		mEditor.putString(TOTAL_CREDIT_AMOUNT, index);
		mEditor.commit();
	}

 	 public void setCurrentBatchFunIndex(int index) {
 		 // Stored as an int under CurrentBatchFunIndex.
 		 mEditor.putInt(CURRENT_BATCH_FUN_INDEX, index);
		 mEditor.commit();
 	 }

 	 public int getThisBatchSendNoticeNo() {
  		 // Int fallback 0.
  		 return mPrefs.getInt(THIS_BATCHSEND_NOICE_NO, 0);
  	 }

 	 public void setThisBatchSendNoticeNo(int index) {
 		mEditor.putInt(THIS_BATCHSEND_NOICE_NO, index);
 		mEditor.commit();
 	 }
 	public String getNextFunBatchTransType() {
		// Unset yields the literal text "null", so compare with equals("null").
		return mPrefs.getString(NEXT_FUN_BATCH_TRANSTYPE, "null");
	}

 	 public void setNextFunBatchTransType(String type) {
 		 mEditor.putString(NEXT_FUN_BATCH_TRANSTYPE, type);
		 mEditor.commit();
 	 }

	public String getSupportBusiness(){
		// Unset returns the eight-character string "FFFFFFFF".
		return mPrefs.getString(SUPPORT_BUSINESS, "FFFFFFFF");
	}
	public void setSupportBusiness(String string){
		mEditor.putString(SUPPORT_BUSINESS,string);
		mEditor.commit();
	}

	public void setSupportClearTranSerial(boolean support){
		mEditor.putBoolean(SUPPORT_CLEAR_TRAN_SERIAL, support);
		mEditor.commit();
	}
	public boolean getSupportClearTranSerial() {
		// Defaults to true.
		return mPrefs.getBoolean(SUPPORT_CLEAR_TRAN_SERIAL, true);
	}
 	public String getThisBatchSendBatchNo() {
		// Batch number kept as a string with fallback "0".
		return mPrefs.getString(THIS_BATCHSEND_BATCHNO, "0");
	}
	public void setThisBatchSendBatchNo(String index) {
		mEditor.putString(THIS_BATCHSEND_BATCHNO, index);
		mEditor.commit();
	}

 	public boolean getBatchSendFinish() {
		// False until setBatchSendFinish(true) is committed.
		return mPrefs.getBoolean(BATCH_SEND_FINISH, false);
	}
	public void setBatchSendFinish(boolean isFinish) {
		mEditor.putBoolean(BATCH_SEND_FINISH, isFinish);
		mEditor.commit();
	}

 	public boolean getBatchNeedRestartFlag() {
		// False until set.
		return mPrefs.getBoolean(BATCH_NEED_RESTART_FLAG, false);
	}
	public void setBatchNeedRestartFlag(boolean Flag) {
		mEditor.putBoolean(BATCH_NEED_RESTART_FLAG, Flag);
		mEditor.commit();
	}

	public void setSupportBusinessBitMap(long value){
		// For example, storing 0x5L sets only bits 0 and 2, and getSupportBusinessBitMap then
		// returns 5.
		mEditor.putLong(SUPPORTBUSIMAP, value);
		mEditor.commit();
	}

	public long getSupportBusinessBitMap(){
		// The fallback has all 64 bits set (-1L as a signed long), so before any value is stored,
		// a mask test on any bit finds it set.
		return mPrefs.getLong(SUPPORTBUSIMAP, 0xFFFFFFFFFFFFFFFFL);
	}

	public void setSupportBusinessBitMap2(long value){
		mEditor.putLong(SUPPORTBUSIMAP2, value);
		mEditor.commit();
	}

	public long getSupportBusinessBitMap2(){
		// Same all-bits-set fallback as the first bitmap, kept under its own key.
		return mPrefs.getLong(SUPPORTBUSIMAP2, 0xFFFFFFFFFFFFFFFFL);
	}

	public boolean getSupportSale(){
		// Each per-transaction support getter from here on falls back to true when unset, except
		// getSupportTip.
		return mPrefs.getBoolean(SUPPORT_SALE, true);
	}
	public void setSupportSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportInquire(){
		return mPrefs.getBoolean(SUPPORT_INQUIRE, true);
	}
	public void setSupportInquire(boolean status ) {
		mEditor.putBoolean(SUPPORT_INQUIRE, status);
		mEditor.commit();
	}
	public boolean getSupportReserveSale(){
		return mPrefs.getBoolean(SUPPORT_RESERVE_SALE, true);
	}
	public void setSupportReserveSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_RESERVE_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportIntegrationSale(){
		return mPrefs.getBoolean(SUPPORT_INTEGRATION_SALE, true);
	}
	public void setSupportIntegrationSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_INTEGRATION_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportInstallmentSale(){
		return mPrefs.getBoolean(SUPPORT_INSTALLMENT_SALE, true);
	}
	public void setSupportInstallmentSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_INSTALLMENT_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportUpcardSale(){
		return mPrefs.getBoolean(SUPPORT_UPCARD_SALE, true);
	}
	public void setSupportUpcardSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_UPCARD_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportQuancun(){
		return mPrefs.getBoolean(SUPPORT_QUANCUN, true);
	}
	public void setSupportQuancun(boolean status ) {
		mEditor.putBoolean(SUPPORT_QUANCUN, status);
		mEditor.commit();
	}
	public boolean getSupportReverse(){
		return mPrefs.getBoolean(SUPPORT_REVERSE, true);
	}
	public void setSupportReverse(boolean status ) {
		mEditor.putBoolean(SUPPORT_REVERSE, status);
		mEditor.commit();
	}
	public boolean getSupportSaleRevoke(){
		return mPrefs.getBoolean(SUPPORT_SALE_REVOKE, true);
	}
	public void setSupportSaleRevoke(boolean status ) {
		mEditor.putBoolean(SUPPORT_SALE_REVOKE, status);
		mEditor.commit();
	}
	public boolean getSupportReject(){
		return mPrefs.getBoolean(SUPPORT_REJECT, true);
	}
	public void setSupportReject(boolean status ) {
		mEditor.putBoolean(SUPPORT_REJECT, status);
		mEditor.commit();
	}
	public boolean getSupportECashReject(){
		return mPrefs.getBoolean(SUPPORT_ECASH_REJECT, true);
	}
	public void setSupportECashReject(boolean status ) {
		mEditor.putBoolean(SUPPORT_ECASH_REJECT, status);
		mEditor.commit();
	}
	public boolean getSupportECashSale(){
		return mPrefs.getBoolean(SUPPORT_ECASH_SALE, true);
	}
	public void setSupportECashSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_ECASH_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportMagCashRecharge(){
		return mPrefs.getBoolean(SUPPORT_MAG_CASH_RECHARGE, true);
	}
	public void setSupportMagCashRecharge(boolean id) {
		mEditor.putBoolean(SUPPORT_MAG_CASH_RECHARGE, id);
		mEditor.commit();
	}
	public boolean getSupportMagAccountRecharge(){
		return mPrefs.getBoolean(SUPPORT_MAG_ACCOUNT_RECHARGE, true);
	}
	public void setSupportMagAccountRecharge(boolean id) {
		mEditor.putBoolean(SUPPORT_MAG_ACCOUNT_RECHARGE, id);
		mEditor.commit();
	}
	public boolean getSupportEWalletSale(){
		return mPrefs.getBoolean(SUPPORT_EWALLET_SALE, true);
	}
	public void setSupportEWalletSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_EWALLET_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportQueryBanlance(){
		return mPrefs.getBoolean(SUPPORT_QUERY_BANLANCE, true);
	}
	public void setSupportQueryBanlance(boolean status ) {
		mEditor.putBoolean(SUPPORT_QUERY_BANLANCE, status);
		mEditor.commit();
	}
	public boolean getSupportStageSale(){
		return mPrefs.getBoolean(SUPPORT_STAGE_SALE, true);
	}
	public void setSupportStageSale(boolean status ) {
		mEditor.putBoolean(SUPPORT_STAGE_SALE, status);
		mEditor.commit();
	}
	public boolean getSupportStageRevoke(){
		// Reads the key named with a double underscore, SUPPORT__STAGE_REVOKE, whose text is
		// SupportStageRevoke.
		return mPrefs.getBoolean(SUPPORT__STAGE_REVOKE, true);
	}
	public void setSupportStageRevoke(boolean status ) {
		mEditor.putBoolean(SUPPORT__STAGE_REVOKE, status);
		mEditor.commit();
	}
	public boolean getSupportStageRefund(){
		// Reads the key text SupportStageReverse.
		return mPrefs.getBoolean(SUPPORT_STAGE_REFUND, true);
	}
	public void setSupportStageRefund(boolean status ) {
		mEditor.putBoolean(SUPPORT_STAGE_REFUND, status);
		mEditor.commit();
	}
	public boolean getSupportTripDes(){
		return mPrefs.getBoolean(SUPPORT_TRIPEDES, true);
	}
	public void setSupportTripDes(boolean status ) {
		mEditor.putBoolean(SUPPORT_TRIPEDES, status);
		mEditor.commit();
	}
	public boolean getSupportHandPreauthComplete(){
		return mPrefs.getBoolean(SUPPORT_HAND_PREAUTH_COMPLETE, true);
	}
	public void setSupportHandPreauthComplete(boolean status ) {
		mEditor.putBoolean(SUPPORT_HAND_PREAUTH_COMPLETE, status);
		mEditor.commit();
	}
	public boolean getSupportHandPreauthRevoke(){
		return mPrefs.getBoolean(SUPPORT_HAND_PREAUTH_REVOKE, true);
	}
	public void setSupportHandPreauthRevoke(boolean status ) {
		mEditor.putBoolean(SUPPORT_HAND_PREAUTH_REVOKE, status);
		mEditor.commit();
	}
	public boolean getSupportHandPreauthCompleteRevoke(){
		return mPrefs.getBoolean(SUPPORT_HAND_PREAUTH_COMPLETE_REVOKE, true);
	}
	public void setSupportHandPreauthCompleteRevoke(boolean status ) {
		mEditor.putBoolean(SUPPORT_HAND_PREAUTH_COMPLETE_REVOKE, status);
		mEditor.commit();
	}
	public boolean getSupportHandReverse(){
		return mPrefs.getBoolean(SUPPORT_HAND_REVERSE, true);
	}
	public void setSupportHandReverse(boolean status ) {
		mEditor.putBoolean(SUPPORT_HAND_REVERSE, status);
		mEditor.commit();
	}
	public boolean getSupportMSign() {
		return mPrefs.getBoolean(SUPPORT_MSIGN, true);
	}
	public void setSupportMSign(boolean status) {
		mEditor.putBoolean(SUPPORT_MSIGN, status);
		mEditor.commit();
	}
	public boolean getSupportRFCard() {
		return mPrefs.getBoolean(SUPPORT_RF_CARD, true);
	}
	public void setSupportRFCard(boolean status) {
		mEditor.putBoolean(SUPPORT_RF_CARD, status);
		mEditor.commit();
	}
	public boolean getSupportICCard() {
		return mPrefs.getBoolean(SUPPORT_IC_CARD, true);
	}
	public void setSupportICCard(boolean status) {
		mEditor.putBoolean(SUPPORT_IC_CARD, status);
		mEditor.commit();
	}
	public boolean getSupportQuery() {
		return mPrefs.getBoolean(SUPPORT_QUERY, true);
	}
	public void setSupportQuery(boolean status) {
		mEditor.putBoolean(SUPPORT_QUERY, status);
		mEditor.commit();
	}
	public boolean getSupportSettleAdjust() {
		return mPrefs.getBoolean(SUPPORT_SETTLE_ADJUST, true);
	}
	public void setSupportSettleAdjust(boolean status) {
		mEditor.putBoolean(SUPPORT_SETTLE_ADJUST, status);
		mEditor.commit();
	}
	public boolean getSupportTip() {
		// Defaults to false, unlike the other support switches.
		return mPrefs.getBoolean(SUPPORT_TIP, false);
	}

	public String getTipRatio()
	{
		// Unset returns DEFAULT_TIP_RATIO "15", which callers parse if they need a number.
		return mPrefs.getString(TIP_RATIO, DEFAULT_TIP_RATIO);
	}

 	public void setTipRatio(String tipRatio){
 		mEditor.putString(TIP_RATIO, tipRatio);
		mEditor.commit();
	}

	public void setSupportTip(boolean status) {
		mEditor.putBoolean(SUPPORT_TIP, status);
		mEditor.commit();
	}
	public boolean getSupportOfflineSettle() {
		return mPrefs.getBoolean(SUPPORT_OFFLINE_SETTLE, true);
	}

	public void setSupportOfflineSettle(boolean status) {
		mEditor.putBoolean(SUPPORT_OFFLINE_SETTLE, status);
		mEditor.commit();
	}
	public boolean getSupportPreAuth() {
		return mPrefs.getBoolean(SUPPORT_PREAUTH, true);
	}

	public void setSupportPreAuth(boolean status) {
		mEditor.putBoolean(SUPPORT_PREAUTH, status);
		mEditor.commit();
	}
	public boolean getSupportPreauthComplete() {
		return mPrefs.getBoolean(SUPPORT_PREAUTH_COMPLETE, true);
	}
	public void setSupportPreauthComplete(boolean status) {
		mEditor.putBoolean(SUPPORT_PREAUTH_COMPLETE, status);
		mEditor.commit();
	}
	public boolean getSupportPreauthCompleteNotice() {
		return mPrefs.getBoolean(SUPPORT_PREAUTH_COMPLETE_NOTICE, true);
	}
	public void setSupportPreauthCompleteNotice(boolean status) {
		mEditor.putBoolean(SUPPORT_PREAUTH_COMPLETE_NOTICE, status);
		mEditor.commit();
	}
	public boolean getSupportPreauthRevoke() {
		return mPrefs.getBoolean(SUPPORT_PREAUTH_REVOKE, true);
	}
	public void setSupportPreauthRevoke(boolean status) {
		mEditor.putBoolean(SUPPORT_PREAUTH_REVOKE, status);
		mEditor.commit();
	}

	public boolean getSupportOrderAuth() {
		return mPrefs.getBoolean(SUPPORT_ORDER_AUTH, true);
	}

	public void setSupportOrderAuth(boolean status) {
		mEditor.putBoolean(SUPPORT_ORDER_AUTH, status);
		mEditor.commit();
	}

	public boolean getSupportOrderSale() {
		return mPrefs.getBoolean(SUPPORT_ORDER_SALE, true);
	}

	public void setSupportOrderSale(boolean status) {
		mEditor.putBoolean(SUPPORT_ORDER_SALE, status);
		mEditor.commit();
	}

	public boolean getSupportPreauthCompleteRevoke() {
		return mPrefs.getBoolean(SUPPORT_PREAUTH_COMPLETE_REVOKE, true);
	}
	public void setSupportPreauthCompleteRevoke(boolean status) {
		mEditor.putBoolean(SUPPORT_PREAUTH_COMPLETE_REVOKE, status);
		mEditor.commit();
	}
	public boolean getSupportPreauthInquire() {
		// Reads the key named with a double underscore, SUPPORT__PREAUTH_INQUIRE.
		return mPrefs.getBoolean(SUPPORT__PREAUTH_INQUIRE, true);
	}
	public void setSupportPreauthInquire(boolean status) {
		mEditor.putBoolean(SUPPORT__PREAUTH_INQUIRE, status);
		mEditor.commit();
	}
 	 public void setOfflineNum(String offlineNum) {
		 mEditor.putString(OFFLINE_NUM, offlineNum);
		 mEditor.commit();
	 }
	 public String getOfflineNum() {
		 // Unset returns "300", stored as text.
		 String offlineNum = mPrefs.getString(OFFLINE_NUM, "300");
		 return offlineNum;
	 }

	public void setCardNosh(boolean noshStatus){
		mEditor.putBoolean(CARDNOSH_STATUS, noshStatus);
		mEditor.commit();
	}
	public boolean getCardNosh(){
		// Defaults to true.
		return mPrefs.getBoolean(CARDNOSH_STATUS, true);
	}
	 public void setBankPay(boolean bankpay){
		mEditor.putBoolean(BANKPAY, bankpay);
		mEditor.commit();
	}
	public boolean getBankPay(){
		// Defaults to true.
		return mPrefs.getBoolean(BANKPAY, true);
	}

	public int getTotalBatchSendOfflineNum() {
 		 // Int count with fallback 0.
 		 return mPrefs.getInt(TOTAL_BATCHSEND_OFFLINE_NUM, 0);
  	 }

 	 public void setTotalBatchSendOfflineNum(int index) {
 		mEditor.putInt(TOTAL_BATCHSEND_OFFLINE_NUM, index);
 		mEditor.commit();
 	 }
	 
	 public void setTranstactionRecord(boolean transactionRecord){
	 	 mEditor.putBoolean(TRANSTIONRECORD, transactionRecord);
	 	 mEditor.commit();
	 }
	 
	 public boolean getTranstactionRecord(){
	 	 // Defaults to true.
	 	 return mPrefs.getBoolean(TRANSTIONRECORD, true);
	 }

	 public int getSettleResult() {
		 // Int with fallback 0.
		 return mPrefs.getInt(SETTLE_RESULT, 0);
	 }
	 public void setSettleResult(int result) {
		 mEditor.putInt(SETTLE_RESULT, result);
		 mEditor.commit();
	 }

	 public int getReverseType() {
		 return mPrefs.getInt(REVERSE_TYPE, 0);
	 }
	 public void setReverseType(int index) {
		 mEditor.putInt(REVERSE_TYPE, index);
		 mEditor.commit();
	 }

	 public int getQueryOrReverse() {
		 // Int with fallback 0.
		 return mPrefs.getInt(QUERY_OR_REVERSE, 0);
	 }
	 public void setQueryOrReverse(int value) {
		 mEditor.putInt(QUERY_OR_REVERSE, value);
		 mEditor.commit();
	 }


	public void setStrActionCount(String strAction) {
		mEditor.putString(STRACTIONCOUNT, strAction);
		mEditor.commit();
	}
	public String getStrActionCount() {
		// Stored as text; unset returns "-1", so callers that parse it get -1.
		return mPrefs.getString(STRACTIONCOUNT, "-1");
	}

	public String getOldQueryTradeVouchNo() {
		// Returns the empty string until setOldQueryTradeVouchNo stores a value.
		return mPrefs.getString(OLD_QUERY_TRADE_VOUCH_NO, "");
	}
	public void setOldQueryTradeVouchNo(String vouchno) {
		mEditor.putString(OLD_QUERY_TRADE_VOUCH_NO, vouchno);
		mEditor.commit();
	}
}
