/*
 * Reports whether the GPS location provider is enabled. The app cannot switch GPS directly, so
 * toggling sends the user to the system location settings instead. The enabled flag is read from
 * LocationManager and cached in a static field that every instance shares until a forced refresh.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import dorrarix.switches.R;

public class Gps extends SwitchModel {

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_GPS";
	public static final String STATE_CHANGED = "dorrarix.switches.GPS_STATE_CHANGED";
	public static final String ID = "gps";
	
	/**
	 * Null until the first getState call and reused after that, so a change made in settings shows
	 * only after a call with forceRefresh set to true.
	 */
	protected static Boolean mState;
	
	@Override
	public int getState(Context c, boolean forceRefresh) {
		if (forceRefresh || (mState == null)) {
			mState = isGPSOn(c);
		}
		
		return mState ? 1 : -1; 
	}

	@Override
	public boolean toggle(Context c) {	
		Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
		// Reports success as soon as the settings screen is launched, and leaves the cached state
		// untouched.
		return true;
	}

	@Override
	public String getSwitchLongValue(Context c, int state) {
		String value = "";
		if(state == 1) {
			value = c.getString(R.string.gps) + " " + c.getString(R.string.on);
		} else {
			value = c.getString(R.string.gps) + " " + c.getString(R.string.off);
		}
		return value;
	}
	
	@Override
	public String getSwitchValue(Context c, int state) {
		return c.getString(R.string.gps);
	}
	
	protected boolean isGPSOn(Context context) {
		LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return  m.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}
}
