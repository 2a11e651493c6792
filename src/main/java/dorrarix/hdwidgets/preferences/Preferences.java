/*
 * Builds the app's settings screen from an XML preference layout and keeps each control in step
 * with the values stored through PrefsUtil. initPrefs, called once from onCreate, attaches
 * listeners that save the new value, refresh the displayed titles through updateValues, and then
 * broadcast an update or restart the time or weather manager so widgets pick up the change.
 * updateValues reads everything back from storage and rewrites titles and checked states; it runs
 * on start, on resume, after most edits and whenever a weather-updated broadcast arrives. Hotspot
 * lists are filled lazily with launchable installed apps when the hotspot screen is opened, with
 * the app scan cached in $apps.
 */
package dorrarix.hdwidgets.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.time.TimeManager;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Preferences extends PreferenceActivity {

	/**
	 * Holds this activity so listener bodies can call startActivityForResult on it; set at the
	 * start of initPrefs, so it is null before that runs.
	 */
	protected Activity $activity;

	/**
	 * Launchable apps sorted by label, built on first use by initHotSpot and reused for all four
	 * hotspot lists for the life of this activity.
	 */
	protected ArrayList<HotspotApp> $apps;

	private String $origWeatherSource; // weather source at the time the screen was shown

	/**
	 * Any broadcast with the weather-updated action re-reads stored values so titles such as the
	 * location reflect fresh weather data; the unit and interval listeners send this same action,
	 * so their own edit also triggers a second refresh here.
	 */
	BroadcastReceiver $weatherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			updateValues();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initPrefs();

		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity rather than only while it is visible.
		IntentFilter filter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
		registerReceiver($weatherReceiver, filter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			PrefsUtil.saveWeatherEnableGPS(getApplicationContext(), false);
			CheckBoxPreference weatherEnableGPS = (CheckBoxPreference) findPreference("weatherEnableGPSPref");
			weatherEnableGPS.setChecked(false);
			WeatherManager.refreshWeather(getApplicationContext());
			Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Must run after the content is available and before updateValues, since every later lookup
	 * goes through findPreference on keys defined in the XML resource.
	 */
	protected void initPrefs() {

		$activity = this;

		addPreferencesFromResource(R.xml.preferences);

		String strVersion = Util.getAppVersion(this);
		// An empty version string is replaced by a fixed message so the title is never blank.
		if ("".equals(strVersion))
			strVersion = "Cannot load Version!";

		Preference versionPref = findPreference("versionPref");
		versionPref.setTitle(strVersion);

		ListPreference clockDisplayTypePref = (ListPreference) findPreference("clockDisplayTypePref");
		// On first run the list has no stored value; the default is written both to the widget and
		// to PrefsUtil so the two stay equal.
		if (clockDisplayTypePref.getValue() == null) {
			String defaultVal = PrefsUtil.getDefaultClockDisplayType(getApplicationContext());
			clockDisplayTypePref.setValue(defaultVal);
			PrefsUtil.saveClockDisplayType(getApplicationContext(), defaultVal);
		}

		// Clock and date changes announce the time-update action and restart TimeManager so
		// widgets redraw with the new format; returning true also lets the framework persist the
		// value.
		clockDisplayTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.saveClockDisplayType(getApplicationContext(), val);
				updateValues();
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		ListPreference dateDisplayTypePref = (ListPreference) findPreference("dateDisplayTypePref");
		if (dateDisplayTypePref != null) {
			ArrayList<String> stringArrayList = new ArrayList<String>();
			Resources res = getResources();
			String[] formats = res.getStringArray(R.array.date_display_type_values);
			// Each pattern from the values array is rendered against the current date, so the list
			// shows real sample dates while the entry values stay the raw patterns.
			for (int i = 0; i < formats.length; i++) {
				String dateFormat = android.text.format.DateFormat.format(formats[i], new Date()).toString();
				if (dateFormat != null)
					stringArrayList.add(dateFormat);
			}
			stringArrayList.trimToSize();

			String[] dateArray = new String[stringArrayList.size()];
			String[] dateEntries = stringArrayList.toArray(dateArray);
			dateDisplayTypePref.setEntries(dateEntries);
		}

		// This runs even when the lookup above returned null, so the dateDisplayTypePref key must
		// exist in the layout.
		dateDisplayTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.saveDateDisplayType(getApplicationContext(), val);
				updateValues();
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		// Unit changes broadcast weather-updated so widgets re-render existing data in the new
		// unit, and restart WeatherManager rather than fetching new data.
		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		tempUnitPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.saveTempUnit(getApplicationContext(), val);
				updateValues();
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		windspeedUnitPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.saveWindspeedUnit(getApplicationContext(), val);
				updateValues();
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		// do things if weather source changed
		ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		// Refreshes only when the stored source differs from the snapshot taken in onStart or
		// onResume; the snapshot is not moved here, so switching to B and back to A within one
		// visit refreshes for B but not for A.
		weatherSourcePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.saveWeatherSource(getApplicationContext(), val);
				if (!$origWeatherSource.equals(PrefsUtil.getWeatherSourceCode(getApplicationContext()))) {
					updateValues();
					WeatherManager.refreshWeather(getApplicationContext());
					Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
				}
				return true;
			}
		});

		final CheckBoxPreference weatherEnableGPS = (CheckBoxPreference) findPreference("weatherEnableGPSPref");
		weatherEnableGPS.setChecked(PrefsUtil.getWeatherEnableGPS(getApplicationContext()));
		// The click listener runs after the checkbox has toggled, so isChecked is the new state;
		// turning GPS on refreshes weather and starts location tracking, turning it off stops
		// tracking.
		weatherEnableGPS.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.saveWeatherEnableGPS(getApplicationContext(), pref.isChecked());
				if (pref.isChecked()) {
					WeatherManager.refreshWeather(getApplicationContext());
					Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
					LocationLibrary.start(getApplicationContext());
				} else {
					LocationLibrary.stop(getApplicationContext());
				}
				return true;
			}
		});

		Preference weatherLocationPref = findPreference("weatherLocationPref");
		// Opens the location search with request code 1; its OK result is handled in
		// onActivityResult.
		weatherLocationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				$activity.startActivityForResult(new Intent(getApplicationContext(), LocationSearchActivity.class), 1);
				return true;
			}
		});

		ListPreference weatherRefreshIntervalPref = (ListPreference) findPreference("weatherRefreshIntervalPref");
		weatherRefreshIntervalPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Entry values must be integer strings (read in updateValues as minutes); a
			// non-numeric value would throw NumberFormatException from parseInt.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				int intVal = Integer.parseInt(val);
				PrefsUtil.saveWeatherRefreshInterval(getApplicationContext(), intVal);
				updateValues();
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		Preference refreshWeatherPref = findPreference("refreshWeatherPref");
		refreshWeatherPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Forces a fetch right away, independent of the refresh interval, and shows the
				// refreshing toast.
				WeatherManager.refreshWeather(getApplicationContext());
				Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
				return true;
			}
		});

		CheckBoxPreference weatherAlertPref = (CheckBoxPreference) findPreference("weatherAlertPref");
		// Saves the alert flag, then broadcasts and restarts WeatherManager so the change reaches
		// widgets without a new fetch.
		weatherAlertPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.saveWeatherAlert(getApplicationContext(), pref.isChecked());
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		// hotspots
		setHotSpot("hotspotEnableClockPref", "hotspotClockPref");
		setHotSpot("hotspotEnableDatePref", "hotspotDatePref");
		setHotSpot("hotspotEnableWeatherPref", "hotspotWeatherPref");
		setHotSpot("hotspotEnableForecastPref", "hotspotForecastPref");

		// sizes
		Preference widgetSizesPref = findPreference("WidgetSizes");
		// Opens the widget size filtering screen as a separate activity; this screen stays open
		// underneath.
		widgetSizesPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(preference.getContext(), FilterWidgetsPreference.class);
				startActivity(i);
				return true;
			}
			
		});

		// passive clock

		CheckBoxPreference passiveClockPref = (CheckBoxPreference) findPreference("passiveClockPref");
		// Only stores the flag; no broadcast or manager restart follows, unlike the clock format
		// listeners.
		passiveClockPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.savePassiveClock(getApplicationContext(), pref.isChecked());
				return true;
			}
		});

		// web link

		Preference webLinkPref = findPreference("webLinkPref");
		// Each link preference opens its page in a browser through ACTION_VIEW and then finishes
		// this settings screen.
		webLinkPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://widgets.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		// ab sherlock
		Preference abSherlockPref = findPreference("abSherlockPref");
		abSherlockPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://actionbarsherlock.com";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		// Swipe view
		Preference swipeViewPref = findPreference("swipeViewPref");
		swipeViewPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://swipeview.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		// fluffy loc
		Preference fluffyLocPref = findPreference("fluffyLocPref");
		fluffyLocPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://littlefluffytoys.mobi";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});
		
		// snake yaml
		Preference snakeYamlPref = findPreference("snakeYamlPref");
		snakeYamlPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://snakeyaml.org";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});
		
		// acra
		Preference acraPref = findPreference("acraPref");
		acraPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://acra.ch";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});
		
		// icondock
		Preference icondockPref = findPreference("icondockPref");
		icondockPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://accuweather.com";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		// Both update-related checkboxes simply mirror their checked state into storage.
		CheckBoxPreference updatesNotificationPref = (CheckBoxPreference) findPreference("updatesNotificationPref");
		updatesNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.saveUpdatesNotification(getApplicationContext(), pref.isChecked());
				return true;
			}
		});

		CheckBoxPreference updatesReminderPref = (CheckBoxPreference) findPreference("updatesReminderPref");
		updatesReminderPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.saveUpdatesReminder(getApplicationContext(), pref.isChecked());
				return true;
			}
		});

		// reset to defaults
		Preference restoreDefaultsPref = findPreference("restoreDefaultsPref");
		restoreDefaultsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			// Clears every stored preference, then updateValues reads the defaults back into the
			// titles and checkboxes of the visible controls.
			@SuppressWarnings("deprecation")
			public boolean onPreferenceClick(Preference preference) {
				PrefsUtil.clear(getApplicationContext());
				onContentChanged();
				updateValues();
				Toast.makeText(getBaseContext(), "Preferences have been reset to defaults", Toast.LENGTH_LONG).show();
				return true;
			}
		});

	}

	/**
	 * Wires one hotspot pair: the checkbox stores its state under its own key and enables or
	 * disables the list, and the list stores the chosen package under its key; both then trigger a
	 * widget time update.
	 */
	protected void setHotSpot(final String checkboxKey, final String listPrefKey) {
		final CheckBoxPreference hotspotEnablePref = (CheckBoxPreference) findPreference(checkboxKey);
		final ListPreference hotspotListPref = (ListPreference) findPreference(listPrefKey);
		hotspotEnablePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				// Enabled and selectable are both driven by the checkbox so a disabled hotspot's
				// list cannot be opened.
				PrefsUtil.putBoolean(getApplicationContext(), checkboxKey, pref.isChecked());
				hotspotListPref.setEnabled(pref.isChecked());
				hotspotListPref.setSelectable(pref.isChecked());
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		hotspotListPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				PrefsUtil.putString(getApplicationContext(), listPrefKey, val);
				((ListPreference) preference).setValue(val);
				initHotSpot(checkboxKey, listPrefKey);
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

	}

	/**
	 * Rewrites titles and states from storage for the location, weather source, refresh interval,
	 * units, clock and date formats, passive clock and alert flag; safe to call repeatedly since
	 * it only reads storage and sets widgets.
	 */
	protected void updateValues() {

		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		Weather weather = wmm.getCurrentWeather();

		Preference weatherLocationPref = findPreference("weatherLocationPref");
		String city = null;
		// City resolution: with GPS off the last manually chosen city wins; otherwise, or if none
		// was saved, the city of the current weather is used; a null or empty result shows the
		// no-location string.
		if (PrefsUtil.getWeatherEnableGPS(getApplicationContext()) == false) {
			city = wmm.getLastManualCity();
		}
		if (city == null && weather != null) {
			city = weather.city;
		}
		if (city == null || city.equals("")) {
			city = getString(R.string.no_location);
		}
		CharSequence weatherLocationTitle = city;
		weatherLocationPref.setTitle(weatherLocationTitle);

		ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		String weatherSourceCode = PrefsUtil.getWeatherSourceCode(getApplicationContext());
		// The stored code is mapped to a WeatherSource and its code written back, so the list
		// always holds a value that enum recognises, with the enum name as title.
		WeatherSource weatherSource = WeatherSource.getWeatherSourceFromCode(weatherSourceCode);
		weatherSourcePref.setValue(weatherSource.getCode());
		weatherSourcePref.setTitle(weatherSource.name());

		ListPreference weatherRefreshIntervalPref = (ListPreference) findPreference("weatherRefreshIntervalPref");
		int refreshInterval = PrefsUtil.getWeatherRefreshInterval(getApplicationContext());
		String refreshStr;
		// The interval is in minutes; 60 or more is shown in whole hours by integer division, so
		// 60 and 90 give "1 hour", 120 gives "2 hours", and 30 gives "30 minutes".
		if (refreshInterval >= 60) {
			if ((refreshInterval / 60) == 1) {
				refreshStr = "1 " + getString(R.string.hour);
			} else {
				refreshStr = (refreshInterval / 60) + " " + getString(R.string.hours);
			}
		} else {
			refreshStr = refreshInterval + " " + getString(R.string.minutes);
		}
		weatherRefreshIntervalPref.setTitle(refreshStr);

		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		String tempUnit;
		// Any stored unit other than "f" is shown as Celsius.
		if ("f".equals(PrefsUtil.getTempUnit(this))) {
			tempUnit = getString(R.string.fahrenheit);
		} else {
			tempUnit = getString(R.string.celsius);
		}
		tempUnitPref.setTitle(tempUnit);
		tempUnitPref.setValue(PrefsUtil.getTempUnit(this));

		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		String windspeedUnitVal = PrefsUtil.getWindspeedUnit(getApplicationContext());
		String windspeedUnitTitle = null;
		if ("mph".equals(windspeedUnitVal)) {
			windspeedUnitTitle = getString(R.string.mph).toUpperCase();
		} else if ("ms".equals(windspeedUnitVal)) {
			windspeedUnitTitle = getString(R.string.ms).toUpperCase();
		} else if ("kph".equals(windspeedUnitVal)) {
			windspeedUnitTitle = getString(R.string.kmh).toUpperCase();
		} else if ("knots".equals(windspeedUnitVal)) {
			windspeedUnitTitle = getString(R.string.knots);
		} else if ("beaufort".equals(windspeedUnitVal)) {
			windspeedUnitTitle = getString(R.string.beaufort);
		}
		// An unrecognised wind unit leaves the previous title in place, but the raw value is still
		// set on the list.
		if (windspeedUnitTitle != null) {
			windspeedUnitPref.setTitle(windspeedUnitTitle);
		}
		windspeedUnitPref.setValue(windspeedUnitVal);

		ListPreference clockDisplayTypePref = (ListPreference) findPreference("clockDisplayTypePref");
		String[] timeFormats = getResources().getStringArray(R.array.clock_display_type_array);
		String clockDisplay;
		// Only the value "12" selects the first label of the clock array; every other value shows
		// the second.
		if ("12".equals(PrefsUtil.getClockDisplayType(this))) {
			clockDisplay = timeFormats[0];
		} else {
			clockDisplay = timeFormats[1];
		}
		CharSequence clockTitle = clockDisplay;
		clockDisplayTypePref.setTitle(clockTitle);

		CheckBoxPreference passiveClockPref = (CheckBoxPreference) findPreference("passiveClockPref");
		passiveClockPref.setChecked(PrefsUtil.isPassiveClock(this));

		Date d = new Date();
		long time = d.getTime();
		ListPreference dateDisplayTypePref = (ListPreference) findPreference("dateDisplayTypePref");
		// The stored date pattern is rendered with the current time so the title previews the
		// chosen format.
		String dateDisplay = android.text.format.DateFormat.format(PrefsUtil.getDateDisplayType(this), time).toString();
		CharSequence dateTitle = dateDisplay;
		dateDisplayTypePref.setTitle(dateTitle);

		CheckBoxPreference weatherAlertPref = (CheckBoxPreference) findPreference("weatherAlertPref");
		weatherAlertPref.setChecked(PrefsUtil.getWeatherAlert(this));

		PreferenceScreen hotspotScreen = (PreferenceScreen) findPreference("HotspotsScreen");
		// The listener is replaced on every updateValues call; the hotspot lists are only built
		// when their screen is opened, so the app scan does not run on start.
		hotspotScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				CheckBoxPreference hotspotEnableForecastPref = (CheckBoxPreference) findPreference("hotspotEnableForecastPref");
				hotspotEnableForecastPref.setChecked(PrefsUtil.getHotspotEnableForecast(getApplicationContext()));

				initHotSpot("hotspotEnableClockPref", "hotspotClockPref");
				initHotSpot("hotspotEnableDatePref", "hotspotDatePref");
				initHotSpot("hotspotEnableWeatherPref", "hotspotWeatherPref");
				initHotSpot("hotspotEnableForecastPref", "hotspotForecastPref");

				return true;
			}
		});

	}

	/**
	 * Fills one hotspot list with a leading "system" entry plus every launchable app, selects the
	 * stored package, and enables the list only when its checkbox is checked (default true).
	 */
	protected void initHotSpot(String checkboxPrefKey, String listPrefKey) {

		CheckBoxPreference hotspotEnablePref = (CheckBoxPreference) findPreference(checkboxPrefKey);
		hotspotEnablePref.setChecked(PrefsUtil.getBoolean(getApplicationContext(), checkboxPrefKey, true));

		if ($apps == null) {
			$apps = getAppList();
		}

		// Both arrays are one longer than the app list because slot 0 is reserved for the system
		// default entry.
		String[] prefAppNames = new String[$apps.size() + 1];
		String[] appValues = new String[$apps.size() + 1];

		// default entry for each type of hotspot
		int labelRes;
		// The default label depends on the checkbox key: keys containing "Clock" use the system
		// clock label, "Date" the calendar label, and all others the app name.
		if (checkboxPrefKey.contains("Clock")) {
			labelRes = R.string.system_clock;
		} else if (checkboxPrefKey.contains("Date")) {
			labelRes = R.string.system_calendar;
		} else {
			labelRes = R.string.app_name;
		}
		prefAppNames[0] = getResources().getString(labelRes);
		appValues[0] = "system";

		// get set value for each type
		String hotspotVal = PrefsUtil.getString(getApplicationContext(), listPrefKey, "system");
		// Apps are shifted by one into the arrays; with three apps and the stored value equal to
		// the second app's package, hotspotIndex becomes 2. If the stored package is not found,
		// the index stays 0 and the title shows the default label.
		int i = 0;
		int hotspotIndex = 0;

		for (HotspotApp app : $apps) {
			prefAppNames[i + 1] = app.name;
			appValues[i + 1] = app.packageName;
			if (hotspotVal.equals(app.packageName)) {
				hotspotIndex = i + 1;
			}
			i++;
		}

		ListPreference hotspotListPref = (ListPreference) findPreference(listPrefKey);
		hotspotListPref.setSelectable(hotspotEnablePref.isChecked());
		hotspotListPref.setEntries(prefAppNames);
		hotspotListPref.setEntryValues(appValues);
		hotspotListPref.setValue(hotspotVal);
		hotspotListPref.setTitle(prefAppNames[hotspotIndex]);
		hotspotListPref.setEnabled(hotspotEnablePref.isChecked());
		hotspotListPref.setSelectable(hotspotEnablePref.isChecked());

	}

	/**
	 * Returns installed apps that have a launch intent, sorted by label ignoring case; apps
	 * without a launch intent are dropped.
	 */
	protected ArrayList<HotspotApp> getAppList() {

		PackageManager pm = getPackageManager();
		List<ApplicationInfo> applications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		ArrayList<HotspotApp> hotspotApps = new ArrayList<HotspotApp>();

		for (int i = 0; i < applications.size(); i++) {
			ApplicationInfo app = applications.get(i);
			String name = app.loadLabel(getPackageManager()).toString();
			// FLAG_SYSTEM is the lowest bit of flags, so masking and comparing with 1 yields the
			// system-app flag used by toString.
			HotspotApp hsApp = new HotspotApp(name, app.packageName, pm.getLaunchIntentForPackage(app.packageName), (app.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
			// only apps that can be launched
			if (hsApp.intent != null) {
				hotspotApps.add(hsApp);
			}
		}

		Collections.sort(hotspotApps, new Comparator<HotspotApp>() {
			public int compare(HotspotApp a1, HotspotApp a2) {
				return a1.compareToIgnoreCase(a2);
			}
		});

		return hotspotApps;

	}

	/**
	 * Both onStart and onResume snapshot the current weather source and refresh all titles, so the
	 * source-change check compares against the value seen when the screen last became visible.
	 */
	@Override
	public void onStart() {
		super.onStart();

		$origWeatherSource = PrefsUtil.getWeatherSourceCode(this);
		updateValues();
	}

	@Override
	public void onResume() {
		super.onResume();

		$origWeatherSource = PrefsUtil.getWeatherSourceCode(this);
		updateValues();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unregistering an unknown receiver throws IllegalArgumentException; it is logged as a
		// warning so teardown always reaches super.onDestroy.
		try {
			unregisterReceiver($weatherReceiver);
		} catch (IllegalArgumentException e) {
			L.w("Cannot unregister receiver for weather in prefrences, never registered");
		}
		super.onDestroy();
	}

	/**
	 * One launchable app offered as a hotspot target: its label, package name, launch intent and
	 * system-app flag; the package name is what the hotspot list stores as its value.
	 */
	public class HotspotApp {

		String name;
		String packageName;
		Intent intent;
		boolean isSystemApp;

		public HotspotApp(String name, String packageName, Intent intent, boolean isSystemApp) {
			super();
			this.name = name;
			this.packageName = packageName;
			this.intent = intent;
			this.isSystemApp = isSystemApp;
		}

		/**
		 * Debug form: prefixes "[s] " for system apps and "[u] " otherwise, followed by label,
		 * package and intent.
		 */
		public String toString() {
			return (isSystemApp ? "[s] " : "[u] ") + name + " " + packageName + " " + intent;
		}

		/**
		 * Compares labels ignoring case for the sort in getAppList; if this label or the other app
		 * is null the result is -1, putting this app first.
		 */
		public int compareToIgnoreCase(HotspotApp a2) {
			if (name != null && a2 != null) {
				return name.compareToIgnoreCase(a2.name);
			} else {
				return -1;
			}
		}

	}

}
