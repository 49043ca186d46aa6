/*
 * Requests transient audio focus on the music stream and abandons it, both through the
 * AudioManager obtained at construction.
 */
package cn.gallaren.commonlib.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点：播报或识别时申请，结束后释放，始终用同一个监听器
 */
public class AudioManageUtils {
    private AudioManager mAudioManager;

    /**
     * The same listener instance is passed to both request and abandon, because the audio manager
     * matches an abandon to its request by listener; focus changes are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            MyLogger.info("AudioManageUtils", "音频焦点变化：" + focusChange);
        }
    };

    public AudioManageUtils(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestAudioFocus() {
        mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mFocusListener);
    }
}
