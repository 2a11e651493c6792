/*
 * Cycles the system screen-off timeout through a list of presets read from
 * ScreenTimoutPreferencess, and formats the current timeout for display. toggle reads
 * Settings.System.SCREEN_OFF_TIMEOUT, picks the next preset, writes it through Util.updateSetting
 * and records it in the static mScreenTimeoutValue. It then announces state changes for both this
 * switch and ScreenTimeoutMax, since both display the same setting. The switch has no on/off
 * state; its text comes from screenOffTimeOutString.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.switches.activities.preferences.ScreenTimoutPreferencess;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

public class ScreenTimeout extends SwitchModel {
    public static final String ID = "screen_timeout";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SCREEN_TIMEOUT";
    public static final String STATE_CHANGED = "dorrarix.switches.SCREEN_TIMEOUT_STATE_CHANGED";
    public static Integer mScreenTimeout;
    /**
     * Holds the last timeout this toggle wrote and is shared by all instances, starting at 0. The
     * fallback branches below step past a preset equal to it.
     */
    public static int mScreenTimeoutValue ;

    public boolean toggle(final Context context) {
        try {
            final String title = context.getString(R.string.permission_screen_timeout_title);
            final String message = context.getString(R.string.permission_screen_timeout_message);
            // The preset cycle and the write run only when Util.getWriteSettingAccess returns
            // false; otherwise only the announcements at the end happen.
            if(!Util.getWriteSettingAccess(context, title, message)){
               int curValue = android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
            final int[] valuesFromPref = ScreenTimoutPreferencess.getValuesFromPref(context);

            // Advance to the preset following the current one, wrapping around at the end
            for (int i = 0; i < valuesFromPref.length; ++i) {
                // With presets {15000, 30000, 60000}, a current value of 30000 becomes 60000, and
                // 60000 wraps to 15000.
                if (curValue == valuesFromPref[i]) {
                    if (i == valuesFromPref.length - 1) {
                        curValue = valuesFromPref[0];
                    } else {
                        curValue = valuesFromPref[i + 1];
                    }
                    break;
                }
            }
            // The current value is not a preset: pick the nearest preset above it
            if (curValue == android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT)) {
                // This block runs when the loop left curValue equal to the stored setting, which
                // happens when it matched no preset. Below the first preset, or above the last
                // (the final else), the first preset is chosen unless it equals
                // mScreenTimeoutValue, in which case the second is chosen; this needs at least two
                // presets.
                if (curValue < valuesFromPref[0]) {
                    if (valuesFromPref[0] != mScreenTimeoutValue) {
                        curValue = valuesFromPref[0];
                    } else {
                        curValue = valuesFromPref[1];
                    }
                } else if (curValue <= valuesFromPref[valuesFromPref.length - 1]) {
                    // Picks the first preset greater than the current value. If that preset equals
                    // mScreenTimeoutValue, it takes the one after, wrapping to the first. With
                    // {15000, 30000, 60000} and 45000, j=2 gives 60000, or 15000 if 60000 was the
                    // last value written.
                    for (int j = 0; j < valuesFromPref.length; ++j) {
                        if (curValue < valuesFromPref[j]) {
                            if (valuesFromPref[j] != mScreenTimeoutValue) {
                                curValue = valuesFromPref[j];
                                break;
                            }
                            if (j == valuesFromPref.length - 1) {
                                curValue = valuesFromPref[0];
                            } else {
                                curValue = valuesFromPref[j + 1];
                            }
                            break;
                        }
                    }
                } else {
                    if (valuesFromPref[0] != mScreenTimeoutValue) {
                        curValue = valuesFromPref[0];
                    } else {
                        curValue = valuesFromPref[1];
                    }
                }
            }
            // Recorded before the write so the fallback branches of the next toggle compare
            // against it.
            mScreenTimeoutValue = curValue;
            Util.updateSetting(
                       context,
                       android.provider.Settings.System.SCREEN_OFF_TIMEOUT, curValue);
                }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            // A missing setting is logged, and the broadcasts below still go out; toggle returns
            // true in every case.
            L.e("Error while ScreenOffTimeOut: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
        Util.announceIntent(context, ScreenTimeout.STATE_CHANGED);
        Util.announceIntent(context, ScreenTimeoutMax.STATE_CHANGED);
        return true;
    }

    public int getState(final Context context, final boolean refresh) {
        return -1;
    }

    public String getId() {
        return ScreenTimeout.ID;
    }

    public String getToggleIntent() {
        return ScreenTimeout.TOGGLE;
    }

    public String getStateIntent() {
        return ScreenTimeout.STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        return context.getString(R.string.display) + "\n" + screenOffTimeOutString(context);
    }

    public String getSwitchValue(final Context context, final int state) {
        return screenOffTimeOutString(context).toLowerCase();
    }

    public static String screenOffTimeOutString(final Context context) {
        int curValue = screenOffTimeOut(context);
        // Values under one minute show in whole seconds; larger ones are truncated to whole
        // minutes by integer division. So 45000 gives "45 Sec" and 90000 gives "1 Min".
        if (curValue < 60000) {
            curValue /= 1000;
            return curValue + " Sec";
        }
        curValue /= 60000;
        return curValue + " Min";
    }

    /**
     * Returns the raw timeout in milliseconds, falling back to the second preset when the setting
     * does not exist.
     */
    public static int screenOffTimeOut(final Context context) {
        int curValue;
        try {
            curValue = android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
        }catch (android.provider.Settings.SettingNotFoundException e){
            L.e("Error while ScreenOffTimeOutMax: %s", e.getMessage());
            ExceptionLogger.log(e);
            final int[] valuesFromPref = ScreenTimoutPreferencess.getValuesFromPref(context);
            curValue = valuesFromPref[1];
        }
        return curValue;
    }
}
