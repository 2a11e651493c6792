/*
 * Shows a checkbox for every brightness step and persists the ticked ones as a comma-joined string
 * in the "brightness-pref" store. onCreate builds mChecked, parallel to BRIGHTNESS_STEPS, from
 * saved or default values, and each checkbox click writes its state into that array. onPause
 * serializes the ticked steps and sets the "saved" flag, which the next onCreate checks to choose
 * stored values over DEFAULT_VALUES. The static getValuesFromPref lets other code read the chosen
 * steps without an instance.
 */
package dorrarix.hdwidgets.activities.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.hdwidgets.lib.R;
import dorrarix.util.SharedPrefDataStore;

public class BrightnessPreference extends PreferenceActivity {
	public static final String AUTO = "Auto";
	public static final String SEPARATOR = ",";
	protected boolean[] mChecked;
	protected SharedPrefDataStore mPrefUtil;
	public static final String[] DEFAULT_VALUES = { AUTO, "1", "10", "20", "50", "80", "100" };
	public static final String[] BRIGHTNESS_STEPS = { AUTO, "1", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_brightness);
		// Must be created before getCheckedArray, which reads the "saved" flag through it.
		mPrefUtil = new SharedPrefDataStore(getApplicationContext(), "brightness-pref");
		PreferenceCategory brightnessValues = (PreferenceCategory)findPreference("brightnessValues");
		mChecked = getCheckedArray();
		for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setTitle(BRIGHTNESS_STEPS[i] + "");
			checkBox.setChecked(mChecked[i]);
			// Copied to a final local so each listener updates its own slot of mChecked.
			final int index = i;
			checkBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference pref = (CheckBoxPreference)preference;
					mChecked[index] = pref.isChecked();
					return true;
				}
			});
			brightnessValues.addPreference(checkBox);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// With nothing ticked this stores an empty string, which getValuesFromPref later turns
		// back into DEFAULT_VALUES.
		String values = getSerializeChecked();
		mPrefUtil.putString("brightness-steps", values);
		mPrefUtil.putBoolean("saved", true);
	}

	public static String getSerialize(String[] values) {
		String serialize = "";
		for (int i = 0; i < values.length; i++) {
			serialize += values[i] + SEPARATOR;
		}
		// Drops the trailing separator: {"Auto","10"} builds "Auto,10," and returns "Auto,10".
		return serialize.substring(0, serialize.length() - 1);
	}

	public String getSerializeChecked() {
		String serialize = "";
		for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
			if (mChecked[i]) {
				serialize += BRIGHTNESS_STEPS[i] + SEPARATOR;
			}
		}
		// An empty result is returned as is, since there is no trailing separator to strip.
		if (serialize.length() == 0) {
			return serialize;
		}
		return serialize.substring(0, serialize.length() - 1);
	}

	private boolean[] getCheckedArray() {
		boolean[] checkedArray = new boolean[BRIGHTNESS_STEPS.length];
		String[] values;
		// Membership alone decides each box, so the order getValuesFromPref returns does not
		// matter here.
		if (mPrefUtil.contains("saved")) {
			values = getValuesFromPref(this);
			for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
				checkedArray[i] = isContain(values, BRIGHTNESS_STEPS[i]);
			}
			return checkedArray;
		} else {
			for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
				checkedArray[i] = isContain(DEFAULT_VALUES, BRIGHTNESS_STEPS[i]);
			}
			return checkedArray;
		}
	}

	public static String[] getValuesFromPref(Context context) {
		SharedPrefDataStore mPrefUtil = new SharedPrefDataStore(context, "brightness-pref");
		// Falls back to the defaults joined as "Auto,1,10,20,50,80,100" when nothing has been
		// stored yet.
		String ser = mPrefUtil.getString("brightness-steps", getSerialize(DEFAULT_VALUES));
		if (ser.length() > 0) {
			String[] splitVals = ser.split(SEPARATOR);
			// stored values are returned in reverse order, with "0" replaced by "1"
			String[] array = new String[splitVals.length];
			int i = 0;
			for (int j = splitVals.length - 1; j >= 0; j--) {
				if (splitVals[j].equals("0"))
					splitVals[j] = "1";
				array[i++] = splitVals[j];
			}
			return array;
		} else
			return DEFAULT_VALUES;

	}

	private boolean isContain(String[] brightnessSteps, String step) {
		for (String s : brightnessSteps) {
			if (s.equals(step))
				return true;
		}
		return false;
	}
}
