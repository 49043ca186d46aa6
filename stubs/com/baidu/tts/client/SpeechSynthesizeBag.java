// Stand-in for the Baidu TTS SDK (see stubs/ in the README): one text of a batch.
package com.baidu.tts.client;

/**
 * Holds only text here; the SDK bag also carries an utterance id.
 */
public class SpeechSynthesizeBag {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
