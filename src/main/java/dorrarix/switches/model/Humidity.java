/*
 * Exposes the current humidity from the cached weather as a read-only switch: it has no on/off
 * state, and tapping it opens the weather screen. The titles and the smart-stats rule all read the
 * same current weather. Each treats a missing forecast or WeatherDay.INVALID_PERCENT as having no
 * data.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

public class Humidity extends SwitchModel {

    public static final String TOGGLE = "dorrarix.switches.TOGGLE_HUMIDITY";
    public static final String STATE_CHANGED = "dorrarix.switches.HUMIDITY_STATE_CHANGED";
    public static final String ID = "humidity";

    @Override
    public int getState(Context c, boolean forceRefresh) {
        // Always -1, since humidity is shown as a value, not as a toggle.
        return -1;
    }

    @Override
    public boolean toggle(Context c) {
        WeatherSwitch.openWeatherIntent(c);
        // Returns false because no setting changed; only a screen was opened.
        return false;
    }

    @Override
    public String getSwitchLongValue(Context c, int state) {
        return getHumidityTitle(c);
    }

    @Override
    public String getSwitchValue(Context c, int state) {
        return getHumidityShort(c);
    }

    @Override
    public String getIndicatorValue(Context c, int state) {
        return getHumidityShort(c);
    }

    public String getHumidityTitle(Context c) {
        Weather weather = getCurrentWeather(c);
        String title = "";

        // The long title is the label, a newline, then a space and the percent string. Without
        // data, the second line becomes the not-available text.
        if (weather != null && (weather.current.humidity != WeatherDay.INVALID_PERCENT)) {
            title = c.getResources().getString(R.string.humidity) + "\n";
            title = title + " " + WeatherUtil.getPercentString(weather.current.humidity);
        } else {
            title = c.getResources().getString(R.string.humidity) + "\n" + c.getResources().getString(R.string.not_available);
        }

        return title;
    }

    public String getHumidityShort(Context c) {
        Weather weather = getCurrentWeather(c);
        String title = "";

        if (weather != null && (weather.current.humidity != WeatherDay.INVALID_PERCENT)) {
            title = WeatherUtil.getPercentString(weather.current.humidity);
        } else {
            // Without data, the short form shows two dashes instead of empty text.
            title = "--";
        }

        return title;
    }

    @Override
    public boolean canShowInSmartStats(Context context) {
        Weather weather = getCurrentWeather(context);

        // Show the Humidity switch if the humidity is at least 50
        if (weather != null && (weather.current.humidity != WeatherDay.INVALID_PERCENT)) {

            // Humidity of 50 or more is not enough on its own: the precipitation probability must
            // also be valid and below 70. For example, 60 percent humidity with an 80 percent rain
            // chance returns false, as does any invalid precipitation value.
            if (weather.current.humidity >= 50 && weather.current.precipitationProbability != WeatherDay.INVALID_PERCENT
                    && weather.current.precipitationProbability < 70) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getStateIntent() {
        // Uses the weather update broadcast as its state-change action instead of a
        // humidity-specific one.
        return "dorrarix.hdwidgets.WEATHER_UPDATED";
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }
}
