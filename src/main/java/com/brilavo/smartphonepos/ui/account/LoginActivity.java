/*
 * Sign-in screen: it hosts LoginFragment under a hidden title bar and runs the checks around it.
 * On creation it may discard login data cached more than 30 days ago, warns on rooted or risky
 * devices, and makes the user accept the protocol or privacy policy first. Dialog and permission
 * outcomes come back as Handler messages to processMessage. Activity results with loginResultCode
 * decide whether the user may stay, and other results go to LoginFragment.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.PrivacyPolicyDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.AntiHijackingManager;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecurityChecks;
import com.brilavo.smartphonepos.util.SecurityUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.Date;

public class LoginActivity extends BaseFragmentActivity implements TitleInterface {
    private LoginFragment loginFragment;

    private TitleFragment titleFragment;

    /**
     * Request code given to the root-warning dialog; processMessage compares msg.arg1 against it.
     */
    private final int permissionRequestCode = 1001;
    /**
     * Shared by the privacy dialog and openAuthWebView; a non-OK result with this code ends the
     * activity.
     */
    private final int loginResultCode = 11002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The cached login timestamp is aged only under strictSecurity. For example, a time
            // stored 31 days ago gives days 31, which clears the cached time, the merchant public
            // key and the shop certificates, and calls UserPrefs.stripLoginInfoLine(null).
            if (AppData.strictSecurity) {
                String time = PrefsStore.getString(this, "cache_login_time", "");
                if (!TextUtils.isEmpty(time)) {
                    long currentTime = new Date().getTime();
                    int days = ScreenUtil.daysBetween(Long.parseLong(time), currentTime);
                    // cached login data older than 30 days is discarded
                    if (days > 30) {
                        PrefsStore.remove(this, Crypto.md5("cache_login_time"));
                        PrefsStore.remove(this, Crypto.md5("merchant_public_key"));
                        TradeDao tradeDao = new TradeDao(this);
                        tradeDao.deleteShopCerts();
                        UserPrefs userPrefs = new UserPrefs(this);
                        userPrefs.stripLoginInfoLine(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        loginFragment = new LoginFragment();

        // Root is checked in every mode and the wider risk check only under strictSecurity; the
        // dialog reports to mHandler with code 1001.
        if (SecurityUtil.isDeviceRooted() || (AppData.strictSecurity && SecurityChecks.isRiskEnvironment(this))) {
            DialogHelper.showConfirmDialog(getString(R.string.use_anyway),
                    getString(R.string.quit_app),
                    getString(R.string.root_tips),
                    1001, this, mHandler);
        }

        AppData.isThirdEntry = getIntent().getBooleanExtra("isThirdEntry", false);

        if (getIntent().getExtras() != null) {
            // All launch extras, including isThirdEntry, are forwarded to LoginFragment as its
            // arguments.
            loginFragment.setArguments(getIntent().getExtras());
        }

        transaction.add(R.id.main, loginFragment);
        transaction.commitAllowingStateLoss();

        titleFragment.setTitleVisible(false);
        titleFragment.setTitlePadding(0, 0, 0, 0);

        // Protocol gate: if both the protocol and agreement pages are off, or consent is already
        // stored, no ProtocolActivity is shown, and the privacy dialog then appears only if it is
        // enabled and consent is still missing. Otherwise ProtocolActivity is launched on top.
        if (!(AppData.protocolPageEnabled || AppData.agreementPageEnabled)
                || PrefsStore.getBoolean(this, "is_agree_protocol", false)) {
            if (AppData.privacyDialogEnabled && !PrefsStore.getBoolean(this, "is_agree_protocol", false)) {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(LoginActivity.this,
                        R.style.dialogstyle2, mHandler);
                //点击返回 不取消
                privacyPolicyDialog.setCancelable(false);
                // Consent is stored only when mHandler receives message 4097, and message 4098
                // finishes this activity.
                privacyPolicyDialog.setRequestCode(loginResultCode);
                privacyPolicyDialog.show();
            }
        } else {
            Intent intent = new Intent(this, ProtocolActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void registerNetworkReceiver() {
        // A stored refusal of external-storage write permission stops the request from being made
        // again.
        Boolean fobidWriteExternal = PrefsStore.getBoolean(this, "permission_write_external_forbid", false);
        if (fobidWriteExternal) {
            return;
        }
        PermissionHelper.checkPermission(this, mHandler, 9602,
                true, 0);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Results are handed to PermissionHelper with mHandler and a SessionCallback for this
        // activity, before the superclass's handling.
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, mHandler,
                new SessionCallback(this), true, 0);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == loginResultCode) {
            // Any non-OK result for loginResultCode shows the agreement toast and closes login;
            // RESULT_OK does nothing here.
            if (resultCode != RESULT_OK) {
                ToastUtil.show(this, getString(R.string.please_agree_prot_used));
                finish();
            }
        } else if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void processMessage(Message msg) {
        // Every message goes through PermissionHelper first, then the switch, then the superclass.
        PermissionHelper.requestPermissions2(this, msg);
        switch (msg.what) {
            case 4024:
                if (msg.arg1 == permissionRequestCode) {
                    finish();
                }
                break;
            case 4025:
                if (msg.arg1 == permissionRequestCode) {
                    DialogHelper.dismissAll();
                }
                break;
            case 4027:
                if (msg.arg1 == 257) {
                    ScreenUtil.openAppSettings(this);
                }
                break;
            case 4097:
                PrefsStore.putBoolean(this, "is_agree_protocol", true);
                break;
            case 4098:
                // Message 4098 disables AntiHijackingManager before finishing.
                AntiHijackingManager.getInstance().setDisabled(true);
                finish();
                break;
            default:
                break;
        }
        super.processMessage(msg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the global screen width whenever focus changes.
        AppData.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Most TitleInterface calls do nothing here; only setTitle and setRightVisible reach the
     * hidden title bar, and setRightVisible toggles its left button.
     */
    @Override
    public void setTitleRes(int resId) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightVisible(boolean isVisible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(isVisible);
        }
    }

    @Override
    public void setRightIconRes(int id) {

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {

    }

    @Override
    public void setLeftVisible(boolean isVisible) {

    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /**
     * Opens the auth page for a result; when it returns, onActivityResult finishes login unless
     * the result is RESULT_OK.
     */
    public void openAuthWebView(String tips_url) {
        Intent intent = new Intent(this, AuthWebViewActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("tips_url", tips_url);
        startActivityForResult(intent, loginResultCode);
    }

}
