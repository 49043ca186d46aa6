/*
 * MyRecognizer calls these from its SDK listener, once per final result or exit.
 */
package cn.gallaren.commonlib.module.BaiduVoice.speechRecongnize.listener;

/**
 * MyRecognizer 的识别回调
 */
public interface IRecogListener {
    void onAsrFinalResult(String result);

    void onAsrExit();
}
