// Stand-in for the online TTS SDK's log switch (com.baidu.tts.chainofresponsibility.logger).
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    private static boolean printable = true;

    public static void printable(boolean enable) {
        printable = enable;
    }
}
