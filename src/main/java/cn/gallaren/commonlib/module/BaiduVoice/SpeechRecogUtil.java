/*
 * Runs one speech-recognition session at a time: getIntance silences wake-up and TTS, builds the
 * recognizer once, and records the Handler that will receive the result. Recognizer events come
 * back through a listener posting to an internal Handler. handleMsg turns a finished result into a
 * what=50 message for the caller, and a stop into release plus the return of audio focus. Because
 * release clears the singleton, the next startRecog builds a new recognizer and a new params map.
 * All state is static and shared by every caller.
 */
package cn.gallaren.commonlib.module.BaiduVoice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.gallaren.commonlib.BaseApplication;
import cn.gallaren.commonlib.R;
import cn.gallaren.commonlib.module.BaiduVoice.params.OfflineRecogParams;
import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.IStatus;
import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.MyRecognizer;
import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener.IRecogListener;
import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener.MessageStatusRecogListener;
import cn.gallaren.commonlib.utils.JsonHelperUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that wraps one offline-capable recognizer and hands each result back to the Handler
 * given to the latest getIntance call. Stopping wake-up and TTS while recognition runs is undone
 * in release().
 */
public class SpeechRecogUtil implements IStatus {
  /**
   * Cleared in release(), so the next getIntance call constructs, and loads the offline engine,
   * again.
   */
  private static SpeechRecogUtil speechRecogUtil = null;
  /**
   * Replaced on every getIntance call, even when the instance already exists, so only the latest
   * caller gets the result; nulled in release().
   */
  private static Handler mHandler;

  private static Context mContext;

  public static MyRecognizer speechRecognize;
  private static Handler handler;
  public static Map<String, Object> params;
  public static TTSUtils tts;

  public SpeechRecogUtil(Context context) {
    mContext = context;
    // A recognizer left over from an earlier instance is released before initSpeechReco replaces
    // the static reference.
    if (speechRecognize != null) {
      speechRecognize.release();
    }
    initSpeechReco();
    params = fetchParams();
  }

  /**
   * 实例化该对象，并停止当前的唤醒与语音播报
   *
   * @param context
   * @param handler 接收识别结果的Handler
   */
  public static SpeechRecogUtil getIntance(Context context, Handler handler) {
    // Setting the TTS flag false makes TTSUtils.speak, batchSpeak and startSpeakingOrAddText
    // refuse text until release() sets it back to true.
    BaseApplication.closeBDspeech();
    BaseApplication.mBDTts.setSpeechFinish(false);
    BaseApplication.mBDTts.stop();
    if (speechRecogUtil == null) {
      synchronized (SpeechRecogUtil.class) {
        if (speechRecogUtil == null) {
          speechRecogUtil = new SpeechRecogUtil(context);
        }
      }
    }
    mHandler = handler;
    return speechRecogUtil;
  }

  private void initSpeechReco() {
    // 初始化识别引擎
    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        handleMsg(msg);
      }

    };

    IRecogListener listener = new MessageStatusRecogListener(handler);
    speechRecognize = new MyRecognizer(mContext, listener);
    // 加载离线命令词引擎
    Map<String, Object> offlineParams = OfflineRecogParams.fetchOfflineParams();
    speechRecognize.loadOfflineEngine(offlineParams);
  }

  protected void handleMsg(Message msg) {
    switch (msg.what) {
      case STATUS_FINISHED:
        // 识别结果转发给调用方
        Message backMsg = new Message();
        // The caller receives what 50 with obj set to the recognizer's result as a String.
        backMsg.what = 50;
        backMsg.obj = msg.obj.toString();
        mHandler.sendMessage(backMsg);
        break;
      case STATUS_STOPPED:
        // Stop comes after the result, so the caller's handler is dropped only once recognition
        // has ended; abandoning focus pairs with the request in startRecog.
        release();
        BaseApplication.mAudioManageUtils.abandonAudioFocus();
        break;
      default:
        break;
    }
  }


  /**
   * Undoes getIntance in reverse: instance and recognizer go first, then TTS is allowed again and
   * wake-up is restarted.
   */
  private void release() {
    speechRecogUtil = null;
    speechRecognize.release();
    BaseApplication.mBDTts.setSpeechFinish(true);
    BaseApplication.initBDWakeUp();
    mHandler = null;
  }

  private Map<String, String> pareseRecoSpeech(String result) {
    Map<String, String> map = new HashMap<String, String>();
    JSONObject obj = JsonHelperUtil.getJsonObject(result.trim());
    try {
      final String	raw_text		= obj.getString("raw_text");
      map.put("raw_text", raw_text);
      List<JSONObject> results = JsonHelperUtil.getJsonObjects(obj.getString("results"));
      if (!results.isEmpty()) {
        final String	domain	= results.get(0).getString("domain");
        JSONObject obj_slots	= JsonHelperUtil.getJsonObjects(results.get(0).getString("slots")).get(0);
        final String	word	= obj_slots.getString("word");
        map.put("domain", domain);
        map.put("word", word);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }

  /**
   * Credentials are read from string resources, prompt sounds are raw resource ids, and pid is the
   * fixed integer 1536.
   */
  protected Map<String, Object> fetchParams() {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("appid", mContext.getString(R.string.BDAPP_id));
    params.put("key", mContext.getString(R.string.BDAPI_Key));
    params.put("secret", mContext.getString(R.string.BDSecret_Key));

    // 识别过程中的提示音
    params.put("sound_start", R.raw.recogopen);
    params.put("sound_end", R.raw.recogclose);
    params.put("sound_success", R.raw.bdspeech_recognition_success);
    params.put("sound_error", R.raw.bdspeech_recognition_error);
    params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);

    params.put("pid", 1536);
    return params;
  }

  /**
   * 开始语音识别
   */
  public static void startRecog(Handler handler) {
    // Focus is taken before getIntance stops TTS and is given back only when STATUS_STOPPED arrives.
    BaseApplication.mAudioManageUtils.requestAudioFocus();
    getIntance(BaseApplication.ctx, handler);
    // Uses the static params built by the constructor; the same map is reused on each start until
    // release() forces a rebuild.
    speechRecognize.start(params);
  }
}
