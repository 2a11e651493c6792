package dorrarix.weather;

import android.content.Context;

import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved locations as one weather source knows them (its own ids, names and coordinates). Each
 * subclass passes its own key; the locations live as one string under that key, joined by "#",
 * in the data store named key + "s".
 */
public class WeatherLocationModelManager {

	/**
	 * Called by a source's location lookup on its request thread.
	 */
	public interface WLocationListener {
		public void onFailure();

		/**
		 * location is null when the source answered but knows no matching place.
		 */
		public void onComplete(WeatherLocation location, WeatherSource source);
	}

	protected SharedPrefDataStore mDataStore;
	protected String mPrefKey;

	public WeatherLocationModelManager(Context context, String prefKey) {
		mPrefKey = prefKey;
		mDataStore = new SharedPrefDataStore(context, prefKey + "s");
	}

	/**
	 * A location already stored (see getIndex) is replaced in place; a new one is appended.
	 * Locations without a name are not stored.
	 */
	public void addWeatherLocation(Context context, WeatherLocation location) {
		if (location == null || location.name == null || location.name.length() == 0) {
			return;
		}
		List<WeatherLocation> locations = getAllLocations();
		int index = getIndex(locations, location);
		if (index >= 0) {
			locations.set(index, location);
		} else {
			locations.add(location);
		}
		update(locations);
	}

	/**
	 * Removes every stored entry that getIndex matches with location.
	 */
	public void deleteWeatherLocation(Context context, WeatherLocation location) {
		deleteWeatherLocation(location);
	}

	public void deleteWeatherLocation(WeatherLocation location) {
		if (location == null) {
			return;
		}
		List<WeatherLocation> locations = getAllLocations();
		int size = locations.size();
		int index;
		while ((index = getIndex(locations, location)) >= 0) {
			L.d("Delete location :%s", locations.get(index));
			locations.remove(index);
		}
		if (locations.size() != size) {
			update(locations);
		}
	}

	/**
	 * A new list on every call; empty, never null, when nothing is stored.
	 */
	public List<WeatherLocation> getAllLocations() {
		List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
		String stored = mDataStore.getString(mPrefKey, "");
		if (stored.length() > 0) {
			for (String entry : stored.split("#")) {
				WeatherLocation location = WeatherLocation.getInstance(entry);
				if (location != null) {
					locations.add(location);
				}
			}
		}
		return locations;
	}

	/**
	 * Rewrites the whole entry: [a, b, c] becomes "a#b#c", an empty list "".
	 */
	public void update(List<WeatherLocation> locations) {
		StringBuilder sb = new StringBuilder();
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				if (i > 0) {
					sb.append("#");
				}
				sb.append(locations.get(i).serialize());
			}
		}
		mDataStore.putString(mPrefKey, sb.toString());
	}

	/**
	 * Index of the first entry with the same name (ignoring case) whose country and state match
	 * location's, or -1.
	 */
	protected int getIndex(List<WeatherLocation> results, WeatherLocation location) {
		for (int i = 0; i < results.size(); i++) {
			WeatherLocation stored = results.get(i);
			if (stored.name != null && stored.name.equalsIgnoreCase(location.name)
					&& isCountryMatched(stored.country, location.country)
					&& isStateMatched(location.state, stored.state)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sources spell countries differently ("United States", "USA", "US"). Two names match when
	 * either is empty, they are equal ignoring case, one contains the other, or one is the
	 * initials of the other ("US" / "USA" for "United States").
	 */
	public boolean isCountryMatched(String country1, String country2) {
		return isNameMatched(country1, country2);
	}

	/**
	 * A state matches when the requested one is empty, or by the same rules as a country
	 * ("CA" for "California").
	 */
	public boolean isStateMatched(String requestedState, String foundState) {
		if (requestedState == null || requestedState.trim().length() == 0) {
			return true;
		}
		return isNameMatched(requestedState, foundState);
	}

	protected boolean isNameMatched(String name1, String name2) {
		if (name1 == null || name2 == null) {
			return true;
		}
		String a = name1.trim().toLowerCase();
		String b = name2.trim().toLowerCase();
		if (a.length() == 0 || b.length() == 0 || a.equals(b)) {
			return true;
		}
		String shorter = a.length() < b.length() ? a : b;
		String longer = a.length() < b.length() ? b : a;
		if (longer.contains(shorter) && shorter.length() > 1) {
			// "ca" in "california"; a short code must start the name
			return shorter.length() > 3 || longer.startsWith(shorter);
		}
		String initials = getInitials(longer);
		return initials.length() > 1 && (initials.equals(shorter) || shorter.startsWith(initials));
	}

	private String getInitials(String name) {
		StringBuilder sb = new StringBuilder();
		for (String word : name.split("[\\s\\-\\.]+")) {
			if (word.length() > 0 && !word.equals("of") && !word.equals("the") && !word.equals("and")) {
				sb.append(word.charAt(0));
			}
		}
		return sb.toString();
	}
}
