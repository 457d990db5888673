/*
 * Holds process-wide constants for the payment app: file locations on external storage and in the
 * app's data directory, card-entry mode bit flags, PBOC flow selectors and integer message codes
 * for the QR-code section. Most members are final. CashCollectionReturnAmt and the BUSI_ flags are
 * plain static fields that any code can reassign at runtime.
 */
package com.tormerix.define;

public class ConstParam {
	
	// 文件存放之
	public static final String SD_Path = "/sdcard/";	// sd卡路径
	public static final String SYSTEM_FONTS_Path = "/system/fonts/";	// system目录中的字体文件路径
	
	// 电子签名的文件存放处
	public static final String BILL_Path = SD_Path+"com.android.cuppos_aidl/sign/sign/";
	// 电子签名的路径
	public static final String BILL_BARCODE_PATH = "/data/data/com.android.cuppos_aidl/sign/sign/kuaiqian.bmp";
	
	
	
	public static final String ASSERT_FONTS_Path = "/sdcard/fonts/";	// sd卡中的字体文件路径
	
	// logo存放地点
	public static final String BILL_LOGO_PATH = "/data/data/com.android.cuppos_aidl/sign/logo.bmp";

	/**
	 * These are fixed absolute paths in the app's private data directory, so changing one moves
	 * where existing saved data is looked for.
	 */
	public static final String ORGPACKETINFO_FILENAME = "/data/data/com.android.cuppos_aidl/orgTradeInfo.dat";
	
	
	public static final String TEMP_FILE_NAME = "/data/data/com.android.cuppos_aidl/tempfile.dat";	// 临时文件地址
	

	
	// 电子签名1存放地点
	public static  final String BILEVELSIGN_PATH_STRING = "/data/data/com.android.cuppos_aidl/sign/bilevelSign/";
	
	
	public static  final String FAIL_UPLOAD_FILENAME = "/data/data/com.android.cuppos_aidl/failUploadOffline.dat";
	public static  final String IC_SCRIPT_RESULT_FILENAME = "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat";
	public static  final String BATCHSEND_FINISH_FILE_NAME = "/data/data/com.android.cuppos_aidl/BatchSendFinishfile.dat";
	
	public static  final String OFFLINE_MAG_FILENAME = "/data/data/com.android.cuppos_aidl/MAGoffline.dat";
	public static  final String OFFLINE_EP_IC_FILENAME = "/data/data/com.android.cuppos_aidl/EPICGoffline.dat";
	public static  final String OFFLINE_DC_IC_FILENAME ="/data/data/com.android.cuppos_aidl/DCICGoffline.dat";
	public static  final String OFFLINE_ELERECEIPTFILENAME = "/data/data/com.android.cuppos_aidl/offlineEleReceipt.dat";
	public static  final String ONLINE_ELERECEIPTFILENAME = "/data/data/com.android.cuppos_aidl/onlineEleReceipt.dat";
	
	public static final String MAIN_VIEW_STATIUS_FILENAME = "/data/data/com.android.cuppos_aidl/status.dat";
	public static final String QUERY_SAVE_FILENAME = "/data/data/com.android.cuppos_aidl/query.dat";
	public static final String REVERSE_SAVE_FILENAME = "/data/data/com.android.cuppos_aidl/reverse.dat";

	/**
	 * This field is not final, so it is shared mutable state: a value written by one caller is
	 * what every later reader sees.
	 */
	public static String CashCollectionReturnAmt = "";

	public static final String OFFLINE_BUSINESS_FILENAME = "/data/data/com.android.cuppos_aidl/offline.dat";		// 离线暂存放的文件路径
	public static final String VIEWINDEX = "viewIndex";
	
	public static final int PBOC_FULL = 0;	// PBOC全流程
	public static final int PBOC_SIMPLE = 1;	// PBOC简单流程
	/**
	 * The card-entry flags are distinct powers of two, so they combine with bitwise OR and are
	 * tested with AND. For example, BUSI_ICC | BUSI_PICC is 6, and 6 & BUSI_MAG is 0. BUSI_NOTDEF,
	 * which is 0, sets no bit.
	 */
	public static int BUSI_NOTDEF = 0;
	public static int BUSI_MAG = 1;	// 使用磁条卡
	public static int BUSI_ICC = 2;	// 使用插卡
	public static int BUSI_PICC = 4;	// 使用非接
	public static int BUSI_EC = 8;	// 使用电子现金
	public static int BUSI_QPBOC = 16;	// 使用闪付
	public static int BUSI_MOBILECARD = 32;	// 使用手机卡
	public static int BUSI_OTHER = 64;	// 使用其他卡
	
	public static final int ibBack=1;//返回

	/**
	 * QPBOC中等待用户拿卡上送联机最后结果
	 */
	public static final int VT_QPBOC_WATING = 110;
	//二维码
	public static final int lyheader = 0;
    /**
     * These message codes take consecutive distinct values from 2 to 11, so each can be matched by
     * value in a switch on an int code.
     */
    public static final int auto_focus = 2;
    public static final int decode = 3;
    public static final int decode_failed = 4;
    public static final int decode_succeeded = 5;
    public static final int encode_failed = 6;
    public static final int encode_succeeded = 7;
    public static final int launch_product_query = 8;
    public static final int quit = 9;
    public static final int restart_preview = 10;
    public static final int return_scan_result = 11;

}
