/*
 * Shows the current apparent temperature as a read-only switch that opens the weather screen when
 * tapped. Its toggle and state actions are the general weather actions rather than
 * feels-like-specific strings.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

public class FeelsLike extends SwitchModel {

	public static final String ID = "feels_like";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_WEATHER";
	public static final String STATE_CHANGED = "dorrarix.hdwidgets.WEATHER_UPDATED";

	@Override
	public int getState(Context context, boolean force) {
		return -1;
	}

	@Override
	public boolean toggle(Context context) {
		WeatherSwitch.openWeatherIntent(context);
		return true;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		return context.getResources().getString(R.string.feels_like) + ": " + getFeelsLikeString(context);
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return getFeelsLikeString(context);
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return getFeelsLikeString(context);
	}

	/**
	 * Accuweather data supplies the value from realfeel, and any other source from feelsLike; both
	 * go through WeatherUtil.getTempString. This one string serves the short and indicator values
	 * and, after the label, the long value.
	 */
	protected String getFeelsLikeString(Context context) {
		Weather weather = getCurrentWeather(context);
		if (weather.isAccuweather()) {
			return WeatherUtil.getTempString(context, weather.current.realfeel);
		}
		return WeatherUtil.getTempString(context, weather.current.feelsLike);
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}
}
