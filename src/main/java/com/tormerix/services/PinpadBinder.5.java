package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.SpFunctions;

public class PinpadBinder extends BaseService {
	private SpFunctions spdev = new SpFunctions();;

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
		if (area == 0) {
			return encryptDataNew(mkid, keyType, data);
		}
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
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

	public String encryptDataBySnKey(String data) {
		byte dbyteOut[] = new byte[data.length() / 2 + data.length() % 2];
		byte dbyte[] = BCDHelper.stringToBcd(data, data.length());
		LogUtil.i(PinpadBinder.class, "bcdData[" + dbyte.length + "] :" + BCDHelper.hex2DebugHexString(dbyte, dbyte.length));
		byte[] outData = new byte[dbyte.length];
		int res = spdev.PedDes(64, dbyte.length, dbyte, outData, 1);
		LogUtil.i(PinpadBinder.class, "加密返回值为 " + res);
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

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
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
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

	@JavascriptInterface
	public String encryptMagTrack(String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
		}
		String str;
		str = new String(data);
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + str.length());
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

		spdev.PedDes(0x06, dbyte.length, dbyte, outData, 1);

		String outStr = new String(outData);
		LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + outStr);
		LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(outData, outData.length));
		return BCDHelper.bcdToString(outData, 0, outData.length);
	}

	@JavascriptInterface
	public String encryptMagTrack(String data, int keyType) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
		}
		String str;
		str = new String(data);
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + str.length());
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
		if (area == 0) {
			return encryptMagTrackNew(mkid, data);
		}
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, 6)) {
			LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if (!LoadTekOfArea(area, mkid)) {
			throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TEK失败", "Failed to load TEK"));
		}
		String str;
		str = new String(data);
		LogUtil.i(PinpadBinder.class, "TrackValue length = " + str.length());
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

}
