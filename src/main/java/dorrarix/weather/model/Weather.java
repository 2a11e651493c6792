package dorrarix.weather.model;

import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.weather.constant.WeatherSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This stores the current weather and the forecast for a single location.
 */
public class Weather {
	
	public WeatherDay current;
	public WeatherAlert alert;
	public double latitude = 0;
	public double longitude = 0;
	public String stationId;
	public String station;
	public Date lastUpdated;
	public List<WeatherDay> forecast;
	public List<WeatherHour> hourlyForecast;
	
	public String city;
	public String state;
	public String country;
	public String zip;
	
	/** GMT offset of the location */
	public String gmtOffset;
	
	public boolean isDirty = false;
	
	//Weather Provider
	public int source = -1;
	/**
	 * Values for source. The default -1 matches none of them, and the number is kept as is in the
	 * "source" JSON key.
	 */
	static final public int WEATHERBUG = 0;
	static final public int ACCUWEATHER = 1;
	static final public int GOOGLE = 2;
	static final public int WEATHER_UNDERGROUND = 3;
	static final public int OPEN_WEATHER = 4;

	
	
	public Weather() {
	}
	
	
	/**
	 * Parse JSON into a class of weatherday objects
	 * @param weatherStr
	 */
	public Weather(String weatherStr) {
		
		// A null string leaves every default: source -1, and forecast and hourlyForecast null.
		if( weatherStr == null )
			return;
		
		// The first failure stops parsing. Fields already set keep their values and later ones
		// keep defaults. For example, a missing "forecast" array leaves both lists null.
		try {
			
			JSONObject obj = new JSONObject(weatherStr);
									
			current = obj.has("current") ? new WeatherDay(obj.getJSONObject("current")) : current;
			alert = obj.has("alert") ? new WeatherAlert(obj.getJSONObject("alert")) : alert;
			source = obj.has("source") ? obj.getInt("source") : source;
			latitude = obj.has("latitude") ? obj.getDouble("latitude") : latitude;
			longitude = obj.has("longitude") ? obj.getDouble("longitude") : longitude;
			
			// Unlike the fields above, these become null when the key is absent.
			city = obj.has("city") ? obj.getString("city") : null;
			state = obj.has("state") ? obj.getString("state") : null;
			country = obj.has("country") ? obj.getString("country") : null;
			station = obj.has("station") ? obj.getString("station") : null;
			stationId = obj.has("stationId") ? obj.getString("stationId") : null;
			zip = obj.has("zip") ? obj.getString("zip") : null;
			
			// optString gives an empty string, not null, when the key is missing. optBoolean gives
			// false.
			gmtOffset = obj.optString("gmtOffset");
			isDirty = obj.optBoolean("isDirty");
			
			// A separate try, so a bad date does not stop the forecast from being parsed.
			try {
				
				if(obj.has("lastUpdated")) {
					Object lastUpdatedJSON = obj.get("lastUpdated");
					// Accepts either a date string or epoch millis. toJSON writes a string when
					// lastUpdated is null, which takes this branch.
					if(lastUpdatedJSON instanceof String) {
						lastUpdated = DateTimeUtil.parseDateString((String)lastUpdatedJSON);
					} else {
						long millis = obj.getLong("lastUpdated");
						lastUpdated = new Date( millis );			
					}
				}
				
			} catch (Exception e) {
				ExceptionLogger.log("parse-issue", "true");
				ExceptionLogger.log(e);
			} 	
	
			JSONArray forecastJSON = obj.getJSONArray("forecast");
			forecast = new ArrayList<WeatherDay>();
			for (int i = 0; i < forecastJSON.length(); i++) {
				WeatherDay day = new WeatherDay(forecastJSON.getJSONObject(i));
				forecast.add(day);
			}
			
			// the hourly forecast is optional
			if(obj.has("hourlyForecast")) {
				JSONArray hourlyForecastJSON = obj.getJSONArray("hourlyForecast");
				hourlyForecast = new ArrayList<WeatherHour>();
				for (int i = 0; i < hourlyForecastJSON.length(); i++) {
					WeatherHour day = new WeatherHour(hourlyForecastJSON
							.getJSONObject(i));
					hourlyForecast.add(day);
				}
			}

		} catch (Exception e) {
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}

	}
	
	/**
	 * create a default location from this weather
	 * @return default location
	 */
	public WeatherLocation getDefaultLocation() {
		WeatherLocation loc = new WeatherLocation();
		loc.name = city;
		loc.state = state;
		loc.country = country;
		loc.latitude = ""+latitude; 
		loc.longitude = ""+longitude;
		try {
			// Locale.ENGLISH gives a dot separator. For example, 40.71284 becomes "40.713". If
			// formatting throws, the unrounded values set above remain.
			loc.latitude = String.format(Locale.ENGLISH, "%.3f",latitude).replaceAll(",", "."); 
			loc.longitude = String.format(Locale.ENGLISH, "%.3f",longitude).replaceAll(",", "."); 
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		loc.isDefault = true;
		return loc;
	}
	
	
	/**
	 * Peforms the toString as JSON
	 */
	@Override
	public String toString() {
		
		JSONObject jsonObj = toJSON();
		return jsonObj != null ? jsonObj.toString() : null;
	}
	
	
	/**
	 * Returns a json object
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject obj = new JSONObject();
	
		try {

			if (current != null)
				obj.put("current", current.toJSON());
			
			if (alert != null)
				obj.put("alert", alert.toJSON());
			
			obj.put("source", source);
			obj.put("latitude", latitude);
			obj.put("longitude", longitude);
			
			obj.put("city", city);
			obj.put("state", state);
			obj.put("country", country);
			obj.put("station", station);
			obj.put("stationId", stationId);
			obj.put("zip", zip);
			// Epoch millis, or an empty string when unset; the constructor accepts both forms.
			obj.put("lastUpdated", lastUpdated != null ? lastUpdated.getTime() : "");
			obj.put("gmtOffset", gmtOffset);
			obj.put("isDirty", isDirty);
			
			JSONArray dayArray = new JSONArray();
			// Null lists are written as empty arrays, so a parse of this output yields empty lists
			// rather than null.
			if( forecast != null )
				for (WeatherDay day : forecast)
					dayArray.put(day.toJSON());
			obj.put("forecast", dayArray); 
			
			JSONArray hourArray = new JSONArray();
			if( hourlyForecast != null )
				for (WeatherHour hour: hourlyForecast)
					hourArray.put(hour.toJSON());
			obj.put("hourlyForecast", hourArray); 
			
			return obj;
			
		} catch (Exception e) {
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}
		
		return obj;
	}

	/**
	 * Will return true if this is weather from accuweather
	 * @return
	 */
	public boolean isAccuweather() {
		return source == ACCUWEATHER;
	}
	
	/**
	 * Will return true if this is weather from weatherbug
	 * @return
	 */
	public boolean isWeatherBug() {
		return source == WEATHERBUG;
	}
	
	/**
	 * Will return true if this is weather from Weather Undergound
	 * @return
	 */
	public boolean isWunderGround() {
		return source == WEATHER_UNDERGROUND;
	}
	
	/**
	 * Will return true if this is weather from google
	 * @return
	 */
	public boolean isGoogle() {
		return source == GOOGLE;
	}
	
	/**
	 * Will return true if this is weather from OpenWeatherMap
	 * @return
	 */
	public boolean isOpenWeather() {
		return source == OPEN_WEATHER;
	}
	
	/**
	 * Will return a shorten service description if we can
	 * @return
	 */
	public String getAbbreviatedServiceName() {
		// Any other source, including -1, returns an empty string.
		if( isWeatherBug() ) {
			return WeatherSource.WeatherBug.getCode();
		}
		else if( isAccuweather() ) {
			return WeatherSource.AccuWeather.getCode();
		}
		else if( isWunderGround() ) {
			return WeatherSource.WUnderground.getCode();
		}
		else if( isOpenWeather() ) {
			return WeatherSource.OpenWeather.getCode();
		}
		return ""; 
	}
}
