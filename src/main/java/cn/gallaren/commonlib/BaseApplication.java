/*
 * Sets up process-wide state once at application start: system TTS, the login store, the vibrator,
 * screen metrics, an activity lifecycle tracker and the audio helper. It exposes that state
 * through static fields and helpers. onCreate is guarded by mStartCount, so the setup runs only on
 * its first call in a process. Static helpers such as initBDWakeUp, initBDTTS, sysTTSSpeak and
 * getVersion read ctx, myApplication or mTextToSpeech, which onCreate sets, so they depend on
 * onCreate having run. Shake detection is wired to restart voice wake-up, and the lifecycle
 * callbacks feed getCurrentActivity.
 */
package cn.gallaren.commonlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.gallaren.commonlib.manager.SensorManagerHelper;
import cn.gallaren.commonlib.module.BaiduVoice.BDWakeUpUtil;
import cn.gallaren.commonlib.module.BaiduVoice.TTSUtils;
import cn.gallaren.commonlib.module.login.LoginSp;
import cn.gallaren.commonlib.utils.AudioManageUtils;
import cn.gallaren.commonlib.utils.MyLogger;

import java.util.Locale;

public class BaseApplication extends Application {
    /**
     * Holds the activity from the most recent lifecycle callback of any kind, including paused,
     * stopped or destroyed, so it is not necessarily the visible one.
     */
    private Activity app_activity = null;
    public static Activity top_activity = null;
    private final String TAG = this.getClass().toString();
    public static boolean isLoadPlug = false;
    private static TextToSpeech mTextToSpeech;//系统TTS
    /**
     * Static counter that becomes 1 after the first setup, so any later onCreate in the same
     * process skips all initialization.
     */
    private static int mStartCount = 0;
    public static Vibrator mVibrator;              //震动
    public static boolean DEVICE_CONNECT = false;                 //设备是否连接
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static TTSUtils mBDTts;                               //百度语音合成
    public static BDWakeUpUtil wakeUpUtils;                      //百度语音唤醒
    public static AudioManageUtils mAudioManageUtils;            //音频焦点
    public static Context ctx;


    private static BaseApplication myApplication = null;
    /**
     * Created when the class loads, but bound to a context only in initLoginSp.
     */
    public static LoginSp loginSp = LoginSp.instance();

    @Override
    public void onCreate() {
        super.onCreate();
        if (mStartCount <= 0) {
            // Runs before ctx is assigned; it passes this directly, so it does not depend on ctx.
            initTextToSpeech();
            mStartCount++;
            myApplication = this;
            ctx = this;
            // initLoginSp reads ctx, so this call must stay after ctx = this.
            initLoginSp();
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            initScreenSize();
            initGlobeActivity();
            mAudioManageUtils = new AudioManageUtils(this);
        }
    }

    /**
     * 语音唤醒
     */
    public static void initBDWakeUp() {
        // ctx is null until onCreate has run, so this helper only gets a context after application
        // start.
        wakeUpUtils = BDWakeUpUtil.getIntance(ctx);
        wakeUpUtils.start();
        MyLogger.info("----initBDWakeUp--", "方法initBDWakeUp已经执行--------");
    }

    /**
     * 关闭语音
     */
    public static void closeBDspeech() {
        if (null != wakeUpUtils) {
            wakeUpUtils.release();
        }
    }

    /**
     * 开启摇一摇唤醒监听
     */
    public static void shakeListenerWakeUp() {
        // Each call builds a new helper; on a shake, the current wake-up is released before a
        // fresh one is obtained and started.
        SensorManagerHelper sensorHelper = new SensorManagerHelper(ctx);
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                closeBDspeech();
                initBDWakeUp();
            }
        });
    }

    private void initTextToSpeech() {
        // The init listener ignores its status, and the speech rate is applied straight after
        // construction.
        mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        mTextToSpeech.setSpeechRate(1.5f);  //设置语速
    }

    private static void initLoginSp() {//获取本地登录对象
        loginSp.init(ctx);
    }

    //百度语音合成
    public static void initBDTTS() {
        // A TTSUtils is constructed with ctx before getInstance is read into mBDTts.
        new TTSUtils(ctx);
        mBDTts = TTSUtils.getInstance();
    }

    public static void sysTTSSpeak(String msg) {
        // Stops current speech, and QUEUE_FLUSH also drops queued utterances. The utterance id is
        // the current time in milliseconds as a decimal string.
        mTextToSpeech.stop();
        String utteranceId = System.currentTimeMillis() + "";
        mTextToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public static Context getInstance() {
        return myApplication;
    }

    /**
     * app版本号
     *
     * @return
     */
    public static String getVersion() {
        try {
            // If myApplication is still null or the package lookup fails, the exception is caught
            // and the method falls through to return an empty string.
            PackageManager manager = myApplication.getPackageManager();
            PackageInfo info = manager.getPackageInfo(myApplication.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取当前语言
     *
     * @return
     */
    public static String getLanguage() {
        Locale locale = myApplication.getResources().getConfiguration().locale;
        // Returns the JVM default locale in language_COUNTRY form, for example "zh_CN", rather
        // than the resource configuration's locale.
        return Locale.getDefault().toString();
    }

    /**
     * 初始化屏幕尺寸
     */
    private void initScreenSize() {
        // Captured once at startup; the static fields are not refreshed on later configuration
        // changes.
        DisplayMetrics curMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = curMetrics.widthPixels;
        screenHeight = curMetrics.heightPixels;
        screenDensity = curMetrics.density;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static BaseApplication getApplication() {
        return myApplication;
    }

    /**
     * 获取当前app的进程名称，通过对比进程名判断主进程和子进程
     */
    private static final String PROCESS_NAME = "cn.gallaren.gallaren";

    /**
     * Returns true for an empty name, for a name equal to PROCESS_NAME ignoring case, or when the
     * lookup throws. Only a different non-empty name, such as "cn.gallaren.gallaren:remote",
     * gives false.
     */
    public static boolean isAppMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            // Before onCreate, getApplication() is null; the resulting exception is caught, so the
            // method returns true.
            String process = getAppNameByPID(getApplication(), pid);
            if (TextUtils.isEmpty(process)) {
                return true;
            }
            if (PROCESS_NAME.equalsIgnoreCase(process)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取当前进程名称
     */
    public static String getAppNameByPID(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the caller's pid. An empty string means no match, which
        // isAppMainProcess treats as the main process.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    public void backToHome() {
        Intent intent = new Intent();
        // Names the package and class explicitly, so the intent resolves to that single activity.
        // FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application context, not
        // an Activity.
        intent.setClassName(
                "cn.gallaren.gallaren",
                "cn.gallaren.gallaren.module.mains.MainsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initGlobeActivity() {
        // Every callback except onActivitySaveInstanceState overwrites app_activity with the
        // activity it receives and logs it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                app_activity = activity;
                MyLogger.info("onActivityStopped===", app_activity + "");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                app_activity = activity;
                MyLogger.info("onActivityStarted===", app_activity + "");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                app_activity = activity;
                MyLogger.info("onActivityResumed===", app_activity + "");

            }

            @Override
            public void onActivityPaused(Activity activity) {
                app_activity = activity;
                MyLogger.info("onActivityPaused===", app_activity + "");

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                app_activity = activity;
                MyLogger.info("onActivityDestroyed===", app_activity + "");

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                app_activity = activity;
                MyLogger.info("onActivityCreated===", app_activity + "");

            }
        });
    }

    /**
     * Returns null until the first lifecycle callback fires.
     */
    public Activity getCurrentActivity() {
        return app_activity;
    }
}
