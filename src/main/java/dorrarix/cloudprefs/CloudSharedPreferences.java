package dorrarix.cloudprefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local preferences store that is kept in step with the server copy of the store of the same name.
 */
public class CloudSharedPreferences {

    /**
     * Told the outcome of each sync with the server.
     */
    public interface SyncListener {
        void onSuccess(boolean changed);

        void onFailure(int code, String message);
    }

    private final String storeName;
    private final SharedPreferences prefs;

    public CloudSharedPreferences(Context context, String storeName) {
        this.storeName = storeName;
        this.prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Writes the server's values into the local store. A JSON null removes the key.
     * 
     * @return true if any local value changed
     */
    public synchronized boolean applyChanges(JSONObject data) throws JSONException {
        Map<String, ?> current = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = data.get(key);
            Object old = current.get(key);
            if (value == JSONObject.NULL) {
                if (current.containsKey(key)) {
                    editor.remove(key);
                    changed = true;
                }
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                value = ((Number) value).floatValue();
                editor.putFloat(key, (Float) value);
            } else {
                value = value.toString();
                editor.putString(key, (String) value);
            }
            if (!value.equals(old)) {
                changed = true;
            }
        }
        editor.commit();
        return changed;
    }
}
