package sdk.bridge;

/**
 * Result of a print job handed to the terminal SDK.
 */
public interface PrintCallback {
    void onPrintFailed();

    void onPrintDone();
}
