/*
 * Logs the boot broadcast and calls TimeManager.start and then WeatherManager.start. The weather
 * start is the same call WeatherUpdateReceiver makes when the weather manager is not running.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.util.L;
import dorrarix.weather.WeatherManager;

/**
 * Launched at boot; starts the time and weather managers.
 */

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.d("Received boot complete");
		TimeManager.start(context);
		WeatherManager.start(context);
	}

}
