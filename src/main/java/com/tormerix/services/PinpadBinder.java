package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService {

	public static final String ACTION_HW_SENSOR_TRIGGERED = "com.pos.action.HW_SENSOR_TRIGGERED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_TRIGGER_TIME = "trigger_time";
    public static final String EXTRA_SENSOR_VALUE = "sensor_value";
	
	/**
	 * 键盘加密键值状态正常
	 */
	public static final int SP_STATUS_OK = 0x00;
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
	
	private static final int AREA0 = 0;//0区
	
	private static final int MAXAREANUM = 60;//最大的区域号
	private static final int ONEAREATMKNUM = 1000;//每个区域下的密钥数目
	
	private static final int TLKINDEX = 61;//TLK存储的索引，中间隔离
	private static final int TMKINDEX = 62;//TMK存储的索引，中间隔离
	private static final int TPKINDEX = 63;//TPK存储的索引，中间隔离
	private static final int WKYINDEX = 62;//工作密钥存储的索引
	private static final int SNKEYINDEX = 64;//SNKEY存储的索引
	
	private static final int[] keyTypes = { 1, 4, 5, 6, 2, 3, 9, 0 };
	
	private static final String TAG = "AIDLPinpad";
	
	private OnPinInputListener pinpad_listener = null;
	private SpFunctions spdev = new SpFunctions();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	private GlobalTransData mPosApp = GlobalTransData.getInstance();
	private PinEventListener pinEventListener = new PinEventListener();
	
	private int keyBoardMode = MODE_RANDOM;
	private byte[] randomKeys = null;
	private String CLICK = "android.intent.action.CLICK";
	private int SpButtonNum = 0;
	private boolean ListenerLock = false;
	private boolean isDukptKey = false;
	
	private sensorBroadcastReceiver receiver = null;
	
	private int ONEROW = 6;
	private int MAXINDEX = 64;
	private int MAXROWS = MAXINDEX/ONEROW;
	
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
		receiver = new sensorBroadcastReceiver();
		IntentFilter filter = new IntentFilter(ACTION_HW_SENSOR_TRIGGERED);
		androidContext.registerReceiver(receiver, filter);
	}
	
	public class sensorBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent callIntent) {
            LogUtil.i(sensorBroadcastReceiver.class,"进入sensorBroadcastReceiver");
            int state = callIntent.getIntExtra(EXTRA_STATE, -1);
            if(state == SP_STATUS_TRIGGERED)
            {
                // 传感器触发：上报结果并删除所有持久化的密钥文件
                try {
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
				int takindex = getKeyIndex(area, 4, mkid);
				String tak = KeyTools.GetKeyString(takindex, 4);
				byte[] keyvalue = BCDHelper.stringToBcd(tak, tak.length());
				LogUtil.i(PinpadBinder.class, "TAK length = " + tak.length());
				ret = LoadKey(2, TMKINDEX, 5, TPKINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				ret = LoadKey(2, TMKINDEX, 4, WKYINDEX,
						keyvalue.length, keyvalue, 0, new byte[5]);
				LogUtil.i(PinpadBinder.class, "ret = " + ret);
				return ret ? true : false;
			}
		}
	}
	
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
			if(tmk.startsWith("havetlk")){
				LoadTlkOfArea(area);
				//需要解析数据
				String[] tmklist = tmk.split("&");
				LogUtil.i(PinpadBinder.class, "tmklist.length = "+tmklist.length);
				LogUtil.i(PinpadBinder.class, "tmklist.toString = "+tmklist.toString());
				if(tmklist.length == 3){
					LogUtil.i(PinpadBinder.class, "tmklist[0] = "+tmklist[0]);
					LogUtil.i(PinpadBinder.class, "tmklist[1].length = "+tmklist[1].length());
					LogUtil.i(PinpadBinder.class, "tmklist[2].length = "+tmklist[2].length());
					
					byte[] keyvalue = BCDHelper.stringToBcd(tmklist[1], tmklist[1].length());
					byte[] checkvalue = BCDHelper.stringToBcd(tmklist[2], tmklist[2].length());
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
				byte[] keyvalue = BCDHelper.stringToBcd(tmk, tmk.length());
		        if (LoadKey(0, 0, 2, TMKINDEX, keyvalue.length, keyvalue, 0, new byte[5])) {
		            return true;
		        }
			}
		}
		return false;
	}
	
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

}
