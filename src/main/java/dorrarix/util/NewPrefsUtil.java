/*
 * Reads and writes typed values in one SharedPreferences file whose name is chosen at run time
 * through setPrefName, rather than fixed as in PrefsUtil. Every accessor opens the file named by
 * mPrefName at the moment of the call, so setPrefName must run before the first access, and a
 * later change sends subsequent reads and writes to a different file. Unlike PrefsUtil there is no
 * fallback to an older file, and the accessors are protected, so only subclasses and classes in
 * this package reach them.
 */
package dorrarix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * FOR HDWEATHER DO NOT USE THIS. USE THE NEW PrefsUtil CLASS.
 */

public class NewPrefsUtil {

	/**
	 * Shared by all accessors; null until setPrefName is called.
	 */
	protected static String mPrefName;
	
	public static void setPrefName(String prefName) {
		mPrefName = prefName;
	}
	
	
	public static String getPrefName() {
		return mPrefName;
	}
	
	
	protected static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		// commit writes to storage before returning; its success flag is not checked here or in
		// any put method.
		editor.commit();
	}
	
	
	protected static String getString(final Context context, final String pref, final String defaultVal) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		return preferences.getString(pref, defaultVal);
	}

	
	protected static void putString(final Context context, final String pref, final String value) {
		// Key and value also go to the debug log, which shows them only when L's level ceiling is
		// at least 1.
		L.d("Saving pref - preference: %s, value: %s", pref, value);
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(pref, value);
		editor.commit();
	}
	
	
	protected static void putLong(final Context context, final String pref, final long value) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(pref, value);
		editor.commit();
	}

	
	protected static long getLong(final Context context, final String pref, final long defaultVal) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		return preferences.getLong(pref, defaultVal);
	}
	
	
	protected static void putBoolean(final Context context, final String pref, final Boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// value is unboxed here, so a null Boolean throws NullPointerException.
		editor.putBoolean(pref, value);
		editor.commit();
	}

	protected static Boolean getBoolean(final Context context, final String pref, final boolean defaultVal) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		return preferences.getBoolean(pref, defaultVal);
	}
	
	
	protected static void putInt(final Context context, final String pref, final int value) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(pref, value);
		editor.commit();
	}

	protected static int getInt(final Context context, final String pref, final int defaultVal) {
		SharedPreferences preferences = context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
		return preferences.getInt(pref, defaultVal);
	}
}
