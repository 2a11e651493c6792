/*
 * Renders a widget's sunrise and sunset from the current weather for the widget's location, either
 * as two fixed times or as one "next event" time with a matching icon. setParams reads boolean
 * flags that later decide which intents the component listens for, which views update fills and
 * which views linkButtons makes clickable. The static helpers compare the current clock, in the
 * weather's time zone or the device default, with the weather's 12-hour time strings; once today's
 * sunset has passed, tomorrow's sunrise is computed from the location's coordinates. When there is
 * no weather, each text view shows the not-available string.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.switches.SwitchIcons;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class SunriseSunset extends WidgetComponent {

	protected boolean mUseHighResIcon = false;
	/**
	 * When the landscape and portrait flags differ, getRelevantIntents also subscribes to
	 * orientation changes.
	 */
	protected boolean mIsTwoLineLandscape = true;
	protected boolean mIsTwoLinePortrait = true;
	protected boolean mAllCaps = false;
	/**
	 * Chooses between the single sunText/sunIcon layout and the separate sunrise and sunset views;
	 * update and linkButtons both branch on it.
	 */
	protected boolean mShowNext = false;

	public SunriseSunset(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setParams(final Map params) {
		// Only keys that are present are applied, and the others keep their current values. Each
		// value is cast to Boolean, so a value of any other type throws ClassCastException.
		if (params == null) {
			return;
		}
		if (params.containsKey("useHighResIcon")) {
			mUseHighResIcon = ((Boolean) params.get("useHighResIcon")).booleanValue();
		}
		if (params.containsKey("isTwoLineLandscape")) {
			mIsTwoLineLandscape = ((Boolean) params.get("isTwoLineLandscape")).booleanValue();
		}
		if (params.containsKey("isTwoLinePortrait")) {
			mIsTwoLinePortrait = ((Boolean) params.get("isTwoLinePortrait")).booleanValue();
		}
		if (params.containsKey("allCaps")) {
			mAllCaps = ((Boolean) params.get("allCaps")).booleanValue();
		}
		if (params.containsKey("showNext")) {
			mShowNext = ((Boolean) params.get("showNext")).booleanValue();
		}
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel model) {
		if (mIsTwoLineLandscape != mIsTwoLinePortrait) {
			// Listen for orientation change
			return setRelevantIntents(new String[]{
					"dorrarix.hdwidgets.WEATHER_UPDATED",
					"dorrarix.hdwidgets.ORIENTATION_CHANGED",
					"dorrarix.UPDATE_TIME"
			});
		} else {
			return setRelevantIntents(new String[]{
					"dorrarix.hdwidgets.WEATHER_UPDATED",
					"dorrarix.UPDATE_TIME"
			});
		}
	}

	@Override
	public boolean update(Context context, RemoteViews views, View view, int widgetId, Intent intent, WidgetModel model) {
		L.d();
		// The same location later feeds the click intent in linkButtons.
		WeatherLocation location = getLocation(context.getApplicationContext(), model);
		Weather weather = getCurrentWeather(context, location);
		int textColor = TextColor.getGlobalTextColor(context, model);
		if (weather != null) {
			L.d("mUseHighResIcon: %s", mUseHighResIcon);
			// The title and the icon are chosen separately from the same weather, but they follow
			// the same order. For example, at 20:00 with a sunset of "7:30 PM", the title shows
			// tomorrow's sunrise and shouldShowSunrise falls through to true.
			if (mShowNext) {
				setTextViewText(context, views, view, "sunText", getString(getNextSunriseSunsetTitle(context, weather)), textColor);
				if (shouldShowSunrise(context, weather)) {
					// The drawable name joins the theme id of the resource package with the event,
					// and the icon is drawn at full alpha 255.
					String sunrise = "switch_" + SwitchIcons.getThemeId(getResourcePackageName()) + "_sunrise";
					WidgetComponentUtil.setImageViewDrawable(context, getResourcePackageName(), views, view, "sunIcon", sunrise, 255);
				} else {
					String sunset = "switch_" + SwitchIcons.getThemeId(getResourcePackageName()) + "_sunset";
					WidgetComponentUtil.setImageViewDrawable(context, getResourcePackageName(), views, view, "sunIcon", sunset, 255);
				}
			} else {
				String sunrise = getSunriseTitle(context, weather);
				String sunset = getSunsetTitle(context, weather);
				setTextViewText(context, views, view, "sunriseText", getString(sunrise), textColor);
				setTextViewText(context, views, view, "sunsetText", getString(sunset), textColor);
			}
		} else {
			if (mShowNext) {
				setTextViewText(context, views, view, "sunText", context.getString(R.string.not_available), textColor);
			} else {
				setTextViewText(context, views, view, "sunriseText", context.getString(R.string.not_available), textColor);
				setTextViewText(context, views, view, "sunsetText", context.getString(R.string.not_available), textColor);
			}
		}
		// Icons are tinted only when the model reports that an icon color is available.
		if (model.isIconColorAvailable(context)) {
			int iconColor = IconColor.getGlobalIconColor(context, model);
			if (mShowNext) {
				WidgetComponentUtil.setImageViewColorFilter(views, view, Util.getIdResource(context, getResourcePackageName(), "sunIcon"), iconColor);
			} else {
				WidgetComponentUtil.setImageViewColorFilter(views, view, Util.getIdResource(context, getResourcePackageName(), "sunriseIcon"), iconColor);
				WidgetComponentUtil.setImageViewColorFilter(views, view, Util.getIdResource(context, getResourcePackageName(), "sunsetIcon"), iconColor);
			}
		}
		// Click intents are rebound on every update, whether or not weather was found.
		linkButtons(context, views, getResourcePackageName(), location);
		return true;
	}

	private void linkButtons(Context context, RemoteViews views, String packageName, WeatherLocation location) {
		// Without RemoteViews there is nothing to attach the pending intents to.
		if (views == null) {
			return;
		}
		PendingIntent weatherIntent = WeatherUtil.getWeatherPendingIntent(context, location);
		L.d("setting pending intents for sunrise sunset");
		if (mShowNext) {
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunIcon", weatherIntent);
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunText", weatherIntent);
		} else {
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunriseIcon", weatherIntent);
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunsetIcon", weatherIntent);
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunriseText", weatherIntent);
			WidgetUtil.setOnClickPendingIntent(context, views, packageName, "sunsetText", weatherIntent);
		}
	}

	/**
	 * Text is upper-cased with the default locale only when all-caps is on; null passes through
	 * unchanged.
	 */
	protected String getString(String text) {
		if (mAllCaps && text != null) {
			return text.toUpperCase();
		} else {
			return text;
		}
	}

	public WidgetOption getOption() {
		return null;
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
	}

	/**
	 * Without weather or a sunrise, this returns a two-line label plus not-available text instead
	 * of a bare time.
	 */
	public static String getSunriseTitle(Context context, Weather weather) {
		if (weather == null || weather.current.sunrise == null) {
			return context.getResources().getString(R.string.sunrise) + ":\n" + context.getResources().getString(R.string.not_available);
		} else {
			return DateTimeUtil.getTimeString(weather.current.sunrise, PrefsUtil.isClockType12Hour(context));
		}
	}

	public static String getSunsetTitle(Context context, Weather weather) {
		if (weather == null || weather.current.sunset == null) {
			return context.getResources().getString(R.string.sunset) + ":\n" + context.getResources().getString(R.string.not_available);
		} else {
			return DateTimeUtil.getTimeString(weather.current.sunset, PrefsUtil.isClockType12Hour(context));
		}
	}

	/**
	 * Picks today's sunrise if it has not passed, else today's sunset if it has not passed, else
	 * tomorrow's computed sunrise. The not-available string covers missing weather, a missing
	 * sunset, a null result and a failed calculation.
	 */
	public static String getNextSunriseSunsetTitle(Context context, Weather weather) {
		String id = null;
		if (weather != null) {
			// The gmtOffset string is used as a TimeZone id; an id that TimeZone does not
			// recognize resolves to GMT.
			if (weather.gmtOffset != null) {
				id = weather.gmtOffset;
			} else {
				TimeZone timeZone = TimeZone.getDefault();
				id = timeZone.getID();
			}
		}
		if (weather != null && weather.current.sunrise != null && !isCurrentTimeAfter(weather.current.sunrise, id)) {
			return DateTimeUtil.getTimeString(weather.current.sunrise, PrefsUtil.isClockType12Hour(context));
		} else if (weather != null && weather.current.sunset != null && !isCurrentTimeAfter(weather.current.sunset, id)) {
			return DateTimeUtil.getTimeString(weather.current.sunset, PrefsUtil.isClockType12Hour(context));
		}
		// Any exception thrown while computing tomorrow's sunrise is logged and falls back to not
		// available.
		try {
			if (weather != null && weather.current.sunset != null && isCurrentTimeAfter(weather.current.sunset, id)) {
				// Past today's sunset: compute tomorrow's sunrise
				Calendar calendar = Calendar.getInstance();
				// The calendar starts in the device's default zone and is moved ahead one day; its
				// instant is passed along with the weather's zone.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				dorrarix.weather.SunriseSunset sunriseSunsetManager = new dorrarix.weather.SunriseSunset();
				TimeZone timeZone = TimeZone.getTimeZone(id);
				Calendar sunrise = sunriseSunsetManager.getSunrise(weather.getDefaultLocation().getLatitude(), weather.getDefaultLocation().getLongitude(), calendar.getTime(), timeZone);
				if (sunrise != null) {
					String sunriseStr;
					// Rebuilding the "h:mm AM/PM" shape of the weather strings
					// lets DateTimeUtil format it by the clock preference.
					if (sunrise.get(Calendar.AM_PM) == Calendar.AM) {
						// Calendar.HOUR runs from 0 to 11, so 12:05 AM becomes "0:05 AM", while
						// minutes are zero-padded, so 6:07 gives "6:07".
						sunriseStr = sunrise.get(Calendar.HOUR) + ":" + String.format("%02d", sunrise.get(Calendar.MINUTE)) + " AM";
					} else {
						sunriseStr = sunrise.get(Calendar.HOUR) + ":" + String.format("%02d", sunrise.get(Calendar.MINUTE)) + " PM";
					}
					return DateTimeUtil.getTimeString(sunriseStr, PrefsUtil.isClockType12Hour(context));
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return context.getResources().getString(R.string.not_available);
	}

	/**
	 * Mirrors the first two branches of getNextSunriseSunsetTitle: returns true while sunrise is
	 * still ahead and false while only sunset is ahead. Otherwise it returns true, which covers
	 * both the after-sunset case, where tomorrow's sunrise is shown, and missing weather.
	 */
	public static boolean shouldShowSunrise(Context context, Weather weather) {
		if (weather != null) {
			String id;
			if (weather.gmtOffset != null) {
				id = weather.gmtOffset;
			} else {
				TimeZone timeZone = TimeZone.getDefault();
				id = timeZone.getID();
			}
			if (weather.current.sunrise != null && !isCurrentTimeAfter(weather.current.sunrise, id)) {
				return true;
			} else if (weather.current.sunset != null && !isCurrentTimeAfter(weather.current.sunset, id)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when the current hour and minute in the given zone are strictly later than
	 * the parsed time. Seconds and dates are ignored, and an equal minute counts as not after.
	 */
	public static boolean isCurrentTimeAfter(String time, String timeZoneId) {
		Calendar begin = Calendar.getInstance();
		// A null zone id keeps the device's default zone.
		if (timeZoneId != null) {
			begin.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		int myHour = begin.get(Calendar.HOUR_OF_DAY);
		int myMinute = begin.get(Calendar.MINUTE);
		if (time != null) {
			try {
				// Expects a time such as "6:45 PM"
				int theirHour;
				int theirMinute;
				boolean pm;
				// If there is no colon or space, indexOf returns -1 and substring throws, so the
				// catch logs the error and returns false.
				int hourIndex = time.indexOf(":");
				int minuteIndex = time.indexOf(" ");
				theirHour = Integer.parseInt(time.substring(0, hourIndex));
				theirMinute = Integer.parseInt(time.substring(hourIndex + 1, minuteIndex));
				pm = time.substring(minuteIndex + 1).equalsIgnoreCase("pm");
				
				// Converts to a 24-hour value: "12:15 AM" becomes 0:15, "12:15 PM" becomes 12:15,
				// and "6:45 PM" becomes 18:45. At 18:45 the method returns false; at 18:46 it
				// returns true.
				if (theirHour == 12) {
					theirHour = 0;
				}
				if (pm) {
					theirHour += 12;
				}
				if (myHour > theirHour) {
					return true;
				} else if (myHour == theirHour) {
					return myMinute > theirMinute;
				}
			} catch (Exception e) {
				ExceptionLogger.log(e);
				return false;
			}
		}
		// A null time, or an hour that is still earlier, counts as not after.
		return false;
	}
}
