/*
 * Treats vibrate as on when the ringer mode is RINGER_MODE_VIBRATE, and caches that result in a
 * static field until a forced read. Toggling always reads the live ringer mode, then changes the
 * ringer vibrate setting. Only when the silent switch reports on does it also switch the ringer
 * mode, between silent and vibrate. On Lollipop and later, that change first requests the matching
 * interruption filter from InterruptionsNotificationListenerService. Afterwards SwitchManager
 * broadcasts the ringer change.
 */
package dorrarix.switches.model;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import dorrarix.switches.InterruptionsNotificationListenerService;
import dorrarix.switches.R;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Vibrate.
 */

public class Vibrate extends SwitchModel {
    public static final String ID = "vibrate";
    public static final String STATE_CHANGED = "dorrarix.switches.VIBRATE_STATE_CHANGED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_VIBRATE";

    /**
     * Cached vibrate state shared by every instance. A null value means it has not been read yet.
     */
    protected static Boolean mState;

    @Override
    public int getState(Context ctx, boolean force) {
        if (force || null == mState) {
            mState = isVibrateOn(ctx);
        }
        return mState ? 1 : -1;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean toggle(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        
        L.d("Ringer Mode: %s", am.getRingerMode());
        
        try {
            // Reads the ringer mode directly rather than the cached mState, so the cache does not
            // affect the decision.
            if (isVibrateOn(ctx)){ 
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                // When silent is on, turning vibrate off moves the ringer to silent, with no
                // interruptions allowed on Lollipop and later.
                if (SwitchesFactory.getSwitch("silent").getState(ctx, true) == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                	InterruptionsNotificationListenerService.getInstance().requestInterruptionFilterChange(NotificationManager.INTERRUPTION_FILTER_NONE);
                    }
	            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            } else {
        	am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        	// When silent is on, turning vibrate on moves the ringer to vibrate and allows all
        	// interruptions again on Lollipop and later.
        	if (SwitchesFactory.getSwitch("silent").getState(ctx, true) == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                	InterruptionsNotificationListenerService.getInstance().requestInterruptionFilterChange(NotificationManager.INTERRUPTION_FILTER_ALL);
                    }
        	    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        	}
            }
            SwitchManager.announceRingerSilentVibrateChangeIntent(ctx);
        } catch (Exception e) {
            // On failure, the exception is logged only when getDndAccess returns false.
            if (!Util.getDndAccess(ctx.getApplicationContext(), ctx.getString(R.string.permission_vibrate_title),
                    ctx.getString(R.string.permission_vibrate_message))) {
                ExceptionLogger.log(e);
            }
        }
        return true;

    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        // Any state other than 1 is labelled off.
        return state == 1 ? ctx.getString(R.string.vibrate) + " " + ctx.getString(R.string.on)
                : ctx.getString(R.string.vibrate) + " " + ctx.getString(R.string.off);
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        return ctx.getString(R.string.vibrate);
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

    protected boolean isVibrateOn(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
}
