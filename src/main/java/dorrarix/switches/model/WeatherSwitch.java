package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

/**
 * Weather
 */
public class WeatherSwitch extends SwitchModel {
    public static final String ID = "weather";
    /**
     * Same broadcast as the UV index and weather alert switches, so all three refresh together.
     */
    public static final String STATE_CHANGED = "dorrarix.hdwidgets.WEATHER_UPDATED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WEATHER";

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
        openWeatherIntent(ctx);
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
    public void setIcon(Context ctx, ImageView iconImage, ImageView iconBg, String size, int bgColor, int fgColor,
            int padding) {
        Uri iconUri = null;
        Weather w = getCurrentWeather(ctx);
        // If the weather is missing or the lookup fails, the exception is logged. The image is
        // then set from a null URI.
        try {
            iconUri = WeatherUtil.getClimaconUriForWeather(ctx, w.source, w.current);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        iconImage.setImageURI(iconUri);
        // Tinted with mIconColor, not the fgColor argument.
        iconImage.setColorFilter(mIconColor);
    }

    @Override
    public void setWidgetButtonState(Context ctx, String size, String segment, int bgColor,
            RemoteViews views, View switchView, int buttonId, int indicatorId, int clItem) {
        // When setSimpleSwitchState returns true, it has already drawn the switch, so nothing more
        // is done here.
        if (setSimpleSwitchState(ctx, size, segment, bgColor, views,
                switchView, buttonId, indicatorId, clItem)) {
            return;
        }
        // The button is hidden and the indicator shown, because the indicator carries the weather
        // icon.
        WidgetComponentUtil.setViewVisibility(views, switchView, buttonId, View.INVISIBLE);
        WidgetComponentUtil.setViewVisibility(views, switchView, indicatorId, View.VISIBLE);

        Uri iconUri = null;
        Weather w = getCurrentWeather(ctx);
        try {
            // The same lookup as setIcon. A failure is logged and leaves the indicator with a null
            // URI.
            iconUri = WeatherUtil.getClimaconUriForWeather(ctx, w.source, w.current);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        WidgetComponentUtil.setImageViewUri(views, switchView, indicatorId, iconUri, 255);

        WidgetComponentUtil.setImageViewColorFilter(views, switchView, indicatorId, mIconColor);
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        Weather w = getCurrentWeather(ctx);
        // Shows an empty label until current weather exists.
        if (null != w && null != w.current) {
            // Combines temperature and description, joined by " & ".
            return WeatherUtil.getTempString(ctx, w.current.temp) + " & " + w.current.description;
        } else {
            return "";
        }
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        Weather w = getCurrentWeather(ctx);
        if (null != w && null != w.current) {
            return WeatherUtil.getTempString(ctx, w.current.temp);
        } else {
            return "";
        }
    }

    @Override
    public String getIndicatorValue(Context ctx, int state) {
        Weather w = getCurrentWeather(ctx);
        if (null != w && null != w.current) {
            return WeatherUtil.getTempString(ctx, w.current.temp);
        } else {
            return "";
        }
    }

    public static void openWeatherIntent(Context ctx) {
        final Intent intent = WeatherUtil.getWeatherIntent(ctx, null);

        // Any failure while starting the weather activity is logged, so toggling never throws.
        try {
            // Required because ctx may not be an Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }
}
