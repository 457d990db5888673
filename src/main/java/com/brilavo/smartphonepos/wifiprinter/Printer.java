/*
 * Builds receipt and order tickets as raw printer command bytes and writes them to a network
 * printer through a WifiSocketService. Callers attach the service with initWifiSockt (or pass it
 * to printCommList), optionally attach a Handler with initHandler, then call conn. Each print
 * method is a fixed sequence of setPrinter command calls and printSet text calls. All of them go
 * through sendMessage, which skips the write unless the service reports state 3. Messages arriving
 * at mHandler are re-posted to the caller's Handler as CONN_RES or RECEIVER_MSG, and two of the
 * order printers post PRINT_SUCCESS when they finish.
 */
package com.brilavo.smartphonepos.wifiprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.sxnx.R;

/**
 * 外接wifi打印机
 */
public class Printer {

	// Message types sent from the WifiSocketService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 1;


	/**
	 * Every send path shares this field, and it stays null until initWifiSockt or printCommList
	 * sets it, so sending, checking or connecting before that fails on the dereference.
	 */
	private WifiSocketService mChatService = null;
	/**
	 * This Handler is optional: every forward checks it for null, so without initHandler, state,
	 * read and print-success notices are dropped.
	 */
	private Handler sendHandler;

	private static Printer mPrinter;

	/**
	 * These are the codes the caller's Handler receives. CONN_RES carries the state in both arg1
	 * and arg2, RECEIVER_MSG carries the decoded text as obj, and PRINT_SUCCESS is an empty
	 * message.
	 */
	public static final int RECEIVER_MSG = 10088;
	public static final int CONN_RES = 10098;
	public static final int PRINT_SUCCESS=100198;

	// Name of the connected device
	private String mConnDeviceName = null;

	// The Handler that gets information back from the WifiSocketService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					// 连线状态变化，转发给调用方
					if (sendHandler != null) {
						// The state from arg1 is copied into both arg1 and arg2 of the forwarded
						// message, with mConnDeviceName as obj.
						sendHandler.sendMessage(sendHandler.obtainMessage(
								CONN_RES, msg.arg1, msg.arg1, mConnDeviceName));
					}
					break;
				case Printer.MESSAGE_READ:
					// Inside the anonymous class, this is the Handler itself, so the lock is on
					// the Handler and not on the Printer.
					synchronized (this) {
						// msg.arg1 is the count of valid bytes, so only that prefix is decoded,
						// using the platform default charset; for example, a 64-byte buffer with
						// arg1 = 5 yields a string built from 5 bytes.
						byte[] readBuf = (byte[]) msg.obj;
						// construct a string from the valid bytes in the buffer
						String readMessage = new String(readBuf, 0, msg.arg1);
						if (sendHandler != null) {
							sendHandler.sendMessage(sendHandler.obtainMessage(
									RECEIVER_MSG, readMessage));
						}
					}

					break;
			}
		}
	};

	/**
	 * Sends raw bytes.
	 *
	 * @param message
	 *            The bytes to send.
	 * @return the result of the write, or -1 when not connected
	 */
	private int sendMessage(byte[] message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != 3) {
			// The setPrinter overloads that take values turn this -1 into an exception, while
			// printSet and setPrinter(int) ignore it.
			return -1;
		}

		// Tell the WifiSocketService to write
		int send = 0;
		// Whatever write reports is passed back unchanged, and only -1 is treated as failure by
		// callers.
		send = mChatService.write(message);
		return send;
	}

	/**
	 * This text variant returns nothing, skips empty strings and encodes with the platform default
	 * charset, whereas printSet encodes with gb18030.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != 3) {
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the WifiSocketService to write
			byte[] send = message.getBytes();
			mChatService.write(send);
		}
	}

	// 通过发送状态查询指令检查连线
	public void checkState() throws Exception {
		// Kind 88 sends a three-byte query ending in 0x01, and the call throws when the service is
		// not in state 3, which lets a caller detect a dropped link.
		setPrinter(88, 0x01);
	}

	// 断开连线
	public void clear() {
		// Unlike closeConn, this does not guard against a null service.
		mChatService.stop();
	}


	// 连接wifi打印机
	public void conn(String address, int port) {
		// A null address is ignored silently, and the port is passed on without any check.
		if (address == null) {
			return;
		}
		mChatService.connect(address, port);
	}

	// 初始化打印机
	public Printer initWifiSockt(WifiSocketService mWifiSocket) {
		// This replaces any earlier service, so later print calls write to whichever service was
		// set last.
		mChatService= mWifiSocket;
		// Returns this printer so calls can be chained.
		return this;
	}




	/**
	 * The Handler set here receives CONN_RES, RECEIVER_MSG and PRINT_SUCCESS.
	 */
	public Printer initHandler(Handler handler) {
		sendHandler = handler;
		return this;
	}





	public void closeConn(){
		if(mChatService!=null){
			mChatService.stop();
		}
	}

	/**
	 * Decides whether an ARGB pixel becomes a printed dot in the image raster. Pixels with alpha
	 * below 100, pure white RGB, or light grey (all three channels equal and above 0xab) print
	 * nothing, and everything else prints. For example, 0xFFB0B0B0 is skipped as light grey, while
	 * 0xFFAAAAAA prints because 0xaa is not above 0xab.
	 */
	public boolean isPrint(int argb) {
		int red, green, blue, alpha;
		alpha = Color.alpha(argb);
		if (alpha < 100) {
			return false;
		}
		red = (argb & 0xff0000) >> 16;
		green = (argb & 0x00ff00) >> 8;
		blue = (argb & 0x0000ff);
		// 透明的地方当作白色处理
		if ((argb == 0) || ((argb & 0xffffff) == 0xffffff)) {
			return false;
		}
		if ((red > 0xab) && (red == green) && (green == blue)
				&& (red == blue)) {
			return false;
		}
		return true;
	}



	// ////////////////////////////餐饮部分

	/**
	 * 打印收银小票内容
	 */
	public synchronized void printCommList(WifiSocketService mChatService, CashPrintModel cashModel)
			throws Exception {
		// This overwrites the shared service field, so later calls that take no service argument
		// also use this one.
		this.mChatService=mChatService;
		setPrinter(6);
		setPrinter(2, 8);
		// Each content line gets the same setPrinter(3, 8) prefix and is printed left-aligned. A
		// lineHeight of "0" keeps normal width, and any other value, including null, selects width
		// 8.
		for(int i=0; i<cashModel.getContent().size(); i++){
			CashPrintDet list=cashModel.getContent().get(i);
			setPrinter(3, 8);
			if("0".equals(list.getLineHeight())){//表示正常大小
				printSet(0, 0, 0, list.getContent()+"\n");
			}else{
				printSet(0, 0, 8, list.getContent()+"\n");
			}
		}
		setPrinter(3); //换行
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(3);
		setPrinter(6, 0);// 换行切纸操作
	}

	public void printQiangoudan() {
	}

	/**
	 * Sends an alignment command (kind 12), then a size command (kind 13) whose byte is 0x11 for
	 * width 12, 0x01 for width 8 and 0x00 otherwise, then the text as gb18030. The two commands
	 * throw when disconnected, but the text write's result is ignored, and a null text fails with
	 * NullPointerException at getBytes.
	 */
	public void printSet(int align, int font, int width, String text)
			throws Exception {
		setPrinter(12, align);
		// 设置字体
		int wid = 0x00;
		switch (width) {
			case 12:
				wid = 0x11;
				break;
			case 8:
				wid = 0x01;
				break;
			default:
				break;
		}
		setPrinter(13, wid);
		// 打印文本
		byte[] bs = text.getBytes("gb18030");
		sendMessage(bs);

	}

	/**
	 * Prints one ticket for every desk in the order: a shop and time header, then for each desk
	 * its label lines, item rows, service fees and subtotal. The grand total follows unless type
	 * is "1", then address, phone, remark, feeds and the cut, and finally PRINT_SUCCESS.
	 */
	public void sendOrderMeal(OrderMealModel orderMeal) throws Exception {
		setPrinter(2, 8);
		setPrinter(10, 0x0f);// 行距
		printSet(0, 1, 8, orderMeal.getShopname()+"\n");
		setPrinter(10, 35);
		setPrinter(3);

		setPrinter(10, 35);// 行距
		setPrinter(6);
		printSet(0, 0, 0, "时间："+orderMeal.getTime()+"\n");

		// 循环显示桌
		for(int i=0; i< orderMeal.getDeskList().size(); i++){
			OrderMealDesk desk=orderMeal.getDeskList().get(i);
			// getLeftNum receives the width 16 and both label strings and returns the filler
			// placed between them, so the waiter label follows the desk label on the same line.
			printSet(0, 0, 0, "台号："+desk.getDeskno()+OrderMealConstant.getLeftNum(16, "台号："+desk.getDeskno(), "服务员："+desk.getServicename())+"服务员："+desk.getServicename()+"\n");
			printSet(0, 0, 0, "单号："+desk.getOrderid()+OrderMealConstant.getLeftNum(16, "单号："+desk.getOrderid(), "客数："+desk.getCostomnum())+"客数："+desk.getCostomnum()+"\n");
			printSet(0, 0, 0, "品名                数量    金额\n");
			printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
			for(int j=0; j<desk.getMenulist().size(); j++){
				String proName = desk.getMenulist().get(j).getName();
				int flag=0;
				// Each pass cuts exactly 8 characters off the front, so a name must have at least
				// 8 characters whenever it measures over 16. The first piece carries quantity and
				// amount, later pieces carry only padding, and whatever measures 16 or less falls
				// through to the block below.
				while(OrderMealConstant.getStrLengt(proName)>16){
					String temp = proName.substring(0, 8);
					proName = proName.substring(8,proName.length());
					if(flag==0){
						printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+OrderMealConstant.getNumFormat(3, desk.getMenulist().get(j).getNum())+OrderMealConstant.getNumFormat(4, desk.getMenulist().get(j).getAmount())+"\n");
						flag=1;
					}else{
						printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+"\n");
					}
				}
				// flag still 0 means the name never wrapped, so this single line carries the
				// numbers; otherwise the leftover tail prints alone with no padding.
				if (proName.length() > 0) {
					if(flag==0){
						printSet(0, 0, 0, proName+OrderMealConstant.getForNum(9, proName)+OrderMealConstant.getNumFormat(3, desk.getMenulist().get(j).getNum())+OrderMealConstant.getNumFormat(4, desk.getMenulist().get(j).getAmount())+"\n");
					}else{
						printSet(0, 0, 0, proName+"\n");
					}
				}
				// The remark line prints in parentheses only when the remark is non-null and
				// non-empty.
				if(desk.getMenulist().get(j).getRemark() != null && desk.getMenulist().get(j).getRemark().length()>0){
					printSet(0, 0, 0, "("+desk.getMenulist().get(j).getRemark()+")\n");
				}
			}
			//服务费
			if(desk.getServlist()!=null && desk.getServlist().size()>0){
				for(int j=0; j<desk.getServlist().size(); j++){
					String name=desk.getServlist().get(j).getName();
					String servAmount=desk.getServlist().get(j).getAmount();
					printSet(0, 0, 0, name+OrderMealConstant.getForNum(12, name)+OrderMealConstant.getNumFormat(4, servAmount)+"\n");
				}
			}

			printSet(0, 0, 8, "小计"+OrderMealConstant.getForNum(9, "小计")+OrderMealConstant.getNumFormat(3, desk.getTotalnum())+OrderMealConstant.getNumFormat(4, desk.getTotalamount())+"\n");
			printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		}
		// A type of "1" suppresses the grand total, and any other value, including null, prints
		// it.
		if(!"1".equals(orderMeal.getType())){
			printSet(0, 0, 8, "总计"+OrderMealConstant.getForNum(9, "总计")+OrderMealConstant.getNumFormat(3,"")+OrderMealConstant.getNumFormat(4, orderMeal.getTotalamount())+"\n");
		}
		setPrinter(3);
		String address = orderMeal.getAddress();
		int flag=0;
		// This uses the same wrapping as item names but with a limit of 26 and 13-character
		// pieces. The first piece gets the address label, and continuation lines get a six-space
		// indent that lines up under it.
		while(OrderMealConstant.getStrLengt(address)>26){
			String temp = address.substring(0, 13);
			address = address.substring(13,address.length());
			if (flag==0) {
				printSet(0, 0, 0, "地址："+ temp+"\n");
				flag=1;
			} else {
				printSet(0, 0, 0, "      "+ temp + "\n");
			}

		}
		if(address.length()>0){
			if (flag==0) {
				printSet(0, 0, 0, "地址："+address+"\n");
			} else {
				printSet(0, 0, 0, "      "+address+"\n");
			}
		}
		printSet(0, 0, 0, "电话："+orderMeal.getTel()+"\n");
		setPrinter(3);
		// 备注
		printSet(0, 0, 0, orderMeal.getRemark());
		// This sends six feeds before the cut, whereas the single-desk variant sends four.
		for (int i = 0; i < 6; i++) {
			setPrinter(3);
		}
		// 换行切纸操作
		setPrinter(6, 0x00);
		// PRINT_SUCCESS is posted as soon as the last command call returns, and an ignored text
		// write result does not prevent it.
		if (sendHandler != null) {
			sendHandler.sendEmptyMessage(PRINT_SUCCESS);
		}

	}

	/**
	 * Prints a single order from the flat getAllmenu list, starting with setPrinter(0, 0, 0) and
	 * three blank feeds. Unlike the other order printers, it skips address, phone, time and total
	 * when they are null, never looks at type and posts no PRINT_SUCCESS.
	 */
	public void sendOrderMeal2(OrderMealModel2 orderMeal) throws Exception {
		setPrinter(0, 0, 0);

		setPrinter(10, 40);// 行距

		setPrinter(3, 8);
		setPrinter(3); // 换行
		setPrinter(3);
		setPrinter(3);

		setPrinter(2, 8);

		setPrinter(10, 0x0f);// 行距

		printSet(0, 1, 8, orderMeal.getShopname()+"\n");//直接打印shopname
		setPrinter(10, 35);//垂直方向 35dot
		setPrinter(3); // 换行
		setPrinter(10, 35);// 垂直方向 35dot
		setPrinter(6);

		if(orderMeal.getAddress()!=null){
			String address = orderMeal.getAddress();
			int flag=0;
			while(OrderMealConstant.getStrLengt(address)>26){
				String temp = address.substring(0, 13);
				address = address.substring(13,address.length());
				if (flag==0) {
					printSet(0, 0, 0, "地址："+ temp+"\n");
					flag=1;
				} else {
					printSet(0, 0, 0, "      "+ temp + "\n");
				}

			}
			if(address.length()>0){
				if (flag==0) {
					printSet(0, 0, 0, "地址："+address+"\n");
				} else {
					printSet(0, 0, 0, "      "+address+"\n");
				}
			}
		}
		if(orderMeal.getTel()!=null){
			printSet(0, 0, 0, "电话："+orderMeal.getTel()+"\n");
		}
		if(orderMeal.getTime()!=null){
			printSet(0, 0, 0, "时间："+orderMeal.getTime()+"\n");
		}
		printSet(0, 0, 0, "台号："+orderMeal.getDeskno()+OrderMealConstant.getLeftNum(16, "台号："+orderMeal.getDeskno(), "服务员："+orderMeal.getServicename())+"服务员："+orderMeal.getServicename()+"\n");
		printSet(0, 0, 0, "单号："+orderMeal.getOrderid()+OrderMealConstant.getLeftNum(16, "单号："+orderMeal.getOrderid(), "客数："+orderMeal.getCostomnum())+"客数："+orderMeal.getCostomnum()+"\n");
		printSet(0, 0, 0, "品名                数量    金额\n");
		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		for(int j=0; j<orderMeal.getAllmenu().size(); j++){
			String proName = orderMeal.getAllmenu().get(j).getName();
			int flag=0;
			while(OrderMealConstant.getStrLengt(proName)>16){
				String temp = proName.substring(0, 8);
				proName = proName.substring(8,proName.length());
				if(flag==0){
					printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+OrderMealConstant.getNumFormat(3, orderMeal.getAllmenu().get(j).getNum())+OrderMealConstant.getNumFormat(4, orderMeal.getAllmenu().get(j).getAmount())+"\n");
					flag=1;
				}else{
					printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+"\n");
				}
			}
			if (proName.length() > 0) {
				if(flag==0){
					printSet(0, 0, 0, proName+OrderMealConstant.getForNum(9, proName)+OrderMealConstant.getNumFormat(3, orderMeal.getAllmenu().get(j).getNum())+OrderMealConstant.getNumFormat(4, orderMeal.getAllmenu().get(j).getAmount())+"\n");
				}else{
					printSet(0, 0, 0, proName+"\n");
				}
			}
			if(orderMeal.getAllmenu().get(j).getRemark() != null && orderMeal.getAllmenu().get(j).getRemark().length()>0){
				printSet(0, 0, 0, "("+orderMeal.getAllmenu().get(j).getRemark()+")\n");
			}
		}
		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		// Here the total depends only on a non-null amount, not on the order type.
		if(orderMeal.getTotalamount()!=null){
			printSet(0, 0, 8, "总计"+OrderMealConstant.getForNum(9, "总计")+OrderMealConstant.getNumFormat(3,"")+OrderMealConstant.getNumFormat(4, orderMeal.getTotalamount())+"\n");
		}
		setPrinter(3);
		printSet(0, 0, 0, orderMeal.getRemark());
		for (int i = 0; i < 6; i++) {
			setPrinter(3);
		}
		// 换行切纸操作
		setPrinter(6, 0x00);

	}

	/**
	 * Prints only the desk at index, while the header, type check and total come from the order
	 * itself. An index out of range fails at get(index) with IndexOutOfBoundsException after the
	 * header lines have already been sent.
	 */
	public void sendOrderMeal2(OrderMealModel2 orderMeal, int index) throws Exception {
		setPrinter(2, 8);
		setPrinter(10, 0x0f);// 行距
		printSet(0, 1, 8, orderMeal.getShopname()+"\n");
		setPrinter(10, 35);
		setPrinter(3);

		setPrinter(10, 35);// 行距
		setPrinter(6);
		printSet(0, 0, 0, "时间："+orderMeal.getTime()+"\n");
		printSet(0, 0, 0, "台号："+orderMeal.getDeskno()+OrderMealConstant.getLeftNum(16, "台号："+orderMeal.getDeskno(), "服务员："+orderMeal.getServicename())+"服务员："+orderMeal.getServicename()+"\n");
		printSet(0, 0, 0, "单号："+orderMeal.getOrderid()+OrderMealConstant.getLeftNum(16, "单号："+orderMeal.getOrderid(), "客数："+orderMeal.getCostomnum())+"客数："+orderMeal.getCostomnum()+"\n");
		printSet(0, 0, 0, "品名                数量    金额\n");
		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		for(int j=0; j<orderMeal.getDeskList().get(index).getMenulist().size(); j++){
			String proName = orderMeal.getDeskList().get(index).getMenulist().get(j).getName();
			int flag=0;
			while(OrderMealConstant.getStrLengt(proName)>16){
				String temp = proName.substring(0, 8);
				proName = proName.substring(8,proName.length());
				if(flag==0){
					printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+OrderMealConstant.getNumFormat(3, orderMeal.getDeskList().get(index).getMenulist().get(j).getNum())+OrderMealConstant.getNumFormat(4, orderMeal.getDeskList().get(index).getMenulist().get(j).getAmount())+"\n");
					flag=1;
				}else{
					printSet(0, 0, 0, temp+OrderMealConstant.getForNum(9, temp)+"\n");
				}
			}
			if (proName.length() > 0) {
				if(flag==0){
					printSet(0, 0, 0, proName+OrderMealConstant.getForNum(9, proName)+OrderMealConstant.getNumFormat(3, orderMeal.getDeskList().get(index).getMenulist().get(j).getNum())+OrderMealConstant.getNumFormat(4, orderMeal.getDeskList().get(index).getMenulist().get(j).getAmount())+"\n");
				}else{
					printSet(0, 0, 0, proName+"\n");
				}
			}
			if(orderMeal.getDeskList().get(index).getMenulist().get(j).getRemark() != null && orderMeal.getDeskList().get(index).getMenulist().get(j).getRemark().length()>0){
				printSet(0, 0, 0, "("+orderMeal.getDeskList().get(index).getMenulist().get(j).getRemark()+")\n");
			}
		}
		printSet(0, 0, 0, OrderMealConstant.getHH()+"\n");
		if(!"1".equals(orderMeal.getType())){
			printSet(0, 0, 8, "总计"+OrderMealConstant.getForNum(9, "总计")+OrderMealConstant.getNumFormat(3,"")+OrderMealConstant.getNumFormat(4, orderMeal.getTotalamount())+"\n");
		}
		setPrinter(3);
		printSet(0, 0, 0, orderMeal.getRemark());
		for (int i = 0; i < 4; i++) {
			setPrinter(3);
		}
		// 换行切纸操作
		setPrinter(6, 0x00);
		if (sendHandler != null) {
			sendHandler.sendEmptyMessage(PRINT_SUCCESS);
		}
	}


	/**
	 * 打印图片
	 * @param context
	 * @throws Exception
	 */
	public  void sendPrintImg(Context context,byte[] data) throws Exception {

		 // Rasterises the bitmap of the R.drawable.ic_launcher resource in bands of 24 dot rows,
		 // sending one header per band and then three bytes per column.
		 setPrinter(10,0x00);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.ic_launcher);
		// The cast requires the resource to be a BitmapDrawable; any other drawable fails here
		// with ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();

		// The last two header bytes give the bitmap width, low byte first, so a width of 300
		// becomes 44 and 1.
		byte[] bytesImg = new byte[5];  //定义byte型 命名字节图片
		bytesImg[0] = 0x1B;  //ESC * 图形指令
		bytesImg[1] = 0x2A;
		bytesImg[2] = 0x21;  //数据定义
		bytesImg[3] = (byte) (bitmap.getWidth() % 256);  //W横实际线的点数
		bytesImg[4] = (byte) (bitmap.getWidth() / 256);  //W横实际线的点数
		byte[] value = new byte[3]; //定义一个3个字节  命名value
		// height + 1 bands are sent. A 48-row bitmap gives 3 bands, the last one blank, while a
		// 50-row bitmap gives 3 with rows 48 and 49 in the last.
		int height = bitmap.getHeight() / 24;
		for (int y = 0; y < height + 1; y++) {
			sendMessage(bytesImg); //发送字节
			for (int x = 0; x < bitmap.getWidth(); x++) {  //循环打印
				for (int k = 0; k < 24; k++) {
					int i = y * 24 + k;
					if (i >= bitmap.getHeight()) {  //超出图片高度，跳出循环
						break;
					}
					if (isPrint(bitmap.getPixel(x, i))) {
						// Row k of the band sets bit 7 - (k % 8) of byte k / 8, so k = 0 is the
						// top bit of the first byte and k = 23 the lowest bit of the third. Each
						// bit is added at most once per column, so += behaves like OR.
						value[k / 8] += (byte) (128 >> (k % 8));
					}
				}
				// The same three-byte array is reused for every column, so it must be zeroed after
				// each send or bits would leak into the next column.
				sendMessage(value);
				value[0] = 0; // n重新赋值为0
				value[1] = 0;  // n重新赋值为0
				value[2] = 0;  // n重新赋值为0
			}
			setPrinter(3);
		}
		// After the raster, kind 10 is sent again with 0x21 instead of the 0x00 used for the
		// bands.
		setPrinter(10, 0x21);
		setPrinter(3);
	}

	/**
	 * Maps kind to a fixed command sequence and sends it. The write result is ignored and true is
	 * returned regardless, and kinds 0 and 9 send the same bytes.
	 */
	public boolean setPrinter(int kind) {
		byte[] value = null;
		switch (kind) {
			case 0:
			case 9:
				value = new byte[] { 0x1b, 0x40 };
				break;
			case 1:
				value = new byte[] { 0x1d, 0x0c };
				break;
			case 2:
				value = new byte[] { 0x0c };
				break;
			case 3:
				value = new byte[] { 0x0a };
				break;
			case 4:
				value = new byte[] { 0x0d };
				break;
			case 5:
				value = new byte[] { 0x09 };
				break;
			case 6:
				value = new byte[] { 0x1b, 0x32 };
				break;
			case 7:
				value = new byte[] { 0x1b, 0x70, 0x00, 0x64, 0x64 };
				break;
			case 8:
				value = new byte[] { 0x1b, 0x30 };
				break;
			case 10:
				value = new byte[] { 0x1b, 0x70, 0x00, (byte) 0xff,
						(byte) 0xff };
				break;
			case 11:
				value = new byte[] { 0x1b, 0x4a, (byte) 0xff };
				break;
		}
		sendMessage(value);
		return true;
	}

	/**
	 * 发送带一个参数的打印机指令
	 *
	 * @param kind
	 *            指令类型，88 为打印机状态查询
	 * @return
	 * @throws Exception 未连线时
	 */
	public boolean setPrinter(int kind, int value) throws Exception {
		// Builds a three-byte command from the two-byte prefix chosen by kind plus value truncated
		// to one byte, so 0x1ff is sent as 0xff.
		byte[] cmd = new byte[3];
		switch (kind) {
			case 88:
				cmd[0] = 0x10;
				cmd[1] = 0x04;
				break;
			case 0:
				cmd[0] = 0x1b;
				cmd[1] = 0x4a;
				break;
			case 1:
				cmd[0] = 0x1b;
				cmd[1] = 0x64;
				break;
			case 2:
				cmd[0] = 0x1b;
				cmd[1] = 0x21;
				break;
			case 3:
				cmd[0] = 0x1c;
				cmd[1] = 0x21;
				break;
			case 4:
				cmd[0] = 0x1b;
				cmd[1] = 0x57;
				break;
			case 5:
				cmd[0] = 0x1b;
				cmd[1] = 0x2d;
				break;
			case 6:
				cmd[0] = 0x1d;
				cmd[1] = 0x56;
				break;
			case 7:
				cmd[0] = 0x1b;
				cmd[1] = 0x4b;
				break;
			case 10:
				cmd[0] = 0x1b;
				cmd[1] = 0x33;
				break;
			case 11:
				cmd[0] = 0x1b;
				cmd[1] = 0x45;
				break;
			case 12:
				cmd[0] = 0x1b;
				cmd[1] = 0x61;
				break;
			case 13:
				cmd[0] = 0x1d;
				cmd[1] = 0x21;
				break;
		}
		cmd[2] = (byte) value;
		int f_nRet = sendMessage(cmd);

		// Only the -1 not-connected result becomes an exception with an empty message, and any
		// other write result counts as success.
		if (f_nRet == -1) {
			throw new Exception("");
		}
		return true;
	}

	public boolean setPrinter(int kind, int value1, int value2)
			throws Exception {
		// This four-byte form carries two value bytes, only kind 0 has a prefix, and it signals
		// failure the same way as the two-argument form.
		byte[] cmd = new byte[4];
		switch (kind) {
			case 0:
				cmd[0] = 0x1d;
				cmd[1] = 0x50;
				break;
		}
		cmd[2] = (byte) value1;
		cmd[3] = (byte) value2;
		int f_nRet = sendMessage(cmd);

		if (f_nRet == -1) {
			throw new Exception("");
		}
		return true;
	}
}
