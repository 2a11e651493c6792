/*
 * Wraps the system night mode from UiModeManager as a two-state switch, caching the last reading
 * in the static mState shared by all instances; toggle re-reads the mode and sets the opposite
 * fixed mode.
 */
package dorrarix.switches.model;

import android.app.UiModeManager;
import android.content.Context;

import dorrarix.switches.R;

public class NightMode extends SwitchModel {
	public static final String ID = "night_mode";

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_NIGHT_MODE";
  
  public static final String STATE_CHANGED = "dorrarix.switches.NIGHT_MODE_STATE_CHANGED";
  
  public static Boolean mState;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getState(Context context, boolean forceCheck) {
		// The cached value is reused unless forceCheck is set. Any mode other than NO or YES, such
		// as MODE_NIGHT_AUTO, reads as off.
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (forceCheck || mState == null) {
		  mState = false;
		  int mode = uiModeManager.getNightMode();
		  if (UiModeManager.MODE_NIGHT_NO == mode){
		    mState = false;
		  }else if (UiModeManager.MODE_NIGHT_YES == mode){
		    mState = true;
		  }
        }
		return (!mState) ?  -1 : 1;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public boolean toggle(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    // Forcing a fresh read means a mode changed elsewhere is seen; since auto reads as off,
    // toggling from auto sets MODE_NIGHT_YES.
    int state = getState(context, true);
    if (state == 1){
      uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
    }else{
      uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
    }
		// Returns true whatever the mode change did; mState keeps its old value until the next
		// forced getState.
		return true;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		// State 1 appends the on string after the night-mode label; any other state appends the
		// off string.
		return (state == 1) ? context.getString(R.string.night_mode) + " " + context.getString(R.string.on) :  context.getString(R.string.night_mode) + " " + context.getString(R.string.off);
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return context.getString(R.string.night_mode);
	}
}
