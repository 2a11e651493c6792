/*
 * Holds one day's or one observation's weather values from several providers and round-trips them
 * through JSON. Both JSON constructors call parse, and toJSON writes every field back under the
 * same key. Missing numbers are marked by the INVALID_* constants or -1 rather than null, so
 * readers must compare against those before showing a value. Missing strings stay null, and
 * org.json drops keys whose value is null, so those are absent from toJSON output.
 */
package dorrarix.weather.model;

import dorrarix.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds details about the day's weather, including a brief
 * description, code representing the weather condition, temperature high and
 * low, and some extra details about the weather.
 */
public class WeatherDay {
	
	/**
	 * These are marker values meaning no data; each field below starts at one of them, and parse
	 * keeps that marker when the field's key is missing.
	 */
	public static final int INVALID_PERCENT = 1000;
	public static final int INVALID_SPEED = 1000;
	public static final int INVALID_CODE = -1;
	public static final float INVALID_FCODE = -1.f;
	public static final float INVALID_TEMP = 1000.0f;
	public static final float INVALID_AMOUNT = 10000.0f;
	public static final long INVALID_TIMESTAMP = -1;
	
	/**
	 * dayOfMonth, windDegrees and cloudCover use -1 as their own no-data marker instead of a named
	 * constant.
	 */
	public int dayOfMonth = -1;
	public float temp = INVALID_TEMP;
	public float tempHigh = INVALID_TEMP;
	public float tempLow = INVALID_TEMP;
	public String description;
	public String dayOfWeek;
	/**
	 * dayIndex has no marker and stays 0 when its key is absent.
	 */
	public int dayIndex;
	public String longDescription;
	public String nightLongDescription;
	public int windSpeed = INVALID_SPEED;
	public int precipitationProbability = INVALID_PERCENT;
	public int humidity = INVALID_PERCENT;
	public float dewPoint = INVALID_TEMP;
	public float pressure = INVALID_TEMP;
	
	//field for the WeatherBug code used for weather icons
	public int wbConditionCode = INVALID_CODE;
	public String wbIcon;
	public float feelsLike = INVALID_TEMP;
	public float indoorTemp = INVALID_TEMP;
	
	//Accuweather fields - this class will accept a subset of accuweather and weatherbug
	public int awConditionCode = INVALID_CODE;
	public float realfeel = INVALID_TEMP; 
	public float realfeelHigh = INVALID_TEMP;
	public float realfeelLow = INVALID_TEMP;
	public int nightAwConditionCode = INVALID_CODE;
	public float nightTempHigh = INVALID_TEMP;
	public float nightTempLow = INVALID_TEMP;
	public String sunrise;
	public String sunset;
	public String nightDescription;
	public String windDirection;
	public String uvIndex;
	public float precipitation = INVALID_AMOUNT;
	public int windGusts = INVALID_SPEED;
	public int windDegrees = -1;
	/**
	 * visibility and ceiling share the -1 float marker.
	 */
	public float visibility = INVALID_FCODE;
	public float ceiling = INVALID_FCODE;
	public String obstructionsToVisibility;
	public int cloudCover = -1;
	public float windChillTemperature = INVALID_TEMP;
	
	//Weather obvservation
	public String observationTime;
	public String url;
	
	//Allergy fields
	public String airQuality;
	public String airQualityType;
	public String grass;
	public String mold;
	public String ragweed;
	public String tree;
	
	//Open WeatherMap data
	public String owIcon;
	
	/**
	 * Every constructor starts this at INVALID_TIMESTAMP.
	 */
	public long timestamp;
	
	public WeatherDay() {
		timestamp = INVALID_TIMESTAMP;
	} 
	
	/**
	 * Constructor taking JSON weather obj
	 * @param weatherStr
	 */
	public WeatherDay(String weatherStr) {
		timestamp = INVALID_TIMESTAMP;
		JSONObject obj = null;
		try {
			// A malformed string is logged together with its text, and parse is then skipped, so
			// every field keeps its default.
			obj = new JSONObject(weatherStr);
		} catch (JSONException e) {
			ExceptionLogger.log("json-issue", "true");
			ExceptionLogger.log("weatherStr", weatherStr);
			ExceptionLogger.log(e);
		}

		if (obj != null) {
			parse(obj);
		}
	}

	/**
	 * Parse from json
	 * @param obj
	 */
	public WeatherDay(JSONObject obj) {
		// A null obj makes parse throw on its first has call; the exception is logged and all
		// fields keep their defaults.
		timestamp = INVALID_TIMESTAMP;
		parse(obj);
	}

	/**
	 * Fills the fields of this object from json
	 * @param obj
	 */
	private void parse(JSONObject obj) {
		// Keys are read in a fixed order inside one try block. If a value has the wrong type, for
		// example "temp" holding non-numeric text, getDouble throws. The remaining keys are then
		// skipped and their fields keep their defaults.
		try {			
			// Numeric fields keep their current value when the key is missing, while string fields
			// are set to null instead.
			dayOfMonth = (obj.has("dayOfMonth")) ? obj.getInt("dayOfMonth") : dayOfMonth;
			temp = obj.has("temp") ? (float) obj.getDouble("temp") : temp;
			tempHigh = obj.has("tempHigh") ? (float) obj.getDouble("tempHigh") : tempHigh;
			tempLow = obj.has("tempLow") ? (float) obj.getDouble("tempLow") : tempLow;
			description = obj.has("description") ? obj.getString("description") : null;
			dayOfWeek = obj.has("dayOfWeek") ? obj.getString("dayOfWeek") : null;
			dayIndex = obj.has("dayIndex") ? obj.getInt("dayIndex") : dayIndex;
			longDescription = obj.has("longDescription") ? obj.getString("longDescription") : null;
			nightLongDescription = obj.has("nightLongDescription") ? obj.getString("nightLongDescription") : null;
			wbConditionCode = obj.has("wbConditionCode") ? obj.getInt("wbConditionCode") : wbConditionCode;
			wbIcon = obj.has("wbIcon") ? obj.getString("wbIcon") : null;
			awConditionCode = obj.has("awConditionCode") ? obj.getInt("awConditionCode") : awConditionCode;
			realfeel = obj.has("realfeel") ? (float) obj.getDouble("realfeel") : realfeel;
			realfeelHigh = obj.has("realfeelHigh") ? (float) obj.getDouble("realfeelHigh") : realfeelHigh;
			realfeelLow = obj.has("realfeelLow") ? (float) obj.getDouble("realfeelLow") : realfeelLow;
			nightAwConditionCode = obj.has("nightAwConditionCode") ? obj.getInt("nightAwConditionCode") : nightAwConditionCode;
			nightTempHigh = obj.has("nightTempHigh") ? (float) obj.getDouble("nightTempHigh") : nightTempHigh;
			nightTempLow = obj.has("nightTempLow") ? (float) obj.getDouble("nightTempLow") : nightTempLow;
			nightDescription = obj.has("nightDescription") ? obj.getString("nightDescription") : null;
			sunrise = obj.has("sunrise") ? obj.getString("sunrise") : null;
			sunset = obj.has("sunset") ? obj.getString("sunset") : null;
			// getInt truncates a decimal number, so a windSpeed of 12.7 becomes 12.
			windSpeed = obj.has("windSpeed") ? obj.getInt("windSpeed") : windSpeed;
			windDirection = obj.has("windDirection") ? obj.getString("windDirection") : null;
			uvIndex = obj.has("uvIndex") ? obj.getString("uvIndex") : null;
			precipitation = obj.has("precipitation") ? (float) obj.getDouble("precipitation") : precipitation;
			windGusts = obj.has("windGusts") ? obj.getInt("windGusts") : windGusts;
			observationTime = obj.has("observationTime") ? obj.getString("observationTime") : null;
			url = obj.has("url") ? obj.getString("url") : null;
			feelsLike = obj.has("feelsLike") ? (float) obj.getDouble("feelsLike") : feelsLike;
			indoorTemp = obj.has("indoorTemp") ? (float) obj.getDouble("indoorTemp") : indoorTemp;
			humidity = obj.has("humidity") ? obj.getInt("humidity") : humidity;
			dewPoint = obj.has("dewPoint") ? (float) obj.getDouble("dewPoint") : dewPoint;
			pressure = obj.has("pressure") ? (float) obj.getDouble("pressure") : pressure;
			precipitationProbability = obj.has("precipitationProbability") ? obj.getInt("precipitationProbability") : precipitationProbability;							
			windDegrees = obj.has("windDegrees") ? obj.getInt("windDegrees") : windDegrees;
			
			airQuality = obj.has("airQuality") ? obj.getString("airQuality") : null;
			airQualityType = obj.has("airQualityType") ? obj.getString("airQualityType") : null;
			grass = obj.has("grass") ? obj.getString("grass") : null;
			mold = obj.has("mold") ? obj.getString("mold") : null;
			ragweed = obj.has("ragweed") ? obj.getString("ragweed") : null;
			tree = obj.has("tree") ? obj.getString("tree") : null;
			visibility = obj.has("visibility") ? (float) obj.getDouble("visibility") : visibility;
			ceiling = obj.has("ceiling") ? (float) obj.getDouble("ceiling") : ceiling;
			// optString returns an empty string rather than null when the key is missing, unlike
			// the other text fields.
			obstructionsToVisibility = obj.optString("obstructionsToVisibility");
			cloudCover = obj.has("cloudCover") ? obj.getInt("cloudCover") : cloudCover;
			windChillTemperature = obj.has("windChillTemperature") ? (float) obj.getDouble("windChillTemperature") : windChillTemperature;
			
			owIcon = obj.has("owIcon") ? obj.getString("owIcon") : null;
			
			// Unlike the other numeric fields, a missing timestamp is reset to INVALID_TIMESTAMP
			// rather than keeping its earlier value.
			timestamp = obj.has("timestamp") ? obj.getLong("timestamp") : INVALID_TIMESTAMP;
			
		} catch (Exception e) {
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}

	}
	
	/**
	 * Builds a json string representation of this object 
	 * @return
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}
	
	
	/**
	 * Build a JSON obj
	 * @return
	 */
	public JSONObject toJSON() {
		// Every field is written, markers included, so parse reads back the same no-data values.
		JSONObject obj = new JSONObject();
		
		try {
			
			// org.json rejects NaN and infinite numbers with a JSONException. If one occurs, the
			// catch logs it and the object is returned holding only the keys put before that
			// point.
			obj.put("dayOfMonth", dayOfMonth);
			obj.put("temp", temp);
			obj.put("tempHigh", tempHigh);
			obj.put("tempLow", tempLow);
			// A null string removes the key instead of storing it, and parse turns the missing key
			// back into null.
			obj.put("description", description);
			obj.put("dayOfWeek", dayOfWeek);
			obj.put("dayIndex", dayIndex);
			obj.put("longDescription", longDescription);
			obj.put("nightLongDescription", nightLongDescription);
			obj.put("wbConditionCode", wbConditionCode);
			obj.put("wbIcon", wbIcon);
			obj.put("awConditionCode", awConditionCode);
			obj.put("realfeel", realfeel);
			obj.put("realfeelHigh", realfeelHigh); 
			obj.put("realfeelLow", realfeelLow);
			obj.put("nightAwConditionCode", nightAwConditionCode);
			obj.put("nightTempHigh", nightTempHigh);
			obj.put("nightTempLow", nightTempLow);
			obj.put("sunrise", sunrise);
			obj.put("sunset", sunset);
			obj.put("nightDescription", nightDescription);
			obj.put("windSpeed", windSpeed);
			obj.put("windDirection", windDirection);
			obj.put("uvIndex", uvIndex);
			obj.put("precipitation", precipitation);
			obj.put("windDegrees", windDegrees);
			obj.put("windGusts", windGusts);
			obj.put("observationTime", observationTime);
			obj.put("url", url);
			obj.put("feelsLike", feelsLike);
			obj.put("indoorTemp", indoorTemp);
			obj.put("humidity", humidity);
			obj.put("dewPoint", dewPoint);
			obj.put("pressure", pressure);
			obj.put("precipitationProbability", precipitationProbability);
			
			obj.put("airQuality", airQuality);
			obj.put("airQualityType", airQualityType);
			obj.put("grass", grass);
			obj.put("mold", mold);
			obj.put("ragweed", ragweed);
			obj.put("tree", tree);
			obj.put("visibility", visibility);				
			obj.put("ceiling", ceiling);
			// An empty obstructionsToVisibility is written as an empty string, so it stays empty
			// rather than null after a round trip.
			obj.put("obstructionsToVisibility", obstructionsToVisibility);
			obj.put("cloudCover", cloudCover);																	
			obj.put("windChillTemperature", windChillTemperature);
			
			obj.put("owIcon", owIcon);
			
			// Written last, so any failure above leaves the timestamp out of the output.
			obj.put("timestamp", timestamp);
			
		} catch (JSONException e) {
			ExceptionLogger.log("parse-issue", "true");
			ExceptionLogger.log(e);
		}
		
		// Returned even after a failure, so callers get an object, possibly a partial one.
		return obj;
	}
	
	
}
