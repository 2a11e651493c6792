/*
 * Replaces the current-weather icon with a climacon image chosen from the weather's source and
 * current conditions, set by URI on the "weather_icon" view. Any failure in the lookup or the set,
 * including a null weather, is logged and swallowed without setting the icon.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.util.L;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

import java.util.Map;

public class ColourformCurrentWeather extends CurrentWeather{

    public ColourformCurrentWeather(String packageName, String themeId, String id){
        super(packageName, themeId, id);
    }
    public ColourformCurrentWeather(String packageName, String themeId, String id, Map paramsMap){
        super(packageName, themeId, id, paramsMap);
    }

    @Override
    protected void setWeatherIcon(Context ctx, RemoteViews views, View view, Weather weather){
        try {
            Uri uri = WeatherUtil.getClimaconUriForWeather(ctx,
                    weather.source, weather.current);

            L.d("setting weather_icon to:" + uri);

            setImageViewUri(ctx, views, view, packageName, "weather_icon",
                    uri);

        } catch (Exception e) {
            L.e("Could not set weather icon. Probably invalid code.");
            e.printStackTrace();
        }
    }

}
