/*
 * Persists a list of weather locations as one preference string in a file of its own, with each
 * location serialized and joined with "#". Adding appends to the stored string. Deleting reads the
 * whole list, removes an entry and rewrites it through update. Lookups parse the full string on
 * every call.
 */
package dorrarix.weather.weatherbug;

import android.content.Context;

import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;
import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

public class WeatherBugLocationManager implements WeatherConstant {

    private static String PREF_NAME_WEATHER_LOCATIONS = "WBLocations";
    private static String PREF_KEY = "WBLocation";
    private PreferenceUtil prefUtil;

    public WeatherBugLocationManager(Context ctx) {
        prefUtil = new PreferenceUtil(ctx, PREF_NAME_WEATHER_LOCATIONS);
    }

    public void addWeatherLocation(WeatherLocation location) {
        // Locations without a name or a country are dropped without being stored.
        if ((location.name == null) || (location.name.length() == 0) || (location.country == null)
                || (location.country.length() == 0)) {
            // Name and country cannot be empty
            return;
        }

        String currentLocationsInPrefs = prefUtil.getString(PREF_KEY, "");

        // The separator goes only between entries: stored "A" plus new "B" becomes "A#B", while an
        // empty store becomes just "B".
        if (currentLocationsInPrefs.length() > 0) {
            currentLocationsInPrefs += "#";
        }

        prefUtil.putString(PREF_KEY, currentLocationsInPrefs + location.serialize());
    }

    public void deleteWeatherLocation(WeatherLocation location) {
        List<WeatherLocation> list = getAllLocation();
        // Removes only the first element that equals() matches; with no match, the unchanged list
        // is written back.
        list.remove(location);
        update(list);

    }
    public void update(List<WeatherLocation> list) {
        StringBuilder sb = new StringBuilder();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).serialize());   
                if(i<list.size()-1)
                sb.append("#");
            }
        }

        // A null or empty list writes an empty string, which getAllLocation reads back as no
        // locations.
        prefUtil.putString(PREF_KEY, sb.toString());

    }

    public List<WeatherLocation> getAllLocation() {
        List<WeatherLocation> list = new ArrayList<WeatherLocation>();

        String weatherLocationsInPrefs = prefUtil.getString(PREF_KEY, "");
        if (weatherLocationsInPrefs.length() > 0) {
            // split takes a regular expression and drops trailing empty strings, so a trailing "#"
            // adds no entry.
            String[] loactions = weatherLocationsInPrefs.split("#");

            for (String weatherLoactionStr : loactions) {
                list.add(WeatherLocation.getInstance(weatherLoactionStr));
            }
        }
        L.d("Current Locations: " + weatherLocationsInPrefs + " ListSize:" + list.size());

        return list;
    }

    public WeatherLocation getWeatherBugLocation(String lat, String lon) {
        List<WeatherLocation> list = getAllLocation();

        for (WeatherLocation location : list) {
            // Matches by exact string equality on the stored old coordinates and returns the first
            // hit, or null when none matches.
            if (location.oldLatitude.equals(lat) && location.oldLongitude.equals(lon)) {
                return location;
            }
        }

        return null;
    }

}
