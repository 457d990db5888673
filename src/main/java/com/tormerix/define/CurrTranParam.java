/*
 * Holds the working state of one card transaction on an Android payment terminal: card and track
 * data, PIN block, message field values, batch totals, screen-flow position and session keys. Most
 * members are plain get/set pairs over private fields that other code fills in and reads back as a
 * transaction moves along. A few setters copy the caller's byte array, and the flow-view and
 * next-trade tables are fixed-size arrays written in place. The TAK and TRK keys are not held in
 * fields at all: they go through the SharedPreferences file opened by the only constructor, so
 * every instance must be built with a Context before those four methods are used.
 */
package com.tormerix.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance is one mutable bag of transaction state; nothing here synchronizes access, so code
 * that shares an instance across threads must order its own reads and writes.
 */
public class CurrTranParam 
{	
	/**
	 * These public arrays have no accessors and no copying, so whoever assigns one shares that
	 * array with every other reader of the field.
	 */
	public byte[] t9F06=null;
	public byte[] t9F22=null;
	public	byte[] tDF02 = null;
	public	byte[] tDF04 = null;
	public	byte[] rnd = null;
	public byte  encSwitch = 0;
	public boolean isNoPaper = false;
	public boolean isPrinting = false;
	/**
	 * These public counters are separate storage from the private CAPKIndex and AIDIndex fields
	 * behind getCAPKIndex and getAIDIndex; writing one never changes the other.
	 */
	public int capkNum = 0;
	public int aidNum = 0;
	public int aidIndex = 0;
	
    /**
     * Public and never changed by any logic in this class; callers update them directly.
     */
    public  String curVersion="";
    public  int    batchSendNo=0;
    public  int     autoBatchSendNo=0;
    public  int     totalBatchNo=0;
    
    /**
     * Static and not final, so they are shared by every instance and any assignment to them is
     * seen everywhere.
     */
    public static int TRAN_TYPE_SALE = 0;
    public static int TRAN_TYPE_BALANCE_INQUIRY = 1;

    /**
     * The long total and the BigInteger total are independent; nothing in this class keeps them in
     * step.
     */
    private long totalBatchAmount = 0;
    private BigInteger curBatchAmt = new BigInteger("0");
    /**
     * Counts and amounts are kept as decimal strings that start at "0"; no arithmetic happens
     * here, so callers parse, add and format them themselves.
     */
    private String forwardTransTotalNum="0";
    private String forwardTransTotalAmt="0";
    private String backwardTransTotalNum="0";
    private String backwardTransTotalAmt="0";
    
    private String wdebitTotalNum="0";
    private String wdebitTotalAmt="0";
    private String wcreditTotalNum="0";
    private String wcreditTotalAmt="0";
    /**
     * Plain counters with no increment method; a caller reads, adds and writes back through the
     * setters.
     */
    private int  totalMagOfflineNo=0;
    private int  totalICOfflineNo=0;
    private String  cardType = "";
    private String  transNo = "";
    private String  cardNo = "";
    private String  transAmt = "";
    public int        magSuccessNum = 0;
    private int noticyCardType = 0;
    /**
     * Backing fields for the CAPK and AID index accessors; note that capkIndex further down is a
     * separate byte array, not this int.
     */
    private int CAPKIndex = 0;
    private int AIDIndex = 0;
    private  boolean   isCashCollection = false;
    private  int         type = 0;
    private int   curOfflineRecordIndex=0;
    private boolean isScriptUpload = false;
    private boolean isRevoke = false;
    private boolean isOffline = false;
    private boolean hasSetOffline = false;
    /**
     * No initializer, so the old batch number and old business date are null and the old
     * transaction type is 0 until the setters are called.
     */
    private String oldBatchNo;
    private int         oldTransType;
    private String oldBusiDate;
    private boolean isSettle = false;
    /**
     * Name of the private preferences file that holds the "TAK" and "TRK" entries; any code
     * opening the same name sees the same values.
     */
    final private static String PREFERENCES = "term_file";
    /**
     * Starts as ConstParam.BUSI_MAG, so getMedia returns that value until setMedia is called.
     */
    private int media = ConstParam.BUSI_MAG;
    private String fieldConfTag = "";
    private HashMap<String, String> fieldMap = null;
    private int idx = 0;
    /**
     * The data field bytes and dataFieldSize are set separately; setDataField does not update the
     * size, so callers must keep the two consistent.
     */
    private byte[]   bdataField;
    private int            dataFieldSize = 0;
    
    private String     cardNumber="";
    private String     payType="0";
    private String  managePwd;
    private String  creditCode;
    private boolean manulCard = false;
    
    private int             swipeCardType;
    /**
     * As with the data field, setPinblock does not touch pinSize; the length has to be stored
     * through setPinSize.
     */
    private byte[]        bpinblock;
    private int             pinSize = 0;

    private int            status;
    private int            passwdLength = 0;
    
    /**
     * Key arrays are copied on the way in by setTTEK, setTMK and setTPK, but their getters return
     * the stored array itself, so changing a returned array changes the held key.
     */
    private byte[]        bttek;
    private byte[]        btmk;
    private byte[]        btpk;
    private byte[]        btak;
    private String  cardSeqNo;
    private byte[]  bbusinessType;
    private byte[]  btrk;
    private String  bankupCardNum;

    private String  ServceCondition;

    private String  transProcCode;
    /**
     * Track bytes and track sizes are independent fields; setTrack2 and setTrack3 leave track2Size
     * and track3Size as they were.
     */
    private byte[]        btrack2;
    private byte[]        btrack3;
    private String  rspCode;
    private String pwdInputMsg;
    private int      track2Size;
    private int      track3Size;
    private String F39RetCode;
    private String  	authOrgCode;
    private String   field44Value;
    private int         viewTitleResId;
    private String  viewTitle = "";
    private String cardExpDate = "";
    private int reprintFlag = 0;
    private int icResultRsp;
    private String  icResult;
    private String field23=null;
    private String field24=null;
    private String transFee;
    private String field35=null;
    private String field36=null;
    private String field55=null;
    private String field39=null;
    private String field49=null;
    private String field62=null;
    /**
     * Unlike the PIN block and track arrays, setAuthCode keeps the caller's array by reference
     * with no copy.
     */
    private byte[] 	authCode;
    private  String  showTipMessage;
    private String wayOfPayFee;
    private boolean isFeeSettle;
    private String   F63Info;
    private int         readcount=1;
    private String field22Value;
    private int      doingViewIndex;
    private String  authWay;
    private String returnAuthCode;
    private String expandMerchant;
    private String tvr;
    private String tsi;
    private int printFlag;
    private boolean standbyFlag;
    private String  transAmount;
    /**
     * amt starts as "0.00" while transAmt starts empty and transAmount starts null; all three are
     * separate fields with separate accessors.
     */
    private String  amt = "0.00";
    private String  idCardNum;
    private String  oldTerminalNo;
    private String  printbufExt;
    private int      qpbocRet;
    private int      qpbocStep;
    private boolean isSwipeMoneyOut;
    private byte[]  Script;
    private byte[]  IssuerScript;
    private byte[]  IssuerScript1;
    private byte[]  IssuerScript2;
    private boolean bAcceptBusi = false;
    private boolean bInterruptBusi = false;
    private boolean bActiveSignIn = false;
    
    
    private boolean bEleSign = false;
    private String eleFileName = null;

    /**
     * These three strings are package-private, so other classes in com.tormerix.define can read or
     * change them directly without going through the accessors.
     */
    String pinKey = "00000000";
    String MACKey = "00000000";
    String DataKey = "00000000";
    private String authorization_code = "";
    private String trans_time = null;
    private String reference_Code = "";
    private String reference_Code_Confirm = null;
    /**
     * ticket_no starts as "000001", not empty, so getTicketNo returns that until setTicketNo is
     * called.
     */
    private String ticket_no = "000001";
    private String iss_desc = null;
    private String bash_num = null;
    private String serial_num = null;
    private String original_sn = null;
    private String vocher = null;
    private String balance = "";
    private String oldRefNo = "";
    private String oldAuthVoucher = "";
    private String oldtransNo;
    private boolean merchant_queryIsSuccess = false;
    private int verifyType = 0;
    private int verifyLen = 0;
    private String amtAuthQuery = "0.00";
    private boolean signIsSuccess = false;
    private int startInstallyReverse = 0;
    private int         isBack2GradeMenu = 0;
    private String offlineRefundTime = "";
    private String editLineString = "";
    private boolean     isInputPwdView = false;
    private boolean bForceOnline = false;

    private int         pbocFlowFlag = 0;
    private boolean bTransfer = false;
    private boolean bSupportEc = false;
    private boolean bEcBusiness = false;
    private boolean bHasUseCard = false;
    private boolean bNeedAmt = true;
    private boolean isFallBack = false;
    private byte referenceFlag = 0;
    
    private String DateTime="";
    private List<String> detailInquiryInfo = null;
    
    private int nextTradecnt = 0;
    /**
     * Fixed at 10 slots; setNextTradeList writes straight into it, so an index outside 0 to 9
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] nextTradeList = new int[10];
    private int curViewIndex = 0;
    /**
     * Fixed at 20 slots and never reallocated; setFlowViews copies into it element by element.
     */
    private String [] flowViews = new String[20];
    private String canChargeAmt = "0";
    private boolean isSameBusiness = false;
    private String upCardTime = "";
    private int  adjustType = 0;

    private String svrBankCode = "";
    private String svrMerchantId = "";
    private String svrTerminalId = "";
    private String svrQrCode = "";
  	/**
  	 * These fields start with fixed non-empty defaults, so their getters return those strings
  	 * rather than null or empty before any set.
  	 */
  	private String cardholderMesType="01";
	private String cardholderMesContent = "123456789087654321";
	private String orderCode = "";
	private String cvn2="";
    private String IdentityLastSixMes = "";
    private String cardTel = "";
    private String cardname ="";
    private String goodsCode = "goodscode";
    private String exchageIntegral ="0000000000";
    private String selfPayAccount ="000000000000";
	private String ATC = null;
    private String stageNum = null;
    private byte[] receiveInfo = null;
    private byte[] RID = null;
    private byte[] capkIndex = null;
    private byte[] capkexpiry = null;
    /**
     * Set once by the constructor and shared by the TAK and TRK accessors; the single editor is
     * reused for every commit.
     */
    private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	 private String terTmpNum = "";
	 private int dealtype = 0;
	private String batchSendf61 = null;
	private String curTransData = null;
    private String curTransTime = null;
    private String fundRRN = "";
    private String fundOrderNum = "";
    
    /**
     * Capitalized name; the matching getter is getFunRRN further down.
     */
    public void SetFunRRN(String RRN)
    {
    	fundRRN = RRN;
    }
    
    private int	 dealOption;
    
	/**
	 * Capitalized setter; the value is read back through getNoticyCardType.
	 */
	public void SetNoticyCardType(int noticyCardType ) 
	{
		this.noticyCardType = noticyCardType;
	}
	public int getNoticyCardType() 
	{
		return noticyCardType;
	}
	public int getCAPKIndex() 
	{
		return CAPKIndex;
	}
	public void setCAPKIndex(int CapKIndex) 
	{
		
		this.CAPKIndex = CapKIndex;
	}
	public int getAIDIndex() 
	{
		return AIDIndex;
	}
	/**
	 * Writes the private AIDIndex field read by getAIDIndex; the public aidIndex field is not
	 * touched.
	 */
	public void setAIDIndex(int CapKIndex) 
	{
		
		this.AIDIndex = CapKIndex;
	}
	public boolean isCashCollection() {
		return isCashCollection;
	}
	public void setCashCollection(boolean isCashCollection) {
		this.isCashCollection = isCashCollection;
	}
	public byte getReferenceFlag(){
		return referenceFlag;
	}
	public void setReferenceFlag(byte referenceFlag){
		this.referenceFlag = referenceFlag;
	}
	public String getDateTime() {
		return DateTime;
	}
	public int getCurOfflineRecordIndex() {
		return curOfflineRecordIndex;
	}
	public void setCurOfflineRecordIndex(int curOfflineRecordIndex) {
		this.curOfflineRecordIndex = curOfflineRecordIndex;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public List<String> getDetailInquiryInfo() {
		return detailInquiryInfo;
	}
	public void setDetailInquiryInfo(List<String> detailInquiryInfo) {
		this.detailInquiryInfo = detailInquiryInfo;
	}
	public boolean isbNeedAmt() {
		return bNeedAmt;
	}
	public void setbNeedAmt(boolean bNeedAmt) {
		this.bNeedAmt = bNeedAmt;
	}
	public boolean isFallBack() {
		return isFallBack;
	}
	public void setFallBack(boolean isFallBack) {
		this.isFallBack = isFallBack;
	}
	public boolean isbEcBusiness() {
		return bEcBusiness;
	}
	public boolean isbSupportEc() {
		return bSupportEc;
	}
	public void setbSupportEc(boolean bSupportEc) {
		this.bSupportEc = bSupportEc;
	}
	public void setbEcBusiness(boolean bEcBusiness) {
		this.bEcBusiness = bEcBusiness;
	}
	public boolean isbHasUseCard() {
		return bHasUseCard;
	}
	public void setbHasUseCard(boolean bHasUseCard) {
		this.bHasUseCard = bHasUseCard;
	}
	public boolean isbTransfer() {
		return bTransfer;
	}
	public void setbTransfer(boolean bTransfer) {
		this.bTransfer = bTransfer;
	}
	public boolean isbForceOnline() {
		return bForceOnline;
	}
	public void setbForceOnline(boolean bForceOnline) {
		this.bForceOnline = bForceOnline;
	}
	public void setPbocFlowFlag(int pbocFlowFlag) {
		this.pbocFlowFlag = pbocFlowFlag;
	}
	public int getPbocFlowFlag() {
		return pbocFlowFlag;
	}
	public int getQpbocRet() {
		return qpbocRet;
	}
	public void setQpbocRet(int qpbocRet) {
		this.qpbocRet = qpbocRet;
	}
	public int getQpbocStep() {
		return qpbocStep;
	}
	public void setQpbocStep(int qpbocStep) {
		this.qpbocStep = qpbocStep;
	}
	/**
	 * Returns the array made by setBusinessType, not a new copy, so changes to the result stay in
	 * this object; null before any set.
	 */
	public byte[] getBusinessType() {
		return bbusinessType;
	}
	public byte[] getReceiveInfo() {
		return receiveInfo;
	}
	public void setReceiveInfo(byte[] receiveInfo) {
		this.receiveInfo = receiveInfo;
	}
	/**
	 * A new array sized to the input is allocated and filled, so later changes to the caller's
	 * array do not reach this object; a null argument throws NullPointerException at the length
	 * read.
	 */
	public void setBusinessType(byte[] businessType) {
		this.bbusinessType = new byte[businessType.length];
		System.arraycopy( businessType,   0,  bbusinessType,   0,  businessType.length);
	}
	public int getTrack3Size() {
		return track3Size;
	}
	public void setTrack3Size(int track3Size) {
		this.track3Size = track3Size;
	}
	public String getATC() {
		return ATC;
	}
	public void setATC(String aTC) {
		ATC = aTC;
	}
	public int getDealtype() {
		return dealtype;
	}
	public void setDealtype(int dealtype) {
		this.dealtype = dealtype;
	}
	public String getTerTmpNum() {
		return terTmpNum;
	}
	public void setTerTmpNum(String terTmpNum) {
		this.terTmpNum = terTmpNum;
	}
	public String getExchangeIntegral() {
		return exchageIntegral;
	}
	public void setExchangeIntegral(String exchageIntegral) {
		this.exchageIntegral = exchageIntegral;
	}
	public String getSelfPayAccount() {
		return selfPayAccount;
	}
	public void setSelfPayAccount(String selfPayAccount) {
		this.selfPayAccount = selfPayAccount;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
	
    public String getField62() {
		return field62;
	}
	public void setField62(String field62) {
		this.field62 = field62;
	}
    public String getField49() {
		return field49;
	}
	public void setField49(String field49) {
		this.field49 = field49;
	}
	public String getField39() {
		return field39;
	}
	public void setField39(String field39) {
		this.field39 = field39;
	}
	public String getField55() {
		return field55;
	}
	public void setField55(String field55) {
		this.field55 = field55;
	}
	public String getField36() {
		return field36;
	}
	public void setField36(String field36) {
		this.field36 = field36;
	}
    public String getField35() {
		return field35;
	}
	public void setField35(String field35) {
		this.field35 = field35;
	}
    public String getField24() {
        return field24;
    }

    public void setField24(String field24) {
        this.field24 = field24;;
    }
	
	public String getField23() {
        return field23;
    }

    public void setField23(String field23) {
        this.field23 = field23;;
    }
	public String getIdenLSixMes() {
		return IdentityLastSixMes;
	}
	public void setIdenLSixMes(String IdentityLasSixMes) {
		this.IdentityLastSixMes = IdentityLasSixMes;
	}
    public String getCardTel() {
		return cardTel;
	}
	public void setCardTel(String cardtel) {
		this.cardTel = cardtel;
	}
	public String getIdCardNum() {
		return idCardNum;
	}
	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}
	public String getCardName() {
		return cardname;
	}
	public void setCardName(String cardname) {
		this.cardname = cardname;
	}
    public String getCVN2() {
		return cvn2;
	}
	public void setCVN2(String cvn2) {
		this.cvn2 = cvn2;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getCardHolderMesContent() {
		return cardholderMesContent;
	}
	public void setCardHolderMesContent(String cardHolderMesContent) {
		this.cardholderMesContent = cardHolderMesContent;
	}
	public String getCardHolderMesType() {
		return cardholderMesType;
	}
	public void setCardHolderMesType(String cardHolderMesType) {
		this.cardholderMesType = cardHolderMesType;
	}
	/**
	 * curBatchNo is declared after these accessors and has no initializer, so this returns null
	 * until setCurBatchNo is called.
	 */
	public String getCurBatchNo() {
		return curBatchNo;
	}
	public void setCurBatchNo(String curBatchNo) {
		this.curBatchNo = curBatchNo;
	}
	public void setOfflineRefundTime(String offlineRefundTime) {
		this.offlineRefundTime = offlineRefundTime;
	}
	public String getOfflineRefundTime() {
		return offlineRefundTime;
	}
	private String curBatchNo;
	public boolean isbInterruptBusi() {
		return bInterruptBusi;
	}
	public void setbInterruptBusi(boolean bInterruptBusi) {
		this.bInterruptBusi = bInterruptBusi;
	}
	
	
	public String getEleFileName() {
		return eleFileName;
	}
	public void setEleFileName(String eleFileName) {
		this.eleFileName = eleFileName;
	}
	public boolean isbEleSign() {
		return bEleSign;
	}
	public void setbEleSign(boolean bEleSign) {
		this.bEleSign = bEleSign;
	}
	public String getCurTransData() {
		return curTransData;
	}
	public void setCurTransData(String curTransData) {
		this.curTransData = curTransData;
	}
	public String getCurTransTime() {
		return curTransTime;
	}
	public void setCurTransTime(String curTransTime) {
		this.curTransTime = curTransTime;
	}
	public int getStartInstallyReverseType() {
		return startInstallyReverse;
	}
	public void setStartInstallyReverseType(int startInstallyReverse) {
		this.startInstallyReverse = startInstallyReverse;
	}
	public String getBatchSendF61() {
		return batchSendf61;
	}
	public void setBatchSendF61(String batchSendf61) {
		this.batchSendf61 = batchSendf61;
	}
	public String getStageNum() {
		return stageNum;
	}

	public void setStageNum(String stageNum) {
		this.stageNum = stageNum;
	}
	public int getDealOption() {
		return dealOption;
	}
	public void setDealOption(int dealOption) {
		this.dealOption = dealOption;
	}
	public String getFundOrderNum() {
		return fundOrderNum;
	}
	public void setFundOrderNum(String fundOrderNum) {
		this.fundOrderNum = fundOrderNum;
	}
	public String getFunRRN() {
		return fundRRN;
	}
	public String getBackwardTransTotalAmt() {
		return backwardTransTotalAmt;
	}
	public void setBackwardTransTotalAmt(String backwardTransTotalAmt) {
		this.backwardTransTotalAmt = backwardTransTotalAmt;
	}
	public String getBackwardTransTotalNum() {
		return backwardTransTotalNum;
	}
	public void setBackwardTransTotalNum(String backwardTransTotalNum) {
		this.backwardTransTotalNum = backwardTransTotalNum;
	}
	public String getUpCardTime() {
		return upCardTime;
	}
	public void setUpCardTime(String upCardTime) {
		this.upCardTime = upCardTime;
	}
	public int getAdjustType() {
		return adjustType;
	}
	public void setAdjustType(int adjustType) {
		this.adjustType = adjustType;
	}
	public boolean isSameBusiness() {
		return isSameBusiness;
	}
	public void setSameBusiness(boolean isSameBusiness) {
		this.isSameBusiness = isSameBusiness;
	}
	/**
	 * Each input entry overwrites the same index in the 20-slot array. For example, passing 3
	 * views after an earlier call with 5 leaves slots 3 and 4 holding the earlier values. More
	 * than 20 entries throws ArrayIndexOutOfBoundsException after the first 20 are copied, and a
	 * null argument throws NullPointerException.
	 */
	public void setFlowViews(String[] flowViews) {
		for(int i = 0;i<flowViews.length;i++)
		this.flowViews[i] = flowViews[i];
	}
	public int getNextTradecnt() {
		return nextTradecnt;
	}
	public void setNextTradecnt(int nextTradecnt) {
		this.nextTradecnt = nextTradecnt;
	}
	/**
	 * Writes one slot of the 10-slot list and does not change nextTradecnt, so callers set the
	 * count through setNextTradecnt themselves.
	 */
	public void setNextTradeList(int index, int type) {
		this.nextTradeList[index] = type;
	}
	/**
	 * Returns the internal array, so writes through the result change this object's list directly.
	 */
	public int[]  getNextTradeList() {
		return nextTradeList;
	}
	
	public int getCurViewIndex() {
		return curViewIndex;
	}
	
	public void setCurViewIndex(int curViewIndex) {
		this.curViewIndex = curViewIndex;
	}
	public String getReturnAuthCode() {
		return returnAuthCode;
	}
	public void setReturnAuthCode(String returnAuthCode) {
		this.returnAuthCode = returnAuthCode;
	}
	public String getOldBusiDate()
	{
	    return oldBusiDate;
	}
	public void setOldBusiDate( String oldBusiDate )
	{
	    this.oldBusiDate = oldBusiDate;
	}
	
	public boolean isSignIsSuccess() {
		return signIsSuccess;
	}
	public void setSignIsSuccess(boolean signIsSuccess) {
		this.signIsSuccess = signIsSuccess;
	}
	public String getAmtAuthQuery() {
		return amtAuthQuery;
	}
	public void setAmtAuthQuery(String amtAuthQuery) {
		this.amtAuthQuery = amtAuthQuery;
	}
	public int getVerifyLen() {
		return verifyLen;
	}
	public void setVerifyLen(int verifyLen) {
		this.verifyLen = verifyLen;
	}
	public int getVerifyType() {
		return verifyType;
	}
	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}
	public boolean isMerchant_queryIsSuccess() {
		return merchant_queryIsSuccess;
	}
	public void setMerchant_queryIsSuccess(boolean merchant_queryIsSuccess) {
		this.merchant_queryIsSuccess = merchant_queryIsSuccess;
	}
	public String getOldRefNo() {
		return oldRefNo;
	}
	public void setOldRefNo(String oldRefNo) {
		this.oldRefNo = oldRefNo;
	}
	public String getOldAuthVoucher() {
		return oldAuthVoucher;
	}
	public void setOldAuthVoucher(String oldAuthVoucher) {
		this.oldAuthVoucher = oldAuthVoucher;
	}
    public String getOldtransNo() {
        return oldtransNo;
    }
    
    public void setOldtransNo(String oldtransNo) {
        this.oldtransNo = oldtransNo;
    }
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getTransAmt() {
		return transAmt;
	}
	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}
	public String getTransAmount() {
		return transAmount;
	}
	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getTransNo() {
		return transNo;
	}
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getOriginalSn() {
		return original_sn;
	}
	public void setOriginalSn(String Orignial_Num) {
		this.original_sn = Orignial_Num;
	}
	public String getAuthorizationCode() {
		return authorization_code;
	}
	public void setAuthorizationCode(String operator_id) {
		this.authorization_code = operator_id;
	}
	public String getTicketNo() {
		return ticket_no;
	}
	public void setTicketNo(String ticket_num) {
		this.ticket_no = ticket_num;
	}
	public String getReferenceCode() {
		return reference_Code;
	}
	public void setReferenceCode(String reference_Code) {
		this.reference_Code = reference_Code;
	}
	public String getReferenceCodeConfirm() {
		return reference_Code_Confirm;
	}
	public void setReferenceCodeConfirm(String referenceCodeConfirm) {
		this.reference_Code_Confirm = referenceCodeConfirm;
	}
	public String getTranTime() {
		return trans_time;
	}
	public void setTranTime(String tran_time) {
		this.trans_time = tran_time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getIssDesc() {
		return iss_desc;
	}
	public void setIssDesc(String iss_desc) {
		this.iss_desc = iss_desc;
	}
	public String getSerialnum() {
		return serial_num;
	}
	public void setSerialnum(String serial_num) {
		this.serial_num = serial_num;
	}
	public String getBashnum() {
		return bash_num;
	}
	public void setBashnum(String bash_num) {
		this.bash_num = bash_num;
	}
	public String getVoucher() {
		return vocher;
	}
	public void setVoucher(String vocher) {
		this.vocher = vocher;
	}
	public boolean isScriptUpload() {
		return isScriptUpload;
	}
	public void setScriptUpload(boolean isScriptUpload) {
		this.isScriptUpload = isScriptUpload;
	}
	public boolean isRevoke() {
		return isRevoke;
	}
	public void setRevoke(boolean isRevoke) {
		this.isRevoke = isRevoke;
	}
	public boolean isOffline() {
		return isOffline;
	}
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	public boolean isHasSetOffline() {
		return hasSetOffline;
	}
	public void setHasSetOffline(boolean hasSetOffline) {
		this.hasSetOffline = hasSetOffline;
	}
	public String getOldBatchNo() {
		return oldBatchNo;
	}
	public void setOldBatchNo(String oldBatchNo) {
		this.oldBatchNo = oldBatchNo;
	}
	public String getOldTerminalNo() {
		return oldTerminalNo;
	}
	public void setOldTerminalNo(String oldTerminalNo) {
		this.oldTerminalNo = oldTerminalNo;
	}
	public int getOldTransType() {
		return oldTransType;
	}
	public void setOldTransType(int oldTransType) {
		this.oldTransType = oldTransType;
	}
	public boolean isSettle() {
		return isSettle;
	}
	public void setisSettle(boolean isSettle) {
		this.isSettle = isSettle;
	}
	public int getMedia() {
		return media;
	}
	public void setMedia(int media) {
		this.media = media;
	}
	public String getFlowPrefix() {
		return flowPrefix;
	}
	public void setFlowPrefix(String flowPrefix) {
		this.flowPrefix = flowPrefix;
	}
	private String flowPrefix;
	public String getFieldConfTag() {
		return fieldConfTag;
	}
	public void setFieldConfTag(String fieldConfTag) {
		this.fieldConfTag = fieldConfTag;
	}
	/**
	 * Returns the same map instance given to setFieldMap, or null if none was set; changes made
	 * through either reference are seen by both.
	 */
	public HashMap<String, String> getFieldMap() {
		return fieldMap;
	}
	public void setFieldMap(HashMap<String, String> fieldMap) {
		this.fieldMap = fieldMap;
	}
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public byte[] getScript() {
		return Script;
	}
	public void setScript(byte[] script) {
		Script = script;
	}
	public byte[] getIssuerScript() {
		return IssuerScript;
	}
	public void setIssuerScript(byte[] issuerScript) {
		IssuerScript = issuerScript;
	}
	public byte[] getIssuerScript1() {
		return IssuerScript1;
	}
	public void setIssuerScript1(byte[] issuerScript1) {
		IssuerScript1 = issuerScript1;
	}
	public byte[] getIssuerScript2() {
		return IssuerScript2;
	}
	public void setIssuerScript2(byte[] issuerScript2) {
		IssuerScript2 = issuerScript2;
	}

	public int getTotalMagOfflineNo() {
		return totalMagOfflineNo;
	}
	public void setTotalMagOfflineNo(int totalMagOfflineNo) {
		this.totalMagOfflineNo = totalMagOfflineNo;
	}
	public int getTotalICOfflineNo() {
		return totalICOfflineNo;
	}
	public void setTotalICOfflineNo(int totalICOfflineNo) {
		this.totalICOfflineNo = totalICOfflineNo;
	}
	
	public String getWdebitTotalNum() {
		return wdebitTotalNum;
	}
	public void setWdebitTotalNum(String wdebitTotalNum) {
		this.wdebitTotalNum = wdebitTotalNum;
	}
	public String getWdebitTotalAmt() {
		return wdebitTotalAmt;
	}
	public void setWdebitTotalAmt(String wdebitTotalAmt) {
		this.wdebitTotalAmt = wdebitTotalAmt;
	}
	public String getWcreditTotalNum() {
		return wcreditTotalNum;
	}
	public void setWcreditTotalNum(String wcreditTotalNum) {
		this.wcreditTotalNum = wcreditTotalNum;
	}
	public String getWcreditTotalAmt() {
		return wcreditTotalAmt;
	}
	public void setWcreditTotalAmt(String wcreditTotalAmt) {
		this.wcreditTotalAmt = wcreditTotalAmt;
	}
	public String getForwardTransTotalNum() {
		return forwardTransTotalNum;
	}
	public void setForwardTransTotalNum(String forwardTransTotalNum) {
		this.forwardTransTotalNum = forwardTransTotalNum;
	}
	public String getForwardTransTotalAmt() {
		return forwardTransTotalAmt;
	}
	public void setForwardTransTotalAmt(String forwardTransTotalAmt) {
		this.forwardTransTotalAmt = forwardTransTotalAmt;
	}
	public long getTotalBatchAmount() {
		return totalBatchAmount;
	}
	public void setTotalBatchAmount(long totalBatchAmount) {
		this.totalBatchAmount = totalBatchAmount;
	}
	/**
	 * BigInteger is immutable, so handing out the stored instance lets no caller change the total;
	 * only setCurBatchAmt replaces it.
	 */
	public BigInteger getCurBatchAmt() {
		return curBatchAmt;
	}
	public void setCurBatchAmt(BigInteger curBatchAmt) {
		this.curBatchAmt = curBatchAmt;
	}
	public String getCreditCode()
	{
		return creditCode;
	}
	public void setCreditCode( String code )
	{
		this.creditCode = code;
	}
	public void setManagePwd( String pwd )
	{
		managePwd = pwd;
	}
	public String getManagePwd( )
	{
		return managePwd;
	}
	public String getPaytype() {
		return payType;
	}
	public void setPaytype(String payType) {
		this.payType = payType;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public void setDataFieldSize(int dataFieldSize) {
		this.dataFieldSize= dataFieldSize;
	}
	public int getDataFieldSize() {
		return dataFieldSize;
	}
	
	/**
	 * Copies the input into a fresh array; a null argument throws NullPointerException, and
	 * dataFieldSize is left unchanged.
	 */
	public void setDataField(byte[] dataField)
	{
		bdataField = new byte[dataField.length];
		System.arraycopy( dataField,   0,  bdataField,   0,  dataField.length);
	}
	public byte[] getDataField()
	{
		return bdataField;
	}
	public boolean isManulCard() {
		return manulCard;
	}
	public void setManulCard(boolean isManualCard) {
		this.manulCard = isManualCard;
	}
	public String getAuthWay() {
		return authWay;
	}
	public void setAuthWay(String authWay) {
		this.authWay = authWay;
	}

	public int getSwipeCardType() {
		return swipeCardType;
	}
	public void setSwipeCardType(int status) {
		this.swipeCardType = status;
	}
	public boolean isSwipeMoneyOut() {
		return isSwipeMoneyOut;
	}
	public void setSwipeMoneyOut(boolean isSwipeMoneyOut) {
		this.isSwipeMoneyOut = isSwipeMoneyOut;
	}
	/**
	 * Copies the PIN block into a fresh array so the caller can clear its own buffer afterwards; a
	 * null argument throws NullPointerException.
	 */
	public void setPinblock(byte[] pinblock) {
		this.bpinblock = new byte[pinblock.length];
		System.arraycopy( pinblock,   0,  bpinblock,   0,  pinblock.length);
	}
	public byte[]  getPinblock() {
		return bpinblock;
	}
	public int getPinSize() {
		return pinSize;
	}
	public void setPinSize(int pinSize) {
		this.pinSize = pinSize;
	}
	public void setStatus( int status )
	{
		this.status = status;
	}
	public int getStatus( ) {
		return this.status;
	}
	public int getPasswdLength() 
	{
		return passwdLength;
	}
	public void setPasswdLength(int passwdLength) 
	{
		this.passwdLength = passwdLength;
	}
	public byte[] getTTEK() {
		return bttek;
	}
	/**
	 * The parameter shadows the field, so the copy has to be made into this.bttek explicitly; a
	 * null argument throws NullPointerException.
	 */
	public void setTTEK(byte[] bttek) {
		this.bttek = new byte[bttek.length];
		System.arraycopy( bttek,   0,  this.bttek,   0,  bttek.length);
	}
	
	public byte[] getTMK() {
		return btmk;
	}
	/**
	 * Despite the parameter name, this copies into btmk; a null argument throws
	 * NullPointerException at the length read.
	 */
	public void setTMK(byte[] bttek) {
		this.btmk = new byte[bttek.length];
		System.arraycopy( bttek,   0,  this.btmk,   0,  bttek.length);
	}
	
	public byte[] getTPK() {
		return btpk;
	}
	/**
	 * Same copy-on-set pattern as setTMK, stored in btpk.
	 */
	public void setTPK(byte[] bttek) {
		this.btpk = new byte[bttek.length];
		System.arraycopy( bttek,   0,  this.btpk,   0,  bttek.length);
	}
	
	/**
	 * Reads the "TAK" entry from the preferences file rather than the btak field, so the value
	 * survives a restart and is shared by every instance opened on the same file.
	 */
	public byte[] getTAK() {
		String tak = mPrefs.getString("TAK","");
		int length = tak.length();
		// The logged length is the stored string's character count, not the key's byte count.
		LogUtil.i(CurrTranParam.class, "getTAK: MAC len = "+length);
		// an all-zero key is used when none has been stored
		return BCDHelper.StrToBCD(tak.length() <= 0 ? "000000000000000000000000" : tak);
	}
	/**
	 * The bytes are turned into a string by BCDHelper.bcdToString before storage, and getTAK
	 * reverses this with StrToBCD. commit writes synchronously, so the key is on disk once this
	 * returns; a null argument throws NullPointerException at the log line.
	 */
	public void setTAK(byte[] bttak) {
		LogUtil.i(CurrTranParam.class, "setTAK: len = "+bttak.length);
   		mEditor.putString("TAK", BCDHelper.bcdToString(bttak, 0, bttak.length));
   		mEditor.commit();
	}
	
	/**
	 * Unlike getTAK, there is no fallback value: when nothing is stored, the empty default is
	 * passed to StrToBCD as is.
	 */
	public byte[] getTRK() {
		String trk = mPrefs.getString("TRK","");
		LogUtil.i(CurrTranParam.class, "getTRK: len = "+trk.length());
		return BCDHelper.StrToBCD(trk);
	}
	/**
	 * Stored under "TRK" in the same file and through the same shared editor as setTAK, and
	 * committed synchronously.
	 */
	public void setTRK(byte[] bttrk) {
		LogUtil.i(CurrTranParam.class, "setTRK: len = "+bttrk.length);
   		mEditor.putString("TRK", BCDHelper.bcdToString(bttrk, 0, bttrk.length));
   		mEditor.commit();
	}
	
	/**
	 * These key strings live only in memory, unlike TAK and TRK, so a new instance starts again
	 * from the defaults in their field initializers.
	 */
	public String getPINKey() {
		return pinKey;
	}
	public void setPINKey(String pinKey) {
		this.pinKey = pinKey;
	}
	public String getMACKey() {
		return MACKey;
	}
	public void setMACKey(String macKey) {
		MACKey = macKey;
	}
	public String getDataKey() {
		return DataKey;
	}
	public void setDataKey(String dataKey) {
		DataKey = dataKey;
	}
	
	public byte[] getTrack2() {
		return btrack2;
	}
	/**
	 * A null input clears the stored track. Any other input is copied so later changes to the
	 * caller's array are not seen; track2Size is left alone.
	 */
	public void setTrack2(byte[] btrack2) {
		if (btrack2 == null) {
			this.btrack2 = null;
			return;
		}
		this.btrack2 = new byte[btrack2.length];
		System.arraycopy( btrack2,   0,  this.btrack2,   0,  btrack2.length);
	}
	public byte[] getTrack3() {
		return btrack3;
	}
	/**
	 * Same null handling and copying as setTrack2, for track 3; track3Size is not updated.
	 */
	public void setTrack3(byte[] btrack3) {
		if (btrack3 == null) {
			this.btrack3 = null;
			return;
		}
		this.btrack3 = new byte[btrack3.length];
		System.arraycopy( btrack3,   0,  this.btrack3,   0,  btrack3.length);
	}
	public int getTrack2Size() {
		return track2Size;
	}
	public void setTrack2Size(int track2Size) {
		this.track2Size = track2Size;
	}
	
	public void setBankupCardNum( String bankupCard)
	{
		bankupCardNum = bankupCard;
	}
	public String  getBankupCardNum()
	{
		return bankupCardNum;
	}

	public void setSeverceCondition(String ServceCondition) {
		this.ServceCondition = ServceCondition;
	}
	public String  getSeverceCondition() {
		return  ServceCondition ;
	}
	
	public String  getCardSeqNo() {
		return cardSeqNo;
	}
	public void setCardSeqNo(String cardSeqNo) {
		this.cardSeqNo = cardSeqNo;
	}
	
	public void setTransProcCode(String TransProcCode)
	{
		transProcCode = TransProcCode;
	}
	public String  getTransProcCode()
	{
		return transProcCode;
	}
	public void setRspCode( String code )
	{
		rspCode = code;
	}
	public String getRspCode()
	{
		return rspCode;
	}
	
	/**
	 * Reference to the card-device object set by setCardDevice; it stays null until then.
	 */
	private InputPBOCInitData card_device = null;
	public InputPBOCInitData getCardDevice() {
		return card_device;
	}

	public void setCardDevice(InputPBOCInitData card_device) {
		this.card_device = card_device;
	}
	
	public void setF39RetCode( String retCode ) {
		this.F39RetCode = retCode;
	}
	
	public String getF39RetCode( ) {
		return F39RetCode ;
	}
	
	public void setAuthOrgCode( String AuthOrgCodeName) {
		this.authOrgCode = AuthOrgCodeName;
	}
	public String getAuthOrgCode() {
		return authOrgCode;
	}
	
	public void setField44Value( String field44 ) {
		this.field44Value = field44;
	}
	
	public String getField44Value( ) {
		return field44Value ;
	}
	public void setField22Value( String field22 ) {
		this.field22Value = field22;
	}
	
	public String getField22Value( ) {
		return field22Value ;
	}
	
	public void setExpandMerchant( String ExpandMerchant ){
		this.expandMerchant = ExpandMerchant;
	}
	
	public String getExpandMerchant() {
		return expandMerchant;
	}
	
	public void setTransFee( String transferFee ) 
	{
		this.transFee = transferFee;
	}
	public String  getTransFee(){return transFee;}
	
	public void setWayOfPayFee( String wayOfPayFee  ) 
	{
		this.wayOfPayFee = wayOfPayFee;
	}
	public String  getWayOfPayFee(){return wayOfPayFee;}
	
	public void setFeeSettle( boolean isFeeSettle  ) 
	{
		this.isFeeSettle = isFeeSettle;
	}
	public boolean isFeeSettle(){return isFeeSettle;}
	
	
	public void setIcResult( String icResult   )
	{
		this.icResult = icResult;
	}
	public String getIcResult()
	{
		return icResult;
	}
	
	public void setIcResultRsp( int result )
	{
		icResultRsp = result;
	}
	public int  getIcResultRsp()
	{
		return icResultRsp;
	}
	public boolean isPrintDetial() {
		return isPrintDetial;
	}
	public void setPrintDetial(boolean isPrintDetial) {
		this.isPrintDetial = isPrintDetial;
	}
	private boolean isPrintDetial = false;
	private boolean isAuthQuery = false;
	public boolean isAuthQuery() {
		return isAuthQuery;
	}

	public void setAuthQuery(boolean isAuthQuery) {
		this.isAuthQuery = isAuthQuery;
	}
	
	public void setEditLineString(String content)
	{
		editLineString = content;
	}
	
	public  String getEditLineString()
	{
		return editLineString;
	}
	
	/**
	 * Despite the is prefix, this returns an int flag, not a boolean, so callers compare it
	 * against numeric values.
	 */
	public int isBack2GradeMenu()
	{
		return isBack2GradeMenu;
	}
	
	public void setBack2GradeMenu(int isBack2GradeMenu)
	{
		this.isBack2GradeMenu = isBack2GradeMenu;
	}
	
	public boolean isInputPwdView()
	{
		return isInputPwdView;
	}
	
	public void setInputPwdView(boolean isInputPwdView)
	{
		this.isInputPwdView = isInputPwdView;
	}
	
	
	public void setViewTitleResId( int resId )
	{
		viewTitleResId = resId;
	}
	public int  getViewTitleResId()
	{
		return viewTitleResId;
	}
	public void setReprintFlag( int flag )
	{
		reprintFlag = flag;
	}
	public int getReprintFlag()
	{
		return reprintFlag;
	}
	public void setViewTitle( String title )
	{
		viewTitle = title;
	}
	public  String getViewTitle()
	{
		return viewTitle;
	}
	
	public void setPwdInputMsg( String msg )
	{
		pwdInputMsg = msg;
	}
	public String getPwdInputMsg( )
	{
		return pwdInputMsg;
	}

	public void setCardExpDate( String date )
	{
		cardExpDate = date;
	}
	public String getCardExpDate( )
	{
		return cardExpDate;
	}
	
	public void setF63Info( String Info )
	{
		F63Info = Info;
	}
	public String getF63Info()
	{
		return F63Info;
	}
	
	public void setDoViewIndex(int index)
	{
		doingViewIndex = index;
	}
	
	public int  getDoViewIndex()
	{
		return doingViewIndex;
	}
	
	public void setReadcount(int readcount)
	{
		 this.readcount = readcount;
	}
	
	public int getReadcount()
	{
		return readcount;
	}
	
	public void setShowTipMessage( String msg )
	{
		showTipMessage = msg;
	}
	public String getShowTipMessage()
	{
		return showTipMessage;
	}

	public void setTvr( String Tvr )
	{
		tvr = Tvr;
	}
	public String getTvr()
	{
		return tvr;
	}

	public void setTsi( String Tsi )
	{
		tsi = Tsi;
	}
	public String getTsi()
	{
		return tsi;
	}

	public void setPrintFlag( int flag )
	{
		printFlag = flag;
	}
	public int getPrintFlag()
	{
		return printFlag;
	}
	
	public void setPrintbufExt( String printbufExt )
	{
		this.printbufExt = printbufExt;
	}
	public String getPrintbufExt()
	{
		return printbufExt;
	}
	
	/**
	 * Keeps the caller's array itself, so later writes to that array change what getAuthCode
	 * returns.
	 */
	public void setAuthCode( byte[] Code )
	{
		 this.authCode = Code;
	}
	public byte[] getAuthCode()
	{
		return authCode;
	}
	
	public String getAuthRspCode() {
		return AuthRspCode;
	}

	public void setAuthRspCode(String AuthRspCode) {
		this.AuthRspCode = AuthRspCode;
	}
	private String  AuthRspCode;
	
	/**
	 * Returns the internal 20-slot array; slots that no setFlowViews call has reached are null.
	 */
	public String[] getFlowViews()
	{
		return flowViews;
	}
	
	public String getCanChargeAmt(){
		return canChargeAmt;
	}
	
	public void setCanChargeAmt(String amt){
		canChargeAmt = amt;
	}
	
	public String getAmt(){
		return amt;
	}
	
	public void setAmt(String amt){
		this.amt = amt;
	}
	public void setStandbyFlag( boolean flag )
	{
		standbyFlag = flag;
	}
	public  boolean isStandbyFlag( )
	{
		return standbyFlag;
	}
	public  boolean isbAcceptBusi() {
		return bAcceptBusi;
	}

	public  void setbAcceptBusi(boolean bAcceptBusi) {
		this.bAcceptBusi = bAcceptBusi;
	}
	public  boolean isbActiveSignIn() {
		return bActiveSignIn;
	}

	public  void setbActiveSignIn(boolean bActiveSignIn) {
		this.bActiveSignIn = bActiveSignIn;
	}
	public  String getSvrBankCode() {
		return svrBankCode;
	}

	public  void setSvrBankCode(String svrBankCode) {
		this.svrBankCode = svrBankCode;
	}

	public  String getSvrMerchantId() {
		return svrMerchantId;
	}

	public  void setSvrMerchantId(String svrMerchantId) {
		this.svrMerchantId = svrMerchantId;
	}

	public  String getSvrTerminalId() {
		return svrTerminalId;
	}

	public  void setSvrTerminalId(String svrTerminalId) {
		this.svrTerminalId = svrTerminalId;
	}

	public  String getSvrQrCode() {
		return svrQrCode;
	}

	public  void setSvrQrCode(String svrQrCode) {
		this.svrQrCode = svrQrCode;
	}
	/**
	 * The only constructor, which opens the private "term_file" preferences and creates the one
	 * editor that setTAK and setTRK reuse. A null context throws NullPointerException here, and
	 * without this setup getTAK, setTAK, getTRK and setTRK would fail.
	 */
	public CurrTranParam (Context context ){
		mContext = context;
		mPrefs =mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	mEditor = mPrefs.edit();
	}
}
