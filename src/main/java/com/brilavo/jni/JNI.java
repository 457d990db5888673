/*
 * Loads the native library during class initialization, so each static native method below returns
 * a string computed in native code.
 */
package com.brilavo.jni;

import android.content.Context;

public class JNI {
    static {
        System.loadLibrary("TTGJNI"); // 这里是你的jni动态库
    }

    public static native String getCRYPTOK(Context context);

    public static native String getDESK();

    public static native String getAIToken();

    public static native String getAISOUNDAPPID(String appId);
}
