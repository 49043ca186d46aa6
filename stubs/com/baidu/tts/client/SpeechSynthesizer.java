// Stand-in for the Baidu TTS SDK (see stubs/ in the README). A plain engine with no sound and no
// network: speak logs what it would say with the voice settings given, then calls the listener on
// the main looper as a real engine does. The licence server is out of reach, so auth refuses.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "high_speed_synthesize";

    private static final String TAG = "SpeechSynthesizer";
    private static final int ERROR_NOT_READY = -1;      // initTts not done, or released
    private static final int ERROR_MODEL_FILE = -2;     // a model file is missing
    private static final int ERROR_TEXT_TOO_LONG = -3;  // over 1024 GBK bytes

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<String> heldFinishes = new ArrayList<String>();
    private SpeechSynthesizerListener listener;
    private boolean ready;
    private boolean paused;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * Does nothing here, nor do setAppId and setApiKey; the SDK keeps these for its engine and
     * licence checks.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public int initTts(TtsMode mode) {
        // Ready only when both model paths name existing files; the files are never read, whereas
        // the SDK loads them.
        ready = exists(PARAM_TTS_TEXT_MODEL_FILE) && exists(PARAM_TTS_SPEECH_MODEL_FILE);
        return ready ? 0 : ERROR_MODEL_FILE;
    }

    private boolean exists(String param) {
        return params.get(param) != null && new File(params.get(param)).isFile();
    }

    /**
     * Only onSynthesizeStart, onSynthesizeFinish, onSpeechStart and onSpeechFinish, or onError,
     * are ever called here; onSynthesizeDataArrived and onSpeechProgressChanged never are, unlike
     * the SDK, which delivers audio data and progress through them.
     */
    public int speak(String text) {
        final String id = String.valueOf(++utterances);
        final int error = !ready ? ERROR_NOT_READY
                : text.getBytes(Charset.forName("GBK")).length > 1024 ? ERROR_TEXT_TOO_LONG : 0;
        if (error != 0) {
            handler.post(() -> listener.onError(id, new SpeechError(error)));
            return error;
        }
        Log.i(TAG, "speak " + id + ": " + text + " (per=" + params.get(PARAM_SPEAKER) + " vol="
                + params.get(PARAM_VOLUME) + " spd=" + params.get(PARAM_SPEED) + " pit=" + params.get(PARAM_PITCH) + ")");
        handler.post(() -> {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        });
        handler.post(() -> {
            if (paused) {
                heldFinishes.add(id);
            } else {
                listener.onSpeechFinish(id);
            }
        });
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            speak(bag.getText());
        }
        return 0;
    }

    public int pause() {
        paused = true;
        return 0;
    }

    public int resume() {
        paused = false;
        for (final String id : heldFinishes) {
            handler.post(() -> listener.onSpeechFinish(id));
        }
        heldFinishes.clear();
        return 0;
    }

    /** Drops what is pending; nothing finishes. */
    public int stop() {
        handler.removeCallbacksAndMessages(null);
        heldFinishes.clear();
        return 0;
    }

    public void release() {
        stop();
        ready = false;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
