// Stand-in for the AIDL root interface of the vendor payment SDK service (com.melmerio.appsdk.api,
// obfuscated names kept as the callers use them). The service app is not on this machine, so a
// bind to it fails; a_3.a gives the interface only for a binder of this process that implements it.
package com.melmerio.appsdk.api.d;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    com.melmerio.appsdk.api.a.b_2 f() throws RemoteException;

    com.melmerio.appsdk.api.a.c_2 g() throws RemoteException;

    com.melmerio.appsdk.api.a.a_2 c() throws RemoteException;

    com.melmerio.appsdk.api.b.a_2 p() throws RemoteException;

    com.melmerio.appsdk.api.c.a_2 j() throws RemoteException;

    com.melmerio.appsdk.api.f.a_2 b() throws RemoteException;

    com.melmerio.appsdk.api.g.a_2 n() throws RemoteException;

    com.melmerio.appsdk.api.h.a_2 m() throws RemoteException;

    com.melmerio.appsdk.api.i.a_2 q() throws RemoteException;

    com.melmerio.appsdk.api.l.a_2 l() throws RemoteException;

    com.melmerio.appsdk.api.j.a_2 d() throws RemoteException;

    com.melmerio.appsdk.api.e.a_2 k() throws RemoteException;

    com.melmerio.appsdk.api.k.a_2 i() throws RemoteException;

    com.melmerio.appsdk.api.m.a_2 o() throws RemoteException;

    abstract class a_3 {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.d.a_2";

        public static a_2 a(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a_2 ? (a_2) local : null;
        }
    }
}
