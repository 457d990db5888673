package sdk.bridge;

/** Told when the payment SDK service is bound and when the binding is lost. */
public interface SdkListener {
    void onConnected();

    void onDisconnected();
}
