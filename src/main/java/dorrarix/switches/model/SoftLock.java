/*
 * A placeholder switch: toggle does nothing and returns false, and the state is 0. The id and both
 * intent names are null, and both text values are empty.
 */
package dorrarix.switches.model;

import android.content.Context;

public class SoftLock extends SwitchModel {

    public boolean toggle(final Context context) {
        return false;
    }

    public int getState(final Context context, final boolean refresh) {
        return 0;
    }

    public String getId() {
        return null;
    }

    public String getToggleIntent() {
        return null;
    }

    public String getStateIntent() {
        return null;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        return "";
    }

    public String getSwitchValue(final Context context, final int state) {
        return "";
    }
}
