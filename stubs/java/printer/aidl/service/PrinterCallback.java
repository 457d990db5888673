// Stand-in for the AIDL print callback of the built-in printer service app (printer.aidl.service).
package printer.aidl.service;

import android.os.IInterface;

public interface PrinterCallback extends IInterface {
}
