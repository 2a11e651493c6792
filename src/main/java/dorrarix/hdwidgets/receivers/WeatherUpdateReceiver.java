/*
 * Decides, location by location, whether to fetch weather in response to the four broadcasts that
 * getIntentFilters lists. For ATTEMPT_WEATHER_UPDATE and locale changes it walks every location
 * and picks one of four actions: a first-time fetch, a coordinate update for the default location,
 * a forced refresh after a unit, source or locale change, or an interval-based refresh.
 * SUNRISE_SUNSET_CHANGE refreshes every location, and WEATHER_UPDATED re-arms the weather alarm.
 * getWeather sends default locations to the default-location refresh. Every exception is logged
 * and swallowed.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is the heart of the weather updating functionality.
 * 
 * It handles weather update attempts, locale changes, sunrise / sunset changes and finished weather updates.
 * 
 *
 */

public class WeatherUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		L.d("Received weather update alarm: %s", intent.getAction());

		try {

			WeatherModelManager weatherModel = new WeatherModelManager();
			List<WeatherLocation> locations = weatherModel.getAllLocationsWithDefault();

			// A null list stops here; an empty list simply runs no loop.
			if (locations == null) {
				return;
			}

			// These actions should go direct to weather
			if (intent.getAction().equals("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE") || intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				// The interval is in minutes; zero or less turns off interval-based refresh
				// further down.
				int freq = WeatherPrefsUtil.getWeatherRefreshInterval();
				Date now = new Date();
				// Fetched once and reused for every location in the loop.
				ArrayList<WidgetModel> activeWidgets = WidgetUtil.getActiveWidgets();
				Weather weather;

				for (WeatherLocation location : locations) {
					if (location == null) {
						continue;
					}

					// Branch order matters. A default location with no weather gets the first-time
					// fetch. A location with a timestamp is checked first for a location change,
					// then for setting changes, then for the interval. Anything else lacking
					// weather or a timestamp reaches the final else and is fetched.
					weather = weatherModel.getCurrentWeather(location);

					// We don't have weather saved yet or initialized.
					if (location.isDefault && weather == null) {
						L.d("location.isDefault && weather == null");
						WeatherManager.getWeatherFirstTime(context);
					}
					else if (weather != null && weather.lastUpdated != null) {
						// The location has changed significantly, do update using coordinates
						if (location.isDefault && intent.hasExtra("locationChange") && intent.hasExtra("latitude") && intent.hasExtra("longitude")) {

							L.d("Location changed recently, continuing with weather update...");
							Bundle extras = intent.getExtras();
							// Coordinates are read as floats and widened to double; if they are
							// invalid, the update runs without them.
							double latitude = extras.getFloat("latitude");
							double longitude = extras.getFloat("longitude");

							if (Util.isLatitudeValid(latitude) && Util.isLongitudeValid(longitude)) {
								WeatherManager.getWeatherForDefaultLocation(context, latitude, longitude);
							}
							else {
								WeatherManager.getWeatherForDefaultLocation(context);
							}

						}
						else if (intent.hasExtra("unitChange") || intent.hasExtra("sourceChange") || intent.hasExtra("localeChange") || intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
							L.d("Unit or source changed, refreshing weather");
							getWeather(context, location);
						}
						else if (freq > 0 && weather.lastUpdated.getTime() + (1000 * 60 * freq) < now.getTime()) {
							L.d("Passed refresh interval, attempting to update...");

							// This test is true only when passive weather is on and the screen is
							// off, and in that case the update is skipped.
							if (PrefsUtil.isPassiveWeather(context) && (!PrefsUtil.isPassiveWeather(context) || !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn())) {

								L.d("Skipping weather update because passive weather is on and screen is off");
							}
							else if (WidgetUtil.isLocationActive(location, activeWidgets) || location.isDefault) {

								L.d("Weather was updated > than %s mins ago, doing update", freq);
								getWeather(context, location);
							}
							else {
								L.d("%s is not active, skipping update!", location.name);
							}
						}
					}
					else {
						L.d("weather == null || weather.lastUpdated == null");
						getWeather(context, location);
					}



				}

			}
			else if (intent.getAction().equals("dorrarix.hdwidgets.SUNRISE_SUNSET_CHANGE")) {

				// all locations
				for (WeatherLocation location : locations) {
					// Each location is refreshed whatever its age or the refresh interval.
					getWeather(context, location);
				}

			}
			else if (intent.getAction().equals("dorrarix.hdwidgets.WEATHER_UPDATED")) {
				resetAlarm(context);
			}

		}
		catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	protected void getWeather(Context context, WeatherLocation location) {
		if (location.isDefault) {
			L.d("Refresh default location");
			WeatherManager.refreshWeatherForDefaultLocation(context);
		}
		else {
			WeatherManager.getWeather(context, location);
		}
	}

	protected void resetAlarm(Context context) {
		// Reschedules the alarm if the manager is running; otherwise it starts the manager.
		if (WeatherManager.isRunning()) {
			WeatherManager.setAlarm(context);
		}
		else {
			WeatherManager.start(context);
		}
	}

	public static IntentFilter getIntentFilters() {
		// Registers the same four actions that onReceive branches on; any other action that gets
		// through does nothing after the location list is loaded.
		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
		intentFilters.addAction("dorrarix.hdwidgets.SUNRISE_SUNSET_CHANGE");
		intentFilters.addAction("dorrarix.hdwidgets.WEATHER_UPDATED");
		intentFilters.addAction(Intent.ACTION_LOCALE_CHANGED);

		return intentFilters;
	}

}
