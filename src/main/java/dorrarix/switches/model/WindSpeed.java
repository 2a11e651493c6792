/*
 * A read-only switch that shows wind figures from the current weather and opens the weather screen
 * when tapped. Each text method reads getCurrentWeather again and treats WeatherDay.INVALID_SPEED
 * or a null windDirection as missing data. The long title combines speed and direction, while the
 * short title picks one of them. canShowInSmartStats admits the switch only at a speed of 15 or
 * more.
 */
package dorrarix.switches.model;

import android.content.Context;

import dorrarix.switches.R;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

/**
 * Wind switch implementation.
 */
public class WindSpeed
    extends SwitchModel
{
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WIND";
    public static final String STATE_CHANGED = "dorrarix.switches.WIND_STATE_CHANGED";

    public static final String ID = "wind";

    /**
     * Wind status on the system. Since this is read-only just return -1.
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        // A fixed -1 reports off whatever the weather; availability from the data is computed
        // separately by getWindState.
        return -1;
    }

    /**
     * Open the weather screen.
     *
     * @return false always, since this switch is read-only.
     */
    @Override
    public boolean toggle(Context context)
    {
        WeatherSwitch.openWeatherIntent(context);
        // false signals that no setting was changed by the tap.
        return false;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        return getWindTitle(context);
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        return getWindTitleShort(context);
    }

    /**
     * Returns 1 if the wind speed is available, -1 otherwise.
     */
    public int getWindState(Context context)
    {
        int state = -1;

        Weather weather = getCurrentWeather(context);

        // Only the speed decides; a direction without a speed still gives -1.
        if ((weather != null) && (weather.current.windSpeed != WeatherDay.INVALID_SPEED))
            state = 1;

        return state;
    }

    /**
     * Returns the wind speed details.
     */
    public String getWindTitle(Context context)
    {
        Weather weather = getCurrentWeather(context);

        // The not-available text appears only when there is no weather or both parts are missing;
        // if just one part is missing, the other is still shown.
        if ((weather == null) || ((weather.current.windSpeed == WeatherDay.INVALID_SPEED) && (weather.current.windDirection == null)))
            return context.getResources().getString(R.string.wind) + "\n"
                + context.getResources().getString(R.string.not_available);

        String windString;

        // Example: an invalid speed with direction NW gives the wind label, a newline, then " NW".
        // A valid speed with no direction gives the formatted speed followed by a trailing
        // newline.
        if (weather.current.windSpeed == WeatherDay.INVALID_SPEED)
            windString = context.getResources().getString(R.string.wind) + "\n";
        else
            windString = WeatherUtil.getWindspeedString(context, weather.current.windSpeed) + "\n";

        if (weather.current.windDirection != null)
            windString += " " + weather.current.windDirection;

        return windString;
    }

    public String getWindTitleShort(Context context)
    {
        Weather weather = getCurrentWeather(context);

        // "--" stays when the weather is null or both parts are missing; when both exist, the
        // speed is preferred over the direction.
        String windString = "--";

        if (weather != null)
        {
            if (weather.current.windSpeed != WeatherDay.INVALID_SPEED)
                windString = WeatherUtil.getWindspeedString(context, weather.current.windSpeed);
            else if (weather.current.windDirection != null)
                windString = weather.current.windDirection;
        }

        return windString;
    }

    // Override the SMART stats indicator label function.
    @Override
    public String getIndicatorValue(Context context, int state)
    {
        // The smart stats indicator shows the same short text as the switch value.
        return getWindTitleShort(context);
    }

    /** @see dorrarix.switches.model.SwitchModel#getId */
    @Override
    public String getId()
    {
        return ID;
    }

    /** @see dorrarix.switches.model.SwitchModel#getStateIntent */
    @Override
    public String getStateIntent()
    {
        // Ties this switch's state updates to the weather-updated action instead of STATE_CHANGED.
        return "dorrarix.hdwidgets.WEATHER_UPDATED";
    }

    /** @see dorrarix.switches.model.SwitchModel#getToggleIntent */
    @Override
    public String getToggleIntent()
    {
        return TOGGLE;
    }

    /**
     * Wind will be shown when wind speed is at least 15.
     *
     */
    @Override
    public boolean canShowInSmartStats(Context context)
    {
        boolean show = false;

        Weather weather = getCurrentWeather(context);

        // The INVALID_SPEED check comes first, so that marker value is never compared with the
        // threshold; a speed of exactly 15 qualifies.
        if ((weather != null) && (weather.current.windSpeed != WeatherDay.INVALID_SPEED)
            && (weather.current.windSpeed >= 15))
            show = true;

        return show;
    }
}
