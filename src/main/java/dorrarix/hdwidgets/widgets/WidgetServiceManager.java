package dorrarix.hdwidgets.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import dorrarix.hdwidgets.battery.BatteryService;
import dorrarix.hdwidgets.monitors.OrientationChangeService;
import dorrarix.hdwidgets.time.TimeManager;
import dorrarix.util.L;
import dorrarix.weather.WeatherManager;

/**
 * Launches and stops the background services the widgets depend on, all through static methods.
 */
public class WidgetServiceManager {

	/** Indicates if service has started */
	public static boolean started = false;

	/**
	 * Starts the background services needed for widgets to function properly.
	 */
	public static void start(final Context context) {

		L.i("Starting widget services");

		// Start background services
		Intent orientationService = new Intent(context,	OrientationChangeService.class);
		// Orientation changes are handled as an Android service; time and weather are started
		// through their managers.
		context.startService(orientationService);

		TimeManager.start(context);

		WeatherManager.start(context);

		// Indicate service has started
		started = true;

	}

	public static void startDelayed(final Context context) {

		// new Handler() binds to the calling thread's Looper, so call this from a thread that has
		// one. start() runs there after 3000 ms.
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				start(context);
				
				// Remove future callbacks
				mHandler.removeCallbacks(this);
			}
		}, 3000);
	}

	/**
	 * Stops the backgound services that these widgets depend on.
	 */
	public static void stop(final Context context) {

		// Disable listeners and services
		Intent batteryService = new Intent(context, BatteryService.class);
		context.stopService(batteryService);
		context.stopService(new Intent(context, OrientationChangeService.class));
		started = false;
	}
}
