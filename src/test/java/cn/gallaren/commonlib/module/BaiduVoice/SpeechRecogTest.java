/*
 * Exercises recognition and wake-up together with Baidu TTS, which each test sets up first. A
 * started recognition hands its words to the caller's Handler and then restores wake-up. Wake-up
 * stays on until closeBDspeech. Speech started with true blocks wake-up until that speech ends. A
 * started activity is taken as the sign of a wake-up.
 */
package cn.gallaren.commonlib.module.BaiduVoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.gallaren.commonlib.AppTestBase;
import cn.gallaren.commonlib.BaseApplication;

import com.baidu.speech.EventManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SpeechRecogTest extends AppTestBase {
    @Before
    public void initBDTTS() {
        BaseApplication.initBDTTS();
        idle();
    }

    private static boolean wokeUp() {
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activities started since the previous call.
        return shadowOf(app()).getNextStartedActivity() != null;
    }

    @Test
    public void recognitionHandsTheWordsBackThenRestartsWakeUp() {
        final List<Object> results = new ArrayList<Object>();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what + " " + msg.obj);
            }
        };
        SpeechRecogUtil.startRecog(new Handler(Looper.getMainLooper()));   // an earlier caller
        SpeechRecogUtil.startRecog(caller);
        // While recognition runs the speech gate is closed; after the result, audio focus has been
        // abandoned and the gate is open again.
        assertFalse(BaseApplication.mBDTts.isSpeechFinish());
        EventManager.userSays("打开导航");
        idle();
        assertEquals("[50 打开导航]", results.toString());
        assertFalse(wokeUp());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertTrue(BaseApplication.mBDTts.isSpeechFinish());
        EventManager.userSays("小明小明");   // wake-up listens again
        idle();
        assertTrue(wokeUp());
        // The wake phrase goes to wake-up only and not to the caller, which still holds just the
        // one result.
        assertEquals(1, results.size());
    }

    @Test
    public void wakeUpListensUntilClosed() {
        BaseApplication.initBDWakeUp();
        EventManager.userSays("小明小明");
        idle();
        assertTrue(wokeUp());
        // Repeated initBDWakeUp and closeBDspeech calls are tolerated, and after closing the
        // phrase wakes nothing.
        BaseApplication.initBDWakeUp();
        BaseApplication.closeBDspeech();
        BaseApplication.closeBDspeech();
        EventManager.userSays("小明小明");
        idle();
        assertFalse(wokeUp());
    }

    @Test
    public void speechAfterWakeUpPausesRecognitionWhileItSpeaks() {
        BaseApplication.initBDWakeUp();
        BaseApplication.mBDTts.speak("您好，请说", true);
        BaseApplication.mBDTts.pause();   // holds the speech at its end
        idle();
        EventManager.userSays("小明小明");
        idle();
        // The paused speech has not ended, so wake-up ignores the phrase until resume lets the
        // speech finish.
        assertFalse(wokeUp());
        BaseApplication.mBDTts.resume();
        idle();
        EventManager.userSays("小明小明");
        idle();
        assertTrue(wokeUp());
        assertFalse(BaseApplication.mBDTts.isSpeechFinish());
        BaseApplication.mBDTts.speak("不带识别", false);
        // Speaking with false starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
