/*
 * Reports and flips the system car UI mode as an on/off switch. getState asks UiModeManager
 * whether the current mode type is UI_MODE_TYPE_CAR and caches the answer in the static mState,
 * which all instances share; it refreshes the cache only when forced or still null. toggle forces
 * a fresh read, then either leaves car mode for the home screen or enters it with the car home
 * screen.
 */
package dorrarix.switches.model;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import dorrarix.switches.R;

public class CarMode extends SwitchModel {

	public static final String ID = "car_mode";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_CAR_MODE";
	public static final String STATE_CHANGED = "dorrarix.switches.CAR_MODE_STATE_CHANGED";

	public static Boolean mState;

	@Override
	public int getState(Context context, boolean force) {
		UiModeManager uiMan = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (force || mState == null) {
			if (Configuration.UI_MODE_TYPE_CAR == uiMan.getCurrentModeType()) {
				mState = true;
			} else {
				mState = false;
			}
		}

		return mState ? 1 : -1;
	}

	@Override
	public boolean toggle(Context context) {
		UiModeManager uiMan = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

		// The forced read keeps toggle from acting on a stale cache. mState is not updated after
		// switching, so the new mode shows only on the next forced read.
		if (getState(context, true) == 1) {
			uiMan.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
		} else {
			uiMan.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
		}

		return true;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		if (state == 1) {
			return context.getString(R.string.car_mode) + " " + context.getString(R.string.on);
		} else {
			return context.getString(R.string.car_mode) + " " + context.getString(R.string.off);
		}
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return context.getString(R.string.car_mode);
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
