/*
 * Re-broadcasts the battery switch's state intent each time this receiver fires, so anything
 * listening for that switch can refresh.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.switches.SwitchesFactory;
import dorrarix.util.Util;

public class BatteryUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Util.announceIntent(context, SwitchesFactory.getSwitch("battery").getStateIntent());
	}

}
