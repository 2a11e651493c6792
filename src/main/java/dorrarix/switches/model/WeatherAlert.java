/*
 * Shows a weather alert tile whose state is always off. It redraws on the weather-update
 * broadcast. Tapping it opens the current alert's URL in a viewing activity when an alert exists.
 * The tile is offered for smart stats only when that alert reports isAlert().
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dorrarix.switches.R;
import dorrarix.weather.model.Weather;

/**
 * Weather
 */
public class WeatherAlert extends SwitchModel {
    public static final String ID = "alert";
    public static final String STATE_CHANGED = "dorrarix.hdwidgets.WEATHER_UPDATED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WEATHER_ALERT";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getState(Context ctx, boolean force) {
        return -1;
    }

    @Override
    public boolean toggle(Context ctx) {
        Weather weather = getCurrentWeather(ctx);
        if (null != weather && null != weather.alert) {
            // The tap does nothing when there is no weather or alert, yet toggle still returns
            // true.
            Intent alertIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(weather.alert.url));
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(alertIntent);
        }
        return true;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        return ctx.getResources().getString(R.string.weather_alert);
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        return ctx.getResources().getString(R.string.alert);
    }

    @Override
    public String getIndicatorValue(Context ctx, int state) {
        return ctx.getResources().getString(R.string.alert);
    }

    /**
     * An existing alert object is not enough; isAlert() must also be true.
     */
    @Override
    public boolean canShowInSmartStats(Context ctx) {
        Weather weather = getCurrentWeather(ctx);
        return null != weather && null != weather.alert && weather.alert.isAlert();
    }

}
