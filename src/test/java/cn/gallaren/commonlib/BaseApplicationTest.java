/*
 * Checks what BaseApplication sets up and offers. This covers the static references made at start,
 * current-activity tracking, version and language, main-process detection from the process list,
 * the home-screen intent, system TTS speech, and restarting wake-up on a shake. Each test drives
 * the real app through Robolectric shadows and reads the result back from them.
 */
package cn.gallaren.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;

import com.baidu.speech.EventManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

public class BaseApplicationTest extends AppTestBase {

    @Test
    public void appStartSetsUpTheProcess() {
        // All three accessors and the ctx field point at the instance Robolectric created from the
        // manifest, and a system TextToSpeech already exists by then.
        assertSame(app(), BaseApplication.getInstance());
        assertSame(app(), BaseApplication.getApplication());
        assertSame(app(), BaseApplication.ctx);
        assertNotNull(BaseApplication.mVibrator);
        assertNotNull(BaseApplication.mAudioManageUtils);
        assertTrue(BaseApplication.screenWidth > 0 && BaseApplication.screenDensity > 0);
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void currentActivityFollowsTheLifecycle() {
        assertNull(app().getCurrentActivity());
        ActivityController<AddressLocationActivity> first = Robolectric.buildActivity(AddressLocationActivity.class).setup();
        assertSame(first.get(), app().getCurrentActivity());
        // create() alone makes the second activity current, and pausing the first makes it current
        // again, so the value follows the latest lifecycle callback rather than the resumed
        // activity.
        ActivityController<AddressLocationActivity> second = Robolectric.buildActivity(AddressLocationActivity.class).create();
        assertSame(second.get(), app().getCurrentActivity());
        first.pause();
        assertSame(first.get(), app().getCurrentActivity());
    }

    @Test
    public void appFactsComeFromTheManifestAndLocale() {
        assertEquals("1.0", BaseApplication.getVersion());
        // getLanguage is the default locale's toString, such as en_US.
        assertEquals(Locale.getDefault().toString(), BaseApplication.getLanguage());
    }

    @Test
    public void mainProcessIsTheMainAppsNameOrUnknown() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "cn.gallaren.gallaren:remote", android.os.Process.myPid(), null);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps this same RunningAppProcessInfo object, so the later field changes
        // alter what the app sees without setting the list again.
        shadowOf(manager).setProcesses(Arrays.asList(process));
        assertEquals("cn.gallaren.gallaren:remote", BaseApplication.getAppNameByPID(app(), android.os.Process.myPid()));
        assertFalse(BaseApplication.isAppMainProcess());
        // The name is compared without regard to case, so CN.gallaren.gallaren counts as the main
        // app's process.
        process.processName = "CN.gallaren.gallaren";
        assertTrue(BaseApplication.isAppMainProcess());
        // With no entry for our pid the name is empty, and an unknown name is treated as the main
        // process.
        process.pid = android.os.Process.myPid() + 1;
        assertEquals("", BaseApplication.getAppNameByPID(app(), android.os.Process.myPid()));
        assertTrue(BaseApplication.isAppMainProcess());
        shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        assertTrue(BaseApplication.isAppMainProcess());   // no process list: the lookup throws
    }

    @Test
    public void backToHomeStartsTheMainAppsHomeScreen() {
        app().backToHome();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The flag is FLAG_ACTIVITY_NEW_TASK alone, which Android requires when an activity is
        // started from a non-activity context.
        assertEquals("cn.gallaren.gallaren.module.mains.MainsActivity", intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void sysTTSSpeakReplacesWhatPlays() {
        BaseApplication.sysTTSSpeak("第一句");
        BaseApplication.sysTTSSpeak("第二句");
        assertEquals("第二句", sysTTSLastSpoken());
        // QUEUE_FLUSH drops the first sentence, so only the second is heard.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getQueueMode());
    }

    @Test
    public void shakeRestartsWakeUpOnlyForAStrongChangeSomeTimeApart() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        BaseApplication.shakeListenerWakeUp();
        // Trace: reading 0 at 1000 ms is 9.8 away from the initial zeros, under 15. Reading 1
        // comes 10 ms later, inside the 70 ms throttle. Reading 2 at 1100 ms jumps by 30 and
        // counts as a shake. Reading 3 jumps by only 3. The wake phrase spoken after each reading
        // starts an activity only after reading 2.
        float[][] readings = {{0, 0, 9.8f}, {30, 0, 9.8f}, {30, 0, 9.8f}, {33, 0, 9.8f}};
        long[] millis = {1000, 1010, 1100, 1200};   // too soon, then a shake, then too weak
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(readings[i]).setTimestamp(millis[i] * 1000000).build());
            EventManager.userSays("小明小明");
            idle();
            assertEquals("reading " + i, i == 2, shadowOf(app()).getNextStartedActivity() != null);
        }
    }
}
