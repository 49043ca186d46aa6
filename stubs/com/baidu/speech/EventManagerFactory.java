// Stand-in for the Baidu ASR SDK (see stubs/ in the README): makes the event managers.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        // Ignores context and name here; the SDK uses the name to choose the kind of manager.
        return new EventManager();
    }
}
