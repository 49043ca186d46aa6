/*
 * Prints the app and its version, sets up Baidu TTS, speaks one line and prints what the system
 * TTS last said; it serves as a runnable example and asserts nothing.
 */
package cn.gallaren.commonlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The start: Robolectric, the host, creates BaseApplication from the manifest and calls onCreate.
 * This example then does what app code would: set up Baidu TTS and speak one line.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // Sends Robolectric's captured log lines to standard output, so the engine's log of the
        // spoken line appears in the printout.
        ShadowLog.stream = System.out;
        System.out.println("started: " + BaseApplication.getApplication() + ", version " + BaseApplication.getVersion());
        BaseApplication.initBDTTS();
        BaseApplication.mBDTts.speak("你好，欢迎使用语音播报");
        // Runs the queued main-looper work so the speech callbacks finish before the last line is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("system TTS said: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
