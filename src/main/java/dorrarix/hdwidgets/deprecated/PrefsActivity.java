/*
 * Builds the widget settings screen from the preferences XML and keeps it in step with the stored
 * settings. initPrefs attaches a listener to each entry; a listener saves the new value through
 * PrefsUtil, WeatherPrefsUtil or the location library's prefs, then broadcasts an intent or starts
 * or stops a notifier, service or location tracking so widgets react at once. updateValues reads
 * the stored values back into titles, list values and checkbox states. It runs from onResume,
 * after many changes, on each WEATHER_UPDATED broadcast and when the night brightness dialog asks
 * for it. initPrefs must run before updateValues, because updateValues reads the two notifier
 * fields that initPrefs creates. The hotspot lists share one list of launchable apps, built on the
 * first initHotSpot call and cached in mApps.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.preferences.BrightnessPreference;
import dorrarix.hdwidgets.activities.preferences.OldFilterWidgetsPreference;
import dorrarix.hdwidgets.activities.preferences.ScreenTimoutPreferencess;
import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.hdwidgets.notifications.BatteryNotifier;
import dorrarix.hdwidgets.notifications.HDWCheckingInNotifier;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.notifications.WeatherNotifier;
import dorrarix.hdwidgets.services.BatteryDataStore;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.dialogs.NightBrightnessDialog;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PrefsActivity extends PreferenceActivity {

	/**
	 * One launchable installed app offered as a tap target for a widget area. name is the label
	 * shown in the hotspot list and packageName is the value stored when it is chosen.
	 */
	public class HotspotApp {
		String name;
		String packageName;
		Intent intent;
		boolean isSystemApp;

		public HotspotApp(String name, String packageName, Intent intent,
				boolean isSystemApp) {
			this.name = name;
			this.packageName = packageName;
			this.intent = intent;
			this.isSystemApp = isSystemApp;
		}

		/**
		 * Produces, for example, "[u] Clock com.example.clock Intent{...}": "[s] " marks a system
		 * app and "[u] " any other app.
		 */
		@Override
		public String toString() {
			return (isSystemApp ? "[s] " : "[u] ") + name + " " + packageName
					+ " " + intent;
		}

		/**
		 * Case-insensitive ordering by label, used by the sort in getAppList. When this entry's
		 * name is null or a2 is null it returns -1, so this entry is placed first.
		 */
		public int compareToIgnoreCase(HotspotApp a2) {
			if (name != null && a2 != null) {
				return name.compareToIgnoreCase(a2.name);
			} else {
				return -1;
			}

		}
	}

	/**
	 * onActivityResult treats this code as the night brightness dialog. Any other code, such as
	 * the 2 used by the location search, is handled as a location pick.
	 */
	protected final int REQUEST_NIGHTBRIGHTNESS_DIALOG = 1;

	/**
	 * Filled only when null, on the first initHotSpot call. It is then reused for all four hotspot
	 * lists for the rest of the activity's life, so apps installed later appear only on a new
	 * activity.
	 */
	protected ArrayList<HotspotApp> mApps;

	/**
	 * Holds the long version string, or fallback text when that string is empty. It is the
	 * versionPref title and the text copied to the clipboard.
	 */
	protected String mVersion;

	/**
	 * Both notifiers are created in initPrefs. Their prefs objects back the two popup checkboxes,
	 * both when the screen is built and in every updateValues call.
	 */
	protected HDWPromoNotifier mPromoNotifier;
	protected HDWCheckingInNotifier mCheckingInNotifier;

	/**
	 * The weather source as read at the last onResume. The source listener refreshes weather only
	 * when the newly saved code differs from this snapshot. The listener updates the snapshot after
	 * each refresh, and onResume takes it again.
	 */
	private String mOrigWeatherSource;

	/**
	 * Builds the preferences and their listeners first, then starts listening for weather updates.
	 * updateValues is not called here; onResume fills in the values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initPrefs();
		L.d();

		// While the activity exists, every WEATHER_UPDATED broadcast refreshes the shown values.
		// That includes the broadcasts this screen sends itself. onDestroy removes the receiver.
		IntentFilter filter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
		registerReceiver(mWeatherReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();

		L.d();

		// The snapshot is taken each time the screen becomes visible, before values are shown. A
		// source changed elsewhere while the screen was hidden therefore counts as the starting
		// point.
		mOrigWeatherSource = WeatherPrefsUtil.getWeatherSourceCode();

		updateValues();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog's result code is ignored. Only a returned intent carrying the
		// "needPreferencesUpdate" extra causes a refresh, for example of the night brightness
		// percentage in its title.
		if (requestCode == REQUEST_NIGHTBRIGHTNESS_DIALOG) {
			if (data != null && data.hasExtra("needPreferencesUpdate")) {
				updateValues();
			}
		} else {
			// Only RESULT_OK counts as a pick. A cancelled search leaves the GPS setting and the
			// weather untouched.
			if (resultCode == Activity.RESULT_OK) {
				// a location was chosen, so turn off GPS and refresh the weather
				WeatherModelManager wmm = new WeatherModelManager();
				// The dirty bit and the GPS-off setting are stored before
				// refreshWeatherForDefaultLocation is called, so that call already sees both.
				wmm.setCurrentLocationWeatherDirtyBit(true);
				WeatherPrefsUtil.saveWeatherEnableGPS(false);

				// The value was saved through WeatherPrefsUtil rather than through the preference,
				// so the checkbox on screen has to be unticked by hand to match.
				CheckBoxPreference weatherEnableGPS = (CheckBoxPreference) findPreference("weatherEnableGPSPref");
				weatherEnableGPS.setChecked(false);

				WeatherManager
						.refreshWeatherForDefaultLocation(getApplicationContext());
				Util.makeToast(getApplicationContext(), R.string.refreshing,
						Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Inflates R.xml.preferences and wires every entry. Change listeners return true, so the
	 * ListPreference also keeps the new value. Several keys are read with findPreference and used
	 * without a null check, so each of them must exist in the XML.
	 */
	protected void initPrefs() {
		addPreferencesFromResource(R.xml.preferences);

		// check for promo
		mPromoNotifier = new HDWPromoNotifier(getApplicationContext());
		mCheckingInNotifier = new HDWCheckingInNotifier(
				getApplicationContext());

		// set default clock type
		ListPreference clockDisplayTypePref = (ListPreference) findPreference("clockDisplayTypePref");
		// When the list has no stored value, it is seeded with the default from PrefsUtil in both
		// the preference and PrefsUtil. That way the list selection and the title built in
		// updateValues agree.
		if (clockDisplayTypePref.getValue() == null) {
			String defaultVal = PrefsUtil
					.getDefaultClockDisplayType(getApplicationContext());
			clockDisplayTypePref.setValue(defaultVal);
			PrefsUtil.saveClockDisplayType(getApplicationContext(), defaultVal);
		}

		// handle onchange
		clockDisplayTypePref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					// Saves the type, rebuilds the titles, broadcasts UPDATE_TIME and restarts
					// TimeManager so clock widgets redraw in the new format.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						PrefsUtil.saveClockDisplayType(
								getApplicationContext(), val);

						updateValues();
						Util.announceIntent(getApplicationContext(),
								"dorrarix.UPDATE_TIME");
						TimeManager.start(getApplicationContext());
						return true;
					}

				});

		// Each pattern in date_display_type_values is formatted with the current date and becomes
		// the entry label. The user therefore picks from sample dates, while the entry values stay
		// the raw patterns from the XML.
		ListPreference dateDisplayTypePref = (ListPreference) findPreference("dateDisplayTypePref");
		if (dateDisplayTypePref != null) {
			ArrayList<String> stringArrayList = new ArrayList<String>();
			Resources res = getResources();
			String[] formats = res
					.getStringArray(R.array.date_display_type_values);

			for (int i = 0; i < formats.length; i++) {
				String dateFormat = DateFormat.format(formats[i], new Date())
						.toString();
				if (dateFormat != null) {
					stringArrayList.add(dateFormat);
				}
			}

			stringArrayList.trimToSize();
			String[] dates = new String[stringArrayList.size()];
			String[] dateEntries = stringArrayList.toArray(dates);
			dateDisplayTypePref.setEntries(dateEntries);
		}
		// Same flow as the clock type: save, refresh titles, broadcast UPDATE_TIME and restart
		// TimeManager.
		dateDisplayTypePref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						PrefsUtil.saveDateDisplayType(getApplicationContext(),
								val);

						updateValues();
						Util.announceIntent(getApplicationContext(),
								"dorrarix.UPDATE_TIME");
						TimeManager.start(getApplicationContext());
						return true;
					}

				});

		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		tempUnitPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					// Marks the stored weather dirty before sending ATTEMPT_WEATHER_UPDATE with
					// unitChange set to true. The broadcast then asks for weather in the new unit.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						PrefsUtil
								.saveTempUnit(getApplicationContext(), val);

						updateValues();

						// mark weather as dirty
						WeatherModelManager wmm = new WeatherModelManager();
						wmm.setWeatherDirtyBit(true);

						Intent updateWeatherIntent = new Intent(
								"dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
						updateWeatherIntent.putExtra("unitChange", true);
						Util.announceIntent(getApplicationContext(),
								updateWeatherIntent);

						return true;
					}

				});

		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		windspeedUnitPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					// Sends the same unitChange broadcast as the temperature unit, but without
					// setting the weather dirty bit.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						WeatherPrefsUtil.saveWindspeedUnit(val);

						updateValues();

						// try a weather update
						Intent updateWeatherIntent = new Intent(
								"dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
						updateWeatherIntent.putExtra("unitChange", true);
						Util.announceIntent(getApplicationContext(),
								updateWeatherIntent);

						return true;
					}

				});

		final ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		weatherSourcePref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					// Saves first, then compares the snapshot with the code read back from
					// WeatherPrefsUtil, not with newValue. The comparison therefore uses the
					// stored form of the code.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						WeatherPrefsUtil.saveWeatherSource(val);

						// Compares with the source last refreshed. Picking the source that was
						// already active does nothing.
						if (!mOrigWeatherSource
								.equals(WeatherPrefsUtil.getWeatherSourceCode())) {
							mOrigWeatherSource = WeatherPrefsUtil.getWeatherSourceCode();
							// updateValues writes the list value and title from the stored code. A
							// refresh and a toast follow.
							updateValues();

							WeatherManager
									.refreshWeatherForDefaultLocation(getApplicationContext());
							Util.makeToast(getApplicationContext(),
									R.string.refreshing, Toast.LENGTH_LONG);
						}
						return true;
					}

				});

		// The checkbox is seeded from WeatherPrefsUtil, which holds the value that the listener
		// and the location pick both write.
		final CheckBoxPreference weatherEnableGPS = (CheckBoxPreference) findPreference("weatherEnableGPSPref");
		weatherEnableGPS.setChecked(WeatherPrefsUtil.getWeatherEnableGPS());
		weatherEnableGPS
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// A CheckBoxPreference toggles itself before calling its click listener,
						// so isChecked is already the new state here.
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						WeatherPrefsUtil.saveWeatherEnableGPS(pref.isChecked());

						// Turning GPS on marks current-location weather dirty, refreshes and shows
						// a toast. It starts the location library only when
						// shouldStartLocationLibrary agrees. Turning GPS off always stops the
						// library.
						if (pref.isChecked()) {
							WeatherModelManager wmm = new WeatherModelManager();
							wmm.setCurrentLocationWeatherDirtyBit(true);

							WeatherManager
									.refreshWeatherForDefaultLocation(getApplicationContext());
							Util.makeToast(getApplicationContext(),
									R.string.refreshing, Toast.LENGTH_LONG);

							if (WeatherPrefsUtil.shouldStartLocationLibrary()) {
								LocationLibrary
										.start(getApplicationContext());
							}

						} else {
							// stop the location service
							LocationLibrary.stop(getApplicationContext());
						}

						return true;
					}

				});

		final CheckBoxPreference playLocationProviderEnabled = (CheckBoxPreference) findPreference("playLocationProviderEnabled");
		playLocationProviderEnabled
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Saves the toggled state, refreshes the titles and refreshes the
						// default-location weather. No dirty bit is set here.
						WeatherPrefsUtil
								.savePlayLocationProviderEnabled(playLocationProviderEnabled
										.isChecked());

						updateValues();

						WeatherManager
								.refreshWeatherForDefaultLocation(getApplicationContext());

						return true;
					}

				});

		final CheckBoxPreference batteryLevelStatus = (CheckBoxPreference) findPreference("batteryLevelStatus");
		final CheckBoxPreference batteryNotificationExpandable = (CheckBoxPreference) findPreference("batteryExpandable");

		// Shows or cancels the battery notification and starts or cleans up the widget updater
		// service to match. The expandable option is enabled only on API 16 and up, where
		// expandable notifications exist.
		batteryLevelStatus
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (batteryLevelStatus.isChecked()) {
							BatteryNotifier.show(getApplicationContext());
							WidgetUpdaterService
									.start(getApplicationContext());
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								batteryNotificationExpandable.setEnabled(true);
							}
						} else {
							BatteryNotifier.cancel(getApplicationContext());
							WidgetUpdaterService
									.cleanup(getApplicationContext());
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								batteryNotificationExpandable.setEnabled(false);
							}
						}
						return true;
					}

				});

		// Initial state follows the same rule as the listener: enabled only on API 16 or later and
		// only while the battery status is shown.
		if (android.os.Build.VERSION.SDK_INT >= 16
				&& batteryLevelStatus.isChecked()) {
			batteryNotificationExpandable.setEnabled(true);
		} else {
			batteryNotificationExpandable.setEnabled(false);
		}

		batteryNotificationExpandable
				.setChecked(PrefsUtil.getBatteryNotificationExpandable(getApplicationContext()));
		// Saves the toggled state, then shows the battery notification again so the new layout
		// applies at once.
		batteryNotificationExpandable
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (batteryNotificationExpandable.isChecked()) {
							PrefsUtil.saveBatteryNotificationExpandable(
									getApplicationContext(), true);
						} else {
							PrefsUtil.saveBatteryNotificationExpandable(
									getApplicationContext(), false);
						}

						BatteryNotifier.show(getApplicationContext());

						return true;
					}

				});

		Preference clearBattery = findPreference("clearBattery");
		clearBattery
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Asks for confirmation first. Only the positive button clears the stored
					// battery data; the negative button has no listener and just closes the
					// dialog.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						showDialog(
								getApplicationContext().getResources()
										.getString(R.string.battery_clear_message),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										BatteryDataStore batteryPrefUtil = new BatteryDataStore(
												getApplicationContext());
										batteryPrefUtil
												.clear(getApplicationContext());
									}
								});
						return true;
					}

				});

		final ListPreference batteryNotificationPriority = (ListPreference) findPreference("batteryNotificationPriority");
		// The title is the stored priority, a space, then the notification_priority string. The
		// same format is rebuilt in the change listener below.
		String val = PrefsUtil
				.getBatteryNotificationPriority(getApplicationContext());
		batteryNotificationPriority.setTitle(val + " "
				+ getString(R.string.notification_priority));
		if (batteryNotificationPriority.getValue() == null) {
			batteryNotificationPriority.setValue(val);
			PrefsUtil.setBatteryNoficationPriority(getApplicationContext(), val);
		}

		batteryNotificationPriority
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					// Retitles the list, saves the priority and reposts the battery notification
					// through showIfEnabled, so the priority changes only when the notification is
					// on.
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String val = (String) newValue;
						batteryNotificationPriority.setTitle(val
								+ " "
								+ getString(R.string.notification_priority));

						PrefsUtil.setBatteryNoficationPriority(
								getApplicationContext(), val);

						BatteryNotifier.showIfEnabled(getApplicationContext());

						return true;
					}

				});

		final CheckBoxPreference currentWeatherStatus = (CheckBoxPreference) findPreference("currentWeatherStatus");
		currentWeatherStatus
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// When switched on, it shows the weather notification, starts the updater
					// service and broadcasts WEATHER_UPDATED. That broadcast also reaches this
					// activity's receiver. WeatherManager is started only if it is not already
					// running. Switching off cancels the notification and cleans up the service.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (currentWeatherStatus.isChecked()) {
							WeatherNotifier.show(getApplicationContext());
							WidgetUpdaterService
									.start(getApplicationContext());
							Util.announceIntent(getApplicationContext(),
									"dorrarix.hdwidgets.WEATHER_UPDATED");
							if (!WeatherManager.isRunning()) {
								WeatherManager.start(getApplicationContext());
							}
						} else {
							WeatherNotifier.cancel(getApplicationContext());
							WidgetUpdaterService
									.cleanup(getApplicationContext());
						}
						return true;
					}

				});

		final ListPreference weatherNotificationPriority = (ListPreference) findPreference("weatherNotificationPriority");
		// val is reused from the battery block and now holds the weather priority, formatted the
		// same way.
		val = WeatherPrefsUtil.getWeatherNotificationPriority();
		weatherNotificationPriority.setTitle(val + " "
				+ getString(R.string.notification_priority));
		if (weatherNotificationPriority.getValue() == null) {
			weatherNotificationPriority.setValue(val);
			WeatherPrefsUtil.saveWeatherNoficationPriority(val);
		}

		weatherNotificationPriority
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Saves the priority, reposts the weather notification only if it is
						// enabled, and updates the title.
						String val = (String) newValue;
						WeatherPrefsUtil.saveWeatherNoficationPriority(val);

						WeatherNotifier.showIfEnabled(getApplicationContext());
						weatherNotificationPriority.setTitle(val
								+ " "
								+ getString(R.string.notification_priority));
						return true;
					}

				});

		Preference weatherLocationPref = findPreference("weatherLocationPref");
		weatherLocationPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Request code 2 is not REQUEST_NIGHTBRIGHTNESS_DIALOG, so the result goes to
					// the location-pick branch of onActivityResult.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivityForResult(new Intent(
								getApplicationContext(),
								LocationSearchDialog.class), 2);

						return true;
					}

				});

		ListPreference weatherRefreshIntervalPref = (ListPreference) findPreference("weatherRefreshIntervalPref");
		weatherRefreshIntervalPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Entry values must be integer strings; parseInt throws
						// NumberFormatException on anything else. After saving,
						// WeatherManager.start is called without checking isRunning.
						String val = (String) newValue;
						int intVal = Integer.parseInt(val);
						WeatherPrefsUtil.saveWeatherRefreshInterval(intVal);

						updateValues();

						Util.announceIntent(getApplicationContext(),
								"dorrarix.hdwidgets.WEATHER_UPDATED");
						WeatherManager.start(getApplicationContext());

						return true;
					}

				});

		CheckBoxPreference weatherAlertPref = (CheckBoxPreference) findPreference("weatherAlertPref");
		weatherAlertPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Saves the alert flag, broadcasts WEATHER_UPDATED and calls
					// WeatherManager.start.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						WeatherPrefsUtil.saveWeatherAlert(pref.isChecked());

						Util.announceIntent(getApplicationContext(),
								"dorrarix.hdwidgets.WEATHER_UPDATED");

						WeatherManager.start(getApplicationContext());

						return true;
					}

				});

		// Hotspots
		setHotSpot("hotspotEnableClockPref", "hotspotClockPref");
		setHotSpot("hotspotEnableDatePref", "hotspotDatePref");
		setHotSpot("hotspotEnableWeatherPref", "hotspotWeatherPref");
		setHotSpot("hotspotEnableForecastPref", "hotspotForecastPref");

		Preference widgetSizesPref = findPreference("WidgetSizes");
		widgetSizesPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Widget sizes, brightness and screen timeout each open their own activity
					// instead of storing a value here.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(preference.getContext(),
								OldFilterWidgetsPreference.class);
						startActivity(i);
						return true;
					}

				});

		final CheckBoxPreference passiveClockPref = (CheckBoxPreference) findPreference("passiveClockPref");
		passiveClockPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// The two passive checkboxes only save their state; nothing is restarted.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						PrefsUtil.savePassiveClock(getApplicationContext(),
								pref.isChecked());
						return true;
					}

				});

		final CheckBoxPreference passiveWeatherPref = (CheckBoxPreference) findPreference("passiveWeatherPref");
		passiveWeatherPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						PrefsUtil.savePassiveWeather(getApplicationContext(),
								pref.isChecked());
						return true;
					}

				});

		final CheckBoxPreference noGPSPref = (CheckBoxPreference) findPreference("noGPSPref");
		noGPSPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Saves first and then calls shouldStartLocationLibrary, so that call sees
						// the new choice. The location library is then started or stopped.
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						PrefsUtil.saveNoGPS(getApplicationContext(),
								pref.isChecked());
						if (WeatherPrefsUtil.shouldStartLocationLibrary()) {
							LocationLibrary.start(getApplicationContext());
						} else {
							LocationLibrary.stop(getApplicationContext());
						}
						return true;
					}

				});

		final CheckBoxPreference noPassiveLocationPref = (CheckBoxPreference) findPreference("noPassiveLocationPref");
		noPassiveLocationPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The checkbox is the inverse of the library setting: ticked means the
						// location library is disabled. updateValues shows it inverted the same
						// way.
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						LocationLibrary.Prefs.setLocationLibraryEnabled(
								getApplicationContext(), !pref.isChecked());
						if (LocationLibrary.Prefs
								.isLocationLibraryEnabled(getApplicationContext())) {
							LocationLibrary.start(getApplicationContext());
						} else {
							LocationLibrary.stop(getApplicationContext());
						}
						return true;
					}

				});

		Preference nightBrightnessPref = findPreference("nightBrightnessPref");
		nightBrightnessPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Uses REQUEST_NIGHTBRIGHTNESS_DIALOG so the result can trigger a title
						// refresh.
						startActivityForResult(new Intent(
								getApplicationContext(),
								NightBrightnessDialog.class), REQUEST_NIGHTBRIGHTNESS_DIALOG);

						return true;
					}

				});

		Preference brightnessPref = findPreference("brightnessPref");
		brightnessPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(preference.getContext(),
								BrightnessPreference.class);
						startActivity(i);
						return true;
					}

				});

		ListPreference maxScreenTimeoutPref = (ListPreference) findPreference("screenMaxTimeoutPref");
		maxScreenTimeoutPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Any exception from parsing or from the switch lookup is logged and
						// swallowed. The method still returns true, so the list keeps the new
						// value either way.
						try {
							String value = String.valueOf(newValue);
							int val = Integer.parseInt(value);
							PrefsUtil
									.saveMaxScreenTimeOut(
											getApplicationContext(), val);

							// Broadcasts the state intent of the "screen_timeout_max" switch so
							// that switch can show the new maximum.
							Util.announceIntent(
									getApplicationContext(),
									SwitchesFactory.getSwitch(
											"screen_timeout_max")
											.getStateIntent());
						} catch (Exception e) {
							ExceptionLogger.log(e);
						}

						return true;
					}

				});

		Preference screenTimeoutPref = findPreference("screenTimeoutPref");
		screenTimeoutPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(preference.getContext(),
								ScreenTimoutPreferencess.class);
						startActivity(i);
						return true;
					}

				});

		// about

		Preference webLinkPref = findPreference("webLinkPref");
		webLinkPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Each link entry opens the address in a browser with ACTION_VIEW and then
					// finishes this activity.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://vendor.example";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		mVersion = Util.getAppVersionStringLong(this);
		// An empty version string is replaced by fallback text. That text is then shown and copied
		// like a real version.
		if ("".equals(mVersion)) {
			mVersion = "Cannot load Version!";
		}
		Preference versionPref = findPreference("versionPref");
		versionPref.setTitle(mVersion);

		versionPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Below API 11 only the older text ClipboardManager exists. From API 11
						// the content ClipboardManager is used, with a plain-text ClipData
						// labelled "versionPref".
						if (android.os.Build.VERSION.SDK_INT < 11) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(
									CLIPBOARD_SERVICE);
							clipboard.setText(mVersion);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
									CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(
									"versionPref", mVersion);
							clipboard.setPrimaryClip(clip);
						}
						Toast.makeText(
								getBaseContext(),
								"Version number copied to clipboard",
								Toast.LENGTH_LONG).show();
						return true;
					}

				});

		Preference tosPref = findPreference("tosPref");
		tosPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://vendor.example/terms-of-service/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference privacyPref = findPreference("privacyPref");
		privacyPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://vendor.example/privacy-policy/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference swipeViewPref = findPreference("swipeViewPref");
		swipeViewPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://swipeview-author.example";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference fluffyLocPref = findPreference("fluffyLocPref");
		fluffyLocPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://littlefluffytoys.mobi";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference snakeYamlPref = findPreference("snakeYamlPref");
		snakeYamlPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://snakeyaml.org";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference acraPref = findPreference("acraPref");
		acraPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://acra.ch";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}

		});

		Preference icondockPref = findPreference("icondockPref");
		icondockPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://accuweather.com";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		Preference climaconsPref = findPreference("climaconsPref");
		climaconsPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						String url = "http://icon-designer.example/climacons/";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						finish();
						return true;
					}

				});

		// support and updates

		Preference getSupportPref = findPreference("getSupportPref");
		getSupportPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						HDWUtil.sendFeedback(getApplicationContext());
						return true;
					}

				});

		Preference restoreDefaultsPref = findPreference("restoreDefaultsPref");
		restoreDefaultsPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					// Clears both settings stores, then onContentChanged and updateValues redraw
					// the screen so titles and checkboxes show the defaults.
					@Override
					public boolean onPreferenceClick(Preference preference) {
						WeatherPrefsUtil.clear();
						PrefsUtil.clear(getApplicationContext());

						onContentChanged();
						updateValues();

						Toast.makeText(getBaseContext(),
								"Preferences have been reset to defaults",
								Toast.LENGTH_LONG).show();
						return true;
					}

				});

		Preference supportAndUpdatesPref = findPreference("SupportScreen");

		supportAndUpdatesPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Reports the click as handled and does nothing else.
						return true;
					}

				});

		CheckBoxPreference checkingInPopupPref = (CheckBoxPreference) findPreference("checkingInPopupPref");
		// Seeded from the checking-in notifier's own prefs. The listener writes the new state back
		// there, not to PrefsUtil.
		checkingInPopupPref.setChecked(mCheckingInNotifier.getPrefs(this)
				.isNotificationsEnabled());

		checkingInPopupPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						mCheckingInNotifier.getPrefs(getApplicationContext())
								.setNotificationsEnabled(pref.isChecked());

						return true;
					}

				});

		CheckBoxPreference promoPopupPref = (CheckBoxPreference) findPreference("promoPopupPref");
		// Seeded from the promo notifier's own prefs, the same way as the checking-in popup.
		promoPopupPref.setChecked(mPromoNotifier.getPrefs(this)
				.isNotificationsEnabled());

		promoPopupPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						mPromoNotifier.getPrefs(getApplicationContext())
								.setNotificationsEnabled(pref.isChecked());
						return true;
					}

				});
	}

	/**
	 * Wires one hotspot pair. The checkbox's state is stored under checkboxKey and the list's
	 * choice under listPrefKey, both in WeatherPrefsUtil. Each change broadcasts UPDATE_TIME and
	 * restarts TimeManager so the widget picks up the new tap target.
	 */
	protected void setHotSpot(final String checkboxKey, final String listPrefKey) {
		final CheckBoxPreference hotspotEnablePref = (CheckBoxPreference) findPreference(checkboxKey);
		final ListPreference hotspotListPref = (ListPreference) findPreference(listPrefKey);

		hotspotEnablePref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						WeatherPrefsUtil.putBoolean(checkboxKey,
								pref.isChecked());

						// An unticked checkbox disables the list and makes it unselectable.
						// Ticking it enables the list again.
						hotspotListPref.setEnabled(pref.isChecked());
						hotspotListPref.setSelectable(pref.isChecked());

						Util.announceIntent(getApplicationContext(),
								"dorrarix.UPDATE_TIME");
						TimeManager.start(getApplicationContext());
						return true;
					}

				});

		hotspotListPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						String val = (String) newValue;
						WeatherPrefsUtil.putString(listPrefKey, val);
						ListPreference pref = (ListPreference) preference;
						// The value is set on the preference as well as stored. initHotSpot then
						// reads the stored value back and sets the title from the matching entry.
						pref.setValue(val);
						initHotSpot(checkboxKey, listPrefKey);

						Util.announceIntent(getApplicationContext(),
								"dorrarix.UPDATE_TIME");
						TimeManager.start(getApplicationContext());

						return true;
					}

				});

	}

	/**
	 * Builds a dialog themed with MyAppTheme. The title argument is shown as the message, the
	 * positive "clear data" button runs onClickListener, and cancel only closes it.
	 */
	protected void showDialog(String title,
			android.content.DialogInterface.OnClickListener onClickListener) {

		final ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				R.style.MyAppTheme);

		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		alert.setMessage(title);
		alert.setPositiveButton(getString(R.string.clear_data), onClickListener);
		alert.setNegativeButton(getString(R.string.cancel), null);
		alert.show();
	}

	/**
	 * Re-reads every stored setting into the screen. It uses mCheckingInNotifier and
	 * mPromoNotifier, so initPrefs must have run first.
	 */
	protected void updateValues() {
		L.d();

		WeatherModelManager wmm = new WeatherModelManager();
		Weather weather = wmm.getCurrentWeather();

		Preference weatherLocationPref = findPreference("weatherLocationPref");

		CharSequence weatherLocationTitle = null;
		String city = null;

		// City choice: with GPS off the last manual city is used. With GPS on, or no manual city,
		// the current weather's city is used. If that is null or empty, the no_location text is
		// shown.
		if (WeatherPrefsUtil.getWeatherEnableGPS() == false) {
			city = wmm.getLastManualCity();
		}

		if (city == null && weather != null) { // no manual city, fall back to
			// the city of the current weather
			city = weather.city;
		}

		if (city == null || city.equals("")) {
			city = getString(R.string.no_location);
		}

		weatherLocationTitle = city;
		weatherLocationPref.setTitle(weatherLocationTitle);

		final ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		String weatherSourceCode = WeatherPrefsUtil.getWeatherSourceCode();
		// The stored code is resolved to a WeatherSource. The list gets that source's code as its
		// value and the enum constant's name as its title.
		WeatherSource weatherSource = WeatherSource
				.getWeatherSourceFromCode(weatherSourceCode);
		weatherSourcePref.setValue(weatherSource.getCode());
		weatherSourcePref.setTitle(weatherSource.name());

		final ListPreference weatherRefreshIntervalPref = (ListPreference) findPreference("weatherRefreshIntervalPref");
		weatherRefreshIntervalPref.setTitle(getWeatherRefreshIntervalLabel(this));

		final CheckBoxPreference playLocationProviderEnabled = (CheckBoxPreference) findPreference("playLocationProviderEnabled");
		playLocationProviderEnabled.setChecked(WeatherPrefsUtil
				.isPlayLocationProviderEnabled());

		Date d = new Date();
		long time = d.getTime();

		ListPreference dateDisplayTypePref = (ListPreference) findPreference("dateDisplayTypePref");
		// The title shows the chosen date pattern applied to the current time, so it reads as a
		// sample date.
		String dateDisplay = DateFormat.format(
				PrefsUtil.getDateDisplayType(this), time).toString();
		CharSequence dateTitle = dateDisplay;
		dateDisplayTypePref.setTitle(dateTitle);

		ListPreference clockDisplayTypePref = (ListPreference) findPreference("clockDisplayTypePref");
		String[] timeFormats = getResources().getStringArray(
				R.array.clock_display_type_array);

		CharSequence clockTitle = null;
		// Only "12" picks the first entry of clock_display_type_array. Any other stored value,
		// null included, shows the second.
		if ("12".equals(PrefsUtil.getClockDisplayType(this))) {
			clockTitle = timeFormats[0];
		} else {
			clockTitle = timeFormats[1];
		}
		clockDisplayTypePref.setTitle(clockTitle);

		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		String tempUnit = PrefsUtil.getTempUnit(this);
		String tempUnitName;
		// Only "f" shows Fahrenheit. Any other value, null included, shows Celsius, while the list
		// value is set to the raw stored string.
		if ("f".equals(tempUnit)) {
			tempUnitName = getString(R.string.fahrenheit);
		} else {
			tempUnitName = getString(R.string.celsius);
		}
		tempUnitPref.setValue(tempUnit);
		tempUnitPref.setTitle(tempUnitName);

		// set up windspeed unit pref
		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		String windspeedUnitVal = WeatherPrefsUtil.getWindspeedUnit();
		String windspeedUnitTitle = null;
		// mph, ms and kph labels are upper-cased; knots and beaufort are shown as they are. An
		// unknown unit leaves the title unchanged but still sets the list value.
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
		if (windspeedUnitTitle != null) {
			windspeedUnitPref.setTitle(windspeedUnitTitle);
		}
		windspeedUnitPref.setValue(windspeedUnitVal);

		CheckBoxPreference passiveClockPref = (CheckBoxPreference) findPreference("passiveClockPref");
		passiveClockPref.setChecked(PrefsUtil.isPassiveClock(this));

		CheckBoxPreference passiveWeatherPref = (CheckBoxPreference) findPreference("passiveWeatherPref");
		passiveWeatherPref.setChecked(PrefsUtil.isPassiveWeather(this));

		CheckBoxPreference noGPSPref = (CheckBoxPreference) findPreference("noGPSPref");
		noGPSPref.setChecked(PrefsUtil.isNoGPS(this));

		CheckBoxPreference noPassiveLocationPref = (CheckBoxPreference) findPreference("noPassiveLocationPref");
		noPassiveLocationPref.setChecked(!LocationLibrary.Prefs
				.isLocationLibraryEnabled(this));

		CheckBoxPreference weatherAlertPref = (CheckBoxPreference) findPreference("weatherAlertPref");
		weatherAlertPref.setChecked(WeatherPrefsUtil.getWeatherAlert());

		PreferenceScreen hotspotScreen = (PreferenceScreen) findPreference("HotspotsScreen");
		// A new listener replaces the old one on each call. The forecast checkbox is first set
		// from PrefsUtil, then set again by the initHotSpot call for that pair from
		// WeatherPrefsUtil, which defaults to true.
		hotspotScreen
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						CheckBoxPreference hotspotEnableForecastPref = (CheckBoxPreference) findPreference("hotspotEnableForecastPref");
						hotspotEnableForecastPref
								.setChecked(PrefsUtil
										.getHotspotEnableForecast(getApplicationContext()));

						initHotSpot("hotspotEnableClockPref",
								"hotspotClockPref");
						initHotSpot("hotspotEnableDatePref", "hotspotDatePref");
						initHotSpot("hotspotEnableWeatherPref",
								"hotspotWeatherPref");
						initHotSpot("hotspotEnableForecastPref",
								"hotspotForecastPref");
						return true;
					}

				});

		CheckBoxPreference checkingInPopupPref = (CheckBoxPreference) findPreference("checkingInPopupPref");
		checkingInPopupPref.setChecked(mCheckingInNotifier.getPrefs(this)
				.isNotificationsEnabled());

		CheckBoxPreference promoPopupPref = (CheckBoxPreference) findPreference("promoPopupPref");
		promoPopupPref.setChecked(mPromoNotifier.getPrefs(this)
				.isNotificationsEnabled());

		Preference nightBrightnessPref = findPreference("nightBrightnessPref");
		// The title reads as the night brightness label, a colon and the stored percentage, for
		// example ": 20%" after the label.
		nightBrightnessPref
				.setTitle(getString(R.string.brightness_night_preference)
						+ ": " + PrefsUtil.getNightBrightness(this) + "%");
	}

	/**
	 * Linear scan of refresh_interval_values, each parsed as an int; the first entry equal to the
	 * stored interval wins. Example: stored 60 with values "30", "60", "120" gives 1. No match
	 * returns 0.
	 */
	public int getWeatherRefreshIntervalIndex(Context ctx) {
		int refreshInterval = WeatherPrefsUtil.getWeatherRefreshInterval();
		String[] refreshIntervalValues = ctx.getResources().getStringArray(R.array.refresh_interval_values);
		int i;
		for (i = 0; i < refreshIntervalValues.length; i++) {
			int currRefreshInterval = Integer.parseInt(refreshIntervalValues[i]);
			if (currRefreshInterval == refreshInterval) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * refresh_interval_array and refresh_interval_values are paired by index, so the index found
	 * in the values gives the label.
	 */
	public String getWeatherRefreshIntervalLabel(Context ctx) {
		String[] refreshIntervalStrings = getResources().getStringArray(R.array.refresh_interval_array);
		int refreshIntervalIndex = getWeatherRefreshIntervalIndex(ctx);
		return refreshIntervalStrings[refreshIntervalIndex];
	}

	/**
	 * Builds one hotspot list. Index 0 is always the "system" value, labelled system clock, system
	 * calendar or the app name according to the checkbox key. Each cached app follows at index i +
	 * 1. The title is the label whose package equals the stored value.
	 */
	protected void initHotSpot(String checkboxPrefKey, String listPrefKey) {
		CheckBoxPreference hotspotEnablePref = (CheckBoxPreference) findPreference(checkboxPrefKey);
		// A missing checkbox value defaults to true, so hotspots start enabled.
		hotspotEnablePref.setChecked(WeatherPrefsUtil.getBoolean(
				checkboxPrefKey, true));

		if (mApps == null) {
			mApps = getAppList();
		}

		String[] prefAppNames = new String[mApps.size() + 1];
		String[] appValues = new String[mApps.size() + 1];

		int labelRes;
		// The label is chosen by substring of the key: "Clock" is checked before "Date", and keys
		// with neither, such as the weather and forecast ones, get app_name.
		if (checkboxPrefKey.contains("Clock")) {
			labelRes = R.string.system_clock;
		} else if (checkboxPrefKey.contains("Date")) {
			labelRes = R.string.system_calendar;
		} else {
			labelRes = R.string.app_name;
		}

		prefAppNames[0] = getResources().getString(labelRes);

		appValues[0] = "system";

		String hotspotVal = WeatherPrefsUtil.getString(listPrefKey,
				"system");

		// Example: with three apps, a stored value equal to the second app's package gives index
		// 2. If the stored package is no longer installed, the index stays 0 and the title shows
		// the system label, while the value keeps the stored package.
		int i = 0;
		int hotspotIndex = 0;
		for (HotspotApp app : mApps) {
			prefAppNames[i + 1] = app.name;
			appValues[i + 1] = app.packageName;

			// If two entries share a package, the later one wins.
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
	 * Lists every installed application with GET_META_DATA and loads each label. It keeps only
	 * apps that have a launch intent, then sorts them by label ignoring case.
	 */
	protected ArrayList<HotspotApp> getAppList() {

		final PackageManager pm = getPackageManager();

		// Return a List
		List<ApplicationInfo> applications = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		ArrayList<HotspotApp> hotspotApps = new ArrayList<HotspotApp>();

		// Iterate through the apps and find the name and package
		for (int i = 0; i < applications.size(); i++) {
			ApplicationInfo app = applications.get(i);
			final String name = app.loadLabel(getPackageManager()).toString();

			// ApplicationInfo.FLAG_SYSTEM is bit 0 with the value 1, so comparing the masked flags
			// with 1 tests whether that bit is set.
			final HotspotApp hsApp = new HotspotApp(name, app.packageName,
					pm.getLaunchIntentForPackage(app.packageName),
					((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1));

			if (hsApp.intent != null) {
				hotspotApps.add(hsApp);
			}

		}

		Collections.sort(hotspotApps, new Comparator<HotspotApp>() {

			@Override
			public int compare(HotspotApp a1, HotspotApp a2) {

				return a1.compareToIgnoreCase(a2);
			}

		});

		return hotspotApps;
	}

	/**
	 * Any WEATHER_UPDATED broadcast redraws the screen, including the ones this activity sends
	 * from its own listeners.
	 */
	BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			updateValues();
		}

	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. This happens if onCreate stopped before registering, since initPrefs
			// runs first. The error is logged and destruction continues.
			unregisterReceiver(mWeatherReceiver);
		} catch (IllegalArgumentException e) {
			L.w("Cannot unregister receiver for weather in prefrences, never registered");
			ExceptionLogger.log(e);
		}
		super.onDestroy();
	}

}
