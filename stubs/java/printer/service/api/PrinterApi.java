// Stand-in for the AIDL interface of the built-in printer service app (printer.service.api).
package printer.service.api;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import printer.aidl.service.PrinterCallback;

public interface PrinterApi extends IInterface {

    void printBitmap(Bitmap bitmap, PrinterCallback callback) throws RemoteException;

    void sendCommand(int command, byte[] data) throws RemoteException;
}
