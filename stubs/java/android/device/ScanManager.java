// Stand-in for the terminal firmware's barcode scan engine (android.device.ScanManager). The
// engine delivers codes as broadcasts; on this machine nothing scans, so a test sends that
// broadcast itself. stopDecode ends a running decode.
package android.device;

public class ScanManager {

    private boolean decoding;

    public boolean startDecode() {
        decoding = true;
        return true;
    }

    public boolean stopDecode() {
        boolean was = decoding;
        decoding = false;
        return was;
    }
}
