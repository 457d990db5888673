// Stand-in for the online TTS SDK's engine mode (com.baidu.tts.client.TtsMode).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX, OFFLINE
}
