/*
 * Wraps the shared speech synthesizer and gates most speak requests on isSpeechFinish, which other
 * code (for example the recognizer) sets false to keep playback quiet. The common speak paths stop
 * current output, cap the text at 1024 GBK bytes through splitStr/subStr and pass it to the
 * synthesizer. speakIsFInish with true closes the gate and sets isChange, and the listener's
 * onSpeechFinish reopens it. A Handler bound by speak2Handle is told once of the outcome: what 99
 * after a normal finish, 94 when text is refused, playback is stopped, an error occurs or a
 * special speak starts. startSpeakingOrAddText keeps a short static queue and a count of
 * utterances in flight, which onSpeechFinish and onError wind down.
 */
package cn.gallaren.commonlib.module.BaiduVoice;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.gallaren.commonlib.BaseApplication;
import cn.gallaren.commonlib.R;
import cn.gallaren.commonlib.utils.AccessibilityUtil;
import cn.gallaren.commonlib.utils.FileUtil;
import cn.gallaren.commonlib.utils.MyLogger;
import cn.gallaren.commonlib.utils.NetUtil;
import cn.gallaren.commonlib.utils.SpUtils;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTSUtils {

    private volatile static TTSUtils utils = null;

    /**
     * Set only by speak(txt, true); while true, onSpeechStart stops the wake-up recognizer and
     * onSpeechFinish restarts it with BDWakeUpUtil.params.
     */
    private boolean isRecognition = false;

    private SpeechSynthesizer mSpeechSynthesizer;
    private static Context mContext;
    /**
     * Gate read by speak, batchSpeak and startSpeakingOrAddText; speakIsFInish, speakSpecial and
     * speakWakeUpFinish ignore it.
     */
    private boolean isSpeechFinish = true;

    public boolean isSpeechFinish() {
        return isSpeechFinish;
    }

    public void setSpeechFinish(boolean isFinish) {
        this.isSpeechFinish = isFinish;
    }

    /**
     * When true, the next onSpeechFinish sets isSpeechFinish back to true and clears this flag;
     * onError also clears it.
     */
    private boolean isChange = false;

    /**
     * Each clear method sends one message and nulls this field, so a bound handler is notified at
     * most once per binding.
     */
    private Handler mHandler;

    /**
     * Utterances started by startSpeakingOrAddText and not yet finished; new text is spoken at
     * once only while this is below 2.
     */
    private int mSpeechConut = 0;

    public TTSUtils(Context mContext) {
        // The context goes into a static field, which getInstance later reuses; a constructor call
        // must therefore come before the first getInstance, or it builds with a null context.
        this.mContext = mContext;
        init();
    }

    public static TTSUtils getInstance() {
        if (utils == null) {
            synchronized (TTSUtils.class) {
                if (utils == null) {
                    utils = new TTSUtils(mContext);
                }
            }
        }
        return utils;
    }

    private static ArrayList<String> mTtsDatas = new ArrayList<String>();

    /**
     * Example with the counter at 0: "a" is spoken (count 1), "b" is spoken (count 2), and "c",
     * "d", "e" are queued. "f" finds 3 items, clears them and is queued alone. Only the newest
     * item is spoken when the count drops. Empty or null text, or a closed gate, just decrements a
     * positive count, which is how onSpeechFinish signals completion.
     */
    public synchronized void startSpeakingOrAddText(String text) {
        if (!TextUtils.isEmpty(text) && isSpeechFinish) {
            MyLogger.info("----printIsfinish---", "-----------------进入startSpeakingOrAddText--------------" + mSpeechConut);
            if (null == mTtsDatas) {
                mTtsDatas = new ArrayList<>();
            }
            if (mTtsDatas.size() > 2) {
                mTtsDatas.clear();
                MyLogger.info("TTSUtils", "集合中超过4个元素，清空该集合；");
            }
            mTtsDatas.add(text);

            if (mTtsDatas.size() > 0 && mSpeechConut < 2) {
                int i = mTtsDatas.size() -1;
                speak(mTtsDatas.get(i));
                mSpeechConut += 1;
                mTtsDatas.remove(i);
            }
        } else if (mSpeechConut > 0){
            mSpeechConut -= 1;
        }
    }

    /**
     * Clears the queue only; the in-flight count is kept.
     */
    public void cleanTtsDatas() {
        mTtsDatas.clear();
    }

    /**
     * @param txt
     * @param isfinish 说完后，是否改变全局播报状态
     */
    public void speakIsFInish(String txt, boolean isfinish) {
        if (!TextUtils.isEmpty(txt)) {
            // With isfinish true the gate closes now and isChange makes onSpeechFinish reopen it;
            // the text is spoken whatever the current gate.
            if (isfinish) {
                MyLogger.info("printIsfinish", "--isfinish--" + isfinish);
                isSpeechFinish = false;
                isChange = isfinish;
                MyLogger.info("printIsfinish", "--isfinish--" + isfinish);
            }
            mSpeechSynthesizer.stop();
            if (mSpeechSynthesizer != null) mSpeechSynthesizer.speak(splitStr(txt));
        }
    }

    /**
     * 朗读文本内容，不能朗读时通知绑定的Handler异常
     *
     * @param txt
     */
    public void speak(String txt) {
        // Empty text or a closed gate sends 94 to any bound handler and unbinds it.
        if (!TextUtils.isEmpty(txt) && isSpeechFinish()) {
            mSpeechSynthesizer.stop();
            if (mSpeechSynthesizer != null) mSpeechSynthesizer.speak(splitStr(txt));
        } else {
    		clearUnusualHandler();
        }
    }

    public void batchSpeak(List<SpeechSynthesizeBag> speechSynthesizeBags) {
        // Refused lists are dropped silently; no handler is notified.
        if (null != speechSynthesizeBags && speechSynthesizeBags.size() > 0 && isSpeechFinish()) {
            mSpeechSynthesizer.stop();
            if (mSpeechSynthesizer != null) mSpeechSynthesizer.batchSpeak(speechSynthesizeBags);
        }
    }

    /**
     * 语音播报，同时绑定上一个Handler，以便回调用
     *
     * @param handler
     *            设定接收回调的Handler，播放结束或异常时会收到通知，
     *            以便重置相关标志位
     * @param txt
     *            朗读的文本内容
     * @param speakMaxlength
     *            朗读字符串的最大长度阙值，超过该值则截取字符串
     */
    public void speak2Handle(Handler handler, String txt, Integer speakMaxlength) {
        this.mHandler = handler;
        // Truncation is by characters: with max 20 a 50-character text keeps its first 20, then
        // splitStr may shorten it further by bytes; null means no limit.
        if (null != speakMaxlength && txt.length() > speakMaxlength)
            txt = txt.substring(0, speakMaxlength);
        this.speak(txt);
    }

    /**
     * 未开启无障碍服务时朗读内容
     *
     * @param content
     * @param isSync
     *            是否通过speakIsFInish朗读
     */
    public void speak2Accessibility(String content, boolean isSync) {
        // The else belongs to the inner if, so nothing is spoken at all while accessibility is
        // enabled.
        if (!AccessibilityUtil
                .isAccessibilityEnabled(BaseApplication.ctx))
            if (isSync) speakIsFInish(content, true);
            else this.speak(content);
    }

    /**
     * 未开启无障碍服务时朗读内容，并绑定回调Handler
     *
     * @param handler
     * @param content
     */
    public void speak2AccessibilityHandle(Handler handler, String content) {
        if (!AccessibilityUtil
                .isAccessibilityEnabled(BaseApplication.ctx))
            speak2Handle(handler, content, null);
    }

    /**
     * 该方法用作于唤醒识别之后的语音播报（慎重使用，如检查确实需要使用请说明具体使用原因）
     *
     * @param txt
     */
    public void speak(String txt, boolean isReco) {
        // Skips the gate but closes it; isChange is not set here, so only another path reopens it.
        // speakSpecial unbinds any handler with 94 first.
        if (!TextUtils.isEmpty(txt) && isReco) {
            isSpeechFinish = false;

            printIsfinish("执行唤醒识别后");

            this.isRecognition = isReco;
            speakSpecial(txt);
        }
    }

    private void printIsfinish(String msg) {
        if (isSpeechFinish) {
            MyLogger.info("----printIsfinish---", "----" + msg + "--------------true--------------");
        } else {
            MyLogger.info("----printIsfinish---", "----" + msg + "--------------false--------------");
        }
    }

    /**
     * 该方法用作于唤醒识别之后的语音播报（慎重使用，如检查确实需要使用请说明具体使用原因）
     *
     * @param txt
     */
    public void speakWakeUpFinish(String txt, boolean isFinish) {
        // Does not close the gate; isFinish true only makes the next onSpeechFinish reopen it.
        if (!TextUtils.isEmpty(txt)) {
            isChange = isFinish;
            speakSpecial(txt);
        }
    }

    /**
     * 该方法用作于唤醒识别之后的语音播报，以及对于特别操作的切换语音播报
     *
     * @param txt
     */
    public void speakSpecial(String txt) {
        // The handler is unbound with 94 even when txt is empty.
        clearUnusualHandler();
        if (!TextUtils.isEmpty(txt)) {
            mSpeechSynthesizer.stop();
            if (mSpeechSynthesizer != null) mSpeechSynthesizer.speak(splitStr(txt));
        }
    }

    /**
     * Text at or over 1024 GBK bytes goes through subStr. Example: 600 Chinese characters take
     * 1200 bytes (two each in GBK) and are cut to 512 characters.
     */
    public String splitStr(String text) {
        try {
            if (text.getBytes("GBK").length >= 1024) {
                text = subStr(text, 1024);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public void centerSpeak(String txt) {
        NetUtil.checkNetwork(mContext);
    }

    public static String subStr(String str, int subSLength)
            throws UnsupportedEncodingException {
        if (str == null)
            return "";
        else {
            int tempSubLength = subSLength;// 截取字节数

            // Starts with at most subSLength characters, which can only be too many, never too
            // few, since each character takes at least one byte.
            String subStr = str.substring(0, str.length() < subSLength ? str
                    .length() : subSLength);// 截取的子串
            int subStrByetsL = subStr.getBytes("GBK").length;// 截取子串的字节长度
            // 说明截取的字符串中包含有汉字
            while (subStrByetsL > tempSubLength) {
                subSLength--;
                subStr = str.substring(0,
                        subSLength > str.length() ? str.length()
                                : subSLength);
                subStrByetsL = subStr.getBytes("GBK").length;
            }

            return subStr;
        }
    }

    /**
     * The order matters: context and listener first, then credentials and auth, then parameters
     * (including model file paths), and initTts last. An auth failure is reported but setup
     * continues; an initTts failure is reported and ends setup.
     */
    private void init() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this.mContext);
        SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String s) {
                // Focus is requested on both synthesis start and speech start; it is given back in
                // onSpeechFinish or onError.
                BaseApplication.mAudioManageUtils.requestAudioFocus();
            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {
                BaseApplication.mAudioManageUtils.requestAudioFocus();
                if (TTSUtils.this.isRecognition) BDWakeUpUtil.speechRecognize.stop();
            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {
                // Restarting the wake-up recognizer replaces giving up focus after a recognition
                // reply; other speech gives focus back.
                if (TTSUtils.this.isRecognition) {
                    TTSUtils.this.isRecognition = false;
                    BDWakeUpUtil.speechRecognize.start(BDWakeUpUtil.params);
                } else BaseApplication.mAudioManageUtils.abandonAudioFocus();

                // Null text only decrements the in-flight count, so no new speech starts from
                // here.
                TTSUtils.this.startSpeakingOrAddText(null);

                // A normal finish tells the bound handler 99.
                TTSUtils.this.clearUsualHandler();

                if (TTSUtils.this.isChange) {
                    TTSUtils.this.isSpeechFinish = true;
                    TTSUtils.this.isChange = false;
                }

                printIsfinish("onSpeechFinish--后");

                synchronized (TTSUtils.this) {
                    if (mSpeechConut > 1) {
                        mSpeechConut -= 1;
                    }
                }
            }

            @Override
            public void onError(String s, SpeechError speechError) {
                MyLogger.error("TTSUtils", "speechError---------speechError------" + speechError.code);
                // speechErrorExeMethod calls stop(), which already sends 94, so the later
                // clearUnusualHandler finds no handler.
                TTSUtils.this.speechErrorExeMethod();
                if (TTSUtils.this.isRecognition) TTSUtils.this.isRecognition = false;
                // Every tracked state is reset, reopening the gate and zeroing the count, so one
                // failed utterance does not block later speech.
                mSpeechConut = 0;
                TTSUtils.this.clearUnusualHandler();
                TTSUtils.this.isSpeechFinish = true;
                TTSUtils.this.isChange = false;
                BaseApplication.mAudioManageUtils.abandonAudioFocus();
            }
        };

        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

        // 设置appId
        mSpeechSynthesizer.setAppId(this.mContext.getString(R.string.BDAPP_id));

        // 设置appKey和secretKey
        mSpeechSynthesizer.setApiKey(this.mContext.getString(R.string.BDAPI_Key), this.mContext.getString(R.string.BDSecret_Key));

        // 授权检测
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        if (!authInfo.isSuccess()) {
            // 授权失败
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            speechErrorExeMethod();
            MyLogger.error("TTSUtils", "鉴权失败 =" + errorMsg + "--" + authInfo.getTtsError().getCode());
        } else {
            MyLogger.info("TTSUtils", "验证通过，离线正式授权文件存在。");
        }

        // 设置合成参数
        Map<String, String> params = getParams();
        if (!params.isEmpty()) {
            for (String name : params.keySet()) {
                mSpeechSynthesizer.setParam(name, params.get(name));
            }
        }
        // 初始化
        int result = mSpeechSynthesizer.initTts(TtsMode.MIX);
        if (result != 0) {
            MyLogger.error("TTSUtils", "【error】initTts 初始化失败 + errorCode：" + result);
            speechErrorExeMethod();
            return;
        }
        MyLogger.info("TTSUtils", "合成引擎初始化成功");
    }

    private void clearUnusualHandler() {
        if (mHandler != null) {
            // Sent for refused, stopped, errored or overridden speech.
            mHandler.sendEmptyMessage(94);
            mHandler = null;
        }
    }

    private void clearUsualHandler() {
        if (mHandler != null) {
            // Sent only from onSpeechFinish.
            mHandler.sendEmptyMessage(99);
            mHandler = null;
        }
    }

    private void speechErrorExeMethod() {
        String txt = "播报错误";
        // The spoken fallback depends on network state and goes through the system TTS, since this
        // synthesizer has just been stopped.
        if (!NetUtil.isNetworkAvalible(this.mContext)) txt = "对不起，网络异常，请检查网络是否开启";
        stop();
        BaseApplication.sysTTSSpeak(txt);
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Must run first: it fills textFilename and modelFilename, which are put into the map
        // below.
        setOfflineVoiceType(VOICE_FEMALE);

        // Each value is read as a String from the "BDTTSPARAMS.ini" preferences, with defaults
        // speaker "0", volume "9", speed "6" and pitch "6".
        params.put(SpeechSynthesizer.PARAM_SPEAKER, (String) SpUtils.get(BaseApplication.ctx, SpeechSynthesizer.PARAM_SPEAKER, "0", "BDTTSPARAMS.ini"));
        // 设置合成的音量
        params.put(SpeechSynthesizer.PARAM_VOLUME, (String) SpUtils.get(BaseApplication.ctx, SpeechSynthesizer.PARAM_VOLUME, "9", "BDTTSPARAMS.ini"));
        // 设置合成的语速
        params.put(SpeechSynthesizer.PARAM_SPEED, (String) SpUtils.get(BaseApplication.ctx, SpeechSynthesizer.PARAM_SPEED, "6", "BDTTSPARAMS.ini"));
        // 设置合成的语调
        params.put(SpeechSynthesizer.PARAM_PITCH, (String) SpUtils.get(BaseApplication.ctx, SpeechSynthesizer.PARAM_PITCH, "6", "BDTTSPARAMS.ini"));


        params.put(SpeechSynthesizer.PARAM_MIX_MODE, (String) SpUtils.get(BaseApplication.ctx, SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE, "BDTTSPARAMS.ini"));

        // 离线资源文件， 从assets目录中复制到临时目录
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, this.textFilename);
        params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, this.modelFilename);
        return params;
    }

    private static HashMap<String, Boolean> mapInitied = new HashMap<>();
    private final String VOICE_FEMALE = "F";
    private final String VOICE_MALE = "M";
    private final String VOICE_DUYY = "Y";
    private final String VOICE_DUXY = "X";

    private String textFilename = "";
    private String modelFilename = "";

    /**
     * Any type outside the four constants throws; getParams always passes VOICE_FEMALE.
     */
    private void setOfflineVoiceType(final String voiceType) {
        final String textFilenames = "bd_etts_text.dat";
        String modelFilenames;
        if (VOICE_MALE.equals(voiceType)) {
            modelFilenames = "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
        } else if (VOICE_FEMALE.equals(voiceType)) {
            modelFilenames = "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        } else if (VOICE_DUXY.equals(voiceType)) {
            modelFilenames = "bd_etts_common_speech_yyjw_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        } else if (VOICE_DUYY.equals(voiceType)) {
            modelFilenames = "bd_etts_common_speech_as_mand_eng_high_am_v3.0.0_20170516.dat";
        } else {
            throw new RuntimeException("voice type is not in list");
        }

        this.textFilename = copyAssetsFile(textFilenames);
        this.modelFilename = copyAssetsFile(modelFilenames);
    }

    /**
     * Files go to the app temp directory; an existing file is returned unchanged, and on a copy
     * failure the path is still returned after the stack trace is printed.
     */
    private String copyAssetsFile(String sourceFilename) {
        String destinationFile = FileUtil.createTmpDir(this.mContext) + "/"
                + sourceFilename;
        try {
            File file = new File(destinationFile);
            if (file.exists()) return destinationFile;
            boolean isCover = false;
            Boolean initted = mapInitied.get(sourceFilename);
            // A name with no entry in mapInitied is copied with overwrite on.
            if (initted == null || !initted) isCover = true;
            FileUtil.copyFromAssets(mContext.getApplicationContext()
                    .getAssets(), sourceFilename, destinationFile, isCover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destinationFile;
    }

    public void pause() {
        if (mSpeechSynthesizer != null) mSpeechSynthesizer.pause();
    }

    public void resume() {
        if (mSpeechSynthesizer != null) mSpeechSynthesizer.resume();
    }

    /**
     * Stopping also notifies a bound handler with 94.
     */
    public void stop() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            clearUnusualHandler();
        }
    }

    private void revertParams() {
        if (null != mHandler) mHandler = null;
        if (isRecognition) isRecognition = false;
        mSpeechConut = 0;
        isSpeechFinish = true;
    }

    /**
     * Reopens the gate and empties the queue before stopping; the in-flight count is left as it
     * is.
     */
    public void stopIsFinish() {
        isSpeechFinish = true;
        cleanTtsDatas();
        stop();
    }

    /**
     * Unlike stop(), this does not notify or unbind the handler.
     */
    public void stopAll() {
        if (mSpeechSynthesizer != null) {
            cleanTtsDatas();
            mSpeechSynthesizer.stop();
        }
    }

    /**
     * Clearing the singleton makes the next getInstance build and initialise a new wrapper.
     */
    public void release() {
        if (mSpeechSynthesizer != null) mSpeechSynthesizer.release();
        if (utils != null) utils = null;
    }
}
