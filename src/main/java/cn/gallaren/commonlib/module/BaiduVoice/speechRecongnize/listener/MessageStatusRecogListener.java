/*
 * Turns recognizer callbacks into Handler messages, so receivers run later on the Handler's own
 * Looper thread rather than inside the SDK callback. The final text travels as msg.obj with
 * STATUS_FINISHED, and exit sends an empty STATUS_STOPPED.
 */
package cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener;

import android.os.Handler;

import cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.IStatus;

/**
 * 把识别回调转成IStatus状态码发给Handler
 */
public class MessageStatusRecogListener implements IRecogListener, IStatus {
    private Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrFinalResult(String result) {
        handler.sendMessage(handler.obtainMessage(STATUS_FINISHED, result));
    }

    @Override
    public void onAsrExit() {
        handler.sendEmptyMessage(STATUS_STOPPED);
    }
}
