/*
 * Receives the network results for the basic-info fragment, switching on msg.what, and runs on the
 * Looper this handler was bound to. Failure codes dismiss the loading view and show a message
 * dialog. Result codes carry a JSON string in msg.obj, which is parsed into Model with
 * AppData.gson. When ret is 0, the payload is decoded through PayUtils.buildResponse and then
 * cached in PrefsStore or written into fragment fields such as servicesTel, secondaryFlag,
 * zeroCount and primaryFlag, which the click listeners read later. When ret is non-zero,
 * ErrorHelper.handleRetCode is asked first, and local handling runs only when it returns false.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class BasicInfoResponseHandler extends Handler {
    final BasicInfoFragment basicInfoFragment;

    BasicInfoResponseHandler(BasicInfoFragment basicInfoFragment) {
        this.basicInfoFragment = basicInfoFragment;
    }
    @Override
    public void handleMessage(Message msg) {

        // All switch cases share one scope, so these locals are declared once and reassigned per
        // case.
        Object obj = null;
        String json = null;
        String resp = null;
        Model response = null;
        JSONObject json2 = null;
        String flg = null;

        switch (msg.what) { // 网络数据回调消息

            case 6111:
                basicInfoFragment.dismissLoading();

                DialogHelper.showMessageDialog("未查到运营平台信息", 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                break;

            case 6167://查询基本信息失败
                basicInfoFragment.dismissLoading();

                DialogHelper.showMessageDialog(basicInfoFragment.getString(R.string.user_info_err), 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                break;

            case 6168://商户信息查询

                obj = msg.obj;

                // A null payload returns without dismissing loading, so the loading view stays up
                // until another message clears it.
                if(obj == null)
                    return;

                String merchant = obj.toString();

                try {
                    // Any parse failure leaves response null. A null response then goes to
                    // ErrorHelper and, if not handled there, falls back to the generic returnerror
                    // text.
                    response = AppData.gson.fromJson(merchant, Model.class);
                }catch (Exception e){
                    e.printStackTrace();
                    response = null;
                }

                // On success, onUserInfoLoaded takes over and loading is not dismissed here. Both
                // failure branches dismiss loading and call fillInfoList before showing the
                // dialog, so the list is still drawn.
                if (response != null && response.getRet() == 0) {
                    basicInfoFragment.onUserInfoLoaded(response);
                } else if (!ErrorHelper.handleRetCode(basicInfoFragment.getActivity(), response, basicInfoFragment.handler)) {

                    String str;
                    if (response != null) {

                        basicInfoFragment.dismissLoading();

                        basicInfoFragment.fillInfoList();

                        str = response.getMsg();
                    } else {
                        basicInfoFragment.dismissLoading();

                        basicInfoFragment.fillInfoList();

                        str = basicInfoFragment.getString(R.string.returnerror);
                    }

                    DialogHelper.showMessageDialog(str, 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                }

                break;

            case 6198:

                obj = msg.obj;

                if(obj == null)
                    return;

                String bank = obj.toString();

                try {
                    response = AppData.gson.fromJson(bank, Model.class);
                }catch (Exception e){
                    e.printStackTrace();
                    response = null;
                }

                // This is set before the ret check, so every reply that reaches this line, even
                // one that fails to parse, grants access. Only the ret 11 branch below takes it
                // back.
                basicInfoFragment.secondaryFlag = true;

                if(response != null && response.getRet() == 0){
                    try {
                        // A decoding failure is only logged, so "bank_info" keeps whatever was
                        // stored before.
                        String jsonStr = PayUtils.buildResponse(basicInfoFragment.getActivity(), response);
                        PrefsStore.putString(basicInfoFragment.getActivity(), "bank_info", jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if (!ErrorHelper.handleRetCode(basicInfoFragment.getActivity(), response, basicInfoFragment.handler)) {
                        // Only ret 11, and only when ErrorHelper leaves it unhandled, clears the
                        // flag. Other errors keep it true.
                        if(response != null && response.getRet() == 11){
                            basicInfoFragment.secondaryFlag = false;
                        }
                    }
                }

                break;

            case 6112: // 运营平台信息查询


                obj = msg.obj;
                if (obj == null) {
                    return;
                }
                json = obj.toString();
                try {
                    // Unlike the other codes, parse errors here are swallowed without logging. The
                    // null check that follows then returns before ErrorHelper is ever called.
                    response = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                }
                if (response == null) {
                    return;
                }
                if (response != null && response.getRet() == 0) {
                    try {
                        resp = PayUtils.buildResponse(basicInfoFragment.getActivity(), response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (resp != null) {
                        // The decoded platform info is cached before "services_tel" is read, so it
                        // is stored even if that field is missing. In that case servicesTel keeps
                        // its old value.
                        PrefsStore.putString(basicInfoFragment.getActivity(), "curr_platform_info", resp);
                        try {
                            json2 = new JSONObject(resp);
                            basicInfoFragment.servicesTel = json2.getString("services_tel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }


                    }
                } else {
                    ErrorHelper.handleRetCode(basicInfoFragment.getActivity(), response, basicInfoFragment.handler);
                }
                break;

            case 6287:
                basicInfoFragment.dismissLoading();
                break;

            case 6288:

                obj = msg.obj;

                if (obj == null) {
                    return;
                }

                json = obj.toString();

                try {
                    response = AppData.gson.fromJson(json, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                }

                if (response != null && response.getRet() == 0) {//返回成功

                    try {
                        String data = PayUtils.buildResponse(basicInfoFragment.getActivity(), response);

                        // Only a ret of 0 writes "mct_platform". If decoding throws, the previous
                        // value stays.
                        PrefsStore.putString(basicInfoFragment.getActivity(), "mct_platform", data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {//返回失败
                    ErrorHelper.handleRetCode(basicInfoFragment.getActivity(), response, basicInfoFragment.handler);
                }

                break;

            case 6397:
                basicInfoFragment.dismissLoading();
                // The retry dialog comes before the payload check, so it appears even when msg.obj
                // is null and the fall-through into 6398 then returns.
                DialogHelper.showMessageDialog(basicInfoFragment.getString(R.string.trade_retry_tip), 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                // 接着按 6398 处理返回数据
            case 6398:
                basicInfoFragment.dismissLoading();

                obj = msg.obj;
                if(obj == null)
                    return;

                String json22 = obj.toString();
                try {
                    JSONObject data = new JSONObject(json22);
                    // This payload is read as raw JSON with an "errcode" field rather than through
                    // Model. A missing field throws and is only logged, and a non-zero errcode
                    // does nothing beyond the dismissal above.
                    int errcode = data.getInt("errcode");
                    if(errcode == 0){//成功
                        JSONObject info = data.getJSONObject("data");
                        // optString returns an empty string when "tips_url" is absent, so
                        // openAuthPage can receive "".
                        String tips_url = info.optString("tips_url");
                        basicInfoFragment.openAuthPage(tips_url);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case 6197:
                basicInfoFragment.dismissLoading();

                String msg5 = "未查到支付信息状态";
                DialogHelper.showMessageDialog(msg5, 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                break;

            case 6187:
                basicInfoFragment.dismissLoading();

                DialogHelper.showMessageDialog("未查到审核状态", 2, basicInfoFragment.getActivity(), basicInfoFragment.handler);
                break;

            case 6188:
                // Here loading is dismissed before the payload check, unlike cases 6168 and 6198.
                basicInfoFragment.dismissLoading();

                obj = msg.obj;

                if(obj == null)
                    return;

                String json3 = obj.toString();

                try {
                    response = AppData.gson.fromJson(json3, Model.class);

                }catch (Exception e){
                    e.printStackTrace();
                    response = null;
                }
                if(response != null && response.getRet() == 0){

                    // 这些版本不显示认证状态
                    if(AppData.agentVariant || AppData.branchVariant || AppData.channelVariant || AppData.partnerVariant || AppData.resellerVariant ||AppData.serviceVariant || AppData.operatorVariant || AppData.distributorVariant || AppData.franchiseVariant){
                        basicInfoFragment.stateView.setVisibility(View.GONE);
                        basicInfoFragment.titleInterface.setLeftVisible(true);
                        return;
                    }

                    String data = null;
                    try {
                        data = PayUtils.buildResponse(basicInfoFragment.getActivity(), response);

                        JSONObject json4 = new JSONObject(data);
                        JSONObject result = json4.getJSONObject("merchant");
                        flg = result.getString("status");
                        // The raw status is stored before branching, so every status reaches the
                        // fragment. AuthActionClickListener compares it with "3".
                        basicInfoFragment.zeroCount = flg;


                        // Status mapping: "1" or "5" stores true, sets primaryFlag, shows
                        // stateView with the auth icon on its right, and hides the left title
                        // item. "3" and any unknown value hide stateView, while "2" shows refusal
                        // text. Every status other than "1" and "5" stores false.
                        if("1".equals(flg) || "5".equals(flg)){//认证成功

                            PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", true);

                            basicInfoFragment.primaryFlag = true;
                            basicInfoFragment.stateView.setVisibility(View.VISIBLE);

                            Drawable drawable = basicInfoFragment.getResources().getDrawable(R.drawable.auth);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, ToastUtil.dpToPx(basicInfoFragment.getActivity(), 20.0F),ToastUtil.dpToPx(basicInfoFragment.getActivity(), 20.0F));
                            basicInfoFragment.stateView.setCompoundDrawables(null, null, drawable, null);//只放右边

                            basicInfoFragment.titleInterface.setLeftVisible(false);

                        }else if("3".equals(flg)){

                            PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", false);

                            basicInfoFragment.stateView.setVisibility(View.GONE);
                            // For statuses "3", "2" and unknown values, the default token leaves
                            // the left title item's visibility as it was.
                            if(UserPrefs.isDefaultToken(basicInfoFragment.getActivity())){
                                return;
                            }
                            basicInfoFragment.titleInterface.setLeftVisible(true);
                            return;
                        }else if("2".equals(flg)){

                            PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", false);

                            basicInfoFragment.stateView.setVisibility(View.VISIBLE);
                            // If "remark" is missing, getString throws and the catch stores false.
                            // stateView has already been made visible at that point, but its text
                            // is left unchanged.
                            if(TextUtils.isEmpty(result.getString("remark"))){
                                basicInfoFragment.stateView.setText(basicInfoFragment.getString(R.string.auth_refuse));
                            }else {
                                basicInfoFragment.stateView.setText(basicInfoFragment.getString(R.string.auth_refuse_, result.getString("remark")));
                            }
                            if(UserPrefs.isDefaultToken(basicInfoFragment.getActivity())){
                                return;
                            }
                            basicInfoFragment.titleInterface.setLeftVisible(true);
                        }else {//未认证

                            PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", false);

                            basicInfoFragment.stateView.setVisibility(View.GONE);
                            if(UserPrefs.isDefaultToken(basicInfoFragment.getActivity())){
                                return;
                            }
                            basicInfoFragment.titleInterface.setLeftVisible(true);
                        }


                    } catch (Exception e) {
                        // Any failure in decoding, parsing or UI setup stores false. This also
                        // overwrites a true already written in the success branch if a later step
                        // throws.
                        PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", false);
                        e.printStackTrace();
                    }

                }else if(response != null && response.getRet() == 3031){
                    PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", true);
                    basicInfoFragment.dismissLoading();
                    basicInfoFragment.stateView.setVisibility(View.GONE);
                    basicInfoFragment.titleInterface.setLeftVisible(false);
                }else {
                    // If ErrorHelper handles the error, the stored flag and the loading view are
                    // both left as they were.
                    if (!ErrorHelper.handleRetCode(basicInfoFragment.getActivity(), response, basicInfoFragment.handler)) {
                        PrefsStore.putBoolean(basicInfoFragment.getActivity(), "mctAtvStats", false);
                        basicInfoFragment.dismissLoading();
                    }
                }

                break;

            // These six codes only dismiss the loading view and every dialog that DialogHelper
            // tracks.
            case 4024:
            case 4025:
            case 4026:
            case 4027:
            case 4028:
            case 4029:
                basicInfoFragment.dismissLoading();
                DialogHelper.dismissAll();
                break;


        }
    }
}
