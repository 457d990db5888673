/*
 * Builds the process-wide POS state when the process starts. onCreate picks feature flags and an
 * update tag from the package name, loads parameters from an asset and an optional override file
 * under FileUtils.rootDir, and restores the cached user. It also chooses the printer type from the
 * device model, resolves the service URL, starts the database, service, printer and speech
 * managers, and normalizes the stored language and currency. Most state lives in static fields
 * that other screens read and write; instance is set at the start of onCreate, so getInstance,
 * getDbHelper and the activity list depend on onCreate having run. updateServerUrl reads the
 * package flags, so it must run after they are set, and startLocation feeds an AMap client whose
 * listener supplies what checkFenceStatus compares with shopFence.
 */
package com.brilavo.smartphonepos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.database.DataBaseManager;
import com.tormerix.services.ServiceManager;
import com.google.gson.Gson;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.brilavo.jni.JNI;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.model.LandModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.PosParamsModel;
import com.brilavo.smartphonepos.model.ShopLitDistModel;
import com.brilavo.smartphonepos.model.ShopLocInfoModel;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.print.SerialPrinter;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.printer.PrinterManager;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.ParamsXmlParser;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.AppCrashHandler;
import com.brilavo.smartphonepos.util.ImageLoader2;
import com.brilavo.smartphonepos.util.LocaleUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Application class holding the global runtime state of the POS application:
 * service endpoint URLs, printer settings, user session data, location data
 * and the per-build feature flags selected from the package name.
 */
public class AppData extends Application {
	/**
	 * Default update tag; onCreate replaces it from the matching package branch, then again from
	 * the "updateTag" key of smartpos_update.ini when that file exists, so the file wins over the
	 * package.
	 */
	public static String updateTag = "ttgposver";

	/** Default login password */
	public static String defaultPassword = "123456";

	/**
	 * Set to 1 on every onCreate.
	 */
	public static int launchMode;

	public static boolean isPartnerFBuild = false;

	public static boolean isReservedD = false;
	public static boolean isReservedE = false;
	public static boolean isPartnerABuild = false;
	public static boolean isPartnerATest = false;
	public static boolean isReservedH = false;
	public static boolean isReservedI = false;
	public static boolean isReservedJ = false;
	public static boolean isPartnerBBuild = false;
	public static boolean isPartnerKBuild = false;
	public static boolean isReservedM = false;
	public static boolean isReservedN = false;

	/**
	 * isHkBuild, isJpBuild and isOverseasGatewayBuild each send updateServerUrl to the shared
	 * non-domestic default, ahead of every partner flag.
	 */
	public static boolean isHkBuild = false;
	public static boolean isJpBuild = false;
	public static boolean isOverseasGatewayBuild = false;
	public static boolean isReservedR = false;
	public static boolean isCommuEnabled = false;

	public static boolean isPartnerMBuild = false;
	public static boolean isOnlineMode = true;
	public static boolean isOfflineMode = false;

	/**
	 * Set true only in one package branch of onCreate.
	 */
	public static boolean isCfgQa = false;

	/**
	 * Assigned as the first step of onCreate after super, so it is null for anything that runs
	 * earlier, including attachBaseContext.
	 */
	static AppData instance;

	public static Map<String, String> cacheMap = new HashMap<>();
	public static Map<String, String> extraMap = new HashMap<>();

	/**
	 * Location compared by checkFenceStatus through its province, city, county, latitude and
	 * longitude; onCreate replaces it with a fresh model near the end of start-up.
	 */
	public static ShopLocInfoModel shopLocInfo;

	private PosParamsModel posParams;

	public static String shopCode = "";

	public List<PayTypeData> payTypes;
	public List<PayTypeData> payTypesBackup;

	/**
	 * whether onCreate has already run once in this process
	 */
	public static boolean appInitialized = false;
	/**
	 * Directory path built from the package name in onCreate.
	 */
	public static String mainPngDir;
	/**
	 * Recreated on each onCreate and filled by ParamsXmlParser from the smartpay_params.xml asset;
	 * it stays empty if an earlier step in the same try block throws.
	 */
	public static Map<String, String> paramMap;

	/**
	 * Created in onCreate, so addActivity and removeActivity must not be called before it or they
	 * throw NullPointerException.
	 */
	private static List<Activity> activityStack;

	/**
	 * Width in pixels and density come from the default display metrics read in onCreate.
	 */
	public static int screenWidth;
	public static float screenDensity;
	public static LandModel landModel;

	/**
	 * Created in onCreate, or lazily by getDbHelper; when useSqlCipher is set, the SQLCipher
	 * libraries are loaded before the store is constructed.
	 */
	public static AppDataStore dbHelper;
	public static ImageLoader2 deviceHelper;

	public static Typeface typeface;
	public static Gson gson;

	/**
	 * Left at 0 below API 19 or when the reflective lookup fails.
	 */
	public static int statusBarHeight;

	public static int maxFontLevel = 11;

	public static boolean enableLog = true;

	public static String versionTag = "PAX";

	/**
	 * Default before onCreate, which always overwrites it from the device model and preferences;
	 * the value 3 makes onCreate open the serial printer port.
	 */
	public static int printType = 3;

	/**
	 * Read from the "printCount" preference on start, defaulting to 2.
	 */
	public static int printCount = 2;

	/**
	 * Must already be true when onCreate reaches the database step for the SQLCipher native
	 * libraries to be loaded.
	 */
	public static boolean useSqlCipher = false;

	public static int defaultTimeout = 5;

	public static boolean isNewUiEnabled = true;

	public static boolean isReservedCa = false;

	public static boolean isTravelBuild = false;

	public static boolean isEmulator = false;

	public static boolean isExtendedMode = false;

	public static boolean isExtraEnabled = false;

	public static boolean isPartnerNBuild = false;

	/**
	 * Set directly by one package branch, and also for isPartnerABuild when the cached roles_id
	 * contains "308"; contains is a substring test, so a roles string such as "1308" also sets it.
	 */
	public static boolean hasRole308 = false;

	public static boolean hasRole316 = false;

	/**
	 * Enables the "316" test against the cached roles_id, which is what sets hasRole316.
	 */
	public static boolean checkRole316 = false;

	/**
	 * When false, checkFenceStatus returns 0 without any location check.
	 */
	public static boolean isDefaultPosMode = true;

	public static boolean isPartnerLFullBuild = false;

	public static boolean isMultiLoginEnabled = false;

	public static boolean isNewPayFlow = true;

	public static boolean isReservedQaFlag = false;

	public static boolean isReservedTa = false;
	public static boolean isReservedUa = false;

	public static int moduleLevel = 1;

	public static boolean isReservedGa = true;
	public static boolean isReservedHa = false;

	public static String secretSalt = "SALT_PLACEHOLDER";

	/**
	 * Loaded from the "currLoginDate" preference in onCreate, 0 when absent.
	 */
	public static long currLoginDate;

	public static boolean isPhoneMode = false;

	public static boolean isNotJp = true;

	public static boolean isReservedLa = false;

	/**
	 * Derived in onCreate from the stored "font_text_size" level as level / (fontSizes.length - 1)
	 * * 0.5 + 1, in float because the level is cast first; with five sizes, level 2 gives
	 * 2/4*0.5+1 = 1.25 and the top level gives 1.5.
	 */
	public static float fontScale = 1.0f;
	public static String pendingOrderId;

	public static boolean isReservedQa = false;

	/**
	 * Server time in seconds paired with localTimeBase; 0 means getCurrentTime applies no
	 * correction.
	 */
	public static long serverTimeBase;

	/**
	 * Local time taken together with serverTimeBase; getCurrentTime subtracts it from local
	 * seconds, so it must also be in seconds.
	 */
	public static long localTimeBase;

	public static long lastRecordTime;

	public static int currentMode;

	public static String cachedUserToken;

	public UserInfoModel userInfo;

	/**
	 * Returns Unix seconds shifted by the recorded server offset: with local now 1000,
	 * localTimeBase 900 and serverTimeBase 5000 the result is 1000 - 900 + 5000 = 5100. Each call
	 * also logs both bases.
	 */
	public long getCurrentTime() {
		Logger.logInfo("curr time record", serverTimeBase + "   " + localTimeBase);
		long currTime = System.currentTimeMillis() / 1000;
		// A zero serverTimeBase means no server time was recorded, so the plain local seconds are
		// returned.
		if (serverTimeBase != 0) {
			currTime = currTime - localTimeBase + serverTimeBase;
		}
		return currTime;
	}

	public static AppData getInstance() {
		return instance;
	}

	public static List<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * Default endpoint; updateServerUrl keeps this current value when no stored URL and no flag
	 * matches, so a value assigned before that call survives.
	 */
	public static String serverUrl = "https://api.gateway-one.example/mct1";

	public static String uploadUrl = "http://up.gateway-two.example/fileup1/mct1";

	public static String lastSessionId;

	/**
	 * Replaced on each startLocation after the previous client is stopped and destroyed.
	 */
	public AMapLocationClient locationClient = null;
	/**
	 * One listener instance shared by every client that startLocation creates.
	 */
	private AMapLocationListener locationListener = new GpsLocationListener(this);

	public static boolean mainMenuEnabled;

	/**
	 * Fence settings for the shop; while it is null, checkFenceStatus starts a location request
	 * and allows use.
	 */
	public static ShopLitDistModel shopFence;

	public static String cachedUrl = null;

	int fenceCheckCount = 0;

	/**
	 * Returns the store created in onCreate, or creates one on first use from getInstance.
	 */
	public static AppDataStore getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new AppDataStore(getInstance());
		}
		return dbHelper;
	}

	/**
	 * Registered as the last setup step of onCreate.
	 */
	Application.ActivityLifecycleCallbacks activityCallbacks = new LifecycleCallbacksAdapter(this);

	/**
	 * A URL stored under "serverUrlADDR" always wins; the flags only choose its default. For
	 * builds that are not HK, JP or overseas gateway, the chain takes the first match, so
	 * isPartnerATest counts only together with isPartnerABuild and is checked before it, and three
	 * packages are matched by name between the flags. When nothing matches, the current serverUrl
	 * is kept. Flags are read at call time, so a call before onCreate's package branch sees only
	 * the defaults.
	 */
	public void updateServerUrl(Context context) {
		serverUrl = new SecurePrefs(context, "sharedpreferencesName").getString("serverUrlADDR",
				!isHkBuild && !isJpBuild && !isOverseasGatewayBuild
						? isPartnerABuild && isPartnerATest ? "http://testapi.partner-a.example/mct1"
						: isPartnerABuild ? "https://api.partner-a.example/mct1"
						: isPartnerBBuild ? "https://api.partner-b.example/mct1"
						: isPartnerCBuild ? "https://api.partner-c.example/mct1"
						: isPartnerDBuild ? "https://api.partner-d.example/mct1"
						: isPartnerEBuild ? "https://api.partner-e.example/mct1"
						: isPartnerFBuild ? "http://f.gateway-one.example:8083/mct1"
						: isPartnerGBuild ? "https://api.partner-g.example/mct1"
						: isPartnerHBuild ? "https://api.partner-h.example/mct1"
						: isPartnerIBuild ? "https://i.gateway-one.example/mct1"
						: isPartnerKBuild ? "https://api.gateway-one.example/mct1"
						: isOpenApiBuild ? "http://openapi.gateway-two.example/mct1"
						: isPartnerLBuild ? "https://api.partner-l.example/mct1"
						: "com.brilavo.smartphonepos.sznxpoc".equals(this.getPackageName()) ? "http://api.vendor-one.example/mct1"
						: "com.brilavo.smartphonepos.tlinx3".equals(this.getPackageName()) ? "https://api3.gateway-one.example/mct1"
						: isPartnerMBuild ? "https://m.gateway-one.example/mct1"
						: isPartnerNBuild ? "https://api.partner-n.example/mct1"
						: "com.brilavo.smartphonepos.kelaihuiv4".equals(this.getPackageName()) ? "https://v4.gateway-one.example/mct1"
						: serverUrl
						: "https://api.gateway-three.example/mct1");
	}

	/**
	 * Looks up the internal status_bar_height resource id by reflection on
	 * com.android.internal.R$dimen, then converts it to pixels with the context's resources; any
	 * failure is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c;
		Object obj;
		Field field;
		int x, sbar = 0;

		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbar;
	}

	/**
	 * Checks whether the terminal may be used at its current location.
	 * Returns 0 when allowed, 1 when outside the shop's fence, 2 when the location is incomplete,
	 * 3 when the fence radius is missing and 5 when location permissions are missing.
	 */
	public int checkFenceStatus() {
		// Terminals outside the default POS mode skip the fence entirely.
		if (!isDefaultPosMode)
			return 0;
		// Without fence settings yet, a new location request is started and use is allowed on this
		// call.
		if (shopFence == null) {
			startLocation();
			return 0;
		}
		// Fence status "1" allows use without looking at permissions or location.
		if (shopFence.getCount() != null && "1".equals(shopFence.getCount().getFence_status())) {
			return 0;
		}
		// From API 23 both coarse and fine location permissions must be granted; either one
		// missing returns 5.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!ScreenUtil.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
			|| !ScreenUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
				return 5;
			}

		}

		// Province, city, latitude and longitude must all be present for any fence status past
		// this point, otherwise 2.
		if (shopLocInfo == null || shopLocInfo.getProvince() == null || shopLocInfo.getCity() == null
		 || shopLocInfo.getLatitude() == null || shopLocInfo.getLontitude() == null) {
			return 2;
		}

		// Status "2" is a radius fence: fence_remark holds the radius, and an empty one returns 3.
		if (shopFence.getCount() != null && "2".equals(shopFence.getCount().getFence_status())) {
			if (TextUtils.isEmpty(shopFence.getCount().getFence_remark())) {
				return 3;
			}
			try {
				// An unparsable or null coordinate or radius throws, is printed by the catch and
				// falls through to the final return of 1.
				double source_latitude = Double.parseDouble(shopLocInfo.getLatitude());
				double source_longitude = Double.parseDouble(shopLocInfo.getLontitude());
				double des_latitude = Double.parseDouble(shopFence.getCount().getShop_lat());
                double des_longitude = Double.parseDouble(shopFence.getCount().getShop_lng());
				LatLng source_latlng = new LatLng(source_latitude, source_longitude);
				LatLng dest_latlng = new LatLng(des_latitude, des_longitude);
				// The straight-line distance is compared directly with the fence_remark number, so
				// both must be in the same unit; a distance of 180 against a remark of "200" gives
				// 0, while 250 gives 1.
				double distance = AMapUtils.calculateLineDistance(source_latlng, dest_latlng);
				if (distance <= Double.parseDouble(shopFence.getCount().getFence_remark())) {
					return 0;
				} else {
					return 1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (shopFence.getCount() != null && "3".equals(shopFence.getCount().getFence_status())) {
			if (shopLocInfo == null || shopLocInfo.getProvince() == null || shopLocInfo.getCity() == null) {
				return 2;
			}
			try {
				if (!TextUtils.isEmpty(shopFence.getCount().getProvince())) {
					String province = shopFence.getCount().getProvince();
					// The suffix character is removed from the fence province wherever it occurs,
					// so a location province with or without the suffix still contains the rest.
					province = province.replace("省", "");
					boolean lastCheck = !shopLocInfo.getProvince().contains(province);
					if (!lastCheck) {
						if (!TextUtils.isEmpty(shopFence.getCount().getCity())) {
							String city = shopFence.getCount().getCity();
							city = city.replace("市", "");
							lastCheck = !shopLocInfo.getCity().contains(city);
							if (!lastCheck) {
								if (!TextUtils.isEmpty(shopFence.getCount().getCounty())) {
                                    String county = shopFence.getCount().getCounty();
                                    // The county name drops three suffix characters before the
                                    // same contains test; a missing county on the location returns
                                    // 2 rather than 1.
                                    county = county.replace("区", "");
									county = county.replace("县", "");
									county = county.replace("市", "");
									if (shopLocInfo.getCounty() == null) {
										return 2;
									}
									lastCheck = !shopLocInfo.getCounty().contains(county);
									if (lastCheck) {
										// Writes the location's county and the allowed county to
										// the app log before rejecting.
										LogUtil2.log(this, "区匹配error->POS所在区：" + shopLocInfo.getCounty() + "_" + "限制使用区：" + shopFence.getCount().getCounty());
										return 1;
									}
								}
							}
						}
					}
					// lastCheck is true when the province or city failed, giving 1; when every
					// level that was set matched it is false and 0 is returned. An empty fence
					// province skips this block and ends at the final return.
					return lastCheck ? 1 : 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Every other case lands here as 1: a missing or unknown fence status, an empty province
		// on a status "3" fence, and parse failures in either branch.
		return 1;
	}

	/**
	 * Appends to the list created in onCreate without filtering duplicates, so an activity added
	 * twice needs two removals.
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Set by the package branches in onCreate and read by the default chain in updateServerUrl.
	 */
	public static boolean isPartnerOBuild = false;
	public static boolean isPartnerCBuild = false;
	public static boolean isPartnerDBuild = false;
	public static boolean isPartnerEBuild = false;
	public static boolean isPartnerLBuild = false;
	public static boolean isPartnerGBuild = false;
	public static boolean isPartnerHBuild = false;
	public static boolean isPartnerIBuild = false;
	public static boolean isPartnerJBuild = false;
	public static boolean isOpenApiBuild = false;

	/* Edition flags, settings and session state that the screens read and write; each starts at the value its readers take as unset. */
	public static boolean adaptScreen;
	public static boolean adaptToScreen;
	public static boolean adaptiveTextSize;
	public static boolean adminLoaded;
	public static String adminPassword;
	public static boolean afterJjbPrint;
	public static boolean agentVariant;
	public static boolean agreementPageEnabled;
	public static boolean allowDevTestAccount;
	public static boolean altIconFlavor;
	public static boolean altLogoFlavor;
	public static boolean altStaffLabel;
	public static Map<String, String> appKeys = new HashMap<>();
	public List<PayTypeData> appPayTypes;
	public static boolean autoInitAllowed;
	public static boolean autoInitEnabled;
	public static boolean autoLaunchMode;
	public static boolean backToConsume;
	public static boolean backToHome;
	public static boolean backToMain;
	public static boolean base64Content;
	public static boolean base64EncodeLog;
	public static boolean branchServiceTel;
	public static boolean branchVariant;
	public static boolean brandedBuild;
	public static boolean cacheLogin;
	public static boolean cacheLoginEnabled;
	public static boolean cacheLoginTime;
	public String cachedData;
	public static String cachedMainData;
	public static boolean cashierMode;
	public static boolean cashierOnly;
	public static boolean channelC;
	public static boolean channelE;
	public static boolean channelF;
	public static boolean channelI;
	public static boolean channelJ;
	public static boolean channelM;
	public static boolean channelN;
	public static boolean channelOa;
	public static boolean channelT;
	public static boolean channelU;
	public static boolean channelVariant;
	public static boolean channelX;
	public static boolean checkMerchantActive;
	public static boolean checkRoles;
	public static boolean compactMenu;
	public static boolean compactText;
	public static int connectMode;
	public static boolean customStaffLabel;
	public static boolean customTitle;
	public static String dbPassword;
	public static boolean debugMode;
	public static String defaultMerchantName = "";
	public static boolean demoMode;
	public static String deviceId = "";
	public static int deviceMode;
	public static int deviceType;
	public static boolean directPayAuth;
	public static boolean disableRequestLog;
	public static boolean disableTradeCache;
	public static boolean discountFlavor;
	public static boolean distributorVariant;
	public static boolean dynamicCodeEnabled;
	public static boolean ea;
	public static int elecSign;
	public static int elecSignMode;
	public static boolean extendedPasswordCheck;
	public static boolean finishAfterInit;
	public static boolean fixedRatio;
	public static boolean fixedServiceTel;
	public static boolean flavorAlpha;
	public static boolean flavorBeta;
	public static boolean flavorDelta;
	public static boolean flavorEpsilon;
	public static boolean flavorEta;
	public static boolean flavorGamma;
	public static boolean flavorIota;
	public static boolean flavorKappa;
	public static boolean flavorLambda;
	public static boolean flavorMu;
	public static boolean flavorNu;
	public static boolean flavorTheta;
	public static boolean flavorZeta;
	public static boolean forceChangePassword;
	public static boolean forceEdit;
	public static String forceEditMessage;
	public static boolean franchiseVariant;
	public static boolean gbCurrency;
	public static boolean hideAppMarket;
	public static boolean hideBaiduTip;
	public static boolean hideCancelButton;
	public static boolean hideNotice;
	public static boolean hidePayCode;
	public static boolean hideRefundSign;
	public static boolean hideTAccount;
	public static boolean hijackCheck;
	public static boolean hijackNotice;
	public static boolean hijackProtect;
	public static boolean historyDbEnabled;
	public static boolean ia;
	public static int imageCacheMode;
	public static String imageUrlPrefix = "";
	public static boolean isBankBrand;
	public static boolean isBankEdition;
	public static boolean isCmbCd;
	public static boolean isCmbGz;
	public static boolean isCsPingan;
	public static boolean isCustomEdition;
	public static boolean isDiyPayVersion;
	public static boolean isHbys;
	public static boolean isHnccb;
	public static boolean isLiteTerminal;
	public static boolean isMerchantCodeVersion;
	public static boolean isPartnerBuild;
	public static boolean isPartnerOne;
	public static boolean isPartnerThree;
	public static boolean isPartnerTwo;
	public static boolean isPinganHz;
	public static boolean isRelease;
	public static boolean isRestrictedVersion;
	public static boolean isScanCodeVersion;
	public static boolean isStandalone;
	public static boolean isStrictPwd;
	public static boolean isThirdEntry;
	public static boolean isTitleLogo;
	public static boolean isVendorBuild;
	public static boolean isWeakPwd;
	public static boolean keepBitmaps;
	public static boolean keepSpeechEngine;
	public static boolean kioskMode;
	public static boolean lanMenuEdition;
	public static boolean languageEditionOne;
	public static boolean languageEditionTwo;
	public static boolean languageOnly;
	public static boolean largeButton;
	public static boolean largeScreen;
	public static long lastThirdCallTime;
	public static boolean lessMenuFlavor1;
	public static boolean lessMenuFlavor10;
	public static boolean lessMenuFlavor2;
	public static boolean lessMenuFlavor3;
	public static boolean lessMenuFlavor4;
	public static boolean lessMenuFlavor5;
	public static boolean lessMenuFlavor6;
	public static boolean lessMenuFlavor7;
	public static boolean lessMenuFlavor8;
	public static boolean lessMenuFlavor9;
	public static boolean limitedMode;
	public List<PayTypeData> localPayTypeList;
	public static boolean logOff;
	public static int logoTopMargin;
	public static boolean longPollMode;
	public static boolean mainGroupStarted;
	public static String managerPassword;
	public static boolean managerRole;
	public static boolean managerRoleCheck;
	public static boolean managerRoleCheckAlt;
	public static boolean marketOnly;
	public static boolean midIntervalFlavor;
	public static boolean multiCurrency;
	public static boolean na_2;
	public static boolean nailParamsEnabled;
	public static boolean needScale;
	public static long notifyAfterTime;
	public static String openId;
	public static String openKey;
	public static boolean operatorVariant;
	public List<PayTypeData> otherPayTypeList;
	public static boolean partnerVariant;
	public static boolean passwordCheckEnabled;
	public static boolean passwordCheckFailed;
	public static String passwordTip;
	public static boolean payCodeEnabled;
	public List<PayTypeData> payTagList;
	public static boolean positiveRefundAmount;
	public static boolean prefixAppName;
	public static int printMode;
	public static int printerMode;
	public static boolean privacyDialogEnabled;
	public static boolean protocolPageEnabled;
	public static boolean quickIntervalFlavor;
	public static boolean randomKeyboard;
	public static boolean refereeOptional;
	public static boolean regionBranchFlavor;
	public static boolean regionFlavor;
	public static boolean regionMenuEnabled;
	public static boolean regionServiceTel;
	public static boolean registered;
	public static boolean resellerVariant;
	public static boolean returnToMainAfterAuth;
	public static boolean returnToMainOnBack;
	public static boolean roleCheckA;
	public static boolean roleCheckB;
	public static boolean ryCurrency;
	public static boolean scaleLayout;
	public static float scaleRate = 1.0f;
	public static boolean scaleText;
	public static boolean scaleTextByScreen;
	public static boolean scaleTextSize;
	public static boolean scaleToScreen;
	public static boolean scanPayEnabled;
	public List<PayTypeData> scanPayTypes;
	public static boolean scrIdEnabled;
	public static int screenHeight;
	public static boolean secondaryMenuFlavor;
	public static boolean secureScreen;
	public static boolean serverCurrencyEnabled;
	public static boolean serviceVariant;
	public String sessionData;
	public static boolean sharedLogoFlavor;
	public static boolean sharedLogoQuickFlavor;
	public List<PayTypeData> shopPayTypes;
	public static boolean shortPwdHint;
	public static boolean showAlipayUDialog;
	public static boolean showAppNameInToast;
	public static boolean showDateChoose;
	public static boolean showSafetyTips;
	public static boolean showTitleBankIcon;
	public static boolean signedFenceFlavor;
	public static boolean silentLog;
	public static boolean simpleMode;
	public static boolean skipCodeCheck;
	public static boolean skipCoordinateConvert;
	public static boolean skipFileLog;
	public static boolean skipLocationChoice;
	public static boolean skipMainScreen;
	public static boolean specialHeartbeat;
	public static boolean srPwdHint;
	public static boolean staffRole;
	public static boolean standardPasswordCheck;
	public String startupToken;
	public static boolean strictPassword;
	public static boolean strictSecurity;
	public static boolean suppressPermissionDialog;
	public static boolean suppressPermissionPrompt;
	public static boolean tertiaryMenuFlavor;
	public static String thirdTradeNo;
	public static boolean tipsChannel;
	public static int titleTopPadding;
	public static boolean tmlNoEnabled = true;
	public static String tradeCaller;
	public static boolean trialMode;
	public static boolean useAltTitle;
	public static boolean useBase64;
	public static boolean useBundledCertificate;
	public static boolean useDateTime;
	public static boolean useGbCurrency;
	public static boolean useGzzhAgreement;
	public static boolean useHbysAgreement;
	public static boolean useScrId;
	public static boolean useShopOrderName;
	public static boolean useSpeechService;
	public static boolean useSystemTts;
	public static boolean userNameMode;
	public static String versionName = "";
	public static boolean weakPassword;
	public static boolean webAuthDefault;
	public static boolean webAuthEnabled;
	public static boolean webAuthForced;
	public static boolean webAuthOnly;
	public static boolean webAuthPreferred;
	public static boolean webAuthRequired;
	public static boolean webEditionEight;
	public static boolean webEditionFive;
	public static boolean webEditionFour;
	public static boolean webEditionNine;
	public static boolean webEditionOne;
	public static boolean webEditionSeven;
	public static boolean webEditionSix;
	public static boolean webEditionTen;
	public static boolean webEditionThree;
	public static boolean webEditionTwo;
	public static boolean welcomeFlavor;
	public static boolean whiteText;
	public static boolean withdrawHidden;
	public static boolean xgdDisabled;
	public static boolean yellowTheme;
	public static boolean Ha;
	public static boolean O_2;
	public static boolean P;
	public static boolean U_2;

	/** Stored language, defaulting by package to Japanese, Traditional Chinese (Hong Kong) or Simplified Chinese. */
	private String resolveLanguage(Context context) {
		String defaultLanguage;
		if ("com.brilavo.smartphonepos.jp".equals(context.getPackageName())) {
			defaultLanguage = "\u65e5\u672c\u8a9e";
		} else if ("com.brilavo.smartphonepos.hk".equals(context.getPackageName())) {
			defaultLanguage = "\u7e41\u9ad4\u4e2d\u6587\uff08\u9999\u6e2f\uff09";
		} else {
			defaultLanguage = "\u7b80\u4f53\u4e2d\u6587";
		}
		return PrefsStore.getString(context, "language", defaultLanguage);
	}

	/** Suppresses the hidden API warning dialog shown on Android P and later. */
	private void hideHiddenApiWarning() {
		// Each reflective step has its own try, so a failure making the constructor accessible
		// does not stop the warning flag from being set.
		try {
			Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
					.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Obtains the current ActivityThread through its static currentActivityThread method,
			// then sets its mHiddenApiWarningShown field to true so the framework treats the
			// warning as already shown.
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
			currentActivityThread.setAccessible(true);
			Object activityThread = currentActivityThread.invoke(null);
			Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
			warningShown.setAccessible(true);
			warningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs before onCreate, so the context is wrapped with the stored or package-default language
	 * before it is attached and before any package flag is set; resolveLanguage needs only the
	 * package name and preferences here.
	 */
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleUtil.applyLanguage(context, resolveLanguage(context)));
		AppBootstrap.attach(this);
	}

	/**
	 * Re-applies the resolved language to this application's resources; called after configuration
	 * changes and at the end of onCreate when a language is stored.
	 */
	public void applyLanguage() {
		LocaleUtil.applyLocale(this, LocaleUtil.buildLocale(this.resolveLanguage(this)));
	}

	/**
	 * Removes one occurrence of the activity from the list, matched by equals.
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Any previous client is stopped and destroyed first, so only one client reports to the shared
	 * listener; the new one asks for a high-accuracy fix with address data, which checkFenceStatus
	 * needs for province, city and county.
	 */
	public void startLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = new AMapLocationClient(getApplicationContext());
		// 定位监听
		locationClient.setLocationListener(locationListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocationLatest(true);
		// 设置是否返回地址信息
		option.setNeedAddress(true);
		// Mock locations are disabled; the result decides the fence check in checkFenceStatus.
		option.setMockEnable(false);
		// 设置网络请求超时时间
		option.setHttpTimeOut(80000);
		option.setLocationCacheEnable(true);
		option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
		// 设置定位参数
		if (null != locationClient) {
			locationClient.setLocationOption(option);
			// Stopping before starting restarts the request with the options just set.
			locationClient.stopLocation();
			locationClient.startLocation();
		}
	}

	/**
	 * System configuration changes such as a new system locale can reset the resources, so the
	 * stored language is applied again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage();
	}

	/**
	 * Order matters throughout start-up: instance is set first so later helpers can reach it, and
	 * the package flags are set before updateServerUrl and the role checks read them. securePrefs
	 * stays open from the printer step until its release near the end. Failures inside the large
	 * try block are printed, and start-up continues with whatever was set so far.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Blank strings rather than null for the shop and terminal fields, so readers before login
		// see empty text.
		landModel = new LandModel();
		landModel.setTshopname("");
		landModel.setTerminalno("");
		landModel.setTshopid("");
		landModel.setStaffno("");
		userInfo = new UserInfoModel();
		// Screen size and density come from the default display's metrics, in pixels.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		gson = new Gson();
		FileUtils.secretKey = JNI.getCRYPTOK(this);
		// the key is limited to 32 characters
		if (FileUtils.secretKey.length() > 32) {
			FileUtils.secretKey = FileUtils.secretKey.substring(0, 32);
		}
		CryptoUtil.desKey = JNI.getDESK();
		// The salt is prefixed with the package name, so each package build derives a different
		// salt.
		secretSalt = getPackageName() + "SALT_PLACEHOLDER";

		// The SQLCipher native libraries are loaded before the store below is created.
		if (useSqlCipher) {
			SQLiteDatabase.loadLibs(this);
		}
		if (dbHelper == null) {
			dbHelper = new AppDataStore(this);
		}

		mainPngDir = "data/data/" + this.getPackageName() + "/mainpng/";

		// paramMap and posParams are reset on every onCreate before the reload below.
		paramMap = new HashMap<String, String>();
		InputStream in = null;
		posParams = null;
		FileInputStream fis = null;
		// One try covers the package branches, version, font, params, update file, log directory
		// and cached user, so an exception in any of them skips every later step in the block
		// while onCreate carries on after the finally.
		try {
			// per-build flags selected by package name
		    if ("com.brilavo.smartphonepos.srbank".equals(this.getPackageName())) {
                updateTag = "srPhoneVer";
                isPartnerGBuild = true;
                FileUtils.simulateMode = false;
                isOfflineMode = true;
                isPhoneMode = true;
                isNewPayFlow = true;
                isExtraEnabled = false;
                isExtendedMode = true;
                isCfgQa = true;
            } else if ("com.brilavo.smartphonepos.hbnx".equals(this.getPackageName())) {
            	isNewUiEnabled = true;
            	isNotJp = false;
                updateTag = "smartpmobhbnx";
            	isDefaultPosMode = false;
            	checkRole316 = true;
            } else if ("com.brilavo.smartphonepos.hk".equals(this.getPackageName())) {
            	isHkBuild = true;
            	isTravelBuild = true;
                updateTag = "smartpmobhk";
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.jp".equals(this.getPackageName())) {
            	isJpBuild = true;
            	isTravelBuild = true;
                updateTag = "smartpmobjp";
                isNotJp = false;
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.kelaihui".equals(this.getPackageName())) {
            	isPartnerOBuild = true;
            	isDefaultPosMode = false;
				updateTag = "klhPhoneVer";
            } else if ("com.brilavo.smartphonepos.cmb".equals(this.getPackageName())) {
            	hasRole308 = true;
            	isOfflineMode = false;
            	isPartnerABuild = true;
            	isNewUiEnabled = true;
                updateTag = "cmbver";
            	isExtraEnabled = false;
            	isNewPayFlow = true;
            	// This package writes the "mulLoginSwitch" preference as true on every start.
            	new SecurePrefs(this, "sharedpreferencesName").putBoolean("mulLoginSwitch", true);
            } else if ("com.brilavo.smartphonepos.sxnx".equals(this.getPackageName())) {
            	isOfflineMode = true;
            	isPartnerCBuild = true;
            	isNewUiEnabled = true;
            	isNewPayFlow = true;
            	// FileUtils.terminalId is fixed to a constant for this package only.
            	FileUtils.terminalId = "860000004";
                updateTag = "sxnxver";
            	protocolPageEnabled = true;
            } else if ("com.brilavo.smartphonepos.cmbtest".equals(this.getPackageName())) {
            	isOfflineMode = false;
            	isPartnerABuild = true;
            	isPartnerATest = true;
                updateTag = "cmbtestver";
            } else if ("com.brilavo.smartphonepos.gzyh".equals(this.getPackageName())) {
            	isPartnerBBuild = true;
            	isNewPayFlow = true;
                updateTag = "gzbankver";
            	new SecurePrefs(this, "sharedpreferencesName").putBoolean("mulLoginSwitch", true);
            	isMultiLoginEnabled = true;
            } else if ("com.brilavo.smartphonepos.hnsx".equals(this.getPackageName())) {
            	isPartnerDBuild = true;
            	isOfflineMode = true;
            	isNewUiEnabled = true;
            	isExtendedMode = true;
            	isNewPayFlow = true;
                updateTag = "hnsxver";
            } else if ("com.brilavo.smartphonepos.bou".equals(this.getPackageName())) {
            	isNewUiEnabled = true;
            	isPartnerEBuild = true;
                updateTag = "boubankver";
            } else if ("com.brilavo.smartphonepos.ylfq".equals(this.getPackageName())) {
            	isPartnerFBuild = true;
                updateTag = "ylfqver";
            } else if ("com.brilavo.smartphonepos.xrcb".equals(this.getPackageName())) {
            	isPartnerHBuild = true;
            	isNewPayFlow = true;
                updateTag = "xrcbver";
                isNewUiEnabled = true;
            } else if ("com.brilavo.smartphonepos.sxfq".equals(this.getPackageName())) {
            	isPartnerIBuild = true;
            	isNewUiEnabled = true;
                updateTag = "sxfqver";
            } else if ("com.brilavo.smartphonepos.hljnx".equals(this.getPackageName())) {
            	isPartnerJBuild = true;
                updateTag = "hljnxver";
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.hzguangda".equals(this.getPackageName())) {
            	isPartnerKBuild = true;
            	updateTag = "hzgdbankver";
            } else if ("com.brilavo.smartphonepos.ttg".equals(this.getPackageName())) {
                updateTag = "ttgposver";
            	isOpenApiBuild = true;
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.xjnx".equals(this.getPackageName())) {
            	isPartnerNBuild = true;
            	isNewUiEnabled = true;
			    checkRole316 = true;
            	isNewPayFlow = true;
                updateTag = "xjnxBankVer";
            } else if ("com.brilavo.smartphonepos.jilinnx".equals(this.getPackageName())) {
            	isDefaultPosMode = false;
            	isNewUiEnabled = true;
                updateTag = "jilinnxVer";
            } else if ("com.brilavo.smartphonepos.hebeinx".equals(this.getPackageName())) {
            	isDefaultPosMode = false;
            	isNewUiEnabled = true;
                updateTag = "hebeinxVer";
            } else if ("com.brilavo.smartphonepos.cspay".equals(this.getPackageName())) {
				isOverseasGatewayBuild = true;
				isTravelBuild = true;
                updateTag = "cspayTravelVer";
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.nxbase".equals(this.getPackageName())) {
            	updateTag = "nxBaseVer";
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.kelaihui.jhjd".equals(this.getPackageName())) {
            	updateTag = "kelaihuiJHJDVer";
            	isPartnerOBuild = true;
            	isDefaultPosMode = false;
            } else if ("com.brilavo.smartphonepos.sznxpoc".equals(this.getPackageName())) {
            	updateTag = "sznxPocVer";
            	isDefaultPosMode = false;
            	isPartnerLBuild = true;
            } else if ("com.brilavo.smartphonepos.sznx".equals(this.getPackageName())) {
            	updateTag = "shenzhennxVer";
            	isDefaultPosMode = true;
            	isPartnerLBuild = true;
            	isOfflineMode = true;
            	// FileUtils.simulateMode is set true here and false in the first branch; other
            	// packages leave its default.
            	FileUtils.simulateMode = true;
            	isPartnerLFullBuild = true;
            } else if ("com.brilavo.smartphonepos.tlinx3".equals(this.getPackageName())) {
            	updateTag = "tlinx3Ver";
            	isDefaultPosMode = true;
                isOfflineMode = false;
            } else if ("com.brilavo.smartphonepos.sdnx".equals(this.getPackageName())) {
                updateTag = "sdnxYtVer";
                isPartnerMBuild = true;
                isDefaultPosMode = false;
                isOfflineMode = true;
            } else if ("com.brilavo.smartphonepos.kelaihuiv4".equals(this.getPackageName())) {
	            isPartnerOBuild = true;
	            isDefaultPosMode = false;
                updateTag = "klhPhoneV4Ver";
            }

			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			typeface = Typeface.createFromAsset(getAssets(), "fonts/SWZ721L.TTF");

			in = getAssets().open("smartpay_params.xml");
			ParamsXmlParser.parse(in, paramMap);

			// The optional update file is read whole as a JSON object of strings; for
			// {"updateTag":"abc"} updateTag becomes "abc", and a file without that key keeps the
			// package tag.
			File file = new File(FileUtils.rootDir + "/smartpos_update.ini");
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] bytes = new byte[8192];
				int i = -1;
				StringBuilder sb = new StringBuilder();
				while ((i = fis.read(bytes)) != -1) {
					sb.append(new String(bytes, 0, i));
				}
				fis.close();

                // StringMapTypeToken supplies the generic Type that Gson needs to build a map of
                // strings; a plain Map.class would lose the type arguments.
                final Type type = new StringMapTypeToken(this).getType();
				final Map<String, String> dataMap = gson.fromJson(sb.toString(), type);
				if (dataMap != null && dataMap.containsKey("updateTag")) {
					updateTag = dataMap.get("updateTag");
				}
			}

			// mkdir creates only the last directory; if it fails, the IOException goes to the
			// outer catch, so the cached user below is not restored on this start.
			LogUtil2.logDir = getFilesDir().toString() + "/log_file/";
			File file2 = new File(LogUtil2.logDir);
			if (!file2.exists()) {
				boolean b = file2.mkdir();
				if (!b) {
					throw new IOException("mkdir failed");
				}
			}

			// Logged only on the first onCreate of the process, while appInitialized is still
			// false.
			final String cacheShopInfoData = PrefsStore.getString(this, "shopInfoData", "");
			if (!appInitialized) {
				Logger.logInfo("cacheShopInfoData", cacheShopInfoData);
			}
			if (cacheShopInfoData.length() > 0) {
				// The cached JSON replaces the blank userInfo; both role checks only ever set
				// their flags to true, and nothing here clears them.
				userInfo = gson.fromJson(cacheShopInfoData,
						UserInfoModel.class);
				if (isPartnerABuild && userInfo.getRoles_id() != null
                        && userInfo.getRoles_id().contains("308")) {
					hasRole308 = true;
				}
				if (checkRole316 && userInfo.getRoles_id() != null
                        && userInfo.getRoles_id().contains("316")) {
					hasRole316 = true;
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Installed only on the first pass, since appInitialized is static and set right after.
		if (!appInitialized) {
			AppCrashHandler crashHandler = AppCrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
		}
		appInitialized = true;

		if (Build.VERSION.SDK_INT >= 19) {
			statusBarHeight = getStatusBarHeight(this);
		}

		deviceHelper = new ImageLoader2();

		launchMode = 1;

		// Opened once for the reads below and released near the end of onCreate, after the last
		// read.
		SecurePrefs securePrefs = new SecurePrefs(this, "sharedpreferencesName");

		// printer type depends on the device model
		int type;
		if (Build.MODEL.equals("P2000") || Build.MODEL.equals("P2000L")) {
			type = securePrefs.getInt("printType", 9);
		} else if ("A90".equals(Build.MODEL)) {
			type = securePrefs.getInt("printType", 14);
		} else if ("N5".equals(Build.MODEL)) {
			type = securePrefs.getInt("printType", 6);
		} else if (Build.MODEL.equalsIgnoreCase("V1") || Build.MODEL.equalsIgnoreCase("V5")
				|| Build.MODEL.equalsIgnoreCase("V1S") || Build.MODEL.equalsIgnoreCase("V2")
				|| "V1s-G".equalsIgnoreCase(Build.MODEL)) {
			type = securePrefs.getInt("printType", 7);
		} else if ("A920".equals(Build.MODEL)) {
			type = 13;
		} else if ("APOS A8".equals(Build.MODEL)) {
			type = 15;
		} else {
			type = securePrefs.getInt("printType", 0);
		}
		printType = type;
		printCount = securePrefs.getInt("printCount", 2);
		fontScale = (float) securePrefs.getInt("font_text_size", 0).intValue() / (ScreenSizes.fontSizes.length - 1) * 0.5F + 1.0F;
		// Called only after the package flags above, which its default chain reads.
		updateServerUrl(this);
		currLoginDate = securePrefs.getLong("currLoginDate", 0L);
		DataBaseManager.getInstance().init(this);
		ServiceManager.getInstence().init(this);
		PrinterDeviceManager.getInstance();
		PrinterManager.getInstance().initPrint(getApplicationContext());
		isEmulator = ScreenUtil.isEmulator(this);
		// The list is created only here, late in onCreate, and is recreated on each call.
		activityStack = new ArrayList<>();
		// Only printType 3 opens the serial printer port at start.
		if (printType == 3) {
			SerialPrinter.getInstance().openPort();
		}
		// When enabled, the connection address and port come from preferences with fallback
		// values, with type 0 and timeout 60.
		if (isCommuEnabled) {
			GlobalTransData.getInstance().init(this);
			CommuParams params = new CommuParams();
			params.setIp(securePrefs.getString("commu_ip", "203.0.113.10"));
			params.setPort(securePrefs.getInt("commu_port", 6761));
			params.setType(0);
			params.setTimeout(60);
			Commu.getInstence().setCommuParams(params);
		}
		// isNewPayFlow chooses between the two speech engines; only one of them is initialized.
		if (isNewPayFlow) {
			SpeechManager.initialize(this);
		} else {
			SpeechService.init(this);
		}
		// A failure to start the background service is logged and does not stop start-up.
		try {
			PosServiceLauncher.startServiceForHandler(this, null);
		} catch (Exception e) {
			Logger.logException("error", e);
		}

		// Only when no language is stored yet do three packages receive a default; any stored
		// language is then applied to the resources.
		if (TextUtils.isEmpty(PrefsStore.getString(this, "language", ""))
				&& "com.brilavo.smartphonepos.jp".equals(getPackageName())) {
			PrefsStore.putString(this, "language", "\u65e5\u672c\u8a9e");
		} else if (TextUtils.isEmpty(PrefsStore.getString(this, "language", ""))
				&& "com.brilavo.smartphonepos.hk".equals(getPackageName())) {
			PrefsStore.putString(this, "language", "\u7e41\u9ad4\u4e2d\u6587\uff08\u9999\u6e2f\uff09");
		} else if (TextUtils.isEmpty(PrefsStore.getString(this, "language", ""))
				&& "com.brilavo.smartphonepos.cspay".equals(getPackageName())) {
			PrefsStore.putString(this, "language", "\u7b80\u4f53\u4e2d\u6587");
		}
		if (!TextUtils.isEmpty(PrefsStore.getString(this, "language", ""))) {
			applyLanguage();
		}
		// Except on HK and JP builds, all three currency keys are rewritten with the rmb string on
		// every start, so values saved earlier for them do not survive a restart.
		if (!isHkBuild && !isJpBuild) {
			PrefsStore.putString(this, "defaultCurrency", getString(com.brilavo.smartphonepos.sxnx.R.string.rmb));
			PrefsStore.putString(this, "usedCurrency", getString(com.brilavo.smartphonepos.sxnx.R.string.rmb));
			PrefsStore.putString(this, "currency", getString(com.brilavo.smartphonepos.sxnx.R.string.rmb));
		}
		// Trims spaces at the start of the part after the first comma: "A, B" splits to "A" and "
		// B", whose first space-separated token is empty, so one character is dropped and "A,B" is
		// stored. Text after a second comma is lost, and a value with no second part such as "A,"
		// throws inside the try and leaves the stored value unchanged.
		try {
			// strip leading spaces from the second part of the stored currency
			String usedCurrency = PrefsStore.getString(this, "usedCurrency", "null");
			if (!"null".equals(usedCurrency)) {
				String[] parts = usedCurrency.split(",");
				String first = parts[1].split(" ")[0];
				// The length guard ends the loop once the part is empty, where split still yields
				// one empty token.
				while ((first.startsWith(" ") || first.length() == 0) && parts[1].length() > 0) {
					parts[1] = parts[1].substring(1);
					first = parts[1].split(" ")[0];
				}
				PrefsStore.putString(this, "usedCurrency", parts[0] + "," + parts[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No reads on securePrefs follow this release.
		securePrefs.release();
		// A fresh location model replaces any earlier one on every start.
		shopLocInfo = new ShopLocInfoModel();

        // The reflective warning suppression runs only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            hideHiddenApiWarning();
        }

		registerActivityLifecycleCallbacks(activityCallbacks);
		LogUtil2.log(this, "AppOnCreate");
	}


	/**
	 * Only delegates to the platform; nothing is released here.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

}
