/*
 * Tests TTSUtils through BaseApplication.initBDTTS with a stored voice of per=3. It covers model
 * copying, the licence refusal, cutting long text by GBK bytes, the two-at-a-time queue, Handler
 * codes 99 and 94, and the speech-finished gate. It also covers accessibility checks, batch
 * speech, pause, resume and stop, and the fall-back to system TTS. Results are read from the
 * engine's log lines, the system TTS, toasts and the recording Handler.
 */
package cn.gallaren.commonlib.module.BaiduVoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.accessibility.AccessibilityManager;

import cn.gallaren.commonlib.AppTestBase;
import cn.gallaren.commonlib.BaseApplication;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TTSUtilsTest extends AppTestBase {
    private TTSUtils tts;

    @Before
    public void initBDTTS() {
        // The voice is stored before initBDTTS runs so the engine is set up with it; commit writes
        // synchronously.
        app().getSharedPreferences("BDTTSPARAMS.ini", Context.MODE_PRIVATE).edit().putString("per", "3").commit();
        BaseApplication.initBDTTS();
        tts = BaseApplication.mBDTts;
        idle();
    }

    @Test
    public void initBDTTSCopiesModelsAndUsesStoredVoiceBehindTheRefusedLicence() {
        assertTrue(new File(app().getFilesDir(), "baiduTTS/bd_etts_text.dat").isFile());
        assertEquals("播报错误", sysTTSLastSpoken());   // the licence server refused
        tts.speak("你好");
        // The log line numbers each speak call and lists the voice settings after the text.
        assertEquals("speak 1: 你好 (per=3 vol=9 spd=6 pit=6)\n", engineSaid());
    }

    @Test
    public void speakCutsTextsOf1024GbkBytesOrMore() throws Exception {
        // 600 copies of 中 take 1200 GBK bytes, two per character, so the text is cut to 512
        // characters, which is 1024 bytes.
        String chinese = new String(new char[600]).replace('\0', '中');
        tts.speak(chinese);
        assertTrue(engineSaid().contains(": " + chinese.substring(0, 512) + " ("));
        assertEquals(chinese.substring(0, 512), tts.splitStr(chinese));
        // "a" plus 511 characters is 1 + 1022 = 1023 bytes; one more 中 would make 1025, so that
        // character is left out rather than split.
        assertEquals("a" + chinese.substring(0, 511), TTSUtils.subStr("a" + chinese, 1024));  // no half character
        String ascii = new String(new char[1024]).replace('\0', 'a');
        // 1025 ASCII bytes keep the first 1024, and null gives an empty string.
        assertEquals(ascii, tts.splitStr(ascii + "b"));
        assertEquals("", TTSUtils.subStr(null, 1024));
    }

    @Test
    public void queueSpeaksAtMostTwoAtOnce() {
        tts.startSpeakingOrAddText("一");
        tts.startSpeakingOrAddText("二");
        tts.startSpeakingOrAddText("三");
        // Only two texts go to the engine at once while the third waits; once one finishes, a
        // newly added text is spoken, and cleanTtsDatas then empties the queue.
        assertTrue(engineSaid().contains("二") && !engineSaid().contains("三"));
        idle();   // "二" finishes
        tts.startSpeakingOrAddText("四");
        assertTrue(engineSaid().contains("四"));
        tts.cleanTtsDatas();
    }

    @Test
    public void speak2HandleReports99WhenDoneAndCutsToMaxLength() {
        // maxLength 3 cuts abcdef to abc, and the handler gets 99 only after idle lets the speech
        // finish.
        tts.speak2Handle(handler, "abcdef", 3);
        idle();
        assertTrue(engineSaid().contains(": abc ("));
        assertEquals(Arrays.asList(99), codes);
    }

    @Test
    public void speak2HandleReports94WhenRefusedOrStopped() {
        // The first call meets a closed gate and reports 94 without speaking; the second speaks
        // and stop then reports 94, so the engine logs only one speak.
        tts.setSpeechFinish(false);
        tts.speak2Handle(handler, "abc", null);
        tts.setSpeechFinish(true);
        tts.speak2Handle(handler, "abc", null);
        tts.stop();
        idle();
        assertEquals(Arrays.asList(94, 94), codes);
        assertEquals("speak 1: abc (per=3 vol=9 spd=6 pit=6)\n", engineSaid());
    }

    @Test
    public void speechHoldsTheGateUntilItEnds() {
        // speakIsFInish with true closes the gate until that speech ends, and a speak call made in
        // that time is refused and never reaches the engine.
        tts.speakIsFInish("一", true);
        assertFalse(tts.isSpeechFinish());
        tts.speak("被拒");
        idle();
        assertTrue(tts.isSpeechFinish());
        tts.setSpeechFinish(false);
        // speakWakeUpFinish reopens the gate when its speech ends, and stopIsFinish reopens it at
        // once.
        tts.speakWakeUpFinish("二", true);
        idle();
        assertTrue(tts.isSpeechFinish());
        tts.setSpeechFinish(false);
        tts.stopIsFinish();
        assertTrue(tts.isSpeechFinish());
        assertFalse(engineSaid().contains("被拒"));
    }

    @Test
    public void speak2AccessibilitySpeaksOnlyWithoutAccessibilityService() {
        AccessibilityManager manager = (AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        // With accessibility on, neither call speaks or reports a code; with it off, speech goes
        // ahead and the handler gets a single 99.
        tts.speak2Accessibility("一", false);
        tts.speak2AccessibilityHandle(handler, "二");
        assertEquals("", engineSaid());
        shadowOf(manager).setEnabled(false);
        tts.speak2Accessibility("三", true);
        assertFalse(tts.isSpeechFinish());
        idle();
        tts.speak2AccessibilityHandle(handler, "四");
        idle();
        assertTrue(engineSaid().contains("三") && engineSaid().contains("四"));
        assertEquals(Arrays.asList(99), codes);
    }

    @Test
    public void batchSpeakSpeaksEveryText() {
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        for (String text : new String[] {"一", "二"}) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(text);
            bags.add(bag);
        }
        // The text of each bag reaches the engine.
        tts.batchSpeak(bags);
        assertTrue(engineSaid().contains("一") && engineSaid().contains("二"));
    }

    @Test
    public void pauseHoldsTheFinishUntilResumeAndStopDropsIt() {
        tts.speak2Handle(handler, "一", null);
        // Paused speech does not finish, so no code arrives until resume.
        tts.pause();
        idle();
        assertEquals(0, codes.size());
        tts.resume();
        idle();
        assertEquals(Arrays.asList(99), codes);
        tts.speakIsFInish("二", true);
        tts.stopAll();
        idle();
        assertFalse(tts.isSpeechFinish());   // stopAll leaves the gate closed
        // release clears the static utils field, which is read back by reflection.
        tts.release();
        assertNull(getUtils());
    }

    @Test
    public void engineErrorFallsBackToSystemTTS() {
        tts.release();
        // After release the engine fails, so the system TTS speaks 播报错误 and the handler gets 94.
        tts.speak2Handle(handler, "一", null);
        idle();
        assertEquals("播报错误", sysTTSLastSpoken());
        assertEquals(Arrays.asList(94), codes);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tts.speakIsFInish("二", true);
        idle();
        // Without a network the system TTS speaks the network message instead, and the gate is
        // opened.
        assertEquals("对不起，网络异常，请检查网络是否开启", sysTTSLastSpoken());
        assertTrue(tts.isSpeechFinish());
    }

    @Test
    public void centerSpeakChecksTheNetworkFirst() {
        tts.centerSpeak("中心播报");
        // With a network no toast appears; without one, the toast from NetUtil.checkNetwork is
        // shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tts.centerSpeak("中心播报");
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    private static Object getUtils() {
        return org.robolectric.util.ReflectionHelpers.getStaticField(TTSUtils.class, "utils");
    }
}
