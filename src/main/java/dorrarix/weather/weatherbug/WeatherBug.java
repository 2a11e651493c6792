/*
 * Fetches weather, alerts and location matches from HTTP weather endpoints and hands the results
 * to listeners. The constructor builds one HttpClient over a thread-safe connection manager. Each
 * request method starts its own thread that uses that client, so every listener callback runs off
 * the calling thread. The JSON path builds its URL through getWeatherUrl and parses the body. On
 * an empty forecast or a null icon it goes through checkLanguage, which retries once in English
 * before reporting an error. The combined feed fills current values the feed left unset from the
 * first forecast day, and the alert call sets alert fields on the current weather.
 */
package dorrarix.weather.weatherbug;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherAPI;
import dorrarix.weather.WeatherLocationModelManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherRequestListener;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherAlert;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherLocation;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class WeatherBug extends WeatherAPI {
	/**
	 * Milliseconds; the constructor applies this one value to both the connect wait and the socket
	 * read wait.
	 */
	public static final int TIMEOUT = 1000 * 12; // 12 seconds
	/**
	 * Appended as api_key to every combined, JSON, alert and location-search URL built in this
	 * class.
	 */
	public static final String API_KEY = "YOUR_WEATHERBUG_API_KEY";
	public static final String XML_API_KEY = "YOUR_WEATHERBUG_XML_API_KEY";

	/**
	 * The two %s slots take latitude then longitude, in that order.
	 */
	public static final String XML_TIMEZONE_URL =
		"http://i.wxbug.net/REST/SP/getLiveWeatherRSS.aspx?api_key=" + XML_API_KEY +
			"&lat=%s&long=%s";

	public static final String MOBILE_REFERAL_PARAM = "cid=34";
	public static final String DESKTOP_REFERAL_PARAM = "Zcode=Z6825";

	public static final String COMBINED_FEED_URL = "http://i.wxbug.net/REST/XML/GetXml.aspx";
	public static final String JSON_URL = "http://direct.weatherbug.com/DataService/GetData.ashx";
	public static final String ALERT_URL = "http://direct.weatherbug.com/DataService/GetAlert.ashx";

	/**
	 * Filled by String.format with the key, the encoded city name and the encoded country, in that
	 * order; the language is fixed to en.
	 */
	public static final String SEARCH_LOCATION = "http://direct.weatherbug.com/DataService/GetLocationSearch.ashx?api_key=%s&l=en&ci=%s&co=%s";

	/**Language codes supported by WeatherBug*/
	public static final String[] SUPPORTED_LANG_CODES = new String[]{"en", "fr", "de", "it", "es", "pt", "zh", "ja", "ko", "da",
		"cs", "nl", "fi", "nb", "sv"};

	/**
	 * Shared by all request threads, so it is built once here rather than per request.
	 */
	private HttpClient mClient;

	public WeatherBug() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		// Default connection and socket timeout of 12 seconds.  Tweak to taste.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		// Only plain http on port 80 is registered, and every URL constant in this class uses
		// http.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The thread-safe manager lets several request threads execute on mClient at the same
		// time.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mClient = new DefaultHttpClient(manager, params);
	}

	/**
	 * Callback pair for a time zone lookup: onComplete receives the zone string and onError
	 * signals failure.
	 */
	public interface TimeZoneListener {
		public void onComplete(String timezone);
		public void onError();
	}

	/**
	 * Delegates to the JSON feed, which picks the language from the device locale through
	 * getLanguageCode.
	 */
	public void getWeather(final Context context, final double latitude, final double longitude, WeatherLocation weatherLocation,
                               final WeatherLocation selectedLocation, final WeatherRequestListener listener) {
		getJSONFeed(context, latitude, longitude, weatherLocation, selectedLocation, listener);
	}

	public void getCombinedFeed(final Context ctx, final double latitude, final double longitude,
	                            final WeatherRequestListener listener) {
		// Created before the thread starts and used only to read the last manually entered city.
		final WeatherModelManager wmm = new WeatherModelManager();
		new Thread() {
			@Override
			public void run() {
				try {
					// ForecastType is fixed at 7, and the coordinates enter the query through
					// Java's default double-to-string conversion, for example 40.7.
					String params = "&RequestType=22&Latitude=" + latitude + "&Longitude=" + longitude +
						"&ForecastType=" + 7;
					String url = COMBINED_FEED_URL + "?api_key=" + API_KEY + params;
					L.d("wb - url: %s", url);
					HttpGet hget = new HttpGet(getRequestUrl(url));
					HttpResponse resp = mClient.execute(hget);

					int rcode = resp.getStatusLine().getStatusCode();
					if (rcode == 200) {
						String body = Util.getHttpResponseBody(resp);
						Weather weatherData = new WeatherBugCombinedParser(ctx, body).parse();
						// The patch-up runs only when there is at least one forecast day to copy
						// from.
						if (weatherData != null && weatherData.forecast != null && weatherData.forecast.size() > 0) {
							// workaround for missing data in combined feed
							WeatherDay firstDay = weatherData.forecast.get(0);
							// A field the feed left unset is filled
							// from the first forecast day. For example, a high of 80 and a low of
							// 60 give a current temp of 70.
							if (weatherData.current.temp == WeatherDay.INVALID_TEMP)
								weatherData.current.temp = (firstDay.tempHigh + firstDay.tempLow) / 2.0F;
							if (weatherData.current.tempHigh == WeatherDay.INVALID_TEMP)
								weatherData.current.tempHigh = firstDay.tempHigh;
							if (weatherData.current.tempLow == WeatherDay.INVALID_TEMP)
								weatherData.current.tempLow = firstDay.tempLow;
							// Condition code and icon are copied together so the icon stays paired
							// with its code.
							if (weatherData.current.wbConditionCode == WeatherDay.INVALID_CODE) {
								weatherData.current.wbConditionCode = firstDay.wbConditionCode;
								weatherData.current.wbIcon = firstDay.wbIcon;
							}
							// end workaround
						}

						// didnt get any cityname from combined weather request
						// so let's take last manuel entered city name.
						if ((weatherData.city == null || "".equals(weatherData.city)) && !WeatherPrefsUtil.getWeatherEnableGPS()) {
							weatherData.city = wmm.getLastManualCity();
						}

						if (listener != null) {
							listener.onComplete(ctx, weatherData);
						}

					} else {
						listener.onError(ctx, latitude, longitude);
						logRequestError(url, rcode, resp);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					if (listener != null) {
						listener.onError(ctx, latitude, longitude);
					}
				}
			}
		}.start();
	}

	public void getAlerts(final Context ctx, final double latitude, final double longitude,
                          final WeatherRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String params = "&la=" + latitude + "&lo=" + longitude;
					String url = ALERT_URL + "?api_key=" + API_KEY + params;

					HttpGet hget = new HttpGet(getRequestUrl(url));
					HttpResponse resp = mClient.execute(hget);

					int rcode = resp.getStatusLine().getStatusCode();
					if (rcode == 200) {
						String body = Util.getHttpResponseBody(resp);
						JSONObject wb = new JSONObject(body);
						// Alert fields are set on the object getCurrentWeather returns; a new
						// Weather is used only when that call returns null.
						Weather weather = new WeatherModelManager().getCurrentWeather();
						if (weather == null)
							weather = new Weather();
						if (weather.alert == null)
							weather.alert = new WeatherAlert();
						// lastUpdated is stamped before the counts are read, so it is already
						// changed if a later getBoolean or getInt throws.
						weather.alert.lastUpdated = new Date();

						// Missing keys fall back to unsupported and zero alerts instead of
						// throwing.
						weather.alert.supported = wb.has("supportsAlerts") ? wb.getBoolean("supportsAlerts") : false;
						weather.alert.count = wb.has("alertCount") ? wb.getInt("alertCount") : 0;

						if (listener != null) {
							listener.onComplete(ctx, weather);
						}
					} else {
						logRequestError(url, rcode, resp);
						if (listener != null) {
							listener.onError(ctx, latitude, longitude);
						}
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					if (listener != null)
						listener.onError(ctx, latitude, longitude);
				}
			}
		}.start();
	}

	public void getJSONFeed(Context context, double latitude, double longitude, WeatherLocation wLocation,
                                WeatherLocation selectedLocation, WeatherRequestListener listener) {
		getJSONFeed(context, latitude, longitude, getLanguageCode(), wLocation, selectedLocation, listener);
	}

	public void getJSONFeed(final Context ctx, final double latitude, final double longitude, final String lang,
                                final WeatherLocation wLocation, final WeatherLocation selectedLocation, final WeatherRequestListener listener) {

		new Thread() {
			@Override
			public void run() {
				try {
					// weather.latitude and longitude are set from these caller values even when
					// getWeatherUrl swapped in wLocation's coordinates for the request itself.
					double lat = latitude;
					double lon = longitude;

					// The network check runs first so no request is attempted while offline.
					if (!Util.isNetworkAvailable(ctx)) {
						listener.onError(ctx, lat, lon);
						return;
					}
					String url = getWeatherUrl(ctx, lat, lon, wLocation, selectedLocation, lang);
					L.d("wb json feed - url: %s", url);
					HttpGet hget = new HttpGet(getRequestUrl(url));
					HttpResponse resp = mClient.execute(hget);

					int rcode = resp.getStatusLine().getStatusCode();
					if (rcode == 200) {
						String body = Util.getHttpResponseBody(resp);

						// A body holding only an empty weather object, compared
						// case-insensitively, is reported as an error without parsing.
						if (body.equalsIgnoreCase("{\"weather\":{}}")) {
							if (listener != null) {
								listener.onError(ctx, lat, lon);
							}
							return;
						}
						WeatherBugJSONParser wbjson = new WeatherBugJSONParser(ctx, body, lang, latitude, longitude);
						Weather weather;
						// Both parser signals go to checkLanguage: a non-English request is
						// retried in English on a new thread, and an English one ends in onError.
						try {
							weather = wbjson.parse();
							weather.latitude = lat;
							weather.longitude = lon;
						} catch (WeatherBugJSONParser.EmptyWeatherBugForecast e) {
							WeatherBug.this.checkLanguage(ctx, lang, latitude, longitude, wLocation, selectedLocation, listener, e);
							return;
						} catch (WeatherBugJSONParser.IconIsNull e) {
							WeatherBug.this.checkLanguage(ctx, lang, latitude, longitude, wLocation, selectedLocation, listener, e);
							return;
						}

						if (listener != null) {
							listener.onComplete(ctx, weather);
						}
					} else {
						if (listener != null) {
							listener.onError(ctx, lat, lon);
						}
						logRequestError(url, rcode, resp);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					if (listener != null) {
						listener.onError(ctx, latitude, longitude);
					}
				}
			}
		}.start();
	}

	/**
	 * Coordinates from wLocation override the passed ones field by field, but only when nonzero.
	 * For example, a wLocation with latitude 0 and longitude 12.5 keeps the passed latitude and
	 * uses 12.5.
	 */
	protected String getWeatherUrl(Context ctx, double latitude, double longitude, WeatherLocation wLocation,
                                       WeatherLocation selectedLocation, String lang) {
		if (wLocation != null) {
			try {
				if (wLocation.getLatitude() != 0) {
					latitude = wLocation.getLatitude();
				}

				if (wLocation.getLongitude() != 0) {
					longitude = wLocation.getLongitude();
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		} else {
			// The selected location is verified and saved only when no wLocation was given and the
			// location is not verified yet.
			WeatherModelManager mgr = new WeatherModelManager();
			// This verification runs on the calling thread, which is the request thread when
			// called from getJSONFeed.
			if (selectedLocation != null && !selectedLocation.isVerified) {
				mgr.verifiyAndSaveWeatherLocationData(selectedLocation);
			}
		}

		// units comes from the temperature unit preference as an int, and l is the language passed
		// in, so a retry from checkLanguage builds the same URL with l=en.
		String params = "&dt=l&dt=o&ic=1&dt=f&nf=7&dt=a&la=" + latitude + "&lo=" + longitude + "&l=" + lang
			+ "&units=" + WeatherPrefsUtil.getIntForTempUnit();

		return JSON_URL + "?api_key=" + API_KEY + params + "&ih=1&ht=d&ht=t&ht=i&ht=sc&ht=cp&ht=fl&ht=wd&ht=ws&ht=dp&ht=h";
	}

	/**
	 * Retries only when the failed request used a language other than en. Because the retry passes
	 * en, a second failure goes to onError, so at most one retry happens.
	 */
	public void checkLanguage(final Context ctx, String lang, double latitude, double longitude,
	                          WeatherLocation wLocation, WeatherLocation selectedLocation, final WeatherRequestListener listener, Exception e) {
		if (!"en".equals(lang)) {
			lang = "en";
			getJSONFeed(ctx, latitude, longitude, lang, wLocation, selectedLocation, listener);
		} else {
			if (listener != null) {
				listener.onError(ctx, latitude, longitude);
			}
			ExceptionLogger.log(e);
		}
	}

	public void getWeatherLocation(final Context ctx, final WeatherLocation wlocation,
	                               final WeatherLocationModelManager.WLocationListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Replacing + with %20 encodes spaces the way a query path expects, so New
					// York becomes New%20York rather than New+York.
					String q = String.format(SEARCH_LOCATION, API_KEY,
						URLEncoder.encode(wlocation.name, "UTF-8").replace("+", "%20"),
						URLEncoder.encode(wlocation.country, "UTF-8").replace("+", "%20"));

					L.d("WB Locatin search url: %s", q);
					HttpGet get = new HttpGet(getRequestUrl(q));
					HttpResponse resp = mClient.execute(get);
					int rcode = resp.getStatusLine().getStatusCode();

					if (rcode == 200) {
						String body = Util.getHttpResponseBody(resp);
						WeatherBugLocationParser wlp = new WeatherBugLocationParser(body);
						// The parser is also given the requested name, state and country alongside
						// the response body.
						WeatherLocation loc = wlp.parse(ctx, wlocation.name, wlocation.state, wlocation.country);

						if (loc != null) {
							L.d("WB Location is: %s", loc.name);
						} else {
							L.d("WB Location is null");
						}

						// A null loc still goes to onComplete, not onFailure, so a listener must
						// handle a null location.
						listener.onComplete(loc, WeatherSource.WeatherBug);
					} else {
						logRequestError(q, rcode, resp);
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
	 * Returns the locale's language only if it appears in SUPPORTED_LANG_CODES; for example, a
	 * locale language of ru is not in the list and gives en.
	 */
	public String getLanguageCode() {
		String code = Locale.getDefault().getLanguage();

		for (int i = 0; i < SUPPORTED_LANG_CODES.length; i++) {
			if (SUPPORTED_LANG_CODES[i].equals(code)) {
				return code;
			}
		}

		// default to English
		return "en";
	}

	/**
	 * Matching is exact and case-sensitive, so EN returns false, and null also returns false
	 * because equals(null) is false.
	 */
	public static boolean isLanguageSupported(String languageCode) {
		for (int i = 0; i < SUPPORTED_LANG_CODES.length; i++) {
			if (SUPPORTED_LANG_CODES[i].equals(languageCode)) {
				return true;
			}
		}

		return false;
	}
}
