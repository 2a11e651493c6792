/*
 * Reports the desk dock UI mode as an on/off switch and, when tapped, launches the desk dock home
 * activity. getState caches in the static mState whether UiModeManager reports UI_MODE_TYPE_DESK.
 * It refreshes the cache only when forced or still null. Tapping only starts an activity and never
 * changes mState.
 */
package dorrarix.switches.model;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;

public class DeskMode extends SwitchModel {

	public static final String ID = "desk_mode";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_DESK_MODE";
	public static final String STATE_CHANGED = "dorrarix.switches.DESK_MODE_STATE_CHANGED";

	protected static Boolean mState;

	@Override
	public int getState(Context context, boolean force) {
		UiModeManager uiMan = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (force || mState == null) {
			if (Configuration.UI_MODE_TYPE_DESK == uiMan.getCurrentModeType()) {
				mState = true;
			} else {
				mState = false;
			}
		}

		return mState ? 1 : -1;
	}

	@Override
	public boolean toggle(Context context) {
		try {
			Intent desk = new Intent(Intent.ACTION_MAIN);
			desk.addCategory(Intent.CATEGORY_DESK_DOCK);
			desk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(desk);

		} catch (Exception e) {
			// Launch failures, such as ActivityNotFoundException when no desk dock activity
			// exists, are logged with SDK level, device and product before the exception. The
			// method still returns true.
			ExceptionLogger.log("SDK :", Build.VERSION.SDK_INT);
			ExceptionLogger.log("Device :", Build.DEVICE);
			ExceptionLogger.log("Product :", Build.PRODUCT);
			ExceptionLogger.log(e);
		}

		return true;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {

		// Any state other than 1 reads as off.
		if (state == 1) {
			return context.getString(R.string.desk_mode) + " " + context.getString(R.string.on);
		} else {
			return context.getString(R.string.desk_mode) + " " + context.getString(R.string.off);
		}
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return context.getString(R.string.desk_mode);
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
