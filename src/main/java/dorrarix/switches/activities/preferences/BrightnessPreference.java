/*
 * Lets the user choose which brightness steps ("Auto" and percentages) are offered, with one
 * checkbox for each entry of BRIGHTNESS_STEPS under the "brightnessValues" category. onCreate sets
 * the checkboxes from the stored choice, or from DEFAULT_VALUES on first run. Click listeners keep
 * mChecked in step with the boxes, and onPause writes the checked steps as one comma-joined string
 * into the "brightness-pref" store. Other code reads that choice through the static
 * getValuesFromPref, which needs only a Context.
 */
package dorrarix.switches.activities.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.switches.R;
import dorrarix.util.SharedPrefDataStore;

public class BrightnessPreference extends PreferenceActivity {

	/**
	 * Joins values when saving and splits them when loading, so no step value may contain a comma.
	 */
	public static final String SEPARATOR = ",";
	public static final String AUTO = "Auto";
	/**
	 * Steps shown as checked before anything has been saved; an entry only shows as checked if it
	 * also appears in BRIGHTNESS_STEPS.
	 */
	public static final String DEFAULT_VALUES[] = new String[] { AUTO, "10",
			"20", "50", "80", "100" };

	public static final String BRIGHTNESS_STEPS[] = new String[] { AUTO, "1",
			"10", "20", "30", "40", "50", "60", "70", "80", "90", "100" };
	/**
	 * One flag per entry of BRIGHTNESS_STEPS at the same index; filled in onCreate, changed by the
	 * checkbox listeners and read in onPause.
	 */
	protected boolean mChecked[];
	protected SharedPrefDataStore mDataStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_brightness);

		mDataStore = new SharedPrefDataStore(this.getApplicationContext(), "brightness-pref");

		PreferenceCategory defaultAlertPreferenceCategory = (PreferenceCategory) this.findPreference("brightnessValues");
		// Must run after mDataStore is created, because getCheckedArray reads the "saved" marker
		// from it.
		mChecked = getCheckedArray();

		for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
			CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
			checkboxPref.setTitle(BRIGHTNESS_STEPS[i] + "");
			checkboxPref.setChecked(mChecked[i]);

			// A final copy of the loop index, so each listener updates the flag of its own row.
			final int index = i;
			checkboxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
								CheckBoxPreference pref = (CheckBoxPreference) preference;
								mChecked[index] = pref.isChecked();
								return true;
							}
			});
			defaultAlertPreferenceCategory.addPreference(checkboxPref);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set the steps that user has checked for Auto Brightness feature to
		// shared preferences
		String serializedValues = getSerializeChecked();
		mDataStore.putString("brightness-steps", serializedValues);
		// This marker lets getCheckedArray tell a stored choice, even an empty one, from a first
		// run with nothing saved.
		mDataStore.putBoolean("saved", true);
	}
	

	/**
	 * Appends each value and a comma, then cuts off the last character; DEFAULT_VALUES becomes
	 * "Auto,10,20,50,80,100".
	 */
	public static String getSerialize(String[] array) {
		String serializedValues = "";
		for (int j = 0; j < array.length; j++) {
			serializedValues += array[j];
			serializedValues += SEPARATOR;
		}
		return serializedValues.substring(0, serializedValues.length() - 1);
	}

	/**
	 * Keeps the order of BRIGHTNESS_STEPS; with "Auto" and "50" checked the result is "Auto,50",
	 * and with none checked it is "".
	 */
	public String getSerializeChecked() {
		String serializedValues = "";
		for (int j = 0; j < BRIGHTNESS_STEPS.length; j++) {
			if (mChecked[j] == true) {
				serializedValues += BRIGHTNESS_STEPS[j];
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
	 * Marks a step as checked when it appears in the stored list, or in DEFAULT_VALUES if nothing
	 * was saved; the order of the list does not matter here.
	 */
	private boolean[] getCheckedArray() {
		boolean chekcedStates[] = new boolean[BRIGHTNESS_STEPS.length];
		boolean alreadySaved = mDataStore.contains("saved");
		if (alreadySaved) {
			String[] saveValues = BrightnessPreference.getValuesFromPref(this);
			for (int j = 0; j < chekcedStates.length; j++) {
				chekcedStates[j] = isContain(saveValues, BRIGHTNESS_STEPS[j]);
			}
		} else {
			for (int j = 0; j < chekcedStates.length; j++) {
				chekcedStates[j] = isContain(DEFAULT_VALUES, BRIGHTNESS_STEPS[j]);
			}
		}
		return chekcedStates;
	}

	/**
	 * Falls back to the serialized defaults when the key is missing, and returns DEFAULT_VALUES
	 * itself when the stored string is empty, so saving with nothing checked brings the defaults
	 * back.
	 */
	public static String[] getValuesFromPref(Context context) {
		String[] saveValues;
		final SharedPrefDataStore pref = new SharedPrefDataStore(context, "brightness-pref");

		String savedValuesStr = pref.getString("brightness-steps", getSerialize(DEFAULT_VALUES));
		if (savedValuesStr.length() > 0) {
			saveValues = savedValuesStr.split(SEPARATOR);
			String[] result = new String[saveValues.length];
			int i = 0;
			// Copies the pieces in reverse order and turns "0" into "1"; for example "Auto,10,50"
			// becomes ["50", "10", "Auto"].
			for (int j = saveValues.length - 1; j >= 0; j--) {
				if (saveValues[j].equals("0")) {
					saveValues[j] = "1";
				}
				result[i++] = saveValues[j];
			}
			return result;
		}
		return DEFAULT_VALUES;

	}

	/**
	 * Linear scan comparing with equals; returns false for an empty source.
	 */
	private boolean isContain(String[] source, String subItem) {
		for (String item : source) {
			if (item.equals(subItem)) {
				return true;
			}
		}
		return false;
	}
}
