/*
 * Runs a one-shot decode loop. requestFrame asks the owner's CameraManager to post one preview
 * frame back as DECODE, and handleMessage tries to decode it, then either requests the next frame
 * or, on success, clears active and reports the text. While active is false, DECODE messages are
 * dropped, so only one result is delivered until reset() or a RESTART_PREVIEW message sets active
 * again and requests a frame. stop() clears active and removes any pending messages.
 */
package com.brilavo.smartphonepos.ui.scan;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartpay.client.android.BarCodeInterface;
import com.brilavo.smartpay.client.android.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes camera preview frames (message DECODE: arg1 width, arg2 height, obj the YUV bytes) with
 * ZXing until one holds a code, hands that text to its callback and then waits for reset().
 */
public final class CaptureHandler extends Handler {

    public static final int DECODE = 1;
    public static final int RESTART_PREVIEW = 2;

    interface ResultCallback {
        void onDecoded(String text);
    }

    private final BarCodeInterface owner;
    private final ResultCallback callback;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Starts true, so the first frame after creation is decoded without needing a reset.
     */
    private boolean active = true;

    CaptureHandler(BarCodeInterface owner, Map<DecodeHintType, Object> hints, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DECODE:
                if (!active) {
                    return;
                }
                String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                if (text != null) {
                    // Cleared before the callback, so a frame arriving during or after onDecoded
                    // is ignored instead of giving a second result.
                    active = false;
                    callback.onDecoded(text);
                } else {
                    // A frame without a code at once asks for another, so scanning goes on frame
                    // by frame until a success or stop().
                    requestFrame();
                }
                break;
            case RESTART_PREVIEW:
                reset();
                break;
        }
    }

    /**
     * Scans again after a result.
     */
    public void reset() {
        active = true;
        requestFrame();
    }

    void stop() {
        active = false;
        // Removing queued messages means a RESTART_PREVIEW posted by restartPreviewAfterDelay
        // cannot reactivate scanning after stop.
        removeMessages(DECODE);
        removeMessages(RESTART_PREVIEW);
    }

    void requestFrame() {
        CameraManager cameraManager = owner.getCameraManager();
        // With no CameraManager from the owner yet, no frame is requested and the loop stays idle.
        if (cameraManager != null) {
            cameraManager.requestPreviewFrame(this, DECODE);
        }
    }

    private String decode(byte[] yuv, int width, int height) {
        try {
            // The crop spans the whole frame from (0, 0) at full width and height, with no
            // horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset in finally so that reader state from decodeWithState never carries into the
            // next frame, whether decoding succeeded or not.
            reader.reset();
        }
    }
}
