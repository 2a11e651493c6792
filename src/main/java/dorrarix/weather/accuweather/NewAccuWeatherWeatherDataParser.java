/*
 * Turns one JSON weather response into a Weather object. The constructor parses the text once and
 * reads the temperature-unit preference, and parse() then fills in the location, current
 * conditions, up to seven daily forecasts and the hourly forecast from it. The location step must
 * run first because it builds the "GMT±h:mm" offset string. Every later date helper uses that
 * string to compute day of month, weekday and sunrise or sunset times in the place's own zone.
 * getHourlyForecast and getWeatherAlert can also be called on their own with separate JSON to add
 * hourly entries or alert data to an existing Weather. Every link passes through getUrl, which
 * tags it with a partner parameter.
 */
package dorrarix.weather.accuweather;

import android.content.Context;
import android.text.TextUtils;

import dorrarix.util.CompatibilityUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherAlert;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherHour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather Data parser for Accuweather
 */
public class NewAccuWeatherWeatherDataParser {
    /**
     * Rebuilt on each parse() call, so each call returns a fresh Weather built from the same
     * parsed JSON.
     */
    private Weather mWeather;

    protected Context mCtx;

    /**
     * 126000 is 35 × 3600; getHourlyForecast stops adding hours once an entry's dateTime is at
     * least this far from the first entry's.
     */
    public static final long SECONDS_35_HOURS = 126000;

    /**
     * Parsed once in the constructor and only read afterwards.
     */
    private JSONObject mJson;

    /**
     * Overwritten from the preference in the constructor, so a preference change made later is not
     * seen by an existing parser; when false, temperatures go through getTempInCelsius.
     */
    private boolean mUseFahrenheit = true;

    /**
     * Any failure to parse the text, not only a JSONException, is logged with the raw JSON and
     * rethrown as a JSONException, so callers handle one exception type.
     */
    public NewAccuWeatherWeatherDataParser(Context context, String json) throws JSONException {
        mCtx = context;
        mUseFahrenheit = WeatherPrefsUtil.useFahrenheit();
        try {
            mJson = new JSONObject(json);
        } catch (Exception e) {
            ExceptionLogger.log("AW Wrong jsong object -", json);
            throw new JSONException("AW Wrong json object");
        }
    }

    /**
     * Location and current conditions each have their own try, so a JSONException in the location
     * part still lets current conditions be read. A failure inside current conditions also skips
     * the daily and hourly forecasts nested in that block, and whatever was set before the failure
     * stays in the returned object.
     */
    public Weather parse() {
        mWeather = new Weather();
        int i = 0;
        // Created before any section is read, so current is never null in the returned object,
        // even when CurrentConditions is absent.
        mWeather.current = new WeatherDay();
        mWeather.source = Weather.ACCUWEATHER;
        /* Location */
        if (mJson.has("Location")) {
            try {
                JSONObject location = mJson.getJSONObject("Location");
                // LocalizedName is preferred; EnglishName is used only when the localized name is
                // missing or empty.
                if (location.has("LocalizedName")) {
                    mWeather.city = location.optString("LocalizedName");
                }
                if (TextUtils.isEmpty(mWeather.city) && location.has("EnglishName")) {
                    mWeather.city = location.optString("EnglishName");
                }
                // getJSONObject throws when Country, TimeZone or GeoPosition is missing, which
                // jumps to the catch and leaves every later location field, including gmtOffset,
                // unset.
                JSONObject countryObj = location.getJSONObject("Country");
                mWeather.country = countryObj.optString("LocalizedName");
                JSONObject timezone = location.getJSONObject("TimeZone");
                String gmtOffsetStr = timezone.optString("GmtOffset");
                String minuteStr = ":00";
                /*
                 * GMT Offset "-4.0" "5.5"
                 */
                if (gmtOffsetStr.contains(".")) {
                    // The fractional part becomes minutes: "5.5" gives "0.5" × 60 = 30 and ":30",
                    // while "-4.0" gives 0 and keeps ":00".
                    String halfHour = gmtOffsetStr.substring(gmtOffsetStr.indexOf(".") + 1);
                    if (halfHour != null && halfHour.length() > 0) {
                        int halfHourVal = Math.round(Float.parseFloat("0." + halfHour) * 60);
                        minuteStr = String.format(Locale.US, ":%02d", halfHourVal);
                    }
                }

                /* get only hr number */
                Matcher matcher = Pattern.compile("(\\d+)").matcher(gmtOffsetStr);
                matcher.find();
                // Only the first run of digits is used, so "-4.0" gives 4 and "5.5" gives 5; the
                // sign is taken from the first character instead.
                int hr = Integer.parseInt(matcher.group(1));
                char firstChar = gmtOffsetStr.charAt(0);

                // A leading digit means no sign was given, so "+" is added; otherwise the leading
                // character, such as '-', is kept. "-4.0" ends as "GMT-4:00" and "5.5" as
                // "GMT+5:30", a form TimeZone.getTimeZone accepts as a custom zone ID.
                boolean isPositive = (firstChar >= '0' && firstChar <= '9');

                String gmtOffsetVal = isPositive ? "+" + hr + minuteStr : firstChar + "" + hr + minuteStr;
                mWeather.gmtOffset = "GMT" + gmtOffsetVal;

                JSONObject position = location.getJSONObject("GeoPosition");
                mWeather.longitude = position.optDouble("Longitude");
                mWeather.latitude = position.optDouble("Latitude");
            } catch (JSONException e) {
                ExceptionLogger.log(e);
            }
        }

        /* Current Conditions */
        if (mJson.has("CurrentConditions")) {
            try {
                JSONObject currentCondition = mJson.getJSONObject("CurrentConditions");
                mWeather.current.description = currentCondition.optString("WeatherText");
                mWeather.current.awConditionCode = currentCondition.optInt("WeatherIcon");
                mWeather.current.url = getUrl(mCtx, currentCondition.optString("MobileLink"));

                mWeather.current.observationTime = currentCondition.optString("LocalObservationDateTime");
                // EpochTime is in seconds, hence the × 1000 before the millisecond helpers, which
                // depend on the gmtOffset set by the location block above.
                long timestamp = currentCondition.optLong("EpochTime");
                mWeather.current.dayOfMonth = getDayOfMonth(timestamp * 1000, mWeather.gmtOffset);
                mWeather.current.dayIndex = getDayIndex(timestamp * 1000, mWeather.gmtOffset);
                mWeather.current.dayOfWeek = getDayOfWeek(timestamp * 1000, mWeather.gmtOffset);

                if (currentCondition.has("Temperature")) {
                    JSONObject currentTemp = currentCondition.getJSONObject("Temperature");
                    // getDouble throws if Value is missing, which ends the whole
                    // current-conditions block, unlike the optDouble reads further down.
                    mWeather.current.temp = getTempInProperUnit((float) currentTemp.getDouble("Value"));
                }

                if (currentCondition.has("RealFeelTemperature")) {
                    JSONObject realfeelObj = currentCondition.getJSONObject("RealFeelTemperature");
                    mWeather.current.realfeel = getTempInProperUnit((float) realfeelObj.getDouble("Value"));
                }

                // optInt without a fallback gives 0 when RelativeHumidity is missing.
                mWeather.current.humidity = currentCondition.optInt("RelativeHumidity");
                if (currentCondition.has("DewPoint")) {
                    JSONObject dewPoint = currentCondition.getJSONObject("DewPoint");
                    mWeather.current.dewPoint = getTempInProperUnit((float) dewPoint.getDouble("Value"));
                }

                if (currentCondition.has("Wind")) {
                    JSONObject wind = currentCondition.getJSONObject("Wind");
                    if (wind.has("Direction")) {
                        JSONObject dir = wind.getJSONObject("Direction");
                        // optInt and optDouble with the field's own value as fallback keep the
                        // existing value when the key is missing or not numeric.
                        mWeather.current.windDegrees = dir.optInt("Degrees", mWeather.current.windDegrees);
                        mWeather.current.windDirection = dir.optString("English");
                    }
                    if (wind.has("Speed")) {
                        JSONObject speed = wind.getJSONObject("Speed");
                        // Casting to int drops the fraction, so a speed of 12.9 is stored as 12.
                        mWeather.current.windSpeed = (int) speed.optDouble("Value", mWeather.current.windSpeed);
                    }
                }

                if (currentCondition.has("WindGust")) {
                    JSONObject windGust = currentCondition.getJSONObject("WindGust");
                    if (windGust.has("Speed")) {
                        JSONObject speed = windGust.getJSONObject("Speed");
                        mWeather.current.windGusts = (int) speed.optDouble("Value", mWeather.current.windGusts);
                    }
                }
                // Stored as text from UVIndexText; a daily forecast's uvIndex comes from the
                // AirAndPollen list instead and is not copied to current.
                mWeather.current.uvIndex = currentCondition.optString("UVIndexText");

                if (currentCondition.has("Visibility")) {
                    JSONObject vis = currentCondition.getJSONObject("Visibility");
                    mWeather.current.visibility = (float) vis.optDouble("Value", mWeather.current.visibility);
                }

                mWeather.current.obstructionsToVisibility = currentCondition.optString("ObstructionsToVisibility");
                mWeather.current.cloudCover = currentCondition.optInt("CloudCover", mWeather.current.cloudCover);

                if (currentCondition.has("Ceiling")) {
                    JSONObject ceil = currentCondition.getJSONObject("Ceiling");
                    mWeather.current.ceiling = (float) ceil.optDouble("Value", mWeather.current.ceiling);
                }

                if (currentCondition.has("Pressure")) {
                    JSONObject pressure = currentCondition.getJSONObject("Pressure");
                    mWeather.current.pressure = (float) pressure.optDouble("Value", mWeather.current.pressure);
                }

                if (currentCondition.has("WindChillTemperature")) {
                    JSONObject windChill = currentCondition.getJSONObject("WindChillTemperature");
                    mWeather.current.windChillTemperature = getTempInProperUnit((float) windChill.optDouble("Value",
                            mWeather.current.windChillTemperature));
                }

                if (currentCondition.has("PrecipitationSummary")) {
                    JSONObject precipitationSummary = currentCondition.getJSONObject("PrecipitationSummary");
                    if (precipitationSummary.has("Precipitation")) {
                        JSONObject precipation = precipitationSummary.getJSONObject("Precipitation");
                        mWeather.current.precipitation = (float) precipation.optDouble("Value",
                                mWeather.current.precipitation);
                    }
                }

                // The same EpochTime as above, read again in seconds and turned into milliseconds.
                mWeather.lastUpdated = DateTimeUtil.toGMT(new Date(currentCondition.optLong("EpochTime") * 1000));
                // Forecasts are read only when CurrentConditions exists, because this block sits
                // inside it.
                if (mJson.has("ForecastSummary")) {
                    JSONObject forecastSummary = mJson.getJSONObject("ForecastSummary");

                    if (forecastSummary.has("DailyForecasts")) {
                        JSONArray dailyForecast = forecastSummary.getJSONArray("DailyForecasts");
                        // A new list replaces any earlier forecast each time parse runs.
                        mWeather.forecast = new ArrayList<WeatherDay>();
                        /* Daily Forecasts */
                        L.d("Daily forecast days : %d", dailyForecast.length());
                        // The loop ends after seven days have been added or when the array runs
                        // out; days dropped by the date check below don't count toward the seven.
                        for (i = 0; i < dailyForecast.length() && mWeather.forecast.size() != 7; i++) {
                            JSONObject day = dailyForecast.getJSONObject(i);
                            WeatherDay weatherDay = new WeatherDay();

                            // EpochDate is in seconds like EpochTime and is converted to
                            // milliseconds for the date helpers.
                            timestamp = day.optLong("EpochDate");
                            long timestampInMS = timestamp * 1000;
                            weatherDay.dayOfMonth = getDayOfMonth(timestampInMS, mWeather.gmtOffset);
                            weatherDay.dayIndex = getDayIndex(timestampInMS, mWeather.gmtOffset);
                            weatherDay.dayOfWeek = getDayOfWeek(timestampInMS, mWeather.gmtOffset);
                            // The same Date is both the day's stored millisecond timestamp and the
                            // input to the past-date check that decides whether the day is kept.
                            Date date = new Date(timestampInMS);
                            weatherDay.timestamp = date.getTime();

                            // Sunrise and sunset become 12-hour clock text in the location's zone
                            // through getSunriseSunsetTime.
                            if (day.has("Sun")) {
                                JSONObject sun = day.getJSONObject("Sun");
                                weatherDay.sunrise = getSunriseSunsetTime(sun.optLong("EpochRise") * 1000,
                                        mWeather.gmtOffset);
                                weatherDay.sunset = getSunriseSunsetTime(sun.optLong("EpochSet") * 1000,
                                        mWeather.gmtOffset);
                            }
                            if (day.has("Temperature")) {
                                JSONObject temp = day.getJSONObject("Temperature");
                                if (temp.has("Maximum")) {
                                    JSONObject max = temp.getJSONObject("Maximum");
                                    weatherDay.tempHigh = getTempInProperUnit((float) max.optDouble("Value",
                                            weatherDay.tempHigh));
                                }
                                if (temp.has("Minimum")) {
                                    JSONObject min = temp.getJSONObject("Minimum");
                                    weatherDay.tempLow = getTempInProperUnit((float) min.optDouble("Value",
                                            weatherDay.tempLow));
                                }
                            }
                            if (day.has("RealFeelTemperature")) {
                                JSONObject realFeel = day.getJSONObject("RealFeelTemperature");
                                if (realFeel.has("Maximum")) {
                                    JSONObject max = realFeel.getJSONObject("Maximum");
                                    weatherDay.realfeelHigh = getTempInProperUnit((float) max.optDouble("Value",
                                            weatherDay.realfeelHigh));
                                }
                                if (realFeel.has("Minimum")) {
                                    JSONObject min = realFeel.getJSONObject("Minimum");
                                    weatherDay.realfeelLow = getTempInProperUnit((float) min.optDouble("Value",
                                            weatherDay.realfeelLow));
                                }
                            }

                            // has() is true even for an explicit JSON null, so isNull is checked
                            // before getJSONArray, which would throw on null.
                            if (day.has("AirAndPollen")) {

                                if (!day.isNull("AirAndPollen")) {
                                    JSONArray airAndPollenArray = day.getJSONArray("AirAndPollen");
                                    if (airAndPollenArray != null && airAndPollenArray.length() > 0) {
                                        // Entries are read by position: index 0 must be
                                        // AirQuality, then Grass, Mold, Ragweed, Tree and UVIndex.
                                        // getAirAndPollenValue returns null when an entry's Name
                                        // doesn't match, so a reordered list leaves those fields
                                        // null instead of filing values under the wrong field.
                                        String element;
                                        element = "AirQuality";
                                        JSONObject airQualityObj = airAndPollenArray.optJSONObject(0);
                                        // For air quality both Category and Type are kept; the
                                        // other entries keep only Category.
                                        weatherDay.airQuality = getAirAndPollenValue(airQualityObj, element, "Category");
                                        weatherDay.airQualityType = getAirAndPollenValue(airQualityObj, element, "Type");

                                        if (1 < airAndPollenArray.length()) {
                                            element = "Grass";
                                            weatherDay.grass = getAirAndPollenValue(
                                                    airAndPollenArray.optJSONObject(1), element, "Category");
                                        }
                                        if (2 < airAndPollenArray.length()) {
                                            element = "Mold";
                                            weatherDay.mold = getAirAndPollenValue(
                                                    airAndPollenArray.optJSONObject(2), element, "Category");
                                        }
                                        if (3 < airAndPollenArray.length()) {
                                            element = "Ragweed";
                                            weatherDay.ragweed = getAirAndPollenValue(
                                                    airAndPollenArray.optJSONObject(3), element, "Category");
                                        }
                                        if (4 < airAndPollenArray.length()) {
                                            element = "Tree";
                                            weatherDay.tree = getAirAndPollenValue(
                                                    airAndPollenArray.optJSONObject(4), element, "Category");
                                        }
                                        if (5 < airAndPollenArray.length()) {
                                            element = "UVIndex";
                                            weatherDay.uvIndex = getAirAndPollenValue(
                                                    airAndPollenArray.optJSONObject(5), element, "Category");
                                        }
                                    }
                                }
                            }

                            if (day.has("Day")) {
                                JSONObject dayObj = day.getJSONObject("Day");
                                // Icon and LongPhrase are read without a fallback, so a missing
                                // key yields 0 or "".
                                weatherDay.awConditionCode = dayObj.optInt("Icon");
                                weatherDay.description = dayObj.optString("LongPhrase");
                                weatherDay.precipitationProbability = dayObj.optInt("PrecipitationProbability",
                                        weatherDay.precipitationProbability);

                                if (dayObj.has("Wind")) {
                                    JSONObject wind = dayObj.getJSONObject("Wind");
                                    if (wind.has("Direction")) {
                                        JSONObject dir = wind.getJSONObject("Direction");
                                        weatherDay.windDegrees = dir.optInt("Degrees", weatherDay.windDegrees);
                                        weatherDay.windDirection = dir.optString("English");
                                    }
                                    if (wind.has("Speed")) {
                                        JSONObject speed = wind.getJSONObject("Speed");
                                        weatherDay.windSpeed = (int) speed.optDouble("Value", weatherDay.windSpeed);
                                    }
                                }
                                if (dayObj.has("WindGust")) {
                                    JSONObject windGust = dayObj.getJSONObject("WindGust");
                                    if (windGust.has("Speed")) {
                                        JSONObject speed = windGust.getJSONObject("Speed");
                                        weatherDay.windGusts = (int) speed.optDouble("Value", weatherDay.windGusts);
                                    }
                                }
                            }
                            if (day.has("Night")) {
                                JSONObject nightObj = day.getJSONObject("Night");
                                weatherDay.nightAwConditionCode = nightObj.optInt("Icon");
                                weatherDay.nightDescription = nightObj.optString("LongPhrase");
                                // When the night probability is present it replaces the one read
                                // from Day, since both write the same field.
                                weatherDay.precipitationProbability = nightObj.optInt("PrecipitationProbability",
                                        weatherDay.precipitationProbability);
                            }
                            weatherDay.url = getUrl(mCtx, day.optString("MobileLink"));

                            /* Copy the first daily forecast's values to current */
                            if (mWeather.forecast.size() == 0 && mWeather.current != null) {
                                // This copy runs for every day read while the forecast list is
                                // still empty. If the first day is dropped by the date check, the
                                // next one overwrites these values, so current ends with the first
                                // day that is actually added.
                                mWeather.current.sunrise = weatherDay.sunrise;
                                mWeather.current.sunset = weatherDay.sunset;
                                mWeather.current.tempHigh = weatherDay.tempHigh;
                                mWeather.current.tempLow = weatherDay.tempLow;
                                mWeather.current.realfeelHigh = weatherDay.realfeelHigh;
                                mWeather.current.realfeelLow = weatherDay.realfeelLow;
                                mWeather.current.precipitationProbability = weatherDay.precipitationProbability;

                                mWeather.current.airQuality = weatherDay.airQuality;
                                mWeather.current.airQualityType = weatherDay.airQualityType;
                                mWeather.current.grass = weatherDay.grass;
                                mWeather.current.mold = weatherDay.mold;
                                mWeather.current.ragweed = weatherDay.ragweed;
                                mWeather.current.tree = weatherDay.tree;
                            }

                            // A day is added only when DateTimeUtil.isDateBefore returns false for
                            // its date.
                            if (!DateTimeUtil.isDateBefore(date)) {
                                mWeather.forecast.add(weatherDay);
                            }
                        }
                    }

                    /* Hourly forecasts */
                    if (forecastSummary.has("HourlyForecasts")) {
                        // getHourlyForecast appends to mWeather.hourlyForecast and can throw
                        // JSONException, which lands in the catch below.
                        JSONArray hourlyForecast = forecastSummary.getJSONArray("HourlyForecasts");
                        getHourlyForecast(hourlyForecast, mWeather);
                    }

                }
            } catch (JSONException e) {
                ExceptionLogger.log(e);
            }

        }

        return mWeather;
    }

    /**
     * Returns the objName value only when obj's Name equals field, ignoring case, and objName is
     * present; a null obj, a missing or different Name, or a missing key all give null. For
     * example, {"Name":"Grass","Category":"Low"} with "Grass" and "Category" yields "Low".
     */
    private String getAirAndPollenValue(JSONObject obj, String field, String objName) {
        if (obj != null && obj.has("Name") && field.equalsIgnoreCase(obj.optString("Name"))) {
            if (obj.has(objName)) {
                return obj.optString(objName);
            }
        }
        return null;
    }

    /**
     * The text is parsed as a JSON array first; malformed text throws JSONException to the caller.
     */
    public Weather getHourlyForecast(String json, Weather weather) throws JSONException {
        return getHourlyForecast(new JSONArray(json), weather);
    }

    /**
     * Entries are appended and the list is created lazily, so calling this on a Weather that
     * already has hourly data adds to it rather than replacing it. Each WeatherHour is built from
     * the raw entry with the Weather's gmtOffset and the unit preference, and its link then goes
     * through getUrl.
     */
    public Weather getHourlyForecast(JSONArray data, Weather weather) throws JSONException {
        long firstDateTime = 0, currentDateTime = 0;
        if (data == null) {
            return weather;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            if (obj != null) {
                WeatherHour weatherHour = new WeatherHour(WeatherSource.AccuWeather, obj, weather.gmtOffset,
                        mUseFahrenheit);
                if (weather.hourlyForecast == null) {
                    weather.hourlyForecast = new ArrayList<WeatherHour>();
                }
                weatherHour.url = getUrl(mCtx, obj.optString("MobileLink"));
                weather.hourlyForecast.add(weatherHour);
                // The first entry's dateTime is the reference point for the cutoff, and each later
                // entry is compared against it.
                if (firstDateTime == 0) {
                    firstDateTime = weatherHour.dateTime;
                } else {
                    currentDateTime = weatherHour.dateTime;
                    // The hour that reaches the SECONDS_35_HOURS gap has already been added before
                    // this return, so it stays in the list.
                    if ((currentDateTime - firstDateTime) >= SECONDS_35_HOURS) {
                        return weather;
                    }
                }
            }
        }

        return weather;
    }

    /**
     * Only the first alert's MobileLink is kept, while count records how many alerts the array
     * holds; an empty array leaves w and any existing alert untouched. lastUpdated is the device's
     * current time, not a time from the JSON, and supported is set here only when at least one
     * alert is present.
     */
    public Weather getWeatherAlert(String json, Weather w) throws JSONException {
        JSONArray data = new JSONArray(json);
        if (data.length() > 0) {
            JSONObject alert = data.getJSONObject(0);
            if (w.alert == null) {
                w.alert = new WeatherAlert();
            }
            w.alert.supported = true;
            w.alert.lastUpdated = new Date();
            w.alert.count = data.length();
            String url = alert.optString("MobileLink");
            w.alert.url = getUrl(mCtx, url);
        }
        return w;
    }

    /**
     * Source values are treated as Fahrenheit: they pass through unchanged when the preference is
     * Fahrenheit and go through WeatherUtil.getTempInCelsius otherwise.
     */
    private float getTempInProperUnit(float value) {
        return mUseFahrenheit ? value : WeatherUtil.getTempInCelsius(value);
    }

    /**
     * Setting the zone after the millis keeps the instant and makes the fields read in the offset
     * zone. For example, 0 ms with "GMT+5:30" gives hour 5, minute 30 and "5:30 AM".
     */
    private String getSunriseSunsetTime(long timestampInMS, String gmtOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMS);
        calendar.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return getDate(hour, minute);
    }

    /**
     * Turns 24-hour values into 12-hour text without padding the hour: 13:05 becomes "1:05 PM",
     * 9:30 "9:30 AM" and 12:00 "12:00 PM", while hour 0 stays 0, so 00:15 gives "0:15 AM".
     */
    protected String getDate(int hour, int minute) {
        String hourVal;
        boolean am = (hour < 12) ? true : false;
        if (hour > 12) {
            hour = hour - 12;
        }
        if (minute < 10) {
            hourVal = hour + ":0" + minute;
        } else {
            hourVal = hour + ":" + minute;
        }
        if (am) {
            hourVal = hourVal + " AM";
        } else {
            hourVal = hourVal + " PM";
        }
        return hourVal;
    }

    /**
     * Short English weekday name in the location's zone; 0 ms with "GMT+5:30" falls on a Thursday
     * and gives "Thu".
     */
    private String getDayOfWeek(long timestampInMS, String gmtOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMS);
        calendar.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
    }

    /**
     * Day of month of the instant in the location's zone; 0 ms with "GMT+5:30" gives 1.
     */
    private int getDayOfMonth(long timestampInMS, String gmtOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMS);
        calendar.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 for
     * Sunday through 6 for Saturday; a Thursday yields 4.
     */
    private int getDayIndex(long timestampInMS, String gmtOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMS);
        calendar.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private String getUrl(Context ctx, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (CompatibilityUtil.isTablet(ctx)) {
                url = url.replaceFirst("http://m.", "http://www.");
            }
            if (url.contains("?")) {
                url = url + "&partner=dorrarix";
            } else {
                url = url + "?partner=dorrarix";
            }
        }
        return url;
    }

}
