/*
 * Wraps the legacy android.hardware.Camera so that one open camera, and whether its preview is
 * running, are tracked together. openDriver opens the default camera once and binds it to a
 * surface. startPreview, requestPreviewFrame, stopPreview and closeDriver then act only while it
 * is open. Every public method is synchronized on the instance, so callers on different threads
 * see one consistent state. A requested frame reaches the caller as a Handler message carrying the
 * preview width, height and raw bytes.
 */
package com.brilavo.smartpay.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开后置相机、开关预览，并把单帧预览数据交给解码的 Handler
 * (message what, arg1 width, arg2 height, obj the YUV bytes).
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * Guards startPreview and stopPreview, so repeated calls do nothing.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second openDriver reuses the camera already open and only rebinds it to the new
        // surface.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        // Preview is stopped before release, and previewing is reset, so a later openDriver starts
        // from a clean state.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks for one preview frame; it is posted to handler as message what.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // A request made while the camera is closed or not previewing is dropped, and no message
        // is ever posted.
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The size is read when the frame arrives, so it matches the current preview
                // parameters.
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (data != null && size != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }
}
