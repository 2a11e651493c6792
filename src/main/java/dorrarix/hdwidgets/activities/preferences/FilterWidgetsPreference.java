/*
 * Lets the user choose which widget sizes appear in the launcher's widget picker, and applies
 * default choices on install by enabling or disabling widget components. The sizes come from the
 * glass theme, with one checkbox per widget type. $checked holds each box's state at the same
 * index as $uniqueWidgets, and onPause writes it back as component states. The static
 * filterWidgets entry point runs a lockscreen pass keyed by saved-371 and the SDK version, then a
 * one-time default pass keyed by saved. Both passes match component names against the size list
 * for the device type and share the filter-widgets-pref store.
 */
package dorrarix.hdwidgets.activities.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.ArrayList;

public class FilterWidgetsPreference extends PreferenceActivity {
	/**
	 * Size labels allowed per device type, matched as substrings of component names and against
	 * condensed size labels.
	 */
	public static final String[] TABLET_10IN_SIZES =  
		{"0x1", "1x1", "2x1", "2x2", "4x1", "4x2", "4x3", "4x4", "8x2", "8x1", "4x7"};

	public static final String[] TABLET_7IN_SIZES =  
		{"0x1", "1x1", "2x1", "2x2", "4x1", "4x2", "4x3", "4x4", "6x2", "6x1", "3x5"};
	
	public static final String[] GOOGLE7_SIZES =  
		{"0x1", "1x1", "2x1", "2x2", "4x1", "4x2", "4x3", "4x4", "6x2", "6x1", "3x5"};
	
	public static final String[] NOTE_SIZES = 
		{"0x0", "1x1", "2x1", "2x2", "5x1", "5x2", "5x3", "5x5"};
	
	public static final String[] PHONE_SIZES = 
		{"0x0", "1x1", "2x1", "2x2", "4x1", "4x2", "4x3", "4x4"};
	
	/**
	 * The two labels that are disabled below API 17 even when the device list includes them.
	 */
	public static final String[] API_17PLUS_COMPATABLE = 
		{"0x0", "0x1"};
	
	// pref namespace
	protected SharedPrefDataStore $prefUtil;
	
	/**
	 * Checkbox states, indexed like $uniqueWidgets; the click listeners write them and onPause
	 * applies them.
	 */
	protected boolean[] $checked;
	
	protected ArrayList<WidgetModel> $uniqueWidgets;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_widget_sizes);
		
		$prefUtil = new SharedPrefDataStore(getApplicationContext(), "filter-widgets-pref");
		
		WidgetTheme glassTheme = ThemesManager.getTheme(getApplicationContext(), "dorrarix.hdwidgets/glass");
		
		ArrayList<WidgetModel> widgets = glassTheme.widgets;
		PreferenceCategory widgetSizesPref = (PreferenceCategory) findPreference("WidgetSizesCategory");
		
		// keep only unique widget types
		$uniqueWidgets = new ArrayList<WidgetModel>();
		String lastWidgetType = null;
		// Only a widget whose type equals the last kept one is skipped, so types A,A,B,A keep
		// A,B,A; lockscreen widgets are dropped below API 17 without updating lastWidgetType.
		for (int i = 0; i < widgets.size(); i++) {
			WidgetModel widget = widgets.get(i);
			
			if (widget.getWidgetType().equals(lastWidgetType))
				continue;
			
			// only add lockscreen widgets if on 4.2+
			if (widget.isLockscreenWidget() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				continue;
			
			$uniqueWidgets.add(widget);
			lastWidgetType = widget.getWidgetType();
		}
		
		// determine which widgets should be checked
		$checked = this.getCheckedArray($uniqueWidgets);
		
		for (int i = 0; i < $checked.length; i++) {
			final WidgetModel widget = $uniqueWidgets.get(i);
			final int index = i;
			CheckBoxPreference cb = new CheckBoxPreference(this);
			
			if (widget.isPhoneLockscreenWidget())
				cb.setTitle(R.string.phone_lockscreen);
			else if (widget.isTabletLockscreenWidget())
				cb.setTitle(R.string.tablet_lockscreen);
			else
				cb.setTitle(widget.getFormattedSizeLabel());
			
			cb.setChecked($checked[index]);
			
			cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {	
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference cbPref = (CheckBoxPreference) preference;
					// Copies the box's state into the shared array; nothing is applied until
					// onPause.
					$checked[index] = cbPref.isChecked();
					return true;
				}
			});
			
			widgetSizesPref.addPreference(cb);
		}
	}
	
	/**
	 * Maps Util.getDeviceType codes 1 to 5 to a size list; any other code leaves the result null.
	 */
	protected static String[] getWidgetSizesForDevice(Context appCtx) {
		String[] deviceSizes = null;
		// check which sizes should show up
		int deviceType = Util.getDeviceType(appCtx);
		
		switch(deviceType) {
			case 1:
				deviceSizes = FilterWidgetsPreference.PHONE_SIZES;
				break;
			case 2:
				deviceSizes = FilterWidgetsPreference.TABLET_10IN_SIZES;
				break;
			case 3:
				deviceSizes = FilterWidgetsPreference.TABLET_7IN_SIZES;
				break;
			case 4:
				deviceSizes = FilterWidgetsPreference.NOTE_SIZES;
				break;
			case 5:
				deviceSizes = FilterWidgetsPreference.GOOGLE7_SIZES;
				break;
		}
		
		return deviceSizes;
	}
	
	public static void filterWidgets(Context appCtx) {
		FilterWidgetsPreference.filterWidgets371(appCtx);
		ArrayList<WidgetModel> widgets = ThemesManager.getWidgets(appCtx);
		FilterWidgetsPreference.filterWidgetsToDefault(appCtx, widgets);
	}

	/**
	 * Runs when saved-371 is absent, or when the device is now on API 17+ and the stored
	 * filtered-on-version is nonzero and below 17. For example, a device filtered on 16 and then
	 * updated to 17 runs the pass again, while a stored 0 does not meet the second condition.
	 */
	public static void filterWidgets371(Context appCtx) {
		// namespaced preferences
		SharedPrefDataStore filterPref = new SharedPrefDataStore(appCtx, 
			"filter-widgets-pref");
		int sdkInt = Build.VERSION.SDK_INT;
		
		// first time install filtering or change in SDK version
		if (!filterPref.containsKey("saved-371") 
			|| (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (filterPref.getInt("filtered-on-version", 0) != 0 
					&& filterPref.getInt("filtered-on-version", 0) < Build.VERSION_CODES.JELLY_BEAN_MR1))) {			
			L.d("Filtering for lockscreen");
			
			// lockscreen widgets
			ArrayList<WidgetModel> widgetModels = new ArrayList<WidgetModel>();
			// Only the two models built from (0,0) and (0,1) are filtered here; other components
			// keep their state.
			widgetModels.add(new WidgetModel(0, 0));
			widgetModels.add(new WidgetModel(0, 1));
			
			FilterWidgetsPreference.filterWidgets(appCtx, widgetModels);
			
			// filter done and captured
			filterPref.putBoolean("saved-371", true);
			// Recording the SDK version lets a later OS update past API 17 trigger the pass again.
			filterPref.putInt("filtered-on-version", sdkInt);
		}
	}
	
	public static void filterWidgetsToDefault(Context appCtx, ArrayList<WidgetModel> widgetModels) {
		// namespaced preferences
		SharedPrefDataStore filterPref = new SharedPrefDataStore(appCtx, 
			"filter-widgets-pref");
		
		// Defaults apply only once: once saved is set, either here or by onPause, this pass is
		// skipped and user choices stay as they are.
		if (!filterPref.contains("saved")) {
			filterWidgets(appCtx, widgetModels);
			filterPref.putBoolean("saved", true);
		}
	}
	
	/**
	 * Each unique component name is enabled if its flattened name contains a device size, and
	 * disabled otherwise. The first matching size decides, and below API 17 a match on 0x0 or 0x1
	 * disables the component. For example, on a phone running API 16, a name containing 2x2 is
	 * enabled.
	 */
	protected static void filterWidgets(Context appCtx, ArrayList<WidgetModel> widgetModels) {
		ArrayList<ComponentName> widgetComponentNames = WidgetUtil.getUniqueWidgetComponentNames(widgetModels);

		String[] deviceSizes = FilterWidgetsPreference.getWidgetSizesForDevice(appCtx);
		
		boolean enable;

		// filtering loops
		for (ComponentName widgetComponentName : widgetComponentNames) {
			enable = false;
			
			for (String size : deviceSizes) {
				if (widgetComponentName.flattenToString().contains(size)) {
					// special case, disable compat widgets for under 4.2
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
							&& (FilterWidgetsPreference.API_17PLUS_COMPATABLE[0].equals(size) 
							|| FilterWidgetsPreference.API_17PLUS_COMPATABLE[1].equals(size))) {
						enable = false;
					} else { 
						enable = true;	
					}
					
					break;
				}
			}
			
			// disable to not show in launcher
			// enable to show in launcher
			if (enable)
				WidgetUtil.enableWidgetComponent(appCtx, widgetComponentName);
			else 
				WidgetUtil.disableWidgetComponent(appCtx, widgetComponentName);
		}
	}
	
	/**
	 * Returns one flag per widget. After a save, each flag mirrors the widget's current enabled
	 * state; before one, a widget is checked when its condensed size label exactly equals an entry
	 * of the device list.
	 */
	protected boolean[] getCheckedArray(ArrayList<WidgetModel> widgets) {
		boolean[] checked = new boolean[widgets.size()];
		
		// choices already saved, use the current enabled state
		if ($prefUtil.contains("saved")) {
			for (int i = 0; i < widgets.size(); i++) {
				WidgetModel widget = widgets.get(i);
				checked[i] = widget.isEnabled(getApplicationContext());
			}
		// determine based on current size
		} else {
			String[] widgetSizes = FilterWidgetsPreference.getWidgetSizesForDevice(getApplicationContext());
			
			for (String size : widgetSizes) {
				for (int i = 0; i < widgets.size(); i++) {
					WidgetModel widget = widgets.get(i);
					
					if (size.equals(widget.getSizeLabelCondensed()))
						checked[i] = true;
				}
			}
		}
		
		return checked;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// enabled based on selections
		for (int i = 0; i < $checked.length; i++) {
			WidgetModel widget = $uniqueWidgets.get(i);
			
			if ($checked[i])
				widget.enableComponent(getApplicationContext());
			else 
				widget.disableComponent(getApplicationContext());
		}
		
		// capture that the user has saved their choices
		// default case only adds filtered widgets
		$prefUtil.putBoolean("saved", true);
		
		L.i("saved widget choices");
	}
}
