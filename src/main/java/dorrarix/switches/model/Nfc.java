/*
 * Reports whether NFC is enabled and, when toggled, opens the system NFC settings, or the wireless
 * settings below API level 16. The state is read fresh on every call, with no cache.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

import dorrarix.switches.R;

public class Nfc extends SwitchModel {

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_NFC";
	public static final String STATE_CHANGED = "dorrarix.switches.NFC_STATE_CHANGED";
	public static final String ID = "nfc";
	
	@Override
	public int getState(Context c, boolean forceRefresh) {		
    
		// Below API 9, or when the device has no NFC adapter, the state is -1, the same as
		// disabled.
		if (Build.VERSION.SDK_INT >= 9) {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(c);
            
			if(adapter != null && adapter.isEnabled()) {
				return 1;
			}
		}
		return -1; 
	}

	@Override
	public boolean toggle(Context c) {	
		openNfcSetting(c);
		// Returns true once the settings screen is launched, whatever the user then chooses.
		return true;
	}

	@Override
	public String getSwitchLongValue(Context c, int state) {
		return c.getString(R.string.nfc);
	}
	
	@Override
	public String getSwitchValue(Context c, int state) {
		return c.getString(R.string.nfc);
	}
	
	public static void openNfcSetting(Context c) {
		if (Build.VERSION.SDK_INT >= 16) {
            Intent i = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);			
        } else {
            Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);     
        }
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
