/*
 * Stores and reads key material and per-key owner records as named entries in the
 * PosSecurityManager key store, all sharing one static manager instance. Entry names are built
 * from a key index plus a key-type suffix, with owner entries carrying an extra "owner" prefix.
 * Strings are converted with GBK, and owner lists are serialized through StringListConvert on save
 * and parsed back on read. createEncFile creates a 16-byte random protection entry only when no
 * working-key entries exist, and deleteAllPersistFiles removes working-key entries by matching
 * their suffixes.
 */
package com.tormerix.utils;

import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import java.io.UnsupportedEncodingException;
import java.util.List;

import lombok.SneakyThrows;

public class KeyTools {
	
	/**
	 * createEncFile treats this entry as present only when it reads back as exactly 16 bytes; its
	 * name contains none of the working-key suffixes, so deleteAllPersistFiles never removes it.
	 */
	private static final String ENCKEY = "ENCKEY.key";//保护密钥的文件名
	
	/**
	 * SNK is the only suffix that ifNeedDelete does not check, so SNK entries survive
	 * deleteAllPersistFiles and do not block createEncFile.
	 */
	private static final String SNKFILESUFFIX = "SNK.key";
	private static final String TLKFILESUFFIX = "TLK.key";
	private static final String TMKFILESUFFIX = "TMK.key";
	private static final String TPKFILESUFFIX = "TPK.key";
	private static final String TAKFILESUFFIX = "TAK.key";
	private static final String TDKFILESUFFIX = "TDK.key";
	private static final String TEKFILESUFFIX = "TEK.key";

	private static SpFunctions spdev = new SpFunctions();
	
	private static PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	
	/**
	 * Reads the entry named by getFileName and passes the buffer through decyptKey; any nonzero
	 * status from PedGetKeyEntry gives null.
	 */
	public static byte[] GetKeyBytes(int keyIndex, int keyType) {
		AppTools.validateSdkVersion("2.0.17_20161222");
		String keyName = KeyTools.getFileName(keyIndex, keyType);
		PosByteArray lenkey = new PosByteArray();
		int retlen = mPosSecManager.PedGetKeyEntry(keyName, lenkey);
		LogUtil.i(KeyTools.class, "SNK密钥获取成功 " + lenkey.len);
		if(retlen == 0){
			byte[] key = lenkey.buffer;
			key = KeyTools.decyptKey(key);
			return key;
		}
		return null;
	}
	
	/**
	 * 获取密钥的owner
	 */
	public static byte[] GetKeyOwnerBytes(int keyIndex, int keyType) {
		AppTools.validateSdkVersion("2.0.17_20161222");
		String keyName = KeyTools.getOwnerFileName(keyIndex, keyType);
		PosByteArray lenkey = new PosByteArray();
		int retlen = mPosSecManager.PedGetKeyEntry(keyName, lenkey);
		if(retlen == 0){
			byte[] owner = lenkey.buffer;
			return owner;
		}
		return null;
	}
	
	/**
	 * Returns null both when no owner entry is read and when GBK decoding is unavailable, so
	 * callers cannot tell the two cases apart.
	 */
	public static String GetKeyOwnerString(int keyIndex, int keyType) {
		String retstr = null;
		byte[] d = GetKeyOwnerBytes(keyIndex, keyType);
		if(d != null){
			try {
				retstr = new String(d,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return retstr;
	}
	
	/**
	 * Reverses SaveKeyOwner(List): the GBK owner string is parsed back into a list by
	 * StringListConvert.StringToList.
	 */
	public static List<Object> GetKeyOwnerStringList(int keyIndex, int keyType) {
		String owner = GetKeyOwnerString(keyIndex, keyType);
		LogUtil.i(KeyTools.class, "data列表为 " + owner);
		if(owner == null)
			return null;
		List<Object> list = StringListConvert.StringToList(owner);
		return list;
	}
	
	/**
	 * Same GBK decoding as GetKeyOwnerString, but applied to the key bytes returned by
	 * GetKeyBytes.
	 */
	public static String GetKeyString(int keyIndex, int keyType) {
		String retstr = null;
		byte[] d = GetKeyBytes(keyIndex, keyType);
		if(d != null){
			try {
				retstr = new String(d,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return retstr;
	}

	public static boolean SaveKey(int keyIndex, int keyType, String key) {
		// The check counts characters before GBK encoding, and the byte overload repeats it on the
		// encoded bytes; for example, 16 ASCII hex characters become 16 bytes and pass both
		// checks.
		if ((key == null) || (key.length() < 16)) {
			LogUtil.i(KeyTools.class, "SaveKey[密钥数据异常，为null或者不为8的倍数]");
			return false;
		}
		try {
			return SaveKey(keyIndex, keyType, key.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Stores the key under the getFileName entry after encyptKey, and returns true only when
	 * PedSetKeyEntry reports 0.
	 */
	public static boolean SaveKey(int keyIndex, int keyType, byte[] key) {
		AppTools.validateSdkVersion("2.0.17_20161222");
		LogUtil.i(KeyTools.class, "SaveKey>>>>>>>");
		String keyName = KeyTools.getFileName(keyIndex, keyType);
		String m = key == null ? "SaveKey[key == null]" : "SaveKey[key.length] " + key.length;
		LogUtil.i(KeyTools.class, m);
		LogUtil.i(KeyTools.class, "key " );
		if ((key == null) || (key.length < 16)) {
			LogUtil.i(KeyTools.class, "SaveKey[密钥数据异常，为null或者小于16]");
			return false;
		}
		LogUtil.i(KeyTools.class, "SaveKey[准备加密数据]");
		key = KeyTools.encyptKey(key);
		int retsetKey = mPosSecManager.PedSetKeyEntry(keyName, key);	
		return retsetKey == 0;
		
	}
	
	public static boolean SaveKeyOwner(int keyIndex, int keyType, String owner) {
		if (owner == null) {
			LogUtil.i(KeyTools.class, "SaveKeyOwner[密钥owner数据异常，为null]");
			return false;
		}
		try {
			return SaveKeyOwner(keyIndex, keyType, owner.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Serializes the list with StringListConvert.ListToString, then stores it through the String
	 * overload as GBK bytes.
	 */
	public static boolean SaveKeyOwner(int keyIndex, int keyType, List<Object> ownerObject) {
		if (ownerObject == null) {
			LogUtil.i(KeyTools.class, "SaveKeyOwner[密钥owner数据异常，为null]");
			return false;
		}
		String s = ownerObject.toString();
		LogUtil.i(KeyTools.class, "owner列表为 " + s);
		return SaveKeyOwner(keyIndex, keyType, StringListConvert.ListToString(ownerObject));
	}
	
	public static boolean SaveKeyOwner(int keyIndex, int keyType, byte[] keyOwnerBytes) {
		AppTools.validateSdkVersion("2.0.17_20161222");
		String keyName = KeyTools.getOwnerFileName(keyIndex, keyType);
		if (keyOwnerBytes == null) {
			LogUtil.i(KeyTools.class, "SaveKeyOwner[密钥owner数据异常，为null]");
			return false;
		}
		int retsetkeyOwner = mPosSecManager.PedSetKeyEntry(keyName, keyOwnerBytes);
		return retsetkeyOwner == 0;
	}
	
	/**
	 * Examples: index 1 with type 2 gives "1TMK.key"; an unknown type such as 9 falls to the
	 * default branch and gives "1.key", which no suffix check in ifNeedDelete matches.
	 */
	public static String getFileName(int keyIndex, int keyType){
		String filename = null;
		String strkeyIndex = keyIndex + "";
		switch (keyType) {
		case 16://SNK
			filename = strkeyIndex + SNKFILESUFFIX;
			break;
		case 1://TLK
			filename = strkeyIndex + TLKFILESUFFIX;
			break;
		case 2://TMK
			filename = strkeyIndex + TMKFILESUFFIX;
			break;
		case 3://TPK
			filename = strkeyIndex + TPKFILESUFFIX;
			break;
		case 6://TEK
			filename = strkeyIndex + TEKFILESUFFIX;
			break;
		case 5://TDK
			filename = strkeyIndex + TDKFILESUFFIX;
			break;
		case 4://TAK
			filename = strkeyIndex + TAKFILESUFFIX;
			break;
		default:
			LogUtil.i(KeyTools.class, "getFileName[传入异常KeyType]");
			filename = strkeyIndex + ".key";
			break;
		}
		LogUtil.i(KeyTools.class, "getFileName >>>>>" + filename);
		return filename;
	}
	
	/**
	 * Same mapping as getFileName with "owner" before the index, so index 1 with type 2 gives
	 * "owner1TMK.key". Because the type suffix is kept, ifNeedDelete also matches owner entries.
	 */
	public static String getOwnerFileName(int keyIndex, int keyType){
		String prefix = "owner";
		String filename = null;
		String strkeyIndex = prefix + keyIndex;
		switch (keyType) {
		case 16://SNK
			filename = strkeyIndex + SNKFILESUFFIX;
			break;
		case 1://TLK
			filename = strkeyIndex + TLKFILESUFFIX;
			break;
		case 2://TMK
			filename = strkeyIndex + TMKFILESUFFIX;
			break;
		case 3://TPK
			filename = strkeyIndex + TPKFILESUFFIX;
			break;
		case 6://TEK
			filename = strkeyIndex + TEKFILESUFFIX;
			break;
		case 5://TDK
			filename = strkeyIndex + TDKFILESUFFIX;
			break;
		case 4://TAK
			filename = strkeyIndex + TAKFILESUFFIX;
			break;
		default:
			LogUtil.i(KeyTools.class, "getOwnerFileName[传入异常KeyType]");
			filename = strkeyIndex + ".key";
			break;
		}
		LogUtil.i(KeyTools.class, "getOwnerFileName >>>>>" + filename);
		return filename;
	}
	
	public static void createEncFile(){
		LogUtil.i(KeyTools.class, "createEncFile");
		AppTools.validateSdkVersion("2.0.17_20161222");
		PosByteArray lenkey = new PosByteArray();
		int retlen = mPosSecManager.PedGetKeyEntry(ENCKEY, lenkey);
		// A read that succeeds with a length other than 16 does not count as present, so the entry
		// may be written again.
		if (retlen == 0 && lenkey.len == 16) {
			LogUtil.i(KeyTools.class, "已经存在ENCKEY文件");
			return;
		}
		String[] allFiles = mPosSecManager.PedListKeyEntry("");
		boolean needCreateKeyFile = true;
		if (allFiles != null) {
			int len = allFiles.length;
			LogUtil.i(KeyTools.class, "allFiles.length" + len);
			// The loop does not break, so every name is logged, and a single working-key entry
			// (owner entries included) is enough to skip creation.
			for (String filename : allFiles) {
				LogUtil.i(KeyTools.class, "deleteAllPersistFiles[" + filename + "]");
				if (ifNeedDelete(filename)) {
					LogUtil.i(KeyTools.class, "存在使用中的密钥文件,终端在format之前不创建安全保护密钥");
					needCreateKeyFile = false;
				}
			}
		}
		// If PedListKeyEntry returns null, no name is checked and the protection key is created.
		if (needCreateKeyFile) {
			KeyTools.createEncKey();
		}
	}
	
	/**
	 * 生成保护密钥
	 * @throws Exception
	 */
	@SneakyThrows
	private static void createEncKey(){
		AppTools.validateSdkVersion("2.0.17_20161222");
			
		LogUtil.i(KeyTools.class, "createEncKey");
		PosByteArray encbuffer = spdev.getRandom(16);
		// The entry must be exactly 16 random bytes, matching the length that createEncFile
		// accepts as already present.
		if(encbuffer == null || encbuffer.len != 16){
			LogUtil.i(KeyTools.class, "保护密钥生成失败");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("保护密钥生成失败", "Failed to protect key generation"));
		}
		
		LogUtil.i(KeyTools.class, "保护密钥成功生成  " + encbuffer.len);
		
		// Writes under the fixed name ENCKEY; any nonzero status aborts with a localized
		// exception.
		int retsetKey = mPosSecManager.PedSetKeyEntry(ENCKEY, encbuffer.buffer);
		if(retsetKey != 0){
			LogUtil.i(KeyTools.class, "保护密钥载入失败");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("保护密钥载入失败", "Failed to protect key load"));
		}
		LogUtil.i(KeyTools.class, "保护密钥载入成功!!!");
	}
	
	/**
	 * 加密密钥（当前直接返回原数据）
	 */
	private static byte[] encyptKey(byte[] key){
		return key;
	}
	
	/**
	 * 解密密钥（当前直接返回原数据）
	 */
	private static byte[] decyptKey(byte[] key){
		
		return key;
	}
	
	/**
	 * 删除所有工作密钥文件
	 */
	public static void deleteAllPersistFiles() {
		AppTools.validateSdkVersion("2.0.17_20161222");
		LogUtil.i(KeyTools.class, "----deleteAllPersistFiles----");
		
		String[] allFiles = mPosSecManager.PedListKeyEntry("");
		if (allFiles != null) {
			int len = allFiles.length;
			LogUtil.i(KeyTools.class, "needDeleteFiles.length" + len);
			// The return value of PedDeleteKeyEntry is not checked, so one failed delete does not
			// stop the remaining entries from being processed.
			for (String filename : allFiles) {
				LogUtil.i(KeyTools.class, "deleteAllPersistFiles[" + filename + "]");
				if (ifNeedDelete(filename)) {
					LogUtil.i(KeyTools.class, "执行删除");
					mPosSecManager.PedDeleteKeyEntry(filename);
				}
			}
		}else {
			LogUtil.i(KeyTools.class, "needDeleteFiles为null");
		}
	}
	
	/**
	 * Uses substring matching rather than an exact suffix, so "3TPK.key" and "owner3TPK.key" both
	 * match, while SNK, ENCKEY and default-type ".key" names do not.
	 */
	private static boolean ifNeedDelete(String filename) {
		if (filename.contains(TLKFILESUFFIX)) {
			return true;
		}
		if (filename.contains(TMKFILESUFFIX)) {
			return true;
		}	
		if (filename.contains(TAKFILESUFFIX)) {
			return true;
		}	
		if (filename.contains(TDKFILESUFFIX)) {
			return true;
		}	
		if (filename.contains(TEKFILESUFFIX)) {
			return true;
		}	
		if (filename.contains(TPKFILESUFFIX)) {
			return true;
		}
		return false;
	}
}
