/*
 * Fetches current weather, daily and hourly forecasts, and location matches from the
 * OpenWeatherMap HTTP API, running each request on a new background thread. getWeatherData first
 * fetches current conditions, then folds the daily and then the hourly forecast into the same
 * Weather object through one OpenWeatherMapDataParser before notifying the listener.
 * getWeatherLocation searches by name and returns a match only when it agrees with the request.
 * Every request shares the one HttpClient built in the constructor. Every URL carries the API key,
 * and all except the location search also carry the language from getLanguageCode.
 */
package dorrarix.weather.openweathermap;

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

public class OpenWeatherMap extends WeatherAPI
{

	protected static final String BASE_URL = "http://api.openweathermap.org/data/2.5";

	/**
	 * The last %s is the location query, either id=... or lat=...&lon=..., which getWeatherData
	 * builds.
	 */
	protected static final String WEATHER_URL = BASE_URL + "/weather?APPID=%s&mode=json&lang=%s&%s";

	protected static final String LOCATION_SEARCH_URL = BASE_URL + "/find?APPID=%s&mode=json&%s";

	protected static final String FORECAST_BASE = BASE_URL + "/forecast";

	/**
	 * cnt=10 asks the service for ten daily entries.
	 */
	protected static final String FORECAST_DAILY = FORECAST_BASE + "/daily?APPID=%s&mode=json&cnt=10&lang=%s&%s";

	protected static final String FORECAST_HOURLY = FORECAST_BASE + "?APPID=%s&mode=json&lang=%s&%s";

	protected static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	protected static final int TIMEOUT = 12000;

	protected HttpClient mClient;

	/**
	 * Codes that getLanguageCode may return; any other locale falls back to "en".
	 */
	public static final String[] SUPPORTED_LANG_CODES =
	{ "en", "ru", "it", "sp", "ua", "de", "pt", "ro", "pl", "fi", "nl", "fr", "bg", "se", "zh_tw",
			"zh_cn", "tr" };

	public OpenWeatherMap()
	{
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

		// A thread-safe connection manager is needed because requests run on separate threads yet
		// share mClient. Only plain http on port 80 is registered, which matches BASE_URL.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mClient = new DefaultHttpClient(manager, params);
	}

	@Override
	public void getWeather(Context ctx, double latitude, double longitude, WeatherLocation owLocation, WeatherLocation selectedLocation, WeatherRequestListener listener)
	{
		getWeatherData(ctx, latitude, longitude, owLocation, selectedLocation, listener);
	}

	public void getWeatherData(final Context ctx, final double latitude, final double longitude, final WeatherLocation owLocation, final WeatherLocation selectedLocation, final WeatherRequestListener listener)
	{

		// Results and errors reach the listener on this background thread, not on the caller's
		// thread.
		new Thread()
		{
			public void run()
			{
				try
				{
					boolean validCityId = true;
					String latlon = null;
					// Prefers the city id from owLocation. The check below still swaps it for
					// coordinates when a selected location is given whose country code is null or
					// empty.
					if (owLocation != null && owLocation.cityId != null)
					{
						latlon = "id=" + owLocation.cityId;
					}

					// Fall back to the lat/lon query when the selected
					// location has no country code
					if (selectedLocation != null)
					{
						if (selectedLocation.countryCode == null || selectedLocation.countryCode.length() == 0)
							validCityId = false;
					}

					if (!validCityId)
						latlon = null;

					// Also taken when owLocation or its cityId is null, so a query always exists.
					// The same latlon string is reused for both forecast calls.
					if (latlon == null)
						latlon = "lat=" + latitude + "&lon=" + longitude;

					String url = String.format(WEATHER_URL, API_KEY,
							getLanguageCode(), latlon);
					// The key is masked before the URL is logged.
					L.d("url: %s", url.replace(API_KEY, "***"));

					HttpGet method = new HttpGet(getRequestUrl(url));
					HttpResponse response = mClient.execute(method);
					int status = response.getStatusLine().getStatusCode();

					if (status == HttpStatus.SC_OK)
					{
						String jsonResponse = Util.getHttpResponseBody(response);
						// One parser serves all three responses, so forecast data is merged into
						// the Weather built from current conditions.
						OpenWeatherMapDataParser parser = new OpenWeatherMapDataParser(ctx, selectedLocation);
						Weather weather = parser.parseWeather(jsonResponse);

						// Forecast failures are caught and logged inside these calls, which then
						// return the Weather passed in. onComplete therefore still fires with
						// current conditions alone.
						weather = getForecast(ctx, parser, weather,
								latlon);
						weather = getHourlyForecast(ctx, parser, weather, latlon);
						if (listener != null)
						{
							listener.onComplete(ctx, weather);
						}
					}
					else
					{
						if (listener != null)
						{
							// A non-200 status for current conditions ends the request without
							// fetching any forecast.
							listener.onError(ctx, latitude, longitude);
						}
						logRequestError(url, status, response);
						L.e("status code:%s", status);
					}
				}
				catch (Exception e)
				{
					// Parsing and network exceptions from any of the three calls land here and are
					// reported through onError.
					ExceptionLogger.log(e);
					if (listener != null)
					{
						listener.onError(ctx, latitude, longitude);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the calling thread, which getWeatherData already places in the background. It
	 * returns the parsed result on a 200 response and otherwise the Weather it was given.
	 */
	public Weather getForecast(Context ctx, OpenWeatherMapDataParser parser, Weather weather, String latlon)
	{
		String surl = String.format(FORECAST_DAILY, API_KEY,
				getLanguageCode(), latlon);
		HttpGet wmethod = null;
		HttpResponse forecastResponse;

		try
		{
			wmethod = new HttpGet(getRequestUrl(surl));
			L.d("url: %s", surl.replace(API_KEY, "***"));
			forecastResponse = mClient.execute(wmethod);

			if (forecastResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String jsonResponse = Util.getHttpResponseBody(forecastResponse);
				weather = parser.parseForecast(jsonResponse, weather);
			}
			else
			{
				logRequestError(surl.replace(API_KEY, "***"), forecastResponse.getStatusLine().getStatusCode(), forecastResponse);
			}
		}
		catch (Exception e)
		{
			ExceptionLogger.log(e);
		}
		return weather;
	}

	/**
	 * Follows the same pattern as getForecast, but calls the forecast endpoint without /daily and
	 * parses the response with parseHour.
	 */
	public Weather getHourlyForecast(Context ctx, OpenWeatherMapDataParser parser, Weather weather, String latlon)
	{
		String surl = String.format(FORECAST_HOURLY, API_KEY,
				getLanguageCode(), latlon);
		HttpGet wmethod = null;
		HttpResponse forecastResponse;

		try
		{
			wmethod = new HttpGet(getRequestUrl(surl));
			L.d("url: %s", surl.replace(API_KEY, "***"));
			forecastResponse = mClient.execute(wmethod);

			if (forecastResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String jsonResponse = Util.getHttpResponseBody(forecastResponse);
				weather = parser.parseHour(jsonResponse, weather);
			}
			else
			{
				logRequestError(surl.replace(API_KEY, "***"), forecastResponse.getStatusLine().getStatusCode(), forecastResponse);
			}
		}
		catch (Exception e)
		{
			ExceptionLogger.log(e);
		}
		return weather;
	}

	/**
	 * done on background thread
	 * 
	 * @param wlocation
	 */
	public void getWeatherLocation(final Context ctx, final WeatherLocation wlocation, final WeatherLocationModelManager.WLocationListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Builds q=name[,state][,countryCode], URL-encoding each part separately so
					// the joining commas stay literal; e.g. San Jose, CA, US gives
					// q=San+Jose,CA,US.
					String queryStr = "q=" + URLEncoder.encode(wlocation.name, "UTF-8");
					if (wlocation.state != null && wlocation.state.length() > 0)
					{
						queryStr += ("," + URLEncoder.encode(wlocation.state, "UTF-8"));
					}

					if (wlocation.countryCode != null && wlocation.countryCode.length() > 0)
					{
						queryStr += ("," + URLEncoder.encode(wlocation.countryCode, "UTF-8"));
					}

					String url = String.format(LOCATION_SEARCH_URL,
							API_KEY,
							queryStr);

					L.d("OW Locatin search url: %s", url.replace(API_KEY, "***"));

					HttpGet method = new HttpGet(getRequestUrl(url));
					HttpResponse response = mClient.execute(method);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String jsonResponse = Util.getHttpResponseBody(response);

						OpenWeatherMapDataParser parser = new OpenWeatherMapDataParser(ctx, wlocation);

						WeatherLocation owlocation = parser.parseLocation(ctx, jsonResponse, wlocation.name);

						if (owlocation != null)
						{
							L.d("OW Location is: %s, country:%s condition:%s", owlocation.name, owlocation.countryCode, wlocation.name.equals(owlocation.name) && (wlocation.countryCode == null || wlocation.countryCode.equals(owlocation.countryCode)));
							// State is copied from the request, so a matched location keeps the
							// state the caller asked for.
							owlocation.state = wlocation.state;
							// Only an exact, case-sensitive match on name, and on country code
							// when one was requested, is kept. Anything else is reported as a
							// null location.
							if (!wlocation.name.equals(owlocation.name) || (wlocation.countryCode != null && !wlocation.countryCode.equals(owlocation.countryCode)))
							{
								owlocation = null;
							}
						}
						else
						{
							L.d("OW Location is null");
						}
						// Called with null when nothing matched. Unlike getWeatherData, this
						// method does not null-check the listener, so a listener is required.
						listener.onComplete(owlocation, WeatherSource.OpenWeather);
					}
					else
					{
						logRequestError(url.replace(API_KEY, "***"), response.getStatusLine().getStatusCode(), response);
						// Non-200 statuses and exceptions both go to onFailure, which differs from
						// the null-location onComplete above.
						listener.onFailure();
					}
				}
				catch (Exception e)
				{
					ExceptionLogger.log(e);
					listener.onFailure();
				}
			}
		}).start();
	}

	/**
	 * Adds the country only for TW and CN, e.g. zh-CN gives "zh_cn"; es, uk and sv become the
	 * service's sp, ua and se. A code not in SUPPORTED_LANG_CODES, such as "en_tw", falls back to
	 * "en".
	 */
	public String getLanguageCode()
	{
		String lang = null;
		lang = Locale.getDefault().getLanguage();
		if (lang.equals("es"))
			lang = "sp";
		else if (lang.equals("uk"))
			lang = "ua";
		else if (lang.equals("sv"))
			lang = "se";
		// getCountry may be empty; any country other than TW or CN leaves lang unchanged.
		String country = Locale.getDefault().getCountry();
		if (country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("cn"))
		{
			lang = lang + "_" + country.toLowerCase();
		}

		for (int i = 0; i < SUPPORTED_LANG_CODES.length; i++)
		{
			if (SUPPORTED_LANG_CODES[i].equals(lang))
			{
				return lang;
			}
		}
		return "en";
	}
}
