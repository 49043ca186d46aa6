/*
 * Keeps one wake-up recognizer per process. The first getIntance call builds a MyRecognizer whose
 * listener posts status codes to a Handler, sends the offline engine parameters and fills the
 * shared start parameters; start then sends those parameters. When the Handler sees
 * STATUS_FINISHED it returns the app to the main home screen, and it ignores all other codes.
 * release cancels the recognizer and clears the instance.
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
import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener.MessageStatusRecogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音唤醒：听到唤醒词（识别出最终结果）时回到主应用首页
 */
public class BDWakeUpUtil implements IStatus {
    private static BDWakeUpUtil wakeUpUtil = null;

    public static MyRecognizer speechRecognize;
    public static Map<String, Object> params;

    private BDWakeUpUtil(Context context) {
        // Handler() binds to the Looper of the thread that runs the constructor, so results are
        // handled on that thread, and that thread must have a Looper.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == STATUS_FINISHED) {
                    BaseApplication.getApplication().backToHome();
                }
            }
        };
        speechRecognize = new MyRecognizer(context, new MessageStatusRecogListener(handler));
        // The offline engine load is sent here, before any start can send the recognition
        // parameters.
        speechRecognize.loadOfflineEngine(OfflineRecogParams.fetchOfflineParams());

        params = new HashMap<String, Object>();
        params.put("appid", context.getString(R.string.BDAPP_id));
        params.put("key", context.getString(R.string.BDAPI_Key));
        params.put("secret", context.getString(R.string.BDSecret_Key));
        params.put("pid", 1536);
    }

    public static BDWakeUpUtil getIntance(Context context) {
        if (wakeUpUtil == null) {
            synchronized (BDWakeUpUtil.class) {
                if (wakeUpUtil == null) {
                    wakeUpUtil = new BDWakeUpUtil(context);
                }
            }
        }
        return wakeUpUtil;
    }

    /**
     * speechRecognize is static and is replaced only by a new construction, so calling start on an
     * instance after release reaches the released recognizer and sends nothing.
     */
    public void start() {
        speechRecognize.start(params);
    }

    /**
     * 停止监听；下次initBDWakeUp会重新创建
     */
    public void release() {
        speechRecognize.release();
        wakeUpUtil = null;
    }
}
