package com.brilavo.smartphonepos.ui.scan;

import android.os.Handler;
import android.view.KeyEvent;

/**
 * 扫码枪（键盘输入）：collects the characters a hardware scanner types and, on Enter, hands the
 * code to the listener on the given handler's thread.
 */
public final class ScanCallbacks {

    public interface ScanResultCallback {
        void onScanResult(String result);
    }

    private final Handler handler;
    private final StringBuilder buffer = new StringBuilder();
    private ScanResultCallback listener;

    public ScanCallbacks(Handler handler) {
        this.handler = handler;
    }

    public void setOnScanListener(ScanResultCallback listener) {
        this.listener = listener;
    }

    /**
     * @return true when the key was taken as scanner input
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getUnicodeChar() != 0;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            final String code = buffer.toString();
            buffer.setLength(0);
            if (code.length() > 0 && listener != null) {
                final ScanResultCallback target = listener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onScanResult(code);
                    }
                });
            }
            return true;
        }
        int c = event.getUnicodeChar();
        if (c != 0) {
            buffer.append((char) c);
            return true;
        }
        return false;
    }
}
