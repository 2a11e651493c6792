package dorrarix.weather;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.model.WeatherLocation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Base of the weather sources. Each source fetches on its own thread and reports through a
 * WeatherRequestListener.
 */
public abstract class WeatherAPI implements WeatherConstant {

	/**
	 * Fetches the weather for the coordinates. sourceLocation is the location as this source stores
	 * it (may be null), selectedLocation the location the user picked (null for the current one).
	 */
	public abstract void getWeather(Context ctx, double latitude, double longitude, WeatherLocation sourceLocation,
			WeatherLocation selectedLocation, WeatherRequestListener listener);

	/**
	 * Logs a request that got a status other than 200 and releases its connection, so the shared
	 * connection manager does not run out of connections.
	 */
	protected void logRequestError(String url, int status, HttpResponse response) {
		String reason = null;
		if (response != null && response.getStatusLine() != null) {
			reason = response.getStatusLine().getReasonPhrase();
		}
		L.e("weather request failed - status: %s %s, url: %s", String.valueOf(status), reason, url);
		ExceptionLogger.log("url", url);
		ExceptionLogger.log("status", status);
		ExceptionLogger.log(getClass().getSimpleName() + " request failed with status " + status);
		try {
			HttpEntity entity = response != null ? response.getEntity() : null;
			if (entity != null) {
				entity.consumeContent();
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	/**
	 * Gives the URL to request for url: url itself, or, when the PREF_KEY_BASE_URL setting is set,
	 * url with its scheme and host (and port) replaced by the setting's value.
	 */
	public static String getRequestUrl(String url) {
		String base = getBaseUrlSetting();
		if (url == null || base == null || base.length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		String path = pathStart < 0 ? "" : url.substring(pathStart);
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + path;
	}

	/**
	 * The system property wins over the weather preference; null when neither is set.
	 */
	protected static String getBaseUrlSetting() {
		String base = System.getProperty(PREF_KEY_BASE_URL);
		if (base == null || base.trim().length() == 0) {
			try {
				base = WeatherPrefsUtil.getString(PREF_KEY_BASE_URL, null);
			} catch (Exception e) {
				// no application context yet
				base = null;
			}
		}
		return base != null ? base.trim() : null;
	}
}
