// Stand-in for the vendor SDK's JNI bridge (JFun) that starts the SDK's native transaction system.
// The native system is not rebuilt: the call only records the mode and version it was started with.
package com.melmerio.trans.api.jni;

public class JFun {

    private static int mode = -1;
    private static byte[] version;

    public static int SystemInit_jni(int initMode, byte[] initVersion) {
        mode = initMode;
        version = initVersion == null ? null : initVersion.clone();
        return 0;
    }
}
