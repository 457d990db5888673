/*
 * Exposes a POS PIN pad's key loading, encryption, MAC and PIN entry to JavaScript and service
 * callers by turning hex strings into BCD bytes and calling SpFunctions and PosSecurityManager.
 * Slot-addressed methods (the New ones and those without an area) write keys straight to PED
 * indexes. The area-addressed ones save key strings through KeyTools; before each use they reload
 * the area TMK into slot 62 and the needed work key into slots 62 and 63, then operate on those
 * fixed slots. Area operations also check a per-key owner list of package names. PIN entry
 * registers the shared PinEventListener, which forwards keyboard, error and PIN block events to
 * the OnPinInputListener set beforehand. A sensor broadcast received at any time can delete the
 * persisted key files.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DES;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.SMS4;
import com.tormerix.utils.SpFunctions;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class PinpadBinder extends BaseService {

	/**
	 * Action of the sensor broadcast the constructor registers for; the state is read from the
	 * EXTRA_STATE int extra.
	 */
	public static final String ACTION_HW_SENSOR_TRIGGERED = "com.pos.action.HW_SENSOR_TRIGGERED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_TRIGGER_TIME = "trigger_time";
    public static final String EXTRA_SENSOR_VALUE = "sensor_value";
	
	/**
	 * 键盘加密键值状态正常
	 */
	public static final int SP_STATUS_OK = 0x00;
	/**
	 * The only EXTRA_STATE value that sensorBroadcastReceiver acts on.
	 */
	public static final int SP_STATUS_TRIGGERED = 0x01;
	public static final int SP_STATUS_LOCK = 0x02;
	/**
	 * 键盘加密键值状态未知
	 */
	public static final int SP_STATUS_UNKNOW = -0x01;
	/**
	 * 加密键盘使用固定密钥
	 */
	public static final int MODE_FIXED = 0x00;
	
	/**
	 * 加密键盘使用随机数密钥
	 */
	public static final int MODE_RANDOM = 0x01;
	
	/**
	 * Area 0 is never a stored area. The DES OfArea loaders return false for it, and the DES
	 * ByArea entry points send it to their slot-addressed New counterparts before any range check.
	 */
	private static final int AREA0 = 0;//0区
	
	/**
	 * MAXAREANUM bounds area at 60 in the range checks. ONEAREATMKNUM bounds mkid at 1000 and is
	 * also the stride between areas in getKeyIndex(area, keytype, mkid), so area 2 starts at
	 * storage index 1001.
	 */
	private static final int MAXAREANUM = 60;//最大的区域号
	private static final int ONEAREATMKNUM = 1000;//每个区域下的密钥数目
	
	/**
	 * Fixed PED slots for area keys: the area TLK is written to 61 and the area TMK to 62, and the
	 * work-key copies go to 62 and 63 under that TMK. WKYINDEX has the same number as TMKINDEX, so
	 * a work key of type 3, 4 or 6 lands at index 62 alongside the type-2 TMK.
	 */
	private static final int TLKINDEX = 61;//TLK存储的索引，中间隔离
	private static final int TMKINDEX = 62;//TMK存储的索引，中间隔离
	private static final int TPKINDEX = 63;//TPK存储的索引，中间隔离
	private static final int WKYINDEX = 62;//工作密钥存储的索引
	/**
	 * Serial-number key slot. The code that writes and uses it (loadSnKey, loadSnk,
	 * encryptDataBySnKey) writes the literal 64 rather than this name.
	 */
	private static final int SNKEYINDEX = 64;//SNKEY存储的索引
	
	/**
	 * Key type codes accepted by validateInclude in LoadKey, LoadKeyI, LoadKeySM4, getKeyIndex and
	 * the owner methods. Saved strings use 1 for the area TLK, 2 for the TMK, 3 for the PIN key, 4
	 * for the MAC key and 6 for the TD key. The serial-number string uses 16, which is outside
	 * this list and is only passed to KeyTools directly.
	 */
	private static final int[] keyTypes = { 1, 4, 5, 6, 2, 3, 9, 0 };
	
	private static final String TAG = "AIDLPinpad";
	
	/**
	 * Receiver of forwarded PIN pad events; null until setOnPinInputListener is called, and
	 * PinEventListener calls it directly.
	 */
	private OnPinInputListener pinpad_listener = null;
	/**
	 * Shared SpFunctions used by most PED calls; the constructor sets its interval time to 10. The
	 * magnetic-track encryptors declare a local SpFunctions with the same name instead.
	 */
	private SpFunctions spdev = new SpFunctions();
	/**
	 * Security manager for PIN entry, listener registration, GM chip calls and the write-key
	 * result reports that follow most key loads.
	 */
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	/**
	 * Global transaction state: it supplies the SP version, the current card number and send field
	 * 52, and the same singleton gives the pinpad mode and the calling package name.
	 */
	private GlobalTransData mPosApp = GlobalTransData.getInstance();
	/**
	 * One listener instance serves every PIN entry. It is registered when an entry starts and
	 * unregistered when the entry ends with a PIN block, a cancel, a confirm or an error.
	 */
	private PinEventListener pinEventListener = new PinEventListener();
	
	/**
	 * Starts as MODE_RANDOM, but the constructor replaces it with the stored pinpad mode, and
	 * setPinpadMode changes both copies. Value 0, the value of MODE_FIXED, makes onKeyboardShow
	 * report fixKeys and makes setPinpadLayout remap through randomKeys.
	 */
	private int keyBoardMode = MODE_RANDOM;
	/**
	 * Key order reported by the first onKeyboardShow of an entry in mode 0. switchFixToRandomBytes
	 * reads its digits, so setPinpadLayout in mode 0 needs a show event first.
	 */
	private byte[] randomKeys = null;
	/**
	 * Broadcast action sent by PinBeepStart for each forwarded key, confirm and cancel.
	 */
	private String CLICK = "android.intent.action.CLICK";
	/**
	 * Key count reported by the last forwarded onKeyboardShow, 0 before the first one;
	 * setPinpadLayout picks a 96- or 104-byte layout buffer from it. Only inputOnlinePin(String,
	 * byte[]) sets it back to 0.
	 */
	private int SpButtonNum = 0;
	/**
	 * Cleared by every method that starts a PIN entry, which lets the next show event through to
	 * the app.
	 */
	private boolean ListenerLock = false;
	/**
	 * Chosen per entry: inputOnlinePinDukpt sets it and every other entry method clears it.
	 * onPedPinBlockRet uses it to choose between raw pass-through and the field-52 path.
	 */
	private boolean isDukptKey = false;
	
	private sensorBroadcastReceiver receiver = null;
	
	/**
	 * Row layout of the slot-addressed scheme: each mkid owns ONEROW = 6 consecutive indexes out
	 * of MAXINDEX = 64. That gives MAXROWS = 64 / 6 = 10 rows by integer division, so mkid runs
	 * from 1 to 10.
	 */
	private int ONEROW = 6;
	private int MAXINDEX = 64;
	private int MAXROWS = MAXINDEX/ONEROW;
	
	/**
	 * Prepares the PED wrapper, reads the stored keyboard mode and asks KeyTools to create its
	 * encryption file; a failure there is logged and construction continues. The sensor receiver
	 * is registered last, on the context passed in.
	 */
	public PinpadBinder(Context context) {
		this.androidContext = context;
		spdev.PedSetIntervaltime(10);
		LogUtil.e(PinpadBinder.class,"获取PinpadBinder");
		keyBoardMode = GlobalTransData.getInstance().getPinpadMode();
		try {
			KeyTools.createEncFile();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			LogUtil.e(PinpadBinder.class, "创建Enc文件失败 "+msg);
		}
		// Registered for ACTION_HW_SENSOR_TRIGGERED only, so onReceive sees no other action.
		receiver = new sensorBroadcastReceiver();
		IntentFilter filter = new IntentFilter(ACTION_HW_SENSOR_TRIGGERED);
		androidContext.registerReceiver(receiver, filter);
	}
	
	/**
	 * Inner class, so it can reach mPosSecManager; only the triggered state has an effect.
	 */
	public class sensorBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent callIntent) {
            LogUtil.i(sensorBroadcastReceiver.class,"进入sensorBroadcastReceiver");
            // A missing extra reads as -1 and is ignored like any state other than
            // SP_STATUS_TRIGGERED.
            int state = callIntent.getIntExtra(EXTRA_STATE, -1);
            if(state == SP_STATUS_TRIGGERED)
            {
                // 传感器触发：上报结果并删除所有持久化的密钥文件
                try {
                    // The PED report runs only when a serial-number key string is stored at index
                    // 1, type 16. If validateSdkVersion or the report throws, the catch also skips
                    // deleteAllPersistFiles, so the files are deleted only when the steps before
                    // it succeed.
                    if (KeyTools.GetKeyString(1, 16) != null)
                    {
                        validateSdkVersion("2.1.26_20170608");
                        mPosSecManager.PedSetWriteKeyResult(1, 0);
                    }
                    KeyTools.deleteAllPersistFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * Makes the area's MAC key usable from fixed slots. It loads the area TMK into 62, reads the
	 * saved type-4 string and writes it under the TMK twice, as type 5 at 63 and as type 4 at 62,
	 * so callers can use either slot. Area 0 returns false, and a TMK load failure throws. If no
	 * type-4 string is saved, tak is null and the length call throws.
	 */
	private boolean LoadTakOfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTakOfArea [area] = " + area
				+ " [mkid] = " + mkid);
		if (area == AREA0) {
			return false;
		} else {
			boolean ret = LoadTmkOfArea(area, mkid);
			if (!ret) {
				throw new Exception(LanguageUtils.getInstanse()
						.getLanguageString("载入TMK失败", "Failed to load TMK"));
			} else {
				LogUtil.i(PinpadBinder.class, "载入TMK成功");
				// Storage index of the saved key; for example area 3, mkid 5 gives 5 + 2 * 1000 =
				// 2005.
				int takindex = getKeyIndex(area, 4, mkid);
				String tak = KeyTools.GetKeyString(takindex, 4);
				byte[] keyvalue = BCDHelper.stringToBcd(tak, tak.length());
				LogUtil.i(PinpadBinder.class, "TAK length = " + tak.length());
				// Its result is replaced by the next write, so only the type-4 write at 62 decides
				// the return value.
				ret = LoadKey(2, TMKINDEX, 5, TPKINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				ret = LoadKey(2, TMKINDEX, 4, WKYINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
				return ret ? true : false;
			}
		}
	}
	
	/**
	 * SM4 version of LoadTakOfArea through LoadTmkSM4OfArea and LoadKeySM4. There is no area-0
	 * shortcut; area 0 reaches the range checks in LoadTmkSM4OfArea.
	 */
	private boolean LoadTakSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTakOfArea [area] = " + area
				+ " [mkid] = " + mkid);
		boolean ret = LoadTmkSM4OfArea(area, mkid);
		if (!ret) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"载入TMK失败", "Failed to load TMK"));
		} else {
			LogUtil.i(PinpadBinder.class, "载入TMK成功");
			int takindex = getKeyIndex(area, 4, mkid);
			String tak = KeyTools.GetKeyString(takindex, 4);
			byte[] keyvalue = BCDHelper.stringToBcd(tak, tak.length());
			LogUtil.i(PinpadBinder.class, "TAK length = " + tak.length());
			ret = LoadKeySM4(2, TMKINDEX, 5, TPKINDEX,
					keyvalue.length, keyvalue, 0, new byte[5]);
			ret = LoadKeySM4(2, TMKINDEX, 4, WKYINDEX, keyvalue.length,
					keyvalue, 0, new byte[5]);
			LogUtil.i(PinpadBinder.class, "ret = " + ret);
			return ret ? true : false;
		}
	}
	
	/**
	 * TD-key version of LoadTakOfArea. The saved type-6 string is written as type 5 at 63 and as
	 * type 6 at 62, and the second write's result is returned. decryptDataByArea and
	 * encryptMagTrackByArea then work with slot 63.
	 */
	private boolean LoadTekOfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTekOfArea [area] = " + area
				+ " [mkid] = " + mkid);
		if (area == AREA0) {
			return false;
		} else {
			boolean ret = LoadTmkOfArea(area, mkid);
			if (!ret) {
				throw new Exception(LanguageUtils.getInstanse()
						.getLanguageString("载入TMK失败", "Failed to load TMK"));
			} else {
				LogUtil.i(PinpadBinder.class, "载入TMK成功");
				// Same storage index as the MAC key of this area and mkid, for example 2005 for
				// area 3, mkid 5; the type argument keeps the two strings apart.
				int tekindex = getKeyIndex(area, 6, mkid);
				String tek = KeyTools.GetKeyString(tekindex, 6);
				byte[] keyvalue = BCDHelper.stringToBcd(tek, tek.length());
				LogUtil.i(PinpadBinder.class, "TEK length = " + tek.length());
				ret = LoadKey(2, TMKINDEX, 5, TPKINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				ret = LoadKey(2, TMKINDEX, 6, WKYINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
				return ret ? true : false;
			}
		}
	}
	
	/**
	 * SM4 version of LoadTekOfArea, used by decryptDataSM4ByArea, encryptDataSM4ByArea and
	 * encryptMagTrackSM4ByArea.
	 */
	private boolean LoadTekSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTekOfArea [area] = " + area
				+ " [mkid] = " + mkid);
		boolean ret = LoadTmkSM4OfArea(area, mkid);
		if (!ret) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"载入TMK失败", "Failed to load TMK"));
		} else {
			LogUtil.i(PinpadBinder.class, "载入TMK成功");
			int tekindex = getKeyIndex(area, 6, mkid);
			String tek = KeyTools.GetKeyString(tekindex, 6);
			byte[] keyvalue = BCDHelper.stringToBcd(tek, tek.length());
			LogUtil.i(PinpadBinder.class, "TEK length = " + tek.length());
			ret = LoadKeySM4(2, TMKINDEX, 5, TPKINDEX,
					keyvalue.length, keyvalue, 0, new byte[5]);
			ret = LoadKeySM4(2, TMKINDEX, 6, WKYINDEX, keyvalue.length,
					keyvalue, 0, new byte[5]);
			LogUtil.i(PinpadBinder.class, "ret = " + ret);
			return ret ? true : false;
		}
	}
	
	/**
	 * Writes the area's saved TLK string as a plaintext type-2 key into slot 61, through LoadKey
	 * with source type 0 and index 0. Area 0, a missing string or a failed write gives false.
	 * loadTlk saves the string at (area, type 1), and type-1 keys are indexed by the area alone,
	 * so no mkid is needed.
	 */
	private boolean LoadTlkOfArea(int area) {
		
		LogUtil.i(PinpadBinder.class, "LoadTlkOfArea [area] = " + area);
		
		if(area == AREA0) {
			return false;
		}
		
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", MAXAREANUM);
		
		String tlk = KeyTools.GetKeyString(area, 1);
		
		LogUtil.i(PinpadBinder.class, area+"区域TLK存在 = "+(tlk != null));
		
		if(tlk != null){
			byte[] keyvalue = BCDHelper.stringToBcd(tlk, tlk.length());
	        if (LoadKey(0, 0, 2, TLKINDEX, keyvalue.length, keyvalue, 0, new byte[5])) {
	            return true;
	        }
		}
		
		return false;
	}
	
	/**
	 * SM4 version of LoadTlkOfArea through LoadKeySM4; it has no area-0 shortcut.
	 */
	private boolean LoadTlkSM4OfArea(int area) {
		
		LogUtil.i(PinpadBinder.class, "LoadTlkOfArea [area] = " + area);
		
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", MAXAREANUM);
		
		String tlk = KeyTools.GetKeyString(area, 1);
		
		LogUtil.i(PinpadBinder.class, area+"区域TLK存在 = "+(tlk != null));
		
		if(tlk != null){
			byte[] keyvalue = BCDHelper.stringToBcd(tlk, tlk.length());
			if (LoadKeySM4(0, 0, 2, TLKINDEX, keyvalue.length, keyvalue, 0, new byte[5])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the area's TMK into slot 62 from the string saved at getKeyIndex(area, 2, mkid). A
	 * plain hex string, saved by loadMainKeyByArea, is written in clear as type 2. A string
	 * starting with havetlk, saved by loadMainKeyWithKcvByArea, holds a key meant for the area TLK
	 * and is written under slot 61 after LoadTlkOfArea. A missing string, an unknown layout or a
	 * failed write gives false.
	 */
	private boolean LoadTmkOfArea(int area, int mkid) {
		LogUtil.i(PinpadBinder.class, "LoadTmkOfArea [area] = " + area+ " [mkid] = " + mkid);
		
		if(area == AREA0){
			return false;
		}
		
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", MAXAREANUM);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", ONEAREATMKNUM);
		
		int tmkindex = getKeyIndex(area, 2, mkid);
		String tmk = KeyTools.GetKeyString(tmkindex, 2);
		
		LogUtil.i(PinpadBinder.class, area+"区域TMK存在 = "+(tmk != null));
		
		if(tmk != null){
			// LoadTlkOfArea's result is not checked; only the LoadKey below decides the outcome.
			if(tmk.startsWith("havetlk")){
				LoadTlkOfArea(area);
				//需要解析数据
				String[] tmklist = tmk.split("&");
				LogUtil.i(PinpadBinder.class, "tmklist.length = "+tmklist.length);
				LogUtil.i(PinpadBinder.class, "tmklist.toString = "+tmklist.toString());
				// Layouts: "havetlk&KEY&KCV" splits into 3 parts and is written with check mode 1
				// and the KCV bytes, while "havetlk&KEY" gives 2 parts and mode 0. The parts are
				// hex, so a 32-character KEY and an 8-character KCV become 16 and 4 bytes. Any
				// other part count returns false.
				if(tmklist.length == 3){
					LogUtil.i(PinpadBinder.class, "tmklist[0] = "+tmklist[0]);
					LogUtil.i(PinpadBinder.class, "tmklist[1].length = "+tmklist[1].length());
					LogUtil.i(PinpadBinder.class, "tmklist[2].length = "+tmklist[2].length());
					
					byte[] keyvalue = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
					byte[] checkvalue = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
					// Source type 2 at index 61 is the TLK loaded above; the destination is type 2
					// at 62.
					if(LoadKey(2, TLKINDEX, 2, TMKINDEX,keyvalue.length,keyvalue,1, checkvalue)){
						return true;
					}
				}else if(tmklist.length == 2){
					LogUtil.i(PinpadBinder.class, "tmklist[0] = "+tmklist[0]);
					LogUtil.i(PinpadBinder.class, "tmklist[1].length = "+tmklist[1].length());
					
					byte[] keyvalue = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
					if(LoadKey(2, TLKINDEX, 2, TMKINDEX, keyvalue.length, keyvalue, 0, new byte[5])){
							return true;
						}
				}else{
					return false;
				}
			}else{
				// Plain layout: the whole string is the key, written with no source key.
				byte[] keyvalue = BCDHelper.stringToBcd(tmk, tmk.length());
		        if (LoadKey(0, 0, 2, TMKINDEX, keyvalue.length, keyvalue, 0, new byte[5])) {
		            return true;
		        }
			}
		}
		return false;
	}
	
	/**
	 * SM4 version of LoadTmkOfArea: the same string layouts, LoadTlkSM4OfArea for the TLK,
	 * LoadKeySM4 for the writes, and no area-0 shortcut.
	 */
	private boolean LoadTmkSM4OfArea(int area, int mkid) {
		LogUtil.i(PinpadBinder.class, "LoadTmkSM4OfArea [area] = " + area+ " [mkid] = " + mkid);
		
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", MAXAREANUM);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", ONEAREATMKNUM);
		
		int tmkindex = getKeyIndex(area, 2, mkid);
		String tmk = KeyTools.GetKeyString(tmkindex, 2);
		
		LogUtil.i(PinpadBinder.class, area+"区域TMK存在 = "+(tmk != null));
		
		if(tmk != null){
			if(tmk.startsWith("havetlk")){
				LoadTlkSM4OfArea(area);
				//需要解析数据
				String[] tmklist = tmk.split("&");
				LogUtil.i(PinpadBinder.class, "tmklist.length = "+tmklist.length);
				LogUtil.i(PinpadBinder.class, "tmklist.toString = "+tmklist.toString());
				// Same three-part and two-part layouts as in LoadTmkOfArea.
				if(tmklist.length == 3){
					LogUtil.i(PinpadBinder.class, "tmklist[0] = "+tmklist[0]);
					LogUtil.i(PinpadBinder.class, "tmklist[1].length = "+tmklist[1].length());
					LogUtil.i(PinpadBinder.class, "tmklist[2].length = "+tmklist[2].length());
					
					byte[] keyvalue = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
					byte[] checkvalue = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
					if(LoadKeySM4(2, TLKINDEX, 2, TMKINDEX,keyvalue.length,keyvalue,1, checkvalue)){
						return true;
					}
				}else if(tmklist.length == 2){
					LogUtil.i(PinpadBinder.class, "tmklist[0] = "+tmklist[0]);
					LogUtil.i(PinpadBinder.class, "tmklist[1].length = "+tmklist[1].length());
					
					byte[] keyvalue = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
					if(LoadKeySM4(2, TLKINDEX, 2, TMKINDEX, keyvalue.length, keyvalue, 0, new byte[5])){
						return true;
					}
				}else{
					return false;
				}
			}else{
				byte[] keyvalue = BCDHelper.stringToBcd(tmk, tmk.length());
				if (LoadKeySM4(0, 0, 2, TMKINDEX, keyvalue.length, keyvalue, 0, new byte[5])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * PIN-key version of LoadTakOfArea: the saved type-3 string is written as type 5 at 63 and as
	 * type 3 at 62. inputOnlinePinByArea then takes the PIN block with index 62, and
	 * encryptDataByArea type 1 encrypts with 63.
	 */
	private boolean LoadTpkOfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTpkOfArea [area] = " + area
				+ " [mkid] = " + mkid);
		if (area == AREA0) {
			return false;
		} else {
			boolean ret = LoadTmkOfArea(area, mkid);
			if (!ret) {
				throw new Exception(LanguageUtils.getInstanse()
						.getLanguageString("载入TMK失败", "Failed to load TMK"));
			} else {
				LogUtil.i(PinpadBinder.class, "载入TMK成功");
				int tpkindex = getKeyIndex(area, 3, mkid);
				String tpk = KeyTools.GetKeyString(tpkindex, 3);
				byte[] keyvalue = BCDHelper.stringToBcd(tpk, tpk.length());
				LogUtil.i(PinpadBinder.class, "TPK length = " + tpk.length());
				ret = LoadKey(2, TMKINDEX, 5, TPKINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				ret = LoadKey(2, TMKINDEX, 3, WKYINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
				return ret ? true : false;
			}
		}
	}
	
	/**
	 * SM4 version of LoadTpkOfArea, used by inputOnlinePinSM4ByArea and by encryptDataSM4ByArea
	 * type 1.
	 */
	private boolean LoadTpkSM4OfArea(int area, int mkid) throws Exception {
		LogUtil.i(PinpadBinder.class, "LoadTpkSM4OfArea [area] = " + area
				+ " [mkid] = " + mkid);
		boolean ret = LoadTmkSM4OfArea(area, mkid);
		if (!ret) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"载入TMK失败", "Failed to load TMK"));
		} else {
			LogUtil.i(PinpadBinder.class, "载入TMK成功");
			int tpkindex = getKeyIndex(area, 3, mkid);
			String tpk = KeyTools.GetKeyString(tpkindex, 3);
			byte[] keyvalue = BCDHelper.stringToBcd(tpk, tpk.length());
			LogUtil.i(PinpadBinder.class, "TPK length = " + tpk.length());
			ret = LoadKeySM4(2, TMKINDEX, 5, TPKINDEX,
					keyvalue.length, keyvalue, 0, new byte[5]);
			ret = LoadKeySM4(2, TMKINDEX, 3, WKYINDEX, keyvalue.length,
					keyvalue, 0, new byte[5]);
			LogUtil.i(PinpadBinder.class, "ret = " + ret);
			return ret ? true : false;
		}
	}
	
	/**
	 * Maps a slot-addressed work key to its PED slot inside the row of mkid: (mkid - 1) * 6 plus 1
	 * for type 4, 3 for type 3 and 5 for type 6, so mkid 2 gives 7, 9 and 11. Any other type, or
	 * an mkid outside 1..MAXROWS, logs and returns -1 instead of throwing, and callers pass that
	 * -1 on. Several callers add 1, giving 8, 10 and 12 for mkid 2.
	 */
	private int getKeyIndex(int keytype, int mkid) {
		LogUtil.i(PinpadBinder.class, "getKeyIndex");
		
		int keyindex = -1;
		if(keytype != 4 && keytype != 3 && keytype != 6){
			LogUtil.e(PinpadBinder.class, "工作密钥类型错误!");
			return -1;
		}
		if(mkid < 1 || mkid > MAXROWS){
			LogUtil.e(PinpadBinder.class, "主密钥索引非法!");
			return -1;
		}
		
		switch(keytype){
			case 6:
				keyindex = (mkid-1)*ONEROW+5;
				break;
			case 4:
				keyindex = (mkid-1)*ONEROW+1;
				break;
			case 3:
				keyindex = (mkid-1)*ONEROW+3;
				break;
		}
		LogUtil.i(PinpadBinder.class, "mkid:"+mkid+" keytype:"+keytype+" keyid:"+keyindex);
		return keyindex;
	}
	
	/**
	 * Maps an area key to its KeyTools storage index: type 1 uses the area alone, and every other
	 * type uses mkid + (area - 1) * 1000. Area 1, mkid 1 gives 1; area 3, mkid 5 gives 2005; area
	 * 60, mkid 1000 gives 60000. The validate calls run first, so only listed types and in-range
	 * area and mkid reach the arithmetic.
	 */
	private int getKeyIndex(int area, int keytype, int mkid) {
		LogUtil.i(PinpadBinder.class, "getKeyIndex");
		
		validateInclude(keytype, "keyType", keyTypes);

		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", MAXAREANUM);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", ONEAREATMKNUM);

		int keyindex = 0;
		if(keytype != 1){
			keyindex = mkid+(area-1)*ONEAREATMKNUM;
		}else{
			keyindex = area;
		}
		LogUtil.i(PinpadBinder.class, "keyid:"+keyindex);
		return keyindex;
	}
	
	/**
	 * Reports whether the package manager declares the keypad system feature; true is read as a
	 * physical keypad and false as the on-screen one.
	 */
	@JavascriptInterface
	private boolean judgePhysicalKeyBoard(){
		PackageManager pm;
		LogUtil.i(PinpadBinder.class, "judgePhysicalKeyBoard1");
		pm = androidContext.getPackageManager();
		LogUtil.i(PinpadBinder.class, "judgePhysicalKeyBoard2");
		if (pm.hasSystemFeature("com.pos.service.keypad")) {
			LogUtil.i(PinpadBinder.class, "judgePhysicalKeyBoard--physical");
			return true;//有物理按键
		} else {
			
			LogUtil.i(PinpadBinder.class, "judgePhysicalKeyBoard--virtual");
			return false;//有虚拟键盘
		}
	}

    /**
     * 批量灌密钥。每条记录54个字符：密钥类型（97 = TRK，98 = TPK，99 = TAK）位于偏移0，
     * 32个字符的密钥数据位于偏移4，16个字符的校验值位于偏移38。
     * @param keys   批量灌密钥数据
     * @return 全部载入成功返回true
     */
    @JavascriptInterface
    private boolean loadKey(String keys) {
        // Batch loader for 54-character records, each written under key slot 1 by the PED call its
        // two-digit prefix selects. A length below 54 or not a multiple of 54 returns false before
        // any write, so 108 characters mean two records.
        validateW9110();
        if (keys.length() < 54 || keys.length() % (4 + 32 + 2 + 16) != 0) {
            return false;
        }
        LogUtil.i(PinpadBinder.class, "需要载入的密钥数据长度为 :" + keys.length());
        int iRet = 0;
        int index = 0;
        String tempKeys = keys;
        // tempKeys always begins at the current record, so startsWith reads that record's prefix.
        // With 108 characters, the first pass reads key characters 4..36 and check characters
        // 38..54, and the second pass reads 58..90 and 92..108.
        while (index < keys.length()){
            String keyData = keys.substring(index + 4,index + 4 + 32);
            // Characters 36 and 37 of each record are read by nothing.
            String chkData = keys.substring(index + 4 + 32 + 2,index + 4 + 32 + 2 + 16);
            byte[] temp_key = BCDHelper.stringToBcd(keyData, keyData.length());
            byte[] temp_chk = BCDHelper.stringToBcd(chkData, chkData.length());

            LogUtil.i(PinpadBinder.class,"strData length :" + keyData.length());
            LogUtil.i(PinpadBinder.class,"strChk :" + chkData);

            // A record whose prefix is none of 97, 98 or 99 writes nothing and keeps iRet from the
            // record before, which is 0 for the first, so the loop moves on.
            if (tempKeys.startsWith("97")){
                LogUtil.i(PinpadBinder.class," 准备载入97密钥");
                // The 8 check bytes from the record go to the PED as they are, not in the 5-byte
                // length-prefixed form the other loaders build.
                iRet = spdev.PedWriteTRK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class," iRet97>>>>>>>>>" + iRet);
            }
            if (tempKeys.startsWith("98")){
                LogUtil.i(PinpadBinder.class," 准备载入98密钥");
                iRet = spdev.PedWriteTPK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class,"iRet98>>>>>>>>>" + iRet);
            }

            if (tempKeys.startsWith("99")){
                LogUtil.i(PinpadBinder.class," 准备载入99密钥");
                iRet = spdev.PedWriteTAK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class,"iRet99>>>>>>>>>" + iRet);
            }
            // The first non-zero result stops the batch and returns false; records written before
            // it stay written.
            if (iRet != 0){
                return false;
            }

            index = index + 4 + 32 + 2  + 16;
            tempKeys = keys.substring(index,keys.length());

        }

        return true;
    }

    /**
     * Writes an encrypted TMK at slot index with the four-argument PedWriteTMK and a check buffer
     * of 0x04 plus the first 4 KCV bytes, or null without kcv. The result is reported to
     * SysSetWriteKeyResult as 0 or 2, and errors from the report are ignored.
     * loadMainKeyWithKcvByArea calls it for area 0, and checked exceptions leave through rethrow$.
     */
    private boolean loadMainKeyWithKcvNew2(int index, String key, String kcv) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            byte[] temp_kcv = null;
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            // Indexes 0 to MAXROWS (10) pass this check.
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:"+index, "Master key index overlimit [1-" + MAXROWS + "]:"+index));
            }
            int packKeyLen = key.length() / 2 + key.length() % 2;
            byte[] packKey = new byte[packKeyLen];
            if (kcv != null) {
                temp_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                int packKeyLen2 = 5;
                packKey = new byte[packKeyLen2];
                packKey[0] = 0x04;
                // kcv must give at least 4 bytes, that is 8 hex characters, or the copy throws.
                System.arraycopy(temp_kcv, 0, packKey, 1, 4);
            } else {
                packKey = null;
            }
            byte[] inData = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + inDataByte.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if(temp_kcv!=null) {
                String tempkcvByte = BCDHelper.bcdToString(temp_kcv, 0, temp_kcv.length);
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + tempkcvByte);
            }
            int iRet = spdev.PedWriteTMK(inData,index, inData.length, packKey);

            if (iRet !=  0){
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            return true;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Writes a plaintext key as type 2 into slot 64 through LoadKeyI and reports 0 or 2 to
     * SysSetWriteKeyResult; a null key returns false with no report. loadProtectKeyByArea uses it
     * for area 0.
     */
    @JavascriptInterface
    private boolean loadProtectKeyNew2(String key) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
        byte[] keyValue = null;
        if (key == null) {
            return false;
        }
        keyValue = BCDHelper.stringToBcd(key, key.length());
        // Destination slot 64 is the same number loadSnKey writes its type-6 key to.
        int ret = com.tormerix.services.PinpadBinder.this.LoadKeyI(0, 0, 2, 64, keyValue.length, keyValue, 0, null);

        LogUtil.e(PinpadBinder.class, "loadProtectKeyNewTMK" + " [ret] = " + ret);
        if (ret == 0) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            return true;
        } else {
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }

    }

    /**
     * Reloads the saved serial-number key string (index 1, type 16) into slot 64 as an SM4 type-6
     * key. On success it reports the write to the PED, ignoring any error there.
     * getEncryptedUniqueCode calls it so that macSM4 can encrypt with slot 64, and validateNull
     * rejects a missing string.
     */
    private boolean loadSnk() {
        LogUtil.i(PinpadBinder.class, "loadSnk");
        String snk = KeyTools.GetKeyString(1, 16);
        validateNull(snk, "key");
        byte[] inData = BCDHelper.stringToBcd(snk, snk.length());
        LogUtil.i(PinpadBinder.class, "AIDLsnk长度为:" + snk.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLsnkbyte长度为:" + inDataByte.length());
        boolean ret = com.tormerix.services.PinpadBinder.this.LoadKeySM4(0, 0, 6, 64, inData.length, inData, 0, new byte[5]);
        if (ret) {
            LogUtil.e(PinpadBinder.class, "序列号密钥载入成功！");
            try {
                validateSdkVersion("2.1.26_20170608");
                mPosSecManager.PedSetWriteKeyResult(1, 0);
            } catch (Exception e) {
            }
        } else {
            LogUtil.e(PinpadBinder.class, "序列号密钥载入失败！");
        }
        return ret;
    }

    /**
     * Writes the plaintext TLK into slot 61 with PedWriteTMK. Only when that returns 0 is the hex
     * string saved at (index, type 1) for LoadTlkOfArea. Success and failure are both reported to
     * SysSetWriteKeyResult.
     */
    private boolean loadTlk(int index, String pwData) {
        LogUtil.i(PinpadBinder.class, "loadTlk");
        if (pwData == null) {
            return false;
        }
        validateNull(pwData, "key");
        byte[] inData = BCDHelper.stringToBcd(pwData, pwData.length());
        LogUtil.i(PinpadBinder.class, "AIDLtlk索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDLtlk长度为:" + pwData.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLtlkbyte长度为:" + inDataByte.length());
        // The slot is fixed at 61 whatever the area; index only selects where the string is saved.
        int iRet = spdev.PedWriteTMK(inData, 61, inData.length);
        if (iRet != 0){
            LogUtil.i(PinpadBinder.class, "载入主密钥失败" + " " + iRet);
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
        KeyTools.SaveKey(index, 1, pwData);
        try {
            mPosSecManager.SysSetWriteKeyResult(0);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * SM4 version of loadTlk through PedWriteTMKSM4; loadProtectKeySM4ByArea calls it after
     * checking for 32 hex characters.
     */
    private boolean loadTlkSM4(int index, String pwData) {
        LogUtil.i(PinpadBinder.class, "loadTlkSM4");
        if (pwData == null) {
            return false;
        }
        validateNull(pwData, "key");
        byte[] inData = BCDHelper.stringToBcd(pwData, pwData.length());
        LogUtil.i(PinpadBinder.class, "AIDLtlk索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDLtlk长度为:" + pwData.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLtlkbyte长度为:" + inDataByte.length());
        int iRet = spdev.PedWriteTMKSM4(inData, 61, inData.length);
        if (iRet != 0){
            LogUtil.i(PinpadBinder.class, "载入主密钥失败" + " " + iRet);
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
        KeyTools.SaveKey(index, 1, pwData);
        try {
            mPosSecManager.SysSetWriteKeyResult(0);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Writes a work key under a master key with the six-argument PedWriteKey(keyUsage, checkMode,
     * mkIndex, keyData, flag, check). The log labels the ints as tmkid, keytype and keyid, in a
     * different order from the call, and loadWorkKey fills them from MKId, KeyType and KeyId. With
     * checkData the flag is 1 and check is 0x04 plus 4 bytes; without it the flag is 0 and null is
     * sent.
     */
    @JavascriptInterface
    private boolean loadWorkKeyBytes(int mkIndex, int keyUsage, int checkMode, byte[] keyData, byte[] checkData) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + " tmkid = " + mkIndex + " keytype = " + keyUsage + " keyid = " + checkMode);
        int iRef;
        boolean flag = false;
        validateW9110();
        if (keyData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        byte[] tempParam = new byte[5];
        if (checkData != null) {
            tempParam[0] = 0x04;
            // checkData needs at least 4 bytes.
            System.arraycopy(checkData, 0, tempParam, 1, 4);

            String bufIn = BCDHelper.hex2DebugHexString(keyData, keyData.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufIn] length:" + bufIn.length());
            String bufchk = BCDHelper.hex2DebugHexString(tempParam, tempParam.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufchk]:" + bufchk);
            iRef = spdev.PedWriteKey(keyUsage, checkMode, mkIndex, keyData, 1, tempParam);
        } else {
            String bufIn = BCDHelper.hex2DebugHexString(keyData, keyData.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufIn] length:" + bufIn.length());
            iRef = spdev.PedWriteKey(keyUsage, checkMode, mkIndex, keyData, 0,checkData);
        }
        LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[iRet]:" + iRef);
        if (iRef == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * An odd-length hex string gets a trailing '0', so "ABC" becomes "ABC0" and 2 bytes, before
     * mac(byte[]) runs the chain.
     */
    @JavascriptInterface
    private byte[] mac(String input) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算mac的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        LogUtil.i(PinpadBinder.class, "传入计算mac的数据为 " +input);
        return mac(BCDHelper.stringToBcd(input, input.length()));
    }

    /**
     * Same padding, then mac(byte[], int) with the caller's slot.
     */
    @JavascriptInterface
    private byte[] mac(String input, int mkIndex) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算mac的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        return mac(BCDHelper.stringToBcd(input, input.length()),mkIndex);
    }

    /**
     * Software MAC on the fixed key of encryptData type 3. All 8-byte blocks are XORed into one
     * block, which is expanded to 16 ASCII hex characters. The first 8 characters are encrypted,
     * XORed with the last 8 and encrypted again, and the first 8 characters of the final hex
     * string are returned as ASCII bytes. code must not be empty: with no blocks, databuf stays
     * null.
     */
    @JavascriptInterface
    private byte[] mac(byte[] code) throws Exception {
        byte[] databuf = null;
        // The block count rounds up: 10 bytes give (10 + 7) / 8 = 2 blocks, the second holding
        // bytes 8 and 9 followed by six zero bytes from the fresh array.
        int num = (code.length + 8 - 1) / 8;
        int n = 0;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[8];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 8);
                n += 8;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                databuf = PSAM.XOR(databuf, data);
            } else {
                databuf = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(databuf));

        // databuf always holds 8 bytes here, so this keeps all of it.
        byte[] data = PSAM.subByte(databuf, databuf.length - 8, databuf.length);

        // From here data holds 16 ASCII characters, two for each byte of the XOR block. The hex
        // text of its first 8 goes to the PED, which decodes it back to those 8 character bytes.
        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 8));
        System.out.println("TM3:" + indate);

        String idate = encryptData(3, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 8, 16));
        // Second round: the first cipher text XOR characters 8..15, encrypted with the same key.
        idate = encryptData(3, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);

        // These are 8 character bytes of hex text. calcMAC converts them to hex again, so a result
        // starting "1A2B3C4D" is returned as "3141324233433444".
        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    /**
     * Same chain as mac(byte[]), with both encryptions on PED slot mkIndex through
     * encryptDataByindex. calcMACByArea passes 63, and calcMACNew passes the type-4 row slot plus
     * one.
     */
    @JavascriptInterface
    private byte[] mac(byte[] code, int mkIndex) throws Exception {
        byte[] databuf = null;
        int num = (code.length + 8 - 1) / 8;
        int n = 0;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[8];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 8);
                n += 8;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                databuf = PSAM.XOR(databuf, data);
            } else {
                databuf = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(databuf));

        byte[] data = PSAM.subByte(databuf, databuf.length - 8, databuf.length);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 8));
        System.out.println("TM3:" + indate);

        System.out.println("encryptDataByindex" + ":"  + "[index] = " + mkIndex + " [data] = " + indate);
        String idate = encryptDataByindex(mkIndex, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 8, 16));
        idate = encryptDataByindex(mkIndex, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);

        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    /**
     * Takes the string's own character bytes, not hex, so getEncryptedUniqueCode MACs the text of
     * sn + signResult.
     */
    private byte[] macSM4(String input) {
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据  "+input);
        return macSM4(input.getBytes());
    }

    /**
     * Hex path: an odd length gets a trailing '0' as in mac(String), then the bytes are MACed with
     * slot mkIndex.
     */
    private byte[] macSM4(String input, int mkIndex) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算macSM4的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        return macSM4(BCDHelper.stringToBcd(input, input.length()),mkIndex);
    }

    /**
     * 16-byte-block variant of the software MAC on slot 64. It XORs the blocks, expands the result
     * to 32 ASCII hex characters and encrypts the first 16 with encryptDataBySnKey. That is XORed
     * with the last 16 and encrypted again, and the first 8 characters of the result are returned
     * as bytes.
     */
    private byte[] macSM4(byte[] code) {
        String bufIn = BCDHelper.bcdToString(code, 0, code.length);
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据bytes  "+bufIn);
        // 20 bytes give (20 + 15) / 16 = 2 blocks, the second holding bytes 16..19 and twelve
        // zeros. An empty array leaves datat null.
        int num = (code.length + 16 - 1) / 16;
        int n = 0;
        byte[] datat = null;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[16];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 16);
                n += 16;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                datat = PSAM.XOR(datat, data);
            } else {
                datat = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(datat));
        // datat is always 16 bytes here, so this keeps all of it.
        byte[] data = PSAM.subByte(datat, 0, 16);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 16));
        System.out.println("TM3:" + indate);

        String idate = encryptDataBySnKey(indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 16, 32));
        idate = encryptDataBySnKey(PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);
        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    /**
     * Same as macSM4(byte[]), with both encryptions on slot mkIndex; calcMACSM4ByArea passes 63.
     */
    private byte[] macSM4(byte[] code, int mkIndex) throws Exception {
        String bufIn = BCDHelper.bcdToString(code, 0, code.length);
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据bytes  "+bufIn);
        int num = (code.length + 16 - 1) / 16;
        int n = 0;
        byte[] datat = null;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[16];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 16);
                n += 16;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                datat = PSAM.XOR(datat, data);
            } else {
                datat = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(datat));
        byte[] data = PSAM.subByte(datat, 0, 16);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 16));
        System.out.println("TM3:" + indate);

        String idate = encryptDataByindex(mkIndex, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 16, 32));
        idate = encryptDataByindex(mkIndex, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);
        return PSAM.subByte(idate.getBytes(), 0, 8);
    }


    /**
     * Copies inData into outData, then rearranges its 8-byte blocks in the order
     * given by the ASCII digits of PedRandom (indexes 9 and above 10 are skipped).
     *
     * @param outData
     * @param inData
     * @param PedRandom
     */
    @JavascriptInterface
    private void switchFixToRandomBytes(byte[] outData, byte[] inData, byte[] PedRandom) {
        // outData must be at least as long as inData, which is 96 or 104 bytes when it comes from
        // setPinpadLayout, and inData needs 80 bytes for a '0' digit.
        LogUtil.i(PinpadBinder.class, "switchFixToRandomBytes");
        String aucdacRamdom = BCDHelper.hex2DebugHexString(PedRandom, PedRandom.length);
        LogUtil.i(PinpadBinder.class,"random>>>" + aucdacRamdom);
        System.arraycopy(inData, 0, outData, 0, inData.length);
        aucdacRamdom = BCDHelper.hex2DebugHexString(outData, outData.length);
        LogUtil.i(PinpadBinder.class,"step1>>>" + aucdacRamdom);
        // Example: PedRandom[0] = '3' gives pos (3 - 1) * 8 = 16, so bytes 16..23 of inData become
        // block 0 of outData, and '0' gives 72, the tenth block. Output blocks 9, 11 and 12 keep
        // the copy made above.
        for (int i = 0; i < PedRandom.length; i++) {
            if (i == 9 || i > 10) {
                continue;
            }
            LogUtil.i(PinpadBinder.class,"i = " + i + " random[i] = " + PedRandom[i]);
            // digit '0' maps to the last block
            int pos = PedRandom[i] - 0x30 != 0 ? (PedRandom[i] - 0x30 - 1) * 8 : 8 * 9;
            // logPos shows -8 for '0', where pos is 72.
            int logPos = (PedRandom[i] - 0x30 - 1) * 8;
            LogUtil.i(PinpadBinder.class,"pos = " + logPos);
            System.arraycopy(inData, pos, outData, 8 * i, 8);
        }
    }

    /**
     * Cancels a PIN block entry on the PED; pinEventListener stays registered here.
     */
    @JavascriptInterface
    public void ClosePinpad() {
        mPosSecManager.PedCancelPinBlock();
    }

    /**
     * Sends raw bytes to the GM chip and returns its output buffer, or null when the call returns
     * non-zero or throws; a throw leaves ret at -1.
     */
    @JavascriptInterface
    public PosByteArray GM_RAW(byte[] pucIn) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmTransmitData(pucIn, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    /**
     * SM2 decrypt on the GM chip, with the same null-on-failure pattern as GM_RAW.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Decrypt(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Decrypt(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    /**
     * SM2 digest of pucData with the public key and ID; null on failure.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Digest(byte[] pucPublicKey, byte[] pucID, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Digest(pucPublicKey, pucID, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }

        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    /**
     * SM2 encrypt; null on a non-zero result or a thrown exception.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Encrypt(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Encrypt(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    /**
     * SM2 sign; null on a non-zero result or a thrown exception.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Sign(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Sign(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    /**
     * True only when the verify call returns 0; a throw or any other code gives false.
     */
    @JavascriptInterface
    public boolean GM_SM2_Verify(byte[] pucKeyInfo, byte[] pucData, byte[] pucIn) {
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Verify(pucKeyInfo, pucData, pucIn);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
        }
        return ret == 0;
    }

    /**
     * SM3 digest of pucData; null on failure.
     */
    @JavascriptInterface
    public PosByteArray GM_SM3_Digest(byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM3Digest(pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }

        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }


    /*没有权限校验**/
    @JavascriptInterface
    public boolean LoadKey(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        // Writes a key with the nine-argument PedWriteKey. The four ints go through in order and
        // serve as source type, source index, destination type and destination index, which
        // matches the log labels rather than the parameter names. Then come 0x00, the key length,
        // the key, the check mode and a 5-byte check buffer. A non-null checkValue, even the new
        // byte[5] most callers pass, sets byte 0 to 4 and copies its first 4 bytes; null leaves
        // all 5 bytes zero.
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        boolean result;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        // Both the source and the destination type must be in keyTypes.
        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);
        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }
        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 0x00, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));
        if (ret == 0) {
            result = true;
            LogUtil.i(PinpadBinder.class, "LoadKey:true");
        } else {
            result = false;
            LogUtil.i(PinpadBinder.class, "LoadKey:false " + ret);
        }
        return result;
    }

    /**
     * Same write as LoadKey, but it returns the PED code, which loadDukptTLK and loadProtectKeyNew
     * compare with 65223 to choose a format and retry.
     */
    @JavascriptInterface
    public int LoadKeyI(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);
        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }

        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 0x00, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));

        return ret;
    }

    /**
     * Same as LoadKey except that 32 instead of 0x00 is the fifth PedWriteKey argument; the SM4
     * area loaders and loadSnKey write through it.
     */
    @JavascriptInterface
    public boolean LoadKeySM4(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        boolean result;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);

        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }
        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 32, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));
        if (ret == 0) {
            result = true;
            LogUtil.i(PinpadBinder.class, "LoadKey:true");
        } else {
            result = false;
            LogUtil.i(PinpadBinder.class, "LoadKey:false " + ret);
        }
        return result;
    }

    /**
     * Lets the calling package, vData.appPackageName, use an area key when the key's owner list is
     * missing or empty, or contains that package; otherwise it logs and returns false. The list is
     * looked up at getKeyIndex(area, type, mkid), so each type has its own list.
     */
    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int type) {
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(type, "keyType", keyTypes);
        List<Object> objects = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, type, mkid), type);
        if (objects != null && objects.size() > 0) {
            if (!objects.contains(GlobalTransData.getInstance().vData.appPackageName)) {
                String packName = GlobalTransData.getInstance().vData.appPackageName;
                LogUtil.e(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + type + "密钥owner设置，不包含" + packName);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends CLICK as an ordinary broadcast; PinEventListener calls this before forwarding each
     * key, confirm and cancel.
     */
    @JavascriptInterface
    public void PinBeepStart() {
        androidContext.sendBroadcast(new Intent(CLICK));
    }

    /**
     * Replaces an area TMK saved in clear. DES.DES_3_ECB with mode 1 combines the new key with the
     * saved TMK string, and loadMainKeyByArea writes the result to slot 62 and saves it in place
     * of the old one. Throws when nothing is saved or when the saved TMK starts with havetlk.
     */
    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int mkid, String key) throws Exception {

        boolean result;
        LogUtil.i(PinpadBinder.class, "UpdateMainKeyByArea");
        validateNull(key, "key");
        String test = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (test == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        LogUtil.i(PinpadBinder.class, "待更新key为  " + key);
        if (test.startsWith("havetlk")) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        String tmkWithoutCheck = DES.DES_3_ECB(key, test, 1);
        result = loadMainKeyByArea(area, mkid, tmkWithoutCheck);
        return result;
    }

    /**
     * SM4 version: key must be 32 hex characters. SMS4.decodeSMS4 combines its 16 bytes with the
     * saved TMK bytes, and loadMainKeySM4ByArea loads and saves the hex result.
     */
    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int mkid, String key) throws Exception {
        boolean result;
        LogUtil.i(PinpadBinder.class, "UpdateMainKeySM4ByArea");

        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);

        String test = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (test == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        LogUtil.i(PinpadBinder.class, "待更新key为  " + key);

        if (test.startsWith("havetlk")) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        byte[] tmkWithoutCheck = SMS4.decodeSMS4(BCDHelper.stringToBcd(key, key.length()), BCDHelper.stringToBcd(test, test.length()));
        result = loadMainKeySM4ByArea(area, mkid, BCDHelper.bcdToString(tmkWithoutCheck, 0, tmkWithoutCheck.length));
        return result;
    }

    /**
     * Adds packageName to the area key's owner list, creating the list if none is saved; a name
     * already present is not added twice. The loaders call this after a successful write, and
     * SaveKeyOwner's result is returned.
     */
    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, String packageName) {
        validateNull(packageName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", keyTypes);
        List<Object> objects = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);
        if (objects != null) {
            if (!objects.contains(packageName)) {
                objects.add(packageName);
            }
        } else {
            objects = new ArrayList<>();
            objects.add(packageName);
        }
        return KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, objects);

    }

    /**
     * Accepts modes 0 to 3 only. Mode 3 runs the software chain in mac(String). Modes 0..2 decode
     * the hex with BCDASCII and let the PED MAC it with key index 2, keeping the first 8 of the 16
     * output bytes as 16 hex characters.
     */
    @JavascriptInterface
    public String calcMAC(String pszData, final int algMode) throws Exception {
        validateW9110();
        if (pszData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if (!(algMode == 0 || algMode == 1 || algMode == 2 || algMode == 3)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }
        String result;
        if (algMode == 3) {
            byte[] bcdMac = mac(pszData);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdMac, bcdMac.length));
            result = BCDHelper.bcdToString(bcdMac, 0, bcdMac.length);
        } else {
            byte[] mac = new byte[16];
            byte[] bcdResult = new byte[8];

            byte[] byteDeta = new byte[pszData.length() / 2 + pszData.length() % 2];
            byte[] byteData1 = pszData.toString().getBytes();
            byteDeta = BCDASCII.fromASCIIToBCD(byteData1, 0, byteData1.length, false);
            // algMode goes to the PED as the last argument, and the data is passed as decoded
            // bytes.
            spdev.PedGetMac(2, byteDeta.length, byteDeta, mac, algMode);
            System.arraycopy(mac, 0, bcdResult, 0, 8);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdResult, bcdResult.length));
            result = BCDHelper.bcdToString(bcdResult, 0, bcdResult.length);
        }
        return result;
    }

    /**
     * Same as calcMAC(String, int), with the caller's index for both the PED modes and the mode-3
     * chain; exceptions from the chain are printed and rethrown.
     */
    @JavascriptInterface
    public String calcMAC(String pszData, final int algMode, int index) throws Exception {
        validateW9110();
        if (pszData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if (!(algMode == 0 || algMode == 1 || algMode == 2 || algMode == 3)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }

        if (algMode == 3) {
            try {
                byte[] bcdMAC = mac(pszData, index);
                return BCDHelper.bcdToString(bcdMAC, 0, bcdMAC.length);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } else {
            byte[] mac = new byte[16];
            byte[] bcdResult = new byte[8];
            byte[] byteDeta = new byte[pszData.length() / 2 + pszData.length() % 2];
            byte[] byteData1 = pszData.toString().getBytes();
            byteDeta = BCDASCII.fromASCIIToBCD(byteData1, 0, byteData1.length, false);
            spdev.PedGetMac(index, byteDeta.length, byteDeta, mac, algMode);
            System.arraycopy(mac, 0, bcdResult, 0, 8);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdResult, bcdResult.length));
            return BCDHelper.bcdToString(bcdResult, 0, bcdResult.length);
        }
    }

    /**
     * Byte form: data is MACed as given, without hex decoding. Mode 3 uses mac(byte[]), and modes
     * 0..2 use PedGetMac with index 2.
     */
    @JavascriptInterface
    public String calcMAC(byte[] data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if ((mode == 0 || mode == 1 || mode == 2 || mode == 3)) {
            if (mode == 3) {
                byte[] byteResult = mac(data);
                String mac = BCDHelper.hex2DebugHexString(byteResult, byteResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(byteResult, 0, byteResult.length);
            } else {
                byte[] finalResult = new byte[16];
                byte[] returnResult = new byte[8];
                spFunctions.PedGetMac(2, data.length, data, finalResult, mode);
                System.arraycopy(finalResult, 0, returnResult, 0, 8);
                String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
            }
        } else {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }
    }

    /**
     * Area MAC: area 0 goes to calcMACNew. Otherwise the type-4 owner list is checked and
     * LoadTakOfArea fills slots 62 and 63. Mode 3 then runs the software chain on 63, and modes
     * 0..2 ask the PED to MAC with 62. An exception in the mode-3 chain returns null.
     */
    @JavascriptInterface
    public String calcMACByArea(int area, int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        if (area == 0) {
            return calcMACNew(mkid, data, mode);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if(mode == 0 || mode == 1 || mode == 2||mode == 3) {
                if (!OwnerPermission(area, mkid, 4)) {
                    LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
                }
                if (!LoadTakOfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TAK失败", "Failed to load TAK"));
                } else {
                    if (mode == 3) {
                        try {
                            byte[] result = mac(data, 63);
                            return BCDHelper.bcdToString(result, 0, result.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        byte[] finalResult = new byte[16];
                        byte[] returnResult = new byte[8];
                        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                        bcdData = data.toString().getBytes();
                        bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);
                        spFunctions.PedGetMac(62, bcdData.length, bcdData, finalResult, mode);
                        System.arraycopy(finalResult, 0, returnResult, 0, 8);
                        String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                        LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                        return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
                    }
                }
            }else{
                LogUtil.e(PinpadBinder.class, new Exception("MAC加密模式错误"));
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
            }
        }
    }

    /**
     * Slot-addressed MAC in the row of mkid. Mode 3 uses getKeyIndex(4, mkid) + 1 and modes 0..2
     * use getKeyIndex(4, mkid), so mkid 2 gives slots 8 and 7. An mkid outside 1..10 makes
     * getKeyIndex return -1, which gives 0 and -1.
     */
    @JavascriptInterface
    public String calcMACNew(int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        if (mode == 0 || mode == 1 || mode == 2||mode == 3) {
            if (mode == 3) {
                try {
                    byte[] result = mac(data, getKeyIndex(4, mkid)+1);
                    return BCDHelper.bcdToString(result, 0, result.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                byte[] finalResult = new byte[16];
                byte[] returnResult = new byte[8];
                byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                bcdData = data.toString().getBytes();
                bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);

                spFunctions.PedGetMac(getKeyIndex(4, mkid), bcdData.length, bcdData, finalResult, mode);
                System.arraycopy(finalResult, 0, returnResult, 0, 8);
                String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
            }
        } else {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误","MAC encryption mode error"));
        }
    }

    /**
     * SM4 version of calcMACByArea, with LoadTakSM4OfArea and macSM4 on slot 63; there is no
     * area-0 route.
     */
    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if(mode == 0 || mode == 1 || mode == 2||mode == 3) {
            if (!OwnerPermission(area, mkid, 4)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!LoadTakSM4OfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TAK失败", "Failed to load TAK"));
            } else {
                if (mode == 3) {
                    try {
                        byte[] result = macSM4(data, 63);
                        return BCDHelper.bcdToString(result, 0, result.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    byte[] finalResult = new byte[16];
                    byte[] returnResult = new byte[8];
                    byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                    bcdData = data.toString().getBytes();
                    bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);
                    spFunctions.PedGetMac(62, bcdData.length, bcdData, finalResult, mode);
                    System.arraycopy(finalResult, 0, returnResult, 0, 8);
                    String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                    LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                    return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
                }
            }
        }else{
            LogUtil.e(PinpadBinder.class, new Exception("MAC加密模式错误"));
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误","MAC encryption mode error"));
        }
    }

    /**
     * Decrypts hex data with a fixed PED key chosen by type: 2, 3, 4 and 5 each map to one PedDes
     * index, and the last argument is 0 where encryptData passes 1. Type 1 is refused first, and
     * other types fail in the default branch. The output has the input's byte count and is
     * returned as hex.
     */
    @JavascriptInterface
    public String decryptData(int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used to decrypt"));
        }
        switch (type){
            case 2:
                spFunctions.PedDes(6, bcdData.length, bcdData, desResult1, 0);
                break;
            case 3:
                spFunctions.PedDes(11, bcdData.length, bcdData, desResult1, 0);
                break;
            case 5:
                spFunctions.PedDes(12, bcdData.length, bcdData, desResult1, 0);
                break;
            case 4:
                spFunctions.PedDes(9, bcdData.length, bcdData, desResult1, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    /**
     * Area decrypt for type 2 (TD key, owner type 6) and type 3 (MAC key, owner type 4); area 0
     * goes to decryptDataNew. The matching loader fills slot 63 with its type-5 copy, and PedDes
     * decrypts with 63. A load failure returns null.
     */
    @JavascriptInterface
    public String decryptDataByArea(int area, int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;
        if (area == 0) {
            return decryptDataNew(mkid, type, data);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            // Owner type from the API type: 2 maps to 6, 3 to 4, and others stay unchanged, so
            // type 1 is checked against its own list before it is refused below.
            if (!OwnerPermission(area, mkid, type == 2 ? 6 : type == 3 ? 4 : type)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
            byte[] desResult1 = new byte[bcdData.length];

            if (type == 1) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
            }
            switch (type) {
                case 2:
                    if (!LoadTekOfArea(area, mkid)) {
                        return null;
                    }
                    spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                    break;
                case 3:
                    if (!LoadTakOfArea(area, mkid)) {
                        return null;
                    }
                    spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                    break;
                default:
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
            }

            return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
        }
    }

    /**
     * Decrypts with any PED slot the caller names; there is no range check on index.
     */
    @JavascriptInterface
    public String decryptDataByindex(int index, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        spFunctions.PedDes(index, bcdData.length, bcdData, desResult1, 0);

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    /**
     * Slot-addressed decrypt: type 2 uses getKeyIndex(6, mkid) + 1 and type 3 uses getKeyIndex(4,
     * mkid) + 1, so mkid 2 gives slots 12 and 8.
     */
    @JavascriptInterface
    public String decryptDataNew(int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
        }
        switch (type) {
            case 2:
                spFunctions.PedDes(getKeyIndex(6, mkid)+1, bcdData.length, bcdData, desResult1, 0);
                break;
            case 3:
                spFunctions.PedDes(getKeyIndex(4, mkid)+1, bcdData.length, bcdData, desResult1, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    /**
     * Same PedDes decrypt on keyId as decryptDataByindex, with validateNull and no declared
     * exception.
     */
    @JavascriptInterface
    public String decryptDataSM4(int keyId, String data){
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        spFunctions.PedDes(keyId, bcdData.length, bcdData, desResult1, 0);

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    /**
     * SM4 version of decryptDataByArea: load failures throw instead of returning null, and area 0
     * is not routed.
     */
    @JavascriptInterface
    public String decryptDataSM4ByArea(int area, int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!OwnerPermission(area, mkid, type == 2 ? 6 : type == 3 ? 4 : type)) {
            LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
        }
        switch (type) {
            case 2:
                if (!LoadTekSM4OfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tek失败", "Failed to load tek"));
                }
                spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                break;
            case 3:
                if (!LoadTakSM4OfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tak失败", "Failed to load tak"));
                }
                spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    /**
     * Removes packname from the area key's owner list and saves it; with no saved list it returns
     * true without saving. Once the list is empty, OwnerPermission lets any package use the key
     * again.
     */
    @JavascriptInterface
    public boolean deleteKeyOwner(int area, int mkid, int type, String packname) {
        validateNull(packname, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(type, "keyType", keyTypes);
        List<Object> ownerList = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, type, mkid), type);
        if (ownerList != null) {
            String previousInfo = ownerList.toString();
            LogUtil.e(PinpadBinder.class, "删除之前的owner " + previousInfo);
            ownerList.remove(packname);
            String laterInfo = ownerList.toString();
            LogUtil.e(PinpadBinder.class, "删除之后的owner " + laterInfo);
            return KeyTools.SaveKeyOwner(getKeyIndex(area, type, mkid), type, ownerList);
        }
        return true;
    }

	/**
	 * Encrypts hex data with a fixed PED key chosen by keyType 1..5, using PedDes mode 1.
	 * mac(byte[]) uses type 3, and loadMainKeyWithKcv uses type 5 to compute its KCV.
	 */
	@JavascriptInterface
	public String encryptData(int keyType, String data) throws Exception {
		//1、校验W9110设备
		validateW9110();
		//2、校验data不能为null
		if (data == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
		}
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];

		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		switch (keyType) {
		case 1: {
			spdev.PedDes(10, dbyte.length, dbyte, outData, 1);
		}
			break;
		case 2: {
			spdev.PedDes(6, dbyte.length, dbyte, outData, 1);
		}
			break;
		case 3: {
			spdev.PedDes(11, dbyte.length, dbyte, outData, 1);
		}
			break;
		case 4: {
			spdev.PedDes(9, dbyte.length, dbyte, outData, 1);
		}
			break;

		case 5: {
			spdev.PedDes(12, dbyte.length, dbyte, outData, 1);
		}
			break;

		default:
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
		}
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * 对数据进行指定区域的加密加密.
	 * 
	 * @param area
	 *            区域号.
	 * @param mkid
	 * @param keyType
	 * @param data
	 *            需要加密的字符串.
	 * @return 加密后的字符串.
	 */
	@JavascriptInterface
	public String encryptDataByArea(int area, int mkid, int keyType, String data) throws Exception {
		// Area 0 goes to encryptDataNew before any check.
		if (area == 0) {
			return encryptDataNew(mkid, keyType, data);
		}
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		// Owner type from the API type: 1 maps to 3, 2 to 6, and 3 to 4.
		if (!OwnerPermission(area, mkid, keyType == 1 ? 3 : keyType == 2 ? 6 : keyType == 3 ? 4 : keyType)) {
			LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}

		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];

		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		switch (keyType) {
		// 标识tpk加密
		case 1: {
			if (!LoadTpkOfArea(area, mkid)) {
				return null;
			}
			// Each loader leaves a type-5 copy in slot 63 (0x3F), so all three cases encrypt with
			// it; a load failure returns null.
			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;
		// 标识tek加密
		case 2: {
			if (!LoadTekOfArea(area, mkid)) {
				return null;
			}
			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;
		// 标识tak加密
		case 3: {
			if (!LoadTakOfArea(area, mkid)) {
				return null;
			}
			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;

		default:
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
		}
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Encrypts hex data with slot 64, the serial-number key from loadSnKey or loadSnk; the PED
	 * code is only logged. macSM4(byte[]) calls it for both rounds.
	 */
	public String encryptDataBySnKey(String data) {
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];
		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		int res = spdev.PedDes(64, dbyte.length, dbyte, outData, 1);
		LogUtil.i(PinpadBinder.class, "加密返回值为 " + res);
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Encrypts with any PED slot; the slot-addressed mac chain passes its mkIndex here.
	 */
	@JavascriptInterface
	public String encryptDataByindex(int index, String data) throws Exception {
		if (data == null) {
			throw new Exception("data不可为null");
		}
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];
		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		spdev.PedDes(index, dbyte.length, dbyte, outData, 1);
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * 对数据进行加密.
	 * 
	 * @param mkid
	 *            密钥索引号.
	 * @param keyType
	 *            密钥类型.
	 * @param data
	 *            需要加密的字符串.
	 * @return 加密后的字符串.
	 */
	@JavascriptInterface
	public String encryptDataNew(int mkid, int keyType, String data) throws Exception {
		// Slot-addressed encrypt: keyType 1 uses getKeyIndex(3, mkid) + 1, 2 uses getKeyIndex(6,
		// mkid) + 1 and 3 uses getKeyIndex(4, mkid) + 1, so mkid 1 gives slots 4, 6 and 2.
		validateW9110();
		validateNull(data, "data");
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];
		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		switch (keyType) {
		case 1:
			spdev.PedDes(getKeyIndex(3, mkid) + 1, dbyte.length, dbyte, outData, 1);
			break;
		case 2:
			spdev.PedDes(getKeyIndex(6, mkid) + 1, dbyte.length, dbyte, outData, 1);
			break;
		case 3:
			spdev.PedDes(getKeyIndex(4, mkid) + 1, dbyte.length, dbyte, outData, 1);
			break;
		default:
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
		}
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);

	}

	/**
	 * Encrypts with slot keyIndex; this is the same call as encryptDataByindex, with validateNull
	 * added.
	 */
	@JavascriptInterface
	public String encryptDataSM4(int keyIndex, String data) {
		validateW9110();
		validateNull(data, "data");
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];
		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		spdev.PedDes(keyIndex, dbyte.length, dbyte, outData, 1);
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * 对数据进行指定区域的SM4加密
	 * 
	 * @param area
	 *            区域号.
	 * @param mkid
	 *            密钥索引号.
	 * @param keyType
	 *            密钥类型.
	 * @param data
	 *            需要加密的字符串.
	 */
	@JavascriptInterface
	public String encryptDataSM4ByArea(int area, int mkid, int keyType, String data) throws Exception {
		// Owner and range checks as in encryptDataByArea, but SM4 loader failures throw, and area
		// 0 is not routed.
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType == 1 ? 3 : keyType == 2 ? 6 : keyType == 3 ? 4 : keyType)) {
			LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}

		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];

		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		switch (keyType) {
		// 标识tpk加密
		case 1: {
			if (!LoadTpkSM4OfArea(area, mkid)) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tpk失败", "Load TPK failure"));
			}

			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;
		// 标识tek加密
		case 2: {
			if (!LoadTekSM4OfArea(area, mkid)) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tek失败", "Failed to load tek"));
			}
			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;
		// 标识tak加密
		case 3: {
			if (!LoadTakSM4OfArea(area, mkid)) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tak失败", "Failed to load tak"));
			}
			spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);
		}
			break;

		default:
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
		}
		LogUtil.i(PinpadBinder.class, "加密后的数据:" + BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Encrypts a magnetic track with fixed PED key 6. Each '=' becomes 'D', the character count
	 * goes in front, and '0's pad the text to a multiple of 16 characters before hex decoding. A
	 * 21-character track gets "21", making 23 characters, plus 9 zeros, making 32 characters and
	 * 16 bytes. The track must be hex after the swap.
	 */
	@JavascriptInterface
	public String encryptMagTrack(String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
		}
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + data.length());
		String srcData;

		SpFunctions spdev = new SpFunctions();
		srcData = data.replace('=', 'D');
		LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData length " + srcData.length());
		int len = srcData.length();
		// Up to 50 characters the count is written as is, so 9 characters give the single digit
		// "9"; above 50 it is 4 digits, so 64 gives "0064".
		if (len > 50) {
			srcData = AppUtil.fillZeroLeft(len + "", 4) + srcData;
		} else {
			srcData = len + srcData;
		}
		LogUtil.i(PinpadBinder.class, "len:" + len);
		LogUtil.i(PinpadBinder.class, "加长度以后的数据srcData length " + srcData.length());
		len = srcData.length();
		if (len % 16 != 0) {
			srcData = srcData + "0000000000000000".substring(0, 16 - len % 16);
		}
		LogUtil.i(PinpadBinder.class, "补0以后的数据srcData length " + srcData.length());

		byte dbyte[] = srcData.getBytes();
		byte dbyteOut[] = new byte[srcData.length() / 2 + srcData.length() % 2];

		dbyte = BCDHelper.stringToBcd(srcData, srcData.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "]");
		byte[] outData = new byte[dbyte.length];

		spdev.PedDes(0x06, dbyte.length, dbyte, outData, 1);

		String outStr = new String(outData);
		LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + outStr);
		LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * Same formatting as encryptMagTrack(String), with keyType used as the PedDes slot.
	 */
	@JavascriptInterface
	public String encryptMagTrack(String data, int keyType) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
		}
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + data.length());
		String srcData;

		SpFunctions spdev = new SpFunctions();
		srcData = data.replace('=', 'D');
		LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData length " + srcData.length());
		int len = srcData.length();
		if (len > 50) {
			srcData = AppUtil.fillZeroLeft(len + "", 4) + srcData;
		} else {
			srcData = len + srcData;
		}
		LogUtil.i(PinpadBinder.class, "len:" + len);
		LogUtil.i(PinpadBinder.class, "加长度以后的数据srcData length " + srcData.length());
		len = srcData.length();
		if (len % 16 != 0) {
			srcData = srcData + "0000000000000000".substring(0, 16 - len % 16);
		}
		LogUtil.i(PinpadBinder.class, "补0以后的数据srcData length " + srcData.length());

		byte dbyte[] = srcData.getBytes();
		byte dbyteOut[] = new byte[srcData.length() / 2 + srcData.length() % 2];

		dbyte = BCDHelper.stringToBcd(srcData, srcData.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "]");
		byte[] outData = new byte[dbyte.length];

		spdev.PedDes(keyType, dbyte.length, dbyte, outData, 1);

		String outStr = new String(outData);
		LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + outStr);
		LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	/**
	 * 对磁道进行指定区域的加密
	 * 
	 * @param area
	 *            区域号.
	 * @param mkid
	 *            密钥索引号.
	 * @param data
	 *            需要加密的字符串.
	 * @return 加密后的字符串.
	 */
	@JavascriptInterface
	public String encryptMagTrackByArea(int area, int mkid, String data) throws Exception {
		// Area 0 goes to encryptMagTrackNew with mkid.
		if (area == 0) {
			return encryptMagTrackNew(mkid, data);
		}
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		// The TD key's owner list (type 6) is checked, then LoadTekOfArea fills slot 63, which the
		// PedDes call below uses.
		if (!OwnerPermission(area, mkid, 6)) {
			LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if (!LoadTekOfArea(area, mkid)) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TEK失败", "Failed to load TEK"));
		}
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + data.length());
		String srcData;

		SpFunctions spdev = new SpFunctions();
		srcData = data.replace('=', 'D');
		LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData length " + srcData.length());
		int len = srcData.length();
		if (len > 50) {
			srcData = AppUtil.fillZeroLeft(len + "", 4) + srcData;
		} else {
			srcData = len + srcData;
		}
		LogUtil.i(PinpadBinder.class, "len:" + len);
		LogUtil.i(PinpadBinder.class, "加长度以后的数据srcData length " + srcData.length());
		len = srcData.length();
		if (len % 16 != 0) {
			srcData = srcData + "0000000000000000".substring(0, 16 - len % 16);
		}
		LogUtil.i(PinpadBinder.class, "补0以后的数据srcData length " + srcData.length());

		byte dbyte[] = srcData.getBytes();
		byte dbyteOut[] = new byte[srcData.length() / 2 + srcData.length() % 2];

		dbyte = BCDHelper.stringToBcd(srcData, srcData.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "]");
		byte[] outData = new byte[dbyte.length];

		spdev.PedDes(0x3F, dbyte.length, dbyte, outData, 1);

		String outStr = new String(outData);
		LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + outStr);
		LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

    /**
     * Erases every PED key, reports to the PED when a serial-number key string is saved, and
     * deletes the persisted key files, ignoring errors in the last two steps; only PedErase's code
     * decides the result. loadDukptTLK and loadProtectKeyNew call it before retrying a load.
     */
    @JavascriptInterface
    public boolean format() {//删除所有密钥

        int iRet = spdev.PedErase();
        if (KeyTools.GetKeyString(1, 16) != null) {
            try {
                validateSdkVersion("2.1.26_20170608");
                mPosSecManager.PedSetWriteKeyResult(1, 0);
            } catch (Exception e) {
            }

        }


        try {
            KeyTools.deleteAllPersistFiles();
        } catch (Exception e) {

        }

        if (iRet == 0) {
            LogUtil.i(PinpadBinder.class, "format() sucess");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first length bytes of the PED random buffer as hex text, two characters per
     * byte.
     */
    @JavascriptInterface
    public String getRandom(int length) {

        PosByteArray posBytearray = spdev.getRandom(length);
        byte[] bet = posBytearray.buffer;
        Log.d("AIDLPinpad", "获取随机数byte为：" + BCDHelper.bcdToString(bet, 0, bet.length));
        return (BCDHelper.bcdToString(posBytearray.buffer, 0, length));
    }

    /**
     * Starts plaintext PIN verification. The bytes of pinpadTimeout are joined as decimal text, so
     * {4, 6} becomes "4,6", and passed last. pinLength becomes the third argument: a negative
     * value gives 300000, values up to 1000 are multiplied by 1000 so 30 gives 30000, and larger
     * values go through unchanged.
     */
    @JavascriptInterface
    public void inputOfflinePin(byte[] pinpadTimeout, int pinLength) {
        // Unlike inputOnlinePin(String, byte[]), this neither calls AppUtil.TransStart nor resets
        // SpButtonNum.
        mPosSecManager.registerListener(pinEventListener);
        ListenerLock = false;
        isDukptKey = false;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为  " + len);
        LogUtil.i(PinpadBinder.class, "卡槽为  1");
        LogUtil.i(PinpadBinder.class, "timeout " + pinLength);
        int iRet = 0;
        if (pinLength < 0) {
            iRet = mPosSecManager.PedVerifyPlainPin(0, 0, 300000, len);
        } else {
            if (pinLength <= 1000) {
                pinLength = pinLength * 1000;
            }
            iRet = mPosSecManager.PedVerifyPlainPin(0, 0, pinLength, len);
        }
        LogUtil.i(PinpadBinder.class, "PedVerifyPlainPin iRet = " + iRet);

    }

    /**
     * Slot-addressed track encryption with getKeyIndex(6, index) and no + 1, so index 1 uses slot
     * 5; the formatting matches encryptMagTrack.
     */
    @JavascriptInterface
    public String encryptMagTrackNew(int index, String TrackValue) {
        validateW9110();
        validateNull(TrackValue, "data");
        String TrackValue2 = new String(TrackValue);
        LogUtil.i(PinpadBinder.class, "TrackValue length = " + TrackValue2.length());
        SpFunctions spdev = new SpFunctions();
        String srcData = TrackValue.replace('=', 'D');
        LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData length " + srcData.length());
        int len = srcData.length();
        if (len <= 50) {
            srcData = len + srcData;
        } else {
            String fillZeroLeftLen = AppUtil.fillZeroLeft(len + "", 4);
            srcData = fillZeroLeftLen + srcData;
        }

        LogUtil.i(PinpadBinder.class, "len:" + len);
        LogUtil.i(PinpadBinder.class, "加长度以后的数据srcData length " + srcData.length());
        int blockLen = srcData.length() % 16;
        if (blockLen != 0) {
            srcData += "0000000000000000".substring(0, 16 - blockLen);
        }
        LogUtil.i(PinpadBinder.class, "补0以后的数据srcData length " + srcData.length());
        byte[] magtrack = srcData.getBytes();
        byte[] bcdData = new byte[(srcData.length() / 2) + (srcData.length() % 2)];
        bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
        int btLen = bcdData.length;
        String dataString = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + btLen + "]");

        //敏感数据加密
        int newLen = bcdData.length;
        byte[] enctrack = new byte[bcdData.length];

        spdev.PedDes(getKeyIndex(6, index), newLen, bcdData, enctrack, 1);
        String enTrackString = new String(enctrack);
        LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + enTrackString);
        LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(enctrack, enctrack.length));
        return BCDHelper.bcdToString(enctrack, 0, enctrack.length);

    }

    /**
     * Encrypts 16 bytes cut from the track, not the whole track. After the owner check and
     * LoadTekSM4OfArea, each '=' becomes 'D' and an odd length gets one '0'. The 16 bytes that end
     * just before the last byte are then encrypted with slot 63. areaBitmap and userId go through
     * the same range checks as area and mkid.
     */
    @JavascriptInterface
    public String encryptMagTrackSM4ByArea(int areaBitmap, int userId, String strSrcData) throws Exception {
        validateNull(strSrcData, "data");
        validateMinNumber(areaBitmap, "area", 1);
        validateMaxNumber(areaBitmap, "area", 60);
        validateMinNumber(userId, "mkid", 1);
        validateMaxNumber(userId, "mkid", 1000);
        if (!OwnerPermission(areaBitmap, userId, 6)) {
            LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
        }
        if (!LoadTekSM4OfArea(areaBitmap, userId)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TEK失败", "Failed to load TEK"));
        }
        String TrackValue2 = new String(strSrcData);
        LogUtil.i(PinpadBinder.class, "TrackValue length = " + TrackValue2.length());
        SpFunctions spdev = new SpFunctions();
        String srcData = strSrcData.replace('=', 'D');
        LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData length " + srcData.length());
        int len = srcData.length();
        if (len % 2 != 0) {
            srcData += "0";
            len += 1;
        }
        LogUtil.i(PinpadBinder.class, "len:" + len);
        LogUtil.i(PinpadBinder.class, "补0以后的数据srcData length " + srcData.length());
        byte[] bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
        int btLen = bcdData.length;
        String dataString = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + btLen + "]");
        //敏感数据加密

        //截取后16位
        byte[] data = new byte[16];
        BCDHelper.memset(data, (byte) 0xff, 16);
        // A 40-character track gives 20 bytes, of which bytes 3..18 are taken. Shorter input
        // copies all but its last byte to the front and leaves the rest 0xFF, so 10 bytes give 9
        // bytes plus seven 0xFF. An empty track gives a copy length of -1, so at least one byte is
        // needed.
        if (bcdData.length >= 17) {
            System.arraycopy(bcdData, bcdData.length - 17, data, 0, 16);
        } else {
            System.arraycopy(bcdData, 0, data, 0, bcdData.length - 1);
        }
        byte[] enctrack = new byte[16];
        String s = BCDHelper.bcdToString(data, 0, data.length);
        LogUtil.i(PinpadBinder.class, "enctrack length " + data.length);
        spdev.PedDes(63, data.length, data, enctrack, 1);

        String sr = BCDHelper.bcdToString(enctrack, 0, enctrack.length);
        LogUtil.i(PinpadBinder.class, "enCodeTrack " + sr);

        return BCDHelper.bcdToString(enctrack, 0, enctrack.length);
    }

    /**
     * Starts an online PIN block entry with key index 1 and clears the per-entry state. The PAN
     * field comes from TimeOutAndCardNo: null becomes 16 zeros, and fewer than 13 characters are
     * left-padded with zeros to 16. Then the 12 characters before the last one are kept and padded
     * with four leading zeros.
     */
    @JavascriptInterface
    public void inputOnlinePin(String TimeOutAndCardNo, byte[] pinpadTimeout) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        // Only this overload starts the transaction; the listener ends it when the entry finishes.
        AppUtil.TransStart();
        mPosSecManager.registerListener(pinEventListener);
        SpButtonNum = 0;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        // The current card number is only logged; the PAN field is built from the argument.
        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        // Example: "1234567890123456" keeps characters 3..14, "456789012345", which the padding
        // below turns into "0000456789012345".
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        // 24-byte buffer: the 16 PAN characters as ASCII, then 8 zero bytes.
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        // Fixed arguments: key index 1, format 0, and 60 * 1000 in the position that
        // inputOnlinePinDukpt fills with timeout * 1000. The return code is only logged; the PIN
        // block arrives later through PinEventListener.
        int iRet = mPosSecManager.PedGetPinBlock(1, 1, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    /**
     * Same as the overload above with key index keyindex, but without TransStart or the
     * SpButtonNum reset.
     */
    @JavascriptInterface
    public void inputOnlinePin(String TimeOutAndCardNo, byte[] pinpadTimeout, int keyindex) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        mPosSecManager.registerListener(pinEventListener);
        int index = keyindex;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int iRet = mPosSecManager.PedGetPinBlock(1, index, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    /**
     * Area PIN entry: after the owner check on the PIN key (type 3), LoadTpkOfArea writes the key
     * to slot 62, and the PIN block is taken with index 62. The PAN field follows inputOnlinePin,
     * and checked exceptions leave through rethrow$.
     */
    @JavascriptInterface
    public void inputOnlinePinByArea(int area, int mkid, String TimeOutAndCardNo, byte[] pinpadTimeout) {
        try {
            // area 0 means the key is addressed by mkid alone
            if (area == 0) {
                inputOnlinePinNew(mkid, TimeOutAndCardNo, pinpadTimeout);
                return;
            }
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (!OwnerPermission(area, mkid, 3)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!LoadTpkOfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TPK失败", "Load TPK failure"));
            }
            LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
            LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
            ListenerLock = false;
            isDukptKey = false;
            mPosSecManager.registerListener(pinEventListener);
            String len = "";
            for (int i = 0; i < pinpadTimeout.length; i++) {
                len += pinpadTimeout[i];
                if (i < (pinpadTimeout.length - 1)) {
                    len += ',';
                }
            }
            LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

            String PAN = mPosApp.mCurrTran.getCardNumber();
            LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
            if (TimeOutAndCardNo == null) {
                TimeOutAndCardNo = "0000000000000000";
            } else {
                if (TimeOutAndCardNo.length() < 13) {
                    String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                    String ret = String.format(fmt, 0);
                    TimeOutAndCardNo = ret + TimeOutAndCardNo;
                }
            }
            String pan = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
            byte[] data = new byte[24];
            int padCount = 16 - pan.length();
            for (int i = 0; i < padCount; i++) {
                pan = "0" + pan;
            }
            System.arraycopy(pan.getBytes(), 0, data, 0, 16);
            System.arraycopy(new byte[8], 0, data, 16, 8);
            LogUtil.i(PinpadBinder.class, "pinkeyindex = " + 62);
            int iRet = mPosSecManager.PedGetPinBlock(1, 62, 0, 60 * 1000, data, len);
            LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * DUKPT PIN entry. It sets isDukptKey so that onPedPinBlockRet passes the block through raw,
     * and calls PedGetPinBlock with 2 as its first argument, then the group id, the given format
     * and timeout * 1000. lenLimit is joined into the length list like the others, and panBlock
     * follows the inputOnlinePin PAN rules.
     */
    public void inputOnlinePinDukpt(int grpid, int fmt, int timeout, String panBlock, byte[] lenLimit) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePinDukpt");
        LogUtil.i(PinpadBinder.class, "grpid " + grpid);
        LogUtil.i(PinpadBinder.class, "fmt " + fmt);
        LogUtil.i(PinpadBinder.class, "timeout " + timeout);
        LogUtil.i(PinpadBinder.class, "panBlock " + panBlock);
        validateNull(lenLimit, "lenLimit");
        ListenerLock = false;
        isDukptKey = true;
        String lenLimitString = BCDHelper.bcdToString(lenLimit, 0, lenLimit.length);
        LogUtil.i(PinpadBinder.class, "lenLimit " + lenLimitString);
        mPosSecManager.registerListener(pinEventListener);
        String len = "";
        for (int i = 0; i < lenLimit.length; i++) {
            len += lenLimit[i];
            if (i < (lenLimit.length - 1)) {
                len += ',';
            }
        }
        if (panBlock == null) {
            panBlock = "0000000000000000";
        } else {
            if (panBlock.length() < 13) {
                String format = "%0" + (16 - panBlock.length()) + "d";
                String ret = String.format(format, 0);
                panBlock = ret + panBlock;
            }
        }
        String pan = panBlock.substring(panBlock.length() - 13, panBlock.length() - 1);
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int iRet = mPosSecManager.PedGetPinBlock(2, grpid, fmt, timeout * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "PedGetPinBlock iRet = " + iRet);
    }

    /**
     * Slot-addressed PIN entry with getKeyIndex(3, index) and no + 1, so index 1 uses slot 3 and
     * index 2 uses slot 9; an index outside 1..10 passes -1.
     */
    @JavascriptInterface
    public void inputOnlinePinNew(int index, String TimeOutAndCardNo, byte[] pinpadTimeout) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        mPosSecManager.registerListener(pinEventListener);
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int pinkeyindex = getKeyIndex(3, index);
        LogUtil.i(PinpadBinder.class, "pinkeyindex = " + pinkeyindex);
        int iRet = mPosSecManager.PedGetPinBlock(1, pinkeyindex, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    /**
     * Builds a device code: it loads the serial-number key into slot 64, normalizes sn with
     * AppTools.getFixedDeviceSn, MACs the characters of sn + signResult with macSM4 and returns
     * the 8 result characters as a String. A null argument or a failed key load throws; an
     * exception during the MAC returns null.
     */
    public String getEncryptedUniqueCode(String sn, String signResult) throws Exception {
        if (sn == null || signResult == null) {
            LogUtil.e(PinpadBinder.class, "getEncryptedUniqueCode数据不对");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("getEncryptedUniqueCode数据不对", "getEncryptedUniqueCode data is not correct"));
        }
        if (!loadSnk()) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入sn密钥出错", "Load the sn key error"));
        }
        sn = AppTools.getFixedDeviceSn(sn);
        byte[] MacResult = null;
        try {
            String macInput = sn + signResult;
            MacResult = macSM4(macInput);

            LogUtil.i(getClass(), "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(MacResult, MacResult.length));

            return new String(MacResult);
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

	/**
	 * SM4 area PIN entry: an owner check on type 3 and LoadTpkSM4OfArea, then the same PAN field
	 * as inputOnlinePin and the PIN block request.
	 */
	@JavascriptInterface
	public void inputOnlinePinSM4ByArea(int keyArea, int keyIndex, String pan, byte[] pinLength) {
		int iRet = 0;
		String exMsg = null;
		try {
			validateMinNumber(keyArea, "area", 1);
			validateMaxNumber(keyArea, "area", 60);
			validateMinNumber(keyIndex, "mkid", 1);
			validateMaxNumber(keyIndex, "mkid", 1000);
			if (!OwnerPermission(keyArea, keyIndex, 3)) {
				LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
				exMsg = LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表",
						"User is illegal, please add owner list");
				throw new Exception(exMsg);
			}
			boolean ret = LoadTpkSM4OfArea(keyArea, keyIndex);
			if (!ret) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TPK失败", "Load TPK failure"));
			}
			LogUtil.i(PinpadBinder.class, "进入inputOnlinePinSM4ByArea");
			LogUtil.i(PinpadBinder.class, "panBlock为 " + pan);

			// 将标识符置0
			ListenerLock = false;
			isDukptKey = false;
			mPosSecManager.registerListener(pinEventListener);
			String pinLenStr = "";
			for (int i = 0; i < pinLength.length; i++) {
				pinLenStr += pinLength[i];
				if (i < pinLength.length - 1) {
					pinLenStr += ',';
				}
			}
			LogUtil.i(PinpadBinder.class, "设置长度为 " + pinLenStr);

			// 当前交易卡号
			String cardNumber = mPosApp.mCurrTran.getCardNumber();
			LogUtil.i(PinpadBinder.class, "设置卡号为 " + cardNumber);

			if (pan == null) {
				pan = "0000000000000000";
			} else {
				if (pan.length() < 13) {
					// "%%0%dd" formats to a pattern such as "%06d" for a 10-character PAN, which
					// then yields six zeros.
					String format = String.format("%%0%dd", 16 - pan.length());
					String zero = String.format(format, 0);
					pan = zero + pan;
				}
			}
			String panBlock = pan.substring(pan.length() - 13, pan.length() - 1);
			byte[] byPin = new byte[24];
			int len = 16 - panBlock.length();
			for (int i = 0; i < len; i++) {
				panBlock = "0" + panBlock;
			}
			System.arraycopy(panBlock.getBytes(), 0, byPin, 0, 16);
			System.arraycopy(new byte[8], 0, byPin, 16, 8);

			// 固定使用62号PIN密钥索引
			int pinkeyindex = 62;

			LogUtil.i(PinpadBinder.class, "pinkeyindex = " + pinkeyindex);
			iRet = mPosSecManager.PedGetPinBlock(1, pinkeyindex, 0, 60000, byPin, pinLenStr);
			LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);

		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	/**
	 * Writes a DUKPT initial key and its KSN with PedWriteTIK; tik must decode to 8 or 16 bytes.
	 * Without kcv, check mode 0 and a zero 5-byte buffer go with it; with kcv, check mode 1 and
	 * the length-prefixed KCV. Returns true only for code 0, and checked exceptions leave through
	 * rethrow$.
	 */
	public boolean loadDukptTIK(int keyIndex, int ksn, String tik, String ksnvalue, String kcv) {
		boolean status = false;
		String exMsg = null;
		try {
			LogUtil.i(PinpadBinder.class, "loadDukptTIK");
			validateNull(tik, "tik");
			validateNull(ksnvalue, "ksn");
			byte[] keyValue = BCDHelper.stringToBcd(tik, tik.length());
			if (keyValue.length != 16 && keyValue.length != 8) {
				exMsg = LanguageUtils.getInstanse().getLanguageString("tikvalue长度错误，必须为8或者16",
						"The tikvalue length error must be 8 or 16");
				throw new Exception(exMsg);
			}
			int checkMode = 0;
			byte[] kcvBuf = new byte[5];

			byte[] ksnBuf = BCDHelper.stringToBcd(ksnvalue, ksnvalue.length());
			PedKcvInfo kcvInfo = new PedKcvInfo();
			kcvInfo.checkMode = checkMode;
			kcvInfo.checkBuf = kcvBuf;
			int ret;
			if (kcv == null) {
				LogUtil.i(PinpadBinder.class, "不校验kcv");
				ret = mPosSecManager.PedWriteTIK(keyIndex, ksn, keyValue.length, keyValue, ksnBuf, kcvInfo);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
			} else {
				LogUtil.i(PinpadBinder.class, "校验kcv");
				checkMode = 1;
				kcvBuf = BCDHelper.stringToBcd(kcv, kcv.length());
				// 首字节为kcv长度，后跟kcv数据
				byte[] kcvBuf2 = new byte[kcvBuf.length + 1];
				kcvBuf2[0] = (byte) kcvBuf.length;
				System.arraycopy(kcvBuf, 0, kcvBuf2, 1, kcvBuf.length);
				kcvInfo.checkMode = checkMode;
				kcvInfo.checkBuf = kcvBuf2;
				ret = mPosSecManager.PedWriteTIK(keyIndex, ksn, keyValue.length, keyValue, ksnBuf, kcvInfo);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
			}
			if (ret != 0) {
				status = false;
			} else {
				status = true;
			}
			return status;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	/**
	 * Writes a plaintext DUKPT TLK as type 1 into slot 1 through LoadKeyI. When the PED answers
	 * 65223, format() erases the keys and files and the load is tried again by recursion; any
	 * other non-zero code returns false.
	 */
	public boolean loadDukptTLK(String tlk) {
		LogUtil.i(PinpadBinder.class, "loadDukptTLK");
		validateNull(tlk, "tlk");
		byte[] tlkVal = BCDHelper.stringToBcd(tlk, tlk.length());
		int iRet = LoadKeyI(0, 0, 1, 1, tlkVal.length, tlkVal, 0, null);
		LogUtil.e(PinpadBinder.class, "loadDukptTLK [ret] = " + iRet);
		if (iRet == 0) {
			return true;
		} else if (iRet == 65223) {
			LogUtil.e(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
			format();
			return loadDukptTLK(tlk);
		} else {
			return false;
		}
	}

	/**
	 * Hex front end for loadMacKeyBytes, which writes under master key 1; odd-length keys throw.
	 */
	@JavascriptInterface
	public boolean loadMacKey(String keyValue, String checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
		}
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		if (checkValue != null) {
			return loadMacKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(checkValue, checkValue.length()));
		}
		return loadMacKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
	}

	/**
	 * Area MAC key: area 0 goes to loadMacKeyNew. Otherwise the area TMK is loaded into 62, and
	 * the key is written under it as type 4 at 62, with mode 1 and the check value or with mode 0.
	 * Only then is the caller added as an owner and the hex string saved for LoadTakOfArea.
	 */
	@JavascriptInterface
	public boolean loadMacKeyByArea(int keyArea, int mkId, String keyValue, String checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		if (keyArea == 0) {
			return loadMacKeyNew(mkId, keyValue, checkValue);
		}
		validateNull(keyValue, "keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		validateMinNumber(keyArea, "area", 1);
		validateMaxNumber(keyArea, "area", 60);
		validateMinNumber(mkId, "mkid", 1);
		validateMaxNumber(mkId, "mkid", 1000);
		// A missing or failing TMK returns false without writing or saving anything.
		if (LoadTmkOfArea(keyArea, mkId)) {
			if (checkValue != null) {
				byte[] byKeyValue = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] byCheckValue = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKey(2, 62, 4, 62, byKeyValue.length, byKeyValue, 1, byCheckValue)) {
					return false;
				}
			} else {
				byte[] byKeyValue = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKey(2, 62, 4, 62, byKeyValue.length, byKeyValue, 0, new byte[5])) {
					return false;
				}
			}
			// The owner result is ignored; the save result is returned.
			addKeyOwner(keyArea, mkId, 4, GlobalTransData.getInstance().vData.appPackageName);
			return KeyTools.SaveKey(getKeyIndex(keyArea, 4, mkId), 4, keyValue);
		}
		return false;
	}

	/**
	 * Writes a MAC key under master key 1 with PedWriteTAK, passing the 5-byte check buffer when
	 * checkValue is given and null otherwise.
	 */
	@JavascriptInterface
	public boolean loadMacKeyBytes(byte[] keyValue, byte[] checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadMacKeyBytes");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be nul"));
		}
		// 首字节为校验值长度，后跟4字节校验值
		byte[] checkBuf = new byte[5];
		int iRet;
		if (checkValue != null) {
			checkBuf[0] = 4;
			System.arraycopy(checkValue, 0, checkBuf, 1, 4);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAK(1, keyValue, keyValue.length, checkBuf);
		} else {
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAK(1, keyValue, keyValue.length, null);
		}
		LogUtil.i(PinpadBinder.class, "loadWorkKey[iRet]:" + iRet);
		return iRet == 0;
	}

	/**
	 * Slot-addressed MAC key: PedWriteTAK gets the master index and the row slot getKeyIndex(4,
	 * index), 7 for index 2; an index outside 1..10 sends -1.
	 */
	@JavascriptInterface
	public boolean loadMacKeyBytesNew(int index, byte[] keyValue, byte[] checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadMacKeyBytes");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
		}
		// 首字节为校验值长度，后跟4字节校验值
		byte[] checkBuf = new byte[5];
		int iRet;
		if (checkValue != null) {
			checkBuf[0] = 4;
			System.arraycopy(checkValue, 0, checkBuf, 1, 4);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAK(index, getKeyIndex(4, index), keyValue, keyValue.length, checkBuf);
		} else {
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAK(index, getKeyIndex(4, index), keyValue, keyValue.length, null);
		}
		LogUtil.i(PinpadBinder.class, "loadWorkKey[iRet]:" + iRet);
		return iRet == 0;
	}

	/**
	 * SM4 version of loadMacKeyBytesNew through PedWriteTAKSM4.
	 */
	@JavascriptInterface
	public boolean loadMacKeyBytesSM4New(int index, byte[] keyValue, byte[] checkValue) {
		LogUtil.i(PinpadBinder.class, "loadMacKeyBytes");
		validateW9110();
		validateNull(keyValue, "keyValue");
		// 首字节为校验值长度，后跟4字节校验值
		byte[] checkBuf = new byte[5];
		int iRet;
		if (checkValue != null) {
			checkBuf[0] = 4;
			System.arraycopy(checkValue, 0, checkBuf, 1, 4);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAKSM4(index, getKeyIndex(4, index), keyValue, keyValue.length, checkBuf);
		} else {
			LogUtil.i(PinpadBinder.class, "loadWorkKey[len]:" + keyValue.length);
			iRet = spdev.PedWriteTAKSM4(index, getKeyIndex(4, index), keyValue, keyValue.length, null);
		}
		LogUtil.i(PinpadBinder.class, "loadWorkKey[iRet]:" + iRet);
		return iRet == 0;
	}

	/**
	 * Hex front end for loadMacKeyBytesNew; odd lengths throw.
	 */
	@JavascriptInterface
	public boolean loadMacKeyNew(int index, String keyValue, String checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
		}
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		if (checkValue != null) {
			return loadMacKeyBytesNew(index, BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(checkValue, checkValue.length()));
		}
		return loadMacKeyBytesNew(index, BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
	}

	/**
	 * Writes the key with PedWriteTAKNotDecrpt and counts any result above 0 as success, where the
	 * other loaders need exactly 0.
	 */
	@JavascriptInterface
	public boolean loadMacKeyNotDecrpt(String keyValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
		}
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		byte[] byKeyValue = BCDHelper.stringToBcd(keyValue, keyValue.length());
		return spdev.PedWriteTAKNotDecrpt(byKeyValue, byKeyValue.length) > 0;
	}

	/**
	 * SM4 version of loadMacKeyByArea through LoadTmkSM4OfArea and LoadKeySM4, without an area-0
	 * route.
	 */
	@JavascriptInterface
	public boolean loadMacKeySM4ByArea(int keyArea, int mkId, String keyValue, String checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateNull(keyValue, "keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		validateMinNumber(keyArea, "area", 1);
		validateMaxNumber(keyArea, "area", 60);
		validateMinNumber(mkId, "mkid", 1);
		validateMaxNumber(mkId, "mkid", 1000);
		if (LoadTmkSM4OfArea(keyArea, mkId)) {
			if (checkValue != null) {
				byte[] byKeyValue = BCDHelper.stringToBcd(keyValue, keyValue.length());
				byte[] byCheckValue = BCDHelper.stringToBcd(checkValue, checkValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, byKeyValue.length, byKeyValue, 1, byCheckValue)) {
					return false;
				}
			} else {
				byte[] byKeyValue = BCDHelper.stringToBcd(keyValue, keyValue.length());
				if (!LoadKeySM4(2, 62, 4, 62, byKeyValue.length, byKeyValue, 0, new byte[5])) {
					return false;
				}
			}
			addKeyOwner(keyArea, mkId, 4, GlobalTransData.getInstance().vData.appPackageName);
			return KeyTools.SaveKey(getKeyIndex(keyArea, 4, mkId), 4, keyValue);
		}
		return false;
	}

	/**
	 * Hex front end for loadMacKeyBytesSM4New.
	 */
	@JavascriptInterface
	public boolean loadMacKeySM4New(int index, String keyValue, String checkValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		validateNull(keyValue, "keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能被2整除",
					"KeyValue cannot be divisible by 2"));
		}
		if (checkValue != null) {
			return loadMacKeyBytesSM4New(index, BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(checkValue, checkValue.length()));
		}
		return loadMacKeyBytesSM4New(index, BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
	}

	/**
	 * 主密钥载入
	 * 
	 * @param key
	 *            主密钥BCD格式字符串
	 * @return true 载入成功 false 载入失败
	 */
	@JavascriptInterface
	public boolean loadMainKey(String key) {
		// Writes the key as master key 1 with the three-argument PedWriteTMK and reports 0 or 2 to
		// SysSetWriteKeyResult, ignoring report errors. loadMainKeyWithKcv finishes here.
		try {
			LogUtil.i(PinpadBinder.class, "loadMainKey");
			validateW9110();
			if (key == null) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不能为null", "The key cannot be null"));
			}
			byte[] bkey = new byte[key.length() / 2 + key.length() % 2];
			byte[] bMainKeyValue = BCDHelper.stringToBcd(key, key.length());
			LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:"+key.length());
			LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:"+bMainKeyValue.length);
			int iRet = spdev.PedWriteTMK(bMainKeyValue, 1, bMainKeyValue.length);
			if(iRet != 0){
				LogUtil.i(PinpadBinder.class, "载入主密钥失败");
				try {
					mPosSecManager.SysSetWriteKeyResult(2);
				} catch (Exception e) {
				}
				return false;
			}
			try {
				mPosSecManager.SysSetWriteKeyResult(0);
			} catch (Exception e) {
			}
			return true;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	/**
	 * 主密钥载入
	 * 
	 * @param index
	 *            主密钥的索引
	 * @param key
	 *            主密钥BCD格式字符串
	 * @return true 载入成功 false 载入失败
	 */
	@JavascriptInterface
	public boolean loadMainKey(int index, String key) {
		// Same as loadMainKey(String) at the caller's index, with no range check.
		try {
			LogUtil.i(PinpadBinder.class, "loadMainKey");
			validateW9110();
			if (key == null) {
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不能为null", "The key cannot be null"));
			}
			byte[] bkey = new byte[key.length() / 2 + key.length() % 2];

			byte[] bMainKeyValue = BCDHelper.stringToBcd(key, key.length());
			LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:"+index);
			LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:"+key.length());
			LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:"+bMainKeyValue.length);
			int iRet = spdev.PedWriteTMK(bMainKeyValue, index, bMainKeyValue.length);
			if(iRet != 0){
				LogUtil.i(PinpadBinder.class, "载入主密钥失败");
				try {
					mPosSecManager.SysSetWriteKeyResult(2);
				} catch (Exception e) {
				}
				return false;
			}
			try {
				mPosSecManager.SysSetWriteKeyResult(0);
			} catch (Exception e) {
			}
			return true;
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}


    /**
     * Area TMK in clear: area 0 goes to loadMainKeyNew. Otherwise the key is written as type 2
     * into slot 62. On success the hex string itself is saved at getKeyIndex(area, 2, index),
     * where LoadTmkOfArea reads it back before every area operation. key must be non-null.
     */
    @JavascriptInterface
    public boolean loadMainKeyByArea(int area, int index, String key) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyByArea");
        if (area == 0) {
            return loadMainKeyNew(index, key);
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        if (LoadKey(0, 0, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            //保存主密钥标记
            return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key);
        } else {
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * 加载主密钥
     *
     * @param index 主密钥索引
     * @param key   主密钥数据(asc)
     */
    @JavascriptInterface
    public boolean loadMainKeyNew(int index, String key) {
        // Slot-addressed TMK: PedWriteTMK at index with no range check, then the usual 0 or 2
        // report.
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            int flag = 0;
            flag = spdev.PedWriteTMK(bs_key, index, bs_key.length);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败 " + flag);
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * SM4 area TMK: key must be 32 hex characters. It is written through LoadKeySM4 into 62 and
     * saved for LoadTmkSM4OfArea; success is reported to SysSetWriteKeyResult, while failure only
     * returns false.
     */
    @JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area, int index, String key) {
        LogUtil.i(PinpadBinder.class, "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        validateEqual(key.length(), "key.length()", 32);
        byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        if (LoadKeySM4(0, 0, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            //保存主密钥标记
            return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key);
        } else {
            return false;
        }
    }

    /**
     * 加载SM4主密钥
     *
     * @param index 主密钥索引
     * @param key   主密钥数据(asc)
     */
    @JavascriptInterface
    public boolean loadMainKeySM4New(int index, String key) {
        // Slot-addressed SM4 TMK through PedWriteTMKSM4, with the 0 or 2 report.
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            int flag = 0;
            flag = spdev.PedWriteTMKSM4(bs_key, index, bs_key.length);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * 加载主密钥，需要验证kcv
     *
     * @param key
     * @param kcv
     * @throws Exception
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcv(String key, String kcv) throws Exception {
        // Takes a TMK encrypted under the key of decryptData type 4 and decrypts it first. With
        // kcv, the clear key goes into the temporary key and encryptData type 5 encrypts eight
        // zero bytes with it; loadMainKey writes master key 1 only if that result's hex starts
        // with kcv. Without kcv, loadMainKey is called directly.
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcv: kcv = " + kcv);
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
        }
        key = decryptData(4, key);
        LogUtil.i(PinpadBinder.class, "使用protect密钥解密主密钥完成");
        //载入tmp密钥，并验证kcv
        if (kcv != null) {
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            bs_key = BCDHelper.stringToBcd(key, key.length());
            spdev.PedWriteTmpKeyWithoutKcv(bs_key, bs_key.length);
            LogUtil.i(PinpadBinder.class, "将主密钥明文写入tmp密钥");
            String TestStr = "0000000000000000";
            String resultStr = encryptData(5, TestStr); //tmp 加密
            LogUtil.i(PinpadBinder.class, "tmp密钥计算kcv为 = " + resultStr);
            // This is a case-sensitive prefix match on hex text, so kcv must use the letter case
            // that bcdToString produces.
            if (resultStr.startsWith(kcv)) {
                LogUtil.i(PinpadBinder.class, "kcv比对正确");
                return loadMainKey(key);
            } else {
                LogUtil.i(PinpadBinder.class, "kcv比对错误");
                return false;
            }
        } else { //不验证kcv直接载入
            LogUtil.i(PinpadBinder.class, "kcv 为null,直接写入主密钥");
            return loadMainKey(key);
        }
    }

    /**
     * Area TMK wrapped by the area TLK: area 0 goes to loadMainKeyWithKcvNew2. The TLK goes to
     * slot 61 and the key is written under it as type 2 at 62. Then "havetlk&KEY&KCV" or
     * "havetlk&KEY" is saved so LoadTmkOfArea can repeat the write; a KCV of "1A2B3C4D" is saved
     * as "havetlk&" + KEY + "&1A2B3C4D".
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvByArea(int area, int tmkid, String key, String kcv) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        if (area == 0) {
            return loadMainKeyWithKcvNew2(tmkid, key, kcv);
        }
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);
        // The TLK result is not checked; the write below decides.
        LoadTlkOfArea(area);
        byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
        byte[] bs_kcv = null;
        if (kcv != null) {
            bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] byte_kcv = new byte[5];
            byte_kcv[0] = 0x04;
            System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

        }
        bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + tmkid);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        if (bs_kcv != null)
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
        if (bs_kcv != null) {
            LogUtil.i(PinpadBinder.class, "kcv不为null");
            // Check mode 1 with the decoded KCV; LoadKey builds the 5-byte check buffer from it.
            if (!LoadKey(2, 61, 2, 62, bs_key.length, bs_key, 1, bs_kcv)) {
                return false;
            } else {
                //保存主密钥标记
                return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            }
        } else {
            LogUtil.i(PinpadBinder.class, "kcv为null");
            if (!LoadKey(2, 61, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
                return false;
            }
            return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);
        }

    }

    /**
     * 加载主密钥带kcv验证
     *
     * @param index 主密钥索引
     * @param key   密钥数据(加密数据用tlk解密)
     * @param kcv   8位验证值(为null时不验证)
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvNew(int index, String key, String kcv) {
        // Slot-addressed TLK-wrapped TMK: PedWriteTMKByTlk writes at index with the 5-byte KCV
        // buffer or null, then the 0 or 2 report follows. Indexes 0 to MAXROWS pass the check.
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:" + index, "Master key index overlimit [1-" + MAXROWS + "]:" + index));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            byte[] bs_kcv = null;
            byte[] byte_kcv = null;
            //5字节kcv: 0x04 + 4字节kcv值
            if (kcv != null) {
                bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                byte_kcv = new byte[5];
                byte_kcv[0] = 0x04;
                System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

            }
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if (bs_kcv != null)
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
            int flag = 0;
            flag = spdev.PedWriteTMKByTlk(bs_key, index, bs_key.length, byte_kcv);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }

    }

    /**
     * SM4 version of loadMainKeyWithKcvByArea: key must be 32 hex characters, there is no area-0
     * route, and the same havetlk strings are saved for LoadTmkSM4OfArea.
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid, String key, String kcv) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);
        validateEqual(key.length(), "key.length()", 32);
        LoadTlkSM4OfArea(area);
        byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
        byte[] bs_kcv = null;
        if (kcv != null) {
            bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] byte_kcv = new byte[5];
            byte_kcv[0] = 0x04;
            System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

        }
        bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + tmkid);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        if (bs_kcv != null)
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
        if (bs_kcv != null) {
            LogUtil.i(PinpadBinder.class, "kcv不为null");
            if (!LoadKeySM4(2, 61, 2, 62, bs_key.length, bs_key, 1, bs_kcv)) {
                return false;
            } else {
                //保存主密钥标记
                return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            }
        } else {
            LogUtil.i(PinpadBinder.class, "kcv为null");
            if (!LoadKeySM4(2, 61, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
                return false;
            }
            return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);
        }

    }

    /**
     * 加载SM4主密钥带kcv验证
     *
     * @param index 主密钥索引
     * @param key   密钥数据(加密数据用tlk解密)
     * @param kcv   8位验证值(为null时不验证)
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4New(int index, String key, String kcv) {
        // Slot-addressed SM4 version of loadMainKeyWithKcvNew through the four-argument
        // PedWriteTMKSM4.
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:" + index, "Master key index overlimit [1-" + MAXROWS + "]:" + index));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            byte[] bs_kcv = null;
            byte[] byte_kcv = null;
            //5字节kcv: 0x04 + 4字节kcv值
            if (kcv != null) {
                bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                byte_kcv = new byte[5];
                byte_kcv[0] = 0x04;
                System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

            }
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if (bs_kcv != null)
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
            int flag = 0;
            flag = spdev.PedWriteTMKSM4(bs_key, index, bs_key.length, byte_kcv);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * 加载PIN密钥
     *
     * @param keyValue 密钥
     * @param kcv
     * @throws Exception
     */
    @JavascriptInterface
    public boolean loadPinKey(String keyValue, String kcv) throws Exception {
        // Hex front end for loadPinKeyBytes, which writes under master key 1; odd-length keys
        // throw.
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (kcv != null) {
            return loadPinKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()), BCDHelper.stringToBcd(kcv, kcv.length()));
        } else {
            return loadPinKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
        }
    }

    /**
     * Area PIN key: area 0 goes to loadPinKeyNew. Otherwise the area TMK is loaded into 62 and the
     * key is written under it as type 3 at 62. On success the caller becomes an owner and the hex
     * string is saved for LoadTpkOfArea.
     */
    @JavascriptInterface
    public boolean loadPinKeyByArea(int area, int mkid, String keyValue,
                                    String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyByArea");
        if (area == 0) {
            return loadPinKeyNew(mkid, keyValue, keyCheck);
        }

        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));

        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkOfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 1, bufchk))
                return false;

        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().vData.appPackageName);
        //保存keyvalue
        return KeyTools.SaveKey(getKeyIndex(area, 3, mkid), 3, keyValue);
    }

    /**
     * PedWriteTPK on master key 1 with the 5-byte check buffer or null; success is code 0.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytes(byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPK(1, bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPK(1, bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    /**
     * Slot-addressed PIN key: the PED gets master mkid and row slot getKeyIndex(3, mkid), 9 for
     * mkid 2.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytesNew(int mkid, byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPK(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPK(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    /**
     * SM4 version of loadPinKeyBytesNew through PedWriteTPKSM4.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytesSM4New(int mkid, byte[] bufIn, byte[] bufchk) {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        validateNull(bufIn, "keyValue");
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPKSM4(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPKSM4(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    /**
     * Hex front end for loadPinKeyBytesNew; odd lengths throw.
     */
    @JavascriptInterface
    public boolean loadPinKeyNew(int mkid, String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadPinKeyBytesNew(mkid, bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadPinKeyBytesNew(mkid, bufIn, null);
        }
    }

    /**
     * SM4 version of loadPinKeyByArea, without an area-0 route.
     */
    @JavascriptInterface
    public boolean loadPinKeySM4ByArea(int area, int mkid, String keyValue,
                                       String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyByArea");
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkSM4OfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKeySM4(2, 62, 3, 62, bufIn.length, bufIn, 1, bufchk))
                return false;
        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKeySM4(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().vData.appPackageName);
        return KeyTools.SaveKey(getKeyIndex(area, 3, mkid), 3, keyValue);
    }

    /**
     * Hex front end for loadPinKeyBytesSM4New.
     */
    @JavascriptInterface
    public boolean loadPinKeySM4New(int mkid, String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
        }
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadPinKeyBytesSM4New(mkid, bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadPinKeyBytesSM4New(mkid, bufIn, null);
        }
    }

    /**
     * Writes the key through PedWriteProtectKeyWithoutKcv and reports 0 or 2; checked exceptions
     * leave through rethrow$.
     */
    @JavascriptInterface
    public boolean loadProtectKey(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKey");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            byte[] keyBuf = new byte[keyValue.length() / 2 + keyValue.length() % 2];
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            int iRet = spdev.PedWriteProtectKeyWithoutKcv(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadProtectKey " + iRet);
            if (iRet == 0) {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Area 0 goes to loadProtectKeyNew2, which writes slot 64; areas 1..60 store an area TLK
     * through loadTlk.
     */
    @JavascriptInterface
    public boolean loadProtectKeyByArea(int area, String keyValue) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyByArea");
        if (area == 0) {
            return loadProtectKeyNew2(keyValue);
        }
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        return loadTlk(area, keyValue);
    }

    /**
     * Refused with an exception while a serial-number key string is saved. Otherwise the key is
     * written as type 1 into slot 1, and on 65223 the PED is formatted and the load retried.
     */
    @JavascriptInterface
    public boolean loadProtectKeyNew(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            String snKey = null;
            // A read error counts as no serial-number key.
            try {
                snKey = KeyTools.GetKeyString(1, 16);
            } catch (Exception e) {

            }
            if (snKey != null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("存在SN序列号密钥，无法使用此接口，请使用第三套ByArea密钥接口替代!", "With the SN serial number key, this interface cannot be used. Please use the " +
                        "third set of ByArea key interface instead!"));
            } else {
                byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
                int iRet = LoadKeyI(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
                LogUtil.e(PinpadBinder.class, "loadProtectKeyNew [ret] = " + iRet);
                if (iRet == 0) {
                    try {
                        mPosSecManager.SysSetWriteKeyResult(0);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (iRet == 65223) {
                    LogUtil.e(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
                    format();
                    return loadProtectKeyNew(keyValue);
                }
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * SM4 area TLK: keyValue must be 32 hex characters; loadTlkSM4 writes it to slot 61 and saves
     * it.
     */
    @JavascriptInterface
    public boolean loadProtectKeySM4ByArea(int area, String keyValue) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateEqual(keyValue.length(), "keyValue长度", 32);
        return loadTlkSM4(area, keyValue);
    }

    /**
     * SM4 protect key as type 1 into slot 1 through LoadKeySM4 with no check buffer. Unlike
     * loadProtectKeyNew, there is no serial-number guard and no retry.
     */
    @JavascriptInterface
    public boolean loadProtectKeySM4New(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (LoadKeySM4(0, 0, 1, 1, bufIn.length, bufIn, 0, null)) {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Writes a plaintext SM4 key to keyIndex with PedWriteSM4; success is code 0.
     */
    @JavascriptInterface
    public boolean loadSM4KeyWithoutEncrypt(int keyIndex, byte[] keyValue) {
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt");
        validateW9110();
        validateNull(keyValue, "keyValue");
        // the key is plaintext here, so only its length is logged
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt[bufIn] length:" + keyValue.length);
        int iRet = spdev.PedWriteSM4(keyIndex, keyValue, keyValue.length);
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt[iRet]:" + iRet);
        return (iRet == 0);
    }

    /**
     * Loads the serial-number key as SM4 type 6 into slot 64 and saves it at index 1, type 16,
     * where format, the sensor receiver, loadSnk and loadProtectKeyNew look for it. The length
     * must be a multiple of 16 characters, such as 32 for a 16-byte key.
     */
    public boolean loadSnKey(String snKey) {
        try {
            if (snKey == null || snKey.length() % 16 != 0) {
                LogUtil.e(PinpadBinder.class, "序列号密钥格式错误！");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("序列号密钥格式错误！", "Key format error of serial number!"));
            }
            byte[] bufIn = BCDHelper.stringToBcd(snKey, snKey.length());
            byte[] check = new byte[5];
            if (LoadKeySM4(0, 0, 6, 64, bufIn.length, bufIn, 0, check)) {
                LogUtil.e(PinpadBinder.class, "序列号密钥载入成功！");
                try {
                    validateSdkVersion("2.1.26_20170608");
                    mPosSecManager.PedSetWriteKeyResult(1, 0);
                } catch (Exception e) {
                }
                // The string is saved only after the write succeeds; the save result is not
                // checked.
                KeyTools.SaveKey(1, 16, snKey);
                return true;
            }
            LogUtil.e(PinpadBinder.class, "序列号密钥载入失败！");
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * 下载TD密钥，写入索引为1的位置
     *
     * @param keyValue keyvalue的16进制字符串
     * @param keyCheck keyCheck的16进制字符串，可为空
     * @return boolean
     * @throws Exception keyValue为null或长度为奇数时
     */
    @JavascriptInterface
    public boolean loadTDKey(String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadEncKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        // Both branches reach loadTDKeyBytes, which writes under master key 1.
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadTDKeyBytes(bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadTDKeyBytes(bufIn, null);
        }
    }

    /**
     * Area TD key: area 0 goes to loadTDKeyNew. Otherwise the TMK is loaded into 62, the key is
     * written as type 6 at 62, the caller is added as an owner and the string is saved for
     * LoadTekOfArea.
     */
    @JavascriptInterface
    public boolean loadTDKeyByArea(int area, int mkid, String keyValue, String keyCheck)
            throws Exception {
        LogUtil.i(PinpadBinder.class, "loadTDKeyByArea");
        if (area == 0) {
            return loadTDKeyNew(mkid, keyValue, keyCheck);
        }
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkOfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKey(2, 62, 6, 62, bufIn.length, bufIn, 1, bufchk))
                return false;
        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKey(2, 62, 6, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 6,
                GlobalTransData.getInstance().vData.appPackageName);
        return KeyTools.SaveKey(getKeyIndex(area, 6, mkid), 6, keyValue);
    }

    /**
     * PedWriteTRK on master key 1 with the check buffer or null; this is the same call loadKey
     * makes for records starting with 97.
     */
    @JavascriptInterface
    public boolean loadTDKeyBytes(byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadTDKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTRK(1, bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTRK(1, bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
        return (iRet == 0);
    }

	/**
	 * Slot-addressed TD key in the row of MKId: getKeyIndex(6, MKId) gives 5 for MKId 1 and 11 for
	 * MKId 2.
	 */
	@JavascriptInterface
	public boolean loadTDKeyBytesNew(int MKId, byte[] keyValue,
			byte[] workKeyCV) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadTDKeyBytes");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不可为null", "KeyValue cannot be null"));
		}
		byte[] buf_chk = new byte[5];
		int iRet;
		if (workKeyCV != null) {
			buf_chk[0] = 4;
			// workKeyCV needs at least 4 bytes; only the first 4 are used, behind a length byte of
			// 4.
			System.arraycopy(workKeyCV, 0, buf_chk, 1, 4);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]: length = " + keyValue.length);
			String chk = BCDHelper.hex2DebugHexString(buf_chk, buf_chk.length);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + chk);
			// Both branches write the same key type 6 for slot MKId; only the check buffer differs
			// (null when no check value is given).
			iRet = spdev.PedWriteTRK(MKId, getKeyIndex(6,
					MKId), keyValue, keyValue.length, buf_chk);
			LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
		} else {
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]: length = " + keyValue.length);
			iRet = spdev.PedWriteTRK(MKId, getKeyIndex(6,
					MKId), keyValue, keyValue.length, null);
			LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
		}
		return (iRet == 0);
	}

	/**
	 * SM4 version of loadTDKeyBytesNew through PedWriteTRKSM4.
	 */
	@JavascriptInterface
	public boolean loadTDKeyBytesSM4New(int MKId, byte[] keyValue,
			byte[] workKeyCV) {
		LogUtil.i(PinpadBinder.class, "loadTDKeyBytes");
		validateW9110();
		validateNull(keyValue, "keyValue");
		byte[] buf_chk = new byte[5];
		int iRet;
		if (workKeyCV != null) {
			buf_chk[0] = 4;
			System.arraycopy(workKeyCV, 0, buf_chk, 1, 4);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]: length = " + keyValue.length);
			String chk = BCDHelper.hex2DebugHexString(buf_chk, buf_chk.length);
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + chk);
			iRet = spdev.PedWriteTRKSM4(MKId, getKeyIndex(6, MKId),
					keyValue, keyValue.length, buf_chk);
		} else {
			LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]: length = " + keyValue.length);
			iRet = spdev.PedWriteTRKSM4(MKId, getKeyIndex(6, MKId),
					keyValue, keyValue.length, null);
		}
		LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
		return (iRet == 0);
	}

	/**
	 * Hex front end for loadTDKeyBytesNew.
	 */
	@JavascriptInterface
	public boolean loadTDKeyNew(int MKId, String keyValue, String workKeyCV)
			throws Exception {
		LogUtil.i(PinpadBinder.class, "loadEncKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不可为null", "KeyValue cannot be null"));
		}
		// Odd-length strings are rejected before conversion, as stringToBcd packs two characters
		// per byte: "A1B2" gives 2 bytes.
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		if (workKeyCV != null) {
			return loadTDKeyBytesNew(MKId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(workKeyCV, workKeyCV.length()));
		} else {
			return loadTDKeyBytesNew(MKId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
		}
	}

	@JavascriptInterface
	public boolean loadTDKeySM4ByArea(int area, int mkId, String keyValue,
			String workKeyCV) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadTDKeyByArea");
		// keyValue is checked before the ranges, so a bad key reports before a bad area or mkId.
		validateNull(keyValue, "keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue长度不能被2整除",
					"The length of keyValue cannot be divisible by 2"));
		}
		// area must be 1..60 and mkId 1..1000.
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkId, "mkid", 1);
		validateMaxNumber(mkId, "mkid", 1000);
		// The TMK of the area must load first; if it fails, no work key is written and no owner is
		// recorded.
		if (!LoadTmkSM4OfArea(area, mkId)) {
			return false;
		}
		// Mode 1 with the decoded check value, or mode 0 with a fresh 5-byte buffer.
		if (workKeyCV != null) {
			byte[] keyData_by = BCDHelper.stringToBcd(keyValue, keyValue.length());
			byte[] keyCV_by = BCDHelper.stringToBcd(workKeyCV, workKeyCV.length());
			if (!LoadKeySM4(2, 62, 6, 62, keyData_by.length, keyData_by,
					1, keyCV_by)) {
				return false;
			}
		} else {
			byte[] keyData_by = BCDHelper.stringToBcd(keyValue, keyValue.length());
			if (!LoadKeySM4(2, 62, 6, 62, keyData_by.length, keyData_by,
					0, new byte[5])) {
				return false;
			}
		}
		// Owner and saved copy are recorded only after the hardware write succeeds; the result of
		// SaveKey is what the caller sees.
		addKeyOwner(area, mkId, 6, GlobalTransData.getInstance().vData.appPackageName);
		return KeyTools.SaveKey(getKeyIndex(area, 6, mkId),
				6, keyValue);
	}

	/**
	 * Hex front end for loadTDKeyBytesSM4New.
	 */
	@JavascriptInterface
	public boolean loadTDKeySM4New(int MKId, String keyValue, String workKeyCV)
			throws Exception {
		LogUtil.i(PinpadBinder.class, "loadEncKey");
		validateW9110();
		validateNull(keyValue, "keyValue");
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不能被2整除",
					"KeyValue cannot be divisible by 2"));
		}
		if (workKeyCV != null) {
			return loadTDKeyBytesSM4New(MKId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(workKeyCV, workKeyCV.length()));
		} else {
			return loadTDKeyBytesSM4New(MKId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
		}
	}

	/**
	 * Writes a plaintext TD key with PedWriteTDK, with 6 as the first argument.
	 */
	@JavascriptInterface
	public boolean loadTDKeyWithoutEncrypt(byte[] keyValue) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadTDKeyWithoutEncrypt");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不可为null", "KeyValue cannot be null"));
		}
		// plaintext key: only its length is logged
		LogUtil.i(PinpadBinder.class, "loadTDKeyWithoutEncrypt[bufIn]: length = " + keyValue.length);
		int iRet = spdev.PedWriteTDK(6, keyValue, keyValue.length);
		LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
		return (iRet == 0);
	}

	/**
	 * Hex front end for loadWorkKeyBytes. The ints keep their order, so PedWriteKey receives
	 * KeyType, KeyId and MKId in that sequence.
	 */
	@JavascriptInterface
	public boolean loadWorkKey(int MKId, int KeyType, int KeyId,
			String keyValue, String workKeyCV) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey tmkid = " + MKId
				+ " keytype = " + KeyType + " keyid = " + KeyId + " keyValue length = "
				+ (keyValue == null ? 0 : keyValue.length()) + " kcv = " + workKeyCV);
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不能为null", "KeyValue cannot be null"));
		}
		// Unlike the TD key loaders, an odd-length key returns false here instead of throwing.
		if (keyValue.length() % 2 > 0) {
			return false;
		}
		if (workKeyCV != null) {
			return loadWorkKeyBytes(MKId, KeyType, KeyId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()),
					BCDHelper.stringToBcd(workKeyCV, workKeyCV.length()));
		} else {
			return loadWorkKeyBytes(MKId, KeyType, KeyId,
					BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
		}
	}

	/**
	 * Runs the 54-character record batch through loadKey.
	 */
	@JavascriptInterface
	public boolean loadWorkKey(String key) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		if (key == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不能为null", "KeyValue cannot be null"));
		}
		return loadKey(key);
	}

	/**
	 * Sets the receiver for PIN pad events; null is refused with an exception, so there is no way
	 * to clear the listener.
	 */
	@JavascriptInterface
	public void setOnPinInputListener(OnPinInputListener listener)
			throws Exception {
		LogUtil.i(PinpadBinder.class, "setOnPinInputListener---0");
		if (listener == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"OnPinInputListener不能为null",
					"The OnPinInputListener cannot be null"));
		} else {

			String log = pinpad_listener == null ? "pinpad_listener为空"
					: "pinpad_listener不为空";
			LogUtil.i(PinpadBinder.class, log);
			// A new listener replaces any earlier one; the event callbacks call it without a null
			// check, so it must be set before PIN entry starts.
			pinpad_listener = listener;
		}

	}

	/**
	 * SneakyThrows lets the length errors escape as checked Exceptions without a throws clause.
	 */
	@SneakyThrows
	@JavascriptInterface
	public void setPinpadLayout(byte[] keyLayout) {
		int iRet = 0;
		byte[] byt;

		// SpButtonNum is 0 until the first onKeyboardShow; then it holds the reported key count
		// (12 or 13), and any other count falls back to the SP version check like 0 does.
		if (SpButtonNum == 0) {
			// Before any show event, the SP version decides: when ifSpVersionDown356 is true only
			// 96 bytes pass, otherwise 96 or 104.
			if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
				byt = new byte[96];
				if (keyLayout.length != 96) {
					throw new Exception(
							LanguageUtils
									.getInstanse()
									.getLanguageString(
											"setPinpadLayout下送键值长度错误",
											"SetPinpadLayout error of key-value length"));
				}
			} else {
				byt = new byte[104];
				if (keyLayout.length != 96 && keyLayout.length != 104) {
					throw new Exception(
							LanguageUtils
									.getInstanse()
									.getLanguageString(
											"setPinpadLayout下送键值长度错误",
											"SetPinpadLayout error of key-value length"));
				}
			}
		} else if (SpButtonNum == 12) {
			byt = new byte[96];
			if (keyLayout.length != 96) {
				throw new Exception(
						LanguageUtils
								.getInstanse()
								.getLanguageString(
										"setPinpadLayout下送键值长度错误",
										"SetPinpadLayout error of key-value length"));
			}
		} else if (SpButtonNum == 13) {
			byt = new byte[104];
			if (keyLayout.length != 96 && keyLayout.length != 104) {
				throw new Exception(
						LanguageUtils
								.getInstanse()
								.getLanguageString(
										"setPinpadLayout下送键值长度错误",
										"SetPinpadLayout error of key-value length"));
			}
		} else {
			if (AppUtil.ifSpVersionDown356(mPosApp.spVersion)) {
				byt = new byte[96];
				if (keyLayout.length != 96) {
					throw new Exception(
							LanguageUtils
									.getInstanse()
									.getLanguageString(
											"setPinpadLayout下送键值长度错误",
											"SetPinpadLayout error of key-value length"));
				}
			} else {
				byt = new byte[104];
				if (keyLayout.length != 96 && keyLayout.length != 104) {
					throw new Exception(
							LanguageUtils
									.getInstanse()
									.getLanguageString(
											"setPinpadLayout下送键值长度错误",
											"SetPinpadLayout error of key-value length"));
				}
			}
		}
		// A 96-byte layout copied into a 104-byte buffer leaves the last 8 bytes zero.
		System.arraycopy(keyLayout, 0, byt, 0, keyLayout.length);
		// In mode 0 the layout is taken in fixed key order and remapped through randomKeys, which
		// only onKeyboardShow fills, so the keyboard must have been shown first.
		if (keyBoardMode == 0) {
			byte[] byt_replace = new byte[byt.length];
			// randomKeys supplies the digit order; switchFixToRandomBytes moves the 8-byte blocks.
			switchFixToRandomBytes(byt_replace, byt, randomKeys);
			String bufStr = BCDHelper.hex2DebugHexString(byt_replace,
					byt_replace.length);
			LogUtil.i(PinpadBinder.class, "inputOnlinePin:转换完成的乱序按键位置为 = "
					+ bufStr);
			// The second argument is 0 in both branches.
			iRet = mPosSecManager.PedSetKeyLayout(byt_replace, 0);
		} else {
			iRet = mPosSecManager.PedSetKeyLayout(byt, 0);
		}
		LogUtil.i(PinpadBinder.class, "inputOnlinePin:PedSetKeyLayout iret = "
				+ iRet);
	}

	@JavascriptInterface
	public void setPinpadMode(int mode) throws Exception {
		// Only 0 (random) and 1 (fixed) are accepted; the mode is kept both globally and in
		// keyBoardMode.
		if (mode != 0 && mode != 1) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"pinpad模式出错", "The pinpad mode went wrong"));
		}
		GlobalTransData.getInstance().setPinpadMode(mode);
		keyBoardMode = mode;
	}

	/**
	 * Turns PosSecurityManager events into OnPinInputListener calls. onError, onKeyboardInput,
	 * onKeyboardShow and onPedPinBlockRet forward; the other callbacks only log or do nothing.
	 */
	private class PinEventListener implements
			PosSecurityManager.EventListener {
		/**
		 * Only module 131 is handled; other modules are ignored.
		 */
		@Override
		public void onError(PosSecurityManager posSecurityManager, int module,
				int errType) {
			LogUtil.i(
					PinEventListener.class, "onError:" + module + " " + errType);
			switch (module)
			{
			case 131: {
				try {
					// The listener is unregistered and the transaction ended before the app is
					// called back, so no further PIN events follow; the catch repeats this so a
					// failed callback still cleans up.
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
					// These two codes reach the app as confirm with no PIN and as cancel; any
					// other code goes to onError unchanged.
					if (errType == 65231) {
						PinBeepStart();
						pinpad_listener.onConfirm(null, true);
					} else if (errType == 64524) {
						PinBeepStart();
						pinpad_listener.onCancel();
					} else {
						pinpad_listener.onError(errType);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
				}
				break;
			}
			default:
				break;
			}
		}

		/**
		 * Each key value in range beeps and is forwarded with 0 as the second argument; a
		 * RemoteException is only printed.
		 */
		@Override
		public void onKeyboardInput(PosSecurityManager posSecurityManager,
				int keyValue) {
			LogUtil.i(PinEventListener.class, "onKeyboardInput:" + keyValue);
			// Values outside 0..36 are dropped without beep or callback.
			if (keyValue >= 0 && keyValue <= 36) {
				try {
					PinBeepStart();
					pinpad_listener.onInput(keyValue, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onInfo(PosSecurityManager posSecurityManager, int module,
				int type) {
			LogUtil.i(
					PinEventListener.class, "onKeyboardonInfo:" + module + " "
							+ type);

		}

		/**
		 * Forwards the first keyboard layout of an entry. In mode 0 the app gets fixKeys, the
		 * reported array with the ten digits set in order, and randomKeys keeps the reported order
		 * for setPinpadLayout. In other modes the array goes through as reported. SpButtonNum
		 * records the key count either way.
		 */
		@Override
		public void onKeyboardShow(PosSecurityManager posSecurityManager,
				byte[] CoordinatesKeyNum, int timeout) {
			int len = CoordinatesKeyNum.length;
			String bufStr = BCDHelper.hex2DebugHexString(CoordinatesKeyNum,
					CoordinatesKeyNum.length);
			LogUtil.i(PinEventListener.class,
					"onKeyboardShow: length = " + len + " data = " + bufStr);
			LogUtil.i(PinEventListener.class, "onKeyboardShow: timeout = "
					+ timeout);
			// Only the first show event is forwarded; once ListenerLock is set, later show events
			// are only logged.
			if (!ListenerLock) {
				ListenerLock = true;
				try {
					SpButtonNum = CoordinatesKeyNum.length;
					if (keyBoardMode == 0) {
						randomKeys = new byte[CoordinatesKeyNum.length];
						byte[] fixKeys = new byte[CoordinatesKeyNum.length];
						System.arraycopy(CoordinatesKeyNum, 0, randomKeys, 0,
								CoordinatesKeyNum.length);
						System.arraycopy(CoordinatesKeyNum, 0, fixKeys, 0,
								CoordinatesKeyNum.length);
						// ASCII digits '1'..'9' and '0' in fixed order
						fixKeys[0] = 49;
						fixKeys[1] = 50;
						fixKeys[2] = 51;
						fixKeys[3] = 52;
						fixKeys[4] = 53;
						fixKeys[5] = 54;
						fixKeys[6] = 55;
						fixKeys[7] = 56;
						fixKeys[8] = 57;
						// Indexes 9 and 11, and 12 if present, keep the reported values; at least
						// 11 keys are needed here.
						fixKeys[10] = 48;
						LogUtil.i(PinEventListener.class,
								"onKeyboardShow: 乱序按键 "
										+ BCDHelper.hex2DebugHexString(
												randomKeys, randomKeys.length));
						LogUtil.i(PinEventListener.class, "onKeyboardShow: 顺序按键"
								+ BCDHelper.hex2DebugHexString(fixKeys,
										fixKeys.length));
						pinpad_listener.onPinpadShow(fixKeys);
					} else {
						pinpad_listener.onPinpadShow(CoordinatesKeyNum);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPedKeyManageRet(PosSecurityManager posSecurityManager,
				int result) {
			LogUtil.i(PinEventListener.class, "onPedKeyManageRet:" + result);
		}

		/**
		 * PIN verify results are neither logged nor forwarded.
		 */
		@Override
		public void onPedVerifyPin(PosSecurityManager posSecurityManager,
				int pinVerifyResult, byte[] result) {
		}

		/**
		 * Ends an entry with its block. Outside DUKPT, the length-prefixed block is stored in send
		 * field 52, mPosEmv is given online PIN result 0 and the app gets the hex text. In DUKPT
		 * the raw bytes go to the app. Both paths unregister the listener and end the transaction,
		 * also when the callback throws RemoteException.
		 */
		@Override
		public void onPedPinBlockRet(PosSecurityManager posSecurityManager,
				int result, byte[] pinBlock) {
			LogUtil.i(PinEventListener.class, "onPedPinBlockRet: result = " + result
					+ " length = " + pinBlock.length);
			if (!isDukptKey) {
				// first byte holds the length of the pin block that follows
				byte pinLen = pinBlock[0];
				byte[] pin = new byte[pinLen];
				// The first byte of pinBlock is the length of the block that follows, so pinBlock
				// must hold at least pinLen + 1 bytes; an 8-byte block arrives as 9 bytes.
				System.arraycopy(pinBlock, 1, pin, 0, pinLen);
				// mPosEmv is static on PbocAppActivity and must be set when a non-DUKPT block
				// arrives.
				PbocAppActivity.mPosEmv.EmvSetOnlinePinResult(0);
				// Field 52 gets its own copy of the pinLen bytes, and contentLen matches it.
				mPosApp.mSendField[52].isSet = true;
				mPosApp.mSendField[52].content = new byte[pinLen];
				System.arraycopy(pin, 0, mPosApp.mSendField[52].content, 0,
						pinLen);
				mPosApp.mSendField[52].contentLen = pinLen;
				String pinBlockHex = BCDHelper.bcdToString(
						mPosApp.mSendField[52].content, 0, pinLen);
				try {
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
					PinBeepStart();
					// The caller gets the string built by BCDHelper.bcdToString from field 52, not
					// the raw block; only the other branch passes pinBlock unchanged.
					pinpad_listener.onConfirm(pinBlockHex.getBytes(), false);
				} catch (RemoteException e) {
					e.printStackTrace();
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
				}
			} else {
				try {
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
					PinBeepStart();
					pinpad_listener.onConfirm(pinBlock, false);
				} catch (RemoteException e) {
					e.printStackTrace();
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
				}

			}

		}

		/**
		 * Only logs; deleting the key files on a sensor trigger happens in
		 * sensorBroadcastReceiver.
		 */
		@Override
		public void onHwSensorTriggered(PosSecurityManager posSecurityManager, int sensorType,
				byte[] data, byte[] extraData) {
			LogUtil.i(PinEventListener.class, "onHwSensorTriggered:" + sensorType);
		}

		@Override
		public void onHwSelfCheckRet(PosSecurityManager posSecurityManager, int checkResult, int detail) {
			LogUtil.i(PinEventListener.class, "onHwSelfCheckRet:" + checkResult);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call and the cast is unchecked, so the
		// original throwable leaves unchanged. The RuntimeException return type lets callers write
		// throw rethrow$(t) to end the block.
		throw (T) thrown;
	}
}
