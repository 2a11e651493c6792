/*
 * Shows the current dew point from the weather data as a read-only switch that opens the weather
 * screen when tapped. Each static helper creates a new WeatherModelManager and reads the current
 * weather. They treat null weather, or a dewPoint equal to WeatherDay.INVALID_TEMP, as missing
 * data. The long value is a two-line title, the short and indicator values are the formatted
 * temperature alone, and state changes follow the shared weather-updated action.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

public class DewPoint extends SwitchModel {

	public static final String ID = "dew_point";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_DEW_POINT";
	public static final String STATE_CHANGED = "dorrarix.switches.DEW_POINT_STATE_CHANGED";

	@Override
	public int getState(Context context, boolean force) {
		return -1;
	}

	/**
	 * Returns 1 only when a valid dew point exists, otherwise -1. getState does not call it and
	 * always returns -1.
	 */
	public static int getDewPointState(Context context) {
		WeatherModelManager mgr = new WeatherModelManager();
		Weather weather = mgr.getCurrentWeather();
		if (weather != null && weather.current.dewPoint != WeatherDay.INVALID_TEMP) {
			return 1;
		}
		return -1;
	}

	public static String getDewPointTitle(Context context) {
		WeatherModelManager mgr = new WeatherModelManager();
		Weather weather = mgr.getCurrentWeather();
		if (weather != null && weather.current.dewPoint != WeatherDay.INVALID_TEMP) {
			// Builds the label, a newline, then a space and the temperature, so the value sits on
			// a second line. With no data, the second line is the not-available string.
			String tmp = context.getResources().getString(R.string.dew_point) + "\n";
			tmp += " " + WeatherUtil.getTempString(context, weather.current.dewPoint);
			return tmp;
		} else {
			return context.getResources().getString(R.string.dew_point) + "\n" + context.getResources().getString(R.string.not_available);
		}
	}

	public static String getDewPointTitleShort(Context context) {
		WeatherModelManager mgr = new WeatherModelManager();
		Weather weather = mgr.getCurrentWeather();
		if (weather != null && weather.current.dewPoint != WeatherDay.INVALID_TEMP) {
			return WeatherUtil.getTempString(context, weather.current.dewPoint);
		} else {
			// Without data the short form drops the label and shows only the not-available string.
			return context.getResources().getString(R.string.not_available);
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
		return getDewPointTitle(context);
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return getDewPointTitleShort(context);
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return getDewPointTitleShort(context);
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public String getStateIntent() {
		return "dorrarix.hdwidgets.WEATHER_UPDATED";
	}
}
