/*
 * Holds one hour of forecast data and builds it from one of three provider formats, chosen by
 * WeatherSource: WUnderground, AccuWeather or OpenWeather. Each format has its own key names,
 * units and time handling. Every numeric field starts at an INVALID_* sentinel, so a value the
 * source never supplied can be told apart from a real reading. Once built, an instance is
 * serialized by toJSON, which toString also uses, and rebuilt by the JSONObject or String
 * constructor; both call fromJSON with the same key names. The isEN flag selects English units;
 * otherwise temperatures are converted with WeatherUtil or the metric sub-keys are read.
 */
package dorrarix.weather.model;

import android.text.Html;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHour {

    /**
     * Sentinels meaning "not supplied". Code compares against these constants, as in temp !=
     * INVALID_TEMP, rather than against 0, because 0 is a valid reading.
     */
    public static final int INVALID_CODE = -1;
    public static final float INVALID_FCODE = -1f;
    public static final float INVALID_TEMP = 1000;
    public static final int INVALID_SPEED = 1000;
    public static final int INVALID_PERCENT = 1000;

    public int precipitationProbability = INVALID_CODE;
    /**
     * Seconds since the Unix epoch, not milliseconds; the AccuWeather and OpenWeather branches
     * multiply it by 1000 before passing it to Calendar. -1 means unset.
     */
    public long dateTime = -1;
    public float dewPoint = INVALID_TEMP;
    public float feelsLike = INVALID_TEMP;
    public int humidity = INVALID_PERCENT;
    public int skyCover = INVALID_CODE;
	public float temp = INVALID_TEMP;
	public int windSpeed = INVALID_SPEED;
	public int hour = INVALID_CODE;
	public int min = INVALID_CODE;
	public int sec = INVALID_CODE;
	public int dayOfMonth = INVALID_CODE;
	public int month = INVALID_CODE;
	public int year = INVALID_CODE;
	public int yday = INVALID_CODE;
	public String monthName;
	public String monthNameAbbrv;
	public String dayOfWeek;
	public String condition;
	public String icon;
	public int fctCode = INVALID_CODE;
	public String windDirection;
	public int windDegrees = INVALID_CODE;
	public String wx;
	public int uvi = INVALID_CODE;
	public int windChill = INVALID_CODE;
	public int heatIndex = INVALID_CODE;
	public float qpf = INVALID_FCODE;
	public float snow = INVALID_FCODE;
	public float mslp = INVALID_TEMP;
	public String feelsLikeLabel;
	public float wetBulbTemperature = INVALID_TEMP;
	public String url;
	public String uvIndexText;
	public float visibility = INVALID_FCODE;
	public float ceiling = INVALID_FCODE;
	public int snowProbability = INVALID_CODE;
	public int iceProbability = INVALID_CODE;
	public float totalLiquid = INVALID_FCODE;
	public float rain = INVALID_FCODE;
	public float ice = INVALID_FCODE;

    /**
     * Offset from Kelvin to Celsius, used only by the OpenWeather branch and never serialized.
     */
    protected float mKelvin = 273.15f;


    /**
     * Leaves every field at its sentinel or null.
     */
    public WeatherHour() {
    }

    /**
     * Same as the four-argument form with isEN false, so metric values are read or temperatures
     * are converted to Celsius.
     */
    public WeatherHour(WeatherSource source, JSONObject json, String timeZone) throws JSONException {
        this(source, json, timeZone, false);
    }

    /**
     * Dispatches on source. Any other source, including null, leaves all fields at their defaults.
     * Throws JSONException when a present key holds the wrong type, such as a "temp" that is not
     * an object, because getJSONObject and getString follow each has check; the optX reads never
     * throw.
     */
    public WeatherHour(WeatherSource source, JSONObject json, String timeZone, boolean isEN) throws JSONException {
        JSONObject timeJson = null;

        if(WeatherSource.WUnderground.equals(source)){

            // Date fields come from the FCTTIME object. optInt and optString give 0 or an empty
            // string for a missing key, so inside this block a missing field becomes 0, not
            // INVALID_CODE.
            if (json.has("FCTTIME")) {
                timeJson = json.getJSONObject("FCTTIME");

                //add date vars
                hour = timeJson.optInt("hour");
                min = timeJson.optInt("min");
                sec = timeJson.optInt("sec");
                dayOfMonth = timeJson.optInt("mday");
                month = timeJson.optInt("month");
                year = timeJson.optInt("year");
                yday = timeJson.optInt("yday");
                monthName = timeJson.optString("month_name");
                monthNameAbbrv = timeJson.optString("month_name_abbrev");
                dayOfWeek = timeJson.optString("weekday_name");
                // Html.fromHtml turns any entities or markup in the weekday name into plain text.
                if (dayOfWeek != null)
                    dayOfWeek = Html.fromHtml(dayOfWeek).toString();


                //add datetime
                dateTime = timeJson.optLong("epoch");

            }

            if (json.has("temp")) {
                JSONObject tempJson = json.getJSONObject("temp");
                String tempStr = tempJson.getString("english");
                // The temperature arrives as a string under "english". parseDoubleSafe falls back
                // to the current value, INVALID_TEMP, on bad input. The check that follows keeps
                // that sentinel out of the Celsius conversion, which would otherwise turn it into
                // a value that looks real.
                temp = (float) Util.parseDoubleSafe(tempStr, temp);
                if(temp!=INVALID_TEMP){
                    temp = isEN ? temp : WeatherUtil.getTempInCelsius(temp);
                }
            }

            if (json.has("dewpoint")) {
                JSONObject dewJson = json.getJSONObject("dewpoint");
                // Unlike temp, the dew point and the other unit-bearing values below are not
                // converted; isEN chooses between the source's english and metric sub-keys.
                dewPoint = dewJson.optInt(isEN ? "english" : "metric");
            }

            condition = json.optString("condition");
            icon = json.optString("icon");
            // optInt returns 0 when the key is absent, so fctCode, skyCover, uvi, humidity and pop
            // replace their INVALID_CODE or INVALID_PERCENT default with 0.
            fctCode = json.optInt("fctcode");
            skyCover = json.optInt("sky");

            if (json.has("wspd")) {
                JSONObject windSpeedJson = json.getJSONObject("wspd");
                windSpeed = windSpeedJson.optInt(isEN ? "english" : "metric");
            }
            if (json.has("wdir")) {
                JSONObject windDirJson = json.getJSONObject("wdir");
                windDirection = windDirJson.optString("dir");
                windDegrees = windDirJson.optInt("degrees");
            }
            wx = json.optString("wx");

            uvi = json.optInt("uvi");

            humidity = json.optInt("humidity");

            if (json.has("windchill")) {
                JSONObject windChillJson = json.getJSONObject("windchill");
                windChill = windChillJson.optInt(isEN ? "english" : "metric");
            }

            if (json.has("heatindex")) {
                JSONObject heatIndexJson = json.getJSONObject("heatindex");
                heatIndex = heatIndexJson.optInt(isEN ? "english" : "metric");
            }

            if (json.has("feelslike")) {
                JSONObject feelJson = json.getJSONObject("feelslike");
                feelsLike = feelJson.optInt(isEN ? "english" : "metric");
            }

            if (json.has("qpf")) {
                JSONObject qpfJson = json.getJSONObject("qpf");
                String qpfStr = qpfJson.getString(isEN ? "english" : "metric");
                // The amount is parsed from text, with the current INVALID_FCODE as the fallback
                // when the text is not a number.
                qpf = (float) Util.parseDoubleSafe(qpfStr, qpf);
            }

            if (json.has("snow")) {
                JSONObject snowJson = json.getJSONObject("snow");
                String snowStr = snowJson.getString(isEN ? "english" : "metric");
                snow = (float) Util.parseDoubleSafe(snowStr, snow);
            }

            precipitationProbability = json.optInt("pop");

            if (json.has("mslp")) {
                JSONObject meslpJson = json.getJSONObject("mslp");
                String meslpStr = meslpJson.getString(isEN ? "english" : "metric");
                mslp = (float) Util.parseDoubleSafe(meslpStr, mslp);
            }

        }else  if(WeatherSource.AccuWeather.equals(source)){

            //add datetime
            dateTime  = json.optLong("EpochDateTime");

            // Setting the zone after the instant keeps the instant fixed and makes the field reads
            // below use the location's zone. An ID that TimeZone.getTimeZone does not understand
            // gives GMT.
            Calendar ts = Calendar.getInstance();
            ts.setTimeInMillis(dateTime*1000);
            ts.setTimeZone(TimeZone.getTimeZone(timeZone));

            //add date vars
            hour = ts.get(Calendar.HOUR_OF_DAY);
            min = ts.get(Calendar.MINUTE);
            sec = ts.get(Calendar.SECOND);
            dayOfMonth = ts.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added; January is stored as 1.
            month = ts.get(Calendar.MONTH)+1;
            year = ts.get(Calendar.YEAR);
            yday = ts.get(Calendar.DAY_OF_YEAR);
            // Month and weekday names come from the device's default locale, not from the
            // provider's data.
            monthName = ts.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            monthNameAbbrv = ts.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            dayOfWeek = ts.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());


            if (json.has("Temperature")) {
                JSONObject tempJson = json.getJSONObject("Temperature");
                // optDouble yields NaN when Value is missing, and that NaN is stored in temp as
                // is.
                float tempVal = (float) tempJson.optDouble("Value");
                temp = isEN ? tempVal : WeatherUtil.getTempInCelsius(tempVal);
            }

            if (json.has("RealFeelTemperature")) {
                JSONObject feelsLikeJson = json.getJSONObject("RealFeelTemperature");
                float flikeVal = (float) feelsLikeJson.optDouble("Value");
                feelsLike = isEN ? flikeVal : WeatherUtil.getTempInCelsius(flikeVal);
            }

            if (json.has("WetBulbTemperature")) {
                JSONObject wbtJson = json.getJSONObject("WetBulbTemperature");
                String wbtValStr = wbtJson.optString("Value");
                // Value is read as text and parsed with the current INVALID_TEMP as the fallback.
                float wbtVal = (float) Util.parseDoubleSafe(wbtValStr, wetBulbTemperature);
                wetBulbTemperature = isEN ? wbtVal : WeatherUtil.getTempInCelsius(wbtVal);
            }

            if (json.has("DewPoint")) {
                JSONObject dewJson = json.getJSONObject("DewPoint");
                float dpVal = (float) dewJson.optDouble("Value");
                dewPoint = isEN ? dpVal : WeatherUtil.getTempInCelsius(dpVal);
            }

            if (json.has("Wind")) {
                JSONObject wsJson = json.getJSONObject("Wind");

                // Speed and Direction are fetched with getJSONObject, so a Wind object that lacks
                // either throws JSONException out of the constructor.
                JSONObject wsSpeedJson = wsJson.getJSONObject("Speed");
                windSpeed = wsSpeedJson.optInt("Value");

                JSONObject wdJson = wsJson.getJSONObject("Direction");
                windDegrees = wdJson.optInt("Degrees");
                windDirection = wdJson.optString("Localized");
            }

            uvi = json.optInt("UVIndex");
            humidity = json.optInt("RelativeHumidity");
            precipitationProbability = json.optInt("PrecipitationProbability");
            skyCover = json.optInt("CloudCover");
            // For this source the icon field holds the IconPhrase text.
            icon = json.optString("IconPhrase");

            if (json.has("Visibility")) {
                JSONObject visibilityJson = json.getJSONObject("Visibility");
                String visibilityStr = visibilityJson.getString("Value");
                visibility = (float) Util.parseDoubleSafe(visibilityStr, visibility);
            }

            if (json.has("Ceiling")) {
                JSONObject ceilingJson = json.getJSONObject("Ceiling");
                String ceilingStr = ceilingJson.getString("Value");
                ceiling = (float) Util.parseDoubleSafe(ceilingStr, ceiling);
            }

            uvIndexText = json.optString("UVIndexText");
            // The default argument keeps the -1 sentinel when the key is missing, unlike the plain
            // optInt calls above, which store 0.
            snowProbability = json.optInt("SnowProbability", snowProbability);
            iceProbability = json.optInt("IceProbability", iceProbability);

            if (json.has("TotalLiquid")) {
                JSONObject tlJson = json.getJSONObject("TotalLiquid");
                String liquid = tlJson.getString("Value");
                totalLiquid = (float) Util.parseDoubleSafe(liquid, totalLiquid);
            }
            if (json.has("Rain")) {
                JSONObject rJson = json.getJSONObject("Rain");
                String r = rJson.getString("Value");
                rain = (float) Util.parseDoubleSafe(r, rain);
            }
            if (json.has("Snow")) {
                JSONObject sJson = json.getJSONObject("Snow");
                String s = sJson.getString("Value");
                snow = (float) Util.parseDoubleSafe(s, snow);
            }
            if (json.has("Ice")) {
                JSONObject iJson = json.getJSONObject("Ice");
                String i = iJson.getString("Value");
                ice = (float) Util.parseDoubleSafe(i, ice);
            }
        }else if(WeatherSource.OpenWeather.equals(source)){

            //add datetime, shifted by two hours
            dateTime  = json.optLong("dt") + (2*60*60);

            Calendar ts = Calendar.getInstance();
            ts.setTimeInMillis(dateTime*1000);
            ts.setTimeZone(TimeZone.getTimeZone(timeZone));


            //add date vars
            hour = ts.get(Calendar.HOUR_OF_DAY);
            min = ts.get(Calendar.MINUTE);
            sec = ts.get(Calendar.SECOND);
            dayOfMonth = ts.get(Calendar.DAY_OF_MONTH);
            month = ts.get(Calendar.MONTH)+1;
            year = ts.get(Calendar.YEAR);
            yday = ts.get(Calendar.DAY_OF_YEAR);
            monthName = ts.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            monthNameAbbrv = ts.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            dayOfWeek = ts.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

            if (json.has("main")) {
                JSONObject mainJson = json.getJSONObject("main");
                // main.temp is in Kelvin, and subtracting mKelvin gives Celsius; for example,
                // 293.15 becomes 20.0. The result is converted to Fahrenheit only when isEN is
                // set.
                temp = (float)mainJson.optDouble("temp") - mKelvin;  //Kelvin
                temp = isEN ? WeatherUtil.getTempInFahrenheit(temp) : temp;
                humidity = mainJson.optInt("humidity");
            }

            if (json.has("wind")) {
                JSONObject windJson = json.getJSONObject("wind");
                windSpeed = windJson.optInt("speed");
                windDegrees = windJson.optInt("deg");
            }

            if (json.has("clouds")) {
                JSONObject cloudsJson = json.getJSONObject("clouds");
                skyCover = cloudsJson.optInt("all");
            }

            if (json.has("weather")) {
                JSONArray weatherJsonArray = json.getJSONArray("weather");
                // Only the first entry of the weather array is used; an empty array makes
                // getJSONObject(0) throw JSONException.
                JSONObject weatherJson = weatherJsonArray.getJSONObject(0);
                icon = weatherJson.optString("icon");
            }
            if (json.has("rain")) {
                JSONObject rainJson = json.getJSONObject("rain");
                // Each takes the numeric "3h" member of its object: the rain value goes into
                // precipitationProbability, and the snow value goes into snowProbability.
                precipitationProbability = rainJson.optInt("3h");
            }
            if (json.has("snow")) {
                JSONObject snowJson = json.getJSONObject("snow");
                snowProbability = snowJson.optInt("3h");
            }
            if (json.has("Ice")) {
                JSONObject iJson = json.getJSONObject("Ice");
                String i = iJson.getString("Value");
                ice = (float) Util.parseDoubleSafe(i, ice);
            }
        }
    }

    /**
     * Accept serialized json
     */
    public WeatherHour(String weatherHourStr) {
        // A string that is not valid JSON is logged together with its text and leaves every field
        // at its default.
        JSONObject json = null;
        try {
            json = new JSONObject(weatherHourStr);
        } catch (JSONException e) {
            ExceptionLogger.log("json-issue", "true");
            ExceptionLogger.log("weatherStr",weatherHourStr);
            ExceptionLogger.log(e);
        }
        if (json != null) {
            fromJSON(json);
        }
    }


    /**
     * Rebuilds an instance from an object written by toJSON.
     */
    public WeatherHour(JSONObject json) {
        fromJSON(json);
    }

    // fills this instance from serialized json
    private void fromJSON(JSONObject json) {

        // Each key is read only when present, so a missing key keeps the field's current value,
        // which is the sentinel on a new instance. All reads share one try block. A value of the
        // wrong type, such as a string under "hour", ends the reads there, and every later field
        // keeps its default. Key names must stay identical to those written in toJSON.
        try {
            hour = json.has("hour") ? json.getInt("hour") : hour;
            min = json.has("min") ? json.getInt("min") : min;
            sec = json.has("sec") ? json.getInt("sec") : sec;
            dayOfMonth = json.has("dayOfMonth") ? json.getInt("dayOfMonth") : dayOfMonth;
            month = json.has("month") ? json.getInt("month") : month;
            year = json.has("year") ? json.getInt("year") : year;
            yday = json.has("yday") ? json.getInt("yday") : yday;
            monthName = json.has("monthName") ? json.getString("monthName") : monthName;
            monthNameAbbrv = json.has("monthNameAbbrv") ? json.getString("monthNameAbbrv") : monthNameAbbrv;
            dayOfWeek = json.has("dayOfWeek") ? json.getString("dayOfWeek") : dayOfWeek;

            dateTime = json.has("dateTime") ? json.getLong("dateTime") : dateTime;

            temp = json.has("temp") ? (float) json.getDouble("temp") : temp;
            wetBulbTemperature = json.has("wetBulbTemperature") ? (float) json.getDouble("wetBulbTemperature") : wetBulbTemperature;
            dewPoint = json.has("dewPoint") ? (float) json.getDouble("dewPoint") : dewPoint;

            condition = json.has("condition") ? json.getString("condition") : condition;
            icon = json.has("icon") ? json.getString("icon") : icon;

            fctCode = json.has("fctCode") ? json.getInt("fctCode") : fctCode;

            skyCover = json.has("skyCover") ? json.getInt("skyCover") : skyCover;

            windSpeed = json.has("windSpeed") ? json.getInt("windSpeed") : windSpeed;
            windDirection = json.has("windDirection") ? json.getString("windDirection") : windDirection;
            windDegrees = json.has("windDegrees") ? json.getInt("windDegrees") : windDegrees;

            //wx
            wx = json.has("wx") ? json.getString("wx") : wx;
            uvi = json.has("uvi") ? json.getInt("uvi") : uvi;

            //weather info
            humidity = json.has("humidity") ? json.getInt("humidity") : humidity;
            windChill = json.has("windChill") ? json.getInt("windChill") : windChill;
            heatIndex = json.has("heatIndex") ? json.getInt("heatIndex") : heatIndex;
            // The key is the lower-case "feelslike", matching what toJSON writes, not the field
            // name.
            feelsLike = json.has("feelslike") ? (float) json.getDouble("feelslike") : feelsLike;
            qpf = json.has("qpf") ? (float) json.getDouble("qpf") : qpf;
            snow = json.has("snow") ? (float) json.getDouble("snow") : snow;
            precipitationProbability = json.has("precipitationProbability") ? json.getInt("precipitationProbability") : precipitationProbability;
            mslp = json.has("mslp") ? (float) json.getDouble("mslp") : mslp;

            feelsLikeLabel = json.has("feelsLikeLabel") ? json.getString("feelsLikeLabel") : feelsLikeLabel;
            visibility = json.has("visibility") ? (float) json.getDouble("visibility") : visibility;
            ceiling = json.has("ceiling") ? (float) json.getDouble("ceiling") : ceiling;
            uvIndexText = json.has("uvIndexText") ? json.getString("uvIndexText") : uvIndexText;
            snowProbability = json.has("snowProbability") ? json.getInt("snowProbability") : snowProbability;
            iceProbability = json.has("iceProbability") ? json.getInt("iceProbability") : iceProbability;
            totalLiquid = json.has("totalLiquid") ? (float) json.getDouble("totalLiquid") : totalLiquid;
            rain = json.has("rain") ? (float) json.getDouble("rain") : rain;
            ice = json.has("ice") ? (float) json.getDouble("ice") : ice;

            url = json.has("url") ? json.getString("url") : url;
        } catch (Exception e) {
            ExceptionLogger.log("parse-issue", "true");
            ExceptionLogger.log(e);
        }

    }

    @Override
    public String toString(){
        // Returns the serialized JSON text, which the String constructor accepts back.
        return toJSON().toString();
    }

    /**
     * Writes every field, sentinels included, so a round trip keeps unset values unset. In
     * org.json, put with null removes the key, so null strings are simply left out. A non-finite
     * float such as NaN makes put throw; that is logged, and the remaining keys are not written.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", hour);
            json.put("min", min);
            json.put("sec", sec);
            json.put("dayOfMonth", dayOfMonth);
            json.put("month", month);
            json.put("year", year);
            json.put("yday", yday);
            json.put("monthName", monthName);
            json.put("monthNameAbbrv", monthNameAbbrv);
            json.put("dayOfWeek", dayOfWeek);

            json.put("dateTime",dateTime);

            json.put("temp",temp);
            json.put("wetBulbTemperature",wetBulbTemperature);
            json.put("dewPoint",dewPoint);

            json.put("condition",condition);
            json.put("icon",icon);

            json.put("fctCode", fctCode);
            json.put("skyCover",skyCover);

            json.put("windSpeed",windSpeed);
            json.put("windDirection", windDirection);
            json.put("windDegrees",windDegrees);

            json.put("wx",wx);
            json.put("uvi",uvi);
            json.put("humidity",humidity);
            json.put("windChill",windChill);
            json.put("heatIndex",heatIndex);
            json.put("feelslike",feelsLike);
            json.put("qpf",qpf);
            json.put("snow",snow);
            json.put("precipitationProbability",precipitationProbability);
            json.put("mslp", mslp);
            json.put("feelsLikeLabel", feelsLikeLabel);

            json.put("visibility",visibility);
            json.put("ceiling",ceiling);
            json.put("uvIndexText",uvIndexText);
            json.put("snowProbability",snowProbability);
            json.put("iceProbability",iceProbability);
            json.put("totalLiquid",totalLiquid);
            json.put("rain",rain);
            json.put("ice",ice);

            json.put("url", url);
        } catch (JSONException e) {
            ExceptionLogger.log("parse-issue", "true");
            ExceptionLogger.log(e);
        }

        return json;
    }

}
