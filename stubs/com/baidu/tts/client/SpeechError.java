// Stand-in for the Baidu TTS SDK (see stubs/ in the README): an engine error.
package com.baidu.tts.client;

public class SpeechError {
    public int code;

    public SpeechError(int code) {
        this.code = code;
    }
}
