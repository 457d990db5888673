/*
 * Sends the auth WebView's page progress, titles and file-chooser requests to its activity by
 * writing straight into the activity's fields. Progress drives the progress bar, and a finished
 * load enables the agreement checkbox when the title bar is shown. Titles go to the title
 * fragment, and file-chooser requests store the callback on the activity before a chooser opens.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AuthWebChromeClient extends WebChromeClient {
    final AuthWebViewActivity activity;

    AuthWebChromeClient(AuthWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final WebView view, int progress) {
        // The checkbox becomes clickable only after a full load, and nothing here disables it
        // again.
        if (activity.showTitleBar) {
            if (progress == 100) {
                activity.agreeCheckBox.setClickable(true);
            }
        }

        activity.progressBar.setProgress(progress);
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.titleFragment.setTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i("haha", "onShowFileChooser be used");

        // The callback is stored before the chooser opens so the activity can return the picked
        // files; returning true tells the WebView the request is handled.
        activity.filePathCallback = filePathCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();//可接受的MIME类型
            String hintText;
            // The chooser title is optional, so a missing title passes a null hint.
            if (fileChooserParams.getTitle() != null) {
                hintText = fileChooserParams.getTitle().toString();
            } else {
                hintText = null;
            }
            activity.openFileChooser(acceptTypes, hintText);
        } else {
            activity.openImageChooser();
        }
        return true;
    }
}
