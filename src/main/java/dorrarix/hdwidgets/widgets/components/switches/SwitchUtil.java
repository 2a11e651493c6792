package dorrarix.hdwidgets.widgets.components.switches;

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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import dorrarix.android.flashlight.FlashLightFactory;
import dorrarix.android.flashlight.IFlashLight;
import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.listener.AppStatusChangeListener;
import dorrarix.hdwidgets.preferences.InternalPrefsUtil;
import dorrarix.hdwidgets.time.TimeManager;
import dorrarix.hdwidgets.util.BatteryUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.components.switches.constant.SwitchConstants;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.model.Weather;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SwitchUtil {
    /**
     * These network-type lists are used by getCurrentNetworkType. A type that is in none of them
     * falls back to the WiMAX check.
     */
    static final List<Integer> _2G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN);
    static final List<Integer> _3G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B);
    static final List<Integer> _4G_Networks = Arrays.asList(TelephonyManager.NETWORK_TYPE_LTE);
    /**
     * The default switch option state.
     */
    public static final String SWITCH_DEFAULT_VALUE = "wifi";
    /**
     * Our intent switch identification list. Each switch is then is it's own intent.
     */
    // Intent ID for the switches
    public static final String AIRPLANE_MODE = "airplane_mode";
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String TILT_LOCK = "tilt_lock";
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
    public static final String BATTERY = "battery";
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
    public static final String BLANK = "blank";

    /**
     * Our Switch State Broadcast identifiers,
     */
    public static final String AIRPLANE_MODE_STATE_CHANGED = "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED";
    public static final String WIFI_STATE_CHANGED = "dorrarix.hdwidgets.WIFI_STATE_CHANGED";
    public static final String BLUETOOTH_STATE_CHANGED = "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED";
    public static final String TILT_LOCK_STATE_CHANGED = "dorrarix.hdwidgets.TILT_LOCK_STATE_CHANGED";
    public static final String AUTOBRIGHTNESS_STATE_CHANGED = "dorrarix.hdwidgets.AUTOBRIGHTNESS_STATE_CHANGED";
    public static final String RINGER_STATE_CHANGED = "dorrarix.hdwidgets.RINGER_STATE_CHANGED";
    public static final String SILENT_STATE_CHANGED = "dorrarix.hdwidgets.SILENT_STATE_CHANGED";
    public static final String VIBRATE_STATE_CHANGED = "dorrarix.hdwidgets.VIBRATE_STATE_CHANGED";
    public static final String GPS_STATE_CHANGED = "dorrarix.hdwidgets.GPS_STATE_CHANGED";
    public static final String MOBILE_DATA_STATE_CHANGED = "dorrarix.hdwidgets.MOBILE_DATA_STATE_CHANGED";
    public static final String AUTOSYNC_STATE_CHANGED = "dorrarix.hdwidgets.AUTOSYNC_STATE_CHANGED";
    public static final String _3G_STATE_CHANGED = "dorrarix.hdwidgets.3G_STATE_CHANGED";
    public static final String _4G_STATE_CHANGED = "dorrarix.hdwidgets.4G_STATE_CHANGED";
    public static final String BRIGHTNESS_STATE_CHANGED = "dorrarix.hdwidgets.BRIGHTNESS_STATE_CHANGED";
    public static final String WIFI_HOTSPOT_STATE_CHANGED = "dorrarix.hdwidgets.WIFI_HOTSPOT_STATE_CHANGED";
    public static final String USB_TETHERING_STATE_CHANGED = "dorrarix.hdwidgets.USB_TETHERING_STATE_CHANGED";
    public static final String BATTERY_STATE_CHANGED = "dorrarix.hdwidgets.BATTERY_STATE_CHANGED";
    public static final String SOFT_LOCK_STATE_CHANGED = "dorrarix.hdwidgets.SOFT_LOCK_STATE_CHANGED";
    public static final String TIMEOUT_STATE_CHANGED = "dorrarix.hdwidgets.TIMEOUT_STATE_CHANGED";
    public static final String CAR_MODE_STATE_CHANGED = "dorrarix.hdwidgets.CAR_MODE_STATE_CHANGED";
    public static final String DESK_MODE_STATE_CHANGED = "dorrarix.hdwidgets.DESK_MODE_STATE_CHANGED";
    public static final String NIGHT_MODE_STATE_CHANGED = "dorrarix.hdwidgets.NIGHT_MODE_STATE_CHANGED";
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
    public static final String TIMEOUT_DECREMENT_EVENT = "dorrarix.hdwidgets.TIMEOUT_DECREMENT";
    public static final String BLANK_STATE_CHANGED = "dorrarix.hdwidgets.BLANK_STATE_CHANGED";
    
    
    /**
     * Our action to toggle the switches.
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
    public static String TOGGLE_BLANK = "dorrarix.hdwidgets.TOGGLE_BLANK";

    /**
     * These values are compared with the integer returned by the reflected getWifiApState.
     */
    public static final int WIFI_AP_STATE_DISABLING = 0;
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;
    static final String PREFERRED_NETWORK_MODE = "preferred_network_mode";
    public static boolean $isSwitchesSorted = false;
    /**
     * Entries are id, toggle action, state-change action. The array is replaced by a title-sorted
     * copy on the first getSwitches call.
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
            new SwitchModel(NIGHT_BRIGHTNESS, TOGGLE_NIGHT_BRIGHTNESS, 
                    NIGHT_BRIGHTNESS_STATE_CHANGED),
            new SwitchModel(NIGHT_MODE, TOGGLE_NIGHT_MODE, NIGHT_MODE_STATE_CHANGED),
            new SwitchModel(REFRESH_LIBRARY, TOGGLE_REFRESH_LIBRARY, 
                    REFRESH_LIBRARY_STATE_CHANGED),
            new SwitchModel(RINGER, TOGGLE_RINGER, RINGER_STATE_CHANGED),
            new SwitchModel(SCREEN_TIMEOUT, TOGGLE_SCREEN_TIMEOUT, SCREEN_TIMEOUT_STATE_CHANGED),
            new SwitchModel(SCREEN_TIMEOUT_MAX, TOGGLE_SCREEN_TIMEOUT_MAX, 
                    SCREEN_TIMEOUT_MAX_STATE_CHANGED),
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
            new SwitchModel(BLANK, TOGGLE_BLANK, BLANK_STATE_CHANGED),
    };
    private static Map<String,SwitchModel> switchMap = new HashMap<String,SwitchModel>();
    private static Map<String, SwitchRowModel> presetMap = new HashMap<String,SwitchRowModel>();
    /**
     * Each preset lists five switch ids in slot order; the first id goes into slot 1.
     */
    public static final SwitchRowModel PRESET_DEFAULT = new SwitchRowModel("default", 
            R.string.switch_preset_default, new String [] { 
        AIRPLANE_MODE, BLUETOOTH, WIFI, AUTOBRIGHTNESS, TILT_LOCK 
    });
    public static final SwitchRowModel PRESET_4G_PHONE = new SwitchRowModel("4g_phone", 
            R.string.switch_preset_4g_phone, new String [] { 
                    _4G, RINGER, BLUETOOTH, BRIGHTNESS, TILT_LOCK 
                });
    public static final SwitchRowModel PRESET_3G_PHONE = new SwitchRowModel("3g_phone", 
            R.string.switch_preset_3g_phone, new String [] { 
                    _3G, RINGER, BLUETOOTH, BRIGHTNESS, TILT_LOCK 
                });
    public static final SwitchRowModel PRESET_TABLET = new SwitchRowModel("tablet", 
            R.string.switch_preset_tablet, new String [] { 
                    BRIGHTNESS, AUTOSYNC, TILT_LOCK, WIFI, BATTERY 
                });
    public static final SwitchRowModel PRESET_TRAVEL_PHONE = new SwitchRowModel("traveller", 
            R.string.switch_preset_travel_phone, new String [] { 
                    AIRPLANE_MODE, WIFI, WIFI_HOTSPOT, USB_TETHERING, BLUETOOTH 
                });
    public static final SwitchRowModel PRESET_TRAVEL_TABLET = new SwitchRowModel("traveller-tablet", 
            R.string.switch_preset_travel_tablet, new String [] { 
                    AIRPLANE_MODE, WIFI, BRIGHTNESS, AUTOSYNC, TILT_LOCK 
                });
    public static final SwitchRowModel PRESET_MEDIA = new SwitchRowModel("media", 
            R.string.switch_preset_media, new String [] { 
                    TILT_LOCK, BRIGHTNESS, AIRPLANE_MODE, WIFI, BATTERY
                });
    public static final SwitchRowModel PRESET_COMMUNICATION = new SwitchRowModel("communication", 
            R.string.switch_preset_communication, new String [] { 
                    BLUETOOTH, RINGER, AIRPLANE_MODE, MOBILE_DATA, BATTERY
                });
    public static final SwitchRowModel PRESET_POWERSAVER = new SwitchRowModel("powersaver", 
            R.string.switch_preset_powersaver, new String [] { 
                    GPS, MOBILE_DATA, WIFI, BRIGHTNESS, AUTOSYNC
                });
    public static final SwitchRowModel PRESET_MODES = new SwitchRowModel("modes", 
            R.string.switch_preset_modes, new String [] { 
                    BATTERY, BRIGHTNESS, CAR_MODE, NIGHT_MODE, DESK_MODE
                });
    public static final SwitchRowModel PRESET_DEV = new SwitchRowModel("dev", 
            R.string.switch_preset_dev, new String [] { 
                    NIGHT_BRIGHTNESS, WIFI, WEATHER, TILT_LOCK, SCREEN_TIMEOUT_MAX
                });
    public static final SwitchRowModel [] PRESETS = new SwitchRowModel [] {
        PRESET_DEFAULT, PRESET_4G_PHONE, PRESET_3G_PHONE, PRESET_TABLET, 
        PRESET_TRAVEL_PHONE, PRESET_TRAVEL_TABLET, 
        PRESET_MEDIA, PRESET_COMMUNICATION, PRESET_POWERSAVER,  
        PRESET_MODES, PRESET_DEV
    };
    // Airplane Mode on/off
    public static Boolean $airplaneModeOn = null;
    // wifi state
    public static Integer $wifiState = null;
    // bluetooth state
    public static Integer $bluetootState = null;
    // Screen Rotation auto lock Off
    public static Boolean $tiltLockOn = null;
    // Screen Brightness Auto Mode ON
    public static Boolean $autoBrightnessOn = null;
    // Phone Rinnger On/Off/Vibrate
    public static Boolean $ringerOn = null;
    public static Boolean $silentOn = null;
    public static Boolean $vibrateOn = null;
    // GPS On/Off
    public static Boolean $gpsOn = null;
    // Mobile data On/Off
    public static Integer $mobileDataOn = null;
    // Auto Sync On/Off
    public static Boolean $autosyncOn = null;
    // 3g On/Off
    public static Boolean $is3GOn = null;
    // 4g LTE On/Off
    public static Boolean $is4GOn = null;
    // Manual brightness On/Off
    public static Boolean $brightnessOn = null;
    //WifiHotspot on/off
    public static Integer $wifiHotspotState = null;
    //USBTethering on/off
    public static Boolean $usbTetheringOn = null;
    //Battery charge percentage
    public static Integer $batteryCharge = null;
    //Soft lock ON/OFF
    public static Boolean $softLockOn = null;
    //Time Out ON/OFF
    public static Boolean $timeOutOn = false;
    //Car Mode Enabled/Disabled
    public static Boolean $carModeOn = null;
    //Night Mode Enabled/Disabled
    public static Boolean $nightModeOn = null;
    //Desk Mode Enabled/Disabled
    public static Boolean $deskModeOn = null;
    //Night Brightness Enabled/Disabled
    public static Boolean $nightBrightnessOn = null;
    //Screen TimeOut 
    public static Integer $screenTimeout = null;
    //Screen TimeOut Max On/Off
    public static Boolean $screenTimeoutMaxOn = null;
    //Refresh Library On/Off
    public static Boolean $refreshLibraryOn = null;
    //Clock On/Off
    public static Boolean $clockOn = null;
    //Calendar On/Off
    public static Boolean $calenderOn = null;
    //Weather On/Off
    public static Boolean $weatherOn = null;
    //Sync On/Off
    public static Boolean $syncOn = null;
    //Search On/Off
    public static Boolean $searchOn = null;
    //Flash light On/Off
    public static Boolean $flashLightOn = null;
    
    /**
     * Set only when enabling the hotspot turned Wi-Fi off, so that disabling the hotspot can turn
     * Wi-Fi back on.
     */
    static boolean wasWifiON = false;
    /**
     * 0 means no timeout is running; otherwise this is the end time in epoch milliseconds.
     */
    private static long timeoutEndMillisecs = 0;
    /**
     * Screen timeouts in milliseconds, in ascending order. The last is the maximum, the first is
     * the restore fallback, and the second is the default when the setting is missing.
     */
    private static int [] screenTimeOutValues= {30000, 60000, 300000, 600000};
    protected static IFlashLight flash;
    
    
    /**
     * Returns the available switch options, sorted on their title.
     *
     * @return Returns the available switch options.
     */
    public static SwitchModel[] getSwitches(Context ctx) {
        SwitchModel[] switches = SWITCHES;
        // Sorting happens once per process, keyed by the localized title. The sorted array then
        // replaces SWITCHES, so the declaration order below is only the input order. Titles are
        // TreeMap keys, so two switches with the same title would leave only the later one.
        // Clearing $isSwitchesSorted makes the next call re-sort by the current titles.
        if (!$isSwitchesSorted) {
            // Sort on title
            TreeMap<String,SwitchModel> sortedSwitchMap = new TreeMap<String, SwitchModel>();
            for (SwitchModel model: switches) {
                sortedSwitchMap.put(getTitle(ctx,model.id),model);
            }
            switches = sortedSwitchMap.values().toArray(new SwitchModel[sortedSwitchMap.size()]);
            SWITCHES = switches;
            $isSwitchesSorted = true;
        }
        return switches;
    }
    
    public static SwitchModel getSwitchModel(Context ctx, String switchId) {
        SwitchModel[] switches = getSwitches(ctx);
        // The id lookup is filled once from the switch array. It is keyed by id, so it does not
        // depend on the sort order. An unknown id returns null.
        if (switchMap.size()==0) {
            for (SwitchModel model: switches) {
                switchMap.put(model.id, model);
            }
        }
        return switchMap.get(switchId);
    }
    
    /**
     * The preset lookup is filled once from PRESETS; an unknown id returns null.
     */
    public static SwitchRowModel getPreset(String presetId) {
        if (presetMap.size()==0) {
            for (SwitchRowModel model : PRESETS ) {
                presetMap.put(model.id, model);
            }
        }
        return presetMap.get(presetId);
    }

    /**
     * Retrieves the current switch option IDs.
     *
     * @return String[] The current switch ids
     */
    public static String[] getSwitchOptionIds(Context ctx) {
        SwitchModel [] switches = getSwitches(ctx);
        String[] optionIds = new String[switches.length];
        for (int i = 0; i < switches.length; i++) {
            optionIds[i] = switches[i].id;
        }

        return optionIds;
    }
    
    public static String[] getPresetIds()
    {
        String [] optionIds = new String [PRESETS.length];
        for (int i = 0; i < PRESETS.length; i++) {
            optionIds[i] = PRESETS[i].id;
        }
        return optionIds;
    }

    /**
     * Translates the specified switch ID into an intent action.
     *
     * @param key The switch ID, One of FLASH_LIGHT, AIRPLANE_MODE, WIFI, BLUETOOTH etc ...
     * @return An intent action or <code>null</code> if the key was not found.
     */
    public static String getToggleIntent(Context ctx, String key) {
        // Returns null for an id with no switch model.
        SwitchModel switchModel = getSwitchModel(ctx, key);
        return switchModel!=null ? switchModel.toggleIntent : null;
    }


    /**
     * Translates the specified switch ID into its state change intent action.
     *
     * @param key The switch ID, One of FLASH_LIGHT, AIRPLANE_MODE, WIFI, BLUETOOTH etc ...
     * @return An intent action or <code>null</code> if the key was not found.
     */
    public static String getStateChangeIntent(Context ctx, String key) {
        SwitchModel switchModel = getSwitchModel(ctx, key);
        return switchModel!=null ? switchModel.stateIntent : null;
    }

    /**
     * Get the title of the button
     * <p/>
     * Will return the title for this specified button
     *
     * @param ctx   The context.
     * @param key The switch ID, One of FLASH_LIGHT, AIRPLANE_MODE, WIFI, BLUETOOTH etc ...
     * @return The title of this switch.
     */
    public static String getTitle(Context ctx, String key) {
        // The ids "3g" and "4g" begin with a digit, which an Android resource name cannot. Their
        // string resources are therefore named with a leading underscore: "3g" looks up "_3g".
        String settingKey = (_4G.equals(key) || _3G.equals(key)) ? "_"+key : key;
        return Util.getStringResourceString(ctx, ctx.getPackageName(), settingKey);
    }

    /**
     * Get the description for this switch.
     * <p/>
     * Will return the description for this specified button
     *
     * @param ctx   The context.
     * @param key The switch ID, One of FLASH_LIGHT, AIRPLANE_MODE, WIFI, BLUETOOTH etc ...
     * @return The description of this switch.
     */
    public static String getDescription(Context ctx, String key) {
        String settingKey = (_4G.equals(key) || _3G.equals(key)) ? "_"+key : key;
        // For example, "4g" becomes "_4g_switch_summary" and "wifi" becomes "wifi_switch_summary".
        settingKey = settingKey+"_switch_summary";
        return Util.getStringResourceString(ctx, ctx.getPackageName(), settingKey);
    }


    /**
     * Bind the switches to the on click pending Intents
     *
     * @param ctx  The Context.
     * @param keys The switch button options.
     * @param views    The remote view.
     */
    public static void linkSwitches(Context ctx, String[] keys, RemoteViews views) {
        // Slot i is bound to the view named "switch"+(i+1), so the order of keys is the
        // left-to-right order of the widget's buttons. An unknown key yields a null toggle action.
        for (int i = 0; i < keys.length; i++) {
            int switchRid = ctx.getResources().
                    getIdentifier("switch"+(i+1), "id", ctx.getPackageName());
            WidgetUtil.setOnClickPendingIntent(ctx, views, switchRid, getToggleIntent(ctx, keys[i]));
        }
    }

    /**
     * Determines state and sets the icons for all given switch ids.
     *
     * @param ctx             The Context.
     * @param keys            The switch button options.
     * @param views               The remote view.
     * @param panelColorFilter The panel color filter
     */
    public static void setSwitchesState(Context ctx, String[] keys, RemoteViews views, int panelColorFilter) {
        setSwitchesStateSelective(null, ctx, keys, views, panelColorFilter);
    }

    
    /**
     * Determines selectively state of all given switch ids, and sets the icons for the specified 
     * items depending on the current action.
     * 
     * @param widgetIntent    The widget intent.
     * @param ctx             The Context.
     * @param keys            The switch button options.
     * @param views           The remote view.
     * @param panelColorFilter The color filter.
     */
    public static void setSwitchesStateSelective(Intent widgetIntent, Context ctx, String[] keys, RemoteViews views,
                                                 int panelColorFilter) {
        // A null intent redraws every slot from freshly read state. Otherwise only the slot whose
        // state-change action equals the intent's action is re-read; the others reuse cached
        // values. Titles and value texts are rewritten for every slot in both cases.
        boolean updateAll = widgetIntent == null;
        String action = widgetIntent != null ? widgetIntent.getAction() : null;
        for (int i = 0; i < keys.length; i++) {
            
            // Slot views are found by position: keys[0] uses switch_indicator1, switch_icon1 and
            // switchTitle1. getIdentifier returns 0 when the layout has no view with that name.
            int switchIndicatorRid = ctx.getResources().getIdentifier("switch_indicator" + (i + 1), "id", ctx.getPackageName());
            int switchIconRid = ctx.getResources().getIdentifier("switch_icon" + (i + 1), "id", ctx.getPackageName());

            boolean updateThisOne = updateAll || (action != null && action.equals(getStateChangeIntent(ctx, keys[i])));

            setButtonState(ctx, views, keys[i], panelColorFilter, updateThisOne, switchIndicatorRid, switchIconRid);
            setSwitchValue(ctx, views,keys[i], i);
            int switchTitleRid = ctx.getResources().getIdentifier("switchTitle" + (i + 1), "id", ctx.getPackageName());
            views.setTextViewText(switchTitleRid, SwitchUtil.BLANK.equals(keys[i]) ? "" : getTitle(ctx, keys[i]));
        }
    }

    /**
     * Sets the toggle button and it's indicator as enabled when it's state is active.
     * <p/>
     * Will check if the specified item (airplane, silent, gps, etc..) is currently active. If it is
     * active,
     * will apply the appropriate changes to it's icon and indicator icon.
     *
     * @param ctx             The context.
     * @param views               The remote view.
     * @param item            The item for which to set the current state.
     * @param panelColorFilter The panel color filter
     * @param recalculateState Recalculates the current state.
     */
    public static void setButtonState(Context ctx, RemoteViews views, String item, int panelColorFilter, boolean recalculateState, int switchIndicatorRid, int switchIconRid) {
        int state = getSwitchState(ctx, item, recalculateState);
        setButtonState(ctx, state, views, item, switchIndicatorRid, switchIconRid, panelColorFilter);
    }

    /**
     * Sets the toggle button and it's indicator as enabled when it's state is active.
     * <p/>
     * Will check if the specified item (airplane, silent, gps, etc..) is currently active. If it is
     * active,
     * will apply the appropriate changes to it's icon and indicator icon.
     *
     * @param ctx             The context.
     * @param views               The remote view.
     * @param item            The item for which to set the current state.
     * @param panelColorFilter The panel color filter
     * @param recalculateState Recalculates the current state.
     */
    public static void setButtonState(Context ctx, RemoteViews views, String item, int panelColorFilter, boolean recalculateState) {
        // This single-switch form uses the fixed switch_indicator, switch_icon and switchValue
        // views rather than numbered slots.
        int state = getSwitchState(ctx, item, recalculateState);
        setButtonState(ctx, state, views, item, panelColorFilter);
        setSwitchValue(ctx, views, item, -1);
    }
    
    /**
     * Retrieves the current switch state
     * @param ctx  The Context.
     * @param item The ID of the switch.
     * @param refresh  Indicates whether we should re-fetch the state.
     * @return  -1 off, 0 changing, 1 on and -2 not set.
     */
    public static int getSwitchState(Context ctx, String item, boolean refresh) {
        L.d("Switch:"+ item +" Refresh:"+refresh);
        // BLANK falls through with -2 still set. setButtonState then sets no icon for it and hides
        // both of its views. Ids that are not known at all return -2 directly.
        int state = -2;
        if (item.equals(AIRPLANE_MODE)) {
            state = (isAirplaneModeOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(SOFT_LOCK)) {
            state = 1;
        } else if (item.equals(AUTOBRIGHTNESS)) {
            state = (isAutoBrigthnessOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(BLUETOOTH)) {
            state = getBluetoothState(ctx, refresh);
        } else if (item.equals(TILT_LOCK)) {
            state = (isTiltLockOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(WIFI)) {
            state = getWifiState(ctx, refresh); //WiFi setting and WifiManager constants are distinct
        } else if (item.equals(RINGER)) {
            // RINGER shows as on when the phone is quiet with vibration, not when it rings. In
            // vibrate ringer mode, isVibrateOn is true and isRingerOn is false, so the result is
            // 1. In normal ringer mode it is always -1.
            state = (isVibrateOn(ctx, refresh) && !isRingerOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(SILENT)) {
            state = (isSilentOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(VIBRATE)) {
            state = (isVibrateOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(GPS)) {
            // GPS ignores the refresh flag and queries the location provider on every call, so its
            // cached field is not used here.
            state = (isGPSOn(ctx)) ? 1 : -1;
        } else if (item.equals(MOBILE_DATA)) {
            state = isMobileDataOn(ctx, refresh);
        } else if (item.equals(AUTOSYNC)) {
            state = (isAutoSyncOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(_3G)) {
            state = (is3GOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(_4G)) {
            state = (is4GOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(BRIGHTNESS)) {
            state = (isBrightnessOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(WIFI_HOTSPOT)) {
            state = getWifiHotspotState(ctx, refresh);
        } else if (item.equals(USB_TETHERING)) {
            state =  (isUSBTetheringOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(CAR_MODE)) {
            state =  (isCarModeOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(NIGHT_MODE)) {
            state =  (isNightModeOn(ctx, refresh)) ? 1 : -1;
        } else if (item.equals(DESK_MODE)) {
            state =  (isDeskModeOn(ctx, refresh)) ? 1 : -1;
        }else if (item.equals(BATTERY)) {
            state = 1;
        }else if (item.equals(SOFT_LOCK)) {
            state = 1;
        }else if (item.equals(TIMEOUT)) {
            // $timeOutOn starts as false rather than null, so unboxing it here cannot throw.
            state = ($timeOutOn) ? 1 : -1;
        } else if (item.equals(NIGHT_BRIGHTNESS)) {
            state = (isNightBrightnessOn(ctx, refresh)) ? 1 : -1;
        }else if (item.equals(SCREEN_TIMEOUT)) {
            state = 1;
        }else if (item.equals(SCREEN_TIMEOUT_MAX)) {
            state = (isScreenOffTimeoutMax(ctx, refresh)) ? 1 : -1;
        }else if (item.equals(REFRESH_LIBRARY)) {
            // Boolean.TRUE.equals treats a never-set null value as off.
            state = (Boolean.TRUE.equals($refreshLibraryOn)) ? 1 : -1;
        } else if (item.equals(CLOCK)) {
            //Launcher switch, always shown as off
            state = -1;
        }else if (item.equals(CALENDAR)) {
            //Launcher switch, always shown as off
            state = -1;
        }else if (item.equals(WEATHER)) {
            //Launcher switch, always shown as off
            state = -1;
        }else if (item.equals(SYNC)) {
            //Sync On/Off
            state = (isSyncOn(ctx, refresh)) ? 1 : -1;
        }else if (item.equals(SEARCH)) {
            //Launcher switch, always shown as off
            state = -1;
        }else if (item.equals(SEARCH_VOICE)) {
            //Launcher switch, always shown as off
            state = -1;
        } else if (item.equals(FLASH_LIGHT)) {
            // The flashlight is reported off until toggleFlashLight has created the instance.
            state = (getFlashLightState(ctx)) ? 1 : -1;
        } else if (item.equals(BLANK)) {
            //Blank item, ignoring.
        } else {
            return -2;
        }
        
        return state;
    }
    
    /**
     * Sets the switch button state
     * @param ctx              The context
     * @param state            Which state we wish to set. -1 for off, 0 for waiting and 1 for on
     * @param views            The remote view
     * @param item             The switch for which we're setting a state
     * @param panelColorFilter  The panel ccolor filter
     */
    public static void setButtonState(Context ctx, int state, RemoteViews views, String item, int panelColorFilter) {
        setButtonState(ctx, state, views, item, R.id.switch_indicator, R.id.switch_icon, panelColorFilter);
    }

    /**
     * Sets the switch button state
     * @param ctx               The context
     * @param state             The state
     * @param views             The views
     * @param item              The item
     * @param indicatorRid      The indicator Remote ID
     * @param iconRid           The icon Remote ID
     * @param panelColorFilter  The panel color
     */
    public static void setButtonState(Context ctx, int state, RemoteViews views, String item, int indicatorRid, int iconRid, int panelColorFilter) {
        if (state == -1) {
            views.setImageViewResource(indicatorRid, R.drawable.switch_indicator);
            views.setImageViewResource(iconRid, SwitchIcons.getOffIconResource(ctx, "standard", item));
            // Alpha ranges from 0 to 255. An off switch shows its icon at 125 and its indicator at
            // 70. A color filter of 0 clears any panel tint left from an on state.
            views.setInt(iconRid, "setAlpha", 125);
            views.setInt(iconRid, "setColorFilter", 0);
            views.setInt(indicatorRid, "setAlpha", 70);
            views.setInt(indicatorRid, "setColorFilter", 0);
        } else if (state == 0) {
            views.setImageViewResource(indicatorRid, R.drawable.switch_changing);
            views.setImageViewResource(iconRid, SwitchIcons.getOffIconResource(ctx, "standard", item));
            views.setInt(iconRid, "setAlpha", 200);
            views.setInt(iconRid, "setColorFilter", 0);
            views.setInt(indicatorRid, "setAlpha", 255);
            views.setInt(indicatorRid, "setColorFilter", 0);
        } else if (state == 1) {
            views.setImageViewResource(indicatorRid, R.drawable.switch_indicator);
            views.setImageViewResource(iconRid, SwitchIcons.getOnIconResource(ctx, "standard", item));
            views.setInt(iconRid, "setAlpha", 255);
            // Only the on state is tinted with the panel color; off and changing are untinted.
            views.setInt(iconRid, "setColorFilter", panelColorFilter);
            views.setInt(indicatorRid, "setAlpha", 255);
            views.setInt(indicatorRid, "setColorFilter", panelColorFilter);
        } else {
            L.w("Problem setting switch button state, invalid state: " + state);
        }
        //Mask blank
        if (SwitchUtil.BLANK.equals(item)) {
            views.setViewVisibility(iconRid, View.GONE);
            views.setViewVisibility(indicatorRid, View.GONE);
        } else {
            views.setViewVisibility(iconRid, View.VISIBLE);
            views.setViewVisibility(indicatorRid, View.VISIBLE);
        }
    }

    /**
     * Show/Hide switch value
     * @param ctx               The context
     * @param views             The views
     * @param item              The switch id
     * @param switchIndex       The index of the switch
     */
    protected static void setSwitchValue(Context ctx, RemoteViews views, String item, int switchIndex) {
        //Show/Hide Switch Value
        int switchTitleRid;
        // Index -1 selects the single-switch layout's switchValue view. A slot index i selects
        // "switchValue"+(i+1).
        if(switchIndex == -1) {
            switchTitleRid = R.id.switchValue;
        } else {
            int id = switchIndex + 1;
            switchTitleRid = Util.getIdResource(ctx, "switchValue" + id);
        }
        if(BATTERY.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            views.setTextViewText(switchTitleRid, BatteryUtil.batteryLevel + "%");
        } else if(BRIGHTNESS.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            try {
                if (SwitchUtil.isAutoBrigthnessOn(ctx)) {
                    // "A" stands in for a number while automatic brightness is on.
                    views.setTextViewText(switchTitleRid, "A");
                } else {
                    int curBrightness = Settings.System.getInt(ctx.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    // SCREEN_BRIGHTNESS runs from 0 to 255 and is shown as a percentage. For
                    // example, 128 gives round(12800 / 255f) = round(50.2) = 50, and 255 gives
                    // 100.
                    curBrightness = Math.round((curBrightness * 100) / 255f);
                    views.setTextViewText(switchTitleRid, curBrightness + "");
                }
            } catch (Settings.SettingNotFoundException e) {
                L.e("Could not get brightness value");
                e.printStackTrace();
            }
        } else if (TIMEOUT.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            views.setTextViewText(switchTitleRid, SwitchUtil.getTimeoutDurationLeft(ctx));
        } else if(SCREEN_TIMEOUT.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            views.setTextViewText(switchTitleRid, SwitchUtil.screenOffTimeOutString(ctx));
        } else if(SCREEN_TIMEOUT_MAX.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            // This always shows the longest preset: 600000 ms gives "10m".
            views.setTextViewText(switchTitleRid,SwitchUtil.getStringFromMilliSec(screenTimeOutValues [screenTimeOutValues.length -1]));
        } else if (WEATHER.equals(item)) {
            views.setViewVisibility(switchTitleRid, View.VISIBLE);
            Weather weather = new WeatherModelManager(ctx).getCurrentWeather();
            // With no current weather, the text already in the view is left as it was.
            if (weather != null && weather.current != null) {
                views.setTextViewText(switchTitleRid, WeatherUtil.getTempString(ctx, weather.current.temp));
            }
        } else {
            // Only battery, brightness, timeout, screen timeout, screen timeout max and weather
            // show a value; every other switch hides it.
            views.setViewVisibility(switchTitleRid, View.GONE);
        }
    }


    /**
     * Fetch the resource name by name.
     *
     * @param ctx  The Context.
     * @param name The resource name.
     * @return The resource id.
     */
    protected static int getResource(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, /* resource type */ "drawable", /* package name */ ctx.getPackageName());
    }

    
    /*
     * Bluetooth
     */

    /**
     * Bluetooth
     */
    public static Integer getBluetoothState(Context ctx, boolean refresh) {
        // This is the cached-read pattern used by every refresh overload. The stored value is
        // re-read on refresh or on first use, and otherwise returned as it is. The cached fields
        // are static, so all widgets in the process share them.
        if (refresh || $bluetootState == null) {
            $bluetootState = getBluetoothState(ctx);
        }
        return $bluetootState;
    }

    /**
     * Toggle bluetooth
     *
     * @param ctx The context
     * @return False if bluetooth is being turned off, true otherwise.
     */
    public static boolean toggleBluetooth(Context ctx) {
        // Returns false only when the adapter was on and is being turned off. It returns true when
        // there is no adapter, when turning on, and when the adapter is mid-transition, in which
        // case nothing is changed or announced.
        boolean success = true;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                btAdapter.disable();
                success = false;
                Util.announceIntent(ctx, SwitchUtil.BLUETOOTH_STATE_CHANGED, 500);
            } else if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                btAdapter.enable();
                success = true;
                Util.announceIntent(ctx, SwitchUtil.BLUETOOTH_STATE_CHANGED, 500);
            }
        }
        return success;
    }

    /**
     * Get the current bluetooth state.
     *
     * @param ctx The context.
     * @return The state. ON, OFF, CHANGING or NA
     */
    public static int getBluetoothState(Context ctx) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            int state = btAdapter.getState();
            L.d("bluetooth state = " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                return 1;
            }
            if (state == BluetoothAdapter.STATE_OFF) {
                return -1;
            }
            // Transitional states map to 0. No adapter, or any other state value, maps to -2.
            if (state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
                return 0;
            }
        }
        return -2;
    }

    /**
     * Check if bluetooth is currently on or turning on.
     *
     * @return False only if an adapter exists and is neither on nor turning on.
     */
    public static boolean isBluetoothOn() {
        // With no adapter this reports true.
        boolean enabled = true;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            L.d("bluetooth state = " + btAdapter.getState());
            enabled = btAdapter.getState() == BluetoothAdapter.STATE_ON || btAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
        }
        return enabled;
    }

    /*
     * WIFI
     */

    /**
     * WiFi
     */
    public static int getWifiState(Context ctx, boolean refresh) {
        if (refresh || $wifiState == null) {
            $wifiState = getWifiState(ctx);
        }
        return $wifiState;
    }

    /**
     * Toggles the WiFi On/Off
     *
     * @param ctx the Context
     * @return Whether or not WiFi was turned on of off.
     */
    public static boolean toggleWifi(Context ctx) {
        boolean updatedState = true;
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(!isWifiEnabled);
            Util.announceIntent(ctx, SwitchUtil.WIFI_STATE_CHANGED);
            updatedState = wifiManager.isWifiEnabled();
        }
        return updatedState;
    }

    /**
     * Returns the current WiFi state, On/Off
     *
     * @param ctx The context
     * @return Boolean indicating if WiFi is turned on or off.
     */
    public static boolean isWifiOn(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        boolean state = false;
        if (wifiManager != null) {
            L.d("wifi enabled: " + wifiManager.isWifiEnabled());
            state = wifiManager.isWifiEnabled();
        }
        return state;
    }

    /*
     * Car Mode
     */

    /**
     * Car Mode
     */
    public static boolean isCarModeOn(Context ctx, boolean refresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (refresh || $carModeOn == null) {
            if (Configuration.UI_MODE_TYPE_CAR == uiModeManager.getCurrentModeType()) {
                $carModeOn = true;
            } else {
                $carModeOn = false;
            }
        }
        return $carModeOn;
    }

    public static void toggleCarMode(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (isCarModeOn(ctx, true)) {
            // Car mode is read freshly here, so a stale cached value cannot choose the wrong
            // direction.
            uiModeManager.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
        } else {
            uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        }
    }

    /**
     * Night Mode
     */
    public static boolean isNightModeOn(Context ctx, boolean refresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (refresh || $nightModeOn == null) {
            // Only MODE_NIGHT_YES reads as on; any other mode, including automatic, reads as off.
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

    public static void toggleNightMode(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        // From any mode other than night (automatic included), this switches to night; from night
        // it switches to day.
        if (isNightModeOn(ctx, true)) {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        } else {
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
        }
    }

    /**
     * Desk Mode
     */
    public static boolean isDeskModeOn(Context ctx, boolean refresh) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        if (refresh || $deskModeOn == null) {
            if (Configuration.UI_MODE_TYPE_DESK == uiModeManager.getCurrentModeType()) {
                $deskModeOn = true;
            } else {
                $deskModeOn = false;
            }
        }
        return $deskModeOn;
    }

    public static void toggleDeskMode(Context ctx) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        // This opens the desk-dock home activity rather than changing the UI mode directly; the
        // new-task flag lets it start from a non-activity context.
        i.addCategory(Intent.CATEGORY_DESK_DOCK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    public static int getWifiState(Context ctx) {

        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int state = wifiManager.getWifiState();

            L.d("wifi state = " + state);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                return 1;
            }
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                return -1;
            }
            // WIFI_STATE_UNKNOWN is drawn as changing (0) rather than off.
            if (state == WifiManager.WIFI_STATE_DISABLING || state == WifiManager.WIFI_STATE_ENABLING || state == WifiManager.WIFI_STATE_UNKNOWN) {
                return 0;
            }
        }
        return -2;
    }

    /*
    * Tilt Lock
    */

    /**
     * Tilt Lock
     */
    public static boolean isTiltLockOn(Context ctx, boolean refresh) {

        if (refresh || $tiltLockOn == null) {
            $tiltLockOn = isTiltLockOn(ctx);
        }
        return $tiltLockOn;
    }

    /**
     * Toggle the screen tilt lock.
     *
     * @param ctx The context
     * @return If the screen tilt was locked before toggling.
     */
    public static boolean toggleTiltLock(Context ctx) {
        // Tilt lock means ACCELEROMETER_ROTATION is 0. When locked, 1 is written, which turns
        // rotation back on; when unlocked, 0 is written. The return value is the lock state before
        // the toggle: rotation 0 gives true, then 1 is written.
        boolean updatedState = isTiltLockOn(ctx);
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, updatedState ? 1 : 0);
        Util.announceIntent(ctx, SwitchUtil.TILT_LOCK_STATE_CHANGED);
        return updatedState;
    }

    /**
     * Checks the tilt lock state.
     *
     * @param ctx The context
     * @return Whether the tilt lock is locked or not.
     */
    public static boolean isTiltLockOn(Context ctx) {
        // If the setting is missing the default of 1 stands, so the screen reads as not locked.
        int locked = 1;
        try {
            locked = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locked == 0 ? true : false;
    }

    /*
     * Airplane Mode
     */

    /**
     * Airplane Mode
     */
    public static boolean isAirplaneModeOn(Context ctx, boolean refresh) {
        if (refresh || $airplaneModeOn == null) {
            $airplaneModeOn = isAirplaneModeOn(ctx);
        }
        return $airplaneModeOn;
    }

    /**
     * Toggle the airplane mode.
     *
     * @param ctx The context
     * @return The updated airplane state.
     */
    public static boolean toggleAirplaneMode(Context ctx) {
        boolean isEnabled;
        // A missing setting counts as 0, meaning off.
        isEnabled = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);

        // Broadcast the airplane mode change
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The "state" extra carries the new airplane state, the opposite of what was read.
        intent.putExtra("state", !isEnabled);
        ctx.sendBroadcast(intent);
        Util.announceIntent(ctx, SwitchUtil.AIRPLANE_MODE_STATE_CHANGED);
        // Wi-Fi and Bluetooth widgets are told to re-read as well, since their radios follow
        // airplane mode.
        Util.announceIntent(ctx, SwitchUtil.WIFI_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.BLUETOOTH_STATE_CHANGED);
        return !isEnabled;
    }

    public static boolean isAirplaneModeOn(Context ctx) {
        // Any non-zero value counts as on, while toggleAirplaneMode above tests for exactly 1.
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /*
     * AutoBrightness
     */

    /**
     * AutoBrightness
     */
    public static boolean isAutoBrigthnessOn(Context ctx, boolean refresh) {
        if (refresh || $autoBrightnessOn == null) {
            $autoBrightnessOn = isAutoBrigthnessOn(ctx);
        }
        return $autoBrightnessOn;
    }

    /**
     * Check if the auto brightness is enabled.
     *
     * @param ctx The context
     * @return If on or off.
     */
    public static boolean isAutoBrigthnessOn(Context ctx) {
        // The default of -1 matches no brightness mode, so a missing setting reads as not
        // automatic.
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Assigns the correct pending intent to launch the auto brightness option
     *
     * @param ctx Our context
     * @param views   The RemoteViews for the widget
     * @param viewId  The ID of the view to bind.
     */
    public static void setToggleAutoBrightnessOnClick(Context ctx, RemoteViews views, int viewId) {
        Intent intent = new Intent(ctx, AutoBrightActivity.class);
        // Request code 0 and no flags, so each call reuses the same pending intent for this
        // activity.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
        views.setOnClickPendingIntent(viewId, pi);
    }

    /*
     * Ringer
     */

    /**
     * Ringer
     */
    public static boolean isRingerOn(Context ctx, boolean refresh) {
        if (refresh || $ringerOn == null) {
            $ringerOn = isRingerOn(ctx);
        }

        return $ringerOn;
    }

    /**
     * Tells you if the ringer is enabled.
     *
     * @param ctx The context
     * @return True if the ringer is on.
     */
    protected static boolean isRingerOn(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        // Only RINGER_MODE_NORMAL counts as ringing; both vibrate mode and silent mode read as
        // off.
        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Toggle the ringer on or off.
     *
     * @param ctx The context
     */
    public static void toggleRinger(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        // From normal, the phone switches to vibrate with ringer vibration on. From either vibrate
        // or silent mode it returns to normal with ringer vibration off.
        if (isRingerOn(ctx)) {
            //disable ringer
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        } else { //turn on ringer
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        }
    }

    /*
     * Silent
     */

    /**
     * Silent
     */
    public static boolean isSilentOn(Context ctx, boolean refresh) {

        if (refresh || $silentOn == null) {
            $silentOn = isSilentOn(ctx);
        }
        return $silentOn;
    }

    /**
     * Tells you if the silent setting is enabled.
     *
     * @param ctx The context
     * @return True if the ringer is off.
     */
    protected static boolean isSilentOn(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        // Any non-normal ringer mode counts as silent, so SILENT also shows as on while in vibrate
        // mode.
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Toggle the silent setting on or off.
     *
     * @param ctx The context
     */
    public static void toggleSilent(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        // Leaving normal mode goes to vibrate if vibration is enabled, otherwise to silent. Both
        // quiet modes return straight to normal.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            //disable ringer
            if (isVibrateOn(ctx)) {
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else { //turn on ringer
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /*
     * Vibrate
     */

    /**
     * Vibrate
     */
    public static boolean isVibrateOn(Context ctx, boolean refresh) {
        if (refresh || $vibrateOn == null) {
            $vibrateOn = isVibrateOn(ctx);
        }
        return $vibrateOn;
    }

    /**
     * Checks if vibrate is enabled.
     *
     * @param ctx The context
     * @return True if vibrate is enabled.
     */
    protected static boolean isVibrateOn(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        int vibrate_state = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        // True if ringer vibration is enabled, even while the phone rings normally, or if the
        // ringer mode itself is vibrate.
        return vibrate_state == AudioManager.VIBRATE_SETTING_ON || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Toggle the vibrate option.
     *
     * @param ctx The context
     */
    public static void toggleVibrate(Context ctx) {
        AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
        // Turning vibration off while quiet forces silent mode, since vibrate mode alone would
        // keep reporting vibration as on. Turning it on while quiet moves to vibrate mode. In
        // normal mode only the vibrate setting changes.
        if (isVibrateOn(ctx)) {
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);

            if (isSilentOn(ctx)) {
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else { //turn on vibrate
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            if (isSilentOn(ctx)) {
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        }
        // Ringer, silent and vibrate all derive from the same ringer mode, so all three are
        // re-announced.
        announceRingerSilentVibrateChangeIntent(ctx);
    }

    public static void announceRingerSilentVibrateChangeIntent(Context ctx) {
        Util.announceIntent(ctx, SwitchUtil.RINGER_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.SILENT_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.VIBRATE_STATE_CHANGED);
    }

    /*
     * GPS
     */

    /**
     * GPS
     */

    public static boolean isGPSOn(Context ctx, boolean refresh) {
        if (refresh || $gpsOn == null) {
            $gpsOn = isGPSOn(ctx);
        }
        return $gpsOn;
    }


    /**
     * Check if GPS is turned on.
     *
     * @param ctx The context
     * @return True if enabled.
     */
    protected static boolean isGPSOn(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /*
     * Mobile Data
     */

    /**
     * Mobile Data
     */
    public static int isMobileDataOn(Context ctx, boolean refresh) {
        if (refresh || $mobileDataOn == null) {
            $mobileDataOn = isMobileDataON(ctx);
        }
        return $mobileDataOn;
    }

    /**
     * Check if mobile data is enbled.
     *
     * @param ctx The context
     * @return 1 on, 0 connecting, -1 off and -2 unknown.
     */
    protected static int isMobileDataON(Context ctx) {
        int onState = -2;
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        int data_state = telephonyManager.getDataState();
        // A suspended data connection still counts as on.
        if (data_state == TelephonyManager.DATA_CONNECTED || data_state == TelephonyManager.DATA_SUSPENDED) {
            onState = 1;
        } else if (data_state == TelephonyManager.DATA_CONNECTING) {
            onState = 0;
        } else if (data_state == TelephonyManager.DATA_DISCONNECTED) {
            onState = -1;
        }
        //Fallback to another method
        if (onState == -1) {
            if (getMobileDataStatusUsingReflection(ctx)) {
                onState = 1;
            }
        }
        return onState;
    }

    private static boolean getMobileDataStatusUsingReflection(Context context) {
        boolean settingsMobileData = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod only finds methods declared on the runtime class itself, not
            // inherited ones. Any lookup or call failure makes this return false.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            settingsMobileData = (Boolean) method.invoke(cm);
            L.d("Reflection - Mobile data enabled: " + settingsMobileData);
        }catch (Exception e) {
            L.d(e.getMessage());
        }
        return settingsMobileData;
    }

    public static boolean toggleMobileData(Context ctx) {
        boolean isSuccess = true;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Any state other than 1 turns data on, including connecting (0) and unknown (-2).
            boolean turnOnData = isMobileDataON(ctx) != 1;
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true); // Make the method callable
            method.invoke(cm, turnOnData);
        }catch (Exception e) {
            // A failed reflective call returns false, but the state change is still announced so
            // widgets re-read.
            isSuccess = false;
            e.printStackTrace();
        }
        
        Util.announceIntent(ctx, SwitchUtil.MOBILE_DATA_STATE_CHANGED, 1000);
        
        return isSuccess;
    }

    /*
     * Auto Sync
     */

    /**
     * Auto Sync
     */
    public static boolean isAutoSyncOn(Context ctx, boolean refresh) {
        if (refresh || $autosyncOn == null) {
            $autosyncOn = isAutoSyncOn(ctx);
        }
        return $autosyncOn;
    }

    /**
     * Check if auto sync is currently enabled.
     *
     * @param ctx The context
     * @return True if auto sync is on.
     */
    protected static boolean isAutoSyncOn(Context ctx) {
        // This is the device-wide master auto-sync setting, not any single account's.
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Toggle the auto sync or off.
     *
     * @param ctx The context
     */
    public static void toggleAutoSync(Context ctx) {
        if (isAutoSyncOn(ctx)) {
            ContentResolver.setMasterSyncAutomatically(false);
        } else {
            ContentResolver.setMasterSyncAutomatically(true);

        }
        Util.announceIntent(ctx, SwitchUtil.AUTOSYNC_STATE_CHANGED);
    }

    /**
     * Checks if 3G is on
     */
    public static boolean is3GOn(Context ctx, boolean refresh) {
        if (refresh || $is3GOn == null) {
            // An unknown network type compares unequal, so it reads as not 3G.
            $is3GOn = NetworkType._3G.equals(getCurrentNetworkType(ctx));
        }
        return $is3GOn;
    }

    /**
     * Checks if 4G is on (enabled and mobile data...)
     */
    public static boolean is4GOn(Context ctx, boolean refresh) {
        if (refresh || $is4GOn == null) {
            // 4G also requires mobile data to be reported on (1), so an LTE network with data off
            // reads as off.
            $is4GOn = (NetworkType._4G.equals(getCurrentNetworkType(ctx)) && isMobileDataON(ctx) == 1);
        }
        return $is4GOn;
    }

    /**
     * Gets the current network type
     */
    protected static NetworkType getCurrentNetworkType(Context ctx) {
        // Determine the mobile network generation, null if unknown.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        int networkType = telephonyManager.getNetworkType();
        NetworkType networkTypeToUse = null;
        // The 2G list is checked first, then 3G, then 4G. Types in none of the lists, unknown
        // included, fall back to whether a WiMAX network is available, which counts as 4G;
        // otherwise the result is null.
        if (_2G_Networks.contains(networkType)) {
            networkTypeToUse = NetworkType._2G;
        } else if (_3G_Networks.contains(networkType)) {
            networkTypeToUse = NetworkType._3G;
        } else if (_4G_Networks.contains(networkType)) {
            networkTypeToUse = NetworkType._4G;
        } else {
            // Cannot retrieve it, try another solution
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (networkInfo != null && networkInfo.isAvailable()) {
                networkTypeToUse = NetworkType._4G;
            }
        }
        return networkTypeToUse;
    }

    public static void toggle3G(Context ctx) {
        int mode = -1;
        try {
            // This writes 1 (2G only) to preferred_network_mode when 3G is currently detected,
            // and 0 (3G preferred) otherwise. Any exception, such as a refused write, is
            // swallowed and leaves the setting unchanged.
            if (is3GOn(ctx, true)) {
                mode = 1;
                Settings.Secure.putInt(ctx.getContentResolver(), PREFERRED_NETWORK_MODE, mode);
            }else {
                mode = 0;
                Settings.Secure.putInt(ctx.getContentResolver(), PREFERRED_NETWORK_MODE, mode);
            }
        }catch (Exception e) {}
    }

    /*
     * Brightness
     */

    public static boolean isBrightnessOn(Context ctx, boolean refresh) {
        if (refresh || $brightnessOn == null) {
            $brightnessOn = isBrightnessOn(ctx);
        }
        return $brightnessOn;
    }

    protected static boolean isBrightnessOn(Context ctx) {
        // Manual brightness mode counts as on; automatic mode or a missing setting counts as off.
        boolean brightnessOn = false;
        //if settings are set to manual brightness
        try {
            if (Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                brightnessOn = true; // ON
            }
        } catch (Settings.SettingNotFoundException ex) {
            L.d("Error in getting brigntness settings value");
        }
        return brightnessOn;
    }

    /*
     * Wifi Hotspot
     */

    public static int getWifiHotspotState(Context ctx, boolean refresh) {
        if ($wifiHotspotState == null || refresh) {
            $wifiHotspotState = getWifiHotspotState(ctx);
        }
        return $wifiHotspotState;
    }

    public static int getWifiHotspotState(Context ctx) {
        // The default is off (-1). A reflection failure, or a value outside the five WIFI_AP_STATE
        // constants, also reads as off. Both enabling and disabling read as changing (0).
        int state = -1;
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wm.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wm, (Object[]) null);
            if (actualState == WIFI_AP_STATE_ENABLING) {
                state = 0;
            } else if (actualState == WIFI_AP_STATE_ENABLED) {
                state = 1;
            } else if (actualState == WIFI_AP_STATE_DISABLING) {
                state = 0;
            } else if (actualState == WIFI_AP_STATE_DISABLED) {
                state = -1;
            } else if (actualState == WIFI_AP_STATE_FAILED) {
                state = -1;
            }
        } catch (Exception ex) {
            L.d("Exception in WifiHotSpot State Reading: " + ex.getMessage());
        }
        return state;

    }

    public static void toggleWifiHotspot(Context ctx) {
        L.d("Exception in toogleWifiHotspot Enter ");
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            WifiConfiguration wifiConfig = (WifiConfiguration) wm.getClass().getDeclaredMethod("getWifiApConfiguration").invoke(wm, (Object[]) null);
            Method method = wm.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Turning the hotspot off turns Wi-Fi back on only if this class turned it off when
            // starting the hotspot. wasWifiON is static, so that memory lasts only as long as the
            // process.
            int state = getWifiHotspotState(ctx);
            if (state == 1) { //if hotspot is on than turn it off
                method.invoke(wm, wifiConfig, false);
                if (wasWifiON) {
                    toggleWifi(ctx);// Turn on the wifi again
                }
            } else { //if hotspot is off than turn it on
                if (isWifiOn(ctx)) {
                    wasWifiON = true;
                    toggleWifi(ctx); // turn off the wifi first, because hotspot does not start in case of wifi is on.
                } else {
                    wasWifiON = false;
                }
                method.invoke(wm, wifiConfig, true);
            }
        } catch (Exception ex) {
            L.d("Exception in toogleWifiHotspot : " + ex.getMessage());
        }
        Util.announceIntent(ctx, SwitchUtil.WIFI_HOTSPOT_STATE_CHANGED);
        L.d("Exception in toogleWifiHotspot Exit ");
    }

    /**
     * Checks if USB is enabled
     */
    public static boolean isUSBTetheringOn(Context ctx, boolean refresh) {
        if ($usbTetheringOn == null || refresh) {
            $usbTetheringOn = (getTetheredInterface(ctx)!= null);
        }
        return $usbTetheringOn;
    }
    
    public static void toggleUSBTethering(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            
            Method method = null;
            String iface = null;
            // When tethered, only the interface found by getTetheredInterface is untethered.
            // Otherwise the first tetherable interface is tethered. With none available, a toast
            // is shown and iface stays null.
            if (isUSBTetheringOn(ctx, true)) {
                iface = getTetheredInterface(ctx);
                method = cm.getClass().getDeclaredMethod("untether",String.class);
            } else {
                Method getTetherableIfaces = cm.getClass().getDeclaredMethod("getTetherableIfaces");
                String [] allIfaces = (String[]) getTetherableIfaces.invoke(cm, (Object[]) null);
                if (allIfaces==null || allIfaces.length==0) {
                    Util.makeToast(ctx, R.string.usb_not_connected, Toast.LENGTH_LONG);
                } else if (allIfaces.length>0) {
                    iface = allIfaces[0];
                    method = cm.getClass().getDeclaredMethod("tether", String.class);
                }
            }
            // method is set only where iface is set, so testing iface alone also keeps a null
            // method from being called.
            if (iface!=null) {
                method.invoke(cm, iface);
            }
        } catch (Exception e) {
            L.d("Error in toggleUSBTethering(ctx) :"+e.getMessage());
        }
    }
    
    protected static String getTetheredInterface(Context ctx) {
        String returnValue = null;
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = cm.getClass().getDeclaredMethod("getTetheredIfaces");
            String [] tetheredIfaces = (String [])method.invoke(cm, (Object [])null);
            for (String s : tetheredIfaces) {
                // The first tethered interface whose name contains "usb", in any letter case, is
                // taken. A null array or any reflection failure leaves the result null, which
                // reads as not tethering.
                if (s.toLowerCase().contains("usb")) {
                    returnValue = s;
                    break;
                }
            }
            
        } catch (Exception e) {
            L.d("Error in getTetheredInterface(ctx) :"+e.getMessage());
        }
        
        return returnValue;
    }
    
    
    // Format the timeout duration in the string format
    private static String formatTimeoutDuration(long hours, long minutes) {
        // Hours are unpadded and minutes use two digits: (1, 5) gives "1:05" and (0, 45) gives
        // "0:45".
        return hours + ":" + new DecimalFormat("00").format(minutes);
    }
    
    /**
     * Get the string representation of the timeout duration left
     */
    public static String getTimeoutDurationLeft(Context ctx) {
        String output = "";
        // Minutes left are truncated by integer division, so 119 s left shows "0:01". Once less
        // than a full minute remains the result is 0, which shows the last chosen duration and
        // ends a running timeout. While idle, timeoutEndMillisecs is 0, so this branch always
        // shows the stored duration.
        long leftTimeInMinutes = (timeoutEndMillisecs - System.currentTimeMillis()) / 60000;
        if (leftTimeInMinutes <= 0) {
            output =
                    formatTimeoutDuration(InternalPrefsUtil.getLastTimeoutHour(ctx),
                            InternalPrefsUtil.getLastTimeoutMinute(ctx));
            if ($timeOutOn) {
                // turn off the switch.
                setTimeoutDuration(ctx, 0, 0);
            }
        } else {
            output =
                    formatTimeoutDuration(leftTimeInMinutes / 60, leftTimeInMinutes % 60);
        }
        return output;
    }
    
    /**
     * Set the necessary states for the time out duration.
     */
    public static void setTimeoutDuration(Context ctx, Integer hour, Integer min) {
        if ((hour != null && hour != 0) || (min != null && min != 0)) {
            // The extra 500 ms stops the display from losing a minute straight away. For example,
            // setting 1:30 gives an end of now + 5,400,500 ms. A read a few ms later gives
            // 5,400,4xx / 60000 = 90 minutes, shown as "1:30". Without the extra 500 ms it would
            // show "1:29". Re-setting a running timeout only moves the end; silent mode is
            // switched only on the first activation.
            timeoutEndMillisecs = System.currentTimeMillis() + DateTimeUtil.getMilliSecondsFromDuration(hour, min) + 500;
            if (!$timeOutOn) {
                setTimeout(ctx, true);
            }
        } else {
            // A null or zero hour together with a null or zero minute switches the timeout off.
            // The end time is cleared to 0 and any pending timeout alarm is cancelled, so a later
            // getTimeoutDurationLeft shows the stored duration again.
            setTimeout(ctx, false);
            //Remove date
            timeoutEndMillisecs = 0;
            //Cancel any timeout alarm.
            TimeManager.stopTimeoutIntent(ctx);
        }
        Util.announceIntent(AppStatusChangeListener.context, SwitchUtil.TIMEOUT_STATE_CHANGED, 250);
    }

    /**
     * The timeout is tied to the ringer. Turning it on puts the phone into a quiet mode if it is
     * not in one already. Turning it off returns the ringer to normal whenever any quiet mode is
     * active, including one the user chose before the timeout started.
     */
    private static void setTimeout(Context ctx, boolean status) {
        $timeOutOn = status;
        if ($timeOutOn) {
            if (!isSilentOn(ctx)) {
                // turn on silent mode
                toggleSilent(ctx);
            }
        } else {
            // turn off silent mode
            if (isSilentOn(ctx)) {
                toggleSilent(ctx);
            }
        }
    }

    public static void toggleTimeout(Context ctx) {
        // A running timeout is cancelled at once. Otherwise a popup asks for a duration; the
        // new-task flag is needed to start an activity from a non-activity context.
        if ($timeOutOn) {
            setTimeoutDuration(ctx,0,0);
        } else {
            Intent i = new Intent(ctx, TimeoutSettingPopup.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
    }
    
    /**
     * Cycles the screen off timeout through the preset values.
     */
    public static void toggleScreenOffTimeOut(Context ctx) {
        try {
            int currentTimeoutValue =
                    Settings.System.getInt(ctx.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
            // This cycles 30 s → 1 m → 5 m → 10 m → back to 30 s. A current value that is not one
            // of the presets is written back unchanged.
            for (int i = 0; i < screenTimeOutValues.length; i++) {
                if (currentTimeoutValue == screenTimeOutValues[i]) {
                    if (i == screenTimeOutValues.length-1) {
                        currentTimeoutValue = screenTimeOutValues[0];
                    } else {
                        currentTimeoutValue = screenTimeOutValues[i+1];
                    }
                    break;
                }
            }
            Settings.System.putInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, currentTimeoutValue);
        } catch (Settings.SettingNotFoundException settingNotFoundException) {
            L.e("Error while ScreenOffTimeOut: "+settingNotFoundException.getMessage());
        }
        Util.announceIntent(ctx, SwitchUtil.SCREEN_TIMEOUT_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.SCREEN_TIMEOUT_MAX_STATE_CHANGED);
    }
    
    /**
     * Switches between the longest preset screen off timeout and the previously stored one.
     */
    public static void toggleScreenOffTimeoutMax(Context ctx) {
        PreferenceUtil prefsUtil = 
                new PreferenceUtil(ctx, SwitchConstants.PREF_NAME_SWITCHES_SUPPORT_DATA);
        try {
            int currentTimeoutValue =
                    Settings.System.getInt(ctx.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
            
            // Below the maximum, the current value is saved and the screen timeout is set to 10
            // minutes. At the maximum, the saved value is restored, or 30 s if none was saved. The
            // preference key reuses the system setting's name.
            if (currentTimeoutValue != screenTimeOutValues [screenTimeOutValues.length -1]) {
                Settings.System.putInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 
                        screenTimeOutValues [screenTimeOutValues.length -1]);
                prefsUtil.putInt(Settings.System.SCREEN_OFF_TIMEOUT, currentTimeoutValue);
            }else {
                int screenOffTimeout = prefsUtil.getInt(Settings.System.SCREEN_OFF_TIMEOUT, 
                        screenTimeOutValues [0]);
                Settings.System.putInt(ctx.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 
                        screenOffTimeout);
            }
        } catch (Settings.SettingNotFoundException settingNotFoundException) {
            L.e("Error while ScreenOffTimeOutMax: "+settingNotFoundException.getMessage());
        }
        Util.announceIntent(ctx, SwitchUtil.SCREEN_TIMEOUT_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.SCREEN_TIMEOUT_MAX_STATE_CHANGED);
    }
    
    /**
     * Retrieve current screen off time out
     * @param ctx
     * @return
     */
    public static String screenOffTimeOutString(Context ctx) {
        String screenOffTimeOutString = 
                SwitchUtil.getStringFromMilliSec(SwitchUtil.screenOffTimeOut(ctx));
        return screenOffTimeOutString;
    }

    private static String getStringFromMilliSec(int millisec) {
        String imeoutString;
        // Values under a minute show whole seconds: 30000 gives "30s". Longer values show whole
        // minutes, truncated: 90000 gives "1m".
        if (millisec < 60000) {
            imeoutString = millisec / 1000 +"s";
        }else {
            imeoutString = millisec / 60000 +"m";
        }
        return imeoutString;
    }
    
    /**
     * Retrieve current screen off time out
     * @param ctx
     * @return
     */
    public static int screenOffTimeOut(Context ctx) {
        // If the setting is missing, 60000 ms (the second preset) is returned.
        int screenTimeout = screenTimeOutValues [1];
        try {
            int currentTimeoutValue =
                    Settings.System.getInt(ctx.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
            screenTimeout = currentTimeoutValue;
        } catch (Settings.SettingNotFoundException settingNotFoundException) {
            L.e("Error while ScreenOffTimeOutMax: "+settingNotFoundException.getMessage());
        }
        return screenTimeout;
    }
    
    /**
     * Checks if screen time out is set to the longest preset value.
     * @param ctx
     * @param refresh
     * @return
     */
    public static boolean isScreenOffTimeoutMax(Context ctx, boolean refresh) {
        if ($screenTimeoutMaxOn == null || refresh) {
            try {
                int currentTimeoutValue =
                        Settings.System.getInt(ctx.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT);
                // The maximum is the last preset, 600000 ms.
                $screenTimeoutMaxOn = currentTimeoutValue == screenTimeOutValues 
                        [screenTimeOutValues.length-1];
            } catch (Settings.SettingNotFoundException settingNotFoundException) {
                L.e("Error in isScreenOffTimeoutMax(..) :" +
                        settingNotFoundException.getMessage());
            }
        }
        L.d("ScreenTimeout Max :"+$screenTimeoutMaxOn);
        return $screenTimeoutMaxOn;
    }
    
    /**
     * Set Refresh library boolean
     * @param ctx
     * @param isRefreshLibraryOn
     */
    public static void setRefreshLibrary(Context ctx, boolean isRefreshLibraryOn) {
        L.d("Refresh Library : "+isRefreshLibraryOn);
        // The change is announced only when the value really changes. The first call always counts
        // as a change.
        if ($refreshLibraryOn == null || !$refreshLibraryOn.equals(isRefreshLibraryOn)) {
            $refreshLibraryOn = isRefreshLibraryOn;
            Util.announceIntent(ctx, SwitchUtil.REFRESH_LIBRARY_STATE_CHANGED);
        }
    }

    /**
     * Announce all Brightness setting.
     * @param ctx
     */
    public static void announceBrightnessChange(Context ctx) {
        Util.announceIntent(ctx, SwitchUtil.AUTOBRIGHTNESS_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.BRIGHTNESS_STATE_CHANGED);
        Util.announceIntent(ctx, SwitchUtil.NIGHT_BRIGHTNESS_STATE_CHANGED);
    }
    
    /**
     * Check whether Night Brightness on or off
     * @param ctx
     * @param refresh
     * @return
     */
    public static boolean isNightBrightnessOn(Context ctx, boolean refresh) {
        if ($nightBrightnessOn == null || refresh) {
            BrightnessManager brightnessMgr = new BrightnessManager(ctx);
            // The night brightness switch is on exactly while a brightness value is stored.
            $nightBrightnessOn = brightnessMgr.isBrightnessStored();
        }
        return $nightBrightnessOn;
    }
    
    /**
     * Check whether sync is on currently or not.
     * @param ctx
     * @param refresh
     * @return
     */
    @SuppressLint("NewApi") 
    public static boolean isSyncOn(Context ctx, boolean refresh) {
        try {
            if ($syncOn == null || refresh) {
                // getCurrentSyncs exists from Honeycomb on; older releases only offer
                // getCurrentSync, which reports a single sync. The version check is why the NewApi
                // lint warning is suppressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    List<SyncInfo> syncs = ContentResolver.getCurrentSyncs();
                    $syncOn = (syncs!=null && syncs.size()>0);
                } else {
                    $syncOn = (ContentResolver.getCurrentSync()!=null);
                }
            }
        }catch (Exception e) {
            L.e("Exception in isSyncOn: "+e.getMessage());
        }
        // A read that failed before any succeeded counts as off.
        return $syncOn != null && $syncOn;
    }
    
    /***
     * Force sync as fast as possible, using expedited property.
     * @param ctx
     */
    public static void startSync(Context ctx) {
        AccountManager accountManager = AccountManager.get(ctx);
        // Only the last account of each type is kept, so each account type gets at most one sync
        // request per adapter.
        Map<String, Account> accounts = new HashMap<String, Account>();
        for (Account account : accountManager.getAccounts()) {
            accounts.put(account.type,account);
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            for (SyncAdapterType sat : ContentResolver.getSyncAdapterTypes()) {
                // A sync is requested only for user-visible adapters whose account type has an
                // account on the device. The expedited and manual extras ask for it to run now,
                // not on the normal schedule.
                if (accounts.containsKey(sat.accountType) && sat.isUserVisible()) {
                    ContentResolver.requestSync(accounts.get(sat.accountType), sat.authority,bundle);
                }
            }
            Util.announceIntent(ctx, SwitchUtil.SYNC_STATE_CHANGED);
        }catch (Exception e) {
            L.e("Error while force sync: "+e.getMessage());
        }
    }

    /**
     * Toggle the flashlight on or off.
     * @param ctx
     * @return True if success. 
     */
    public static boolean toggleFlashLight(Context ctx) {
        // The flashlight is created on first toggle and kept for the life of the process, so later
        // state reads see the same instance.
        if (flash == null) {
            flash = FlashLightFactory.getFlashLight(ctx);
        }
        // The state change is announced before the toggle itself runs.
        Util.announceIntent(ctx, SwitchUtil.FLASH_LIGHT_STATE_CHANGED);
        return flash.toggle();
    }

    /**
     * Get the flashlight state
     * @param ctx
     * 
     * @return false if off
     */
    public static boolean geFlashLightState(Context ctx, boolean refresh) {
        // Cached form of getFlashLightState, following the same refresh rule as the other
        // switches.
        if (refresh || $flashLightOn == null) {
            $flashLightOn = getFlashLightState(ctx);
        }
        return $flashLightOn;
    }

    
    /**
     * Get the flashlight state
     * @param ctx
     * 
     * @return false if off
     */
    public static boolean getFlashLightState(Context ctx) {
        return flash != null ? flash.isOn() : false;
    }
}
