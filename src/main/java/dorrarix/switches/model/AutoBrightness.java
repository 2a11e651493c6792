/*
 * Switch model for automatic screen brightness. getState caches, in the static mIsOn, whether
 * SCREEN_BRIGHTNESS_MODE equals automatic, rereading it when forceReload is set or nothing is
 * cached. toggle writes no setting itself: it asks Util for write-settings access, starts
 * AutoBrightHiddenActivity when that access is missing and returns true in both cases. The long
 * value shows the automatic label or the manual brightness in percent.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.activities.AutoBrightHiddenActivity;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class AutoBrightness extends SwitchModel {

	public static final String ID = "autobrightness";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_AUTO_BRIGHTNESS";
	public static final String STATE_CHANGED = "dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED";
	protected static Boolean mIsOn;
	
	@Override
	public int getState(Context ctx, boolean forceReload) {
		if (forceReload || mIsOn == null) {
			mIsOn = isAutoBrigthnessOn(ctx);
		}
		if (mIsOn) {
			return 1;
		}
		return -1;
    }

	@Override
	public boolean toggle(Context ctx) {
		boolean hasPermission = Util.getWriteSettingAccess(
				ctx, ctx.getString(R.string.permission_auto_brightness_title),
				ctx.getString(R.string.permission_auto_brightness_message));
    	if (!hasPermission) {
	   		Intent intent = new Intent(ctx, AutoBrightHiddenActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		ctx.startActivity(intent);
    	}
		return true;
	}

	@Override
	public String getSwitchLongValue(Context ctx, int state) {
		// Always rereads the mode through the factory instance, ignoring the state argument.
		if (SwitchesFactory.getSwitch(ID).getState(ctx, true) == 1) {
			return ctx.getString(R.string.autobrightness);
		}
		try {
			int brightness = android.provider.Settings.System.getInt(
				ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			// 0-255 system scale to percent
			return Math.round(brightness * 100 / (float) 255) + "%";	
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		// An empty string is returned when the brightness setting cannot be read.
		return "";
	}

	@Override
	public String getSwitchValue(Context ctx, int state) {
		return ctx.getString(R.string.auto);
	}
	
	public static boolean isAutoBrigthnessOn(Context ctx) {
		// A missing mode setting reads as -1, which never equals automatic, so it counts as off.
		return android.provider.Settings.System.getInt(
				ctx.getContentResolver(), 
				Settings.System.SCREEN_BRIGHTNESS_MODE, 
				-1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}
	
	/**
	 * Sends this switch's state-changed intent so listeners can refresh after the system
	 * brightness changes.
	 */
	public static void onSystemBrigthnessChange(Context ctx) {
		Util.announceIntent(ctx, SwitchesFactory.getSwitch(ID).getStateIntent());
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
