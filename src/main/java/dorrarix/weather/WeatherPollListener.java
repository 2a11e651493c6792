package dorrarix.weather;

import android.content.Context;

import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

/**
 * Progress of a poll of several weather sources for one location: onUpdate for each source that
 * answered, onError for each that failed, and onComplete once every source has answered.
 */
public interface WeatherPollListener {

	public void onError(Context context, WeatherLocation location);

	public void onUpdate(Context context, Weather weather);

	public void onComplete(Context context);
}
