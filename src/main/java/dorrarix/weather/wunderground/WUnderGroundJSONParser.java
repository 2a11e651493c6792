/*
 * Turns one Weather Underground JSON response into a Weather model, filling location, sun times,
 * the first alert, current conditions, daily and text forecasts and hourly entries, in that order.
 * The constructor reads the unit preference once and parses the string, and every temperature sent
 * through getTempInProperUnit follows that choice. The sun and current times from the moon_phase
 * node feed isDay, which picks the current icon. The current hour on its own sets mIsDay, which
 * picks the first forecast day's icon and label and which text forecast entry is read. getUrl
 * builds each section link from the coordinates, so location has to be parsed first.
 */
package dorrarix.weather.wunderground;

import android.content.Context;
import android.text.Html;

import dorrarix.DorrarixAppImpl;
import dorrarix.util.CompatibilityUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.weather.R;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherAlert;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherHour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUnderGroundJSONParser {
	/**
	 * Parsed once in the constructor; parse only reads from it.
	 */
	private JSONObject mJson;
    private boolean mUseFahrenheit = true;
    /**
     * Together with NIGHT_SWITCH_OVER_HOUR this gives the hour range 15 through 23 inclusive,
     * which parse treats as night; hours 0 to 14 stay day.
     */
    public static int DAY_SWITCH_OVER_HOUR = 23;
    public static int NIGHT_SWITCH_OVER_HOUR = 15;
    private String TAG = "WUndergroundJSONParser";
    /**
     * Starts true, and parse can only set it to false, never back to true.
     */
    private boolean mIsDay = true;

    /**
     * Throws JSONException if the text is not a JSON object; the unit preference is read here, so
     * a later change to it does not affect this instance.
     */
    public WUnderGroundJSONParser(Context context, String json) throws JSONException {
        mUseFahrenheit = WeatherPrefsUtil.useFahrenheit();
        mJson = new JSONObject(json);
    }

    
	/**
	 * Throws when the location node is missing, because the coordinates feed every URL. Errors
	 * inside the current observation, a single forecast day or the text forecast are logged and
	 * skipped, so the rest still fills in.
	 */
	public Weather parse(Context context) throws Exception {
        L.d(TAG, " Underground Parser");
        Weather weather = new Weather();
        weather.current = new WeatherDay();
        weather.source = Weather.WEATHER_UNDERGROUND;

        if (mJson.has("location")) {
            JSONObject locationJson = mJson.getJSONObject("location");
            weather.latitude = locationJson.optDouble("lat");
            weather.longitude = locationJson.optDouble("lon");
            weather.city = locationJson.optString("city");
            weather.state = locationJson.optString("state");
            weather.country = locationJson.optString("country");
            weather.zip = locationJson.optString("zip");
        } else {
            throw new Exception("No location node in feed.");
        }

        // Sun and current times stay 0:00 when moon_phase or one of its subnodes is missing; an
        // empty hour or minute string counts as 0, but non-numeric text throws
        // NumberFormatException out of parse.
        int sunriseMin = 0;
        int sunriseHour = 0;
        int sunsetMin = 0;
        int sunsetHour = 0;
        int currentMin = 0;
        int currentHour = 0;
        if (mJson.has("moon_phase")) {
            JSONObject moonPhaseJson = mJson.getJSONObject("moon_phase");
            if (moonPhaseJson.has("sunrise")) {
                JSONObject sunriseJson = moonPhaseJson.getJSONObject("sunrise");
                String hourString = sunriseJson.optString("hour");
                sunriseHour = Integer.parseInt(hourString.length() == 0 ? "0" : hourString);
                String minString = sunriseJson.optString("minute");
                sunriseMin = Integer.parseInt(minString.length() == 0 ? "0" : minString);
                // Stored as display text, e.g. hour 6 minute 5 becomes "6:05 AM".
                weather.current.sunrise = getDate(sunriseHour, sunriseMin);
            }

            if (moonPhaseJson.has("sunset")) {
                JSONObject sunsetJson = moonPhaseJson.getJSONObject("sunset");
                String hourString = sunsetJson.optString("hour");
                sunsetHour = Integer.parseInt(hourString.length() == 0 ? "0" : hourString);
                String minString = sunsetJson.optString("minute");
                sunsetMin = Integer.parseInt(minString.length() == 0 ? "0" : minString);
                weather.current.sunset = getDate(sunsetHour, sunsetMin);
            }

            if (moonPhaseJson.has("current_time")) {
                JSONObject currentJson = moonPhaseJson.getJSONObject("current_time");
                String hourString = currentJson.optString("hour");
                currentHour = Integer.parseInt(hourString.length() == 0 ? "0" : hourString);
                String minString = currentJson.optString("minute");
                currentMin = Integer.parseInt(minString.length() == 0 ? "0" : minString);
            }
        }

        // Only the first alert is read; count is the number of zones in it, and the link combines
        // the country parsed above with the first zone's state and ZONE values.
        if (mJson.has("alerts")) {
            JSONArray alertArray = mJson.getJSONArray("alerts");
            if (alertArray.length() > 0) {
                JSONObject alertJson = alertArray.getJSONObject(0);
                if (weather.alert == null)
                    weather.alert = new WeatherAlert();

                weather.alert.supported = true;
                weather.alert.lastUpdated = new Date();
                if (alertJson.has("ZONES")) {
                    JSONArray zonesArray = alertJson.getJSONArray("ZONES");
                    weather.alert.count = zonesArray.length();
                    if (weather.alert.count > 0) {
                        JSONObject zoneJson = zonesArray.getJSONObject(0);
                        weather.alert.url = "http://www.wunderground.com/" + weather.country + "/"
                                + zoneJson.getString("state") + "/" + zoneJson.getString("ZONE")
                                + ".html";
                    }
                }
            }
        }
        
      // For example, hour 18 falls within 15..23, so mIsDay becomes false, while hour 9 leaves it
      // true; this does not use sunrise or sunset.
      if ( (currentHour <= DAY_SWITCH_OVER_HOUR) && (currentHour >= NIGHT_SWITCH_OVER_HOUR)) {
          mIsDay = false;
      }

        try {
            if (mJson.has("current_observation")) {
                JSONObject currentJson = mJson.getJSONObject("current_observation");
                weather.stationId = currentJson.optString("station_id");
                long time = currentJson.optLong("local_epoch");
                // local_epoch is in seconds, hence the multiply by 1000; a missing value gives 0,
                // the epoch start.
                weather.lastUpdated = DateTimeUtil.toGMT(new Date(time * 1000));
                // optInt gives 0 when temp_f is absent, so a missing reading becomes 0 °F, or its
                // Celsius value in metric mode.
                weather.current.temp = getTempInProperUnit(currentJson.optInt("temp_f"));

                if (currentJson.has("wind_mph")) {
                    weather.current.windSpeed = currentJson.getInt("wind_mph");
                }

                // A negative speed is marked as missing.
                if (weather.current.windSpeed < 0) {
                    weather.current.windSpeed = WeatherDay.INVALID_SPEED;
                }

                weather.current.windDirection = currentJson.optString("wind_dir");
                weather.current.observationTime = currentJson.optString("observation_time");
                weather.current.wbIcon = currentJson.optString("icon_url");
                weather.current.feelsLike = getTempInProperUnit(currentJson.optInt("feelslike_f"));
                weather.current.dewPoint = getTempInProperUnit(currentJson.optInt("dewpoint_f"));
                // The model's existing pressure is kept when pressure_in is absent or not numeric.
                weather.current.pressure = (float)currentJson.optDouble("pressure_in", weather.current.pressure);
                // A value like "6.7" is truncated to 6 before banding: 0-2 very low, 3-4 low, 5-6
                // moderate, 7-9 high, 10 and up very high, negative gives null; empty or
                // unparseable text throws inside this try and leaves uvIndex as it was.
                String uvIndexString = currentJson.optString("UV");
                try {
                    int uvVal;
                    if (uvIndexString.contains(".")) {
                        uvVal = (int) Double.parseDouble(uvIndexString);
                    } else {
                        uvVal = Integer.parseInt(uvIndexString);
                    }
                    if (uvVal >= 0 && uvVal <= 2) {
                        weather.current.uvIndex = context.getResources().getString(R.string.very_low);
                    } else if (uvVal >= 3 && uvVal <= 4) {
                        weather.current.uvIndex = context.getResources().getString(R.string.low);
                    } else if (uvVal >= 5 && uvVal <= 6) {
                        weather.current.uvIndex = context.getResources().getString(R.string.moderate);
                    } else if (uvVal >= 7 && uvVal <= 9) {
                        weather.current.uvIndex = context.getResources().getString(R.string.high);
                    } else if (uvVal >= 10) {
                        weather.current.uvIndex = context.getResources().getString(R.string.very_high);
                    } else {
                        weather.current.uvIndex = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                weather.current.windGusts = currentJson.optInt("wind_gust_mph");
                weather.current.windDirection = currentJson.optString("wind_dir");
                weather.current.description = currentJson.optString("weather");
                if (weather.current.description != null) {
                    // Html.fromHtml turns any markup or entities in the feed text into plain
                    // characters.
                    weather.current.description = "" + Html.fromHtml(weather.current.description);
                }
                weather.current.url = getUrl(weather, 1);
                // For example, an offset of "+0100" becomes "GMT+0100"; the hourly entries below
                // are built with this value.
                weather.gmtOffset = "GMT" + currentJson.optString("local_tz_offset");

                String condName = currentJson.optString("icon");
                // Unlike mIsDay, this compares the observation time with sunrise and sunset to
                // choose the day or night icon for current conditions.
                boolean isDay = isDay(sunriseHour, sunsetHour, sunriseMin, sunsetMin,currentHour, currentMin);
                weather.current.awConditionCode = WUnderGroundIconMapper.getImageMapperFromDescription(
                        condName).getImageCode(isDay);
            }
        } catch (Exception e) {
            L.d("Err in Current Observation " + TAG);
            e.printStackTrace();
        }

        if (mJson.has("forecast")) {
            JSONObject forecastJson = mJson.getJSONObject("forecast");
            if (forecastJson.has("simpleforecast")) {
                JSONObject forecast = forecastJson.getJSONObject("simpleforecast");
                if (forecast.has("forecastday")) {
                    JSONArray forecasts = forecast.getJSONArray("forecastday");
                    if (forecasts != null) {
                        for (int i = 0; i < forecasts.length(); i++) {
                            WeatherDay current = new WeatherDay();
                            JSONObject fcast = forecasts.getJSONObject(i);
                            if (fcast == null) {
                                continue;
                            }
                            // high, low, maxwind and date are read with getJSONObject, so a day
                            // missing any of them throws and is skipped by the catch below.
                            try {
                            	
                                // A missing high or low is kept unconverted so the
                                // marker stays the same in Celsius mode too.
                                current.tempHigh = (float)(fcast.getJSONObject("high").optDouble("fahrenheit", WeatherDay.INVALID_TEMP));
                                if(current.tempHigh != WeatherDay.INVALID_TEMP){
                                	current.tempHigh = getTempInProperUnit(current.tempHigh);
                                }
                                current.tempLow = (float)(fcast.getJSONObject("low").optDouble("fahrenheit", WeatherDay.INVALID_TEMP));
                                if(current.tempLow != WeatherDay.INVALID_TEMP){
                                	current.tempLow = getTempInProperUnit(current.tempLow);
                                }
                                current.windSpeed = fcast.getJSONObject("maxwind").optInt("mph");
                                current.wbIcon = fcast.optString("icon");
                                current.humidity = fcast.optInt("avehumidity");
                                current.url = getUrl(weather, 2);
                                JSONObject dateJSON = fcast.getJSONObject("date");
                                // epoch is a string of seconds; parseLong throws on an empty
                                // value, which drops this day.
                                long epochDate = Long.parseLong(dateJSON.optString("epoch"));
                                Date fcstDate = new Date(epochDate * 1000);
                                current.timestamp = fcstDate.getTime();
                                int day = dateJSON.optInt("day");
                                int month = dateJSON.optInt("month");
                                int year = dateJSON.optInt("year");
                                current.dayOfMonth = day;

                                // Rebuilt from its parts to get the weekday: a single-digit month
                                // such as 3 still parses with this pattern, and getDay then
                                // returns 0 for Sunday through 6 for Saturday in the device's time
                                // zone.
                                String dateString = year + "-" + month + "-" + day;
                                Date dateObj = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
                                current.dayOfWeek = dateJSON.optString("weekday");
                                current.dayIndex = dateObj.getDay();

                                String condName = fcast.optString("icon");
                                current.awConditionCode = WUnderGroundIconMapper
                                        .getImageMapperFromDescription(condName).getDayImageCode();
                                current.humidity = fcast.optInt("avehumidity");
                                current.description = fcast.optString("conditions");
                                if (current.description != null) {
                                    current.description = Html.fromHtml(current.description)
                                            .toString();
                                }
                                current.precipitationProbability = fcast.optInt("pop");

                                if (weather.forecast == null) {
                                    weather.forecast = new ArrayList<WeatherDay>();
                                }

                                // The first day that finds the list empty also supplies the
                                // current high, low, humidity and rain chance, and gets an
                                // mIsDay-based icon and a "today" or "tonight" label that replace
                                // the values set above; a day not added below leaves the list
                                // empty, so the next day does this again.
                                if (weather.forecast.size() == 0 && weather.current != null) {
                                    weather.current.tempHigh = current.tempHigh;
                                    weather.current.tempLow = current.tempLow;
                                    weather.current.humidity = current.humidity;
                                    current.awConditionCode = WUnderGroundIconMapper
                                            .getImageMapperFromDescription(condName).getImageCode(mIsDay);
                                    if (mIsDay) {
                                        current.dayOfWeek = "today";
                                    } else {
                                        current.dayOfWeek = "tonight";
                                    }
                                    weather.current.precipitationProbability = current.precipitationProbability;
                                }
                                // Days for which DateTimeUtil.isDateBefore returns true are not
                                // added, though they may already have set the current values
                                // above.
                                if (!DateTimeUtil.isDateBefore(fcstDate)) {
                                    weather.forecast.add(current);
                                }
                            } catch (Exception e) {
                                L.d("Err in Forecast " + TAG);
                                L.e();
                            }
                        }
                    }
                }
            }

            if (forecastJson.has("txt_forecast")) {
                JSONObject txtJson = forecastJson.getJSONObject("txt_forecast");
                if (txtJson.has("forecastday")) {
                    JSONArray forecasts = txtJson.getJSONArray("forecastday");
                    int dayIdx = 0;
                    try {
                        // At night the second entry, index 1, is read instead of the first; an
                        // array too short for that index throws and is logged.
                        if (!mIsDay)
                            dayIdx = 1;
                        if (forecasts != null) {
                            JSONObject fcast = forecasts.getJSONObject(dayIdx);
                            if (fcast != null) {
                                // The unit preference chooses between the imperial and metric
                                // text.
                                if (mUseFahrenheit) {
                                    weather.current.longDescription = fcast.optString("fcttext");
                                } else {
                                    weather.current.longDescription = fcast
                                            .optString("fcttext_metric");
                                }
                                if (weather.current.longDescription != null) {
                                    weather.current.longDescription = ""
                                            + Html.fromHtml(weather.current.longDescription);
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.d("Err in Forecast Description " + TAG);
                        e.printStackTrace();
                    }
                }
            }
        }

        if (mJson.has("hourly_forecast")) {
            JSONArray hourlyArray = mJson.getJSONArray("hourly_forecast");
            if (hourlyArray != null) {
                for (int i = 0; i < hourlyArray.length(); i++) {
                    JSONObject hourJson = hourlyArray.getJSONObject(i);
                    if (hourJson == null)
                        continue;
                    // The WeatherHour constructor parses the hour's fields using the offset and
                    // unit chosen above; this loop has no try, so an exception here ends parse.
                    WeatherHour hourObj = new WeatherHour(WeatherSource.WUnderground, hourJson,
                            weather.gmtOffset, mUseFahrenheit);
                    hourObj.url = getUrl(weather, 3);
                    if (weather.hourlyForecast == null) {
                        weather.hourlyForecast = new ArrayList<WeatherHour>();
                    }
                    weather.hourlyForecast.add(hourObj);
                }
            }
        }
        return weather;
    }
    
    /**
     * Builds a 12-hour string: hours above 12 drop by 12, and minutes under 10 get a leading zero.
     * For example, 18 and 7 give "6:07 PM" and 12 and 30 give "12:30 PM", while hour 0 stays as
     * "0" with AM.
     */
    protected String getDate(int hour, int minute) {
        String pm = "";
        if (hour < 12) {
            pm = " AM";
        } else {
            pm = " PM";
        }
        if (hour > 12) {
            hour = hour - 12;
        }

        String m = "";
        if (minute < 10) {
            m = hour + ":" + "0" + minute + pm;
        } else {
            m = hour + ":" + minute + pm;
        }

        return m;
    }
    
    public boolean isUseFahrenheit() {
        return mUseFahrenheit;
    }

    /**
     * Input is Fahrenheit; when the preference is off, WeatherUtil converts it to Celsius.
     */
    private float getTempInProperUnit(float tempF) {
        if (mUseFahrenheit) {
            return tempF;
        }
        return WeatherUtil.getTempInCelsius(tempF);
    }
    
    /**
     * sectionId 3 (hourly) returns the forecast-table anchor with no brand parameter. Ids 1
     * (current) and 2 (daily) add brand=android on non-tablets and end with the conditions or
     * forecast anchor; any other id gets the forecast anchor.
     */
    public String getUrl(final Weather weather, final int sectionId) {
        String url = "http://www.wunderground.com/cgi-bin/findweather/getForecast?apiref=YOUR_API_REF&query="
                + weather.latitude + "," + weather.longitude;
        if (sectionId == 3) {
            return url + "#forecast-table";
        } else if (!CompatibilityUtil.isTablet(DorrarixAppImpl.getAppContext())) {
            url += "&brand=android";
        }
        if (sectionId == 1) {
            return url + "#conditions";
        }
        return url + "#forecast";
    }

    /**
     * Day means strictly after sunrise and strictly before sunset, compared by hour and then
     * minute. With sunrise 6:30 and sunset 19:45, 6:31 and 19:44 are day, and 6:30, 19:45 and
     * 20:00 are night. With both left at the 0:00 defaults, every time counts as night.
     */
    public boolean isDay(int sunriseHour, int sunsetHour, int sunriseMin, int sunsetMin,
            int currentHour, int currentMin) {
        boolean isDay;
        if (currentHour >= sunsetHour) {
            if (currentHour == sunsetHour) {
                isDay = currentMin < sunsetMin;
            } else {
                isDay = false;
            }
        } else {
            isDay = currentHour > sunriseHour
                || (currentHour == sunriseHour && currentMin > sunriseMin);
        }

        return isDay;
    }
}
