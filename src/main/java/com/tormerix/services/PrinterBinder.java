/*
 * Wraps the POS SDK's PosPrinter so remote and JavaScript callers can find printers, build
 * receipts and print them. The constructor opens printer 0, and a reconnect broadcast reopens it.
 * A job is built in one of two ways: piece by piece with addText/addBitMap followed by beginPrint,
 * or from a JSON "spos" array that print/printNoFeed parse on a background thread into
 * AIDLPrintModel tasks, which PrintModel turns into cached text and bitmaps with alignment and
 * font settings before print() is called. SDK events arrive at mPrintEventListener, are mapped to
 * the PRINTER_ERROR_* codes and pass through the internal printerListener to the caller's
 * OnPrinterListener. mPosPrinter, printer_callback, CallBackCount, index and feedlineNum are
 * fields shared by the caller's threads and the print threads.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.PrinterInfo;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.models.AIDLPrintModel;
import com.tormerix.models.AIDLPrintTaskManager;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.SaveBitmap;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinter.Parameters;
import com.pos.sdk.printer.PosPrinterInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one open PosPrinter and the listener of the current job; every method that uses
 * mPosPrinter requires that a printer was opened, either by the constructor finding at least one
 * printer or by selectPosPrinter.
 */
public class PrinterBinder extends BaseService{

    /**
     * Replaced at the start of each beginPrint, print or printNoFeed call, so any later event goes
     * to the listener of the newest job.
     */
    private OnPrinterListener printer_callback = null;
	private static String TAG = "AIDLPrinterService";
    
    
	/**
	 * Broadcast action that makes myReceiver open the printer again.
	 */
	public final static String ACTION_RECONNECT_POS_SERVICE = "com.pos.action.RECONNECT_POS_SERVICE";
    /** 打印机过热 */
    public final static int PRINTER_ERROR_OVER_HEAT = -40003;
    /** 打印机缺纸 */
    public final static int PRINTER_ERROR_NO_PAPER  = -40002;
    /** 其他错误 */
    public final static int PRINTER_ERROR_OTHER     = -40005;   
 
    /**
     * Description of the selected printer, created lazily by getPrinterInfoForNow and rewritten in
     * place by selectPosPrinter.
     */
    private PrinterInfo mPrinterInfo = null;
    
    /**
     * Maximum bitmap width in pixels that getFixedBitmap lets through; wider bitmaps are scaled
     * down to this width.
     */
    private static int ScreenSize = 384;

	/** 签名图片地址 */
	private static String bmp_url = "/sdcard/com.android.cuppos_aidl/sign/sign/sign/sign/bmp.bmp"; 
	/** 签名图片地址 */
	private static String jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/sign/sign/jpg.bmp"; 

    
	// ====================callback start===================
	private PrinterListener printerListener = new PrinterListener() {
		// Each event is logged and forwarded to printer_callback only when a listener is set, so
		// events that arrive before any job has registered one are dropped.
		@Override
		public void onError(int code, String msg) {
			if (printer_callback != null) {
				LogUtil.i(getClass(), "printerListener.onError:"+code+":"+msg);
				printer_callback.onError(code,msg);
			}

		}

		@Override
		public void onFinish() {
			if (printer_callback != null) {
				LogUtil.i(getClass(), "printerListener.onFinish");
				printer_callback.onFinish();
			}

		}

		@Override
		public void onStart() {
			if (printer_callback != null) {
				LogUtil.i(getClass(), "printerListener.onStart");
				printer_callback.onStart();
			}
		}
	};
	// ====================callback end===================

	public PrinterBinder(Context context){
		super();
		androidContext = context;

		// Field initializers run before this body, so mPosPrinter is null at this point and
		// printer 0 is opened whenever the SDK reports at least one printer; printerNum keeps the
		// count that selectPosPrinter checks against.
		if(mPosPrinter == null){
			printerNum = PosPrinter.getNumberOfPrinters();
			if(printerNum > 0){
				LogUtil.i(PrinterBinder.class,"打印机数量为:" + printerNum);
                
				PosPrinterInfo info = new PosPrinterInfo();
				PosPrinter.getPrinterInfo(0, info  );
				// The pixel width is only logged; the printer is opened whether or not the width
				// is valid.
				if (info.mPixelX != 0xfffff) {// 0xfffff 为无效值
                int x = info.mPixelX;// x轴像素点长度
                LogUtil.i(PrinterBinder.class, "获取打印机X轴像素点长度为" + x);
            }
                
				mPosPrinter = PosPrinter.open(0);
			}else{
				LogUtil.e(PrinterBinder.class,"无打印机！请检查设备！");
			}
		}
		// myReceiver is a field initializer and already exists here, so registering it makes every
		// ACTION_RECONNECT_POS_SERVICE broadcast reopen the printer.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RECONNECT_POS_SERVICE);
		context.registerReceiver(myReceiver, filter); 	
	}

	/**
	 * When a reconnect broadcast arrives and at least one printer is reported, mPosPrinter is
	 * replaced with the result of the no-argument open(); printerNum and mPrinterInfo keep their
	 * earlier values.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {  

	    @Override  
	    public void onReceive(Context context, Intent intent) {  

	    	LogUtil.e(getClass(), "底层service出现异常，重新初始化打印机实例");
	    	
			if(PosPrinter.getNumberOfPrinters() > 0){
	            PosPrinterInfo info = new PosPrinterInfo();
	            PosPrinter.getPrinterInfo(0, info  );
	            if (info.mPixelX != 0xfffff) {// 0xfffff 为无效值
                    int x = info.mPixelX;// x轴像素点长度
                    LogUtil.i(getClass(), "获取打印机X轴像素点长度为" + x);
                }
				
	            mPosPrinter = PosPrinter.open();
			}
	    }
	 };
	 
    /**
     * 打印机的实例对象
     */
    private PosPrinter mPosPrinter = null;
    
	/**
	 * Set to 1 when each job starts; onError decrements it, so a job reports only its first
	 * hardware error. onInfo checks the counter but does not decrement it.
	 */
	private int CallBackCount = 1;
	/**
	 * Last printer count seen by the constructor or getPrinterInfo; only selectPosPrinter reads
	 * it.
	 */
	private int printerNum = 0;
	
    /**
     * Queries the SDK on every call and leaves printerNum unchanged.
     */
    public int getPrinterNum(){
        return PosPrinter.getNumberOfPrinters();
    }
    
    /**
     * Also refreshes printerNum. Returns null, not an empty list, when no printer is reported;
     * each entry's id is its SDK index, which is the value selectPosPrinter expects.
     */
    public List<PrinterInfo> getPrinterInfo(){
    	List<PrinterInfo> printerList = new ArrayList<PrinterInfo>();
    	printerNum = PosPrinter.getNumberOfPrinters();
    	if(printerNum > 0){
            LogUtil.i(PrinterBinder.class,"getNumberOfPrinters numOfPrinter= " + printerNum);
            for (int i = 0; i < printerNum; i++) {
        		PosPrinterInfo info = new PosPrinterInfo();
                PrinterInfo printerInfo = new PrinterInfo();
                PosPrinter.getPrinterInfo(i, info); 
                String s = info.toString();
                LogUtil.i(PrinterBinder.class,"i = "+i+", info= " + s);
                printerInfo.setType(info.mType);
                printerInfo.setName(info.mName);
                printerInfo.setMac(info.mAddress);
                printerInfo.setId(i);
                printerList.add(printerInfo);
        	}
    	}else{
    		return null;
    	}
    	return printerList;
    }
    
    /**
     * Filled from printer 0 on the first call only; later calls return the same object, whose
     * fields selectPosPrinter overwrites when another printer is chosen.
     */
    public PrinterInfo getPrinterInfoForNow(){
    	if(mPrinterInfo == null){
    		mPrinterInfo = new PrinterInfo();
        	PosPrinterInfo info = new PosPrinterInfo();
            PosPrinter.getPrinterInfo(0, info);
            
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(0);        
    	}
    	return mPrinterInfo;
    }
    
    public boolean selectPosPrinter(int index){
    	// Only the upper bound is checked; with printerNum 2, index 2 is rejected and index 1 is
    	// accepted.
    	if(index > printerNum-1){
			LogUtil.e(PrinterBinder.class, "选择打印机索引溢出，设备打印机数目为" + printerNum + "选择索引不能大于" + (printerNum - 1) + "选择索引" + index);
			return false;
		}
        // The current instance is released before another is opened, so at most one PosPrinter
        // stays open at a time.
        if(mPosPrinter != null){
            LogUtil.i(PrinterBinder.class,"release PosPrinter!");
            mPosPrinter.release();
            mPosPrinter = null;
        }
        
        LogUtil.i(PrinterBinder.class,"selectPosPrinter ["+index+"]");
        mPosPrinter = PosPrinter.open(index);
        // Makes sure mPrinterInfo exists before its fields are overwritten below.
        getPrinterInfoForNow();
        
    	PosPrinterInfo info = new PosPrinterInfo();
		if(mPosPrinter != null){
	        PosPrinter.getPrinterInfo(index, info);
	        mPrinterInfo.setType(info.mType);
	        mPrinterInfo.setName(info.mName);
	        mPrinterInfo.setMac(info.mAddress);
	        mPrinterInfo.setId(index);
			return true;
		}else{
			// If the requested index could not be opened, printer 0 is opened and recorded
			// instead, yet false is returned so the caller knows its choice did not take effect.
			mPosPrinter = PosPrinter.open(0);
			
	        PosPrinter.getPrinterInfo(0, info);
	        mPrinterInfo.setType(info.mType);
	        mPrinterInfo.setName(info.mName);
	        mPrinterInfo.setMac(info.mAddress);
	        mPrinterInfo.setId(0);			
			return false;
		}
    }
    
	// ====================method start===================
	// 开始打印操作
	@JavascriptInterface
	public void beginPrint(OnPrinterListener listener) {
		// vData.printStr holds whatever addText/addBitMap appended and is passed to verifyPrint
		// before printing. The listener is stored and onStart fired before print(), and the event
		// listener is attached first so that completion and error events reach the caller.
		ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
		CallBackCount = 1;
		printer_callback = listener;
		// 开始时的回调
		printerListener.onStart();
		mPosPrinter.setOnEventListener(mPrintEventListener);
		mPosPrinter.print();
	}

	// 添加图片数据
	@JavascriptInterface
	public void addBitMap(String path) {
		mPosPrinter.addBmpToCurCache(path);
		// The path is also appended to printStr so verifyPrint sees the job's content; cleanCache
		// resets both the SDK cache and printStr.
		GlobalTransData.getInstance().vData.printStr += path;
	}

	// 添加文本数据
	@JavascriptInterface
	public void addText(String text) {
		mPosPrinter.addTextToCurCache(text);
		GlobalTransData.getInstance().vData.printStr += text;
	}

	// 清除打印层中的数据
	@JavascriptInterface
	public void cleanCache() {
		mPosPrinter.cleanCache();
		GlobalTransData.getInstance().vData.printStr = "";
	}

	// 打印走纸
	@JavascriptInterface
	public void PrintStep(int len) {

		// The SDK's result is discarded here; PrintStepI performs the same call and returns the
		// result.
		mPosPrinter.setPrintCtrlFeed(len);
	}
	
	//判断打印是否有缺纸
	@JavascriptInterface
	public boolean queryIfHavePaper() {
		boolean s = true;
		PosPrinterInfo info = new PosPrinterInfo();
		// Always queries printer 0, whichever printer is selected; any mHavePaper value above zero
		// counts as paper present.
		PosPrinter.getPrinterInfo(0, info);
		if(info.mHavePaper > 0){
			s = true;
		}else s = false; 
		return s;
	}
	
	// 打印走纸
	@JavascriptInterface
	public int PrintStepI(int len) {
		int mHavePaper = 0;
		// Returns whatever setPrintCtrlFeed reports, unchanged.
		mHavePaper = mPosPrinter.setPrintCtrlFeed(len);
		return mHavePaper;
	}
	
	// 打印走纸
	@JavascriptInterface
	public int PrintStepByBlackTagMax(int len, int BlackTag, int param) {
		int mHavePaper = 0;
		mHavePaper = mPosPrinter.setPrintCtrlFeed(len, BlackTag, param);
		return mHavePaper;
	}
	
	
	// 打印走纸
	@JavascriptInterface
	public int PrintStepByBlackTag(int len, int BlackTag) {
		int mHavePaper = 0;
		mHavePaper = mPosPrinter.setPrintCtrlFeed(len, BlackTag);
		return mHavePaper;
	}
	
	// 设置打印机参数
	@JavascriptInterface
	public void setParameters(Parameters para) {
		mPosPrinter.setParameters(para);
	}

	// 获取打印机参数
	@JavascriptInterface
	public Parameters getParameters() {

		return mPosPrinter.getParameters();
	}
	
	// 设置灰度
	@JavascriptInterface
	public void setPrintGray(int precent) {
		// Fetches the current parameters, changes one field and writes them back, so the other
		// settings are kept; the font, size and line-space setters below follow the same pattern.
		Parameters param = mPosPrinter.getParameters();
		param.setPrintGray(precent);
		mPosPrinter.setParameters(param);
	}

	// 直接刷打印
	@JavascriptInterface
	public void printText(String text) {
		mPosPrinter.printText(text);
	}

	/**
	 * 设置字体路径
	 * 
	 * @param fontname
	 *            /system/fonts/ 下的字体文件名字
	 */
	@JavascriptInterface
	public void setPrintFont(String fontname) {
		// Rejects names that resolve outside /system/fonts/, such as "../x.ttf"; a rejected name
		// is only logged and the font stays as it was.
		if (!isInsideFolder("/system/fonts/", fontname)) {
			LogUtil.e(PrinterBinder.class, "字体文件名无效:" + fontname);
			return;
		}
		Parameters param = mPosPrinter.getParameters();
		param.setFontName("/system/fonts/" + fontname);
		// 设置字体
		mPosPrinter.setParameters(param);
	}

	/**
	 * 设置字体路径
	 * 
	 * @param filename
	 *            字体文件名字 需要assets 存在文件放在 /sdcard/fonts/下
	 */
	@JavascriptInterface
	public void setPrintFontByAsserts(String filename) {
		if (!isInsideFolder("/sdcard/fonts/", filename)) {
			LogUtil.e(PrinterBinder.class, "字体文件名无效:" + filename);
			return;
		}
		// The asset is copied to /sdcard/fonts/ before the font path points at it; the result of
		// the copy is not checked.
		FileOperate.copyFileToSD(androidContext, filename, "/sdcard/fonts/", filename);
		Parameters param = mPosPrinter.getParameters();
		param.setFontName("/sdcard/fonts/" + filename);
		// 设置字体
		mPosPrinter.setParameters(param);
	}

	/**
	 * Both paths are canonicalized and the file must lie strictly below the directory: for base
	 * "/sdcard/fonts/", "a/../b.ttf" becomes "/sdcard/fonts/b.ttf" and passes, "../b.ttf" becomes
	 * "/sdcard/b.ttf" and fails, and "." resolves to the directory itself and fails because of the
	 * trailing separator. A null name, an empty name or an IOException gives false.
	 */
	private static boolean isInsideFolder(String base, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File dir = new File(base).getCanonicalFile();
			File file = new File(dir, name).getCanonicalFile();
			return file.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 设置字体大小
	 * 
	 * @param fontSize
	 */
	@JavascriptInterface
	public void setFontSize(int fontSize) {
		Parameters param = mPosPrinter.getParameters();
		param.setFontSize(fontSize);
		mPosPrinter.setParameters(param);
	}

	/**
	 * 设置行间距
	 * 
	 * @param lineSpace
	 */
	@JavascriptInterface
	public void setLineSpace(int lineSpace) {
		Parameters param = mPosPrinter.getParameters();
		param.setLineSpace(lineSpace);
		mPosPrinter.setParameters(param);
	}

	/**
	 * 解析 JSON 打印数据并打印，末尾追加走纸
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void print(final String json, final Bitmap[] bitlist, final OnPrinterListener listener) {
		// The work runs on a new thread, so the call returns at once and results come only through
		// the listener. The lock on PrinterBinder.class makes jobs from print and printNoFeed run
		// one at a time across all instances.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (PrinterBinder.class) {
				// Unlike addText, this replaces printStr with the raw JSON instead of appending to
				// it.
				GlobalTransData.getInstance().vData.printStr = json;
				ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
				CallBackCount = 1;
				// Stepping by keystroke stays off for the whole job; it is switched back on by the
				// JSON error path below or when the event listener reports a finish or an error.
				setPrintStepEnable(false);
				printer_callback = listener;
				try {
					Jpaser = new JSONObject(json);
					LogUtil.i(getClass() , "-------获取打印单元数据------");
					// A missing "spos" key or malformed JSON throws JSONException, which is
					// reported below as PRINTER_ERROR_OTHER.
					JSONArray array = Jpaser.getJSONArray("spos");
					for (int i = 0; i < array.length(); i++) {
						LogUtil.i(getClass() , "获取第" + (i + 1) + "JSON数据");
						AIDLPrintModel model = new AIDLPrintModel((JSONObject) array.opt(i), i);
						AIDLPrintTaskManager.addTask(model);
					}
					LogUtil.i(getClass() , "-------开始打印数据------");
					// The cache is cleared only after parsing succeeds, so content added earlier
					// through addText/addBitMap is discarded from this job.
					mPosPrinter.cleanCache();
					mPosPrinter.setOnEventListener(mPrintEventListener);
					for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
						LogUtil.i(getClass() , "组织第" + (i + 1) + "条打印数据");
						AIDLPrintModel model = AIDLPrintTaskManager.getTask(i);
						PrintModel(model, bitlist);
					}
					AIDLPrintTaskManager.clearTask();
					// PrintModel uses index to take bitmaps from bitlist in order; resetting it
					// here makes the next job start again at bitlist[0].
					index = 0;
					LogUtil.i(getClass() , "-------onStart()------");
					printerListener.onStart();
					LogUtil.i(getClass() , "-------组织feedline------");
					// Three base newlines plus feedlineNum more; with feedlineNum 2 this gives
					// five. feedlineNum keeps its value across jobs until printBottomFeedLine
					// changes it.
					feedline = "\n\n\n";
					for (int i = 0; i < feedlineNum; i++) {
						feedline += "\n";
					}
					mPosPrinter.addTextToCurCache(feedline);
					LogUtil.i(getClass() , "-------Print()------");
					mPosPrinter.print();
				} catch (JSONException e) {
					e.printStackTrace();
					setPrintStepEnable(true);
					printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
				}
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as print, without the trailing feed lines.
	 */
	@JavascriptInterface
	public void printNoFeed(final String json, final Bitmap[] bitlist, final OnPrinterListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (PrinterBinder.class) {
				GlobalTransData.getInstance().vData.printStr = json;
				ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
				CallBackCount = 1;
				setPrintStepEnable(false);
				printer_callback = listener;
				try {
					Jpaser = new JSONObject(json);
					LogUtil.i(getClass() , "-------获取打印单元数据------");
					JSONArray array = Jpaser.getJSONArray("spos");
					for (int i = 0; i < array.length(); i++) {
						LogUtil.i(getClass() , "获取第" + (i + 1) + "JSON数据");
						AIDLPrintModel model = new AIDLPrintModel((JSONObject) array.opt(i), i);
						AIDLPrintTaskManager.addTask(model);
					}
					LogUtil.i(getClass() , "-------开始打印数据------");
					mPosPrinter.cleanCache();
					mPosPrinter.setOnEventListener(mPrintEventListener);
					for (int i = 0; i < AIDLPrintTaskManager.getTaskSize(); i++) {
						LogUtil.i(getClass() , "组织第" + (i + 1) + "条打印数据");
						AIDLPrintModel model = AIDLPrintTaskManager.getTask(i);
						PrintModel(model, bitlist);
					}
					AIDLPrintTaskManager.clearTask();
					index = 0;
					LogUtil.i(getClass() , "-------onStart()------");
					printerListener.onStart();
					LogUtil.i(getClass() , "-------Print()------");
					mPosPrinter.print();
				} catch (JSONException e) {
					e.printStackTrace();
					setPrintStepEnable(true);
					printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
				}
				}
			}
		}).start();
	}
	
	/**
	 * Position in bitlist of the next bitmap to use for a type-2 entry.
	 */
	private int index = 0;
	private int feedlineNum = 0;
	/**
	 * Last parsed job document; it is replaced by each print or printNoFeed call.
	 */
	private JSONObject Jpaser = null;
	private String feedline = "";
	@JavascriptInterface
	public void printBottomFeedLine(int feedlineNum) {
		// Takes effect at the next print call; printNoFeed ignores it.
		this.feedlineNum = feedlineNum;
	}
	 
	@JavascriptInterface
	public void PrintModel(AIDLPrintModel model, Bitmap[] bitlist) {
		Parameters param = mPosPrinter.getParameters();
		
        new PosPrintStateInfo();
		switch (model.getContentType()) {
		case 1: // 文本
			LogUtil.i(getClass() , "-------增加文本打印数据------");

			LogUtil.i(getClass() , "-------设置字体大小:" + model.getSize());
			param.setFontSize(model.getSize());
			LogUtil.i(getClass() , "-------增加文本打印数据1------");

			// 值为true 是为粗体
			LogUtil.i(getClass() , "加粗 = " + model.getBold());
			// 值为true 是为斜体
			LogUtil.i(getClass() , "斜体 = " + model.getItalic());
			// Font effect codes: bold 1, italic 2, both 3, neither 0.
			if (model.getBold() && model.getItalic()) {
				LogUtil.i(getClass() , "加粗斜体 ");
				param.setFontEffet(3);
			} else if (model.getBold() && !model.getItalic()) {
				LogUtil.i(getClass() , "加粗");
				param.setFontEffet(1);
			} else if (model.getItalic() && !model.getBold()) {
				LogUtil.i(getClass() , "斜体");
				param.setFontEffet(2);
			} else {
				LogUtil.i(getClass() , "正常");
				param.setFontEffet(0);
			}
			switch (model.getPosition()) {
			case 5:
				param.setPrintAlign(0);
				mPosPrinter.setParameters(param);
				mPosPrinter.addTextToCurCache(model.getContent());
				LogUtil.i(getClass() , "left");
				break;
			case 6:
				param.setPrintAlign(1);
				mPosPrinter.setParameters(param);
				mPosPrinter.addTextToCurCache(model.getContent());
				LogUtil.i(getClass() , "center");
				break;
			case 7:
				param.setPrintAlign(2);
				mPosPrinter.setParameters(param);
				mPosPrinter.addTextToCurCache(model.getContent());
				LogUtil.i(getClass() , "right");
				break;
			default:
				param.setPrintAlign(0);
				mPosPrinter.setParameters(param);
				mPosPrinter.addTextToCurCache(model.getContent());
				LogUtil.i(getClass() , "left");
			}
			break;
		case 2: // JPG 图片
			LogUtil.i(getClass() , "-------增加JPG图片数据------");

			// index advances only when a non-null bitmap is used; when bitlist is null or
			// exhausted, the entry adds nothing.
			if (bitlist != null && index < bitlist.length) {

				if (bitlist[index] != null) {
					index = index + 1;
					// The bitmap is normalized by getFixedBitmap and saved under a name built from
					// the advanced index; jpg_url is built from the same index, so the first image
					// gives "jpg1.bmp".
					Bitmap fixedBitmap = getFixedBitmap(bitlist[index-1]);
					int width = fixedBitmap.getWidth();
					new SaveBitmap();
					SaveBitmap.saveBmp(fixedBitmap,"jpg"+index+".bmp" );
					jpg_url = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg"+index+".bmp"; 
					
					LogUtil.i(getClass() , "路径:" + jpg_url + " 宽度为:" + width);

					// 判断宽度是否符合 是8的倍数
					if (width % 8 == 0) {
						switch (model.getPosition()) {
						case 5:
							param.setPrintAlign(0);
							mPosPrinter.setParameters(param);
							mPosPrinter.addBmpToCurCache(jpg_url);
							break;
						case 6:
							param.setPrintAlign(1);
							mPosPrinter.setParameters(param);
							mPosPrinter.addBmpToCurCache(jpg_url);
							break;
						case 7:
							param.setPrintAlign(2);
							mPosPrinter.setParameters(param);
							mPosPrinter.addBmpToCurCache(jpg_url);
							break;
						}
					}
				}
			}
			break;
		case 3: // 一维码图片
			LogUtil.i(getClass() , "-------增加一维码图片数据------");

			String path = model.getContent();
			int size1 = model.getSize();

			LogUtil.i(getClass() , "路径:" + path + " 宽度为:" + size1);

			// 判断宽度是否符合 是8的倍数
			if (model.getSize() % 8 == 0) {
				switch (model.getPosition()) {
				case 5:
					param.setPrintAlign(0);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				case 6:
					param.setPrintAlign(1);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				case 7:
					param.setPrintAlign(2);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				}
			}

			break;
		case 4: // 二维码图片
			LogUtil.i(getClass() , "-------增加二维码图片数据------");

			String path1 = model.getContent();
			int size = model.getSize();
			LogUtil.i(getClass() , "路径:" + path1 + " 宽度为:" + size);
			// 判断宽度是否符合 是8的倍数
			if (model.getSize() % 8 == 0) {
				switch (model.getPosition()) {
				case 5:
					param.setPrintAlign(0);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				case 6:
					param.setPrintAlign(1);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				case 7:
					param.setPrintAlign(2);
					mPosPrinter.setParameters(param);
					mPosPrinter.addBmpToCurCache(model.getContent());
					break;
				}
			}

			break;
		}
		LogUtil.i(getClass() , "添加数据成功");

	}
	// ====================method end===================


	// ====================listener start==============
	PosPrinter.EventListener mPrintEventListener = new PosPrinter.EventListener() {
		// Cursor updates are not used.
		public void onCursorChanged(PosPrinter posPrinter, int xPosition, int yPosition, int height, int width) {
		}

		/** 打印出错 */
		public void onError(PosPrinter posPrinter, int error, int extra) {
			LogUtil.i(getClass() , "打印onError返回 status = " + error + " extra = " + extra);

			// Error codes: 1 becomes overheat, 2 no paper and anything else PRINTER_ERROR_OTHER;
			// after the first error CallBackCount is 0 and later errors of the same job are only
			// logged.
			if (CallBackCount > 0) {
				// 限制错误回调的次数
				switch (error) {
                case 1:
                    printerListener.onError(PRINTER_ERROR_OVER_HEAT, LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat"));
                    break;
                case 2:
                    printerListener.onError(PRINTER_ERROR_NO_PAPER, LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper"));
                    break;
                default:
                    printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                    break;
				}
			
			LogUtil.i(getClass() , "finishBroadcast---");
			
			LogUtil.i(getClass() , "unregister");

			setPrintStepEnable(true);
			CallBackCount--;
		}
		}

		/** 打印模块状态改变 */
		public void onInfo(PosPrinter posPrinter, int info, int extra) {
			// The info argument is only logged; the outcome comes from the printer's current
			// state: 1 finish, 5 overheat, 4 no paper, 6 other. Any other state returns without
			// switching step keys back on, and because CallBackCount is not decremented here, a
			// finish can still be reported after an error.
			PosPrintStateInfo stateinfo = new PosPrintStateInfo();
			mPosPrinter.getPrintStateInfo(stateinfo);
			int status = stateinfo.mState;
			LogUtil.i(getClass() , "打印onInfo返回 status = " + status + " what = " + info + " extra = " + extra);
			if (CallBackCount > 0) {
				switch (status) {
				case 1:
					// 打印完成
					printerListener.onFinish();
					break;
				case 5:
					printerListener.onError(PRINTER_ERROR_OVER_HEAT, LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat"));
					break;
				case 4:
					printerListener.onError(PRINTER_ERROR_NO_PAPER, LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper"));
					break;
				case 6:
					printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
					break;
				default:
					// 其他状态不处理
					return;
				}

				setPrintStepEnable(true);
			}
		}
	};

	/**
	 * 设置打印步进是否由按键控制 func true:可修改 false:不可修改
	 */
	private void setPrintStepEnable(boolean func) {
		// Maps the flag to setPrintStepByKeyStroke 1 or 0 and writes the parameters back.
		Parameters param = mPosPrinter.getParameters();
		if (func) {
			// 可修改
			param.setPrintStepByKeyStroke(1);
			mPosPrinter.setParameters(param);
		} else {
			// 不可修改
			param.setPrintStepByKeyStroke(0);
			mPosPrinter.setParameters(param);

		}
	}
	
	/**
	 * isBusy must run first to load mStatus; before that getErrorCode returns 0 and getErrorMsg
	 * the unknown-error text. Any state other than 0 or 1 counts as busy.
	 */
	private class PrintStatus {
		private PosPrintStateInfo statInfo = null;
		private int mStatus = 0;
		
		public int getErrorCode(){
			return mStatus;
		}
		
		public String getErrorMsg(){
			return getPrinterErrorDetail(mStatus);
		}
		
		/**
		 * States 4 and 5 match the no-paper and overheat codes used in onInfo; 3 means printing
		 * and 2 typesetting.
		 */
		public String getPrinterErrorDetail(int error) {
			switch (error) {
            case 4:
                return  LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper");
            case 5:
                return  LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat");
            case 3:
                return  LanguageUtils.getInstanse().getLanguageString("正在打印", "Printing");
            case 2:
                return  LanguageUtils.getInstanse().getLanguageString("正在排版", "It's typesetting");
                default:
                return  LanguageUtils.getInstanse().getLanguageString("未知错误", "An unknown error");
			}	
		}

		public boolean isBusy() {
			statInfo = new PosPrintStateInfo();
			mPosPrinter.getPrintStateInfo(statInfo);
			mStatus = statInfo.mState;
			if (mStatus != 1 && mStatus != 0) {
				LogUtil.i(PrintStatus.class , "打印机正忙! " + "mStatus = " + mStatus + " details = " + getPrinterErrorDetail(mStatus));
				return true;
			} else {
				return false;
			}
		}
	}
	
	@JavascriptInterface
	public Bitmap getFixedBitmap(Bitmap mBitmap) {     

		LogUtil.i(PrinterBinder.class , "getFixedBitmap");

		// Width is capped at ScreenSize and then rounded to a multiple of 8, and height changes by
		// the same pixel amount rather than in proportion: 100x50 becomes 96x46 and 5x5 becomes
		// 8x8. A height no larger than fix ends up zero or negative, which createScaledBitmap
		// rejects with an exception.
		int width = mBitmap.getWidth();     
		int height = mBitmap.getHeight();     

		LogUtil.i(PrinterBinder.class , "原来width = "+width+" 原来height = "+height);

		if(width > ScreenSize) width = ScreenSize;
		
		int fix = width%8;// 超出8的整数倍的部分
    
		if (fix != 0) {
			
			if(width > 8){
				LogUtil.i(PrinterBinder.class , "宽度大于8 缩放fix = "+fix);
				width -= fix;// 缩小到8的整数倍
				height -= fix;
			}else{
				LogUtil.e(PrinterBinder.class , "图片宽度小于8，请确认图片是否存在异常");
				int fix_ex = 8 - fix;
				LogUtil.i(PrinterBinder.class , "宽度小于8 扩大fix = "+fix_ex);
				// 宽度不足8时扩大到8
				width += fix_ex;
				height += fix_ex;
			}
			
		}  
		
		LogUtil.i(PrinterBinder.class , "width = "+width);
		LogUtil.i(PrinterBinder.class , "height = "+height);
		
		Bitmap sBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true); 
		
         return sBitmap;

	}

	/**
	 * Mirrors OnPrinterListener, so SDK events and JSON parse errors reach printer_callback along
	 * the same path.
	 */
	private interface PrinterListener {
		void onError(int code, String msg);

		void onFinish();

		void onStart();
	}
}
