package dorrarix.hdwidgets.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.util.Date;

public class LocationReceiver extends BroadcastReceiver {
	
	//Updates arriving within this many minutes of the last location request are skipped
	public static int MINIMUM_TIME_BETWEEN_LOCATION_UPDATES = 2;
	public static int LOCATION_LIBRARY_ALARM_FREQUENCY = 1;
	
	public static int LOCATION_LIBRARY_MAX_AGE = 16; 
	
	//If weather was updated within this many minutes, skip the update
	public static int MINIMUM_TIME_BETWEEN_UPDATES = LOCATION_LIBRARY_MAX_AGE - 1; 
	
	
	//Minimum number of miles between weather/location update to force a new update
    public static int MINIMUM_MILEAGE_FOR_UPDATE = 5;
	
	
	public LocationReceiver() {}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			String action = intent!=null?intent.getAction():"";
			L.d("Location update received: " + action);		
	
			// The extra key is the location library's class name.
			LocationInfo locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
			
					
			//If GPS is enabled in prefs, compare the new location with the location
		    //of the last weather update and request a weather update if far enough away
			WeatherModelManager wmm = new WeatherModelManager(ctx);
			Weather weather = wmm.getCurrentWeather();
			long now  = new Date().getTime();
			
			
			if (PrefsUtil.getWeatherEnableGPS(ctx)) {

				
				// A location request in the last 2 minutes means this update likely answers that
				// request, so it is skipped.
				if (wmm.getLastLocationRequestTime() + (60 * 1000) * MINIMUM_TIME_BETWEEN_LOCATION_UPDATES  > now) {
					L.d("Skipping update because it was probably created by weather");
				} else if (weather != null && weather.lastUpdated !=null 
								&& weather.lastUpdated.getTime() + (60 * 1000) * MINIMUM_TIME_BETWEEN_UPDATES >= now) { 
					// Weather updated within the last 15 minutes, boundary included, suppresses
					// the update.
					L.d("Location was updated < than " + MINIMUM_TIME_BETWEEN_UPDATES + " mins ago, skippping update");
				} else {
					L.d("Weather was updated > than " + MINIMUM_TIME_BETWEEN_UPDATES + " mins ago, continuing...");
					//Force an update if there is no valid weather location
					double d=1000;
					if (weather == null || weather.lattitude == 0 || weather.longitude == 0) {
						d = 1000;
					} else {
						// Distance in miles; e.g. 5.0 or more triggers an update, 4.9 does not.
						d = Util.distance(weather.lattitude, weather.longitude, locationInfo.lastLat, locationInfo.lastLong, "M");
					}
		
		
					if ( d >= MINIMUM_MILEAGE_FOR_UPDATE) {
						//If distance between last saved location and now is more than max allow miles then update
						L.d ("Location is " + d + " miles away from last.");
						
						Intent updateWeatherIntent = new Intent("dorrarix.hdwidgets.UPDATE_WEATHER");
						// Lets UPDATE_WEATHER receivers tell the request came from a location
						// change.
						updateWeatherIntent.putExtra("fromLocation", true);
						
						Util.announceIntent(ctx, updateWeatherIntent);
					} else {
						//Skip update if location is less than MINIMUM_MILEAGE_FOR_UPDATE away
						L.d("Location is only " + d + " miles away from last. Skipping UPDATE_WEATHER...");
					}
				}
			}
		} catch (Exception  e) {
			// Any exception is printed and swallowed, so a failure only skips this update.
			e.printStackTrace();
		}
	}

}
