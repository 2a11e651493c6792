/*
 * Reads and writes typed values in one private SharedPreferences file that every method here
 * shares. Each put opens the file, edits one key and commits it. Each get returns the stored value
 * or the caller's default. The timeout helpers keep a last-used duration as two integer keys and
 * add their own default on top.
 */
package dorrarix.switches;

import android.content.Context;
import android.content.SharedPreferences;

public class SwitchesPrefUtil {

	public static final String PREFS_NAME = "dorrarix-switches";
	/**
	 * Minutes reported when no timeout has been saved, or when both saved parts are zero.
	 */
	private static int DEFAULT_TIMEOUT_MINUTES = 30;

	/**
	 * commit() writes before returning; its boolean result is not passed back to the caller.
	 */
	public static void putBoolean(Context c, String key, Boolean b) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putBoolean(key, b);
		settingsEditor.commit();
	}

	public static Boolean getBoolean(Context c, String key, boolean defaultVal) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, defaultVal);

	}

	public static void putInt(Context c, String key, int x) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(key, x);
		settingsEditor.commit();
	}

	public static int getInt(Context c, String key, int defaultVal) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(key, defaultVal);

	}

	public static void putLong(Context c, String key, long x) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putLong(key, x);
		settingsEditor.commit();
	}

	public static long getLong(Context c, String key, long defaultVal) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		return settings.getLong(key, defaultVal);
	}

	public static void putString(Context c, String key, String x) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString(key, x);
		settingsEditor.commit();
	}

	public static String getString(Context c, String key, String defaultVal) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(key, defaultVal);

	}

	//FUNCTIONS FOR stored timeout values for hours and minutes
	public static int getLastTimeoutHour(Context c) {
		// Defaults to 0 hours when nothing has been saved.
		return SwitchesPrefUtil.getInt(c, "lastTimeoutHour", 0);
	}
	/**
	 * Nothing saved reads as 0 h 30 min, and saved (0, 0) also reads as 0 h 30 min. Saved (1, 0)
	 * reads as 1 h 0 min, because the fallback applies only when the hour is also zero.
	 */
	public static int getLastTimeoutMinute(Context c) {
		int minute = SwitchesPrefUtil.getInt(c, "lastTimeoutMinute", 0);
		//	if both hour and minute are set to 0 default to 30 minutes instead of 0 minutes.
		if (minute == 0 && getLastTimeoutHour(c) == 0)
			return DEFAULT_TIMEOUT_MINUTES;
		else
			return minute;
	}
	/**
	 * The two keys are written by two separate commits, hour first.
	 */
	public static void saveTimeout(Context c, int hour, int minute) {
		SwitchesPrefUtil.putInt(c, "lastTimeoutHour", hour); // THIS IS STORED IN HOURS
		SwitchesPrefUtil.putInt(c, "lastTimeoutMinute", minute); //THIS IS STORED IN MINUTES
	}
}
