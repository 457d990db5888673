/*
 * Receives bind results for SdkManager and keeps its handles in step with the service's lifetime.
 * On connect it wraps the binder, requests each module handle and marks the manager connected. On
 * disconnect it clears every handle, marks the manager disconnected and, unless closing, starts
 * binding again. Both updates run under the manager's lock, and the listener callbacks fire after
 * the lock is released.
 */
package sdk.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class SdkServiceConnection implements ServiceConnection {
    final SdkManager sdk;

    SdkServiceConnection(SdkManager sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(SdkManager.TAG, "ServiceConnected");
        synchronized(this.sdk.lock) {
            // Converts the raw binder into the service interface before any module is requested
            // from it.
            this.sdk.service = com.melmerio.appsdk.api.d.a_2.a_3.a(service);
            // A RemoteException skips the remaining requests and leaves those handles unchanged,
            // yet connected is still set below.
            try {
                this.sdk.versionInfo = this.sdk.service.f();
                this.sdk.terminalInfo = this.sdk.service.g();
                this.sdk.pinPad = this.sdk.service.c();
                this.sdk.cardReader = this.sdk.service.p();
                this.sdk.printer = this.sdk.service.j();
                this.sdk.keyboard = this.sdk.service.b();
                this.sdk.magCard = this.sdk.service.n();
                this.sdk.securityModule = this.sdk.service.m();
                this.sdk.rfCard = this.sdk.service.q();
                this.sdk.cashier = this.sdk.service.l();
                this.sdk.scanner = this.sdk.service.d();
                this.sdk.emvCard = this.sdk.service.k();
                this.sdk.extraModule = this.sdk.service.i();
                this.sdk.systemInfo = this.sdk.service.o();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Set last inside the lock, so a poller that sees true also sees the handle
            // assignments above.
            this.sdk.connected = true;
        }
        // Skipped when init was given no listener; that caller polls connected instead.
        if (this.sdk.listener != null) {
            this.sdk.listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(SdkManager.TAG, "ServiceDisconnected");
        synchronized(this.sdk.lock) {
            this.sdk.versionInfo = null;
            this.sdk.terminalInfo = null;
            this.sdk.pinPad = null;
            this.sdk.service = null;
            this.sdk.cardReader = null;
            this.sdk.printer = null;
            this.sdk.keyboard = null;
            this.sdk.magCard = null;
            this.sdk.securityModule = null;
            this.sdk.rfCard = null;
            this.sdk.cashier = null;
            this.sdk.scanner = null;
            this.sdk.emvCard = null;
            this.sdk.extraModule = null;
            this.sdk.connected = false;
            this.sdk.systemInfo = null;
        }
        if (this.sdk.listener != null) {
            this.sdk.listener.onDisconnected();
        }

        // Rebind unless the manager is shutting down
        if (!this.sdk.closing) {
            // This call passes its connected check because connected was just cleared, so a fresh
            // retry thread starts.
            this.sdk.bindSdkService();
        }
    }
}
