/*
 * Reacts to messages from the card-reader connection and payment flow on the activity's handler,
 * driving notices, dialogs, retries and the final result. Branches that return only update the UI.
 * Branches that break reach activity.finish(): a successful consume (10089 with arg1 15), any 4028
 * message, and a 4027 message whose arg1 isn't 5. On success the consume record is stored
 * encrypted in the local trade table, and the order and result go back to the caller as JSON
 * extras with RESULT_OK.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.model.ConsumeRecordModel;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;

import java.util.Calendar;

class PayResultHandler extends Handler {

	final SwipCardActivity activity;

	PayResultHandler(SwipCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4027:
			// 5: 重新连接
			if (msg.arg1 == 5) {
				// Restarts sign-in and payment for the same order instead of falling through to
				// finish().
				activity.startPayment();
				return;
			}
			break;
		case 4028:
			break;
		case 10089:

			switch (msg.arg1) {
			case 1:// 未找到设备
				activity.showStatusDialog(1);
				return;
			// arg1 26 connects to the default device again and transacts with arguments 1 and
			// "01"; the results come back to this same handler.
			case 26:
				DeviceManager.getInstance().connectAndTransact(activity.context, activity.posManager
						.getDefaultDevice(),
						1, "01", activity.handler);
				return;
			case 9:
			case 12:
				activity.dismissNotice();
				activity.showDialog(msg.obj.toString(), 6, 2);
				return;
			case 10:
				activity.showNotice("签到中", msg.obj.toString());
				return;
			case 11:
				activity.showMessage("签到成功");
				activity.startPayment();
				return;
			case 13:
				ImageFileUtil.writeLog("", "SwipCardActivity consume:"
						+ msg.obj.toString());
				activity.showMessage(msg.obj.toString());
				return;
			case 15:// 消费成功，保存记录并返回结果

				activity.dismissNotice();

				ConsumeResult consumeRes = (ConsumeResult) msg.obj;

				ConsumeRecordModel consumeRecord = new ConsumeRecordModel();

				try {
					// Characters 0-3, 4-5 and 6-7 become the dot-joined date, 8-9 and 10-11 the
					// hours and minutes, and everything from index 12 on the seconds. Requiring
					// more than 12 characters keeps that last part non-empty. Any exception is
					// only printed, so consumedate stays unset.
					if (consumeRes.getDate() != null
							&& consumeRes.getDate().length() > 12) {
						consumeRecord
								.setConsumedate(consumeRes.getDate()
										.substring(0, 4)
										+ "."
										+ consumeRes.getDate()
										.substring(4, 6)
										+ "."
										+ consumeRes.getDate().substring(6, 8)
										+ " "
										+ consumeRes.getDate().substring(8, 10)
										+ ":"
										+ consumeRes.getDate().substring(10, 12)
										+ ":"
										+ consumeRes.getDate().substring(
										12,
										consumeRes.getDate().length()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				consumeRecord.setCardno(consumeRes.getCardNo());
				consumeRecord.setOrderid(activity.payOrder.getOrd_no());
				consumeRecord.setRealamount(activity.payOrder.getTrade_amount());
				consumeRecord.setVocherno(consumeRes.getSerialNo());
				TradeDao tradeDao = new TradeDao(activity.context);
				final Calendar calendar = Calendar.getInstance();
				// The record is stored as encrypted JSON together with the amount, the serial
				// number and today's year, month and day; Calendar.MONTH is zero-based, hence the
				// +1.
				tradeDao.insertTrade(CryptoUtil.encrypt(AppData.gson
								.toJson(consumeRecord)),
						activity.payOrder.getTrade_amount(), consumeRes.getSerialNo(), calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

				Intent intent = new Intent();
				intent.putExtra("end", 1);
				intent.putExtra("listmodel", AppData.gson.toJson(activity.payOrder));
				intent.putExtra("resultinfo", AppData.gson.toJson(consumeRes));
				// Replaces the RESULT_CANCELED set in onCreate; the finish() after the switch
				// delivers it to the caller.
				activity.setResult(SwipCardActivity.RESULT_OK, intent);
				break;

			case 16:
				activity.showMessage(msg.obj.toString());
				return;

			default:
				return;
			}

			break;
		default:
			return;
		}
		activity.finish();
	}
}
