/*
 * Times how long each battery reading lasts by keeping the last reading and when it arrived in
 * static state. Each later produce call stamps that reading with the elapsed milliseconds, whether
 * the device is in use and the wall-clock time, then returns a copy and keeps the new reading.
 * ready clears the state so the next produce only starts timing.
 */
package dorrarix.hdwidgets.services;

import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import dorrarix.util.L;

public class BatteryMonitoringMachine {

    private static BatteryMonitor.BatteryInfo mCurrentInfo;
    private static long mStartTime;

    public static void ready() {
        L.d();
        mCurrentInfo = null;
        mStartTime = 0;

    }

    /**
     * Returns a copy of the previous info completed with its elapsed time,
     * activity state and update time, or null on the first call.
     * 
     * @param context
     * @param next
     */
    public static BatteryMonitor.BatteryInfo produce(Context context, BatteryMonitor.BatteryInfo next) {
        L.d();

        if (mCurrentInfo == null) {
            // first reading: remember it and start timing
            mCurrentInfo = next;
            mStartTime = System.currentTimeMillis();
            return null;
        }

        // Elapsed time since the previous reading arrived; the start resets at once so the next
        // interval begins now.
        mCurrentInfo.time = System.currentTimeMillis() - mStartTime;
        mStartTime = System.currentTimeMillis();
        // Activity is sampled when the interval ends, not when it began.
        mCurrentInfo.isActive = isActive(context);
        mCurrentInfo.updatedTime = System.currentTimeMillis();
        BatteryMonitor.BatteryInfo newInfo = new BatteryMonitor.BatteryInfo(mCurrentInfo);
        mCurrentInfo = next;
        return newInfo;
    }

    /**
     * Active means the screen is on or the call state is anything but idle.
     */
    protected static boolean isActive(Context context) {
        return (isScreenOn(context) || isCallRunning(context));
    }

    protected static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();

    }

    protected static boolean isCallRunning(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (mgr.getCallState() != TelephonyManager.CALL_STATE_IDLE);
    }
}
