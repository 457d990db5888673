/*
 * Runs card transactions through one shared PosEmvCoreManager. DoPreProc sets up terminal
 * functions, attributes and parameters. DoQpbocTrans then builds the application list and selects
 * an application. The DoQPbocFlowWithoutHandler and DoQPbocSimpleFlow variants run the QPboc steps
 * in a fixed order: terminal process, transaction, CVM, record read and Fdda. Results flow back
 * two ways: into the GlobalTransData current transaction (step, result code, result text, card
 * fields) and through PbocCallbackHandler.notifyResult with numeric codes and Intents built from
 * EMV tag data. QpbocGo is a main-looper state machine keyed by the step constants, and most of
 * its paths end at BEGINTEST; setF55_BILL leaves its TLV output in mSendField[55] for later steps
 * to read.
 */
package com.tormerix.pboc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormerix.define.ConstParam;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputECBalance;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.RWIniFile;
import com.tormerix.utils.SpFunctions;
import com.tormerix.utils.StringUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * getInstance hands out one shared instance. The EMV core, the GlobalTransData reference, the last
 * result objects and the readlog and gpo flags are all static, so every flow sees the values the
 * previous flow left behind.
 */
public class QPbocActivity {
    private static QPbocActivity instance = null;
    /**
     * Created and given EmvEnvInit lazily, by getInstance and by the balance and detail branches
     * of the flows. Most methods dereference it without a check, so getInstance must have run
     * before any flow or handler step.
     */
    public  static PosEmvCoreManager mPosEmv = null;

    final int BEGINTEST = 1;
    final int TOSELECTAPP = 3;
    final int TOCREATEAPPLIST = 2;
    final int TODOTERMPROCES = 4;
    final int TODOFDDA = 5;
    final int TOSENDCONFIRM = 6;
    final int TODOCVM = 7;
    final int TOSENDFINALREQ = 8;
    final int TODOQPBOCTRANS = 9;
    final int TODOSTDPBOCTRANS = 10;
    final int TOSELECTOTHERCHANNEL = 11;
    final int TOREADCARDLOG = 13;
    final int TODOICCTRANS = 14;
    final int TODOMAGTRANS = 15;
    final int TOREADYTOONLINE = 21;
    final int TOQUERYBALANCE = 20;
    final int TOQUERYBUSIDETAIL = 22;
    final int INPUTPIN = 23;
    /**
     * Built on the main looper of the GlobalTransData context, which must therefore be set before
     * the first instance is created. It only posts runnable, 750 ms after a successful Fdda or a
     * balance read.
     */
    Handler lcdHandler = new Handler(GlobalTransData.getInstance().mContext.getMainLooper());
    Runnable runnable;
    /**
     * Delay in milliseconds for most chained steps. Sending with a delay makes the next case run
     * on a later turn of the main looper instead of inside the current one.
     */
    final int LOOPDELAY = 10;
    final int OFFLINETOLINESEL =12;
    private static String TAG = QPbocActivity.class.getSimpleName();
    private static String TESTTAG = "AIDLQPBOC";
    /**
     * Fetched lazily by the ICC, magstripe and standard-flow cases. Each of those cases hands it
     * the current EMV core before posting to its handler, so it always works on the same core as
     * this class.
     */
    private PbocAppActivity pboc = null;

    /**
     * 1 only for transaction type 281. DoQpbocTrans passes it to EmvCreateAppList and uses it to
     * choose EmvSelectAppForLog. Each flow entry resets it to 0 first, because a static value
     * would otherwise carry into the next transaction.
     */
    private static int readlog = 0;
    private int iLogIndex = 0;
    public boolean bNeedOnlinePin = false;

    private static GlobalTransData mApp = null;

    /**
     * false for balance (280) and detail (281) types, so DoQpbocTrans selects with
     * PiccSelectAppNoGPO when readlog is 0; true for all other types. The Activity-argument flows
     * never assign it and keep whatever the last flow stored.
     */
    private static boolean gpo = true;

    /**
     * Online response set through setRespData. TOSENDFINALREQ reads the response code from it, so
     * it must be set before that step is posted.
     */
    private Intent respData = null;
    private Intent resultData = null;
    public static OutputQPBOCResult out = null;
    /**
     * Replaced by DoQPbocSimpleFlow() and getRFCardInfo, then filled field by field as card tags
     * are found. A tag the core lacks leaves that field unset, except the sequence number, which
     * is set to null.
     */
    public static OutputCardInfoData outputCardInfoData = null;

    /**
     * Sets up three shared pieces in order: GlobalTransData, the instance, then the EMV core with
     * EmvEnvInit. Creating the instance runs field initializers that read
     * GlobalTransData.getInstance().mContext, so the context must exist first. Each piece is built
     * once and only while it is null.
     */
    public static QPbocActivity getInstance() {
        if (mApp == null) {
            mApp = GlobalTransData.getInstance();
        }

        if (instance == null) {
			LogUtil.i(QPbocActivity.class, "实例化QPbocActivity");
            instance = new QPbocActivity();
        }

        if (mPosEmv == null) {
            LogUtil.i(QPbocActivity.class, "初始化emv内核");
            mPosEmv = PosEmvCoreManager.getDefault();
            mPosEmv.EmvEnvInit();
        }

        return instance;
    }

    /**
     * True once getInstance has stored the shared instance. An object made with the public
     * constructor does not count.
     */
    public static boolean bExistQpboc() {
        return (instance != null);
    }

    /**
     * Only prepares the LED-off runnable. mApp and mPosEmv are static and left to getInstance, so
     * an object built here cannot run a flow until getInstance has been called.
     */
    public QPbocActivity(){
    	runnable = new Runnable(){
			@Override
			public void run() {
                // Posted through lcdHandler, so it runs on the main looper 750 ms after it is
                // scheduled. The values passed to setLed come from the accessory API.
                PosAccessoryManager.getDefault().setLed(112, false);
			}
		};
    }

    /**
     * Drives the contactless flow one step at a time; msg.what selects the step.
     * Any exception is reported to the callback as a failed transaction.
     */
    private Handler QpbocGo = new Handler(GlobalTransData.getInstance().mContext.getMainLooper()) {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            PosAccessoryManager manager = PosAccessoryManager.getDefault();
            try {
					// Each case reads its input from mApp.mCurrTran (mostly getQpbocRet) instead
					// of the message. The value stored before sending is therefore what the step
					// acts on.
					switch (msg.what) {
						// Handles a selection failure stored with step 0. -2 and -3 hand off to
						// contact and magstripe; -6 fails with the blacklist text; 0 does nothing;
						// any other value fails with the other-interface text. -5 is split by the
						// selected AID in tag 4F.
						case 0: {
                            int qpbocret = mApp.mCurrTran.getQpbocRet();
                            switch (qpbocret) {
                                case -2:
                                    QpbocGo.sendEmptyMessage(TODOICCTRANS);
                                    break;
                                case -3:
                                    QpbocGo.sendEmptyMessage(TODOMAGTRANS);
                                    break;
                                case -5:
                                    // Compares the first 8 bytes of tag 4F as hex. The one listed
                                    // AID fails with a low-balance message, and any other AID
                                    // continues as an ARQC.
                                    if ("A000000333010106".equals(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x4F), 0, 8))) {
                                        mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("余额不足", "Lack of balance"));
                                        mApp.mCurrTran.setIcResultRsp(-1);
                                        QpbocGo.sendEmptyMessage(BEGINTEST);
                                    } else {
                                        QpbocGo.sendEmptyMessage(TODOQPBOCTRANS);
                                        mApp.mCurrTran.setQpbocRet(2);
                                        bNeedOnlinePin = true;
                                    }
                                    break;
                                case -6://ic卡在黑名单
                                    mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("该卡被列入黑名单", "The card was blacklisted"));
                                    mApp.mCurrTran.setIcResultRsp(-1);
                                    QpbocGo.sendEmptyMessage(BEGINTEST);
                                    break;
                                case 0:
                                    break;
                                default:
                                    mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("请选择其他界面", "Please select other interfaces"));
                                    mApp.mCurrTran.setIcResultRsp(-1);
                                    QpbocGo.sendEmptyMessage(BEGINTEST);
                                    break;
                            }
							break;
						}
						// End step for most paths: it releases the EMV device and sets the LEDs
						// off with value 240. It double-beeps only when getIcResultRsp is
						// negative, and the 200 ms sleep between beeps blocks the main looper.
						case BEGINTEST: {
                            mPosEmv.EmvDevRelease();
                            manager.setLed(240, false);
                            if (mApp.mCurrTran.getIcResultRsp() < 0) {
                                manager.setBeep(true, 1500, 500);
                                try {
                                    Thread.currentThread().sleep(200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                manager.setBeep(true, 1500, 500);
                            }
                            break;
						}
						case TODOTERMPROCES: {
                            LogUtil.e(getClass(), "TODOTERMPROCES");
                            int iret = mApp.mCurrTran.getQpbocRet();
                            // The raw core code becomes the response value. A negative code
                            // therefore makes BEGINTEST beep twice, even though setIcResultRsp(-1)
                            // is not called on this path.
                            mApp.mCurrTran.setIcResultRsp(iret);
                            switch (iret) {
                                case -70009:
                                    QpbocGo.sendEmptyMessage(TODOSTDPBOCTRANS);
                                    break;
                                case -70008:
                                    QpbocGo.sendEmptyMessage(TODOQPBOCTRANS);
                                    break;
                                default:
                                    mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易失败", "Transaction failure"));
                                    mPosEmv.EmvDevRelease();
                                    QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
                                    break;
                            }
							break;
						}
						// Reads the stored result instead of calling QPbocFdda again.
						// DoQPbocFlowWithoutHandler(Activity) stores step 5 with a nonzero Fdda
						// result, which lands in the else branch.
						case TODOFDDA: {
                            LogUtil.e(getClass(), "TODOFDDA");
                            int fddaRet = mApp.mCurrTran.getQpbocRet();
                            LogUtil.e(getClass(), "QPbocFdda return: " + fddaRet);
                            if (fddaRet == 0) {
                                // On success, the core's available offline amount becomes the
                                // balance, and the presence of tag 9F74 decides the
                                // electronic-cash flag that setF55_BILL later branches on.
                                long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
                                mApp.mCurrTran.setBalance("" + amt);
                                if (mPosEmv.EmvGetTlvData((short) 0x9F74) != null) {
                                    mApp.mCurrTran.setbEcBusiness(true);
                                } else {
                                    mApp.mCurrTran.setbEcBusiness(false);
                                }
                                mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易成功", "A successful deal"));
                                mApp.mCurrTran.setIcResultRsp(0);
                                QpbocGo.sendEmptyMessageDelayed(BEGINTEST, 0L);
                            } else {
                                // Any nonzero result asks the core whether to convert to an online
                                // transaction. The delay is 0L, so it runs on the next looper
                                // turn.
                                QpbocGo.sendEmptyMessageDelayed(OFFLINETOLINESEL, 0L);
                            }
							break;
						}
						// Success end for a confirmed transaction: the device is released, the
						// result is marked as success and the balance is updated, then BEGINTEST
						// follows. An amount of -1 leaves the stored balance unchanged.
						case TOSENDCONFIRM: {
                            mPosEmv.EmvDevRelease();
                            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易成功", "A successful deal"));
                            mApp.mCurrTran.setIcResultRsp(0);
                            long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
                            if (amt != -1L) {
                                mApp.mCurrTran.setBalance("" + amt);
                            }
                            QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
							break;
						}
						case TODOCVM: {
                            // The CVM result goes into the last error code before any branching,
                            // so it stays recorded whichever branch follows.
                            int ret = mPosEmv.QPbocDoCvm();
                            LogUtil.e(getClass(), "TODOCVM");
                            LogUtil.e(getClass(), "ret = " + ret);
                            // Recording the last error code is best effort throughout this class.
                            // An exception from the service lookup is printed and the step
                            // continues.
                            try{
                            	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                            // The PIN branch is entered when the core returns -70005 or an earlier
                            // path set bNeedOnlinePin. Inside it, a negative result reports code
                            // 770 on callback 0, and a nonnegative one reports callback 6 only
                            // when the trade-way button flag is set. DoPreProc clears that flag,
                            // so often nothing is sent.
                            if (ret == -70005 || bNeedOnlinePin) {
                                if (ret < 0) {
                                	LogUtil.e(getClass(), "输入联机pin失败");
                                	Intent intent = new Intent();
	            					intent.putExtra("state", "PBOC");
	            					intent.putExtra("code", 770);
	            					PbocCallbackHandler.getInstence().notifyResult(0, intent);
                                } else if (mApp.mTran.getTradeWayBtn()) {
		                            PbocCallbackHandler.getInstence().notifyResult(6, true, 3);
                                }
                            } else {
                                // Without a PIN requirement, the flow goes straight to building
                                // the online data.
                                QpbocGo.sendEmptyMessage(TOREADYTOONLINE);
                            }
							break;
						}
						// Runs after the online reply. It sorts the response code into three
						// cases. "01" reads tag 5A as text; the seven codes listed next set the
						// marker "00"; any other code leaves the marker null.
						case TOSENDFINALREQ: {
                            LogUtil.e(getClass(), "TOSENDFINALREQ");

                            // Fails inside the outer catch, with code 65297, if respData was never
                            // set and the wrapper cannot read it.
                            InputPBOCOnlineData pboconline = new InputPBOCOnlineData(respData);
                            String rsp_code = pboconline.getResponseCode();
                            LogUtil.e(getClass(), "PosRspCode = " + rsp_code);

                            byte[] tmp = null;
                            String strAc2_Tc = null;
                            LogUtil.e(getClass(), "联机后处理---1");
                            if ("01".equals(rsp_code)) {
                                tmp = mPosEmv.EmvGetTlvData(0x5A);
                                strAc2_Tc = new String(tmp, 0, tmp.length);
                            }
                            else if ("00".equals(rsp_code) || "10".equals(rsp_code)
                                   || "11".equals(rsp_code) || "A2".equals(rsp_code)
                                   || "A4".equals(rsp_code) || "A5".equals(rsp_code)
                                   || "A6".equals(rsp_code) ) {
                                strAc2_Tc = "00";
                            }
                            // The amount is divided by 100.00 for display, so a core value of
                            // 12345 appears as 123.45 in the message. A value of -1 means the
                            // amount could not be read and gives the failure text with response
                            // -1.
                            long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
                            if (amt != -1L) {
                                mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("可用脱机消余额:" + amt / 100.00 + "元", "The unbalance can be used offline:" + amt / 100.00 + "yuan"));
                                mApp.mCurrTran.setIcResultRsp(0);
                            } else {
                                mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("获取可用脱机消余额失败", "Obtain the available offline cancellation balance failed"));
                                mApp.mCurrTran.setIcResultRsp(-1);
                            }
                            // This is a reference comparison. The literal "00" assigned above is
                            // the same interned object, while the "01" branch builds a new String.
                            // So only the seven listed codes enter, and "01" reports 516 like an
                            // unknown code.
                            if(strAc2_Tc == "00") {
                                // Every tag below is optional. A tag the core lacks leaves its
                                // Intent extra null instead of ending the step.
                                tmp = mPosEmv.EmvGetTlvData(0x95);
                                String strTvr = null;
                                if (tmp != null) {
                                    strTvr = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x9B);
                                String strTsi = null;
                                if (tmp != null) {
                                    strTsi = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F26);
                                String strAc2 = null;
                                if (tmp != null) {
                                    strAc2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x84);
                                String strAid2 = null;
                                if (tmp != null) {
                                    strAid2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F36);
                                String strAtc2 = null;
                                if (tmp != null) {
                                    strAtc2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                // Tags 50 and FF21 are decoded as GBK text rather than hex, so the
                                // label and APN extras are readable strings.
                                tmp = mPosEmv.EmvGetTlvData(0x50);
                                String app_label = null;
                                if (tmp != null) {
                                    try {
                                        app_label = new String(tmp, "GBK");
                                    } catch (UnsupportedEncodingException uee) {
                                        uee.printStackTrace();
                                    }
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0xFF21);
                                String strApn = null;
                                if (tmp != null) {
                                    try {
                                        strApn = new String(tmp, "GBK");
                                    } catch (UnsupportedEncodingException uee) {
                                        uee.printStackTrace();
                                    }
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F10);
                                String strIad = null;
                                if (tmp != null) {
                                    strIad = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x82);
                                String strAip = null;
                                if (tmp != null) {
                                    strAip = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x5F34);
                                String strCsn = null;
                                if (tmp != null) {
                                    strCsn = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F37);
                                String stuUnpredNum = null;
                                if (tmp != null) {
                                    stuUnpredNum = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F34);
                                String strCvmr = null;
                                if (tmp != null) {
                                    strCvmr = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F33);
                                String strTermCap = null;
                                if (tmp != null) {
                                    strTermCap = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                }

                                Intent intent = new Intent();
                                intent.putExtra("TC", strAc2);
                                intent.putExtra("TVR", strTvr);
                                intent.putExtra("AID", strAid2);
                                intent.putExtra("ATC", strAtc2);
                                intent.putExtra("TSI", strTsi);
                                intent.putExtra("APP_LABEL", app_label);
                                intent.putExtra("APN", strApn);
                                intent.putExtra("IAD", strIad);
                                intent.putExtra("AIP", strAip);
                                intent.putExtra("CSN", strCsn);
                                intent.putExtra("Unpr Num", stuUnpredNum);
                                intent.putExtra("CVMR", strCvmr);
                                intent.putExtra("Term Cap", strTermCap);
                                OutputPBOCResult result = new OutputPBOCResult(intent);
                                result.setResult(0);

                                // The TC data takes only the first 8 bytes of tag 9F26, even
                                // though the TC extra above holds the whole value.
                                tmp = mPosEmv.EmvGetTlvData((short) 0x9F26);
                                if (tmp != null) {
                                    LogUtil.i(getClass(), "0x9F26[outdata]:" + tmp);
                                    result.setTCData(BCDHelper.bcdToString(tmp, 0, 8));
                                }
                                // The issuer script is stored as raw bytes on the transaction and
                                // sent as hex; when there is none, the script data stays unset.
                                LogUtil.i(getClass(), "[getIssuerScript]:" + mApp.mCurrTran.getIssuerScript());
                                if (mApp.mCurrTran.getIssuerScript() != null) {
                                    result.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(), 0,
                                            mApp.mCurrTran.getIssuerScript().length));
                                }
                                LogUtil.i(getClass(), "onTransactionResult----11");
                                LogUtil.i(getClass(), "onTransactionResult----22");
                                // The reversal data is the TVR, 9F1E and 9F10 TLVs from
                                // setReverseF55, converted to hex text here with bcdToString.
                                byte[] revers55 = setReverseF55();
                                LogUtil.i(getClass(), "onTransactionResult----33");
                                result.setReversalData(BCDHelper.bcdToString(revers55, 0, revers55.length));
                                LogUtil.i(getClass(), "onTransactionResult----44");
                                // Callback 8 with 513 carries the full result; code 516 carries no
                                // Intent. Both paths then reach BEGINTEST, which releases the
                                // device.
                                PbocCallbackHandler.getInstence().notifyResult(8, 513, result.getIntent());
                            }
                            else{
                                PbocCallbackHandler.getInstence().notifyResult(8, 516, null);
                            }
                            QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
                            break;
						}
						// Handles the stored QPbocTrans result (step 9). Balance (280) and detail
						// (281) types ignore that result and go to their query steps.
						case TODOQPBOCTRANS: {
                            LogUtil.e(getClass(), "TODOQPBOCTRANS");
                            int difret = mApp.mCurrTran.getQpbocRet();
                            if (mApp.mCurrTran.getType() == 280) {
                                QpbocGo.sendEmptyMessage(TOQUERYBALANCE);
                                break;
                            }
                            if (mApp.mCurrTran.getType() == 281) {
                                QpbocGo.sendEmptyMessage(TOQUERYBUSIDETAIL);
                                break;
                            }

							// 0 declines offline, 1 reads records and continues to Fdda, and 2
							// builds the ARQC result for online. 80 and 81 hand off to contact and
							// magstripe. Every other value goes to TOSELECTOTHERCHANNEL.
							switch (difret) {
								case 0: {
									mPosEmv.EmvDevRelease();
									LogUtil.e(getClass(), "trans denil");
									// The offline amount is only logged here. A declined
									// transaction does not update the stored balance.
									long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
									if (amt != -1L) {
										LogUtil.i(QPbocActivity.class, "可用脱机消余额: " + amt);
									}
									mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易拒绝", "Transaction declined to"));
									mApp.mCurrTran.setIcResultRsp(-1);
									QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
									break;
								}
								case 1: {
									LogUtil.e(getClass(), "AC_TC");
									mPosEmv.QPbocDoCvm();
									int readRet = mPosEmv.QPbocReadRecordData();
									// The device is released right after the record read, before
									// the outcome is known, so every branch below runs with the
									// device already released.
									mPosEmv.EmvDevRelease();
									LogUtil.e(getClass(), "QPbocReadRecordData return :" + readRet);
									try {
										ServiceManager.getInstence().getPboc().setLastErrCode(readRet);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (readRet == 80) {
										QpbocGo.sendEmptyMessageDelayed(TODOICCTRANS, LOOPDELAY);
									} else if (readRet == 81) {
										QpbocGo.sendEmptyMessageDelayed(TODOMAGTRANS, LOOPDELAY);
									} else if (readRet == 0) {
										manager.setBeep(true, 1500, 500);
										LogUtil.e(getClass(), "请移卡 TC");
										QpbocGo.sendEmptyMessageDelayed(TODOFDDA, LOOPDELAY);
									} else {
										mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易失败", "Transaction failure"));
										mApp.mCurrTran.setIcResultRsp(-1);
										QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
									}
									break;
								}
								// ARQC path. setF55_BILL must run first because set55Field below
								// reads mApp.mSendField[55]. For a type that setF55_BILL does not
								// list, it returns -1 without writing, and the field keeps
								// whatever an earlier transaction stored.
								case 2: {
									LogUtil.e(getClass(), "请移卡 ARQC");
									setF55_BILL();

	                                byte[] tmp = mPosEmv.EmvGetTlvData(0x95);
	                                String strTvr = null;
	                                if (tmp != null) {
	                                    strTvr = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9B);
	                                String strTsi = null;
	                                if (tmp != null) {
	                                    strTsi = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F26);
	                                String strAc2 = null;
	                                if (tmp != null) {
	                                    strAc2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x84);
	                                String strAid2 = null;
	                                if (tmp != null) {
	                                    strAid2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F36);
	                                String strAtc2 = null;
	                                if (tmp != null) {
	                                    strAtc2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x50);
	                                String app_label = null;
	                                if (tmp != null) {
	                                    try {
	                                        app_label = new String(tmp, "GBK");
	                                    } catch (UnsupportedEncodingException uee) {
	                                        uee.printStackTrace();
	                                    }
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0xFF21);
	                                String strApn = null;
	                                if (tmp != null) {
	                                    try {
	                                        strApn = new String(tmp, "GBK");
	                                    } catch (UnsupportedEncodingException uee) {
	                                        uee.printStackTrace();
	                                    }
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F10);
	                                String strIad = null;
	                                if (tmp != null) {
	                                    strIad = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x82);
	                                String strAip = null;
	                                if (tmp != null) {
	                                    strAip = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x5F34);
	                                String strCsn = null;
	                                if (tmp != null) {
	                                    strCsn = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F37);
	                                String stuUnpredNum = null;
	                                if (tmp != null) {
	                                    stuUnpredNum = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F34);
	                                String strCvmr = null;
	                                if (tmp != null) {
	                                    strCvmr = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x9F33);
	                                String strTermCap = null;
	                                if (tmp != null) {
	                                    strTermCap = BCDHelper.bcdToString(tmp, 0, tmp.length);
	                                }

	                                // TVR and TSI go onto the transaction as hex text;
	                                // DoQpbocTrans reset them to zeros at the start.
	                                mApp.mCurrTran.setTvr(strTvr);
	                                mApp.mCurrTran.setTsi(strTsi);

	                                Intent intent = new Intent();
	                                intent.putExtra("TC", strAc2);
	                                intent.putExtra("TVR", strTvr);
	                                intent.putExtra("AID", strAid2);
	                                intent.putExtra("ATC", strAtc2);
	                                intent.putExtra("TSI", strTsi);
	                                LogUtil.i(getClass(), "APP_LABEL = " + app_label);
	                                intent.putExtra("APP_LABEL", app_label);
	                                intent.putExtra("APN", strApn);
	                                intent.putExtra("IAD", strIad);
	                                intent.putExtra("AIP", strAip);
	                                intent.putExtra("CSN", strCsn);
	                                intent.putExtra("Unpr Num", stuUnpredNum);
	                                intent.putExtra("CVMR", strCvmr);
	                                intent.putExtra("Term Cap", strTermCap);
	                                // Replaces the static result object, so its Intent is what the
	                                // callback at the end of this case carries.
	                                out = new OutputQPBOCResult(intent);
	                                out.set55Field(BCDHelper.bcdToString(mApp.mSendField[55].content, 0, mApp.mSendField[55].contentLen));

	                                mApp.mCurrTran.setbEcBusiness(false);
	                                mApp.mCurrTran.setPbocFlowFlag(0);
	                                bNeedOnlinePin = true;

	                                tmp = mPosEmv.EmvGetTlvData(0x57);
	                                // Tag 57 is expanded from BCD into ASCII, two characters per
	                                // byte (tmp.length * 2). PAN, masked PAN, track and expiry are
	                                // then all cut from that same text by DoCardInfoHelper.
	                                byte[] strac2 = (tmp == null) ? null : BCDASCII.fromBCDToASCII(tmp, 0, tmp.length * 2, false);
	                                if (strac2 != null) {
	                                    LogUtil.i(getClass(), "0x57[strac2] length = " + strac2.length);
	                                    out.setPAN(DoCardInfoHelper.GetCardNumber(strac2, strac2.length));
	                                    // cardNo is set before vData.toDString() is taken for
	                                    // verifyData below.
	                                    GlobalTransData.getInstance().vData.cardNo = out.getPAN();
	                                    mApp.mCurrTran.setCardNumber(DoCardInfoHelper.GetCardNumber(strac2, strac2.length));
	                                    out.setMaskedPAN(DoCardInfoHelper.formatCardNum(DoCardInfoHelper.GetCardNumber(strac2, strac2.length), true));
	                                    String strtrack2 = StringUtil.trimF(new String(strac2));
	                                    out.setTrack(strtrack2);
	                                    out.setExpiredDate(DoCardInfoHelper.getMagCardExtDate(strac2));
	                                    String maskPan = out.getMaskedPan();
	                                    LogUtil.i(QPbocActivity.class, "maskedpan = "+maskPan);
	                                    String exdata = out.getExpiredDate();
	                                    LogUtil.i(QPbocActivity.class, "expireddate = "+exdata);
	                                } else {
	                                    // Without tag 57 the card number is cleared, and out keeps
	                                    // no PAN, track or expiry.
	                                    mApp.mCurrTran.setCardNumber(null);
	                                }

	                                tmp = mPosEmv.EmvGetTlvData(0x5F34);
	                                if (null != tmp) {
	                                    LogUtil.i(getClass(), "0x5F34[cardseqno]:" + BCDHelper.bcdToString(tmp, 0, tmp.length));
	                                    out.setCardSeqNum(BCDHelper.bcdToString(tmp, 0, tmp.length));//卡序列号
	                                }

	                                ServiceManager.getInstence().verifyData(GlobalTransData.getInstance().vData.toDString());
	                                // Unlike the other outcomes, this one posts no BEGINTEST and
	                                // releases no device. The case ends once the ARQC data has
	                                // been sent on callback 8 with 64257.
	                                PbocCallbackHandler.getInstence().notifyResult(8, 64257, out.getIntent());
									break;
								}
								// These results release the device before handing off, because the
								// ICC and magstripe steps pass the core on to PbocAppActivity.
								case 80:
									mPosEmv.EmvDevRelease();
									QpbocGo.sendEmptyMessageDelayed(TODOICCTRANS, LOOPDELAY);
									break;
								case 81:
									mPosEmv.EmvDevRelease();
									QpbocGo.sendEmptyMessageDelayed(TODOMAGTRANS, LOOPDELAY);
									break;
								default:
									QpbocGo.sendEmptyMessage(TOSELECTOTHERCHANNEL);
									break;
							}
							break;
						}
						// Hands the EMV core to PbocAppActivity and starts its handler at message
						// 51. The core is passed on every hand-off because pboc may have been
						// given a different one earlier.
						case TODOSTDPBOCTRANS: {
                            if (pboc == null) {
                                pboc = PbocAppActivity.getInstance();
                            }
                            pboc.setEmvInstance(mPosEmv);
                            pboc.getHandler().sendEmptyMessage(51);
                            break;
						}
						// Asks the core whether a failed offline approval may go online. -70010
						// converts the transaction to type 258; -70001 moves to another channel;
						// any other result declines, records the balance when it is available, and
						// ends.
						case OFFLINETOLINESEL: {
                            int ret = mPosEmv.QPbocIfOffToOnline();
                            if (ret == -70010) {
                                LogUtil.e(getClass(), "脱机交易失败,转联机");
                                mApp.mCurrTran.setType(258);
                                mApp.mCurrTran.setbEcBusiness(false);

                                // The card number is first taken from tag 5A. Tag 57 then
                                // overwrites it when present, or clears it to null when absent.
                                byte[] tmp = mPosEmv.EmvGetTlvData(0x5A);
                                if (tmp != null) {
                                    String strtrack2 = AppUtil.removeTailF(BCDHelper.bcdToString(tmp, 0, tmp.length));
                                    mApp.mCurrTran.setCardNumber(strtrack2);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x57);
                                if (tmp != null) {
                                    String strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
                                    // The track is stored as the bytes of its hex text, not as the
                                    // raw BCD bytes.
                                    mApp.mCurrTran.setTrack2(BCDHelper.bcdToString(tmp, 0, tmp.length).getBytes());
                                    // The card number is the text before the first "D": for
                                    // example, 1234567890123456D2412101 gives 1234567890123456.
                                    // Track text without a "D" makes indexOf return -1, substring
                                    // throws, and the outer catch reports 65297.
                                    String panString = strtrack2.substring(0, strtrack2.indexOf("D"));
                                    mApp.mCurrTran.setCardNumber(panString);
                                } else {
                                    mApp.mCurrTran.setCardNumber(null);
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x5F34);
                                if (tmp != null) {
                                    LogUtil.e(getClass(), " " + BCDHelper.bcdToString(tmp, 0, tmp.length));
                                    mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(tmp, 0, tmp.length));
                                } else {
                                    mApp.mCurrTran.setCardSeqNo(null);
                                }

                                // CUP is only a default here. A credit code that is already set,
                                // such as one from TOREADYTOONLINE, is kept.
                                if (mApp.mCurrTran.getCreditCode() == null) {
                                    mApp.mCurrTran.setCreditCode("CUP");
                                }

                                tmp = mPosEmv.EmvGetTlvData(0x5F24);
                                if (tmp != null) {
                                    LogUtil.e(getClass(), " " + BCDHelper.bcdToString(tmp, 0, tmp.length));
                                    mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
                                }
                                // This branch posts no step. The caller continues from mCurrTran,
                                // which now holds type 258, flow flag 0 and the card fields.
                                mApp.mCurrTran.setPbocFlowFlag(0);
                                bNeedOnlinePin = true;
                            } else if (ret != -70001) {
                                LogUtil.e(getClass(), "交易拒绝");
                                LogUtil.e(getClass(), "trans denil");
                                mPosEmv.EmvDevRelease();
                                long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
                                if (amt != -1L) {
                                    mApp.mCurrTran.setBalance("" + amt);
                                }
                                mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易拒绝", "Transaction declined to"));
                                mApp.mCurrTran.setIcResultRsp(-1);
                                QpbocGo.sendEmptyMessageDelayed(BEGINTEST, LOOPDELAY);
                            } else {
                                QpbocGo.sendEmptyMessage(TOSELECTOTHERCHANNEL);
                            }
                            break;
						}
						// Switches the core to channel 1 (DoPreProc uses 4) and the media to ICC,
						// then hands control to PbocAppActivity with message 1. The channel must
						// be set before the hand-off, which reuses this same core.
						case TODOICCTRANS: {
                            if (pboc == null) {
                                pboc = PbocAppActivity.getInstance();
                            }
                            mPosEmv.EmvSetTransChannel(1);
                            pboc.setEmvInstance(mPosEmv);
                            mApp.mCurrTran.setMedia(ConstParam.BUSI_ICC);
                            pboc.getHandler().sendEmptyMessage(1);
                            break;
						}
						// Records the magstripe text on the transaction, then hands the core to
						// PbocAppActivity with message 9998. Unlike the ICC case, the channel and
						// media are left as they were.
						case TODOMAGTRANS: {
                            if (pboc == null) {
                                pboc = PbocAppActivity.getInstance();
                            }
                            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("被磁条打断，请使用磁条进行交易", "To be interrupted by a magnetic stripe, use a magnetic stripe for the transaction"));
                            pboc.setEmvInstance(mPosEmv);
                            pboc.getHandler().sendEmptyMessage(9998);
                            break;
						}
                        // Builds the online data: a credit code from the AID prefix, the flashing
                        // LED, field 55, and then an OutputPBOCAAData with cryptogram, DF31 first
                        // byte, sequence number, masked PAN and field 55. Everything is sent on
                        // callback 7.
                        case TOREADYTOONLINE: {
                            String rspCode = "";
                            OutputPBOCAAData output1 = new OutputPBOCAAData(new Intent());

                            // rspCode holds the AID from tag 4F as hex, not a response code. When
                            // 4F is absent it stays empty, no prefix matches, and the credit code
                            // is left unchanged.
                            byte[] tlvbytes = mPosEmv.EmvGetTlvData(0x4F);
                            if (null != tlvbytes)
                                rspCode = BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length);

                            // The prefixes all have the same length and differ from each other, so
                            // at most one of these independent checks matches.
                            if(rspCode.startsWith("A000000003")){
                               mApp.mCurrTran.setCreditCode("VIS");//维萨
                            }
                            if(rspCode.startsWith("A000000004")){
                                mApp.mCurrTran.setCreditCode("MCC");//万事达
                            }
                            if(rspCode.startsWith("A000000005")){
                                mApp.mCurrTran.setCreditCode("MAE");//麦斯特罗
                            }
                            if(rspCode.startsWith("A000000065")){
                                mApp.mCurrTran.setCreditCode("JCB");//JCB国际组织
                            }
                            if(rspCode.startsWith("A000000333")){
                                mApp.mCurrTran.setCreditCode("CUP");//中国银联
                            }

                            LogUtil.e(getClass(), "准备联机!");
                            manager.setLedFlash(0x20, 500, 500);

                            // Must come before setICData below, which reads the mSendField[55]
                            // that this call writes.
                            setF55_BILL();
                            LogUtil.e(getClass(), "准备数据1");
                            tlvbytes = mPosEmv.EmvGetTlvData((short) 0x9F26);//TC
                            if (tlvbytes != null) {
                                output1.setTCData(BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length));
                            }
                            LogUtil.e(getClass(), "准备数据2");

                            // Only the first byte of DF31 becomes the AA result.
                            tlvbytes = mPosEmv.EmvGetTlvData((short) 0xDF31);//AA
                            if (tlvbytes != null) {
                                output1.setAAResult(tlvbytes[0]);
                            }
                            LogUtil.e(getClass(), "准备数据3");

                            tlvbytes = mPosEmv.EmvGetTlvData(0x5F34);//卡序列号
                            if (tlvbytes != null) {
                                output1.setCardSeqNum(BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length));
                            }
                            LogUtil.e(getClass(), "准备数据4");

                            tlvbytes = mPosEmv.EmvGetTlvData(0x5A);
                            if (tlvbytes != null) {
                                output1.setMaskedPAN(DoCardInfoHelper.formatCardNum(AppUtil.removeTailF(BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length)), true));
                            }
                            LogUtil.e(getClass(), "准备数据5");

                            output1.setICData(BCDHelper.bcdToString(mApp.mSendField[55].content, 0,
                                                                           mApp.mSendField[55].contentLen));
                            LogUtil.e(getClass(), "准备数据6");

                            // Reversal data is set only when the core has a script result. It is
                            // the raw field-55 bytes turned into a String, followed by the hex of
                            // the script result.
                            tlvbytes = mPosEmv.EmvGetScriptResult();//脚本结果
                            if (tlvbytes != null) {
                                output1.setReversalData(new StringBuilder(new String(mApp.mSendField[55].content)).append(BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length)).toString());
                            }

                            PbocCallbackHandler.getInstence().notifyResult(7, output1.getIntent());

                            break;
                        }
                        // Reads tag 9F79 through the card service and parses its hex digits as a
                        // decimal number. For example, bytes 00 00 00 01 23 45 give "000000012345"
                        // and then 12345.
                        case TOQUERYBALANCE: {
                            byte[] tlvbytes = ServiceManager.getInstence().getCard().EmvGetData(0x9F79);//电子现金余额
                            LogUtil.i(getClass(), "9F79为:" + (tlvbytes != null ? BCDHelper.hex2DebugHexString(tlvbytes, tlvbytes.length) : null));
                            int tempBalanceInt = -1;
                            if (tlvbytes != null) {
                                // A value above Integer.MAX_VALUE, or hex containing letters,
                                // makes parseInt throw, which the outer catch reports as 65297.
                                tempBalanceInt = Integer.parseInt(BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length));
                            }
                            LogUtil.i(getClass(),"查询余额为:"+tempBalanceInt);
                            // A missing 9F79 leaves -1, which is reported on callback 0 with code
                            // 65292.
                            if(tempBalanceInt < 0){
                                Intent intent = new Intent();
                                intent.putExtra("state", "PBOC");
                                intent.putExtra("code", 65292);
                                PbocCallbackHandler.getInstence().notifyResult(0, intent);
                            }else{
                                lcdHandler.postDelayed(runnable, 750);

                                OutputECBalance output2 = new OutputECBalance(new Intent());
                                mApp.mCurrTran.setBalance(new StringBuilder(String.valueOf(tempBalanceInt)).toString());
                                // The currency code falls back to "0156" when the card service
                                // returns no 9F51.
                                String tempBalanceCurrencyCode = "0156";
                                tlvbytes = ServiceManager.getInstence().getCard().EmvGetData(0x9F51);//电子现金币种
                                if (tlvbytes != null) {
                                    LogUtil.i(getClass(), "9F51tagbytes:" +BCDHelper.hex2DebugHexString(tlvbytes, tlvbytes.length));
                                    tempBalanceCurrencyCode = BCDHelper.bcdToString(tlvbytes, 0, tlvbytes.length);
                                } else {
                                    LogUtil.i(getClass(),"9F51获取为null");
                                }
                                output2.setECBalance(tempBalanceCurrencyCode, tempBalanceInt);
                                PbocCallbackHandler.getInstence().notifyResult(10, output2.getIntent());
                            }
                            break;
                        }
		                // Reads the card log synchronously on the main looper and sends each
		                // record with its index, plus the count, on callback 11.
		                case TOQUERYBUSIDETAIL: {
                            OutputOfflineRecord output3 = new OutputOfflineRecord(new Intent());
                            LogUtil.i(getClass(), "开始读取交易明细数据");
                            LogUtil.i(getClass(), "iLogIndex :" + iLogIndex);
                            List<String> logList = getLastTenDetailInquiryInfo();
                            for (int i = 0; i < logList.size(); i ++) {
                                output3.addRecord(i, logList.get(i));
                            }
                            output3.setRecordSize(logList.size());
                            PbocCallbackHandler.getInstence().notifyResult(11, output3.getIntent());
		                	break;
		                }
		                default:
		                	break;
					}
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", 65297);
                PbocCallbackHandler.getInstence().notifyResult(0, intent);
            }
        }
    };

    /**
     * Despite its name, this reads records 1 through 99 and stops at the first null or exception.
     * The list therefore holds between 0 and 99 entries, in the order the core returns them.
     */
    private List<String> getLastTenDetailInquiryInfo() {
        LogUtil.i(QPbocActivity.class, "getLastTenDetailInquiryInfo() >>>>>");
        List<String> logList = new ArrayList<>();
        String detailLog = null;
        for (int i = 1; i < 100; i++) {
            LogUtil.i(QPbocActivity.class, "读取第" + i + "条记录");
            try {
                detailLog = mPosEmv.EmvReadCardLog(i);
            } catch (Exception e) {
                LogUtil.i(QPbocActivity.class, "读取日志出现异常 = " + e.getMessage());
                detailLog = null;
            }
            LogUtil.i(QPbocActivity.class, "detailLog = " + detailLog);
            if (detailLog == null) {
                LogUtil.i(QPbocActivity.class, "log is null ....");
                break;
            }
            logList.add(detailLog);
        }
        LogUtil.i(QPbocActivity.class, "end getLastTenDetailInquiryInfo()");
        return logList;
    }

    /**
     * Runs the same log read on a named background thread. The returned list is not kept, so only
     * the log output remains.
     */
    private void startReadDetailLogThread() {
        new Thread("startReadDetailLogThread") {
            @Override
            public void run() {
                LogUtil.i(getClass(), "startReadDetailLogThread");
                getLastTenDetailInquiryInfo();
            }
        }.start();
    }

    /**
     * Runs the contactless flow on the calling thread and reports mostly through callbacks. For
     * non-query types, DoPreProc is not called here, except on the -70001 retry below.
     * Terminal-process and QPbocTrans results other than the expected ones are stored and sent to
     * QpbocGo.
     */
    public void DoQPbocFlowWithoutHandler() {
    	LogUtil.i(QPbocActivity.class, "DoQPbocFlowWithoutHandler");
        PosAccessoryManager manager = PosAccessoryManager.getDefault();
    	readlog = 0;
        // Balance and detail queries run DoPreProc with amount "0" and select without GPO. Detail
        // (281) also switches selection to the log variant through readlog.
        if (mApp.mCurrTran.getType() == 280 || mApp.mCurrTran.getType() == 281) {
                	LogUtil.i(QPbocActivity.class, "查询余额或者明细");
                	gpo = false;
        			if (mPosEmv == null) {
        	            mPosEmv = PosEmvCoreManager.getDefault();
        	            mPosEmv.EmvEnvInit();
        	        }
                	DoPreProc("0");
                	if (mApp.mCurrTran.getType() == 281) {
        				readlog = 1;
        				iLogIndex = 0;
                    }
        } else {
        	gpo = true;
        }

        int iret = DoQpbocTrans();
        LogUtil.i(QPbocActivity.class, "DoQpbocTrans() >>>>>  iret : " + iret);
        String r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length);
        LogUtil.i(QPbocActivity.class, "DoQpbocTrans   QPbocGetTerminalTransAttr() " + r);
        // The codes are mapped as follows: -5 and -7 report 65292, -9 reports 1001, and every
        // other nonzero value reports 771, so -2, -3, -4 and -6 are not handed off on this path.
        // IccEject and PiccClose follow the report.
        if (iret != 0) {
			// -70001 can only come from EmvCreateAppList here. While ifQSupport is set, the flow is
			// redone with ifQSupport false, which makes DoPreProc enable PICC as well, this time
			// with the transaction amount.
			if (iret == -70001 && GlobalTransData.getInstance().ifQSupport) {
				LogUtil.i(QPbocActivity.class, "支持借贷记，重新走流程");
				GlobalTransData.getInstance().ifQSupport = false;

				DoPreProc(mApp.mCurrTran.getAmt());
				// The recursion goes at most one level deeper. ifQSupport is now false, so a
				// second -70001 falls through to the 771 report.
				DoQPbocFlowWithoutHandler();
				return;
			}
			Intent intent = new Intent();
			int code;
            if (iret == -5 || iret == -7) {
                intent.putExtra("state", "PBOC");
                code = 65292;
            }else if (iret == -9) {
				LogUtil.i(QPbocActivity.class, "外卡，请刷卡支付");
				intent.putExtra("state", "PBOC");
				code = 1001;
			} else {
            	intent.putExtra("state", "PBOC");
				code = 771;
            }
            intent.putExtra("code", code);

			PbocCallbackHandler.getInstence().notifyResult(0, intent);
        	SpFunctions s = new SpFunctions();
			s.IccEject();
			s.PiccClose();

            return;
        }

        // Query types skip this block and go to step 9 at the end; every other type returns from
        // inside it.
        if (mApp.mCurrTran.getType() != 280 && mApp.mCurrTran.getType() != 281) {
			int ret = mPosEmv.QPbocTerminalProcess();
			r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(),
					mPosEmv.QPbocGetTerminalTransAttr().length);
			LogUtil.i(QPbocActivity.class, "DoQpbocTrans   QPbocGetTerminalTransAttr() " + r);
			LogUtil.i(QPbocActivity.class, "QPbocTerminalProcess() >>>>>  iret : " + ret);
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        } catch (Exception e) {
	          	e.printStackTrace();
	        }
			if (ret != -70008) {
				mApp.mCurrTran.setQpbocStep(4);
				mApp.mCurrTran.setQpbocRet(ret);
				int iSendMsg = mApp.mCurrTran.getQpbocStep();
				getHandler().sendEmptyMessage(iSendMsg);
				return;
			}

			ret = mPosEmv.QPbocTrans();
			r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(),
					mPosEmv.QPbocGetTerminalTransAttr().length);
			LogUtil.i(QPbocActivity.class, "QPbocTrans   QPbocGetTerminalTransAttr() " + r);
			LogUtil.i(QPbocActivity.class, "QPbocTrans() >>>>>  iret : " + ret);
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
	          	e.printStackTrace();
	        }

			if (ret != 1) {
				LogUtil.i(QPbocActivity.class, "QPbocTrans() >>>>>  Msg.AC_TC");
				mApp.mCurrTran.setQpbocStep(9);
				mApp.mCurrTran.setQpbocRet(ret);
				int iSendMsg = mApp.mCurrTran.getQpbocStep();
				getHandler().sendEmptyMessage(iSendMsg);
				return;
			}

			LogUtil.i(QPbocActivity.class, "准备终端认证QPbocDoCvm");
			// Only an exception stops the flow here, with result -9 and code 65283; the returned
			// CVM code is ignored.
			try {
				mPosEmv.QPbocDoCvm();
			} catch (Exception e) {
				LogUtil.i(QPbocActivity.class, "QPbocDoCvm() >>>>>  出错");
				mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("发生错误,交易终止", "An error occurred and the transaction terminated"));
				mApp.mCurrTran.setIcResultRsp(-9);

				Intent intent = new Intent();
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 65283);
				PbocCallbackHandler.getInstence().notifyResult(0, intent);

				return;
			}
			ret = mPosEmv.QPbocReadRecordData();
			LogUtil.i(QPbocActivity.class, "QPbocReadRecordData() >>>>>  iret : " + ret);
			try{
                ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
               	e.printStackTrace();
	        }

			// 80 and 81 become -2 and -3; -33 reports 65298 and keeps its value. All three are
			// then stored with step 0, followed by IccEject and PiccClose, without posting to
			// QpbocGo. -70004 and other values beep twice, report 65283 or 65282, close and
			// return.
			if (ret != 0) {
				switch (ret) {
					case 80:
						ret = -2;
						break;
					case 81:
						ret = -3;
						break;
					case -70004: {//ic卡在黑名单
                        manager.setBeep(true, 1500,500);
						try {
							Thread.currentThread().sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        manager.setBeep(true, 1500,500);
						mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("该卡被列入黑名单", "The card was blacklisted"));
						mApp.mCurrTran.setIcResultRsp(-1);

						Intent intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65283);
						PbocCallbackHandler.getInstence().notifyResult(0, intent);
						SpFunctions s = new SpFunctions();
						s.IccEject();
						s.PiccClose();
						return;
					}
					case -33: {
						LogUtil.i(QPbocActivity.class, "QPbocReadRecordData() >>>>>闪卡错误返回");
						Intent intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65298);
						PbocCallbackHandler.getInstence().notifyResult(0, intent);
						break;
					}
					default: {
						mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易失败", "Transaction failure"));
						mApp.mCurrTran.setIcResultRsp(-1);
						manager.setBeep(true, 1500,500);
						try {
							Thread.currentThread().sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.setBeep(true, 1500,500);
						SpFunctions s = new SpFunctions();
						s.IccEject();
						s.PiccClose();
						Intent intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65282);
						PbocCallbackHandler.getInstence().notifyResult(0, intent);
						return;
					}
				}

				mApp.mCurrTran.setQpbocRet(ret);
				mApp.mCurrTran.setQpbocStep(0);
				SpFunctions s = new SpFunctions();
				s.IccEject();
				s.PiccClose();
				return;
			}

			// When tag 9F74 is present, the exception-file flag in the terminal info is switched
			// on before EmvCheckException. A -70004 result from it stops the flow with the
			// blacklist handling and code 65283.
			if(mPosEmv.EmvGetTlvData((short) 0x9F74) != null) {
				PosTermInfo posTermInfo = mPosEmv.EmvGetTermInfo();
				posTermInfo.bExceptionFile = 1;
				mPosEmv.EmvSetTermInfo(posTermInfo);
				if (mPosEmv.EmvCheckException() == -70004) {
					manager.setBeep(true, 1500,500);
					try {
						Thread.currentThread().sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					manager.setBeep(true, 1500,500);
					mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("该卡被列入黑名单", "The card was blacklisted"));
					mApp.mCurrTran.setIcResultRsp(-1);

					SpFunctions s = new SpFunctions();
					s.IccEject();
					s.PiccClose();

					Intent intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 65283);
					PbocCallbackHandler.getInstence().notifyResult(0, intent);

					return;
                }
			}

			// A single beep precedes Fdda; the double beep is used only for failures.
			manager.setBeep(true, 1500,500);

            ret = mPosEmv.QPbocFdda();
            LogUtil.i(QPbocActivity.class, "QPbocFdda() >>>>>  iret : " + ret);
            try {
				ServiceManager.getInstence().getPboc().setLastErrCode(ret);
            } catch (Exception e) {
				e.printStackTrace();
            }

            // A nonzero Fdda result reports callback 8 with code 64261 and returns right away,
            // without IccEject, PiccClose or posting a step.
            if (ret != 0) {
            	PbocCallbackHandler.getInstence().notifyResult(8, 64261, null);
            	return;
            }
            // LED-off is scheduled only after Fdda succeeds.
            lcdHandler.postDelayed(runnable, 750);
            long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
            LogUtil.i(QPbocActivity.class, "QPbocGetAvailableOffSpdAmt() >>>>>  " + amt );
            mApp.mCurrTran.setBalance(""+amt);
            if(mPosEmv.EmvGetTlvData((short) 0x9F74) != null) {
                mApp.mCurrTran.setbEcBusiness(true);
            }else
            {
                mApp.mCurrTran.setbEcBusiness(false);
            }

			byte[] tmp;
			String strtrack2;
			// The card number is taken from tag 5A's hex text after AppUtil.removeTailF. Without
			// the tag, the stored number is cleared.
			tmp = mPosEmv.EmvGetTlvData(0x5A);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				strtrack2 = AppUtil.removeTailF(strtrack2);
				mApp.mCurrTran.setCardNumber(strtrack2);
			} else {
				mApp.mCurrTran.setCardNumber(null);
			}

			// CardseqNo
			tmp = mPosEmv.EmvGetTlvData(0x5F34);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(tmp, 0, tmp.length));
			} else {
				mApp.mCurrTran.setCardSeqNo(null);
			}

			// CardExpDate
			tmp = mPosEmv.EmvGetTlvData(0x5F24);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
			}

			if (mApp.mCurrTran.getCreditCode() == null) {
				mApp.mCurrTran.setCreditCode("CUP");
			}

            // Stores result 0 and the success text before the result Intent is built. Callers
            // polling mCurrTran therefore see success even if building the Intent throws.
            mApp.mCurrTran.setQpbocRet(0);
            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易成功", "A successful deal"));
            mApp.mCurrTran.setIcResultRsp(0);

            // Each detail tag is optional and becomes a null extra when missing, as in
            // TOSENDFINALREQ.
            tmp = mPosEmv.EmvGetTlvData(0x95);
            String strTVR = null;
            if (tmp != null) {
                strTVR = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData(0x9B);
            String strTSI = null;
            if (tmp != null) {
                strTSI = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F26);
            String strTC = null;
            if (tmp != null) {
                strTC = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData(0x84);
            String strAID = null;
            if (tmp != null) {
                strAID = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F36);
            String strATC = null;
            if (tmp != null) {
                strATC = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData(0x50);
            String APP_LABEL = null;
            if (tmp != null) {
                try {
                    APP_LABEL = new String(tmp, "GBK");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0xFF21);
            String APN = null;
            if (tmp != null) {
                try {
                    APN = new String(tmp, "GBK");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F10);
            String IAD = null;
            if (tmp != null) {
                IAD = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData(0x82);
            String AIP = null;
            if (tmp != null) {
                AIP = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData(0x5F34);
            String CSN = null;
            if (tmp != null) {
                CSN = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F37);
            String UnprNum = null;
            if (tmp != null) {
                UnprNum = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F34);
            String CVMR = null;
            if (tmp != null) {
                CVMR = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

            tmp = mPosEmv.EmvGetTlvData((short) 0x9F33);
            String TERMCap = null;
            if (tmp != null) {
                TERMCap = BCDHelper.bcdToString(tmp, 0, tmp.length);
            }

    		Intent intent = new Intent();
            intent.putExtra("TC", strTC);
            intent.putExtra("TVR", strTVR);
            intent.putExtra("AID", strAID);
            intent.putExtra("ATC", strATC);
            intent.putExtra("TSI", strTSI);
            intent.putExtra("APP_LABEL", APP_LABEL);
            intent.putExtra("APN", APN);
            intent.putExtra("IAD", IAD);
            intent.putExtra("AIP", AIP);
            intent.putExtra("CSN", CSN);
            intent.putExtra("Unpr Num", UnprNum);
            intent.putExtra("CVMR", CVMR);
            intent.putExtra("Term Cap", TERMCap);

            LogUtil.e(QPbocActivity.class, "TC" + strTC);
            LogUtil.e(QPbocActivity.class, "TVR" + strTVR);
            LogUtil.e(QPbocActivity.class, "AID" + strAID);
            LogUtil.e(QPbocActivity.class, "ATC" + strATC);
            LogUtil.e(QPbocActivity.class, "TSI" + strTSI);
            LogUtil.e(QPbocActivity.class, "APP_LABEL" + APP_LABEL);
            LogUtil.e(QPbocActivity.class, "APN" + APN);
            LogUtil.e(QPbocActivity.class, "IAD" + IAD);
            LogUtil.e(QPbocActivity.class, "AIP" + AIP);
            LogUtil.e(QPbocActivity.class, "CSN" + CSN);
            LogUtil.e(QPbocActivity.class, "Unpr Num" + UnprNum);
            LogUtil.e(QPbocActivity.class, "CVMR" + CVMR);
            LogUtil.e(QPbocActivity.class, "Term Cap" + TERMCap);

			// Builds field 55 here because setScriptData on the next lines reads mSendField[55].
			// On this success path the script data therefore carries field 55, not an issuer
			// script.
			setF55_BILL();

			OutputPBOCResult output = new OutputPBOCResult(intent);
			LogUtil.e(QPbocActivity.class, "电子现金交易成功");

			output.setScriptData(BCDHelper.bcdToString(mApp.mSendField[55].content, 0, mApp.mSendField[55].contentLen));
			output.setResult(0);
			LogUtil.e(QPbocActivity.class, "setResult(0)");
			// Only the first 8 bytes of tag 9F26 become the TC data.
			output.setTCData(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData((short) 0x9F26), 0, 8));
			byte[] revers55 = setReverseF55();
			// The reversal TLV is expanded to ASCII hex, two characters per byte. A TVR-only
			// result (95, 05 and five bytes, 7 bytes in all) becomes 14 characters.
			byte[] dst = new byte[revers55.length * 2];
			BCDASCII.fromBCDToASCII(revers55, 0, dst, 0, dst.length, true);
			output.setReversalData(new String(dst, 0, dst.length));
			LogUtil.e(QPbocActivity.class, "setReversalData");

			// The success outcome is sent on callback 8 with code 513. No BEGINTEST is posted, so
			// the device is not released and no LED reset happens on this path.
			PbocCallbackHandler.getInstence().notifyResult(8, 513, output.getIntent());
			return;
		}

        mApp.mCurrTran.setQpbocStep(9);
        mApp.mCurrTran.setQpbocRet(iret);
        int iSendMsg = mApp.mCurrTran.getQpbocStep();
        getHandler().sendEmptyMessage(iSendMsg);
    }

    /**
     * Same sequence as the no-argument flow, but it stores the step and result on mCurrTran and
     * returns without posting to QpbocGo. The caller must read getQpbocStep and getQpbocRet and
     * dispatch them. It neither changes gpo nor retries on -70001.
     */
    public void DoQPbocFlowWithoutHandler(Activity activity) {
        PosAccessoryManager manager = PosAccessoryManager.getDefault();
    	readlog = 0;
        // Query preprocessing runs only for types 280 and 281, as in the no-argument flow. gpo is
        // not touched, so selection follows the value the last flow set.
        if (mApp.mCurrTran.getType() == 280 || mApp.mCurrTran.getType() == 281) {
			if (mPosEmv == null) {
	            mPosEmv = PosEmvCoreManager.getDefault();
	            mPosEmv.EmvEnvInit();
	        }
	    	DoPreProc("0");
			if (mApp.mCurrTran.getType() == 281) {
				readlog = 1;
				iLogIndex = 0;
			}
		}

        int iret = DoQpbocTrans();
        LogUtil.i(QPbocActivity.class, "DoQpbocTrans() >>>>>  iret : " + iret);
        if (iret != 0) {
        	// -4 is stored without a step change and without IccEject or PiccClose. Other nonzero
        	// codes are stored with step 0, followed by IccEject and PiccClose.
        	if (iret == -4) {
        		mApp.mCurrTran.setQpbocRet(-4);
        		return;
        	}
        	mApp.mCurrTran.setQpbocRet(iret);
            mApp.mCurrTran.setQpbocStep(0);
            SpFunctions s = new SpFunctions();
			s.IccEject();
			s.PiccClose();
            return;
        }

        if (mApp.mCurrTran.getType() != 280 && mApp.mCurrTran.getType() != 281) {
			int ret = mPosEmv.QPbocTerminalProcess();
			LogUtil.i(QPbocActivity.class, "QPbocTerminalProcess() >>>>>  iret : " + ret);
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        } catch (Exception e) {
	          	e.printStackTrace();
	        }
			if (ret != -70008) {
				mApp.mCurrTran.setQpbocStep(4);
				mApp.mCurrTran.setQpbocRet(ret);
				return;
			}

			ret = mPosEmv.QPbocTrans();
			LogUtil.i(QPbocActivity.class, "QPbocTrans() >>>>>  iret : " + ret);
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
	          	e.printStackTrace();
	        }
			if (ret != 1) {
				mApp.mCurrTran.setQpbocStep(9);
				mApp.mCurrTran.setQpbocRet(ret);
				return;
			}

			try {
				mPosEmv.QPbocDoCvm();
			} catch (Exception e) {
				mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("发生错误,交易终止", "An error occurred and the transaction terminated"));
				mApp.mCurrTran.setIcResultRsp(-9);

				Intent intent = new Intent();
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 65283);
				PbocCallbackHandler.getInstence().notifyResult(0, intent);
				return;
			}
			ret = mPosEmv.QPbocReadRecordData();
			try{
                ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
               	e.printStackTrace();
	        }

			if (ret != 0) {
				// Unlike the no-argument flow, -70004 and the default only set the result text,
				// then close, with no callback. -33 has no case of its own, so it takes the
				// default failure path.
				switch (ret) {
					case 80:
						ret = -2;
						break;
					case 81:
						ret = -3;
						break;
					case -70004: {//ic卡在黑名单
                        manager.setBeep(true, 1500,500);
						try {
							Thread.currentThread().sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        manager.setBeep(true, 1500,500);
						mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("该卡被列入黑名单", "The card was blacklisted"));
						mApp.mCurrTran.setIcResultRsp(-1);
						SpFunctions s = new SpFunctions();
						s.IccEject();
						s.PiccClose();
						return;
					}
					default: {
						mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易失败", "Transaction failure"));
						mApp.mCurrTran.setIcResultRsp(-1);
						manager.setBeep(true, 1500,500);
						try {
							Thread.currentThread().sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.setBeep(true, 1500,500);
						SpFunctions s = new SpFunctions();
						s.IccEject();
						s.PiccClose();
						return;
					}
				}

				mApp.mCurrTran.setQpbocRet(ret);
				mApp.mCurrTran.setQpbocStep(0);
				SpFunctions s = new SpFunctions();
				s.IccEject();
				s.PiccClose();
				return;
			}

			// The same exception-file check as the no-argument flow, but a blacklist result only
			// sets the result text and closes; nothing is reported on a callback.
			if(mPosEmv.EmvGetTlvData((short) 0x9F74) != null) {
				PosTermInfo posTermInfo = mPosEmv.EmvGetTermInfo();
				posTermInfo.bExceptionFile = 1;
				mPosEmv.EmvSetTermInfo(posTermInfo);
				if (mPosEmv.EmvCheckException() == -70004) {
					manager.setBeep(true, 1500,500);
					try {
						Thread.currentThread().sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					manager.setBeep(true, 1500,500);
					mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("该卡被列入黑名单", "The card was blacklisted"));
					mApp.mCurrTran.setIcResultRsp(-1);

					SpFunctions s = new SpFunctions();
					s.IccEject();
					s.PiccClose();
					return;
                }
			}

			manager.setBeep(true, 1500,500);

            ret = mPosEmv.QPbocFdda();
            try {
				ServiceManager.getInstence().getPboc().setLastErrCode(ret);
            } catch (Exception e) {
				e.printStackTrace();
            }

            if (ret != 0) {
                lcdHandler.postDelayed(runnable, 750);
            	mApp.mCurrTran.setQpbocStep(5);
            	mApp.mCurrTran.setQpbocRet(ret);
                SpFunctions s = new SpFunctions();
    			s.IccEject();
    			s.PiccClose();
            	return;
            }
            lcdHandler.postDelayed(runnable, 750);
            long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
            mApp.mCurrTran.setBalance(""+amt);
            if(mPosEmv.EmvGetTlvData((short) 0x9F74) != null) {
                mApp.mCurrTran.setbEcBusiness(true);
            }else
            {
                mApp.mCurrTran.setbEcBusiness(false);
            }

			byte[] tmp;
			String strtrack2;
			tmp = mPosEmv.EmvGetTlvData(0x5A);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				strtrack2 = AppUtil.removeTailF(strtrack2);
				mApp.mCurrTran.setCardNumber(strtrack2);
			} else {
				mApp.mCurrTran.setCardNumber(null);
			}

			// CardseqNo
			tmp = mPosEmv.EmvGetTlvData(0x5F34);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(tmp, 0, tmp.length));
			} else {
				mApp.mCurrTran.setCardSeqNo(null);
			}

			// CardExpDate
			tmp = mPosEmv.EmvGetTlvData(0x5F24);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
			}

			if (mApp.mCurrTran.getCreditCode() == null) {
				mApp.mCurrTran.setCreditCode("CUP");
			}

		    // Type 283 is not finished here. It stores step 21 (TOREADYTOONLINE) with result 0 for
		    // the caller to dispatch to the online data build.
		    if(mApp.mCurrTran.getType() == 283){
                mApp.mCurrTran.setQpbocStep(21);
                mApp.mCurrTran.setQpbocRet(0 );
				SpFunctions s = new SpFunctions();
				s.IccEject();
				s.PiccClose();
				return;
            }

            // Every other type ends as an offline success with result 0; the result Intent and
            // field 55 are not built here.
            mApp.mCurrTran.setQpbocRet(0);
            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("交易成功", "A successful deal"));
            mApp.mCurrTran.setIcResultRsp(0);
            SpFunctions s = new SpFunctions();
			s.IccEject();
			s.PiccClose();
			return;
		}

        // Reached only by query types, which the caller then dispatches as step 9.
        mApp.mCurrTran.setQpbocStep(9);
        mApp.mCurrTran.setQpbocRet(iret);
    }

    /**
     * Reads card identity without finishing a payment. It preprocesses with amount "0", selects,
     * runs terminal process and QPbocTrans, then QPbocReadPanByReadRecord, and copies the card
     * fields into mCurrTran and outputCardInfoData. It returns the selection code, -1 when
     * terminal process gives anything but -70008 or QPbocTrans gives -70001 or -9, and otherwise
     * 0.
     */
    public int DoQPbocSimpleFlow() {
        outputCardInfoData = new OutputCardInfoData(new Intent());
        int iret;
        int ret;
        readlog = 0;

		// Runs for every type. Query types then run DoPreProc a second time after gpo is set to
		// false.
		DoPreProc("0");
		if (mApp.mCurrTran.getType() == 280 || mApp.mCurrTran.getType() == 281) {
			LogUtil.i(QPbocActivity.class, "简易流程查询余额或者明细");

			gpo = false;
			if (mPosEmv == null) {
	            mPosEmv = PosEmvCoreManager.getDefault();
	            mPosEmv.EmvEnvInit();
	        }
	    	DoPreProc("0");
			if (mApp.mCurrTran.getType() == 281) {
				readlog = 1;
				iLogIndex = 0;
            }
		} else {
			gpo = true;
		}

		iret = DoQpbocTrans();

		if (iret != 0) {
			return iret;
		}

		if (mApp.mCurrTran.getType() != 280 && mApp.mCurrTran.getType() != 281) {
			ret = mPosEmv.QPbocTerminalProcess();
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
	          	e.printStackTrace();
	        }
			if (ret != -70008) {
				return -1;
			}

			ret = mPosEmv.QPbocTrans();
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
	          	e.printStackTrace();
	        }
			if (ret == -70001 || ret == -9) {
				return -1;
			}
			// The record-read result only goes to setLastErrCode; the card fields are read
			// whatever it returns.
			ret = mPosEmv.QPbocReadPanByReadRecord();
			try{
               	ServiceManager.getInstence().getPboc().setLastErrCode(ret);
	        }catch (Exception e) {
	          	e.printStackTrace();
	        }
			// PAN
			byte[] tmp;
			String strtrack2;
			tmp = mPosEmv.EmvGetTlvData(0x5A);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				strtrack2 = AppUtil.removeTailF(strtrack2);
				mApp.mCurrTran.setCardNumber(strtrack2);
				outputCardInfoData.setPAN(strtrack2);
				outputCardInfoData.setMaskedPAN(DoCardInfoHelper.formatCardNum(strtrack2, true));
			}

			// track2
			tmp = mPosEmv.EmvGetTlvData(0x57);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				mApp.mCurrTran.setTrack2(BCDHelper.bcdToString(tmp, 0, tmp.length).getBytes());
				outputCardInfoData.setTrack(BCDHelper.bcdToString(tmp, 0, tmp.length));
				// As in OFFLINETOLINESEL, the card number becomes the text before "D", replacing
				// the 5A value. A track without "D" throws here, and this method has no catch for
				// it.
				String panString = strtrack2.substring(0, strtrack2.indexOf("D"));
                mApp.mCurrTran.setCardNumber(panString);
			} else {
                mApp.mCurrTran.setCardNumber(null);
            }

			// CardseqNo
			tmp = mPosEmv.EmvGetTlvData(0x5F34);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(tmp, 0, tmp.length));
				outputCardInfoData.setCardSN(BCDHelper.bcdToString(tmp, 0, tmp.length));
			} else {
				mApp.mCurrTran.setCardSeqNo(null);
				outputCardInfoData.setCardSN(null);
			}

			if (mApp.mCurrTran.getCreditCode() == null) {
				mApp.mCurrTran.setCreditCode("CUP");
			}

			// ExpiredDate
			tmp = mPosEmv.EmvGetTlvData(0x5F24);
			if (tmp != null) {
				strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
				LogUtil.e(QPbocActivity.class, " " + strtrack2);
				mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
				outputCardInfoData.setExpiredDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
			}
			return 0;
		}

		// Query types post step 9 to QpbocGo and return 0, whatever happens there.
		mApp.mCurrTran.setQpbocStep(9);
		mApp.mCurrTran.setQpbocRet(iret);
		int iSendMsg = mApp.mCurrTran.getQpbocStep();
		getHandler().sendEmptyMessage(iSendMsg);
		return 0;
    }

    /**
     * Same identity read as the no-argument version, but without the query branch and without
     * filling outputCardInfoData. readlog is reset, while gpo keeps the value the last flow gave
     * it.
     */
    public int DoQPbocSimpleFlow(Activity activity) {
        readlog = 0;

        DoPreProc("0");

        int iret = DoQpbocTrans();
        if (iret != 0) {
            return iret;
        }

        // This version runs terminal process for every type, including 280 and 281.
        int ret = mPosEmv.QPbocTerminalProcess();
        try{
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (ret != -70008) {
            return -1;
        }
        ret = mPosEmv.QPbocTrans();
        try{
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (ret == -70001 || ret == -9) {
            return -1;
        }

        ret = mPosEmv.QPbocReadPanByReadRecord();
        try{
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // PAN
        byte[] tmp;
        String strtrack2;
        tmp = mPosEmv.EmvGetTlvData(0x5A);
        if (tmp != null) {
            strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
            strtrack2 = AppUtil.removeTailF(strtrack2);
            mApp.mCurrTran.setCardNumber(strtrack2);
        }

        // track2
        tmp = mPosEmv.EmvGetTlvData(0x57);
        if (tmp != null) {
            strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
            mApp.mCurrTran.setTrack2(BCDHelper.bcdToString(tmp, 0, tmp.length).getBytes());
            // Without "D" in the track text, substring(0, -1) throws out of this method.
            String panString = strtrack2.substring(0, strtrack2.indexOf("D"));
            mApp.mCurrTran.setCardNumber(panString);
        } else {
            mApp.mCurrTran.setCardNumber(null);
        }

        // CardseqNo
        tmp = mPosEmv.EmvGetTlvData(0x5F34);
        if (tmp != null) {
            strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
            LogUtil.e(QPbocActivity.class, " " + strtrack2);
            mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(tmp, 0, tmp.length));
        } else {
            mApp.mCurrTran.setCardSeqNo(null);
        }

        if (mApp.mCurrTran.getCreditCode() == null) {
            mApp.mCurrTran.setCreditCode("CUP");
        }

        // ExpiredDate
        tmp = mPosEmv.EmvGetTlvData(0x5F24);
        if (tmp != null) {
            strtrack2 = BCDHelper.bcdToString(tmp, 0, tmp.length);
            LogUtil.e(QPbocActivity.class, " " + strtrack2);
            mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
        }

        // The QPbocReadPanByReadRecord result does not affect the return value; 0 comes back even
        // when that read failed.
        return 0;
    }

    /**
     * Sets up the EMV core for a contactless transaction and runs pre-processing with strAmt. It
     * returns 0 when EmvPreProc returns 0, and -1 otherwise. The flows call it before
     * DoQpbocTrans.
     */
    public int DoPreProc(String strAmt) {
        LogUtil.i(QPbocActivity.class, "DoPreProc>>>>>>  strAmt :" + strAmt);

        mPosEmv.EmvSetTransChannel(4);

        PosEmvCoreManager posEmvCoreManager;
        int posEmvCoreEan;

        // ifQSupport true enables QPBOC only; false adds PICC. The no-argument flow clears the
        // flag and calls this again when list creation returns -70001.
        if (GlobalTransData.getInstance().ifQSupport) {
            posEmvCoreManager = mPosEmv;
            posEmvCoreEan = PosEmvCoreManager.SUPPORT_QPBOC;
            posEmvCoreManager.EmvSetTermFunc(posEmvCoreEan);
        } else {
            posEmvCoreManager = mPosEmv;
            posEmvCoreEan = PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_PICC;
            posEmvCoreManager.EmvSetTermFunc(posEmvCoreEan);
        }

        mApp.mTran.setTradeWayBtn(false);

        int type = mApp.mCurrTran.getType();
        LogUtil.i(QPbocActivity.class, "mApp.mCurrTran.getType() = " + type);
        // Only type 258 changes the transaction attributes. Each branch reads the attributes,
        // changes bits and writes them back, so the other bits keep their values.
        if (mApp.mCurrTran.getType() == 258) {
            if (mApp.mCurrTran.isbSupportEc()) {
                LogUtil.i(QPbocActivity.class, "不强制联机");
                // Clears the top bit of byte 1 (0xC0 becomes 0x40) and replaces the terminal
                // functions set above with QPBOC plus ICC.
                byte[] attr = mPosEmv.QPbocGetTerminalTransAttr();
                attr[1] &= 0x7f;
                mPosEmv.QPbocSetTerminalTransAttr(attr);
                mPosEmv.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_ICC);
            } else {
                LogUtil.i(QPbocActivity.class, "强制联机");
                String r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(),
                        mPosEmv.QPbocGetTerminalTransAttr().length);
                LogUtil.i(QPbocActivity.class, "mPosEmv.QPbocGetTerminalTransAttr() " + r);
                mApp.mCurrTran.setType(258);
                // ORs 0x36 into byte 0 and 0x80 into byte 1, so zero bytes become 0x36 and 0x80.
                byte[] attr = mPosEmv.QPbocGetTerminalTransAttr();
                attr[0] = (byte) (attr[0] | 0x36);
                attr[1] = (byte) (attr[1] | 0x80);
                mPosEmv.QPbocSetTerminalTransAttr(attr);
            }
        }

        // The transaction type in the terminal info is forced to 0x02 for every call.
        PosTermInfo term = mPosEmv.EmvGetTermInfo();
        term.bTransType = 0x02;
        mPosEmv.EmvSetTermInfo(term);

        PosEmvParam mPosEmvPara = mPosEmv.EmvGetTermPara();

        // Without electronic-cash support, bit 0x40 is set in ExCapability[3] and Capability[1]
        // becomes 0xE9. 0xE9 already has bit 0x20, so the OR that follows leaves it at 0xE9.
        if (!mApp.mCurrTran.isbSupportEc()) {
            mPosEmvPara.ExCapability[3] |= 0x40;
            mPosEmvPara.Capability[1] = (byte) 0xE9;
            mPosEmvPara.Capability[1] |= 0x20;
        }

        // The parameter changes above reach the core only through EmvSetTermPara inside this try.
        // If the charset lookup throws, none of them are written.
        String name = mApp.mTerm.getMerchantName();
        try {
            byte[] nameBytes = name.getBytes("gb2312");
            // MerchName is filled with spaces and then overwritten from offset 0 with the GB2312
            // bytes, so a shorter name is space-padded. A null name, or one longer than the array,
            // throws an unchecked exception that this catch does not cover.
            Arrays.fill(mPosEmvPara.MerchName, " ".getBytes("gb2312")[0]);
            System.arraycopy(nameBytes, 0, mPosEmvPara.MerchName, 0, nameBytes.length);

            LogUtil.i(getClass(), "设置商户信息" +" "+ " name:" + name);
            mPosEmv.EmvSetTermPara(mPosEmvPara);

            PosEmvParam para = mPosEmv.EmvGetTermPara();
            LogUtil.i(getClass(), "emv内核参数:" + para.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The same amount string goes to EmvInputAmt and EmvPreProc; the query flows pass "0".
        mPosEmv.EmvInputAmt(strAmt, null);
        if (0 == mPosEmv.EmvPreProc(strAmt)) {
            String r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length);
            LogUtil.i(QPbocActivity.class, "mPosEmv.QPbocGetTerminalTransAttr() " + r);
            return 0;
        }

        LogUtil.i(QPbocActivity.class, "mPosEmv.EmvPreProc(strAmt) 失败");
        return -1;
    }

    /**
     * Builds the application list and selects an application, folding core codes into a small set.
     * 0 means success and -70001 passes through from list creation. 80/81 become -2/-3, and other
     * list failures -4. -9 means no ready app has the A000000333 prefix, or selection threw.
     * Selection results -70022, -70004 and -70001 become -5, -6 and -7.
     */
    public int DoQpbocTrans() {
        // TVR and TSI are reset to zero text so that values from a previous transaction are not
        // reported if this one fails.
        mApp.mCurrTran.setTvr("0000000000");
        mApp.mCurrTran.setTsi("0000");

        LogUtil.e(QPbocActivity.class, "DoQpbocTrans>>>>>");
        int ret = mPosEmv.EmvCreateAppList(readlog);
        LogUtil.e(QPbocActivity.class, "EmvCreateAppList[ret]: " + ret);
        try{
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Passed through unchanged so the no-argument flow can tell list-creation -70001 apart
        // from the selection -70001, which becomes -7.
        if (ret == -70001) {
            return -70001;
        }

        if (ret != 0) {
            if (ret == 80) {
                return -2;
            }
            if (ret == 81) {
                return -3;
            }
            return -4;
        }

        // Only -1 and -9 stop selection. A null ready list gives 0 and selection goes on.
        int selRet = doAppSel();
        if (selRet == -9) {
            Log.e(TESTTAG, "外卡");
            return -9;
        }
        if (selRet == -1) {
            Log.e(TESTTAG, "选择应用出错");
            return -4;
        }

        LogUtil.e(QPbocActivity.class, "goto EmvSelect App");
        String r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length);
        LogUtil.i(QPbocActivity.class, "EmvCreateAppList   QPbocGetTerminalTransAttr() " + r);

        int selectRet;
        try {
            // Three selection calls: without GPO for queries, with GPO for payments, and the log
            // variant when readlog is 1. readlog wins over gpo.
            if (readlog == 0) {
                if (!gpo) {
                    LogUtil.i(getClass(), "无读取log无GPO选择应用");
                    selectRet = mPosEmv.PiccSelectAppNoGPO(0);
                } else {
                    LogUtil.i(getClass(), "无读取log有GPO选择应用");
                    selectRet = mPosEmv.EmvSelectApp(0, 0);
                }
            } else {
                LogUtil.i(getClass(), "有读取log有GPO选择应用");
                selectRet = mPosEmv.EmvSelectAppForLog(0, 1, 0);
            }
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", 65282);
            PbocCallbackHandler.getInstence().notifyResult(0, intent);
            return -9;
        }

        try{
            ServiceManager.getInstence().getPboc().setLastErrCode(selectRet);
        }catch (Exception e) {
            e.printStackTrace();
        }

        r = BCDHelper.hex2DebugHexString(mPosEmv.QPbocGetTerminalTransAttr(), mPosEmv.QPbocGetTerminalTransAttr().length);
        LogUtil.i(QPbocActivity.class, "EmvSelectApp   QPbocGetTerminalTransAttr() " + r);
        LogUtil.e(QPbocActivity.class, "EmvSelect App[ret]:" + selectRet);

        try{
            // Tag 9F68 is read only for logging, and any exception from it is ignored.
            byte[] status = ServiceManager.getInstence().getCard().EmvGetData(0x9F68);
            if(status != null){
                LogUtil.e(getClass(), "[9f68]:"+BCDHelper.hex2DebugHexString(status, status.length));
            }else{
                LogUtil.e(getClass(), "[9f68]:"+"null");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Selection results are checked in this order; any code not listed, other than 0, becomes
        // -4.
        if (selectRet == 80) {
            return -2;
        }
        if (selectRet == 81) {
            return -3;
        }
        if (selectRet == -70022) {
            return -5;
        }
        if (selectRet == -70004) {
            return -6;
        }
        if (selectRet == -70001) {
            return -7;
        }
        if (selectRet != 0) {
            return -4;
        }
        return 0;
    }

    /**
     * Returns -1, with result text, when the core lists no apps. It returns -9 when a ready list
     * exists but no entry starts with the A000000333 prefix. Otherwise it returns 0, which
     * includes a null ready list.
     */
    public int doAppSel(){
        int appnum = mPosEmv.EmvGetAppListNum();
        Log.d(TESTTAG, "appnum = " + appnum);
        if (appnum == 0) {
            Log.e(TESTTAG, "no app in Applist");
            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("应用列表不存在", "The application list does not exist"));
            return -1;
        }
        int aid_offset = -1;
        PosEmvAppList[] emvCoreReadyAppList = mPosEmv.EmvGetReadyAppList();
        String strAid;
        if (null != emvCoreReadyAppList) {
            Log.d(TESTTAG, "EMV_APPLIST-------1");
            for (int i = 0; i < emvCoreReadyAppList.length; i++) {
                // Compares the first 5 AID bytes as 10 hex characters, so any AID that starts with
                // that prefix matches.
                strAid = BCDHelper.bcdToString(emvCoreReadyAppList[i].AID, 0, 5);
                Log.d(TESTTAG, "strAid = " + strAid);
                if ("A000000333".equals(strAid)) {
                    Log.d(TESTTAG, "EMV_APPLIST(i = " + i + ")");

                    aid_offset = i;

                }
            }
            if (-1 == aid_offset) {
                Log.e(TESTTAG, "外卡");
                return -9;
            }
        }
        return 0;
    }

    /**
     * Copies card data from the core into mCurrTran and a fresh outputCardInfoData, then returns
     * that object's Intent. Unlike the flows, it does not store the sequence number on mCurrTran.
     */
    public Intent getRFCardInfo() {
        byte[] tlv;
        String strtrack2;

        outputCardInfoData = new OutputCardInfoData(new Intent());

        tlv = mPosEmv.EmvGetTlvData(0x5A);
        if (tlv != null) {
            strtrack2 = BCDHelper.bcdToString(tlv, 0, tlv.length);
            strtrack2 = AppUtil.removeTailF(strtrack2);
            mApp.mCurrTran.setCardNumber(strtrack2);
            outputCardInfoData.setPAN(strtrack2);
            outputCardInfoData.setMaskedPAN(DoCardInfoHelper.formatCardNum(strtrack2, true));
        }

        // track2
        tlv = mPosEmv.EmvGetTlvData(0x57);
        if (tlv != null) {
            strtrack2 = BCDHelper.bcdToString(tlv, 0, tlv.length);
            mApp.mCurrTran.setTrack2(BCDHelper.bcdToString(tlv, 0, tlv.length).getBytes());
            outputCardInfoData.setTrack(BCDHelper.bcdToString(tlv, 0, tlv.length));
            // The card number becomes the text before "D", replacing the 5A value; a track without
            // "D" throws out of this method.
            String panString = strtrack2.substring(0, strtrack2.indexOf("D"));
            mApp.mCurrTran.setCardNumber(panString);
        } else {
            mApp.mCurrTran.setCardNumber(null);
        }

        // CardseqNo
        tlv = mPosEmv.EmvGetTlvData(0x5F34);
        if (tlv != null) {
            strtrack2 = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.e(QPbocActivity.class, " " + strtrack2);
            outputCardInfoData.setCardSN(BCDHelper.bcdToString(tlv, 0, tlv.length));

        } else {
            outputCardInfoData.setCardSN(null);

        }

        if(mApp.mCurrTran.getCreditCode() == null){
            mApp.mCurrTran.setCreditCode("CUP");
        }

        // CardExpDate
        tlv = mPosEmv.EmvGetTlvData(0x5F24);
        if (tlv != null) {
            strtrack2 = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.e(QPbocActivity.class, " " + strtrack2);
            mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(tlv, 0, tlv.length));
            outputCardInfoData.setExpiredDate(BCDHelper.bcdToString(tlv, 0, tlv.length));
        }

        return outputCardInfoData.getIntent();
    }

    /**
     * Finishes after the online reply. It sets the result text from the available offline amount
     * and fills an OutputPBOCResult that wraps respData. It then releases the device, sets the
     * LEDs off, and double-beeps when the result is negative.
     */
    public void doAfterOnlineProcess(Intent respData) {
        LogUtil.e(QPbocActivity.class, "TOSENDFINALREQ");

        long amt = mPosEmv.QPbocGetAvailableOffSpdAmt();
        if (amt != -1L) {
            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("可用脱机消余额:" + amt/100.00 + "元", "The unbalance can be used offline:" + amt/100.00 + "yuan"));
            mApp.mCurrTran.setIcResultRsp(0);
        } else {
            mApp.mCurrTran.setIcResult(LanguageUtils.getInstanse().getLanguageString("获取可用脱机消余额失败", "Obtain the available offline cancellation balance failed"));
            mApp.mCurrTran.setIcResultRsp(-1);
        }

        OutputPBOCResult output = new OutputPBOCResult(respData);
        output.setResult(0);
        // The balance is written as the amount text even when it is -1, with currency "156".
        output.setECBalance("156", Long.toString(amt));
        output.setTCData(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData((short) 0x9F26), 0, 8));
        // Requires an issuer script on the transaction, since its length is read directly.
        output.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(), 0,
                mApp.mCurrTran.getIssuerScript().length));
        RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
        byte[] revers55 = setReverseF55();
        byte[] dst = new byte[revers55.length * 2];
        BCDASCII.fromBCDToASCII(revers55, 0, dst, 0, dst.length, true);
        output.setReversalData(new String(dst, 0, dst.length));
        // The device is released only after every tag read above, because the result fields are
        // read from the core.
        mPosEmv.EmvDevRelease();
        PosAccessoryManager.getDefault().setLed(240, false);
        if (mApp.mCurrTran.getIcResultRsp() < 0) {
            PosAccessoryManager manager = PosAccessoryManager.getDefault();
            manager.setBeep(true, 1500, 500);
            try {
                Thread.currentThread().sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.setBeep(true, 1500, 500);
        }
    }

    /**
     * Walks a TLV byte string only to log each element, and always returns 0. Each parse result is
     * read as tag, value offset and value length. If TLVParse reports offset 3 and length 2, the
     * next element starts at 5.
     */
    public int parseF55(byte[] data) {
        short[] resultTLV = null;

        LogUtil.i(getClass(), "parseF55 ..");
        LogUtil.i(getClass(), "F55 len = " + data.length);

        for (int i = 0; i < data.length; ) {
            resultTLV = AppUtil.TLVParse(data, i);
            // stop on an unparsable element instead of retrying the same offset forever
            if (resultTLV == null || resultTLV.length != 3 || data.length < resultTLV[1] + resultTLV[2])
                break;
            // Copies the value bytes out only to print them as hex.
            byte[] t = new byte[resultTLV[2]];
            System.arraycopy(data, resultTLV[1], t, 0, resultTLV[2]);

            LogUtil.i(getClass(), "TLVParse [" + StringUtil.toHexString(AppUtil.shortToByte2(resultTLV[0]), false) + "][" + resultTLV[2] + "][" + StringUtil.toHexString(t) + "]");
            // Moves to the byte just past the value. The break above stops the walk when the parse
            // fails or the value would run past the end of the data.
            i = resultTLV[1] + resultTLV[2];
        }

        return 0;
    }

    /**
     * Builds field 55 in a 256-byte buffer with tags in a fixed order. It stores the trimmed copy
     * in mSendField[55] (isSet, content, contentLen). For types not listed, it returns -1 and
     * leaves the field untouched.
     */
    public int setF55_BILL() {
        LogUtil.i(QPbocActivity.class, "setF55_BILL...");
        byte[] result = new byte[256];
        int result_len = 0;

        int funType = mApp.mCurrTran.getType();
        LogUtil.i(QPbocActivity.class, "funType = " + funType);

        // Only these transaction types get field 55; the query types 280 and 281 are not among
        // them.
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

        String PosMode = String.valueOf(mPosEmv);
        LogUtil.i(QPbocActivity.class, " %%%%     mPosEmv : " + PosMode);

        // Each TLVAppend writes at result_len and returns the new length, which the next call
        // uses. Keeping the calls in this order decides the tag order in the field.
        byte[] tlv = mPosEmv.EmvGetTlvData((short) 0x9F26);//AppCrypto
        if (tlv != null) {
            String strTlv = BCDHelper.hex2DebugHexString(tlv, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F26[appCryp]:" + strTlv);
            result_len = AppUtil.TLVAppend((short) 0x9F26, tlv, 0, result, result_len, 8);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F10);//IAD
        byte[] iad = tlv;
        if (tlv != null) {
            String strTlv = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F10[IAD]:" + strTlv);
            result_len = AppUtil.TLVAppend((short) 0x9F10, tlv, 0, result, result_len, tlv.length);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F27);//CID
        if (tlv != null) {
            String strTlv = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "1>>>>0x9F27[CID]:" + strTlv);
            result_len = AppUtil.TLVAppend((short) 0x9F27, tlv, 0, result, result_len, 1);
        } else if (iad != null) {
            // derive the CID from the cryptogram type in the IAD
            byte[] cid = new byte[]{transCID(iad[4])};
            // Reads the fifth IAD byte, so an IAD shorter than 5 bytes throws. For example, 0x90
            // gives CID 0x40 through transCID.
            String CID = BCDHelper.bcdToString(cid, 0, cid.length);
            LogUtil.i(QPbocActivity.class, "2>>>>0x9F27[CID]:" + CID);
            result_len = AppUtil.TLVAppend((short) 0x9F27, cid, 0, result, result_len, 1);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F37);//unpredictable number
        if (tlv != null) {
            String unpredable = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F37[unpredNum]:" + unpredable);
            result_len = AppUtil.TLVAppend((short) 0x9F37, tlv, 0, result, result_len, 4);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F36);//ATC
        if (tlv != null) {
            String tempStr = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F36[ATC]:" + tempStr);
            result_len = AppUtil.TLVAppend((short) 0x9F36, tlv, 0, result, result_len, 2);
        }

        tlv = mPosEmv.EmvGetTlvData(0x95);//TVR
        if (tlv != null) {
            String TVR = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x95[TVR]:" + TVR);
            result_len = AppUtil.TLVAppend((short) 0x95, tlv, 0, result, result_len, 5);
        }

        tlv = mPosEmv.EmvGetTlvData(0x9A);//Transaction Data(YYMMDD)
        if (tlv != null) {
            String strTlv = BCDHelper.hex2DebugHexString(tlv, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9A[transDate]: " + strTlv);
            result_len = AppUtil.TLVAppend((short) 0x9A, tlv, 0, result, result_len, 3);
        }

        tlv = mPosEmv.EmvGetTlvData(0x9C);//Transaction Type
        if (tlv != null) {
            String tranType = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9C[transType]:" + tranType);
            result_len = AppUtil.TLVAppend((short) 0x9C, tlv, 0, result, result_len, 1);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F02);//amount
        // A missing 9F02 leaves the amount out of field 55.
        if (tlv == null) {
            LogUtil.i(QPbocActivity.class, "0x9F02 is null");
            tlv = "000000".getBytes();
        } else {
            String tranAmount = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F02[transAmount]:" + tranAmount);
            result_len = AppUtil.TLVAppend((short) 0x9F02, tlv, 0, result, result_len, 6);
        }

        tlv = mPosEmv.EmvGetTlvData(0x5F2A);//货币代码
        if (tlv != null) {
            String featCurType = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x5F2A[currencyCode]:" + featCurType);
            result_len = AppUtil.TLVAppend((short) 0x5F2A, tlv, 0, result, result_len, 2);
        }

        tlv = mPosEmv.EmvGetTlvData(0x82);//AIP
        if (tlv != null) {
            String appInter = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x82[appInter]:" + appInter);
            result_len = AppUtil.TLVAppend((short) 0x82, tlv, 0, result, result_len, 2);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F1A);//terminal country code
        if (tlv != null) {
            String customId = BCDHelper.bcdToString(tlv, 0, tlv.length);
            LogUtil.i(QPbocActivity.class, "0x9F1A[terCounCode]:" + customId);
            result_len = AppUtil.TLVAppend((short) 0x9F1A, tlv, 0, result, result_len, 2);
        }

        // 9F03 is always appended; when the core lacks it, six zero bytes are used.
        tlv = mPosEmv.EmvGetTlvData((short) 0x9F03);//other amount
        if (tlv == null) {
            tlv = new byte[6];
        }
        String otherAmount = BCDHelper.bcdToString(tlv, 0, tlv.length);
        LogUtil.i(QPbocActivity.class, "0x9F03[amountOther]:" + otherAmount);
        result_len = AppUtil.TLVAppend((short) 0x9F03, tlv, 0, result, result_len, 6);

        // 9F33 is appended without a presence check, unlike the tags above.
        tlv = mPosEmv.EmvGetTlvData((short) 0x9F33);
        String termCap = BCDHelper.bcdToString(tlv, 0, tlv.length);
        LogUtil.i(QPbocActivity.class, "0x9F33[terCapab]:" + termCap);
        result_len = AppUtil.TLVAppend((short) 0x9F33, tlv, 0, result, result_len, 3);

        // The electronic-cash flag set by the Fdda paths picks the tag list. Both lists share
        // 9F1E, 84, 9F09, 9F41, 9F34, 9F35 and 9F63. Only the electronic-cash list adds 9F74 and
        // 8A; only the other list adds 91, 71, 72 and DF31.
        if (mApp.mCurrTran.isbEcBusiness()) {//电子现金
            LogUtil.i(QPbocActivity.class, "获取电子现金快速支付TAG");
            tlv = mPosEmv.EmvGetTlvData((short) 0x9F1E);
            if (tlv != null) {
                String imFace = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F1E[DataOut]:" + imFace);
                result_len = AppUtil.TLVAppend((short) 0x9F1E, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x84);
            if (tlv != null) {
                String appName = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x84[DataOut]:" + appName);
                result_len = AppUtil.TLVAppend((short) 0x84, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F09);
            if (tlv != null) {
                String appVersion = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F09[DataOut]:" + appVersion);
                result_len = AppUtil.TLVAppend((short) 0x9F09, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F41);
            if (tlv != null) {
                String transCount = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F41[DataOut]:" + transCount);
                result_len = AppUtil.TLVAppend((short) 0x9F41, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F34);
            if (tlv != null) {
                String authMethod = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F34[DataOut]:" + authMethod);
                result_len = AppUtil.TLVAppend((short) 0x9F34, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F35);
            if (tlv != null) {
                String termType = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F35[DataOut]:" + termType);
                result_len = AppUtil.TLVAppend((short) 0x9F35, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F74);
            if (tlv != null) {
                String Lue = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F74[DataOut]:" + Lue);
                result_len = AppUtil.TLVAppend((short) 0x9F74, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F63);
            if (tlv != null) {
                String iDnum = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F63[DataOut]:" + iDnum);
                result_len = AppUtil.TLVAppend((short) 0x9F63, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x8A);
            if (tlv != null) {
                String authCode = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x8A[authResCode]:" + authCode);
                result_len = AppUtil.TLVAppend((short) 0x8A, tlv, 0, result, result_len, 2);
            }else{
                // When the core has no 8A, the fixed two-character value "Y1" is appended.
                result_len = AppUtil.TLVAppend((short) 0x8A, "Y1".getBytes(), 0, result, result_len, 2);
            }

        } else {//借贷记
            tlv = mPosEmv.EmvGetTlvData((short) 0x9F34);
            if (tlv != null) {
                String cvmResult = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F34[DataOut]:" + cvmResult);
                result_len = AppUtil.TLVAppend((short) 0x9F34, tlv, 0, result, result_len, tlv.length);
            } else {
            	// 9F34 is always present in the non-electronic-cash field, as three zero bytes
            	// when missing.
            	result_len = AppUtil.TLVAppend((short) 0x9F34, new byte[3], 0, result, result_len, 3);
            }
            tlv = mPosEmv.EmvGetTlvData((short) 0x9F35);
            if (tlv != null) {
                String termType = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F35[DataOut]:" + termType);
                result_len = AppUtil.TLVAppend((short) 0x9F35, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F1E);
            if (tlv != null) {
                String ifd_number = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F1E[DataOut]:" + ifd_number);
                result_len = AppUtil.TLVAppend((short) 0x9F1E, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x84);
            if (tlv != null) {
                String app_name_type = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x84[DataOut]:" + app_name_type);
                result_len = AppUtil.TLVAppend((short) 0x84, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F09);
            if (tlv != null) {
                String app_aid = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F09[DataOut]:" + app_aid);
                result_len = AppUtil.TLVAppend((short) 0x9F09, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F41);
            if (tlv != null) {
                String bank_pk_check_num = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F41[DataOut]:" + bank_pk_check_num);
                result_len = AppUtil.TLVAppend((short) 0x9F41, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x91);
            if (tlv != null) {
                String request_msg = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x91[DataOut]:" + request_msg);
                result_len = AppUtil.TLVAppend((short) 0x91, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x71);
            if (tlv != null) {
                String bank_special_1 = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x71[DataOut]:" + bank_special_1);
                result_len = AppUtil.TLVAppend((short) 0x71, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData(0x72);
            if (tlv != null) {
                String bank_special_2 = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x72[DataOut]:" + bank_special_2);
                result_len = AppUtil.TLVAppend((short) 0x72, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0xDF31);
            if (tlv != null) {
                String bank_special_3 = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0xDF31[DataOut]:" + bank_special_3);
                result_len = AppUtil.TLVAppend((short) 0xDF31, tlv, 0, result, result_len, tlv.length);
            }

            tlv = mPosEmv.EmvGetTlvData((short) 0x9F63);
            if (tlv != null) {
                String tfUo = BCDHelper.bcdToString(tlv, 0, tlv.length);
                LogUtil.i(QPbocActivity.class, "0x9F63[DataOut]:" + tfUo);
                result_len = AppUtil.TLVAppend((short) 0x9F63, tlv, 0, result, result_len, tlv.length);
            }
        }
        // Copies only the bytes written, so contentLen equals the real field length.
        byte[] Field55 = new byte[result_len];
        System.arraycopy(result, 0, Field55, 0, Field55.length);
        String strF55 = BCDHelper.hex2DebugHexString(Field55,Field55.length);
        LogUtil.i(QPbocActivity.class, "Field55: " + strF55);
        // Parsing only logs the elements; it does not check or change Field55.
        parseF55(Field55);

        // The ARQC case, TOREADYTOONLINE and the offline success path all read these three fields
        // after this call.
        mApp.mSendField[55].isSet = true;
        mApp.mSendField[55].content = Field55;
        mApp.mSendField[55].contentLen = Field55.length;

        return 0;
    }

    /**
     * Maps bits 5-4 of the byte (mask 0x30): 00 to 0x00, 01 to 0x40, 10 to 0x80, 11 to 0x20. For
     * example, 0xA0 & 0x30 = 0x20, shifted right by 4 gives 2, so the result is 0x80. The other
     * bits are ignored.
     */
    public byte transCID(byte acParam) {
        byte cid = 0;
        switch ((acParam & 0x30) >> 4) {
            case 0:
                cid = 0x00;
                break;
            case 1:
                cid = 0x40;
                break;
            case 2:
                cid = (byte) 0x80;
                break;
            case 3:
                cid = 0x20;
        }
        return cid;
    }

    /**
     * Builds print text from tag data; tags the core lacks are left out. flag 1 labels the
     * cryptogram ARQC, and any other flag labels it TC.
     */
    public String getIcBusinessPrintBuf(int flag){
        byte[] tmp;
        String strMsg;
        strMsg = "";
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F26);
        if(null != tmp){
            if(flag == 1){
                strMsg += "ARQC:";
            }else{
                strMsg += "TC:";
            }
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        tmp = mPosEmv.EmvGetTlvData(0x4F);
        if(null != tmp){
            strMsg += "AID:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        // CSN here comes from DF32, not 5F34. When DF32 is missing, "001 " is printed, and no line
        // break follows in either case.
        tmp = mPosEmv.EmvGetTlvData((short) 0xDF32);
        // String.valueOf on a byte array logs its identity, not its bytes.
        String static_data = String.valueOf(tmp);
        LogUtil.i(QPbocActivity.class,"CSN:"+static_data);
        if(null != tmp){
            strMsg += "CSN:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
        }else{
            strMsg += "CSN:";
            strMsg += "001 ";
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F34);
        String cvm = String.valueOf(tmp);
        LogUtil.i(QPbocActivity.class,"CVM:"+cvm);
        if(null != tmp){
            strMsg += "CVM:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F36);
        if(null != tmp){
            // ATC and AIP end with spaces instead of a line break, so the next item prints on the
            // same line.
            strMsg += "ATC:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "  ";
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F37);
        if(null != tmp){
            strMsg += "UNPR NO:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        tmp = mPosEmv.EmvGetTlvData(0x82);
        if(null != tmp){
            strMsg += "AIP:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += " ";
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F33);
        if(null != tmp){
            strMsg += "TermCap:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F10);
        String ddol = String.valueOf(tmp);
        LogUtil.i(QPbocActivity.class,"IAD:"+ddol);
        if(null != tmp){
            strMsg += "IAD:";
            strMsg += BCDHelper.bcdToString(tmp, 0, tmp.length);
            strMsg += "\r\n";
        }
        tmp = mPosEmv.EmvGetTlvData(0x50);
        if(null != tmp){
            try {
                strMsg += "APPLAB:" + new String(tmp, "GBK") + "\r\n";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tmp = mPosEmv.EmvGetTlvData((short) 0x9F12);
        if(null != tmp){
            try {
                strMsg += "APPNAME:" + new String(tmp, "GBK") + "\r\n";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Returns an empty string when none of the tags are present.
        return strMsg;
    }

    /**
     * The flows post stored step numbers here, and outside callers can post steps such as
     * TOSENDFINALREQ.
     */
    public Handler getHandler() {
        return QpbocGo;
    }

    public void setRespData(Intent respData) {
        this.respData = respData;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    /**
     * Replaces the static reference used by every instance. getInstance only sets it when it is
     * null, so it does not undo this.
     */
    public void setPosApplication(GlobalTransData mApp) {
        QPbocActivity.mApp = mApp;
    }

    /**
     * Builds the reversal TLV: the TVR (95) with length 5, then 9F1E and 9F10 when present,
     * trimmed to the bytes written. A TVR alone gives 7 bytes.
     */
    public byte[] setReverseF55() {
        LogUtil.i(QPbocActivity.class, "setReverseF55 ....");

        byte[] result = new byte[256];
        int result_len = 0;
        byte[] tlv;

        tlv = mPosEmv.EmvGetTlvData(0x95);
        // The TVR is appended without a presence check, unlike the two tags that follow.
        result_len = AppUtil.TLVAppend((short) 0x95, tlv, 0, result, result_len, 5);

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F1E);
        if (tlv != null) {
            result_len = AppUtil.TLVAppend((short) 0x9F1E, tlv, 0, result, result_len, tlv.length);
        }

        tlv = mPosEmv.EmvGetTlvData((short) 0x9F10);
        if (tlv != null) {
            result_len = AppUtil.TLVAppend((short) 0x9F10, tlv, 0, result, result_len, tlv.length);
        }

        // Trims the 256-byte buffer to the written length, so callers can use the returned array's
        // length.
        byte[] revers55 = new byte[result_len];
        System.arraycopy(result, 0, revers55, 0, result_len);
        String strTlv = BCDHelper.hex2DebugHexString(revers55, revers55.length);
        LogUtil.i(QPbocActivity.class, "revers55 = " + strTlv);

        return revers55;
    }
}
