/*
 * Holds a location's alert status (supported flag, count, link and update time) and converts it to
 * and from JSON under the same keys, so toJSON output can be read back by the JSON constructor.
 * isAlert combines the first three values into one answer.
 */
package dorrarix.weather.model;

import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class hodl the alert info
 */
public class WeatherAlert {
	
	/** Was the alert supported */
	public boolean supported = true;
	
	public int count = 0;
	public String url;
	public Date lastUpdated;
	
	/**
	 * Constructor
	 */
	public WeatherAlert() {
		
	}
	
	
	/**
	 * Constructor parsing json
	 * @param obj
	 */
	public WeatherAlert (JSONObject obj) {
		
		try {
	
			// A missing key keeps the field's default: supported true, count 0, url null.
			supported = obj.has("supported") ? obj.getBoolean("supported") : supported;
			count = obj.has("count") ? obj.getInt("count") : count;
			url = obj.has("url") ? obj.getString("url") : url;
			
			try {
				
				// A string date goes through DateTimeUtil, and a number is taken as epoch
				// milliseconds, which is how toJSON writes it. The inner catch keeps a bad date
				// from discarding the fields already read.
				if(obj.has("lastUpdated")) {
					Object lastUpdatedJSON = obj.get("lastUpdated");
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
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

	}
	
	
	/**
	 * toJSON
	 * @return
	 */
	public JSONObject toJSON() {

		JSONObject obj = new JSONObject();
		
		try {
			obj.put("supported", supported);
			obj.put("count", count);
			obj.put("url", url);
			obj.put("lastUpdated", lastUpdated != null ? lastUpdated.getTime() : "");
		} catch (JSONException e) {
			ExceptionLogger.log("weather-alert-parse-tostring-issue", "true");
			ExceptionLogger.log(e);
		}

		return obj;
	}
	
	
	/**
	 * Will check the counter and the supported flag and return true if alert data exists
	 * @return
	 */
	public boolean isAlert() {
		// Example: supported true, count 2 and url null gives false.
		return supported && count > 0 && url != null;
	}
}
