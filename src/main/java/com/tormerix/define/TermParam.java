/*
 * Keeps the terminal's configuration in one private SharedPreferences file, one key per setting,
 * as plain get/set pairs. Each getter reads its key and returns a hard-coded default when the key
 * is absent; each setter writes through one shared Editor and commits at once, so the next getter
 * on any TermParam instance sees the new value. Beyond plain storage, setTicketSnPlusOne is a
 * read-increment-write counter, getCurrentYear reads the system clock, and setMerchantName also
 * pushes the name into the EMV kernel's terminal parameters before saving it.
 */
package com.tormerix.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;

public class TermParam {

	private static final String TAG = "TermParam";

	/** 终端状态 */
	private static final String TERMINAL_STATUS = "0";
	/**
	 * Each constant's string is the exact key written to the preferences file, so renaming one
	 * orphans values already stored under the old key; the getter then falls back to its default.
	 * A key must also keep one value type: a boolean getter on a key that holds a string throws
	 * ClassCastException.
	 */
	private static final String PROG_VER = "progVer";
	private static final String PROG_REL_DATE = "progRelDate";
	private static final String APP_VER = "appVer";
	private static final String BILL_VERSION_NUM = "BillVersionNum";
	private static final String BATCH_SN = "BatchSn";

	private static final String SEQUENCE_SN = "SequenceSn";

	private static final String APP_UPDATE_FLAG = "appUpdateFlag";
	private static final String KEYALG = "KeyAlg";
	private static final String LOGO_COPY_FLAG = "logocopyflag";

	private static final String INVOICE_NEW_FORMAT = "invoiceNewFormat";
	private static final String DWTMK = "downloadTmk";
	private static final String INVOICE_PRINT_EN = "invoicePrintEnglish";
	private static final String TERM_SEQ_NO = "Terminal seq no";
	private static final String CURRENCY_CODE = "CurrencyCode";
	private static final String MECHANISM_ID = "MechanismId";
	private static final String MACHINE_TYPE = "MachineType";
	private static final String VENDOR_CODE = "VendorCode";
	private static final String MERCHANT_NAME = "MerchantName";
	private static final String MERCHANT_ID = "MerchantID";
	private static final String POSAPPTYPE = "PosAppType";

	private static final String PRINT_LINE_1 = "printline1";
	private static final String PRINT_LINE_2 = "printline2";
	private static final String SUPPORT_PRINT = "supportprint";

	private static final String PRE_AUTH_COMPLETE_REJECT_NEED_INPUT_PW = "preAuthCompleteRejectNeedInputPassword";
	private static final String PRE_AUTH_COMPLETE_REJECT_NEED_CARD = "preAuthCompleteRejectNeedCard";
	private static final String PRE_AUTH_COMPLETE_NEED_INPUT_PW = "preAuthCompleteNeedInputPassword";

	private static final String AUTH_COMPLETE_WAY = "AuthCompleteWay";

	private static final String DEFAULT_TRAN_TYPE_SALE = "defaultTranTypeSale";
	private static final String DEFAULT_SCANNER_TYPE = "defaultScannerType";
	private static final String SALE_REJECT_NEED_CARD = "saleRejectNeedCard";
	private static final String SALE_REJECT_NEED_INPUT_PW = "saleRejectNeedInputPassword";
	private static final String PRE_AUTH_REJECT_NEED_INPUT_PW = "preAuthRejectNeedInputPassword";
	private static final String PRINT_DETAIL = "printdetail";
	private static final String PRINT_CARDHOLERNAME = "printcardholdername";

	private static final String CURRENT_YEAR = "currentYear";

	private static final String INVOICE_TITLE = "invoiceTitle";
	private static final String INVOICE_TITLE_SELECT = "invoiceTitleSelect";

	private static final String XIAOEAUTH = "xiaoeAuth";

	private static final String OFFLINEUPLOADCNT = "offlineUploadCnt";
	private static final String OFFLINEAUTOUPLOADCNT = "offlineAutoUploadCnt";

	private static final String OFFLINEUPLOADWAY = "offlineUpload";

	private static final String IDLE_TIMEOUT_SEC = "IdleTimeoutSec";

	private static final String LOCK_TIMEOUT_SEC = "LockTimeoutSec";

	/**
	 * Defaults are returned only when a key is missing; getters never write them back, so the file
	 * stays empty until a setter runs.
	 */
	private static final String DEFAULT_BATCH_SN = "000001";
	private static final String DEFAULT_SEQUENCE_SN = "000011";
	private static final String DEFAULT_CURRENCY_CODE = "156";
	private static final String DEFAULT_MAX_RETURN_AMOUNT = "1000";
	private static final String DEFAULT_AUTH_COMPLETE_WAY = "2";
	private static final String SUPPORT_SIGN = "supportsign";
	private static final String DEFAULT_IDLE_TIMEOUT_SEC = "30";
	private static final String DEFAULT_LOCK_TIMEOUT_SEC = "60";
	private static final String TICKET_SN = "TicketSn";
	private static final String TERM_ID = "termId";
	private static final String CUSTOMID = "customid";

	private static final String ALL_INPUT_CARD_NUM = "all_input_card_num";
	
	private static final String DEFAULT_TICKET_SN = "000001";
	private static final String MAX_REJECT_AMOUNT = "MaxRejectAmt";


	private static final String PRINT_TITLE_SETTING = "Print title setting";
	private static final String PRINT_TITLE_CONTENT = "Print title content";
	
	private static final String PC_VERSION_NUM = "PCVersionNum";

	/**
	 * Name of the preferences file; every TermParam built from the same Context opens the same
	 * file, so instances share state.
	 */
	private static final String PREFERENCES = "term_file";
	
	private static final String PRINT_SETTLE_DETAILS = "printSettleDetails";

	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * One Editor serves all setters; each setter puts one value and commits it before returning,
	 * so no edit stays pending between calls.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * Opens the file in MODE_PRIVATE and creates the Editor once, so setters do not allocate a new
	 * Editor on each call.
	 */
	public TermParam(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/**
	 * 终端状态
	 */
	public String getTerminalStatus() {
		// The same constant is both the key and the default, so an unset status reads back as "0".
		return mPrefs.getString(TERMINAL_STATUS, TERMINAL_STATUS);
	}

	public void setTerminalStatus(String status) {
		mEditor.putString(TERMINAL_STATUS, status);
		// commit() writes synchronously on the calling thread; apply() would return before the
		// disk write ends.
		mEditor.commit();
	}

	/**
	 * 获取项目版本
	 * 
	 */
	public String getProgVer() {
		return mPrefs.getString(PROG_VER, "140429");
	}

	public void setProgVer(String version) {
		mEditor.putString(PROG_VER, version);
		mEditor.commit();
	}

	/**
	 * 项目发布日期
	 */
	public String getProgRelDate() {
		return mPrefs.getString(PROG_REL_DATE, "140429");
	}

	public void setProgRelDate(String date) {
		mEditor.putString(PROG_REL_DATE, date);
		mEditor.commit();
	}

	/**
	 * 获取app版本
	 * 
	 */
	public String getAPP_VER() {
		return mPrefs.getString(APP_VER, "");
	}

	public void setAPP_VER(String appVer) {
		mEditor.putString(APP_VER, appVer);
		mEditor.commit();
	}

	/**
	 * 小票版本号
	 * 
	 */
	public String getBillVersionNum() {
		return mPrefs.getString(BILL_VERSION_NUM, "V1.1.1");
	}

	public void setBillVersionNum(String version) {
		mEditor.putString(BILL_VERSION_NUM, version);
		mEditor.commit();
	}

	/**
	 * 小票流水号
	 * 
	 */
	public String getTicketSn() {
		// The default is six digits with zero padding, but setTicketSn stores whatever string it
		// gets, with no format check.
		return mPrefs.getString(TICKET_SN, DEFAULT_TICKET_SN);
	}

	public void setTicketSn(String ticket) {
		mEditor.putString(TICKET_SN, ticket);
		mEditor.commit();
	}

	/**
	 * Increments the ticket number and returns the new stored value; the stored value must be a
	 * decimal integer, or parseInt throws NumberFormatException and nothing is written.
	 */
	public String setTicketSnPlusOne() {
		String ticket = getTicketSn();
		// Integer parsing drops zero padding: the default "000001" becomes 1, then 2. At
		// 2147483647 the addition wraps to -2147483648.
		int ticketInt = Integer.parseInt(ticket) + 1;
		// Saved without padding, so from the default "000001" the next read gives "2", not
		// "000002"; callers that need fixed width must pad it themselves.
		mEditor.putString(TICKET_SN, "" + ticketInt);
		mEditor.commit();
		// Reads the value back from the preferences after commit, so the result is the string that
		// was just written.
		return getTicketSn();
	}

	/**
	 * 批次号
	 * 
	 */
	public String getBatchSn() {
		// Batch number is only overwritten through setBatchSn; no method in this class advances
		// it.
		return mPrefs.getString(BATCH_SN, DEFAULT_BATCH_SN);
	}

	public void setBatchSn(String batch) {
		mEditor.putString(BATCH_SN, batch);
		mEditor.commit();
	}

	/**
	 * 获取当前序列号
	 * 
	 */
	public String getSequenceSn() {
		return mPrefs.getString(SEQUENCE_SN, DEFAULT_SEQUENCE_SN);
	}

	public void setSequenceSn(String seq) {
		mEditor.putString(SEQUENCE_SN, seq);
		mEditor.commit();
	}

	/**
	 * 应用更新标志
	 * 
	 */
	public String getAppUpdateFlag() {
		return mPrefs.getString(APP_UPDATE_FLAG, "");
	}

	public void setAppUpdateFlag(String flag) {
		mEditor.putString(APP_UPDATE_FLAG, flag);
		mEditor.commit();
	}

	/**
	 * 获取密钥算法，默认004
	 * 
	 */
	public String getKeyAlg() {
		// Key algorithm is held as an opaque three-character string; this class neither checks nor
		// interprets it.
		return mPrefs.getString(KEYALG, "004");
	}

	public void setKeyAlg(String keyAlg) {
		mEditor.putString(KEYALG, keyAlg);
		mEditor.commit();
	}

	/**
	 * logo标志
	 * 
	 */
	public boolean getLogoCopyFlag() {
		// Unlike most flags here, this one defaults to false when unset.
		return mPrefs.getBoolean(LOGO_COPY_FLAG, false);
	}

	public void setLogoCopyFlag(boolean logoFlag) {
		mEditor.putBoolean(LOGO_COPY_FLAG, logoFlag);
		mEditor.commit();
	}

	/**
	 * 发票是否启用新规则
	 * 
	 */
	public boolean getInvoiceNewFmt() {
		return mPrefs.getBoolean(INVOICE_NEW_FORMAT, true);
	}

	public void setInvoiceNewFmt(boolean flag) {
		mEditor.putBoolean(INVOICE_NEW_FORMAT, flag);
		mEditor.commit();
	}

	/**
	 * 发票打印英文
	 * 
	 */
	public boolean getInvoicePrtEn() {
		return mPrefs.getBoolean(INVOICE_PRINT_EN, true);
	}

	public void setInvoicePrtEn(boolean flag) {
		mEditor.putBoolean(INVOICE_PRINT_EN, flag);
		mEditor.commit();
	}
	
	/**
	 * 是否支持小额签名功能
	 * true：支持小额签名功能
	 * false：不支持小额签名功能
	 */
	 public void setSupportSign(boolean sign)
	 {
	     mEditor.putBoolean(SUPPORT_SIGN, sign);
	     mEditor.commit();
	 }
	 
	 public boolean getSupportSign()
	 {
	     	return mPrefs.getBoolean(SUPPORT_SIGN, true);
	 }

	/**
	 * 下载TMK标志
	 * 
	 */
	public String getDwnTMKFlag() {
		// Download-TMK flag is stored as a string, not a boolean, so callers compare text values
		// such as the default "1".
		return mPrefs.getString(DWTMK, "1");
	}

	public void setDwnTMKFlag(String flag) {
		mEditor.putString(DWTMK, flag);
		mEditor.commit();
	}

	/**
	 * Terminal seq no
	 * 
	 */
	public String getTermSeqNo() {
		// Until setTermSeqNo runs, every terminal reports this same built-in serial string.
		return mPrefs.getString(TERM_SEQ_NO, "WP13391000002771");
	}

	public void setTermSeqNo(String seqNo) {
		mEditor.putString(TERM_SEQ_NO, seqNo);
		mEditor.commit();
	}

	public String getTermId() {
		return mPrefs.getString(TERM_ID, "20151003");
	}

	public void setTermId(String seqNo) {
		mEditor.putString(TERM_ID, seqNo);
		mEditor.commit();
	}
	/**
	 * 
	 * 获取当前年份
	 */
	public String getCurrentYear() {
		// Takes the year from the device clock via Calendar in the default time zone and formats
		// it as a decimal string; it never reads the preferences file.
		Calendar calendar = Calendar.getInstance();
		String year = "" + calendar.get(Calendar.YEAR);
		return year;
	}
	
	public void setCurrentYear(String seqNo) {
		mEditor.putString(CURRENT_YEAR, seqNo);
		mEditor.commit();
	}

	/**
	 * customId
	 * 
	 */
	public String getCustomId() {
		return mPrefs.getString(CUSTOMID, "0000000000");
	}

	public void setCustomId(String seqNo) {
		mEditor.putString(CUSTOMID, seqNo);
		mEditor.commit();
	}

	/**
	 * Currency code
	 * 
	 */
	public String getCurrencyCode() {
		return mPrefs.getString(CURRENCY_CODE, DEFAULT_CURRENCY_CODE);
	}

	public void setCurrencyCode(String curCode) {
		mEditor.putString(CURRENCY_CODE, curCode);
		mEditor.commit();
	}

	/**
	 * Mechanism Id
	 * 
	 */
	public String getMechanismId() {
		return mPrefs.getString(MECHANISM_ID, "");
	}

	public void setMechanismId(String mechId) {
		mEditor.putString(MECHANISM_ID, mechId);
		mEditor.commit();
	}

	/**
	 * Machine type
	 * 
	 */
	public String getMachineType() {
		// The default has trailing spaces that are part of the value, six characters in all;
		// callers get them unless they trim.
		return mPrefs.getString(MACHINE_TYPE, "WP1   ");
	}

	public void setMachineType(String machType) {
		mEditor.putString(MACHINE_TYPE, machType);
		mEditor.commit();
	}

	/**
	 * Vendor code
	 * 
	 */
	public String getVendorCode() {
		// The default is three characters, with one trailing space kept in the value.
		return mPrefs.getString(VENDOR_CODE, "WP ");
	}

	public void setVendorCode(String vendCode) {
		mEditor.putString(VENDOR_CODE, vendCode);
		mEditor.commit();
	}

	/**
	 * Merchant name
	 * 
	 */
	public String getMerchantName() {
		return mPrefs.getString(MERCHANT_NAME, "");
	}

	/**
	 * 设置商户名称同时更改emv参数
	 */
	public void setMerchantName(String merchName) {
		// Gets the shared EMV core manager and initialises its environment before reading terminal
		// parameters, so EmvGetTermPara returns the kernel's current set.
		PosEmvCoreManager emvCoreManager = PosEmvCoreManager.getDefault();
        emvCoreManager.EmvEnvInit();
        PosEmvParam pTermPara =emvCoreManager.EmvGetTermPara();

		byte[] merchNameBytes = null;
		try {
			// GB2312 encodes ASCII as one byte and each Chinese character as two, so a
			// two-character Chinese name takes four bytes in MerchName; a null merchName throws
			// here, before any state changes.
			merchNameBytes = merchName.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Zeroing the whole field first stops a shorter name from keeping the tail of a longer
		// one: replacing "ABCDEF" with "XY" would otherwise leave "XYCDEF".
		Arrays.fill(pTermPara.MerchName, (byte) 0);
		// The encoded name must fit in MerchName; if it is longer, arraycopy throws
		// IndexOutOfBoundsException and neither the EMV parameters nor the preferences are
		// updated.
		System.arraycopy(merchNameBytes, 0, pTermPara.MerchName, 0,merchNameBytes.length);
		// The kernel is updated before the preference is saved, so a failure in the EMV step
		// leaves the stored name unchanged.
		emvCoreManager.EmvSetTermPara(pTermPara);
        
		mEditor.putString(MERCHANT_NAME, merchName);
		mEditor.commit();
	}

	/**
	 * Merchant ID
	 * 
	 */
	public String getMerchantId() {
		// Merchant ID default is a built-in string returned until setMerchantId writes a real one.
		return mPrefs.getString(MERCHANT_ID, "812002510100001");
	}

	public void setMerchantId(String merchantId) {
		mEditor.putString(MERCHANT_ID, merchantId);
		mEditor.commit();
	}

	/**
	 * Posapptype
	 * 
	 */
	public String getPosapptype() {
		return mPrefs.getString(POSAPPTYPE, "60");
	}

	public void setPosAppType(String posAppType) {
		mEditor.putString(POSAPPTYPE, posAppType);
		mEditor.commit();
	}
	
    /**
	 * printline1
	 * 
	 */
    public String getPrintLine1() {
		return mPrefs.getString(PRINT_LINE_1, "");
    }

    public void setPrintLine1(String Line1) {
    	mEditor.putString(PRINT_LINE_1, Line1);
		mEditor.commit();
    }
    
    /**
	 * printline2
	 * 
	 */
    public String getPrintLine2() {
		return mPrefs.getString(PRINT_LINE_2, "");
    }

    public void setPrintLine2(String Line2) {
    	mEditor.putString(PRINT_LINE_2, Line2);
		mEditor.commit();
    }
    
    /**
	 * supportprint
	 * 
	 */
    public boolean getSupportPrint() {
		return mPrefs.getBoolean(SUPPORT_PRINT, true);
    }

    public void setSupportPrint(boolean flag) {
    	mEditor.putBoolean(SUPPORT_PRINT, flag);
		mEditor.commit();
    }

	/**
	 * preAuthCompleteRejectNeedInputPw
	 * 预授权完成撤销需要输入密码
	 */
  public boolean getPreAuthCompleteRejectNeedInputPw() {
		return mPrefs.getBoolean(PRE_AUTH_COMPLETE_REJECT_NEED_INPUT_PW, true);
  }
  public void setPreAuthCompleteRejectNeedInputPw(boolean flag) {
  	mEditor.putBoolean(PRE_AUTH_COMPLETE_REJECT_NEED_INPUT_PW, flag);
		mEditor.commit();
  }

	/**
	 * preAuthCompleteRejectNeedCard
	 * 预授权完成撤销需要插卡
	 */
  public boolean getPreAuthCompleteRejectNeedCard() {
		return mPrefs.getBoolean(PRE_AUTH_COMPLETE_REJECT_NEED_CARD, true);
  }
  public void setPreAuthCompleteRejectNeedCard(boolean flag) {
  	mEditor.putBoolean(PRE_AUTH_COMPLETE_REJECT_NEED_CARD, flag);
		mEditor.commit();
  }

	/**
	 * preAuthCompleteNeedInputPw
	 * 预授权完成需要输入密码
	 */
  public boolean getPreAuthCompleteNeedInputPw() {
		return mPrefs.getBoolean(PRE_AUTH_COMPLETE_NEED_INPUT_PW, true);
  }
  public void setPreAuthCompleteNeedInputPw(boolean flag) {
  	mEditor.putBoolean(PRE_AUTH_COMPLETE_NEED_INPUT_PW, flag);
		mEditor.commit();
  }

	/**
	 * Auth complete way
	 * 
	 */
  public String getAuthCompleteWay() {
		// Default completion way is the string "2" from DEFAULT_AUTH_COMPLETE_WAY; the setter
		// stores any string with no range check.
		return mPrefs.getString(AUTH_COMPLETE_WAY, DEFAULT_AUTH_COMPLETE_WAY);
  }
  public void setAuthCompleteWay(String status) {
  	mEditor.putString(AUTH_COMPLETE_WAY, status);
		mEditor.commit();
  }

	/**
	 * defaultTranTypeSale
	 * 默认交易类型为消费
	 */
  public boolean getDefaultTranTypeSale() {
		return mPrefs.getBoolean(DEFAULT_TRAN_TYPE_SALE, true);
  }
  public void setDefaultTranTypeSale(boolean flag) {
  	mEditor.putBoolean(DEFAULT_TRAN_TYPE_SALE, flag);
		mEditor.commit();
  }

	/**
	 * defaultScannerType
	 * 默认扫码类型
	 */
  public boolean getDefaultScannerType() {
		return mPrefs.getBoolean(DEFAULT_SCANNER_TYPE, true);
  }
  public void setDefaultScannerType(boolean flag) {
  	mEditor.putBoolean(DEFAULT_SCANNER_TYPE, flag);
		mEditor.commit();
  }

	/**
	 * Sale reject need card
	 * 
	 */
  public boolean getSaleRejectNeedCard() {
		return mPrefs.getBoolean(SALE_REJECT_NEED_CARD, true);
  }
  public void setSaleRejectNeedCard(boolean status) {
  	mEditor.putBoolean(SALE_REJECT_NEED_CARD, status);
		mEditor.commit();
  }

	/**
	 * Sale reject need input pw
	 * 
	 */
  public boolean getSaleRejectNeedInputPw() {
		return mPrefs.getBoolean(SALE_REJECT_NEED_INPUT_PW, true);
  }
  public void setSaleRejectNeedInputPw(boolean status) {
  	mEditor.putBoolean(SALE_REJECT_NEED_INPUT_PW, status);
		mEditor.commit();
  }

	/**
	 * Pre auth reject need input pw
	 * 
	 */
  public boolean getPreAuthRejectNeedInputPw() {
		return mPrefs.getBoolean(PRE_AUTH_REJECT_NEED_INPUT_PW, true);
  }
  public void setPreAuthRejectNeedInputPw(boolean status) {
  	mEditor.putBoolean(PRE_AUTH_REJECT_NEED_INPUT_PW, status);
		mEditor.commit();
  }

	/**
	 * printdetail
	 * 
	 */
  public boolean getPrintDetail() {
		return mPrefs.getBoolean(PRINT_DETAIL, true);
  }
  public void setPrintDetail(boolean status) {
  	mEditor.putBoolean(PRINT_DETAIL, status);
		mEditor.commit();
  }
	/**
	 * printcardholdername
	 * 
	 */
  public boolean getPrintCardHolderName() {
		return mPrefs.getBoolean(PRINT_CARDHOLERNAME, true);
  }
  public void setPrintCardHolderName(boolean status) {
  	mEditor.putBoolean(PRINT_CARDHOLERNAME, status);
		mEditor.commit();
  }
  
  /**
	 * invoiceTitleSelect
	 * 
	 */
  public boolean getInvoiceTitleSelect() {
		return mPrefs.getBoolean(INVOICE_TITLE_SELECT, true);
  }
  public void setInvoiceTitleSelect(boolean invoice) {
  	mEditor.putBoolean(INVOICE_TITLE_SELECT, invoice);
		mEditor.commit();
  }
  
  /**
	 * xiaoeAuth
	 * 
	 */
  public boolean getSupportXiaoEAuth() {
    return mPrefs.getBoolean(XIAOEAUTH, true);
  }
  public void setSupportXiaoEAuth(boolean pop) {
  	mEditor.putBoolean(XIAOEAUTH, pop);
		mEditor.commit();
  }
  
  /**
	 * offlineUpload
	 *离线交易联网后补上送
	 */
  public boolean getSupportFollowNextOnline() {
    return mPrefs.getBoolean(OFFLINEUPLOADWAY, true);
  }
  public void setSupportFollowNextOnline(boolean pop) {
  	mEditor.putBoolean(OFFLINEUPLOADWAY, pop);
		mEditor.commit();
  }
  
  /**
	 * offlineUploadCnt
	 * 联网后上送离线交易流水的笔数
	 */
  public String getOfflineUploadCnt() {
    // Upload counts are kept as strings, "3" and "10" by default; setters accept any text, so
    // callers that parse them must handle non-numeric values.
    return mPrefs.getString(OFFLINEUPLOADCNT, "3");
  }
  public void setOfflineUploadCnt(String pop) {
  	mEditor.putString(OFFLINEUPLOADCNT, pop);
		mEditor.commit();
  }
  
  /**
	 * offlineAutoUploadCnt
	 * 自动上传流水的笔数
	 */
  public String getOfflineAutoUploadCnt() {
    return mPrefs.getString(OFFLINEAUTOUPLOADCNT, "10");
  }
  public void setOfflineAutoUploadCnt(String pop) {
  	mEditor.putString(OFFLINEAUTOUPLOADCNT, pop);
		mEditor.commit();
  }
  
  /**
	 * Idle Timeout Sec
	 * 默认30秒
	 */
    public String getIdleTimeoutSec() {
		// Timeouts are seconds held as strings, 30 for idle and 60 for lock by default; nothing
		// here converts or bounds them.
		return mPrefs.getString(IDLE_TIMEOUT_SEC, DEFAULT_IDLE_TIMEOUT_SEC);
    }

    public void setIdleTimeoutSec(String timeoutSec) {
		mEditor.putString(IDLE_TIMEOUT_SEC, timeoutSec);
		mEditor.commit();
    }
 /**
	 * Lock Timeout Sec
	 * 默认60秒
	 */
    public String getLockTimeoutSec() {
		return mPrefs.getString(LOCK_TIMEOUT_SEC, DEFAULT_LOCK_TIMEOUT_SEC);
    }

    public void setLockTimeoutSec(String timeoutSec) {
		mEditor.putString(LOCK_TIMEOUT_SEC, timeoutSec);
		mEditor.commit();
    }

    
	/**
	 * 最大退货金额
	 * 
	 */
	public String getMaxRejectAmt() {
		// Stored under "MaxRejectAmt" with the default from DEFAULT_MAX_RETURN_AMOUNT, "1000"; no
		// unit or bounds are applied here.
		return mPrefs.getString(MAX_REJECT_AMOUNT, DEFAULT_MAX_RETURN_AMOUNT);
	}

	public void setMaxRejectAmt(String amount) {
		mEditor.putString(MAX_REJECT_AMOUNT, amount);
		mEditor.commit();
	}

    public boolean getAllInputCardNum()
    {
        // Defaults to false, like the logo and print-title flags.
        return mPrefs.getBoolean(ALL_INPUT_CARD_NUM, false);
    }
    public void setAllInputCardNum(boolean allinput)
    {
        mEditor.putBoolean(ALL_INPUT_CARD_NUM, allinput);
        mEditor.commit();
    }

	 public void setPrintTitleSetting(boolean status) {
	    	// The key for this flag and for the title content contains spaces; keys are exact
	    	// strings, so spacing must not change.
	    	mEditor.putBoolean(PRINT_TITLE_SETTING, status);
			mEditor.commit();
	 }

	 
	 public boolean getPrintTitleSetting() {
		return mPrefs.getBoolean(PRINT_TITLE_SETTING, false);
	 }

	 public void setPrintTitleContent(String str) {
	    	mEditor.putString(PRINT_TITLE_CONTENT, str);
			mEditor.commit();
	 }

	 
	 public String getPrintTitleContent() {
		// Title text defaults to "POS" and is stored as given, with no length limit.
		return mPrefs.getString(PRINT_TITLE_CONTENT, "POS");
	 }
	 
	 public String getPCVersionNum() {
			// Default is the same string as the bill version default, but the two are stored under
			// separate keys and change separately.
			return mPrefs.getString(PC_VERSION_NUM, "V1.1.1");
		}

	public void setPCVersionNum(String version) {
		mEditor.putString(PC_VERSION_NUM, version);
		mEditor.commit();
	}
	
	public boolean getPrtReportSettle()
    {
        // Backed by the key "printSettleDetails", which differs from the method name; an unset
        // flag reads as true.
        return mPrefs.getBoolean(PRINT_SETTLE_DETAILS, true);
    }
    public void setPrtReportSettle(boolean isPrtSettle)
    {
        mEditor.putBoolean(PRINT_SETTLE_DETAILS, isPrtSettle);
        mEditor.commit();
    }

}
