/*
 * Wraps one Baidu speech EventManager named "asr". The public methods turn parameter maps into
 * JSON strings and send them as SDK events, while a single EventListener registered at
 * construction logs every callback and forwards only final results and the exit event to the
 * IRecogListener. release ends the object's life: it cancels, unregisters and drops the manager,
 * and every later send is skipped.
 */
package cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize;

import android.content.Context;

import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener.IRecogListener;
import cn.gallaren.commonlib.utils.JsonHelperUtil;
import cn.gallaren.commonlib.utils.MyLogger;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import java.util.Map;

import org.json.JSONObject;

/**
 * 百度语音识别SDK的封装：发送开始、停止等事件，把SDK的回调事件交给IRecogListener
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    private EventManager asr;
    private EventListener eventListener;

    public MyRecognizer(Context context, final IRecogListener listener) {
        asr = EventManagerFactory.create(context, "asr");
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                MyLogger.info(TAG, name + " " + params);
                // Partial-result callbacks carry JSON; only those whose result_type is
                // final_result are passed on, with best_result as the text, and params that fail
                // to parse come back null and are skipped.
                if (SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL.equals(name)) {
                    JSONObject json = JsonHelperUtil.getJsonObject(params);
                    if (json != null && "final_result".equals(json.optString("result_type"))) {
                        listener.onAsrFinalResult(json.optString("best_result"));
                    }
                } else if (SpeechConstant.CALLBACK_EVENT_ASR_EXIT.equals(name)) {
                    listener.onAsrExit();
                }
            }
        };
        asr.registerListener(eventListener);
    }

    public void loadOfflineEngine(Map<String, Object> params) {
        send(SpeechConstant.ASR_KWS_LOAD_ENGINE, params);
    }

    public void start(Map<String, Object> params) {
        send(SpeechConstant.ASR_START, params);
    }

    public void stop() {
        send(SpeechConstant.ASR_STOP, null);
    }

    /**
     * 释放后不再收发事件，再次调用不做任何事
     */
    public void release() {
        if (asr == null) {
            return;
        }
        // The cancel goes out while asr is still set, because send ignores everything once asr is
        // null.
        send(SpeechConstant.ASR_CANCEL, null);
        asr.unregisterListener(eventListener);
        asr = null;
    }

    private void send(String name, Map<String, Object> params) {
        if (asr != null) {
            // A null map sends a null JSON string, as stop and cancel do.
            String json = params == null ? null : new JSONObject(params).toString();
            asr.send(name, json, null, 0, 0);
        }
    }
}
