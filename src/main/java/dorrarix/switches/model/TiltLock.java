/*
 * Treats tilt lock as the inverse of the system auto-rotate setting, so lock is on when
 * ACCELEROMETER_ROTATION is 0. getState caches the reading in a static Boolean shared by all
 * instances. toggle reads the setting fresh, writes the opposite value and broadcasts
 * STATE_CHANGED so views can refresh.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class TiltLock extends SwitchModel {
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_TILT_LOCK";
    public static final String STATE_CHANGED = "dorrarix.switches.TILT_LOCK_STATE_CHANGED";
    public static final String ID = "tilt_lock";

    public static Boolean mStateOn = null;

    @Override
    public int getState(Context context, boolean updateState) {
        // Re-reads only when forced or never read; otherwise the shared value is reused even if
        // the setting changed elsewhere.
        if (updateState || mStateOn == null) {
            mStateOn = isTiltLockOn(context);
        }
        return mStateOn ? 1 : -1;
    }

    @Override
    public boolean toggle(Context context) {
        // The value before the change picks the new setting and is also what toggle returns.
        boolean tiltLockOn = isTiltLockOn(context);
        boolean checkSetting = Util.getWriteSettingAccess(context, 
                context.getString(R.string.permission_tiltlock_title), 
                context.getString(R.string.permission_tiltlock_message));

        if (!checkSetting) {
            // The mapping is inverted: lock on gives auto-rotate 1, turning the lock off; lock off
            // gives auto-rotate 0, turning the lock on.
            int newState = tiltLockOn ? 1 : 0;
            // keep the current screen orientation when turning on tilt lock
            boolean supports = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            // Before auto-rotate is disabled, the current display rotation is stored as
            // USER_ROTATION so the screen keeps its orientation. This only happens on Honeycomb
            // and later.
            if (newState == 0 && supports) {
                int rotation = ((WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                Util.updateSetting(context, android.provider.Settings.System.USER_ROTATION, rotation);
            }
            Util.updateSetting(context, android.provider.Settings.System.ACCELEROMETER_ROTATION, newState);
            Util.announceIntent(context, TiltLock.STATE_CHANGED);
        }

        return tiltLockOn;
    }

    @Override
    public String getSwitchValue(Context context, int state) {
        return context.getString(R.string.tilt_lock);
    }

    @Override
    public String getSwitchLongValue(Context context, int state) {
        // The long label appends on for state 1 and off for anything else, while the short label
        // is always just the name.
        if (state == 1) {
            return context.getString(R.string.tilt_lock) + " " + context.getString(R.string.on);
        }
        return context.getString(R.string.tilt_lock) + " " + context.getString(R.string.off);
    }

    public boolean isTiltLockOn(Context context) {
        // Defaults to 1, auto-rotate on, so a missing setting reads as lock off.
        int value = 1;
        try {
            value = android.provider.Settings.System.getInt(context.getContentResolver(), 
                    android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            ExceptionLogger.log(e);
        }
        // tilt lock is on when auto-rotation is disabled
        return (value == 0);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }
}
