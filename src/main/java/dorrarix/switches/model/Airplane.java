/*
 * Switch model for airplane mode. getState caches the mode in the static mModeOn, shared by all
 * instances, and reports 1 for on and -1 for off, rereading the system setting when forceReload is
 * set or nothing is cached yet. toggle writes the setting and broadcasts the change on API levels
 * below 17, and from 17 on opens the airplane mode settings screen instead, leaving the change to
 * the user.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class Airplane extends SwitchModel {

	public static final String ID = "airplane_mode";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_AIRPLANE_MODE";
	public static final String STATE_CHANGED = "dorrarix.switches.AIRPLANE_MODE_STATE_CHANGED";
	/**
	 * Null until first read; toggle does not update it, so callers must pass forceReload to see a
	 * new state.
	 */
	public static Boolean mModeOn;
	
	@Override
	public int getState(Context ctx, boolean forceReload) {
		if (forceReload || mModeOn == null) {
			mModeOn = isAirplaneModeOn(ctx);
		}
		if (!mModeOn) {
			return -1;
		}
		return 1;
    }

	@Override
	public boolean toggle(Context ctx) {
		boolean newState = false;
        try {
			// Below 17 the flag is read from Settings.System, matching isAirplaneModeOn, which
			// switches to Settings.Global from 17.
			if (Build.VERSION.SDK_INT < 17) {
				boolean isEnabled = android.provider.Settings.System.getInt(
	                ctx.getContentResolver(), 
	                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	            
		        Util.updateSetting(ctx, 
                		Settings.System.AIRPLANE_MODE_ON,
                		((isEnabled) ? 0 : 1));   
		        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	            // The broadcast carries the new state, the opposite of the value just read.
	            intent.putExtra("state", !isEnabled);
	            ctx.sendBroadcast(intent);
	            newState = !isEnabled;
			} else {
				// newer systems only allow changing the mode from the settings screen
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
        } catch (Exception e) {
        	ExceptionLogger.log(e);
        }
        // Holds the new state only on the old path; it stays false when the settings screen is
        // opened or an exception is logged.
        return newState;
	}

	public boolean isAirplaneModeOn(Context ctx) {
		if (Build.VERSION.SDK_INT < 17) {
	        return android.provider.Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		}
		return android.provider.Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	@Override
	public String getSwitchLongValue(Context ctx, int state) {
		// Only 1 counts as on; any other state, including -1, is shown as off.
		if (state == 1) {
			return ctx.getString(R.string.airplane_mode) + " " + ctx.getString(R.string.on);
		}
		return ctx.getString(R.string.airplane_mode) + " " + ctx.getString(R.string.off);
	}

	@Override
	public String getSwitchValue(Context ctx, int state) {
		return ctx.getString(R.string.airplane_mode);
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
