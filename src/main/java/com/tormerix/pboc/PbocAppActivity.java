/*
 * Drives an EMV/PBOC chip-card transaction on a POS terminal through a message-driven state
 * machine held in one singleton. Each step runs in stepHandler on the main looper and does three
 * things: it calls the PosEmvCoreManager kernel, records results on GlobalTransData's current
 * transaction, and then either posts the next step code to itself or reports to
 * PbocCallbackHandler and waits for the caller to post the next code. Card, amount and
 * host-response data move from the kernel's TLV store into field 55 buffers, reversal and script
 * files, and result intents. The shared state lives in instance fields: termInfo, the CVM list
 * cursor, the selection index and the online result. Because of that, steps must run in the order
 * the messages chain them.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tormerix.define.ConstParam;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputECBalance;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.RWIniFile;
import com.tormerix.utils.StringUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PbocAppActivity {
	private static String TAG="PbocAppActivity";   
	private static String TESTTAG="AIDLPBOC";   
	// names of the candidate applications when the card holds several
	private String[] provinces = new String[32];
	private int NowType=0;                // index of the current CVM entry
	/**
	 * CVM codes that the kernel fills in step 5 and that step 6 reads one at a time. NowType
	 * indexes into this array and is advanced past each entry as it is examined, so 32 entries is
	 * the most the walk can visit.
	 */
	private byte[] pCvmType = new byte[32];
	byte Info1[]=new byte[512];
	byte Info2[]=new byte[512];
	byte Info3[]=new byte[512];
	byte[] pmagbuf=new byte[100];
 
	private int TryFlag=0; // PIN entry attempt flag
	/**
	 * Value passed to EmvOnlineTrans: 0 for response codes treated as accepted, 3 for all others.
	 * A 3 later turns the reported IC result code into -99 instead of the kernel's return.
	 */
	private int onlineResult=0;
	/**
	 * Reset to 0 in ProcIcc for card-log transactions; step 3000 only logs it.
	 */
	private int iLogIndex=0;  
	PosTermInfo termInfo = null;
	public	int  pintype=0;
	/**
	 * Set by ProcIcc from the transaction type. It is passed to EmvCreateAppList and chooses
	 * between EmvSelectApp and EmvSelectAppForLog in both selection paths.
	 */
	private int readlog=0;// 1: read the transaction log
	private static PbocAppActivity instance;
	private static GlobalTransData mApp;
	/**
	 * Kernel handle shared by every method here. It is set by getInstance or setEmvInstance, and
	 * EmvEnvInit runs only when one of those creates it.
	 */
	public static PosEmvCoreManager mPosEmv;

	/**
	 * Host response stored by setRespData. Step 9000 and doAfterOnlineProcess both read the
	 * response code, ARPC and IC data from it, so it must be set before either runs.
	 */
	private Intent respData=null;
	/**
	 * True only right after EmvCreateAppList succeeds, which lets doAppSel pick a lone application
	 * without asking. A failed selection in step 2 clears it, so the next pass shows the list
	 * instead.
	 */
	private boolean firstSel=false;
 
	public static int transtypeselect;	
	public static String BackCash;
	public static String TransCash; 
    /**
     * Application index chosen by the user, written through setIUserSel and read by step 2.
     */
    private int iUseSel;
	/**
	 * Created in the field initializer, so GlobalTransData's context must exist before the first
	 * getInstance call. Steps run on the main thread one message at a time, and sendMessage queues
	 * the next step rather than calling it directly.
	 */
	private Handler stepHandler = new Handler(GlobalTransData.getInstance().mContext.getMainLooper()) {
		private Intent intent;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			LogUtil.i(getClass(),"msg.what = "+what);
			// An exception thrown anywhere in a step, including inside ProcIcc, reaches the catch
			// at the bottom and is reported as callback 0 with state PBOC and code 65297.
			try {
				
				if (msg.what == 1) {// start of the IC card flow
					LogUtil.e(getClass(), "Begin Icc");
					LogUtil.i(this.getClass(), " >>22mApp.mCurrTran.isCashCollection() : "
									+ mApp.mCurrTran.isCashCollection());
					// For cash collection the amount is overwritten before ProcIcc, and ProcIcc
					// applies the same override again before pre-processing.
					if (mApp.mCurrTran.isCashCollection() == true) {
						LogUtil.i(this.getClass(), "\u91d1\u989d\u7684\u4e3a\uff1a" + ConstParam.CashCollectionReturnAmt);
						mApp.mCurrTran.setAmt(ConstParam.CashCollectionReturnAmt);
					}
					LogUtil.i(this.getClass(), " >>22mApp.mCurrTran.setAmt: " + mApp.mCurrTran.getAmt());	
					ProcIcc();
					// The card is marked as used whatever route ProcIcc queued: selection,
					// fallback or error.
					mApp.mCurrTran.setbHasUseCard(true);	 
				}else  if (msg.what==102) {
					doAppSel(); // application selection
				}else if (msg.what == 2) {
					LogUtil.i(this.getClass(), "\u9009\u62e9\u7684\u5e94\u7528\u4e3a = " + iUseSel);
					int ret = 0;
					try {
						if (readlog == 0)
							ret =mPosEmv.EmvSelectApp(iUseSel, 0);
						else
							ret =mPosEmv.EmvSelectAppForLog(iUseSel, 1, 0);
					} catch (Exception e) {
						mApp.mCurrTran.setIcResult(LanguageUtils
								.getInstanse().getLanguageString(
										"IC\u5361\u4ea4\u4e92\u5f02\u5e38", "IC card interaction exception"));
						mApp.mCurrTran.setIcResultRsp(-5);
						Message msg1 = new Message();
						msg1.what = 9999;
						stepHandler.sendMessage(msg1);
						return;
					}
					try {
						// Every kernel return is recorded as the last error on the PBOC service;
						// if that call itself fails, the trace is only printed and the flow
						// continues.
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (ret != 0) {
						 firstSel =false;
						Message msg2 = new Message();
						msg2.what = 102;
						stepHandler.sendMessage(msg2);
						 return;
					} else {
						Message msg3 = new Message();
						msg3.what = 100;
						stepHandler.sendMessage(msg3);
					}
				}
				else if (msg.what == 100) {// read app data
					LogUtil.e(this.getClass(),"mApp.mCurrTran.isbNeedAmt(): "+mApp.mCurrTran.isbNeedAmt());
					// Routing after selection: type 281 reads the card log in step 3000, and type
					// 280 reads the balance in step 2000. Other types need a positive amount to
					// continue to step 3; otherwise callback 9 is raised and the flow waits. A
					// non-numeric amount makes parseLong throw, which the outer catch reports as
					// code 65297.
					if (mApp.mCurrTran.getType() == 281) {
						Message msg4 = new Message();
						msg4.what = 3000;
						stepHandler.sendMessage(msg4);
					}else if (mApp.mCurrTran.getType() == 280)
					{// electronic cash balance
						Message msg4 = new Message();
						msg4.what = 2000;
						stepHandler.sendMessage(msg4);
					}else if (mApp.mCurrTran.getAmt() !=null  && Long.parseLong(mApp.mCurrTran.getAmt()) > 0) {
						Message msg4 = new Message();
						msg4.what = 3;
						stepHandler.sendMessage(msg4);
					}else{
						PbocCallbackHandler.getInstence().notifyResult(9);
					}
				} else if (msg.what == 3) {// input the amount
					// Electronic-cash support is recomputed for each transaction. It is cleared
					// first, then set when the transaction allows it or, failing that, when the
					// selected AID from tag 4F starts with the prefix below. In the first case aid
					// stays empty, so the AID checks further down find nothing to match.
					termInfo.bTermEcSpt=0;
					String aid=""; 
					if (mApp.mCurrTran.isbSupportEc()) {
						LogUtil.i(this.getClass(),"\u8bbe\u7f6e\u652f\u6301\u7535\u5b50\u73b0\u91d1\u4e3a1");
						termInfo.bTermEcSpt=1;
					}else{
					byte[] buf = mPosEmv.EmvGetTlvData(0x4F);
						if (buf != null) {
							aid=BCDHelper.bcdToString(buf, 0, buf.length);
							if (aid.startsWith("A000000333010106")) {
								LogUtil.e(this.getClass(),"Only Ec Business");
								termInfo.bTermEcSpt=1;
							}
						}
					}
					
					LogUtil.i(this.getClass(),"\u8bbe\u7f6e\u5230EMV\u5185\u6838\u7684termInfo2:"+termInfo.toString());
					mPosEmv.EmvSetTermInfo(termInfo); 
					LogUtil.i(this.getClass(),"\u7ec8\u7aef\u53c2\u65702:"+mPosEmv.EmvGetTermInfo().toString());
					// Only this exact AID string is refused here. Types 258, 279 and 278 and
					// transfers are let through; any other type ends with result -5 through step
					// 9999.
					if ((aid.equals("A000000333010106")) && (mApp.mCurrTran.getType() != 258)
     						&&(mApp.mCurrTran.getType() != 279)
     						&& (mApp.mCurrTran.getType() != 278) &&(mApp.mCurrTran.isbTransfer() == false)){
						mApp.mCurrTran.setIcResult(LanguageUtils
								.getInstanse().getLanguageString(
										"\u4e0d\u652f\u6301\u8be5\u5e94\u7528", "The application is not supported"));
						mApp.mCurrTran.setIcResultRsp(-5);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
					
					// The credit code follows the AID's leading five bytes. When aid is empty or
					// matches none of the prefixes, the code keeps whatever value it had before.
					if (aid.startsWith("A000000003"))
					{
						mApp.mCurrTran.setCreditCode("VIS");
					}
					if (aid.startsWith("A000000004"))
					{
						mApp.mCurrTran.setCreditCode("MCC");
					}
					if (aid.startsWith("A000000005"))
					{
						mApp.mCurrTran.setCreditCode("MAE");
					}
					if (aid.startsWith("A000000065"))
					{
						mApp.mCurrTran.setCreditCode("JCB");
					}
					if (aid.startsWith("A000000333"))
					{
						mApp.mCurrTran.setCreditCode("CUP");
					}
					
					LogUtil.i(this.getClass(), "\u8bbe\u7f6e\u5230EMV\u5185\u6838\u7684\u91d1\u989d\u4e3a:" + AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()));
					// The amount is handed to the kernel and then cleared on the transaction, so a
					// later pass through step 100 would take the callback-9 branch.
					mPosEmv.EmvInputAmt(AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()), "");
					mApp.mCurrTran.setAmt(null);		
					LogUtil.i(this.getClass(),"\u7ec8\u7aef\u53c2\u65703:"+mPosEmv.EmvGetTermInfo().toString());
					int ret=0;
					// EmvGetProcOpt runs the kernel's processing-options step. A return of 0
					// continues to record reading in step 51; any other value ends the flow with
					// ProcErr's text for that code.
					ret=mPosEmv.EmvGetProcOpt();
					LogUtil.i(this.getClass(),"EmvGetProcOpt() >>>>   ret : " + ret);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ret == 0) {
						LogUtil.i(this.getClass(),"\u7ec8\u7aef\u53c2\u65704:"+mPosEmv.EmvGetTermInfo().toString());
						Message msg2 = new Message();
						msg2.what = 51;
						stepHandler.sendMessage(msg2);
					} else {
						if (ret == -5) {
							mApp.mCurrTran.setIcResult(ProcErr(ret));
							mApp.mCurrTran.setIcResultRsp(ret);
							Message msg2 = new Message();
							msg2.what = 9999;
							stepHandler.sendMessage(msg2);
							return;
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
				} else if (msg.what == 51) {// PbocIccReadAppData
					LogUtil.e(this.getClass(), "goto PbocIccReadAppData ");
					// A negative return stops the flow and also shows a short Toast with the error
					// text before step 9999 reports it.
					int ret = mPosEmv.EmvReadRecordData();
					LogUtil.i(this.getClass(),
							" mPosEmv.EmvReadRecordData()  >>>> ret : " + ret);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ret < 0) {
						LogUtil.e(this.getClass(), "readRecordAppData error:"
								+ ret);
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Toast.makeText(GlobalTransData.getInstance().mContext, mApp.mCurrTran.getIcResult(), Toast.LENGTH_SHORT).show();
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
					OutputCardInfoData resultIntent = new OutputCardInfoData(new Intent());
					// The PAN from tag 5A has its trailing F padding removed by removeTailF. It is
					// then stored on the transaction, in the verification data and in the output
					// intent, both in full and masked.
					byte[] cardbuf = mPosEmv.EmvGetTlvData(0x5A);
					String cardNo = AppUtil.removeTailF(BCDHelper
							.bcdToString(cardbuf, 0, cardbuf.length));
					mApp.mCurrTran.setCardNumber(cardNo);
					resultIntent.setPAN(cardNo);
					GlobalTransData.getInstance().vData.cardNo = cardNo;
					resultIntent.setMaskedPAN(DoCardInfoHelper.formatCardNum(cardNo, true));

					// The presence of tag 9F74 marks the card as electronic-cash business, and the
					// transaction type is switched to match. Type 258 becomes 279 when the tag is
					// present, and 279 becomes 258 when it is absent; other types are left alone.
					byte[] buf = mPosEmv.EmvGetTlvData(0x9F74);
					if (buf != null) {
						LogUtil.i(this.getClass(), "\u6709\u7535\u5b50\u73b0\u91d1\u53d1\u5361\u884c\u6388\u6743\u7801");
						mApp.mCurrTran.setbEcBusiness(true);
						if (mApp.mCurrTran.getType() == 258)
						{
							mApp.mCurrTran.setType(279);
						}
					} else {
						LogUtil.i(this.getClass(), "\u6ca1\u6709\u7535\u5b50\u73b0\u91d1\u53d1\u5361\u884c\u6388\u6743\u7801");
						mApp.mCurrTran.setbEcBusiness(false);
						if (mApp.mCurrTran.getType() == 279)
						{
							mApp.mCurrTran.setType(258);
						}
					}

					// For electronic cash, the exception-file flag is set on a fresh copy of the
					// kernel's terminal info before EmvCheckException runs. A nonzero result ends
					// the flow with ProcErr's text.
					if (mApp.mCurrTran.isbEcBusiness()) {
						LogUtil.i(this.getClass(), "\u7535\u5b50\u73b0\u91d1\u68c0\u67e5\u5f02\u5e38\u6587\u4ef6");
						PosTermInfo termInfo2 = mPosEmv.EmvGetTermInfo();
						termInfo2.bExceptionFile=1;
						LogUtil.i(this.getClass(),"\u8bbe\u7f6e\u5230EMV\u5185\u6838\u7684termInfo3:"+termInfo2.toString());
						mPosEmv.EmvSetTermInfo(termInfo2);
						ret = mPosEmv.EmvCheckException();
						LogUtil.i(this.getClass(), "\u7535\u5b50\u73b0\u91d1\u68c0\u67e5\u5f02\u5e38\u6587\u4ef6ret = "+ret);
						try {
							ServiceManager.getInstence().getPboc().setLastErrCode(ret);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (ret != 0) {
							LogUtil.e(this.getClass(),
									"readRecordAppData error:" + ret);
							mApp.mCurrTran.setIcResult(ProcErr(ret));	
							mApp.mCurrTran.setIcResultRsp(ret);
							Message msg2 = new Message();
							msg2.what = 9999;
							stepHandler.sendMessage(msg2);
							return;
						}
					}
					
					byte[] buf21 = mPosEmv.EmvGetTlvData(0x5F24);
					if (buf21 != null) {
						LogUtil.e(getClass()," "+BCDHelper.bcdToString(buf21, 0, buf21.length));
						mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(buf21, 0, buf21.length));
					}
					// Tag 5F24 holds YYMMDD digits, and swapping its first two bytes gives MMYY
					// for the intent. For example, bytes 25 12 31 become {0x12, 0x25}, so the
					// reported expiry is 1225. Data shorter than two bytes yields a null expiry.
					if (buf21 != null&&buf21.length>=2) {
						byte[] bytes={buf21[1],buf21[0]};
						resultIntent.setExpiredDate(BCDHelper.bcdToString(bytes, 0, bytes.length));
					}else{
						resultIntent.setExpiredDate(null);
					}

					byte[] buf22 = mPosEmv.EmvGetTlvData(0x5F34);// card sequence number
					if(buf22!=null){
						LogUtil.e(getClass(),"  "+BCDHelper.bcdToString(buf22, 0, buf22.length));
						mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(buf22, 0, buf22.length));
						resultIntent.setCardSN(BCDHelper.bcdToString(buf22, 0, buf22.length));
					}else{
						mApp.mCurrTran.setCardSeqNo(null);
						resultIntent.setCardSN(null);
					}

					// Tag 57 is the track 2 equivalent data. The raw hex, padding included, is
					// stored on the transaction, and the trimmed copy goes to the intent as both
					// track and hex string.
					byte[] buf2 = mPosEmv.EmvGetTlvData(0x57);
					String  Track223=BCDHelper.bcdToString(buf2, 0, buf2.length);
					mApp.mCurrTran.setTrack2(Track223.getBytes());
					// strip the trailing 'F' padding
					int len = Track223.length();
					// Example: 62220212345678D2512F ends in one F, so len drops by one and the
					// track becomes 62220212345678D2512.
					while(len>0&&'F'==Track223.charAt(len-1)){
						len--;
					}
					String track = Track223.substring(0,len);
					LogUtil.e(getClass()," \u78c1\u9053\u6570\u636e\u957f\u5ea6\u4e3a:"+track.length());
					resultIntent.setTrack(track);
					resultIntent.setTrackHexString(track);
					// Callback 5 hands the card data to the caller and the flow stops here. It
					// resumes only when step 5 is posted.
					PbocCallbackHandler.getInstence().notifyResult(5, resultIntent.getIntent());
					return;
				} else if (msg.what == 5) {// card authentication and processing restrictions
					LogUtil.e(this.getClass(), "goto PbocIccCardAuth ");
					// Card authentication must return exactly 0, while processing restrictions
					// fail only on a negative value. Either failure ends the flow with ProcErr's
					// text; -11 is additionally logged as a decline.
					int ret = mPosEmv.EmvCardAuth();
					LogUtil.i(this.getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + ret);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ret != 0) {
						if (ret == -11) {
							LogUtil.e(this.getClass(), "\u4ea4\u6613\u62d2\u7edd:" + ProcErr(ret));
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
					ret = mPosEmv.EmvProcRestric();
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ret < 0) {
						if (ret == -11) {
							LogUtil.e(this.getClass(), "\u4ea4\u6613\u62d2\u7edd:" + ProcErr(ret));
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
					// The CVM cursor restarts at 0, and the kernel refills pCvmType before step 6
					// walks it.
					NowType = 0;
					mPosEmv.EmvGetCvmList(pCvmType);
					Message msg2 = new Message();
					msg2.what = 6;
					stepHandler.sendMessage(msg2);
				} else if (msg.what == 6) { // next CVM entry
					LogUtil.e(this.getClass(), "bigin to PbocHolderVerifyInitial"); 
					LogUtil.e(this.getClass(), "NowType:" + NowType);
					LogUtil.e(this.getClass(), "pCvmType[NowType]:"+ pCvmType[NowType]);
					// Type 288 skips cardholder verification by jumping to step 8, which posts no
					// further message.
					if (mApp.mCurrTran.getType() == 288) {
						Message msg2 = new Message();
						msg2.what = 8; 
						stepHandler.sendMessage(msg2); 
						return;
					}
					// TryFlag is reset for every CVM entry, so the first visit to step 7 leaves
					// the prompt text empty.
					TryFlag = 0;
					// The entry is read and NowType advanced in one expression, so the default
					// branch, which reposts step 6, moves on to the next entry. Codes 0 and 4 only
					// break and post nothing.
					switch (pCvmType[NowType++]) {
						case 0:
						{	
							break;	
						}
						case 1: // plaintext offline PIN
						{		
							// Types 287 and 290, and type 289 on its first read count, record a
							// successful plaintext PIN without prompting and go straight to
							// verification in step 11. Any other type raises callback 6 with false
							// and 3, then waits for the caller.
							if (mApp.mCurrTran.getType() == 287)
							{
								mPosEmv.EmvSetPlainVerifyResult(0);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							}else if (mApp.mCurrTran.getType() == 290)
							{
								mPosEmv.EmvSetPlainVerifyResult(0);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							}else if (mApp.mCurrTran.getType() == 289 && mApp.mCurrTran.getReadcount() == 1) {
								mPosEmv.EmvSetPlainVerifyResult(0);//PIN OK
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							
							} else {
								LogUtil.e(this.getClass(), "need plainverify!");
								PbocCallbackHandler.getInstence().notifyResult(6,false, 3);
								return;
							}
							break;		
						}
						
						case 2: // OnLine Pin 
						{
							// The same type rules apply to online PIN: the listed types record an
							// online PIN result of 0 and continue to step 11. Every other type
							// raises callback 6 with true and 3.
							if (mApp.mCurrTran.getType() == 287)
							{
								mPosEmv.EmvSetOnlinePinResult(0);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							}else if (mApp.mCurrTran.getType() == 290)
							{
								mPosEmv.EmvSetOnlinePinResult(0);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							}else if (mApp.mCurrTran.getType() == 289 && mApp.mCurrTran.getReadcount() == 1) {
								mPosEmv.EmvSetOnlinePinResult(0);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
							} 
							else {
							LogUtil.e(this.getClass(), "need online pin verify!");
							PbocCallbackHandler.getInstence().notifyResult(6,true, 3);
								return;	
						   }
							break;
						}		
						case 4: // enciphered offline PIN
						{
							LogUtil.e(this.getClass(),"\u9700\u8981\u8131\u673a\u5bc6\u6587PIN!");
							break;
						}					
						case 30: 
						{
							// Codes 30 and 31 go straight to the kernel's holder verification in
							// step 11 without asking the user for anything.
							Message msg2 = new Message();
							msg2.what = 11;
							stepHandler.sendMessage(msg2);
							break;  
						}		
						case 31: 
						{
							Message msg2 = new Message();
							msg2.what = 11;
							stepHandler.sendMessage(msg2);
							break;
						}		
						case 32: 
						{
							/*
						 * Certificate Type: 00 :ID card 01:Officers Card 02:Passport 03:Entry permit 04:Temporary ID card 05:Other Card
						*/
							int certtype;
							// Certificate CVM. A missing type (9F62) or number (9F61) records a
							// failed certificate check of -1 and lets step 11 continue with the
							// kernel.
							byte[] buf = mPosEmv.EmvGetTlvData(0x9F62);
							if (buf == null) {
								mPosEmv.EmvSetCertVerifyResult(-1);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
								return;
							} else {
								// The type byte is read as BCD digits, so byte 0x02 becomes "02"
								// and parses to 2.
								certtype = Integer.parseInt(BCDHelper.bcdToString(
										buf, 0, buf.length));
							}
						
							byte[] buf2 = mPosEmv.EmvGetTlvData(0x9F61);
							if (buf2 == null) {
								mPosEmv.EmvSetCertVerifyResult(-1);
								Message msg2 = new Message();
								msg2.what = 11;
								stepHandler.sendMessage(msg2);
								return;
							} else {
								// The certificate number is decoded with the platform default
								// charset. The prompt and the number go out in callback 4, after
								// which the flow waits for the caller.
								String certNo = new String(buf2, 0, buf2.length);
								LanguageUtils languageUtils = LanguageUtils
										.getInstanse();
								String temp = languageUtils.getLanguageString(
										"\u8bf7\u6838\u5bf9\u8bc1\u4ef6,", "Please check the documents,");
								// Types outside 0 to 5 match no case and leave only the generic
								// prompt prefix.
								switch (certtype) {
								case 0:
									temp = temp
											+ languageUtils.getLanguageString(
													"\u8eab\u4efd\u8bc1:", "Id card:");
									break;
								case 1:
									temp = temp
											+ languageUtils.getLanguageString(
													"\u519b\u5b98\u8bc1:",
													"Certificate of officers:");
									break;
								case 2:
									temp = temp
											+ languageUtils.getLanguageString(
													"\u62a4\u7167:", "Passport:");
									break;
								case 3:
									temp = temp
											+ languageUtils
													.getLanguageString(
															"\u5165\u5883\u8bc1:",
															"The entry card:");
									break;
								case 4:
									temp = temp
											+ languageUtils
													.getLanguageString(
															"\u4e34\u65f6\u8eab\u4efd\u8bc1:",
															"Temporary identity card:");
									break;
								case 5:
									temp = temp
											+ languageUtils.getLanguageString(
													"\u5176\u5b83\u8bc1\u4ef6:", "Other documents:");
									break;
								}
								PbocCallbackHandler.getInstence().notifyResult(4, temp, certNo);
								return;
							}
						}
						default: {
							Message msg2 = new Message();
							msg2.what = 6;
							stepHandler.sendMessage(msg2);
							break;
						}
					}
				} else if (msg.what == 7) {
					// Step 7 prepares the PIN prompt text. A kernel PIN count of 1 records -22 as
					// the plaintext PIN result and continues to step 11. Otherwise the first call
					// leaves the prompt empty, and later calls choose by count: 2 gives the
					// last-chance text, 4 the offline PIN text, and anything else the plain retry
					// text. No next step is posted.
					String pinmsg = "";
					pintype = 7;
					int ret = mPosEmv.EmvCheckPinCnt();
					LogUtil.e(this.getClass(), "pin cnt:" + ret);
					if (ret == 1) {
						mPosEmv.EmvSetPlainVerifyResult(-22);
						Message msg2 = new Message();
						msg2.what = 11;
						stepHandler.sendMessage(msg2);
						return;
					} else {
						if (TryFlag == 0) {
							TryFlag++;

						} else {
							if (ret == 2) {
								pinmsg = LanguageUtils
										.getInstanse()
										.getLanguageString(
												"\u5bc6\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165,\u8fd9\u662f\u6700\u540e\u4e00\u6b21\u673a\u4f1a",
												"Password error, please re-enter, this is the last chance");
							} else if (ret == 4) {
								pinmsg = LanguageUtils
										.getInstanse()
										.getLanguageString(
												"\u8bf7\u8f93\u5165\u8131\u673aPin",
												"Please enter the offline Pin");
							} else {
								pinmsg = LanguageUtils
										.getInstanse()
										.getLanguageString(
												"\u5bc6\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165",
												"Password error, please re-enter");
							}
						}
						LogUtil.e(this.getClass(),
								"go pboc.PbocVerifyPlainPin");
						mApp.mCurrTran.setPwdInputMsg(pinmsg);
					}
				} else if (msg.what == 8) {
				} else if (msg.what == 9) {
				} else if (msg.what == 11) {
					LogUtil.e(this.getClass(),"begin to PbocHolderVerify");
					// Holder verification: -99 returns to step 6 to try the next CVM entry, any
					// other negative value ends the flow, and 0 or above continues to risk
					// management in step 12.
					int ret = mPosEmv.EmvDoHolderVerify();
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ret == -99) {
						Message msg4 = new Message();
						msg4.what = 6;
						stepHandler.sendMessage(msg4);
						return;
					} else if (ret < 0) {
						if (ret == -11) {
							LogUtil.e(this.getClass(),
									"\u4ea4\u6613\u62d2\u7edd:" + ProcErr(ret));
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					} else {
						LogUtil.e(this.getClass(),
								" PbocHolderVerify ok");
						Message msg3 = new Message();
						msg3.what = 12;
						stepHandler.sendMessage(msg3);
					}
				} else if (msg.what == 12) {// risk management and transaction processing
					// Risk management runs first, then EmvTransProc decides the outcome. A return
					// of 0 approves offline, -31 requests online authorisation, -11 declines, and
					// anything else ends as an error.
					mPosEmv.EmvRiskManagement();
					LogUtil.e(this.getClass(), "Emv Trans Proc");
					int ret = mPosEmv.EmvTransProc();
					LogUtil.e(this.getClass(), "Emv Trans Proc:ret = "+ret);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A return of 6 only sets pintype to 9000 and posts nothing, so the flow stops
					// until the caller acts.
					if (ret==6) {
						pintype =9000;
						return;
					}
					if (ret == 0) {
						LogUtil.e(this.getClass(), "\u4ea4\u6613\u7ed3\u675f:"
								+ ProcErr(ret));	
						// Offline approval: the verification data is submitted, the beeper sounds
						// and field 39 is set to "00" before step 9999 reports the result.
						ServiceManager.getInstence().verifyData(GlobalTransData.getInstance().vData.toDString());
						ServiceManager.getInstence().getBeeper().beep(500, 1500, 1);
						mApp.mCurrTran.setF39RetCode("00");
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msge = new Message();
						msge.what = 9999;
						stepHandler.sendMessage(msge);
						return;
					}if (ret == -31) {// go online
						OutputPBOCAAData resultIntent=new OutputPBOCAAData(new Intent());
						LogUtil.e(this.getClass(), "\u51c6\u5907\u8054\u673a!");
						byte[] buf=mPosEmv.EmvGetTlvData(0x4F);
						// setF55_BILL fills mSendField[55] here, and the IC data and reversal data
						// built below read it back.
						setF55_BILL();
						byte[] TCbuf=mPosEmv.EmvGetTlvData(0x9F26);
						if(TCbuf!=null){
							resultIntent.setTCData(BCDHelper.bcdToString(TCbuf, 0, TCbuf.length));
						}
						byte[] bufDF31=mPosEmv.EmvGetTlvData(0xDF31);
						if (bufDF31!=null) {
							LogUtil.e(this.getClass(), "[0xDF31]: "+BCDHelper.bcdToString(bufDF31, 0, bufDF31.length));
							// Only the first byte of tag DF31 is reported as the AA result.
							resultIntent.setAAResult(bufDF31[0]);
						}
						byte[] bufDF = mPosEmv.EmvGetTlvData(0x5F34);
						if(bufDF!=null){
							resultIntent.setCardSeqNum(BCDHelper.bcdToString(bufDF, 0, bufDF.length));
						}
						resultIntent.setICData(BCDHelper.bcdToString(mApp.mSendField[55].content, 0, mApp.mSendField[55].contentLen));
						byte[] cardbuf=mPosEmv.EmvGetTlvData(0x5A);
						if(cardbuf!=null){
							resultIntent.setMaskedPAN(DoCardInfoHelper.formatCardNum(AppUtil.removeTailF(BCDHelper.bcdToString(cardbuf, 0, cardbuf.length)), true));
						}
						byte[] EmvResult = mPosEmv.EmvGetScriptResult();
						if(EmvResult!=null){
							// The reversal data joins the field 55 bytes, read as a String, with
							// the hex of the kernel's script result.
							resultIntent.setReversalData(new StringBuilder(new String(mApp.mSendField[55].content)).append(BCDHelper.bcdToString(EmvResult,0,EmvResult.length)).toString());
						}
						// Only an AID of at least 8 bytes whose first 8 bytes match is declined
						// here. Transfers are exempt.
						if (buf != null && buf.length >= 8&& (BCDHelper.bcdToString(buf, 0, 8)).equals("A000000333010106")
		 			     					&& (mApp.mCurrTran.isbTransfer() == false)
								) {
							mApp.mCurrTran.setIcResult(LanguageUtils
									.getInstanse()
									.getLanguageString("\u4ea4\u6613\u62d2\u7edd", "Transaction declined to"));
							mApp.mCurrTran.setIcResultRsp(-1);
							Message msge = new Message();
							msge.what = 9999;
							stepHandler.sendMessage(msge);
							return;
						}else if(mApp.mCurrTran.isbEcBusiness()){// electronic cash goes online as a sale
							// Clearing the EC flag also changes later behaviour: setF55_BILL would
							// pick its non-EC tag set, and getIcBusinessPrintBuf drops the EC
							// lines.
							mApp.mCurrTran.setType(258);
							mApp.mCurrTran.setbEcBusiness(false);
						}
						ServiceManager.getInstence().verifyData(GlobalTransData.getInstance().vData.toDString());
						// Callback 7 hands the online request data to the caller. The flow waits
						// until the host response is supplied through setRespData and step 9000 is
						// posted.
						PbocCallbackHandler.getInstence().notifyResult(7, resultIntent.getIntent());
						return;
					}else if (ret == -11) {
						LogUtil.e(this.getClass(), "\u4ea4\u6613\u62d2\u7edd:"+ ProcErr(ret));
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					} else {
						LogUtil.e(this.getClass(), "\u4ea4\u6613\u5f02\u5e38:"+ ProcErr(ret));
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						mApp.mCurrTran.setIcResultRsp(ret);
						Message msg2 = new Message();
						msg2.what = 9999;
						stepHandler.sendMessage(msg2);
						return;
					}
				} else if (msg.what == 9000) {// process the online response

					// Response codes 00, 10, 11, A2, A4, A5 and A6 are accepted and rewritten as
					// 00 for the kernel. Code 01 is accepted unchanged, and any other code sets
					// onlineResult to 3. For example, a response of 05 is passed on as 05 with
					// onlineResult 3 and is finally reported as -99.
					InputPBOCOnlineData input = new InputPBOCOnlineData(
							respData);
					String F39RetCode=mApp.mCurrTran.getF39RetCode();
					LogUtil.i(this.getClass(),"mApp.mCurrTran.getF39RetCode(): "+F39RetCode);
					String rspCode = input.getResponseCode();
					LogUtil.e(this.getClass(), "RspCode = " + rspCode);
					LogUtil.e(this.getClass(),"\u8054\u673a\u540e\u5904\u7406---1");
					if ("01".equals(rspCode)) {
						byte[] buf=mPosEmv.EmvGetTlvData(0x5A);
						String cardNo =new String(buf,0,buf.length);
						onlineResult=0;
					}else if ("00".equals(rspCode)||"10".equals(rspCode)||"11".equals(rspCode)) {
						onlineResult=0;
						rspCode="00";
					}else if ("A2".equals(rspCode)||"A4".equals(rspCode)||"A5".equals(rspCode)||"A6".equals(rspCode))
					{
						onlineResult=0;	
						rspCode="00";
					}else onlineResult=3;
					LogUtil.e(this.getClass(),"\u8054\u673a\u540e\u5904\u7406---2");

					byte[] authCode = null;
					if (input.getAuthCode() != null) {
						LogUtil.e(this.getClass(),"\u538b\u7f29ARPC "+input.getAuthCode());
						// The ARPC and the IC data arrive as hex text and are packed into byte
						// arrays before they reach the kernel.
						authCode= BCDHelper.stringToBcd(input.getAuthCode(), input.getAuthCode().length());
					}
					
					byte[] Script = null;
					if(input.getICData()!=null){
						LogUtil.e(this.getClass(),"\u538b\u7f29\u811a\u672c\u6570\u636e  "+input.getICData());
						Script=BCDHelper.stringToBcd(input.getICData(), input.getICData().length());
					}
					   LogUtil.e(this.getClass(),"\u8054\u673a\u540e\u5904\u7406---3");
					int authCodelen = 0;
					if (authCode != null) {
						LogUtil.e(this.getClass(),"ARPC:"+BCDHelper.bcdToString(authCode, 0, authCode.length));
						authCodelen = authCode.length;
					}
					int scriptlen = 0;
					if (Script != null) {
						LogUtil.e(this.getClass(),"Script:"+BCDHelper.hex2DebugHexString(Script, Script.length));

						scriptlen = Script.length;

						// issuer scripts are templates 0x71 / 0x72
						if (!BCDHelper.ifContain(Script, (byte) 0x71) && !BCDHelper.ifContain(Script, (byte) 0x72)) {
							LogUtil.e(this.getClass(), "Script\u6570\u636e\u4e0d\u5305\u542b\u811a\u672c\u6570\u636e\uff0c\u8bf7\u6838\u5b9e\uff01");
						} else {
							LogUtil.e(this.getClass(), "Script\u5305\u542b\u811a\u672c\u6570\u636e\uff0conTransactionResult\u56de\u8c03\u4e4b\u540e\uff0c\u8bf7\u8c03\u7528ServiceManager.getInstence().getPboc().getScriptResult()\u83b7\u53d6\u811a\u672c\u6267\u884c\u7ed3\u679c\uff01");
						}
					}
					LogUtil.e(this.getClass(),"\u8054\u673a\u540e\u5904\u7406---4");
					LogUtil.e(this.getClass(),"onlineResult = "+onlineResult);
					
					
					byte[] rspCode2 = null;
					if (rspCode != null) {
						rspCode2 = rspCode.getBytes();
					}
					
					LogUtil.e(this.getClass(),"rspCode = "+BCDHelper.hex2DebugHexString(rspCode2, rspCode2.length));
					if (authCode != null) {
						LogUtil.e(this.getClass(),"authCode = "+BCDHelper.bcdToString(authCode, 0, authCode.length));
					}else{
						LogUtil.e(this.getClass(),"authCode = "+null);
					}
					LogUtil.e(this.getClass(),"authCodelen = "+authCodelen);

					if (Script != null) {
						LogUtil.e(this.getClass(),"script = "+BCDHelper.bcdToString(Script, 0, Script.length));
					}else{
						LogUtil.e(this.getClass(),"script = "+null);
					}
					
					LogUtil.e(this.getClass(),"scriptlen = "+scriptlen);
					LogUtil.e(this.getClass(),"rspCode2 = "+ BCDHelper.hex2DebugHexString(rspCode2, rspCode2.length));
					// EmvOnlineTrans receives the online result, the two-character response code
					// as bytes, an empty buffer with length 0, the ARPC and the issuer scripts.
					// Its return value drives the outcome below.
					int ret = mPosEmv.EmvOnlineTrans(onlineResult,rspCode2, ("").getBytes(), 0, authCode,authCodelen, Script, scriptlen);
					LogUtil.i(this.getClass(),
							" mPosEmv.EmvOnlineTrans() >>>>> ret :"+ ret);
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The TVR after online processing is written into two stored files. In each
					// stored field 55 string, the first 9505 entry and its ten hex digits (14
					// characters in all) are cut out. Then 9505 plus the first ten digits of the
					// current TVR is appended at the end. For example, ...9505AABBCCDDEE9F3602...
					// becomes ...9F3602...9505 followed by the new TVR digits.
					byte[] bScriptResult=mPosEmv.EmvGetTlvData(0x95);//TVR
					HashMap scriptinfo = null;
					scriptinfo = RWIniFile
							.getOrgSendData("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
					
					LogUtil.i(this.getClass(),
							">>>>>script data >>>>" + scriptinfo);
					if (scriptinfo != null) {
						LogUtil.i(this.getClass(),
								">>>>>script data f55>>>>");
						String field55string = (String) scriptinfo
								.get("field55");
						if (field55string != null) {
							int index5 = field55string.indexOf("9505");
							if (index5 >= 0) {
								// replace the stored TVR (9505 + 5 bytes) with the current one
								String sback = field55string
										.substring(
												0,
												index5);
								sback=sback+field55string.substring(index5 + 14);
								field55string=sback+"9505"+
										BCDHelper.bcdToString(bScriptResult,0,bScriptResult.length).substring(0,10);
								
								RWIniFile
										.updateOfflineRecord(
												0,
												"/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat",
												"field55",
												field55string);
							}
						}
					}
					if (scriptinfo != null) {
						scriptinfo.clear();
					}
					HashMap ICSendData = new HashMap();
					ICSendData = RWIniFile
							.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
					if (ICSendData != null) {
						String field55string_RF =  (String) ICSendData
								.get("field55");
						if (field55string_RF != null) {
							int index5 = field55string_RF.indexOf("9505");
							if(index5 >= 0)	{										
								String sback = field55string_RF
										.substring(
												0,
												index5);  
								sback = sback+field55string_RF
										.substring(index5 + 14);
							
								field55string_RF=sback+"9505"+
										BCDHelper.bcdToString(bScriptResult,0,bScriptResult.length).substring(0,10);
								RWIniFile
										.updateOfflineRecord(
												0,
												"/data/data/com.android.cuppos_aidl/reverse.dat",
												"field55",
												field55string_RF);
							}
						}

					}
					// For transfers, the card balance is read after the kernel has processed the
					// issuer scripts.
					if(mApp.mCurrTran.isbTransfer())
					{
						int balance = 0;
						balance = mPosEmv.EmvReadEcBalance();
						mApp.mCurrTran.setBalance(String.valueOf(balance));
					}
					byte[] EmvResult = mPosEmv.EmvGetScriptResult();
					if (EmvResult!=null) {
						LogUtil.e(this.getClass(), "scriptresult: " + 
								BCDHelper.bcdToString(EmvResult, 0, EmvResult.length));

					}else{
						LogUtil.e(this.getClass(), "criptresult  is null... ");
					}
					// The script result is wrapped as tag DF31 in a 256-byte buffer. The whole
					// buffer, zero tail included, becomes the issuer script that step 9999 reports
					// as hex.
					byte[] field55 = new byte[256];
					if (EmvResult!=null) {
						AppUtil.TLVAppend((short)0xDF31,EmvResult , 0, field55, 0,EmvResult.length);
					}
					if (EmvResult!=null) {
						mApp.mCurrTran.setIssuerScript(field55);
					}
					
					// For transfers, TVR byte 5 with bit 0x20 or 0x10 set (the EMV flags for
					// script processing failing before or after the final GENERATE AC) fails the
					// transaction with -1. When revoking, the ATC is first saved as a 9F36 entry
					// in the reversal file.
					if (mApp.mCurrTran.isbTransfer()){
						byte[] bScriptRes=mPosEmv.EmvGetTlvData(0x95);//TVR
						if((bScriptRes!=null) && (((bScriptRes[4] & 0x20) == 0x20)||((bScriptRes[4] & 0x10) == 0x10))){
							String Voucher=new String(mApp.mRecvField[11].content);
							LogUtil.i(this.getClass(), "Voucher: "+Voucher);
							if (mApp.mCurrTran.getType() == 290){
								mApp.mTran.setReverseFlag("106");
							}
							byte[] atc=mPosEmv.EmvGetTlvData(0x9F36);
							if(mApp.mCurrTran.isRevoke())
							{
							RWIniFile.AddItemToReverseFile("atc","9F3602"+BCDHelper.bcdToString(atc, 0, atc.length));
							}
							mApp.mCurrTran.setIcResult(LanguageUtils
									.getInstanse().getLanguageString(
											"\u4ea4\u6613\u5931\u8d25", "Transaction failure"));
							mApp.mCurrTran.setIcResultRsp(-1);
							Message msg5 = new Message();
							msg5.what = 9999;
							stepHandler.sendMessage(msg5);
							return ;
						}
					}
					LogUtil.i(this.getClass(), "  ret :" + ret);
					// On success, the cryptogram and CID are assembled as TLV hex in a local
					// string.
					if (ret == 0) {
						String field55CH = "";
						byte[] TCbuf=mPosEmv.EmvGetTlvData(0x9F26);
						if(TCbuf!=null){
							field55CH="9F2608"+BCDHelper.bcdToString(TCbuf, 0, TCbuf.length);
						}
						byte[] CIDbuf=mPosEmv.EmvGetTlvData(0x9F27);
						field55CH+="9F2701"+BCDHelper.bcdToString(CIDbuf, 0, CIDbuf.length);
					} else if (ret == -11) {
						if (onlineResult == 0) {
							if (mApp.mCurrTran.isRevoke()) {
								byte[] atc=mPosEmv.EmvGetTlvData(0x9F36);
								if(atc!=null){
									RWIniFile.AddItemToReverseFile("atc","9F3602"+BCDHelper.bcdToString(atc, 0, atc.length));
								}
							}
							if (authCode == null) {
								mApp.mCurrTran
										.setIcResult(LanguageUtils
												.getInstanse()
												.getLanguageString(
														"\u4ea4\u6613\u5931\u8d25,\u8bf7\u8054\u7cfb\u53d1\u5361\u884c",
														"If the transaction fails, please contact the issuing bank"));
								mApp.mCurrTran.setIcResultRsp(-1);
								Message msg5 = new Message();
								msg5.what = 9999;
								stepHandler.sendMessage(msg5);
								return;
							} else {
								
								byte[] bScriptRes=mPosEmv.EmvGetTlvData(0x95);//TVR
								if((bScriptRes!=null)&& ((bScriptRes[4] & 0x40) == 0x40)){
									mApp.mCurrTran
									.setIcResult(LanguageUtils
											.getInstanse()
											.getLanguageString(
													"\u4ea4\u6613\u5931\u8d25,\u8bf7\u8054\u7cfb\u53d1\u5361\u884c",
													"If the transaction fails, please contact the issuing bank"));
									mApp.mCurrTran.setIcResultRsp(-1);
									Message msg5 = new Message();
									msg5.what = 9999;
									stepHandler.sendMessage(msg5);
									return;
								}
							}
						}
					}
					// All remaining outcomes report ProcErr's text for ret, with -99 replacing the
					// code when the host did not accept.
					mApp.mCurrTran.setIcResult(ProcErr(ret));
					if(onlineResult == 3)
					{
						mApp.mCurrTran.setIcResultRsp(-99);
					}
					else
					{
						mApp.mCurrTran.setIcResultRsp(ret);
					}
					Message msg4 = new Message();
					msg4.what = 9999;
					stepHandler.sendMessage(msg4);
					return;
				} else if (msg.what == 9998) {// fall back to the magnetic stripe
					// Fallback is reported as callback 0 with code 65281, and the transaction is
					// flagged for the magnetic stripe.
					Intent in = new Intent();
					in.putExtra("state", "PBOC");
					in.putExtra("code", 65281);
					PbocCallbackHandler.getInstence().notifyResult(0,in);
					mApp.mCurrTran.setFallBack(true);
					return;
				} else if (msg.what == 2000) {// electronic cash balance
					int balance = 0;
					balance = mPosEmv.EmvReadEcBalance();
					LogUtil.i(this.getClass(), "balance:" + balance);
					// A negative balance from the kernel is reported as code 65292, and no balance
					// intent is built.
					if (balance < 0) {
						Intent in = new Intent();
						in.putExtra("state", "PBOC");
						in.putExtra("code",65292);
						PbocCallbackHandler.getInstence().notifyResult(0, in);
						return;
					}
					LogUtil.i(this.getClass(),
							"\u83b7\u53d6\u7535\u5b50\u73b0\u91d1\u8d27\u5e01\u4ee3\u7801\u53ca\u7b2c\u4e8c\u8d27\u5e01\u4fe1\u606f");
					OutputECBalance ecBalance = new OutputECBalance(new Intent());
					mApp.mCurrTran.setBalance(String.valueOf(balance));
					byte[] tagbytes = null;
					// The currency code is read from tag 9F51 through the card service and falls
					// back to 0156 when absent.
					tagbytes = ServiceManager.getInstence().getCard().EmvGetData(0x9F51);
					String sMon;
					if (tagbytes!=null) {
						LogUtil.i(this.getClass(),
								"9F51tagbytes:" + BCDHelper.hex2DebugHexString(tagbytes,tagbytes.length));
						sMon = BCDHelper.bcdToString(tagbytes, 0,tagbytes.length);
					} else {
						LogUtil.i(this.getClass(),
								"9F51\u83b7\u53d6\u4e3anull");
						sMon = "0156";// RMB by default
					}

					ecBalance.setECBalance(sMon,balance);
					PbocCallbackHandler.getInstence().notifyResult(10,ecBalance.getIntent());
					return;
				} else if (msg.what == 3000) {// transaction log
					OutputOfflineRecord  offLineData = new OutputOfflineRecord(new Intent());
					LogUtil.i( this.getClass() , "\u5f00\u59cb\u8bfb\u53d6\u4ea4\u6613\u660e\u7ec6\u6570\u636e");
					LogUtil.i( this.getClass() , "iLogIndex :" + iLogIndex);
					// Up to ten log entries are copied into the output intent in order, followed
					// by their count; callback 11 then ends the flow.
					List<String> offLineRecord = getLastTenDetailInquiryInfo();
					for (int i = 0; i < offLineRecord.size(); i++) {
						offLineData.addRecord(i, offLineRecord.get(i));
					}
					offLineData.setRecordSize(offLineRecord.size());
					PbocCallbackHandler.getInstence().notifyResult(11,offLineData.getIntent());
					return;
				} else if (msg.what == 9999) {// report the transaction result
					// Step 9999 is the common end of the flow. It gathers TVR, TSI, cryptogram,
					// AID from tag 84, ATC, IAD, AIP, CSN, unpredictable number, CVM results and
					// terminal capabilities as hex, and tags 50 and FF21 as GBK text. Each value
					// is null when its tag is absent.
					byte[] tvrBuf = mPosEmv.EmvGetTlvData(0x95);
					String tvr = tvrBuf != null ? BCDHelper.bcdToString(tvrBuf, 0, tvrBuf.length) : null;
					byte[] tsiBuf = mPosEmv.EmvGetTlvData(0x9B);
					String tsi = tsiBuf != null ? BCDHelper.bcdToString(tsiBuf, 0, tsiBuf.length) : null;
					byte[] tcBuf = mPosEmv.EmvGetTlvData(0x9F26);
					String tc  = tcBuf != null ? BCDHelper.bcdToString(tcBuf, 0, tcBuf.length) : null;
					byte[] aidBuf = mPosEmv.EmvGetTlvData(0x84);
					String aid = aidBuf != null ? BCDHelper.bcdToString(aidBuf, 0, aidBuf.length) : null;
					byte[] atcBuf = mPosEmv.EmvGetTlvData(0x9F36);
					String atc = atcBuf != null ? BCDHelper.bcdToString(atcBuf, 0, atcBuf.length) : null;
					String AppLabel=null;
					byte[] buf1= mPosEmv.EmvGetTlvData(0x50);
					try {
						if(buf1!=null){
							AppLabel=new String(buf1,"GBK");
						}
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
					String PN=null;
				     byte[] buf3= mPosEmv.EmvGetTlvData(0xFF21);
				     try {
							if(buf3!=null){
								PN=new String(buf3,"GBK");
							}
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
					byte[] iadBuf = mPosEmv.EmvGetTlvData(0x9F10);
					String IAD = iadBuf != null ? BCDHelper.bcdToString(iadBuf, 0, iadBuf.length) : null;
					byte[] aipBuf = mPosEmv.EmvGetTlvData(0x82);
					String aip = aipBuf != null ? BCDHelper.bcdToString(aipBuf, 0, aipBuf.length) : null;
					byte[] csnBuf = mPosEmv.EmvGetTlvData(0x5F34);
					String CSN = csnBuf != null ? BCDHelper.bcdToString(csnBuf, 0, csnBuf.length) : null;
					byte[] upnBuf = mPosEmv.EmvGetTlvData(0x9F37);
					String UPN = upnBuf != null ? BCDHelper.bcdToString(upnBuf, 0, upnBuf.length) : null;
					byte[] cvmrBuf = mPosEmv.EmvGetTlvData(0x9F34);
					String CVMR = cvmrBuf != null ? BCDHelper.bcdToString(cvmrBuf, 0, cvmrBuf.length) : null;
					byte[] termCapBuf = mPosEmv.EmvGetTlvData(0x9F33);
					String TermCap = termCapBuf != null ? BCDHelper.bcdToString(termCapBuf, 0, termCapBuf.length) : null;
					mApp.mCurrTran.setTvr(tvr);
					mApp.mCurrTran.setTsi(tsi);
					LogUtil.i(this.getClass(), "  ### TOBY ###   mApp.mCurrTran.getIcResult() :"+ mApp.mCurrTran.getIcResult());
					// Approval is detected by comparing the stored IC result with the localized
					// approval text that ProcErr returns for 0 and 5. Any other text reports
					// callback 8 with 516 and an empty intent.
					if (mApp.mCurrTran.getIcResult().equals(LanguageUtils.getInstanse().getLanguageString("\u6279\u51c6", "approval"))) {
						Intent mIntent= new Intent();
						mIntent.putExtra("TC", tc);
						mIntent.putExtra("TVR", tvr);
						mIntent.putExtra("AID", aid);
						mIntent.putExtra("ATC", atc);
						mIntent.putExtra("TSI", tsi);
						LogUtil.i(this.getClass(), "APP_LABEL = "+AppLabel);
						mIntent.putExtra("APP_LABEL",AppLabel);
						mIntent.putExtra("APN", PN);
						mIntent.putExtra("IAD", IAD);
						mIntent.putExtra("AIP", aip);
						mIntent.putExtra("CSN", CSN);
						mIntent.putExtra("Unpr Num",UPN);
						mIntent.putExtra("CVMR", CVMR);
						mIntent.putExtra("Term Cap", TermCap);

						OutputPBOCResult input = new OutputPBOCResult(mIntent);
						input.setResult(0);
						
						byte[] outdata= mPosEmv.EmvGetTlvData(0x9F26);
						if (outdata!=null) {
							LogUtil.i(this.getClass(), "0x9F26[outdata]:"+ outdata);								
							// Exactly eight bytes of 9F26 are formatted, the standard cryptogram
							// length.
							String resultString= BCDHelper.bcdToString(outdata, 0, 8);						
							input.setTCData(resultString);	
						}
						LogUtil.i(this.getClass(),"[getIssuerScript]:"+ mApp.mCurrTran.getIssuerScript());
						if (mApp.mCurrTran.getIssuerScript() != null) {
							String Script = BCDHelper.bcdToString(
									mApp.mCurrTran.getIssuerScript(), 0,
									mApp.mCurrTran.getIssuerScript().length);
							input.setScriptData(Script);
						}
						LogUtil.i(this.getClass(),"onTransactionResult----11");
						// Reversal data is the TVR, 9F1E and 9F10 TLVs from setReverseF55, written
						// as hex.
						byte[] field55Reverse13=setReverseF55();
						input.setReversalData(BCDHelper.bcdToString(field55Reverse13, 0, field55Reverse13.length));
						PbocCallbackHandler.getInstence()
						.notifyResult(8,Integer.valueOf(513),input.getIntent());
					}else{
						PbocCallbackHandler.getInstence().notifyResult(8,Integer.valueOf(516),new Intent());
					}	
					return;
				}
			} catch (Exception e) {
				String errMsg=e.getMessage();
				LogUtil.e(this.getClass(), "PBOC\u6d41\u7a0b\u51fa\u9519" + errMsg);
				Intent in = new Intent();
				in.putExtra("state", "PBOC");
				in.putExtra("code", 65297);
				PbocCallbackHandler.getInstence().notifyResult(0,in);
			}
		}
	};
	
	public static PbocAppActivity getInstance() {
		// Lazily creates the transaction holder, this singleton and the EMV kernel; the kernel
		// environment is initialized only when this method creates the kernel. None of the checks
		// are synchronized.
		if (mApp == null) {
			LogUtil.i(PbocAppActivity.class, "\u83b7\u53d6posapplication");
			mApp = GlobalTransData.getInstance();	
		}
		if (instance == null) {
			LogUtil.i(PbocAppActivity.class, "\u5b9e\u4f8b\u5316PbocAppActivity");
			instance = new PbocAppActivity();
		}
		if (mPosEmv == null) {
			LogUtil.i(PbocAppActivity.class, "\u521d\u59cb\u5316emv\u5185\u6838");
			mPosEmv = PosEmvCoreManager.getDefault();	
			mPosEmv.EmvEnvInit();
		}
		return instance;
	}

	/*
	 * Reads up to ten entries of the card's transaction log.
	 */
	private List<String> getLastTenDetailInquiryInfo(){
		LogUtil.i(this.getClass(), "getLastTenDetailInquiryInfo() >>>>>");
		String detailRe = null;
		mApp.mCurrTran.setDetailInquiryInfo(null);
		List<String> listRe = new ArrayList<String>();
		// Log indexes 1 to 10 are read in order, and the first null or exception stops reading, so
		// entries after a gap are never returned. The list is also stored on the transaction, and
		// an empty list is returned when the first read fails.
		for (int i = 1; i < 11; i++) {
			try {
				detailRe = mPosEmv.EmvReadCardLog(i);
			} catch (Exception e1) {
				detailRe = null;
				String errMsg = e1.getMessage();
				LogUtil.i(getClass(),"\u8bfb\u53d6\u65e5\u5fd7\u51fa\u73b0\u5f02\u5e38 = " + errMsg);		
			}
			System.out.println("%%%5pboc\u8bfb\u53d6\u6570\u636e:"+detailRe);
			if (detailRe == null) {
				LogUtil.i((Class<?>) this.getClass(), "log is null ....");
				break;
			}
			listRe.add(detailRe);
		}
		mApp.mCurrTran.setDetailInquiryInfo(listRe);
		LogUtil.i(this.getClass(), "end getLastTenDetailInquiryInfo()");
		return listRe;
	}

	/***
	 * IC card error message for an EMV kernel return code
	 */
	public String ProcErr(int ret) {
		// Maps kernel return codes to localized messages. Codes 0 and 5 share the approval text,
		// -4, -9 and -29 share the generic error text, and unknown codes get the generic
		// termination text. Callers compare results against the approval text to decide success.
		LogUtil.e(this.getClass(), "in ProcErr,ret=" + ret);
		switch (ret) {
		case 0:
			return LanguageUtils.getInstanse().getLanguageString("\u6279\u51c6",
					"approval");
		case -1:
			return LanguageUtils.getInstanse().getLanguageString("\u8bfb\u5361\u9519\u8bef,\u8bf7\u4f7f\u7528\u78c1\u6761\u5361\u8fdb\u884c\u64cd\u4f5c",
					"Read card error, please use the magnetic stripe card to operate");
		case -2:
			return LanguageUtils.getInstanse().getLanguageString(
					"IC \u5361\u547d\u4ee4\u9519\u8bef,\u4ea4\u6613\u7ec8\u6b62", "IC card command error, transaction terminated");
		case -3:
			return LanguageUtils.getInstanse().getLanguageString("IC \u5361\u5df2\u88ab\u9501,\u4ea4\u6613\u7ec8\u6b62",
					"The IC card has been locked and the transaction terminated");
		case -5:
			return LanguageUtils.getInstanse().getLanguageString(
					"\u5e94\u7528\u88ab\u9501\u5b9a", "Application locked");
		case -6:
			return LanguageUtils.getInstanse().getLanguageString(
					"\u6ca1\u6709\u627e\u5230\u5e94\u7528,\u8bf7\u4f7f\u7528\u78c1\u6761\u5361\u8fdb\u884c\u64cd\u4f5c",
					"No application is found, please use the magnetic stripe card for operation");
		case -7:
			return LanguageUtils.getInstanse().getLanguageString(
					"\u4ea4\u6613\u88ab\u53d6\u6d88,\u4ea4\u6613\u7ec8\u6b62", "The transaction was cancelled and the transaction terminated");
		case -8:
			return LanguageUtils.getInstanse().getLanguageString(
					"\u8d85\u65f6,\u4ea4\u6613\u7ec8\u6b62", "Timeout, trade terminates");
		case -4:
		case -9:
		case -29:
			LogUtil.i(this.getClass(), " %%%% \u53d1\u751f\u9519\u8bef\uff0c\u4ea4\u6613\u7ec8\u6b62");
			return LanguageUtils.getInstanse().getLanguageString("\u53d1\u751f\u9519\u8bef,\u4ea4\u6613\u7ec8\u6b62","An error occurred and the transaction terminated");
		case -10:
			return LanguageUtils.getInstanse().getLanguageString("\u4ea4\u6613\u4e0d\u88ab\u63a5\u53d7",
					"Trading is not acceptable");
		case -11:
			return LanguageUtils.getInstanse().getLanguageString("\u4ea4\u6613\u62d2\u7edd",
					"Trading is not acceptable");
		case -19:
			return LanguageUtils.getInstanse().getLanguageString("\u65e0\u4ea4\u6613\u65e5\u5fd7",
					"No transaction log");
		case -20:
			return LanguageUtils.getInstanse().getLanguageString("\u8bb0\u5f55\u6587\u4ef6\u4e0d\u5b58\u5728",
					"The record file does not exist");
		case -70022:
			return LanguageUtils.getInstanse().getLanguageString("\u4f59\u989d\u4e0d\u8db3\uff0c\u4ea4\u6613\u5931\u8d25",
					"The balance was insufficient and the transaction failed");
		case -70004:
			return LanguageUtils.getInstanse().getLanguageString("\u8be5\u5361\u88ab\u5217\u5165\u9ed1\u540d\u5355",
					"The card was blacklisted");
		case 5: 
			return LanguageUtils.getInstanse().getLanguageString("\u6279\u51c6",
					"approval");
		default:
			return LanguageUtils.getInstanse().getLanguageString("\u4ea4\u6613\u7ec8\u6b62",
					"Trading terminates");
		}
	}

	/*
	 * Sets up the EMV kernel and builds the candidate application list.
	 */
	public void ProcIcc() {
		// Channel 1 is set first. termInfo is fetched from the kernel once per instance and then
		// reused, so values set in an earlier transaction stay unless they are overwritten below.
		mPosEmv.EmvSetTransChannel(1);
		if (termInfo == null) {
			termInfo = mPosEmv.EmvGetTermInfo();
		}
		// Force-online is the inverse of EC support: a transaction without EC support is forced
		// online.
		if (mApp.mCurrTran.isbSupportEc()) {
			LogUtil.i(this.getClass(), "\u8bbe\u7f6e\u4e0d\u5f3a\u5236\u8054\u673a");
			mApp.mCurrTran.setbForceOnline(false);
		} else {
			LogUtil.i(this.getClass(), "\u8bbe\u7f6e\u5f3a\u5236\u8054\u673a");
			mApp.mCurrTran.setbForceOnline(true);
		}
		if (mApp.mCurrTran.isbForceOnline()) {
			termInfo.bForcedOnline = 1;
		} else {
			termInfo.bForcedOnline = 0;
		}
		termInfo.bTermEcSpt = 1;
		termInfo.bSurportPSESel = 1;
		termInfo.bBypassPIN = 1;
		// The kernel transaction type starts at 2, may be overridden by the global load flags, and
		// is overridden again by the transaction-type switch. For example, type 288 ends at -109
		// whatever the flags say.
		termInfo.bTransType = 2;
		if (GlobalTransData.getInstance().ifEMV_LOAD_SPEC) {
			termInfo.bTransType = -109;
		} else if (GlobalTransData.getInstance().ifEMV_LOAD_UNSPEC) {
			termInfo.bTransType = -108;
		}
		termInfo.bHolderConfirm = 1;
		switch (mApp.mCurrTran.getType()) {
		case 261:
			termInfo.bTransType = -110;
			break;
		case 283:
			termInfo.bTransType = 16;
			break;
		case 287:
		case 290:
			termInfo.bTransType = -111;
			break;
		case 288:
			termInfo.bTransType = -109;
			break;
		case 289:
			termInfo.bTransType = -108;
			break;
		default:
			break;
		}
		LogUtil.i(this.getClass(), "\u8bbe\u7f6e\u5230EMV\u5185\u6838\u7684termInfo1:" + termInfo.toString());
		mPosEmv.EmvSetTermInfo(termInfo);
		LogUtil.i(this.getClass(), "\u7ec8\u7aef\u53c2\u65701:" + mPosEmv.EmvGetTermInfo().toString());
		PosEmvParam param = mPosEmv.EmvGetTermPara();
		// ExCapability byte 3 gets bit 0x40 set. Capability byte 1 is set to -23, which is 0xE9
		// and already has bit 0x20 set, so the OR leaves it at 0xE9.
		param.ExCapability[3] |= 0x40;
		param.Capability[1] = -23;
		param.Capability[1] |= 0x20;
		String merchantName = mApp.mTerm.getMerchantName();
		try {
			// The merchant name is encoded as GB2312 and copied over a MerchName buffer filled
			// with spaces. The encoded name must fit in MerchName, or arraycopy throws and the
			// handler's catch reports code 65297. EmvSetTermPara runs only when the encoding
			// succeeds.
			byte[] nameBytes = merchantName.getBytes("gb2312");
			// merchant name padded with spaces
			Arrays.fill(param.MerchName, " ".getBytes("gb2312")[0]);
			System.arraycopy(nameBytes, 0, param.MerchName, 0, nameBytes.length);
			mPosEmv.EmvSetTermPara(param);
			LogUtil.i(getClass(), "emv\u5185\u6838\u53c2\u6570:" + mPosEmv.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.i(this.getClass(), " >>11mApp.mCurrTran.isCashCollection() : " + mApp.mCurrTran.isCashCollection());
		if (mApp.mCurrTran.isCashCollection()) {
			LogUtil.i(this.getClass(), "\u91d1\u989d\u7684\u4e3a \uff1a" + ConstParam.CashCollectionReturnAmt);
			mApp.mCurrTran.setAmt(ConstParam.CashCollectionReturnAmt);
		}
		LogUtil.i(this.getClass(), " 111 \u4ea4\u6613\u91d1\u989d  mApp.mCurrTran.getAmt()  : " + mApp.mCurrTran.getAmt());
		String amtAfterProc = AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt());
		LogUtil.i(this.getClass(), "amtAfterProc : " + amtAfterProc);
		// Pre-processing takes the formatted amount. Its return code is only recorded as the last
		// error and does not stop the flow.
		int ret = mPosEmv.EmvPreProc(amtAfterProc);
		LogUtil.i(this.getClass(), "iiret  :" + ret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		readlog = 0;
		// Type 281 creates the application list in log mode and resets the log cursor.
		if (mApp.mCurrTran.getType() == 281) {
			readlog = 1;
			iLogIndex = 0;
		}
		LogUtil.i(this.getClass(), "readlog = " + readlog);
		int appnum = mPosEmv.EmvGetAppListNum();
		LogUtil.i(this.getClass(), "EmvGetAppListNum() = " + appnum);
		ret = mPosEmv.EmvCreateAppList(readlog);
		LogUtil.i(this.getClass(), "mPosEmv.EmvCreateAppList() >>>> ret :" + ret);
		try {
			ServiceManager.getInstence().getPboc().setLastErrCode(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg2 = new Message();
		// Creation errors -1, -2, -4 and -6 fall back to the magnetic stripe through step 9998.
		// Other negative codes end the flow through step 9999. Success arms firstSel and opens
		// selection in step 102.
		if (ret < 0) {
			if (ret != -1 && ret != -2 && ret != -6 && ret != -4) {
				mApp.mCurrTran.setIcResult(ProcErr(ret));
				mApp.mCurrTran.setIcResultRsp(ret);
				msg2.what = 9999;
			} else {
				LogUtil.e(this.getClass(), "pls use the magcard");
				mApp.mCurrTran.setFallBack(true);
				mApp.mCurrTran.setIcResult(ProcErr(ret));
				msg2.what = 9998;
			}
		} else {
			firstSel = true;
			msg2.what = 102;
		}
		stepHandler.sendMessage(msg2);
	}
	
	public byte transCID(byte g) {
		// Maps bits 0x30 of g to a CID value: 0 gives 0x00, 1 gives 0x40, 2 gives 0x80 and 3 gives
		// 0x20. For example, 0x25 masks to 0x20, shifts to 2 and returns 0x80.
		byte b = (byte) ((g & 0x30) >> 4);
		byte a = 0;
		switch (b) {
		case 0:
			break;
		case 1:
			a = 0x40;
			break;
		case 2:
			a = (byte) 0x80;
			break;
		case 3:
			a = 0x20;
			break;
		}
		return a;
	}

	// builds field 55 for the online request
	public int setF55_BILL() { 
		LogUtil.i(this.getClass(),"setF55_BILL...");
		// Tags are appended to a 256-byte work buffer. ret carries the end offset returned by each
		// TLVAppend and ends up as the total length.
		byte[] field55 = new byte[256];
		
		int ret = 0;
		int t = mApp.mCurrTran.getType();
		LogUtil.i(this.getClass(),"funType = "+t);
		// Only the listed transaction types build field 55; any other type returns -1 and leaves
		// mSendField[55] unchanged.
		switch (mApp.mCurrTran.getType()) {
		case 258:
		case 259:
		case 260:
		case 261:
		case 270:
		case 274:
		case 275:
		case 276:
		case 278:
		case 279:
		case 283:
		case 287:
		case 288:
		case 289:
		case 290:
			break;
		default:
			return -1;
		}

		String s = String.valueOf(mPosEmv);
		LogUtil.i(this.getClass(),
				" %%%%     mPosEmv : " + s);

		byte[] buf = mPosEmv.EmvGetTlvData(0x9f26);// APPCRYP

		if (buf != null) {
			String buf2 = BCDHelper.hex2DebugHexString(buf, buf.length);
			LogUtil.i(this.getClass(), "0x9F26[appCryp]:" + buf2);

			// Standard-length tags get fixed value lengths (8 for 9F26, 4 for 9F37, 2 for 9F36, 5
			// for TVR). Variable tags such as 9F10 use their own array length.
			ret = AppUtil.TLVAppend((short) 0x9f26, buf, 0,
					field55, ret, 8);
		}

		byte[] bufIad = mPosEmv.EmvGetTlvData(0x9F10);
		if (bufIad != null) {
			String bufx2 = BCDHelper.bcdToString(bufIad, 0, bufIad.length);
			LogUtil.i(this.getClass(), "0x9F10[IAD]:" + bufx2);
			ret = AppUtil.TLVAppend((short) 0x9f10, bufIad, 0, field55,
					ret, bufIad.length);
		}

		// When 9F27 is missing but the IAD is present, a CID is derived from IAD byte 4 through
		// transCID. With neither present, the tag is left out.
		byte[] bufx = mPosEmv.EmvGetTlvData(0x9f27);//app_cid
		if (bufx != null) {
			String bufx2 = BCDHelper.bcdToString(bufx, 0, bufx.length);
			LogUtil.i(this.getClass(), "1>>>>0x9F27[CID]:" + bufx2);
			ret = AppUtil.TLVAppend((short) 0x9f27, bufx, 0, field55, ret,1);
		} else if (bufIad != null) {
			// derive the CID from the issuer application data
			byte[] p = new byte[1];
			p[0] = transCID(bufIad[4]);
			String p2 = BCDHelper.bcdToString(p, 0, p.length);
			LogUtil.i(this.getClass(), "2>>>>0x9F27[CID]:" + p2);
			ret = AppUtil.TLVAppend((short) 0x9f27, p, 0, field55,ret, 1);
		}

		bufx = mPosEmv.EmvGetTlvData(0x9F37);
		if (bufx != null) {
			String bufx2 = BCDHelper.bcdToString(bufx, 0, bufx.length);
			LogUtil.i(this.getClass(), "0x9F37[unpredNum]:" + bufx2);
			ret = AppUtil.TLVAppend((short) 0x9f37, bufx, 0, field55,ret, 4);
		}

		buf = mPosEmv.EmvGetTlvData(0x9f36);// app_atc
		if (buf != null) {
			String buf2 = BCDHelper.bcdToString(buf, 0, buf.length);
			LogUtil.i(this.getClass(), "0x9F36[ATC]:" + buf2);
			ret = AppUtil.TLVAppend((short) 0x9f36, buf, 0, field55, ret, 2);
		}

		buf = mPosEmv.EmvGetTlvData(0x95);
		if (buf != null) {
			String buf2 = BCDHelper.bcdToString(buf, 0, buf.length);
			LogUtil.i(this.getClass(), "0x95[TVR]:" + buf2);
			ret = AppUtil.TLVAppend((short) 0x95, buf, 0, field55, ret, 5);
		}
		bufx = mPosEmv.EmvGetTlvData(0x9a);// app_datetime YYMMDD
		if (bufx != null) {
			String bufx2 = BCDHelper.hex2DebugHexString(bufx, bufx.length);
			LogUtil.i(this.getClass(), "0x9A[transDate]: " + bufx2);
			ret = AppUtil.TLVAppend((short) 0x9a, bufx, 0, field55, ret, 3);
		}

		buf = mPosEmv.EmvGetTlvData(0x9c);
		if (buf != null) {
			String buf2 = BCDHelper.bcdToString(buf, 0, buf.length);
			LogUtil.i(this.getClass(), "0x9C[transType]:" + buf2);
			ret = AppUtil.TLVAppend((short) 0x9C, buf, 0, field55, ret, 1);
		}

		byte[] amtBuf = mPosEmv.EmvGetTlvData(0x9f02);
		// When 9F02 is missing nothing is appended; the placeholder assigned here is replaced by
		// the next read before it is used.
		if (amtBuf == null) {
			LogUtil.i(this.getClass(), "0x9F02 is null");
			amtBuf =  "000000".getBytes();
		} else {
			String amtBuf2 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F02[transAmount]:"+ amtBuf2);
			ret = AppUtil.TLVAppend((short) 0x9f02, amtBuf, 0,field55, ret, 6);
		}

		amtBuf = mPosEmv.EmvGetTlvData(0x5f2a);
		if (amtBuf != null) {
			String amtBuf2 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
			LogUtil.i(this.getClass(), "0x5F2A[currencyCode]:" + amtBuf2);
			ret = AppUtil.TLVAppend((short) 0x5f2a, amtBuf, 0,field55, ret, 2);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x82);// app_interchange
		if (amtBuf != null) {
			String amtBuf2 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
			LogUtil.i(this.getClass(), "0x82[appInter]:" + amtBuf2);
			ret = AppUtil.TLVAppend((short) 0x82, amtBuf, 0, field55,ret, 2);
		}

		amtBuf = mPosEmv.EmvGetTlvData(0x9f1a);
		if (amtBuf != null) {
			String amtBuf2 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F1A[terCounCode]:" + amtBuf2);
			ret = AppUtil.TLVAppend((short) 0x9f1a, amtBuf, 0,field55, ret, 2);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x9f03);
		// 9F03 is always present in the output, as six zero bytes when the kernel has none.
		if (amtBuf == null)
			amtBuf = new byte[6];
		String amtBuf2 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
		LogUtil.i(this.getClass(), "0x9F03[amountOther]:" + amtBuf2);
		ret = AppUtil.TLVAppend((short) 0x9f03, amtBuf, 0, field55, ret,6);

		amtBuf = mPosEmv.EmvGetTlvData(0x9f33);
		amtBuf2 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
		LogUtil.i(this.getClass(), "0x9F33[terCapab]:" + amtBuf2);
		ret = AppUtil.TLVAppend((short) 0x9f33, amtBuf, 0, field55, ret,3);

		// EC and other transactions append different tail tags. The EC branch adds 9F1E, 84, 9F09,
		// 9F41, 9F34, 9F35, 9F74, 9F63 and 8A, with 8A defaulting to the ASCII text Y1. The other
		// branch adds 9F34 (three zero bytes if absent), 9F35, 9F1E, 84, 9F09, 9F41, 91, 71, 72,
		// DF31 and 9F63.
		if (mApp.mCurrTran.isbEcBusiness()) { // electronic cash
			amtBuf = mPosEmv.EmvGetTlvData(0x9F1E);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F1E[DataOut]:"+ amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F1E, amtBuf, 0, field55,ret, amtBuf.length);
			}
			
			amtBuf = mPosEmv.EmvGetTlvData(0x84);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
				LogUtil.i(this.getClass(), "0x84[DataOut]:"+amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x84, amtBuf, 0, field55,ret, amtBuf.length);
			}
			amtBuf = mPosEmv.EmvGetTlvData(0x9F09);
			if (amtBuf != null){
				String amtBuf2_1= BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F09[DataOut]:"+ amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F09, amtBuf, 0, field55,ret, amtBuf.length);
			}
			amtBuf = mPosEmv.EmvGetTlvData(0x9F41);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F41[DataOut]:"+ amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F41, amtBuf, 0, field55,ret, amtBuf.length);
			}

			amtBuf = mPosEmv.EmvGetTlvData(0x9F34);// cvm_rslt
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F34[DataOut]:" + amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F34, amtBuf, 0, field55, ret, amtBuf.length);
			}

			amtBuf = mPosEmv.EmvGetTlvData(0x9F35);// termial_type
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F35[DataOut]:" + amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F35, amtBuf, 0, field55, ret, amtBuf.length);
			}

			amtBuf = mPosEmv.EmvGetTlvData(0x9F74);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F74[DataOut]:" + amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F74, amtBuf, 0, field55, ret, amtBuf.length);
			}

			amtBuf = mPosEmv.EmvGetTlvData(0x9F63);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
				LogUtil.i(this.getClass(), "0x9F63[DataOut]:" + amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x9F63, amtBuf, 0, field55, ret,amtBuf.length);
			}
			amtBuf = mPosEmv.EmvGetTlvData(0x8A);
			if (amtBuf != null){
				String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
				LogUtil.i(this.getClass(), "0x8A[authResCode]:" + amtBuf2_1);
				ret = AppUtil.TLVAppend((short) 0x8A, amtBuf, 0, field55, ret,2);
			}
			else
			{
				String tmp = "Y1";
				amtBuf = tmp.getBytes();
				ret = AppUtil.TLVAppend((short) 0x8A, amtBuf, 0, field55, ret, 2);
			}
		} else{

		amtBuf = mPosEmv.EmvGetTlvData(0x9F34);// cvm_rslt
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F34[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F34, amtBuf, 0, field55,ret, amtBuf.length);
		} else {
			amtBuf = new byte[3];
			ret = AppUtil.TLVAppend((short) 0x9F34, amtBuf, 0, field55,ret, 3);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x9F35);// termial_type
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F35[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F35, amtBuf, 0, field55,ret, amtBuf.length);
		}
		
		amtBuf = mPosEmv.EmvGetTlvData(0x9F1E);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F1E[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F1E, amtBuf, 0, field55, ret,amtBuf.length);
		}
		
		amtBuf = mPosEmv.EmvGetTlvData(0x84); 
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0, amtBuf.length);
			LogUtil.i(this.getClass(), "0x84[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x84, amtBuf, 0, field55,ret, amtBuf.length);
		}		
		amtBuf = mPosEmv.EmvGetTlvData(0x9F09);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F09[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F09, amtBuf, 0, field55,ret, amtBuf.length);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x9F41);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F41[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F41, amtBuf, 0, field55,ret, amtBuf.length);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x91);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x91[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x91, amtBuf, 0, field55,ret, amtBuf.length);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x71);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x71[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x71, amtBuf, 0, field55,ret, amtBuf.length);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0x72);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x72[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x72, amtBuf, 0, field55,ret, amtBuf.length);
		}
		amtBuf = mPosEmv.EmvGetTlvData(0xDF31);

		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0xDF31[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0xDF31, amtBuf, 0, field55,ret, amtBuf.length);
		}

		amtBuf = mPosEmv.EmvGetTlvData(0x9F63);
		if (amtBuf != null) {
			String amtBuf2_1 = BCDHelper.bcdToString(amtBuf, 0,amtBuf.length);
			LogUtil.i(this.getClass(), "0x9F63[DataOut]:" + amtBuf2_1);
			ret = AppUtil.TLVAppend((short) 0x9F63, amtBuf, 0, field55,ret, amtBuf.length);
		}
		}
	
		// The used part of the buffer is trimmed, logged tag by tag through parseF55, and stored
		// as mSendField[55]; the -31 path of step 12 reads it back.
		byte[] field55Temp = new byte[ret];
		System.arraycopy(field55, 0, field55Temp, 0, field55Temp.length);
		String Field55Temp = BCDHelper.hex2DebugHexString(field55Temp,field55Temp.length);
		LogUtil.i(this.getClass(), "Field55: "+Field55Temp);
		parseF55(field55Temp);
		mApp.mSendField[55].isSet = true;
		mApp.mSendField[55].content = field55Temp;
		mApp.mSendField[55].contentLen = field55Temp.length;
		return 0;
	}

	// logs every TLV entry of field 55
	public int parseF55(byte[] f55) {
		// Walks the TLVs from index 0. TLVParse returns the tag, the absolute value offset and the
		// value length. The walk stops at the end of the array, or at the first entry that fails
		// to parse or runs past the end. It returns 0 in every case.
		LogUtil.i(this.getClass(), "parseF55 ..");
		int len = f55.length;
		LogUtil.i(this.getClass(), "F55 len = " + len);
		int index = 0;
		while (index < f55.length) {
			short[] re = AppUtil.TLVParse(f55, index);
			if (re == null || re.length != 3
					|| f55.length < (re[1] + re[2])) {
				LogUtil.e(PbocAppActivity.class, "TLVParse Format Error ");
				break;
			}
			byte[] daTemp = new byte[re[2]];
			System.arraycopy(f55, re[1], daTemp, 0, re[2]);
			LogUtil.i(this.getClass(),"TLVParse ["
							+ StringUtil.toHexString(AppUtil.shortToByte2(re[0]),
									false) + "][" + re[2] + "]["
							+ StringUtil.toHexString(daTemp) + "]");
			// re[1] is the absolute offset of the value
			index = re[1] + re[2];
		}
		return 0;
	}
		
	public String getField55(StringBuilder vec_str, StringBuilder str0) {
		// Builds field 55 as hex text, writing fixed length bytes into each tag header and reading
		// the tags straight from the kernel. 9F10 takes its length from the data through i2hexStr,
		// 9F1A is always 0156, and 9F03 defaults to twelve zeros. 9F74 and 8A are only logged and
		// are not added to the result.
		LogUtil.i(this.getClass(), "getField55...");
		String ss = "";

		/** *********** 9F 26 *****************/
		byte[] tagbytes9F26 = mPosEmv.EmvGetTlvData(0x9F26);
		ss = "9F2608" + BCDHelper.bcdToString(tagbytes9F26, 0, tagbytes9F26.length);
		
		/** *********** 9F 27*****************/
		byte[] tagbytes9F27 = mPosEmv.EmvGetTlvData(0x9F27);
		ss += "9F2701" + BCDHelper.bcdToString(tagbytes9F27, 0, tagbytes9F27.length);

		/** *********** 9F 10 *****************/
		byte[] tagbytes9F10 = mPosEmv.EmvGetTlvData(0x9F10);
		ss +="9F10" + i2hexStr(tagbytes9F10.length) + BCDHelper.bcdToString(tagbytes9F10, 0, tagbytes9F10.length);
		
		/** *********** 9F 37 *****************/
		byte[] tagbytes9F37 = mPosEmv.EmvGetTlvData(0x9F37);
		ss += "9F3704"+ BCDHelper.bcdToString(tagbytes9F37, 0, tagbytes9F37.length);

		/** *********** 9F 36 *****************/
		byte[] tagbytes9F36 = mPosEmv.EmvGetTlvData(0x9F36);
		ss += "9F3602"+ BCDHelper.bcdToString(tagbytes9F36, 0, tagbytes9F36.length);

		/** *********** 95 *****************/
		byte[] tagbytes95 = mPosEmv.EmvGetTlvData(0x95);
		ss += "9505"+ BCDHelper.bcdToString(tagbytes95, 0, tagbytes95.length);

		/** *********** 9A *****************/
		byte[] tagbytes9A = mPosEmv.EmvGetTlvData(0x9A);
		ss += "9A03"+ BCDHelper.bcdToString(tagbytes9A, 0, tagbytes9A.length);

		/** *********** 9C *****************/
		byte[] tagbytes9C = mPosEmv.EmvGetTlvData(0x9C);
		ss += "9C01"+ BCDHelper.bcdToString(tagbytes9C, 0, tagbytes9C.length);

		/** *********** 9F 02 *****************/
		byte[] tagbytes9F02 = mPosEmv.EmvGetTlvData(0x9F02);
		ss += "9F0206"+ BCDHelper.bcdToString(tagbytes9F02, 0, tagbytes9F02.length);

		/** *********** 5F 2A *****************/
		byte[] tagbytes5F2A = mPosEmv.EmvGetTlvData(0x5F2A);
		ss += "5F2A02"+ BCDHelper.bcdToString(tagbytes5F2A, 0, tagbytes5F2A.length);

		/** *********** 82 *****************/
		byte[] tagbytes82 = mPosEmv.EmvGetTlvData(0x82);
		ss += "8202"+ BCDHelper.bcdToString(tagbytes82, 0, tagbytes82.length);

		/** *********** 9F 1A *****************/
		ss += "9F1A02" + "0156";// Terminal Country Code

		/** *********** 9F 03 *****************/
		byte[] tagbytes9F03 = mPosEmv.EmvGetTlvData(0x9F03);
		if (tagbytes9F03 != null) {
			ss += "9F0306"+ BCDHelper.bcdToString(tagbytes9F03, 0, tagbytes9F03.length);
		} else {
			ss += "9F0306" + "000000000000";
		}

		/** *********** 9F 33 *****************/
		byte[] tagbytes9F33 = mPosEmv.EmvGetTlvData(0x9F33);
		ss += "9F3303"+ BCDHelper.bcdToString(tagbytes9F33, 0, tagbytes9F33.length);

		/** *********** 9F 74 *****************/
		tagbytes9F26 = mPosEmv.EmvGetTlvData(0x9F74);
		if (tagbytes9F26 != null) {
			String ssf74 = BCDHelper.hex2DebugHexString(tagbytes9F26,tagbytes9F26.length);
			LogUtil.i(this.getClass(),"0x9F74: "+ssf74);
		} else
			LogUtil.i(this.getClass(),"0x9F74 is null");

		tagbytes9F26 = mPosEmv.EmvGetTlvData(0x8A);
		if (tagbytes9F26 != null) {
			String ssf74 = BCDHelper.hex2DebugHexString(tagbytes9F26,tagbytes9F26.length);
			String sshl = tagbytes9F26.toString();
			LogUtil.i(this.getClass(),"0x8A : "+ssf74);
			LogUtil.i(this.getClass(),"0x8A"+sshl);
			
		} else
			LogUtil.i(this.getClass(),"0x8A is null");
		
		return ss;
	}

		
	public String i2hexStr(int i) {
		// Formats i as its last two lowercase hex digits. For example, 10 gives 0a and 300 (0x12c)
		// gives 2c, so values above 255 lose their high digits.
		String s = "00" + Integer.toHexString(i);
		return s.substring(s.length() - 2);
	}
	
	public void doAppSel() {
		try{	
				// Step 102. With no applications it reports code 771. With one application and
				// firstSel set, it selects that application directly (log variant when readlog is
				// 1), moves to step 100 on success and reports 771 on any nonzero result.
				// Otherwise it lists the application names in callback 3 and waits for the user's
				// choice.
				int appnum = mPosEmv.EmvGetAppListNum();
				LogUtil.i(this.getClass(), "appnum = " + appnum);
				byte buff[] = new byte[100];
				if (appnum == 0) {
					LogUtil.e(this.getClass(), "no app in Applist");
					mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse()
							.getLanguageString("\u5e94\u7528\u5217\u8868\u4e0d\u5b58\u5728", "The application list does not exist"));

					Intent in = new Intent();
					in.putExtra("state", "PBOC");
					in.putExtra("code", 771);
					PbocCallbackHandler.getInstence().notifyResult(0,in, null);					
					return;
				} else {
					if (appnum == 1&&firstSel) {// a single application is selected directly
						int ret = 0;
						if (readlog == 0)
							ret = mPosEmv.EmvSelectApp(0, 0);
						else
							ret = mPosEmv.EmvSelectAppForLog(0, 1, 0);
						try {
							ServiceManager.getInstence().getPboc().setLastErrCode(ret);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(ret==-4){
							Intent in = new Intent();
							in.putExtra("state", "PBOC");
							in.putExtra("code", 771);
							PbocCallbackHandler.getInstence().notifyResult(0,in, null);						
							return;
						}
						if (ret != 0) {				
							Intent in = new Intent();
							in.putExtra("state", "PBOC");
							in.putExtra("code", 771);
							PbocCallbackHandler.getInstence().notifyResult(0,in, null);						
							return;
						} else {
							Message msg2 = new Message();
							msg2.what = 100; // read the application data
							stepHandler.sendMessage(msg2);
							return;
						}
						
					}else{

						// The ready list is scanned only for logging, noting entries whose first
						// five AID bytes match the prefix.
						PosEmvAppList[] appList=mPosEmv.EmvGetReadyAppList();
						if(appList!=null) {
							LogUtil.i(this.getClass(),"EMV_APPLIST-------1");
							for ( int i=0;i<appList.length;i++){
								String applist=BCDHelper.bcdToString(appList[i].AID, 0, 5);
							if ( applist.equals("A000000333")){
								LogUtil.i(this.getClass(),"EMV_APPLIST(i = "+i+")");
								}
						 	}
					    }
					}
					
				// provinces is cleared first so getAppList and getAppList2 stop at the current
				// count. Names come from EmvGetAppName, and a null name becomes a localized
				// default plus the index. More than 32 applications overflow the array, and the
				// catch below reports code 65297.
				for (int i = 0; i < 32; i++) {
					provinces[i] = null;
				}
				String name = "";
				int i = 0;
				for (i = 0; i < appnum; i++) {
					Arrays.fill(buff, (byte) 0);
					name = mPosEmv.EmvGetAppName(i);
					LogUtil.i(this.getClass(), "EmvGetAppName(i = "+i+") name:" + name);
					
					if (name == null) {
						name = LanguageUtils.getInstanse().getLanguageString("\u9ed8\u8ba4\u8bbe\u7f6e:\u5e94\u7528","Default Settings: application") + 
								Integer
								.toString(i);
						
					}
					provinces[i] = name;
				}

				PbocCallbackHandler.getInstence().notifyResult(3,getAppList2());
				return;
			}
			
		}catch (Exception e) {
			// Errors while selecting or building the list are reported like step errors: callback
			// 0, state PBOC, code 65297.
			String errMsg = e.getMessage();
			LogUtil.e(PbocAppActivity.class, "PBOC\u6d41\u7a0b\u51fa\u9519" + errMsg);
			Intent in = new Intent();
			in.putExtra("state", "PBOC");
			in.putExtra("code", 65297);
			PbocCallbackHandler.getInstence().notifyResult(0,in);
		}
		}
	public String[] getAppList(){
		// Returns the leading non-null entries of provinces; the first null ends the list, so
		// later names are dropped.
		int i = 0;
		for (int j = 0; j < provinces.length; j++) {
			if (provinces[j] == null) {
				break;
			}
			i++;
		}

		String[] names = new String[i];
		for (int j = 0; j < names.length; j++) {
			names[j] = provinces[j];
		}
		return names;
	}
	
	public List<String> getAppList2(){
		LogUtil.i(this.getClass(), "\u51c6\u5907\u4f20\u9012Applist---21");
		List<String> list=new ArrayList<String>();
		// Counts names the same way as getAppList but returns a List, which callback 3 sends to
		// the caller.
		int i = 0;
		for (int j = 0; j < provinces.length; j++) {
			if (provinces[j] == null) {
				break;
			}
			i++;
		}
		LogUtil.i(this.getClass(), "\u51c6\u5907\u4f20\u9012Applist---22"+"  i = "+i);
		
		
		for (int j = 0; j < i; j++) {
			String  p=provinces[j];
			LogUtil.i(this.getClass(), "provinces[i] = "+p);
			list.add(provinces[j]);
		}
		LogUtil.i(this.getClass(), "\u51c6\u5907\u4f20\u9012Applist---23");
		return list;
	}
	
	/* index of the application chosen by the user */
	public void setIUserSel(int index) {
		// Negative indexes are clamped to 0; the upper bound is not checked here.
		iUseSel = index < 0 ? 0 : index;
	}

	public void SaveARPCFailSucBusi(String voucher){
	
		// Assembles a record string in this order: 71, the card type, 05, the amount from the
		// first six bytes of 9F02 as twelve digits (zeros if absent), the currency code without
		// its leading digit, then 2 and 2. For example, currency 0156 contributes 156.
		String field55Str = "";
		field55Str=field55Str+"71";
		field55Str=field55Str+mApp.mCurrTran.getCardType();
		field55Str=field55Str+"05";
		byte[] buf=mPosEmv.EmvGetTlvData(0x9F02);
		String atc=null;
		if(buf!=null){
			atc=BCDHelper.bcdToString(buf, 0, 6);
		}else{
			atc="000000000000";
		}
		field55Str=field55Str+atc;
		
		byte[] bufUNPR=mPosEmv.EmvGetTlvData(0x5F2A);
		
		if(bufUNPR!=null){
			field55Str=field55Str+BCDHelper.bcdToString(bufUNPR, 0, 2).substring(1);
		}else{
			field55Str=field55Str+"000";
		}
		field55Str=field55Str+"2";
		field55Str=field55Str+"2";
	}

	public void SaveARPCSucBusi(String voucher){
		// Uses the same layout as SaveARPCFailSucBusi, but starts with 61 and 00 and omits the
		// trailing 2s.
		String field55Str = "";		
		field55Str=field55Str+"61";
		field55Str=field55Str+mApp.mCurrTran.getCardType();
		field55Str=field55Str+"00";
		byte[] buf=mPosEmv.EmvGetTlvData(0x9F02);
		String atc=null;
		if(buf!=null){
			atc=BCDHelper.bcdToString(buf, 0, 6);
		}else{
			atc="000000000000";
		}
		field55Str=field55Str+atc;
		byte[] bufUNPR=mPosEmv.EmvGetTlvData(0x5F2A);
		if(bufUNPR!=null){
			field55Str=field55Str+BCDHelper.bcdToString(bufUNPR, 0, 2).substring(1);
		}else{
			field55Str=field55Str+"000";
		}
	}

	/*
	 * Completes the EMV flow after the online response.
	 */
	public void doAfterOnlineProcess(Intent intent) {

		// The response is read from respData set through setRespData. The intent argument is only
		// passed on to retResults, which fills the result fields into it. Response codes map to
		// onlineResult exactly as in step 9000.
		InputPBOCOnlineData input = new InputPBOCOnlineData(respData);
		String F39RetCode=mApp.mCurrTran.getF39RetCode();
		LogUtil.i(this.getClass(),"mApp.mCurrTran.getF39RetCode(): "+F39RetCode);
		String rspCode = input.getResponseCode();
		LogUtil.e(PbocAppActivity.class, "RspCode = " + rspCode);

		if ("01".equals(rspCode)) {
			byte[] buf=mPosEmv.EmvGetTlvData(0x5A);
			String cardNo =new String(buf,0,buf.length);
			onlineResult=0;
		}else if ("00".equals(rspCode)||"10".equals(rspCode)||"11".equals(rspCode)) {
			onlineResult=0;
			rspCode="00";
		}else if ("A2".equals(rspCode)||"A4".equals(rspCode)||"A5".equals(rspCode)||"A6".equals(rspCode))
		{
			onlineResult=0;	
			rspCode="00";
		}else onlineResult=3;
		
		// Like message 9000, this path packs the hex text of the auth code and IC data into bytes
		// before passing them to the kernel.
		byte[] authCode =input.getAuthCode() != null ? BCDHelper.stringToBcd(input.getAuthCode(), input.getAuthCode().length()) : null;
		byte[] script=input.getICData() != null ? BCDHelper.stringToBcd(input.getICData(), input.getICData().length()) : null;
		// A transfer whose response carries no IC data is declined with -1 without calling the
		// kernel.
		if((script==null)&&(mApp.mCurrTran.isbTransfer())){
			mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("\u4ea4\u6613\u62d2\u7edd", "Transaction declined to"));
			mApp.mCurrTran.setIcResultRsp(-1);
		}else{
			int authCodelen=0;
			if((authCode!=null)){
				String bcdtemp=BCDHelper.bcdToString(authCode, 0, authCode.length);
				LogUtil.e(PbocAppActivity.class, "ARPC:"+bcdtemp);
				authCodelen=authCode.length;
			}
			int scriptlen=0;
			if((script!=null)){
				String bcdtemp=BCDHelper.bcdToString(script, 0, script.length);
				LogUtil.e(PbocAppActivity.class, "Script:"+bcdtemp);
				scriptlen=script.length;
			}

			byte[] rspCode2 = null;
			if (rspCode != null) {
				rspCode2 = rspCode.getBytes();
			}

			int ret = mPosEmv.EmvOnlineTrans(onlineResult, rspCode2,
					("").getBytes(), 0, authCode, authCodelen, script, scriptlen);
			LogUtil.i(this.getClass(),
					" mPosEmv.EmvOnlineTrans() >>>>> ret :" + ret);	
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The extended print buffer is read here and written back after an optional
			// post-recharge balance line is added for transfers.
			String printbuf=mApp.mCurrTran.getPrintbufExt();
			// Patches the TVR in the stored script-result and reversal files the same way as step
			// 9000.
			byte[] bScriptResult=mPosEmv.EmvGetTlvData(0x95);//TVR
			HashMap<String, String> scriptinfo = null;
			scriptinfo = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
			LogUtil.i(PbocAppActivity.class,">>>>>script data >>>>"+scriptinfo);
			if (scriptinfo != null) {
				LogUtil.i(PbocAppActivity.class, ">>>>>script data f55>>>>");
				String field55string = scriptinfo.get(
						"field55");
				if (field55string != null) {
					int index5 = field55string.indexOf("9505");
					if (index5 >= 0) {
						// replace the stored TVR (9505 + 5 bytes) with the current one
						String sback = field55string.substring(0,index5);
						sback=sback+field55string.substring(index5 + 14);
						String f55 = sback+"9505"+ BCDHelper.bcdToString(bScriptResult,0,bScriptResult.length).substring(0,10);
						RWIniFile.updateOfflineRecord(0,
								"/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat", "field55",
								f55);
					}
				}

			}
			if (scriptinfo != null) {
				scriptinfo.clear();
			}
			HashMap<String, String> ICSendData = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
			if (ICSendData != null) {
				String field55string_RF =  ICSendData
						.get("field55");

				if (field55string_RF != null) {
					int index5 = field55string_RF.indexOf("9505");
					if(index5 >= 0)	{										
						String sback = field55string_RF
								.substring(
										0,
										index5);  
						sback = sback+field55string_RF
								.substring(index5 + 14);
						String 	f55=sback+"9505"+ BCDHelper.bcdToString(bScriptResult,
								0, bScriptResult.length).substring(0,
										10);
						RWIniFile
						.updateOfflineRecord(
								0,
								"/data/data/com.android.cuppos_aidl/reverse.dat",
								"field55",
								f55);
					}
				}

			}

			if(mApp.mCurrTran.isbTransfer())
			{
				int balances=0;
				balances=mPosEmv.EmvReadEcBalance();
				mApp.mCurrTran.setBalance(String.valueOf(balances));

				printbuf=printbuf
						+ LanguageUtils
								.getInstanse()
								.getLanguageString(
										"\u5145\u503c\u540e\u5361\u7247\u4f59\u989d:"+AppUtil.transAmtFormat(mApp.mCurrTran.getBalance())+"\r\n",		
										"Recharge the card balance:"+AppUtil.transAmtFormat(mApp.mCurrTran.getBalance())+"\r\n");
			}
			mApp.mCurrTran.setPrintbufExt(printbuf);

			byte[] EmvResult = mPosEmv.EmvGetScriptResult();
			if (EmvResult != null) {
				LogUtil.e(PbocAppActivity.class, "scriptresult: "
						+ BCDHelper.bcdToString(EmvResult, 0, EmvResult.length));
			}else{
				LogUtil.e(PbocAppActivity.class, "criptresult  is null... ");
			}


			// The DF31-wrapped script result, trimmed to len55, is written to the IC script result
			// file and, when revoking, also to the reversal file.
			byte[] field55 = new byte[256];
			int len55 = 0;
			if (EmvResult!=null) {
				len55 = AppUtil.TLVAppend((short)0xDF31,EmvResult , 0, field55, 0,EmvResult.length);
			}
			if (EmvResult!=null) {
				RWIniFile.AddItemToICScriptResultFile("scriptresult",
						BCDHelper.bcdToString(field55, 0, len55));


				if(mApp.mCurrTran.isRevoke())
				{
					RWIniFile.AddItemToReverseFile("scriptresult",
							BCDHelper.bcdToString(field55, 0, len55));
				}
			}

			// For transfers, TVR byte 5 bits 0x20 or 0x10 (script processing failed) fail with -1
			// and report at once through retResults.
			if (mApp.mCurrTran.isbTransfer()){
				byte[] bScriptRes=mPosEmv.EmvGetTlvData(0x95);//TVR
				if((bScriptRes!=null) && (((bScriptRes[4] & 0x20) == 0x20)||((bScriptRes[4] & 0x10) == 0x10))){
					String Voucher=new String(mApp.mRecvField[11].content);
					LogUtil.i(this.getClass(), "Voucher: "+Voucher);
					if (mApp.mCurrTran.getType() == 290){
						mApp.mTran.setReverseFlag("106");
					}
					byte[] atc=mPosEmv.EmvGetTlvData(0x9F36);
					if(mApp.mCurrTran.isRevoke())
					{
						RWIniFile.AddItemToReverseFile("atc","9F3602"+BCDHelper.bcdToString(atc, 0, atc.length));
					}
					mApp.mCurrTran.setIcResult(LanguageUtils
							.getInstanse().getLanguageString(
									"\u4ea4\u6613\u5931\u8d25", "Transaction failure"));
					mApp.mCurrTran.setIcResultRsp(-1);
					retResults(intent);
					return ;
				}
			}

			LogUtil.i(this.getClass(), "  ret :" + ret);
			// On success, TVR byte 5 bit 0x40 selects SaveARPCFailSucBusi and adds the ARPC's
			// first eight bytes as 9F26 plus CID 40 to the local string. Without that bit,
			// SaveARPCSucBusi is called.
			if (ret == 0) {
				String field55CH = "";
				String Voucher=mApp.mRecvField[11].content != null ? new String(mApp.mRecvField[11].content) : null;
				byte[] TCbuf=mPosEmv.EmvGetTlvData(0x9F26);
				if(TCbuf!=null){
					field55CH="9F2608"+BCDHelper.bcdToString(TCbuf, 0, TCbuf.length);
				}
				byte[] CIDbuf=mPosEmv.EmvGetTlvData(0x9F27);
				field55CH+="9F2701"+BCDHelper.bcdToString(CIDbuf, 0, CIDbuf.length);
				byte[] bScriptRes=mPosEmv.EmvGetTlvData(0x95);//TVR
				if(bScriptRes!=null){
					if(((bScriptRes[4] & 0x40) == 0x40)){// issuer authentication failed
						SaveARPCFailSucBusi(Voucher);
						if(authCode!=null){
							field55CH+="9F2608"+BCDHelper.bcdToString(authCode, 0, 8);
						}
						field55CH+="9F270140";	
					}else{
						SaveARPCSucBusi(Voucher);
					}
				}

			} else if (ret == -11) {
				// A kernel decline after an accepted response. Revocations save the ATC, and
				// reverse flag 106 is set when revoking outside EC business. A missing ARPC or
				// failed issuer authentication then fails with -1.
				String Voucher=new String(mApp.mSendField[11].content);
				if (onlineResult == 0) {
					if (mApp.mCurrTran.isRevoke()) {
						byte[] atc=mPosEmv.EmvGetTlvData(0x9F36);
						if(atc!=null){
							RWIniFile.AddItemToReverseFile("atc",
									"9F3602"+BCDHelper.bcdToString(atc, 0, atc.length));
						}

					}
					int txType=mApp.mCurrTran.getType();
					LogUtil.e(PbocAppActivity.class,"mApp.mCurrTran.getType():"+ txType);
					boolean rever=mApp.mCurrTran.isRevoke();
					LogUtil.e(PbocAppActivity.class,"mApp.mCurrTran.isRevoke():"+ rever);
					boolean ben=mApp.mCurrTran.isbEcBusiness();
					LogUtil.e(PbocAppActivity.class,"mApp.mCurrTran.isbEcBusiness():"+ ben);
					boolean transfer=mApp.mCurrTran.isbTransfer();
					LogUtil.e(PbocAppActivity.class,"mApp.mCurrTran.isbTransfer():"+ transfer);
                    boolean setRevoke = (rever == true)&& (ben == false);
					if (setRevoke) {
						mApp.mTran.setReverseFlag("106");
					}

					if (authCode == null) {
						mApp.mCurrTran
						.setIcResult(LanguageUtils
								.getInstanse()
								.getLanguageString(
										"\u4ea4\u6613\u5931\u8d25,\u8bf7\u8054\u7cfb\u53d1\u5361\u884c",
										"If the transaction fails, please contact the issuing bank"));
						mApp.mCurrTran.setIcResultRsp(-1);
						retResults(intent);
						return;
					} else {
						byte[] bScriptRes=mPosEmv.EmvGetTlvData(0x95);//TVR
						if((bScriptRes!=null)&& ((bScriptRes[4] & 0x40) == 0x40)){
							mApp.mCurrTran
							.setIcResult(LanguageUtils
									.getInstanse()
									.getLanguageString(
											"\u4ea4\u6613\u5931\u8d25,\u8bf7\u8054\u7cfb\u53d1\u5361\u884c",
											"If the transaction fails, please contact the issuing bank"));
							mApp.mCurrTran.setIcResultRsp(-1);
							retResults(intent);
							return;
						}
					}
				}
			}
			// As in step 9000, the text comes from ProcErr and the code becomes -99 when the host
			// refused.
			mApp.mCurrTran.setIcResult(ProcErr(ret));
			if(onlineResult == 3)
			{
				mApp.mCurrTran.setIcResultRsp(-99);
			}
			else
			{
				mApp.mCurrTran.setIcResultRsp(ret);
			}
		}

		// The transfer-without-script case also ends here, so every path through this method calls
		// retResults exactly once.
		retResults(intent);
	}
	
	public void retResults(Intent intent) {
		// Stores the first five TVR bytes and two TSI bytes as hex. On approval it fills the
		// intent with result 0, the eight-byte cryptogram, any issuer script and the reversal
		// data. The reversal TLVs are expanded by BCDASCII to two ASCII characters per byte, so a
		// 20-byte setReverseF55 result gives 40 characters.
		String tvr = BCDHelper.bcdToString(
				mPosEmv.EmvGetTlvData(0x95), 0, 5);
		String tsi = BCDHelper.bcdToString(
				mPosEmv.EmvGetTlvData(0x9B), 0, 2);
		mApp.mCurrTran.setTvr(tvr);
		mApp.mCurrTran.setTsi(tsi);
		LogUtil.i(this.getClass(), "  ### TOBY ###   mApp.mCurrTran.getIcResult() :"+ mApp.mCurrTran.getIcResult());
		if (mApp.mCurrTran.getIcResult().equals(
				LanguageUtils.getInstanse()
						.getLanguageString("\u6279\u51c6", "approval"))) {
			OutputPBOCResult input = new OutputPBOCResult(intent);
			input.setResult(0);
			input.setTCData(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x9F26), 0, 8));
			if (mApp.mCurrTran.getIssuerScript() != null) {
				input.setScriptData(BCDHelper.bcdToString(
						mApp.mCurrTran.getIssuerScript(), 0,
						mApp.mCurrTran.getIssuerScript().length));
			}
			RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
			byte[] field55=setReverseF55();
			byte[] b31 = new byte[field55.length * 2];
			BCDASCII.fromBCDToASCII(field55, 0, b31, 0, b31.length,true);
			String header = new String(b31, 0, b31.length);
			input.setReversalData(header);
		}
	}
	
	public void setEmvInstance(PosEmvCoreManager emv){
			// A non-null emv is adopted only when no kernel is set yet. A null emv always installs
			// and initializes the default kernel, replacing any current one.
			if(mPosEmv ==null){
				mPosEmv =emv;
		}
		if(emv ==null){
			mPosEmv =PosEmvCoreManager.getDefault();
			mPosEmv.EmvEnvInit();
		}
	}

	// field 55 data for the reversal
	public byte[] setReverseF55(){
		LogUtil.i(this.getClass(), "setReverseF55 ....");
		// The TVR is appended with a fixed length of 5, then 9F1E and 9F10 when present. The
		// buffer is trimmed to the bytes written.
		byte[] field55 = new byte[256];
		int index = 0;
		byte[] bytes = mPosEmv.EmvGetTlvData(0x95);
		index = AppUtil.TLVAppend((short)0x95, bytes, 0, field55, index, 5);
		bytes = mPosEmv.EmvGetTlvData(0x9F1E);
		if(bytes != null){
			index = AppUtil.TLVAppend((short)0x9F1E, bytes, 0, field55, index, bytes.length);
		}
		bytes = mPosEmv.EmvGetTlvData(0x9F10);
		if(bytes != null){
			index = AppUtil.TLVAppend((short)0x9F10, bytes, 0, field55, index, bytes.length);
		}

		byte[] returnBuff = new byte[index];
		System.arraycopy(field55, 0, returnBuff, 0, index);
		String temp = BCDHelper.hex2DebugHexString(returnBuff, index);
		LogUtil.i(this.getClass(), "revers55 = "+temp);
		return returnBuff;
	}
	
	public int getOnlineResult() {
		return onlineResult;
	}

	public void setOnlineResult(int onlineResult) {
		this.onlineResult = onlineResult;
	}

	/**
	 * Must be called with the host response before step 9000 or doAfterOnlineProcess reads it.
	 */
	public void setRespData(Intent respData) {
		this.respData = respData;
	}

	/**
	 * Exposes the step handler so the caller can post the next step code after each callback.
	 */
	public Handler getHandler() {
		return stepHandler;
	}
	public String getIcBusinessPrintBuf(int flag) {
		// Builds receipt lines from kernel tags; a flow flag of 1 returns an empty string. A flag
		// of 1 labels the cryptogram ARQC and any other value labels it TC. Missing tags are
		// skipped, except the DF32 serial, which prints 001 followed by two spaces.
		int flowFlag=mApp.mCurrTran.getPbocFlowFlag();
		String  outBuff="";
     	if(flowFlag==1){
			return "";
		}
		String line = "";
		byte[] bytes= mPosEmv.EmvGetTlvData(0x9F26);
		if(bytes != null){
			if (flag == 1) {
				line = "ARQC:";
			} else {
				line = "TC:";
			}
			line = line + BCDHelper.bcdToString(bytes, 0, bytes.length);
			line = line + "\r\n";
			outBuff+= line;
		}
		byte[] buf1= mPosEmv.EmvGetTlvData(0x4F);
		if (buf1!=null) {
			line = BCDHelper.bcdToString(buf1, 0, buf1.length);
			outBuff+="AID:" + line + "\r\n";
		}


		byte[] buf1_1= mPosEmv.EmvGetTlvData(0xDF32);
		String buf1CSN=String.valueOf(buf1_1);
		LogUtil.i(this.getClass(),"CSN:"+buf1CSN);
		if (buf1_1!=null) {

			String cardSeriNum=BCDHelper.bcdToString(buf1_1, 0, buf1_1.length);
			outBuff=outBuff+"CSN:"+cardSeriNum;

		}else{
			outBuff=outBuff+"CSN:"+"001  ";
		}

		byte[] buf1_2= mPosEmv.EmvGetTlvData(0x9F34);

		String buf1CVM=String.valueOf(buf1_2);
		LogUtil.i(this.getClass(),"CVM:"+buf1CVM);
		if (buf1_2!=null) {

			String cvm=BCDHelper.bcdToString(buf1_2, 0, buf1_2.length);
			outBuff=outBuff+"CVM:"+cvm;

			outBuff+="\r\n"; 
		}
		byte[] buf1_3= mPosEmv.EmvGetTlvData(0x9F36);
		if (buf1_3!=null) {
			String atc=BCDHelper.bcdToString(buf1_3, 0, buf1_3.length);
			outBuff=outBuff+"ATC:"+atc+"  ";	
		}
		byte[] buf1_4= mPosEmv.EmvGetTlvData(0x9F37);
		if (buf1_4!=null) {
			String upnr=BCDHelper.bcdToString(buf1_4, 0, buf1_4.length);
			outBuff=outBuff+"UNPR NO:"+upnr;
			outBuff+="\r\n"; 

		}
		byte[] buf1_5= mPosEmv.EmvGetTlvData(0x82);
		if (buf1_5!=null) {
			String aip=BCDHelper.bcdToString(buf1_5, 0, buf1_5.length);
			outBuff+="AIP:"+aip+" ";  
		}
		byte[] buf1_6= mPosEmv.EmvGetTlvData(0x9F33); 
		if (buf1_6!=null) {
			String terCap=BCDHelper.bcdToString(buf1_6, 0, buf1_6.length);
			outBuff+="TermCap:"+terCap;
			outBuff+="\r\n"; 
		}

		byte[] buf1_7= mPosEmv.EmvGetTlvData(0x9F10); 
		if (buf1_7!=null) {
			String iad=BCDHelper.bcdToString(buf1_7, 0, buf1_7.length);
			outBuff+="IAD:"+iad;
			outBuff+="\r\n"; 
		}


		byte[] buf1_8= mPosEmv.EmvGetTlvData(0x50); 
		if(buf1_8!=null){
			try {
				outBuff+="APPLAB:"+new String(buf1_8,"GBK");
				outBuff+="\r\n"; 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		byte[] buf1_9=mPosEmv.EmvGetTlvData(0x9F12); 
		if(buf1_9!=null){
			try {
				outBuff+="APPNAME:"+new String(buf1_9,"GBK");
				outBuff+="\r\n"; 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// For EC business with tag 5F34 present, adds the serial number prefixed with 0 and a
		// balance line of 0, and sets the transaction balance to 0.
		if(mApp.mCurrTran.isbEcBusiness() ){
			bytes=mPosEmv.EmvGetTlvData(0x5F34);
			if(bytes!=null){
				outBuff+= LanguageUtils
						.getInstanse()
						.getLanguageString(
								"\u5361\u7247\u5e8f\u5217\u53f7:" + "0"
										+ BCDHelper.bcdToString(bytes, 0, bytes.length)+"\r\n",		
								"Card serial number:" + "0"
										+ BCDHelper.bcdToString(bytes, 0, bytes.length)+"\r\n");
			}
			if(bytes!=null){
				outBuff+= LanguageUtils
						.getInstanse()
						.getLanguageString(
								"\u53ef\u7528\u5361\u7247\u4f59\u989d:" + AppUtil.transAmtFormat("0")+"\r\n",		
								"Available card balance:"  + AppUtil.transAmtFormat("0")+"\r\n");
				mApp.mCurrTran.setBalance("0");
			}
		}

		return outBuff;
	}
	
}
