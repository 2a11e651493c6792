/*
 * Builds the app's settings screen from an XML preference resource and binds each entry to the
 * stores in PrefsUtil, WeatherPrefsUtil and the notifier objects. initPrefs runs once from
 * onCreate and attaches listeners; each listener saves the new value and then starts a service,
 * shows or cancels a notification, or sends a broadcast. updateValues reads the stored values back
 * into titles and checkboxes; it runs on every onResume, after many changes, and whenever the
 * WEATHER_UPDATED broadcast reaches mWeatherReceiver. That receiver is registered in onCreate and
 * unregistered in onDestroy. The hotspot lists are filled from installed launchable apps, loaded
 * once into mApps.
 */
package dorrarix.hdwidgets.activities.preferences;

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
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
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

public class PrefsActivity extends PreferenceActivity
{
	/**
	 * Request code 1 belongs to the night brightness dialog; the location search dialog uses this
	 * value plus one, so onActivityResult can tell the two apart.
	 */
	protected final int REQUEST_NIGHTBRIGHTNESS_DIALOG = 1;
	/**
	 * Both notifiers are created in initPrefs and later read by updateValues, so initPrefs must
	 * run before the first updateValues call in onResume.
	 */
	protected HDWPromoNotifier mPromoNotifier;
	protected HDWCheckingInNotifier mCheckingInNotifier;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preference tree must exist before the receiver below can trigger updateValues, which
		// calls findPreference on it.
		initPrefs();
		L.d();
		IntentFilter filter = new IntentFilter("dorrarix.hdwidgets.WEATHER_UPDATED");
		registerReceiver(mWeatherReceiver, filter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		L.d();
		// Captures the current source so the weather source listener can tell a real change from
		// choosing the same entry again.
		mOrigWeatherSource = WeatherPrefsUtil.getWeatherSourceCode(this);
		updateValues();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The night brightness dialog only causes a redraw when it returns the
		// needPreferencesUpdate extra; its result code is ignored.
		if (requestCode == REQUEST_NIGHTBRIGHTNESS_DIALOG)
		{
			if (data != null && data.hasExtra("needPreferencesUpdate"))
			{
				updateValues();
			}
		}
		else
		{
			// Any other request code with RESULT_OK is taken as a new manual location from the
			// location search dialog, which is launched with request code 2.
			if (resultCode == RESULT_OK)
			{
				// new location has been chosen, invalidate weather
				WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
				wmm.setCurrentLocationWeatherDirtyBit(getApplicationContext(), true);
				// A manual location replaces GPS, so the GPS flag is saved as off and its checkbox
				// is unticked to match before the refresh runs.
				WeatherPrefsUtil.saveWeatherEnableGPS(getApplicationContext(), false);
				CheckBoxPreference weatherEnableGPS =
						(CheckBoxPreference) findPreference("weatherEnableGPSPref");
				weatherEnableGPS.setChecked(false);
				// now refresh
				WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
				Util.makeToast(getApplicationContext(), R.string.refreshing, Toast.LENGTH_LONG);
			}
		}
	}

	protected void initPrefs()
	{
		// Every findPreference call below depends on keys defined in this resource; a missing key
		// gives null and the following call throws.
		addPreferencesFromResource(R.xml.preferences);

		/**
		 * InstallPopup
		 */
		mPromoNotifier = new HDWPromoNotifier(getApplicationContext());
		mCheckingInNotifier = new HDWCheckingInNotifier(getApplicationContext());

		/**
		 * ClockDisplayType
		 */
		ListPreference clockDisplayTypePref =
				(ListPreference) findPreference("clockDisplayTypePref");
		// set default value
		if (clockDisplayTypePref.getValue() == null)
		{
			String defaultVal = PrefsUtil.getDefaultClockDisplayType(getApplicationContext());
			clockDisplayTypePref.setValue(defaultVal);
			PrefsUtil.saveClockDisplayType(getApplicationContext(), defaultVal);
		}
		clockDisplayTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				PrefsUtil.saveClockDisplayType(getApplicationContext(), val);
				// updateValues is called after the save so the title shows the new format; the
				// broadcast and TimeManager.start then redraw the clock widgets.
				updateValues();
				// now send intent that will change the time
				Util.announceIntent(getApplicationContext(), "dorrarix.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		/**
		 * DateDisplayType
		 */
		ListPreference dateDisplayTypePref =
				(ListPreference) findPreference("dateDisplayTypePref");
		if (dateDisplayTypePref != null)
		{
			// The entry values stay the raw format patterns from the resource; only the visible
			// entries are replaced by today's date rendered with each pattern.
			ArrayList<String> stringArrayList = new ArrayList<String>();
			Resources res = getResources();
			String[] formats = res.getStringArray(R.array.date_display_type_values);
			for (int i = 0; i < formats.length; i++)
			{
				// For example, a pattern of "EEE, MMM d" would show as the current weekday, month
				// and day, so the list previews each format.
				String dateFormat = DateFormat.format(formats[i], new Date()).toString();
				if (dateFormat != null)
				{
					stringArrayList.add(dateFormat);
				}
			}
			stringArrayList.trimToSize();
			String[] dateStrings = new String[stringArrayList.size()];
			String[] dateArray = stringArrayList.toArray(dateStrings);
			dateDisplayTypePref.setEntries(dateArray);
		}
		// The listener saves the chosen pattern; updateValues then formats the current time with
		// it for the title.
		dateDisplayTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				PrefsUtil.saveDateDisplayType(getApplicationContext(), val);
				updateValues();
				// now send intent that will change the time
				Util.announceIntent(getApplicationContext(), "dorrarix.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		/**
		 * Temperature Unit
		 */
		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		tempUnitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				PrefsUtil.saveTempUnit(getApplicationContext(), val);
				updateValues();
				// if unit has changed, tell broadcaster to refresh weather
				WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
				// The dirty bit is set before the broadcast so the update pass that follows
				// refetches weather instead of reusing cached values in the old unit.
				wmm.setWeatherDirtyBit(getApplicationContext(), true);
				Intent updateWeatherIntent =
						new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
				updateWeatherIntent.putExtra("unitChange", true);
				Util.announceIntent(getApplicationContext(), updateWeatherIntent);
				return true;
			}
		});

		/**
		 * Windspeed Unit
		 */
		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		windspeedUnitPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				WeatherPrefsUtil.saveWindspeedUnit(getApplicationContext(), val);
				updateValues();
				// if unit has changed, tell broadcaster to refresh weather
				Intent updateWeatherIntent =
						new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
				// The unitChange extra goes with the broadcast, the same as for a temperature unit
				// change; unlike that path, no dirty bit is set here.
				updateWeatherIntent.putExtra("unitChange", true);
				Util.announceIntent(getApplicationContext(), updateWeatherIntent);
				return true;
			}
		});

		/**
		 * Weather Source
		 */
		ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		weatherSourcePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				WeatherPrefsUtil.saveWeatherSource(getApplicationContext(), val);
				// The comparison is against the source captured at the last onResume or at the
				// last refresh here. A refresh fires only while the saved source differs from it.
				if (!mOrigWeatherSource.equals(WeatherPrefsUtil
						.getWeatherSourceCode(getApplicationContext())))
				{
					// Updating the captured source here means choosing the same entry again
					// without leaving the screen does not trigger a second refresh.
					mOrigWeatherSource =
							WeatherPrefsUtil.getWeatherSourceCode(getApplicationContext());
					updateValues();
					WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
					Util.makeToast(getApplicationContext(), R.string.refreshing,
							Toast.LENGTH_LONG);
				}
				return true;
			}
		});

		/**
		 * Enable GPS
		 */
		CheckBoxPreference weatherEnableGPS =
				(CheckBoxPreference) findPreference("weatherEnableGPSPref");
		weatherEnableGPS.setChecked(WeatherPrefsUtil.getWeatherEnableGPS(getApplicationContext()));
		weatherEnableGPS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Preference.performClick toggles a CheckBoxPreference before it calls the click
				// listener, so isChecked already gives the new state.
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				WeatherPrefsUtil
						.saveWeatherEnableGPS(getApplicationContext(), pref.isChecked());
				// when enabled, invalidate old location and force a refresh
				if (pref.isChecked())
				{
					WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
					wmm.setCurrentLocationWeatherDirtyBit(getApplicationContext(), true);
					WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
					Util.makeToast(getApplicationContext(), R.string.refreshing,
							Toast.LENGTH_LONG);
					// start location library if needed
					if (WeatherPrefsUtil.shouldStartLocationLibrary(getApplicationContext()))
					{
						// Starting the location library depends on
						// WeatherPrefsUtil.shouldStartLocationLibrary, while turning GPS off stops
						// it without any such check.
						LocationLibrary.start(getApplicationContext());
					}
				}
				else
				{
					LocationLibrary.stop(getApplicationContext());
				}
				return true;
			}
		});

		/**
		 * Play Location Provider Enabled
		 */
		final CheckBoxPreference playLocationProviderEnabled =
				(CheckBoxPreference) findPreference("playLocationProviderEnabled");
		playLocationProviderEnabled.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Reads the checkbox captured in the enclosing method rather than the listener
				// argument; both refer to the same preference.
				WeatherPrefsUtil.savePlayLocationProviderEnabled(getApplicationContext(),
						playLocationProviderEnabled.isChecked());
				updateValues();
				WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
				return true;
			}
		});

		/**
		 * Battery Notification Manager
		 */
		final CheckBoxPreference batteryLevelStatus =
				(CheckBoxPreference) findPreference("batteryLevelStatus");
		final CheckBoxPreference batteryNotificationExpandable =
				(CheckBoxPreference) findPreference("batteryExpandable");
		batteryLevelStatus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Turning the battery notification on shows it and starts the widget updater;
				// turning it off cancels it and lets WidgetUpdaterService clean up.
				if (batteryLevelStatus.isChecked())
				{
					BatteryNotifier.show(getApplicationContext());
					WidgetUpdaterService.start(getApplicationContext());
					// The expandable option is only enabled on Jelly Bean and later, and only
					// while the battery notification itself is on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						batteryNotificationExpandable.setEnabled(true);
					}
				}
				else
				{
					BatteryNotifier.cancel(getApplicationContext());
					WidgetUpdaterService.cleanup(getApplicationContext());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						batteryNotificationExpandable.setEnabled(false);
					}
				}
				return true;
			}
		});
		// Sets the starting enabled state to the same rules the listener above uses, so the screen
		// is consistent before any click.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			if (batteryLevelStatus.isChecked())
			{
				batteryNotificationExpandable.setEnabled(true);
			}
			else
			{
				batteryNotificationExpandable.setEnabled(false);
			}
		}
		else
		{
			batteryNotificationExpandable.setEnabled(false);
		}
		batteryNotificationExpandable.setChecked(PrefsUtil
				.getBatteryNotificationExpandable(getApplicationContext()));
		batteryNotificationExpandable
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{

					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						if (batteryNotificationExpandable.isChecked())
						{
							PrefsUtil.saveBatteryNotificationExpandable(
									getApplicationContext(), true);
						}
						else
						{
							PrefsUtil.saveBatteryNotificationExpandable(
									getApplicationContext(), false);
						}
						// Shows the notification again so the expandable choice takes effect right
						// away; this call runs whether or not the battery notification option is
						// ticked.
						BatteryNotifier.show(getApplicationContext());
						return true;
					}
				});

		Preference clearBattery = findPreference("clearBattery");

		clearBattery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The confirm dialog runs the listener only when the positive button is pressed;
				// Cancel just closes it and keeps the stored battery data.
				showDialog(
						getApplicationContext().getResources().getString(
								R.string.battery_clear_message),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								BatteryDataStore batteryPrefUtil = new BatteryDataStore(
										getApplicationContext());
								batteryPrefUtil.clear(getApplicationContext());
							}
						});
				return true;
			}
		});

		/** Battery Notification Priority* */
		final ListPreference batteryNotificationPriority =
				(ListPreference) findPreference("batteryNotificationPriority");
		// The title is the stored priority value, a space, then the notification priority label,
		// and the listener rebuilds it the same way on each change.
		String val = PrefsUtil.getBatteryNotificationPriority(getApplicationContext());
		batteryNotificationPriority
				.setTitle(val + " " + getString(R.string.notification_priority));
		// Same default fill as the clock type: a missing widget value takes the stored one and
		// writes it back.
		if (batteryNotificationPriority.getValue() == null)
		{
			batteryNotificationPriority.setValue(val);
			PrefsUtil.setBatteryNoficationPriority(getApplicationContext(), val);
		}
		batteryNotificationPriority.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				batteryNotificationPriority.setTitle(val + " "
						+ getString(R.string.notification_priority));
				PrefsUtil.setBatteryNoficationPriority(getApplicationContext(), val);
				// showIfEnabled redraws the notification with the new priority without turning it
				// on when it is off.
				BatteryNotifier.showIfEnabled(getApplicationContext());
				return true;
			}
		});

		final CheckBoxPreference currentWeatherStatus =
				(CheckBoxPreference) findPreference("currentWeatherStatus");
		currentWeatherStatus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				if (currentWeatherStatus.isChecked())
				{
					WeatherNotifier.show(getApplicationContext());
					WidgetUpdaterService.start(getApplicationContext());
					// The WEATHER_UPDATED broadcast also reaches this activity's own receiver,
					// which refreshes the titles through updateValues.
					Util.announceIntent(getApplicationContext(),
							"dorrarix.hdwidgets.WEATHER_UPDATED");
					// WeatherManager is started only if it is not running yet, while disabling
					// leaves it running and only cancels the notification.
					if (!WeatherManager.isRunning()) WeatherManager.start(getApplicationContext());
				}
				else
				{
					WeatherNotifier.cancel(getApplicationContext());
					WidgetUpdaterService.cleanup(getApplicationContext());
				}
				return true;
			}
		});

		final ListPreference weatherNotificationPriority =
				(ListPreference) findPreference("weatherNotificationPriority");
		// Reuses the local val from the battery priority block for the weather priority.
		val = WeatherPrefsUtil.getWeatherNotificationPriority(getApplicationContext());
		weatherNotificationPriority
				.setTitle(val + " " + getString(R.string.notification_priority));
		if (weatherNotificationPriority.getValue() == null)
		{
			weatherNotificationPriority.setValue(val);
			WeatherPrefsUtil.saveWeatherNoficationPriority(getApplicationContext(), val);
		}
		weatherNotificationPriority
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						String val = (String) newValue;
						WeatherPrefsUtil.saveWeatherNoficationPriority(getApplicationContext(),
								val);
						WeatherNotifier.showIfEnabled(getApplicationContext());
						weatherNotificationPriority.setTitle(val + " "
								+ getString(R.string.notification_priority));
						return true;
					}
				});

		/**
		 * Weather Location
		 */
		Preference weatherLocationPref = findPreference("weatherLocationPref");
		weatherLocationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Request code 2 falls into the else branch of onActivityResult, where RESULT_OK
				// means a new location was picked.
				startActivityForResult(new Intent(getApplicationContext(),
						LocationSearchDialog.class), REQUEST_NIGHTBRIGHTNESS_DIALOG + 1);
				return true;
			}
		});

		/**
		 * Weather Refresh Interval
		 */
		ListPreference weatherRefreshIntervalPref =
				(ListPreference) findPreference("weatherRefreshIntervalPref");
		weatherRefreshIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				// Integer.parseInt throws NumberFormatException on a non-numeric value, so the
				// entry values in the resource must all be whole numbers.
				int intVal = Integer.parseInt(val);
				WeatherPrefsUtil.saveWeatherRefreshInterval(getApplicationContext(), intVal);
				updateValues();
				// restart weather schedule
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				// The broadcast redraws widgets right away; WeatherManager.start then reschedules
				// updates with the new interval.
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		/**
		 * Weather Alerts
		 */
		CheckBoxPreference weatherAlertPref =
				(CheckBoxPreference) findPreference("weatherAlertPref");
		weatherAlertPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				WeatherPrefsUtil.saveWeatherAlert(getApplicationContext(), pref.isChecked());
				// redraw weather, turn on/off weather alert
				Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WEATHER_UPDATED");
				WeatherManager.start(getApplicationContext());
				return true;
			}
		});

		/**
		 * Hotspots
		 */
		setHotSpot("hotspotEnableClockPref", "hotspotClockPref");
		setHotSpot("hotspotEnableDatePref", "hotspotDatePref");
		setHotSpot("hotspotEnableWeatherPref", "hotspotWeatherPref");
		setHotSpot("hotspotEnableForecastPref", "hotspotForecastPref");

		Preference widgetSizesPref = findPreference("WidgetSizes");
		widgetSizesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i =
						new Intent(preference.getContext(), OldFilterWidgetsPreference.class);
				startActivity(i);

				return true;
			}
		});

		CheckBoxPreference passiveClockPref =
				(CheckBoxPreference) findPreference("passiveClockPref");
		passiveClockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				// Passive clock and passive weather are stored as plain flags; no service is
				// started or stopped here.
				PrefsUtil.savePassiveClock(getApplicationContext(), pref.isChecked());
				return true;
			}
		});

		CheckBoxPreference passiveWeatherPref =
				(CheckBoxPreference) findPreference("passiveWeatherPref");
		passiveWeatherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.savePassiveWeather(getApplicationContext(), pref.isChecked());
				return true;
			}
		});

		CheckBoxPreference noGPSPref = (CheckBoxPreference) findPreference("noGPSPref");
		noGPSPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				PrefsUtil.saveNoGPS(getApplicationContext(), pref.isChecked());
				// Whether the library runs after this change depends on
				// WeatherPrefsUtil.shouldStartLocationLibrary, which is checked after the new flag
				// is saved.
				if (WeatherPrefsUtil.shouldStartLocationLibrary(getApplicationContext()))
				{
					LocationLibrary.start(getApplicationContext());
				}
				else
				{
					LocationLibrary.stop(getApplicationContext());
				}
				return true;
			}
		});

		CheckBoxPreference noPassiveLocationPref =
				(CheckBoxPreference) findPreference("noPassiveLocationPref");
		noPassiveLocationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				// The checkbox means the reverse of the library flag: ticked disables the location
				// library, and updateValues shows it negated for the same reason.
				LocationLibrary.Prefs.setLocationLibraryEnabled(getApplicationContext(),
						!pref.isChecked());
				if (LocationLibrary.Prefs.isLocationLibraryEnabled(getApplicationContext()))
				{
					LocationLibrary.start(getApplicationContext());
				}
				else
				{
					LocationLibrary.stop(getApplicationContext());
				}
				return true;
			}
		});

		Preference nightBrightnessPref = findPreference("nightBrightnessPref");

		nightBrightnessPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// The dialog's result comes back to onActivityResult under request code 1.
				startActivityForResult(new Intent(getApplicationContext(),
						NightBrightnessDialog.class), REQUEST_NIGHTBRIGHTNESS_DIALOG);
				return true;
			}
		});

		/**
		 * Brightness
		 */
		Preference brightnessPref = findPreference("brightnessPref");
		brightnessPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(preference.getContext(), BrightnessPreference.class);
				startActivity(i);

				return true;
			}
		});

		ListPreference screenMaxTimeoutPref =
				(ListPreference) findPreference("screenMaxTimeoutPref");
		screenMaxTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{

			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Any failure while parsing or sending the switch intent is logged and swallowed;
				// the listener still returns true, so the new value is kept.
				try
				{
					String value = String.valueOf(newValue);
					int val = Integer.parseInt(value);
					PrefsUtil.saveMaxScreenTimeOut(getApplicationContext(), val);
					// The screen_timeout_max switch's state intent is broadcast so components
					// listening for that switch see the new maximum.
					Util.announceIntent(
							getApplicationContext(),
							SwitchesFactory.getSwitch("screen_timeout_max")
									.getStateIntent());
				}
				catch (Exception e)
				{
					ExceptionLogger.log(e);
				}
				return true;
			}
		});

		/**
		 * Screen Timeout
		 */
		Preference screenTimeoutPref = findPreference("screenTimeoutPref");

		screenTimeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(preference.getContext(), ScreenTimoutPreferencess.class);
				startActivity(i);

				return true;
			}
		});

		/**
		 * Website
		 */
		Preference webLinkPref = findPreference("webLinkPref");

		webLinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://widgetmaker.example";
				// Opens the link in a browser and then finishes this activity; each credit and
				// legal link below follows the same pattern.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});
		/**
		 * Version Number
		 */
		mVersion = Util.getAppVersionStringLong(this);
		// Util.getAppVersionStringLong returning an empty string gives a fixed message instead of
		// a blank title.
		if ("".equals(mVersion))
		{
			mVersion = "Cannot load Version!";
		}
		Preference versionPref = findPreference("versionPref");
		versionPref.setTitle(mVersion);
		versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// Before Honeycomb only the text-based ClipboardManager exists; later versions use
				// ClipData through the content-package manager.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					android.text.ClipboardManager clipboard =
							(android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(mVersion);
				}
				else
				{
					android.content.ClipboardManager clipboard =
							(android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("versionPref", mVersion);
					clipboard.setPrimaryClip(clip);
				}
				Toast.makeText(getBaseContext(), "Version number copied to clipboard",
						Toast.LENGTH_LONG).show();
				return true;

			}
		});

		/**
		 * Terms
		 */
		Preference tosPref = findPreference("tosPref");
		tosPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://widgetmaker.example/terms-of-service/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * Privacy
		 */
		Preference privacyPref = findPreference("privacyPref");
		privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://widgetmaker.example/privacy-policy/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * SwipeView
		 */
		Preference swipeViewPref = findPreference("swipeViewPref");
		swipeViewPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://swipeview-author.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * FluffyLocation
		 */
		Preference fluffyLocPref = findPreference("fluffyLocPref");
		fluffyLocPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://littlefluffytoys.mobi";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * SnakeYaml
		 */
		Preference snakeYamlPref = findPreference("snakeYamlPref");
		snakeYamlPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://snakeyaml.org";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * ACRA
		 */
		Preference acraPref = findPreference("acraPref");
		acraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://acra.ch";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * Icondock
		 */
		Preference icondockPref = findPreference("icondockPref");
		icondockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://accuweather.com";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * Climacons
		 */
		Preference climaconsPref = findPreference("climaconsPref");
		climaconsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String url = "http://icon-designer.example/climacons/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
		});

		/**
		 * Get Support
		 */
		Preference getSupportPref = findPreference("getSupportPref");

		getSupportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			public boolean onPreferenceClick(Preference preference)
			{
				// HDWUtil.sendFeedback gets the application context rather than this activity.
				HDWUtil.sendFeedback(getApplicationContext());
				return true;
			}
		});

		/**
		 * Restore Defaults
		 */
		Preference restoreDefaultsPref = findPreference("restoreDefaultsPref");
		restoreDefaultsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// Only the two PrefsUtil and WeatherPrefsUtil stores are cleared; the notifier
				// settings and the location library flag keep their values.
				WeatherPrefsUtil.clear(getApplicationContext());
				PrefsUtil.clear(getApplicationContext());
				onContentChanged();
				// updateValues rereads every store, so titles and checkboxes show whatever the
				// cleared stores now return.
				updateValues();
				Toast.makeText(getBaseContext(), "Preferences have been reset to defaults",
						Toast.LENGTH_LONG).show();
				return true;
			}
		});

		/**
		 * Support and Other Updates screen
		 */
		Preference supportAndUpdatesPref = findPreference("SupportScreen");
		supportAndUpdatesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			public boolean onPreferenceClick(Preference preference)
			{
				return true;
			}
		});

		/**
		 * Checking In Popup
		 */
		CheckBoxPreference checkingInPopupPref =
				(CheckBoxPreference) findPreference("checkingInPopupPref");
		// The popup checkboxes mirror flags held in each notifier's own prefs object, not in
		// PrefsUtil.
		checkingInPopupPref.setChecked(mCheckingInNotifier.getPrefs(this).isNotificationsEnabled());
		checkingInPopupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				mCheckingInNotifier.getPrefs(getApplicationContext())
						.setNotificationsEnabled(pref.isChecked());
				return true;
			}
		});

		/**
		 * Promo Popup
		 */
		CheckBoxPreference promoPopupPref =
				(CheckBoxPreference) findPreference("promoPopupPref");
		promoPopupPref.setChecked(mPromoNotifier.getPrefs(this).isNotificationsEnabled());
		promoPopupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				mPromoNotifier.getPrefs(getApplicationContext()).setNotificationsEnabled(
						pref.isChecked());
				return true;
			}
		});

	}

	/**
	 * Attaches listeners to one enable checkbox and the app list it controls; keys are passed in
	 * so the four hotspots share this code.
	 */
	protected void setHotSpot(final String checkboxKey , final String listPrefKey){

		CheckBoxPreference hotspotEnablePref =
				(CheckBoxPreference) findPreference(checkboxKey);
		final ListPreference hotspotListPref =
				(ListPreference) findPreference(listPrefKey);
		hotspotEnablePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				// Hotspot flags are stored through WeatherPrefsUtil under the checkbox's own key,
				// the same key initHotSpot reads with a default of true.
				WeatherPrefsUtil
						.putBoolean(getApplicationContext(), checkboxKey, pref.isChecked());
				// The list follows the checkbox: disabled and unselectable while the hotspot is
				// off.
				hotspotListPref.setEnabled(pref.isChecked());
				hotspotListPref.setSelectable(pref.isChecked());
				// refresh the time display
				Util.announceIntent(getApplicationContext(), "dorrarix.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

		hotspotListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String val = (String) newValue;
				// Saves the choice before initHotSpot runs, because initHotSpot reads the stored
				// value back to choose the title.
				WeatherPrefsUtil.putString(getApplicationContext(), listPrefKey, val);
				((ListPreference) preference).setValue(val);
				initHotSpot(checkboxKey, listPrefKey);
				Util.announceIntent(getApplicationContext(), "dorrarix.UPDATE_TIME");
				TimeManager.start(getApplicationContext());
				return true;
			}
		});

	}
	
	/**
	 * Builds a two-button confirm dialog; the text passed as title is shown as the message, and
	 * the positive button carries the clear data label.
	 */
	protected void showDialog(String title, DialogInterface.OnClickListener listener)
	{
		// The theme wrapper applies MyAppTheme to the dialog regardless of the activity's own
		// theme.
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyAppTheme);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		alert.setMessage(title);
		alert.setPositiveButton(getString(R.string.clear_data), listener);
		alert.setNegativeButton(getString(R.string.cancel), null);
		alert.show();
	}

	/**
	 * Rereads every stored setting into the widgets' titles, values and checks; it writes to no
	 * store, so it can run as often as needed.
	 */
	protected void updateValues()
	{
		L.d();
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		Weather weather = wmm.getCurrentWeather(getApplicationContext());
		// weather location
		Preference weatherLocationPref = findPreference("weatherLocationPref");
		// City choice order: the last manual city while GPS is off, else the city of the cached
		// current weather, else the no-location string when null or empty.
		String city = null;
		if (!WeatherPrefsUtil.getWeatherEnableGPS(getApplicationContext()))
		{
			city = wmm.getLastManualCity();
		}
		if (city == null && weather != null)
		{
			city = weather.city;
		}
		if (city == null || city.equals(""))
		{
			city = getString(R.string.no_location);
		}
		weatherLocationPref.setTitle(city);
		// weather source
		ListPreference weatherSourcePref = (ListPreference) findPreference("weatherSourcePref");
		String weatherSourceCode =
				WeatherPrefsUtil.getWeatherSourceCode(getApplicationContext());
		// Converting the code through WeatherSource and back writes the enum's own code to the
		// list value; the title shows the enum constant's name.
		WeatherSource weatherSource =
				WeatherSource.getWeatherSourceFromCode(weatherSourceCode);
		weatherSourcePref.setValue(weatherSource.getCode());
		weatherSourcePref.setTitle(weatherSource.name());
		// weather refresh interval
		ListPreference weatherRefreshIntervalPref =
				(ListPreference) findPreference("weatherRefreshIntervalPref");
		CharSequence weatherRefreshIntervalTitle =
				getWeatherRefreshIntervalLabel(this);
		weatherRefreshIntervalPref.setTitle(weatherRefreshIntervalTitle);
		// play location provider
		CheckBoxPreference playLocationProviderEnabled =
				(CheckBoxPreference) findPreference("playLocationProviderEnabled");
		playLocationProviderEnabled.setChecked(WeatherPrefsUtil
				.isPlayLocationProviderEnabled(getApplicationContext()));
		// date and time
		Date d = new Date();
		long time = d.getTime();
		// date display type
		ListPreference dateDisplayTypePref =
				(ListPreference) findPreference("dateDisplayTypePref");
		// The title is the current time formatted with the stored pattern, so it previews the
		// chosen date format.
		String dateDisplay =
				DateFormat.format(PrefsUtil.getDateDisplayType(this), time).toString();
		dateDisplayTypePref.setTitle(dateDisplay);
		// clock display type
		ListPreference clockDisplayTypePref =
				(ListPreference) findPreference("clockDisplayTypePref");
		String[] timeFormats =
				getResources().getStringArray(R.array.clock_display_type_array);
		String clockDisplay;
		// Only the stored value "12" picks the first label; any other value, including null, shows
		// the second.
		if ("12".equals(PrefsUtil.getClockDisplayType(this)))
		{
			clockDisplay = timeFormats[0];
		}
		else
		{
			clockDisplay = timeFormats[1];
		}
		clockDisplayTypePref.setTitle(clockDisplay);
		// temperature unit
		ListPreference tempUnitPref = (ListPreference) findPreference("tempUnitPref");
		String tempUnit = PrefsUtil.getTempUnit(this);
		String tempUnitName;
		// Only "f" shows Fahrenheit; any other stored value is labelled Celsius, though the raw
		// value is still written to the list.
		if ("f".equals(tempUnit))
		{
			tempUnitName = getString(R.string.fahrenheit);
		}
		else
		{
			tempUnitName = getString(R.string.celsius);
		}
		tempUnitPref.setValue(tempUnit);
		tempUnitPref.setTitle(tempUnitName);
		// windspeed unit
		ListPreference windspeedUnitPref = (ListPreference) findPreference("windspeedUnitPref");
		String windspeedUnitVal =
				WeatherPrefsUtil.getWindspeedUnit(getApplicationContext());
		String windspeedUnitTitle = null;
		// mph, m/s and km/h labels are upper-cased; knots and Beaufort keep their resource case.
		if ("mph".equals(windspeedUnitVal))
		{
			windspeedUnitTitle = getString(R.string.mph).toUpperCase();
		}
		else if ("ms".equals(windspeedUnitVal))
		{
			windspeedUnitTitle = getString(R.string.ms).toUpperCase();
		}
		else if ("kph".equals(windspeedUnitVal))
		{
			windspeedUnitTitle = getString(R.string.kmh).toUpperCase();
		}
		else if ("knots".equals(windspeedUnitVal))
		{
			windspeedUnitTitle = getString(R.string.knots);
		}
		else if ("beaufort".equals(windspeedUnitVal))
		{
			windspeedUnitTitle = getString(R.string.beaufort);
		}
		// An unknown unit leaves the earlier title in place, but the raw value is still set on the
		// list.
		if (windspeedUnitTitle != null) windspeedUnitPref.setTitle(windspeedUnitTitle);
		windspeedUnitPref.setValue(windspeedUnitVal);
		// clock passive
		CheckBoxPreference passiveClockPref =
				(CheckBoxPreference) findPreference("passiveClockPref");
		passiveClockPref.setChecked(PrefsUtil.isPassiveClock(this));
		// weather passive
		CheckBoxPreference passiveWeatherPref =
				(CheckBoxPreference) findPreference("passiveWeatherPref");
		passiveWeatherPref.setChecked(PrefsUtil.isPassiveWeather(this));
		// noGPS
		CheckBoxPreference noGPSPref = (CheckBoxPreference) findPreference("noGPSPref");
		noGPSPref.setChecked(PrefsUtil.isNoGPS(this));
		// noPassiveLocation
		CheckBoxPreference noPassiveLocationPref =
				(CheckBoxPreference) findPreference("noPassiveLocationPref");
		noPassiveLocationPref.setChecked(!LocationLibrary.Prefs
				.isLocationLibraryEnabled(this));
		// weather alerts
		CheckBoxPreference weatherAlertPref =
				(CheckBoxPreference) findPreference("weatherAlertPref");
		weatherAlertPref.setChecked(WeatherPrefsUtil.getWeatherAlert(this));
		// hotspots
		PreferenceScreen hotspotScreen =
				(PreferenceScreen) findPreference("HotspotsScreen");

		// The listener is set again on each updateValues call, replacing the previous one, so the
		// hotspot lists are rebuilt when that subscreen is clicked.
		hotspotScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference hotspotEnableForecastPref =
						(CheckBoxPreference) findPreference("hotspotEnableForecastPref");
				// The forecast checkbox is first set from PrefsUtil, then initHotSpot sets it
				// again from WeatherPrefsUtil under the same key.
				hotspotEnableForecastPref.setChecked(PrefsUtil
						.getHotspotEnableForecast(getApplicationContext()));
				initHotSpot("hotspotEnableClockPref", "hotspotClockPref");
				initHotSpot("hotspotEnableDatePref", "hotspotDatePref");
				initHotSpot("hotspotEnableWeatherPref", "hotspotWeatherPref");
				initHotSpot("hotspotEnableForecastPref", "hotspotForecastPref");
				return true;
			}
		});
		// checking in popup
		CheckBoxPreference checkingInPopupPref =
				(CheckBoxPreference) findPreference("checkingInPopupPref");
		checkingInPopupPref.setChecked(mCheckingInNotifier.getPrefs(this).isNotificationsEnabled());
		// promo popup
		CheckBoxPreference promoPopupPref =
				(CheckBoxPreference) findPreference("promoPopupPref");
		promoPopupPref.setChecked(mPromoNotifier.getPrefs(this).isNotificationsEnabled());
		// night brightness
		Preference nightBrightnessPref = findPreference("nightBrightnessPref");
		// For a stored night brightness of 30 the title reads the label, a colon and "30%".
		nightBrightnessPref.setTitle(getString(R.string.brightness_night_preference) + ": "
				+ PrefsUtil.getNightBrightness(this) + "%");
	}

	/**
	 * Finds where the stored interval sits in the resource's value list by a linear scan, parsing
	 * each entry as an int.
	 */
	public int getWeatherRefreshIntervalIndex(Context ctx)
	{
		int refreshInterval = WeatherPrefsUtil.getWeatherRefreshInterval(ctx);
		String[] refreshIntervalValues = ctx.getResources()
				.getStringArray(R.array.refresh_interval_values);
		int i = 0;
		while (i < refreshIntervalValues.length)
		{
			int currRefreshInterval = Integer.parseInt(refreshIntervalValues[i]);
			// For example, a stored interval of 60 against values "30", "60", "120" returns 1.
			if (currRefreshInterval == refreshInterval) return i;
			i++;
		}
		// fall back to the first entry
		return 0;
	}

	/**
	 * Assumes the label array and the value array line up by index; the index from the search
	 * picks the label.
	 */
	public String getWeatherRefreshIntervalLabel(Context ctx)
	{
		String[] refreshIntervalStrings = getResources().getStringArray(
				R.array.refresh_interval_array);
		int refreshIntervalIndex = getWeatherRefreshIntervalIndex(ctx);
		return refreshIntervalStrings[refreshIntervalIndex];
	}

	/**
	 * Rebuilds one hotspot list from mApps with a system entry first, then syncs the checkbox, the
	 * list value and the title with the stored settings.
	 */
	protected void initHotSpot(String checkboxPrefKey, String listPrefKey)
	{
		final String checkboxKey = checkboxPrefKey;
		CheckBoxPreference hotspotEnablePref =
				(CheckBoxPreference) findPreference(checkboxKey);
		// With nothing stored the hotspot counts as enabled, since the default passed here is
		// true.
		hotspotEnablePref.setChecked(WeatherPrefsUtil.getBoolean(getApplicationContext(),
				checkboxKey, true));

		// The installed app list is loaded on first use and then cached for the life of the
		// activity, so apps installed later do not appear until it is recreated.
		if (mApps == null)
		{
			mApps = getAppList();
		}

		// Both arrays hold one slot more than the app count; slot 0 is the system entry and app i
		// goes into slot i + 1.
		String[] prefAppNames = new String[mApps.size() + 1];
		String[] appValues = new String[mApps.size() + 1];
		// put the system entry at the top of the list
		int labelRes;
		// The label for slot 0 is picked by substring: keys containing "Clock" or "Date" get the
		// system clock or calendar label, and the rest get the app name.
		if (checkboxKey.contains("Clock"))
		{
			labelRes = R.string.system_clock;
		}
		else if (checkboxKey.contains("Date"))
		{
			labelRes = R.string.system_calendar;
		}
		else
		{
			labelRes = R.string.app_name;
		}
		prefAppNames[0] = getResources().getString(labelRes);
		appValues[0] = "system";
		// With no stored choice the list value is "system", which matches slot 0.
		String hotspotVal =
				WeatherPrefsUtil.getString(getApplicationContext(), listPrefKey, "system");
		int hotspotIndex = 0;
		int i = 0;
		for (HotspotApp app : mApps)
		{
			prefAppNames[i + 1] = app.name;
			appValues[i + 1] = app.packageName;
			// With three apps and a stored package equal to the second app's, hotspotIndex becomes
			// 2; a package no longer installed leaves it at 0, so the title shows the system
			// label.
			if (hotspotVal.equals(app.packageName)) hotspotIndex = i + 1;
			i++;
		}
		final ListPreference hotspotListPref =
				(ListPreference) findPreference(listPrefKey);
		hotspotListPref.setSelectable(hotspotEnablePref.isChecked());

		hotspotListPref.setEntries(prefAppNames);
		hotspotListPref.setEntryValues(appValues);
		// The stored value is set even when no entry matches it, so the list value and the title
		// can differ in that case.
		hotspotListPref.setValue(hotspotVal);
		hotspotListPref.setTitle(prefAppNames[hotspotIndex]);

		hotspotListPref.setEnabled(hotspotEnablePref.isChecked());
		hotspotListPref.setSelectable(hotspotEnablePref.isChecked());
	}

	/**
	 * Lists installed apps, keeps only those with a launch intent, and sorts them by label,
	 * ignoring case.
	 */
	protected ArrayList<HotspotApp> getAppList()
	{
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> applications =
				getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		ArrayList<HotspotApp> hotspotApps = new ArrayList<HotspotApp>();
		for (int i = 0; i < applications.size(); i++)
		{
			ApplicationInfo app = applications.get(i);
			String name = app.loadLabel(getPackageManager()).toString();
			HotspotApp hsApp = new HotspotApp(name, app.packageName,
					pm.getLaunchIntentForPackage(app.packageName),
					(app.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
			// Apps without a launcher intent cannot be opened from a hotspot, so they are left
			// out.
			if (hsApp.intent != null) hotspotApps.add(hsApp);
		}
		Collections.sort(hotspotApps, new Comparator<HotspotApp>()
		{
			public int compare(HotspotApp a1, HotspotApp a2)
			{
				return a1.compareToIgnoreCase(a2);
			}
		});
		return hotspotApps;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is caught and logged so that super.onDestroy still runs.
		try
		{
			unregisterReceiver(mWeatherReceiver);
		}
		catch (IllegalArgumentException e)
		{
			L.w("Cannot unregister receiver for weather in prefrences, never registered");
			ExceptionLogger.log(e);
		}
		super.onDestroy();
	}

	/**
	 * Set in onResume and by the weather source listener; read only by that listener.
	 */
	private String mOrigWeatherSource;
	/**
	 * Null until initHotSpot first needs it; then holds the sorted launchable apps.
	 */
	protected ArrayList<HotspotApp> mApps;
	/**
	 * Set in initPrefs and read when the version entry is clicked to copy it to the clipboard.
	 */
	protected String mVersion;

	/**
	 * Listens for WEATHER_UPDATED broadcasts, including the ones this activity sends, and
	 * refreshes every title through updateValues.
	 */
	BroadcastReceiver mWeatherReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			updateValues();
		}
	};

	/**
	 * Holds one launchable app for the hotspot lists: its label, package name, launch intent and
	 * whether it is a system app.
	 */
	public class HotspotApp
	{
		String name;
		String packageName;
		Intent intent;
		boolean isSystemApp;

		public HotspotApp(String name, String packageName, Intent intent, boolean isSystemApp)
		{
			this.name = name;
			this.packageName = packageName;
			this.intent = intent;
			this.isSystemApp = isSystemApp;
		}

		public String toString()
		{
			// System apps are tagged "[s]" and others "[u]", followed by label, package and
			// intent.
			return (isSystemApp ? "[s] " : "[u] ") + name + " " + packageName + " " + intent;
		}

		public int compareToIgnoreCase(HotspotApp a2)
		{
			// A null name here or a null argument returns -1; otherwise labels are compared
			// ignoring case.
			return (name == null || a2 == null) ? -1 : name.compareToIgnoreCase(a2.name);
		}
	}

}
