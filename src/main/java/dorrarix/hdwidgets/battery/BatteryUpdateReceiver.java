/*
 * Forwards every broadcast it receives, whatever its action, as the battery state-change
 * announcement.
 */
package dorrarix.hdwidgets.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.Util;

public class BatteryUpdateReceiver extends BroadcastReceiver {
	public BatteryUpdateReceiver() {}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Util.announceIntent(ctx, "dorrarix.hdwidgets.BATTERY_STATE_CHANGED");
	}

}
