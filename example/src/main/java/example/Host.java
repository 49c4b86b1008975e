/*
 * Runs a script of calls against UHFModule or an SDK implementation inside Robolectric and prints
 * every answer, return value and global event. main hands the script path over through a system
 * property and runs this class as a JUnit test. run() applies the system properties, prepares the
 * power node, the activity, the module and the EMSH receiver, then executes the script line by
 * line. Every method call goes through call(), which picks a method by reflection on target, the
 * object that use lines switch.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lorrevan.uhflib.UHFModule;
import com.uhf.base.KeyInfo;
import com.uhf.base.UHFManager;
import com.uhf.base.UHFModuleType;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import emsh.EmshService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rm.rfidlib.RMLib;
import rm.rfidlib.RMTestLib;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the uni-app host for UHFModule under Robolectric, and a Java caller of the SDK, on a
 * script of calls, one per line:
 * <ul>
 * <li>{@code <jsMethod> <args>}: calls UHFModule's @UniJSMethod and prints the JSON it answers;</li>
 * <li>{@code use UM|SLR|GX|RM|RMTest}, then {@code <method> <args>}: calls that SDK implementation
 * and prints what it returns; {@code use UNI} goes back to the plugin;</li>
 * <li>{@code wait <ms>}: lets that much time pass while the main looper runs;</li>
 * <li>{@code emsh <SessionStatus> <BatteryPowerMode>}: the handheld's EMSH state, on a trigger
 * handheld (device code N2, N3, P6 or P7);</li>
 * <li>{@code battery <percent>}: the handheld's battery-changed broadcast with that level.</li>
 * </ul>
 * Global events are printed as they arrive. Arguments are ints, booleans, strings and int arrays
 * (1,2,3). Handheld system properties come as -Dprop.NAME=VALUE.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * JUnitCore creates the test instance itself and passes it no arguments, so the script path
     * travels in this property.
     */
    private static final String PROP_SCRIPT = "example.script";

    public static void main(String[] args) {
        System.setProperty(PROP_SCRIPT, args[0]);
        // Running through JUnitCore lets RobolectricTestRunner supply the Android classes; any
        // failure prints its trace and the exit code becomes 1.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Receives the script's calls: the UHFModule at first, then whatever the last use line picked.
     */
    private Object target;

    @Test
    public void run() throws Exception {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("prop.")) {
                // substring(5) drops the "prop." prefix, so -Dprop.ro.x=1 sets the Android
                // property ro.x to 1.
                ShadowSystemProperties.override(name.substring(5), System.getProperty(name));
            }
        }
        // When no power node path is given, a temporary file is created for it and deleted when
        // the JVM exits.
        if (System.getProperty(UHFManager.POWER_NODE) == null) {
            File node = File.createTempFile("uhf-power", ".node");
            node.deleteOnExit();
            System.setProperty(UHFManager.POWER_NODE, node.getPath());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UHFManager.con = activity;
        UHFModule module = new UHFModule();
        // Both SDK instance fields share one AbsSDKInstance, whose event sink prints each global
        // event with its parameters as JSON.
        module.mUniSDKInstance = module.mWXSDKInstance = new AbsSDKInstance(activity,
                (event, params) -> print("event " + event + " " + new JSONObject(params)));
        target = module;
        EmshService emsh = new EmshService();
        // The EMSH receiver is registered only when KeyInfo reports a trigger.
        if (new KeyInfo().isIfHaveTrigger()) {
            activity.registerReceiver(emsh, new IntentFilter(EmshService.REQUEST));
        }
        List<String> lines = Files.readAllLines(new File(System.getProperty(PROP_SCRIPT)).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            String[] words = line.split("\\s+");
            // The arguments are the words after the first, so "setPower 33" gives ["33"].
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (words[0].equals("wait")) {
                waitFor(Long.parseLong(args[0]));
            } else if (words[0].equals("emsh")) {
                // Integer.decode also takes 0x-prefixed hex, so "emsh 0x1 2" works.
                emsh.setState(Integer.decode(args[0]), Integer.decode(args[1]));
            } else if (words[0].equals("battery")) {
                activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(args[0])));
                // Idling the main looper delivers the broadcast to registered receivers before the
                // next line runs.
                shadowOf(Looper.getMainLooper()).idle();
            } else if (words[0].equals("use")) {
                target = pick(args[0], module, activity);
            } else {
                call(words[0], args);
            }
        }
    }

    private static Object pick(String name, UHFModule module, Activity activity) {
        switch (name) {
            case "UNI":
                return module;
            case "RM":
                return new RMLib(activity);
            case "RMTest":
                return new RMTestLib(activity);
            default:
                // "UM" gives UM_MODULE; a name with no such constant makes valueOf throw
                // IllegalArgumentException, which ends the run.
                return UHFManager.getUHFImplSigleInstance(UHFModuleType.valueOf(name + "_MODULE"));
        }
    }

    private void call(String name, String[] args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean js = method.isAnnotationPresent(UniJSMethod.class);
            // A trailing UniJSCallback counts only on @UniJSMethod methods; Host supplies it, so
            // it is left out of the word count.
            int callback = js && types.length > 0 && types[types.length - 1] == UniJSCallback.class ? 1 : 0;
            // On UHFModule only @UniJSMethod methods qualify. Among overloads with the same count,
            // the first in getMethods order wins.
            if (!method.getName().equals(name) || types.length - callback != args.length || (target instanceof UHFModule && !js)) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            if (callback == 1) {
                // The callback prints each answer under the method's name, on whichever thread
                // delivers it.
                values[args.length] = (UniJSCallback) data -> print(name + " answers " + data);
            }
            try {
                Object ret = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    print(name + " returns " + show(ret));
                }
            } catch (InvocationTargetException e) {
                // An exception thrown by the method is printed and the script goes on; reflection
                // errors from invoke itself still propagate.
                print(name + " throws " + e.getCause());
            }
            return;
        }
        print("no method " + name + " taking " + args.length + " arguments");
    }

    /**
     * Any parameter type other than int, boolean or int[] receives the word unchanged; the
     * two-character word "" becomes the empty string, since splitting on whitespace never yields
     * an empty word.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) {
            return Integer.decode(arg);
        } else if (type == boolean.class) {
            // parseBoolean treats any word except a case-insensitive "true" as false.
            return Boolean.parseBoolean(arg);
        } else if (type == int[].class) {
            // "1,2,3" gives {1, 2, 3}. Only int parses here, with no hex.
            return Arrays.stream(arg.split(",")).mapToInt(Integer::parseInt).toArray();
        }
        return arg.equals("\"\"") ? "" : arg;
    }

    /**
     * Arrays are printed element by element instead of by identity.
     */
    private static String show(Object value) {
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        } else if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    /**
     * Counts real time, idling the main looper every 10 ms so posted work and callbacks run during
     * the wait.
     */
    private static void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Synchronized so that lines printed from reader threads and the main thread do not
     * interleave.
     */
    private static synchronized void print(String text) {
        System.out.println(text);
    }
}
