/*
 * Embeds the same camera scan in a fragment. onCreateView inflates the layout, fills the title and
 * optional amount, and creates the CameraManager and a CaptureHandler without decode hints.
 * onResume opens the camera at once when the preview surface exists or waits for surfaceCreated,
 * and onPause closes the driver. Decoded text, cancel taps and camera failures all go to the
 * BarCodeCallback set by setOnCodeListener, and nothing is reported when none is set. Since
 * CaptureHandler stops after one result, the host calls getCallback().reset() to scan again.
 */
package com.brilavo.smartphonepos.ui.scan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartpay.client.android.BarCodeInterface;
import com.brilavo.smartpay.client.android.camera.CameraManager;
import com.brilavo.smartphonepos.sxnx.R;

/**
 * 内嵌的扫码区域（收款页）：shows the arguments' amount, decodes the preview frames and hands each
 * code to its BarCodeCallback; getCallback().reset() scans again.
 */
public class BarCodeFragment extends Fragment implements BarCodeInterface, SurfaceHolder.Callback,
        CaptureHandler.ResultCallback, View.OnClickListener {

    /**
     * Each outcome of the scan maps to one of these methods; none is called while no listener is
     * set.
     */
    public interface BarCodeCallback {
        void onScanCancel();

        void onScanError(Exception exception);

        void onScanResult(String result);
    }

    private BarCodeCallback listener;
    private CameraManager cameraManager;
    private CaptureHandler handler;
    private boolean hasSurface;
    /**
     * Kept so that a title set before the view exists is applied when onCreateView runs.
     */
    private String title;
    private TextView titleView;
    private SurfaceView previewView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.barcode_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.scan_title);
        previewView = (SurfaceView) view.findViewById(R.id.preview_view);
        view.findViewById(R.id.scan_cancel).setOnClickListener(this);
        if (title != null) {
            titleView.setText(title);
        }
        Bundle args = getArguments();
        // The amount view is filled only when the arguments carry a non-null "amount" string;
        // otherwise the layout's own text stays.
        if (args != null && args.getString("amount") != null) {
            ((TextView) view.findViewById(R.id.scan_amount)).setText(args.getString("amount"));
        }
        cameraManager = new CameraManager(getActivity());
        // Null hints leave the MultiFormatReader on its default set of formats.
        handler = new CaptureHandler(this, null, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // The handler is not stopped here, so after a delivered result its active flag stays
        // false: on resume, initCamera requests a frame but the DECODE is dropped until reset() is
        // called.
        cameraManager.closeDriver();
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            handler.requestFrame();
        } catch (Exception e) {
            // Camera failures go to onScanError rather than a toast; with no listener they are
            // dropped silently.
            if (listener != null) {
                listener.onScanError(e);
            }
        }
    }

    /**
     * Works before the view exists: the title is stored and applied later in onCreateView.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setOnCodeListener(BarCodeCallback listener) {
        this.listener = listener;
    }

    /**
     * Null before onCreateView has run; calling reset() on it resumes decoding after a result.
     */
    public CaptureHandler getCallback() {
        return handler;
    }

    /**
     * Only the first decoded code arrives here until reset(), because CaptureHandler clears its
     * active flag before calling back.
     */
    @Override
    public void onDecoded(String text) {
        if (listener != null) {
            listener.onScanResult(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onScanCancel();
        }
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
