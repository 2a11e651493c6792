/*
 * Receives broadcasts and routes each action string through one if-else chain in onReceive. Toggle
 * actions defined by SwitchManager either call a SwitchManager method directly or start a settings
 * screen or app activity as a new task. For airplane mode, hotspot and USB tethering, the SDK
 * level picks between those two routes. System state broadcasts are mapped one-to-one to
 * announcements. A locale change only clears SwitchManager's sorted flag. The whole chain is gated
 * on the passive-clock preference and the screen state.
 */
package dorrarix.hdwidgets.receivers;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import dorrarix.hdwidgets.components.CurrentWeather;
import dorrarix.hdwidgets.components.Date;
import dorrarix.hdwidgets.components.clocks.Clock;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.hdwidgets.switches.activities.AutoBrightActivity;
import dorrarix.hdwidgets.switches.activities.BrightnessChangeActivity;
import dorrarix.hdwidgets.switches.activities.NightBrightnessActivity;
import dorrarix.hdwidgets.switches.activities.ScreenLockActivity;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

/**
 * Handles both the widget's own toggle actions and system state broadcasts. Toggles either act
 * through SwitchManager or open a settings screen. State broadcasts are re-announced as
 * dorrarix.hdwidgets.*_STATE_CHANGED actions.
 */
public class SwitchActionReceiver extends BroadcastReceiver {

    /**
     * Matched against incoming actions in onReceive and re-announced as
     * WIFI_HOTSPOT_STATE_CHANGED.
     */
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Matched in onReceive and re-announced as USB_TETHERING_STATE_CHANGED.
     */
    public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";

    // 4.0 SDK INT value is 14;
    public static final int ANDROID_4_SDK_INT = 14;

    /**
     * Each action matches at most one branch, and an unmatched action does nothing. The constant
     * is the receiver of every equals call, so a null action falls through all branches without
     * throwing.
     */
    @SuppressLint("Override")
	@Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        L.d("SwitchManager action: " + action);

        // Work runs when passive clock is off, or when it is on and the screen is on. With passive
        // clock on and the screen off, every action is dropped and only logged, system broadcasts
        // included. For example, a Wi-Fi state change then produces no announcement.
        if (!PrefsUtil.isPassiveClock(context) || Util.isScreenOn(context)) {

            if (SwitchManager.TOGGLE_AIRPLANE_MODE.equals(action)) {
                // Below API 17 the mode is toggled in place; from API 17 on, the airplane mode
                // settings screen opens instead.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1){
                    SwitchManager.toggleAirplaneMode(context);
                }else{
                    Intent airplaneIntent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                    // NEW_TASK is required because a receiver's Context is not an Activity, and
                    // starting an activity from it without this flag throws.
                    airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(airplaneIntent);
                }
            } else if (SwitchManager.TOGGLE_WIFI.equals(action)) {
                SwitchManager.toggleWifi(context);
            } else if (SwitchManager.TOGGLE_BLUETOOTH.equals(action)) {
                SwitchManager.toggleBluetooth(context);
            } else if (SwitchManager.TOGGLE_TILT_LOCK.equals(action)) {
                SwitchManager.toggleTiltLock(context);
            } else if (SwitchManager.TOGGLE_AUTO_BRIGHTNESS.equals(action)) {
                Intent i = new Intent(context, AutoBrightActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (SwitchManager.TOGGLE_RINGER.equals(action)) {
                SwitchManager.toggleRinger(context);
            } else if (SwitchManager.TOGGLE_SILENT.equals(action)) {
                SwitchManager.toggleSilent(context);
            } else if (SwitchManager.TOGGLE_VIBRATE.equals(action)) {
                SwitchManager.toggleVibrate(context);
            } else if (SwitchManager.TOGGLE_GPS.equals(action)) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (SwitchManager.TOGGLE_MOBILE_DATA.equals(action)) {
                // When toggleMobileData returns false, the phone settings screen opens so the
                // change can be made by hand.
                if (!SwitchManager.toggleMobileData(context)) {
                    openPhoneSettingScreen(context);
                }
            } else if (SwitchManager.TOGGLE_AUTOSYNC.equals(action)) {
                SwitchManager.toggleAutoSync(context);
            } else if (SwitchManager.TOGGLE_3G.equals(action)) {
                // 3G has no direct toggle here, and neither does 4G below; both open the same
                // phone settings screen.
                openPhoneSettingScreen(context);
            } else if (SwitchManager.TOGGLE_4G.equals(action)) {
                openPhoneSettingScreen(context);
            } else if (SwitchManager.CHANGE_BRIGHTNESS.equals(action)) {
                Intent i = new Intent(context, BrightnessChangeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (SwitchManager.TOGGLE_WIFI_HOTSPOT.equals(action)) {
                // With the constant on the left, this is true only below API 14. For example, SDK
                // 10 toggles the hotspot directly, while SDK 14 and up opens the tethering
                // settings.
                if (ANDROID_4_SDK_INT > Build.VERSION.SDK_INT) {
                    SwitchManager.toggleWifiHotspot(context);
                } else {
                    openTetheringSettingScreen(context);
                }
            } else if (SwitchManager.TOGGLE_USB_TETHERING.equals(action)) {
                // Same SDK split as the hotspot branch: a direct toggle only below API 14.
                if (ANDROID_4_SDK_INT > Build.VERSION.SDK_INT) {
                    SwitchManager.toggleUSBTethering(context);
                } else {
                    openTetheringSettingScreen(context);
                }
            } else if (SwitchManager.TOGGLE_SOFT_LOCK.equals(action)) {
                Intent i = new Intent(context, ScreenLockActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (SwitchManager.TOGGLE_TIMEOUT.equals(action)) {
                SwitchManager.toggleTimeout(context);
            } else if ("dorrarix.hdwidgets.TIMEOUT_DECREMENT".equals(action)) {
                // Timeout decrement has no SwitchManager constant and performs no toggle; it only
                // re-announces the timeout state.
                Util.announceIntent(context, "dorrarix.hdwidgets.TIMEOUT_STATE_CHANGED");
            } else if (SwitchManager.TOGGLE_CAR_MODE.equals(action)) {
                SwitchManager.toggleCarMode(context);
            } else if (SwitchManager.TOGGLE_DESK_MODE.equals(action)) {
                SwitchManager.toggleDeskMode(context);
            }  else if (SwitchManager.TOGGLE_NIGHT_MODE.equals(action)) {
                SwitchManager.toggleNightMode(context);
            } else if (SwitchManager.TOGGLE_NIGHT_BRIGHTNESS.equals(action)) {
                Intent i = new Intent(context, NightBrightnessActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (SwitchManager.TOGGLE_SCREEN_TIMEOUT.equals(action)) {
                SwitchManager.toggleScreenOffTimeOut(context);
            } else if (SwitchManager.TOGGLE_SCREEN_TIMEOUT_MAX.equals(action)) {
                SwitchManager.toggleScreenOffTimeoutMax(context);
            }  else if (SwitchManager.TOGGLE_REFRESH_LIBRARY.equals(action)) {
                refreshMediaLibrary(context);
            } else if (SwitchManager.TOGGLE_CLOCK.equals(action)) {
                openClockSettingsScreen(context);
            } else if (SwitchManager.TOGGLE_CALENDAR.equals(action)) {
                openCalener(context);
            } else if (SwitchManager.TOGGLE_WEATHER.equals(action)) {
                openWeather(context);
            } else if (SwitchManager.TOGGLE_SYNC.equals(action)) {
                SwitchManager.startSync(context);
            } else if (SwitchManager.TOGGLE_SEARCH.equals(action)) {
                openSearch(context);
            } else if (SwitchManager.TOGGLE_SEARCH_VOICE.equals(action)) {
                openVoiceSearch(context);
            } else if (SwitchManager.TOGGLE_BATTERY.equals(action)) {
                // getNewIntent supplies ACTION_MAIN with NEW_TASK, and the action is then replaced
                // with the battery usage summary.
                Intent i = getNewIntent();
                i.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
                context.startActivity(i);
            }
            else if (SwitchManager.TOGGLE_FLASH_LIGHT.equals(action)) {
                SwitchManager.toggleFlashLight(context);
            } else if (SwitchManager.TOGGLE_WIFI_SETTING.equals(action)) {
                openWifiSetting(context);
            } else if (SwitchManager.TOGGLE_APP_SETTING.equals(action)) {
                openAppSetting(context);
            } else if (SwitchManager.TOGGLE_SETTING.equals(action)) {
                openSetting(context);
            } else if (SwitchManager.TOGGLE_NFC.equals(action)) {
                openNfcSetting(context);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Connectivity changes are re-announced as airplane-mode changes, not as Wi-Fi or
                // data changes.
                Util.announceIntent(context, "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED");
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.WIFI_STATE_CHANGED");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED");
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.GPS_STATE_CHANGED");
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                // Ringer changes go to SwitchManager instead of announcing one fixed action here.
                SwitchManager.announceRingerSilentVibrateChangeIntent(context);
            } else if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.VIBRATE_STATE_CHANGED");
            } else if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.WIFI_HOTSPOT_STATE_CHANGED");
            } else if (ACTION_TETHER_STATE_CHANGED.equals(action)) {
                Util.announceIntent(context, "dorrarix.hdwidgets.USB_TETHERING_STATE_CHANGED");
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // Clearing this flag is the only effect a locale change has in this receiver.
                SwitchManager.$isSwitchesSorted = false;
            }
        } else {
            L.i("Skipping switch update because screen is off");
        }

    }

    private void openSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    private void openNfcSetting(Context context) {
        // The NFC settings action exists from API 16; older versions fall back to the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * Shared base for screens reached by action or by explicit class name: ACTION_MAIN plus
     * NEW_TASK, which callers then retarget with setAction or setClassName.
     */
    private Intent getNewIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    private void openPhoneSettingScreen(Context context) {
        Intent i = getNewIntent();
        // Above API 15 the data roaming screen is tried first. If starting it throws, for example
        // because no activity handles the action, the same intent is retargeted to the main
        // settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                i.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                context.startActivity(i);
            }catch (Exception e){
                e.printStackTrace();
                i.setAction(Settings.ACTION_SETTINGS);
                context.startActivity(i);
            }
        } else {
            // At API 15 and below, the phone app's settings activity is targeted by explicit
            // package and class name.
            i.setClassName("com.android.phone", "com.android.phone.Settings");
            context.startActivity(i);
        }
    }

    private void openTetheringSettingScreen(Context context) {
        Intent i = getNewIntent();
        // Reached by explicit component in the settings package, not by a settings action.
        i.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        context.startActivity(i);
    }

    private void openClockSettingsScreen(Context context) {
        // The intent comes from Clock, and setFlags replaces any flags it already carried with
        // NEW_TASK alone.
        Intent i = Clock.getClockIntent(context);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void openCalener(Context context) {
        // As with the clock, setFlags replaces whatever flags Date put on the calendar intent.
        Intent i = Date.getCalendarIntent(context);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void openWeather(Context context) {
        // setFlags replaces any flags CurrentWeather set, as in the clock and calendar openers.
        Intent i = CurrentWeather.getWeatherIntent(context);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void openSearch(Context context) {
        try {
            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            // Starts global search with an empty initial query, no preselection, no launch
            // activity and no app data. Any exception is logged and swallowed, so onReceive
            // returns normally.
            searchManager.startSearch("", false, null, null, true);
        } catch (Exception e) {
            L.e("Error while opening search: " + e.getMessage());
        }
    }

    private void openVoiceSearch(Context context) {
        try {
            // Opens the web-search voice recognizer; if no activity handles it, the exception is
            // caught and logged instead of escaping onReceive.
            Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            L.e("Error while opening voice search: " + e.getMessage());
        }
    }

    private void refreshMediaLibrary(Context context) {
        // Below API 19, broadcasting MEDIA_MOUNTED for the external storage root asks the media
        // scanner to rescan it. From API 19 that broadcast is system-only, so a scan-file request
        // for the same root is sent instead. The state announcement follows immediately, without
        // waiting for the scan.
        Uri storageRoot = Uri.parse("file://" + Environment.getExternalStorageDirectory());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storageRoot));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, storageRoot));
        }
        // The announcement is sent on both API paths, right after the scan broadcast.
        Util.announceIntent(context, "dorrarix.hdwidgets.REFRESH_LIBRARY_STATE_CHANGED");
    }

    private void openWifiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
