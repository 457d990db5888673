/*
 * Shows a completed payment. It parses the order JSON and the pay list JSON passed as arguments,
 * shows the order number and the pay lines, and closes the screen when the order cannot be read.
 * On arrival it may print the receipt models cached in PrinterDeviceManager and it plays the
 * default notification sound. On some device models it also speaks the received amount on a
 * background thread. The sure button finishes the activity, and onDestroy clears the printer
 * cache.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayListAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.lang.reflect.Type;
import java.util.List;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {

    private PayOrderResultModel orderResult;

    private List<PayListModel> payList;

    private TextView orderInfoView;

    private ListView listView;

    private PayListAdapter adapter;

    private Button sureButton;

    private LoadingDialog2 loadingDialog;

    /**
     * Receipt models taken from PrinterDeviceManager's cache in onViewCreated; null when nothing
     * was queued for printing.
     */
    List<CashPrintModel> cashPrintModels;

    /**
     * Print state passed to the printer for the automatic print in onViewCreated.
     */
    private final int initialState = 1;

    public PaySuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_success_layout, null);

        return view;
    }

    private void speakAmount(String amount) {
        String tem = amount;
        // Trims trailing zeros for speech. "12.00" loses ".00" and becomes "12", "12.50" ends in
        // "0" and becomes "12.5", and "12.34" is kept as it is.
        if (tem != null && tem.length() > 0) {
            if (tem.contains(".00")) {
                tem = tem.replace(".00", "");
            } else if (tem.lastIndexOf("0") == tem.length() - 1) {
                tem = tem.substring(0, tem.length() - 1);
            }
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append("您已收款").append(tem).append("元");

        // The announcement is built around the trimmed amount and spoken by ReceiptMessageTask on
        // a new thread, which keeps the speech off the UI thread.
        new Thread(new ReceiptMessageTask(this, buffer)).start();
    }

    void printReceipt(List<CashPrintModel> modelList, int printState) {

        // Sends cashPrintModels and printState to PrinterDeviceManager; the outcome is reported to
        // a PaySuccessPrintListener.
        PrinterDeviceManager.getInstance().callPrintForData(getActivity(), cashPrintModels, printState, null, new PaySuccessPrintListener(this));
    }

    private void adjustLayout(View view) {
        // Only tablets get scaled sizes; on phones the layout's own dimensions stay.
        if (ScreenUtil.isTablet(getActivity())) {
            TextView tip = (TextView) view.findViewById(R.id.recordTitView);
            float sz = ScreenUtil.scaleTextSize(getActivity(), 0.025f);
            tip.setTextSize(sz);

            // 小贴士
            TextView txtTips = (TextView) view.findViewById(R.id.tipView1);
            sz = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
            txtTips.setTextSize(sz);
            sureButton.setTextSize(sz);

            // 说明
            orderInfoView.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.023f));

            ImageView tipImageView = (ImageView) view.findViewById(R.id.tipImageView1);

            // The image is square, with its side taken from the screen width: a screen 1080 px
            // wide gives (int)(1080 * 0.277) = 299 px.
            int wh = (int) (AppData.screenWidth * 0.277f);

            tipImageView.getLayoutParams().width = wh;
            tipImageView.getLayoutParams().height = wh;

            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

            LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

            // The button bar height is 12.2% of the display height, so 1920 px gives 234 px, and
            // the content layout gets the same value as its bottom margin.
            wh = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.122f);

            buttonLayout.getLayoutParams().height = wh;

            ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).bottomMargin = wh;

            // The sure button and the title tip are 8.1% of the display height, so 1920 px gives
            // 155 px.
            wh = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.081f);

            sureButton.getLayoutParams().height = wh;
            tip.getLayoutParams().height = wh;
        }
    }

    private void bindOrderInfo(View view) {
        // 订单号
        if (orderResult.getOut_no() != null && orderResult.getOut_no().length() > 0) {
            orderInfoView.setText(getString(R.string.ddbh1) + orderResult.getOut_no());
        } else {
            orderInfoView.setText(getString(R.string.ddbh1) + orderResult.getOrd_no());
        }

        // payList may be null when showInfo was absent; the adapter receives it as is, together
        // with this fragment's handler.
        adapter = new PayListAdapter(getActivity(), payList, 4, handler);
        listView.setAdapter(adapter);

        Typeface face = AppData.typeface;

        if (face != null) {
            orderInfoView.setTypeface(face);
        }
    }

    @Override
    public void refreshData() {
        if (titleInterface != null){
            titleInterface.setTitle(getString(R.string.pay_success));
        }
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);

        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent date) {
        super.onActivityResult(requestCode, resultCode, date);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parsing failures are caught and printed, which leaves orderResult null so that the check
        // below closes the screen.
        try {
            /***** 绑定订单显示  *****/
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();

            Type orderType = new OrderResultTypeToken(this).getType();

            Type payType = new PayListTypeToken(this).getType();

            String model = null;
            String showInfo = null;


            if (getArguments() != null) {
                model = getArguments().getString("model");

                showInfo = getArguments().getString("showInfo");
                Logger.logInfo("succesModel",model);

            }

            // Without a model the user is told and the activity finishes; orderResult stays null,
            // so the null check below runs as well.
            if (model == null) {
                Toast.makeText(getActivity(), getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                orderResult = gson.fromJson(model, orderType);
                payList = gson.fromJson(showInfo, payType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null order ends setup early: the views are never bound, but the superclass callback
        // still runs before the return.
        if (orderResult == null) {
            Toast.makeText(getActivity(), getString(R.string.cryxz), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            super.onViewCreated(view, savedInstanceState);
            return;
        }

        orderInfoView = (TextView) view.findViewById(R.id.orderInfoTxtView);
        listView= (ListView) view.findViewById(R.id.mListView);
        sureButton = (Button) view.findViewById(R.id.sureButton);

        bindOrderInfo(view);

        adjustLayout(view);

        sureButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);

        // Automatic printing needs cached models, a non-zero AppData.printType and a stored
        // printState of 1, which is also the default when the preference is unset.
        cashPrintModels = PrinterDeviceManager.getInstance().getCacheModel();

        if (cashPrintModels != null) {
            if (!AppData.isRelease) {
                Logger.logInfo("calPrinter", "readyPrtModel not null:" + AppData.printType);
            }

            SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");

            if (AppData.printType != 0) {
                int state = prefs.getInt("printState", 1);

                if (state == 1) {
                    if (!AppData.isRelease) {
                        Logger.logInfo("calPrinter", "");
                    }

                    printReceipt(cashPrintModels, initialState);
                }
            }
        } else {
            if (!AppData.isRelease) {
                Logger.logInfo("calPrinter", "readyPrtModel is null");
            }
        }

        try {
            // Plays the default notification sound; any failure, such as a null ringtone, is only
            // printed, so setup continues.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (orderResult != null) {
            // Speech runs only on four device model names, which are compared ignoring case.
            if (Build.MODEL.equalsIgnoreCase("V1")
                    || Build.MODEL.equalsIgnoreCase("V5")
                    || Build.MODEL.equalsIgnoreCase("V1S")
                    || Build.MODEL.equalsIgnoreCase("V2")) {
                // trade_amount is parsed, divided by 100 and formatted to two decimals, so "1250"
                // gives "12.50", which speakAmount then turns into "12.5".
                String tem = String.format("%.2f", Double.parseDouble(orderResult.getTrade_amount()) / 100);

                speakAmount(tem);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the sure button is handled, and it closes the activity.
        switch (view.getId()) {
            case R.id.sureButton:
                getActivity().finish();
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Clears PrinterDeviceManager's cache, the source of cashPrintModels, when the screen is
        // destroyed.
        PrinterDeviceManager.getInstance().clearCache();
        super.onDestroy();
    }
}
