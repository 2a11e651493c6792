package dorrarix.weather.wunderground;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherAPI;
import dorrarix.weather.WeatherLocationModelManager;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

/**
 * Weather Underground client. One request asks for every feature the parser reads: geolookup (the
 * "location" node the parser needs), conditions, forecast10day, hourly, alerts and astronomy (the
 * "moon_phase" sun times). Each fetch runs on its own thread and reports on that thread.
 */
public class WUnderGround extends WeatherAPI {

	public static final String API_KEY = "YOUR_WUNDERGROUND_API_KEY";

	/**
	 * Plain http only; the constructor registers just the http scheme on port 80.
	 */
	public static final String BASE_URL = "http://api.wunderground.com/api/" + API_KEY;

	/**
	 * Arguments: language code, then the query path that starts with "/q/" (a location link such as
	 * "/q/zmw:94107.1.99999", or "/q/lat,lon").
	 */
	public static final String WEATHER_URL = BASE_URL + "/geolookup/conditions/forecast10day/hourly/alerts/astronomy/lang:%s%s.json";

	/**
	 * Arguments: country (or state), city. Answers either a "location" node or a "response.results"
	 * list when the name is ambiguous; WUnderGroundLocationParser reads both.
	 */
	public static final String LOCATION_SEARCH_URL = BASE_URL + "/geolookup/q/%s/%s.json";

	/**
	 * Milliseconds, applied separately to connecting and to each socket read.
	 */
	public static final int TIMEOUT = 12000;

	/**
	 * Device language to Weather Underground language code; anything else gets "EN".
	 */
	public static final String[][] SUPPORTED_LANG_CODES = {
		{ "en", "EN" }, { "fr", "FR" }, { "de", "DL" }, { "es", "SP" }, { "it", "IT" }, { "nl", "NL" },
		{ "pt", "BR" }, { "ru", "RU" }, { "pl", "PL" }, { "sv", "SW" }, { "da", "DK" }, { "fi", "FI" },
		{ "nb", "NO" }, { "no", "NO" }, { "tr", "TU" }, { "cs", "CZ" }, { "el", "GR" }, { "hu", "HU" },
		{ "ja", "JP" }, { "ko", "KR" }, { "zh_tw", "TW" }, { "zh", "CN" } };

	private HttpClient mClient;

	public WUnderGround() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// Thread-safe manager because every request runs on its own thread while sharing this client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mClient = new DefaultHttpClient(manager, params);
	}

	@Override
	public void getWeather(Context ctx, double latitude, double longitude, WeatherLocation wuLocation, WeatherLocation selectedLocation, WeatherRequestListener listener) {
		getWeatherData(ctx, latitude, longitude, wuLocation, selectedLocation, listener);
	}

	/**
	 * Returns at once. The place asked for is wuLocation's link when it has one (a location saved
	 * by getWeatherLocation), else its station coordinates, else latitude/longitude. The listener,
	 * if not null, is called on the background thread.
	 */
	public void getWeatherData(final Context ctx, final double latitude, final double longitude, final WeatherLocation wuLocation, final WeatherLocation selectedLocation, final WeatherRequestListener listener) {
		new Thread() {
			public void run() {
				String url = null;
				try {
					if (!Util.isNetworkAvailable(ctx)) {
						if (listener != null) {
							listener.onError(ctx, latitude, longitude);
						}
						return;
					}

					url = String.format(WEATHER_URL, getLanguageCode(), getQuery(wuLocation, latitude, longitude));
					// The key is masked so it never reaches the log.
					L.d("wu url: %s", url.replace(API_KEY, "***"));

					HttpGet method = new HttpGet(getRequestUrl(url));
					HttpResponse response = mClient.execute(method);
					int status = response.getStatusLine().getStatusCode();

					if (status == HttpStatus.SC_OK) {
						String jsonResponse = Util.getHttpResponseBody(response);
						WUnderGroundJSONParser parser = new WUnderGroundJSONParser(ctx, jsonResponse);
						Weather weather = parser.parse(ctx);
						if (listener != null) {
							listener.onComplete(ctx, weather);
						}
					} else {
						if (listener != null) {
							listener.onError(ctx, latitude, longitude);
						}
						logRequestError(url.replace(API_KEY, "***"), status, response);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					if (url != null) {
						ExceptionLogger.log("url", url.replace(API_KEY, "***"));
					}
					if (listener != null) {
						listener.onError(ctx, latitude, longitude);
					}
				}
			}
		}.start();
	}

	/**
	 * "/q/..." part of the weather URL: the saved link ("/q/zmw:94107.1.99999"), or "/q/lat,lon".
	 */
	protected String getQuery(WeatherLocation wuLocation, double latitude, double longitude) {
		if (wuLocation != null) {
			if (wuLocation.l != null && wuLocation.l.length() > 0) {
				String l = wuLocation.l.replaceAll(" ", "%20");
				if (l.startsWith("/q/")) {
					return l;
				}
				return l.startsWith("/") ? "/q" + l : "/q/" + l;
			}
			if (wuLocation.isValidLocation()) {
				latitude = wuLocation.getLatitude();
				longitude = wuLocation.getLongitude();
			}
		}
		return "/q/" + String.format(Locale.ENGLISH, "%s,%s", latitude, longitude);
	}

	/**
	 * Done on a background thread. Looks the place up by name; onComplete gets the matching
	 * Weather Underground location (with its link in l), or null when the answer has no match.
	 */
	public void getWeatherLocation(final Context ctx, final WeatherLocation wlocation, final WeatherLocationModelManager.WLocationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The country narrows the name down; the state is used when there is no country.
					String region = wlocation.country;
					if (region == null || region.length() == 0) {
						region = wlocation.state;
					}
					String url = String.format(LOCATION_SEARCH_URL, encode(region), encode(wlocation.name));
					L.d("WU Location search url: %s", url.replace(API_KEY, "***"));

					HttpGet method = new HttpGet(getRequestUrl(url));
					HttpResponse response = mClient.execute(method);
					int status = response.getStatusLine().getStatusCode();

					if (status == HttpStatus.SC_OK) {
						String jsonResponse = Util.getHttpResponseBody(response);
						WUnderGroundLocationParser parser = new WUnderGroundLocationParser(ctx, jsonResponse);
						WeatherLocation wuLocation = parser.parse(wlocation.name, wlocation.state, wlocation.country);
						if (wuLocation != null) {
							// The answer keeps the requested spelling; the state is copied over so
							// WUnderGroundLocationModelManager.getLocation finds it again.
							wuLocation.state = wlocation.state;
							L.d("WU Location is: %s, l: %s", wuLocation.name, wuLocation.l);
						} else {
							L.d("WU Location is null");
						}
						listener.onComplete(wuLocation, WeatherSource.WUnderground);
					} else {
						logRequestError(url.replace(API_KEY, "***"), status, response);
						listener.onFailure();
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					listener.onFailure();
				}
			}
		}).start();
	}

	/**
	 * Path segment for a place name: Weather Underground writes spaces as underscores
	 * ("San Francisco" gives "San_Francisco"); other characters are URL-encoded.
	 */
	@SuppressWarnings("deprecation")
	protected static String encode(String name) {
		if (name == null) {
			return "";
		}
		return URLEncoder.encode(name.trim().replace(' ', '_'));
	}

	/**
	 * zh-TW gives "TW", zh-CN "CN", de "DL"; a language not in SUPPORTED_LANG_CODES gives "EN".
	 */
	public String getLanguageCode() {
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if ("zh".equals(lang) && (country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk"))) {
			lang = "zh_tw";
		}
		for (int i = 0; i < SUPPORTED_LANG_CODES.length; i++) {
			if (SUPPORTED_LANG_CODES[i][0].equals(lang)) {
				return SUPPORTED_LANG_CODES[i][1];
			}
		}
		return "EN";
	}
}
