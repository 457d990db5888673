/*
 * Static helpers that build and parse TLV byte records, convert numbers to and from byte runs, pad
 * and format amount strings, work on files under given paths, find the local IPv4 address and
 * switch device state through system properties, a root shell and PosSecurityManager. TLVAppend
 * and TLVParse read tags through shortToByte2 and byte2ToShort, which rely on numberToBytes and
 * bytesToNumber in high-byte-first order. TransStart and TransEnd share PowerKeyCount in
 * GlobalTransData and must be paired, since TransEnd acts only after a TransStart has raised that
 * count to 1.
 */
package com.tormerix.utils;

import android.content.Context;
import android.os.Environment;

import com.tormerix.log.LogUtil;
import com.pos.sdk.security.PosSecurityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class AppUtil {
	public static String ErrMsg = "";

	/**
	 * Writes the tag, the length and then len value bytes taken from byData at offset0 into byTlv
	 * at offset1, and returns the offset just past the value; byTlv must already be large enough.
	 * Tag 0x9F02 with len 6 writes 9F 02 06 followed by the data and returns offset1 + 9.
	 */
	public static int TLVAppend(short sTag, byte[] byData, int offset0,
                                byte[] byTlv, int offset1, int len) {
		byte[] byTag = shortToByte2(sTag);
		// Tag 0x005A has high byte 0x00, so only 5A is written; a high byte whose low nibble is F
		// marks a two-byte tag.
		if ((byTag[0] & 0x0F) == 0x0F) {// 如果是Tag域是两字节
			System.arraycopy(byTag, 0, byTlv, offset1, 2);
			offset1++;
		} else {// 如果是Tag域是单字节
			byTlv[offset1] = byTag[1];
		}
		offset1++;

		if (len <= 0x7F) {// 长度域为1字节
			byTlv[offset1] = (byte) (len & 0xFF);
			offset1++;
		} else if (len <= 0xFF) {// 长度域为2字节
			byTlv[offset1] = (byte) 0x81;
			offset1++;
			byTlv[offset1] = (byte) (len & 0xFF);
			offset1++;
		} else {
			byTlv[offset1] = (byte) 0x82;
			offset1++;
			byTlv[offset1] = (byte) (len / 256);
			offset1++;
			byTlv[offset1] = (byte) (len % 256);
			offset1++;
		}
		System.arraycopy(byData, offset0, byTlv, offset1, len);
		offset1 += len;
		return offset1;
	}

    /**
     * Writes the first two bytes that BCDHelper.stringToBcd gives for the tag, then the length as
     * two bytes high first whatever its size (300 gives 01 2C), then the data, and returns the
     * offset after it.
     */
    public static int TLVAppendField46(String szTag1, byte[] byData, int offset0, byte[] byTlv, int offset1, int dataLenth) {
        byte[] tempBuf = BCDHelper.stringToBcd(szTag1, szTag1.length());
        byTlv[offset1++] = tempBuf[0];
        byTlv[offset1++] = tempBuf[1];
        byTlv[offset1++] = (byte) (dataLenth / 256);
        byTlv[offset1++] = (byte) (dataLenth % 256);
        System.arraycopy(byData, offset0, byTlv, offset1, dataLenth);
        offset1 += dataLenth;
        return offset1;
    }

	/**
	 * Returns {tag, value offset, value length} and copies nothing; it returns null for a null
	 * array, a negative offset or fewer than three remaining bytes. The bytes 9F 02 06 at offset 0
	 * give {0x9F02, 3, 6}.
	 */
	public static short[] TLVParse(byte[] byTlv, int offset) {
		if (null == byTlv || offset < 0 || byTlv.length <= offset + 2) {
			return null;
		}
		int nLen = 0;
		short sLen = 0;
		short sTag;
		if ((byTlv[offset] & 0x0F) == 0x0F) {// 两字节tag
			sTag = byte2ToShort(byTlv, offset);
			offset++;
		} else {// 一字节tag
			sTag = (short) (byTlv[offset] & 0xFF);
		}
		offset++;

		// 获取字节数(暂时只支持一个或两个字节表示长度)
		if ((byTlv[offset] & 0x80) == 0x80) {
			// With the high bit set, the low seven bits count the length bytes: a count of 2 reads
			// two bytes and any other count reads one. Without the high bit the byte is the length
			// itself, so 5A 81 C8 gives 200 and 5A 06 gives 6.
			nLen = byTlv[offset] & 0x7F;
			offset++;
		} else {
			nLen = 1;
		}
		if (nLen == 2) {
			sLen = byte2ToShort(byTlv, offset);
			offset++;
		} else {
			sLen = byTlv[offset];
			sLen &= 0xFF;
		}
		offset++;
		short position = (short) offset;

		return new short[] { sTag, position, sLen };
	}

	public static boolean bNoBusiiness(Context context, String apkname) {
		// Ignores both arguments and always returns true.
		return true;
	}

	public static void TransStart() {
		LogUtil.e(AppUtil.class,"TransStart");
		// Only the first start moves the count from 0 to 1 and marks the device as working;
		// further starts do nothing until TransEnd brings the count back to 0.
		if(GlobalTransData.getInstance().PowerKeyCount == 0) {
			setProp("cuppos.isworking", "true");
			PosSecurityManager.getDefault().SysSetAppServiceState(true);
			GlobalTransData.getInstance().PowerKeyCount++;
			// The property is read only so that it can be logged.
			String power = getProp("persist.sys.pos_service_state", null);
			LogUtil.e(AppUtil.class,"power键标志:" + power);
		}
	}


	public static void TransEnd() {
		LogUtil.e(AppUtil.class,"TransEnd");
		// Acts only when the count is exactly 1, so a TransEnd without a prior TransStart leaves
		// the property and the service state unchanged.
		if(GlobalTransData.getInstance().PowerKeyCount == 1) {
			setProp("cuppos.isworking", "false");
			PosSecurityManager.getDefault().SysSetAppServiceState(false);
			GlobalTransData.getInstance().PowerKeyCount--;
			String power = getProp("persist.sys.pos_service_state", null);
			LogUtil.e(AppUtil.class,"power键标志:" + power);
		}
	}

	public static void setCurSystemDateTime(String date) {
		try {
			// Needs a su binary; the commands go to the root shell's input in order (timezone,
			// date, clock -w, exit). A quote inside date is written as '\'' so that it closes,
			// escapes and reopens the quoted text, and a null date becomes the text null.
			java.lang.Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("setprop persist.sys.timezone GMT\n");
			// 参数加单引号，防止被shell解释
			os.writeBytes("/system/bin/date -s '" + String.valueOf(date).replace("'", "'\\''") + "'\n");
			os.writeBytes("clock -w\n");
			os.writeBytes("exit\n");
			// Returns after flushing and closing the stream and does not wait for the su process to finish.
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls a reflected android.os.Tools.system(String); every failure, including a missing class,
	 * is swallowed, so the caller gets no sign that the property was not set.
	 */
	public static void setProp(String key, String value) {
		String cmd = "setprop " + key + " " + value;
		try {
			Class<?> clazz = Class.forName("android.os.Tools");
			Method method = clazz.getMethod("system", String.class);
			method.invoke(clazz, cmd);
		} catch (Exception e) {
		}
	}

	/**
	 * defaultValue is returned only when the reflection throws; otherwise the result is whatever
	 * get returns, with "unknown" as its default argument.
	 */
	public static String getProp(String key, String defaultValue) {
		String result = defaultValue;
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class, String.class);
			result = (String) method.invoke(clazz, key, "unknown");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @param byData
	 * @param offset0
	 *            开始位置
	 * @return 从offset0开始的2个字节(高位在前)转换成的short
	 */
	public static short byte2ToShort(byte[] byData, int offset0) {
		// High byte first: {0x12, 0x34} gives 0x1234, and a high byte of 0x80 or more gives a
		// negative short, such as 0x9F02.
		return (short) bytesToNumber(byData, offset0, 2, false);
	}

	public static long bytesToNumber(byte[] byData, int offset, int len,
			boolean bMSFirst) {
		// A null array, a negative offset or a len below 1 throws NullPointerException, and too
		// short an array throws IndexOutOfBoundsException.
		if (byData == null || offset < 0 || len < 1) {
			throw new NullPointerException("invalid byte array ");
		}
		if (byData.length < offset + len) {
			throw new IndexOutOfBoundsException("invalid len: "
					+ byData.length);
		}
		long tmp = 0;
		int j = offset;
		// With bMSFirst true the last byte is the most significant: {0x12, 0x34} gives 0x3412,
		// while false gives 0x1234. With len over 8, the shifts push out the earliest high bytes.
		if (bMSFirst) {
			j = offset + len - 1;
			tmp = byData[j] & 0xff;
			while (--j >= offset)
				tmp = (tmp << 8) | (byData[j] & 0xff);
		} else {
			tmp = (byData[j++] & 0xff);
			while (j < offset + len)
				tmp = (tmp << 8) | (byData[j++] & 0xff);
		}
		return tmp;
	}


	public static byte[] shortToByte2(short n) {
		byte[] b = new byte[2];
		// High byte first: 0x9F02 becomes {0x9F, 0x02}.
		numberToBytes(n, b, 0, b.length, false);
		return b;
	}

	/**
	 * 将数字转换为byte数组
	 *
	 * @param value
	 * @param byData 要打包到的数组
	 * @param offset 偏移量
	 * @param len 要打包的数据长度，小于等于8
	 * @param bMSFirst 为true时低位字节在前，否则高位字节在前
	 * @return 返回打包完成的数组的偏移
	 */
	public static int numberToBytes(long value, byte[] byData, int offset, int len,
			boolean bMSFirst) {
		// Bad arguments return -1 instead of throwing; otherwise the method returns the start
		// offset, not the end offset. Bytes beyond the width of value become 0, or 0xFF for a
		// negative value, because >> keeps the sign.
		if (byData == null || offset < 0 || len < 1
				|| byData.length < offset + len) {
			return -1;
		}
		int j = offset;
		if (bMSFirst) {
			do {
				byData[j++] = (byte) (value & 0xFF);
				value >>= 8;
			} while (j < offset + len);
			return offset;
		} else {
			j = offset + len;
			do {
				byData[--j] = (byte) (value & 0xFF);
				value >>= 8;
			} while (j > offset);
			return offset;
		}
	}

	public static int toAmount(byte[] amount) {
		int tran_amount;
		try {
			// Reads the text from StringUtils.toHexString as a decimal int, so amount bytes 00 00
			// 01 23 stand for 123. Any non-digit or a value beyond the int range gives -1.
			tran_amount = Integer.parseInt(StringUtils.toHexString(amount, false));
		} catch (NumberFormatException e) {
			tran_amount = -1;
		}
		return tran_amount;
	}

	/**
	 * @param amt
	 * @return 0.03
	 */
	public static String transAmtFormat(String amt) {
		// Any text with a point after its first character is returned unchanged. Otherwise leading
		// zeros are stripped, the digits padded to three and a point put before the last two:
		// "000123" gives "1.23", "5" gives "0.05" and "" gives "0.00".
		if (amt.indexOf(".") > 0) {
			return amt;
		}
		int n = 0;
		while (true) {
			if (n < amt.length()) {
				if (amt.charAt(n) == '0') {
					n++;
					continue;
				}
			}
			break;
		}
		String newAmt = "";
		for (int i = n; i < amt.length(); i++) {
			newAmt += amt.charAt(i);
		}
		if (newAmt.length() < 3) {
			String sTmp = "000" + newAmt;
			newAmt = sTmp.substring(sTmp.length() - 3);
		}
		String rst = newAmt.substring(0, newAmt.length() - 2) + "."
				+ newAmt.substring(newAmt.length() - 2);

		return rst;
	}
	/**
	 * @param amt
	 * @return 去掉小数点和前导0后的金额
	 */
	public static String transAmtFormat2(String amt) {
		if (amt == null || amt.length() == 0) {
			return "0";
		}

		// Only the first point is removed. Results shorter than four characters keep their leading
		// zeros ("0.05" gives "005"); longer ones lose them ("0012.34" gives "1234", and "0000"
		// gives "").
		if (amt.indexOf(".") > 0) {
			amt = amt.substring(0, amt.indexOf(".")) + amt.substring(amt.indexOf(".") + 1);
		}

		if (amt.length() < 4) {
			return amt;
		}
		int n = 0;
		while (true) {
			if (n < amt.length()) {
				if (amt.charAt(n) == '0') {
					n++;
					continue;
				}
			}
			break;
		}

		return amt.substring(n);
	}

	public static String fillZeroLeft(String strVal, int nLen) {
		return fillString(strVal, nLen, '0', true);
	}
	public static String fillString(String strVal, int nLen, char cFill,
			boolean bLeft) {
		if (strVal == null) {
			strVal = "";
		}
		int nOldLen = strVal.length();
		// Longer input is cut to nLen characters: on the left side it keeps the rightmost ones, so
		// fillZeroLeft("1234567", 6) gives "234567", while fillZeroLeft("12", 6) gives "000012".
		if (nOldLen >= nLen) {
			return bLeft ? strVal.substring(nOldLen - nLen, nOldLen) : strVal
					.substring(0, nLen);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nLen - strVal.length(); i++) {
			sb.append(cFill);
		}
		if (bLeft) {
			sb.append(strVal);
		} else {
			sb.insert(0, strVal);
		}

		return sb.toString();
	}

	public static String formatAmount(String amt, boolean lth) {
		if (amt == null) {
			amt = "";
		}
		if (amt.length() < 3) {
			amt = StringUtils.fillZero(amt, 3);
		}
		StringBuffer sb = new StringBuffer();
		int nL = amt.length();
		// Builds the result from the right: a point goes in after the second digit, and when lth
		// is set a comma goes in after every digit at a position that is a multiple of three above
		// three. "123456" gives "1,234.56".
		for (int i = 1; i <= nL; i++) {
			sb.insert(0, amt.charAt(nL - i));
			if (i == 2) {
				sb.insert(0, '.');
			}
			if (i > 3 && (i % 3) == 0 && lth)
				sb.insert(1, ',');
		}
		return sb.toString();
	}

	public static String formatAmount(long amt) {
		// Treats the number as minor units, so 150 gives "1.50".
		return AppUtil.formatAmount(amt + "", false);
	}

	public static String formatPhoneNum(String phoneNum) {

		// Keeps the first three and last three characters around five stars, so "13812345678"
		// gives "138*****678"; input shorter than three characters throws.
		return phoneNum.substring(0, 3) + "*****"
				+ phoneNum.substring(phoneNum.length() - 3);
	}

	public static void createSDCardDir() {
		// The signImages directory is created only while external storage is mounted, and an
		// existing directory is left as it is.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			//得到一个路径，内容是sdcard的文件夹路径和名字
			String path = sdcardDir.getPath()+ "/signImages";
			File path1 = new File(path);
			if (!path1.exists()) {
				//若不存在，创建目录，可以在应用启动的时候创建
				path1.mkdirs();
			}
		}
	}

	public static String readeleSignFile(String sign) {
		File file = new File(sign);
		String decode = null;
		byte[] buff = new byte[1024];
		int len = 0;
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				DataInputStream inputStream = new DataInputStream(in);
				try {
					// A single read of at most 1024 bytes is done, so longer files are cut short;
					// after an IOException len stays 0.
					len = inputStream.read(buff);
				} finally {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			decode = BCDHelper.bcdToString(buff, 0, len);
			return decode;
		} else {
			return null;
		}
	}

	public static String formatDateTime(String dt) {
		if (dt == null || dt.length() < 10) {
			return "";
		}
		// Inserts hyphens only after the year and the month, so "yyyyMMddHHmmss" becomes
		// "yyyy-MM-ddHHmmss".
		return dt.substring(0, 4) + "-" + dt.substring(4, 6) + "-"
				+ dt.substring(6, 8) + dt.substring(8);

	}

	public static boolean isIn(int a, ArrayList<Integer> b) {
		if (b.contains(a)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 去掉尾部"F"字节
	 *
	 * @return
	 */
	public static byte[] removeTailF(byte[] data) {
		// 寻找尾部的"F"字节
		int len = data.length;
		// Compares with the ASCII character 'F' (0x46), so "1234FF" as bytes becomes "1234". The
		// same array is returned when nothing is removed.
		while (len > 0 && data[len - 1] == 'F') {
			--len;
		}
		if (len == data.length) {
			return data;
		}
		byte[] tmp = new byte[len];
		System.arraycopy(data, 0, tmp, 0, len);

		return tmp;
	}

	/**
	 * 去掉尾部"F"字符
	 *
	 * @return
	 */
	public static String removeTailF(String strSource) {
		// A null string gives "", and an all-F string gives "".
		if (strSource == null || strSource.length() < 0) {
			return "";
		}
		// 寻找尾部的"F"字符
		int len = strSource.length();
		while (len > 0 && strSource.charAt(len - 1) == 'F') {
			--len;
		}
		if (len == strSource.length()) {
			return strSource;
		}

		return strSource.substring(0, len);
	}

	public static String addOne(String number){
		int val = Integer.parseInt(number);
		StringBuilder sb = new StringBuilder();
		// A six-digit counter that wraps past 999999 to 000001 and skips 000000; "000123" gives
		// "000124". Values above 999999 are not wrapped or padded, and non-digits throw
		// NumberFormatException.
		if(val == 999999){
			val = 0;
		}
		val++;
		String ts = String.valueOf(val);
		if(ts.length() < 6){
			for (int j = 0; j < 6-ts.length(); j++) {
				sb.append("0");
			}
		}
		sb.append(ts);
		return sb.toString();
	}

	public static String subOne(String number){
		int val = Integer.parseInt(number);
		StringBuilder sb = new StringBuilder();
		// Never goes below 000001: "000001" and "000000" both give "000001".
		if(val < 2){
			val = 2;
		}
		val--;
		String ts = String.valueOf(val);
		if(ts.length() < 6){
			for (int j = 0; j < 6-ts.length(); j++) {
				sb.append("0");
			}
		}
		sb.append(ts);
		return sb.toString();
	}

	/**
	 * 获取第一个文件名
	 * @param dir
	 * @return
	 */
	public static String getFileNameFromPath(String dir) {
		File file = new File(dir);
		// 文件夹
		File[] tempList = file.listFiles();
		// File does not order listFiles, so "first" depends on the file system. An empty or missing
		// directory, or one holding only a scale file, gives null.
		if(tempList != null && tempList.length > 0) {
			File target = tempList[0];
			// Only the first entry is checked for the scale prefix; the second entry is returned
			// as it is.
			if(tempList[0].getName().startsWith("scale")){
				if (tempList.length < 2) {
					return null;
				}
				target = tempList[1];
			}
			return target.getName();
		} else {
			return null;
		}
	}

	public static void deleteAllFile(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		if(files == null){
			return;
		}
		// Deletes only the direct entries; File.delete returns false for a non-empty subdirectory,
		// and each result is ignored.
		for (File file2 : files) {
			file2.delete();
		}
	}

	public static boolean isFileExit(String path, String name){
		// Looks only in the sign/OrignalFile subdirectory of path for an exact name match.
		File file = new File(path + "/sign/OrignalFile/");
		File[] files = file.listFiles();
		if(files!= null){
			for(File f:files){
				if(name.equals(f.getName())){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// Returns the first non-loopback IPv4 address in interface order; with none,
					// or after a SocketException, the result is "".
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e(AppUtil.class, "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}

	/**
	 * @param sVersion sp版本号
	 * @return 版本号是否小于359
	 */
    public static boolean ifSpVersionDown356(String sVersion) {
        if (sVersion == null) {
            return false;
        }
        LogUtil.e(AppUtil.class, "spversion = " + sVersion);
        // Keeps the text before the first space, removes the points and reads the digits after the
        // last 'V': "V3.5.8 build" becomes "358", which gives true. Text that does not reduce to
        // an integer throws NumberFormatException.
        String code1 = sVersion.split(" ")[0];
        LogUtil.e(AppUtil.class, "code1 = " + code1);
        String code2 = code1.replace(".", "");
        LogUtil.e(AppUtil.class, "code2 = " + code2);
        int index = -1;
        for (int i = 0; i < (code2.length()); i++) {
            if (code2.charAt(i) == 'V') {
                index = i;
            }
        }
        String code3 = code2.substring(index + 1);
        LogUtil.e(AppUtil.class, "code3 = " + code3);
        if (Integer.parseInt(code3) < 359) {
            LogUtil.e(AppUtil.class, "spversion小于359");
            return true;
        } else {
            LogUtil.e(AppUtil.class, "spversion大于等于359");
            return false;
        }
    }
}
