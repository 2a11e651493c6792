/*
 * Writes one forecast day into a Colourform widget. The text is an upper-case abbreviated weekday,
 * a newline, then the temperature string from get5DayTempString. It goes into the view named
 * "day<N>Name" in the global text colour.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Forecast;
import dorrarix.hdwidgets.components.TextColor;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.WeatherDay;

public class ColourformForecast extends Forecast {

    public ColourformForecast(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    @Override
    protected void setText(Context context, RemoteViews views, View v, WidgetModel model, String day, WeatherDay weatherDay) {
        // For example, day "2" targets the view "day2Name".
        String dayName = "day" + day + "Name";

        int textColor = TextColor.getGlobalTextColor(context, model);
        boolean isLandscape = Util.isLandscape(context);

        String dow = WeatherUtil.getDayOfWeekAbbrev(context, weatherDay);
        // A null weekday is shown as "-".
        if (dow != null)
            dow = dow.toUpperCase();
        else
            dow = "-";

        // High and low temperatures take two lines when the hi-low flag for the current
        // orientation is set.
        String forecast = dow + "\n" + get5DayTempString(context, weatherDay, (mIsHiLowTwoLineLandscape && isLandscape) || (mIsHiLowTwoLinePortrait && !isLandscape));
        setTextViewText(context, views, v, dayName, forecast, textColor);
    }
}
