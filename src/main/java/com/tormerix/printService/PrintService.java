/*
 * Drives the device printer through the accessory manager as a lazily created singleton that opens
 * the printer and sets its heat point and gray at construction. print() starts PrintPrepareService
 * rendering the cached items, plus a sender thread that takes chunks from PrintStack and transmits
 * each as a 0x32 frame. Responses arrive on the event listener, which counts them against the sent
 * frames to report completion, or maps status bytes to error codes. Flags shared by both sides
 * stop the sender and limit the listener to one result per job. cleanCache resets that state
 * between jobs.
 */
package com.tormerix.printService;

import android.graphics.Bitmap;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.log.LogUtil;
import com.tormerix.print.DataCollecter;
import com.tormerix.utils.BCDHelper;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

public class PrintService {
	private static PrintService instance = null;
	private PosAccessoryManager mPosAccessoryManager = PosAccessoryManager.getDefault();
	private PrintEventListener printEventListener = new PrintEventListener();
	private PosPrinter mPosPrinter = null;
	private PosPrinterInfo posPrinterInfo = new PosPrinterInfo();
	int position = 0;
	/**
	 * Set from listener callbacks on another thread to stop the sender loop, hence volatile.
	 */
	volatile boolean exit = false;
	private PrintPrepareService service = null;

	private PrintParams printParams = null;
	
	private OnPrinterListener listener = null;
	
	private int printLoopIndex = 0;
	
	/**
	 * printFinish marks that the last chunk was sent; ifcallback limits each job to one onFinish
	 * or onError until cleanCache.
	 */
	boolean printFinish = false;
	boolean ifcallback = false;
	
	/**
	 * Frames sent by print() versus responses longer than one byte; completion is declared when
	 * the two match after the last chunk.
	 */
	int printTime = 0;
	int callbacktime = 0;

	private PrintService() {
		service = new PrintPrepareService();
		mPosPrinter = PosPrinter.open();
		printParams = new PrintParams(DataCollecter.FONT_24x24, DataCollecter.LEFT, 10);
		PosPrinter.Parameters paramObj = mPosPrinter.getParameters();
		paramObj.setPrintHeatPoint(64);
		paramObj.setPrintGray(1000);
		mPosPrinter.setParameters(paramObj);
		mPosAccessoryManager.registerListener(printEventListener);
	}

	public static PrintService getInstance() {
		if (instance == null) {
			instance = new PrintService();
		}
		return instance;
	}

	public class PrintEventListener implements PosAccessoryManager.EventListener {
		@Override
		public void onError(PosAccessoryManager posAccessoryManager, int errorCode, int type) {
			LogUtil.i(PrintEventListener.class, "onError " + errorCode + " " + type);
			// Any accessory error also stops the sender loop.
			exit = true;
		}

		@Override
		public void onInfo(PosAccessoryManager posAccessoryManager, int infoCode, int info) {
			LogUtil.i(PrintEventListener.class, "onInfo " + infoCode + " " + info);
		}

		@Override
		public void onTransmitRawCmdRet(PosAccessoryManager posAccessoryManager, byte[] response) {
			String debugHexString = BCDHelper.hex2DebugHexString(response, response.length);
			LogUtil.i(PrintEventListener.class, "onTransmitRawCmdRet " + debugHexString);
			if (response.length > 1) {
				callbacktime++;
				LogUtil.i(PrintEventListener.class, "printTime " + printTime);
				LogUtil.i(PrintEventListener.class, "callbacktime " + callbacktime);
				// Bytes 5 and 6 carry the status. Both zero is success; other pairs map to -40002
				// (out of paper), -40003 (overheat) or -40005.
				if (response[5] == 0 && response[6] == 0) {
					if (callbacktime == printTime && printFinish && !ifcallback) {
						ifcallback = true;
						listener.onFinish();
					}
				} else {

					if (response[5] == -3 && response[6] == -89) {
						if (ifcallback) {
							return;
						}
						LogUtil.i(PrintEventListener.class, "缺纸");
						exit = true;
						ifcallback = true;
						if (listener != null) {
							listener.onError(-40002, "打印机缺纸");
						}
						return;
					}
					if (response[5] == -3 && response[6] == -90) {
						if (ifcallback) {
							return;
						}
						LogUtil.i(PrintEventListener.class, "过热");
						exit = true;
						ifcallback = true;
						if (listener != null) {
							listener.onError(-40003, "打印机过热");
						}
						return;
					}
					if (ifcallback) {
						return;
					}
					exit = true;
					ifcallback = true;
					if (listener != null) {
						listener.onError(-40005, "其他错误");
					}
				}
			}
		}
	}

	private void printRowData(byte[] dataBuffer) {
		// Splits the data into 960-byte frames of 20 rows each: 2000 bytes give (2000+959)/960 = 3
		// frames of 960, 960 and 80 bytes. These frames leave printTime and printFinish untouched.
		int times = (dataBuffer.length + 959) / 960;

		for (int k = 0; k < times; k++) {

			byte[] buffer;
			if (k == times - 1) {
				buffer = new byte[dataBuffer.length - 960 * (times - 1)];
			} else {
				buffer = new byte[960];
			}
			System.arraycopy(dataBuffer, 960 * k, buffer, 0, buffer.length);
			mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, buffer), null);
		}
	}

	public void addBmpToCurCache(Bitmap bitmap) {
		service.addBitmap(bitmap, printParams);
	}

	public void addBmpToCurCache(Bitmap bitmap, PrintParams params) {
		service.addBitmap(bitmap, params);
	}

	public void addTextToCurCache(String text) {
		service.addText(text, printParams);
	}

	public void addTextToCurCache(String text, PrintParams params) {
		service.addText(text, params);
	}

	public void cleanCache() {
		service.clean();
		PrintStack.getInstance().clear();
		printTime = 0;
		callbacktime = 0;
		exit = false;
		printFinish = false;
		ifcallback = false;
	}

	public void print(OnPrinterListener onPrinterListener) {
		listener = onPrinterListener;
		listener.onStart();
		service.doWork();
		new Thread(new Runnable() {
			@Override
			public void run() {
				printLoopIndex = 0;
				while (!exit) {
					PrintStatusBean psb = PrintStack.getInstance().getPrintData();

					// PRE means fewer than 20 rows are buffered and rendering is still going, so
					// the loop polls again at once.
					if (psb.getStatus() == PrintStatusBean.PRINT) {
						printTime++;
						mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, psb.getData()),
								null);
					} else if (psb.getStatus() == PrintStatusBean.PRE) {
						continue;
					} else if (psb.getStatus() == PrintStatusBean.FINISH) {
						if (psb.getData() == null) {
							break;
						} else {
							// The counter and printFinish are updated before transmitting, so a
							// fast response to this last frame can already satisfy the completion
							// check.
							printTime++;
							printFinish = true;
							mPosAccessoryManager.transmitRawCmd(false, PrintCmd.getCmd((byte) 0x32, psb.getData()),
									null);
							break;
						}
					}
				}
			}
		}).start();
	}

	public void printBmp(Bitmap bitmap, PrintParams params) {
		byte[] data = DataCollecter.getBmpPrintData(bitmap, params);
		printRowData(data);
	}

	public void printText(String text, PrintParams params) {
		byte[] data = DataCollecter.getTextPrintData(text, params);
		printRowData(data);
	}

	public void setPrintParams(PrintParams params) {
		printParams = params;
	}
}
