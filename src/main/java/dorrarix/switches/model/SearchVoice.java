/*
 * Launches voice web search through the android.speech.action.WEB_SEARCH intent when toggled. It
 * shows fixed labels for the long value, short value and indicator, and reports no on/off state.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

public class SearchVoice extends SwitchModel {
    public static final String ID = "search_voice";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SEARCH_VOICE";
    public static final String STATE_CHANGED = "dorrarix.switches.SEARCH_VOICE_STATE_CHANGED";

    public boolean toggle(final Context context) {
        openVoiceSearch(context);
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
        return context.getString(R.string.search_voice);
    }

    public String getSwitchValue(final Context context, final int state) {
        return context.getString(R.string.google_name);
    }

    public String getIndicatorValue(final Context context, final int state) {
        return context.getString(R.string.search);
    }

    public static void openVoiceSearch(final Context context) {
        try {
            final Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            // NEW_TASK lets the activity start from a non-Activity context. If no activity handles
            // the intent, the resulting exception is logged and toggle still returns true.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            L.e("Error while opening voice search: %s", e.getMessage());
            ExceptionLogger.log(e);
        }
    }
}
