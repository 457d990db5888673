/*
 * Drives a USB receipt printer through Android's USB host API. initializeData looks for an
 * attached device whose vendor/product pair is on a fixed list and requests permission if it lacks
 * it. It then claims an interface and keeps the connection and its OUT endpoint in fields. The
 * higher-level print methods check that connection and re-run initializeData with the saved
 * context when it is null. They then write command bytes and GB18030-encoded text through
 * setPrinter, printSet and setCommand. The broadcast receiver re-initializes when a device is
 * attached or permission is granted, and closes the connection on detach.
 */
package com.brilavo.smartphonepos.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.brilavo.smartphonepos.model.PrinterListModel;
import com.brilavo.smartphonepos.model.PrinterModel;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.wifiprinter.MealName;
import com.brilavo.smartphonepos.wifiprinter.OrderMealConstant;
import com.brilavo.smartphonepos.wifiprinter.OrderMealDesk;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel;
import com.brilavo.smartphonepos.wifiprinter.OrderMealModel2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsbTextPrint {
	private static final String TAG = "MainActivity";

	/**
	 * Saved by initializeData and reused by every reconnect and toast, so initializeData must have
	 * run once before any print method or DisplayToast.
	 */
	private Context context;

	/**
	 * Context that currently holds mUsbReceiver, kept so the next initializeData can unregister it
	 * there before registering again.
	 */
	private Context receiverContext;

	private int value = 0;
	private UsbManager usbManager;
	/**
	 * Claimed interface of the open device; closeConn releases it before closing the connection.
	 */
	private UsbInterface musbInterface;
	private UsbEndpoint epinEndpoint;
	/**
	 * Bulk OUT endpoint that every print write goes to; set only after an interface is claimed.
	 */
	private UsbEndpoint epoutEndpoint;
	/**
	 * Null means not connected; the print methods use this as their reconnect trigger.
	 */
	private UsbDeviceConnection musbDeviceConnection;

	private PendingIntent mPi;

	/**
	 * Shared buffer holding the last GB18030-encoded text, overwritten by each printSet and
	 * sendPrintString.
	 */
	private byte[] Sendbytes;
	private byte[] Receiveytes;
	private byte[] portstatus;
	private byte[] name;

	private ArrayList<String> usbdevicelisArrayList;

	/**
	 * This string equals UsbManager.ACTION_USB_DEVICE_ATTACHED, so the permission PendingIntent
	 * and a device-attach broadcast both reach the same receiver branch.
	 */
	private String ACTION_USB_PERMISSION = "android.hardware.usb.action.USB_DEVICE_ATTACHED";

	private static final byte[] hex = "0123456789ABCDEF".getBytes();

	/**
	 * Emits two characters per byte, high nibble first, for the logs. Masking after the shift
	 * undoes sign extension: byte 0xA5 (-91) >> 4 is -6, and -6 & 0x0f is 10, giving "A5".
	 */
	public static String Bytes2HexString(byte[] b) {
		byte[] buff = new byte[2 * b.length];
		for (int i = 0; i < b.length; i++) {
			buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
			buff[2 * i + 1] = hex[b[i] & 0x0f];
		}
		return new String(buff);
	}

	/**
	 * Reads two characters per byte and drops a trailing odd character. For example, "1F" gives
	 * parse('1') = 1 and parse('F') = 15, so (1 << 4) | 15 = 0x1F.
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}

	/**
	 * Tests lowercase first because 'a' > 'A' > '0' in character order. Other characters are
	 * masked to four bits rather than rejected, so 'g' yields (6 + 10) & 0x0f = 0.
	 */
	private static int parse(char c) {
		if (c >= 'a') {
			return (c - 'a' + 10) & 0x0f;
		} else if (c >= 'A') {
			return (c - 'A' + 10) & 0x0f;
		} else {
			return (c - '0') & 0x0f;
		}
	}

	// 弹出信息的Toast
	public void DisplayToast(CharSequence str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}

	/**
	 * A null device only logs. Otherwise the loop leaves the device's last interface in
	 * musbInterface. Without permission it asks through mPi, and the result comes back to
	 * mUsbReceiver, which calls initializeData again.
	 */
	private void findInitAndEpt(UsbDevice device) {
		if (device == null) {
			Log.v(TAG, "没有找到设备");
		} else {
			Log.v(TAG, "countnumber:" + device.getInterfaceCount());
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				Log.v(TAG, i + " " + intf);
				Log.v(TAG, "intercount:" + intf.getEndpointCount());
				musbInterface = intf;
			}

			if (musbInterface != null) {

				// openDevice needs permission first, so the connection is only opened on this
				// branch.
				if (usbManager.hasPermission(device)) {
					UsbDeviceConnection conn = null;
					// 在open前判断是否有连接权限；对于连接权限可以静态分配，也可以动态分配权限
					conn = usbManager.openDevice(device);
					if (null == conn) {
						Toast.makeText(context,
								"硬件连接异常，请重启平板", 1000).show();
						return;
					}
					// The connection is stored only after claimInterface succeeds; on failure it
					// is closed, so musbDeviceConnection stays null and the next print call
					// retries.
					if (conn.claimInterface(musbInterface, true)) {
						Log.v(TAG, "找到接口");
						musbDeviceConnection = conn;
						getEndpoint(musbDeviceConnection, musbInterface);
					}else {
						conn.close();
					}
				} else {
					Log.v(TAG, "没有权限");
					usbManager.requestPermission(device, mPi);
					Log.v(TAG,
							"wo ca..." + usbManager.hasPermission(device)
									+ "");
				}

			} else {
				Log.v(TAG, "没有找到接口");

			}
		}

	}

	/**
	 * Scans every endpoint; when several share a direction, the last one wins for epinEndpoint or
	 * epoutEndpoint.
	 */
	private void getEndpoint(UsbDeviceConnection mConnection,
			UsbInterface intf) {
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
				epinEndpoint = intf.getEndpoint(i);
			} else if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
				epoutEndpoint = intf.getEndpoint(i);
			}
		}
	}
	// 判断插拔动作
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Attaching a listed printer re-runs initializeData. Detaching closes and drops the
			// connection, so the next send method reconnects.
			String action = intent.getAction();

			Log.v(TAG, "now broadcast...");
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					Log.v(TAG, "now broadcast...");

					UsbDevice usbDevice = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					ImageFileUtil.writeLog("", "usbDeviceId:"
							+ usbDevice.getProductId() + "    id:"
							+ usbDevice.getVendorId());
					// An attach broadcast carries no EXTRA_PERMISSION_GRANTED, so it passes the
					// check. A permission reply passes only when the grant is true. Devices off
					// the printer list are ignored either way.
					if (isUsbPrinterDevice(usbDevice.getVendorId(),
							usbDevice.getProductId())
							&& (!intent.hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)
							|| intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))) {
						initializeData(context);

					}
				}
			}else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				closeConn();
			}
		}
	};


	/**
	 * Accepts only the five exact vendor/product pairs below; a product id matches only together
	 * with its own vendor id.
	 */
	private boolean isUsbPrinterDevice(int vendor_id,int product_id) {
		if ((vendor_id == 6790 && product_id == 30084)
				|| (vendor_id == 1157 && product_id == 30017)
				|| (vendor_id == 26728 && product_id == 768)
				|| (vendor_id == 1046 && product_id == 20497)
				|| (vendor_id == 8401 && product_id == 28679)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes and drops the connection. The next send method finds null and calls initializeData.
	 */
	public void clearConn() {
		closeConn();
	}

	/**
	 * Sets the field to null even when it was already null, so calling it twice does no harm.
	 */
	private void closeConn() {
		if (musbDeviceConnection != null) {
			musbDeviceConnection.releaseInterface(musbInterface);
			musbDeviceConnection.close();
		}
		musbDeviceConnection = null;
	}

	/**
	 * 初始化Usb连接
	 */
	public void initializeData(Context context) {
		// Registers the receiver on every call, first removing it from the context that last held
		// it. If several listed printers are attached, the last
		// one from the HashMap iteration is used, and that order is unspecified. With none,
		// findInitAndEpt receives null and only logs.
		this.context = context;

		// The attach action in this filter is the same string as ACTION_USB_PERMISSION, so
		// permission replies from mPi are also caught by this registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// 注册广播
		if (receiverContext != null) {
			receiverContext.unregisterReceiver(mUsbReceiver);
		}
		context.registerReceiver(mUsbReceiver, filter);
		receiverContext = context;
		UsbDevice device = null;
		// 得到管理USB的系统服务
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mPi = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);

		// Returning here leaves any existing connection and the device list untouched.
		if (usbManager == null) {
			return;
		}

		Log.v(TAG, "usb 设备：" + usbManager.toString());

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Log.v(TAG, "设备的数量：" + deviceList.size() + "");
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		// Rebuilt on every call: a header row, then one semicolon-joined row per attached device,
		// printers or not. The product id is not included.
		usbdevicelisArrayList = new ArrayList<String>();
		usbdevicelisArrayList
				.add("DeviceId;VendorId;DeviceClass;DeviceSubclass;DeviceProtocol");

		while (deviceIterator.hasNext()) {
			UsbDevice current = deviceIterator.next();

			String tempm = current.getDeviceId() + ";"
					+ current.getVendorId() + ";" + current.getDeviceClass()
					+ ";" + current.getDeviceSubclass() + ";"
					+ current.getDeviceProtocol();

			usbdevicelisArrayList.add(tempm);
			if (isUsbPrinterDevice(current.getVendorId(), current.getProductId())) {
				device = current;
			}

		}
		findInitAndEpt(device);
	}

	/**
	 * 查询出初始化的设备列表
	 */
	public ArrayList<String> findDeviceList() {
		ArrayList<String> usbDevicelisArrayList = new ArrayList<String>();

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Log.v(TAG, "设备的数量：" + deviceList.size() + "");
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		usbDevicelisArrayList.add("DeviceId;VendorId;DeviceClass;DeviceSubclass;DeviceProtocol");
		while (deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			String tempm = device.getDeviceId() + ";"
					+ device.getVendorId() + ";" + device.getDeviceClass()
					+ ";" + device.getDeviceSubclass() + ";"
					+ device.getDeviceProtocol();

			usbDevicelisArrayList.add(tempm);
		}
		return usbDevicelisArrayList;
	}

	/**
	 * Returns false without sending when not connected. Otherwise it writes to the OUT endpoint
	 * with a 5000 ms timeout and converts a -1 result into an Exception with the message
	 * "nopaper".
	 */
	public boolean setCommand(byte[] data) throws Exception {
		if (musbDeviceConnection == null) {
			return false;
		}
		int ret = musbDeviceConnection.bulkTransfer(epoutEndpoint, data,
				data.length, 5000);
		if (ret == -1) {
			throw new Exception("nopaper");
		}
		Log.v(TAG, "setCommand data：" + Bytes2HexString(data));
		Log.v(TAG, "setCommand-ret：" + String.valueOf(ret));
		return true;
	}

	/**
	 * 获取打印机状态
	 */
	public int inquiryPrinterStatus() {

		Log.v(TAG, "=======================查询打印机状态==========================");

		Receiveytes = new byte[64];
		name = new byte[64];
		portstatus = new byte[1];
		int ret = musbDeviceConnection.controlTransfer(0xA1,
				(int) (0x0001), 0, 0, portstatus, 1, 5000);// 接受数据
		Log.v(TAG, "接受的ret:" + ret + "");
		int len = Receiveytes.length;
		for (int i = 0; i < len; i++) {
			if (String.valueOf(Receiveytes[i]).equals("77")) {
				Log.v(TAG, "hahhhah :" + i + ":" + Receiveytes[i]);

			}
		}
		Log.v(TAG, "portstatus:" + Bytes2HexString(portstatus) + "--十进制："
				+ portstatus[0]);

		// Copies Receiveytes[6..11] into name[0..5], so a model string found later is appended
		// from name[6] on.
		for (int i = 0; i < 6; i++) {
			name[i] = Receiveytes[6 + i];
		}

		// Looks for the byte run 77, 68, 76, 58, which the log calls MDL. It then copies the bytes
		// after it into name from index 6 until a byte equal to 59.
		for (int i = 15; i < 64; i++) {
			if (String.valueOf(Receiveytes[i]).equals("77")
					&& String.valueOf(Receiveytes[++i]).equals("68")
					&& String.valueOf(Receiveytes[++i]).equals("76")
					&& String.valueOf(Receiveytes[++i]).equals("58")) {

				int k = 6;
				i++;
				Log.v(TAG, "hahha find MDL:");
				while (true) {
					Log.v(TAG, "k:" + k);
					name[k] = Receiveytes[i];
					if (String.valueOf(Receiveytes[++i]).equals("59")) {
						break;
					}
					k++;
				}
			}

		}

		return portstatus[0];
	}

	/**
	 * Prefixes the raw data with a fixed three-byte command plus width and height, each truncated
	 * to one byte. It returns true whatever setCommand reports.
	 */
	public boolean setImg(int paperwidth, int paperhigh, byte[] data)
			throws Exception {
		byte[] header = new byte[5 + data.length];
		header[0] = 0x1B;
		header[1] = 0x2A;
		header[2] = 0x00;
		header[3] = (byte) paperwidth;
		header[4] = (byte) paperhigh;
		for (int i = 5; i < header.length; i++) {
			header[i] = (byte) data[i - 5];
		}
		setCommand(header); // 打印图片
		return true;
	}

	/**
	 * Builds a three-byte command: two prefix bytes picked by type, then n truncated to a byte.
	 * Per the callers' own comments, type 11 sets bold, 12 sets alignment and 3 sets size. A type
	 * with no case leaves both prefix bytes 0.
	 */
	public boolean setPrinter(int type, int n) throws Exception {
		byte[] buf = new byte[3];
		switch (type) {
		case 0:
			buf[0] = 0x1B;
			buf[1] = 0x4A;
			break;
		case 1:
			buf[0] = 0x1B;
			buf[1] = 0x64;
			break;
		case 2:
			buf[0] = 0x1B;
			buf[1] = 0x21;
			break;
		case 3:
			buf[0] = 0x1C;
			buf[1] = 0x21;
			break;
		case 4:
			buf[0] = 0x1B;
			buf[1] = 0x57;
			break;
		case 5:
			buf[0] = 0x1B;
			buf[1] = 0x2D;
			break;
		case 6:
			buf[0] = 0x1D;
			buf[1] = 0x56;
			break;
		case 7:
			buf[0] = 0x1B;
			buf[1] = 0x4B;
			break;
		case 10:
			buf[0] = 0x1B;
			buf[1] = 0x33;
			break;
		case 11:
			buf[0] = 0x1B;
			buf[1] = 0x45;
			break;
		case 12:
			buf[0] = 0x1B;
			buf[1] = 0x61;
			break;
		default:
			break;
		}
		buf[2] = (byte) n;
		setCommand(buf);
		return true;
	}

	/**
	 * Sends a fixed one- to five-byte sequence chosen by n, with no parameter. Callers use n = 3
	 * between lines and n = 10 in openMoneyBox.
	 */
	public boolean setPrinter(int n) throws Exception {
		byte[] buf = null;
		switch (n) {
		case 0:
			buf = new byte[] { 0x1B, 0x40 };
			break;
		case 1:
			buf = new byte[] { 0x1D, 0x0C };
			break;
		case 2:
			buf = new byte[] { 0x0C };
			break;
		case 3:
			buf = new byte[] { 0x0A };
			break;
		case 4:
			buf = new byte[] { 0x0D };
			break;
		case 5:
			buf = new byte[] { 0x09 };
			break;

		case 6:
			buf = new byte[] { 0x1B, 0x32 };
			break;
		case 7:
			buf = new byte[] { 0x1B, 0x70, 0x00, 100, 100 };
			break;
		case 8:
			buf = new byte[] { 0x1B, 0x30 };
			break;
		case 10:
			buf = new byte[] { 0x1B, 0x70, 0x00, 25, 25 };
			break;
		default:
			break;
		}
		setCommand(buf);
		return true;
	}

	/**
	 * Applies bold a, alignment b and size n in that order, then writes the GB18030 text and
	 * finishes with setPrinter(0, 1). Unlike setCommand it does not check for a null connection,
	 * so callers must have connected first.
	 */
	public void printSet(int a, int b, int n, String text) throws Exception {
		setPrinter(11, a); // 设置加粗
		setPrinter(12, b); // 设置居中方式
		setPrinter(3, n); // 设置大小
		Sendbytes = text.getBytes("gb18030");
		int ret = musbDeviceConnection.bulkTransfer(epoutEndpoint, Sendbytes,
				Sendbytes.length, 5000);
		if (ret == -1) {
			throw new Exception("nopaper");
		}
		setPrinter(0, 1);
	}

	/**
	 * Applies one setPrinter(n, b) setting and writes the text; the bulkTransfer result is not
	 * checked here.
	 */
	public void printSet(int n, int b, String text) throws Exception {

		setPrinter(n, b);
		Sendbytes = text.getBytes("gb18030");

		musbDeviceConnection.bulkTransfer(epoutEndpoint, Sendbytes,
				Sendbytes.length, 5000);
	}

	/**
	 * Callers of this and the other print methods must have called initializeData once, because
	 * the reconnect reuses the saved context. False means no connection could be made.
	 */
	public boolean sendHH() throws Exception {
		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}

		setPrinter(10, 0x21);
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);

		return true;
	}

	/**
	 * Entry 0 is printed as a centred title at size 12, so the content list must be non-empty. The
	 * remaining entries print at their own size, and a size-8 entry is followed by setPrinter(10,
	 * 18), a feed and a reset to setPrinter(10, 40).
	 */
	public boolean printCash(CashPrintModel model) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		setPrinter(10, 40);
		setPrinter(3, 8);// 设置大小
		printSet(0, 1, 12, model.getContent().get(0).getContent());
		setPrinter(3);

		StringBuffer buf = new StringBuffer("");
		for(int m=0;m<30;m++){
			buf.append("-");
		}
		printSet(0, 0, 0, buf.toString()+"\n");
		for(int i=1;i<model.getContent().size();i++){
			CashPrintDet det=model.getContent().get(i);
			printSet(0, 0, det.getSize(), det.getContent()+"\n");
			if(det.getSize()==8){
				setPrinter(10, 18);
				setPrinter(3);
				setPrinter(10, 40);
			}

		}
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		return true;
	}

	public boolean sendPrintForPos(PrinterModel printerModel) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		setPrinter(10, 40);
		setPrinter(3, 8);// 设置大小
		// Centres on 12 positions: a 4-character title gets (12 - 4) / 2 = 4 spaces. A title of 12
		// or more characters makes a zero or negative, and no spaces are added.
		int a=(12-printerModel.getTitle().length())/2;
		StringBuffer buf = new StringBuffer("");
		for(int m=0;m<a;m++){
			buf.append(" ");
		}
		printSet(0, 1, 12, buf.toString()+printerModel.getTitle());
		setPrinter(3);

		StringBuffer buf2 = new StringBuffer("");
		for(int m=0;m<30;m++){
			buf2.append("-");
		}
		printSet(0, 0, 0, buf2.toString()+"\n");

		// doublehight 0 prints at size 0. Any other value prints at size 8 with the same spacing
		// change and reset used in printCash.
		for(PrinterListModel model:printerModel.getList()){
			if(model.getDoublehight()==0){
				printSet(0, 0, 0, model.getLinetext()+"\n");
			}else{
				printSet(0, 0, 8, model.getLinetext()+"\n");
				setPrinter(10, 18);
				setPrinter(3);
				setPrinter(10, 40);
			}

		}
		return true;

	}

	public boolean printImgItem(Bitmap bitmap) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		// Band header: the width is split into low and high bytes, so width 384 gives 384 % 256 =
		// 128 and 384 / 256 = 1.
		setPrinter(10, 0);

		byte[] dataflagAndBtye = new byte[5];

		dataflagAndBtye[0] = 0x1B;
		dataflagAndBtye[1] = 0x2A;
		dataflagAndBtye[2] = 0x21;
		dataflagAndBtye[3] = (byte) (bitmap.getWidth() % 256);
		dataflagAndBtye[4] = (byte) (bitmap.getWidth() / 256);

		byte[] butAndPixNumBtye = new byte[] { 0, 0, 0 };

		// The image goes out in bands of 24 rows, with m + 1 bands. Height 50 gives m = 2, so rows
		// 0-23, 24-47 and 48-49; the break stops the last band at the bitmap edge.
		int baxisY = 24;
		int m = bitmap.getHeight() / baxisY;
		for (int a = 0; a < m + 1; a++) {
			int ret = musbDeviceConnection.bulkTransfer(epoutEndpoint,
					dataflagAndBtye, dataflagAndBtye.length, 5000);

			if (ret == -1)
				throw new Exception("nopaper");

			int colorInt = 0;

			for (int i = 0; i < bitmap.getWidth(); i++) {

				for (int j = 0; j < baxisY; j++) {
					final int axisY = a * baxisY + j;
					if (axisY > (bitmap.getHeight() - 1))
						break;

					colorInt = bitmap.getPixel(i, axisY);
					if (isPrint(colorInt)) {
						// Row j of the band sets bit 128 >> (j % 8) in byte j / 8. Row 0 sets 0x80
						// of byte 0, and row 9 sets 0x40 of byte 1. Each bit is added at most once
						// per column, so += acts as OR.
						butAndPixNumBtye[j / 8] += 128 >> (j % 8);
					}

				}

				ret = musbDeviceConnection.bulkTransfer(epoutEndpoint,
						butAndPixNumBtye, butAndPixNumBtye.length, 5000);
				if (ret == -1)
					throw new Exception("nopaper");

				// 初始化字节
				butAndPixNumBtye[0] = 0x00;
				butAndPixNumBtye[1] = 0x00;
				butAndPixNumBtye[2] = 0x00;
			}
			setPrinter(3);
		}
		return true;

	}

	public boolean sendOrderPrint(OrderMealModel2 model) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		setPrinter(10, 40);

		setPrinter(3, 8);// 设置大小
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(2, 8);
		setPrinter(10, 15);
		printSet(0, 1, 8, model.getShopname() + "\n");
		setPrinter(10, 35);
		setPrinter(3);
		setPrinter(10, 35);

		// Wraps while OrderMealConstant.getStrLengt reports more than 26, cutting 13 characters
		// per line. The first line is labelled and later lines are indented six spaces to line up
		// under the label.
		if(model.getAddress()!=null){
			String add1=model.getAddress();

			boolean b=false;
			while(OrderMealConstant.getStrLengt(add1)>26){
				String a =add1.substring(0, 13);
				add1=add1.substring(13,add1.length());
				if(b==false){
					printSet(0, 0, 0, "地址："+a+"\n");
					b=true;
				}else{
					printSet(0, 0, 0, "      "+a+"\n");
				}
			}
			if(add1.length()>0){
				if(b==false){
					printSet(0, 0, 0, "地址："+add1+"\n");
				}else{
					printSet(0, 0, 0, "      "+add1+"\n");
				}
			}
		}
		if(model.getTel()!=null){
			printSet(0, 0, 0, "电话："+model.getTel()+"\n");
		}
		if(model.getTime()!=null){
			printSet(0, 0, 0, "时间："+model.getTime()+"\n");
		}

		printSet(0, 0, 0, "台号："+model.getDeskno()+OrderMealConstant.getLeftNum(16, "台号："+model.getDeskno(), "服务员："+model.getServicename())+
				"服务员："+model.getServicename()+"\n");
		printSet(0, 0, 0, "单号："+model.getOrderid()+OrderMealConstant.getLeftNum(16, "单号："+model.getOrderid(), "客数："+model.getCostomnum())+
				"客数："+model.getCostomnum()+"\n");
		printSet(0, 0, 0, "品名                数量    金额\n");

		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		// Names are cut into 8-character lines while getStrLengt exceeds 16. Only the first
		// printed line of an item carries quantity and amount, so a three-line name shows them
		// once.
		for(int k=0;k<model.getAllmenu().size();k++){
			MealName meal=model.getAllmenu().get(k);
			String a=meal.getName();
			boolean b=false;
			while(OrderMealConstant.getStrLengt(a)>16){
				String a2= a.substring(0, 8);
				a=a.substring(8,a.length());

				if(b==false){
					printSet(0, 0, 0, a2+OrderMealConstant.getForNum(9, a2)+OrderMealConstant.getNumFormat(3, meal.getNum())+OrderMealConstant.getNumFormat(4,meal.getAmount())+"\n");
					b=true;
				}else{
					printSet(0, 0, 0, a2+OrderMealConstant.getForNum(9, a2)+"\n");
				}
			}

			if(a.length()>0){
				if(b==false){
					printSet(0, 0, 0, a+OrderMealConstant.getForNum(9, a)+OrderMealConstant.getNumFormat(3, meal.getNum())+OrderMealConstant.getNumFormat(4,meal.getAmount())+"\n");
				}else{
					printSet(0, 0, 0, a+"\n");
				}
			}
		}

		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		// Address, phone, time and total are printed only when non-null; the remark is always
		// printed.
		if(model.getTotalamount()!=null){
			printSet(0, 0, 8, "总计"+OrderMealConstant.getForNum(9, "总计")+OrderMealConstant.getNumFormat(3, "")+OrderMealConstant.getNumFormat(4,model.getTotalamount())+"\n");
		}
		setPrinter(3);
		printSet(0, 0, 0,model.getRemark());
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		return true;

	}

	/**
	 * Prints one block per desk, each with a header, item lines, service-charge lines, a size-8
	 * subtotal and a rule. The overall total is printed only when the type is not "1", and
	 * address, phone and remark follow it.
	 */
	public boolean sendPayMeal(OrderMealModel model) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}

		setPrinter(2, 8);

		setPrinter(10, 15);
		printSet(0, 1, 8, model.getShopname() + "\n");
		setPrinter(10, 35);
		setPrinter(3);
		setPrinter(10, 35);

		printSet(0, 0, 0, "时间："+model.getTime() + "\n");


		//会多行
		for(int i=0;i<model.getDeskList().size();i++){
			OrderMealDesk desk=model.getDeskList().get(i);
			printSet(0, 0, 0, "台号："+desk.getDeskno()+OrderMealConstant.getLeftNum(16, "台号："+desk.getDeskno(), "服务员："+desk.getServicename())+
					"服务员："+desk.getServicename()+"\n");
			printSet(0, 0, 0, "单号："+desk.getOrderid()+OrderMealConstant.getLeftNum(16, "单号："+desk.getOrderid(), "客数："+desk.getCostomnum())+
					"客数："+desk.getCostomnum()+"\n");
			printSet(0, 0, 0, "品名                数量    金额\n");
			printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
			for(int k=0;k<desk.getMenulist().size();k++){
				MealName meal=desk.getMenulist().get(k);
				String a=meal.getName();
				boolean b=false;
				while(OrderMealConstant.getStrLengt(a)>16){
					String a2= a.substring(0, 8);
					a=a.substring(8,a.length());

					if(b==false){
						printSet(0, 0, 0, a2+OrderMealConstant.getForNum(9, a2)+OrderMealConstant.getNumFormat(3, meal.getNum())+OrderMealConstant.getNumFormat(4,meal.getAmount())+"\n");
						b=true;
					}else{
						printSet(0, 0, 0, a2+OrderMealConstant.getForNum(9, a2)+"\n");
					}
				}

				if(a.length()>0){
					if(b==false){
						printSet(0, 0, 0, a+OrderMealConstant.getForNum(9, a)+OrderMealConstant.getNumFormat(3, meal.getNum())+OrderMealConstant.getNumFormat(4,meal.getAmount())+"\n");
					}else{
						printSet(0, 0, 0, a+"\n");
					}
				}
			}

			// Service-charge lines pad the name with getForNum(12, a) instead of 9 and leave out
			// the quantity column.
			for(int k=0;k<desk.getServlist().size();k++){
				String a=desk.getServlist().get(k).getName();
				String b=desk.getServlist().get(k).getAmount();
				printSet(0, 0, 0, a+OrderMealConstant.getForNum(12, a)+OrderMealConstant.getNumFormat(4,b)+"\n");

			}
			printSet(0, 0, 8, "小计"+OrderMealConstant.getForNum(9, "小计")+OrderMealConstant.getNumFormat(3,desk.getTotalnum())+OrderMealConstant.getNumFormat(4,desk.getTotalamount())+"\n");
			printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		}

		if(!"1".equals(model.getType())){
			printSet(0, 0, 8, "总计"+OrderMealConstant.getForNum(9, "总计")+OrderMealConstant.getNumFormat(3, "")+OrderMealConstant.getNumFormat(4,model.getTotalamount())+"\n");
		}

		setPrinter(3);

		// Same 26/13 wrapping as sendOrderPrint, but with no null check on the address here.
		String add1=model.getAddress();
		boolean b=false;
		while(OrderMealConstant.getStrLengt(add1)>26){
			String a =add1.substring(0, 13);
			add1=add1.substring(13,add1.length());
			if(b==false){
				printSet(0, 0, 0, "地址："+a+"\n");
				b=true;
			}else{
				printSet(0, 0, 0, "      "+a+"\n");
			}
		}
		if(add1.length()>0){
			if(b==false){
				printSet(0, 0, 0, "地址："+add1+"\n");
			}else{
				printSet(0, 0, 0, "      "+add1+"\n");
			}
		}

		printSet(0, 0, 0, "电话："+model.getTel()+"\n");
		setPrinter(3);


		printSet(0, 0, 0,model.getRemark());
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		return true;

	}

	public boolean sendPrintString(String text) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}

		// The text is trimmed and terminated before encoding; the bulkTransfer result below is not
		// checked.
		text = stringDataAndLine(text);

		Log.v(TAG,
				"=======================发送要打印的数据==========================");
		setPrinter(3, 8);// 设置大小

		try {

			Sendbytes = text.getBytes("gb18030");

			Log.v(TAG, "发送的数据:" + text + "\n" + "长度：" + (Sendbytes.length - 1)
					+ "");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		setPrinter(3);
		setPrinter(3);
		musbDeviceConnection.bulkTransfer(epoutEndpoint, Sendbytes,
				Sendbytes.length, 5000);

		return true;

	}

	/**
	 * Trims and appends a newline, replacing blank input with a fixed word. For example, "  abc "
	 * becomes "abc\n" and "   " becomes "hello\n".
	 */
	public String stringDataAndLine(String text) {
		String temp = text.trim();
		if (temp == null || "".equals(temp)) {
			temp = "hello";
		}
		return temp + "\n";
	}

	public boolean sendPrintImg(byte[] imgdata) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		Log.v("MainActivity",
				"=======================发送要打印的数据==========================");
		// Passes width byte 0xFF and height byte 0x01 to setImg with the caller's raw bytes.
		setImg(0xff, 0x01, imgdata); // 打印图片

		setPrinter(3);
		setPrinter(3);
		Log.v(TAG, "epoutEndpoint:" + epoutEndpoint);
		int ret = -100;

		Log.v(TAG, "发送数据的ret:" + ret + "");
		Toast.makeText(context.getApplicationContext(), "已经发送", Toast.LENGTH_SHORT)
				.show();

		return true;

	}

	/**
	 * Same banding as printImgItem, except the image bulkTransfer results are ignored here; only
	 * the setPrinter(3) calls between bands can raise "nopaper".
	 */
	public boolean sendPrintImg(Bitmap bitmap) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		Log.v("MainActivity",
				"=======================发送要打印的数据==========================");
		setPrinter(10, 0);

		byte[] dataflagAndBtye = new byte[5];

		dataflagAndBtye[0] = 0x1B;
		dataflagAndBtye[1] = 0x2A;
		dataflagAndBtye[2] = 0x21;
		dataflagAndBtye[3] = (byte) (bitmap.getWidth() % 256);
		dataflagAndBtye[4] = (byte) (bitmap.getWidth() / 256);

		byte[] butAndPixNumBtye = new byte[] { 0, 0, 0 };

		int baxisY = 24;
		int m = bitmap.getHeight() / baxisY;
		for (int a = 0; a < m + 1; a++) {
			musbDeviceConnection.bulkTransfer(epoutEndpoint,
					dataflagAndBtye, dataflagAndBtye.length, 5000);

			int colorInt = 0;

			for (int i = 0; i < bitmap.getWidth(); i++) {

				for (int j = 0; j < baxisY; j++) {
					final int axisY = a * baxisY + j;
					if (axisY > (bitmap.getHeight() - 1))
						break;

					colorInt = bitmap.getPixel(i, axisY);
					if (isPrint(colorInt)) {
						butAndPixNumBtye[j / 8] += 128 >> (j % 8);
					}

				}

				musbDeviceConnection.bulkTransfer(epoutEndpoint,
						butAndPixNumBtye, butAndPixNumBtye.length, 5000);

				// 初始化字节
				butAndPixNumBtye[0] = 0x00;
				butAndPixNumBtye[1] = 0x00;
				butAndPixNumBtye[2] = 0x00;
			}
			setPrinter(3);
		}
		return true;

	}

	/**
	 * Skips pixels with alpha below 100, pure white, and equal-channel greys above 171. For
	 * example, 0xFFAAAAAA (170 per channel) prints while 0xFFACACAC (172) does not. Colours with
	 * unequal channels print however light they are.
	 */
	public boolean isPrint(int pixelColor) {

		int alpha = Color.alpha(pixelColor);
		if (alpha < 100) {
			return false;
		}
		int red = (pixelColor & 0x00FF0000) >> 16;
		int green = (pixelColor & 0x0000FF00) >> 8;
		int blue = pixelColor & 0x000000FF;

		if (pixelColor == 0 || (pixelColor & 0x00FFFFFF) == 0x00FFFFFF) {
			return false;
		}
		// 浅灰色不打印
		if (red > 171 && red == green && green == blue && red == blue) {

			return false;
		}

		return true;

	}

	/**
	 * Returns the array last filled by inquiryPrinterStatus, or null before the first query.
	 */
	public byte[] getPortstatus() {
		return portstatus;
	}

	public void setPortstatus(byte[] portstatus) {
		this.portstatus = portstatus;
	}

	public ArrayList<String> getUsbdevicelisArrayList() {
		return usbdevicelisArrayList;
	}

	public void setUsbdevicelisArrayList(ArrayList<String> usbdevicelisArrayList) {
		this.usbdevicelisArrayList = usbdevicelisArrayList;
	}

	/**
	 * Reconnects if needed, then sends setPrinter(10). If reconnecting fails, setCommand returns
	 * false and the result is discarded.
	 */
	public void openMoneyBox() throws Exception {
		if(musbDeviceConnection==null){
			initializeData(context);
		}
		setPrinter(10);

	}

	public boolean sendPrintAliImg(CashPrintModel printerModel,Bitmap bitmap) throws Exception {

		if (musbDeviceConnection == null) {
			initializeData(context);
			if (musbDeviceConnection == null)
				return false; // 没有连接，返回false
		}
		setPrinter(10,40);
	
		setPrinter(3, 8);// 设置大小
		printSet(0, 1, 12, printerModel.getContent().get(0).getContent());
		// Removes the title entry from the caller's own list, so after this call the model no
		// longer holds its first entry.
		printerModel.getContent().remove(0);
		setPrinter(3);
	
		StringBuffer buf = new StringBuffer("");
		for(int m=0;m<30;m++){
			buf.append("-");
		}
		printSet(0, 0, 0, buf.toString()+"\n");
	
	
	
		for(CashPrintDet model:printerModel.getContent()){
			// Size-8 entries are written without an added newline and use spacing 20 before the
			// reset to 40; other entries get a newline.
			if(model.getSize()==8){
				printSet(0, 0, model.getSize(), model.getContent());
				setPrinter(10, 20);
				setPrinter(3);
				setPrinter(10, 40);
			}else{
				printSet(0, 0, model.getSize(), model.getContent()+"\n");
			}
	
		}
	
		// From here the image is sent exactly as in printImgItem, including the "nopaper" checks,
		// followed by setPrinter(10, 33) and two feeds.
		setPrinter(10, 0);
	
		byte[] dataflagAndBtye = new byte[5];
	
		dataflagAndBtye[0] = 0x1B;
		dataflagAndBtye[1] = 0x2A;
		dataflagAndBtye[2] = 0x21;
		dataflagAndBtye[3] = (byte) (bitmap.getWidth() % 256);
		dataflagAndBtye[4] = (byte) (bitmap.getWidth() / 256);
	
		byte[] butAndPixNumBtye = new byte[] { 0, 0, 0 };
	
		int baxisY = 24;
		int m = bitmap.getHeight() / baxisY;
		for (int a = 0; a < m + 1; a++) {
			int ret = musbDeviceConnection.bulkTransfer(epoutEndpoint,
					dataflagAndBtye, dataflagAndBtye.length, 5000);
	
			if(ret==-1)
				throw new Exception("nopaper");
	
			int colorInt = 0;
	
			for (int i = 0; i < bitmap.getWidth(); i++) {
	
				for (int j = 0; j < baxisY; j++) {
					final int axisY = a * baxisY + j;
					if (axisY > (bitmap.getHeight() - 1))
						break;
	
					colorInt = bitmap.getPixel(i, axisY);
					if (isPrint(colorInt)) {
						butAndPixNumBtye[j / 8] += 128 >> (j % 8);
					}
	
				}
	
				ret = musbDeviceConnection.bulkTransfer(epoutEndpoint,
						butAndPixNumBtye, butAndPixNumBtye.length, 5000);
	
				if(ret==-1)
				throw new Exception("nopaper");
	
				// 初始化字节
				butAndPixNumBtye[0] = 0x00;
				butAndPixNumBtye[1] = 0x00;
				butAndPixNumBtye[2] = 0x00;
			}
			setPrinter(3);
		}
		setPrinter(10, 33);
		setPrinter(3);
		setPrinter(3);
		return true;
	}
}
