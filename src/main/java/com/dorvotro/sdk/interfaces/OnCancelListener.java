/*
 * Runs a card transaction that starts from a stored original record, reports each step to an
 * abstract UI listener and talks to a card and pinpad service and to a host. showOriginDataOver
 * copies the original record's amount and reference into the shared models, starts card reading
 * through the PBOC service and sends card events to TransService.listener's display callbacks.
 * showPinpadOver collects the PIN. For IC cards it returns the PIN to PBOC, which later calls
 * OnlineTrans from onAARequestOnlineProcess; other cards call OnlineTrans directly. OnlineTrans
 * first sends any pending reversal through doAutoVoid, then sends the request and writes the host
 * reply into TransactionDataModel. State is shared through the GlobalTransData and
 * TransactionDataModel singletons and TransService static fields, and setContext must come before
 * OnlineTrans.
 */
package com.dorvotro.sdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuStatus;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.database.TransactionData;
import com.dorvotro.sdk.database.TransactionDataHandler;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.iso8583.Iso8583Void;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.DeviceTools;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class OnCancelListener implements BaseInterface {
	/**
	 * Request packer for the current transaction, created anew by each OnlineTrans call;
	 * doAutoVoid uses its managerAutoVoidSend, so it only works after OnlineTrans has set this
	 * field.
	 */
	private Iso8583Void IsomanagerVoid = null;
	/**
	 * Passed to Iso8583Void and Commu; stays null until setContext is called.
	 */
	private Context context = null;

	/**
	 * One latch per reversal attempt, counted down by that attempt's communication callback so
	 * doAutoVoid waits for a reply or an error before it decides whether to retry.
	 */
	private CountDownLatch latch = null;
	/**
	 * Set true only when a reversal reply carries code "00"; reset at the start of each reversal
	 * run and checked after every wait to stop retrying.
	 */
	private boolean exit = false;

	/**
	 * Receives the PAN from onConfirmCardInfo; the card flow goes on once showCardNoOver confirms
	 * it to the PBOC service.
	 */
	public abstract void showCardNo(String CardNo);

	public void showCardNoOver() throws Exception {
		ServiceManager.getInstence().getPboc().confirmCardInfo();
	}

	/**
	 * Asked for PIN entry with the card number: right after a magnetic read, on onRequestInputPIN,
	 * and after the 64257 transaction result.
	 */
	public abstract void showPinpad(String CardNo);

	/**
	 * Gets the two values of the pinpad's onInput callback unchanged, in the same order.
	 */
	public abstract void refreshPin(int count, int times);

	/**
	 * Hands the layout bytes straight to the pinpad service.
	 */
	public void setPinpadLayout(byte[] bytes) {
		ServiceManager.getInstence().getPinpad().setPinpadLayout(bytes);
	}

	/**
	 * Called from onPinpadShow with the layout bytes the pinpad reports.
	 */
	public abstract void refreshPinpadLayout(byte[] bytes);

	/**
	 * Called on PIN confirm and on pinpad error, but not on cancel.
	 */
	public abstract void dismissPinpad();

	/**
	 * 输入密码结束
	 */
	public void showPinpadOver() throws Exception {

		// The listener is registered before inputOnlinePin starts the pinpad, so every callback
		// already has a handler; the card number comes from GlobalTransData, so the card must have
		// been read first.
		ServiceManager.getInstence().getPinpad()
				.setOnPinInputListener(new OnPinInputListener() {
					@Override
					public void onPinpadShow(byte[] bytes) {
						refreshPinpadLayout(bytes);
					}

					@Override
					public void onInput(int len, int key) {
						refreshPin(len, key);
					}

					@Override
					public void onConfirm(byte[] data, boolean isNonPinInput) {
						dismissPinpad();
						// Only when a PIN was entered are the service codes replaced: 021, 051 or
						// 071 for the three marked card types, in place of the 022, 052 or 072 set
						// at card detection. Other card types keep theirs.
						if (!isNonPinInput) {
							switch (GlobalTransData.getInstance().getCardType()) {
							case 258:
								// 磁条卡
								GlobalTransData.getInstance().setServiceCode(
										"021");
								break;
							case 259:
								// IC卡
								GlobalTransData.getInstance().setServiceCode(
										"051");
								break;
							case 260:
								// 非接卡
								GlobalTransData.getInstance().setServiceCode(
										"071");
								break;
							default:
								break;
							}
						}
						// The stored PIN is packed from ASCII into BCD, while IC cards get the
						// unconverted ASCII bytes through comfirmPinpad.
						if (!isNonPinInput) {
							// 把密码从ASCII转成BCD
							byte[] pinBytes = BCDASCII.fromASCIIToBCD(data, 0,
									data.length, false);
							GlobalTransData.getInstance().setPin(pinBytes);
							LogUtil.i(getClass(), "密码返回");

							// For IC cards the PBOC service carries on and calls
							// onAARequestOnlineProcess, which starts OnlineTrans. Returning here
							// stops a second online request.
							if (GlobalTransData.getInstance().getCardType() == 259) {
								try {
									ServiceManager.getInstence().getPboc()
											.comfirmPinpad(data);
								} catch (Exception e) {
									e.printStackTrace();
									OnCancelListener.this.onError(-1, e.getMessage());
								}
								return;
							}
						} else {
							// With no PIN the stored PIN is set to null, so no earlier value is
							// packed.
							GlobalTransData.getInstance().setPin(null);
							if (GlobalTransData.getInstance().getCardType() == 259) {
								try {
									ServiceManager.getInstence().getPboc()
											.comfirmPinpad(null);
								} catch (Exception e) {
									e.printStackTrace();
									OnCancelListener.this.onError(-1, e.getMessage());
								}
								return;
							}
						}
						// Magnetic, contactless and any other card type go online straight from
						// PIN confirmation.
						OnlineTrans();
					}

					@Override
					public void onError(int err) {
						// A pinpad error is reported with a fixed message before the pinpad is
						// dismissed. Cancel only reports -1.
						OnCancelListener.this.onError(err, "密码键盘出错");
						dismissPinpad();
					}

					@Override
					public void onCancel() {
						OnCancelListener.this.onError(-1, "用户取消");
					}
				});
		// The card number and the fixed byte array go to the pinpad service unchanged.
		ServiceManager
				.getInstence()
				.getPinpad()
				.inputOnlinePin(GlobalTransData.getInstance().getCardNo(),
						new byte[] { (byte) 0x00, (byte) 0x06, (byte) 0x0C });
	}

	/**
	 * Wraps the host reply values in InputPBOCOnlineData and hands them to PBOC for the card's
	 * second step; this class passes only the response code and null for the other two.
	 */
	public void setOnlineTrans(String AA, String SW, String SW2) throws Exception {
		InputPBOCOnlineData inputPBOCOnlineData = new InputPBOCOnlineData(new Intent());

		inputPBOCOnlineData.setResponseCode(AA);

		inputPBOCOnlineData.setAuthCode(SW);

		inputPBOCOnlineData.setICData(SW2);
		ServiceManager.getInstence().getPboc().inputOnlineProcessResult(inputPBOCOnlineData.getIntent());
	}

	/**
	 * Called when PBOC offers more than one application; setApplist sends the chosen index to
	 * selectApplication.
	 */
	public abstract void showApplist(List<String> app);

	public void setApplist(int order) throws Exception {
		ServiceManager.getInstence().getPboc().selectApplication(order);
	}

	/**
	 * Must be called before OnlineTrans, which uses the context for packing and communication.
	 */
	public void setContext(Context c) {
		context = c;
	}

	/**
	 * Sends a pending reversal first, then the new request, and handles the reply asynchronously
	 * in the communication callback.
	 */
	public void OnlineTrans() {
		IsomanagerVoid = new Iso8583Void(context);
		// A failed reversal is logged and reported. The new request is then not sent, so the stored
		// reversal is kept.
		try {
			Log.e("COMMU", "----------准备进行冲正--------");
			doAutoVoid();
			Log.e("COMMU", "----------冲正完成--------");
		} catch (Exception e) {
			e.printStackTrace();
			onError(-1, e.getMessage());
			return;
		}
		try {
			Log.e("COMMU", "----------准备进行消费--------");
			// The request is packed, then a reversal with reason "06" is stored before anything is
			// sent. Later steps change its reason to A0, 96 or 98, or clear it, depending on the
			// outcome.
			byte[] data = IsomanagerVoid.packData();
			AutoVoidManager.setAutoVoid("06",
					IsomanagerVoid.packAutoVoidData());
			Commu.getInstence().dataCommu(context, data, new CommuListener() {
				@Override
				public void OnStatus(int aCode, byte[] aMsg) {
					LogUtil.i(this.getClass(), "通讯OnStatus：" + aCode);
					// Status codes 0 to 4 are passed to the subclass through onStatus; other codes
					// are only logged.
					if (aCode == 0
							|| aCode == 1
							|| aCode == 2
							|| aCode == 3
							|| aCode == 4) {
						String status = CommuStatus.getStatusMsg(aCode);
						LogUtil.i(this.getClass(),
								new StringBuilder("CommuStatus : ")
										.append(status).toString());
						onStatus(aCode, CommuStatus.getStatusMsg(aCode));
					}
					// 数据接收完成
					if (4 == aCode) {
						try {
							IsomanagerVoid.unpackData(aMsg);
						} catch (Exception e) {
							e.printStackTrace();
							onError(TransService.UNPACKDATA, e.getMessage());
							return;
						}
						// Fields 39 and 60 are kept in TransService statics because onFinish here
						// and onTransactionResult later report them; a missing field 39 ends the
						// flow with UNPACKDATA.
						TransService.resultCode = IsomanagerVoid
								.getBitData(39);// 返回码
						TransService.resultMsg = IsomanagerVoid
								.getBitData(60);
						if (TransService.resultCode == null) {
							onError(TransService.UNPACKDATA, "39域数据为空");
							return;
						}
						String resp_39 = IsomanagerVoid
								.getBitData(39);
						LogUtil.i(this.getClass(),
								new StringBuilder("39域数据：").append(resp_39)
										.toString());
						// Fields 56, 44, 55 and 64 are only logged at this point, 55 and 64 as
						// hex.
						if (IsomanagerVoid.getBitData(56) != null) {
							String text56 = IsomanagerVoid.getBitData(56);
							LogUtil.i(this.getClass(),
									new StringBuilder("56域数据：").append(text56)
											.toString());
						}
						String text44 = IsomanagerVoid
								.getBitData(44);
						LogUtil.i(this.getClass(),
								new StringBuilder("44域数据：").append(text44)
										.toString());
						byte[] bit55 = IsomanagerVoid
								.getBitBytesData(55);
						if (bit55 != null) {
							String hexStr = BCDHelper.hex2DebugHexString(bit55,
									bit55.length);
							LogUtil.i(this.getClass(),
									new StringBuilder("55域数据：").append(hexStr)
											.toString());
						}
						byte[] bit64 = IsomanagerVoid.getBitBytesData(64);
						if (bit64 != null) {
							String hexStr = BCDHelper.hex2DebugHexString(bit64,
									bit64.length);
							LogUtil.i(this.getClass(),
									new StringBuilder("64域数据：").append(hexStr)
											.toString());
						}

						// Any reply other than "00" skips the MAC check and storage. It still
						// clears the reversal and reports the host code through onFinish, or for
						// an IC card through PBOC.
						if (TransService.resultCode.equals("00")) {
							// 消费成功后，对回来的mac 校验
							boolean check_pin_result = IsomanagerVoid
									.checkMac();
							// A failed MAC check changes the reversal reason to A0 and leaves the
							// reversal stored.
							if (!check_pin_result) {
								AutoVoidManager.freshAutoVoidReson("A0");
								onError(-1, "MAC校验出错");
								return;
							}

							// 保存服务器返回的交易时间
							String date_time = IsomanagerVoid
									.getBitData(13)
									+ IsomanagerVoid
											.getBitData(12);
							TransactionDataModel.getInstance().setDate_time(
									date_time);
							// 若消费成功，需把刷卡界面输入的卡号写入返回的结果中
							TransactionDataModel.getInstance().setCard_number(
									GlobalTransData.getInstance().getCardNo());
							// 把过期时间存入交易实体中
							TransactionDataModel.getInstance().setExp_date(
									GlobalTransData.getInstance()
											.getExpiredDate());

							// 把授权码存入实体
							if (IsomanagerVoid.getBitData(38) != null) {
								TransactionDataModel.getInstance().setAuth_no(
										IsomanagerVoid
												.getBitData(38));
							}

							// 把参考号存入实体
							if (IsomanagerVoid
									.getBitData(37) != null) {
								TransactionDataModel
										.getInstance()
										.setReferenceNo(
												IsomanagerVoid
														.getBitData(37));
							}

							// 若消费返回的44域包含了发收卡行的信息，则把发收卡行信息保存到实体中
							String text44_consome = IsomanagerVoid
									.getBitData(44);
							// Characters 0 to 10 become the issuer id and 11 to 21 the Iss_desc; a
							// field 44 shorter than 22 characters makes substring throw.
							if (text44_consome != null) {
								String IssuserId = text44_consome.substring(0,
										11);
								LogUtil.i(this.getClass(), new StringBuilder(
										"发卡行：").append(IssuserId).toString());
								String Iss_desc = text44_consome.substring(11,
										22);
								LogUtil.i(this.getClass(), new StringBuilder(
										"收单行：").append(Iss_desc).toString());
								TransactionDataModel.getInstance()
										.setIssuerId2(IssuserId);
								TransactionDataModel.getInstance().setIss_desc(
										Iss_desc);
							}
							// 把状态改为0，为成功
							TransactionDataModel.getInstance().setStatus(
									0);
							// 如果消费为IC卡，在这里继续二次认证的流程
							if (GlobalTransData.getInstance().getCardType() == 259) {
								try {
									// 把主机返回码交给PBOC
									setOnlineTrans(
											IsomanagerVoid
													.getBitData(39),
											null, null);
								} catch (Exception e) {
									e.printStackTrace();
									onError(-1, e.getMessage());
								}
								return;
							}

							// 在这里把交易数据保存到本地数据库
							try {
								TransactionDataHandler.getInstance().getDao()
										.insert(TransactionDataModel
												.getInstance());
							} catch (BwDatabaseException e) {
								AutoVoidManager.freshAutoVoidReson("96");
								onError(-1, e.getMessage());
								return;
							}
						}
						// 清除冲正信息
						AutoVoidManager.clearAutoVoid();
						// An IC card's other reply codes go to PBOC too, whose result finishes it
						if (GlobalTransData.getInstance().getCardType() == 259) {
							try {
								setOnlineTrans(TransService.resultCode, null, null);
							} catch (Exception e) {
								e.printStackTrace();
								onError(-1, e.getMessage());
							}
							return;
						}
						// Reports the host code, field 60 and a CardResult built from the shared
						// transaction model.
						onFinish(TransService.resultCode,
								TransService.resultMsg,
								new CardResult(TransactionDataModel
										.getInstance()));
					}
				}

				// A communication error with code 4 changes the reversal reason to 98; every error
				// is then passed to onError.
				@Override
				public void OnError(int aErrCode, String aErrMsg) {
					LogUtil.i(this.getClass(),
							new StringBuilder("通讯OnError：").append(aErrCode)
									.toString());
					LogUtil.i(this.getClass(), aErrMsg);
					if (aErrCode == 4) {
						AutoVoidManager.freshAutoVoidReson("98");
					}
					onError(aErrCode, aErrMsg);
				}
			});
		} catch (Exception e) {
			// Packing, reversal storage or send setup failures are reported as PACKDATA.
			e.printStackTrace();
			onError(TransService.PACKDATA, e.getMessage());
		}
	}

	/**
	 * Runs only when GlobalTransData flags a reversal. It rebuilds the stored message with the
	 * current reason in field 39, computes a new MAC for field 64, then sends it up to three
	 * times, blocking the calling thread on each attempt.
	 */
	public void doAutoVoid() throws Exception {
		if (GlobalTransData.getInstance().getAutoVoidFlag()) {
			byte[] voidData = GlobalTransData.getInstance().getAutoVoidData();
			// The message is packed after field 39 changes and before the MAC data is taken, so
			// the MAC covers the new reason.
			IsomanagerVoid.managerAutoVoidSend.unpack(voidData);
			IsomanagerVoid.managerAutoVoidSend
					.setBit(39, GlobalTransData.getInstance()
							.getAutoVoidReson());
			IsomanagerVoid.managerAutoVoidSend.pack();
			// 重算冲正的mac
			byte[] voidMacData = IsomanagerVoid.managerAutoVoidSend
					.getMacData("msgid", "63");
			LogUtil.i(this.getClass(), new StringBuilder(
					"mac计算域数据为 = ")
					.append(BCDHelper.hex2DebugHexString(voidMacData,
							voidMacData.length)).toString());
			// The pinpad returns the MAC as a string, which is converted to BCD over its full
			// length for field 64.
			String mac = ServiceManager.getInstence().getPinpad()
					.calcMAC(voidMacData, 3);
			IsomanagerVoid.managerAutoVoidSend.setBinaryBit(64,
					BCDHelper.stringToBcd(mac, mac.length()));
			int i = 0;
			exit = false;
			// 最多冲正3次
			while (i < 3) {
				latch = new CountDownLatch(1);
				LogUtil.i(this.getClass(), new StringBuilder("正在进行第")
						.append(i + 1).append("次冲正").toString());
				onStatus(5, new StringBuilder("正在进行第")
						.append(i + 1).append("次冲正").toString());
				byte[] packdata = IsomanagerVoid.managerAutoVoidSend.pack();
				Commu.getInstence().dataCommu(context, packdata,
						new CommuListener() {

							@Override
							public void OnStatus(int aCode, byte[] aMsg) {
								if (aCode == 0
										|| aCode == 1
										|| aCode == 2
										|| aCode == 3
										|| aCode == 4) {
									String status = CommuStatus
											.getStatusMsg(aCode);
									LogUtil.i(this.getClass(),
											new StringBuilder(
													"CommuStatus : ").append(
													status).toString());
									onStatus(aCode,
											CommuStatus.getStatusMsg(aCode));
								}
								// Every received reply counts the latch down; only code "00" also
								// sets exit.
								if (4 == aCode) {
									try {
										IsomanagerVoid.unpackData(aMsg);
									} catch (Exception e) {
										e.printStackTrace();
										onError(TransService.UNPACKDATA,
												e.getMessage());
									}
									String resp_39 = IsomanagerVoid
											.getBitData(39);
									LogUtil.i(this.getClass(),
											new StringBuilder("39域数据：")
													.append(resp_39).toString());
									if ("00".equals(IsomanagerVoid
											.getBitData(39))) {
										LogUtil.i(this.getClass(), "冲正成功");
										exit = true;
										latch.countDown();
									} else {
										LogUtil.i(this.getClass(), "冲正失败");
										latch.countDown();
									}
								}
							}

							@Override
							public void OnError(int errCode, String errMsg) {
								// The latch is released before the error is reported, so the loop
								// moves on to its next attempt.
								latch.countDown();
								LogUtil.i(this.getClass(), "冲正失败 " + errMsg);
								onError(errCode, errMsg);
							}
						});
				latch.await();
				i++;
				if (exit == true) {
					break;
				}
			}
			// The stored reversal is cleared only when an attempt was approved; otherwise it stays
			// pending for a later call.
			if (exit == true) {
				AutoVoidManager.clearAutoVoid();
			}
		}
	}

	/**
	 * Receives the original record; showOriginDataOver then starts card reading from
	 * TransService.originData.
	 */
	public abstract void showOriginData(TransactionData originData);

	/**
	 * Needs TransService.originData to be set. It resets the device state and copies the amount,
	 * func 1 and the original reference number into the shared models. The amount string is parsed
	 * as an int, so "1000" gives 1000, and a non-numeric value throws NumberFormatException.
	 */
	public void showOriginDataOver() {
		DeviceTools.initBeforeTrans();
		GlobalTransData.getInstance().setAmount(TransService.originData.getAmount());
		TransactionDataModel.getInstance().setAmount(TransService.originData.getAmount());
		TransactionDataModel.getInstance().setFunc(1);
		TransactionDataModel.getInstance().setOldreferenceNo(TransService.originData.getReferenceNo());

		Intent intent = new Intent();
		intent.putExtra("amount",
				Integer.parseInt((TransService.originData.getAmount())));
		intent.putExtra(
				"use_device",
				7);
		ServiceManager
				.getInstence()
				.getPboc()
				.startTransfer(258, intent, new OnPBOCListener() {
					@Override
					public void onFindingCard(int cardtype, Intent intent) {
						LogUtil.i(this.getClass(), "onFindingCard:cardType = "
								+ cardtype);
						// A magnetic card stores its PAN, tracks, expiry and service code 022 and
						// asks for the PIN at once; IC and contactless cards only record their
						// type and service code.
						switch (cardtype) {
						case 258:
							GlobalTransData.getInstance().setCardType(
									258);
							TransactionDataModel.getInstance().setCardtype(
									258);
							// 磁条卡
							OutputMagCardInfo info = new OutputMagCardInfo(intent);
							Log.d("AIDLPBOC", "ServiceCode: " + info.getServiceCode());
							// 磁条卡需要保存
							GlobalTransData.getInstance().setCardNo(info.getPAN());
							GlobalTransData.getInstance().setTrack2(info.getTrack2HexString());
							GlobalTransData.getInstance().setTrack3(info.getTrack3HexString());
							GlobalTransData.getInstance().setExpiredDate(info.getExpiredDate());
							GlobalTransData.getInstance().setServiceCode("022");
							TransService.listener.showPinpad(info.getPAN());
							break;
						case 259:
							GlobalTransData.getInstance().setCardType(
									259);
							TransactionDataModel.getInstance().setCardtype(
									259);
							// IC卡
							GlobalTransData.getInstance().setServiceCode("052");
							break;
						case 260:
							GlobalTransData.getInstance().setCardType(
									260);
							TransactionDataModel.getInstance().setCardtype(
									260);
							// 非接卡
							GlobalTransData.getInstance().setServiceCode("072");
							break;
						default:
							break;
						}
					}

					@Override
					public void onConfirmCertInfo(String certType, String certInfo) {
					}

					@Override
					public void onConfirmCardInfo(Intent data) {
						// Overwrites card number, sequence number, track 2 and expiry with the
						// PBOC data, then asks the subclass to show the number.
						LogUtil.i(this.getClass(), "onConfirmCardInfo");
						// 磁条卡和IC卡需要确认卡号
						OutputCardInfoData output = new OutputCardInfoData(data);
						Log.d("AIDLPBOC", "SN:" + output.getCardSN());
						Log.d("AIDLPBOC", "SERVICECODE:" + output.getServiceCode());
						// 确认卡号，回填
						GlobalTransData.getInstance().setCardNo(output.getPAN());
						GlobalTransData.getInstance().setCardSn(output.getCardSN());
						GlobalTransData.getInstance().setTrack2(output.getTrack());
						GlobalTransData.getInstance().setExpiredDate(output.getExpiredDate());
						TransService.listener.showCardNo(GlobalTransData.getInstance().getCardNo());
					}

					@Override
					public void onRequestInputPIN(boolean isOnlinePin,
							int retryTimes) {
						// isOnlinePin and retryTimes are only logged; the PIN is always requested.
						LogUtil.i(this.getClass(),
								"onRequestInputPIN:isOnlinePin = " + isOnlinePin
										+ " retryTimes = " + retryTimes);
						// IC卡需要输密到密码键盘
						TransService.listener.showPinpad(GlobalTransData.getInstance()
								.getCardNo());
					}

					@Override
					public void onStartPBOC() {
						LogUtil.i(this.getClass(), "onStartPBOC");
					}

					@Override
					public void onRequestAmount() {
						LogUtil.i(this.getClass(), "onRequestAmount");
					}

					@Override
					public void onSelectApplication(List<String> list) {
						LogUtil.i(this.getClass(), "onSelectApplication");
						// 多应用选择
						if (list.size() > 1) {
							TransService.listener.showApplist(list);
						} else {
							try {
								ServiceManager.getInstence().getPboc()
										.selectApplication(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onError(Intent data) {
						// PBOC errors are logged and not passed on to the listener.
						LogUtil.i(this.getClass(), "onError");
					}

					@Override
					public void onTransactionResult(int code, Intent data) {
						LogUtil.i(this.getClass(), "onTransactionResult");
						// Code 64257 stores the quick-read card data and field 55 and asks for the
						// PIN. Code 513 saves the card tags with the record, clears the reversal
						// and finishes with the host code and message. Code 516 sets reversal
						// reason "06" and finishes with "-1". Other codes are ignored.
						if (code == 64257) {
							OutputQPBOCResult result = new OutputQPBOCResult(data);
							String qpbocData = result.get55Field();
							String cardno = result.getPAN();
							String maskPan = result.getMaskedPan();
							String track2 = result.getTrack();
							String cardSN = result.getCardSN();
							String expiredDate = result.getExpiredDate();
							GlobalTransData.getInstance().setCardNo(cardno);
							GlobalTransData.getInstance().setMaskedPan(maskPan);
							GlobalTransData.getInstance().setCardSn(cardSN);
							GlobalTransData.getInstance().setTrack2(track2);
							GlobalTransData.getInstance().setExpiredDate(
									expiredDate);
							GlobalTransData.getInstance().setIcData(qpbocData);
							TransService.listener.showPinpad(GlobalTransData.getInstance()
									.getCardNo());
						} else if (code == 513) {
							LogUtil.i(this.getClass(), "IC卡交易成功");
							String APP_label = data
									.getStringExtra("APP_LABEL");
							LogUtil.i(this.getClass(), "key = APP_LABEL value = "
									+ APP_label);
							String ATC = data.getStringExtra("ATC");
							LogUtil.i(this.getClass(), "key = ATC value = "
									+ ATC);
							String AID = data.getStringExtra("AID");
							LogUtil.i(this.getClass(), "key = AID value = "
									+ AID);
							String CSN = data.getStringExtra("CSN");
							LogUtil.i(this.getClass(), "key = CSN value = "
									+ CSN);
							String IAD = data.getStringExtra("IAD");
							LogUtil.i(this.getClass(), "key = IAD value = "
									+ IAD);
							String TC = data.getStringExtra("TC");
							LogUtil.i(this.getClass(), "key = TC value = " + TC);

							String AIP = data.getStringExtra("AIP");
							LogUtil.i(this.getClass(), "key = AIP value = "
									+ AIP);

							TransactionDataModel.getInstance().setApp_lab(
									data.getStringExtra("APP_LABEL"));
							TransactionDataModel.getInstance().setAid(
									data.getStringExtra("AID"));
							TransactionDataModel.getInstance().setAtc(
									data.getStringExtra("ATC"));
							TransactionDataModel.getInstance().setCsn(
									data.getStringExtra("CSN"));
							TransactionDataModel.getInstance().setIad(
									data.getStringExtra("IAD"));
							TransactionDataModel.getInstance().setTc(
									data.getStringExtra("TC"));
							TransactionDataModel.getInstance().setAip(
									data.getStringExtra("AIP"));
							try {
								TransactionDataHandler.getInstance().getDao()
										.insert(TransactionDataModel
												.getInstance());
							} catch (BwDatabaseException e) {
								// A failed save sets reversal reason 96 and finishes with "-1"
								// instead of the host code.
								AutoVoidManager.freshAutoVoidReson("96");
								TransService.listener.onFinish("-1",
										"交易保存失败",
										new CardResult(TransactionDataModel
												.getInstance()));
								return;
							}
							AutoVoidManager.clearAutoVoid();
							TransService.listener.onFinish(TransService.resultCode,
									TransService.resultMsg,
									new CardResult(TransactionDataModel
											.getInstance()));
						} else if (code == 516) {
							AutoVoidManager.freshAutoVoidReson("06");
							TransService.listener.onFinish("-1",
									"IC卡交易拒绝",
									new CardResult(TransactionDataModel
											.getInstance()));
						}
					}

					@Override
					public void onAARequestOnlineProcess(Intent intent) {
						LogUtil.i(this.getClass(), "onAARequestOnlineProcess");
						OutputPBOCAAData pbocAAData = new OutputPBOCAAData(intent);

						Log.d("AIDLPBOC",
								"55field:" + pbocAAData.get55Field());
						Log.d("AIDLPBOC",
								"55reversalfield:"
										+ pbocAAData.getReversalData());
						Log.d("AIDLPBOC", "AAresult:" + pbocAAData.getAAResult());
						Log.d("AIDLPBOC",
								"CardSeqNum:" + pbocAAData.getCardSeqNum());
						Log.d("AIDLPBOC", "ICDATA:" + pbocAAData.getICData());
						Log.d("AIDLPBOC",
								"ReversalData:"
										+ pbocAAData.getReversalData());

						Log.d("AIDLPBOC", "TC:" + pbocAAData.getTCData());
						// Field 55 data and the card's reversal data go into GlobalTransData
						// before OnlineTrans is called on TransService.listener.
						GlobalTransData.getInstance().setIcData(pbocAAData.get55Field());
						GlobalTransData.getInstance().setIcReversalData(pbocAAData.getReversalData());

						TransService.listener.OnlineTrans();
					}

					// Offline record and balance reads are ignored; only online transactions are
					// handled.
					@Override
					public void onReadCardOfflineRecord(Intent data) {
						// 只处理在线交易
					}

					@Override
					public void onReadECBalance(Intent data) {
						// 只处理在线交易
					}
				});

	}

	/**
	 * Final result callback, called with the host code or "-1", a message and the shared
	 * transaction model.
	 */
	public abstract void onFinish(String returnCode, String returnMsg,
			CardResult cardResult);
}
