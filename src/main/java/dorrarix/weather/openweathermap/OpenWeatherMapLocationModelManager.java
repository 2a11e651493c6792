/*
 * Stores OpenWeatherMap locations in the inherited data store under one preference key, as
 * serialized entries joined by "#". addWeatherLocation appends an entry without checking for
 * duplicates. getLocation reads entries back through getAllLocations and matches on name, country
 * code and state. getIndex overrides the base class's position lookup with a name and country
 * rule.
 */
package dorrarix.weather.openweathermap;

import android.content.Context;

import dorrarix.util.L;
import dorrarix.weather.WeatherLocationModelManager;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>WeatherLocationModelManager</code> that caches OpenWeatherMap
 * location data in its data store.
 */
public class OpenWeatherMapLocationModelManager extends WeatherLocationModelManager {

	private static String PREF_KEY = "OWLocation";

	public OpenWeatherMapLocationModelManager(Context ctx) {
		super(ctx, PREF_KEY);
	}
	
	@Override
	public void addWeatherLocation(Context ctx, WeatherLocation cachedObj) {
		L.d();
		// Entries missing a name or country code are not stored.
		if(cachedObj != null && cachedObj.name != null && cachedObj.countryCode != null){
			String prefs = mDataStore.getString(PREF_KEY, "");

			// "#" goes only between entries: the first store gives "A", the next "A#B".
			if (prefs.length() > 0) {
				prefs += "#";
			}
			prefs += cachedObj.serialize();
			mDataStore.putString(PREF_KEY, prefs);
		}
	}
	
	public WeatherLocation getLocation(Context ctx, String locationName, String cityName, String countryCode) {
		List<WeatherLocation> cacheObjs = getAllLocations();
		List<WeatherLocation> deleteObjs = new ArrayList<WeatherLocation>();
		
		for (WeatherLocation obj : cacheObjs) {
			L.d("Location :%s", obj.toString());
			// Entries lacking a country code or state never match. They are collected and logged
			// below but not removed from the store.
			if (obj.countryCode == null || obj.state == null || obj.state.length() == 0) {
				deleteObjs.add(obj);
			} else {
				if ((obj.name).equalsIgnoreCase(locationName) && obj.countryCode != null
						&& obj.countryCode.equals(countryCode)) {
					// Requires a non-null cityName equal to the state (case-sensitive), unlike the
					// case-insensitive name comparison.
					if (cityName != null && obj.state.equals(cityName)) {
						return obj;
					}
				}
			}
		}
		for (WeatherLocation obj : deleteObjs) {
			L.d("Delete location :%s", obj.toString());
		}
		return null;
	}

	@Override
	protected int getIndex(List<WeatherLocation> results, WeatherLocation cachedObj) {
		for (int i = 0; i < results.size(); i++) {
			// An entry without a country code counts as a match at its position, before any name
			// check.
			if (results.get(i).countryCode == null) {
				return i;
			}
			if ((results.get(i).name).equalsIgnoreCase(cachedObj.name)
					&& results.get(i).countryCode.equals(cachedObj.countryCode)) {
				return i;
			}
		}
		return -1;
	}
}
