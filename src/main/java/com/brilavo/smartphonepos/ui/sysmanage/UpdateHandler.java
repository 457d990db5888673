/*
 * Handles the update screen's messages for UpdateFragment, writing directly into its views and
 * fields. One branch reads the platform info reply, stores it and copies the service phone number
 * into owner.servicesTel. Another parses a reply into owner.updateModel, compares its ver_num with
 * the installed version code, and either offers the update or reports the current version. Other
 * branches show a found-new notice, possibly start downloadUpdate, or fall back to the
 * current-version text. servicesTel and updateModel live on the fragment, so later branches
 * display whatever earlier ones stored.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.UpdateModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.AppVersion;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateHandler extends Handler {

    /**
     * Every branch reads or changes this fragment's views and fields.
     */
    final UpdateFragment owner;

    /**
     * Messages run on the given looper's thread, and because every branch updates views, it needs
     * to be the main looper.
     */
    UpdateHandler(UpdateFragment owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }


    @Override
    public void handleMessage(Message msg) {
        Model model;
        switch (msg.what) {
            // A null obj or unparseable JSON ends this branch silently. A ret of 0 builds and
            // stores curr_platform_info, and any other ret goes to ErrorHelper along with
            // owner.handler.
            case 6112:
                if (msg.obj == null) {
                    break;
                }
                String result = msg.obj.toString();
                String platformInfo = null;
                model = null;
                try {
                    ScreenUtil.logDebug("result", result);
                    model = AppData.gson.fromJson(result, Model.class);
                } catch (Exception e) {
                }
                if (model == null) {
                    break;
                }
                if (model.getRet() == 0) {
                    try {
                        // If PayUtils.buildResponse throws or returns null, the stored info and
                        // the service number stay as they were.
                        platformInfo = PayUtils.buildResponse(owner.getActivity(), model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    if (platformInfo == null) {
                        break;
                    }
                    PrefsStore.putString(owner.getActivity(), "curr_platform_info", platformInfo);
                    // Unless fixedServiceTel is set, services_tel becomes owner.servicesTel, which
                    // later branches reuse; if the key is missing, the previous value and text are
                    // kept.
                    if (!AppData.fixedServiceTel) {
                        try {
                            JSONObject json = new JSONObject(platformInfo);
                            owner.servicesTel = json.getString("services_tel");
                            owner.loadingNotice.setText(owner.getString(R.string.customer_service_, owner.servicesTel));
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }

                    } else {
                        owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "95534"));
                    }
                } else {
                    ErrorHelper.handleRetCode(owner.getActivity(), model, owner.handler);
                }
                break;
            // These cases and 4021 read owner.updateModel, which must already be set, for example
            // by the 6168 branch.
            case 4022:
            case 4023:
                owner.loadingLayout.setVisibility(View.GONE);
                owner.loadingNotice.setVisibility(View.GONE);
                owner.noticeText.setVisibility(View.VISIBLE);
                owner.noticeText.setText(owner.getString(R.string.found_new, owner.updateModel.getVer_no()));
                owner.updateButton.setVisibility(View.VISIBLE);
                break;
            case 4021:
                owner.loadingLayout.setVisibility(View.GONE);
                owner.loadingNotice.setVisibility(View.GONE);
                owner.noticeText.setVisibility(View.VISIBLE);
                owner.noticeText.setText(owner.getString(R.string.found_new, owner.updateModel.getVer_no()));
                owner.updateButton.setVisibility(View.VISIBLE);
                // Shows the same display as 4022/4023 and also starts the download.
                owner.downloadUpdate();
                break;
            case 6168:
                // ver_num is parsed as an int and compared with AppVersion.getVersionCode(). For
                // example, ver_num "25" against code 24 opens the update dialog wired to
                // owner.updateHandler. Any exception, such as a non-numeric ver_num, goes to the
                // catch, which shows the current version without the bracketed suffix.
                String content = msg.obj.toString();
                try {
                    owner.updateModel = AppData.gson.fromJson(content, UpdateModel.class);

                    int newVer = Integer.parseInt(owner.updateModel.getVer_num());
                    int curVer = AppVersion.getVersionCode();
                    // a release time still in the future counts as no update
                    if (!TextUtils.isEmpty(owner.updateModel.getRelease_time())) {
                        long releaseTime = ScreenUtil.toSeconds(owner.updateModel.getRelease_time(), "yyyy-MM-dd HH:mm:ss");
                        if (releaseTime > 0L) {
                            // Returning here skips the curVer < newVer test entirely, so no dialog
                            // appears even when ver_num is higher.
                            if (releaseTime > AppData.getInstance().getCurrentTime()) {
                                owner.loadingLayout.setVisibility(View.GONE);
                                owner.noticeText.setText(String.format(owner.getString(R.string.newest), ScreenUtil.getVersionName(owner.getActivity()) + "\n(202202281000)\n"));
                                if (TextUtils.isEmpty(owner.servicesTel)) {
                                    owner.loadingNotice.setText(owner.getString(R.string.customer_service));
                                } else {
                                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, owner.servicesTel));
                                }
                                // The fixed number overrides any servicesTel text set just above,
                                // and with regionServiceTel or branchServiceTel the other fixed
                                // number does.
                                if (AppData.fixedServiceTel) {
                                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "95534"));
                                } else if (AppData.regionServiceTel || AppData.branchServiceTel) {

                                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "39082630"));
                                }
                                return;
                            }
                        }
                    }
                    if (curVer < newVer) {
                        DialogHelper.showTipDialog(owner.getString(R.string.update_info, owner.updateModel.getVer_no(), owner.updateModel.getRelease_time(), owner.updateModel.getVer_desc()), owner.getActivity(), owner.updateHandler);
                    } else {
                        owner.loadingLayout.setVisibility(View.GONE);
                        owner.noticeText.setVisibility(View.VISIBLE);
                        owner.noticeText.setText(String.format(owner.getString(R.string.newest), ScreenUtil.getVersionName(owner.getActivity())+"\n(202202281000)\n"));
                        // In this branch only fixedServiceTel overrides servicesTel; the region
                        // and branch flags are not checked.
                        if (AppData.fixedServiceTel) {
                            owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "95534"));
                        } else {
                            if (TextUtils.isEmpty(owner.servicesTel)) {
                                owner.loadingNotice.setText(owner.getString(R.string.customer_service));
                            } else {
                                owner.loadingNotice.setText(owner.getString(R.string.customer_service_, owner.servicesTel));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.loadingLayout.setVisibility(View.GONE);
                    owner.noticeText.setVisibility(View.VISIBLE);
                    owner.noticeText.setText(owner.getString(R.string.newest, ScreenUtil.getVersionName(owner.getActivity())));
                    if (TextUtils.isEmpty(owner.servicesTel)) {
                        owner.loadingNotice.setText(owner.getString(R.string.customer_service));
                    } else {
                        owner.loadingNotice.setText(owner.getString(R.string.customer_service_, owner.servicesTel));
                    }
                    if (AppData.fixedServiceTel) {
                        owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "95534"));
                    } else if (AppData.regionServiceTel || AppData.branchServiceTel) {

                        owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "39082630"));
                    }
                }
                break;
            // Hides the loading area and sets the service line with this precedence: the fixed
            // number, then the region/branch number, then servicesTel or the generic text. The
            // current-version notice is shown only when fixedServiceTel, regionServiceTel and
            // branchServiceTel are all off.
            case 6166:
            case 6167:
                owner.loadingLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(owner.servicesTel)) {
                    owner.loadingNotice.setText(owner.getString(R.string.customer_service));
                } else {
                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, owner.servicesTel));
                }
                if (AppData.fixedServiceTel) {
                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "95534"));
                } else if (AppData.regionServiceTel || AppData.branchServiceTel) {
                    owner.loadingNotice.setText(owner.getString(R.string.customer_service_, "39082630"));
                } else {
                    owner.noticeText.setVisibility(View.VISIBLE);
                    owner.noticeText.setText(String.format(owner.getString(R.string.newest), ScreenUtil.getVersionName(owner.getActivity()) + "\n(202202281000)\n"));
                }
                break;
            default:
                break;
        }
    }
}
