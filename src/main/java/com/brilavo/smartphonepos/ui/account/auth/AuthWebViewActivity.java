/*
 * Hosts a WebView for server pages and drives it from three sides. The intent's type picks the
 * first page. Two JavaScript bridges let the page set the title button, go back, and load or
 * reload URLs. The WebView clients report page events. Title changes go through the TitleInterface
 * methods, which act only when the layout has a TitleFragment. openFileChooser and
 * openImageChooser start the system picker, and the pick is handed to filePathCallback when one is
 * set. The reply to the jump request arrives on handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.print2.NavigationBridge;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Web qualification and the agreement/tips pages in a WebView.
 * Extras: "type" 1 = privacy agreement (with the agree box; "tips_url" if given, else the
 * server's agreement page), 2/3 = the page in "url"; without a type the web qualification page
 * is fetched from /user/jump_to and posted to ("register", "complement" are kept in the intent).
 * Ticking the agree box returns RESULT_OK.
 */
public class AuthWebViewActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * Request code that lets onActivityResult recognise the chooser started by startChooser.
     */
    private static final int FILE_CHOOSER_REQUEST = 10;

    WebView webView;
    ProgressBar progressBar;
    CheckBox agreeCheckBox;
    /** The page shows the agree bar (type 1). */
    boolean showTitleBar;
    /** A page callback set from JavaScript waits for the next click; cleared on each new page. */
    boolean jsCallbackPending;
    /** Title calls of the helpers go through this activity to the layout's TitleFragment. */
    TitleInterface titleFragment;
    /**
     * The WebView's pending file request; null when none is waiting, and cleared after each
     * answer.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Created at field initialisation, so the NavigationBridge and jumpLoader built in onCreate
     * can be given it.
     */
    Handler handler = new AuthWebViewHandler(this);

    private TitleFragment title;
    private LoadingDialog2 loadingDialog;
    private NetSocketNotifier jumpLoader;

    /**
     * Does nothing if the dialog was never built or is already hidden, so any failure path may
     * call it.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing before onCreate builds the dialog.
     */
    private void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    @Override
    public void setTitle(String text) {
        if (title != null) {
            title.setTitleText(text);
        }
    }

    /**
     * The listener is set on the title's left button; onCreate passes it WebBackClickListener.
     */
    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (title != null) {
            title.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        // Null text or a missing TitleFragment leaves the bar unchanged.
        if (title == null || text == null) return;
        // The text picks the form: empty removes the extra view, text containing ".png" is an
        // icon, anything else is a white text button. For example, "Save" gives a text button and
        // "menu.png" an icon.
        if (text.length() == 0) {
            title.removeExtraView();
        } else if (text.indexOf(".png") != -1) {
            title.addIconButton(text, listener);
        } else {
            title.addWhiteTextButton(text, listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status-bar flag is added only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_auth_webview);
        title = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment = this;
        loadingDialog = new LoadingDialog2(this, R.style.dialogstyle2);
        // jumpLoader delivers the /user/jump_to reply to handler.
        jumpLoader = new NetSocketNotifier(getApplicationContext(), "AuthWebViewActivity", handler);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_check);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the server pages and the two bridges below to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.setWebChromeClient(new AuthWebChromeClient(this));
        // Page titles come through posNav.initWebTitle as message 4622.
        webView.addJavascriptInterface(new NavigationBridge(this, handler), "posNav");
        webView.addJavascriptInterface(new JsBridge(), "android");

        setRightClickListener(new WebBackClickListener(this));
        if (title != null) {
            TextView close = new TextView(this);
            close.setText("关闭");
            close.setTextColor(0xFFFFFFFF);
            // The white close label is added only when the layout has a TitleFragment.
            title.addExtraLeftView(close, new FinishActivityClickListener(this));
        }

        // With no extra, type is 0 and control falls to the jump request at the end.
        int type = getIntent().getIntExtra("type", 0);
        showTitleBar = type == 1;
        View agreeBar = findViewById(R.id.agree_layout);
        // The agree bar appears only for type 1.
        agreeBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        // Clickable once the page has loaded (AuthWebChromeClient).
        agreeCheckBox.setClickable(false);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box finishes with RESULT_OK; unchecking does nothing, and
                // leaving by back gives the caller the default canceled result.
                if (isChecked) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        if (type == 1) {
            setTitle(getString(R.string.user_agreement_));
            String tipsUrl = getIntent().getStringExtra("tips_url");
            // Without a tips_url, the address is the server URL + "/register/agreement?token=" +
            // the stored token.
            webView.loadUrl(!TextUtils.isEmpty(tipsUrl) ? tipsUrl : AppData.serverUrl
                    + "/register/agreement?token=" + PrefsStore.getString(getApplicationContext(), "token", ""));
        } else if (type == 2 || type == 3) {
            String url = getIntent().getStringExtra("url");
            // A missing url leaves the WebView blank.
            if (url != null) {
                webView.loadUrl(url);
            }
        } else {
            requestJumpUrl();
        }
    }

    /**
     * Asks the gateway for the merchant platform's address; AuthWebViewHandler posts to it.
     */
    private void requestJumpUrl() {
        showLoading(getString(R.string.loading));
        // The token is signed through ServerRequest: the sign goes in the body parameters and the
        // query string comes from the same request.
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(this, "token", ""));
            ServerRequest request = new ServerRequest(this, p, null);
            params.add(new BasicNameValuePair("sign", request.buildSign()));
            TaskManager.getInstance().submit(this, AppData.serverUrl + "/user/jump_to?"
                    + request.buildQueryString(), 0, jumpLoader, new HttpRequestTaskFactory(params));
        } catch (Exception e) {
            // If the request cannot be built, only the loading is hidden and the page stays empty.
            e.printStackTrace();
            dismissLoading();
        }
    }

    void openFileChooser(String[] acceptTypes, String hintText) {
        String mime = acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])
                ? acceptTypes[0] : "*/*";
        startChooser(mime, hintText);
    }

    void openImageChooser() {
        startChooser("image/*", null);
    }

    private void startChooser(String mime, String hintText) {
        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream; the
        // hint, possibly null, becomes the chooser's title.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        startActivityForResult(Intent.createChooser(intent, hintText), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or with no waiting callback, pass through untouched.
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            // The WebView waits for an answer, null included, before it opens another chooser.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks web history first; only when none is left does the activity
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls from the page; they arrive off the UI thread, so WebView work is posted to it.
     */
    class JsBridge {
        @JavascriptInterface
        public void setRightButton(final String text, final String functionName) {
            // The flag is set on the calling thread, before the button changes on the UI thread.
            jsCallbackPending = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AuthWebViewActivity.this.setRightButton(text,
                            new JsCallClickListener(AuthWebViewActivity.this, functionName));
                }
            });
        }

        @JavascriptInterface
        public void back() {
            webView.post(new WebBackRunnable(AuthWebViewActivity.this));
        }

        @JavascriptInterface
        public void load(String url) {
            webView.post(new LoadUrlRunnable(AuthWebViewActivity.this, url));
        }

        @JavascriptInterface
        public void reload(String url) {
            webView.post(new ReloadUrlRunnable(AuthWebViewActivity.this, url));
        }
    }
}
