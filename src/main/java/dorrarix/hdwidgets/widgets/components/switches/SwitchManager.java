/*
 * Receives both switch click actions and system state broadcasts in one onReceive that compares
 * the action with each known string in turn, so only the first matching branch runs and unmatched
 * actions are just logged. Click actions either change a setting through SwitchUtil or start an
 * activity or settings screen, and every intent that starts an activity carries
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an activity. System broadcasts are
 * re-announced as the app's own state-changed actions so widgets can redraw, and a locale change
 * only resets SwitchUtil's sorted flag.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.Date;
import dorrarix.hdwidgets.widgets.components.clocks.Clock;
import dorrarix.util.L;
import dorrarix.util.Util;

/*Switches manager toggles a setting or opens its settings screen whenever the user clicks on a switch,
  and announces system state changes to the widgets*/
public class SwitchManager extends BroadcastReceiver {
	/**
	 * Literal system action strings, matched near the end of onReceive and re-announced as hotspot
	 * and USB tethering state changes.
	 */
	public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	/**
	 * API level 14 is Android 4.0; from there on the hotspot and USB tethering switches open the
	 * tethering screen instead of toggling directly.
	 */
	public static final int ANDROID_4_SDK_INT = 14;

	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		L.d("SwitchManager: " + action);

		if (SwitchUtil.TOGGLE_AIRPLANE_MODE.equals(action))
			SwitchUtil.toggleAirplaneMode(ctx);

		else if (SwitchUtil.TOGGLE_WIFI.equals(action))
			SwitchUtil.toggleWifi(ctx);

		else if (SwitchUtil.TOGGLE_BLUETOOTH.equals(action))
			SwitchUtil.toggleBluetooth(ctx);

		else if (SwitchUtil.TOGGLE_TILT_LOCK.equals(action))
			SwitchUtil.toggleTiltLock(ctx);

		else if (SwitchUtil.TOGGLE_AUTO_BRIGHTNESS.equals(action)) {
			// Auto-brightness is not toggled here; an activity of this package handles it, as with
			// brightness, soft lock and night brightness below.
			Intent i = new Intent(ctx, AutoBrightActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}

		else if (SwitchUtil.TOGGLE_RINGER.equals(action))
			SwitchUtil.toggleRinger(ctx);

		else if (SwitchUtil.TOGGLE_SILENT.equals(action))
			SwitchUtil.toggleSilent(ctx);

		else if (SwitchUtil.TOGGLE_VIBRATE.equals(action))
			SwitchUtil.toggleVibrate(ctx);

		else if (SwitchUtil.TOGGLE_GPS.equals(action)) {
			// The GPS switch only opens the location source settings screen and changes nothing
			// itself.
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}

		else if (SwitchUtil.TOGGLE_MOBILE_DATA.equals(action)) {
			// A false result from toggleMobileData falls back to the phone settings screen; the 3G
			// and 4G switches below always go there.
			if (!SwitchUtil.toggleMobileData(ctx))
				openPhoneSettingScreen(ctx);
		}

		else if (SwitchUtil.TOGGLE_AUTOSYNC.equals(action))
			SwitchUtil.toggleAutoSync(ctx);

		else if (SwitchUtil.TOGGLE_3G.equals(action))
			openPhoneSettingScreen(ctx);
		else if (SwitchUtil.TOGGLE_4G.equals(action))
			openPhoneSettingScreen(ctx);

		else if (SwitchUtil.CHANGE_BRIGHTNESS.equals(action)) {
			Intent i = new Intent(ctx, BrightnessChangeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}

		else if (SwitchUtil.TOGGLE_WIFI_HOTSPOT.equals(action)) {
			// For example, SDK_INT 10 toggles the hotspot in place while 16 opens the tethering
			// screen; USB tethering below uses the same split.
			if (android.os.Build.VERSION.SDK_INT < ANDROID_4_SDK_INT)
				SwitchUtil.toggleWifiHotspot(ctx);
			else
				openTetheringSettingScreen(ctx);
		}

		else if (SwitchUtil.TOGGLE_USB_TETHERING.equals(action)) {
			if (android.os.Build.VERSION.SDK_INT < ANDROID_4_SDK_INT)
				SwitchUtil.toggleUSBTethering(ctx);
			else
				openTetheringSettingScreen(ctx);
		}

		else if (SwitchUtil.TOGGLE_SOFT_LOCK.equals(action)) {
			Intent i = new Intent(ctx, ScreenLockActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}

		else if (SwitchUtil.TOGGLE_TIMEOUT.equals(action))
			SwitchUtil.toggleTimeout(ctx);

		else if ("dorrarix.hdwidgets.TIMEOUT_DECREMENT".equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.TIMEOUT_STATE_CHANGED");

		else if (SwitchUtil.TOGGLE_CAR_MODE.equals(action))
			SwitchUtil.toggleCarMode(ctx);

		else if (SwitchUtil.TOGGLE_DESK_MODE.equals(action))
			SwitchUtil.toggleDeskMode(ctx);

		else if (SwitchUtil.TOGGLE_NIGHT_MODE.equals(action))
			SwitchUtil.toggleNightMode(ctx);

		else if (SwitchUtil.TOGGLE_NIGHT_BRIGHTNESS.equals(action)) {
			Intent i = new Intent(ctx, NightBrightnessAcitivy.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}

		else if (SwitchUtil.TOGGLE_SCREEN_TIMEOUT.equals(action)) {
			SwitchUtil.toggleScreenOffTimeOut(ctx);
		}

		else if (SwitchUtil.TOGGLE_SCREEN_TIMEOUT_MAX.equals(action)) {
			SwitchUtil.toggleScreenOffTimeoutMax(ctx);
		}

		else if (SwitchUtil.TOGGLE_REFRESH_LIBRARY.equals(action)) {
			refreshMediaLibrary(ctx);
		}

		else if (SwitchUtil.TOGGLE_CLOCK.equals(action)) {
			openClockSettingsScreen(ctx);
		}

		else if (SwitchUtil.TOGGLE_CALENDAR.equals(action)) {
			openCalener(ctx);
		}

		else if (SwitchUtil.TOGGLE_WEATHER.equals(action)) {
			openWeather(ctx);
		}

		else if (SwitchUtil.TOGGLE_SYNC.equals(action)) {
			SwitchUtil.startSync(ctx);
		}

		else if (SwitchUtil.TOGGLE_SEARCH.equals(action)) {
			openSearch(ctx);
		}

		else if (SwitchUtil.TOGGLE_SEARCH_VOICE.equals(action)) {
			openVoiceSearch(ctx);
		}

		// battery usage summary screen
		else if (SwitchUtil.TOGGLE_BATTERY.equals(action))
		{
			// getNewIntent starts as ACTION_MAIN; setAction replaces that, so the battery usage
			// summary opens with the new-task flag kept.
			Intent i = getNewIntent();
			i.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
			ctx.startActivity(i);
		}

		// widget refresh
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED");
		else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.WIFI_STATE_CHANGED");
		else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED");
		else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.GPS_STATE_CHANGED");
		else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action))
			SwitchUtil.announceRingerSilentVibrateChangeIntent(ctx);
		else if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.VIBRATE_STATE_CHANGED");
		else if (WIFI_AP_STATE_CHANGED_ACTION.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.WIFI_HOTSPOT_STATE_CHANGED");
		else if (ACTION_TETHER_STATE_CHANGED.equals(action))
			Util.announceIntent(ctx, "dorrarix.hdwidgets.USB_TETHERING_STATE_CHANGED");
		else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			// A locale change sends no widget announcement; it only marks the switches as unsorted
			// in SwitchUtil's shared static flag.
			SwitchUtil.$isSwitchesSorted = false;
		}

	}

	/**
	 * Base intent for settings screens: ACTION_MAIN plus FLAG_ACTIVITY_NEW_TASK; callers then set
	 * an action or an explicit component.
	 */
	private Intent getNewIntent() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	private void openPhoneSettingScreen(Context ctx) {
		Intent i = getNewIntent();

		// SDK_INT 16 and above opens the general settings screen; 15 and below names the phone
		// app's settings activity directly.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			i.setAction(Settings.ACTION_SETTINGS);
		} else {
			i.setClassName("com.android.phone", "com.android.phone.Settings");
		}

		ctx.startActivity(i);
	}

	private void openTetheringSettingScreen(Context ctx) {
		Intent i = getNewIntent();
		i.setClassName("com.android.settings", "com.android.settings.TetherSettings");
		ctx.startActivity(i);
	}

	private void openClockSettingsScreen(Context ctx) {
		// setFlags overwrites any flags the component's intent carried, leaving only
		// FLAG_ACTIVITY_NEW_TASK; the calendar and weather helpers do the same.
		Intent i = Clock.getClockIntent(ctx);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	private void openCalener(Context ctx) {
		Intent i = Date.getCalendarIntent(ctx);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	private void openWeather(Context ctx) {
		Intent i = CurrentWeather.getWeatherIntent(ctx);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	private void openSearch(Context ctx) {
		try {
			SearchManager sm = (SearchManager) ctx.getSystemService(Context.SEARCH_SERVICE);
			// Empty initial query, no text selection, default component and no app data; the final
			// true requests global search. Any exception is logged and swallowed so the receiver
			// keeps running.
			sm.startSearch("", false, null, null, true);
		} catch (Exception ex) {
			L.e("Error while opening search: " + ex.getMessage());
		}
	}

	private void openVoiceSearch(Context ctx) {
		try {
			Intent i = getNewIntent();
			// If this voice search component is not installed, startActivity throws and the catch
			// below only logs the message.
			i.setClassName("com.google.android.voicesearch", "com.google.android.voicesearch.IntentApiActivity");
			ctx.startActivity(i);
		} catch (Exception ex) {
			L.e("Error while opening voice search: " + ex.getMessage());
		}
	}

	/**
	 * Both the media broadcast and the widget announcement are fired without waiting, so the
	 * announcement does not mean the scan has finished.
	 */
	private void refreshMediaLibrary(Context ctx){
		
		// A MEDIA_MOUNTED broadcast for the external storage root prompts the media scanner to
		// rescan it. From API 19 that broadcast is system-only, so a scan-file request is sent.
		String action = android.os.Build.VERSION.SDK_INT >= 19
				? Intent.ACTION_MEDIA_SCANNER_SCAN_FILE : Intent.ACTION_MEDIA_MOUNTED;
		ctx.sendBroadcast(
				new Intent(action, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	
		// announce
		Util.announceIntent(ctx, "dorrarix.hdwidgets.REFRESH_LIBRARY_STATE_CHANGED");

		}	
}
