// Stand-in for the AIDL stub of the built-in printer service app (printer.aidl.service). The
// service app is not on this machine, so binding to it fails; asInterface gives the printer only
// for a binder of this process that implements it.
package printer.aidl.service;

import android.os.IBinder;
import android.os.IInterface;

import printer.service.api.PrinterApi;

public class PrinterService {

    public abstract static class PrinterServiceStub {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public static PrinterApi asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PrinterApi ? (PrinterApi) local : null;
        }
    }
}
