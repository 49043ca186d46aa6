// Stand-in for the Baidu ASR SDK (see stubs/ in the README), with the microphone: a plain engine.
// A started manager takes what the user says (userSays, the microphone's part, which no project
// code calls) as its final result and ends the session with the SDK's events: ready, a final
// result, finish, exit. Stop and cancel end a session with finish and exit. A manager that is not
// started, or has no listener, hears nothing.
package com.baidu.speech;

import com.baidu.speech.asr.SpeechConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventManager {
    private static final List<EventManager> listening = new ArrayList<EventManager>();
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * This stub reads only the event name and ignores params, data, offset and length, while the
     * SDK takes a session's settings from the JSON params.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (SpeechConstant.ASR_START.equals(name)) {
            if (!listening.contains(this)) {
                listening.add(this);
            }
        } else if (SpeechConstant.ASR_STOP.equals(name) || SpeechConstant.ASR_CANCEL.equals(name)) {
            if (listening.contains(this)) {
                endSession();
            }
        }
    }

    /** The microphone: the user says words to every manager that is listening. */
    public static void userSays(String words) {
        for (EventManager manager : new ArrayList<EventManager>(listening)) {
            manager.emit(SpeechConstant.CALLBACK_EVENT_ASR_READY, "{}");
            manager.emit(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, "{\"result_type\":\"final_result\",\"best_result\":"
                    + JSONObject.quote(words) + ",\"results_recognition\":[" + JSONObject.quote(words) + "]}");
            manager.endSession();
        }
    }

    private void endSession() {
        listening.remove(this);
        emit(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, "{\"error\":0}");
        emit(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, "{}");
    }

    private void emit(String name, String params) {
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }
}
