/*
 * Fetches AccuWeather data over HTTP for the app's weather layer and delivers it through listener
 * callbacks. getWeather assigns the preference store, then getWeatherData starts a worker thread
 * that resolves a location key, downloads current conditions, adds alerts for some countries and
 * reports the result to a WeatherRequestListener. The location key comes either from the caller's
 * location string or from a coordinate lookup, cached in preferences as a "#"-separated list.
 * Location search runs on its own thread and reports to an AccuweatherSearchListener. All requests
 * share one HttpClient and one static base URL.
 */
package dorrarix.weather.accuweather;

import android.content.Context;
import android.net.NetworkInfo;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;
import dorrarix.weather.WeatherAPI;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of WeatherAPI; the cache methods need mAccuWeatherDataStore, which is only assigned by
 * the five-argument getWeather.
 */
public class NewAccuweather extends WeatherAPI {

	public static final String PREF_NAME_ACCUWEATHER = "accuweather";
	public static final String PREF_KEY_LOCATION_ID = "locationKey";
	// weather urls
	public static final String PRODUCTION_WEATHER_BASE_URL = "http://api.accuweather.com/";
	public static final String DEVELOPER_WEATHER_BASE_URL = "http://apidev.accuweather.com/";

	/**
	 * Placeholders are filled in order with the location key, the API key and the code from
	 * getLanguageCode.
	 */
	public static final String WEATHER_DATA_URL = "localweather/v1/%s?apikey=%s&language=%s&details=true";
	public static final String WEATHER_THREE_DAYS_FORECAST = "forecasts/v1/hourly/72hour/%s.json?apikey=%s&language=%s&details=true";
	/**
	 * Placeholders are latitude, longitude and API key; the search template below takes
	 * URL-encoded text, then the API key.
	 */
	public static final String LOCATION_KEY_URL = "locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=%s";
	public static final String LOCATION_SEARCH_URL = "locations/v1/search?q=%s&apikey=%s";
	public static final String ALERT_URL = "alerts/v1/%s.json?apikey=%s&details=true";
	public static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";
	/**
	 * Used as both the connect and the socket read timeout, in milliseconds.
	 */
	public static final int TIMEOUT = 12000;

	/**
	 * Static, so switching to the developer URL in one constructor changes it for every instance.
	 */
	private static String mUrlBase = PRODUCTION_WEATHER_BASE_URL;
	private HttpClient mClient;

	/**
	 * Holds the coordinate-to-key cache under PREF_KEY_LOCATION_ID; stays null until getWeather
	 * runs.
	 */
	private SharedPrefDataStore mAccuWeatherDataStore;
	/**
	 * getLanguageCode returns a code only when it equals one of these entries exactly, so all are
	 * lowercase.
	 */
	public static final String[] SUPPORTED_LANG_CODES = new String[]{ "en", "ar", "bg", "ca", "hr", "cs", "zh-cn", "zh-tw", "zh-hk", "zh-sg", "zh", "da", "nl", "et", "ph", "fi", "fr", "de",
			"el", "he", "hi", "hu", "id", "it", "ja", "kk", "ko", "lv", "lt", "mk", "ms", "no", "pl", "pt", "ro", "ru", "sr", "sk", "sl", "es", "sv", "th", "tr", "uk", "vi" };

	/**
	 * Builds one client with a thread-safe connection manager because every request runs on a
	 * separately started thread sharing mClient. Only the http scheme on port 80 is registered,
	 * matching both base URLs.
	 */
	public NewAccuweather() {
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		mClient = new DefaultHttpClient(cm, params);

		if (Util.isInDevelopmentMode(DorrarixAppImpl.getAppContext())) {
			mUrlBase = DEVELOPER_WEATHER_BASE_URL;
		}
	}

	@Override
	public void getWeather(Context context, double lat, double lon, WeatherLocation awLocation, WeatherLocation selectedLocation, WeatherRequestListener listener) {
		// Only the selected location's string is forwarded; awLocation is not used.
		getWeather(context, lat, lon, selectedLocation != null ? selectedLocation.location : null, listener);
	}

	public void getWeather(final Context context, final double lat, final double lon, String nameOfLocation, final WeatherRequestListener listener) {
		// Must run before the cache methods, since it assigns the store they read.
		mAccuWeatherDataStore = new SharedPrefDataStore(context, PREF_NAME_ACCUWEATHER);
		getWeatherData(context, lat, lon, nameOfLocation, listener);
	}

	/**
	 * Returns at once; the listener is called later from the new thread, never from the caller's
	 * thread.
	 */
	public void getWeatherData(final Context ctx, final double lat, final double lon, final String nameOfLocation, final WeatherRequestListener listener) {
		new Thread() {
			public void run() {
				String url = "";
				try {
					if (!Util.isNetworkAvailable(ctx)) {
						listener.onError(ctx, lat, lon);
						return;
					}

					// Strings containing "postalCode" are ignored so a coordinate lookup is used
					// instead.
					String code = nameOfLocation != null && !nameOfLocation.contains("postalCode") ? nameOfLocation : null;
					// "cityId:349727" becomes "349727", used directly as the location key.
					if (code != null && code.contains("cityId:")) {
						code = code.replace("cityId:", "");
					}
					// Falls back to the cached or fetched key for these coordinates; that lookup
					// returns null when the request fails.
					code = code != null ? code : getLocationKey(ctx, lat, lon);
					if (code == null) {
						if (listener != null) listener.onError(ctx, lat, lon);
						return;
					}
					url = String.format(getUrl(WEATHER_DATA_URL), code, API_KEY , getLanguageCode());
					L.d("url: %s", url);

					HttpGet get = new HttpGet(url);
					HttpResponse response = mClient.execute(get);
					int status = response.getStatusLine().getStatusCode();
					if (status == 200) {
						String responseText = Util.getHttpResponseBody(response);
						// parse weather information
						NewAccuWeatherWeatherDataParser parser = new NewAccuWeatherWeatherDataParser(ctx, responseText);
						Weather weatherData = parser.parse();
						// check if the country is valid were alerts can be posted
						if (isCountryValidForAlert(weatherData.country)) {
							weatherData = getWeatherAlert(ctx, parser, weatherData, code);
						}
						// deliver weather information
						if (listener != null) listener.onComplete(ctx, weatherData);
					} else {
						// inform error
						if (listener != null) listener.onError(ctx, lat, lon);
						// Logged after the listener has already been told of the error.
						logRequestError(url, status, response);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					ExceptionLogger.log("url", url);
					// Records the connection type alongside the exception to help tell network
					// failures from parse failures.
					NetworkInfo network = Util.getNetworkInfo(ctx);
					ExceptionLogger.log("NetworkType", network != null && network.isConnected() ? network.getTypeName() : "No Network");
					// inform error
					if (listener != null) listener.onError(ctx, lat, lon);
				}
			}
		}.start();
	}

	/**
	 * onStart runs on the caller's thread; onComplete and onError run on the worker thread.
	 */
	public void searchLocation(final Context ctx, final String searchText, final AccuweatherSearchListener listener) {
		// inform start
		if (listener != null) listener.onStart();
		// search locations
		new Thread() {
			public void run() {
				try {
					// run URL to get locations
					String url = String.format(getUrl(LOCATION_SEARCH_URL), URLEncoder.encode(searchText), API_KEY);
					L.d("url: %s", url);
					HttpGet get = new HttpGet(url);
					HttpResponse response = mClient.execute(get);
					int status = response.getStatusLine().getStatusCode();
					// if everything went fine, continue
					if (status == 200) {
						// parse response
						String responseText = Util.getHttpResponseBody(response);
						NewAccuWeatherLocationParser parser = new NewAccuWeatherLocationParser(responseText);
						ArrayList<WeatherLocation> list = parser.parse();
						// inform complete
						if (listener != null) listener.onComplete(ctx, list);
					} else {
						// inform error
						if (listener != null) listener.onError();
						logRequestError(url, status, response);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					// inform error
					if (listener != null) listener.onError();
				}
			}
		}.start();
	}

	/**
	 * Callbacks for searchLocation; onComplete receives the parsed list of matching locations.
	 */
	public interface AccuweatherSearchListener {

		public void onStart();

		public void onError();

		public void onComplete(Context ctx, ArrayList<WeatherLocation> locations);

	}

	/**
	 * Checks the preference cache first, keyed by String.valueOf of each coordinate, so 40.7 and
	 * 40.70 map to the same key. On a non-200 status or exception the method returns null.
	 */
	public String getLocationKey(Context ctx, double lat, double lon) throws JSONException {

		String locationKey = getLastLocationKey(String.valueOf(lat), String.valueOf(lon));
		if (locationKey != null) return locationKey;

		try {
			String url = String.format(getUrl(LOCATION_KEY_URL), lat, lon, API_KEY);
			HttpGet get = new HttpGet(url);
			L.d("url: %s", url);

			HttpResponse response = mClient.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String responseText = Util.getHttpResponseBody(response);
				JSONObject object = new JSONObject(responseText);
				// Caches the "Key" field so later calls for the same coordinates skip the network.
				saveLastLocationKey(String.valueOf(lat), String.valueOf(lon), object.optString("Key"));
				return object.optString("Key");
			} else {
				logRequestError(url, status, response);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		return locationKey;
	}

	/**
	 * Exact, case-sensitive comparison of the parsed country name.
	 */
	public boolean isCountryValidForAlert(String countryName) {
		return (countryName.equals("United States")) || (countryName.equals("Canada"));
	}

	/**
	 * Merges hourly forecast data into weather through the parser; on any failure the unchanged
	 * weather is returned.
	 */
	public Weather getThreeDaysForecast(Context context, NewAccuWeatherWeatherDataParser parser, Weather weather, String locationKey) {
		try {
			String url = String.format(getUrl(WEATHER_THREE_DAYS_FORECAST), locationKey, API_KEY , getLanguageCode());
			HttpGet get = new HttpGet(url);
			L.d("url: %s", url);

			HttpResponse response = mClient.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String responseText = Util.getHttpResponseBody(response);
				// get weather report from the 3 days
				weather = parser.getHourlyForecast(responseText, weather);
			} else {
				logRequestError(url, status, response);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return weather;
	}

	/**
	 * Runs on the caller's thread, which is the getWeatherData worker; on failure the weather
	 * passes through without alerts.
	 */
	public Weather getWeatherAlert(Context context, NewAccuWeatherWeatherDataParser parser, Weather weatherData, String locationKey) throws JSONException {
		try {
			String url = String.format(getUrl(ALERT_URL), locationKey, API_KEY );
			HttpGet get = new HttpGet(url);
			L.d(" %s", url);

			HttpResponse response = mClient.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				String responseText = Util.getHttpResponseBody(response);
				// get weather alerts
				weatherData = parser.getWeatherAlert(responseText, weatherData);
			} else {
				logRequestError(url, status, response);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return weatherData;
	}

	/**
	 * Builds the request language from the default locale, falling back to "en".
	 */
	public String getLanguageCode() {
		String languageCode = Locale.getDefault().getLanguage();
		String localeCode = Locale.getDefault().getCountry();
		// Only these regions get a suffix: Locale zh_TW yields "zh-tw", which is listed, while
		// en_HK yields "en-hk", which is not, so it ends as "en".
		boolean isMatch = (localeCode.equalsIgnoreCase("hk") || localeCode.equalsIgnoreCase("tw") || localeCode.equalsIgnoreCase("cn") || localeCode.equalsIgnoreCase("sg")) ? true : false;
		if (isMatch) languageCode = languageCode + "-" + localeCode.toLowerCase();
		// Maps the legacy Java codes iw, in and nb to the he, id and no codes in the list.
		if (languageCode.equalsIgnoreCase("iw")) languageCode = "he";
		if (languageCode.equalsIgnoreCase("in")) languageCode = "id";
		if (languageCode.equalsIgnoreCase("nb")) languageCode = "no";
		for (int i = 0; i < SUPPORTED_LANG_CODES.length; i++) {
			if (SUPPORTED_LANG_CODES[i].equals(languageCode)) return languageCode;
		}
		return "en";
	}

	/**
	 * Cache key is "lat:lon", for example "40.7:-74.0".
	 */
	public void saveLastLocationKey(String lat, String lon, String key) {
		addLocationKey(lat + ":" + lon, key);
	}

	public String getLastLocationKey(String lat, String lon) {
		return getLocationKey(lat + ":" + lon);
	}

	/**
	 * Appends the endpoint template to the current base before handing it to getRequestUrl.
	 */
	protected String getUrl(String params) {
		return getRequestUrl(mUrlBase + params);
	}

	/**
	 * Prepends the newest entry, so the stored string reads newest first, e.g.
	 * "40.7:-74.0:349727#51.5:-0.1:328328".
	 */
	public void addLocationKey(String latLngKey, String locationKey) {
		String locationKeyValues = mAccuWeatherDataStore.getString(PREF_KEY_LOCATION_ID, "");
		if (locationKeyValues != "") {
			String[] keyValues = locationKeyValues.split("#");
			// When more than 100 entries are stored, update drops the last, oldest one before the
			// new entry is added.
			if (keyValues.length > 100) locationKeyValues = update(keyValues);
			locationKeyValues = "#" + locationKeyValues;
		}
		// Each entry is "lat:lon:key"; "#" is the separator between entries.
		locationKeyValues = latLngKey + ":" + locationKey + locationKeyValues;
		mAccuWeatherDataStore.putString(PREF_KEY_LOCATION_ID, locationKeyValues);
	}

	/**
	 * Returns the key of the first entry whose prefix matches, which is the newest one, or null if
	 * none does.
	 */
	public String getLocationKey(String latLngKey) {
		String locationKeyValues = mAccuWeatherDataStore.getString(PREF_KEY_LOCATION_ID, "");
		if (locationKeyValues != "") {
			String[] keyValues = locationKeyValues.split("#");
			for (String keyValue : keyValues) {
				// The trailing ":" stops "40.7" from matching an entry for "40.75".
				if (keyValue.startsWith(latLngKey + ":")) {
					// Splitting "40.7:-74.0:349727" on ":" gives three parts; index 2 is the
					// location key.
					String[] r = keyValue.split(":");
					return r[2];
				}
			}
		}
		return null;
	}

	/**
	 * Joins every element except the last with "#": ["a","b","c"] gives "a#b". A null, empty or
	 * one-element array gives "".
	 */
	public String update(String[] keyValues) {
		StringBuilder s = new StringBuilder();
		if (keyValues != null && keyValues.length > 0) {
			for (int i = 0; i < keyValues.length - 1; i++) {
				s.append(keyValues[i]);
				if (i < keyValues.length - 2) {
					s.append("#");
				}
			}
		}
		return s.toString();
	}
}
