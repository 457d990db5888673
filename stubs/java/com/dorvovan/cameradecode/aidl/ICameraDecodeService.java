// Stand-in for the AIDL interface of the terminal's camera barcode decode service (a separate
// system app that is not on this machine, so binding to it fails and the scanner reports that).
package com.dorvovan.cameradecode.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICameraDecodeService extends IInterface {

    void setConfig(Bundle config) throws RemoteException;

    int startScan(int timeout, ScanResultCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements ICameraDecodeService {
        private static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.ICameraDecodeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraDecodeService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICameraDecodeService ? (ICameraDecodeService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
