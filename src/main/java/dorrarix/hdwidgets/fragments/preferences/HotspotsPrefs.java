/*
 * Lets the user turn on four widget hotspots (clock, date, weather, forecast) and choose which
 * installed app each one opens. onActivityCreated loads stored state into the views through
 * updateValues, then initSettings wires the listeners. Enable flags are saved through checkChanged
 * and chosen packages through setHotspotPrefs, and both announce a widget-changed intent. The
 * choice dialog and the stored value share one index space built from the lazily loaded, sorted
 * mApps list, where slot 0 is the "system" default.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherPrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotspotsPrefs extends CoreFragment {

	/**
	 * Each hotspot has two keys: a boolean enable key written by checkChanged, and a string key
	 * holding the chosen package or "system". The enable key also picks the default label in
	 * getPrefAppNames, depending on whether it contains "Clock" or "Date".
	 */
	protected String mClockKey = "hotspotEnableClockPref";
	protected String mClockPrefs = "hotspotClockPref";

	protected String mDateKey = "hotspotEnableDatePref";
	protected String mDatePrefs = "hotspotDatePref";

	protected String mWeatherKey = "hotspotEnableWeatherPref";
	protected String mWeatherPrefs = "hotspotWeatherPref";

	protected String mForecastKey = "hotspotEnableForecastPref";
	protected String mForecastPrefs = "hotspotForecastPref";

	/**
	 * Launchable installed apps sorted by label. The list is loaded on first use by
	 * getPrefAppNames or getAppValues and kept for the fragment's life, and its order defines
	 * indexes 1..n of both arrays built from it.
	 */
	protected ArrayList<HotspotApp> mApps;

	public HotspotsPrefs() {
		mType = FragmentType.CHILD;
	}

	/**
	 * Simple class names of the screens listed as this child fragment's parents.
	 */
	public List<String> getParentFragments() {
		List<String> classes = new ArrayList<String>();
		classes.add(MainPrefsFragment.class.getSimpleName());
		classes.add(PrefsFragment.class.getSimpleName());
		return classes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prefs_hotspots, container, false);
	}

	@Override
	public void setActionBar() {
		super.setActionBar();

		setTitle(getString(R.string.hotspots_shortcuts));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Values must be loaded first, since initSettings ends by dimming each app row from the
		// checkbox state that updateValues has just set.
		updateValues();
		initSettings();
	}

	protected void initSettings() {
		final CheckBox hotspotEnableClockPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableClockPrefCheck);
		final LinearLayout hotspotClockPref = (LinearLayout) getView().findViewById(R.id.hotspotClockPref);
		// Tapping the app row opens the chooser only while the hotspot is enabled, so a dimmed row
		// takes the click and does nothing. The dialog's which index is mapped back through
		// getAppValues, which has the same layout as getPrefAppNames, so the chosen name and the
		// stored package line up.
		hotspotClockPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotspotEnableClockPrefCheck.isChecked()) {
					showDialog(getPrefAppNames(mClockKey), getAppValueIndex(mClockPrefs), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setHotspotPrefs(getAppValues()[which], mClockPrefs);
							dialog.dismiss();
						}
					});
				}
			}
		});

		final CheckBox hotspotEnableDatePrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableDatePrefCheck);
		final LinearLayout hotspotDatePref = (LinearLayout) getView().findViewById(R.id.hotspotDatePref);
		hotspotDatePref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotspotEnableDatePrefCheck.isChecked()) {
					showDialog(getPrefAppNames(mDateKey), getAppValueIndex(mDatePrefs), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setHotspotPrefs(getAppValues()[which], mDatePrefs);
							dialog.dismiss();
						}
					});
				}
			}
		});

		final CheckBox hotspotEnableWeatherPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableWeatherPrefCheck);
		final LinearLayout hotspotWeatherPref = (LinearLayout) getView().findViewById(R.id.hotspotWeatherPref);
		hotspotWeatherPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotspotEnableWeatherPrefCheck.isChecked()) {
					showDialog(getPrefAppNames(mWeatherKey), getAppValueIndex(mWeatherPrefs), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setHotspotPrefs(getAppValues()[which], mWeatherPrefs);
							dialog.dismiss();
						}
					});
				}
			}
		});

		final CheckBox hotspotEnableForecastPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableForecastPrefCheck);
		final LinearLayout hotspotForecastPref = (LinearLayout) getView().findViewById(R.id.hotspotForecastPref);
		hotspotForecastPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotspotEnableForecastPrefCheck.isChecked()) {
					showDialog(getPrefAppNames(mForecastKey), getAppValueIndex(mForecastPrefs), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setHotspotPrefs(getAppValues()[which], mForecastPrefs);
							dialog.dismiss();
						}
					});
				}
			}
		});

		// Tapping the whole enable row does not toggle the checkbox by itself, so these listeners
		// flip it before saving. A direct tap on the checkbox has already toggled it, so the
		// checkbox listeners below only save.
		LinearLayout clockRow = (LinearLayout) getView().findViewById(R.id.hotspotEnableClockPref);
		LinearLayout dateRow = (LinearLayout) getView().findViewById(R.id.hotspotEnableDatePref);
		LinearLayout weatherRow = (LinearLayout) getView().findViewById(R.id.hotspotEnableWeatherPref);
		LinearLayout forecastRow = (LinearLayout) getView().findViewById(R.id.hotspotEnableForecastPref);

		clockRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotspotEnableClockPrefCheck.setChecked(!hotspotEnableClockPrefCheck.isChecked());
				checkChanged(hotspotClockPref, hotspotEnableClockPrefCheck.isChecked(), mClockKey);
			}
		});
		dateRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotspotEnableDatePrefCheck.setChecked(!hotspotEnableDatePrefCheck.isChecked());
				checkChanged(hotspotDatePref, hotspotEnableDatePrefCheck.isChecked(), mDateKey);
			}
		});
		weatherRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotspotEnableWeatherPrefCheck.setChecked(!hotspotEnableWeatherPrefCheck.isChecked());
				checkChanged(hotspotWeatherPref, hotspotEnableWeatherPrefCheck.isChecked(), mWeatherKey);
			}
		});
		forecastRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotspotEnableForecastPrefCheck.setChecked(!hotspotEnableForecastPrefCheck.isChecked());
				checkChanged(hotspotForecastPref, hotspotEnableForecastPrefCheck.isChecked(), mForecastKey);
			}
		});

		hotspotEnableClockPrefCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChanged(hotspotClockPref, hotspotEnableClockPrefCheck.isChecked(), mClockKey);
			}
		});
		hotspotEnableDatePrefCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChanged(hotspotDatePref, hotspotEnableDatePrefCheck.isChecked(), mDateKey);
			}
		});
		hotspotEnableWeatherPrefCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChanged(hotspotWeatherPref, hotspotEnableWeatherPrefCheck.isChecked(), mWeatherKey);
			}
		});
		hotspotEnableForecastPrefCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChanged(hotspotForecastPref, hotspotEnableForecastPrefCheck.isChecked(), mForecastKey);
			}
		});

		// Sets the initial dimming, and checkChanged reapplies it after each later change.
		setLayoutStyle(hotspotClockPref, hotspotEnableClockPrefCheck.isChecked());
		setLayoutStyle(hotspotDatePref, hotspotEnableDatePrefCheck.isChecked());
		setLayoutStyle(hotspotWeatherPref, hotspotEnableWeatherPrefCheck.isChecked());
		setLayoutStyle(hotspotForecastPref, hotspotEnableForecastPrefCheck.isChecked());
	}

	/**
	 * Reads the four enable flags through PrefsUtil and shows each hotspot's chosen app name. It
	 * runs again after every app choice, so the labels and checkboxes mirror the stored values.
	 */
	protected void updateValues() {
		final CheckBox hotspotEnableClockPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableClockPrefCheck);
		final CheckBox hotspotEnableDatePrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableDatePrefCheck);
		final CheckBox hotspotEnableWeatherPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableWeatherPrefCheck);
		final CheckBox hotspotEnableForecastPrefCheck = (CheckBox) getView().findViewById(R.id.hotspotEnableForecastPrefCheck);
		TextView clockApp = (TextView) getView().findViewById(R.id.hotspotClockApp);
		TextView dateApp = (TextView) getView().findViewById(R.id.hotspotDateApp);
		TextView weatherApp = (TextView) getView().findViewById(R.id.hotspotWeatherApp);
		TextView forecastApp = (TextView) getView().findViewById(R.id.hotspotForecastApp);

		hotspotEnableClockPrefCheck.setChecked(PrefsUtil.getHotspotEnableClock(getActivity()));
		hotspotEnableDatePrefCheck.setChecked(PrefsUtil.getHotspotEnableDate(getActivity()));
		hotspotEnableWeatherPrefCheck.setChecked(PrefsUtil.getHotspotEnableWeather(getActivity()));
		hotspotEnableForecastPrefCheck.setChecked(PrefsUtil.getHotspotEnableForecast(getActivity()));

		// The array expression getPrefAppNames is evaluated before the index, so mApps is loaded
		// before getAppValueIndex walks it.
		clockApp.setText(getPrefAppNames(mClockKey)[getAppValueIndex(mClockPrefs)]);
		dateApp.setText(getPrefAppNames(mDateKey)[getAppValueIndex(mDatePrefs)]);
		weatherApp.setText(getPrefAppNames(mWeatherKey)[getAppValueIndex(mWeatherPrefs)]);
		forecastApp.setText(getPrefAppNames(mForecastKey)[getAppValueIndex(mForecastPrefs)]);
	}

	/**
	 * Stores the enable flag under the hotspot's enable key, tells the widgets to refresh, and
	 * restyles that hotspot's app row.
	 */
	protected void checkChanged(LinearLayout layout, boolean isChecked, String key) {
		WeatherPrefsUtil.putBoolean(key, isChecked);

		Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");

		setLayoutStyle(layout, isChecked);
	}

	/**
	 * Builds the dialog labels, with a default label in slot 0 and mApps[i].name in slot i+1. For
	 * example, with mApps [Alarm, Clock] and the clock key it returns [system clock string, Alarm,
	 * Clock].
	 */
	protected String[] getPrefAppNames(String key) {
		if (mApps == null)
			mApps = getAppList();

		String[] prefApps = new String[mApps.size() + 1];

		// add default first
		int res = R.string.app_name;
		// Only the clock and date keys have their own default labels, and weather and forecast
		// fall back to the app name.
		if (key.contains("Clock"))
			res = R.string.system_clock;
		else if (key.contains("Date"))
			res = R.string.system_calendar;

		prefApps[0] = getResources().getString(res);

		int counter = 0;
		for (HotspotApp prefApp : mApps) {
			prefApps[++counter] = prefApp.name;
		}

		return prefApps;
	}

	/**
	 * Has the same layout as getPrefAppNames but holds the values to store: "system" at 0, then
	 * package names. A dialog index therefore maps directly to a value.
	 */
	protected String[] getAppValues() {
		if (mApps == null)
			mApps = getAppList();

		String[] prefApps = new String[mApps.size() + 1];
		prefApps[0] = "system";

		int counter = 0;
		for (HotspotApp prefApp : mApps) {
			prefApps[++counter] = prefApp.packageName;
		}

		return prefApps;
	}

	/**
	 * Finds the dialog index of the stored package, which is 1 plus its position in mApps, or 0
	 * when the value is "system" or matches no listed app. With "com.b" stored and mApps packages
	 * [com.a, com.b], the result is 2. mApps must already be loaded, and the callers ensure this
	 * by calling getPrefAppNames first in the same expression.
	 */
	protected int getAppValueIndex(String key) {
		String value = WeatherPrefsUtil.getString(key, "system");
		int selected = 0;
		int counter = 0;
		for (HotspotApp prefApp : mApps) {
			if (value.equals(prefApp.packageName))
				selected = counter + 1;
			counter++;
		}

		return selected;
	}

	/**
	 * Queries every installed application, loads its label, and keeps only those with a launch
	 * intent. The result is sorted by label, ignoring case.
	 */
	protected ArrayList<HotspotApp> getAppList() {
		PackageManager manager = getActivity().getPackageManager();
		List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		ArrayList<HotspotApp> prefApps = new ArrayList<HotspotApp>();
		for (int i = 0; i < packages.size(); i++) {
			ApplicationInfo data = packages.get(i);
			String label = data.loadLabel(getActivity().getPackageManager()).toString();

			// Apps with no launch intent are dropped, since
			// a hotspot could not open them.
			HotspotApp newApp = new HotspotApp(label, data.packageName, manager.getLaunchIntentForPackage(data.packageName), (data.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
			if (newApp.intent != null)
				prefApps.add(newApp);
		}

		Collections.sort(prefApps, new Comparator<HotspotApp>() {
			@Override
			public int compare(HotspotApp lhs, HotspotApp rhs) {
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		return prefApps;
	}

	/**
	 * Shows a single-choice list with checkedItem preselected. Picking an item calls click, which
	 * must dismiss the dialog itself, while Cancel only dismisses and leaves the preference
	 * unchanged.
	 */
	protected void showDialog(CharSequence[] list, int checkedItem, DialogInterface.OnClickListener click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(list, checkedItem, click);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showDialog(builder.create());
	}

	/**
	 * Saves the chosen package, refreshes the labels and broadcasts a widget change. Any exception
	 * is logged together with the value and key instead of propagating, so the caller still
	 * dismisses the dialog.
	 */
	protected void setHotspotPrefs(String val, String prefKey) {
		try {
			WeatherPrefsUtil.putString(prefKey, val);

			// refresh views
			updateValues();

			Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		} catch (Exception e) {
			ExceptionLogger.log("val", val);
			ExceptionLogger.log("prefKey", prefKey);
			ExceptionLogger.log(e);
		}
	}

	/**
	 * A disabled hotspot's app row is drawn at 40% opacity, and an enabled one at full opacity.
	 */
	protected void setLayoutStyle(LinearLayout layout, boolean isChecked) {
		if (!isChecked)
			layout.setAlpha(0.4f);
		else
			layout.setAlpha(1.0f);
	}

	/**
	 * One launchable app: its label, package name, launch intent, and whether FLAG_SYSTEM is set.
	 */
	public class HotspotApp {
		String name;
		String packageName;
		Intent intent;
		boolean isSystemApp;

		public HotspotApp(String name, String packageName, Intent intent, boolean isSystemApp) {
			this.name = name;
			this.packageName = packageName;
			this.intent = intent;
			this.isSystemApp = isSystemApp;
		}

		@Override
		public String toString() {
			String ret = "";
			if (isSystemApp)
				ret += "[s] ";
			else
				ret += "[u] ";
			ret += name + " " + packageName + " " + intent;
			return ret;
		}

		/**
		 * Orders by label, ignoring case, and returns -1 when this label is null.
		 */
		public int compareToIgnoreCase(HotspotApp another) {
			if (name != null && another != null)
				return name.compareToIgnoreCase(another.name);
			return -1;
		}
	}
}
