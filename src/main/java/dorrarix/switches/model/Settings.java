/*
 * Opens the main system Settings screen when toggled and shows the settings label in both text
 * forms; it has no on/off state.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;

import dorrarix.switches.R;

public class Settings extends SwitchModel {
    public static final String ID = "settings";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SETTING";
    public static final String STATE_CHANGED = "dorrarix.switches.SETTING_STATE_CHANGED";

    public boolean toggle(final Context context) {
        openSetting(context);
        return true;
    }

    public int getState(final Context context, final boolean refresh) {
        return -1;
    }

    public String getId() {
        return ID;
    }

    public String getToggleIntent() {
        return TOGGLE;
    }

    public String getStateIntent() {
        return STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        return context.getString(R.string.settings);
    }

    public String getSwitchValue(final Context context, final int state) {
        return context.getString(R.string.settings);
    }

    public static void openSetting(final Context context) {
        // Unlike Search and SearchVoice, no exception is caught here, so a failure to start the
        // activity propagates to the caller of toggle.
        final Intent outside = new Intent("android.settings.SETTINGS");
        outside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(outside);
    }
}
