/*
 * Shows the next sunrise or sunset from the current weather data as a read-only switch, and
 * tapping it opens the weather screen. shouldShowSunrise and getNextSunriseSunsetTitle apply the
 * same order: sunrise if it has not passed, then sunset, then tomorrow's sunrise. Both compare
 * against the current time through isCurrentTimeAfter, which parses "h:mm am/pm" strings. The
 * current time uses the weather's GMT offset, or the device zone when none is stored.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.SunriseSunset;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import java.util.Calendar;
import java.util.TimeZone;

public class NextSunriseSunset extends SwitchModel {

    public static final String TOGGLE = "dorrarix.switches.TOGGLE_NEXT_SUNRISE_SUNSET";
    public static final String STATE_CHANGED = "dorrarix.switches.NEXT_SUNRISE_SUNSET_STATE_CHANGED";
    public static final String ID = "next_sunrise_sunset";

	@Override
	public int getState(Context c, boolean forceRefresh) {
		// Always -1, since this switch carries no on/off state.
		return -1;
	}

	@Override
	public boolean toggle(Context c) {
        WeatherSwitch.openWeatherIntent(c);
		return true;
	}

    @Override
    public void setIcon(Context c, ImageView container, ImageView icon, String theme, int state, int indicatorOn, int indicatorOff) {
        // Hides the regular icon and uses the container image to show the theme's sunrise or
        // sunset icon, tinted with mIconColor.
        icon.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);

        boolean shouldShowSunrise = shouldShowSunrise(c);

        int iconResId = 0;
        if(shouldShowSunrise) {
            iconResId = SwitchIcons.getIconResource(c, c.getPackageName(), theme, "sunrise");
        }
        else {
            iconResId = SwitchIcons.getIconResource(c, c.getPackageName(), theme, "sunset");
        }
        container.setImageResource(iconResId);

        container.setColorFilter(mIconColor);
    }

    @Override
    public String getSwitchLongValue(Context c, int state) {
        return getSunriseSunsetTitle(c);
    }

    @Override
    public String getSwitchValue(Context c, int state) {
        // Lowercases whatever the short title holds, including the not-available text.
        return getNextSunriseSunsetTitleShort(c).toLowerCase();
    }

    @Override
    public String getIndicatorValue(Context c, int state) {
        return getNextSunriseSunsetTitleShort(c);
    }

    @Override
    public void setWidgetButtonState(Context c, String packageName, String theme, int state, RemoteViews view, View innerView, int colorId,
            int imageId, int simpleImageId) {
        // A non-zero simpleImageId also fills the indicator image, and both images get 125. Otherwise the
        // colorId view is hidden, the image gets 255, and it is tinted with mIconColor.
        if(simpleImageId != 0) {

        	// Each shouldShowSunrise call builds a new WeatherModelManager and reads the weather
        	// again.
        	if(shouldShowSunrise(c)) {
	        	WidgetComponentUtil.setImageViewDrawable(c, packageName, view, innerView, imageId, "switch_" + theme + "_sunrise" , 125);	            	
        	} else {
	       		WidgetComponentUtil.setImageViewDrawable(c, packageName, view, innerView, imageId, "switch_" + theme + "_sunset" , 125);	            	
        	}
        	WidgetComponentUtil.setImageViewDrawable(c, packageName, view, innerView, simpleImageId, "switch_indicator" , 125);	
        } else {
        	WidgetComponentUtil.setViewVisibility(view, innerView, colorId, View.INVISIBLE);
        	WidgetComponentUtil.setViewVisibility(view, innerView, imageId, View.VISIBLE);

        	if(shouldShowSunrise(c)) {
            	WidgetComponentUtil.setImageViewDrawable(c, packageName, view, innerView, imageId, "switch_" + theme + "_sunrise" , 255);	
        	} else {
        		WidgetComponentUtil.setImageViewDrawable(c, packageName, view, innerView, imageId, "switch_" + theme + "_sunset" , 255);	
        	}

            // The tint is applied only in this branch; the simpleImageId branch sets none.
            WidgetComponentUtil.setImageViewColorFilter(view, innerView, imageId, mIconColor);
        }
    }

    public static String getSunriseSunsetTitle(Context c) {
        String title = "";

        // A label line followed by a time line, for example the sunset label, a newline, then the
        // formatted sunset time.
        if(shouldShowSunrise(c)) {
            title = c.getResources().getString(R.string.sunrise) + "\n" + getNextSunriseSunsetTitle(c);
        }
        else {
            title = c.getResources().getString(R.string.sunset) + "\n" + getNextSunriseSunsetTitle(c);
        }

        return title;
    }

    // TODO: make short
    public static String getNextSunriseSunsetTitleShort(Context c) {
        // Returns the same text as the full time title. getSwitchValue lowercases it, and
        // getIndicatorValue uses it as is.
        String title = getNextSunriseSunsetTitle(c);

        return title;
    }

    public static String getNextSunriseSunsetTitle(Context c) {
        String title = "";

        // A new manager is built on every call. getSunriseSunsetTitle also calls
        // shouldShowSunrise, so one long title reads the weather twice.
        WeatherModelManager manager = new WeatherModelManager();
        Weather weather = manager.getCurrentWeather();
        // Stays null when there is no weather; every branch below then ends at the not-available
        // text.
        String gmtOffset = null;

        if (weather != null) {
            if (weather.gmtOffset != null) {
                gmtOffset = weather.gmtOffset;
            } else {
                TimeZone timezone = TimeZone.getDefault();
                gmtOffset = timezone.getID();
            }
        }

        // Worked case at 17:00 with sunrise "6:10 AM" and sunset "7:40 PM": sunrise has passed and
        // sunset has not, so the sunset time is shown.
        if (weather != null && weather.current.sunrise != null && !isCurrentTimeAfter(weather.current.sunrise, gmtOffset)) {
            title = DateTimeUtil.getTimeString(weather.current.sunrise, PrefsUtil.isClockType12Hour(c));
        } else if (weather != null && weather.current.sunset != null && !isCurrentTimeAfter(weather.current.sunset, gmtOffset)) {
            title = DateTimeUtil.getTimeString(weather.current.sunset, PrefsUtil.isClockType12Hour(c));
        } else {
            // calculate next sunrise
            try {
                // Reached when sunrise is missing or passed and sunset is missing or passed. Only
                // a passed sunset leads to computing tomorrow's sunrise.
                if (weather != null && weather.current.sunset != null && isCurrentTimeAfter(weather.current.sunset, gmtOffset)) {
                    // calculate addDays(+1)
                    Calendar cal = Calendar.getInstance();
                    // One day ahead of the device's current date, used as the date for the sunrise
                    // calculation at the weather's default location.
                    cal.add(Calendar.DAY_OF_YEAR, 1);

                    SunriseSunset sunApi = new SunriseSunset();

                    // TimeZone.getTimeZone falls back to GMT when it does not recognise the ID.
                    TimeZone timezone = TimeZone.getTimeZone(gmtOffset);
                    Calendar time = sunApi.getSunrise(weather.getDefaultLocation().getLatitude(), weather.getDefaultLocation().getLongitude(), cal.getTime(), timezone);

                    if (time != null) {
                        String sunrise = null;
                        if (time.get(Calendar.AM_PM) == Calendar.AM) {
                            // Builds "h:mm AM" or "h:mm PM" text with two-digit minutes, so 6:05
                            // in the morning becomes "6:05 AM". That text is then passed to
                            // DateTimeUtil.getTimeString with the 12-hour clock preference.
                            sunrise = time.get(Calendar.HOUR) + ":" + String.format("%02d", time.get(Calendar.MINUTE)) + " AM";
                        } else {
                            sunrise = time.get(Calendar.HOUR) + ":" + String.format("%02d", time.get(Calendar.MINUTE)) + " PM";
                        }
                        return DateTimeUtil.getTimeString(sunrise, PrefsUtil.isClockType12Hour(c));
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }

            // no sunset or not available
            title = c.getResources().getString(R.string.not_available);
        }

        return title;
    }

    public static boolean shouldShowSunrise(Context c) {
        WeatherModelManager manager = new WeatherModelManager();
        Weather weather = manager.getCurrentWeather();
        String gmtOffset = null;

        if (weather != null) {
            if (weather.gmtOffset != null) {
                gmtOffset = weather.gmtOffset;
            } else {
                TimeZone timezone = TimeZone.getDefault();
                gmtOffset = timezone.getID();
            }
        } else {
            // Without weather, the sunrise icon is the default.
            return true;
        }

        if (weather.current.sunrise != null && !isCurrentTimeAfter(weather.current.sunrise, gmtOffset)) {
            return true;
        } else if (weather.current.sunset != null && !isCurrentTimeAfter(weather.current.sunset, gmtOffset)) {
            return false;
        }

        // Both times have passed or are missing, so this returns true, matching the title's search
        // for tomorrow's sunrise.
        return true;
    }

    public static boolean isCurrentTimeAfter(String sunset, String gmtOffset) {
        int hour = 0;
        int minute = 0;
        boolean amPm = true;
        Calendar cal = Calendar.getInstance();

        // A null offset leaves the calendar in the device's default zone.
        if (gmtOffset != null) {
            cal.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        }

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        if (sunset != null) {
            try {
                int timeSeperatorLocation = sunset.indexOf(":");
                int amOrPmSeperateLocation = sunset.indexOf(" ");

                hour = Integer.parseInt(sunset.substring(0, timeSeperatorLocation));
                minute = Integer.parseInt(sunset.substring(timeSeperatorLocation + 1, amOrPmSeperateLocation));
                // Expects "h:mm am/pm". A missing colon or space, or non-numeric parts, throws and
                // the method returns false, which callers treat as not yet passed.
                amPm = sunset.substring(amOrPmSeperateLocation + 1).equalsIgnoreCase("pm");
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }

            // Convert the parsed 12-hour time to 24-hour before comparing
            int sunsetHours = (hour % 12) + (amPm ? 12 : 0);
            // The check is strict to the minute: for "6:45 PM" (18:45), 18:45 returns false and
            // 18:46 returns true. "12:10 AM" maps to hour 0 and "12:30 PM" maps to 12.
            if (currentHour > sunsetHours) {
                return true;
            } else if (currentHour == sunsetHours && (currentMinute > minute)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }
}
