/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed get and put calls
 * keyed by string. Every method reopens the file by the stored name instead of caching it. Every
 * write uses its own editor and a synchronous commit, so the value is on disk when a put or remove
 * returns. Getters return the caller's default when the key is absent.
 */
package dorrarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    protected Context $ctx;
    protected String $prefsName;

    /**
     * Both values are kept as given; the name decides which preferences file all later calls read
     * and write.
     */
    public PreferenceUtil(Context appCtx, String prefsName) {
        this.$ctx = appCtx;

        this.$prefsName = prefsName;
    }

    public boolean containsKey(String key) {
        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public String getString(String key, String defaultVal) {
        L.d("Getting pref: " + key);

        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultVal);
    }

    public void putString(String key, String value) {
        L.d("Saving pref: " + key + ": " + value);

        SharedPreferences customSharedPreference = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putString(key, value);
        // commit() writes synchronously and returns a success flag that is not passed back to the
        // caller.
        editor.commit();
    }

    public void removeString(String key) {
        L.d("Removing pref: " + key);

        SharedPreferences customSharedPreference = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        // Removing an absent key still commits and leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

    /**
     * The boxed value is unboxed for the editor, so a null argument throws NullPointerException.
     */
    public void putBoolean(String key, Boolean value) {
        L.d("Saving Boolean pref: " + key + ": " + value);

        SharedPreferences customSharedPreference = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getBoolean(String key, boolean defaultVal) {
        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultVal);
    }

    /**
     * Same check as containsKey, but the result is returned as a boxed Boolean.
     */
    public Boolean contains(String key) {
        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public void putInt(String key, int value) {
        L.d("Saving Int pref: " + key + ": " + value);

        SharedPreferences customSharedPreference = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultVal) {
        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultVal);
    }

    public void putLong(String key, long value) {
        L.d("Saving Int pref: " + key + ": " + value);

        SharedPreferences customSharedPreference = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * The default is returned when the key is missing; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public long getLong(String key, long defaultVal) {
        SharedPreferences sp = $ctx.getSharedPreferences($prefsName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultVal);
    }
}
