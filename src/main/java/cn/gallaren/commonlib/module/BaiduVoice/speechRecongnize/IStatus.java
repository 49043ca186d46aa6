/*
 * MessageStatusRecogListener sends these codes; BDWakeUpUtil's handler acts only on
 * STATUS_FINISHED.
 */
package cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize;

/**
 * 识别监听发给Handler的状态码（Message.what）
 */
public interface IStatus {
    int STATUS_FINISHED = 6;    // 最终结果，识别出的文字在msg.obj
    int STATUS_STOPPED = 10;    // 本次识别会话结束
}
