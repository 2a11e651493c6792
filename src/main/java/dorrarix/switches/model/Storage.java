/*
 * Shows the free and total space of the internal data directory, reusing SdCard's StatFs helpers
 * and formatSize. It opens the internal storage settings screen when toggled. The short value is
 * the free space, and the long value adds the total on a second line. It reports no on/off state.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

public class Storage extends SwitchModel {
    public static final String ID = "storage";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_STORAGE";
    public static final String STATE_CHANGED = "dorrarix.switches.UPDATE_TIME";

    public boolean toggle(final Context context) {
        openInternalStorageSetting(context);
        return true;
    }

    public int getState(final Context context, final boolean refresh) {
        return -1;
    }

    public String getId() {
        return Storage.ID;
    }

    public String getToggleIntent() {
        return Storage.TOGGLE;
    }

    public String getStateIntent() {
        return Storage.STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        return getInternalStorageTitle();
    }

    public String getSwitchValue(final Context context, final int state) {
        return SdCard.getAvailableMemorySize(Environment.getDataDirectory());
    }

    public static void openInternalStorageSetting(final Context context) {
        final Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No exception is caught, so a failure to start the settings activity propagates to the
        // caller of toggle.
        context.startActivity(intent);
    }

    public static String getInternalStorageTitle() {
        return SdCard.getAvailableMemorySize(Environment.getDataDirectory()) + "\n" + SdCard.getMemorySize(Environment.getDataDirectory());
    }
}
