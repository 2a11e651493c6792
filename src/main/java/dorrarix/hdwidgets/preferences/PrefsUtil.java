/*
 * Stores and reads the app's settings in one private shared-preferences file named by PREFS_NAME.
 * Each setting has a save and a get method that pass a fixed key to the typed putString,
 * putBoolean, putInt or matching getter, and each getter supplies the value returned while the key
 * is unset. Writes go through commit, so the value is stored before the save method returns. The
 * clock display default comes from the device's 12/24 hour setting rather than from a constant.
 */
package dorrarix.hdwidgets.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import dorrarix.util.L;

/** App preferences functionality (via shared prefs). */
public class PrefsUtil {
	public static final String PREFS_NAME = "hdweather";
	/**
	 * Defaults for the crash report and update settings. They are mutable static fields read on
	 * every get call, so assigning them changes what an unset key returns.
	 */
	public static Boolean sendCrashReportDefault = true;
	public static Boolean updatesNotificationDefault = true;
	public static Boolean updatesReminderDefault = true;
	
	/**
	 * Clears all shared preferences
	 */
	public static void clear(Context context){
		SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.clear();
		// Removes every key in the file, so afterwards each getter falls back to its default.
		editor.commit();
	}
	
	/** Clock Display Type */
	public static void saveClockDisplayType(Context ctx, String type) {
		putString(ctx, "clockDisplayTypePref", type);
	}
	public static String getClockDisplayType(Context ctx) {
		// The device default is computed on every call, even when a saved value exists, because it
		// is the fallback passed to getString.
		String defDisp = getDefaultClockDisplayType(ctx);
		return getString(ctx, "clockDisplayTypePref", defDisp);
	}
	/** <p>Get default clock display based on Android settings.</p>
	 * <p>This is used as the default until the user sets an app-preference value.</p>
	 */
	public static String getDefaultClockDisplayType(Context ctx) {
		String userSetup = "12";
		try {
			// The system value may be null or unexpected; if reading it throws, the preset 12
			// stays in place.
			userSetup = Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Anything other than exactly 12 or 24, null included, falls back to 12, so this method
		// only ever returns one of those two strings.
		if (!("12".equals(userSetup) || "24".equals(userSetup))) {
			userSetup = "12";
		}
		return userSetup;
	}
	
	/** Date Display Type */
	public static void saveDateDisplayType(Context ctx, String type) {
		putString(ctx, "dateDisplayTypePref", type);
	}
	public static String getDateDisplayType(Context ctx) {
		// The default is a date-format pattern: full weekday name, full month name, then the day
		// of month without padding.
		return getString(ctx, "dateDisplayTypePref", "EEEE, MMMM d");
	}
	public static boolean isClockType12Hour(Context ctx) {
		return "12".equals(getClockDisplayType(ctx));
	}
	
	/** Enable GPS */
	public static void saveWeatherEnableGPS(Context ctx, boolean enable) {
		putBoolean(ctx, "weatherEnableGPSPref", enable);
	}
	public static boolean getWeatherEnableGPS(Context ctx) {
		return getBoolean(ctx, "weatherEnableGPSPref", true);
	}
    
	/** Location */
	public static void saveWeatherLocation(Context ctx, String location) {
		putString(ctx, "weatherLocationPref", location);
	}
	public static String getWeatherLocation(Context ctx) {
		// There is no default location, so null means none has been saved and callers must handle
		// it.
		return getString(ctx, "weatherLocationPref", null);
	}
	
	/** Temp unit */
	public static void saveTempUnit(Context ctx, String unit) {
		putString(ctx, "tempUnitPref", unit);
	}
	public static String getTempUnit(Context ctx) {
		return getString(ctx, "tempUnitPref", "f");
	}
	
	/** Weather Source */
	public static void saveWeatherSource(Context ctx, String source) {
		putString(ctx, "weatherSourcePref", source);
	}
	public static String getWeatherSource(Context context){
		return getString(context, "weatherSourcePref", "wb");
	}
	public static boolean isWeatherBugSource(Context ctx) {
		// True only for the source code wb, which is also the default, so with nothing saved the
		// app counts as using that source.
		return getWeatherSource(ctx).equals("wb");
	}
	public static boolean useFahrenheit(Context ctx) {
		// Any unit other than exactly f, including an upper-case F, counts as not Fahrenheit.
		return "f".equals(getTempUnit(ctx));
	}

	/** Weather refresh interval */
	public static void saveWeatherRefreshInterval(Context ctx, int minutes) {
		putInt(ctx, "weatherRefreshIntervalPref", minutes);
	}
	public static int getWeatherRefreshInterval(Context ctx) {
		// An unset interval reads as 60 minutes.
		return getInt(ctx, "weatherRefreshIntervalPref", 60);
	}
	
	/** Whether to show tips */
	public static void saveShowTips(Context ctx, boolean display) {
		putBoolean(ctx, "showTipsPref", display);
	}
	public static boolean getShowTips(Context ctx) {
		return getBoolean(ctx, "showTipsPref", true);
	}
	
	/**
	 * Get a string based shared preference
	 */
	public static String getString(Context context, String preference, String defaultVal){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    	return sp.getString(preference, defaultVal);
	}
	
	/**
	 * Saves a string based shared preference
	 */
	public static void putString(Context context, String preference, String value){
		L.d("Saving pref: "+preference+": "+value);
		SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(preference, value);
		// commit blocks until the write finishes and returns a success flag, which is ignored
		// here.
		editor.commit();
	}
	
	/**
	 * Saves a boolean based shared preference
	 */
	public static void putBoolean(Context context, String preference, Boolean value){
		SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putBoolean(preference, value);
		editor.commit();
	}
	
	/**
	 * Get a boolean based shared preference
	 */
	public static Boolean getBoolean(Context context, String preference, boolean defaultVal){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    	return sp.getBoolean(preference, defaultVal);
	}
	
	/**
	 * Saves an integer based shared preference
	 */
	public static void putInt(Context context, String preference, int value){
		SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putInt(preference, value);
		editor.commit();
	}
	
	/**
	 * Get a integer based shared preference
	 */
	public static int getInt(Context context, String preference, int defaultVal){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    	return sp.getInt(preference, defaultVal);
	}
	
	public static void saveSendCrashReports(Context context, boolean checked) {
		putBoolean(context, "sendCrashReportPref", checked);
	}
	public static boolean getSendCrashReports(Context context) {
		return getBoolean(context, "sendCrashReportPref", sendCrashReportDefault);
	}

	public static void saveUpdatesNotification(Context context, boolean checked) {
		putBoolean(context, "updatesNotificationPref", checked);
	}
	public static boolean getUpdatesNotification(Context context) {
		return getBoolean(context, "updatesNotificationPref", updatesNotificationDefault);
	}

	public static void saveUpdatesReminder(Context context, boolean checked) {
		putBoolean(context, "updatesReminderPref", checked);
	}
	public static boolean getUpdatesReminder(Context context) {
		return getBoolean(context, "updatesReminderPref", updatesReminderDefault);
	}
}
