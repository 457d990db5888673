/*
 * Relays a signing SDK's callbacks to the handler as what 10089. Errors and non-"00" finishes post
 * arg1 9, a "00" finish posts 11 with the message text, and status updates post 16 with the status
 * text.
 */
package com.brilavo.smartphonepos.cash;

import android.os.Handler;

import com.dorvotro.sdk.interfaces.OnSignListener;
import com.dorvotro.sdk.models.SignResult;

class NailSignListener implements OnSignListener {

  final DeviceManager outer;
  final Handler handler;

  NailSignListener(DeviceManager outer, Handler handler) {
    this.outer = outer;
    this.handler = handler;
  }

  @Override
  public void onError(int errorCode, String message) {
    handler.sendMessage(handler.obtainMessage(10089, 9, 9, message));
  }

  @Override
  public void onFinish(String code, String message, SignResult signResult) {
    // Non-"00" results are posted as errors with "code message" text, or with a fixed text when message
    // is null.
    if ("00".equals(code)) {
      // Only the message is posted on success; signResult is not used.
      handler.sendMessage(handler.obtainMessage(10089, 11, 11, message));
    } else {
      if (message != null)
        handler.sendMessage(handler.obtainMessage(10089, 9, 9, code + " " + message));
      else
        handler.sendMessage(handler.obtainMessage(10089, 9, 9, "返回数据异常"));
    }
  }

  @Override
  public void onStatus(int status, String statusMsg) {
    // The int status is dropped; only statusMsg reaches the handler.
    handler.sendMessage(handler.obtainMessage(10089, 16, 16, statusMsg));
  }
}
