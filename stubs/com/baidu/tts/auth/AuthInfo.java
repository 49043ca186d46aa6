// Stand-in for the Baidu TTS SDK (see stubs/ in the README): the answer of the licence server,
// which cannot be reached here, so every answer is a refusal.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError = new TtsError();

    public boolean isSuccess() {
        return false;
    }

    public TtsError getTtsError() {
        return ttsError;
    }

    public static class TtsError {
        public String getDetailMessage() {
            return "licence server not reachable: authorisation refused";
        }

        public int getCode() {
            return -1;
        }
    }
}
