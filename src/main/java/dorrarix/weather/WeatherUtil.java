/*
 * Turns stored weather data into display pieces for widgets and notifications: icon resources,
 * formatted temperature, wind, precipitation and date strings, localized weekday names, and the
 * intents that open weather screens or announce updates. WeatherBug condition codes are translated
 * through an integer array and OpenWeather codes through a string map. Any other source uses the
 * stored awConditionCode directly. The resulting code, zero-padded to two digits, selects a
 * drawable by name. Weekday handling runs through getDayIndex, which matches a day label against
 * locale names and then English abbreviations, and getDayOfWeek, which uses that index to pick a
 * localized name. The unit formatters read WeatherPrefsUtil preferences on each call and take wind
 * in mph and precipitation in inches.
 */
package dorrarix.weather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherLocation;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Util functions for weather data
 */
public class WeatherUtil {

	/**
	 * Action used by both default intents, so the weather and forecast hotspots fall back to the
	 * same screen.
	 */
	public static String SHOW_WEATHER_ACTIVITY = "dorrarix.hdwidget.weather.SHOW_WEATHER_ACTIVITY";
    /**
     * Package in which climacon drawables are resolved by name; ACCUWEATHER_ICON_PACKAGE holds the
     * same value, so both icon sets come from one package.
     */
    public static String CLIMACON_ICON_PACKAGE = "dorrarix.hdwidgets";
    public static String ACCUWEATHER_ICON_PACKAGE = "dorrarix.hdwidgets";
    public static String HIGHRES_ICON_PACKAGE = "dorrarix.hdextras.highres";

    /**
     * The location travels as the string from WeatherLocation.serialize(), and the default flag
     * travels as a boolean.
     */
    public static String EXTRA_WEATHER_LOCATION = "weatherLocation";
    public static String EXTRA_IS_DEFAULT_LOCATION = "isDefaultLocation";
    
	/**
	 * English three-letter weekday keys with Sunday at index 0, the same numbering as
	 * Date.getDay(); used as a fallback match and for parsing day strings.
	 */
	protected static final String[] $days = {"sun","mon","tue","wed","thu","fri","sat"};

	/**
	 * With GPS off, locationName is ignored and the last manually chosen city is returned, with ",
	 * " and the country appended when includeCountry is set. With GPS on, a parenthesized suffix
	 * is cut along with the one character before it, so "Paris (FR)" becomes "Paris"; names
	 * without "(" and null pass through.
	 */
	public static String getCity(Context context, String locationName, boolean includeCountry) {
        WeatherModelManager modelManager = new WeatherModelManager();
        if (!WeatherPrefsUtil.getWeatherEnableGPS()) {
            String city = modelManager.getLastManualCity();
            String country = modelManager.getLastManualCountry();
            if (includeCountry) {
            	city += ", " + country;
            }
        	return city;
        } else if (locationName != null && locationName.contains("(")) {
        	return locationName.subSequence(0, locationName.indexOf("(") - 1).toString();
        }
        return locationName;
	}

	/**
	 * Defaults to the two-line layout.
	 */
	public static String getHighLowTempString(Context context, WeatherDay day) {
		return getHighLowTempString(context, day, true);
	}

	/**
	 * Builds the high arrow and rounded high temperature, then a newline or a space, then the low
	 * arrow and low temperature; an invalid or out-of-range value shows as "--" in its slot.
	 */
	public static String getHighLowTempString(Context context, WeatherDay day, boolean vertical) {
		String tempString = context.getString(R.string.high_arrow) + getTempString(context, day.tempHigh);
		tempString += vertical ? "\n" : " ";
		tempString += context.getString(R.string.low_arrow) + getTempString(context, day.tempLow);
		return tempString;
	}

	/**
	 * Returns a color resource ID, checked in order: a "tonight" label wins first, then a resolved
	 * index of 6 or 0 picks the Saturday or Sunday color.
	 */
	public static int getDayColor(WeatherDay day) {
		int dayIndex = getDayIndex(day);
		
		if (day.dayOfWeek.equalsIgnoreCase("tonight")) {
			return R.color.tonight;
		} else if (dayIndex == 6) {
			return R.color.saturday;
		} else if (dayIndex == 0) {
			return R.color.sunday;
		} else if (day.dayOfWeek.equalsIgnoreCase("today")) {
			int sysDay = (new Date()).getDay();
			if (sysDay == 0) {
				return R.color.sunday;
			} else if (dayIndex == 6) {
				return R.color.saturday;
			}
		}
		return R.color.white;
	}
	
    /**
     * Gets drawable resource for any forecast
     * 
     * @param context
     * @param source Weather source
     * @param day
     * @return resource
     * @throws Exception
     */
    public static int getIconDrawableResourceForForecast(Context context, int source, WeatherDay day) throws Exception{

        // Resolves the normalized two-digit code and looks up the colored climacon drawable by
        // name; an invalid code throws before any lookup.
        String code = getAccuCodeString(source, day);
        return getAccuweatherClimaconIcon(context, code);
    }
    
    /**
     * Gets drawable resource for any weather condition
     * 
     * @param context
     * @param source Weather source
     * @param day
     * @return The drawable resource
     * @throws Exception
     */
    public static int getIconDrawableResourceForWeather(Context context, int source, WeatherDay day) throws Exception{
    	
		// Same lookup as the forecast variant; both end in the color climacon set.
		String code = getAccuCodeString(source, day);
		return getAccuweatherClimaconIcon(context,code);
    }

    /**
     * Uses the current conditions and the plain "ic_forecast_climacon_" set instead of the color
     * set, so code 7 gives the name "ic_forecast_climacon_07".
     */
    public static int getIconDrawableResourceForNotification(Context context, Weather weather) throws Exception{
    	String code = getAccuCodeString(weather.source, weather.current);
    	return Util.getDrawableResource(context, ACCUWEATHER_ICON_PACKAGE, "ic_forecast_climacon_" + code);
    }

    protected static int getAccuweatherClimaconIcon(Context context, String code) {
        return Util.getDrawableResource(context, ACCUWEATHER_ICON_PACKAGE, "ic_forecast_climacon_color_" + code);
    }

    /**
     * Builds an android.resource URI from the numeric resource ID inside the climacon package, so
     * the image is resolved from that package.
     */
    public static Uri getClimaconUriForWeather(Context context, int source, WeatherDay day) throws Exception{
    	String code = getAccuCodeString(source, day);
    	int resource = Util.getDrawableResource(context, CLIMACON_ICON_PACKAGE, "ic_climacon_" + code);
    	return Uri.parse("android.resource://" + CLIMACON_ICON_PACKAGE + "/" + resource);
    }
    
    public static int getCurrentWeatherAccuCode(Weather weather) throws Exception {
    	return getAccuCode(weather.source, weather.current);
    }

    /**
     * Starts from awConditionCode and replaces it with a translated code for WeatherBug or
     * OpenWeather sources. Code 30 is then rewritten to 1, so no source yields 30. The
     * INVALID_CODE check runs after translation and substitution, so it tests the final code.
     */
    public static int getAccuCode(int source, WeatherDay day) throws Exception {
		int codeInt = day.awConditionCode;
		if (source == Weather.WEATHERBUG) {
			codeInt = getAccuweatherCodeFromWb(day.wbConditionCode);
		} else if (source == Weather.OPEN_WEATHER) {
			codeInt = getAccuweatherCodeFromOW(day.owIcon);
		}
		if (codeInt == 30) {
			codeInt = 1;
		}
        if (codeInt == WeatherDay.INVALID_CODE)
            throw new Exception("Code is invalid. Can't get Icon");
        return codeInt;
    }
    
    /**
     * Zero-pads so that single-digit codes match the two-digit drawable suffixes: 7 becomes "07",
     * and 12 stays "12".
     */
    public static String getAccuCodeString(int source, WeatherDay day) throws Exception {
    	int codeInt = getAccuCode(source, day);
    	String code = String.valueOf(codeInt);
    	if (codeInt < 10) {
    		code = "0" + code;
    	};
        return code;
    }

    /**
     * 
     * @param source
     * @param day
     * @return index
     * @throws Exception
     */
    public static int getImageIndexForWeather(int source, WeatherDay day) throws Exception{
    	// Unlike getAccuCode, OpenWeather codes are not translated here and 30 is not mapped to 1,
    	// so the two methods can disagree for the same day.
    	int code = day.awConditionCode;

        if (source == Weather.WEATHERBUG) {
        	code = getAccuweatherCodeFromWb(day.wbConditionCode);
        }

        if (code == WeatherDay.INVALID_CODE)
            throw new Exception("Code is invalid. Can't get Icon");
        return code;        
    }
	
	/**
	 * Formats with the context's day/month pattern from DateTimeUtil.
	 */
	public static String getForecastDate(Context context, Date forecastDate) {
		String dateFormat = DateTimeUtil.getDaySlashMonthFormat(context);
	    CharSequence dateStr = DateFormat.format(dateFormat, forecastDate);

	    return dateStr.toString();
	}

	/**
	 * The target day is dayIndex1 - dayIndex2 days from now in tz; for example, 5 and 2 give three
	 * days ahead.
	 */
	public static String getForecastDate(Context context, int dayIndex1, int dayIndex2, TimeZone tz) {
		String dateFormat = DateTimeUtil.getDaySlashMonthFormat(context);
		Calendar calendar = Calendar.getInstance(tz);
		calendar.add(Calendar.DAY_OF_YEAR, dayIndex1 - dayIndex2);
        @SuppressWarnings("deprecation")
        int year = calendar.get(Calendar.YEAR) - 1900;
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        // Copies the zone-adjusted year, month and day into a default-zone Date that keeps the
        // current time of day.
        Date forecastDate = new Date();
        // Setting the day to 1 first keeps setYear and setMonth from rolling over. On the 31st,
        // moving to a 30-day month would otherwise spill into the next month before the real day
        // is set.
        forecastDate.setDate(1);
        forecastDate.setYear(year);
	    forecastDate.setMonth(month);
	    forecastDate.setDate(date);
	    CharSequence dateStr = DateFormat.format(dateFormat, forecastDate);
	    return dateStr.toString();
	}

	public static String getDayOfWeekAbbrev(Context context, WeatherDay day) {
		return getDayOfWeek(context, day, false);
	}

	public static String getDayOfWeekFull(Context context, WeatherDay day) {
		return getDayOfWeek(context, day, true);
	}
	
	/**
	 * Returns a weekday index from 0 to 6 with Sunday at 0, or -1. A stored dayIndex in range
	 * wins; otherwise the dayOfWeek label is matched.
	 */
	protected static int getDayIndex(WeatherDay day) {
		if (day.dayIndex > -1 && day.dayIndex < 7) {
			return day.dayIndex;
		}
		
		// Builds seven locale names cut to the length of the shortest one, capped at 3.
		// getWeekdays normally returns eight entries with an empty slot 0, which the offset skips;
		// in English this gives "Sun" to "Sat".
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		
		String[] allDays = symbols.getWeekdays();
		String[] days = new String[7];
		
		int offset = allDays.length > 7 ? 1 : 0;
		int size = 3; // assume min 3
		for (int i=offset; i<allDays.length; i++) {
			if (allDays[i].length() < size) {
				size = allDays[i].length();
			}
		}
		for (int i=offset; i<allDays.length; i++) {
			days[i-offset] = allDays[i].substring(0, size);			
		}
		
		try {
			boolean found = false;
			int index = 0;
			// Labels are compared on their first size characters. A label shorter than size is
			// compared with the same-length prefix of each name, so "Tu" matches Tuesday and gives
			// 2, while "Wednesday" is cut to "Wed" and gives 3.
			if (!day.dayOfWeek.equalsIgnoreCase("today")) {
				int dayTextLength = day.dayOfWeek.length();
				String dayText = day.dayOfWeek.substring(0, (dayTextLength < size) ? dayTextLength : size);
				
				for (int i=0; i<days.length; i++) {
					if ((dayTextLength < size) ? dayText.equalsIgnoreCase(days[i].substring(0, dayTextLength)) : dayText.equalsIgnoreCase(days[i])) {
						index = i;
						found = true;
						break;
					}
				}
				
				// try English
				if (!found) {
					for (int i=0; i<$days.length; i++) {
						
						if (dayText.equalsIgnoreCase($days[i])) {
							index = i;
							found = true;
							break;
						}
					}
				}
			} else {
				
				// "today" resolves to the system weekday, which shares the Sunday-first numbering.
				int today = (new Date()).getDay();
				index = today;
				found = true;
			}
			
			if (found) {
				return index;
			}
				
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return -1;
	}
	
	/**
	 * A null day or label gives "-", and "tonight" gives a capitalized string resource. Any other
	 * label first gets a fallback text and is then replaced by the locale name for the index from
	 * getDayIndex when that index resolves.
	 */
	public static String getDayOfWeek(Context context, WeatherDay day, boolean fullDay) {
		if (day == null || day.dayOfWeek == null) {
			return "-";
		}

		if (day.dayOfWeek.equalsIgnoreCase("tonight")) {
			String tonight = context.getString(fullDay ? R.string.tonight : R.string.night);
			return tonight.substring(0,1).toUpperCase() + tonight.substring(1,tonight.length()).toLowerCase();
		} else {
			int size = 3; //assume min 3

			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			String[] allDays = symbols.getWeekdays();
			int offset = allDays.length > 7 ? 1 : 0;
			
			for (int i=offset; i<allDays.length; i++) {
				if (allDays[i].length() < size) {
					size = allDays[i].length();
				}
			}
			
			String dayText;
			// Labels longer than two characters are capitalized and kept either in full or cut to
			// size characters; one- or two-character labels are kept as they are.
			if (day.dayOfWeek.length() > 2) {
				if (fullDay) {
					dayText = day.dayOfWeek.substring(0, 1).toUpperCase() + day.dayOfWeek.substring(1, day.dayOfWeek.length()).toLowerCase();
				} else {
					dayText = day.dayOfWeek.substring(0, 1).toUpperCase() + day.dayOfWeek.substring(1, size).toLowerCase();
				}
			} else {
				dayText = day.dayOfWeek;
			}
			
			// translate
			try {
	            String[] dayNames;
				if (fullDay) {
					dayNames = symbols.getWeekdays();						
				} else {
					dayNames = symbols.getShortWeekdays();
				}
				
				int index = getDayIndex(day);

				// An unresolved index keeps the fallback text.
				if (index < 0 || index >= dayNames.length) {
					return dayText;
				}
				
				// The eight-entry form has an empty slot 0, hence index + 1; Wednesday (3) reads
				// dayNames[4].
				if (dayNames.length == 8) {
					// strange lang
					dayText = dayNames[index + 1];
				} else if (dayNames.length == 7) {
					dayText = dayNames[index];
				} else {
					dayText = "-";
				}
			} catch (Exception ex) {
				ExceptionLogger.log("language", Locale.getDefault().getLanguage());
				ExceptionLogger.log(ex);
			}

			// Short names are returned as the locale gives them, without this recasing.
			if (fullDay) {
				// make sure that first letter is upper case
				dayText = dayText.substring(0, 1).toUpperCase() + dayText.substring(1, dayText.length()).toLowerCase();
			}
			
			return dayText;
		}
	}
	
	/**
	 * Matches on the first three letters, so "Monday" gives 1. A string shorter than three
	 * characters, or null, throws inside the try and yields -1.
	 */
	public static int getIndexOfDayFromDayString(String day) {
		try {
			String dayShort = day.substring(0, 3).toLowerCase();
			return getIndexOfDayFromDayShortString(dayShort);
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
		return -1;
	}
	
	/**
	 * Case-insensitive exact match against $days; returns -1 when nothing matches.
	 */
	public static int getIndexOfDayFromDayShortString(String day) {
		
		for (int i=0; i<$days.length; i++) {
			if ($days[i].equalsIgnoreCase(day)) {
				return i;
			}
		}
		return -1;
	}
    
    /**
     * Indexes the WeatherBug table directly; codes below 0 or past its end give 1.
     */
    protected static int getAccuweatherCodeFromWb(int wbCode) {
        int[] codes = getWbToAccuweatherMap();
        if (wbCode >= codes.length || wbCode < 0) {
        	return 1;
        }
        return codes[wbCode];
    }
    
    /**
     * Codes missing from the map, including null, give 1. The map is rebuilt on every call.
     */
    protected static int getAccuweatherCodeFromOW(String owCode) {
        Map<String, Integer> codes = getOWToAccuweatherMap();
        L.d("OW icon code:%s", owCode);
        if (codes.containsKey(owCode)) {
            return codes.get(owCode);
        }
    	return 1;
    }

    /**
     * Keys come in three shapes: two digits plus a letter, three digits, and three digits with a
     * trailing "n". Each shape is a separate key, so "800" and "800n" resolve independently, to 1
     * and 33.
     */
    protected static Map<String, Integer> getOWToAccuweatherMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("01d", 1);
        map.put("01n", 33);
        map.put("02d", 3);
        map.put("02n", 34);
        map.put("03d", 7);
        map.put("03n", 35);
        map.put("04d", 8);
        map.put("04n", 38);
        map.put("09d", 12);
        map.put("09n", 40);
        map.put("10d", 13);
        map.put("10n", 40);
        map.put("11d", 15);
        map.put("11n", 41);
        map.put("13d", 19);
        map.put("13n", 44);
        map.put("50d", 21);
        map.put("50n", 43);

        
        map.put("800", 1);
        map.put("904", 1);
        map.put("951", 1);
        map.put("801", 2);
        map.put("802", 2);
        map.put("953", 2);
        map.put("721", 5);
        map.put("751", 5);
        
        map.put("701", 5);
        map.put("952", 5);
        map.put("804", 6);
        map.put("803", 7);
        map.put("762", 7);
        map.put("902", 7);
        map.put("731", 8);
        map.put("905", 8);
        map.put("960", 8);
        map.put("702", 11);
        map.put("741", 11);
        map.put("761", 11);
        map.put("500", 13);
        map.put("501", 14);
        map.put("520", 14);
        map.put("201", 15);
        
        map.put("202", 15);
        map.put("210", 15);
        map.put("212", 15);
        map.put("221", 15);
        map.put("232", 15);
        map.put("781", 15);
        map.put("900", 15);
        map.put("901", 15);
        map.put("211", 16);
        map.put("231", 16);
        map.put("771", 16);
        map.put("961", 16);
        map.put("200", 17);
        map.put("230", 17);
        map.put("502", 18);
        map.put("503", 18);
        map.put("504", 18);
        map.put("511", 18);
        map.put("521", 18);
        
        map.put("522", 18);
        map.put("531", 18);
        map.put("600", 19);
        map.put("601", 19);
        map.put("615", 19);
        map.put("903", 19);
        map.put("602", 22);
        map.put("612", 22);
        map.put("616", 22);
        map.put("620", 22);
        map.put("621", 22);
        map.put("622", 22);
        map.put("906", 24);
        
        map.put("955", 32);
        map.put("956", 32);
        map.put("957", 32);
        map.put("958", 32);
        map.put("959", 32);
        
        map.put("800n", 33);
        map.put("904n", 33);
        map.put("951n", 33);
        map.put("801n", 34);
        map.put("802n", 34);
        map.put("953n", 34);
        map.put("721n", 37);
        map.put("751n", 37);
        
        map.put("701n", 37);
        map.put("952n", 37);
        map.put("804n", 38);
        map.put("803n", 7);
        map.put("762n", 7);
        map.put("902n", 7);
        map.put("731n", 8);
        map.put("905n", 8);
        map.put("960n", 8);
        map.put("702n", 11);
        map.put("741n", 11);
        map.put("761n", 11);
        map.put("500n", 40);
        map.put("501n", 39);
        map.put("520n", 39);
        map.put("201n", 15);
        
        map.put("202n", 15);
        map.put("210n", 15);
        map.put("212n", 15);
        map.put("221n", 15);
        map.put("232n", 15);
        map.put("781n", 15);
        map.put("900n", 15);
        map.put("901n", 15);
        map.put("211n", 42);
        map.put("231n", 42);
        map.put("771n", 42);
        map.put("961n", 42);
        map.put("200n", 41);
        map.put("230n", 41);
        map.put("502n", 18);
        map.put("503n", 18);
        map.put("504n", 18);
        map.put("511n", 18);
        map.put("521n", 18);
        
        map.put("522n", 18);
        map.put("531n", 18);
        map.put("600n", 19);
        map.put("601n", 19);
        map.put("615n", 19);
        map.put("903n", 19);
        map.put("602n", 22);
        map.put("612n", 22);
        map.put("616n", 22);
        map.put("620n", 22);
        map.put("621n", 22);
        map.put("622n", 22);
        map.put("906n", 24);
        
        map.put("955n", 32);
        map.put("956n", 32);
        map.put("957n", 32);
        map.put("958n", 32);
        map.put("959n", 32);
        
        return map;
    }
    
	/**
	 * Rounds half up, so 71.5 gives 72 and -0.5 gives 0; the context is not read.
	 */
	public static int getTemp(Context context, float temp) {
		return Math.round(temp);
	}

	public static String getTempString(Context context, float temp) {
		// INVALID_TEMP and anything outside -200..200 display as "--".
		if (temp == WeatherDay.INVALID_TEMP || temp < -200 || temp > 200) {
			return "--";
		}
        
		int c = getTemp(context, temp);
		// Only the degree sign is appended, with no unit letter.
		return c + "\u00B0";
	}

	/**
	 * For example, 40 gives "40%".
	 */
	public static String getPercentString(int value) {
		if (value == WeatherDay.INVALID_PERCENT) {
			return "--";
		}
		return value + "%";
	}

	/**
	 * Formats with the default locale, so 6.2 may show as "6.20 mi" or "6,20 mi"; the unit is
	 * always miles.
	 */
	public static String getVisibilityString(Context context, float value) {
		if (value == WeatherDay.INVALID_FCODE) {
			return "--";
		}
		return String.format("%.2f mi", value);
	}

	/**
	 * The cast truncates, so 1250.9 gives "1250 ft".
	 */
	public static String getCeilingString(Context context, float value) {
		if (value == WeatherDay.INVALID_FCODE) {
			return "--";
		}
		return String.format("%d ft", (int)value);
	}

	/**
	 * Returns the number only, with no unit label. Input is in mph, and conversions truncate
	 * toward zero, so 10 mph gives 4 in m/s, 16 in kph, 8 in knots and 3 on the Beaufort scale.
	 */
	public static String getShortWindspeedString(Context context, int mph) {
		if (mph == WeatherDay.INVALID_SPEED) {
			return "--";
		}
		
		String unit = WeatherPrefsUtil.getWindspeedUnit();
		if ("mph".equals(unit)) {
			// do nothing, as the default value is in mph.
		} else if ("ms".equals(unit)) {
			mph = (int)(mph*.44704);
		} else if ("kph".equals(unit)) {
			mph = (int)(mph*1.609344);
		} else if ("knots".equals(unit)) {
			mph = (int)(mph*.868976);
		} else if ("beaufort".equals(unit)) {
			mph = getBeaufortUnit(mph);
		}
		return "" + mph;
	}

	/**
	 * Returns a String describing the windspeed, suitable to be displayed as a label
	 * 
	 * @param context the context used to fetch the localized unit label
	 * @param mph the windspeed to be converted to the String representation
	 * @return the string value describing the given windspeed
	 */
	public static String getWindspeedString(Context context, int mph) {
		// Uses the same conversions as getShortWindspeedString and appends the localized unit
		// label after a space, so 10 mph in kph gives "16" followed by the kmh string.
		if (mph == WeatherDay.INVALID_SPEED) {
			return "--";
		}
		
		String unit = null;
		
		String speedUnit = WeatherPrefsUtil.getWindspeedUnit();
		if ("mph".equals(speedUnit)) {
			unit = context.getString(R.string.mph);
			// do nothing, as the default value is in mph.
		} else if ("ms".equals(speedUnit)) {
			unit = context.getString(R.string.ms);
			mph = (int)(mph*.44704);
		} else if ("kph".equals(speedUnit)) {
			unit = context.getString(R.string.kmh);
			mph = (int)(mph*1.609344);
		} else if ("knots".equals(speedUnit)) {
			unit = context.getString(R.string.knots);
			mph = (int)(mph*.868976);
		} else if ("beaufort".equals(speedUnit)) {
			unit = context.getString(R.string.beaufort);
			mph = getBeaufortUnit(mph);
		}
		return mph + " " + unit;
	}
	
	/**
	 * Input is taken as inches: with the Fahrenheit preference it stays in inches, otherwise it is
	 * multiplied by 2.54 for centimeters. "#.#" keeps at most one decimal and drops a trailing
	 * zero, so 0.5 gives "1.3 cm" and 1.0 gives "1 in".
	 */
	public static String getPrecipitationString(Context context, float value) {
		if (value == WeatherDay.INVALID_AMOUNT) {
			return "--";			
		}
		
		if (WeatherPrefsUtil.useFahrenheit()) {
			String v = "" + new DecimalFormat("#.#").format(value);
			return v + " in";
		} else {
			String v = "" + new DecimalFormat("#.#").format(value*2.54);
			return v + " cm";
		}
	}

	/**
	 * Sets an external image file as the image URI of the given view
	 * 
	 * @param views
	 * @param file
	 * @param viewId
	 */
	protected static void addExternalImage(RemoteViews views, File file, int viewId) {
		// RemoteViews calls setImageURI on the target view when the host applies the views, so the
		// host process must be able to read the file path.
		views.setUri(viewId, "setImageURI", Uri.fromFile(file));
	}
	
	protected static int [] accuweatherResources;
	
	/**
	 * Fully explicit map of WeatherBug to Accuweather icon/mapping code
	 */
	protected static int [] wbToAccuweatherMap;
	
	/**
	 * Returns the table indexed by WeatherBug code, storing it in wbToAccuweatherMap before
	 * returning it.
	 */
	protected static int [] getWbToAccuweatherMap() {
		
		if (wbToAccuweatherMap != null && wbToAccuweatherMap.length == 177) {
			return wbToAccuweatherMap;
		}
		
		int[] newWbToAccuweatherMap;
						
		/** New array of code conversion based on WeatherBug to Accuweather conversion
		 * 
			Accuweather codes mapped with corresponding Weatherbug Index
			Array Index : AccuWeatherCode
			0 : 1
			1 : 7
			2 : 35
			3 : 3
			4 : 4
			5 : 18
			6 : 16
			7 : 1
			8 : 22
			9 : 19
			10 : 1
			11 : 22
			12 : 22
			13 : 7
			14 : 18
			15 : 18
			16 : 35
			17 : 33
			18 : 15
			19 : 
			20 : 18
			21 : 25
			22 : 15
			23 : 5
			24 : 6
			25 : 25
			26 : 2
			27 : 19
			28 : 25
			29 : 22
			30 : 15
			31 : 33
			32 : 19
			33 : 37
			34 : 38
			35 : 36
			36 : 25
			37 : 1
			38 : 14
			39 : 20
			40 : 23
			41 : 13
			42 : 13
			43 : 23
			44 : 23
			45 : 12
			46 : 26
			47 : 26
			48 : 26
			49 : 26
			50 : 32
			51 : 11
			52 : 14
			53 : 17
			54 : 19
			55 : 19
			56 : 29
			57 : 29
			58 : 12
			59 : 12
			60 : 26
			61 : 
			62 : 22
			63 : 18
			64 : 30
			65 : 30
			66 : 4
			67 : 2
			68 : 6
			69 : 31
			70 : 34
			71 : 36
			72 : 34
			73 : 38
			74 : 31
			75 : 30
			76 : 1
			77 : 1
			78 : 22
			79 : 22
			80 : 22
			81 : 18
			82 : 18
			83 : 18
			84 : 20
			85 : 20
			86 : 20
			87 : 18
			88 : 18
			89 : 18
			90 : 25
			91 : 25
			92 : 25
			93 : 17
			94 : 17
			95 : 17
			96 : 19
			97 : 19
			98 : 19
			99 : 25
			100 : 25
			101 : 25
			102 : 22
			103 : 22
			104 : 22
			105 : 17
			106 : 17
			107 : 17
			108 : 14
			109 : 14
			110 : 14
			111 : 23
			112 : 23
			113 : 23
			114 : 12
			115 : 12
			116 : 12
			117 : 
			118 : 
			119 : 
			120 : 26
			121 : 26
			122 : 26
			123 : 26
			124 : 26
			125 : 26
			126 : 19
			127 : 19
			128 : 19
			129 : 29
			130 : 29
			131 : 29
			132 : 12
			133 : 12
			134 : 12
			135 : 26
			136 : 26
			137 : 26
			138 : 22
			139 : 18
			140 : 19
			141 : 18
			142 : 25
			143 : 13
			144 : 
			145 : 
			146 : 
			147 : 17
			148 : 14
			149 : 23
			150 : 12
			151 : 22
			152 : 26
			153 : 26
			154 : 19
			155 : 29
			156 : 12
			157 : 
			158 : 32
			159 : 11
			160 : 19
			161 : 12
			162 : 40
			163 : 18
			164 : 29
			165 : 12
			166 : 26
			167 : 12
			168 : 26
			169 : 29
			170 : 12
			171 : 26
			172 : 29
			173 : 
			174 : 26
			175 : 29
			176 : 19
			177 : 39
			178 : 42
			179 : 41
			180 : 43
		*/
	    newWbToAccuweatherMap = new int [] {1,7,35,3,4,18,16,1,22,19,1,22,22,7,18,18,35,33,15,0,18,25,15,5,6,25,2,19,25,22,15,33,19,37,38,36,25,1,14,20,23,13,13,23,23,12,26,26,26,
		26,32,11,14,17,19,19,29,29,12,12,26,0,22,18,30,30,4,2,6,31,34,36,34,38,31,30,1,1,22,22,22,18,18,18,20,20,20,18,18,18,25,25,25,17,17,17,19,19,19,25,25,25,22,22,22,17,
		17,17,14,14,14,23,23,23,12,12,12,0,0,0,26,26,26,26,26,26,19,19,19,29,29,29,12,12,12,26,26,26,22,18,19,18,25,13,0,0,0,17,14,23,12,22,26,26,19,29,12,0,32,11,19,12,
		40,18,29,12,26,12,26,29,12,26,29,0,26,29,19,39,42,41,43};
		
		// The table holds 181 entries for WeatherBug codes 0 to 180. Slots with no mapping hold 0,
		// which getAccuweatherCodeFromWb returns as is rather than the out-of-range default of 1.
		return wbToAccuweatherMap = newWbToAccuweatherMap;
	    
	}
	
	/**
	 * The request code is the hash of the serialized location, so each location gets its own
	 * PendingIntent. Intents that differ only in extras would otherwise collapse into one, and
	 * FLAG_UPDATE_CURRENT refreshes the extras of a match. Intents without a location share
	 * request code 0.
	 */
	public static PendingIntent getWeatherPendingIntent(Context context, WeatherLocation location) {
	    Intent intent = getWeatherIntent(context, location);
	    PendingIntent pendingIntent;
	    String extra = intent.getStringExtra(EXTRA_WEATHER_LOCATION);
	    int requestCode;
	    if (extra != null) {
	    	requestCode = extra.hashCode();
	    } else {
	    	requestCode = 0;
	    }
	    pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    return pendingIntent;
	}
	
	// Attaches the default locations
	private static Intent getDefaultWeatherIntent(Context context, WeatherLocation location) {
		// Uses the passed location or else the manager's default; with neither, the intent carries
		// no location extra.
		Intent intent = new Intent(SHOW_WEATHER_ACTIVITY);
		WeatherLocation wLocation = location != null ? location : (new WeatherModelManager()).getDefaultLocation();
	    if (wLocation != null)
	    	intent.putExtra(EXTRA_WEATHER_LOCATION, wLocation.serialize());
	    return intent;
	}
	
	/**
	 * Never returns null. Hotspot disabled gives an intent with action "dorrarix.dead". The default
	 * setting gives SHOW_WEATHER_ACTIVITY. Otherwise the chosen package's launch intent is used,
	 * falling back to the default when getLaunchIntentForPackage returns null.
	 */
	public static Intent getWeatherIntent(Context context, WeatherLocation location) {
	    Intent intent = null;
	    if (!PrefsUtil.getHotspotEnableWeather(context)) {
	    	intent = new Intent("dorrarix.dead");
	    } else {
    		if (PrefsUtil.isHotspotWeatherDefaultVal(context)) {
	    		intent = getDefaultWeatherIntent(context, location);
		    } else {
	    		PackageManager pm = context.getPackageManager();
	    		String weatherApp = PrefsUtil.getHotspotWeather(context);
	    		if (weatherApp != null) {
				    intent = pm.getLaunchIntentForPackage(weatherApp);
	    		}
		    	if (intent == null) {
		    		intent = getDefaultWeatherIntent(context, location);
		    	}
	    	}
	    }
	    return intent;
	}

	/**
	 * Uses the same request-code scheme as getWeatherPendingIntent. A default forecast intent
	 * equals the default weather intent for the same location, so both resolve to one
	 * PendingIntent.
	 */
	public static PendingIntent getForecastPendingIntent(Context context, WeatherLocation location) {
	    Intent intent = getForecastIntent(context, location);
	    PendingIntent pendingIntent;
	    String extra = intent.getStringExtra(EXTRA_WEATHER_LOCATION);
	    int requestCode;
	    if (extra != null) {
	    	requestCode = extra.hashCode();
	    } else {
	    	requestCode = 0;
	    }
	    pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    return pendingIntent;
	}

	// Attaches the default locations
	private static Intent getDefaultForecastIntent(Context context, WeatherLocation location) {
		// Builds the same intent as getDefaultWeatherIntent, with the same action and location
		// extra.
		Intent intent = new Intent(SHOW_WEATHER_ACTIVITY);
		WeatherLocation wLocation = location != null ? location : (new WeatherModelManager()).getDefaultLocation();
	    if (wLocation != null)
	    	intent.putExtra(EXTRA_WEATHER_LOCATION, wLocation.serialize());
	    return intent;
	}
	
	/**
	 * Mirrors getWeatherIntent using the forecast hotspot preferences. Disabled gives
	 * "dorrarix.dead", the default setting gives the show-weather action, and otherwise the chosen
	 * package's launch intent is used with the default as fallback.
	 */
	public static Intent getForecastIntent(Context context, WeatherLocation location) {
	    Intent intent = null;
	    if (!PrefsUtil.getHotspotEnableForecast(context)) {
	    	intent = new Intent("dorrarix.dead");
	    } else {
    		if (PrefsUtil.isHotspotForecastDefaultVal(context)) {
	    		intent = getDefaultForecastIntent(context, location);
		    } else {
	    		PackageManager pm = context.getPackageManager();
	    		String forecastApp = PrefsUtil.getHotspotForecast(context);
	    		if (forecastApp != null) {
				    intent = pm.getLaunchIntentForPackage(forecastApp);
	    		}
		    	if (intent == null) {
		    		intent = getDefaultForecastIntent(context, location);
		    	}
	    	}
	    }
	    return intent;
	}
	
	/**
	 * Broadcasts the update action through Util.announceIntent with only the default-location
	 * flag, so listeners reading EXTRA_WEATHER_LOCATION find none.
	 */
	public static void announceWeatherUpdate(Context context, boolean isDefaultLocation) {
		Intent updatedIntent = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
		L.d("location - isDefault: %s", isDefaultLocation);
		updatedIntent.putExtra(EXTRA_IS_DEFAULT_LOCATION, isDefaultLocation);
		Util.announceIntent(context, updatedIntent);
	}
	
	/**
	 * Carries the serialized location when one is given; with null the broadcast has no extras.
	 */
	public static void announceWeatherUpdate(Context context, WeatherLocation location) {
		Intent updatedIntent = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
		if (location != null) {
			L.d("location: %s", location.serialize());
			updatedIntent.putExtra(EXTRA_WEATHER_LOCATION, location.serialize());
		}
		Util.announceIntent(context, updatedIntent);
	}
	
	/**
	 * Returns beaufort based on mph value 
	 * @param mph
	 * @return
	 */
	public static int getBeaufortUnit(int mph) {
		// Each band is inclusive, so 20 mph falls in 18..24 and gives 5. Anything below 1,
		// including 0 and negatives, gives 0, and 74 or more gives 12.
		if ((mph >= 1) && (mph <= 3)) {
			return 1;
		} else if ((mph >= 4) && (mph <= 7)) {
			return 2;
		} else if ((mph >= 8) && (mph <= 12)) {
			return 3;
		} else if ((mph >= 13) && (mph <= 17)) {
			return 4;
		} else if ((mph >= 18) && (mph <= 24)) {
			return 5;
		} else if ((mph >= 25) && (mph <= 30)) {
			return 6;
		} else if ((mph >= 31) && (mph <= 38)) {
			return 7;
		} else if ((mph >= 39) && (mph <= 46)) {
			return 8;
		} else if ((mph >= 47) && (mph <= 54)) {
			return 9;
		} else if ((mph >= 55) && (mph <= 63)) {
			return 10;
		} else if ((mph >= 64) && (mph <= 73)) {
			return 11;
		} else if ((mph >= 74)) {
			return 12;
		} else {
			return 0;
		}
	}

	/**
	 * Converts a Fahrenheit temperature to the Celsius scale
	 * 
	 * @param temp the temp to be converted
	 * @return the temp converted to Celsius
	 */
	public static float getTempInCelsius(float temp) {
		// 5f / 9 keeps the division in float, whereas integer 5 / 9 would be 0; 212 gives 100.
		temp = (temp - 32) * (5f / 9);
		return temp;
	}
	
	/**
	 * Converts a Celsius temperature to the Fahrenheit scale
	 * 
	 * @param temp the temp to be converted
	 * @return the temp converted to Fahrenheit
	 */
	public static float getTempInFahrenheit(float temp) {
		// 9f / 5 avoids the integer result 1; 100 gives 212.
		return temp * (9f / 5) + 32;
	}
	
	/**
	 * Converts the speed value in kph to mph
	 * 
	 * @param speed the speed to be converted
	 * @return The speed converted to mph
	 */
	public static int getUnitInMph(int speed) {
		// Truncates toward zero, so 100 kph gives 62.
		return (int)(speed/1.609344);
	}

}
