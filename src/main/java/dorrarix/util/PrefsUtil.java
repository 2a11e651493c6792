/*
 * Stores the app's settings as named keys in the SharedPreferences file PREFS_NAME, with a typed
 * save and get method per setting built on the generic getX and putX helpers at the end. Writes
 * always go to PREFS_NAME. Reads look there first and, only when the key is absent, fall back to
 * the legacy PREFS_NAME_OLD file with the supplied default, so values left in the old file keep
 * working until the setting is saved again. Defaults are public static fields read at each call,
 * and some are derived at call time from system settings, the locale or a string resource.
 * Failures in parsing or system lookups are reported through ExceptionLogger.
 */
package dorrarix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import dorrarix.lib.R;

import java.util.Locale;

/**
 * Used to store and retrieve preference values.
 */
public class PrefsUtil {

    // legacy preferences file, read as a fallback
    // do not remove or change
    public static final String PREFS_NAME_OLD = "dorrarix-preferences";

    // main preferences file used for all the app
    public static final String PREFS_NAME = "hdweather";

    // default values
    public static String HOTSPOT_CLOCK_DEFAULT = "system";
    /**
     * Each "system" default is both what a hotspot getter returns when nothing is stored and what
     * the matching isHotspot...DefaultVal method compares against; the fields are not final, so
     * reassigning one changes both.
     */
    public static String HOTSPOT_DATE_DEFAULT = "system";
    public static String HOTSPOT_WEATHER_DEFAULT = "system";
    public static String HOTSPOT_FORECAST_DEFAULT = "system";
    /**
     * These boxed Booleans are unboxed when passed to getBoolean, so setting one to null would
     * throw NullPointerException there.
     */
    public static Boolean HOTSPOT_ENABLE_WEATHER_DEFAULT = true;
    public static Boolean HOTSPOT_ENABLE_FORECAST_DEFAULT = true;
    public static Boolean HOTSPOT_ENABLE_CLOCK_DEFAULT = true;
    public static Boolean HOTSPOT_ENABLE_DATE_DEFAULT = true;
    /**
     * Brightness returned by getNightBrightness when the key is in neither file.
     */
    public static int BRIGHTNESS_NIGHT_DEFAULT = 15;
    /**
     * Defaults for crash reports and the update prompts; isDevReportsEnable, which
     * ExceptionLogger.init reads, has its own hard-coded default of true and does not use
     * sendCrashReportDefault.
     */
    public static Boolean sendCrashReportDefault = true;
    public static Boolean updatePopupDefault = true;
    public static Boolean updatesNotificationDefault = true;
    public static Boolean updatesReminderDefault = true;

    public static void clear(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the main file is cleared; keys still present in PREFS_NAME_OLD become visible again
        // through the getters' fallback, so after clear a setting may read its legacy value rather
        // than its default.
        editor.clear();
        editor.commit();
    }

    //NOTE: keys should probably be public static final string's
    public static void saveClockDisplayType(final Context context, final String clockDisplayType) {
        putString(context, "clockDisplayTypePref", clockDisplayType);
    }

    public static String getDefaultClockDisplayType(final Context context) {
        String defaultFormat;
        try {
            // The device's 12/24-hour system setting, which can be null when none was ever chosen.
            defaultFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Exception e) {
            ExceptionLogger.log(e);
            defaultFormat = "12";
        }
        // Anything other than exactly "12" or "24", including null, falls back to "12".
        if (!("12".equals(defaultFormat) || "24".equals(defaultFormat))) {
            defaultFormat = "12";
        }
        return defaultFormat;
    }

    public static String getClockDisplayType(final Context context) {
        // The default is computed from system settings on every call, even when a stored value
        // will be returned.
        return getString(context, "clockDisplayTypePref", getDefaultClockDisplayType(context));
    }

    public static void savePassiveClock(final Context context, final boolean passive) {
        putBoolean(context, "passiveClockPref", passive);
    }

    public static boolean isPassiveClock(final Context context) {
        // The passive clock, passive weather and no-GPS flags all default to false when stored in
        // neither file.
        return getBoolean(context, "passiveClockPref", false);
    }

    public static void savePassiveWeather(final Context context, final boolean passive) {
        putBoolean(context, "passiveWeatherPref", passive);
    }

    public static boolean isPassiveWeather(final Context context) {
        return getBoolean(context, "passiveWeatherPref", false);
    }

    public static void saveNoGPS(final Context context, final boolean nogps) {
        putBoolean(context, "noGPSPref", nogps);
    }

    public static boolean isNoGPS(final Context context) {
        return getBoolean(context, "noGPSPref", false);
    }

    public static void saveDateDisplayType(final Context context, final String dateDisplayType) {
        putString(context, "dateDisplayTypePref", dateDisplayType);
    }

    public static String getDateDisplayType(final Context context) {
        // The default is a date pattern in SimpleDateFormat letters: full weekday name, full month
        // name, day of month.
        return getString(context, "dateDisplayTypePref", "EEEE, MMMM d");
    }

    public static boolean isClockType12Hour(final Context context) {
        String clockFormat = PrefsUtil.getClockDisplayType(context);
        // Only the exact string "12" counts as 12-hour; "24" or any other stored text returns
        // false.
        return ("12".equals(clockFormat));
    }

    public static void saveGmtOffset(final Context context, final String gmtOffset, String latitude, String longitude) {
        // The offset is cached per location: coordinates are rounded into a key by getKey, and
        // saveGmtOffsetUpdatedDate stores its timestamp under the same key prefixed with time_, so
        // the two entries pair up for the same coordinates.
        putString(context, getKey(latitude, longitude), gmtOffset);
    }

    public static void saveGmtOffsetUpdatedDate(final Context context, long time, String latitude, String longitude) {
        putLong(context, "time_" + getKey(latitude, longitude), time);
    }

    public static long getGmtOffsetUpdatedDate(final Context context, String latitude, String longitude) {
        // 0 when no timestamp has been saved for these coordinates.
        return getLong(context, "time_" + getKey(latitude, longitude), 0);
    }

    public static String getGmtOffset(final Context context, String latitude, String longitude) {
        // An empty string means no offset is cached for this location.
        return getString(context, getKey(latitude, longitude), "");

    }

    /**
     * Parsed coordinates are rounded to three decimals, so nearby readings share one key:
     * "40.71278" and "-74.0060" give 40.713_-74.006. If either fails to parse, including null,
     * which makes parseDouble throw, the raw strings are joined instead, such as null_null, and
     * the exception goes to ExceptionLogger.
     */
    private static String getKey(String latitude, String longitude) {
        String key;
        try {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            key = getProperNo(lat) + "_" + getProperNo(lng);
        } catch (Exception e) {
            ExceptionLogger.log(e);
            key = latitude + "_" + longitude;
        }
        return key;
    }

    public static boolean isDevReportsEnable(Context context) {
        // ExceptionLogger.init reads this to decide whether Crashlytics is started, so a change
        // takes effect only on its next call.
        return getBoolean(context, "isDevReportsEnable", true);
    }

    public static void setDevReportsEnable(Context context, boolean enable) {
        putBoolean(context, "isDevReportsEnable", enable);
    }

    private static String getProperNo(double dou) {
        // String.format uses the default locale, which may write a comma decimal separator, such
        // as 40,713 in German; replacing commas restores 40.713, so the same coordinates yield the
        // same key on any locale.
        return String.format("%.3f", dou).replaceAll(",", ".");
    }

    public static void saveNightBrightness(final Context context, final int nightBrightness) {
        putInt(context, "nightBrightnessPref", nightBrightness);
    }

    public static int getNightBrightness(final Context context) {
        return getInt(context, "nightBrightnessPref", BRIGHTNESS_NIGHT_DEFAULT);
    }

    public static void saveHotspotEnableClock(final Context context, final boolean enable) {
        putBoolean(context, "hotspotEnableClockPref", enable);
    }

    public static boolean getHotspotEnableClock(final Context context) {
        return getBoolean(context, "hotspotEnableClockPref", HOTSPOT_ENABLE_CLOCK_DEFAULT);
    }

    public static void saveHotspotClock(final Context context, final String clock) {
        putString(context, "hotspotClockPref", clock);
    }

    public static String getHotspotClock(final Context context) {
        return getString(context, "hotspotClockPref", HOTSPOT_CLOCK_DEFAULT);
    }

    public static boolean isHotspotClockDefaultVal(final Context context) {
        // True both when the user saved "system" and when nothing is stored, since the getter then
        // returns the default.
        return (HOTSPOT_CLOCK_DEFAULT.equals(getHotspotClock(context)));
    }

    public static boolean getHotspotEnableDate(final Context context) {
        return getBoolean(context, "hotspotEnableDatePref", HOTSPOT_ENABLE_DATE_DEFAULT);
    }

    public static void saveHotspotEnableDate(final Context context, final boolean enable) {
        putBoolean(context, "hotspotEnableDatePref", enable);
    }

    public static void saveHotspotDate(final Context context, final String date) {
        putString(context, "hotspotDatePref", date);
    }

    public static boolean isHotspotDateDefaultVal(final Context context) {
        return (HOTSPOT_DATE_DEFAULT.equals(getHotspotDate(context)));
    }

    public static String getHotspotDate(final Context context) {
        return getString(context, "hotspotDatePref", HOTSPOT_DATE_DEFAULT);
    }


    public static void saveTempUnit(final Context context, final String tempUnit) {
        putString(context, "tempUnitPref", tempUnit);
    }

    public static String getTempUnit(final Context context) {
        // the default unit depends on the device's locale
        String temp = "f"; //default
        try {
            // Fahrenheit when the locale's country is US in any letter case, Celsius otherwise,
            // such as "f" for en_US and "c" for de_DE; a stored value overrides it.
            temp = ("us".equalsIgnoreCase(Locale.getDefault().getCountry())) ? "f" : "c";
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return getString(context, "tempUnitPref", temp);
    }

    public static void saveSendCrashReports(final Context context, final boolean sendReports) {
        putBoolean(context, "sendCrashReportPref", sendReports);
    }

    public static boolean getSendCrashReports(final Context context) {
        return getBoolean(context, "sendCrashReportPref", sendCrashReportDefault);
    }

    public static void saveShowUpdatePopup(final Context context, final boolean showPopup) {
        putBoolean(context, "updatePopupPref", showPopup);
    }

    public static boolean getShowUpdatePopup(final Context context) {
        return getBoolean(context, "updatePopupPref", updatePopupDefault);
    }

    public static void saveUpdatesNotification(final Context context, final boolean updatesNotification) {
        putBoolean(context, "updatesNotificationPref", updatesNotification);
    }

    public static boolean getUpdatesNotification(final Context context) {
        return getBoolean(context, "updatesNotificationPref", updatesNotificationDefault);
    }

    public static void saveUpdatesReminder(final Context context, final boolean updatesReminder) {
        putBoolean(context, "updatesReminderPref", updatesReminder);
    }

    public static boolean getUpdatesReminder(final Context context) {
        return getBoolean(context, "updatesReminderPref", updatesReminderDefault);
    }

    public static boolean getHotspotEnableWeather(final Context context) {
        return getBoolean(context, "hotspotEnableWeatherPref", HOTSPOT_ENABLE_WEATHER_DEFAULT);
    }

    public static void saveHotspotEnableWeather(final Context context, final boolean enable) {
        putBoolean(context, "hotspotEnableWeatherPref", enable);
    }

    public static String getHotspotWeather(final Context context) {
        return getString(context, "hotspotWeatherPref", HOTSPOT_WEATHER_DEFAULT);
    }

    public static boolean isHotspotWeatherDefaultVal(final Context context) {
        L.d("HotspotWeather: %s", getHotspotWeather(context));
        // Reads the preference twice, once for the debug line and once for the comparison.
        return (HOTSPOT_WEATHER_DEFAULT.equals(getHotspotWeather(context)));
    }

    public static void saveHotspotEnableForecast(final Context context, final boolean enable) {
        putBoolean(context, "hotspotEnableForecastPref", enable);
    }

    public static boolean getHotspotEnableForecast(final Context context) {
        return getBoolean(context, "hotspotEnableForecastPref", HOTSPOT_ENABLE_FORECAST_DEFAULT);
    }

    public static String getHotspotForecast(final Context context) {
        return getString(context, "hotspotForecastPref", HOTSPOT_FORECAST_DEFAULT);
    }

    public static boolean isHotspotForecastDefaultVal(final Context context) {
        return (HOTSPOT_FORECAST_DEFAULT.equals(getHotspotForecast(context)));
    }

    public static void saveBatteryNotificationEnabled(final Context context, final boolean b) {
        putBoolean(context, "batteryNotificationEnabled", b);
    }

    public static boolean getBatteryNotificationEnabled(final Context context) {
        // The battery notification is off and expandable by default.
        return getBoolean(context, "batteryNotificationEnabled", false);
    }

    public static void saveBatteryNotificationExpandable(final Context context, final boolean b) {
        putBoolean(context, "batteryNotificationExpandable", b);
    }

    public static boolean getBatteryNotificationExpandable(final Context context) {
        return getBoolean(context, "batteryNotificationExpandable", true);
    }

    /**
     * saves battery notification priority
     *
     * @param context
     * @param priority value of a priority string resource
     */
    public static void setBatteryNoficationPriority(final Context context, final String priority) {
        putString(context, "batteryNotificationPriority", priority);
    }

    /**
     * @param context
     * @return value of a priority string resource, priority_low by default
     */
    public static String getBatteryNotificationPriority(final Context context) {
        // The default is the priority_low string resource, looked up through the context's
        // resources on each call.
        return getString(context, "batteryNotificationPriority", context.getResources().getString(R.string.priority_low));
    }

    public static void saveMaxScreenTimeOut(final Context context, final int timeOurInMiliis) {
        putInt(context, "maxScreenTimeOutPref", timeOurInMiliis);
    }

    public static int getMaxScreenTimeOut(final Context context) {
        // Default 1000 * 60 * 10 = 600000 ms, ten minutes.
        return getInt(context, "maxScreenTimeOutPref", 1000 * 60 * 10);
    }

    public static String getString(final Context context, final String pref, final String defaultVal) {
        String val;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // contains decides the source file: a key present in PREFS_NAME is read only from there,
        // even if the old file also has it, and an absent key is read from PREFS_NAME_OLD, which
        // returns defaultVal when it is missing there too. A key holding a value of another type
        // makes SharedPreferences throw ClassCastException; the same applies in each getter below.
        if (preferences.contains(pref)) {
            val = preferences.getString(pref, defaultVal);
        } else {
            preferences = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
            val = preferences.getString(pref, defaultVal);
        }
        return val;
    }

    public static void putString(final Context context, final String pref, final String value) {
        // Every string save also writes the key and value to the debug log at the default level.
        L.d("Saving pref - preference: %s, value: %s", pref, value);
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(pref, value);
        // commit writes to storage synchronously; its success flag is not checked here or in the
        // other put methods.
        editor.commit();
    }

    public static void putLong(final Context context, final String pref, final long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(pref, value);
        editor.commit();
    }

    public static long getLong(final Context context, final String pref, final long defaultVal) {
        long val;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(pref)) {
            val = preferences.getLong(pref, defaultVal);
        } else {
            preferences = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
            val = preferences.getLong(pref, defaultVal);
        }
        return val;
    }

    public static void putBoolean(final Context context, final String pref, final Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is unboxed, so passing a null Boolean throws NullPointerException.
        editor.putBoolean(pref, value);
        editor.commit();
    }

    public static Boolean getBoolean(final Context context, final String pref, final boolean defaultVal) {
        boolean val;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(pref)) {
            val = preferences.getBoolean(pref, defaultVal);
        } else {
            preferences = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
            val = preferences.getBoolean(pref, defaultVal);
        }
        return val;
    }

    public static void putInt(final Context context, final String pref, final int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(pref, value);
        editor.commit();
    }

    public static int getInt(final Context context, final String pref, final int defaultVal) {
        int val;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The same fallback as getString, for ints: nightBrightnessPref stored only in the old
        // file returns that value, and stored in neither file returns 15.
        if (preferences.contains(pref)) {
            val = preferences.getInt(pref, defaultVal);
        } else {
            preferences = context.getSharedPreferences(PREFS_NAME_OLD, Context.MODE_PRIVATE);
            val = preferences.getInt(pref, defaultVal);
        }
        return val;
    }
}
