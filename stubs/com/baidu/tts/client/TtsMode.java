// Stand-in for the Baidu TTS SDK (see stubs/ in the README): the engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX here; the SDK also offers ONLINE.
     */
    MIX
}
