/*
 * Picks one location from a WeatherBug city-search JSON response. parse scans cityList in order
 * and returns the first entry whose city name equals the requested city (ignoring case) and whose
 * country and state pass the matching rules of WeatherBugLocationModelManager. It returns null
 * when the list is absent or JSON null, when nothing matches, or when an error occurs while
 * scanning, which is logged.
 */
package dorrarix.weather.weatherbug;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.weather.model.WeatherLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBugLocationParser {
	
	private JSONObject json;
	
	public WeatherBugLocationParser(String json) throws JSONException {
	    // Malformed text fails here with JSONException.
	    this.json = new JSONObject(json);
	}
	
	public WeatherLocation parse(Context context, String city, String state, String country) throws JSONException {
		WeatherLocation weatherLocation = null;
		if (json.has("cityList") && !json.isNull("cityList")) {
		    
		    try {
		        
		        JSONArray data = json.getJSONArray("cityList");
		        
		        for (int i = 0; i < data.length(); i++) {
		            WeatherLocation location = new WeatherLocation();
		            JSONObject locationObject = data.getJSONObject(i);
		            location.name = locationObject.optString("city");
		            location.state = locationObject.optString("state");
		            location.country = locationObject.optString("country");
		            // optDouble gives NaN for missing coordinates, so these strings become "NaN".
		            location.latitude = "" + locationObject.optDouble("lat");
		            location.longitude = "" + locationObject.optDouble("lon");
		            
		            if (location.name.equalsIgnoreCase(city)) {
		                
		                // Only the country and state matching helpers of the manager are used
		                // here; nothing is stored.
		                WeatherBugLocationModelManager manager = new WeatherBugLocationModelManager(context);
		                // for country and state finding
		                if (manager.isCountryMatched(country, location.country) && manager.isStateMatched(state, location.state)) {
		                    weatherLocation = new WeatherLocation();
		                    // The parsed entry itself is returned; the new WeatherLocation created
		                    // on the line above is discarded.
		                    weatherLocation = location;
		                    break;
		                }
		            }
		            
		        }
		    } 
		    catch (Exception e) {
		        ExceptionLogger.log(e);
		    }
			
		}
		return weatherLocation;
	}
	
}
