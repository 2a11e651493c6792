/*
 * Turns the weather XML body into a Weather model with Android's SAX helpers. parse() registers a
 * start-element listener on each element of interest under xml_api_reply/weather and then streams
 * the text through them once. Current readings fill mWeather.current. Each forecast_conditions
 * element appends a WeatherDay, and its child listeners write into the last one. currentF and
 * currentC, taken from the current readings, let the high listener guess whether forecast numbers
 * are Fahrenheit or Celsius, and getTempInProperUnit converts them to the unit chosen in the
 * constructor.
 */
package dorrarix.weather.google;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class GoogleWeatherDataParser {
    private Weather mWeather;

    private String mXml;
    private Boolean mUseFahrenheit = true;
    private Boolean mIsDay = true;

    /**
     * Current temperatures from temp_f and temp_c, kept only for the unit guess. Each stays 0 when
     * its element is missing or unparsable.
     */
    float currentF;
    float currentC;
    /**
     * Set by each high element. A later day's low is converted with the flag left by the previous
     * day's high.
     */
    boolean valueIsInFarenheit;

    public GoogleWeatherDataParser(String xml, Boolean useFahrenheit, Boolean isDay) {
        mXml = xml;
        mUseFahrenheit = useFahrenheit;
        mIsDay = isDay;
    }

    /**
     * Builds a fresh Weather on each call, but does not reset the unit fields above. A listener
     * that throws is logged and skipped, so the returned model may be only partly filled.
     */
    public Weather parse() {

        mWeather = new Weather();
        mWeather.source = Weather.GOOGLE;
        mWeather.current = new WeatherDay();

        // Listeners match only elements nested along these exact paths; all other elements are
        // ignored.
        RootElement root = new RootElement("xml_api_reply");

        Element wx = root.getChild("weather");
        Element forecastInfoElement = wx.getChild("forecast_information");
        Element currentElement = wx.getChild("current_conditions");
        Element dayElement = wx.getChild("forecast_conditions");

        forecastInfoElement.getChild("city").setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String cityStateRaw = attributes.getValue("data");
                mWeather.city = cityStateRaw;
            }
        });

        // Get current temp
        currentElement.getChild("condition").setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mWeather.current.description = attributes.getValue("data");
            }
        });

        currentElement.getChild("icon").setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                try {
                    String rawIcon = attributes.getValue("data");

                    // Takes the text between the last '/' and the first '.', so
                    // "/ig/images/weather/mostly_sunny.gif" gives "mostly_sunny", then "mostly
                    // sunny", then MOSTLY_SUNNY. A dot before the last '/' makes substring throw;
                    // the error is logged and the code stays unset.
                    int startOfName = rawIcon.lastIndexOf("/");
                    int endOfName = rawIcon.indexOf(".");


                    String iconName = rawIcon.substring(startOfName + 1, endOfName);

                    iconName = iconName.replaceAll("_", " ");

                    // An unmatched description resolves to SUNNY inside the mapper.
                    GoogleWeatherImageMapper imageMapper =
                        GoogleWeatherImageMapper.getImageMapperFromDescription(iconName.trim());

                    Integer awCode = imageMapper.getImageCode(mIsDay);

                    mWeather.current.awConditionCode = awCode;
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });


        // temp_f always sets current.temp, and temp_c overwrites it only when Celsius is
        // preferred. The Celsius value therefore ends up in temp only if temp_c follows temp_f in
        // the document.
        currentElement.getChild("temp_f").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    mWeather.current.temp = Float.valueOf(attributes.getValue("data"));
                    currentF = mWeather.current.temp;
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });


        currentElement.getChild("temp_c").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    currentC = Float.valueOf(attributes.getValue("data"));
                    if (!mUseFahrenheit) {
                        mWeather.current.temp = Float.valueOf(attributes.getValue("data"));
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });


        currentElement.getChild("humidity").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    String rawHumidity = attributes.getValue("data");

                    //Humidity: 77%
                    Pattern numberPattern = Pattern.compile("\\d+");
                    // Keeps the first run of digits, so "Humidity: 77%" gives 77. Text without
                    // digits leaves humidity unchanged.
                    Matcher matcher = numberPattern.matcher(rawHumidity);
                    if (matcher.find()) {
                        mWeather.current.humidity = Integer.parseInt(matcher.group());
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });

        currentElement.getChild("wind_condition")
            .setStartElementListener(new StartElementListener() {

                public void start(Attributes attributes) {
                    try {
                        String rawWind = attributes.getValue("data");

                        // "Wind: N at 9 mph" becomes "N at 9 mph". The first token "N" is the
                        // direction, and the first digit run, 9, is the speed.
                        rawWind = rawWind.substring(rawWind.indexOf(":") + 1).trim();

                        String[] windSplit = rawWind.split(" ");

                    mWeather.current.windDirection = windSplit[0];

                    //parse out number so we don't depend upon mph / kmph.
                    Pattern numberPattern = Pattern.compile("\\d+");
                    Matcher matcher = numberPattern.matcher(rawWind);
                    if (matcher.find()) {
                        int windSpeed = Integer.parseInt(matcher.group());
                        // For any device language other than "en", the number goes through
                        // WeatherUtil.getUnitInMph before it is stored.
                        if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
                            windSpeed = WeatherUtil.getUnitInMph(windSpeed);
                        }
                        mWeather.current.windSpeed = windSpeed;
                    }

                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    }
                }
            });

        // INIT DAY HERE
        mWeather.forecast = new ArrayList<WeatherDay>();

        // Each forecast_conditions start appends an empty day before its children fire, so the
        // get(size - 1) calls below always find an element.
        dayElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                mWeather.forecast.add(new WeatherDay());
            }
        });

        dayElement.getChild("day_of_week").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    WeatherDay day = mWeather.forecast.get(mWeather.forecast.size() - 1);
                    // On the first day at night the label becomes "tonight", and that string, not
                    // a day name, is then passed to getIndexOfDayFromDayShortString.
                    if (mWeather.forecast.size() == 1 && !mIsDay) {
                        day.dayOfWeek = "tonight";
                    } else {
                        day.dayOfWeek = attributes.getValue("data");
                    }

                    day.dayIndex = WeatherUtil.getIndexOfDayFromDayShortString(day.dayOfWeek);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });

        dayElement.getChild("low").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    WeatherDay day = mWeather.forecast.get(mWeather.forecast.size() - 1);
                    // The first day's low is stored raw because the unit is not known yet. The
                    // high listener converts it afterwards, which relies on low coming before
                    // high.
                    if (mWeather.forecast.size() == 1) {
                        //set these unconverted for calculations to find the units for the day
                        day.tempLow = Float.parseFloat(attributes.getValue("data"));
                        mWeather.current.tempLow = day.tempLow;
                    } else {
                        day.tempLow = getTempInProperUnit(
                                Float.parseFloat(attributes.getValue("data")));
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });

        dayElement.getChild("high").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {

                    // With current readings of 68 F and 20 C, a high of 75 is 7 from 68 and 55
                    // from 20, so the forecast is taken as Fahrenheit.
                    valueIsInFarenheit = isForecastInFarenheit(currentF, currentC, Float.parseFloat(
                            attributes.getValue("data")));

                    WeatherDay day = mWeather.forecast.get(mWeather.forecast.size() - 1);

                    day.tempHigh = getTempInProperUnit(
                            Float.parseFloat(attributes.getValue("data")));

                    // The first day's high is copied to current, and the raw low stored earlier is
                    // converted now with the same guess.
                    if (mWeather.forecast.size() == 1) {
                        mWeather.current.tempHigh = day.tempHigh;
                        //we need to then adjust the low back
                        day.tempLow = getTempInProperUnit(day.tempLow);
                        mWeather.current.tempLow = day.tempLow;
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });

        dayElement.getChild("icon").setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                try {
                    WeatherDay day = mWeather.forecast.get(mWeather.forecast.size() - 1);

                    String rawIcon = attributes.getValue("data");

                    int startOfName = rawIcon.lastIndexOf("/");
                    int endOfName = rawIcon.indexOf(".");

                    // Same name extraction as the current-conditions icon above.
                    String iconName = rawIcon.substring(startOfName + 1, endOfName);

                    iconName = iconName.replaceAll("_", " ");

                    // The first forecast day follows the time of day;
                    // later days always use the day icon.
                    if (mWeather.forecast.size() == 1) {
                        day.awConditionCode = GoogleWeatherImageMapper
                            .getImageMapperFromDescription(iconName).getImageCode(mIsDay);
                    } else {
                        day.awConditionCode = GoogleWeatherImageMapper
                            .getImageMapperFromDescription(iconName).getDayImageCode();
                    }

                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });

        try {
            // Parsing is synchronous: every listener above fires during this call.
            Xml.parse(new ByteArrayInputStream(mXml.getBytes()), Xml.Encoding.UTF_8,
                    root.getContentHandler());
        } catch (Exception e) {
            L.e("Error in parser: %s", e.getMessage());
            ExceptionLogger.log(e);
        }

        return mWeather;
    }

    /**
     * Converts only when the guessed unit differs from the preference. For example, a value
     * guessed as Celsius 20 with a Fahrenheit preference goes through getTempInFahrenheit(20).
     */
    private float getTempInProperUnit(float temp) {

        if (!valueIsInFarenheit && mUseFahrenheit) {
            temp = WeatherUtil.getTempInFahrenheit(temp);
        } else if (valueIsInFarenheit && !mUseFahrenheit) {
            temp = WeatherUtil.getTempInCelsius(temp);
        }

        return temp;
    }

    /**
     * Picks the unit whose current reading is nearer. With 68 F, 20 C and a forecast of 30, the
     * distances are 38 and 10, so the result is Celsius. A tie also yields Celsius because the
     * comparison is strict.
     */
    boolean isForecastInFarenheit(float currentF, float currentC, float forecastTemp) {
        return (Math.abs(currentF - forecastTemp) < Math.abs(currentC - forecastTemp));
    }
}
