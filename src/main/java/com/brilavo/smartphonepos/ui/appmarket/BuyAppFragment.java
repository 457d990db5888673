/*
 * Shows a purchase screen for one store app and sends the buy order. onViewCreated reads the app
 * item, role list and homepage flag from the arguments, splits the roles into fixed and custom
 * lists, then initViews fills in the price, duration unit, total and one checkable row per role.
 * Editing the duration recomputes the total in afterTextChanged as duration × price / 100. A
 * payment screen's result arrives in onActivityResult, and result 1 calls submitOrder, which
 * encrypts and signs the order and queues it with TaskManager using requestManager as notifier.
 * buyState marks a pending buy so that cancelPending, run from onDestroy, can drop it by
 * timestamp.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.widget.CommonBottomView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：APP购买界面
 */
public class BuyAppFragment extends BaseFragment  implements TextWatcher {
    private final int payMode = 1;
    /**
     * Read by cancelPending, which acts only when this is non-zero, and mapped to a request
     * identifier by lookupByKind; submitOrder sets it to 1 before building the request.
     */
    private int buyState = 0; //0:无请求  1：购买请求中

    /**
     * Passed to NetDownloadNotifier and DialogHelper, so request results and dialog callbacks for
     * this screen are delivered to it.
     */
    Handler buyAppHandler = new BuyAppHandler(this);

    /**
     * Comes from the "data" argument; app_price is treated as hundredths of a yuan, since every
     * display and total divides it by 100.
     */
    private StoreItem.StoreAppItem appItem;
    /**
     * Comes from the "roles" argument and must be non-null, because splitRoles iterates it
     * directly.
     */
    private ArrayList<RolesModel> roles;
    private LoadingDialog2 loadingDialog;
    private CommonBottomView bottomView;
    private ImageLoader2 imageLoader;

    private LinearLayout permissionLayout;          //权限容器隐藏父容器
    LinearLayout containerLayout;                   //权限容器

    private LinearLayout autoLayout;
    CheckBox autoCheckBox;                          //续费设置是否被选中
    private EditText timeEdit;                      //时长输入

    ImageView arrowView;                            //隐藏权限的箭头下拉收起图标

    private TextView priceUnitView;                 //价格单位
    private TextView moneyUnitView;                 //价格单位
    private ImageView logoView;                     //APP logo图标
    private TextView nameView;                      //APP名称
    private TextView categoryView;                  //APP类型
    private TextView moneyView;                     //金额字段
    private TextView timeUnitView;                   //时长单位
    private TextView priceView;                     //金额字段
    TextView totalView;                             //总价金额
    private TextView totalUnitView;                 //总价单位

    private NetDownloadNotifier requestManager;
    String zeroValue = "0";                         //常用变量 0

    /**
     * Roles whose role_mct_no is "0"; a role is sent with the order only when its checked flag is
     * "1", and its index here matches the tag on its row view.
     */
    List<RolesModel> fixedRoles = new ArrayList<>();//固定角色
    List<RolesModel> customRoles = new ArrayList<>(); //自定义角色

    boolean fromHomepage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_app2,container,false);
    }

    /**
     * splitRoles must run before initViews, because initViews builds the role rows from fixedRoles
     * and customRoles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //接收传递数据
        appItem = getArguments().getParcelable("data");
        roles = getArguments().getParcelableArrayList("roles");
        //初始化图片加载器
        imageLoader = ImageLoader2.getInstance(getActivity());
        fromHomepage = getArguments().getBoolean("isHomepage", false);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);

        loadingDialog.setOnCancelListener(new BuyAppCancelListener(this));
        // Results of the buy request are routed to buyAppHandler; lookupByKind later reads this
        // notifier's timestamp to identify the queued task.
        requestManager = new NetDownloadNotifier(getActivity(), "BuyAppFragmengt", buyAppHandler);

        splitRoles();        //根据mctNo不同的类型分离
        initViews(view);
    }

    /**
     * Sets the title bar on each refresh; the left button is shown and then hidden, so the later
     * call wins and it ends up hidden.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.app_buy));
            titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
            titleInterface.setLeftVisible(true);
            titleInterface.setLeftVisible(false);
            titleInterface.setRightVisible(true);
            titleInterface.setRightClickListener(new BuyAppBackClickListener(this));
        }
    }

    /**
     * Pending work is dropped before super runs, while requestManager is still available for the
     * timestamp lookup.
     */
    @Override
    public void onDestroy() {
        cancelPending();
        TaskManager.getInstance().removeByKey("BuyAppFragment");
        super.onDestroy();
    }

    /**
     * Back pops this fragment from the activity's back stack and consumes the event; any other key
     * goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据请求状态取得对应请求的标识
     *
     * @param identifier
     * @return
     */
    private long lookupByKind(int identifier) {
        switch (identifier) {
            case 0:
                return 0;
            case 1:
                return requestManager.getTimestamp();
        }
        return 0;
    }

    /**
     * 根据mctNo分离roles
     */
    private void splitRoles(){
        // Only the exact string "0" counts as fixed; any other value, including null, puts the
        // role in customRoles.
        for(RolesModel item : roles){
            if("0".equals(item.getRole_mct_no())){
                fixedRoles.add(item);
            } else {
                customRoles.add(item);
            }
        }
    }

    /**
     * 加载应用logo
     *
     * @param imageView
     */
    private void loadLogo(ImageView imageView) {
        // The default icon is set first, so something is shown while the bitmap is looked up or
        // loaded.
        imageView.setImageResource(R.drawable.default_img_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String imgName = getActivity().getFilesDir().getAbsolutePath() + "/" + appItem.getApp_logo().substring(appItem.getApp_logo().lastIndexOf("/"));
        Bitmap bitmap = imageLoader.getBitmap(BitmapMemoryCache.bitmaps, imgName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // On a cache miss the logo is fetched from its URL at 150×150; a bitmap returned at
            // once is shown and saved under imgName, the same key the lookup above uses.
            bitmap = ImageLoader2.getInstance(getActivity()).loadInto(BitmapMemoryCache.bitmaps, appItem.getApp_logo(), imageView, new BuyAppImageLoadCallback(this), 150, 150);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                ImageFileUtil.saveBitmap(bitmap, imgName);
            } else {
                imageView.setImageResource(R.drawable.default_img_icon);
            }
        }
    }

    /**
     * 处理支付界面返回的结果
     *
     * @param model
     */
    void handlePayResult(Model model) {
        // Converts the payment model into a response string and parses it as JSON; getString
        // throws when "balance" is missing, so the catch skips navigation and the success screen
        // opens only for responses that carry that key.
        try {
            String payXml = PayUtils.buildResponse(getActivity(), model);
            if (!TextUtils.isEmpty(payXml)) {
                JSONObject jsonObject = new JSONObject(payXml);
                jsonObject.getString("balance");
                Intent intent = new Intent(getActivity(), BuySuccessActivity.class);
                intent.putExtra("id", appItem.getApp_id());  //传递AppID
                intent.putExtra("data", appItem);  //传递APP对象
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked and requestCode is ignored: 0, which equals
        // Activity.RESULT_CANCELED, shows the failure dialog, and 1 submits the order with the
        // current total text and renewal choice.
        switch (resultCode) {
            case 0:
                DialogHelper.showMessageDialog(getString(R.string.charge_failed), 2, getActivity(), buyAppHandler);
                break;
            case 1:
                boolean autoStutus = autoCheckBox.isChecked();
                submitOrder(totalView.getText().toString(), fixedRoles, customRoles, autoStutus);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * buyState is set first so that cancelPending can find this request even if the screen is
     * destroyed while it is queued, and the loading dialog cannot be cancelled.
     */
    final void submitOrder(String total, List<RolesModel> firstRolesList, List<RolesModel> secondRolesList, boolean autoStutus) {
        buyState = 1;
        List<NameValuePair> paramPairs = ParamListFactory.create();
        showLoading(getActivity().getString(R.string.zfzqsh), false);

        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
            // This encoded token is used only as the first part of the signed string below; the
            // token itself travels in the URL query.
            String tokenCopy0 = ParamEncoder.encode(paramMap);

            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("app_id", appItem.getApp_id());     //接口返回APP ID
            // Free apps (pay type 0) always buy quantity 1. Otherwise the quantity is derived back
            // from the total: a total of "15.00" and a price of "500" give 1500 / 500 = 3.0, sent
            // as "3.0". A parse failure leaves buy_num out, but the request still goes ahead.
            if(Integer.parseInt(appItem.getApp_pay_type()) == 0){
                dataMap.put("buy_num", "1");     //免费应用购买数量
            } else {
                try {
                    dataMap.put("buy_num", (Double.parseDouble(total) * 100 / Double.parseDouble(appItem.getApp_price())) + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The renewal checkbox becomes "1" when checked and "0" when not.
            dataMap.put("auto_rebuy", autoStutus ? "1" : "0");

            //普通角色
            StringBuilder builder = new StringBuilder();
            // Checked roles from both lists are joined in order, fixed roles first, each followed
            // by a comma.
            if(firstRolesList != null && firstRolesList.size() > 0){
                for(RolesModel item : firstRolesList){
                    if("1".equals(item.getChecked())){
                        builder.append(item.getRole_id() + ",");     //拼接选择的角色ID
                    }
                }
            }

            //自定义角色
            if(secondRolesList != null && secondRolesList.size() > 0){
                for(RolesModel item : secondRolesList){
                    if("1".equals(item.getChecked())){
                        builder.append(item.getRole_id() + ",");     //拼接选择的角色ID
                    }
                }
            }

            if(!TextUtils.isEmpty(builder.toString())){
                // Drops the trailing comma, so "12,15," becomes "12,15"; if no role is checked the
                // roles key is omitted entirely.
                dataMap.put("roles", builder.toString().substring(0, builder.toString().lastIndexOf(",")));     //去掉末尾的逗号
            }

            String postJson2 = ParamEncoder.encode(dataMap);

            Log.d(getClass().getSimpleName(), "postJson---->url:/shopappstore/buy?token=" + "  JSON:" + postJson2);

            // The encoded order is AES-encrypted with the key stored in preferences and posted as
            // the "data" parameter.
            String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
            String aesEncoded = Crypto.aesEncrypt(postJson2, aesKey);

            paramPairs.add(new BasicNameValuePair("data", aesEncoded));
            Map<String, String> encryptedDataMap = new HashMap<String, String>();
            encryptedDataMap.put("data", aesEncoded);

            // The signature covers the encoded token followed by the encoded {data: ciphertext}.
            // Its MD5 digest is RSA-encrypted with the stored merchant public key and hex-encoded
            // as "sign".
            String copyString1 = tokenCopy0 + ParamEncoder.encode(encryptedDataMap);
            byte[] md5Encoded = Crypto.md5(copyString1).getBytes(); //加密
            String pub = PrefsStore.getString(getActivity(), "merchant_public_key", "");
            byte[] rsaEncoded = Crypto.rsaEncrypt(md5Encoded, pub);
            String dstData = Crypto.toHex(rsaEncoded);       //对已经进行过AES加密的数据做rsa加密

            paramPairs.add(new BasicNameValuePair("sign", dstData));

            HttpRequestTaskFactory httpRequest = new HttpRequestTaskFactory(paramPairs);
            String urlString = AppData.serverUrl + "/shopappstore/buy?token=" + PrefsStore.getString(getActivity(), "token", "");

            // The request is queued with requestManager as notifier, so its outcome reaches
            // buyAppHandler rather than this method.
            TaskManager.getInstance().submit(
                    getActivity(), urlString, 0, requestManager, httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the request shows a network error through the inherited
            // handler, not buyAppHandler.
            ErrorHelper.showNetworkError(getActivity(), e, handler);
        }
    }

    /**
     * 显示进度条
     *
     * @param text
     * @param visible
     */
    private void showLoading(String text, boolean visible) {
        // The second parameter sets whether the dialog can be cancelled; a null text falls back to
        // the generic loading string, and the message is set after show.
        if (loadingDialog != null) {
            loadingDialog.setCancelable(visible);
            loadingDialog.show();
            if (text != null) {
                loadingDialog.setMessage(text);
            } else {
                loadingDialog.setMessage(getString(R.string.loading));
            }
        }
    }

    /**
     * 隐藏等待框
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化视图
     *
     * @param parentView
     */
    private void initViews(View parentView) {
        bottomView = (CommonBottomView) parentView.findViewById(R.id.bottomView);
        bottomView.setVisibility(View.VISIBLE);
        // The two bottom buttons get their click handling from listener classes that receive this
        // fragment.
        bottomView.showDualButtons(getString(R.string.cancel), getString(R.string.confirm), new BuyAppSubmitClickListener(this), new BuyAppCloseClickListener(this));

        logoView = (ImageView) parentView.findViewById(R.id.iv_app_logo);
        nameView = (TextView) parentView.findViewById(R.id.tv_name);
        categoryView = (TextView) parentView.findViewById(R.id.tv_Category);
        moneyView = (TextView) parentView.findViewById(R.id.tv_money);
        moneyUnitView = (TextView) parentView.findViewById(R.id.tv_money_unit);
        arrowView = (ImageView) parentView.findViewById(R.id.img_arrow);
        permissionLayout = (LinearLayout) parentView.findViewById(R.id.permissionParent);
        containerLayout = (LinearLayout) parentView.findViewById(R.id.containerLayout);
        timeEdit = (EditText) parentView.findViewById(R.id.ed_time);
        timeUnitView = (TextView) parentView.findViewById(R.id.tv_time_unit);
        priceView = (TextView) parentView.findViewById(R.id.tv_price);
        priceUnitView = (TextView) parentView.findViewById(R.id.tv_price_unit);
        autoLayout = (LinearLayout) parentView.findViewById(R.id.autoLayout);
        autoCheckBox = (CheckBox) parentView.findViewById(R.id.img_auto);
        totalView = (TextView) parentView.findViewById(R.id.tv_total);

        //logo
        loadLogo(logoView);
        //名称
        nameView.setText(appItem.getApp_name());
        //分类
        categoryView.setText(appItem.getApt_name());
        //价格初始化
        moneyView.setText(appItem.getApp_price());

        // Automatic renewal starts checked; taps on the surrounding layout are handled by the
        // toggle listener.
        autoCheckBox.setChecked(true);
        autoLayout.setOnClickListener(new BuyAppCheckToggleListener(this));

        //时长输入框初始化
        if(timeEdit != null || TextUtils.isEmpty(timeEdit.getText().toString())){
            timeEdit.setText("1");
        }
        // The watcher is added after the initial setText, so that text does not reach
        // afterTextChanged; the default total is computed further down instead.
        timeEdit.addTextChangedListener(this);

        //时长单位
        if(Integer.parseInt(appItem.getApp_pay_type()) == 1){
            timeUnitView.setText(getActivity().getString(R.string.day));
        } else if(Integer.parseInt(appItem.getApp_pay_type()) == 2){
            timeUnitView.setText(getActivity().getString(R.string.week));
        } else if(Integer.parseInt(appItem.getApp_pay_type()) == 3){
            timeUnitView.setText(getActivity().getString(R.string.month));
        } else if(Integer.parseInt(appItem.getApp_pay_type()) == 4){
            timeUnitView.setText(getActivity().getString(R.string.season));
        } else if(Integer.parseInt(appItem.getApp_pay_type()) == 5){
            timeUnitView.setText(getActivity().getString(R.string.year));
        } else {
            if(Integer.parseInt(appItem.getApp_pay_type()) == 6){
                timeUnitView.setText(getActivity().getString(R.string.times));
                timeEdit.setEnabled(false);
            }
        }

        //上方价格结算
        try {
            // A second switch on the same pay type fills the unit labels with fixed Chinese text,
            // "免费" for free and "元/unit" for the per-unit price.
            String priceUnit = "";
            switch (Integer.parseInt(appItem.getApp_pay_type())) {
                case 0:
                    priceUnitView.setText("免费");
                    moneyUnitView.setText("免费");
                    break;
                case 1:
                    priceUnit = "天";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
                case 2:
                    priceUnit = "周";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
                case 3:
                    priceUnit = "月";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
                case 4:
                    priceUnit = "季";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
                case 5:
                    priceUnit = "年";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
                case 6:
                    priceUnit = "次";
                    priceUnitView.setText(priceUnit);
                    moneyUnitView.setText("元/" + priceUnit);
                    break;
            }
            DecimalFormat df = new DecimalFormat("0.00");//格式化输出
            // Converts hundredths to yuan: a price of "1990" is shown as "￥19.90"; a zero or
            // negative price hides the upper price field.
            double money = (Double.valueOf(appItem.getApp_price())/100);
            moneyView.setText("￥" + df.format(money));
            priceView.setText("￥" + df.format(money));

            if(money <= 0){
                moneyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //默认总金额
        DecimalFormat df = new DecimalFormat("0.00");//格式化输出
        try {
            // Default total is duration × price / 100, so 1 × "1990" gives "19.90". It is set
            // without the ￥ sign because submitOrder parses this text back as a number.
            if (!TextUtils.isEmpty(timeEdit.getText().toString())) {
                int dateInt = Integer.parseInt(timeEdit.getText().toString());
                double price = Double.parseDouble(appItem.getApp_price());
                double priceDate = dateInt * price / 100;
                String priceFormatted = df.format(priceDate);
                totalView.setText(priceFormatted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalUnitView = (TextView) parentView.findViewById(R.id.tv_total_unit);
        totalUnitView.setText("元");

        // Rows are rebuilt from scratch, and a header is added only for a non-empty list; the
        // fixed header keeps its layout text, while the custom header is given "自定义角色".
        containerLayout.removeAllViews();
        if(fixedRoles.size() > 0){
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_title, null);
            containerLayout.addView(itemView);
        }

        for(int i = 0; i < fixedRoles.size(); i++){
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_content, null);
            ((TextView)itemView.findViewById(R.id.tv_title)).setText(fixedRoles.get(i).getRole_name());
            ImageView ischeckImg = (ImageView) itemView.findViewById(R.id.img_checkbox);
            // The tag is the row's index within its own list, which lets a click be mapped back to
            // the matching role.
            itemView.setTag(i);
            // With no sap_ver_id every role starts checked and its flag is set to "1"; otherwise
            // each row shows the role's existing checked flag.
            if(TextUtils.isEmpty(appItem.getSap_ver_id())){
                fixedRoles.get(i).setChecked("1");
                ischeckImg.setSelected(true);
            } else {
                ischeckImg.setSelected("1".equals(fixedRoles.get(i).getChecked()) ? true : false);
            }

            itemView.findViewById(R.id.contentParent).setOnClickListener(new BuyAppFirstRoleCheckListener(this));
            containerLayout.addView(itemView);
        }

        if(customRoles.size() > 0){
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_title, null);
            ((TextView)itemView.findViewById(R.id.tv_title)).setText("自定义角色");
            containerLayout.addView(itemView);
        }

        for(int i = 0; i < customRoles.size(); i++){
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roles_content, null);
            ((TextView)itemView.findViewById(R.id.tv_title)).setText(customRoles.get(i).getRole_name());
            ImageView ischeckImg = (ImageView) itemView.findViewById(R.id.img_checkbox);
            itemView.setTag(i);
            if(TextUtils.isEmpty(appItem.getSap_ver_id())){
                customRoles.get(i).setChecked("1");
                ischeckImg.setSelected(true);
            } else {
                ischeckImg.setSelected("1".equals(customRoles.get(i).getChecked()) ? true : false);
            }
            // Custom rows use their own listener, since their tags index customRoles rather than
            // fixedRoles.
            itemView.findViewById(R.id.contentParent).setOnClickListener(new BuyAppSecondRoleCheckListener(this));
            containerLayout.addView(itemView);
        }

        permissionLayout.setOnClickListener(new BuyAppExpandToggleListener(this));
    }

    /**
     * 取消正在执行的请求
     */
    final synchronized void cancelPending() {
        // Synchronized and guarded by buyState, so nothing is removed unless a buy request was
        // started.
        if (buyState != 0) {
            long identifier = lookupByKind(buyState);
            TaskManager.getInstance().removeByTimestamp(identifier);
        }
    }


    /**
     * 时长编辑框 计算合计价格
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Recomputes the total for each edit: "3" with a price of "500" gives "15.00". Empty text,
        // a non-integer such as "1.5", or a value beyond int range resets the total to "0.00".
        DecimalFormat df = new DecimalFormat("0.00");//格式化输出
        try {
            if (!TextUtils.isEmpty(s.toString())) {
                int dateInt = Integer.parseInt(s.toString());
                double price = Double.parseDouble(appItem.getApp_price());
                double priceDate = dateInt * price / 100;
                String priceFormatted = df.format(priceDate);
                totalView.setText(priceFormatted);
            } else {
                totalView.setText("0.00");
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalView.setText("0.00");
        }
    }

    /**
     * TextWatcher requires this callback; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
