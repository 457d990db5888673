/*
 * Holds one shared instance that creates and hands out the device Binder objects (beeper, device
 * info, LED, PBOC, PIN pad, printer, scan, card, GPS, serial port). init must run first: it stores
 * the Android context, starts the language, log, verification and global-data singletons, records
 * app and device version strings in GlobalTransData, creates every Binder still null, and only
 * then sets the flag that every getter checks. Until that flag is set each getter throws
 * AidlServiceException; afterwards it returns the cached Binder or builds one with the stored
 * context. The verify methods pass tagged strings to DataVerify, two of them gated by a 0/1 flag.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.exception.AidlServiceException;
import com.tormerix.interfaces.OnInitListener;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.verify.DataVerify;
import com.pos.sdk.accessory.PosAccessoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * androidContext is inherited from BaseService and is assigned only by init, so every Binder built
 * here receives whatever context init stored.
 */
public class ServiceManager extends BaseService {
    private static final String TAG = "ServiceManager";

    /**
     * System property name under which init publishes VERSION through AppUtil.setProp.
     */
    private static final String PROPTAG = "sys.pos.main_sdk_version";
    /**
     * This library's own version; init copies it into vData.sdkVersion and the property, unlike
     * SDK_VERSION, which is read from the device.
     */
    public static final String VERSION = "2.0.19";

    /**
     * The single instance, created on the first getInstence call; the private constructor keeps
     * other code from making a second one.
     */
    private static ServiceManager instence = null;
    /**
     * Filled by init from PosAccessoryManager version type 5 (logged as VERSION_TYPE_SDK); stays
     * empty until init has run.
     */
    public String SDK_VERSION = "";
    /**
     * Each Binder field stays null until init, forceinit or its getter creates it, and the getters
     * return the cached object, so all callers share one Binder per device.
     */
    private BeeperBinder beep = null;
    private DeviceInfoBinder deviceinfo = null;
    private LEDBinder led = null;
    private PBOCBinder pboc = null;
    private PinpadBinder pinpad = null;
    private PrinterBinder printer = null;
    private ScanBinder scan = null;
    private CardBinder card = null;
    private GPSBinder gps = null;
    private SerialPortBinder serialPort = null;
    /**
     * Set true only as the last step of init; every getter throws while it is false.
     */
    private boolean bInitDevice = false;
    /**
     * Only stored and returned by its accessor pair; nothing in this class reads it.
     */
    private boolean isLibExist = false;
    /**
     * 0 lets verifyData and verifyPrint forward to DataVerify, 1 turns both into no-ops;
     * setVerifyFlag keeps it to these two values.
     */
    private int VerifyFlag = 0;

    @JavascriptInterface
    public static ServiceManager getInstence() {
        if (instence == null) {
            instence = new ServiceManager();
        }
        return instence;
    }

    private ServiceManager() {
    }

    /**
     * Turns a dotted version string into three bytes; split takes a regex, so the dot is escaped,
     * since a bare dot would match every character. Example: "2.0.19" splits into three parts and
     * becomes {2, 0, 19}.
     */
    private byte[] getVersionCodes(String versionStr) {
        byte[] versionS = new byte[3];
        LogUtil.i(ServiceManager.class, "getVersionCodes:" + versionStr);
        LogUtil.i(ServiceManager.class, "getVersionCodes:version.split().length" + versionStr.split("\\.").length);
        String[] versionArrayStrings = versionStr.split("\\.");
        LogUtil.i(ServiceManager.class, "getVersionCodes:versionArrayStrings.length" + versionArrayStrings.length);
        // Fewer than three parts, such as "2.0", stops here with a localized AidlServiceException;
        // parts beyond the third are logged but not parsed.
        if (versionArrayStrings.length < 3) {
            throw new AidlServiceException(
                    LanguageUtils.getInstanse().getLanguageString("\u7248\u672c\u53f7\u5f02\u5e38", "Version number exception"));
        }
        for (int i = 0; i < versionArrayStrings.length; i++) {
            LogUtil.i(ServiceManager.class, "\u83b7\u53d6\u7248\u672c\u53f7\u5b57\u7b26\u4e32\u6570\u7ec4" + i + ": " + versionArrayStrings[i]);
        }
        // Byte.parseByte accepts only decimal values from -128 to 127, so "2.0.200" throws
        // NumberFormatException on the third part.
        versionS[0] = Byte.parseByte(versionArrayStrings[0]);
        versionS[1] = Byte.parseByte(versionArrayStrings[1]);
        versionS[2] = Byte.parseByte(versionArrayStrings[2]);
        for (int k = 0; k < versionS.length; k++) {
            LogUtil.i(ServiceManager.class, "\u83b7\u53d6\u7248\u672c\u53f7byte\u6570\u7ec4" + k + ": " + versionS[k]);
        }
        return versionS;
    }

    /**
     * Always returns true, so the version check at the top of every getter never throws.
     */
    private boolean ifVersionPerfect() {
        return true;
    }

    /**
     * Reads the SP time through deviceinfo, so deviceinfo must already be built by init or
     * forceinit or this throws NullPointerException.
     */
    private void synchSpTime() {
        Log.d(TAG, "\u83b7\u53d6SP\u65f6\u95f4");
        byte[] tempspTime = deviceinfo.getSpTime();
        Log.d(TAG, "\u83b7\u53d6SP\u65f6\u95f4:" + BCDHelper.hex2DebugHexString(tempspTime, tempspTime.length));
        // The 14-digit system time packs to 7 BCD bytes, two digits each: century, yy, MM, dd, HH,
        // mm, ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final String currTimeString = sdf.format(new Date());
        Log.d(TAG, "\u83b7\u53d6\u7cfb\u7edf\u65f6\u95f4:" + currTimeString);
        byte[] sysTimeByte = BCDHelper.stringToBcd(currTimeString, currTimeString.length());
        // Compare yyMMddHHmm of the system time (BCD, century byte skipped) with the SP time
        if (!BCDHelper.memcmp(tempspTime, 0, sysTimeByte, 1, 5)) {
            Log.d(TAG, "sp\u65f6\u95f4\u4e0e\u7cfb\u7edf\u65f6\u95f4\u4e0d\u5339\u914d\uff0c\u540c\u6b65\uff01");
            // Copies bytes 1 to 5 (yy through mm) into indexes 0 to 4 of the SP array and writes
            // it back; later SP bytes keep their read values, and since the seconds byte is never
            // compared, a difference only in seconds leaves the SP time alone. An SP array shorter
            // than 5 bytes makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(sysTimeByte, 1, tempspTime, 0, 5);
            deviceinfo.setSpTime(tempspTime);
        }
    }

    /**
     * Builds a fresh Binder for each device except card, replacing any cached one, using the
     * stored androidContext; only GPSBinder gets the passed context. It does not set bInitDevice,
     * so the getters still throw until init completes.
     */
    @JavascriptInterface
    public void forceinit(final Context context, final OnInitListener listener) {
        this.beep = new BeeperBinder(androidContext);
        this.deviceinfo = new DeviceInfoBinder(androidContext);
        this.led = new LEDBinder(androidContext);
        this.pinpad = new PinpadBinder(androidContext);
        this.printer = new PrinterBinder(androidContext);
        this.pboc = new PBOCBinder(androidContext);
        this.scan = new ScanBinder(androidContext);
        // A GPSBinder constructor failure is logged and gps keeps its previous value, so the rest
        // still gets built.
        try {
            this.gps = new GPSBinder(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(ServiceManager.class, e.getMessage());
        }
        this.serialPort = new SerialPortBinder(androidContext);
        // The listener is called synchronously on the caller's thread and must not be null; it
        // runs even when GPS construction failed.
        listener.onSucc();
    }

    /**
     * Every getter follows the same order: version check, then init check, then return the cached
     * Binder or build one with the stored context.
     */
    @JavascriptInterface
    public BeeperBinder getBeeper() {
        if (!ifVersionPerfect()) {
            LogUtil.e(ServiceManager.class, "getBeeper \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version! "));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != beep) {
            return beep;
        }
        beep = new BeeperBinder(androidContext);
        return beep;
    }

    @JavascriptInterface
    public DeviceInfoBinder getDeviceinfo() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getDeviceinfo \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != deviceinfo) {
            return deviceinfo;
        }
        deviceinfo = new DeviceInfoBinder(androidContext);
        return deviceinfo;
    }

    @JavascriptInterface
    public LEDBinder getLed() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getLed \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != led) {
            return led;
        }
        led = new LEDBinder(androidContext);
        return led;
    }

    @JavascriptInterface
    public PBOCBinder getPboc() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getPboc \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != pboc) {
            return pboc;
        }
        pboc = new PBOCBinder(androidContext);
        return pboc;
    }

    @JavascriptInterface
    public PinpadBinder getPinpad() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getPinpad \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != pinpad) {
            return pinpad;
        }
        pinpad = new PinpadBinder(androidContext);
        return pinpad;
    }

    @JavascriptInterface
    public PrinterBinder getPrinter() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getPrinter \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != printer) {
            return printer;
        }
        printer = new PrinterBinder(androidContext);
        return printer;
    }

    @JavascriptInterface
    public ScanBinder getScan() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getScan \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != scan) {
            return scan;
        }
        scan = new ScanBinder(androidContext);
        return scan;
    }

    @JavascriptInterface
    public CardBinder getCard() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getCard \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != card) {
            return card;
        }
        card = new CardBinder(androidContext);
        return card;
    }

    @JavascriptInterface
    public GPSBinder getGPS() throws Exception {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getGPS \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!", "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != gps) {
            return gps;
        }
        gps = new GPSBinder(androidContext);
        return gps;
    }

    @JavascriptInterface
    public SerialPortBinder getSerialPort() {
        if (!ifVersionPerfect()) {
            LogUtil.i(ServiceManager.class, "getSerialPort \u7248\u672c\u5f02\u5e38");
            throw new AidlServiceException(
                    LanguageUtils.getInstanse().getLanguageString("service\u7248\u672c\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\u7cfb\u7edf\u7248\u672c!", "Service version exception, please confirm the system version!"));
        }
        if (!bInitDevice) {
            LogUtil.e(ServiceManager.class, "ServiceManager\u672a\u521d\u59cb\u5316!");
            throw new AidlServiceException(LanguageUtils.getInstanse().getLanguageString("ServiceManager\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u5728Application\u4e2d\u8c03\u7528ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if (null != serialPort) {
            return serialPort;
        }
        serialPort = new SerialPortBinder(androidContext);
        return serialPort;
    }

    public boolean getIsLibExist() {
        return isLibExist;
    }

    public void setIsLibExist(boolean Exist) {
        this.isLibExist = Exist;
    }

    /**
     * Values other than 0 and 1 are ignored and the flag keeps its old value; setVerifyFlag(2)
     * after setVerifyFlag(1) leaves it at 1.
     */
    public void setVerifyFlag(int force) {
        if (force == 0 || force == 1) {
            VerifyFlag = force;
        }
    }

    public int getVerifyFlag() {
        return VerifyFlag;
    }

    @JavascriptInterface
    public void init(final Context androidContext) {

        this.androidContext = androidContext;

        // LanguageUtils is initialized before anything can build a localized message, and
        // DataVerify and GlobalTransData before vData fields are written.
        LanguageUtils.getInstanse().init(androidContext);
        LogUtil.openLog();
        DataVerify.getInstance().init();
        GlobalTransData.getInstance().init(androidContext);

        LogUtil.i(ServiceManager.class, "\u51c6\u5907\u83b7\u53d6verifyData\u6570\u636e");
        GlobalTransData.getInstance().vData.sdkVersion = VERSION;
        PackageInfo packInfo = null;
        try {
            // If the package lookup throws NameNotFoundException the trace is printed, the app
            // fields of vData keep whatever they held, and init goes on.
            packInfo = androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), 16384);
            GlobalTransData.getInstance().vData.appVersion = packInfo.versionName;
            GlobalTransData.getInstance().vData.appName = packInfo.applicationInfo.loadLabel(androidContext.getPackageManager()).toString();
            GlobalTransData.getInstance().vData.appPackageName = packInfo.packageName;

            LogUtil.i(getClass(), "App\u7248\u672c\uff1a" + GlobalTransData.getInstance().vData.appVersion);
            LogUtil.i(getClass(), "App\u540d\u79f0\uff1a" + GlobalTransData.getInstance().vData.appName);
            LogUtil.i(getClass(), "App\u5305\u540d\uff1a" + GlobalTransData.getInstance().vData.appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Device version strings are read by numeric type and labelled only in the log text; apart
        // from type 5, kept in SDK_VERSION, and types 3 and 5 reused for apVersion, they are only
        // logged.
        String verSP = PosAccessoryManager.getDefault().getVersion(1);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_SP\u7248\u672c\uff1a" + verSP);
        String verAP = PosAccessoryManager.getDefault().getVersion(3);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_AP\u7248\u672c\uff1a" + verAP);
        String verDSN = PosAccessoryManager.getDefault().getVersion(7);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_DSN\u7248\u672c\uff1a" + verDSN);
        String verDSN2 = PosAccessoryManager.getDefault().getVersion(8);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_DSN2\u7248\u672c\uff1a" + verDSN2);
        String verHW = PosAccessoryManager.getDefault().getVersion(4);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_HW\u7248\u672c\uff1a" + verHW);
        String verKERNEL = PosAccessoryManager.getDefault().getVersion(9);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_KERNEL\u7248\u672c\uff1a" + verKERNEL);
        String verMP = PosAccessoryManager.getDefault().getVersion(2);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_MP\u7248\u672c\uff1a" + verMP);
        String verPSN = PosAccessoryManager.getDefault().getVersion(6);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_PSN\u7248\u672c\uff1a" + verPSN);
        SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
        LogUtil.i(ServiceManager.class, "VERSION_TYPE_SDK\u7248\u672c\uff1a" + SDK_VERSION);
        // Joins the type 3 and type 5 strings with no separator, so "A1" and "S2" give "A1S2".
        GlobalTransData.getInstance().vData.apVersion = PosAccessoryManager.getDefault().getVersion(3) + PosAccessoryManager.getDefault().getVersion(5);
        LogUtil.i(ServiceManager.class, "SDK\u7248\u672c\uff1a" + VERSION);
        // Publishes this library's VERSION under PROPTAG.
        AppUtil.setProp(PROPTAG, VERSION);
        // This local string is only logged; it is not passed to verifyData.
        String verifyData = GlobalTransData.getInstance().vData.toString();
        LogUtil.i(ServiceManager.class, "verifyData\u6570\u636e\uff1a" + verifyData);


        // Only null Binders are created, so a second init or an earlier forceinit keeps existing
        // objects; if a constructor other than GPSBinder throws, init ends before bInitDevice is
        // set.
        if (beep == null) {
            this.beep = new BeeperBinder(this.androidContext);
        }
        if (deviceinfo == null) {
            this.deviceinfo = new DeviceInfoBinder(this.androidContext);
        }
        if (led == null) {
            this.led = new LEDBinder(this.androidContext);
        }
        if (pinpad == null) {
            this.pinpad = new PinpadBinder(this.androidContext);
        }
        if (printer == null) {
            this.printer = new PrinterBinder(androidContext);
        }
        if (pboc == null) {
            this.pboc = new PBOCBinder(androidContext);
        }
        if (scan == null) {
            scan = new ScanBinder(androidContext);
        }
        if (card == null) {
            card = new CardBinder(androidContext);
        }
        if (gps == null) {
            // A GPSBinder failure is logged and gps stays null; getGPS later retries the
            // construction.
            try {
                this.gps = new GPSBinder(this.androidContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(ServiceManager.class, e.getMessage());
            }
        }
        if (serialPort == null) {
            this.serialPort = new SerialPortBinder(androidContext);
        }


        // Set last so the getters work only after every step above finished without throwing.
        this.bInitDevice = true;
    }

    /**
     * Tags the string with "0##" and forwards it only while VerifyFlag is 0; with 1 the call does
     * nothing.
     */
    public void verifyData(String verifyData) {
        if (VerifyFlag == 0) DataVerify.getInstance().verifyData("0##" + verifyData);
    }

    /**
     * Tags with "1##" and is gated by VerifyFlag the same way as verifyData.
     */
    public void verifyPrint(String verifyPrint) {
        if (VerifyFlag == 0) DataVerify.getInstance().verifyPrint("1##" + verifyPrint);
    }

    /**
     * Tags with "2##" and always forwards, whatever VerifyFlag holds.
     */
    public void verifySelf(String verifySelf) {
        DataVerify.getInstance().verifySelf("2##" + verifySelf);
    }

}
