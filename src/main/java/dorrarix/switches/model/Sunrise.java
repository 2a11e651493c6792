/*
 * Shows today's sunrise time as a read-only switch tile. Each text method builds a new
 * WeatherModelManager, reads the current weather and formats its sunrise time in 12- or 24-hour
 * form according to the clock preference. When there is no weather or no sunrise time, it shows
 * placeholder text instead. The tile never reports an on state, and a tap hands off to
 * WeatherSwitch.openWeatherIntent without changing anything.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

public class Sunrise extends SwitchModel {
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_SUNRISE";
    public static final String STATE_CHANGED = "dorrarix.switches.SUNRISE_STATE_CHANGED";
    public static final String ID = "sunrise";

    @Override
    public int getState(Context context, boolean updateState) {
        // Always -1, so the tile is drawn as off whatever the weather; getSunriseState is the
        // method that returns 1 when a sunrise time is known.
        return -1;
    }

    @Override
    public boolean toggle(Context context) {
        WeatherSwitch.openWeatherIntent(context);
        // Returns false after opening the weather screen, because no state was switched.
        return false;
    }

    @Override
    public String getSwitchValue(Context context, int state) {
        return getSunriseTitleShort(context).toLowerCase();
    }

    public static String getSunriseTitleShort(Context context) {
        // Placeholder used when there is no weather or sunrise time; lower-casing it in
        // getSwitchValue leaves it unchanged.
        String value = "--";
        Weather weather = new WeatherModelManager().getCurrentWeather();
        // weather.current is dereferenced without a check, so a returned Weather must always carry
        // a current block.
        if (weather != null && weather.current.sunrise != null) {
            value = DateTimeUtil.getTimeString(weather.current.sunrise, 
                    PrefsUtil.isClockType12Hour(context));
        }
        return value;
    }

    @Override
    public String getSwitchLongValue(Context context, int state) {
        return getSunriseTitle(context);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    public static int getSunriseState(Context context) {
        Weather weather = new WeatherModelManager().getCurrentWeather();
        if (weather != null && weather.current.sunrise != null) {
            return 1;
        }
        return -1;
    }

    public static String getSunriseTitle(Context context) {
        Weather weather = new WeatherModelManager().getCurrentWeather();
        if (weather != null && weather.current.sunrise != null) {
            // The label and the time go on separate lines, with a space before the time: the
            // sunrise label, a newline, then a space and the formatted time.
            String sunriseTitle = context.getResources().getString(R.string.sunrise) + "\n";
            sunriseTitle += " " + DateTimeUtil.getTimeString(weather.current.sunrise, 
                    PrefsUtil.isClockType12Hour(context));
            return sunriseTitle;
        }
        // Fallback keeps the same two-line shape, with the not-available text in place of the
        // time.
        return context.getResources().getString(R.string.sunrise) + "\n" + 
                context.getResources().getString(R.string.not_available);
    }
}
