/*
 * Shows the current weather as a switch that is never on, with the temperature and description as
 * text and a weather icon as the image. The text getters and both icon paths use
 * getCurrentWeather. The icon URI comes from WeatherUtil.getClimaconUriForWeather and is tinted
 * with mIconColor. openWeatherIntent is static, so UvIndex also uses it to open the weather
 * screen.
 */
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
    public void setIcon(Context ctx, ImageView iconImage, ImageView iconBg, String theme, int state, int onAlpha,
            int offAlpha) {
        Uri iconUri = null;
        Weather w = getCurrentWeather(ctx);
        try {
            // If there is no weather, reading w.source throws. The error is caught and logged,
            // iconUri stays null, and null is passed to the image view.
            iconUri = WeatherUtil.getClimaconUriForWeather(ctx, w.source, w.current);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        iconImage.setImageURI(iconUri);
        iconImage.setColorFilter(mIconColor);
    }

    @Override
    public void setWidgetButtonState(Context ctx, String packageName, String theme, int state,
            RemoteViews views, View switchView, int colorId, int imageId, int simpleImageId) {
        // When setSimpleSwitchState returns true, nothing else is set for this widget button.
        if (setSimpleSwitchState(ctx, packageName, theme, state, views,
                switchView, colorId, imageId, simpleImageId)) {
            return;
        }
        // The colorId view is hidden and the imageId view shown, because the imageId view carries
        // the weather icon.
        WidgetComponentUtil.setViewVisibility(views, switchView, colorId, View.INVISIBLE);
        WidgetComponentUtil.setViewVisibility(views, switchView, imageId, View.VISIBLE);

        Uri iconUri = null;
        Weather w = getCurrentWeather(ctx);
        try {
            // The same lookup as setIcon. A failure is logged and leaves the imageId view with a null
            // URI.
            iconUri = WeatherUtil.getClimaconUriForWeather(ctx, w.source, w.current);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        WidgetComponentUtil.setImageViewUri(views, switchView, imageId, iconUri, 255);

        // The weather icon is tinted with the same inherited mIconColor as in setIcon.
        WidgetComponentUtil.setImageViewColorFilter(views, switchView, imageId, mIconColor);
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        Weather w = getCurrentWeather(ctx);
        if (null != w && null != w.current) {
            // For example, a temperature string followed by " & " and the description. Empty text
            // is returned when there is no current weather.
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
        // A null intent fails at setFlags inside the try, as does a failed start. Both are logged
        // rather than thrown, so a tap cannot crash the caller.
        final Intent intent = WeatherUtil.getWeatherIntent(ctx, null);

        try {
            // Needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }
}
