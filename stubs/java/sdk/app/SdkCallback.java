// Stand-in for the vendor SDK's host-app callback interface (sdk.app): an activity that implements
// it is kept by AppState as the SDK's callback target.
package sdk.app;

public interface SdkCallback {
}
