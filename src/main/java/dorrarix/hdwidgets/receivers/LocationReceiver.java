/*
 * Turns location-library updates into weather update requests, and does so only while GPS weather
 * is enabled. It ignores updates that arrive within two minutes of the model's last location
 * request, as well as those that arrive while weather is under fifteen minutes old. Otherwise it
 * measures the distance from the stored weather coordinates. At five miles or more it broadcasts
 * ATTEMPT_WEATHER_UPDATE with the new coordinates, and WeatherUpdateReceiver acts on that
 * broadcast.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.util.Date;

public class LocationReceiver extends BroadcastReceiver {

	public static int MINIMUM_TIME_BETWEEN_LOCATION_UPDATES = 2; // minutes
	public static int MINIMUM_MILEAGE_FOR_UPDATE = 5; // miles
	public static int MINIMUM_TIME_BETWEEN_UPDATES = 15; // minutes
	public static int LOCATION_LIBRARY_ALARM_FREQUENCY = 1; // minutes

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every exception, including one from a missing intent or location extra, is logged and
		// the update is dropped.
		try {
			L.d("Location update received: %s", intent != null ? intent.getAction() : "");
			LocationInfo locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
			WeatherModelManager weatherModel = new WeatherModelManager();
			Weather weather = weatherModel.getCurrentWeather();
			long now = new Date().getTime();

			if (WeatherPrefsUtil.getWeatherEnableGPS()) {

				// Location was requested recently, probably by a weather update
				if (weatherModel.getLastLocationRequestTime() + (MINIMUM_TIME_BETWEEN_LOCATION_UPDATES * 60 * 1000) > now) {
					// For example, a last request at 0 ms and now at 90,000 ms gives 0 + 120,000 >
					// 90,000, so this update is dropped.
					L.d("Skipping update because it was probably created by weather");
					return;
				}

				// Last time updated was within the threshold, skip
				if (weather != null && weather.lastUpdated != null && weather.lastUpdated.getTime() + (MINIMUM_TIME_BETWEEN_UPDATES * 60 * 1000) >= now) {
					L.d("Location was updated < than %s mins ago, skippping update", MINIMUM_TIME_BETWEEN_UPDATES);
				}
				else {
					L.d("Weather was updated > than %s  mins ago, continuing...", MINIMUM_TIME_BETWEEN_UPDATES);
					double miles;
					// Zero coordinates count as unknown; 1000 miles is over the threshold, so an
					// update is always requested.
					if (weather == null || weather.latitude == 0 || weather.longitude == 0) {
						miles = 1000;
					}
					else {
						// Distance is computed in miles, the unit the threshold uses.
						miles = Util.distance(weather.latitude, weather.longitude, locationInfo.lastLat, locationInfo.lastLong, "M");
					}

					// Location was changed by at least MINIMUM_MILEAGE_FOR_UPDATE miles
					if (miles >= MINIMUM_MILEAGE_FOR_UPDATE) {
						L.d("Location is - distance: %s miles away from last.", miles);

						Intent i = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
						i.putExtra("locationChange", true);
						i.putExtra("latitude", locationInfo.lastLat);
						i.putExtra("longitude", locationInfo.lastLong);
						Util.announceIntent(context, i);

					}
					else {
						L.d("Location is only - distance: %s miles away from last. Skipping ATTEMPT_WEATHER_UPDATE...", miles);
					}
				}
			}
		}
		catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

}
