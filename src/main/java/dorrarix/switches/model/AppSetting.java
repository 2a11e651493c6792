/*
 * Switch with no state of its own that opens the system's manage-applications settings screen when
 * toggled. getState always reports -1, toggle always returns false and both labels are the same
 * string.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import dorrarix.switches.R;

public class AppSetting extends SwitchModel {
	
	public static final String ID = "apps_settings";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_APP_SETTING";
	public static final String STATE_CHANGED = "dorrarix.switches.APP_SETTING_STATE_CHANGED";
	
	@Override
	public int getState(Context ctx, boolean forceReload) {
		return -1;
    }

	@Override
	public boolean toggle(Context ctx) {
		openAppSetting(ctx);
		return false;
	}

	@Override
	public String getSwitchLongValue(Context ctx, int state) {
		return ctx.getString(R.string.apps_settings);
	}

	@Override
	public String getSwitchValue(Context ctx, int state) {
		return ctx.getString(R.string.apps_settings);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because ctx may be a non-activity context such as a service
	 * or the application.
	 */
	protected static void openAppSetting(Context ctx) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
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
