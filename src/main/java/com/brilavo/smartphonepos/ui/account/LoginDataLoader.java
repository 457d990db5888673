/*
 * Loads stored merchant credentials for a username and then hands off to the fragment's doLogin.
 * It reads an encrypted record from the trade database, or falls back to the login info in user
 * preferences, splits it on "<br>" and copies the parts into preferences, or blanks those keys
 * when the record is missing or too short. It then checks the password under whichever build flag
 * is set and records the outcome in AppData before doLogin runs.
 */
package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.KeyValidator;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

class LoginDataLoader implements Runnable {
    final LoginFragment fragment;
    final String username;
    final String password;

    LoginDataLoader(LoginFragment fragment, String username, String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        long t = System.currentTimeMillis();
        String shopCert = new TradeDao(this.fragment.getActivity()).queryShopCert(this.username);
        if (!AppData.logOff) {
            Logger.logInfo("loadDbTime", (System.currentTimeMillis() - t) + "ms");
        }
        String allorders;
        // A null cert means no database record; the preferences copy is then used as it is,
        // without CryptoUtil.decrypt.
        if (shopCert == null) {
            allorders = new UserPrefs(this.fragment.getActivity()).getLoginInfo(null);
        } else {
            allorders = CryptoUtil.decrypt(shopCert);
        }
        String[] orderInfo = null;
        if (allorders != null && allorders.length() > 0) {
            orderInfo = allorders.split("<br>");
        }
        // At least five parts are needed, and index 0 is ignored; for "a<br>b<br>c<br>d<br>e", b
        // becomes merchant_public_key, c mct_no, d token and e aes_key.
        if (orderInfo != null && orderInfo.length > 4) {
            PrefsStore.putString(this.fragment.getActivity(), "merchant_public_key", orderInfo[1]);
            PrefsStore.putString(this.fragment.getActivity(), "aes_key", orderInfo[4]);
            PrefsStore.putString(this.fragment.getActivity(), "token", orderInfo[3]);
            PrefsStore.putString(this.fragment.getActivity(), "mct_no", orderInfo[2]);
        } else {
            PrefsStore.putString(this.fragment.getActivity(), "merchant_public_key", "");
            if (AppData.cacheLoginEnabled) {
                PrefsStore.remove(this.fragment.getActivity(), "cache_login_time");
            }
            PrefsStore.putString(this.fragment.getActivity(), "aes_key", "");
            PrefsStore.putString(this.fragment.getActivity(), "token", "");
            PrefsStore.putString(this.fragment.getActivity(), "mct_no", "");
            PrefsStore.putString(this.fragment.getActivity(), "tml_token", "");
        }
        PrefsStore.putString(this.fragment.getActivity(), "extraUsername", this.username);
        if (!AppData.logOff) {
            ImageFileUtil.writeLog("", "readyLogin");
        }
        boolean passwordOk;
        // If neither flag is set, passwordCheckFailed keeps whatever value it had before.
        if (AppData.cacheLoginEnabled) {
            passwordOk = KeyValidator.validateDefault(this.password);
            AppData.passwordCheckFailed = !passwordOk;
        } else if (AppData.isPartnerNBuild) {
            passwordOk = KeyValidator.validateXingjiang(this.password);
            AppData.passwordCheckFailed = !passwordOk;
        }
        this.fragment.doLogin(this.username, this.password);
    }
}
