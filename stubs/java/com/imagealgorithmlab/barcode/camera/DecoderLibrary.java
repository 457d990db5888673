// Stand-in for the licensed barcode decoder library (com.imagealgorithmlab.barcode.camera). It
// shows a preview view, but decoding runs only when the DecodeEngine is licensed, which the
// stand-in never is: startDecoding then does nothing and no code is delivered.
package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.view.View;

import com.imagealgorithmlab.barcode.DecodeEngine;

public class DecoderLibrary {

    public interface DecoderLibraryCallBack {
        void receivedDecodedData(String decodeData);
    }

    private static DecoderLibrary shared;

    private final View preview;
    private DecoderLibraryCallBack callback;
    private boolean previewing;
    private boolean decoding;

    private DecoderLibrary(Context context) {
        preview = new View(context);
    }

    public static synchronized DecoderLibrary sharedObject(Context context) {
        if (shared == null) {
            shared = new DecoderLibrary(context.getApplicationContext());
        }
        return shared;
    }

    public void setCallback(DecoderLibraryCallBack callback) {
        this.callback = callback;
    }

    public View getCameraPreview() {
        return preview;
    }

    public void startCameraPreview() {
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void startDecoding() {
        decoding = previewing && DecodeEngine.isLicensed();
    }

    public void stopDecoding() {
        decoding = false;
    }

    public void closeCamera() {
        previewing = false;
        decoding = false;
    }
}
