// Stand-in for the AIDL interface of the older camera barcode decode service (a separate system
// app that is not on this machine, so binding to it fails and the scanner reports that).
package com.dorvovan.cameradecode.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CameraDecode extends IInterface {

    void initScanner(Bundle params) throws RemoteException;

    int startScan(int timeout, OnDecodeListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements CameraDecode {
        private static final String DESCRIPTOR = "com.dorvovan.cameradecode.service.CameraDecode";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CameraDecode asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof CameraDecode ? (CameraDecode) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
