// Stand-in for the AIDL callback of the older camera barcode decode service.
package com.dorvovan.cameradecode.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnDecodeListener extends IInterface {

    void onDecodeResult(int status, String result) throws RemoteException;

    abstract class Stub extends Binder implements OnDecodeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
