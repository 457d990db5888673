/*
 * Starts card-terminal signing, settlement and cancellation, either directly through TransService
 * or after a Bluetooth connection made with TraditionManager, whose listener carries the flow on
 * once connected. Results reach the caller's Handler as message 10089, with arg1 and arg2 both set
 * to one status code and the payload in obj. PIN pad steps are posted to a private PinpadHandler
 * under what codes 1 to 4. That handler reads and writes the context, cardNumber and pinDialog
 * fields here, so a callback must set them before posting.
 */
package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tormerix.log.LogUtil;
import com.chinaums.paymentapi.userinterface.ManagerHelper;
import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.dorvotro.sdk.database.TransactionData;
import com.dorvotro.sdk.interfaces.OnCancelListener;
import com.dorvotro.sdk.interfaces.OnSettlementListener;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.models.SettleDetails;
import com.dorvotro.sdk.models.SettlementResult;
import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.widget.PinInputDialog;

import java.util.List;

public class DeviceManager {
    private static DeviceManager instance;
    private final int pinpadCloseWhat = 2;
    private final int pinpadRefreshWhat = 3;
    private final int pinpadLayoutWhat = 4;
    /**
     * cancel sets this, and PinpadHandler reads it when it builds the PIN dialog.
     */
    Context context;
    /**
     * Holds the current dialog; PinpadHandler creates it on what 1 and sets it back to null on
     * what 2.
     */
    PinInputDialog pinDialog = null;
    byte[] pinBuffer = new byte[96];
    byte[] lastPinData = null;
    OnCancelListener cancelListener = null;
    OnSettlementListener settlementListener = null;
    /**
     * Set by showPinpad just before what 1 is posted, so the dialog shows the card number for that
     * request.
     */
    String cardNumber;
    /**
     * Handler's no-argument constructor binds to the Looper of the thread that first calls
     * getInstance. That thread must have one, and the PIN dialog work runs on it.
     */
    private Handler uiHandler = new PinpadHandler(this);

    private DeviceManager() {
        super();
    }

    /**
     * Creates the single shared instance lazily; synchronized so that concurrent first calls
     * cannot build two.
     */
    public static synchronized DeviceManager getInstance() {
        if (null == instance) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void disconnect(Context context) {
        TraditionManager tm = ManagerHelper.getManager(context);
        tm.disconnectBlueDevice();
    }

    public void sign(Context context, int type, String trace, Handler handler) {
        // NailSignListener gets this manager and the caller's handler to report the signing
        // outcome.
        NailSignListener listener = new NailSignListener(this, handler);
        TransService.doSign(context, trace, listener);
    }

    public void settle(Context context, Handler handler) {
        // Each call replaces settlementListener with a new SettleCallback tied to this handler.
        settlementListener = new SettleCallback(handler);
        settlementListener.setContext(context);
        try {
            TransService
                    .doSettlement(context, settlementListener);
        } catch (Exception e) {
            // Exceptions thrown while starting are only printed, so the handler gets no message
            // for them.
            e.printStackTrace();
        }
    }

    public void connectAndSign(Context context, DeviceProfile deviceProfile, int type, String trace, Handler handler) {
        TraditionManager tm = ManagerHelper.getManager(context);
        // Connects first; ConsumeConnectListener receives type, context and trace to carry on
        // after the connection result.
        tm.connectBlueDevice(deviceProfile.getDeviceName(), deviceProfile.getMacAddress(), new ConsumeConnectListener(this, handler, tm, type, context, trace));
    }

    public void connectAndSettle(Context context, DeviceProfile deviceProfile, Handler handler) {
        TraditionManager tm = ManagerHelper.getManager(context);
        // ConnectThenSettleListener starts settlement once the connection reports a result.
        ConnectThenSettleListener connectThenSettleListener = new ConnectThenSettleListener(this, handler, tm, context);
        tm.connectBlueDevice(deviceProfile.getDeviceName(), deviceProfile.getMacAddress(), connectThenSettleListener);
    }

    public void connectAndRun(Context context, DeviceProfile deviceProfile, String trace, Handler handler) {
        TraditionManager tm = ManagerHelper.getManager(context);

        tm.connectBlueDevice(deviceProfile.getDeviceName(),
                deviceProfile.getMacAddress(),
                new CancelConnectListener(this, handler, tm, context, trace));
    }

    public void cancel(Context context, String trace, Handler handler) {
        // Stored before starting, because the PIN dialog built later in PinpadHandler reads
        // manager.context.
        this.context = context;

        cancelListener = new CancelCallback(handler);
        cancelListener.setContext(context);
        try {
            TransService.doCancel(context, trace, cancelListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectDevice(Context context, String deviceName, String macAddress, OnCommonListener listener) {
        TraditionManager tm = ManagerHelper.getManager(context);
        // Drops any current link before connecting, which the other connect methods do not do.
        tm.disconnectBlueDevice();
        tm.connectBlueDevice(deviceName, macAddress, listener);
    }

    public void connectAndTransact(Context context, DeviceProfile deviceProfile, int type, String trace, Handler handler) {
        TraditionManager tm = ManagerHelper.getManager(context);
        tm.connectBlueDevice(deviceProfile.getDeviceName(),
                deviceProfile.getMacAddress(),
                new SignConnectListener(this, handler, tm, type, trace));
    }

    /**
     * Maps settlement callbacks to message 10089: arg 8 on success, 6 on failure and 16 for
     * status.
     */
    class SettleCallback extends OnSettlementListener {

        private Handler handler;

        public SettleCallback(Handler h) {
            this.handler = h;
        }

        @Override
        public void onError(int errorCode, String errMessage) {
            // Here obj is the boxed int errorCode, while the other failure messages carry a
            // String, so the receiver must check its type.
            handler.sendMessage(handler.obtainMessage(10089, 6, 6, errorCode));
            LogUtil.i(SettleCallback.class,
                    "onError:errorCode = " + errorCode + " " + errMessage);
        }

        @Override
        public void showDetails(SettleDetails details) {
            // Calls showDetailsOver at once; the details are not displayed.
            showDetailsOver();
        }

        @Override
        public void onFinish(String retCode,
                             String retMessage, SettlementResult result) {
            // Success needs both retCode "00" and a non-null result; "00" with a null result
            // counts as failure.
            if ("00".equals(retCode) && result != null) {

                handler.sendMessage(handler.obtainMessage(10089, 8, 8, retMessage));

            } else {
                // retMessage only picks the branch while obj is retCode. For example, retCode "05"
                // with any message sends "05", and a null retMessage sends the fixed fallback
                // text.
                if (retMessage != null) {
                    handler.sendMessage(handler.obtainMessage(10089, 6, 6, retCode));
                } else {
                    handler.sendMessage(handler.obtainMessage(10089, 6, 6, "数据返回异常"));
                }
            }
        }

        @Override
        public void onStatus(int statusCode, String message) {
            handler.sendMessage(handler.obtainMessage(10089, 16, 16, message));
            LogUtil.i(SettleCallback.class,
                    "onStatus:statusCode = " + statusCode + " " + message);
        }

    }

    /**
     * Outcome messages go to the caller's handler: 3 on success, 2 on failure, 26 for error 1005
     * and 5 for status. PIN pad steps go to uiHandler.
     */
    class CancelCallback extends OnCancelListener {
        private Handler handler;

        public CancelCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void dismissPinpad() {
            uiHandler.sendEmptyMessage(pinpadCloseWhat);
            // The caller is told with the bare what 2, not as message 10089.
            handler.sendEmptyMessage(pinpadCloseWhat);
        }

        @Override
        public void onError(int errorCode, String message) {
            LogUtil2.log(context, "CancelListeneronError:" + errorCode + "  " + message);
            if (1005 == errorCode) {
                handler.sendMessage(handler.obtainMessage(10089, 26, 26, message));
            } else {
                handler.sendMessage(handler.obtainMessage(10089, 2, 2, message));
            }
        }

        @Override
        public void onFinish(String retCode,
                             String retMessage, CardResult result) {
            LogUtil2.log(context, "CancelListener onFinish:" + retCode + "  " + retMessage);
            if ("00".equals(retCode) && result != null) {

                // On success obj is the CardResult itself rather than text.
                handler.sendMessage(handler.obtainMessage(10089, 3, 3, result));
            } else {

                if (retCode != null) {
                    handler.sendMessage(handler.obtainMessage(10089, 2, 2, retCode));
                } else {
                    handler.sendMessage(handler.obtainMessage(10089, 2, 2, "数据返回异常"));
                }
            }
        }

        @Override
        public void onStatus(int statusCode, String message) {
            LogUtil2.log(context, "CancelListener onStatus:" + statusCode + "  " + message);
            handler.sendMessage(handler.obtainMessage(10089, 5, 5, message));
        }

        @Override
        public void refreshPin(int times, int pinFlag) {
            Message msg = new Message();
            msg.what = pinpadRefreshWhat;
            // The keys "len" and "key" must match what PinpadHandler case 3 reads.
            Bundle b = new Bundle();
            b.putInt("len", times);
            b.putInt("key", pinFlag);
            msg.setData(b);
            uiHandler.sendMessage(msg);
        }

        @Override
        public void refreshPinpadLayout(byte[] layout) {
            Message msg = new Message();
            msg.what = pinpadLayoutWhat;
            // The array is passed by reference in obj; PinpadHandler case 4 applies it to the
            // current dialog.
            msg.obj = layout;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void showApplist(List<String> appList) {
            try {
                // Always answers with setApplist(1), whatever appList holds.
                setApplist(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showCardNo(String cardno) {
            LogUtil.i(CancelCallback.class,
                    "showCardNo:cardno = " + cardno);
            try {

                // Confirms the card number at once, without asking the user.
                showCardNoOver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showOriginData(TransactionData data) {
            try {
                // Confirms the original transaction data without showing it.
                showOriginDataOver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showPinpad(String cardNo) {
            // Must be stored before what 1 is posted, because PinpadHandler reads cardNumber when
            // it builds the dialog.
            cardNumber = cardNo;
            // The caller's handler also gets what 1, alongside the dialog request sent to
            // uiHandler.
            handler.sendEmptyMessage(1);

            uiHandler.sendEmptyMessage(1);
        }
    }
}
