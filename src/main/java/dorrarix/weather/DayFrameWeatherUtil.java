/*
 * Turns a weather condition into a "climacon" drawable. The code from the inherited getAccuCode is
 * padded to two digits and the drawable is looked up by name in the context's package.
 * getIconUriForWeather wraps the resulting id in an android.resource URI, and
 * getIconResourceForWeather returns the raw id.
 */
package dorrarix.weather;

import android.content.Context;
import android.net.Uri;

import dorrarix.weather.model.WeatherDay;

public class DayFrameWeatherUtil extends WeatherUtil {

    public static Uri getIconUriForWeather(Context context, int oldWeatherCondition, WeatherDay todaysWeather) throws Exception {
        int accuCode = getAccuCode(oldWeatherCondition, todaysWeather);

        // Resource names use two-digit codes
        String accuCodeStr = String.valueOf(accuCode);
        if(accuCode < 10)
            accuCodeStr = "0" + accuCodeStr;

        String climaconResource = "ic_climacon_" + accuCodeStr;

        int resourceId = context.getResources().getIdentifier(
                climaconResource,
                "drawable",
                context.getPackageName()
        );

        // If no drawable has that name, getIdentifier gives 0 and the URI ends in "/0", which
        // WidgetComponentUtil.setImageViewUri refuses to show.
        String iconUriString = "android.resource://dorrarix.dayframe/" + resourceId;
        return Uri.parse(iconUriString);
    }

    public static int getIconResourceForWeather(Context context, int oldWeatherCondition, WeatherDay todaysWeather) throws Exception {
        int accuCode = getAccuCode(oldWeatherCondition, todaysWeather);

        String accuCodeStr = String.valueOf(accuCode);
        // For example, code 7 becomes "ic_climacon_07", while code 12 stays "ic_climacon_12".
        if(accuCode < 10)
            accuCodeStr = "0" + accuCodeStr;

        String climaconResource = "ic_climacon_" + accuCodeStr;

        return context.getResources().getIdentifier(climaconResource, "drawable", context.getPackageName());
    }


}
