package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

import lombok.SneakyThrows;

/**
 * 按键板服务 对外提供按键板操作，如注入密钥，输入pin等
 */
public class PinpadBinder extends BaseService {
	private OnPinInputListener pinpad_listener = null;
	private SpFunctions spdev = new SpFunctions();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	private GlobalTransData mPosApp = GlobalTransData.getInstance();

	private PinEventListener pinEventListener = new PinEventListener();
	private int keyBoardMode = 1;// 0-乱序 1-固定
	private byte[] randomKeys = null;
	private int SpButtonNum = 0;
	private boolean ListenerLock = false;
	private boolean isDukptKey = false;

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

	@JavascriptInterface
	public boolean loadWorkKey(String key) throws Exception {
		LogUtil.i(PinpadBinder.class, "loadWorkKey");
		validateW9110();
		if (key == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString(
					"keyValue不能为null", "KeyValue cannot be null"));
		}
		loadKey(key);
		return true;
	}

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
			switchFixToRandomBytes(byt_replace, byt, randomKeys);
			String bufStr = BCDHelper.hex2DebugHexString(byt_replace,
					byt_replace.length);
			LogUtil.i(PinpadBinder.class, "inputOnlinePin:转换完成的乱序按键位置为 = "
					+ bufStr);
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

	private class PinEventListener implements
			PosSecurityManager.EventListener {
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

		@Override
		public void onPedVerifyPin(PosSecurityManager posSecurityManager,
				int pinVerifyResult, byte[] result) {
		}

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
				PbocAppActivity.mPosEmv.EmvSetOnlinePinResult(0);
				mPosApp.mSendField[52].isSet = true;
				mPosApp.mSendField[52].content = new byte[pinLen];
				System.arraycopy(pin, 0, mPosApp.mSendField[52].content, 0,
						pinLen);
				mPosApp.mSendField[52].contentLen = pinLen;
				String str = BCDHelper.bcdToString(
						mPosApp.mSendField[52].content, 0, pinLen);
				try {
					mPosSecManager
							.unregisterListener(pinEventListener);
					AppUtil.TransEnd();
					PinBeepStart();
					// The caller gets the string built by BCDHelper.bcdToString from field 52, not
					// the raw block; only the other branch passes pinBlock unchanged.
					pinpad_listener.onConfirm(str.getBytes(), false);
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

	public class sensorBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(sensorBroadcastReceiver.class, "进入sensorBroadcastReceiver");
			// A missing extra reads as -1 and is ignored; only state 1 acts.
			long state = intent.getIntExtra("state", -1);
			if (state == 0x01) {// 开关量
				try {
					// The write-key result is set only when slot (1, 16) holds a key, but
					// persisted files are deleted either way, unless an earlier step throws, since
					// the exception is only logged.
					if (KeyTools.GetKeyString(1, 16) != null) {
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
}
