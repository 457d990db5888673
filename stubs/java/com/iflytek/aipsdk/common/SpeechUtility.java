// Stand-in for the speech SDK's start-up utility (com.iflytek.aipsdk.common.SpeechUtility): keeps
// the application context and parameters; the SDK's native engine is not rebuilt.
package com.iflytek.aipsdk.common;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;
    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context, params);
        }
        return utility;
    }
}
