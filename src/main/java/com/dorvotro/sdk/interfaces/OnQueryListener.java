/*
 * Runs a balance query for a card. The caller supplies a Context, answers the application and
 * card-number prompts, and confirms the PIN pad. That confirmation leads into OnlineTrans, which
 * first retries any pending reversal, then packs and sends the query and parses the reply. State
 * is shared through the GlobalTransData singleton (card type, card number, PIN, reversal data) and
 * through static result fields on TransService. For card type 259 the host response code goes back
 * to the PBOC module, and onFinish is not called from here. setContext must run before
 * OnlineTrans, because the context is given to the packer and to every Commu send.
 */
package com.dorvotro.sdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuStatus;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.iso8583.Iso8583Query;
import com.dorvotro.sdk.models.QueryResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 查询余额回调接口
 */
public abstract class OnQueryListener implements BaseInterface {

	/**
	 * Created anew on each OnlineTrans call and then used by doAutoVoid, so doAutoVoid depends on
	 * OnlineTrans having set it first.
	 */
	private Iso8583Query IsomanagerQuery = null;
	private Context context = null;
	/**
	 * Receives the formatted balance only when the response code is "00" and is handed to
	 * onFinish; it lives as long as this listener, not one call.
	 */
	public QueryResult queryResult = new QueryResult(TransactionDataModel.getInstance());

	/**
	 * 设置接口所需上下文环境，需要初始化
	 *
	 * @param context Context对象
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * IC卡交易时设置待选应用
	 *
	 * @param selectIndex 待选应用选中的索引位置
	 * @throws Exception
	 * @see #showApplist(List) 设置IC卡待选应用
	 */
	public void setApplist(int selectIndex) throws Exception {
		// The index is passed unchanged to the PBOC service and is meant to be a position in the
		// list given to showApplist.
		ServiceManager.getInstence().getPboc().selectApplication(selectIndex);
	}

	/**
	 * 注册密码键盘回调并开始联机密码输入
	 *
	 * @throws Exception
	 * @see #showPinpad(String) 设置界面显示密码键盘
	 */
	public void showPinpadOver() throws Exception {
		// The listener is registered before inputOnlinePin is started below, so the pad events
		// from that input reach these callbacks.
		ServiceManager.getInstence().getPinpad().setOnPinInputListener(new OnPinInputListener() {
			public void onPinpadShow(byte[] pinLayout) {
				refreshPinpadLayout(pinLayout);
			}

			public void onInput(int len, int key) {
				refreshPin(len, key);
			}

			public void onError(int errorCode) {
				// The error is reported to the subclass before the pad is hidden.
				OnQueryListener.this.onError(errorCode, "密码键盘出错");
				dismissPinpad();
			}

			// Runs once the PIN is confirmed or bypassed. It sets the service code and the stored
			// PIN. For card type 259 it hands the PIN to the PBOC module and returns; every other
			// card type goes on to OnlineTrans.
			public void onConfirm(byte[] data, boolean isNonePin) {
				dismissPinpad();

				// 按卡类型设置服务码
				if (!isNonePin) {
					// Card types other than 258, 259 and 260 leave the service code as it was.
					switch (GlobalTransData.getInstance().getCardType()) {
						case 258:
							GlobalTransData.getInstance().setServiceCode("021");
							break;
						case 259:
							GlobalTransData.getInstance().setServiceCode("051");
							break;
						case 260:
							GlobalTransData.getInstance().setServiceCode("071");
							break;
					}
				}

				if (!isNonePin) {
					byte[] pass = BCDASCII.fromASCIIToBCD(data, 0, data.length, false);
					GlobalTransData.getInstance().setPin(pass);

					if (GlobalTransData.getInstance().getCardType() == 259) {
						try {
							// For card type 259 the PBOC module carries the transaction on, so
							// OnlineTrans is not called from this branch.
							ServiceManager.getInstence().getPboc().comfirmPinpad(data);
						} catch (Exception ex) {
							ex.printStackTrace();
							OnQueryListener.this.onError(-1, ex.getMessage());
						}
						return;
					}
				} else {
					// A bypassed PIN clears the stored PIN in the shared singleton, so a PIN from
					// an earlier transaction is not reused.
					GlobalTransData.getInstance().setPin(null);

					if (GlobalTransData.getInstance().getCardType() == 259) {
						try {
							ServiceManager.getInstence().getPboc().comfirmPinpad(null);
						} catch (Exception ex) {
							ex.printStackTrace();
							OnQueryListener.this.onError(-1, ex.getMessage());
						}
						return;
					}
				}

				OnlineTrans();
			}

			@Override
			public void onCancel() {
				// A cancel is reported as error code -1, the same code used for other local
				// failures in this class.
				OnQueryListener.this.onError(-1, "用户取消");
				dismissPinpad();
			}
		});

		//开始联机密码输入
		ServiceManager.getInstence().getPinpad().inputOnlinePin(GlobalTransData.getInstance().getCardNo(),
				new byte[]{0x00, 0x06, 0x0C});
	}

	/**
	 * Tells the PBOC module to accept the card data it read, after the card number has been shown
	 * through showCardNo.
	 */
	public void showCardNoOver() throws Exception {
		//确认卡内的卡片信息
		ServiceManager.getInstence().getPboc().confirmCardInfo();
	}

	/**
	 * 在线联机交易，向PBOC模块设置交易返回结果
	 *
	 * @param RspCode      Tag8A响应码
	 * @param RspHeadMsg   授权码
	 * @param RspEmvdataRc IC卡数据
	 * @throws Exception
	 */
	public void setOnlineTrans(String RspCode, String RspHeadMsg, String RspEmvdataRc) throws Exception {
		// Wraps the host reply for the PBOC module. The one caller in this file passes only the
		// response code, leaving the auth code and IC data null.
		InputPBOCOnlineData inputData = new InputPBOCOnlineData(new Intent());
		inputData.setResponseCode(RspCode);
		inputData.setAuthCode(RspHeadMsg);
		inputData.setICData(RspEmvdataRc);
		ServiceManager.getInstence().getPboc().inputOnlineProcessResult(inputData.getIntent());
	}

	public void setPinpadLayout(byte[] pinLayout) {
		ServiceManager.getInstence().getPinpad().setPinpadLayout(pinLayout);
	}

	/**
	 * A one-shot latch made new for each reversal attempt. doAutoVoid blocks on it until that
	 * attempt's callback counts it down.
	 */
	private CountDownLatch latch = null;
	/**
	 * Set true by a reversal callback when the reply's field 39 is "00", which ends the retry
	 * loop.
	 */
	private boolean exit = false;

	/**
	 * 交易上送
	 */
	public void OnlineTrans() {
		IsomanagerQuery = new Iso8583Query(context);
		try {
			//冲正
			Log.e("COMMU", "----------准备进行冲正--------");
			// A pending reversal is tried before the query. An exception from it is only logged,
			// and the query is still sent.
			doAutoVoid();
			Log.e("COMMU", "----------冲正完成--------");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			Log.e("COMMU", "----------准备进行消费--------");
			// A packing failure drops to the outer catch, which reports TransService.PACKDATA.
			byte[] requestData = IsomanagerQuery.packData();
			Commu.getInstence().dataCommu(context, requestData, new CommuListener() {
				@Override
				public void OnError(int errorCode, String errorMessage) {
					LogUtil.i(getClass(), "通讯OnError：" + errorCode);
					LogUtil.i(getClass(), errorMessage);
					OnQueryListener.this.onError(errorCode, errorMessage);
				}

				@Override
				public void OnStatus(int statusCode, byte[] packet) {
					// Statuses 0x00 to 0x04 are forwarded to onStatus; only 0x04 carries a
					// complete reply packet to parse.
					LogUtil.i(getClass(),"通讯OnStatus：" + statusCode);
					/*
					 * 连接中：0x00
					 * 发送中：0x01
					 * 等待返回：0x02
					 * 接收中：0x03
					 * 接收完成：0x04
					 */
					if (statusCode == 0x00 || statusCode == 0x01 || statusCode == 0x02 || statusCode == 0x03 || statusCode == 0x04) {
						String status = CommuStatus.getStatusMsg(statusCode);
						LogUtil.i(getClass(), "CommuStatus : " + status);
						OnQueryListener.this.onStatus(statusCode, CommuStatus.getStatusMsg(statusCode));
					}
					if (0x04 == statusCode) {
						try {
							IsomanagerQuery.unpackData(packet);
						} catch (Exception e) {
							e.printStackTrace();
							OnQueryListener.this.onError(TransService.UNPACKDATA, e.getMessage());
							return;
						}
						// The results are kept in static TransService fields, so they stay
						// readable outside this callback.
						TransService.resultCode = IsomanagerQuery.getBitData(39);
						TransService.resultMsg = IsomanagerQuery.getBitData(60);
						if (TransService.resultCode == null) {
							OnQueryListener.this.onError(TransService.UNPACKDATA, "39域数据为空");
							return;
						}

						String domain39 = IsomanagerQuery.getBitData(39);
						LogUtil.i(getClass(),"39域数据：" + domain39);
						String domain44 = IsomanagerQuery.getBitData(44);
						LogUtil.i(getClass(),"44域数据：" + domain44);
						String domain54 = IsomanagerQuery.getBitData(54);
						LogUtil.i(getClass(),"54域数据：" + domain54);
						byte[] domain64 = IsomanagerQuery.getBitBytesData(64);
						// Field 64 may be absent; it is only logged when present.
						if (domain64 != null) {
							String mac = BCDHelper.hex2DebugHexString(domain64, domain64.length);
							LogUtil.i(getClass(),"64域数据：" + mac);
						}

						if (TransService.resultCode.equals("00")) {
							// The MAC is checked only for a "00" reply. A mismatch reports -1 and
							// skips both onFinish and the PBOC hand-off.
							if (!IsomanagerQuery.checkMac()) {
								OnQueryListener.this.onError(-1, "MAC校验出错");
								return;
							}
							String field54 = IsomanagerQuery.getBitData(54);
							// Field 54 is read by position. Index 7 is logged as the decimal-place
							// count, and indices 8 to 19 as a 12-digit amount. The format always
							// divides by 100; for example, "000000012345" gives 12345 / 100.0 =
							// "123.45".
							char dot = field54.charAt(7);  //小数点位数
							String amt = field54.substring(8, 20);  //余额

							LogUtil.i(getClass(),"dot = " + dot);
							LogUtil.i(getClass(),"amt = " + amt);
							queryResult.setAmount(String.format("%.2f", Long.parseLong(amt) / 100.0));
						}

						//等待PBOC返回结果
						if (GlobalTransData.getInstance().getCardType() == 259) {
							try {
								setOnlineTrans(TransService.resultCode, null, null);
							} catch (Exception ex) {
								ex.printStackTrace();
								OnQueryListener.this.onError(-1, ex.getMessage());
							}
							return;
						}

						// Other card types finish here with field 39, field 60 and queryResult,
						// whose amount was set only on a "00" reply.
						OnQueryListener.this.onFinish(TransService.resultCode, TransService.resultMsg, queryResult);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			onError(TransService.PACKDATA, ex.getMessage());
		}
	}

	/**
	 * Does nothing unless the reversal flag is set. Otherwise it rebuilds the stored reversal
	 * message and puts the reason in field 39. It packs once so that MAC input can be taken from
	 * the packed form, computes the MAC on the pin pad, and stores it in field 64. It then sends
	 * up to three times, blocking the calling thread on the latch for each attempt.
	 */
	public void doAutoVoid() throws Exception {
		if (GlobalTransData.getInstance().getAutoVoidFlag()) {
			byte[] data = GlobalTransData.getInstance().getAutoVoidData();
			IsomanagerQuery.managerAutoVoidSend.unpack(data);
			IsomanagerQuery.managerAutoVoidSend.setBit(39, GlobalTransData.getInstance().getAutoVoidReson());
			IsomanagerQuery.managerAutoVoidSend.pack();
			byte[] b = IsomanagerQuery.managerAutoVoidSend.getMacData("msgid", "63");
			LogUtil.i(getClass(),"mac计算域数据为 = " + BCDHelper.hex2DebugHexString(b, b.length));
			String Mac = ServiceManager.getInstence().getPinpad().calcMAC(b, 0x03);
			// The pin pad returns the MAC as a string, which is converted to BCD bytes before
			// being placed in binary field 64.
			IsomanagerQuery.managerAutoVoidSend.setBinaryBit(64, BCDHelper.stringToBcd(Mac, Mac.length()));

			exit = false;
			// Example: the first two attempts reply with a code other than "00", the third replies
			// "00"; exit becomes true after the third and the loop ends. If all three fail, the
			// reversal stays pending for the next transaction.
			for (int index = 0; index < 3; index++) {
				latch = new CountDownLatch(1);
				LogUtil.i(getClass(),"正在进行第" + (index + 1) + "次冲正");
				// Status 0x05 is outside the 0x00 to 0x04 communication range and tells the UI
				// which attempt is running.
				onStatus(0x05, "正在进行第" + (index + 1) + "次冲正");
				Commu.getInstence().dataCommu(context, IsomanagerQuery.managerAutoVoidSend.pack(), new CommuListener() {

					@Override
					public void OnError(int errorCode, String errorMessage) {
						// Counting down here lets the loop move to the next attempt after a
						// communication error.
						latch.countDown();
						LogUtil.i(getClass(),"冲正失败 " + errorMessage);
						OnQueryListener.this.onError(errorCode, errorMessage);
					}

					@Override
					public void OnStatus(int statusCode, byte[] packet) {
						if (statusCode == 0x00 || statusCode == 0x01 || statusCode == 0x02 || statusCode == 0x03 || statusCode == 0x04) {
							String status = CommuStatus.getStatusMsg(statusCode);
							LogUtil.i(getClass(), "CommuStatus : " + status);
							OnQueryListener.this.onStatus(statusCode, CommuStatus.getStatusMsg(statusCode));
						}
						if (0x04 == statusCode) {
							try {
								IsomanagerQuery.unpackData(packet);
							} catch (Exception e) {
								e.printStackTrace();
								OnQueryListener.this.onError(TransService.UNPACKDATA, e.getMessage());
							}
							String domain39 = IsomanagerQuery.getBitData(39);
							LogUtil.i(getClass(),"39域数据：" + domain39);

							// Only "00" counts as a successful reversal; any other code, or a
							// missing field 39, moves on to the next attempt.
							if ("00".equals(IsomanagerQuery.getBitData(39))) {
								LogUtil.i(getClass(),"冲正成功");
								AutoVoidManager.clearAutoVoid();
								exit = true;
								latch.countDown();
							} else {
								LogUtil.i(getClass(),"冲正失败");
								latch.countDown();
							}
						}
					}
				});

				// Blocks until this attempt's callback counts the latch down.
				latch.await();
				if (exit) {
					break;
				}
			}
			// clearAutoVoid is repeated here after a successful loop, in addition to the call
			// inside the callback.
			if (exit) {
				AutoVoidManager.clearAutoVoid();
			}
		}
	}

	/**
	 * 交易完成后通知UI结果
	 */
	public abstract void onFinish(String code, String message, QueryResult result);

	/**
	 * 将待选应用传回UI，UI需要对应用进行界面显示
	 *
	 * @param items 待选应用
	 */
	public abstract void showApplist(List<String> items);

	/**
	 * 刷卡或IC卡插卡后，获得该卡的卡号后通过该方法传递给UI
	 *
	 * @param cardNo 卡号
	 */
	public abstract void showCardNo(String cardNo);

	/**
	 * 将PinPad界面封装好的数据传递给UI，UI界面根据此数据生成PinPad界面
	 *
	 * @param PinPadDesp 密码键盘数据信息
	 */
	public abstract void showPinpad(String PinPadDesp);

	/**
	 * UI 界面刷新密码键盘布局
	 *
	 * @param pinLayout 密码键盘布局数据
	 */
	public abstract void refreshPinpadLayout(byte[] pinLayout);

	/**
	 * UI 界面刷新密码输入界面
	 *
	 * @param len 输入的密码长度
	 * @param key 输入的密码键值
	 */
	public abstract void refreshPin(int len, int key);

	/**
	 * 隐藏UI密码输入界面
	 */
	public abstract void dismissPinpad();

}
