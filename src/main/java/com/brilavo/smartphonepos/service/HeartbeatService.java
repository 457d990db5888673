/*
 * A started Android service that stays in the foreground, schedules repeating heartbeat and
 * location timer tasks, turns order messages from the server into notifications with vibration, a
 * ringtone or a spoken amount, and reports the shop location. onCreate wires five network
 * notifiers to the main-thread handler, takes a partial wake lock, restores the set of
 * already-notified order numbers from "pushOrderList", starts the timers and creates the
 * notification channel. Order data reaches either handleHeartMessage, which parses a server Model,
 * or notifyOrders, which takes an already parsed OrderMessageModel. Both share orderList,
 * msgIdList, speakQueue and the isSpeaking flag. Tapping an order notification restarts this
 * service with an OrderItem of use type 2, and onStartCommand then opens the trade record screen
 * and calls markMessageRead.
 */
package com.brilavo.smartphonepos.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.model.MessageModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.model.OrderMessageModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.record.TradeRecordActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as a started, sticky foreground service; the timer tasks, handler and speech helpers get
 * this instance through their constructors and work on its fields.
 */
public class HeartbeatService extends Service {
	int heartbeatCounter;
	/**
	 * Only written to the log in handleHeartMessage.
	 */
	boolean isReceiving;
	int retryCount;
	private Timer heartbeatTimer;
	Handler mHandler;
	/**
	 * Texts to be spoken; handleHeartMessage and notifyOrders append to it right before calling
	 * doSpeakTask.
	 */
	List<String> speakQueue;
	/**
	 * Message or order ids whose amount was already queued for speech; kept in memory only, so it
	 * starts empty again after the service is recreated.
	 */
	private Map<String, Boolean> msgIdList;
	/**
	 * Order numbers that already produced a notification; loaded from "pushOrderList" in onCreate
	 * and written back in full after each new notification.
	 */
	private Map<String, Boolean> orderList;
	/**
	 * Defaults to 2, is replaced by "fence_type" from a type 5 message and is sent by both request
	 * formats in reportLocation.
	 */
	int fenceType;
	NetLoginNotifier taskHelper;
	private NetPingNotifier messageCallback;
	private NetAuthNotifier readCallback;
	private NetTimeoutNotifier locationCallback;
	NetDownloadNotifier fenceHelper;
	int locationRetryCount;
	/**
	 * When false, requestMessages adds read_status "0" to its payload.
	 */
	boolean includeRead;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Guard for doSpeakTask; while true, further calls start no new speech thread.
	 */
	boolean isSpeaking;
	/**
	 * Set to true just before reportLocation runs for a server-requested location.
	 */
	boolean locationPending;
	/**
	 * Zero means the app icon has not been looked up yet; onStartCommand and applyIcon fill it in
	 * on first use.
	 */
	private int smallIconRes;
	private String appLabel;
	/**
	 * Posted 30 seconds after a speech thread starts.
	 */
	Runnable speakTimeoutTask;

	public HeartbeatService(){
		// The handler uses the main looper, so anything posted to it, including speakTimeoutTask,
		// runs on the main thread.
		mHandler = new HeartbeatHandler(this, Looper.getMainLooper());
		isSpeaking = false;
		speakTimeoutTask = new SpeakTimeoutTask(this);
		retryCount = 0;
		smallIconRes = 0;

		speakQueue = new ArrayList<String>();
		speakQueue.clear();
		msgIdList = new HashMap<String, Boolean>();
		msgIdList.clear();
		orderList = new HashMap<String, Boolean>();
		orderList.clear();
		// Default fence type until a type 5 message supplies another one.
		fenceType = 2;
		locationRetryCount = 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		// All five notifiers share the tag and mHandler, so their replies arrive on the main
		// thread.
		fenceHelper = new NetDownloadNotifier(getApplicationContext(), "HeartbeatService", mHandler);
		messageCallback = new NetPingNotifier(getApplicationContext(), "HeartbeatService", mHandler);
		readCallback = new NetAuthNotifier(getApplicationContext(), "HeartbeatService", mHandler);
		taskHelper = new NetLoginNotifier(getApplicationContext(), "HeartbeatService", mHandler);
		locationCallback = new NetTimeoutNotifier(getApplicationContext(), "HeartbeatService", mHandler);
		
		// The partial wake lock keeps the CPU running with the screen off until onDestroy releases
		// it.
		acquireWakeLock(this);

		//读取push单号
		SecurePrefs sharedPref = new SecurePrefs(this, "sharedpreferencesName");
		String orderListJson = sharedPref.getString("pushOrderList", "");
		if(orderListJson.length()>0){
			try {
				// The stored text is a JSON object of order number to boolean; if it fails to
				// parse, orderList stays the empty map made in the constructor.
				Type type = new BooleanMapToken(this).getType();
				orderList = AppData.gson.fromJson(orderListJson, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only reads happen here, so the store is released right away.
		sharedPref.release();
		// Both tasks are scheduled with no delay, so they begin as soon as the service is created.
		startTimers();
		// The channel is needed before notifications that name "trademsgchannel" can show on API
		// 26 and later.
		createChannel();

		Logger.logInfo("heartbeatStart", "");
	}

	@Override
	public void onDestroy() {
		// Both tasks share this one Timer, so a single cancel stops the heartbeat and the location
		// task.
		if(heartbeatTimer!=null)heartbeatTimer.cancel();
		try{
			releaseWakeLock();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Passing true also removes the ongoing notification set in onStartCommand.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logInfo("heartbeat", "onClick");
		// A sticky restart delivers a null intent, and a plain start has no extras; only a tapped
		// order notification carries the OrderItem extra.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				OrderItem it = (OrderItem) bundle.getSerializable("item");
				Logger.logInfo("heartCmd", "" + it.getUseType());
				// Use type 2 is the value both order notification paths put into their
				// PendingIntent.
				if (it.getUseType() == 2) {
					Intent mainAct = new Intent(this, TradeRecordActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
					// service context.
					mainAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainAct.putExtra("type", 2);
					startActivity(mainAct);
					String MsgId = bundle.getString("msg_id");
					Logger.logInfo("this msg_id is", MsgId);
					// The value is the raw msg_id from handleHeartMessage or the shortened numeric
					// id from notifyOrders, depending on which path built the notification.
					markMessageRead(MsgId);
				}
			}
		}
		// 生成一个通知
		NotificationCompat.Builder mBuilder_ = null;
		// API 26 and later need a channel id; older builders take none.
		if (Build.VERSION.SDK_INT >= 26) {
			mBuilder_ = new NotificationCompat.Builder(this, "trademsgchannel");
		} else {
            mBuilder_ = new NotificationCompat.Builder(this);
		}
		
		// The app icon and label are looked up once; later calls reuse smallIconRes and appLabel.
		if(smallIconRes==0){
			ApplicationInfo pinfo = null;
			try {
				pinfo = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// the own package is always installed
			}
			smallIconRes = pinfo.icon;
			int applabelid = pinfo.labelRes;
			appLabel = getResources().getString(applabelid);
		}
		
		// The ongoing notification shows the app label followed by a running-service text.
		RemoteViews rView= new RemoteViews(getPackageName(),R.layout.notify_msg_title);
		rView.setTextViewText(R.id.textView1, appLabel+"通知服务运行中");
		applyIcon(mBuilder_, rView);
		mBuilder_.setContent(rView);
		
		Notification mNotification = mBuilder_.build();
		// The id is fixed, so each onStartCommand replaces the same foreground notification
		// instead of adding one.
		startForeground(2131232174, mNotification);
		// START_STICKY lets the system recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	//  接收信号并解析
	@SuppressLint("NewApi")
	void handleHeartMessage(Model model){
		// PayUtils.buildResponse turns the model into JSON text; if it throws, dataJson is null
		// and the method returns without work.
		String dataJson;
		try {
			dataJson = PayUtils.buildResponse(this, model);
		} catch (Exception e) {
			e.printStackTrace();
			dataJson = null;
		}
		try {
			if(dataJson==null)return;
			// In non-release builds the raw JSON is also written to a log file.
			if(!AppData.isRelease)ImageFileUtil.writeLog("heartMessagedataJson", "heartMessagedataJson:"+dataJson);
			LogUtil2.log(HeartbeatService.this,"heartMessagedataJson:"+dataJson);
			LogUtil2.log(HeartbeatService.this,"heartMessagedataJson:recvData_isChecking:"+isReceiving);
			MessageModel msgModel = AppData.gson.fromJson(dataJson, MessageModel.class);
			List<MessageModel.Message> msgList = msgModel.getList();
			// The list is walked from its last entry to its first, so the last message is handled
			// first.
			for(int i = msgList.size()-1;i>=0;i--) {
				MessageModel.Message msg = msgList.get(i);
				// A non-numeric msg_type throws, and the outer catch then drops every message not
				// yet handled.
				int msg_type = Integer.parseInt(msg.getMsg_type());
				if(1 == msg_type || 2 == msg_type|| 3 == msg_type){
					// nothing to do for these message types
				}else if(4 == msg_type){//订单通知
					Logger.logInfo("heartMessagedataJson", "notifyOrder");
					Map<String, Object> contentMap = null;
					try {
						// The content field is itself a JSON object; if it fails to parse,
						// contentMap stays null and the message is skipped.
						contentMap = AppData.gson.fromJson(msg.getContent(), new HeartbeatObjectMapToken(this).getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(contentMap!=null&&contentMap.containsKey("type")){
						if("order".equals(contentMap.get("type").toString())){
							NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							NotificationCompat.Builder mBuilder_ = null;
							if (Build.VERSION.SDK_INT >= 26) {
								mBuilder_ = new NotificationCompat.Builder(HeartbeatService.this, "trademsgchannel");
							} else {
								mBuilder_ = new NotificationCompat.Builder(HeartbeatService.this);
							}
							// A missing ord_no leaves an empty string, which skips the repeat
							// check and fails the leading "9" test, so no notification is made.
							String orderNo = "";
							if(contentMap.containsKey("ord_no")){
								orderNo = contentMap.get("ord_no").toString();
							}
							SecureRandom srand = new SecureRandom();
							// Fallback id that mixes the clock with a random value from 0 to 9999,
							// used when msg_id is missing or not numeric.
							int MsgId = (int) System.currentTimeMillis()/1000+srand.nextInt(10000);
							try {
								if(msg.getMsg_id()!=null){
									// Only the last nine characters are parsed so the value fits
									// in an int: "12345678901234" becomes 678901234. The result is
									// both the notification id and the PendingIntent request code.
									MsgId = Integer.parseInt((msg.getMsg_id().length()>9)?msg.getMsg_id().substring(msg.getMsg_id().length()-9, msg.getMsg_id().length()):msg.getMsg_id()); 
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							if(!AppData.isRelease){
								Logger.logInfo("heard msg_id", MsgId+"");
								ImageFileUtil.writeLog("", "heard msg_id:"+MsgId+"  "+AppData.gson.toJson(msg)+"   ord_no:"+orderNo);
							}
							
							if(orderNo.length()>0){
								// An order number already in orderList skips this message and
								// moves on to the next one in the list.
								if(orderList.containsKey(orderNo)&&orderList.get(orderNo)==true){
									if(!AppData.isRelease)ImageFileUtil.writeLog("", "heard orderNo:"+orderNo+" is already send");
									continue;
								}
							}
							LogUtil2.log(HeartbeatService.this, "heart_msg_id:"+MsgId+"_"+AppData.gson.toJson(msg));
							// Only order numbers starting with "9" are notified, and only when
							// status is absent or "1".
							if (orderNo.startsWith("9") && ((!contentMap.containsKey("status")) || ("1".equals(contentMap.get("status").toString())))) {
								boolean isNeedNotify = true;
								// When a cut-off time is set and the message has a send time,
								// messages sent before the cut-off are not notified.
								if(AppData.notifyAfterTime!=0 && msg.getSend_time()!=null){
									String _format = "yyyy-MM-dd HH:mm:ss";
									// A ten-character send time holds only the date, so it is
									// parsed with the date pattern.
									if(msg.getSend_time().length()==10){
										_format = "yyyy-MM-dd";
									}
									if(!AppData.isRelease)ImageFileUtil.writeLog("checkTime", "msgTime:"+ScreenUtil.parseTimeMillis(msg.getSend_time(), _format)+"  sysTime:"+AppData.notifyAfterTime);
									LogUtil2.log(HeartbeatService.this, "heartbeat checkTime:msgTime"+ScreenUtil.parseTimeMillis(msg.getSend_time(), _format)+"  sysTime:"+AppData.notifyAfterTime);
									isNeedNotify = ScreenUtil.parseTimeMillis(msg.getSend_time(), _format)>=AppData.notifyAfterTime;
								}
								if(isNeedNotify){
									// This shop check only writes a log entry; unlike
									// notifyOrders, a different shop number does not skip the
									// message.
									if (AppData.getInstance().userInfo != null) {
		                                if ((AppData.getInstance().userInfo.getShop_no() != null) && (msg.getMsg_to()!=null)) {
		                                    if(!AppData.isRelease)ImageFileUtil.writeLog("checkShopNo", "shopNo:" + AppData.getInstance().userInfo.getShop_no()+"  msgTo:" + msg.getMsg_to());
		                                }
		                            }
		                            // The intent targets this service, so tapping the notification
		                            // runs onStartCommand with the bundle below.
		                            Intent mainAct = new Intent(this, HeartbeatService.class);
		                            ///////////////////////////////////////////////
		    	                    //add 参数
		    	                    Bundle bundle = new Bundle();
		    	                    //will be used to inidcate which function to invoke in onStartCommond() of HeartbeatService.java
		    	                    OrderItem oi = new OrderItem();
		    	                    oi.setUseType(2);
		    	                    bundle.putSerializable("item",oi);
		    	                    if(!AppData.isRelease){
		    	                    	Logger.logInfo("setMessageId", msg.getMsg_id());
		    	                    	ImageFileUtil.writeLog("", "setMessageId"+msg.getMsg_id());
		    	                    }
		    	                    LogUtil2.log(HeartbeatService.this,"setMessageId:"+msg.getMsg_id());
		    	                    if(msg.getMsg_id()!=null){
		    	                    	// The extra holds the raw msg_id, not the numeric,
		    	                    	// possibly shortened MsgId. When the notification is tapped,
		    	                    	// onStartCommand passes this value to markMessageRead.
		    	                    	bundle.putString("msg_id", msg.getMsg_id());
		    	                    }
		    	                    //将Bundle放入intent
		    	                    mainAct.putExtras(bundle);
		                            // FLAG_UPDATE_CURRENT with MsgId as request code gives each id
		                            // its own PendingIntent; a repeated id replaces the extras of
		                            // the earlier one.
		                            PendingIntent pendingIntent = PendingIntent.getService(this, MsgId, mainAct, PendingIntent.FLAG_UPDATE_CURRENT);
		                            RemoteViews rView= new RemoteViews(getPackageName(),R.layout.notify_msg_title);
		                            // Amounts arrive in hundredths: "12345" shows as 123.45.
		                            rView.setTextViewText(R.id.textView1, String.format("您有一笔金额为%.2f交易订单", Double.parseDouble(contentMap.get("amount").toString())/100d));
		                            applyIcon(mBuilder_, rView);
									mBuilder_.setContent(rView);
									
									mBuilder_.setContentIntent(pendingIntent);

		                            mBuilder_.setAutoCancel(true);
									// Maximum priority lets pre-API-26 systems show the
									// notification prominently.
									mBuilder_.setPriority(Notification.PRIORITY_MAX);
		                            Notification android23_notif = mBuilder_.build();
			                        // The expanded layout is attached only on API 16 and later.
			                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			        RemoteViews rViewBig= new RemoteViews(getPackageName(),R.layout.notify_msg_title_expand);
			        			        android23_notif.bigContentView = rViewBig;
			        			        
			        			        applyIcon(mBuilder_, rViewBig);
										
										// With discountFlavor the headline shows amount plus
										// discount_amount: 900 and 100 give 10.00; a parse failure
										// keeps the plain amount.
										String amtStr = String.format("您有一笔金额为%.2f交易订单", Double.parseDouble(contentMap.get("amount").toString())/100d);
										if(AppData.discountFlavor && 
												contentMap.containsKey("discount_amount") && 
												contentMap.get("discount_amount")!=null){
											try {
												amtStr = String.format("您有一笔金额为%.2f交易订单", (Double.parseDouble(contentMap.get("amount").toString())+
														Double.parseDouble(contentMap.get("discount_amount").toString()))/100d);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										rViewBig.setTextViewText(R.id.textViewMain, amtStr);
										
										// The detail line shows the paid amount and, when
										// discount_amount is above zero, the discount as well: 900
										// and 100 give a paid 9.00 with 1.00 off.
										amtStr = String.format("金额：%.2f元", Double.parseDouble(contentMap.get("amount").toString())/100d);
										if(AppData.discountFlavor && 
												contentMap.containsKey("amount") && 
												contentMap.containsKey("discount_amount") && 
												contentMap.get("discount_amount")!=null){
											try {
												if(Double.parseDouble(contentMap.get("discount_amount").toString())>0){
													amtStr = String.format("实付金额：%.2f元", Double.parseDouble(contentMap.get("amount").toString())/100d)+
															String.format("（已优惠：%.2f元）", Double.parseDouble(contentMap.get("discount_amount").toString())/100d);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if(contentMap.containsKey("amount")){
			        			        	rViewBig.setTextViewText(R.id.textView1, amtStr);
			        			        }

			        			        if(contentMap.containsKey("ord_no")){
			        			        	rViewBig.setTextViewText(R.id.textView2, "订单号："+contentMap.get("ord_no").toString());
			        			        }
			        			        rViewBig.setTextViewText(R.id.textView3, "交易时间："+msg.getSend_time());
			                        }

		                            // The screen is woken before the notification is posted.
		                            ScreenUtil.wakeScreen(this);
		                            // MsgId is the notification id, so a new message with the same
		                            // id replaces the shown one.
		                            mNotificationManager.notify(MsgId, android23_notif);
		                            SecurePrefs sharedPref = new SecurePrefs(HeartbeatService.this, "sharedpreferencesName");
		                            // The whole map is written back so the next onCreate can
		                            // restore it.
		                            if(orderNo.length()>0){
		                            	orderList.put(orderNo, true);
		                            	sharedPref.putString("pushOrderList", AppData.gson.toJson(orderList));
		                            }
		                            // Vibration is on unless the user has switched it off.
		                            if(sharedPref.getBoolean("vibrateSwitch", true)){
		    							//设置震动
		    							Vibrator vibrator = (Vibrator)HeartbeatService.this.getSystemService(HeartbeatService.this.VIBRATOR_SERVICE);
		    							// Wait 10 ms, vibrate 1000 ms, wait 10 ms, vibrate 1000
		    							// ms; a repeat index of -1 plays it once, and cancel first
		    							// stops any vibration still running.
		    							long[] pattern = {10, 1000, 10, 1000}; 
		    							if(vibrator.hasVibrator()) {
		    			                    vibrator.cancel();
		    			                    vibrator.vibrate(pattern,-1);
		    				            }
		    						}
		                            // Speech is off by default; when it is on, the ringtone branch
		                            // below is skipped.
		                            if(sharedPref.getBoolean("voiceSpeechSwith", false)){
		                            	if(contentMap.containsKey("amount")){
		                            		ImageFileUtil.writeLog("", !AppData.isRelease?"码上收播报":"码上收播报:msg_id:"+msg.getMsg_id()+"  amt:"+contentMap.get("amount").toString());
		                            		LogUtil2.log(HeartbeatService.this, "码上收播报:msg_id:"+msg.getMsg_id()+"  amt:"+contentMap.get("amount").toString());
		        							// Each msg_id is spoken at most once while this
		        							// service instance lives.
		        							if(!msgIdList.containsKey(msg.getMsg_id())){
		        								ImageFileUtil.writeLog("", "码上收播报:put in:"+msg.getMsg_id()+"  amt:"+contentMap.get("amount").toString());
		        								LogUtil2.log(HeartbeatService.this, "码上收播报:put in:"+msg.getMsg_id()+"  amt:"+contentMap.get("amount").toString());
		        								msgIdList.put(msg.getMsg_id(), true);
		        								// Trailing zeros are trimmed for speech: "12.00"
		        								// becomes "12", "12.50" becomes "12.5", "12.34"
		        								// stays.
		        								String amtfinal = String.format("%.2f", Double.parseDouble(contentMap.get("amount").toString())/100d);
		        								if(amtfinal!=null&&amtfinal.length()>0){
		        									if(amtfinal.indexOf(".00")!=-1){
		        										amtfinal = amtfinal.replace(".00", "");
		        									}else if(amtfinal.lastIndexOf("0")==amtfinal.length()-1){
		        										amtfinal = amtfinal.substring(0, amtfinal.length()-1);
		        									}
		        								}
		        								StringBuilder playStr = new StringBuilder();
		        								playStr.append("您已收款");
		        								playStr.append(amtfinal);
		        								playStr.append("元");
		        								// With discountFlavor and a discount above zero, the
		        								// discount is spoken after the amount, trimmed the
		        								// same way.
		        								if(AppData.discountFlavor && 
		        										contentMap.containsKey("discount_amount") && 
		        	    										contentMap.get("discount_amount")!=null){
		        									try {
		        										if(Double.valueOf(contentMap.get("discount_amount").toString())>0){
			        										String amtYhStr = String.format("%.2f", Double.parseDouble(contentMap.get("discount_amount").toString())/100d);
			        										if(amtYhStr!=null&&amtYhStr.length()>0){
			        											if(amtYhStr.indexOf(".00")!=-1){
			        												amtYhStr = amtYhStr.replace(".00", "");
			        											}else if(amtYhStr.lastIndexOf("0")==amtYhStr.length()-1){
			        												amtYhStr = amtYhStr.substring(0, amtYhStr.length()-1);
			        											}
			        										}
		        											playStr.append("优惠金额");
		        											playStr.append(amtYhStr);
		        											playStr.append("元");
		        										}
		        	    									} catch (Exception e) {
		        	    										e.printStackTrace();
		        	    									}
		        	    								}
		        								// The text is queued first; doSpeakTask starts a
		        								// speech thread only if none is running.
		        								speakQueue.add(playStr.toString());
		        								doSpeakTask();
		        								
		        								playStr.delete(0, playStr.length());
		        							}
		                            	}
		                            }
		                          	else if(sharedPref.getBoolean("voiceSwitch", true)){
		    							//播放通知声音
		    							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		    							r.play();
		    						}
					                  
	                                }
							}
						}
					}
				}else if(5 == msg_type){
					// A type 5 message asks for the location; tracking is started before the fence
					// type is read.
					AppData.getInstance().startLocation();
					Map<String, Object> _params = null;
					try {
						_params = AppData.gson.fromJson(msg.getContent(), new HeartbeatObjectMapToken(this).getType());
					} catch (com.google.gson.JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(_params!=null&&_params.containsKey("fence_type")){
						try {
							// Gson reads JSON numbers into Object maps as Double, so 2 arrives as
							// 2.0 and is parsed and cast back to 2.
							fenceType = (int) Double.parseDouble(_params.get("fence_type").toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					if(!AppData.isRelease)Logger.logInfo("serverReqLocation", "currLocationTime:" + fenceType);
					// The flag is set before the report is built so later code can see that the
					// server asked for it.
					locationPending = true;
					reportLocation();
				}
			}

		} catch (Exception e) {
			if(!AppData.isRelease)ImageFileUtil.writeLog("", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Unlike handleHeartMessage, orders here are filtered by shop number and have no time or
	 * status check, and sound and speech can both run for one order.
	 */
	void notifyOrders(OrderMessageModel orderModel) {
		if(orderModel.getData().getOrder().size()>0){
			for(OrderMessageModel.DataBean.OrderBean order : orderModel.getData().getOrder()){
				if(order==null)continue;
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	            NotificationCompat.Builder mBuilder = Build.VERSION.SDK_INT >= 26 ? new NotificationCompat.Builder(this, "trademsgchannel") : new NotificationCompat.Builder(this);
	            // Small icon picked by flavor flag in the same order as applyIcon, except that the
	            // last case uses ic_launcher instead of the app icon.
	            if(AppData.discountFlavor) {
					mBuilder.setSmallIcon(R.drawable.icon_sxnx);
				}else if(AppData.altIconFlavor) {
					mBuilder.setSmallIcon(R.drawable.icon_hnsx);
				}else if(AppData.altLogoFlavor){
					mBuilder.setSmallIcon(R.drawable.logo_gzbank);
				}else if(!AppData.sharedLogoFlavor && !AppData.sharedLogoQuickFlavor){
					if(AppData.signedFenceFlavor){
						mBuilder.setSmallIcon(R.drawable.logo_srbank);
					}else if(AppData.midIntervalFlavor){
						mBuilder.setSmallIcon(R.drawable.icon_bou_logo);
					}else if(AppData.quickIntervalFlavor){
						mBuilder.setSmallIcon(R.drawable.logo_xrcb);
					}else{
						mBuilder.setSmallIcon(R.drawable.ic_launcher);
					}
				}else{
					mBuilder.setSmallIcon(R.drawable.logo_cmb);
				}
	            
	            String orderNo = order.getOrd_no();
	            Random r = new Random();
				int MsgId = (int) System.currentTimeMillis()/1000+r.nextInt(10000);
				try {
					if(order.getOrd_id()!=null){
						// As in handleHeartMessage, only the last nine characters of ord_id are
						// parsed into the notification id.
						MsgId = Integer.parseInt((order.getOrd_id().length()>9)?order.getOrd_id().substring(order.getOrd_id().length()-9, order.getOrd_id().length()):order.getOrd_id()); 
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				
				if(!AppData.isRelease){
					Logger.logInfo("heard msg_id", MsgId+"");
					ImageFileUtil.writeLog("", "heard msg_id:"+MsgId+"  "+AppData.gson.toJson(order)+"   ord_no:"+orderNo);
				}
				
				if(orderNo.length()>0){
					if(orderList.containsKey(orderNo)&&orderList.get(orderNo)==true){
						if(!AppData.isRelease)ImageFileUtil.writeLog("", "heard orderNo:"+orderNo+" is already send");
						// A repeated order number skips only this order, so later orders in the
						// same batch are still handled in this call. The two checks below behave
						// the same way.
						continue;
					}
				}
				
				// only order numbers starting with 9 are notified, and only for the own shop
				if(orderNo.startsWith("9")){
					// The shop filter applies only when the user's shop number and the order's
					// shop number are both known; if either is missing the order is still
					// notified.
					if(AppData.getInstance().userInfo!=null && AppData.getInstance().userInfo.getShop_no()!=null && order.getOrd_shop_no()!=null){
						if(!AppData.isRelease)ImageFileUtil.writeLog("checkShopNo", "shopNo:"+AppData.getInstance().userInfo.getShop_no());
						if(!AppData.getInstance().userInfo.getShop_no().equals(order.getOrd_shop_no())){
							continue;
						}
					}
				}else{
					continue;
				}

				// Tapping the notification restarts this service, and onStartCommand handles use
				// type 2.
				Intent mainAct = new Intent(this, HeartbeatService.class);
				                    ///////////////////////////////////////////////
                                    //add 参数
                                    Bundle bundle = new Bundle();
                                    //will be used to inidcate which function to invoke in onStartCommond() of HeartbeatService.java
                                    OrderItem oi = new OrderItem();
                                    oi.setUseType(2);
                                    bundle.putSerializable("item",oi);
                                    if(!AppData.isRelease){
                                    	Logger.logInfo("setMessageId", order.getOrd_id());
                                    	ImageFileUtil.writeLog("", "setMessageId"+order.getOrd_id());
                                    }
                                    if(order.getOrd_id()!=null){
                                    	// Here the extra holds the numeric MsgId, not ord_id, so
                                    	// "12345678901234" reaches markMessageRead as "678901234".
                                    	bundle.putString("msg_id", MsgId + "");
                                    }
                                    //将Bundle放入intent
                                    mainAct.putExtras(bundle);
                                    ///////////////////////////////////////////////
                                    PendingIntent pendingIntent = PendingIntent.getService(this, MsgId, mainAct, PendingIntent.FLAG_UPDATE_CURRENT);

                                    RemoteViews rView= new RemoteViews(getPackageName(),R.layout.notify_msg_title);
                                    // ord_trade_amount is in hundredths, shown with two decimals.
                                    rView.setTextViewText(R.id.textView1, String.format("您有一笔金额为%.2f交易订单", Double.parseDouble(order.getOrd_trade_amount())/100d));
                                    if(AppData.discountFlavor) {
										rView.setImageViewResource(R.id.imageView1, R.drawable.icon_sxnx);
									}else if(AppData.altIconFlavor) {
										rView.setImageViewResource(R.id.imageView1, R.drawable.icon_hnsx);
									}else if(AppData.altLogoFlavor){
										rView.setImageViewResource(R.id.imageView1, R.drawable.logo_gzbank);
									}else if(!AppData.sharedLogoFlavor && !AppData.sharedLogoQuickFlavor){
										rView.setImageViewResource(R.id.imageView1, AppData.signedFenceFlavor ?R.drawable.logo_srbank:AppData.midIntervalFlavor?R.drawable.icon_bou_logo:AppData.quickIntervalFlavor?R.drawable.logo_xrcb:R.drawable.ic_launcher);
									}else{
										rView.setImageViewResource(R.id.imageView1, R.drawable.logo_cmb);
									}
                                    mBuilder.setContent(rView);
                                    mBuilder.setContentIntent(pendingIntent);

                                    // 自动消失
                                    mBuilder.setAutoCancel(true);

                                    Notification android23_notif = mBuilder.build();
			                        // On API 17 and later the expanded layout is attached with the
			                        // same flavor icon, the amount and the order number.
			                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			        			        RemoteViews rViewBig= new RemoteViews(getPackageName(),R.layout.notify_msg_title_expand);
			        			        android23_notif.bigContentView = rViewBig;
			        			        if(AppData.discountFlavor) {
			        			        	rViewBig.setImageViewResource(R.id.imageView1, R.drawable.icon_sxnx);
										}else if(AppData.altIconFlavor) {
											rViewBig.setImageViewResource(R.id.imageView1, R.drawable.icon_hnsx);
										}else if(AppData.altLogoFlavor){
											rViewBig.setImageViewResource(R.id.imageView1, R.drawable.logo_gzbank);
										}else{
											rViewBig.setImageViewResource(R.id.imageView1, !AppData.sharedLogoFlavor && !AppData.sharedLogoQuickFlavor ? (AppData.signedFenceFlavor ?R.drawable.logo_srbank:AppData.midIntervalFlavor?R.drawable.icon_bou_logo:AppData.quickIntervalFlavor?R.drawable.logo_xrcb:R.drawable.ic_launcher):R.drawable.logo_cmb);
										}
			        			        rViewBig.setTextViewText(R.id.textViewMain, String.format("您有一笔金额为%.2f交易订单", Double.parseDouble(order.getOrd_trade_amount())/100d));
			        			        
			        			        if(!TextUtils.isEmpty(order.getOrd_trade_amount())){
			        			        	rViewBig.setTextViewText(R.id.textView1, String.format("金额：%.2f元", Double.parseDouble(order.getOrd_trade_amount())/100d));
			        			        }
			        			        if(!TextUtils.isEmpty(order.getOrd_no())){
			        			        	rViewBig.setTextViewText(R.id.textView2, "订单号："+order.getOrd_no());
			        			        }
			                        }

                                    mNotificationManager.notify(MsgId, android23_notif);
                                    
                                    // The order number is recorded and written to "pushOrderList",
                                    // so a restart does not notify it again.
                                    orderList.put(orderNo, true);
		                            SecurePrefs sharedPref = new SecurePrefs(HeartbeatService.this, "sharedpreferencesName");
		                            sharedPref.putString("pushOrderList", AppData.gson.toJson(orderList));
		                            if(sharedPref.getBoolean("vibrateSwitch", true)){
		    							//设置震动
		    							Vibrator vibrator = (Vibrator)HeartbeatService.this.getSystemService(HeartbeatService.this.VIBRATOR_SERVICE);
		    							long[] pattern = {10, 1000, 10, 1000}; 
		    							if(vibrator!=null&&vibrator.hasVibrator()) {
		    			                    vibrator.cancel();
		    			                    vibrator.vibrate(pattern,-1);
		    				            }
		    						}
		                            // Sound and speech are separate checks here, so both can
		                            // happen for one order.
		                            if(sharedPref.getBoolean("voiceSwitch", true)){
		    							//播放通知声音
		    							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    							Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
		    							ringtone.play();
		    						}
		                            // Speech needs the switch on and a non-empty amount; msgIdList
		                            // is keyed by ord_id so each order is spoken once per service
		                            // instance.
		                            if(sharedPref.getBoolean("voiceSpeechSwith", false)&&!TextUtils.isEmpty(order.getOrd_trade_amount())){
			                            	ImageFileUtil.writeLog("", !AppData.isRelease?"码上收播报":"码上收播报:msg_id:"+order.getOrd_id()+"  amt:"+order.getOrd_trade_amount());
			        						if(!AppData.isRelease)ImageFileUtil.writeLog("", "码上收播报ok");
			        							if(!msgIdList.containsKey(order.getOrd_id())){
			        								ImageFileUtil.writeLog("", "码上收播报:put in:"+order.getOrd_id()+"  amt:"+order.getOrd_trade_amount());
			        								msgIdList.put(order.getOrd_id(), true);
			        								// Same trimming as in handleHeartMessage: "8.00"
			        								// becomes "8", "8.50" becomes "8.5".
			        								String amtfinal = String.format("%.2f", Double.parseDouble(order.getOrd_trade_amount())/100d);
			        								if(amtfinal!=null&&amtfinal.length()>0){
			        									if(amtfinal.indexOf(".00")!=-1){
			        										amtfinal = amtfinal.replace(".00", "");
			        									}else if(amtfinal.lastIndexOf("0")==amtfinal.length()-1){
			        										amtfinal = amtfinal.substring(0, amtfinal.length()-1);
			        									}
			        								}
			        								StringBuffer playStr = new StringBuffer();
			        								playStr.append("您已收款");
			        								playStr.append(amtfinal);
			        								playStr.append("元");
			        								// Only the amount is spoken here, with no discount
			        								// part.
			        								speakQueue.add(playStr.toString());
			        								doSpeakTask();
			        								
			        								playStr.delete(0, playStr.length());
			        							}
		                            }
							}
		}
	}

	/**
	 * Builds a signed, encrypted request for /message and hands it to TaskManager; the reply goes
	 * to messageCallback.
	 */
	void requestMessages(String location) {
		List<NameValuePair> params = ParamListFactory.create();

		try{
			Map<String, String> signMap = new HashMap<String, String>();
			// The token is signed as its own encoded parameter string.
			signMap.put("token", PrefsStore.getString(getApplicationContext(), "token", ""));
			String signParam = ParamEncoder.encode(signMap);
			
			Map<String, Object> object = new HashMap<String, Object>();
			String tmlToken = PrefsStore.getString(getApplicationContext(), "tml_token", "");
			// tml_token is sent only when one is stored.
			if(tmlToken.length()>0){
				object.put("tml_token",tmlToken);
			}
			if(!includeRead)object.put("read_status", "0");
			object.put("mixed", "0");
			String jsonString = ParamEncoder.encode(object);
			// The payload JSON is AES-encrypted with the stored aes_key and sent as "data".
			String encData = Crypto.aesEncrypt(jsonString, PrefsStore.getString(getApplicationContext(),
		            "aes_key", ""));
	        params.add(new BasicNameValuePair("data",encData));//加密后的数据搞定
	        
			Map<String, String> encDataMap = new HashMap<String, String>();
			encDataMap.put("data", encData);
			String encParam = ParamEncoder.encode(encDataMap);
			
			// The signature is the MD5 of the encoded token parameters followed by the encoded
			// data parameter, RSA-encrypted with the merchant public key and sent as hex.
			String signature = Crypto.md5((signParam+encParam));
			String signature_encrpted = Crypto.toHex(Crypto.rsaEncrypt(signature.getBytes(), PrefsStore.getString(getApplicationContext(), "merchant_public_key", "")));
			params.add(new BasicNameValuePair("sign",signature_encrpted));//签名算好搞定
			

			HttpRequestTaskFactory importer = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/message?token="
                    + PrefsStore.getString(getApplicationContext(), "token", ""), 0, messageCallback, importer);
        }catch(Exception e){
        	// Any failure while building the request is logged and no request is submitted.
        	Logger.logException("getMessage",e);
        }
    }
	
	/**
	 * Sends the fence type, shop coordinates, address and fence status; the reply goes to
	 * locationCallback.
	 */
	final void reportLocation() {
		try{
			List<NameValuePair> params = ParamListFactory.create();
	        // With signedFenceFlavor the fields are encrypted and signed through ServerRequest,
	        // which also builds the query string; otherwise they go as plain form fields.
	        if(AppData.signedFenceFlavor){
	        	params.add(new BasicNameValuePair("version", "2"));
	        	Map<String, String> signMap = new HashMap<String, String>();
				signMap.put("token", PrefsStore.getString(this, "token", ""));
				new HeartbeatObjectMapToken(this).getType();
				
		    	Map<String, Object> p3 = new HashMap<String, Object>();
		    	
				p3.put("tml_no", PrefsStore.getString(getApplicationContext(), "tml_no", ""));
				p3.put("fence_type", fenceType + "");
				p3.put("lng", AppData.shopLocInfo.getLontitude()+"");
				p3.put("lat", AppData.shopLocInfo.getLatitude()+"");
				p3.put("address", AppData.shopLocInfo.getAddr() + "");
				String status = "1";
				// Status is "1" when checkFenceStatus returns 0 and "2" for any other value.
				if(AppData.getInstance().checkFenceStatus() != 0){
					status = "2";
				}
				p3.put("status", status);
				ServerRequest request = new ServerRequest(this,signMap,p3);
				String urlParams = request.buildQueryString();
				if(!AppData.isRelease){
					Logger.logInfo("comm requestParams", AppData.gson.toJson(p3));
					ImageFileUtil.writeLog("", "comm requestParams"+AppData.gson.toJson(p3));
				}
				String encData = request.encryptBody();
		        params.add(new BasicNameValuePair("data",encData));//加密后的数据搞定
				String signature = request.buildSign();
				params.add(new BasicNameValuePair("sign",signature));//签名算好搞定
	            
	            HttpRequestTaskFactory importer = new HttpRequestTaskFactory(params);
				TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/terminal/fenceOptEdit?"+urlParams, 0, locationCallback, importer);
	        }else{
	            // The plain format puts tml_no in the URL and each field in the form body.
	            params.add(new BasicNameValuePair("fence_type", fenceType + ""));
				params.add(new BasicNameValuePair("lng", AppData.shopLocInfo.getLontitude()+""));
				params.add(new BasicNameValuePair("lat", AppData.shopLocInfo.getLatitude()+""));
				params.add(new BasicNameValuePair("address", AppData.shopLocInfo.getAddr() + ""));
				if(!AppData.isRelease)ImageFileUtil.writeLog("", AppData.shopLocInfo.getLontitude()+" , "+AppData.shopLocInfo.getLatitude()+" , "+AppData.shopLocInfo.getAddr());
				String status = "1";
				if(AppData.getInstance().checkFenceStatus() != 0){
					status = "2";
				}
				params.add(new BasicNameValuePair("status", status));
				if(!AppData.isRelease){
					Logger.logInfo("sendLocation", AppData.gson.toJson(params));
					Logger.logInfo("tml_no", PrefsStore.getString(getApplicationContext(), "tml_no", ""));
				}
	            HttpRequestTaskFactory importer = new HttpRequestTaskFactory(params);
				TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/terminal/fenceOptEdit?tml_no="
        			                                      + PrefsStore.getString(getApplicationContext(), "tml_no", ""), 0, locationCallback, importer);
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	
	/**
	 * Uses the same encrypt-and-sign scheme as requestMessages with only msg_id in the payload,
	 * posts to /message/setok and sends the reply to readCallback.
	 */
	private void markMessageRead(String msgId) {
        List<NameValuePair> params = ParamListFactory.create();
		try{
			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("token", PrefsStore.getString(getApplicationContext(), "token", ""));
			String signParam = ParamEncoder.encode(signMap);
	
			Map<String, String> object = new HashMap<String, String>();
			object.put("msg_id", msgId);
			String jsonString = ParamEncoder.encode(object);
			String encData = Crypto.aesEncrypt(jsonString, PrefsStore.getString(getApplicationContext(),
					"aes_key", ""));
			params.add(new BasicNameValuePair("data", encData));//加密后的数据搞定
	        
			Map<String, String> encDataMap = new HashMap<String, String>();
			encDataMap.put("data", encData);
			String encParam = ParamEncoder.encode(encDataMap);
			String signature = Crypto.md5((signParam+encParam));
			String signature_encrpted = Crypto.toHex(Crypto.rsaEncrypt(signature.getBytes(), PrefsStore.getString(getApplicationContext(), "merchant_public_key", "")));
			params.add(new BasicNameValuePair("sign",signature_encrpted));//签名算好搞定
			
	        HttpRequestTaskFactory importer = new HttpRequestTaskFactory(params);
	        TaskManager.getInstance().submit(getApplicationContext(), AppData.serverUrl + "/message/setok?token=" + PrefsStore.getString(getApplicationContext(), "token", ""), 0, readCallback, importer);

		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * Both tasks run on the one Timer thread, so a slow task delays the next run of the other.
	 */
	private void startTimers() {
        heartbeatTimer = new Timer();
        TimerTask heartbeatTask = new HeartbeatSendTask(this);
        // The default interval is 5000 ms; mid-interval and signed-fence flavors use 3000 ms.
        int interval = 5000;
      	if(AppData.midIntervalFlavor || AppData.signedFenceFlavor) {
        	interval = 3000;
        }
        // This check comes last, so a quick flavor gets 2000 ms even when a 3000 ms flavor flag is
        // also set.
        if(AppData.quickIntervalFlavor || AppData.sharedLogoQuickFlavor) {
            interval = 2000;
        }
        heartbeatTimer.schedule(heartbeatTask, 0, interval);

        TimerTask locationTask = new LocationSendTask(this);
        // The location task runs every 120000 ms, which is two minutes.
        heartbeatTimer.schedule(locationTask, 0, 2*60*1000);
    }

	private void createChannel() {
		// Channels exist only on API 26 and later; older versions need none.
		if (Build.VERSION.SDK_INT >= 26) {
	        
			NotificationManager notificationManager = (NotificationManager) getSystemService(
					NOTIFICATION_SERVICE);
	        
            NotificationChannel chan1 = null;
            // High importance lets order notifications pop up; lights are enabled in red.
            chan1 = new NotificationChannel("trademsgchannel",
                    "channelname", NotificationManager.IMPORTANCE_HIGH);
            
            chan1.enableLights(true);
            chan1.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(chan1);
	    }
    }

	/**
	 * Creates and acquires the lock only once, so repeated calls keep a single hold.
	 */
	@SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
	private synchronized void acquireWakeLock(Context c) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
			
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "heartbeatService");
			// The lock is reference counted, so the one acquire here is balanced by the one
			// release in releaseWakeLock.
			wakeLock.setReferenceCounted(true);
			wakeLock.acquire();
		}
	}

	private synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			if(wakeLock.isHeld()) {
				wakeLock.release();
			}
			// Clearing the field lets a later acquireWakeLock create a fresh lock.
			wakeLock = null;
		}
	}
	
	/**
	 * Picks a drawable from the flavor flags in a fixed order and sets it as both the status bar
	 * icon and the imageView1 of the given view.
	 */
	private void applyIcon(NotificationCompat.Builder mBuilder, RemoteViews rVBig) {
	    int iconRes;
	    if (AppData.discountFlavor) {
			iconRes = R.drawable.icon_sxnx;
		}else if (AppData.altIconFlavor) {
			iconRes = R.drawable.icon_hnsx;
		}else if (AppData.altLogoFlavor){
			iconRes = R.drawable.logo_gzbank;
		}else if (!AppData.sharedLogoFlavor && !AppData.sharedLogoQuickFlavor){
			if(AppData.signedFenceFlavor){
				iconRes = R.drawable.logo_srbank;
			}else if(AppData.midIntervalFlavor){
				iconRes = R.drawable.icon_bou_logo;
			}else if(AppData.quickIntervalFlavor){
				iconRes = R.drawable.logo_xrcb;
			}else{
				// In the default case the app's own icon is used, looked up only while
				// smallIconRes is still 0; if the lookup fails the current value is kept.
				if(smallIconRes==0){
					try {
						smallIconRes = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), 0).icon;
					} catch (PackageManager.NameNotFoundException e) {
						// keep the current icon
					}
				}
				mBuilder.setSmallIcon(smallIconRes);
				rVBig.setImageViewResource(R.id.imageView1, smallIconRes);
				return;
			}
		}else{
			iconRes = R.drawable.logo_cmb;
		}

	    mBuilder.setSmallIcon(iconRes);
	    rVBig.setImageViewResource(R.id.imageView1, iconRes);
	}

	/**
	 * Synchronized so two callers cannot both see isSpeaking as false and start two speech
	 * threads.
	 */
	final synchronized void doSpeakTask(){
		ImageFileUtil.writeLog("", "doSpeakTask currStaus:"+isSpeaking);
		LogUtil2.log(HeartbeatService.this, "doSpeakTask currStaus:"+isSpeaking);
		if(!isSpeaking){
			// isSpeaking is not cleared here; until something else resets it, later calls only
			// leave their text in speakQueue.
			isSpeaking = true;
			//超时放掉当前语音播报任务
			mHandler.postDelayed(speakTimeoutTask, 30*1000);
			
			// Speech runs on its own thread so the caller does not wait for it.
			new Thread(new SpeakTaskRunnable(this)).start();
		}
	}

}
