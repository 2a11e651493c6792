/*
 * Picks a WeatherLocation for a requested city, state and country out of a location lookup
 * response. parse tries each entry of response.results, then the top-level location node, then the
 * first nearby personal station. It stops at the first one whose city matches case-insensitively
 * and whose country and state pass the manager's checks. The result carries the requested names
 * rather than the feed's, plus either the feed's l value or station coordinates; null means
 * nothing matched.
 */
package dorrarix.weather.wunderground;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.model.WeatherLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUnderGroundLocationParser {
    private JSONObject json;
    Context mContext;
	public WUnderGroundLocationParser(Context context,String jsonString) throws JSONException {
		json = new JSONObject(jsonString);
		mContext = context;
	}


	/**
	 * Errors while walking results are logged and the fallbacks still run; a location node that
	 * exists but is not an object throws JSONException to the caller.
	 */
	public WeatherLocation parse(String pCity,String pState,String pCountry) throws JSONException {
        L.d("Location json - json.toString(): %s", json.toString());
		WeatherLocation loc = null;
		if(json.has("response")){
			JSONObject  response = json.getJSONObject("response");
			if(response.has("results")){
				try {
					JSONArray array = response.getJSONArray("results");
					for (int i=0; i<array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						String locCity = jsonObj.optString("city");
						String locCountry = jsonObj.optString("country_name");
						String locState = jsonObj.optString("state");
						// The manager is used here for its country and state checks; the country
						// check takes the feed value first, the state check the requested value
						// first.
						WUnderGroundLocationModelManager wULmanager = new WUnderGroundLocationModelManager(mContext);
						if(locCity.equalsIgnoreCase(pCity) && wULmanager.isCountryMatched(locCountry, pCountry)  && wULmanager.isStateMatched(pState, locState)){
							loc = new WeatherLocation();
							loc.name = pCity;
							loc.country = pCountry;
							loc.l = jsonObj.optString("l");
							break;
						}
					}
				} catch(Exception ex) {
					ExceptionLogger.log(ex);
				}
			}
		}
        if(json.has("location") && loc == null){
            JSONObject  location = json.getJSONObject("location");
            String locCity = location.optString("city");
            String locCountry = location.optString("country_name");
            String locState = location.optString("state");
            WUnderGroundLocationModelManager wULmanager = new WUnderGroundLocationModelManager(mContext);
            L.d("Location - locCity: %s, Country - locCountry: %s, State - locState: %s, isCountry Matched - wULmanager.isCountryMatched(locCountry, country): %s",
              locCity, locCountry, locState,wULmanager.isCountryMatched(locCountry, pCountry));
            if(locCity.equalsIgnoreCase(pCity) && wULmanager.isCountryMatched(locCountry, pCountry) && wULmanager.isStateMatched(pState, locState)){
            	loc = new WeatherLocation();
            	loc.name = pCity;
            	loc.country = pCountry;
            	loc.l = location.optString("l");
			}

	          // Only the first personal station is checked, and a match here sets coordinates
	          // instead of l.
	          if(loc == null && location.has("nearby_weather_stations")){
	        	  JSONObject  nearbyStations = location.getJSONObject("nearby_weather_stations");
	        	  if(nearbyStations.has("pws")){
	        		  JSONObject  pwsObj = nearbyStations.getJSONObject("pws");
	        		  if(pwsObj.has("station")){
	        			  JSONArray station = pwsObj.getJSONArray("station");
	        			  if(station.length()>0){
	        				  JSONObject  stationObj = station.getJSONObject(0);
	        				  locCity = stationObj.optString("city");
	        				  locCountry = stationObj.optString("country_name");
	        				  locState = stationObj.optString("state");
	        				  if(locCity.equalsIgnoreCase(pCity) && wULmanager.isCountryMatched(locCountry, pCountry) && wULmanager.isStateMatched(pState, locState)){
	        		            	loc = new WeatherLocation();
	        		            	loc.name = pCity;
	        		            	loc.country = pCountry;
	        		            	// Latitude goes through optDouble, so a missing value becomes
	        		            	// "NaN", while longitude is copied as the feed's text.
	        		            	loc.latitude = String.valueOf(stationObj.optDouble("lat"));
	        		            	loc.longitude = String.valueOf(stationObj.optString("lon"));
	        					}
	        			  }
	        		  }
	        	  }
	          }	            	
		}
		return loc;
		
	}
}
