/*
 * Turns the fragment's background replies into screen changes and stored settings, on the main
 * thread. Each request's result arrives under three codes ending in 6, 7 and 8: 6 is a reported
 * failure, 7 a connection failure, and 8 a reply body parsed into a Model, where ret 0 means
 * success. A success stores its fields in PrefsStore and calls the fragment's next request while
 * the loading dialog stays up; each failure path and the last step hide it. The handler reads and
 * writes the fragment's fields (timer, countdown, smsModel, ids) directly.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.json.JSONObject;

import java.util.Date;
import java.util.Timer;

/**
 * Main-thread handler of ValitdateSmsFragment: the countdown tick (what 1), then the chain
 * /merchant/cert_mobile (618x), /merchant/cert_down (616x), /terminal/tml_no (628x) and
 * /terminal/online (619x), after which the install goes on to TerminalAtvFragment. The replies
 * before cert_down are opened with the session's aes_key only, since the merchant key that signs
 * them comes with cert_down.
 */
class ValidateSmsHandler extends Handler {

    /**
     * The fragment whose views, timer and state every branch below updates.
     */
    final ValitdateSmsFragment validateSmsFragment;

    ValidateSmsHandler(ValitdateSmsFragment fragment) {
        this.validateSmsFragment = fragment;
    }

    /**
     * Makes the get-code button tappable again, with its main color and default label. It is
     * called when the countdown ends or the send request fails, so the user can ask for a new
     * code.
     */
    private void resetCodeButton() {
        ValitdateSmsFragment f = validateSmsFragment;
        f.getCodeButton.setEnabled(true);
        f.getCodeButton.setTextColor(f.getResources().getColor(R.color.main_color));
        f.getCodeButton.setText(f.getString(R.string.get_code));
    }

    /**
     * The message depends on whether a network is available: with one it is a connection error,
     * without one a network error. It is skipped when the fragment is detached, because getString
     * and the dialog need its activity.
     */
    private void showNetError() {
        ValitdateSmsFragment f = validateSmsFragment;
        if (!f.isAdded()) {
            return;
        }
        String s = NetworkUtil2.isNetworkAvailable(f.getActivity(), true)
                ? f.getString(R.string.conn_err) : f.getString(R.string.net_err);
        DialogHelper.showMessageDialog(s, 2, f.getActivity(), f.validateSmsHandler);
    }

    /**
     * A null model means the body could not be parsed, so a generic reply error is shown.
     * Otherwise the server's message is shown, and + "" turns a null msg into the text "null".
     */
    private void showModelError(Model model) {
        ValitdateSmsFragment f = validateSmsFragment;
        String s = model != null ? model.getMsg() + "" : f.getString(R.string.returnerror);
        DialogHelper.showMessageDialog(s, 2, f.getActivity(), f.validateSmsHandler);
    }

    /**
     * Returns null instead of throwing when the body is not Model-shaped JSON, so callers treat a
     * bad body like a refused one. Callers check msg.obj for null first, because toString needs an
     * object.
     */
    private static Model parse(Object obj) {
        try {
            return AppData.gson.fromJson(obj.toString(), Model.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        ValitdateSmsFragment f = validateSmsFragment;
        // Messages can arrive after the fragment has left its activity; everything below relies on
        // that activity, so such messages are dropped.
        if (f.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1: {
                // msg.obj carries the seconds left as an Integer. For example, 12 only shows
                // sms_delay with 12. At 0 the timer stops, the counter goes back to 60 for the
                // next send, and the button is restored.
                int countdown = (Integer) msg.obj;
                if (countdown > 0) {
                    f.getCodeButton.setText(f.getString(R.string.sms_delay, countdown));
                } else {
                    f.countdownTimer.cancel();
                    f.countdown = 60;
                    resetCodeButton();
                }
                break;
            }
            // A reported send failure: the button is restored so the code can be requested again.
            case 6186:
                f.hideLoading();
                DialogHelper.showMessageDialog(f.getString(R.string.send_failed), 1, f.getActivity(), f.validateSmsHandler);
                resetCodeButton();
                break;
            // Connection failure: the button resets as well, so the user can retry after the
            // dialog.
            case 6187:
                f.hideLoading();
                resetCodeButton();
                showNetError();
                break;
            case 6188: {
                f.hideLoading();
                // No body: loading is already hidden and nothing else changes.
                if (msg.obj == null) {
                    break;
                }
                Model model = parse(msg.obj);
                if (model != null && model.getRet() == 0) {
                    // The timer starts as soon as the server accepts the send, before the data is
                    // decoded, so it runs even if decoding below fails. Each success makes a new
                    // Timer.
                    f.countdownTimer = new Timer();
                    f.countdownTimer.schedule(new CountdownTask(this), 0, 1000);
                    try {
                        // The data is decrypted with the aes_key kept in PrefsStore; the plain
                        // text is SmsModel JSON with the ids and where the code was sent.
                        String data = Crypto.aesDecrypt(model.getData(),
                                PrefsStore.getString(f.getActivity(), "aes_key", ""));
                        f.smsModel = AppData.gson.fromJson(data, SmsModel.class);
                        f.smsId = f.smsModel.getSms_id();
                        f.emailId = f.smsModel.getEml_id();
                        String mobile = f.smsModel.getMobile();
                        String email = f.smsModel.getEmail();
                        f.noticeView.setVisibility(View.VISIBLE);
                        // Mobile wins over email, and a field that is empty or the literal "null"
                        // counts as absent. If both are absent, the notice becomes visible with
                        // whatever text it already had.
                        if (!TextUtils.isEmpty(mobile) && !"null".equals(mobile)) {
                            f.noticeView.setText(f.getString(R.string.sms_send, mobile));
                        } else if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
                            f.noticeView.setText(f.getString(R.string.email_send, email));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server refused or the body was unreadable: its message is shown and the
                    // button restored.
                    showModelError(model);
                    resetCodeButton();
                }
                break;
            }
            // Reported failures of the three later requests only end the loading; no dialog is
            // shown.
            case 6166:
            case 6286:
            case 6196:
                f.hideLoading();
                break;
            case 6167:
            case 6287:
            case 6197:
                f.hideLoading();
                showNetError();
                break;
            // Loading is left up on success, because requestTerminalNo continues the chain; every
            // failure path below hides it itself.
            case 6168: {
                if (msg.obj == null) {
                    f.hideLoading();
                    break;
                }
                Model model = parse(msg.obj);
                if (model != null && model.getRet() == 0) {
                    try {
                        JSONObject obj = new JSONObject(Crypto.aesDecrypt(model.getData(),
                                PrefsStore.getString(f.getActivity(), "aes_key", "")));
                        // Keeps the body of the PEM key, between "KEY-----" and "-----END".
                        String publicKey = obj.getString("public_key");
                        // For "-----BEGIN PUBLIC KEY-----\nABC\n-----END PUBLIC KEY-----", the
                        // first indexOf finds "KEY-----", substring(8) drops those 8 characters,
                        // and "\nABC\n" is left. Text without these markers makes indexOf return
                        // -1, substring throws, and the catch below handles it.
                        publicKey = publicKey.substring(publicKey.indexOf("KEY-----"),
                                publicKey.indexOf("-----END")).substring(8);
                        PrefsStore.putString(f.getActivity(), "merchant_public_key", publicKey);
                        // The stamp is milliseconds since the epoch, stored as text.
                        if (AppData.cacheLoginTime) {
                            PrefsStore.putString(f.getActivity(), "cache_login_time", new Date().getTime() + "");
                        }
                        // mct_no is stored first, because the certificate text below reads it back
                        // from PrefsStore.
                        PrefsStore.putString(f.getActivity(), "mct_no", obj.getString("mct_no"));
                        // The user's certificate, which LoginDataLoader reads at the next login: five
                        // fields joined by "<br>" in CheckPhoneHandler's order (account, public key,
                        // mct_no, token, aes_key).
                        String user = PrefsStore.getString(f.getActivity(), "extraUsername", "");
                        StringBuffer userData = new StringBuffer("");
                        userData.append(user + "<br>");
                        userData.append(publicKey + "<br>");
                        userData.append(PrefsStore.getString(f.getActivity(), "mct_no", "") + "<br>");
                        userData.append(PrefsStore.getString(f.getActivity(), "token", "") + "<br>");
                        userData.append(PrefsStore.getString(f.getActivity(), "aes_key", ""));
                        // The joined text is encrypted with CryptoUtil and stored under the
                        // account name.
                        new TradeDao(f.getActivity()).insertShopCert(user, CryptoUtil.encrypt(userData.toString()));
                        // Next request in the chain, with the loading dialog still shown.
                        f.requestTerminalNo();
                    } catch (Exception e) {
                        // Any JSON, key or storage error ends the chain here with a generic error
                        // dialog.
                        f.hideLoading();
                        e.printStackTrace();
                        DialogHelper.showMessageDialog(f.getString(R.string.wrong), 2, f.getActivity(), f.validateSmsHandler);
                    }
                } else {
                    f.hideLoading();
                    showModelError(model);
                }
                break;
            }
            case 6288: {
                if (msg.obj == null) {
                    f.hideLoading();
                    break;
                }
                Model model = parse(msg.obj);
                if (model != null && model.getRet() == 0) {
                    try {
                        // PayUtils.buildResponse turns the Model into the JSON text read below.
                        // getString throws when tml_no is missing, which sends the reply to the
                        // catch.
                        JSONObject obj = new JSONObject(PayUtils.buildResponse(f.getActivity(), model));
                        PrefsStore.putString(f.getActivity(), "tml_no", obj.getString("tml_no"));
                        // No activation code yet: the terminal runs on its trial days.
                        if (TextUtils.isEmpty(obj.optString("cdkey")) || "null".equals(obj.optString("cdkey"))) {
                            // add_days is stored as the trial length; if it is absent, getString
                            // throws and the catch handles it.
                            PrefsStore.putString(f.getActivity(), "try", obj.getString("add_days"));
                            PrefsStore.putBoolean(f.getActivity(), "isAtv", false);
                        } else {
                            // With an activation code the trial entry is cleared.
                            PrefsStore.putBoolean(f.getActivity(), "isAtv", true);
                            PrefsStore.putString(f.getActivity(), "try", "");
                        }
                        // The chain continues while loading is still shown.
                        f.requestTerminalOnline();
                    } catch (Exception e) {
                        f.hideLoading();
                        e.printStackTrace();
                        DialogHelper.showMessageDialog(f.getString(R.string.returnerror), 2, f.getActivity(), f.validateSmsHandler);
                    }
                } else {
                    f.hideLoading();
                    showModelError(model);
                }
                break;
            }
            case 6198: {
                // This is the last reply of the chain, so loading is hidden first on every path.
                f.hideLoading();
                if (msg.obj == null) {
                    break;
                }
                Model model = parse(msg.obj);
                if (model != null && model.getRet() == 0) {
                    try {
                        JSONObject obj = new JSONObject(PayUtils.buildResponse(f.getActivity(), model));
                        PrefsStore.putString(f.getActivity(), "tml_token", obj.getString("tml_token"));
                        // The install goes on to terminal activation (step 3), then the currency.
                        TerminalAtvFragment atv = new TerminalAtvFragment();
                        atv.setArguments(new Bundle());
                        FragmentTransaction transaction = f.getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // The back-stack entry lets back return to this fragment after replace
                        // swaps out whatever R.id.main holds.
                        transaction.addToBackStack("ValitdateSmsFragment");
                        transaction.replace(R.id.main, atv);
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.showMessageDialog(f.getString(R.string.returnerror), 2, f.getActivity(), f.validateSmsHandler);
                    }
                } else {
                    showModelError(model);
                }
                break;
            }
            default:
                break;
        }
    }
}
