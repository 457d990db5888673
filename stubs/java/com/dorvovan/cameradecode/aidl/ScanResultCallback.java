// Stand-in for the AIDL callback of the terminal's camera barcode decode service.
package com.dorvovan.cameradecode.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScanResultCallback extends IInterface {

    void onResult(int retCode, String data) throws RemoteException;

    abstract class Stub extends Binder implements ScanResultCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
