package dorrarix.hdwidgets.data;

import android.content.Context;
import android.content.SharedPreferences;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

import java.util.List;

/**
 * General data store for widget and application configurations.
 */
public final class WidgetDataStore {

	public static final String PREFS_NAME = "hdwidgets-config-3.0";
	/**
	 * Some data is shared with versions before 3.0, so this is needed to read
	 * and migrate data from that version.
	 */
	public static final String PRE_30_PREFS_NAME = "hdwidgets-config";
	public static final String LAST_OPTION_CONFIGURED_KEY = "last_option_configured";

	public static final String WIDGET_INSTANCE_SAVED = "dorrarix.hdwidgets.WIDGET_INSTANCE_SAVED";

	public static final int LOG_LEVEL = 2;


	/**
	 * Save an option for the given model.
	 *
	 * @param index Index into the option's values
	 */
	public static void saveOption(Context context, WidgetModel model, WidgetOption option,
	                              int index) {
		// index must lie within option.values; the -1 that getOptionIndex returns for an unknown
		// value would throw here.
		saveOption(context, model, option, option.values[index]);
	}

	/**
	 * Save an option for the given model.
	 *
	 * @param value The value to set, or null to use the option's default value
	 */
	public static void saveOption(Context context, WidgetModel model, WidgetOption option,
	                              String value) {
		// A null value falls back to the option default. If that default is also null, Android's
		// putString(key, null) removes the key instead of storing anything.
		value = value == null ? option.defaultValue : value;

		// save for non-instance key
		putString(context, getOptionUniqueId(model, option), value);

		// save for instance key
		if(model.isAppWidgetIdValid()) {
			// The type-wide key is the value that newly placed widgets inherit (see getOption).
			// The instance key keeps this widget's own value when other instances of the type
			// change theirs.
			putString(context, getInstanceOptionUniqueId(model, option), value);
		}
	}

	/**
	 * Get an option for the given model. If a placed widget has no instance value yet,
	 * the resolved value is stored for it.
	 * <p/>
	 * NOTE: WidgetModel.getPreviewOptionValue will take precedence over any saved value.
	 *
	 * @param model          The WidgetModel with appWidgetId set
	 * @param shimDefaultKey If not null defaults to this key, otherwise use option's default value
	 */
	public static String getOption(Context context, WidgetComponent component, WidgetModel model,
	                               WidgetOption option, String shimDefaultKey) {

		// check for preview value
		String previewOption = model.getPreviewOptionValue(option);
		// A preview value wins outright; nothing is read from or written to storage.
		if(previewOption != null) {
			return previewOption;
		}

		String defaultValue;

		// first prefer component default
		if(component.getDefaultValue(option.id) != null) {
			defaultValue = component.getDefaultValue(option.id);
		} else {
			// The shim argument is used directly as the fallback value, not looked up as a key.
			defaultValue = shimDefaultKey != null ? shimDefaultKey : option.defaultValue;
		}

		String value;
		if(model.isAppWidgetIdValid()) {

			value = getString(context, getInstanceOptionUniqueId(model, option), null);
			// The first read for a placed widget copies the type-wide value, or the default, onto
			// its instance key. saveOption also rewrites the type-wide key with it.
			if(value == null) {
				value = getString(context, getOptionUniqueId(model, option), defaultValue);
				saveOption(context, model, option, value);
			}
		} else {
			value = getString(context, getOptionUniqueId(model, option), defaultValue);
		}

		return value;
	}

	public static String getOption(Context context, WidgetComponent component, WidgetModel model,
	                               WidgetOption option) {
		return getOption(context, component, model, option, null);
	}

	/**
	 * Get the index of the option value of a model.
	 * <p/>
	 * NOTE: WidgetModel.getPreviewOptionValue will take precedence over any saved value.
	 *
	 * @return The index of the option, or -1 if not found
	 */
	public static int getOptionIndex(Context context, WidgetComponent component, WidgetModel model,
	                                 WidgetOption option) {
		String optionValue = getOption(context, component, model, option);
		return getOptionIndex(context, model, option, optionValue);
	}

	/**
	 * Get the index of an option value.
	 *
	 * @return The index, or -1 if not found.
	 */
	public static int getOptionIndex(Context context,
	                                 WidgetModel model,
	                                 WidgetOption option,
	                                 String value) {
		// Stays -1 when nothing matches, including a null value, since equals(null) is false.
		int index = -1;

		// for each value, check if it matches
		for(int i = 0; i < option.values.length; i++) {
			if(option.values[i].equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}

	protected static String getInstanceOptionUniqueId(WidgetModel model, WidgetOption option) {
		if(model.isAppWidgetIdValid()) {
			// For appWidgetId 42 this is "42:" followed by the type-wide key. It returns null for
			// an invalid id.
			return model.getAppWidgetId() + ":" + getOptionUniqueId(model, option);
		} else {
			return null;
		}
	}

	protected static String getOptionUniqueId(WidgetModel model, WidgetOption option) {
		return model.getUniqueType() + ":" + option.getUniqueId();
	}

	public static String getInstanceUniqueType(Context context, int appWidgetId) {
		// An instance's uniqueType is stored under the bare id, e.g. "42". getString only migrates
		// pre-3.0 keys containing "dorrarix.hdwidgets", which a numeric key never does, so the
		// fallback below is what reads old instance data.
		String uniqueType = getString(context, "" + appWidgetId, null);

		// migration to support themes
		if(uniqueType == null) {
			SharedPrefDataStore pre30 = new SharedPrefDataStore(context, PRE_30_PREFS_NAME);
			uniqueType = pre30.getString("" + appWidgetId, null);

			// migrate old data that already carries the package name
			if(uniqueType != null && uniqueType.contains("dorrarix.hdwidgets")) {
				putString(context, "" + appWidgetId, uniqueType);
			} else if(uniqueType != null) {
				// Old values without the package name are not persisted. They are replaced by the
				// pre-3.0 prefs name as a marker, so this lookup repeats on every call.
				uniqueType = PRE_30_PREFS_NAME;
			}
		}

		return uniqueType;
	}

	public static String getInstanceThemeUniqueId(Context context, int appWidgetId) {
		String instanceUniqueType = "";
		try {
			// instance uniqueTypeId is themeUniqeId/collectionId/widgetId
			instanceUniqueType = getInstanceUniqueType(context, appWidgetId);

			if(instanceUniqueType == null) {
				L.w("Widget instance unique type is null, a widget has not been placed yet or there is ghost widget");
				return null;
			}

			// At least three '/'-separated parts are needed. The pre-3.0 marker has no '/', so it
			// throws here and the catch returns null.
			String[] split = instanceUniqueType.split("/");

			return WidgetTheme.createUniqueId(split[1], split[2]);
		} catch(Exception e) {
			// avoid a crash if uniqueType is somehow bad
			ExceptionLogger.log("instanceUniqueType", instanceUniqueType);
			ExceptionLogger.log(e);
			return null;
		}
	}

	/**
	 * Saves the widget model's uniqueType for its widget instance, and records the
	 * uniqueType in the "dirty" key.
	 */
	public static void saveInstanceUniqueType(Context context,
	                                          WidgetModel activeWidget) {
		String uniqueTypeId = activeWidget.getUniqueType();
		if(uniqueTypeId == null) {
			L.e("Could not save instance UniqueTypeId is null for: %s",
					activeWidget.getAppWidgetId());
			return;
		}

		// save the uniqueType for the widget instance
		putString(context, "" + activeWidget.getAppWidgetId(), uniqueTypeId);

		// append the uniqueType to the "dirty" key if it is not listed yet
		String dirty = getString(context, "dirty", "");
		// The list is '|'-terminated, e.g. "a/b/c|". The membership check is a substring match.
		if(dirty == null || !dirty.contains(uniqueTypeId)) {
			dirty = (dirty == null ? "" : dirty) + uniqueTypeId + "|";
			putString(context, "dirty", dirty);
		}
	}

	public static void removeInstance(Context context, int appWidgetId, WidgetModel mWidgetModel) {
		// Only the instance keys are removed; type-wide option values stay for future widgets of
		// the type. If reading the style's options throws, the uniqueType is already gone.
		removeString(context, "" + appWidgetId);
		try {
			List<WidgetOption> options = mWidgetModel.getStyle().getOptions();
			for(WidgetOption option : options) {
				removeString(context, getInstanceOptionUniqueId(mWidgetModel, option));
			}
		} catch(Exception e) {
			ExceptionLogger.log(e);
		}
	}

	/**
	 * When an option is saved, the last option changed is retained as sort of a preference to
	 * re-open that option the next time the editor opens.
	 */
	public static void saveLastOptionConfigured(Context context, WidgetModel model,
	                                            WidgetOption option) {
		putString(context, model.getUniqueType() + ":" + LAST_OPTION_CONFIGURED_KEY,
		          option.getUniqueId());
	}

	/**
	 * Gets the last option saved for the widget model.
	 *
	 * @return The last saved option unique id for the model, or the first option if none, or null.
	 */
	public static String getLastOptionConfigured(Context context, WidgetModel model) {
		String lastOption = getString(context, model.getUniqueType() + ":" +
				LAST_OPTION_CONFIGURED_KEY, null);

		if(lastOption == null) {
			// A null or empty options list gives null.
			if(model.getStyle().getOptions() == null || model.getStyle().getOptions().size() == 0) {
				lastOption = null;
			} else {
				lastOption = model.getStyle().getOptions().get(0).getUniqueId();
			}
		}

		return lastOption;
	}

	/**
	 * Sets all default option values, if they do not already exist.
	 */
	public static void setDefaults(Context context, WidgetComponent component,
	                               WidgetModel mWidgetModel) {
		for(WidgetOption option : mWidgetModel.getStyle().getOptions()) {
			String value = getOption(context, component, mWidgetModel, option);

			// getOption already stores values for placed widgets. This only runs when the resolved
			// value is null, and then the option default is stored.
			if(value == null) {
				saveOption(context, mWidgetModel, option, null);
			}
		}
	}

	public static String getString(Context context,
	                               String key,
	                               String defValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A null default here lets a missing key be told apart from a stored value.
		String value = prefs.getString(key, null);

		// migrate pre-3.0 data
		if(value == null) {
			SharedPrefDataStore pre30 = new SharedPrefDataStore(context, PRE_30_PREFS_NAME);
			String pre30Value = pre30.getString(key, null);

			if(pre30Value != null) {
				// Only keys containing the package name move: removed from the old store and
				// written to the new one, so each moves once.
				if(key.contains("dorrarix.hdwidgets")) {
					pre30.remove(key); //remove from old store
					putString(context, key, pre30Value); // put in new store
					defValue = pre30Value;
				} else {
					// other old keys are not migrated and yield null
					defValue = value;
				}
			}
		} else {
			// A stored value overrides the caller's default; with no value in either store, the
			// caller's default is returned.
			defValue = value;
		}

		L.d(LOG_LEVEL, "got %s = %s", key, defValue);

		return defValue;
	}

	private static void putString(Context context,
	                              String key,
	                              String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit writes synchronously; its success result is ignored.
		edit.commit();

		L.d(LOG_LEVEL, "wrote %s = %s", key, value);
	}

	private static void removeString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(key);
		edit.commit();

		L.d(LOG_LEVEL, "removed %s", key);
	}

	private static void putBoolean(Context context, String key, Boolean value) {
		L.d("key: %s, value: %s", key, value);

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	private static Boolean getBoolean(Context context, String key, boolean defValue) {
		L.d("key: %s", key);

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}


	// MIGRATIONS //////////////////////

	/**
	 * This should be called after the widget instances are loaded, but before
	 * the WidgetThemes are loaded.
	 */
	public static void migrateBeforeThemeLoad(List<Integer> allAppsAppWidgetIds) {
		// migrate 4.0:
		// widgets whose instance uniqueType is "dorrarix.hdwidgets/" should be
		// "dorrarix.hdthemes.glassgems/" if they are part of glass.
		migrate4_0_beforeThemeLoad(allAppsAppWidgetIds);
	}

	/**
	 * This should be called after the WidgetThemes are loaded.
	 */
	public static void migrateAfterThemeLoad(List<Integer> allAppsAppWidgetIds) {
		// migrate 4.0:
		// widgets whose options uniqueType is "dorrarix.hdwidgets/" should be
		// "dorrarix.hdthemes.glassgems/" when they are part of glass.
		// This migration should not occur until the widget themes have been loaded.
		migrate4_0_afterThemeLoad(allAppsAppWidgetIds);
	}

	private static void migrate4_0_beforeThemeLoad(List<Integer> allAppsAppWidgetIds) {
		L.d();

		Context context = DorrarixAppImpl.getAppContext();

		// The flag is set only after the loop. A rerun skips already rewritten ids, because
		// "dorrarix.hdthemes.glassgems" does not contain "dorrarix.hdwidgets".
		if(getBoolean(context, "migrate4_0_beforeThemeLoad-complete", false)) {
			return;
		} else {
			L.d("continuing");
		}

		for(Integer appWidgetId : allAppsAppWidgetIds) {

			String uniqueType = getInstanceUniqueType(context, appWidgetId);

			if(uniqueType != null && uniqueType.contains("dorrarix.hdwidgets/glass")) {
				// put in new glass key
				String newKey = uniqueType.replace("dorrarix.hdwidgets", "dorrarix.hdthemes.glassgems");
				putString(context, appWidgetId + "", newKey);
			}
		}

		putBoolean(context, "migrate4_0_beforeThemeLoad-complete", true);
	}

	private static void migrate4_0_afterThemeLoad(List<Integer> allAppsAppWidgetIds) {
		L.d();

		Context context = DorrarixAppImpl.getAppContext();

		if(getBoolean(context, "migrate4_0_afterThemeLoad-complete", false)) {
			return;
		} else {
			L.d("continuing");
		}

		WidgetTheme glassGems = ThemesManager.getTheme("dorrarix.hdthemes.glassgems/glass");

		// Returns without setting the flag, so a later call retries once the theme has loaded.
		if(glassGems == null || !glassGems.areWidgetsLoaded()) {
			L.w("Glass Gems is not loaded, skipping migration");
			return;
		}


		for(Integer appWidgetId : allAppsAppWidgetIds) {

			String instanceUniqueType = getInstanceUniqueType(context, appWidgetId);

			if(instanceUniqueType != null && instanceUniqueType.contains("glass")) {
				WidgetModel model = ThemesManager.getWidgetModel(DorrarixAppImpl.getAppContext(),
				                                                 appWidgetId);

				if(model == null || model.getStyle() == null) {
					L.e("Could not migrate options, activeWidget is null for: %s", appWidgetId);
					ExceptionLogger.log("appWidgetId", appWidgetId.intValue());
					ExceptionLogger.log(
							new Exception("Could not migrate options for active widget"));
				} else {
					List<WidgetOption> options = model.getStyle().getOptions();

					for(WidgetOption option : options) {
						// put in new glass key
						String newOptionKey = getInstanceOptionUniqueId(model, option);
						// The new key comes from the model built on the already migrated
						// uniqueType. Swapping the package back gives the pre-4.0 key, which
						// getString may itself pull from the pre-3.0 store.
						String oldOptionKey = newOptionKey
								.replace("dorrarix.hdthemes.glassgems", "dorrarix.hdwidgets");
						String oldVal = getString(context, oldOptionKey, null);

						if(oldVal != null) {
							putString(context, newOptionKey, oldVal);
							// The value is copied before the old key is removed, so an
							// interruption never loses it.
							removeString(context, oldOptionKey);
						}
					}
				}
			}
		}

		// Set even when some models could not be loaded; those ids are not retried.
		putBoolean(context, "migrate4_0_afterThemeLoad-complete", true);
	}
}
