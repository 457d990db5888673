// Stand-in for an AIDL module interface of the vendor payment SDK service (com.melmerio.appsdk.api,
// obfuscated names kept as the callers use them). The service app is not on this machine.
package com.melmerio.appsdk.api.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
}
