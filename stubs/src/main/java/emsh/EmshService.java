// Stand-in for the handheld's EMSH service (part of the device, not served anywhere): answers the
// battery status requests with the state it is given.
package emsh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Answers each android.intent.extra.EMSH_REQUEST with cmd emsh.REFRESH_BATTERY_STATUS by an
 * android.intent.extra.EMSH_STATUS broadcast carrying SessionStatus and BatteryPowerMode. It starts
 * connected (session bit 0x8) in standby (mode 0).
 */
public class EmshService extends BroadcastReceiver {
    public static final String REQUEST = "android.intent.extra.EMSH_REQUEST";
    public static final String STATUS = "android.intent.extra.EMSH_STATUS";

    private volatile int sessionStatus = 0x8;
    private volatile int batteryPowerMode = 0;
    private volatile int requests;

    public void setState(int sessionStatus, int batteryPowerMode) {
        this.sessionStatus = sessionStatus;
        this.batteryPowerMode = batteryPowerMode;
    }

    /** How many refresh requests have come in. */
    public int getRequests() {
        return requests;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REQUEST.equals(intent.getAction()) && "emsh.REFRESH_BATTERY_STATUS".equals(intent.getStringExtra("cmd"))) {
            requests++;
            Intent status = new Intent(STATUS);
            status.putExtra("SessionStatus", sessionStatus);
            status.putExtra("BatteryPowerMode", batteryPowerMode);
            context.sendBroadcast(status);
        }
    }
}
