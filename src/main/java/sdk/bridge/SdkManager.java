/*
 * Holds a single process-wide connection to the device SDK service, along with the module handles
 * fetched from it. init stores the context and listener and, when no service is held yet, starts
 * BindRetryTask on a new thread. SdkServiceConnection then fills or clears the handles under lock
 * and flips connected. Callers that pass a listener learn of the connection through its callbacks,
 * while callers without one are held in init for a bounded wait. The getters return whichever
 * handle is current, which is null before connecting or after a disconnect.
 */
package sdk.bridge;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import com.melmerio.trans.api.SdkInitializer;

public class SdkManager {
    static String TAG = "SdkApi";
    private static SdkManager instance;
    private boolean initialized = false;
    com.melmerio.appsdk.api.d.a_2 service = null;
    Context context = null;
    /**
     * Guards the bulk assignment and clearing of the service and module handles in
     * SdkServiceConnection.
     */
    Object lock = new Object();
    com.melmerio.appsdk.api.a.b_2 versionInfo = null;
    com.melmerio.appsdk.api.a.c_2 terminalInfo = null;
    com.melmerio.appsdk.api.a.a_2 pinPad = null;
    com.melmerio.appsdk.api.b.a_2 cardReader = null;
    com.melmerio.appsdk.api.c.a_2 printer = null;
    com.melmerio.appsdk.api.f.a_2 keyboard = null;
    com.melmerio.appsdk.api.g.a_2 magCard = null;
    com.melmerio.appsdk.api.h.a_2 securityModule = null;
    com.melmerio.appsdk.api.i.a_2 rfCard = null;
    com.melmerio.appsdk.api.l.a_2 cashier = null;
    com.melmerio.appsdk.api.j.a_2 scanner = null;
    com.melmerio.appsdk.api.e.a_2 emvCard = null;
    com.melmerio.appsdk.api.k.a_2 extraModule = null;
    /**
     * Volatile because the retry thread and init's wait loop poll it while the connection callback
     * sets it.
     */
    volatile boolean connected = false;
    SdkListener listener = null;
    /**
     * When true, BindRetryTask stops looping and a disconnect does not trigger a rebind; init
     * resets it to false.
     */
    boolean closing = false;
    ServiceConnection connection;

    com.melmerio.appsdk.api.m.a_2 systemInfo = null;
    {
        // Built per instance so that the callbacks write into this manager's fields.
        this.connection = new SdkServiceConnection(this);
    }
    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }

        return instance;
    }

    final void bindSdkService() {
        // Does nothing when already connected or before a context is set, and otherwise starts a
        // new retry thread on each call.
        if (!this.connected && this.context != null) {
            Log.i(TAG, "bindSdkService begin");
            Thread timerThread = new Thread(new BindRetryTask(this));
            timerThread.start();
        }

    }

    public void init(Context context, SdkListener listener) {
        this.closing = false;
        // Writes through instance, which is this object when init is called on the result of
        // getInstance.
        instance.context = context;
        this.listener = listener;
        if (instance.service == null) {
            instance.bindSdkService();
            // Without a listener, block for a short while until the service connects
            if (this.listener == null) {
                int cnt = 0;

                // Stops once connected or after 31 calls to SdkInitializer.sleepMillis(100), whichever comes first. init
                // can therefore return while still disconnected.
                while(!this.connected) {
                    SdkInitializer.sleepMillis(100);
                    ++cnt;
                    if (cnt > 30) {
                        break;
                    }

                    Log.d(TAG, "Wait Server Connect " + cnt);
                }
            }
        } else if (this.listener != null) {
            this.listener.onConnected();
        }

        Log.d(TAG, "wait end");
    }

    public com.melmerio.appsdk.api.h.a_2 getSecurityModule() {
        return this.securityModule;
    }

    public com.melmerio.appsdk.api.l.a_2 getCashier() {
        return this.cashier;
    }

}
