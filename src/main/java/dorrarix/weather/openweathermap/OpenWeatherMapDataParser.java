/*
 * Turns OpenWeatherMap JSON responses into Weather and WeatherLocation model objects, converting
 * Kelvin temperatures to Celsius or Fahrenheit according to the preference read once in the
 * constructor. parseWeather builds a new Weather with current conditions and stores the location's
 * time zone ID in gmtOffset. parseForecast and parseHour fill the daily and hourly lists of a
 * Weather passed to them and read its gmtOffset, so the object from parseWeather is the one to
 * hand them. parseHour follows each entry with two hourly entries and stops once entries span 35
 * hours. parseLocation picks the first listed place whose name matches a given name.
 */
package dorrarix.weather.openweathermap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import dorrarix.util.CompatibilityUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherHour;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses {@link dorrarix.weather.model.Weather} data from OpenWeatherMap's responses.
 */
public class OpenWeatherMapDataParser {
	/**
	 * Offset between Kelvin and Celsius, subtracted from every raw temperature the API returns.
	 */
	public static final float KELVIN = (float) 273.15;
	protected WeatherLocation mLocation;
	protected Context mCtx;
	/**
	 * Set from WeatherPrefsUtil in the constructor. It selects the output unit in
	 * convertTemperature and getTempDiffBetweenHour, and is passed to each WeatherHour built by
	 * parseHour.
	 */
	protected boolean mUseFahrenheit = true;
	/**
	 * The value is in seconds: 2100 * 60 = 126000 s = 35 h. It is compared with
	 * differences of WeatherHour.dateTime, which is also in seconds.
	 */
	public static final long SECONDS_35_HOURS = 2100 * 60; // 35 hours in seconds
	
	/** Create a {@link OpenWeatherMapDataParser} object with given {@link Context}
	 * 
	 * @param ctx
	 * @param location 
	 * @throws JSONException 
	 */
	public OpenWeatherMapDataParser(Context ctx, WeatherLocation location) throws JSONException{
		this.mCtx = ctx;
		mUseFahrenheit = WeatherPrefsUtil.useFahrenheit();
		mLocation = location;
	}
	
	/**
	 * Parses {@link Weather} data from the response of an OpenWeatherMap API
	 * call for the current or specific date
	 * 
	 * @param response
	 * @return
	 */
	public Weather parseWeather(String response) {
		Weather weather = new Weather();
		weather.current = new WeatherDay();
		weather.source = Weather.OPEN_WEATHER;
		
		// Every exception below is logged and swallowed, so callers get a partly filled Weather
		// rather than null or an exception.
		try {
			JSONObject json = null;
			// Set before the JSON is read, so it is present even for invalid input. It holds a
			// time zone ID, not a numeric offset.
			weather.gmtOffset = getGmtOffset(mLocation);
			boolean isDay = true;

			json = new JSONObject(response);

			if (json.has("sys")) {
				JSONObject objectSys = json.getJSONObject("sys");
				long sunriseSeconds = objectSys.getLong("sunrise");
				weather.current.sunrise = DateTimeUtil.getTimeString(getCalendar(sunriseSeconds, mLocation), true);
				long sunsetSeconds = objectSys.getLong("sunset");
				weather.current.sunset = DateTimeUtil.getTimeString(getCalendar(sunsetSeconds, mLocation), true);
				// isDay stays true when "sys" is absent, so the icon then gets no night suffix.
				isDay = isDayTime(getCalendar(sunriseSeconds, mLocation), getCalendar(sunsetSeconds, mLocation),
						weather.gmtOffset);
			}

			if (json.has("weather")) {
				JSONArray jsonweatherArr = json.getJSONArray("weather");
				// Each element overwrites the fields set by the one before, so the last entry of
				// the "weather" array wins.
				for (int index = 0; index < jsonweatherArr.length(); index++) {
					JSONObject weathObj = jsonweatherArr.getJSONObject(index);
					weather.current.description = weathObj.getString("main");
					weather.current.longDescription = weathObj.getString("description");
					weather.current.owIcon = weathObj.getString("id");
					// At night an "n" is appended to the condition id, e.g. "800" becomes "800n".
					weather.current.owIcon = isDay ? weather.current.owIcon : weather.current.owIcon + "n";
				}
			}

			if (json.has("main")) {
				JSONObject objectMain = json.getJSONObject("main");
				// optDouble yields NaN for a missing key, and NaN survives the conversion. optInt
				// yields 0 for a missing humidity or pressure.
				weather.current.temp = convertTemperature((float) objectMain.optDouble("temp"));
				weather.current.tempLow = convertTemperature((float) objectMain.optDouble("temp_min"));
				weather.current.tempHigh = convertTemperature((float) objectMain.optDouble("temp_max"));
				weather.current.humidity = objectMain.optInt("humidity");
				weather.current.pressure = objectMain.optInt("pressure");
			}

			if (json.has("wind")) {
				JSONObject objectWind = json.getJSONObject("wind");
				// Same m/s to mph conversion as in parseForecast but with factor 2.236: 5 m/s
				// gives 11.18, stored as 11.
				weather.current.windSpeed = Math.round((float) (objectWind.optDouble("speed") * 2.236));
				if (objectWind.has("gust")) {
					// windGusts keeps its default when "gust" is absent.
					weather.current.windGusts = Math.round((float) (objectWind.optDouble("gust") * 2.236));
				}
				weather.current.windDegrees = objectWind.optInt("deg");
				weather.current.windDirection = Util.getDirection(weather.current.windDegrees);
			}

			if (json.has("dt")) {
				weather.current.timestamp = json.optLong("dt");
			}

			if (json.has("id")) {
				// On tablets getUrl swaps the mobile host prefix for the www one.
				weather.current.url = getUrl(mCtx,
						"http://m.openweathermap.org/city/" + json.getString("id"));
			}
			if(json.has("clouds")){
				JSONObject objectClouds = json.getJSONObject("clouds");
				weather.current.cloudCover = objectClouds.optInt("all");
			}

		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		
		return weather;
	}
	
	/**
	 * Parses {@link Weather} data from the response of an OpenWeatherMap API
	 * call for forecast data
	 * 
	 * @param response
	 * @param weather
	 *            The Weather object created from the response to the "today"
	 *            api call
	 * @return
	 */
	@SuppressLint("InlinedApi")
	public Weather parseForecast(String response, Weather weather) {

		// Mutates and returns the Weather passed in. A null weather throws here, outside the try
		// block, so the exception reaches the caller.
		weather.source = Weather.OPEN_WEATHER;

		try {
			JSONObject json = null;
			JSONObject cityObject = null;
			long cityId = -1;

			json = new JSONObject(response);
			if (json.has("city")) {
				cityObject = json.getJSONObject("city");

				weather.city = cityObject.getString("name");
				weather.country = cityObject.getString("country");
				// cityId stays -1 when "city" is missing, which suppresses the per-day URLs below.
				cityId = cityObject.getLong("id");
				if (cityObject.has("coord")) {
					JSONObject coordObject = cityObject.getJSONObject("coord");
					weather.latitude = coordObject.getDouble("lat");
					weather.longitude = coordObject.getDouble("lon");
				}
			}

			if (json.has("list")) {
				JSONArray listArray = json.getJSONArray("list");

				// The forecast list is replaced, not appended to, on each call whose response has
				// "list".
				weather.forecast = new ArrayList<WeatherDay>();

				for (int i = 0; i < listArray.length(); i++) {
					JSONObject dayObject = listArray.getJSONObject(i);
					WeatherDay weatherDay = new WeatherDay();
					Date date = null;

					if (dayObject.has("dt")) {
						// Convert date
						Calendar calendar = Calendar.getInstance();
						// "dt" is Unix seconds. Here timestamp is stored in milliseconds, while
						// parseWeather keeps current.timestamp in seconds.
						date = new Date(dayObject.getLong("dt") * 1000);
						weatherDay.timestamp = date.getTime();
						
						calendar.setTimeInMillis(dayObject.getLong("dt") * 1000);
						// Setting the zone after the instant keeps the instant and recomputes the
						// day fields in the location's zone.
						calendar.setTimeZone(TimeZone.getTimeZone(weather.gmtOffset));
						
						weatherDay.dayOfWeek = calendar.getDisplayName(
								Calendar.DAY_OF_WEEK, Calendar.SHORT,
								Locale.getDefault());
						weatherDay.dayOfMonth = calendar
								.get(Calendar.DAY_OF_MONTH);
						// DAY_OF_WEEK runs from 1 (Sunday) to 7, so dayIndex runs from 0 to 6.
						weatherDay.dayIndex = calendar
								.get(Calendar.DAY_OF_WEEK) - 1;
					}

					if (dayObject.has("temp")) {
						// Temp
						JSONObject tempObj = dayObject.getJSONObject("temp");
						// These use getDouble, so a missing "day", "max" or "min" throws. That
						// ends the whole loop via the catch, and the days already added are kept.
						weatherDay.temp = convertTemperature((float) tempObj
								.getDouble("day"));
						weatherDay.tempHigh = convertTemperature((float) tempObj
								.getDouble("max"));
						weatherDay.tempLow = convertTemperature((float) tempObj
								.getDouble("min"));
					}

					if (dayObject.has("pressure")) {
						weatherDay.pressure = dayObject.getLong("pressure");
					}

					if (dayObject.has("humidity")) {
						weatherDay.humidity = dayObject.getInt("humidity");
					}

					if (dayObject.has("speed")) {
						// Converts m/s to mph and rounds, e.g. 4.6 m/s gives 10.29, which rounds
						// to 10.
						weatherDay.windSpeed = Math.round((float) (dayObject.getDouble("speed") * 2.237));
					}

					if (dayObject.has("deg")) {
						weatherDay.windDegrees = dayObject.getInt("deg");
					}

					if (dayObject.has("clouds")) {
						weatherDay.cloudCover = dayObject.getInt("clouds");
					}

					if (dayObject.has("rain")) {
						weatherDay.precipitation = (float) dayObject.getDouble("rain");
					}

					if (dayObject.has("weather")) {
						JSONArray weatherArray = dayObject
								.getJSONArray("weather");
						// Only the first condition is used, unlike parseWeather, which keeps the
						// last; no night suffix is added.
						JSONObject conditions = weatherArray.getJSONObject(0);
						weatherDay.description = conditions.getString("description");
						weatherDay.owIcon = conditions.getString("id");
					}

					if (cityId > 0) {
						// Generate URL for day link
						weatherDay.url = "http://openweathermap.org/city/" + cityId + "#daily_chart";
					}
					// Entries that DateTimeUtil.isDateBefore reports as past are parsed but not
					// added.
					if(!DateTimeUtil.isDateBefore(date)) {
						weather.forecast.add(weatherDay);
					}
				}
			}

		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		return weather;
	}
	
	/**
	 * Parses {@link WeatherLocation} data from the response of an OpenWeatherMap Location Query API
	 * call and match it with given location name
	 * 
	 * @param response
	 * @param locationName
	 * @return
	 * @throws JSONException
	 */
	public WeatherLocation parseLocation(Context ctx, String response, String locationName)
			throws JSONException {
		// Invalid top-level JSON throws to the caller. Failures inside the list are logged, and
		// the method then returns null.
		JSONObject object = new JSONObject(response);
		WeatherLocation weatherLocation = null;

		if (object.has("list") && !object.isNull("list")) {
			try {
				JSONArray jsonArray = object.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {
					WeatherLocation location = new WeatherLocation();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					// optString gives "" for a missing name, so the comparison below still runs.
					location.name = jsonObject.optString("name");
					location.cityId = jsonObject.optString("id");

					if (jsonObject.has("sys")) {
						JSONObject sys = jsonObject.getJSONObject("sys");
						location.countryCode = sys.optString("country");
					}

					if (jsonObject.has("coord")) {
						JSONObject coord = jsonObject.getJSONObject("coord");
						// Coordinates are kept as strings, and a missing value becomes "NaN".
						location.latitude = coord.optDouble("lat") + "";
						location.longitude = coord.optDouble("lon") + "";
					}

					// The first case-insensitive name match wins, and country is not compared. The
					// method returns null when nothing matches.
					if (location.name.equalsIgnoreCase(locationName)) {
						weatherLocation = new WeatherLocation();
						weatherLocation = location;
						break;
					}
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
		return weatherLocation;
	}
	
	/**
	 * Falls back to the device's default zone ID when the location or its offset is null.
	 */
	public String getGmtOffset(WeatherLocation location) {
		if (location != null && location.getGMTOffset() != null) {
			return location.getGMTOffset();
		} else {
			return TimeZone.getDefault().getID();
		}
	}

	/**
	 * Converts Unix seconds to a Calendar in the location's zone, e.g. 1000 s becomes 1,000,000
	 * ms.
	 */
	public Calendar getCalendar(long unixSeconds, WeatherLocation location) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(unixSeconds * 1000));
		calendar.setTimeZone(TimeZone.getTimeZone(getGmtOffset(location)));

		return calendar;
	}
	
	/**
	 * Parse Weather hour response of an OpenWeatherMap API
	 * call for forecast data
	 * 
	 * @param response
	 * @param weather
	 *            The Weather object created from the response.
	 * @return
	 * @throws JSONException 
	 */
	public Weather parseHour(String response, Weather weather) throws JSONException {
		JSONObject object = new JSONObject(response);
		// 0 means no entry has been read yet; the first entry's dateTime becomes the base for the
		// 35-hour span.
		long lastUpdate = 0l;

		if (object.has("list")) {
			JSONArray jsonArray = object.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// WeatherHour reads its own JSON entry, using the zone and the unit flag.
				WeatherHour weatherHour = new WeatherHour(WeatherSource.OpenWeather, jsonObject,
						weather.gmtOffset, mUseFahrenheit);
				if (weather.hourlyForecast == null) {
					weather.hourlyForecast = new ArrayList<WeatherHour>();
				}
				weather.hourlyForecast.add(weatherHour);
				
				if(lastUpdate == 0l){
					lastUpdate = weatherHour.dateTime;
				} else {
					long nextDayTime = weatherHour.dateTime - lastUpdate;
					// The entry is added before this check. With entries 3 h apart, the one 36 h
					// after the first (129600 ≥ 126000 s) is kept, then the loop stops without
					// adding hours after it.
					if (nextDayTime >= SECONDS_35_HOURS) {
						break;
					}
				}

				// Needs an entry after i. The last entry is added without interpolated hours.
				if (i + 1 < jsonArray.length()) {
					// Appends two entries after weatherHour, so the list runs entry, +1 h, +2 h,
					// next entry.
					weather = addTwoHoursData(weatherHour, weather, jsonArray.getJSONObject(i + 1));
				}
			}
		}
		return weather;
	}
	
	/**
	 * Add 2 hours temperature data between current & next hour.
	 * @param weatherHour
	 * @param weather
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	protected Weather addTwoHoursData(WeatherHour weatherHour, Weather weather,
			JSONObject jsonObject) throws JSONException {
		// tempDiff is a third of the drop to the next entry. For example, from 60 to 54 it is 2,
		// so the added hours get 58 and 56.
		float tempDiff = getTempDiffBetweenHour(jsonObject, weatherHour.temp);

		// Set data for next 1st hour
		WeatherHour firstHour = new WeatherHour();
		firstHour = setData(firstHour, weatherHour, tempDiff, weather.gmtOffset);
		// hourlyForecast is non-null here because parseHour creates it before the first call.
		weather.hourlyForecast.add(firstHour);

		// Set data for next 2nd hour
		WeatherHour secondHour = new WeatherHour();
		// Chains from firstHour, so the second hour is 2 h after weatherHour and two steps of
		// tempDiff away.
		secondHour = setData(secondHour, firstHour, tempDiff, weather.gmtOffset);
		weather.hourlyForecast.add(secondHour);

		return weather;
	}
	
	@SuppressLint("InlinedApi")
	protected WeatherHour setData(WeatherHour weatherHour, WeatherHour weatherHourCurrent, float tempDiff, 
			String gmtOffset) {
		
		// dateTime is in seconds; 3600 moves it one hour later.
		weatherHour.dateTime = weatherHourCurrent.dateTime + 3600;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(weatherHour.dateTime * 1000);
		calendar.setTimeZone(TimeZone.getTimeZone(gmtOffset));
		weatherHour.hour = calendar.get(Calendar.HOUR_OF_DAY);
		weatherHour.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Uses LONG day names, while parseForecast uses SHORT ones.
		weatherHour.dayOfWeek = calendar.getDisplayName(
				Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		// Only the time fields and temp are set; the other fields keep WeatherHour's defaults.
		weatherHour.temp = weatherHourCurrent.temp - tempDiff;

		return weatherHour;
	}
	
	/**
	 * Calculate the temp difference between two different hours.
	 * @param jsonObject
	 * @param currTemp
	 * @return
	 * @throws JSONException 
	 */
	protected float getTempDiffBetweenHour(JSONObject jsonObject, float currTemp) throws JSONException {
		// If the next entry lacks "main", tempToday stays 0 and the result is currTemp / 3.
		float tempToday = 0;
		if (jsonObject.has("main")) {
			JSONObject object = jsonObject.getJSONObject("main");
			// Converted here so the next entry's temperature is in the same unit as currTemp.
			tempToday = (float) object.optDouble("temp") - KELVIN;
			if (mUseFahrenheit) {
				tempToday = WeatherUtil.getTempInFahrenheit(tempToday);
			}
		}
		return (currTemp - tempToday) / 3;
	}
	
	/**
	 * Convert Kelvin temp to fahrenheit/celsius based on settings. 
	 * @param temp
	 */
	protected float convertTemperature(float temp){
		// Example: 300 K gives 26.85 °C, or that value converted to Fahrenheit by WeatherUtil.
		if (!mUseFahrenheit) {
			//Convert kelvin to celsius
			return temp - KELVIN;
		} else {
			//convert kelvin to fahrenheit.
			return WeatherUtil.getTempInFahrenheit(temp - KELVIN);
		}
	}
	
	protected String getUrl(Context ctx, String url) {
		if(!TextUtils.isEmpty(url) && CompatibilityUtil.isTablet(ctx)){
			url = url.replaceFirst("http://m.", "http://www.");
		}
		
		return url;
	}
	
	/**
	 * Builds a 12-hour time string, e.g. (15, 5) gives "3:05 PM" and (9, 30) gives "9:30 AM".
	 */
	protected String getDate(int hour, int minute) {
		String date = null;
		boolean isAm = false;
		if(hour < 12){
			isAm = true;
		}
		if(hour > 12) {
			hour = hour - 12;
		}
		if(minute < 10){
			date = hour+":0"+minute;
		} else {
			date = hour+":"+minute;
		}
		if(isAm) {
			date = date+" AM";
		} else {
			date = date+" PM";
		}
		return date;
	}
	
	/**
	 * Compares only times of day, not dates. Example with sunrise 6:30 and sunset 19:45: 19:10
	 * gives true, 19:50 gives false, and 6:20 gives false.
	 */
	protected boolean isDayTime(Calendar sunriseCal, Calendar sunsetCal, String gmtOffSet) {
		int sRiseHour = sunriseCal.get(Calendar.HOUR_OF_DAY);
		int sRiseMin = sunriseCal.get(Calendar.MINUTE);
		
		int sSetHour = sunsetCal.get(Calendar.HOUR_OF_DAY);
		int sSetMin = sunsetCal.get(Calendar.MINUTE);
		
		// These are device-zone values, replaced below when a zone ID is given.
		int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int currMin = Calendar.getInstance().get(Calendar.MINUTE);
		
		if (gmtOffSet != null && gmtOffSet.length() > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone(gmtOffSet));
			currHour = cal.get(Calendar.HOUR_OF_DAY);
			currMin = cal.get(Calendar.MINUTE);
		}
		
		if (currHour < sRiseHour || currHour >= sSetHour) {
			if(currHour == sSetHour && currMin<sSetMin) {
				return true;
			}
			return false;
		} else if (currHour > sRiseHour || (currHour == sRiseHour && currMin > sRiseMin)) {
			return true;
		}
		return false;
	}
}
