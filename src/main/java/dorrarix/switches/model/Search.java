/*
 * Opens the system search UI when toggled and always shows the search label as its text. The
 * switch has no on/off state, so getState returns -1.
 */
package dorrarix.switches.model;

import android.app.SearchManager;
import android.content.Context;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

public class Search extends SwitchModel {
    public static final String ID = "search";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SEARCH";
    public static final String STATE_CHANGED = "dorrarix.switches.SEARCH_STATE_CHANGED";

    public boolean toggle(final Context context) {
        openSearch(context);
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
        return context.getString(R.string.search);
    }

    public String getSwitchValue(final Context context, final int state) {
        return context.getString(R.string.search);
    }

    public static void openSearch(final Context context) {
        try {
            final SearchManager manager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            // Starts a global search with an empty initial query and no app data. Any failure,
            // including a null SearchManager, is logged rather than thrown, so toggle still
            // returns true.
            manager.startSearch("", false, null, null, true);
        } catch (Exception e) {
            L.e("Error while opening search: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
    }
}
