// Stand-in for the ZBar scanner library's preview callback (com.dtr.zbar.build): decodes each
// camera preview frame (NV21) with ZXing and reports the first code read through onDecodeResult.
package com.dtr.zbar.build;

import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public abstract class MyPreviewCallBack implements Camera.PreviewCallback {

    public abstract void onDecodeResult(String decodeResult);

    public abstract CameraManager getCameraManager();

    public abstract View getCropView();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract int getStatusBarHeight();

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            onDecodeResult(text);
        } catch (Exception notFound) {
            // no code in this frame
        }
    }
}
