/*
 * Reads and changes device settings behind the quick-setting switches of the widgets, such as
 * radios, ringer, screen timeout, UI modes, sync, tethering and flashlight. It also keeps the
 * catalogue of switches and the five-switch presets. Each switch pairs an id with a toggle action
 * and a state-changed action. The readers cache results in public static fields, which a true
 * calculateFresh argument refreshes, and getSwitchState folds them into the codes 1, -1, 0 and -2.
 * The toggles change the platform setting, several of them through reflection on methods looked up
 * by name, and then announce the state-changed action through Util.announceIntent so listeners can
 * re-read. The do-not-disturb timeout shares static fields with the ringer toggles and saves them
 * in the "dnd" prefs: toggleTimeout captures the ringer state, setTimeoutDuration starts or ends
 * the timeout, and restartTimeout restores it after the process restarts.
 */
package dorrarix.hdwidgets.switches;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import dorrarix.android.flashlight.FlashLightFactory;
import dorrarix.android.flashlight.IFlashLight;
import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.models.SwitchRowModel;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.switches.activities.AutoBrightActivity;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every member is static, so all cached states, lazy lookup maps and timeout fields are shared by
 * every caller in the process.
 */
public class SwitchManager {

    /**
     * Buckets that getCurrentNetworkType sorts the radio type into; is3GOn and is4GOn compare
     * against them, and a null bucket matches neither.
     */
    public enum NetworkType {_2G, _3G, _4G}

    /**
     * The default switch id is the brightness switch, "brightness".
     */
    public static final String SWITCH_DEFAULT_VALUE = SwitchManager.BRIGHTNESS;


    /**
     * Toggle action names, one per switch; SWITCHES pairs each with its id and getToggleIntent
     * hands them out. The brightness switch uses CHANGE_BRIGHTNESS rather than a TOGGLE_ name.
     */
    public static String TOGGLE_AIRPLANE_MODE = "dorrarix.hdwidgets.TOGGLE_AIRPLANE_MODE";
    public static String TOGGLE_WIFI = "dorrarix.hdwidgets.TOGGLE_WIFI";
    public static String TOGGLE_BLUETOOTH = "dorrarix.hdwidgets.TOGGLE_BLUETOOTH";
    public static String TOGGLE_TILT_LOCK = "dorrarix.hdwidgets.TOGGLE_TILT_LOCK";
    public static String TOGGLE_AUTO_BRIGHTNESS = "dorrarix.hdwidgets.TOGGLE_AUTO_BRIGHTNESS";
    public static String TOGGLE_BATTERY = "dorrarix.hdwidgets.TOGGLE_BATTERY";
    public static String TOGGLE_RINGER = "dorrarix.hdwidgets.TOGGLE_RINGER";
    public static String TOGGLE_SILENT = "dorrarix.hdwidgets.TOGGLE_SILENT";
    public static String TOGGLE_VIBRATE = "dorrarix.hdwidgets.TOGGLE_VIBRATE";
    public static String TOGGLE_GPS = "dorrarix.hdwidgets.TOGGLE_GPS";
    public static String TOGGLE_MOBILE_DATA = "dorrarix.hdwidgets.TOGGLE_MOBILE_DATA";
    public static String TOGGLE_AUTOSYNC = "dorrarix.hdwidgets.TOGGLE_AUTOSYNC";
    public static String TOGGLE_3G = "dorrarix.hdwidgets.TOGGLE_3G";
    public static String TOGGLE_4G = "dorrarix.hdwidgets.TOGGLE_4G";
    public static String CHANGE_BRIGHTNESS = "dorrarix.hdwidgets.CHANGE_BRIGHTNESS";
    public static String TOGGLE_WIFI_HOTSPOT = "dorrarix.hdwidgets.TOGGLE_WIFI_HOTSPOT";
    public static String TOGGLE_USB_TETHERING = "dorrarix.hdwidgets.TOGGLE_USB_TETHERING";
    public static String TOGGLE_SOFT_LOCK = "dorrarix.hdwidgets.TOGGLE_SOFT_LOCK";
    public static String TOGGLE_TIMEOUT = "dorrarix.hdwidgets.TOGGLE_TIMEOUT";
    public static String TOGGLE_CAR_MODE = "dorrarix.hdwidgets.TOGGLE_CAR_MODE";
    public static String TOGGLE_NIGHT_MODE = "dorrarix.hdwidgets.TOGGLE_NIGHT_MODE";
    public static String TOGGLE_DESK_MODE = "dorrarix.hdwidgets.TOGGLE_DESK_MODE";
    public static String TOGGLE_NIGHT_BRIGHTNESS = "dorrarix.hdwidgets.TOGGLE_NIGHT_BRIGHTNESS";
    public static String TOGGLE_SCREEN_TIMEOUT = "dorrarix.hdwidgets.TOGGLE_SCREEN_TIMEOUT";
    public static String TOGGLE_SCREEN_TIMEOUT_MAX = "dorrarix.hdwidgets.TOGGLE_SCREEN_TIMEOUT_MAX";
    public static String TOGGLE_REFRESH_LIBRARY = "dorrarix.hdwidgets.TOGGLE_REFRESH_LIBRARY";
    public static String TOGGLE_CLOCK = "dorrarix.hdwidgets.TOGGLE_CLOCK";
    public static String TOGGLE_CALENDAR = "dorrarix.hdwidgets.TOGGLE_CALENDAR";
    public static String TOGGLE_WEATHER = "dorrarix.hdwidgets.TOGGLE_WEATHER";
    public static String TOGGLE_SYNC = "dorrarix.hdwidgets.TOGGLE_SYNC";
    public static String TOGGLE_SEARCH = "dorrarix.hdwidgets.TOGGLE_SEARCH";
    public static String TOGGLE_SEARCH_VOICE = "dorrarix.hdwidgets.TOGGLE_SEARCH_VOICE";
    public static String TOGGLE_FLASH_LIGHT = "dorrarix.hdwidgets.TOGGLE_FLASH_LIGHT";
    public static String TOGGLE_WIFI_SETTING = "dorrarix.hdwidgets.TOGGLE_WIFI_SETTING";
    public static String TOGGLE_APP_SETTING = "dorrarix.hdwidgets.TOGGLE_APP_SETTING";
    public static String TOGGLE_SETTING = "dorrarix.hdwidgets.TOGGLE_SETTING";
    public static String TOGGLE_NFC = "dorrarix.hdwidgets.TOGGLE_NFC";
    public static String TOGGLE_BLANK = "dorrarix.hdwidgets.TOGGLE_BLANK";

    /**
     * Switch ids. They are the keys of switchMap, the entries of the presets, and the string
     * resource names that getTitle and getDescription look up, so a new id needs matching string
     * resources.
     */
    public static final String AIRPLANE_MODE = "airplane_mode";
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String TILT_LOCK = "tilt_lock";
    public static final String BATTERY = "battery";
    public static final String AUTOBRIGHTNESS = "autobrightness";
    public static final String RINGER = "ringer";
    public static final String SILENT = "silent";
    public static final String VIBRATE = "vibrate";
    public static final String GPS = "gps";
    public static final String MOBILE_DATA = "mobile_data";
    public static final String AUTOSYNC = "autosync";
    public static final String _3G = "3g";
    public static final String _4G = "4g";
    public static final String BRIGHTNESS = "brightness";

    public static final String WIFI_HOTSPOT = "wifi_hotspot";
    public static final String USB_TETHERING = "usb_tethering";

    public static final String SOFT_LOCK = "soft_lock";
    public static final String TIMEOUT = "timeout";
    public static final String CAR_MODE = "car_mode";
    public static final String NIGHT_MODE = "night_mode";
    public static final String DESK_MODE = "desk_mode";
    public static final String NIGHT_BRIGHTNESS = "brightness_night";

    public static final String SCREEN_TIMEOUT = "screen_timeout";
    public static final String SCREEN_TIMEOUT_MAX = "screen_timeout_max";
    public static final String REFRESH_LIBRARY = "refresh_library";
    public static final String CLOCK = "clock";
    public static final String CALENDAR = "calendar";
    public static final String WEATHER = "weather";
    public static final String SYNC = "sync";
    public static final String SEARCH = "search";
    public static final String SEARCH_VOICE = "search_voice";
    public static final String FLASH_LIGHT = "flashlight";
    public static final String WIFI_SETTING = "wireless_settings";
    public static final String APP_SETTING = "apps_settings";
    public static final String SETTING = "settings";
    public static final String NFC = "nfc";
    public static final String BLANK = "blank";

    /**
     * State-changed actions that the toggles announce after changing a setting;
     * getStateChangeIntent returns the one paired with an id.
     */
    public static final String AIRPLANE_MODE_STATE_CHANGED = "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED";
    public static final String WIFI_STATE_CHANGED = "dorrarix.hdwidgets.WIFI_STATE_CHANGED";
    public static final String BLUETOOTH_STATE_CHANGED = "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED";
    public static final String TILT_LOCK_STATE_CHANGED = "dorrarix.hdwidgets.TILT_LOCK_STATE_CHANGED";
    public static final String BATTERY_STATE_CHANGED = "dorrarix.hdwidgets.BATTERY_STATE_CHANGED";
    public static final String AUTOBRIGHTNESS_STATE_CHANGED = "dorrarix.hdwidgets.AUTOBRIGHTNESS_STATE_CHANGED";
    public static final String RINGER_STATE_CHANGED = "dorrarix.hdwidgets.RINGER_STATE_CHANGED";
    public static final String SILENT_STATE_CHANGED = "dorrarix.hdwidgets.SILENT_STATE_CHANGED";
    public static final String VIBRATE_STATE_CHANGED = "dorrarix.hdwidgets.VIBRATE_STATE_CHANGED";
    public static final String GPS_STATE_CHANGED = "dorrarix.hdwidgets.GPS_STATE_CHANGED";
    public static final String MOBILE_DATA_STATE_CHANGED = "dorrarix.hdwidgets.MOBILE_DATA_STATE_CHANGED";
    public static final String AUTOSYNC_STATE_CHANGED = "dorrarix.hdwidgets.AUTOSYNC_STATE_CHANGED";
    public static final String _3G_STATE_CHANGED = "dorrarix.hdwidgets.3G_STATE_CHANGED";
    public static final String BRIGHTNESS_STATE_CHANGED = "dorrarix.hdwidgets.BRIGHTNESS_STATE_CHANGED";

    /**
     * These follow the same id pairing as above; TIMEOUT_STATE_CHANGED is announced with a delay
     * argument by the timeout methods.
     */
    public static final String _4G_STATE_CHANGED = "dorrarix.hdwidgets.4G_STATE_CHANGED";
    public static final String WIFI_HOTSPOT_STATE_CHANGED = "dorrarix.hdwidgets.WIFI_HOTSPOT_STATE_CHANGED";
    public static final String USB_TETHERING_STATE_CHANGED = "dorrarix.hdwidgets.USB_TETHERING_STATE_CHANGED";


    public static final String TIMEOUT_STATE_CHANGED = "dorrarix.hdwidgets.TIMEOUT_STATE_CHANGED";
    public static final String TIMEOUT_DECREMENT_EVENT = "dorrarix.hdwidgets.TIMEOUT_DECREMENT";
    public static final String CAR_MODE_STATE_CHANGED = "dorrarix.hdwidgets.CAR_MODE_STATE_CHANGED";
    public static final String SOFT_LOCK_STATE_CHANGED = "dorrarix.hdwidgets.SOFT_LOCK_STATE_CHANGED";
    public static final String NIGHT_MODE_STATE_CHANGED = "dorrarix.hdwidgets.NIGHT_MODE_STATE_CHANGED";
    public static final String DESK_MODE_STATE_CHANGED = "dorrarix.hdwidgets.DESK_MODE_STATE_CHANGED";
    public static final String NIGHT_BRIGHTNESS_STATE_CHANGED = "dorrarix.hdwidgets.NIGHT_BRIGHTNESS_STATE_CHANGED";
    public static final String SCREEN_TIMEOUT_STATE_CHANGED = "dorrarix.hdwidgets.SCREEN_TIMEOUT_STATE_CHANGED";
    public static final String SCREEN_TIMEOUT_MAX_STATE_CHANGED = "dorrarix.hdwidgets.SCREEN_TIMEOUT_MAX_STATE_CHANGED";
    public static final String REFRESH_LIBRARY_STATE_CHANGED = "dorrarix.hdwidgets.REFRESH_LIBRARY_STATE_CHANGED";
    public static final String CLOCK_STATE_CHANGED = "dorrarix.hdwidgets.CLOCK_STATE_CHANGED";
    public static final String CALENDAR_STATE_CHANGED = "dorrarix.hdwidgets.CALENDAR_STATE_CHANGED";
    public static final String WEATHER_STATE_CHANGED = "dorrarix.hdwidgets.WEATHER_STATE_CHANGED";
    public static final String SYNC_STATE_CHANGED = "dorrarix.hdwidgets.SYNC_STATE_CHANGED";

    public static final String SEARCH_STATE_CHANGED = "dorrarix.hdwidgets.SEARCH_STATE_CHANGED";
    public static final String SEARCH_VOICE_STATE_CHANGED = "dorrarix.hdwidgets.SEARCH_VOICE_STATE_CHANGED";

    public static final String FLASH_LIGHT_STATE_CHANGED = "dorrarix.hdwidgets.FLASH_LIGHT_STATE_CHANGED";
    public static final String WIFI_SETTING_STATE_CHANGED = "dorrarix.hdwidgets.WIFI_SETTING_STATE_CHANGED";
    public static final String APP_SETTING_STATE_CHANGED = "dorrarix.hdwidgets.APP_SETTING_STATE_CHANGED";
    public static final String SETTING_STATE_CHANGED = "dorrarix.hdwidgets.SETTING_STATE_CHANGED";
    public static final String NFC_STATE_CHANGED = "dorrarix.hdwidgets.NFC_STATE_CHANGED";
    public static final String BLANK_STATE_CHANGED = "dorrarix.hdwidgets.BLANK_STATE_CHANGED";


    //WiFi Hotspot states
    public static final int WIFI_AP_STATE_DISABLING = 0;
    /**
     * Hotspot state codes as compared in getWifiHotspotState, after any offset of 10 is removed;
     * with DISABLING above they run from 0 to 4.
     */
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;


    /**
     * Settings.Secure key that toggle3G writes to choose the preferred radio mode.
     */
    final static String PREFERRED_NETWORK_MODE = "preferred_network_mode";
    /**
     * Master list of the 36 switches offered for selection. SOFT_LOCK and NFC have ids and actions
     * but no entry here, so getSwitchModel, getToggleIntent and getStateChangeIntent return null
     * for them. getSwitches replaces this array with a copy sorted by title on its first call.
     */
    private static SwitchModel[] SWITCHES = {new SwitchModel(_3G, TOGGLE_3G, _3G_STATE_CHANGED),
            new SwitchModel(_4G, TOGGLE_4G, _4G_STATE_CHANGED),
            new SwitchModel(AUTOBRIGHTNESS, TOGGLE_AUTO_BRIGHTNESS, AUTOBRIGHTNESS_STATE_CHANGED),
            new SwitchModel(AUTOSYNC, TOGGLE_AUTOSYNC, AUTOSYNC_STATE_CHANGED),
            new SwitchModel(BATTERY, TOGGLE_BATTERY, BATTERY_STATE_CHANGED),
            new SwitchModel(BLUETOOTH, TOGGLE_BLUETOOTH, BLUETOOTH_STATE_CHANGED),
            new SwitchModel(BRIGHTNESS, CHANGE_BRIGHTNESS, BRIGHTNESS_STATE_CHANGED),
            new SwitchModel(CALENDAR, TOGGLE_CALENDAR, CALENDAR_STATE_CHANGED),
            new SwitchModel(CAR_MODE, TOGGLE_CAR_MODE, CAR_MODE_STATE_CHANGED),
            new SwitchModel(CLOCK, TOGGLE_CLOCK, CLOCK_STATE_CHANGED),
            new SwitchModel(MOBILE_DATA, TOGGLE_MOBILE_DATA, MOBILE_DATA_STATE_CHANGED),
            new SwitchModel(DESK_MODE, TOGGLE_DESK_MODE, DESK_MODE_STATE_CHANGED),
            new SwitchModel(TIMEOUT, TOGGLE_TIMEOUT, TIMEOUT_STATE_CHANGED),
            new SwitchModel(AIRPLANE_MODE, TOGGLE_AIRPLANE_MODE, AIRPLANE_MODE_STATE_CHANGED),
            new SwitchModel(SYNC, TOGGLE_SYNC, SYNC_STATE_CHANGED),
            new SwitchModel(GPS, TOGGLE_GPS, GPS_STATE_CHANGED),
            new SwitchModel(NIGHT_BRIGHTNESS, TOGGLE_NIGHT_BRIGHTNESS, NIGHT_BRIGHTNESS_STATE_CHANGED),
            new SwitchModel(NIGHT_MODE, TOGGLE_NIGHT_MODE, NIGHT_MODE_STATE_CHANGED),
            new SwitchModel(REFRESH_LIBRARY, TOGGLE_REFRESH_LIBRARY, REFRESH_LIBRARY_STATE_CHANGED),
            new SwitchModel(RINGER, TOGGLE_RINGER, RINGER_STATE_CHANGED),
            new SwitchModel(SCREEN_TIMEOUT, TOGGLE_SCREEN_TIMEOUT, SCREEN_TIMEOUT_STATE_CHANGED),
            new SwitchModel(SCREEN_TIMEOUT_MAX, TOGGLE_SCREEN_TIMEOUT_MAX, SCREEN_TIMEOUT_MAX_STATE_CHANGED),
            new SwitchModel(SEARCH, TOGGLE_SEARCH, SEARCH_STATE_CHANGED),
            new SwitchModel(SILENT, TOGGLE_SILENT, SILENT_STATE_CHANGED),
            new SwitchModel(TILT_LOCK, TOGGLE_TILT_LOCK, TILT_LOCK_STATE_CHANGED),
            new SwitchModel(USB_TETHERING, TOGGLE_USB_TETHERING, USB_TETHERING_STATE_CHANGED),
            new SwitchModel(VIBRATE, TOGGLE_VIBRATE, VIBRATE_STATE_CHANGED),
            new SwitchModel(SEARCH_VOICE, TOGGLE_SEARCH_VOICE, SEARCH_VOICE_STATE_CHANGED),
            new SwitchModel(WEATHER, TOGGLE_WEATHER, WEATHER_STATE_CHANGED),
            new SwitchModel(WIFI, TOGGLE_WIFI, WIFI_STATE_CHANGED),
            new SwitchModel(WIFI_HOTSPOT, TOGGLE_WIFI_HOTSPOT, WIFI_HOTSPOT_STATE_CHANGED),
            new SwitchModel(FLASH_LIGHT, TOGGLE_FLASH_LIGHT, FLASH_LIGHT_STATE_CHANGED),
            new SwitchModel(WIFI_SETTING, TOGGLE_WIFI_SETTING, WIFI_SETTING_STATE_CHANGED),
            new SwitchModel(APP_SETTING, TOGGLE_APP_SETTING, APP_SETTING_STATE_CHANGED),
            new SwitchModel(SETTING, TOGGLE_SETTING, SETTING_STATE_CHANGED),
            new SwitchModel(BLANK, TOGGLE_BLANK, BLANK_STATE_CHANGED)
                    };
    /**
     * Public so that other code can reset it; when it is false, the next getSwitches call re-sorts
     * using the titles of the Context it is given.
     */
    public static boolean $isSwitchesSorted = false;


    /**
     * Sorts once by inserting each switch into a TreeMap keyed by its localized title, then
     * reading the values back in key order. The order follows String.compareTo, so it is
     * case-sensitive and not locale collation. If two switches had equal titles, the later one
     * would replace the earlier one and the array would shrink.
     */
    public static SwitchModel[] getSwitches(Context ctx) {
        if (!$isSwitchesSorted) {
            // The titles come from the Context passed on the first call, so the order fixed here
            // keeps that language until $isSwitchesSorted is reset.
            TreeMap<String, SwitchModel> switchesByTitle = new TreeMap<String, SwitchModel>();
            for (SwitchModel switchModel : SWITCHES) {
                switchesByTitle.put(getTitle(ctx, switchModel.id), switchModel);
            }
            SWITCHES = switchesByTitle.values().toArray(new SwitchModel[switchesByTitle.size()]);
            $isSwitchesSorted = true;
        }
        return SWITCHES;
    }

    /**
     * Lazy lookup caches, filled on their first use and kept for the life of the process.
     */
    private static Map<String, SwitchModel> switchMap = new HashMap<String, SwitchModel>();
    private static Map<String, SwitchRowModel> presetMap = new HashMap<String, SwitchRowModel>();

    /**
     * The first call fills switchMap from getSwitches, so it also triggers the title sort. An
     * unknown id returns null.
     */
    public static SwitchModel getSwitchModel(Context ctx, String switchId) {
        if (switchMap.size() == 0) {
            SwitchModel[] switches = SwitchManager.getSwitches(ctx);
            for (SwitchModel s : switches) {
                switchMap.put(s.id, s);
            }
        }
        return switchMap.get(switchId);
    }

    /**
     * Fills presetMap from PRESETS on the first call; an unknown preset id returns null.
     */
    public static SwitchRowModel getPreset(String switchesRowPreset) {
        if (presetMap.size() == 0) {
            for (SwitchRowModel s : PRESETS) {
                presetMap.put(s.id, s);
            }
        }
        return presetMap.get(switchesRowPreset);

    }

    /**
     * Ids come out in the title order of getSwitches, which suits a list shown to the user.
     */
    public static String[] getSwitchOptionIds(Context ctx) {
        SwitchModel[] s = SwitchManager.getSwitches(ctx);
        String[] optionIds = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            optionIds[i] = s[i].id;
        }
        return optionIds;
    }

    /**
     * Ids come out in PRESETS order, which is unsorted.
     */
    public static String[] getPresetIds() {
        String[] optionIds = new String[PRESETS.length];
        for (int i = 0; i < PRESETS.length; i++) {
            optionIds[i] = PRESETS[i].id;
        }
        return optionIds;
    }

    /**
     * Returns null for an id without a SwitchModel, for example SOFT_LOCK or NFC.
     */
    public static String getToggleIntent(Context ctx, String id) {
        SwitchModel s = getSwitchModel(ctx, id);
        return s != null ? s.toggleIntent : null;
    }

    /**
     * Returns null in the same cases as getToggleIntent.
     */
    public static String getStateChangeIntent(Context ctx, String id) {
        SwitchModel s = getSwitchModel(ctx, id);
        return s != null ? s.stateIntent : null;
    }

    /**
     * Android resource names must be valid Java identifiers and cannot start with a digit, so "3g"
     * becomes "_3g" before the lookup. Other ids are used unchanged, for example "wifi".
     */
    public static String getTitle(Context ctx, String id) {
        if (_4G.equals(id) || _3G.equals(id)) {
            id = "_" + id;
        }
        return (Util.getStringResourceString(ctx, ctx.getPackageName(), id));
    }

    /**
     * Uses the same prefix rule as getTitle, then appends "_switch_summary": "4g" looks up
     * "_4g_switch_summary" and "gps" looks up "gps_switch_summary".
     */
    public static String getDescription(Context ctx, String id) {
        if (_4G.equals(id) || _3G.equals(id)) {
            id = "_" + id;
        }
        id = id + "_switch_summary";
        return (Util.getStringResourceString(ctx, ctx.getPackageName(), id));
    }

    /**
     * Each preset holds its id, the string resource for its name, and five switch ids in display
     * order.
     */
    public static final SwitchRowModel PRESET_DEFAULT = new SwitchRowModel("default", R.string.switch_preset_default,
            new String[]{AIRPLANE_MODE, BLUETOOTH, WIFI, AUTOBRIGHTNESS, TILT_LOCK});
    public static final SwitchRowModel PRESET_4G_PHONE = new SwitchRowModel("4g_phone", R.string.switch_preset_4g_phone,
            new String[]{_4G, RINGER, BLUETOOTH, BRIGHTNESS, TILT_LOCK});
    public static final SwitchRowModel PRESET_3G_PHONE = new SwitchRowModel("3g_phone", R.string.switch_preset_3g_phone,
            new String[]{_3G, RINGER, BLUETOOTH, BRIGHTNESS, TILT_LOCK});
    public static final SwitchRowModel PRESET_TABLET = new SwitchRowModel("tablet", R.string.switch_preset_tablet,
            new String[]{BRIGHTNESS, AUTOSYNC, TILT_LOCK, WIFI, BATTERY});
    public static final SwitchRowModel PRESET_TRAVEL_PHONE = new SwitchRowModel("traveller", R.string.switch_preset_travel_phone,
            new String[]{AIRPLANE_MODE, WIFI, WIFI_HOTSPOT, USB_TETHERING, BLUETOOTH});
    public static final SwitchRowModel PRESET_TRAVEL_TABLET = new SwitchRowModel("traveller-tablet", R.string.switch_preset_travel_tablet,
            new String[]{AIRPLANE_MODE, WIFI, BRIGHTNESS, AUTOSYNC, TILT_LOCK});
    public static final SwitchRowModel PRESET_MEDIA = new SwitchRowModel("media", R.string.switch_preset_media,
            new String[]{TILT_LOCK, BRIGHTNESS, AIRPLANE_MODE, WIFI, BATTERY});
    public static final SwitchRowModel PRESET_COMMUNICATION = new SwitchRowModel("communication", R.string.switch_preset_communication,
            new String[]{BLUETOOTH, RINGER, AIRPLANE_MODE, MOBILE_DATA, BATTERY});
    public static final SwitchRowModel PRESET_POWERSAVER = new SwitchRowModel("powersaver", R.string.switch_preset_powersaver,
            new String[]{GPS, MOBILE_DATA, WIFI, BRIGHTNESS, AUTOSYNC});
    public static final SwitchRowModel PRESET_MODES = new SwitchRowModel("modes", R.string.switch_preset_modes,
            new String[]{BATTERY, BRIGHTNESS, CAR_MODE, NIGHT_MODE, DESK_MODE});
    public static final SwitchRowModel PRESET_DEV = new SwitchRowModel("dev", R.string.switch_preset_dev,
            new String[]{NIGHT_BRIGHTNESS, WIFI, WEATHER, TILT_LOCK, SCREEN_TIMEOUT_MAX});

    public static final SwitchRowModel PRESET_PHONE_LOCKSCREEN = new SwitchRowModel("phone_lockscreen", R.string.switch_preset_phone_lockscreen,
            new String[]{FLASH_LIGHT, BRIGHTNESS, TIMEOUT, SCREEN_TIMEOUT, SEARCH_VOICE});
    public static final SwitchRowModel PRESET_TABLET_LOCKSCREEN = new SwitchRowModel("tablet_lockscreen", R.string.switch_preset_tablet_lockscreen,
            new String[]{NIGHT_BRIGHTNESS, BRIGHTNESS, WIFI, SCREEN_TIMEOUT, TILT_LOCK});

    /**
     * getPreset and getPresetIds see only the presets listed here, so a new preset must be added
     * to this array as well as declared.
     */
    public static final SwitchRowModel[] PRESETS = {PRESET_DEFAULT,
            PRESET_TABLET,
            PRESET_PHONE_LOCKSCREEN,
            PRESET_TABLET_LOCKSCREEN,
            PRESET_TRAVEL_TABLET,
            PRESET_4G_PHONE,
            PRESET_3G_PHONE,
            PRESET_TRAVEL_PHONE,
            PRESET_MEDIA,
            PRESET_COMMUNICATION,
            PRESET_POWERSAVER,
            PRESET_MODES,
            PRESET_DEV};

    /**
     * Cached switch states. Null means not read yet; the Boolean ones hold on or off, and the
     * Integer ones hold the 1/-1/0/-2 codes. Each cached reader fills its field when the field is
     * null or calculateFresh is true.
     */
    public static Boolean $airplaneModeOn = null;
    public static Integer $wifiState = null;
    public static Integer $bluetootState = null;
    public static Boolean $tiltLockOn = null;
    public static Boolean $autoBrightnessOn = null;
    public static Boolean $ringerOn = null;
    public static Boolean $silentOn = null;
    public static Boolean $vibrateOn = null;
    public static Boolean $gpsOn = null;
    public static Integer $mobileDataOn = null;
    public static Boolean $autosyncOn = null;
    public static Boolean $is3GOn = null;
    public static Boolean $is4GOn = null;
    public static Boolean $brightnessOn = null;
    public static Integer $wifiHotspotState = null;
    public static Boolean $usbTetheringOn = null;
    public static Integer $batteryCharge = null;
    public static Boolean $softLockOn = null;
    /**
     * Unlike the caches, this is the live do-not-disturb flag. It starts false, and only
     * setTimeout and restartTimeout change it, so getSwitchState can unbox it before any timeout
     * was started.
     */
    public static Boolean $timeOutOn = false;
    public static Boolean $carModeOn = null;
    public static Boolean $nightModeOn = null;
    public static Boolean $deskModeOn = null;
    public static Boolean $nightBrightnessOn = null;
    public static Integer $screenTimeout = null;
    public static Boolean $screenTimeoutMaxOn = null;
    public static Boolean $refreshLibraryOn = null;
    public static Boolean $clockOn = null;
    public static Boolean $calenderOn = null;
    public static Boolean $weatherOn = null;
    public static Boolean $syncOn = null;
    public static Boolean $searchOn = null;
    public static Boolean $flashLightOn = null;

    /**
     * Radio types are grouped for getCurrentNetworkType; a type in none of the three lists falls
     * through to the WiMAX check.
     */
    final static List<Integer> _2G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_IDEN);
    final static List<Integer> _3G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B);
    final static List<Integer> _4G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_LTE);


    /**
     * Remembers whether Wi-Fi was on when the hotspot was turned on, so that turning the hotspot
     * off turns Wi-Fi back on. It lives only in memory.
     */
    static boolean wasWifiON = false;
    /**
     * Wall-clock time in milliseconds at which the timeout ends, or 0 when none is set; saved
     * under "end" in the "dnd" prefs.
     */
    private static long timeoutEndMillisecs = 0;
    /**
     * Ringer silent and vibrate states captured by toggleTimeout before silencing, so that ending
     * the timeout can restore them.
     */
    private static boolean timeoutSilentOn = false;
    private static boolean timeoutVibratOn = false;
    /**
     * Screen-off timeout cycle in milliseconds (30 s, 1 min, 5 min, 10 min). The last entry counts
     * as the maximum for the max switch.
     */
    public static int[] SREEN_TIMEOUT_VALUES = new int[]{30000, 60000, 300000, 600000};

    // Returns 1 for on, -1 for off, 0 for pending and -2 for unknown
    public static int getSwitchState(Context ctx, String switchId, boolean calculateFresh) {
        // Each branch asks the matching reader and passes calculateFresh on, so a false value
        // reuses the cached fields. The -2 default stays for BLANK and for any id no branch names.
        int state = -2;
        L.d("Switch:" + switchId + " Refresh:" + calculateFresh);
        if (switchId.equals(AIRPLANE_MODE)) {
            if (isAirplaneModeOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(SOFT_LOCK)) {
            // SOFT_LOCK, BATTERY and SCREEN_TIMEOUT report on unconditionally, because they have
            // no off state to read.
            state = 1;
        } else if (switchId.equals(AUTOBRIGHTNESS)) {
            if (isAutoBrigthnessOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(BLUETOOTH)) {
            state = getBluetoothState(ctx, calculateFresh);
        } else if (switchId.equals(TILT_LOCK)) {
            if (isTiltLockOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(WIFI)) {
            state = getWifiState(ctx, calculateFresh);
        } else if (switchId.equals(RINGER)) {
            // On only when vibration is on and the ringer mode is not normal. Ringer mode VIBRATE
            // gives isVibrateOn true and isRingerOn false, so the result is 1. Normal mode with
            // the vibrate setting on gives -1.
            if (isVibrateOn(ctx, calculateFresh) && !isRingerOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(SILENT)) {
            if (isSilentOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(VIBRATE)) {
            if (isVibrateOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(GPS)) {
            // GPS is read directly each time, ignoring both calculateFresh and the $gpsOn cache.
            if (isGPSOn(ctx)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(MOBILE_DATA)) {
            // Mobile data already uses the shared codes, so 0 (connecting) and -2 pass through
            // unchanged.
            state = isMobileDataOn(ctx, calculateFresh);
        } else if (switchId.equals(AUTOSYNC)) {
            if (isAutoSyncOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(_3G)) {
            if (SwitchManager.is3GOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(_4G)) {
            // Being on a 4G network is not enough; is4GOn also requires mobile data to read as 1.
            if (SwitchManager.is4GOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(BRIGHTNESS)) {
            if (isBrightnessOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(WIFI_HOTSPOT)) {
            state = SwitchManager.getWifiHotspotState(ctx, calculateFresh);
        } else if (switchId.equals(USB_TETHERING)) {
            if (isUSBTetheringOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(CAR_MODE)) {
            if (isCarModeOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(NIGHT_MODE)) {
            if (isNightModeOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(DESK_MODE)) {
            if (isDeskModeOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(BATTERY)) {
            state = 1;
        } else if (switchId.equals(SOFT_LOCK)) {
            state = 1;
        } else if (switchId.equals(TIMEOUT)) {
            // Reads the live flag, so the result does not depend on calculateFresh.
            if ($timeOutOn) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(NIGHT_BRIGHTNESS)) {
            if (isNightBrightnessOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(SCREEN_TIMEOUT)) {
            state = 1;
        } else if (switchId.equals(SCREEN_TIMEOUT_MAX)) {
            if (isScreenOffTimeoutMax(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(REFRESH_LIBRARY)) {
            // Set only by setRefreshLibrary; while it is still null the switch reads off.
            if (Boolean.TRUE.equals($refreshLibraryOn)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(CLOCK)) {
            //TODO Figure out how to know if a clock app is activated or not
            state = -1;
        } else if (switchId.equals(CALENDAR)) {
            //TODO Figure out how to know if a calendar app is activated or not
            state = -1;
        } else if (switchId.equals(WEATHER)) {
            //TODO Figure out how to know if a weather app is activated or not
            state = -1;
        } else if (switchId.equals(SYNC)) {
            if (isSyncOn(ctx, calculateFresh)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(SEARCH)) {
            //TODO Figure out how to know if an Activity is open or not
            state = -1;
        } else if (switchId.equals(SEARCH_VOICE)) {
            //TODO Figure out how to know if an Activity is open or not
            state = -1;
        } else if (switchId.equals(FLASH_LIGHT)) {
            // Reads the flashlight object directly, not the cached geFlashLightState, and reads
            // off until toggleFlashLight has created it.
            if (getFlashLightState(ctx)) {
                state = 1;
            } else {
                state = -1;
            }
        } else if (switchId.equals(WIFI_SETTING)) {
            // The Wi-Fi settings shortcut shows the Wi-Fi radio state.
            state = getWifiState(ctx, calculateFresh);
        } else if (switchId.equals(APP_SETTING)) {
            //TODO Figure out how to know if an Activity is open or not
            state = -1;
        } else if (switchId.equals(SETTING)) {
            //TODO Figure out how to know if an Activity is open or not
            state = -1;
        } else if (switchId.equals(NFC)) {
            //TODO Figure out the current status of NFC
            state = -1;
        } else if (switchId.equals(BLANK)) {
            //TODO Figure out how to know if blank switch is On or off
        }
        return state;
    }

    /**
     * Refreshes from the uncached getBluetoothState(ctx) when asked or when nothing is cached.
     */
    public static Integer getBluetoothState(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $bluetootState == null) {
            $bluetootState = SwitchManager.getBluetoothState(ctx);
        }
        return $bluetootState;
    }

    /**
     * Acts only when the adapter is fully on or fully off. With no adapter, or while it is turning
     * on or off, nothing changes and true is returned. The returned value is the requested state,
     * not a confirmed one.
     */
    public static boolean toggleBluetooth(Context ctx) {
        boolean isBluetoothOn = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                bluetoothAdapter.disable();
                isBluetoothOn = false;
                Util.announceIntent(ctx, BLUETOOTH_STATE_CHANGED, 500);
            } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                bluetoothAdapter.enable();
                isBluetoothOn = true;
                Util.announceIntent(ctx, BLUETOOTH_STATE_CHANGED, 500);
            }
        }
        return isBluetoothOn;
    }

    /**
     * Maps the adapter state to the shared codes: on 1, off -1, turning on or off 0, and -2
     * without an adapter or for any other state.
     */
    public static int getBluetoothState(Context ctx) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            int state = bluetoothAdapter.getState();
            L.d("bluetooth state = " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                return 1;
            } else if (state == BluetoothAdapter.STATE_OFF) {
                return -1;
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_TURNING_ON) {
                return 0;
            }
        }
        return -2;
    }

    /**
     * Unlike getBluetoothState, this counts STATE_TURNING_ON as on and reports true when the
     * device has no adapter.
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothOn = true;
        if (bluetoothAdapter != null) {
            final int state = bluetoothAdapter.getState();
            L.d("bluetooth state = " + state);
            isBluetoothOn = state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
        }
        return isBluetoothOn;
    }

    /**
     * Refreshes from getWifiState(ctx) when asked or when nothing is cached.
     */
    public static int getWifiState(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $wifiState == null) {
            $wifiState = getWifiState(ctx);
        }
        return $wifiState;
    }

    /**
     * Asks for the opposite of the current enabled state, announces the change, then returns
     * isWifiEnabled as read straight after the request. Without a WifiManager it does nothing and
     * returns true.
     */
    public static boolean toggleWifi(Context ctx) {
        boolean isWifiOn = true;
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(!isWifiEnabled);
            Util.announceIntent(ctx, WIFI_STATE_CHANGED);
            isWifiOn = wifiManager.isWifiEnabled();
        }
        return isWifiOn;
    }

    /**
     * Reports false when no WifiManager is available; toggleWifiHotspot uses it to decide whether
     * Wi-Fi must be restored later.
     */
    public static boolean isWifiOn(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiOn = false;
        if (wifiManager != null) {
            L.d("wifi enabled: " + wifiManager.isWifiEnabled());
            isWifiOn = wifiManager.isWifiEnabled();
        }
        return isWifiOn;
    }

    /**
     * Car mode counts as on when the current UI mode type is CAR. The cache is updated only on a
     * fresh read or while it is null.
     */
    public static boolean isCarModeOn(Context ctx, boolean calculateFresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (calculateFresh || $carModeOn == null) {
            if (Configuration.UI_MODE_TYPE_CAR == uiModeManager.getCurrentModeType()) {
                $carModeOn = true;
            } else {
                $carModeOn = false;
            }
        }
        return $carModeOn;
    }

    /**
     * Reads the mode fresh before choosing the direction, so a stale cache cannot make it toggle
     * the wrong way. Nothing is announced here.
     */
    public static void toggleCarMode(final Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (isCarModeOn(ctx, true)) {
            uiModeManager.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
        } else {
            uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        }
    }

    /**
     * Only MODE_NIGHT_YES reads as on; MODE_NIGHT_AUTO and any other value keep the false assigned
     * first.
     */
    public static boolean isNightModeOn(Context ctx, boolean calculateFresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (calculateFresh || $nightModeOn == null) {
            $nightModeOn = false;
            int curentNightMode = uiModeManager.getNightMode();
            if (UiModeManager.MODE_NIGHT_NO == curentNightMode) {
                $nightModeOn = false;
            } else if (UiModeManager.MODE_NIGHT_YES == curentNightMode) {
                $nightModeOn = true;
            }
        }
        return $nightModeOn;
    }

    /**
     * YES goes to NO, and every other mode, including AUTO, goes to YES.
     */
    public static void toggleNightMode(final Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (isNightModeOn(ctx, true)) {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        } else {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
        }
    }

    /**
     * Desk mode counts as on when the current UI mode type is DESK.
     */
    public static boolean isDeskModeOn(Context ctx, boolean calculateFresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (calculateFresh || $deskModeOn == null) {
            if (Configuration.UI_MODE_TYPE_DESK == uiModeManager.getCurrentModeType()) {
                $deskModeOn = true;
            } else {
                $deskModeOn = false;
            }
        }
        return $deskModeOn;
    }

    /**
     * Does not switch the mode itself; it launches the desk-dock home activity.
     * FLAG_ACTIVITY_NEW_TASK is required because the Context may be a service or widget provider
     * rather than an Activity.
     */
    public static void toggleDeskMode(Context ctx) {
        //TODO Check if a Dock application is running. If not then inform the user that he has to run a dock application first
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DESK_DOCK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * WIFI_STATE_UNKNOWN is grouped with enabling and disabling as pending (0); -2 is left only
     * when there is no WifiManager or the state matches nothing.
     */
    public static int getWifiState(Context ctx) {
        int onOffState = -2;
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            L.d("wifi state = " + wifiState);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                return 1;
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                return -1;
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_ENABLING
                    || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                return 0;
            }
        }
        return onOffState;
    }

    /**
     * Refreshes from isTiltLockOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isTiltLockOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $tiltLockOn == null) {
            $tiltLockOn = SwitchManager.isTiltLockOn(ctx);
        }
        return $tiltLockOn;
    }

    /**
     * Writes ACCELEROMETER_ROTATION as 1 when the screen is currently locked (setting 0) and 0
     * otherwise. The returned value is the lock state before the change, which equals whether
     * rotation is now on. $tiltLockOn is not updated here, so listeners of the announcement should
     * read fresh.
     */
    public static boolean toggleTiltLock(Context ctx) {
        boolean isAutoRotationOn = isTiltLockOn(ctx);
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotationOn ? 1 : 0);
        Util.announceIntent(ctx, TILT_LOCK_STATE_CHANGED);
        return isAutoRotationOn;
    }

    /**
     * Locked means auto-rotation is off, that is, a setting of 0. If the setting is missing, the
     * default of 1 stays, so it reads unlocked.
     */
    public static boolean isTiltLockOn(Context ctx) {
        int accelerometer_rotation = 1;
        try {
            accelerometer_rotation = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        return accelerometer_rotation == 0 ? true : false;
    }

    /**
     * Refreshes from isAirplaneModeOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isAirplaneModeOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $airplaneModeOn == null) {
            $airplaneModeOn = SwitchManager.isAirplaneModeOn(ctx);
        }
        return $airplaneModeOn;
    }

    /**
     * @param ctx The context
     * @return true if AirplaneMode is on else false
     */
    public static boolean toggleAirplaneMode(Context ctx) {
        String airplane_mode_on = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.AIRPLANE_MODE_ON : Settings.System.AIRPLANE_MODE_ON;
        // A missing setting reads as 0, that is, airplane mode off, so the first toggle turns it
        // on.
        boolean isAirplaneModeOn = Settings.System.getInt(ctx.getContentResolver(),
                airplane_mode_on, 0) == 1;
        // Writes the inverse value, 1 when it was off and 0 when it was on.
        Settings.System.putInt(ctx.getContentResolver(), airplane_mode_on, (isAirplaneModeOn ? 0 : 1));

        // The system broadcast carries the new state in the "state" extra, so its receivers see
        // the value just written.
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", !isAirplaneModeOn);
        ctx.sendBroadcast(intent);
        Util.announceIntent(ctx, AIRPLANE_MODE_STATE_CHANGED);
        // Wi-Fi and Bluetooth are also told to re-read, since their radios follow airplane mode.
        Util.announceIntent(ctx, WIFI_STATE_CHANGED);
        Util.announceIntent(ctx, BLUETOOTH_STATE_CHANGED);

        return !isAirplaneModeOn;
    }

    /**
     * Any non-zero value counts as on; a missing setting reads 0 and so off.
     */
    public static boolean isAirplaneModeOn(Context ctx) {
        String airplane_mode_on = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.AIRPLANE_MODE_ON : Settings.System.AIRPLANE_MODE_ON;
        return Settings.System.getInt(ctx.getContentResolver(),
                airplane_mode_on, 0) != 0;
    }

    /**
     * Refreshes from isAutoBrigthnessOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isAutoBrigthnessOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $autoBrightnessOn == null) {
            $autoBrightnessOn = SwitchManager.isAutoBrigthnessOn(ctx);
        }
        return $autoBrightnessOn;
    }

    /**
     * The default of -1 matches no brightness mode, so a missing setting reads as off.
     */
    public static boolean isAutoBrigthnessOn(Context ctx) {
        return Settings.System.getInt(
                ctx.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Clicking opens AutoBrightActivity instead of broadcasting a toggle action. Request code 0
     * with the same explicit intent means that repeated calls reuse one equal PendingIntent.
     */
    public static void setToggleAutoBrightnessOnClick(Context ctx, RemoteViews views, int buttonId) {
        Intent activityIntent = new Intent(ctx, AutoBrightActivity.class);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0 /* no requestCode */, activityIntent, 0 /* no flags */);
        views.setOnClickPendingIntent(buttonId, pi);
    }

    /**
     * Refreshes from isRingerOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isRingerOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $ringerOn == null) {
            $ringerOn = isRingerOn(ctx);
        }
        return $ringerOn;
    }

    /**
     * Only RINGER_MODE_NORMAL counts as on; vibrate and silent modes both read off.
     */
    protected static boolean isRingerOn(Context ctx) {
        AudioManager audioManager =
                (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Flips between normal and vibrate mode and sets the ringer vibrate setting to match: on with
     * vibrate mode, off with normal. Nothing is announced, so callers use
     * announceRingerSilentVibrateChangeIntent.
     */
    public static void toggleRinger(Context ctx) {
        AudioManager audioManager =
                (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (isRingerOn(ctx)) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        }
    }

    /**
     * Refreshes from isSilentOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isSilentOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $silentOn == null) {
            $silentOn = isSilentOn(ctx);
        }
        return $silentOn;
    }

    /**
     * Any mode other than normal counts as silent, so vibrate mode also reads as silent here.
     */
    protected static boolean isSilentOn(Context ctx) {
        AudioManager audioManager =
                (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * From normal it goes to vibrate mode if vibration is on, otherwise to full silence. From
     * vibrate or silent mode it returns to normal. Nothing is announced here.
     */
    public static void toggleSilent(Context ctx) {
        AudioManager audioManager =
                (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (isVibrateOn(ctx)) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Refreshes from isVibrateOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isVibrateOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $vibrateOn == null) {
            $vibrateOn = isVibrateOn(ctx);
        }
        return $vibrateOn;
    }

    /**
     * Either the ringer vibrate setting or ringer mode VIBRATE is enough to count as on.
     */
    protected static boolean isVibrateOn(Context ctx) {
        AudioManager audioManager =
                (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int vibrate_state = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        return vibrate_state == AudioManager.VIBRATE_SETTING_ON || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Flips the ringer vibrate setting. When the ringer is not in normal mode, it also moves the
     * mode between SILENT and VIBRATE to match; in normal mode only the setting changes. Ringer,
     * silent and vibrate all read the same ringer mode, so all three are announced.
     */
    public static void toggleVibrate(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (isVibrateOn(ctx)) {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
            if (isSilentOn(ctx)) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            if (isSilentOn(ctx)) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        }
        announceRingerSilentVibrateChangeIntent(ctx);
    }

    public static void announceRingerSilentVibrateChangeIntent(Context ctx) {
        Util.announceIntent(ctx, RINGER_STATE_CHANGED);
        Util.announceIntent(ctx, SILENT_STATE_CHANGED);
        Util.announceIntent(ctx, VIBRATE_STATE_CHANGED);
    }

    /**
     * Refreshes from isGPSOn(ctx) when asked or when nothing is cached; getSwitchState calls the
     * uncached form instead.
     */
    public static boolean isGPSOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $gpsOn == null) {
            $gpsOn = isGPSOn(ctx);
        }
        return $gpsOn;
    }

    /**
     * Reports whether the GPS location provider is enabled.
     */
    protected static boolean isGPSOn(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Refreshes from isMobileDataON(ctx) when asked or when nothing is cached.
     */
    public static int isMobileDataOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $mobileDataOn == null) {
            $mobileDataOn = SwitchManager.isMobileDataON(ctx);
        }
        return $mobileDataOn;
    }

    /**
     * Maps the data connection state: connected or suspended 1, connecting 0, disconnected -1, and
     * anything else -2.
     */
    protected static int isMobileDataON(Context ctx) {
        int mobileDataOn = -2;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getDataState();
        if (state == TelephonyManager.DATA_CONNECTED || state == TelephonyManager.DATA_SUSPENDED) {
            mobileDataOn = 1;
        } else if (state == TelephonyManager.DATA_CONNECTING) {
            mobileDataOn = 0;
        } else if (state == TelephonyManager.DATA_DISCONNECTED) {
            mobileDataOn = -1;
        }
        // Data may be enabled while no connection is up
        if (mobileDataOn == -1) {
            // Only the disconnected case falls back to the enabled flag; 0 and -2 are kept as they
            // are.
            if (getMobileDataStatusUsingReflection(ctx)) {
                mobileDataOn = 1;
            }
        }
        return mobileDataOn;
    }

    @SuppressWarnings("unchecked")
    private static boolean getMobileDataStatusUsingReflection(Context ctx) {
        boolean mobileDataStatus = false;
        ConnectivityManager dataManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method dataMtd;
        try {
            Class dataManagerClass = Class.forName(dataManager.getClass().getName());
            // Get the method
            dataMtd = dataManagerClass.getDeclaredMethod("getMobileDataEnabled");
            // Make the method callable
            dataMtd.setAccessible(true);
            // Invoke the method
            mobileDataStatus = (Boolean) dataMtd.invoke(dataManager);
            L.d("Reflection - Mobile data enabled: " + mobileDataStatus);
        } catch (Exception e) {
            L.d(e.getMessage());
        }
        return mobileDataStatus;
    }

    /**
     * The target is the opposite of "on" (1), so a pending (0) or unknown (-2) state leads to an
     * enable request. It returns false only when the reflective call throws, and it announces the
     * change with a delay argument either way.
     */
    public static boolean toggleMobileData(Context ctx) {
        boolean isSuccess = true;
        ConnectivityManager dataManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method dataMtd;
        try {
            boolean enabled = !(isMobileDataON(ctx) == 1);
            Class dataManagerClass = Class.forName(dataManager.getClass().getName());
            dataMtd = dataManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            dataMtd.setAccessible(true);
            dataMtd.invoke(dataManager, enabled);
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        Util.announceIntent(ctx, MOBILE_DATA_STATE_CHANGED, 1000);
        return isSuccess;
    }

    /**
     * Refreshes from isAutoSyncOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isAutoSyncOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $autosyncOn == null) {
            $autosyncOn = isAutoSyncOn(ctx);
        }
        return $autosyncOn;
    }

    /**
     * Reads the global automatic-sync flag; the Context is not used.
     */
    protected static boolean isAutoSyncOn(Context ctx) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Flips the global automatic-sync flag and announces it; $autosyncOn is left for the next
     * fresh read.
     */
    public static void toggleAutoSync(Context ctx) {
        if (isAutoSyncOn(ctx)) {
            ContentResolver.setMasterSyncAutomatically(false);
        } else {
            ContentResolver.setMasterSyncAutomatically(true);
        }
        Util.announceIntent(ctx, AUTOSYNC_STATE_CHANGED);
    }

    /**
     * On only when the radio type falls in the 3G bucket; a null bucket compares unequal, so it
     * reads off.
     */
    public static boolean is3GOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $is3GOn == null) {
            $is3GOn = NetworkType._3G.equals(SwitchManager.getCurrentNetworkType(ctx));
        }
        return $is3GOn;
    }

    /**
     * Needs both the 4G bucket and mobile data reading 1. An LTE radio with data disconnected and
     * the enabled flag off reads off; with data connected it reads on.
     */
    public static boolean is4GOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $is4GOn == null) {
            boolean network4GOn = false;
            final boolean isNot4GNetwork = !(NetworkType._4G.equals(SwitchManager.getCurrentNetworkType(ctx)));
            if (!isNot4GNetwork) {
                int networkOn = isMobileDataON(ctx);
                network4GOn = (networkOn == 1);
            }
            $is4GOn = network4GOn;
        }
        return $is4GOn;
    }

    /**
     * Sorts the radio type from TelephonyManager into the 2G, 3G or 4G lists. A type in none of
     * them counts as 4G only if a WiMAX network is available, and otherwise gives null.
     */
    protected static NetworkType getCurrentNetworkType(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkType networkType;

        int networkRadioType = telephonyManager.getNetworkType();
        if (_2G_Networks.contains(networkRadioType)) {
            networkType = NetworkType._2G;
        } else if (_3G_Networks.contains(networkRadioType)) {
            networkType = NetworkType._3G;
        } else if (_4G_Networks.contains(networkRadioType)) {
            networkType = NetworkType._4G;
        } else {
            NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            networkType = (wimaxInfo != null && wimaxInfo.isAvailable()) ? NetworkType._4G : null;
        }


        return networkType;
    }

    /**
     * The fresh read also refreshes $is3GOn before the preferred mode is written.
     */
    public static void toggle3G(Context ctx) {
        try {
            if (is3GOn(ctx, true)) {
                // Writes 1 (2G only) when the radio is on 3G and 0 (3G preferred) otherwise. Any
                // exception is swallowed, leaving the setting unchanged without notice. Nothing
                // is announced.
                android.provider.Settings.Secure.putInt(ctx.getContentResolver(),
                        PREFERRED_NETWORK_MODE,
                        1);
            } else {
                android.provider.Settings.Secure.putInt(ctx.getContentResolver(),
                        PREFERRED_NETWORK_MODE,
                        0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes from isBrightnessOn(ctx) when asked or when nothing is cached.
     */
    public static boolean isBrightnessOn(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $brightnessOn == null) {
            $brightnessOn = isBrightnessOn(ctx);
        }
        return $brightnessOn;
    }

    /**
     * The brightness switch is on when the brightness mode is manual, so it reads as the opposite
     * of auto-brightness. A missing setting makes both read off.
     */
    protected static boolean isBrightnessOn(Context ctx) {
        boolean brightnessOn = false;
        try {
            int brightnessMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightnessOn = brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        } catch (SettingNotFoundException e) {
            L.d("Error in getting brigntness settings value");
        }
        return brightnessOn;
    }

    /**
     * Refreshes from getWifiHotspotState(ctx) when nothing is cached or when asked.
     */
    public static int getWifiHotspotState(Context ctx, boolean calculateFresh) {
        if ($wifiHotspotState == null || calculateFresh) {
            $wifiHotspotState = getWifiHotspotState(ctx);
        }
        return $wifiHotspotState;
    }

    /**
     * Reads the hidden getWifiApState through reflection. Any failure reports -1 (off), not -2.
     * Raw values of 10 and above are shifted down: 13 becomes 3 (enabled), 11 becomes 1 (disabled)
     * and 10 becomes 0 (disabling).
     */
    public static int getWifiHotspotState(Context ctx) {
        int returnStatus = -1;
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifi);
            // Some platforms report the states offset by 10
            if (actualState >= 10) {
                actualState -= 10;
            }
            // After the offset is removed, enabling and disabling give 0, failed and disabled give
            // -1, and enabled gives 1. A raw 12 becomes 2 and so reads 0; any other value, such as
            // 5, reads -1.
            if (actualState == WIFI_AP_STATE_ENABLING || actualState == WIFI_AP_STATE_DISABLING) {
                returnStatus = 0;
            } else if (actualState == WIFI_AP_STATE_FAILED || actualState == WIFI_AP_STATE_DISABLED) {
                returnStatus = -1;
            } else if (actualState == WIFI_AP_STATE_ENABLED) {
                returnStatus = 1;
            } else {
                returnStatus = -1;
            }
        } catch (Exception e) {
            L.d("Exception in WifiHotSpot State Reading: " + e.getMessage());
        }
        return returnStatus;
    }

    /**
     * Reads the current access-point configuration and passes it back unchanged to
     * setWifiApEnabled, so the hotspot keeps its saved settings. Any failure is only logged, and
     * the state change is announced either way.
     */
    public static void toggleWifiHotspot(Context ctx) {
        L.d("Exception in toogleWifiHotspot Enter ");
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        Method wifiControlMethod;
        try {
            Method getConfig = wifi.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration wifiConfig = (WifiConfiguration) getConfig.invoke(wifi);

            wifiControlMethod = wifi.getClass().getDeclaredMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // Reads the hotspot state fresh; only a state of 1 (enabled) takes the turn-off
            // branch, so a pending hotspot is asked to turn on.
            if (getWifiHotspotState(ctx) == 1) {
                wifiControlMethod.invoke(wifi, wifiConfig, false);
                // Wi-Fi is turned back on only if it was on before the hotspot started, as
                // recorded in wasWifiON.
                if (wasWifiON) {
                    SwitchManager.toggleWifi(ctx);
                }
            } else {
                // Records whether Wi-Fi was on and turns it off before enabling the access point.
                wasWifiON = SwitchManager.isWifiOn(ctx);
                if (wasWifiON) {
                    SwitchManager.toggleWifi(ctx);
                }
                wifiControlMethod.invoke(wifi, wifiConfig, true);
            }
        } catch (Exception e) {
            L.d("Exception in toogleWifiHotspot : " + e.getMessage());
        }
        Util.announceIntent(ctx, WIFI_HOTSPOT_STATE_CHANGED);
        L.d("Exception in toogleWifiHotspot Exit ");
    }

    /**
     * On when some tethered interface name contains "usb"; see getTetheredInterface.
     */
    public static boolean isUSBTetheringOn(Context ctx, boolean calculateFresh) {
        if ($usbTetheringOn == null || calculateFresh) {
            $usbTetheringOn = getTetheredInterface(ctx) != null;
        }
        return $usbTetheringOn;
    }

    /**
     * Untethers the USB interface when tethering is on; otherwise tethers the first interface the
     * platform reports as tetherable. Each platform call is made through reflection by name, a
     * failure is only logged, and nothing is announced.
     */
    public static void toggleUSBTethering(Context ctx) {

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            String[] availableIfaces;
            String interfaceInUse = null;
            Method method = null;
            if (isUSBTetheringOn(ctx, true)) {
                interfaceInUse = getTetheredInterface(ctx);
                method = cm.getClass().getDeclaredMethod("untether", String.class);
            } else {
                Method getTetherableIfaces = cm.getClass().getDeclaredMethod("getTetherableIfaces");
                availableIfaces = (String[]) getTetherableIfaces.invoke(cm);
                // With nothing tetherable, the user gets a toast and no method is invoked.
                if (availableIfaces == null || availableIfaces.length == 0) {
                    Util.makeToast(ctx, R.string.usb_not_connected, Toast.LENGTH_LONG);
                } else {
                    if (availableIfaces.length > 0) {
                        interfaceInUse = availableIfaces[0];
                        method = cm.getClass().getDeclaredMethod("tether", String.class);
                    }
                }
            }
            // The method is invoked only when an interface was picked, so the toast path and a
            // missing tethered interface both end here without a call.
            if (interfaceInUse != null) {
                method.invoke(cm, interfaceInUse);
            }
        } catch (Exception e) {
            L.d("Error in toggleUSBTethering(ctx) :" + e.getMessage());
        }
    }

    /**
     * Returns the first tethered interface whose lower-cased name contains "usb", or null when
     * none matches or the reflective call fails. A null array from the platform throws inside the
     * try block and so also gives null.
     */
    protected static String getTetheredInterface(Context ctx) {
        String usbInterface = null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method getTetheredIfaces = cm.getClass().getDeclaredMethod("getTetheredIfaces");
            String[] connectedIfaces = (String[]) getTetheredIfaces.invoke(cm);
            for (String iface : connectedIfaces) {
                if (iface.toLowerCase().contains("usb")) {
                    usbInterface = iface;
                    break;
                }
            }
        } catch (Exception e) {
            L.d("Error in getTetheredInterface(ctx) :" + e.getMessage());
        }
        return usbInterface;
    }

    /**
     * Hours are not padded and minutes always have two digits: 1 h 5 min gives "1:05", and 12 h 30
     * min gives "12:30".
     */
    private static String formatTimeoutDuration(long hours, long minutes) {
        String output;
        DecimalFormat f = new DecimalFormat("00");
        output = hours + ":" + f.format(minutes);
        return output;
    }

    /**
     * Counts whole minutes left by integer division. An end 95.5 minutes away gives 95 and so
     * "1:35". Under one full minute, or with no end set (0 gives a negative count), it shows the
     * last chosen duration stored by InternalPrefsUtil, and if the timeout is still on it ends it
     * there.
     */
    public static String getTimeoutDurationLeft(Context ctx) {
        String output = null;
        long leftTimeInMinutes = (timeoutEndMillisecs - System.currentTimeMillis()) / 60000;
        if (leftTimeInMinutes <= 0) {
            output = formatTimeoutDuration(InternalPrefsUtil.getLastTimeoutHour(ctx), InternalPrefsUtil.getLastTimeoutMinute(ctx));
            if ($timeOutOn) {
                setTimeoutDuration(ctx, 0, 0);
            }
        } else {
            output = formatTimeoutDuration((leftTimeInMinutes / 60), (leftTimeInMinutes % 60));
        }

        return output;
    }

    /**
     * A null or 0 for both hours and minutes ends the timeout: the ringer is restored, the end is
     * cleared and do-not-disturb is stopped in WidgetUpdaterService. Any other value sets a new
     * end. If the timeout is already on, only the end moves and the ringer is left alone.
     */
    public static void setTimeoutDuration(Context ctx, Integer hously, Integer minutely) {
        if (((hously == null || hously == 0) && (minutely == null || minutely == 0))) {
            setTimeout(ctx, false);
            timeoutEndMillisecs = 0;
            WidgetUpdaterService.stopDoNotDisturb(ctx);
        } else {
            long millisecsFromNow = DateTimeUtil.getMilliSecondsFromDuration(hously, minutely);
            // The extra 500 ms keeps the first display at the full duration. For 1 h 30 min, the
            // end is 5,400,500 ms away, and a read a moment later still divides to 90 minutes,
            // "1:30", rather than "1:29".
            timeoutEndMillisecs = System.currentTimeMillis() + millisecsFromNow + 500;
            if (!$timeOutOn) {
                setTimeout(ctx, true);
            }
        }
        Util.announceIntent(ctx, TIMEOUT_STATE_CHANGED, 250);

        // The end time is saved so that restartTimeout can restore it after the process restarts.
        SharedPrefDataStore prefs = new SharedPrefDataStore(ctx, "dnd");
        prefs.putLong("end", timeoutEndMillisecs);
    }

    /**
     * Turning on silences the ringer and then turns off vibration; turning off restores the states
     * captured in timeoutSilentOn and timeoutVibratOn. For example, with normal mode and vibration
     * on: toggleSilent gives VIBRATE, toggleVibrate clears the setting and gives SILENT. At the
     * end, toggleSilent returns to NORMAL, and since the mode is then normal, toggleVibrate only
     * sets the vibrate setting back on.
     */
    private static void setTimeout(Context ctx, boolean newTimeout) {
        $timeOutOn = newTimeout;
        if ($timeOutOn) {
            if (!isSilentOn(ctx)) {
                toggleSilent(ctx);
            }
            if (isVibrateOn(ctx)) {
                toggleVibrate(ctx);
            }
        } else {
            // Restores normal ringing first, so that the following toggleVibrate sees a non-silent
            // mode and changes only the vibrate setting.
            if (isSilentOn(ctx) && !timeoutSilentOn) {
                toggleSilent(ctx);
            }
            if (!isVibrateOn(ctx) && timeoutVibratOn) {
                toggleVibrate(ctx);
            }
        }
        // Saves the flag and the captured ringer state together, so that restartTimeout reads back
        // a matching set.
        SharedPrefDataStore prefs = new SharedPrefDataStore(ctx, "dnd");
        prefs.putBoolean("on", $timeOutOn);
        prefs.putBoolean("silentOn", timeoutSilentOn);
        prefs.putBoolean("vibratOn", timeoutVibratOn);
    }

    /**
     * When the timeout is on, this ends it. Otherwise it captures and saves the current silent and
     * vibrate state, then opens TimeoutSettingPopup. The timeout itself starts only when
     * setTimeoutDuration is later called with a non-zero duration.
     */
    public static void toggleTimeout(Context ctx) {
        if ($timeOutOn) {
            setTimeoutDuration(ctx, 0, 0);
        } else {
            timeoutSilentOn = isSilentOn(ctx);
            timeoutVibratOn = isVibrateOn(ctx);
            SharedPrefDataStore prefs = new SharedPrefDataStore(ctx, "dnd");
            prefs.putBoolean("silentOn", timeoutSilentOn);
            prefs.putBoolean("vibratOn", timeoutVibratOn);

            Intent intent = new Intent(ctx, TimeoutSettingPopup.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }

    }

    /**
     * Restores the timeout from the "dnd" prefs after the process restarts. A missing key keeps
     * the in-memory value. The end time and saved ringer state are read back only when the timeout
     * is on, and the ringer is then silenced again.
     */
    public static void restartTimeout(Context ctx) {
        SharedPrefDataStore prefs = new SharedPrefDataStore(ctx, "dnd");
        $timeOutOn = prefs.getBoolean("on", $timeOutOn);
        if ($timeOutOn) {
            timeoutEndMillisecs = prefs.getLong("end", timeoutEndMillisecs);
            timeoutSilentOn = prefs.getBoolean("silentOn", timeoutSilentOn);
            timeoutVibratOn = prefs.getBoolean("vibratOn", timeoutVibratOn);
            // setTimeout silences the ringer again and rewrites the prefs. If the saved end has
            // already passed, the next getTimeoutDurationLeft call ends the timeout.
            setTimeout(ctx, $timeOutOn);
            Util.announceIntent(ctx, TIMEOUT_STATE_CHANGED, 250);
        }
    }

    /**
     * With the current table this is 600000 ms, that is, 10 minutes.
     */
    public static int getMaxScreenTimeoutValue() {
        return SREEN_TIMEOUT_VALUES[SREEN_TIMEOUT_VALUES.length - 1];
    }

    /**
     * Steps the system screen-off timeout to the next value in the table and wraps from the last
     * back to the first: 30000 goes to 60000, and 600000 goes back to 30000. If the setting is
     * missing, nothing is written, but both timeout switches are still announced.
     */
    public static void toggleScreenOffTimeOut(Context ctx) {
        try {
            int currentTimeoutVal = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                    SwitchManager.
                            PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE);
            // A value outside the list is written back unchanged
            int timeOutValue = currentTimeoutVal;
            // The loop stops at the first match, so only one step is taken.
            for (int i = 0; i < SREEN_TIMEOUT_VALUES.length; i++) {
                if (currentTimeoutVal == SREEN_TIMEOUT_VALUES[i]) {
                    if (i == SREEN_TIMEOUT_VALUES.length - 1) {
                        timeOutValue = SREEN_TIMEOUT_VALUES[0];
                    } else {
                        timeOutValue = SREEN_TIMEOUT_VALUES[i + 1];
                    }
                    break;
                }
            }

            android.provider.Settings.System.putInt(ctx.getContentResolver(),
                    SwitchManager.PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE,
                    timeOutValue);
        } catch (SettingNotFoundException ex) {
            L.e("Error while ScreenOffTimeOut: " + ex.getMessage());
        }
        // The max switch reads the same setting, so it is announced too.
        Util.announceIntent(ctx, SCREEN_TIMEOUT_STATE_CHANGED);
        Util.announceIntent(ctx, SCREEN_TIMEOUT_MAX_STATE_CHANGED);
    }

    /**
     * The system setting key, also reused as the key in the app's own prefs under which
     * toggleScreenOffTimeoutMax saves the previous value.
     */
    public static final String PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE = android.provider.Settings.System.SCREEN_OFF_TIMEOUT;

    /**
     * Name of the prefs file that holds the timeout saved before switching to the maximum.
     */
    public static final String PREF_NAME_SWITCHES_SUPPORT_DATA = "switches-support-data-pref";

    /**
     * When the timeout is not at the maximum, it saves the current value and sets the maximum; at
     * the maximum, it writes back the saved value. For example, 60000 is saved and 600000 is set,
     * then the next call restores 60000.
     */
    public static void toggleScreenOffTimeoutMax(Context ctx) {

        int currentTimeoutValue = 0;
        SharedPrefDataStore prefsUtil = new SharedPrefDataStore(ctx, SwitchManager.PREF_NAME_SWITCHES_SUPPORT_DATA);
        try {
            currentTimeoutValue = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                    SwitchManager.
                            PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE);
            if (currentTimeoutValue !=
                    SREEN_TIMEOUT_VALUES[SREEN_TIMEOUT_VALUES.length - 1]) {
                android.provider.Settings.System.putInt(ctx.getContentResolver(),
                        SwitchManager.
                                PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE, SREEN_TIMEOUT_VALUES[SREEN_TIMEOUT_VALUES.length - 1]);
                prefsUtil.putInt(SwitchManager.PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE, currentTimeoutValue);
            } else {
                // If nothing was saved, the first table value of 30000 ms is used.
                int timeOutValue = prefsUtil.getInt(SwitchManager.
                        PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE, SREEN_TIMEOUT_VALUES[0]);
                android.provider.Settings.System.putInt(ctx.getContentResolver(),
                        SwitchManager.
                                PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE, timeOutValue);
            }
        } catch (SettingNotFoundException ex) {
            L.e("Error while ScreenOffTimeOutMax: " + ex.getMessage());
        }
        Util.announceIntent(ctx, SCREEN_TIMEOUT_STATE_CHANGED);
        Util.announceIntent(ctx, SCREEN_TIMEOUT_MAX_STATE_CHANGED);
    }

    /**
     * Formats the current system timeout with getStringFromMilliSec.
     */
    public static String screenOffTimeOutString(Context ctx) {
        return getStringFromMilliSec(screenOffTimeOut(ctx));
    }

    /**
     * Under a minute it shows whole seconds, otherwise whole minutes, dropping the remainder:
     * 30000 gives "30s", 300000 gives "5m", and 90000 gives "1m".
     */
    public static String getStringFromMilliSec(int mSecs) {
        return mSecs < 60000 ? (mSecs / 1000) + "s" : (mSecs / 60000) + "m";
    }

    /**
     * Falls back to 60000 ms (the second table value) when the setting is missing.
     */
    public static int screenOffTimeOut(Context ctx) {
        int timeoutVal = SREEN_TIMEOUT_VALUES[1];
        try {
            timeoutVal = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                    SwitchManager.
                            PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE);
        } catch (SettingNotFoundException ex) {
            L.e("Error while ScreenOffTimeOutMax: " + ex.getMessage());
        }
        return timeoutVal;
    }

    /**
     * On only when the system timeout equals the last table value exactly. A failed read leaves
     * the cache as it was.
     */
    public static boolean isScreenOffTimeoutMax(Context ctx, boolean calculateFresh) {

        if ($screenTimeoutMaxOn == null || calculateFresh) {
            try {
                int currentTimeoutVal = android.provider.Settings.System.getInt(ctx.getContentResolver(),
                        SwitchManager.
                                PREF_KEY_SCREEN_OFF_TIMEOUT_VALUE);
                $screenTimeoutMaxOn = (currentTimeoutVal == SREEN_TIMEOUT_VALUES[SREEN_TIMEOUT_VALUES.length - 1]);
            } catch (SettingNotFoundException ex) {
                L.e("Error in isScreenOffTimeoutMax(..) :" + ex.getMessage());
            }
        }
        L.d("ScreenTimeout Max :" + SwitchManager.$screenTimeoutMaxOn);
        return SwitchManager.$screenTimeoutMaxOn;
    }

    /**
     * Announces only when the value changes or was never set, so repeated calls with the same
     * value do not re-trigger listeners.
     */
    public static void setRefreshLibrary(Context ctx, boolean newRefreshLibraryOn) {
        L.d("Refresh Library : " + newRefreshLibraryOn);
        if ($refreshLibraryOn == null || $refreshLibraryOn != newRefreshLibraryOn) {
            $refreshLibraryOn = newRefreshLibraryOn;
            Util.announceIntent(ctx, REFRESH_LIBRARY_STATE_CHANGED);
        }
    }

    /**
     * Auto, manual and night brightness all depend on the brightness settings, so one change
     * re-announces all three.
     */
    public static void announceBrightnessChange(Context ctx) {
        Util.announceIntent(ctx, AUTOBRIGHTNESS_STATE_CHANGED);
        Util.announceIntent(ctx, BRIGHTNESS_STATE_CHANGED);
        Util.announceIntent(ctx, NIGHT_BRIGHTNESS_STATE_CHANGED);
    }

    /**
     * On while BrightnessDataStore reports a stored brightness; refreshed when asked or when
     * nothing is cached.
     */
    public static boolean isNightBrightnessOn(Context ctx, boolean calculateFresh) {
        if ($nightBrightnessOn == null || calculateFresh) {
            $nightBrightnessOn = (new BrightnessDataStore(ctx)).isBrightnessStored();
        }
        return $nightBrightnessOn;
    }

    /**
     * On while any sync is running. An exception keeps the previously cached value, or off when
     * none was read yet.
     */
    @SuppressLint("NewApi")
    public static boolean isSyncOn(Context ctx, boolean calculateFresh) {
        try {
            if ($syncOn == null || (calculateFresh)) {
                // getCurrentSyncs exists only from API level 11, so older systems check the single
                // current sync instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    List<SyncInfo> curSyncs = ContentResolver.getCurrentSyncs();
                    $syncOn = !(curSyncs == null || curSyncs.size() <= 0);
                } else {
                    $syncOn = (ContentResolver.getCurrentSync() != null);
                }
            }
        } catch (Exception e) {
            L.e("Exception in isSyncOn: " + e.getMessage());
        }
        return $syncOn != null && $syncOn;
    }

    /**
     * Requests an expedited, manual sync for each user-visible sync adapter whose account type has
     * an account on the device, then announces SYNC_STATE_CHANGED. A failure is only logged, and
     * the announcement is then skipped.
     */
    public static void startSync(Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        Map<String, Account> accountsMap = new HashMap<String, Account>();
        // Keyed by account type, so when several accounts share a type, only the last one returned
        // is synced.
        for (Account ac : am.getAccounts()) {
            accountsMap.put(ac.type, ac);
        }
        try {
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_MANUAL, true);
            // Adapters with no account of their type, or hidden from the user, are skipped.
            for (SyncAdapterType syncType : ContentResolver.getSyncAdapterTypes()) {
                if (accountsMap.containsKey(syncType.accountType)) {
                    if (syncType.isUserVisible()) {
                        ContentResolver.requestSync(accountsMap.get(syncType.accountType),
                                syncType.authority, settingsBundle);
                    }
                }
            }
            Util.announceIntent(ctx, SYNC_STATE_CHANGED);
        } catch (Exception ex) {
            L.e("Error while force sync: " + ex.getMessage());
        }
    }

    /**
     * Created by toggleFlashLight on its first call and then reused; the state readers report off
     * while it is null.
     */
    protected static IFlashLight flash;

    /**
     * The change is announced before toggle() is called. If the factory returns no flashlight, it
     * returns false and changes nothing.
     */
    public static boolean toggleFlashLight(Context ctx) {
        if (flash == null) {
            flash = FlashLightFactory.getFlashLight(ctx);
        }
        Util.announceIntent(ctx, FLASH_LIGHT_STATE_CHANGED);
        return flash != null ? flash.toggle() : false;
    }


    /**
     * Refreshes from getFlashLightState(ctx) when asked or when nothing is cached; getSwitchState
     * uses the uncached form.
     */
    public static boolean geFlashLightState(Context ctx, boolean calculateFresh) {
        if (calculateFresh || $flashLightOn == null) {
            $flashLightOn = getFlashLightState(ctx);
        }
        return $flashLightOn;
    }

    /**
     * Reads the flashlight object created by toggleFlashLight; before that it reports false.
     */
    public static boolean getFlashLightState(Context ctx) {
        return flash != null ? flash.isOn() : false;
    }


}
