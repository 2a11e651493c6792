/*
 * Dispatches alarm broadcasts by action string: weather-update and sunrise/sunset actions fetch
 * weather through WeatherManager, the alerts action fetches alerts, and other actions are ignored.
 */
package dorrarix.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.L;

import org.acra.ErrorReporter;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("Received weather update alarm: " + intent.getAction());


        if(intent.getAction().equals("dorrarix.hdwidgets.UPDATE_WEATHER") || intent.getAction().equals("dorrarix.hdwidgets.SUNRISE_SUNSET_CHANGE")) {
            try {
                WeatherManager.getWeather(context);
            } catch (Exception e) {
                // Marks the report silent, then sends it through ACRA without crashing the
                // receiver.
                ErrorReporter.getInstance().putCustomData("silent", "true");
                ErrorReporter.getInstance().handleSilentException(e);
                e.printStackTrace();
            }
        }else if(intent.getAction().equals("dorrarix.hdwidgets.UPDATE_WEATHER_ALERTS")) {
            // Unlike the weather path, exceptions here are not caught.
            WeatherManager.getWeatherAlerts(context);
        }

    }

}
