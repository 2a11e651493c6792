package dorrarix.hdwidgets.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import dorrarix.hdwidgets.themes.ThemesManager;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the weather alarm. It always fetches on first run, when weather was never updated, or
 * right after a location change. Otherwise it fetches only when the refresh interval has passed,
 * the screen is on and an active widget shows weather.
 */
public class WeatherUpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context ctx, Intent intent) {
		L.d("Received weather update alarm: " + intent.getAction());
		
		// Any exception only prints its trace, so a failed update never escapes the receiver.
		try{
			if (intent.getAction().equals("dorrarix.hdwidgets.UPDATE_WEATHER")){
									
				WeatherModelManager wmm = new WeatherModelManager(ctx);
				Weather weather = wmm.getCurrentWeather();
				//in minutes
				int weatherRefreshInterval = PrefsUtil.getWeatherRefreshInterval(ctx);
				// The interval is in minutes and is turned into ms with int arithmetic. For
				// example, 30 gives 30*60*1000 = 1,800,000 ms. Values above 35,791 minutes would
				// overflow int.
				long now = new Date().getTime();
				
				//first time, weather has never been fetched
				if (weather == null){
					WeatherManager.getWeatherFirstTime(ctx);					
				}
				else{
					//weather has never been updated, just get it
					if (weather.lastUpdated == null){
						WeatherManager.getWeather(ctx);
					}
					//user adding location recently, let update occur
					else if (intent.hasExtra("fromLocation")){
						L.d("Location changed recently, continuing with weather update...");
						// A fromLocation extra skips the interval, screen and widget checks.
						WeatherManager.getWeather(ctx);
					}
					//make sure weather has been updated longer than minimum time elapsed since last update
					else if (weather.lastUpdated.getTime() + weatherRefreshInterval * 60 * 1000 < now){
						
						//make sure the screen is turned on
						PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
						// With the screen off the update is skipped. A later screen-on broadcast
						// of UPDATE_WEATHER asks again.
						if (pm.isScreenOn()){
							//make sure at least 1 weather widget is active
							ArrayList<WidgetModel> widgets = ThemesManager.getWidgets(ctx);
							ArrayList<WidgetModel> activeWidgets = WidgetUtil.getActiveWidgets(ctx, widgets);						
							// This intent is only a probe passed to isIntentRelevant and is never
							// sent.
							Intent weatherUpdatedIntent = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
							
							boolean doAnyWidgetsHaveWeather = false;
							for (WidgetModel widgetModel : activeWidgets) {
								//check to see if widget cares about weather
								if (widgetModel.getStyle().isIntentRelevant(ctx, weatherUpdatedIntent, widgetModel)){
									doAnyWidgetsHaveWeather = true;
									// One relevant widget is enough to justify the fetch.
									break;
								}
							}
							
							if (doAnyWidgetsHaveWeather){							
								L.d("Weather was updated > than " + weatherRefreshInterval + " mins ago, doing update");					
								WeatherManager.getWeather(ctx);
							} else
								L.d("Skipping weather update because no widgets have weather");	
						}
						else
							L.d("Skipping weather update because screen is off");
					}
					else{
						L.d("Weather was updated < than " + weatherRefreshInterval + " mins ago, skippping update");
					}
				}
			}
			else if (intent.getAction().equals("dorrarix.hdwidgets.SUNRISE_SUNSET_CHANGE"))
				WeatherManager.getWeather(ctx);
		} catch (Exception ex){ ex.printStackTrace(); }
	}
}
