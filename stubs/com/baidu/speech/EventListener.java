// Stand-in for the Baidu ASR SDK (see stubs/ in the README): the callback for the SDK's events.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
