package dorrarix.weather.weatherbug;

import android.content.Context;
import android.util.Xml;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the WeatherBug combined XML feed (GetXml.aspx, RequestType 22): the current observation
 * and the daily forecast in one document. Namespace prefixes ("aws:") are ignored. Read elements:
 *
 * <pre>
 * weather
 *   ob
 *     city-state (zipcode="...")   "San Francisco, CA"
 *     country, station, station-id
 *     temp, temp-high, temp-low, dew-point, feels-like   (units="&amp;deg;F" or "&amp;deg;C")
 *     current-condition (icon=".../cond007.gif")          "Cloudy"
 *     humidity, wind-speed (units="mph" or "km/h"), wind-direction, pressure
 *     sunrise / sunset
 *       hour (hour-24="06"), minute (number="04")
 *   forecasts
 *     forecast                    one per day, today first
 *       title                     "Monday"
 *       short-prediction, prediction
 *       image (icon="cond003" or ".../cond003.gif")
 *       high, low                 (units as above)
 * </pre>
 *
 * A value that is missing or not a number keeps the WeatherDay default (1000 for temperatures), which
 * WeatherBug.getCombinedFeed then fills from the first forecast day. Temperatures are converted to
 * the user's unit.
 */
public class WeatherBugCombinedParser {

	private Context mContext;
	private String mXml;
	private boolean mUseFahrenheit = true;

	public WeatherBugCombinedParser(Context context, String xml) {
		mContext = context;
		mXml = xml;
		mUseFahrenheit = WeatherPrefsUtil.useFahrenheit();
	}

	/**
	 * @throws Exception if the text is not XML or its root is not a weather element.
	 */
	public Weather parse() throws Exception {
		Weather weather = new Weather();
		weather.current = new WeatherDay();
		weather.source = Weather.WEATHERBUG;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(mXml));

		boolean rootSeen = false;
		boolean inOb = false;
		String sunEvent = null;
		int sunHour = -1;
		int sunMinute = 0;
		WeatherDay day = null;
		String units = null;
		String name = null;

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				name = localName(parser.getName());
				units = parser.getAttributeValue(null, "units");
				if (!rootSeen) {
					if (!"weather".equals(name)) {
						throw new Exception("Not a WeatherBug weather feed: " + name);
					}
					rootSeen = true;
				} else if ("ob".equals(name)) {
					inOb = true;
				} else if ("forecast".equals(name)) {
					day = new WeatherDay();
				} else if (inOb && ("sunrise".equals(name) || "sunset".equals(name))) {
					sunEvent = name;
					sunHour = -1;
					sunMinute = 0;
				} else if (sunEvent != null && "hour".equals(name)) {
					sunHour = parseInt(parser.getAttributeValue(null, "hour-24"), -1);
				} else if (sunEvent != null && "minute".equals(name)) {
					sunMinute = parseInt(parser.getAttributeValue(null, "number"), 0);
				} else if (inOb && "current-condition".equals(name)) {
					setIcon(weather.current, parser.getAttributeValue(null, "icon"));
				} else if (inOb && "city-state".equals(name)) {
					weather.zip = parser.getAttributeValue(null, "zipcode");
				} else if (day != null && "image".equals(name)) {
					setIcon(day, parser.getAttributeValue(null, "icon"));
				}
			} else if (event == XmlPullParser.TEXT && name != null) {
				String text = parser.getText() != null ? parser.getText().trim() : "";
				if (text.length() > 0) {
					if (day != null) {
						readForecast(day, name, text, units);
					} else if (inOb && sunEvent == null) {
						readObservation(weather, name, text, units);
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				String endName = localName(parser.getName());
				if ("ob".equals(endName)) {
					inOb = false;
				} else if (endName.equals(sunEvent)) {
					if (sunHour >= 0) {
						String time = getTime(sunHour, sunMinute);
						if ("sunrise".equals(sunEvent)) {
							weather.current.sunrise = time;
						} else {
							weather.current.sunset = time;
						}
					}
					sunEvent = null;
				} else if ("forecast".equals(endName) && day != null) {
					addForecastDay(weather, day);
					day = null;
				}
				name = null;
			}
			event = parser.next();
		}

		if (!rootSeen) {
			throw new Exception("Empty WeatherBug feed");
		}
		L.d("wb combined - city: %s, temp: %s, days: %s", weather.city, weather.current.temp,
				weather.forecast != null ? weather.forecast.size() : 0);
		return weather;
	}

	protected void readObservation(Weather weather, String name, String text, String units) {
		WeatherDay current = weather.current;
		if ("city-state".equals(name)) {
			int comma = text.indexOf(',');
			weather.city = comma >= 0 ? text.substring(0, comma).trim() : text;
			weather.state = comma >= 0 ? text.substring(comma + 1).trim() : null;
		} else if ("country".equals(name)) {
			weather.country = text;
		} else if ("station".equals(name)) {
			weather.station = text;
		} else if ("station-id".equals(name)) {
			weather.stationId = text;
		} else if ("temp".equals(name)) {
			current.temp = getTemp(text, units, current.temp);
		} else if ("temp-high".equals(name)) {
			current.tempHigh = getTemp(text, units, current.tempHigh);
		} else if ("temp-low".equals(name)) {
			current.tempLow = getTemp(text, units, current.tempLow);
		} else if ("dew-point".equals(name)) {
			current.dewPoint = getTemp(text, units, current.dewPoint);
		} else if ("feels-like".equals(name)) {
			current.feelsLike = getTemp(text, units, current.feelsLike);
		} else if ("current-condition".equals(name)) {
			current.description = text;
		} else if ("humidity".equals(name)) {
			current.humidity = parseInt(text, current.humidity);
		} else if ("wind-speed".equals(name)) {
			current.windSpeed = getSpeed(text, units, current.windSpeed);
		} else if ("wind-direction".equals(name)) {
			current.windDirection = text;
		} else if ("pressure".equals(name)) {
			current.pressure = parseFloat(text, current.pressure);
		}
	}

	protected void readForecast(WeatherDay day, String name, String text, String units) {
		if ("title".equals(name)) {
			day.dayOfWeek = text;
		} else if ("short-prediction".equals(name)) {
			day.description = text;
		} else if ("prediction".equals(name)) {
			day.longDescription = text;
		} else if ("high".equals(name)) {
			day.tempHigh = getTemp(text, units, day.tempHigh);
		} else if ("low".equals(name)) {
			day.tempLow = getTemp(text, units, day.tempLow);
		} else if ("image".equals(name) && day.wbIcon == null) {
			setIcon(day, text);
		}
	}

	/**
	 * Days follow one another from today, so the n-th forecast is today + n.
	 */
	protected void addForecastDay(Weather weather, WeatherDay day) {
		if (weather.forecast == null) {
			weather.forecast = new ArrayList<WeatherDay>();
		}
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, weather.forecast.size());
		day.timestamp = cal.getTimeInMillis();
		day.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		day.dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (day.dayOfWeek == null) {
			day.dayOfWeek = WeatherUtil.getDayOfWeekFull(mContext, day);
		}
		weather.forecast.add(day);
	}

	/**
	 * "cond007", "cond007.gif" or a URL ending in it gives wbIcon "cond007.gif" and code 7.
	 */
	protected void setIcon(WeatherDay day, String icon) {
		if (icon == null || icon.length() == 0) {
			return;
		}
		String file = icon.substring(icon.lastIndexOf('/') + 1);
		int dot = file.indexOf('.');
		String base = dot >= 0 ? file.substring(0, dot) : file;
		if (!base.startsWith("cond")) {
			return;
		}
		int code = parseInt(base.substring(4), WeatherDay.INVALID_CODE);
		if (code != WeatherDay.INVALID_CODE) {
			day.wbIcon = base + ".gif";
			day.wbConditionCode = code;
		}
	}

	/**
	 * Converts to the user's unit; units with a "C" (e.g. "&deg;C") mean Celsius, else Fahrenheit.
	 */
	protected float getTemp(String text, String units, float def) {
		float value = parseFloat(text, Float.NaN);
		if (Float.isNaN(value)) {
			return def;
		}
		boolean celsius = units != null && units.toUpperCase().contains("C");
		if (celsius && mUseFahrenheit) {
			return WeatherUtil.getTempInFahrenheit(value);
		} else if (!celsius && !mUseFahrenheit) {
			return WeatherUtil.getTempInCelsius(value);
		}
		return value;
	}

	/**
	 * Wind is kept in mph; "km/h" or "kph" values are converted.
	 */
	protected int getSpeed(String text, String units, int def) {
		float value = parseFloat(text, Float.NaN);
		if (Float.isNaN(value)) {
			return def;
		}
		if (units != null && units.toLowerCase().startsWith("k")) {
			return Math.round(value / 1.609344f);
		}
		return Math.round(value);
	}

	/**
	 * 24-hour time as the "h:mm AM" text the other parsers store: (17, 5) gives "5:05 PM".
	 */
	protected String getTime(int hour, int minute) {
		String ampm = hour < 12 ? " AM" : " PM";
		int h = hour % 12;
		if (h == 0) {
			h = 12;
		}
		return h + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + ampm;
	}

	private static String localName(String name) {
		if (name == null) {
			return "";
		}
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	private static int parseInt(String text, int def) {
		try {
			return text != null ? (int) Math.round(Double.parseDouble(text.trim())) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static float parseFloat(String text, float def) {
		try {
			return text != null ? Float.parseFloat(text.trim()) : def;
		} catch (NumberFormatException e) {
			ExceptionLogger.log("wb combined value", text);
			return def;
		}
	}
}
