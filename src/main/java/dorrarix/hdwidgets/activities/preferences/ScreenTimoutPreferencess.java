/*
 * Presents a checkbox for each entry of SCREEN_TIMEOUT_STEPS, titled as a duration in
 * milliseconds, seconds or minutes, and stores the ticked ones in the "screen-timeout-pref" store.
 * onCreate derives mChecked, parallel to the steps, from stored values once the "saved" flag
 * exists, otherwise from DEFAULT_VALUES. Clicks update mChecked, and onPause writes the ticked
 * steps as a comma-joined integer string plus the "saved" flag. getValuesFromPref is static so
 * other code can parse the chosen steps back into integers.
 */
package dorrarix.hdwidgets.activities.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.SharedPrefDataStore;

public class ScreenTimoutPreferencess extends PreferenceActivity {
	public static final String SEPARATOR = ",";
	protected boolean[] mChecked;
	protected SharedPrefDataStore mPrefUtil;
	/**
	 * A default shows as ticked only if the exact same number also appears in
	 * SCREEN_TIMEOUT_STEPS.
	 */
	public static final int[] DEFAULT_VALUES = { 0x7530, 0xea60, 0x493e0, 0x927c0, 0x1b7740 };
	public static final int[] SCREEN_TIMEOUT_STEPS = new int[] { 0x3a98, 0x7530, 0xea60, 0x1d4c0, 0x493e0, 0x927c0, 0xdbba0, 0x124f80, 0x1b7740,
			0x36ee80 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_screen_timout);
		mPrefUtil = new SharedPrefDataStore(getApplicationContext(), "screen-timeout-pref");

		PreferenceCategory screenTimeoutValues = (PreferenceCategory)findPreference("screenTimeoutValues");
		mChecked = getCheckedArray();

		for (int i = 0; i < SCREEN_TIMEOUT_STEPS.length; i++) {
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setTitle(getTitle(SCREEN_TIMEOUT_STEPS[i]));
			checkBox.setChecked(mChecked[i]);
			final int index = i;
			checkBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference pref = (CheckBoxPreference)preference;
					mChecked[index] = pref.isChecked();
					return true;
				}
			});
			screenTimeoutValues.addPreference(checkBox);
		}

	}

	/**
	 * Integer division truncates: 500 gives "500 ms", 45000 gives "45 Sec", and 90000 gives 90
	 * seconds and then "1 Min".
	 */
	protected String getTitle(int screenTimeoutValue) {
		if (screenTimeoutValue < 1000) {
			return screenTimeoutValue + " ms";
		} else {
			int secs = screenTimeoutValue / 1000;
			if (secs < 60) {
				return secs + " Sec";
			} else {
				int minutes = secs / 60;
				return minutes + " Min";
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String values = getSerializeChecked();
		// This key must match the one getValuesFromPref reads, including its spelling.
		mPrefUtil.putString("screen-timout-steps", values);
		mPrefUtil.putBoolean("saved", true);
	}

	/**
	 * Ticking two steps yields their decimal values joined as "a,b" with the trailing comma
	 * stripped; nothing ticked yields an empty string.
	 */
	public String getSerializeChecked() {
		String serialize = "";
		for (int i = 0; i < SCREEN_TIMEOUT_STEPS.length; i++) {
			if (mChecked[i]) {
				serialize += SCREEN_TIMEOUT_STEPS[i] + SEPARATOR;
			}
		}
		if (serialize.length() == 0) {
			return serialize;
		}
		return serialize.substring(0, serialize.length() - 1);
	}

	private boolean[] getCheckedArray() {
		boolean[] checkedArray = new boolean[SCREEN_TIMEOUT_STEPS.length];
		int[] values;
		if (mPrefUtil.contains("saved")) {
			values = getValuesFromPref(this);
			for (int i = 0; i < SCREEN_TIMEOUT_STEPS.length; i++) {
				checkedArray[i] = isContain(values, SCREEN_TIMEOUT_STEPS[i]);
			}
			return checkedArray;
		} else {
			for (int i = 0; i < SCREEN_TIMEOUT_STEPS.length; i++) {
				checkedArray[i] = isContain(DEFAULT_VALUES, SCREEN_TIMEOUT_STEPS[i]);
			}
			return checkedArray;
		}
	}

	public static int[] getValuesFromPref(Context context) {
		SharedPrefDataStore mPrefUtil = new SharedPrefDataStore(context, "screen-timeout-pref");
		String ser = mPrefUtil.getString("screen-timout-steps", "");
		// An empty or missing string, including one saved with nothing ticked, returns
		// DEFAULT_VALUES, so unticking every box restores the defaults next visit.
		if (ser.length() > 0) {
			String[] splitVals = ser.split(SEPARATOR);
			int[] array = new int[splitVals.length];
			for (int i = 0; i < splitVals.length; i++) {
				int number = 0;
				try {
					number = Integer.parseInt(splitVals[i]);
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
				array[i] = number;
			}
			return array;
		} else
			return DEFAULT_VALUES;
	}

	private boolean isContain(int[] values, int value) {
		for (int s : values) {
			if (s == value)
				return true;
		}
		return false;
	}
}
