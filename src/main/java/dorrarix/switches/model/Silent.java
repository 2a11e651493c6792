/*
 * Toggles the ringer between normal and a silenced mode through AudioManager, caching the last
 * read state in the static mState. From normal it goes to vibrate when the vibrate switch reports
 * on, and to silent otherwise; from any other mode it returns to normal. On Lollipop and later,
 * the interruption filter is also changed through InterruptionsNotificationListenerService.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import dorrarix.switches.InterruptionsNotificationListenerService;
import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Silent means any ringer mode other than normal, so vibrate also reports as on.
 */
public class Silent extends SwitchModel {
    public static final String ID = "silent";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SILENT";
    public static final String STATE_CHANGED = "dorrarix.switches.SILENT_STATE_CHANGED";
    /**
     * Shared by all instances and set only in getState. toggle does not update it, so getState
     * must be called with refresh true to see a change.
     */
    public static Boolean mState;

    public int getState(final Context context, final boolean refresh) {
        if (refresh || Silent.mState == null) {
            Silent.mState = isSilentOn(context);
        }
        return Silent.mState ? 1 : -1;
    }

    public String getId() {
        return Silent.ID;
    }

    public String getToggleIntent() {
        return Silent.TOGGLE;
    }

    public String getStateIntent() {
        return Silent.STATE_CHANGED;
    }

    public String getSwitchLongValue(final Context context, final int state) {
        if (state == 1) {
            return context.getString(R.string.silent) + " " + context.getString(R.string.on);
        }
        return context.getString(R.string.silent) + " " + context.getString(R.string.off);
    }

    public String getSwitchValue(final Context context, final int state) {
        return context.getString(R.string.silent);
    }

    public boolean toggle(final Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        L.d("Ringer mode: %s", am.getRingerMode());
        try {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // The vibrate switch is read with refresh true so its cached state is not used.
                if (SwitchesFactory.getSwitch("vibrate").getState(context,true) == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    // Without braces, the version check guards only the interruption-filter
                    // request, and setRingerMode runs on every version. The filter is set to NONE
                    // before the ringer goes silent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    InterruptionsNotificationListenerService.getInstance()
                            .requestInterruptionFilterChange(NotificationListenerService.INTERRUPTION_FILTER_NONE);
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                InterruptionsNotificationListenerService.getInstance()
                        .requestInterruptionFilterChange(NotificationListenerService.INTERRUPTION_FILTER_ALL);
                // Here the filter is set back to ALL before the ringer returns to normal, again
                // only on Lollipop and later.
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (Exception e) {
        	// Any failure in the mode change leads to Util.getDndAccess with the permission texts,
        	// and the exception is logged only when that call returns false.
        	String title = context.getString(R.string.permission_silent_title);
        	String message = context.getString(R.string.permission_silent_message);
            if(!Util.getDndAccess(context.getApplicationContext(), title, message)) {
            	ExceptionLogger.log(e);
            }
        }
        return true;
    }

    protected boolean isSilentOn(final Context context) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate and silent both count as on; only normal mode counts as off.
        return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
