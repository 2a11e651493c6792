/*
 * Switches the screen-off timeout between the maximum from PrefsUtil.getMaxScreenTimeOut and the
 * value it had before. When toggled while not at the maximum, it saves the current value in a
 * SharedPrefDataStore under PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE and writes the maximum. When toggled
 * at the maximum, it writes the saved value back, or the first preset if none was saved. getState
 * reports on only while the setting equals the maximum, and each toggle announces both this switch
 * and ScreenTimeout.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.switches.activities.preferences.ScreenTimoutPreferencess;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

public class ScreenTimeoutMax extends SwitchModel {
    public static final String ID = "screen_timeout_max";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SCREEN_TIMEOUT_MAX";
    public static final String STATE_CHANGED = "dorrarix.switches.SCREEN_TIMEOUT_MAX_STATE_CHANGED";
    protected static Boolean mScreenTimeoutMaxOn;
    public static final String PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE = "screen_off_timeout";
    public static final String PREF_NAME_SWITCHES_SUPPORT_DATA = "switches-support-data-pref";

    public int getState(final Context context, final boolean refresh) {
        try {
            // Any exception, including a missing setting, is logged and reported as off (-1).
            if (android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT) == PrefsUtil.getMaxScreenTimeOut(context)) {
                return 1;
            }
        } catch (final Exception e) {
            ExceptionLogger.log(e);
        }
        return -1;
    }

    public boolean toggle(final Context context) {
        final SharedPrefDataStore datastore = new SharedPrefDataStore(context,
                PREF_NAME_SWITCHES_SUPPORT_DATA);
        try {
            final String title = context.getString(R.string.permission_screen_timeout_max_title);
            final String message = context.getString(R.string.permission_screen_timeout_max_message);
            // Both branches run only when Util.getWriteSettingAccess returns false.
            if(!Util.getWriteSettingAccess(context, title, message)){
                final int curValue = android.provider.Settings.System.getInt(context.getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
                final int maxTimeout = PrefsUtil.getMaxScreenTimeOut(context);
                if (curValue != maxTimeout) {
                    Util.updateSetting(
                               context,
                               android.provider.Settings.System.SCREEN_OFF_TIMEOUT, maxTimeout);
                    // Stored only on the way to the maximum, so the value saved here is always the
                    // pre-maximum timeout that a later toggle restores.
                    datastore.putInt(PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE,
                            curValue);
                } else {
                    Util.updateSetting(context,
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
                            datastore.getInt(PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE,
                                    ScreenTimoutPreferencess
                                            .getValuesFromPref(context)[0]));
                }
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            L.e("Error while ScreenOffTimeOutMax: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
        Util.announceIntent(context, ScreenTimeoutMax.STATE_CHANGED);
        Util.announceIntent(context, ScreenTimeout.STATE_CHANGED);
        return true;
    }

    public String getId() {
        return ScreenTimeoutMax.ID;
    }

    public String getToggleIntent() {
        return ScreenTimeoutMax.TOGGLE;
    }

    public String getStateIntent() {
        return ScreenTimeoutMax.STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        // State 1 shows the actual timeout text; any other state shows the label for the maximum.
        if (state == 1) {
            return context.getString(R.string.display) + "\n" + ScreenTimeout.screenOffTimeOutString(context);
        }

        return context.getString(R.string.display) + "\n" + context.getString(R.string.max);
    }

    public String getSwitchValue(final Context context, final int state) {
        return ScreenTimeout.screenOffTimeOutString(context).toLowerCase();
    }
}
