package com.lorrevan.uhflib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.uhf.base.UHFManager;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import sim.TagField;

/**
 * Does the uni-app host's part in tests: an Activity, a UHFModule on it, the global events it
 * fires ("POWEREvent {json}") and the last answer of a JS call.
 */
public class PluginHost {
    public final UHFModule module = new UHFModule();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public volatile JSONObject answer;

    /** The handheld has a power node and a serial port, and the field holds the tags given. */
    public PluginHost(String tags) throws IOException {
        File node = File.createTempFile("uhf-power", ".node");
        node.deleteOnExit();
        System.setProperty(UHFManager.POWER_NODE, node.getPath());
        ShadowSystemProperties.override("ro.uhf.serialport", "/dev/ttyS4");
        System.setProperty(TagField.PROP_TAGS, tags);
        TagField.reset();
        module.mUniSDKInstance = module.mWXSDKInstance = new AbsSDKInstance(activity,
                (event, params) -> events.add(event + " " + new JSONObject(params)));
    }

    /** A callback that keeps the answer. */
    public UniJSCallback callback() {
        answer = null;
        return data -> answer = (JSONObject) data;
    }

    /** Calls a JS method with a fresh callback and gives its answer. */
    public JSONObject call(Consumer<UniJSCallback> method) {
        method.accept(callback());
        return answer;
    }

    public String code(Consumer<UniJSCallback> method) {
        return call(method).getString("code");
    }

    /** Waits up to ms for an event holding text, running the main looper meanwhile. */
    public String awaitEvent(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            for (String event : events) {
                if (event.contains(text)) {
                    return event;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
