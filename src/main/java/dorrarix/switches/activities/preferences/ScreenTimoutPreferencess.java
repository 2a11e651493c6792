/*
 * Lets the user choose which screen timeouts, in milliseconds, are offered, with one checkbox for
 * each entry of SCREEN_TIMEOUT_STEPS under the "screenTimeoutValues" category. onCreate builds the
 * checked flags from the "screen-timeout-pref" store, or from DEFAULT_VALUES before any save.
 * Click listeners update mChecked, and onPause stores the checked values as a comma-joined string.
 * The static getValuesFromPref parses that string back into ints for other callers.
 */
package dorrarix.switches.activities.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.SharedPrefDataStore;

/**
 * Activity to configure the screen timeout steps
 *
 */
public class ScreenTimoutPreferencess extends PreferenceActivity {

	public static final String SEPARATOR = ",";
	/**
	 * Timeouts checked before any save; each one also appears in SCREEN_TIMEOUT_STEPS.
	 */
	public static final int DEFAULT_VALUES[] = new int[] {30000, 60000, 300000, 600000, 1800000};
	public static final int SCREEN_TIMEOUT_STEPS[] = new int[] {15000, 30000, 60000, 120000, 300000, 600000, 900000, 1200000, 1800000, 3600000};

	/**
	 * One flag per entry of SCREEN_TIMEOUT_STEPS at the same index.
	 */
	protected boolean mChecked[];
	protected SharedPrefDataStore mPrefUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_screen_timout);

		mPrefUtil = new SharedPrefDataStore(this.getApplicationContext(), "screen-timeout-pref");

		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("screenTimeoutValues");
		// Must come after mPrefUtil is assigned, because getCheckedArray reads the "saved" marker
		// through it.
		mChecked = getCheckedArray();

		for (int i = 0; i < SCREEN_TIMEOUT_STEPS.length; i++) {
			CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
			checkboxPref.setTitle(getTitle(SCREEN_TIMEOUT_STEPS[i]));
			
			checkboxPref.setChecked(mChecked[i]);

			// A final copy of the loop index, so each listener writes the flag of its own row.
			final int index = i;
			checkboxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							CheckBoxPreference pref = (CheckBoxPreference) preference;
							mChecked[index] = pref.isChecked();
							return true;
						}
			});

			preferenceCategory.addPreference(checkboxPref);
		}
	}

	/**
	 * Uses integer division, so minutes are truncated: 15000 gives "15 Sec", 120000 gives "2 Min",
	 * 3600000 gives "60 Min", and 90000 would give "1 Min".
	 */
	protected String getTitle(int timeoutValue) {
		if (timeoutValue < 1000) {
			return timeoutValue + " ms";
		} else {
			int seconds = timeoutValue / 1000;
			if (seconds < 60) {
				return seconds + " Sec";
			}
			else {
				return seconds/60 + " Min";
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String serializedValues = getSerializeChecked();
		// The key must match the one read in getValuesFromPref; an empty string is stored when
		// nothing is checked.
		mPrefUtil.putString("screen-timout-steps", serializedValues);
		// Marker that getCheckedArray uses to choose the stored list over DEFAULT_VALUES.
		mPrefUtil.putBoolean("saved", true);
	}

	/**
	 * Keeps the order of SCREEN_TIMEOUT_STEPS; with 30000 and 60000 checked the result is
	 * "30000,60000".
	 */
	public String getSerializeChecked() {
		String serializedValues = "";
		for (int j = 0; j < SCREEN_TIMEOUT_STEPS.length; j++) {
			if (mChecked[j] == true) {
				serializedValues += SCREEN_TIMEOUT_STEPS[j];
				serializedValues += SEPARATOR;
			}
		}
		// nothing checked
		if (serializedValues.length() == 0) {
			return serializedValues;
		}
		return serializedValues.substring(0, serializedValues.length() - 1);
	}

	/**
	 * Compares each step with the stored values, or with DEFAULT_VALUES when no save exists; order
	 * does not matter.
	 */
	private boolean[] getCheckedArray() {
		boolean chekcedStates[] = new boolean[SCREEN_TIMEOUT_STEPS.length];
		boolean alreadySaved = mPrefUtil.contains("saved");
		if (alreadySaved) {
			int[] saveValues = getValuesFromPref(this);
			for (int j = 0; j < chekcedStates.length; j++) {
				chekcedStates[j] = isContain(saveValues, SCREEN_TIMEOUT_STEPS[j]);
			}
		} else {
			for (int j = 0; j < chekcedStates.length; j++) {
				chekcedStates[j] = isContain(DEFAULT_VALUES, SCREEN_TIMEOUT_STEPS[j]);
			}
		}
		return chekcedStates;
	}

	public static int[] getValuesFromPref(Context context) {
		String[] saveValues;
		int[] result;
		final SharedPrefDataStore pref = new SharedPrefDataStore(context, "screen-timeout-pref");

		// A missing key or an empty saved string both lead to DEFAULT_VALUES, so clearing every
		// box brings the defaults back on the next load.
		String savedValuesStr = pref.getString("screen-timout-steps", "");
		if (savedValuesStr.length() > 0) {
			saveValues = savedValuesStr.split(SEPARATOR);
			result = new int[saveValues.length];
			for (int i = 0; i < saveValues.length; i++) {
				// A piece that fails to parse is logged and its slot keeps the int default of 0
				// instead of stopping the load.
				try {
					result[i] = Integer.parseInt(saveValues[i]);
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
			}
			return result;
		}
		return DEFAULT_VALUES;

	}

	/**
	 * Linear scan with ==; false for an empty source.
	 */
	private boolean isContain(int[] source, int subItem) {
		for (int item : source) {
			if (item == subItem) {
				return true;
			}
		}
		return false;
	}
}
