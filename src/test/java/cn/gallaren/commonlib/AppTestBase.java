/*
 * Shared base for the Robolectric tests. Subclasses get the running BaseApplication and a
 * main-looper Handler that records message codes. They also get helpers that drain the main looper
 * and read what the system or Baidu TTS said, plus an after-test step that releases the speech
 * objects and resets static fields.
 */
package cn.gallaren.commonlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.gallaren.commonlib.module.BaiduVoice.SpeechRecogUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts from the BaseApplication that Robolectric creates from the manifest. Robolectric
 * keeps static fields from test to test, so afterwards they are put back as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The what of each message a Handler got, in order. */
    protected final List<Integer> codes = new ArrayList<Integer>();
    /**
     * Bound to the main looper, so codes fills only when idle() runs the queued messages, not at
     * the moment they are sent.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            codes.add(msg.what);
        }
    };

    @After
    public void newProcess() {
        // The recognizer and TTS objects are released before the static references to them are
        // cleared, and each release is guarded against a null field.
        BaseApplication.closeBDspeech();
        if (SpeechRecogUtil.speechRecognize != null) SpeechRecogUtil.speechRecognize.release();
        if (BaseApplication.mBDTts != null) {
            BaseApplication.mBDTts.cleanTtsDatas();
            BaseApplication.mBDTts.release();
        }
        BaseApplication.mBDTts = null;
        // Private static fields are set back by reflection to the values a freshly loaded class
        // has: null and 0.
        ReflectionHelpers.setStaticField(SpeechRecogUtil.class, "speechRecogUtil", null);
        ReflectionHelpers.setStaticField(BaseApplication.class, "mStartCount", 0);
    }

    protected static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String sysTTSLastSpoken() {
        // Reads the newest TextToSpeech instance, which is the one the app created last.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** What the stand-in TTS engine was asked to say, with its voice settings. */
    protected static String engineSaid() {
        StringBuilder said = new StringBuilder();
        // Each log message goes on its own line ending in a newline, such as "speak 1: 你好 (per=3
        // vol=9 spd=6 pit=6)\n"; the result is empty when nothing was logged under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) said.append(item.msg).append('\n');
        return said.toString();
    }
}
