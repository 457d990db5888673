package com.tormerix.services;

import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService {
	// 是否监听到密码键盘响应状态
	private boolean ListenerLock;
	// 是否有激活的DUKPT KEY
	private boolean isDukptKey;

	private SpFunctions spdev = new SpFunctions();
	// 安全键盘管理类的实例
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	private GlobalTransData mPosApp = GlobalTransData.getInstance();
	// 密码键盘事件监听器
	private PinEventListener pinEventListener = new PinEventListener();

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
			addKeyOwner(keyArea, mkId, 4, GlobalTransData.getInstance().vData.appPackageName);
			return KeyTools.SaveKey(getKeyIndex(keyArea, 4, mkId), 4, keyValue);
		}
		return false;
	}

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
}
