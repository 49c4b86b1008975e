// Stand-in for the uni-app runtime (io.dcloud.unimp:uni-app-v8 is not served): only the members our code calls.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * The page instance a module runs in: its Context, and the global events it hands to the host.
 */
public class AbsSDKInstance {
    /** What the host does with a global event. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    public AbsSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (listener != null) {
            listener.onGlobalEvent(eventName, params);
        }
    }
}
