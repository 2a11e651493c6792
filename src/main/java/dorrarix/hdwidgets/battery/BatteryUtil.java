/*
 * Reacts to the battery state-change action by reading the level and plug state kept in
 * BatteryService's static fields; setBatterySelective filters on the intent action and passes on
 * to setBattery, which logs both values.
 */
package dorrarix.hdwidgets.battery;

import android.content.Intent;
import android.widget.RemoteViews;

import dorrarix.util.L;

public class BatteryUtil {
	
	
	
	public static void setBatterySelective(Intent intent, RemoteViews views) {

		String action = intent.getAction();
		
		boolean contains = false;
		// Calling equals on the literal lets a null action simply fail the match.
		if ("dorrarix.hdwidgets.BATTERY_STATE_CHANGED".equals(action)) contains = true;

		if (contains) {
			setBattery(views);
		}
	}

    public static void setBattery(RemoteViews views) {
    	L.d("Battery is now at " + BatteryService.batteryLevel + "%");
    	L.d("Device is " + (BatteryService.isPlugged ? "" : "not ") + "plugged in");
    }
}
