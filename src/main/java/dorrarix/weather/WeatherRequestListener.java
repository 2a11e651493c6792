package dorrarix.weather;

import android.content.Context;

import dorrarix.weather.model.Weather;

/**
 * Result of one weather request. The sources call it on their own request thread.
 */
public interface WeatherRequestListener {

	/**
	 * The request failed; lat and lon are the coordinates that were asked for.
	 */
	public void onError(Context context, double lat, double lon);

	public void onComplete(Context context, Weather weather);
}
