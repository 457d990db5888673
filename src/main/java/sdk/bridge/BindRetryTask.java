/*
 * Runs on its own thread and asks the system to bind the SDK service every 3 seconds until
 * SdkManager reports connected or closing. It reads the manager's shared flags, context, listener
 * and ServiceConnection. The bind result arrives through that connection's callbacks, not here.
 */
package sdk.bridge;

import android.content.Intent;
import android.util.Log;

class BindRetryTask implements Runnable {
    final SdkManager sdk;

    BindRetryTask(SdkManager sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        int cnt = 0;

        // Retry binding every 3 seconds until connected or closing
        while(!this.sdk.connected && !this.sdk.closing) {
            // The first attempt stays silent, and each later pass means the previous bind did not
            // connect within 3 seconds, so the listener hears onDisconnected once per retry.
            if (cnt > 0 && this.sdk.listener != null) {
                this.sdk.listener.onDisconnected();
            }

            ++cnt;
            Log.i(SdkManager.TAG, "bind Timer " + cnt);
            Intent intent = new Intent();
            intent.setAction("com.melmerio.appsdk.api.service");
            intent.setPackage("com.melmerio.appsdk.api");

            try {
                if (this.sdk.context != null) {
                    // Flag 1 is Context.BIND_AUTO_CREATE.
                    this.sdk.context.bindService(intent, this.sdk.connection, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
