/*
 * Lets the user tick which widget sizes are enabled, one checkbox per entry of
 * WidgetSize.ALL_SIZES. onCreate fills mChecked from each size's own enabled state once the
 * "saved" flag exists, or else from the sizes allowed for the device. onPause pushes each box's
 * state back through enable or disable and then sets "saved", so later visits read the stored
 * choices rather than the device defaults.
 */
package dorrarix.hdwidgets.activities.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

public class OldFilterWidgetsPreference extends PreferenceActivity {
	public static final String FILTER_WIDGET_KEY = "filter-widgets-pref";
	protected boolean[] mChecked;
	protected SharedPrefDataStore mPrefUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_widget_sizes);
		mPrefUtil = new SharedPrefDataStore(getApplicationContext(), FILTER_WIDGET_KEY);
		PreferenceCategory widgetSizesCategory = (PreferenceCategory)findPreference("WidgetSizesCategory");
		// mChecked must stay parallel to ALL_SIZES, because onPause maps each index back to
		// ALL_SIZES[i].
		mChecked = getCheckedArray(WidgetSize.ALL_SIZES);
		for (int i = 0; i < mChecked.length; i++) {
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setTitle(WidgetSize.ALL_SIZES[i].getTitle());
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
			widgetSizesCategory.addPreference(checkBox);
		}
	}

	protected boolean[] getCheckedArray(WidgetSize[] sizes) {
		boolean[] checkedArray = new boolean[sizes.length];
		if (mPrefUtil.contains("saved")) {
			for (int i = 0; i < sizes.length; i++) {
				checkedArray[i] = sizes[i].isEnabled();
			}
			return checkedArray;
		} else {
			// First visit: a size is ticked only if it equals one of the device's allowed sizes;
			// all others stay false.
			WidgetSize[] allowed = WidgetSize.getWidgetSizesForDevice();

			for (WidgetSize allow : allowed) {
				for (int i = 0; i < sizes.length; i++) {
					if (allow.equals(sizes[i])) {
						checkedArray[i] = true;
					}
				}
			}
			return checkedArray;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		for (int i = 0; i < mChecked.length; i++) {
			WidgetSize widgetSize = WidgetSize.ALL_SIZES[i];
			if (mChecked[i]) {
				widgetSize.enable();
			} else {
				widgetSize.disable();
			}
		}

		// Set after the loop so the next onCreate reads the sizes' enabled state instead of the
		// device defaults.
		mPrefUtil.putBoolean("saved", true);
		L.i("saved widget choices");
	}
}
