/*
 * Turns a WeatherBug JSON feed into a Weather model. The constructor parses the text once, and
 * parse() then walks the weather node in a fixed order: location, current observation, daily
 * forecast (with hourly detail for the first two items), then alerts. Later steps rely on the
 * city, zip, station and timezone that earlier steps stored on the model. The helper getters turn
 * missing or JSON-null values into null or a sentinel and log the failure instead of aborting, and
 * getUrl builds the links attached to each day and hour. Observation sunrise and sunset times
 * decide whether icons switch to night codes and which half of the first forecast item is shown.
 */
package dorrarix.weather.weatherbug;

import android.content.Context;
import android.text.format.DateFormat;

import dorrarix.util.CompatibilityUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherAlert;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherHour;
import dorrarix.weather.wunderground.WUnderGroundTimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the WeatherBug feed and builds a Weather object.
 */
public class WeatherBugJSONParser {
    
    /**
     * Sentinel meaning "no value" for temperatures, dew point, pressure and feels-like, returned
     * by getFloat when the key is absent or JSON null; parse compares against it when merging
     * forecast highs and lows into the current day.
     */
    private static final float DEFAULT_TEMP = 1000.0f;
    /**
     * Sentinel wind speed used when the observation lacks windSpeed or it is JSON null.
     */
    private static final int DEFAULT_WINDSPEED = 1000;
    /**
     * Sentinel humidity used when the observation lacks humidity or it is JSON null.
     */
    private static final int DEFAULT_HUMIDITY = 1000;
    
    private Context mContext;
    private JSONObject json;
    private String mLanguage;
    /**
     * Coordinates supplied by the caller, not those in the feed; parse uses them for the timezone
     * lookup.
     */
    protected double mLatitude;
    protected double mLongitude;
    
    /**
     * Creates a new parser.
     * @param json Weather feed.
     * @param language User device language.
     * @throws JSONException
     */
    public WeatherBugJSONParser(Context context, String json, String language, 
    		double latitude, double longitude) throws JSONException {
        mContext = context;
        // Parsing happens here, so malformed text fails at construction with JSONException rather
        // than in parse().
        this.json = new JSONObject(json);
        mLanguage = language;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Parses the feed and builds a Weather model with current conditions,
     * forecast, hourly forecast and alerts.
     * @return Weather model for a given location.
     * @throws Exception if the feed has no weather node or is improperly formatted.
     */
    public Weather parse() throws Exception {
        WeatherDay current;
        Weather weather = new Weather();
        weather.current = new WeatherDay();
        weather.source = Weather.WEATHERBUG;
        // Only set inside the alert branch; the value parse returns lives on weather.alert.url.
        String alertUrl = null;
        
        if (json.has("weather")) {
        	JSONObject result = json.getJSONObject("weather");
            JSONObject location = null;        
            if (result.has("LocationData")) {
                // Any JSONException while reading the location is logged and swallowed, leaving
                // city, zip and the other location fields null.
                JSONObject loc = result.getJSONObject("LocationData");
                if (loc != null) {
                    try {
                        if (loc.has("location")) {
                            location = loc.getJSONObject("location");
                            weather.city = getString(location, "city");
                            weather.country = getString(location, "country");
                            weather.state = getString(location, "state");
                            weather.zip = getString(location, "zipCode");
                            
                            JSONObject coordinates = loc.getJSONObject("location");
                            // optDouble yields NaN when lat or lon is missing.
                            weather.latitude = coordinates.optDouble("lat");
                            weather.longitude = coordinates.optDouble("lon");
                        }
                    } catch (JSONException e) {
                        L.e("Problem getting location from WB JSON feed.");
                        ExceptionLogger.log(e);
                    }
                }
            }
            // The result is a timezone ID string despite the field name; isDayTime passes it to
            // TimeZone.getTimeZone and WeatherHour receives it too.
            weather.gmtOffset = new WUnderGroundTimeZone().getTimezoneId(mContext, "" + mLatitude, "" + mLongitude); 
            // These stay 0 when their keys fail to parse; the first forecast item treats any 0 as
            // unknown and falls back to the day forecast.
            long sunriseTime = 0;
            long sunsetTime = 0;  
            long observationTime = 0;    
            if (result.has("ObsData")) {
                JSONObject currenObj = result.getJSONObject("ObsData");
                weather.station = getString(currenObj, "stationName");
                weather.stationId = getString(currenObj, "stationId");
                weather.current.temp = 
                    getFloat(currenObj, "temperature", DEFAULT_TEMP);
                weather.current.tempHigh = 
                    getFloat(currenObj, "temperatureHigh", DEFAULT_TEMP);
                weather.current.description = getString(currenObj, "desc");
                weather.current.wbIcon = getIcon(currenObj, "icon");
                weather.current.wbConditionCode = getConditionCode(weather, weather.current.wbIcon);
                weather.current.windSpeed = 
                    getInt(currenObj, "windSpeed", DEFAULT_WINDSPEED);
                weather.current.windDirection = getString(currenObj, "windDirection");
                weather.current.humidity = 
                    getInt(currenObj, "humidity", DEFAULT_HUMIDITY);
                weather.current.dewPoint = 
                    getFloat(currenObj, "dewpoint", DEFAULT_TEMP);
                weather.current.pressure = 
                    getFloat(currenObj, "press", DEFAULT_TEMP);
                weather.current.feelsLike = 
                    getFloat(currenObj, "feelsLike", DEFAULT_TEMP);
                // Reads the percentage out of the description text, giving 0 unless it has the
                // "Chance ... Rain ... %" form; a later hourly pass for tomorrow may overwrite it.
                weather.current.precipitationProbability = 
                    getChanceOfRain(weather.current.description);                         

                try {
                	// Each time is read in its own try so one bad or missing field does not stop
                	// the others.
                	observationTime = currenObj.getLong("dateTime");
                    weather.current.observationTime = 
                        getDate(observationTime);
                } catch (Exception e) { 
                    ExceptionLogger.log(e); 
                }
                try {
                    sunriseTime = 
                    	currenObj.getLong("sunriseDateTime");
                    weather.current.sunrise = 
                        getDate(sunriseTime);                
                } catch (Exception e) { 
                    ExceptionLogger.log(e);
                }
                try {
                    sunsetTime = 
                    	currenObj.getLong("sunsetDateTime");
                    weather.current.sunset = 
                        getDate(sunsetTime);                   
                } catch (Exception e) { 
                    ExceptionLogger.log(e); 
                }
                // Runs after the condition code is set so a daytime code can be mapped to its
                // night counterpart; if sunrise or sunset failed to parse, the comparison uses
                // epoch 0.
                if (!isDayTime(sunriseTime, sunsetTime, weather.gmtOffset)) {
                    weather.current.wbConditionCode = getWeatherBugNightCode(
                            weather.current.wbConditionCode);
                } 
                // Section 1 selects the current-conditions page in getUrl.
                weather.current.url = getUrl(weather, 1);
            }

            if (result.has("ForecastData")) {
                JSONObject c = result.getJSONObject("ForecastData");
                if (c != null) {
                    if (c.has("forecastList")) {
                        JSONArray forecasts;
                        try {
                            // When forecastList exists but is not an array, the catch decides
                            // between a domain-specific exception and rethrowing.
                            forecasts = c.getJSONArray("forecastList");
                        } catch (JSONException j) {
                            // EmptyWeatherBugForecast is thrown when the location node is absent,
                            // when it has isUs true, when it has both state and zipCode, or when
                            // the country is "United States"; any other case rethrows the original
                            // JSONException.
                            if ((location != null 
                                    && (location == null 
                                        || location.has("isUs") && location.getBoolean("isUs")))
                                    || (location == null 
                                        || (location.has("state") && location.getString("state") != null
                                                && location.has("zipCode") 
                                                && location.getString("zipCode") != null))
                                    || "United States".equals(weather.country)) {
                                throw new EmptyWeatherBugForecast();
                            }
                            throw j;
                        }                    
                        // Only non-English requests treat an empty list as an error; in English an
                        // empty list just leaves weather.forecast null.
                        if (mLanguage != null && !mLanguage.equalsIgnoreCase("en")) {
                            if (forecasts != null && forecasts.length() == 0) {
                                throw new EmptyWeatherBugForecast();
                            }
                        }
                        
                        for (int i = 0; forecasts != null && i < forecasts.length(); i++) {
                            current = new WeatherDay();                        
                            JSONObject o = forecasts.getJSONObject(i);
                            if (o != null) {
                                long dateTime = o.getLong("dateTime");
                                // This date supplies the day name, the fallback day index and the
                                // past-date check below.
                                Date date = DateTimeUtil.toGMT(new Date(dateTime));
                            
                                // Store the day name.
                                String dayTitle = null;
                                if (o.has("dayTitle")) {
                                    dayTitle = o.getString("dayTitle");
                                }
                                String dayOfWeek;
                                boolean useDayForecast = false;
                                // A first forecast item dated before the observation
                                // time shows day or night weather depending on how
                                // close the observation is to sunrise and sunset.
                                boolean isFirstItem = (i == 0);
                                // For example, sunrise 06:00 and sunset 18:00 give a third of 4
                                // hours, so an observation between 02:00 and 14:00 picks the day
                                // half and any other time picks the night half.
                                if(isFirstItem && dateTime < observationTime) {
                                
                                    if(sunriseTime != 0 && sunsetTime != 0 && observationTime != 0) {
                                        long thirdOfDaylight = (sunsetTime - sunriseTime)/3;
                                        if((observationTime + thirdOfDaylight <= sunsetTime) && (observationTime >= sunriseTime - thirdOfDaylight)) {
                                            // is Day.
                                            useDayForecast = true;                             
                                        }
                                        else {
                                            useDayForecast = false;
                                        }
                                    }
                                    else {
                                        // Missing sunrise, sunset or observation time defaults to
                                        // the day half.
                                        useDayForecast = true;  
                                    }
                                }
                                else {
                                    // The feed's dayTitle wins; otherwise the full weekday name of
                                    // the date is used.
                                    dayOfWeek = dayTitle != null ? dayTitle : DateFormat.format("EEEE", date).toString();
                                    useDayForecast = true;
                                    current.dayOfWeek = dayOfWeek;
                                }

                                // Fall back to the day of week of the date.
                                current.dayIndex = dayTitle != null ? WeatherUtil.getIndexOfDayFromDayString(dayTitle) : date.getDay();
                                if (current.dayIndex < 0) {
                                    current.dayIndex = date.getDay();
                                }
                                
                                // The first value is considered "today".
                                if (isFirstItem) {
                                    // Whichever prediction is present overrides the time-based
                                    // choice; when both or neither exist, the earlier choice
                                    // stands.
                                    String dayPrediction = getString(o, "dayPred");
                                    String nightPrediction = getString(o, "nightPred");
                                    if (dayPrediction == null && nightPrediction != null) {
                                        useDayForecast = false;
                                    }
                                    else if (dayPrediction != null && nightPrediction == null) {
                                        useDayForecast = true;
                                    }
                                    
                                    if (useDayForecast) {
                                        current.dayOfWeek = "today";                                        
                                    }
                                    else {
                                        current.dayOfWeek = "tonight";                                        
                                    }
                                } 
                                
                                // Text describing the weather.
                                if (useDayForecast) {
                                    current.description = getString(o, "dayDesc");
                                    current.longDescription = getString(o, "dayPred");
                                    current.wbIcon = getIcon(o, "dayIcon");
                                    current.wbConditionCode = getConditionCode(weather, current.wbIcon);
                                }
                                else {
                                    // Store the night weather for today.
                                    current.description = getString(o, "nightDesc");
                                    current.longDescription = getString(o, "nightPred");
                                    current.wbIcon = getIcon(o, "nightIcon");
                                    current.wbConditionCode = getConditionCode(weather, current.wbIcon);
                                }
                                // Section 3 selects the detailed forecast page in getUrl.
                                current.url = getUrl(weather, 3);
                                
                                try {
                                    String s = getString(o, "high");
                                    if (s != null) {
                                        // Integer.parseInt rejects decimals such as "72.5"; the
                                        // exception is logged and the field keeps its previous
                                        // value.
                                        current.tempHigh = Integer.parseInt(s);
                                    }
                                } catch (Exception e) { 
                                    ExceptionLogger.log(e);
                                }
                                
                                try {
                                    String s = getString(o, "low");
                                    if (s != null) {
                                        current.tempLow = Integer.parseInt(s);
                                    }
                                } catch (Exception e) { 
                                    ExceptionLogger.log(e); 
                                }                            
                                
                                if (weather.forecast == null) {
                                    weather.forecast = new ArrayList<WeatherDay>();
                                }
                                   
                                // Update the present weather from the first forecast item to get
                                // today's description and high/low temperature.
                                if(weather.forecast.size() == 0 && weather.current != null) {
                                	weather.current.longDescription = current.longDescription;
                                	// For example, a current high of 1000 (unset) becomes the
                                	// forecast's 75, a current 72 also becomes 75, and a current
                                	// 78 stays 78; lows follow the same rule with the smaller
                                	// value kept.
                                	if(weather.current.tempHigh == DEFAULT_TEMP || (current.tempHigh != DEFAULT_TEMP 
                                				&& current.tempHigh > weather.current.tempHigh)) {
                                		weather.current.tempHigh = current.tempHigh;
                                	}
                                    if(weather.current.tempLow == DEFAULT_TEMP || (current.tempLow != DEFAULT_TEMP 
                                            && current.tempLow < weather.current.tempLow)) {
                                            weather.current.tempLow = current.tempLow;
                                        }

                                }
                                
                                // Items dated in the past are dropped from the forecast but have
                                // still updated the current day above.
                                if (!DateTimeUtil.isDateBefore(date)) {
                                    weather.forecast.add(current);
                                
                                    // Get hourly forecast data if this is today/tomorrow.
                                    int wPC = 0;
                                    int prevWPC = 0;
                                    // Only the first two forecast items contribute hourly data,
                                    // and both append to the same hourlyForecast list in feed
                                    // order.
                                    if (i < 2) {
                                        if (o.has("hourly") && (!o.isNull("hourly"))) {
                                            JSONArray hours = o.getJSONArray("hourly");
                                            if (hours != null) {
                                                for (int j = 0; j < hours.length(); j++) {
                                                    JSONObject hObj = hours.getJSONObject(j);
                                                    if (hObj != null) {
                                                        WeatherHour h = new WeatherHour(
                                                                WeatherSource.WeatherBug,
                                                                hObj,
                                                                weather.gmtOffset);
                                                        if (weather.hourlyForecast == null) {
                                                            weather.hourlyForecast = new ArrayList<WeatherHour>();
                                                        }
                                                        // Highest chance of precipitation over the first 8 hours.
                                                        if (j < 8) {
                                                            wPC = hObj.optInt("chancePrecip");
                                                            if (prevWPC > wPC) {
                                                                wPC = prevWPC;
                                                            }
                                                            prevWPC = wPC;
                                                        }   
                                                        // Section 4 selects the hourly page in getUrl.
                                                        h.url = getUrl(weather, 4);
                                                        weather.hourlyForecast.add(h);
                                                    }
                                                }
                                                // The maximum lands on the day item even when it is
                                                // 0.
                                                current.precipitationProbability = wPC;
                                                // Tomorrow.
                                                if (i == 1) {
                                                    // A non-zero maximum for the second item replaces
                                                    // the observation-derived chance of rain on the
                                                    // current day.
                                                    if (wPC > 0) {
                                                        weather.current.precipitationProbability =
                                                            current.precipitationProbability;
                                                    }
                                                }  
                                            }
                                        }
                                    }                                
                                }
                            }
                        }    
                    }
                }
            }

            // Weather alerts.
            if (result.has("AlertData")) {
                JSONObject alertObj = result.getJSONObject("AlertData");
                if (weather.alert == null) {
                    weather.alert = new WeatherAlert();                    
                }
                weather.alert.lastUpdated = new Date();
                // A missing supportsAlerts key counts as unsupported.
                weather.alert.supported = (alertObj.has("supportsAlerts") ? 
                        alertObj.getBoolean("supportsAlerts") : false);
                weather.alert.count = 
                    (alertObj.has("alertCount") ? getInt(alertObj, "alertCount", 0) : 0);
                // The alert link is built from the zip when there is one, otherwise from the
                // station ID; with neither, the url stays unset.
                if (weather.zip != null && !"".equals(weather.zip)) {
                    alertUrl = "http://m.weatherbug.com/Location/SearchResults?sectionid=9&search_text=" 
                        + weather.zip + "&cid=34";
                    weather.alert.url = alertUrl;
                }
                else {
                    if (weather.stationId != null) {
                        alertUrl = "http://weather.weatherbug.com/common/jump.aspx?"
                                + "stat=" 
                                + weather.stationId
                                + "&nav_section=43&Zcode=Z6825";
                        weather.alert.url = alertUrl;   
                    }
                }
            } 
        } else {
            // Reached only when the top-level weather node is missing.
            throw new Exception("No node in feed.");
        }
        return weather;
    }
    
    /**
     * Example: "Chance of Rain :  90 %" takes the text between the last ':' before '%' and the
     * '%', trims it to "90" and returns 90. Any parse failure is logged and 0 is returned.
     */
    protected int getChanceOfRain(String desc) {
        int rain = 0;
        try {
            // "Chance of Rain :  90 %"
            if (desc != null) {
                L.d("desc :%s", desc);
                if (desc.contains("%") 
                        && desc.contains("Chance") 
                        && desc.contains("Rain")) {
                    int startIndex = desc.indexOf("%");
                    String sRain = desc.substring(desc.lastIndexOf(":", startIndex) + 1, startIndex).trim();
                    L.d("rain :%s", sRain);
                    rain = Integer.parseInt(sRain);
                }
            }
            
        } catch (Exception e) {            
            L.e();
        }
        
        return rain;
    }
    
    /**
     * On tablets with both state and city, builds a full-site URL from state and city, using a
     * different path for section 1 than for other sections. Otherwise builds a mobile search URL
     * whose search text is the zip, else "city%2Ccountry", else a code derived from the station
     * name.
     */
    public String getUrl(Weather weather, int section) {
        String url = null; 
        
        // Full site on tablets
        if (CompatibilityUtil.isTablet(mContext) && 
                weather.state != null && !"".equals(weather.state) &&
                weather.city != null && !"".equals(weather.city)) {

            String urlFormat;
            if(section == 1) {
                urlFormat = "http://weather.weatherbug.com/" + "%s/%s-weather.html";
            }
            else {
                urlFormat = "http://weather.weatherbug.com/" + "%s/%s-weather/local-forecast/detailed-forecast.html";
            }
            url = String.format(urlFormat,
                    weather.state,
                    weather.city);
            // The zip, when present, is added as a query parameter after the state/city path.
            if (weather.zip != null && !"".equals(weather.zip)) {            	
                url += "?zcode=" + weather.zip + "&cid=34"; 
            }
            else {
            	url += "?cid=34";
            }
        }
        // Mobile API
        else {                
            if (weather.zip != null && !"".equals(weather.zip)) {
                url = 
                    "http://m.weatherbug.com/" 
                    + "Location/SearchResults?sectionid="
                    + section
                    + "&search_text=" 
                    + weather.zip
                    + "&cid=34";
            }
            else if (weather.city != null && !"".equals(weather.city)) {
                // %2C is the percent-encoded comma between city and country.
                String encodedLocation = 
                    weather.city 
                    + "%2C" 
                    + weather.country;
                url = 
                    "http://m.weatherbug.com/" 
                    + "Location/SearchResults?sectionid="
                    + section
                    + "&search_text=" 
                    + encodedLocation
                    + "&cid=34";
            }
            else {
                // Last resort when there is neither zip nor city; the station name must already be
                // set on the weather.
                String stationCode = WeatherUtil.getCity(mContext, weather.station, true);
                url = 
                    "http://m.weatherbug.com/" 
                    + "Location/SearchResults?sectionid="
                    + section
                    + "&search_text=" 
                    + stationCode
                    + "&cid=34";                
            }
        }

        return url;        
    }    
    
    /**
     * getString throws JSONException when the key is missing, so the caller's parse fails; the
     * literal text "null" yields null, and anything else gets ".gif" appended.
     */
    protected String getIcon(JSONObject o, String name) throws JSONException {
        String icon = o.getString(name);
        String wbIcon = null;
        if (icon != null && !"null".equals(icon)) {
            wbIcon = icon + ".gif";            
        }
        return wbIcon;
    }
    
    /**
     * Example: "cond007.gif" gives the digits between the "cond" prefix and the last '.', here
     * "007", so it returns 7. A null icon or unparsable digits log the weather JSON and the
     * exception and return 0.
     */
    protected int getConditionCode(Weather weather, String wbIcon) {
        int c = 0;
        try {
            if (wbIcon == null || "null".equals(wbIcon)) {
                throw new IconIsNull();
            }
            // A fromIndex of 0 makes lastIndexOf match "cond" only at the very start of the
            // string.
            int startindex = wbIcon.lastIndexOf("cond", 0);
            int endindex = wbIcon.lastIndexOf(".");
            c = Integer.parseInt(wbIcon.substring(startindex + 4, endindex));
        } catch (Exception e) { 
            if (weather != null) {
                ExceptionLogger.log("weather", weather.toJSON().toString());
            }
            ExceptionLogger.log(e); 
        }
        return c; 
    }
    
    /**
     * Thrown inside getConditionCode and caught there, so it never reaches callers.
     */
    public class IconIsNull extends Exception {}
    
    /**
     * Lets callers tell an empty or malformed forecast list apart from other parse failures.
     */
    public class EmptyWeatherBugForecast extends Exception {}    
    
    /**
     * @param sunrise Time sunrise occurs.
     * @param sunset Time sunset occurs.
     * @param tz Specified timezone.
     * @return True if during daylight hours, false if 
     * during night-time hours.
     */
    protected boolean isDayTime(long sunrise, long sunset, String tz) {
    	// Only the hour and minute of sunrise and sunset are compared, so the dates themselves are
    	// ignored.
    	int sunriseHour = 
    		DateTimeUtil.toGMT(new Date(sunrise)).getHours();
    	int sunriseMinute = 
    		DateTimeUtil.toGMT(new Date(sunrise)).getMinutes();    	
    	int sunsetHour = 
    		DateTimeUtil.toGMT(new Date(sunset)).getHours();
    	int sunsetMinute = 
    		DateTimeUtil.toGMT(new Date(sunset)).getMinutes();
        
    	// The device clock's local time is the default; a non-empty tz replaces it with the
    	// current hour and minute in that timezone.
    	int now = 
    	    new Date(System.currentTimeMillis()).getHours();
        int nowMin = 
            new Date(System.currentTimeMillis()).getMinutes();
        if (tz != null && tz.length() > 0) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            TimeZone timezone = TimeZone.getTimeZone(tz);
            cal.setTimeZone(timezone);
            now = cal.get(Calendar.HOUR_OF_DAY);
            nowMin = cal.get(Calendar.MINUTE);
        }

    	// Example with sunrise 06:30 and sunset 19:45: 19:30 is day, 19:45 and later is night,
    	// 06:30 is night (the minute must be strictly after), 06:31 is day, and any time before
    	// 06:00 reaches the final return false.
    	if (now >= sunsetHour) {
    		if (now == sunsetHour) {
    			if (nowMin < sunsetMinute) {
    				return true;
    			}
    			else {
    				return false;
    			}
    		}
    		return false;
    	}
    	else {
            if (now > sunriseHour) {
                return true;
            }
            
            if (now == sunriseHour) {
                if (nowMin > sunriseMinute) {
                    return true;
                }
                else {
                	return false;
                }
            }
        }
    	
    	return false;
    }
    
    /**
     * Formats the time as hour and minute with an AM/PM suffix based on the 24-hour value; for
     * example, 14:05 becomes "2:05 PM" and 00:15 becomes "12:15 AM".
     */
    protected String getDate(long date) {
        Date d = DateTimeUtil.toGMT(new Date(date));
        int hour = d.getHours();
        boolean isAM = (hour < 12);             
                
        String s = new StringBuilder().append(DateFormat.format("h:mm", d)).toString();
        
        return isAM ? s + " AM" : s + " PM";
    }         
    
    /**
     * A missing key makes json.get throw, which is logged and returns the default; a JSON null
     * value stringifies to "null" and also returns the default.
     */
    protected float getFloat(JSONObject json, String key, float dfault) {
        float f = dfault;
        if (json != null) {
            try {
                if ((json.get(key) != null) 
                    && (!(json.get(key).toString().equals("null")))) {
                    f = (float)json.getDouble(key);
                } 
            } catch (Exception e) { ExceptionLogger.log(e); }       
        }
        return f;
    } 
     
    /**
     * Same rules as getFloat: a missing key, a JSON null value or a non-numeric value leaves the
     * default.
     */
    protected int getInt(JSONObject json, String key, int dfault) {
        int i = dfault;
        if (json != null) {
            try {
                if (json.get(key) != null 
                    && (!(json.get(key).toString().equals("null")))) {
                    i = json.getInt(key);
                }
            } catch (Exception e) { ExceptionLogger.log(e); }
        }
        return i;
    } 
    
    /**
     * Returns null for a null object or a missing key (logged). Otherwise returns the string value
     * of the key.
     */
    protected String getString(JSONObject json, String key) {   
        String s = null;
        if (json != null) {
            try {
                s = json.getString(key);
            } catch (Exception e) { 
                ExceptionLogger.log(e);
                return null; 
            }
            if (s == "null") { s = null; }
        }
        return s;
    }
    
    /**
     * Swaps out weather bug day codes for weather bug night codes.
     * @param code: incoming weather code.
     * @return outgoing night code, if translation exists, otherwise the incoming code.
     */
    protected int getWeatherBugNightCode(int code) {
        // Looks the code up in a 181-slot table; empty slots hold 0, so codes without a night
        // mapping come back unchanged. A code below 0 or above 180 throws
        // ArrayIndexOutOfBoundsException out of parse.
        int outgoing = 0;
        
        int[] nightCodes = new int[181];
        //sunny
        nightCodes[0] = 17;
        // mostlysunny
        nightCodes[7] = 17;
        // mostly clear
        nightCodes[10] = 17;
        // partly cloudy
        nightCodes[37] = 17;
        // showers in the vicinity
        nightCodes[76] = 17;
        nightCodes[77] = 17;
        // cloudy with showers
        nightCodes[26] = 70;
        // light rain/thunderstorm
        nightCodes[67] = 70;
        // thunderstorm
        nightCodes[3] = 16;
        // thunderstorm
        nightCodes[4] = 71;
        // scattered thunderstorms
        nightCodes[66] = 71;
        // snow
        nightCodes[23] = 33;
        // flurries
        nightCodes[24] = 34;
        // scattered flurries
        nightCodes[68] = 34;
        
        // Further night mappings without labels; several day codes share each target value.
        nightCodes[41] = 162;
        nightCodes[42] = 162;
        nightCodes[143] = 162;
        nightCodes[52] = 177;
        nightCodes[38] = 177;
        nightCodes[108] = 177;
        nightCodes[109] = 177;
        nightCodes[110] = 177;
        nightCodes[148] = 177;
        nightCodes[6] = 178;
        nightCodes[53] = 179;
        nightCodes[93] = 179;
        nightCodes[94] = 179;
        nightCodes[95] = 179;
        nightCodes[105] = 179;
        nightCodes[106] = 179;
        nightCodes[107] = 179;        
        nightCodes[147] = 179;        
        nightCodes[39] = 180;
        nightCodes[84] = 180;
        nightCodes[85] = 180;
        nightCodes[86] = 180;
        nightCodes[40] = 180;
        nightCodes[43] = 180;
        nightCodes[44] = 180;
        nightCodes[111] = 180;
        nightCodes[112] = 180;
        nightCodes[113] = 180;
        nightCodes[149] = 180;
        
        outgoing = nightCodes[code];
        
        // A 0 slot means no mapping. Slot 0 itself maps to 17, so a code of 0 returned by a failed
        // getConditionCode becomes 17 at night.
        if (outgoing <= 0) {
            outgoing = code;
        }
        return outgoing;
    } 
}
