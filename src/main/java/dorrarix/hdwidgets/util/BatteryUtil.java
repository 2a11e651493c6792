/*
 * Keeps the battery level and plug state in static fields shared by all callers and, for the
 * battery-state action, logs them.
 */
package dorrarix.hdwidgets.util;

import android.content.Intent;
import android.widget.RemoteViews;

import dorrarix.util.L;

public class BatteryUtil {
	public static int batteryLevel;
	public static boolean isPlugged;
	/**
	 * Any other intent action does nothing.
	 */
	public static void setBatterySelective (Intent intent, RemoteViews view) {
		String action = intent.getAction();
		if ("dorrarix.hdwidgets.BATTERY_STATE_CHANGED".equals(action)) {
			setBattery(view);
		}
	}

	public static void setBattery (RemoteViews view) {
		L.d("Battery is now at "+batteryLevel + "%");
		L.d("Device is "+(isPlugged ? "" : "not ") + "plugged in");
	}
}
