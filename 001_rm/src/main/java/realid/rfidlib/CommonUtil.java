package realid.rfidlib;

import java.lang.reflect.Method;

public class CommonUtil {

    /**
     * @return the Android system property of that name, or "" when it is unset or unreadable
     */
    public static String getSystemProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
