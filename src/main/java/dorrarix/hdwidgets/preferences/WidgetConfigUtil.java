/*
 * Stores widget option values, each widget's type and the last option configured as strings in a
 * private SharedPreferences file, falling back to a legacy file on reads. An option value lives
 * under a type-wide key "uniqueType:optionId" and, for a widget with a valid app widget id, also
 * under "appWidgetId:uniqueType:optionId". getOption tries a preview value first, then the
 * instance key, then the type-wide key, then a default, and writes what it found back to both
 * keys. All access to the current file goes through getString, putString and removeString, and
 * each write is committed on its own.
 */
package dorrarix.hdwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * Allow CRUD on the preferences.
 */
public class WidgetConfigUtil {

    /**
     * Legacy file that getString and getInstanceUniqueType read when the current file lacks a key;
     * getInstanceUniqueType also returns this name itself as a marker.
     */
    public static final String PRE_30_PREFS_NAME = "hdwidgets-config";
    public static final String PREFS_NAME = "hdwidgets-config-3.0";

    public static final String WIDGET_INSTANCE_SAVED = "dorrarix.hdwidgets.WIDGET_INSTANCE_SAVED";

    /**
     * val is an index into option.values; -1 from getOptionIndex or any index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void saveOption(Context ctx, WidgetModel model, WidgetOption option, int val) {
        saveOption(ctx, model, option, option.values[val]);
    }

    public static void saveOption(Context ctx, WidgetModel model, WidgetOption option, String val) {
        // A null value stores the option's default, which is how setDefaults fills in missing
        // options.
        if (val == null) {
            val = option.defaultValue;
        }

        // The type-wide key is always written, so any instance of this type without its own key
        // later reads this value.
        putString(ctx, getOptionUniqueId(model, option), val);
        // getInstanceOptionUniqueId is null without a valid id, so the per-instance copy is
        // written only when the id is valid.
        if (model.isAppWidgetIdValid()) {
            putString(ctx, getInstanceOptionUniqueId(model, option), val);
        }
    }

    public static String getOption(Context ctx, WidgetModel model, WidgetOption option, String defaultVal) {
        // A preview value set on the model wins outright; nothing is read from or written to
        // storage in that case.
        String val = model.getPreviewOptionValue(option);
        if (val == null) {
            if (defaultVal == null) {
                defaultVal = option.defaultValue;
            }

            if (model.isAppWidgetIdValid()) {
                // The null default tells an absent instance key apart from a stored one.
                val = getString(ctx, getInstanceOptionUniqueId(model, option), null);
                if (val == null) {
                    val = getString(ctx, getOptionUniqueId(model, option), defaultVal);
                    // Writes the resolved value back so later reads hit the instance key; e.g.
                    // type "T", option "o", id 5 stores it under both "T:o" and "5:T:o".
                    saveOption(ctx, model, option, val);
                }
            } else {
                // Without a valid id, only the type-wide key is consulted.
                val = getString(ctx, getOptionUniqueId(model, option), defaultVal);
            }
        }
        return val;
    }

    public static String getOption(Context ctx, WidgetModel model, WidgetOption option) {
        return getOption(ctx, model, option, null);
    }

    public static int getOptionIndex(Context ctx, WidgetModel model, WidgetOption option) {
        String value = getOption(ctx, model, option);
        return getOptionIndex(ctx, model, option, value);
    }

    /**
     * Returns -1 when value is null or not in option.values.
     */
    public static int getOptionIndex(Context ctx, WidgetModel model, WidgetOption option, String value) {
        for (int i = 0; i < option.values.length; i++) {
            // Comparison is called on the array element, so a null value matches nothing and
            // yields -1.
            if (option.values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    protected static String getInstanceOptionUniqueId(WidgetModel model, WidgetOption option) {
        // E.g. id 42, type "T", option "o" gives "42:T:o"; the result is null for an invalid id.
        return model.isAppWidgetIdValid() ? model.getAppWidgetId() + ":" + getOptionUniqueId(model, option) : null;
    }

    protected static String getOptionUniqueId(WidgetModel model, WidgetOption option) {
        // Shared by every instance of the same type.
        return model.getUniqueType() + ":" + option.getUniqueId();
    }

    /**
     * Returns the stored type, or null if neither file has one. A legacy value containing
     * "dorrarix.hdwidgets" is copied forward; any other legacy value yields PRE_30_PREFS_NAME as a
     * marker.
     */
    public static String getInstanceUniqueType(Context ctx, int appWidgetId) {
        // The key is the decimal widget id, e.g. "42".
        String instance = getString(ctx, appWidgetId + "", null);

        if (instance == null) {
            PreferenceUtil prefs = new PreferenceUtil(ctx, PRE_30_PREFS_NAME);
            // getString never migrates numeric keys (they lack "dorrarix.hdwidgets") and returns
            // null on a legacy hit, so the legacy file is read directly here.
            instance = prefs.getString(appWidgetId + "", null);
            if (instance == null) {

            } else if (instance.contains("dorrarix.hdwidgets")) {
                // The value is copied into the current file but left in the legacy file.
                putString(ctx, appWidgetId + "", instance);
            } else {
                instance = PRE_30_PREFS_NAME;
            }
        }

        return instance;
    }

    public static void saveInstanceUniqueType(Context ctx, WidgetModel model) {
        String stringVal = model.getUniqueType();
        if (stringVal == null) {
            L.e("Could not save instance UniqueTypeId is null for " + model.getAppWidgetId());
        } else {
            putString(ctx, model.getAppWidgetId() + "", stringVal);
            // "dirty" is a list of types each followed by "|"; getString returns null rather than
            // "" when only the legacy file holds it, hence the null checks.
            String dirty = getString(ctx, "dirty", "");
            // Matching is by substring on the whole list; e.g. "" plus "T1" gives "T1|", then "T2"
            // gives "T1|T2|".
            if (dirty == null || !dirty.contains(stringVal)) {
                dirty = (dirty == null ? "" : dirty) + stringVal + "|";
                putString(ctx, "dirty", dirty);
            }
        }
    }

    public static void removeInstance(Context ctx, int appWidgetId, WidgetModel model) {
        // The id-to-type mapping is removed first, so it is gone even if reading the options below
        // throws.
        removeString(ctx, appWidgetId + "");
        try {
            ArrayList<WidgetOption> options = model.getStyle().getOptions();
            for (WidgetOption option : options) {
                // Only per-instance keys are removed; the type-wide values stay for other
                // instances of the type.
                removeString(ctx, getInstanceOptionUniqueId(model, option));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveLastOptionConfigured(Context ctx, WidgetModel model, WidgetOption option) {
        // Stored under the bare unique type, a key separate from the "type:option" option keys.
        putString(ctx, model.getUniqueType(), option.getUniqueId());
    }

    public static String getLastOptionConfigured(Context ctx, WidgetModel model) {
        String uniqueId = getString(ctx, model.getUniqueType(), null);
        if (uniqueId == null) {
            // With nothing stored, the style's first option is used; an empty or null option list
            // gives null.
            if (model.getStyle().getOptions() == null || model.getStyle().getOptions().size() == 0) {
                return null;
            } else {
                uniqueId = model.getStyle().getOptions().get(0).getUniqueId();
            }
        }
        return uniqueId;
    }

    public static void setDefaults(Context ctx, WidgetModel model) {
        ArrayList<WidgetOption> options = model.getStyle().getOptions();
        for (WidgetOption option : options) {
            // getOption already falls back to option.defaultValue and, for a valid id, writes it
            // back, so this branch runs only when resolution still yields null.
            if (getOption(ctx, model, option) == null) {
                saveOption(ctx, model, option, null);
            }
        }
    }

    public static String getString(Context ctx, String preference, String defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A null default is used so that absence can be detected and the legacy file checked.
        String val = sp.getString(preference, null);

        // Only keys containing "dorrarix.hdwidgets" take a legacy value, which is removed from the
        // legacy file. A legacy hit under any other key returns null, not defaultValue.
        if (val == null) {
            L.d("data", "Got default val, checking if there's an old pref saved: " + val);
            PreferenceUtil prefs = new PreferenceUtil(ctx, PRE_30_PREFS_NAME);
            String oldVal = prefs.getString(preference, null);
            if (oldVal != null) {
                if (preference.contains("dorrarix.hdwidgets")) {
                    L.d("data", "OldVal is 3.0, rewriting to new prefs" + oldVal);
                    prefs.removeString(preference);
                    putString(ctx, preference, oldVal);
                    val = oldVal;
                } else {
                    removeString(ctx, preference);
                }
            } else {
                // The caller's default is returned only when neither file has the key.
                val = defaultValue;
            }
        }

        L.d("data", "got " + preference + " = " + val);
        return val;
    }

    public static void putString(Context context, String preference, String value) {

        SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putString(preference, value);
        // commit writes synchronously before returning, so the next read sees the value.
        editor.commit();
        L.d("data", "wrote " + preference + " = " + value);
    }

    public static void removeString(Context context, String preference) {

        SharedPreferences customSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.remove(preference);
        editor.commit();
        L.d("data", "removed " + preference);
    }

}
