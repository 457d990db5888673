/*
 * Shows an agreement page in a WebView beneath a TitleFragment taken from the layout. The boolean
 * "register" extra, which counts as true when absent, chooses between a fixed registration page
 * picked by AppData flags and a server page addressed with the stored token, and it also picks the
 * title. The TitleInterface methods forward to the title fragment.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.PrefsStore;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;
    private WebView webView;

    private LoadingDialog2 loadingDialog;
    private NetDownloadNotifier requestHelper;
    Handler handler = new AgreementHandler(this);

    /**
     * 隐藏加载框
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the server agreement address by appending the token kept in PrefsStore under "token".
     */
    private String getAgreementUrl() {
        return AppData.serverUrl + "/register/agreement?token=" + PrefsStore.getString(getApplicationContext(), "token", "");
    }

    /**
     * Every TitleInterface method checks titleFragment for null, so calls made before onCreate
     * looks it up are ignored.
     */
    @Override
    public void setTitleRes(int id) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(id);
        }
    }

    @Override
    public void setRightIconRes(int res) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        // A null text adds nothing; text containing ".png" is treated as an icon name and goes to
        // addIconButton, and any other text becomes a white text button.
        if (titleFragment != null && text != null) {
            if(text.indexOf(".png") != -1){
                titleFragment.addIconButton(text, listener);
            }else{
                titleFragment.addWhiteTextButton(text, listener);
            }
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 19 the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_agreement);
        // The title fragment comes from the layout, so it can only be found after setContentView.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        requestHelper = new NetDownloadNotifier(getApplicationContext(), "UserAgreementActivity", handler);
        loadingDialog = new LoadingDialog2(this, R.style.dialogstyle2);

        webView = (WebView) findViewById(R.id.webview);
        // refereeOptional or useGzzhAgreement takes precedence, then useHbysAgreement; otherwise
        // the default registration page loads.
        if (getIntent().getBooleanExtra("register", true)) {
            if(AppData.refereeOptional || AppData.useGzzhAgreement){
                webView.loadUrl("https://api.payment.example/html/register_gzzh.html");
            }else{
                if(AppData.useHbysAgreement){
                    webView.loadUrl("https://api.payment.example/html/register_hbys.html");
                }else{
                    webView.loadUrl("https://api.payment.example/html/register.html");
                }
            }
        } else {
            // Outside registration the page comes from the server, addressed with the stored
            // token.
            webView.loadUrl(getAgreementUrl());
        }

        // The left button gets the close listener, and the title follows the same extra that chose
        // the page.
        titleFragment.setLeftButtonClickListener(new AgreementCloseListener(this));
        if (getIntent().getBooleanExtra("register", true)) {
            titleFragment.setTitleText(getString(R.string.user_agreement_));
        } else {
            titleFragment.setTitleText(getString(R.string.component_protocol));
        }
    }
}
