package com.dorvotro.sdk.tools;

import com.dorvotro.sdk.database.TransactionDataModel;
import com.tormerix.log.LogUtil;
import com.tormerix.services.PinpadBinder;
import com.tormerix.services.ServiceManager;

/**
 * Device steps of the bank-card transactions, done through the tormerix PIN pad: starting a
 * transaction clean, loading the keys that sign-on and key download bring, and encrypting track data.
 */
public class DeviceTools {

	/** Forgets the card data and the record of the last transaction. */
	public static void initBeforeTrans() {
		GlobalTransData.getInstance().clearCardData();
		TransactionDataModel.reset();
	}

	/** Track data encrypted with the track key, as hex text. */
	public static String encrptTrack(String track) throws Exception {
		return ServiceManager.getInstence().getPinpad().encryptMagTrack(track);
	}

	/**
	 * Loads the working keys of a sign-on reply (field 62 as hex): PIN key, MAC key and, when there,
	 * the track key, each as the key encrypted under the master key followed by its 4-byte check
	 * value (8+4, 16+4 bytes each). The track key as sent is kept for field 30.
	 */
	public static boolean loadWorkKeys(String field62) throws Exception {
		if (field62 == null) return false;
		int part;
		int count;
		if (field62.length() == 120) {
			part = 40;
			count = 3;
		} else if (field62.length() == 80) {
			part = 40;
			count = 2;
		} else if (field62.length() == 48) {
			part = 24;
			count = 2;
		} else {
			LogUtil.e(DeviceTools.class, "62域长度不对: " + field62.length());
			return false;
		}
		PinpadBinder pinpad = ServiceManager.getInstence().getPinpad();
		int keyLen = part - 8;
		for (int i = 0; i < count; i++) {
			String key = field62.substring(i * part, i * part + keyLen);
			String kcv = field62.substring(i * part + keyLen, (i + 1) * part);
			boolean ok;
			if (i == 0) {
				ok = pinpad.loadPinKey(key, kcv);
			} else if (i == 1) {
				ok = pinpad.loadMacKey(key, kcv);
			} else {
				ok = pinpad.loadTDKey(key, kcv);
				if (ok) GlobalTransData.getInstance().setTdk(key);
			}
			if (!ok) {
				LogUtil.e(DeviceTools.class, "第" + (i + 1) + "个工作密钥载入失败");
				return false;
			}
		}
		return true;
	}

	/** Loads the downloaded master key (plain hex) and then the transport key under it. */
	public static void loadMainKeyAndTdk(String mainKey, String transKey) throws Exception {
		PinpadBinder pinpad = ServiceManager.getInstence().getPinpad();
		if (mainKey == null || !pinpad.loadMainKey(mainKey)) {
			throw new Exception("主密钥载入失败");
		}
		if (transKey != null && !pinpad.loadTDKey(transKey, null)) {
			throw new Exception("传输密钥载入失败");
		}
		GlobalTransData.getInstance().setTdk(transKey);
	}
}
