/*
 * Runs a full-screen, transparent activity that shows update progress and, on request, an action
 * button. onCreate publishes the running activity in the static instance so other code can reach
 * it through getInstance and push progress, text and button listeners. Those methods use views
 * assigned in onCreate, so they fail with a null view if called before it.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

public class UpdateVersionDialog extends Activity {
    private View contentView;

    /**
     * Holds the most recently created activity; null until the first onCreate runs, and
     * finishDialog does not clear it.
     */
    public static UpdateVersionDialog instance;
    private ProgressBar progressBar;
    private TextView progressTxtView;
    private Button sureButton;

    public static UpdateVersionDialog getInstance() {
        return instance;
    }

    public void finishDialog() {
        finish();
    }

    /**
     * The bar's maximum is 100, so percent maps straight onto the bar; for the text, 42 gives "42%
     * " followed by the updateing2 string.
     */
    public void setProgressPercent(int percent) {
        this.progressBar.setProgress(percent);
        this.progressTxtView.setText(String.format("%d%% " + getString(R.string.updateing2), Integer.valueOf(percent)));
    }

    /**
     * Reveals the button row and keeps the button's current label.
     */
    public void setSureListener(View.OnClickListener listener) {
        this.buttonLayout.setVisibility(View.VISIBLE);
        this.sureButton.setOnClickListener(listener);
    }

    public void setProgressText(String text) {
        this.progressTxtView.setText(text);
    }

    private LinearLayout buttonLayout;

    /**
     * Like setSureListener, but also relabels the button.
     */
    public void showButton(String message, View.OnClickListener listener) {
        this.buttonLayout.setVisibility(View.VISIBLE);
        this.sureButton.setText(message);
        this.sureButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated once per instance and reused if onCreate runs again on it.
        if (this.contentView == null) {
            this.contentView = View.inflate(this, R.layout.update_version_dialog, null);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(this.contentView);
        instance = this;
        this.progressTxtView = (TextView) findViewById(R.id.progressTxtView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        this.sureButton = (Button) findViewById(R.id.surebutton);
        this.progressBar.setMax(100);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while the update runs.
        if (keyCode == 4) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
