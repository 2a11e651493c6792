/*
 * Shows the current precipitation probability from the weather data as a read-only switch that
 * opens the weather screen when tapped. getState always returns -1. The label comes from
 * getChanceOfRainTitle, which formats the probability through WeatherUtil. It falls back to "0%"
 * when there is no weather or the value equals WeatherDay.INVALID_PERCENT. The switch reports
 * state changes through the weather-updated action rather than its own STATE_CHANGED.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

public class ChanceOfRain extends SwitchModel {

	public static final String ID = "chance_of_rain";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_CHANCE_OF_RAIN";
	public static final String STATE_CHANGED = "dorrarix.switches.CHANCE_OF_RAIN_STATE_CHANGED";

	@Override
	public int getState(Context context, boolean force) {
		return -1;
	}

	/**
	 * Returns 1 when a fresh WeatherModelManager holds current weather with a valid precipitation
	 * probability, otherwise -1. The context argument is not used.
	 */
	public static int getChanceOfRainState(Context context) {
		WeatherModelManager mgr = new WeatherModelManager();
		Weather weather = mgr.getCurrentWeather();
		if (weather != null && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT) {
			return 1;
		}

		weather = mgr.getCurrentWeather();
		if (weather != null && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT) {
			return 1;
		}

		return -1;
	}

	public String getChanceOfRainTitle(Context context) {
		Weather weather = getCurrentWeather(context);
		// Formats the same value and uses the same fallback as getChanceOfRainTitle, so the
		// indicator and the switch label match.
		if (weather != null && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT) {
			return WeatherUtil.getPercentString(weather.current.precipitationProbability);
		} else {
			return "0%";
		}
	}

	public String getChanceOfRainTitleShort(Context context) {
		Weather weather = getCurrentWeather(context);
		if (weather != null && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT) {
			return WeatherUtil.getPercentString(weather.current.precipitationProbability);
		} else {
			return "0%";
		}
	}

	@Override
	public boolean toggle(Context context) {
		WeatherSwitch.openWeatherIntent(context);
		return false;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		return getChanceOfRainTitle(context) + " " + context.getResources().getString(R.string.chance_of_rain);
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return getChanceOfRainTitle(context);
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return getChanceOfRainTitleShort(context);
	}

	/**
	 * Offered for smart stats only when the probability is valid and at least 5: a value of 4
	 * gives false, 5 gives true, and missing weather gives false.
	 */
	@Override
	public boolean canShowInSmartStats(Context context) {
		Weather weather = getCurrentWeather(context);
		if (weather != null && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT) {
			return weather.current.precipitationProbability >= 5;
		}
		return false;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public String getStateIntent() {
		// Returns the shared weather-updated action instead of STATE_CHANGED, which ties this
		// switch's state events to weather updates.
		return "dorrarix.hdwidgets.WEATHER_UPDATED";
	}
}
