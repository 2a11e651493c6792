package dorrarix.weather.accuweather;

import dorrarix.util.ExceptionLogger;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answer of the AccuWeather location search (locations/v1/search): a JSON array of
 * places, each with Key, LocalizedName/EnglishName, Country, AdministrativeArea, GeoPosition and
 * TimeZone.
 */
public class NewAccuWeatherLocationParser {

	private String mJson;

	public NewAccuWeatherLocationParser(String json) {
		mJson = json;
	}

	/**
	 * One WeatherLocation per place, in the order of the answer. The AccuWeather key goes to
	 * location, which NewAccuweather uses as the location code. A place that cannot be read is
	 * skipped; an answer that is not an array gives an empty list.
	 */
	public ArrayList<WeatherLocation> parse() {
		ArrayList<WeatherLocation> locations = new ArrayList<WeatherLocation>();
		JSONArray array;
		try {
			array = new JSONArray(mJson);
		} catch (Exception e) {
			ExceptionLogger.log("AW Wrong location json -", mJson);
			ExceptionLogger.log(e);
			return locations;
		}

		for (int i = 0; i < array.length(); i++) {
			try {
				WeatherLocation location = parseLocation(array.getJSONObject(i));
				if (location != null) {
					locations.add(location);
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
		return locations;
	}

	protected WeatherLocation parseLocation(JSONObject json) throws JSONException {
		WeatherLocation location = new WeatherLocation();
		location.name = clean(json.optString("LocalizedName"));
		if (location.name == null) {
			location.name = clean(json.optString("EnglishName"));
		}
		if (location.name == null) {
			return null;
		}
		location.location = clean(json.optString("Key"));

		JSONObject country = json.optJSONObject("Country");
		if (country != null) {
			location.country = clean(country.optString("LocalizedName"));
			if (location.country == null) {
				location.country = clean(country.optString("EnglishName"));
			}
			location.countryCode = clean(country.optString("ID"));
		}

		JSONObject area = json.optJSONObject("AdministrativeArea");
		if (area != null) {
			location.state = clean(area.optString("LocalizedName"));
			if (location.state == null) {
				location.state = clean(area.optString("EnglishName"));
			}
		}

		JSONObject position = json.optJSONObject("GeoPosition");
		if (position != null && position.has("Latitude") && position.has("Longitude")) {
			location.latitude = String.valueOf(position.getDouble("Latitude"));
			location.longitude = String.valueOf(position.getDouble("Longitude"));
		}

		JSONObject timeZone = json.optJSONObject("TimeZone");
		if (timeZone != null && timeZone.has("GmtOffset")) {
			// Hours, e.g. -7.0 or 5.5
			location.offset = timeZone.optDouble("GmtOffset", 0);
			location.offsetInMinutes = (int) Math.round(location.offset * 60);
			location.isDaylightSaving = timeZone.optBoolean("IsDaylightSaving");
		}

		location.zipCode = clean(json.optString("PrimaryPostalCode"));
		return location;
	}

	/**
	 * Null for an empty value. WeatherLocation.serialize joins fields with "," and lists with "#",
	 * so those characters are replaced by spaces.
	 */
	private String clean(String value) {
		if (value == null) {
			return null;
		}
		value = value.replace(',', ' ').replace('#', ' ').trim();
		return value.length() > 0 ? value : null;
	}
}
