/*
 * Shows a climacon image for a forecast day, looked up from the weather's source and that day's
 * data and set by URI on the view id the caller passes in. Errors are printed and swallowed, so an
 * exception does not propagate to the caller.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

import java.util.Map;

public class ColourformForecast extends Forecast{

    public ColourformForecast(String packageName, String themeId, String id){
        super(packageName, themeId, id);
    }
    public ColourformForecast(String packageName, String themeId, String id, Map paramsMap){
        super(packageName, themeId, id, paramsMap);
    }


    @Override
    protected void setWeatherIcon(Context ctx, RemoteViews views, View view, Weather weather, WeatherDay wd, int iconR) {
        try {
            Uri uri = WeatherUtil.getClimaconUriForForecast(ctx, weather.source, wd);
            setImageViewUri(views, view, iconR,
                    uri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
