/*
 * Lets the user choose which widget sizes stay enabled, with one checkbox per widget type taken
 * from the glass theme, and applies the choices by enabling or disabling widget components when
 * the screen stops. Until the "saved" flag exists in the "filter-widgets-pref" store, the
 * checkboxes start from a size list picked by device type. Once the flag is set, they show each
 * component's real enabled state. filterWidgetsToDefault applies the same device-based default
 * straight to component names and sets that flag, so it runs at most once per store. The checked
 * array is filled by getCheckedArray, changed by the click listeners and read by onStop, and its
 * indices match uniqueWidgets.
 */
package dorrarix.hdwidgets.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.ThemesManager;
import dorrarix.hdwidgets.themes.WidgetTheme;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;
import dorrarix.util.Util;

import java.util.ArrayList;

public class FilterWidgetsPreference extends PreferenceActivity
{
	/**
	 * Size labels in "WxH" form, one list per device type code from Util.getDeviceType. Both
	 * switches below map them the same way: 1 phone, 2 and 3 tablets, 4 note, 5 the GOOGLE7 list.
	 */
	public static final String[] TABLET_10IN_SIZES = { "1x1", "2x1", "4x1",
			"4x2", "4x4", "8x2", "8x1", "4x7" };
	public static final String[] TABLET_7IN_SIZES = { "1x1", "2x1", "4x1",
			"4x2", "4x4", "6x2", "6x1", "3x5" };
	public static final String[] GOOGLE7_SIZES = { "1x1", "2x1", "4x1",
			"4x2", "4x4", "6x2", "6x1", "3x6" };
	public static final String[] NOTE_SIZES = { "1x1", "2x1", "5x1", "5x2",
			"5x3", "5x5" };
	public static final String[] PHONE_SIZES = { "1x1", "2x1", "4x1", "4x2",
			"4x4" };

	protected PreferenceUtil prefUtil;
	/**
	 * Parallel to uniqueWidgets. Entry i is the current checkbox state of uniqueWidgets.get(i),
	 * and it is applied to components only in onStop.
	 */
	protected boolean[] checked;
	protected ArrayList<WidgetModel> uniqueWidgets;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_widget_sizes);

		prefUtil = new PreferenceUtil(getApplicationContext(),
				"filter-widgets-pref");

		WidgetTheme glassTheme = ThemesManager.getTheme(
				getApplicationContext(), "dorrarix.hdwidgets/glass");
		ArrayList<WidgetModel> widgets = glassTheme.widgets;

		PreferenceCategory widgetSizesPref = (PreferenceCategory) findPreference("WidgetSizesCategory");
		uniqueWidgets = new ArrayList<WidgetModel>();

		// keep only the first widget of each widget type
		String lastWidgetType = null;
		// Only compares with the previous widget's type, so just consecutive repeats are dropped:
		// types A, A, B, A give A, B, A.
		for (int i = 0; i < widgets.size(); i++)
		{
			WidgetModel widget = widgets.get(i);
			if (!widget.getWidgetType().equals(lastWidgetType))
			{
				uniqueWidgets.add(widget);
				lastWidgetType = widget.getWidgetType();
			}
		}

		checked = getCheckedArray(uniqueWidgets);

		for (int i = 0; i < checked.length; i++)
		{
			final WidgetModel widget = uniqueWidgets.get(i);

			CheckBoxPreference cb = new CheckBoxPreference(this);
			cb.setTitle(widget.getSpacedSizeLabel());

			String stringLbl = "widget_" + widget.getGridWidth() + "x"
					+ widget.getGridHeight() + "_label";
			String description = Util.getStringResourceString(this,
					getPackageName(), stringLbl);
			// Drops the first four characters of the resource text before using it as the summary.
			description = description
					.substring(4, description.length());
			cb.setSummary(description);

			cb.setChecked(checked[i]);

			// Copied to a final local so the anonymous listener can capture this row's index.
			final int index = i;
			cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					CheckBoxPreference cbPref = (CheckBoxPreference) preference;
					// Only records the new state; nothing is enabled or disabled until onStop.
					checked[index] = cbPref.isChecked();
					return true;
				}
			});

			widgetSizesPref.addPreference(cb);
		}
	}

	public static void filterWidgetsToDefault(Context appCtx,
			ArrayList<WidgetModel> widgetModels)
	{
		PreferenceUtil filterPref = new PreferenceUtil(appCtx, "filter-widgets-pref");
		// Skipped once either this method or onStop has stored "saved", so user choices are never
		// overwritten by the default.
		if (!filterPref.contains("saved"))
		{
			ArrayList<ComponentName> widgetComponentNames = WidgetUtil
					.getUniqueWidgetComponentNames(widgetModels);

			String[] deviceSizes = null;
			final int deviceType = Util.getDeviceType(appCtx);
			switch (deviceType)
			{
				case 1:
					deviceSizes = PHONE_SIZES;
					break;
				case 2:
					deviceSizes = TABLET_10IN_SIZES;
					break;
				case 3:
					deviceSizes = TABLET_7IN_SIZES;
					break;
				case 4:
					deviceSizes = NOTE_SIZES;
					break;
				case 5:
					deviceSizes = GOOGLE7_SIZES;
					break;
			}

			for (ComponentName widgetComponentName : widgetComponentNames)
			{
				boolean found = false;
				for (String size : deviceSizes)
				{
					// Plain substring test on the flattened component name; the first size found
					// ends the scan, and names matching no size are disabled.
					if (widgetComponentName.flattenToString().contains(
							size))
					{
						found = true;
						break;
					}
				}

				if (found)
					WidgetUtil.enableWidgetComponent(appCtx,
							widgetComponentName);
				else
					WidgetUtil.disableWidgetComponent(appCtx,
							widgetComponentName);
			}

			filterPref.putBoolean("saved", true);
		}
	}

	protected boolean[] getCheckedArray(ArrayList<WidgetModel> widgets)
	{
		boolean[] checked = new boolean[widgets.size()];

		// After the first save the boxes mirror the components' actual enabled state instead of
		// the device default.
		if (prefUtil.contains("saved"))
		{
			for (int i = 0; i < widgets.size(); i++)
			{
				checked[i] = widgets.get(i)
						.isEnabled(getApplicationContext());
			}
		}
		else
		{
			String[] deviceSizes = null;
			final int deviceType = Util.getDeviceType(this);
			switch (deviceType)
			{
				case 1:
					deviceSizes = PHONE_SIZES;
					break;
				case 2:
					deviceSizes = TABLET_10IN_SIZES;
					break;
				case 3:
					deviceSizes = TABLET_7IN_SIZES;
					break;
				case 4:
					deviceSizes = NOTE_SIZES;
					break;
				case 5:
					deviceSizes = GOOGLE7_SIZES;
					break;
			}

			// Entries not matched stay false (Java's array default). On a phone, a widget whose
			// condensed label is "4x2" is checked, and one labelled "5x2" is not.
			for (String size : deviceSizes)
			{
				for (int i = 0; i < widgets.size(); i++)
				{
					WidgetModel widget = widgets.get(i);

					if (size.equals(widget.getSizeLabelCondensed()))
						checked[i] = true;
				}
			}
		}

		return checked;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Every row is applied, changed or not, and then "saved" is stored so later visits and
		// filterWidgetsToDefault stop using the device default.
		for (int i = 0; i < checked.length; i++)
		{
			WidgetModel widget = uniqueWidgets.get(i);
			if (checked[i])
			{
				widget.enableComponent(getApplicationContext());
			}
			else
			{
				widget.disableComponent(getApplicationContext());
			}
		}

		prefUtil.putBoolean("saved", true);
		L.i("saved widget choices");
	}
}
