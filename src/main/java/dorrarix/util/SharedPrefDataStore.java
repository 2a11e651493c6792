/*
 * Stores and reads typed key/value pairs in one named Android SharedPreferences file, opened in
 * MODE_PRIVATE through the given context. Every call opens that file again from mCtx and
 * mPrefsName; nothing else is cached in this object. Each write opens an editor, makes one change
 * and commits it before returning. toJson and getKeySet build on getAll, and getEditor lets
 * callers batch several changes.
 */
package dorrarix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefDataStore implements DataStore {

    /**
     * Together with mPrefsName this picks the preferences file; every read and write resolves the
     * file from these two fields.
     */
    protected Context  mCtx;
    protected String   mPrefsName;


    public SharedPrefDataStore(Context ctx, String prefsName) {
        mCtx = ctx;
        mPrefsName = prefsName;
    }

    @Override
    public boolean containsKey(String key) {
        return getSharedPreferences().contains(key);
    }

    @Override
    public String getString(String key, String def) {
        L.d("key: %s", key);
        return getSharedPreferences().getString(key, def);
    }

    @Override
    public void putString(String key, String value) {
        L.d("key: %s, value: %s", key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit() writes synchronously, so a read straight after this call sees the new value,
        // but the calling thread waits while it writes.
        editor.commit();
    }

    /**
     * Removes the entry from DataStore for this key.
     *
     * @param key The key
     */
    @Override
    public void remove(String key) {
        L.d("key: %s", key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Same as remove; it deletes the key whatever type its value has.
     */
    public void removeString(String key) {
        remove(key);
    }

    /**
     * Clears all data in this DataStore.
     */
    @Override
    public void clear() {
        L.d("mPrefsName: %s", mPrefsName);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Only this named file is emptied; other preference files of the app keep their data.
        editor.clear();
        editor.commit();
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        L.d("key: %s, value: %s", key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public Boolean getBoolean(String key, boolean def) {
        // Opens the same file as getSharedPreferences(). Android's typed getters throw
        // ClassCastException when the key holds a value of another type, and the same applies to
        // getInt and getLong below.
        return mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }

    @Override
    public Boolean contains(String key) {
        // Same check as containsKey, but the result is returned as a boxed Boolean.
        return mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE)
                .contains(key);
    }

    @Override
    public void putInt(String key, int value) {
        L.d("key: %s, value: %s", key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public int getInt(String key, int def) {
        L.d("key: %s", key);
        return mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE)
                .getInt(key, def);
    }

    @Override
    public void putLong(String key, long value) {
        L.d("key: %s, value: %s", key, value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public long getLong(String key, long def) {
        L.d("key: %s", key);
        return mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE)
                .getLong(key, def);
    }

    public Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }

    public Set<String> getKeySet() {
        Map<String, ?> prefs = getSharedPreferences().getAll();
        // For an empty file this gives an empty set, not null.
        return (prefs == null ? null : prefs.keySet());
    }

    public SharedPreferences getSharedPreferences() {
        return mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Each stored entry becomes one JSON member under the same key.
     */
    public JSONObject toJson() {
        Map<String, ?> map = getAll();
        Set<String> keySet = map.keySet();

        JSONObject json = new JSONObject();
        for (String key : keySet) {
            try {
                json.put(key, map.get(key));
            } catch (JSONException e) {
                // A value that JSONObject.put rejects, such as a NaN float, is logged and its key
                // is left out, while the loop goes on with the remaining keys.
                ExceptionLogger.log(e);
            }
        }
        return json;
    }

    /**
     * Changes made on this editor are only saved once the caller calls commit() or apply() on it.
     */
    public SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

}
