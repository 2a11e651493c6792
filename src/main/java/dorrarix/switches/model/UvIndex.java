/*
 * Shows the UV index from the cached weather as a switch that never reports on. Tapping it opens
 * the weather screen through WeatherSwitch.openWeatherIntent. Its state intent is the
 * weather-update action, so it redraws whenever the weather is refreshed. canShowInSmartStats
 * decides whether the value is high enough to feature.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.model.Weather;

public class UvIndex extends SwitchModel {
    public static final String ID = "uv_index";
    public static final String STATE_CHANGED = "dorrarix.switches.UV_INDEX_STATE_CHANGED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_UV_INDEX";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getState(Context ctx, boolean force) {
        // Always off; getUVIndexState, which returns 1 when a value exists, is not used here.
        return -1;
    }

    @Override
    public boolean toggle(Context ctx) {
        WeatherSwitch.openWeatherIntent(ctx);
        // Returns false, unlike the other switches in this package, which return true after
        // acting.
        return false;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        // The same action as WeatherAlert and WeatherSwitch use, so all three refresh together.
        return "dorrarix.hdwidgets.WEATHER_UPDATED";
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        return getUVIndexTitle(ctx);
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        return getUVIndexTitleShort(ctx);
    }

    @Override
    public String getIndicatorValue(Context ctx, int state) {
        return getUVIndexTitleShort(ctx);
    }

    public int getUVIndexState(Context ctx) {
        int result = -1;
        Weather weather = getCurrentWeather(ctx);
        if (null != weather && null != weather.current.uvIndex) {
            result = 1;
        }
        return result;
    }

    public String getUVIndexTitle(Context ctx) {
        Weather weather = getCurrentWeather(ctx);
        if (null != weather && null != weather.current.uvIndex) {

            String uvIndexString = ctx.getResources().getString(R.string.uv_index) + "\n";
            // The label, a line break, a space, then the raw UV value. Without a value, the label
            // is followed by the not-available text.
            return uvIndexString + " " + weather.current.uvIndex;

        } else {
            String uvIndexString = ctx.getResources().getString(R.string.uv_index) + "\n"
                    + ctx.getResources().getString(R.string.not_available);
            return uvIndexString;
        }
    }

    public String getUVIndexTitleShort(Context ctx) {
        Weather weather = getCurrentWeather(ctx);
        if (null != weather && null != weather.current.uvIndex) {
            return weather.current.uvIndex;
        } else {
            // Placeholder shown when there is no weather or UV value.
            return "--";
        }
    }

    @Override
    public boolean canShowInSmartStats(Context ctx) {
        Weather weather = getCurrentWeather(ctx);
        if (null != weather && null != weather.current.uvIndex) {
            String uvIndex = weather.current.uvIndex;
            // Word values count as high enough when they are moderate, high or very high, in any
            // case.
            if (uvIndex.equalsIgnoreCase("moderate") || uvIndex.equalsIgnoreCase("high")
                    || uvIndex.equalsIgnoreCase("very high")) {
                return true;
            }
            try {
                // Otherwise the value is read as a number after removing any "%" signs. For
                // example, "5" or "5%" gives 5 > 4, which is true, while "4" is false. Unparseable
                // text falls through and returns false.
                int logVal = Integer.parseInt(uvIndex.replaceAll("%", ""));
                return logVal > 4;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
