/*
 * On each broadcast it receives, starts the time manager and then the weather manager with the
 * receiving context.
 */
package dorrarix.hdwidgets.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.hdwidgets.time.TimeManager;
import dorrarix.util.L;
import dorrarix.weather.WeatherManager;

public class BootCompleteReceiver extends BroadcastReceiver {
	public BootCompleteReceiver() {}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		L.d("Received boot complete");
		TimeManager.start(ctx);
		WeatherManager.start(ctx);
	}
}
