/*
 * Stores WeatherBug locations through the shared WeatherLocationModelManager under its own
 * preference key, and finds a stored location by its saved coordinates. The lookup compares exact
 * strings, so "40.0" and "40" do not match; it returns the first hit or null.
 */
package dorrarix.weather.weatherbug;

import android.content.Context;

import dorrarix.weather.WeatherLocationModelManager;
import dorrarix.weather.model.WeatherLocation;

public class WeatherBugLocationModelManager extends WeatherLocationModelManager {
    /**
     * Separates WeatherBug entries from other sources sharing the superclass storage.
     */
    private static String PREF_KEY = "WBLocation";

    public WeatherBugLocationModelManager(Context context) {
        super(context, PREF_KEY);
    }

    public WeatherLocation getWeatherBugLocation(String latitude, String longitude) {
        for (WeatherLocation weatherLocation : getAllLocations()) {
            if (weatherLocation.oldLatitude.equals(latitude) && weatherLocation.oldLongitude.equals(longitude)) {
                return weatherLocation;
            }
        }
        return null;
    }

}
