/*
 * Runs a full-screen scan. onResume builds a fresh CameraManager and CaptureHandler, then opens
 * the camera at once if the preview surface already exists, or else when surfaceCreated fires. The
 * handler decodes frames and calls onDecoded, which beeps and vibrates through ScanFeedback and
 * finishes with the text; the cancel button finishes with RESULT_CANCELED. onPause stops the
 * handler and closes the driver, so every resume starts from new objects, and hasSurface joins the
 * surface callbacks to that resume path.
 */
package com.brilavo.smartphonepos.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.brilavo.smartpay.client.android.BarCodeInterface;
import com.brilavo.smartpay.client.android.camera.CameraManager;
import com.brilavo.smartphonepos.sxnx.R;

/**
 * 扫码界面：decodes the camera's preview frames and returns the text to its caller as the "code"
 * extra with RESULT_OK (the caller's "type" extra only tells who asked).
 */
public class BarCode extends Activity implements BarCodeInterface, SurfaceHolder.Callback, CaptureHandler.ResultCallback,
        View.OnClickListener {

    private CameraManager cameraManager;
    private CaptureHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume may open the
     * camera directly or must wait for the surface callback.
     */
    private boolean hasSurface;
    private ScanFeedback feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);
        findViewById(R.id.scan_cancel).setOnClickListener(this);
        feedback = new ScanFeedback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so a ringer mode changed while the activity was paused applies
        // to the next beep.
        feedback.refresh();
        cameraManager = new CameraManager(this);
        handler = new CaptureHandler(this, DecodeHintsParser.decodeHints(getIntent()), this);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Stopping first drops queued DECODE and RESTART_PREVIEW messages and clears the
            // active flag before the camera driver is closed.
            handler.stop();
        }
        cameraManager.closeDriver();
        // With a surface present the callback stays registered, which is why onResume does not add
        // it again in that case.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            handler.requestFrame();
        } catch (Exception e) {
            Toast.makeText(this, R.string.scan_camera_err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDecoded(String text) {
        feedback.notifyScanned();
        Intent data = new Intent();
        data.putExtra("code", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CaptureHandler.RESTART_PREVIEW, delayMS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
