/*
 * Central registry of switches and switch-row presets, plus helpers that broadcast state changes
 * and open settings screens. The switch list is built once through SwitchesFactory and reordered
 * by title on the first getSwitches call, and getSwitchOptionIds returns ids in that sorted order.
 * Presets are fixed rows of eight switch ids each, looked up by id through a map that getPreset
 * fills on first use. getSwitchState delegates to the switch that SwitchesFactory returns for an
 * id, and the announce methods send groups of related intents so receivers of each affected state
 * hear about one change.
 */
package dorrarix.switches;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SwitchManager {

	/**
	 * Replaced by getSwitches with the title-sorted order, so reading it before that call gives
	 * declaration order instead.
	 */
	private static SwitchModel[] SWITCHES = new SwitchModel[]{
		SwitchesFactory.getSwitch("3g"),
		SwitchesFactory.getSwitch("4g"),
		SwitchesFactory.getSwitch("autobrightness"),
		SwitchesFactory.getSwitch("autosync"),
		SwitchesFactory.getSwitch("battery"),
		SwitchesFactory.getSwitch("bluetooth"),
		SwitchesFactory.getSwitch("calendar"),
		SwitchesFactory.getSwitch("clock"),
		SwitchesFactory.getSwitch("mobile_data"),
		SwitchesFactory.getSwitch("car_mode"),
		SwitchesFactory.getSwitch("timeout"),
		SwitchesFactory.getSwitch("airplane_mode"),
		SwitchesFactory.getSwitch("gps"),
		SwitchesFactory.getSwitch("brightness_night"),
		SwitchesFactory.getSwitch("night_mode"),
		SwitchesFactory.getSwitch("ringer"),
		SwitchesFactory.getSwitch("screen_timeout"),
		SwitchesFactory.getSwitch("screen_timeout_max"),
		SwitchesFactory.getSwitch("search"),
		SwitchesFactory.getSwitch("silent"),
		SwitchesFactory.getSwitch("tilt_lock"),
		SwitchesFactory.getSwitch("usb_tethering"),
		SwitchesFactory.getSwitch("vibrate"),
		SwitchesFactory.getSwitch("search_voice"),
		SwitchesFactory.getSwitch("weather"),
		SwitchesFactory.getSwitch("wifi"),
		SwitchesFactory.getSwitch("wifi_hotspot"),
		SwitchesFactory.getSwitch("flashlight"),
		SwitchesFactory.getSwitch("wireless_settings"),
		SwitchesFactory.getSwitch("apps_settings"),
		SwitchesFactory.getSwitch("settings"),
		SwitchesFactory.getSwitch("nfc"),
		SwitchesFactory.getSwitch("next_alarm"),
		SwitchesFactory.getSwitch("ring_vibrate_silent"),
		SwitchesFactory.getSwitch("sdcard"),
		SwitchesFactory.getSwitch("storage"),
		SwitchesFactory.getSwitch("humidity"),
		SwitchesFactory.getSwitch("wind"),
		SwitchesFactory.getSwitch("sunrise"),
		SwitchesFactory.getSwitch("sunset"),
		SwitchesFactory.getSwitch("dew_point"),
		SwitchesFactory.getSwitch("uv_index"),
		SwitchesFactory.getSwitch("chance_of_rain"),
		SwitchesFactory.getSwitch("precipitation"),
		SwitchesFactory.getSwitch("brightness"),
		SwitchesFactory.getSwitch("blank"),
		SwitchesFactory.getSwitch("refresh_library"),
		SwitchesFactory.getSwitch("sync"),
		SwitchesFactory.getSwitch("next_sunrise_sunset"),
		SwitchesFactory.getSwitch("desk_mode")		
	};
    /**
     * getSwitches sorts only while this is false and sets it afterward, so titles are read once
     * and a later locale change keeps the first ordering unless this flag is cleared.
     */
    public static boolean mIsSwitchesSorted;

	/**
	 * Filled from PRESETS on the first getPreset call and only read afterward.
	 */
	private static Map<String, SwitchRowModel> mPresetMap = new HashMap<String, SwitchRowModel>();
  
	public static final String DEFAULT_SWITCH = "brightness";
	public static final String DEFAULT_SHOW_LABELS = "true";
	public static final String GROUP_PHONE = "phone";
	public static final String GROUP_TABLET = "tablet";
	public static final String GROUP_STATUS = "status";

	public enum NetworkType { _2G, _3G, _4G }

	public static final int MAX_EXCEPTION_COUNT = 5;
	public static int mExceptionCount;
	public static Boolean mSoftLockOn;

    public static SwitchModel[] getSwitches(Context context) {
        if (!mIsSwitchesSorted) {
            // sort the switches by their displayed title
            TreeMap<String, SwitchModel> orderedSwitchMap = new TreeMap<String, SwitchModel>();
            for (SwitchModel model : SWITCHES) {
                // Keys are titles compared with String.compareTo, so ordering is case-sensitive
                // (an uppercase "Zoom" sorts before "alarm"), and if two switches share a title
                // the later one in SWITCHES overwrites the earlier, leaving the array one entry
                // shorter.
                orderedSwitchMap.put(model.getTitle(context), model);
            }
            // Sized from the map, so the new array holds exactly one switch per distinct title.
            SWITCHES = orderedSwitchMap.values().toArray(new SwitchModel[orderedSwitchMap.size()]);
            mIsSwitchesSorted = true;                       
        }        
        
        return SWITCHES;
    }
	
	/**
	 * Each preset pairs an id, used as the key by getPreset and isPresets, with a title string
	 * resource and an ordered array of switch ids for its row.
	 */
	public static final SwitchRowModel NEW_PRESET_DEFAULT = new SwitchRowModel("new_default", R.string.switch_preset_default,
			new String[] { "bluetooth", "wireless_settings", "search_voice",
					"brightness", "screen_timeout", "tilt_lock", "battery",
					"storage" });

	public static final SwitchRowModel NEW_PRESET_PHONE_LOCKSCREEN = new SwitchRowModel("new_phone_lockscreen", R.string.switch_preset_phone_lockscreen, new String[] {
			"timeout", "wireless_settings", "flashlight", "brightness", "ringer",
			"battery", "wireless_settings", "ringer" });

	public static final SwitchRowModel NEW_PRESET_TABLET_LOCKSCREEN = new SwitchRowModel("new_tablet_lockscreen", R.string.switch_preset_tablet_lockscreen, new String[] {
			"tilt_lock", "wireless_settings", "storage", "brightness",
			"screen_timeout", "search_voice", "battery", "settings" });

	public static final SwitchRowModel NEW_PRESET_CASUAL = new SwitchRowModel("casual", R.string.switch_preset_casual, new String[] {
			"timeout", "next_sunrise_sunset", "search_voice", "brightness",
			"screen_timeout", "wireless_settings", "battery", "storage" });

	public static final SwitchRowModel NEW_PRESET_WEATHER = new SwitchRowModel("weather", R.string.switch_preset_weather, new String[] {
			"weather", "wind", "next_sunrise_sunset", "humidity",
			"chance_of_rain", "precipitation", "dew_point", "uv_index" });

	public static final SwitchRowModel NEW_PRESET_MEDIA = new SwitchRowModel("new_media", R.string.switch_preset_media, new String[] {
			"bluetooth", "tilt_lock", "timeout", "brightness",
			"screen_timeout_max", "wireless_settings", "battery", "storage" });

	public static final SwitchRowModel NEW_PRESET_TRAVEL = new SwitchRowModel("travel", R.string.switch_preset_travel, new String[] {
			"airplane_mode", "bluetooth", "wireless_settings", "wifi_hotspot",
			"usb_tethering", "brightness", "tilt_lock", "battery" });

	public static final SwitchRowModel PRESET_MODES = new SwitchRowModel("modes" , R.string.switch_preset_modes, new String[] {
			"battery", "brightness", "car_mode", "night_mode", "car_mode",
			"apps_settings", "wifi", "mobile_data" });

	public static final SwitchRowModel PRESET_DEV = new SwitchRowModel("dev" , R.string.switch_preset_dev, new String[] { "brightness_night",
			"wifi", "weather", "tilt_lock", "screen_timeout_max", "battery",
			"gps", "nfc" });

	/**
	 * The presets using the _old title resources are still listed in PRESETS, so getPreset and
	 * isPresets resolve their ids like any other.
	 */
	public static final SwitchRowModel PRESET_DEFAULT = new SwitchRowModel("default", R.string.switch_preset_default_old,
			new String[] { "airplane_mode", "bluetooth", "wifi",
					"autobrightness", "tilt_lock", "battery", "weather",
					"wireless_settings" });

	public static final SwitchRowModel PRESET_4G_PHONE = new SwitchRowModel("4g_phone", R.string.switch_preset_4g_phone_old,
			new String[] { "4g", "ringer", "bluetooth", "brightness", "tilt_lock",
					"wifi", "battery", "wireless_settings" });

	public static final SwitchRowModel PRESET_3G_PHONE = new SwitchRowModel("3g_phone", R.string.switch_preset_3g_phone_old,
			new String[] { "3g", "ringer", "bluetooth", "brightness", "tilt_lock",
					"wifi", "battery", "wireless_settings" });

	public static final SwitchRowModel PRESET_TABLET = new SwitchRowModel("tablet", R.string.switch_preset_tablet_old, new String[] {
			"brightness", "autosync", "tilt_lock", "wifi", "battery", "weather",
			"wireless_settings", "clock" });

	public static final SwitchRowModel PRESET_TRAVEL_PHONE = new SwitchRowModel("traveller", R.string.switch_preset_travel_phone_old,
			new String[] { "airplane_mode", "wifi", "wifi_hotspot",
					"usb_tethering", "bluetooth", "battery", "wireless_settings",
					"flashlight" });

	public static final SwitchRowModel PRESET_TRAVEL_TABLET = new SwitchRowModel("traveller-tablet", R.string.switch_preset_travel_tablet_old,
			new String[] { "airplane_mode", "wifi", "brightness", "autosync",
					"tilt_lock", "battery", "weather", "wireless_settings" });

	public static final SwitchRowModel PRESET_MEDIA = new SwitchRowModel("media", R.string.switch_preset_media_old, new String[] {
			"tilt_lock", "brightness", "airplane_mode", "wifi",
			"wireless_settings", "battery", "clock", "wifi" });

	public static final SwitchRowModel PRESET_COMMUNICATION = new SwitchRowModel("communication", R.string.switch_preset_communication, new String[] {
			"bluetooth", "ringer", "airplane_mode", "mobile_data", "battery",
			"wifi", "wifi", "wifi" });

	public static final SwitchRowModel PRESET_POWERSAVER = new SwitchRowModel("powersaver", R.string.switch_preset_powersaver, new String[] {
			"gps", "mobile_data", "wifi", "brightness", "autosync", "battery",
			"wifi", "wifi" });

	public static final SwitchRowModel PRESET_PHONE_LOCKSCREEN = new SwitchRowModel("phone_lockscreen", R.string.switch_preset_phone_lockscreen_old,
			new String[] { "flashlight", "brightness", "timeout",
					"screen_timeout", "search_voice", "battery",
					"wireless_settings", "ringer" });

	public static final SwitchRowModel PRESET_TABLET_LOCKSCREEN = new SwitchRowModel("tablet_lockscreen", R.string.switch_preset_tablet_lockscreen_old,
			new String[] { "brightness_night", "brightness", "wifi",
					"screen_timeout", "tilt_lock", "battery", "wireless_settings",
					"battery" });

	/**
	 * Order here sets the order of getPresetIds; a preset declared above but left out of this
	 * array is unknown to getPreset, getPresetIds and isPresets.
	 */
	public static final SwitchRowModel[] PRESETS = new SwitchRowModel[] {
		NEW_PRESET_DEFAULT, NEW_PRESET_PHONE_LOCKSCREEN, NEW_PRESET_TABLET_LOCKSCREEN, 
		NEW_PRESET_CASUAL, NEW_PRESET_WEATHER, NEW_PRESET_MEDIA, NEW_PRESET_TRAVEL,
		PRESET_POWERSAVER, PRESET_COMMUNICATION, PRESET_DEFAULT, PRESET_TABLET, 
		PRESET_PHONE_LOCKSCREEN, PRESET_TABLET_LOCKSCREEN, PRESET_TRAVEL_TABLET, 
		PRESET_4G_PHONE, PRESET_3G_PHONE, PRESET_TRAVEL_PHONE, PRESET_MEDIA, 
		PRESET_MODES, PRESET_DEV
	};
	
	public static SwitchRowModel getPreset(String presetId) {
		// The size check means the map is built once; any later call, even with an id that is
		// missing, only reads it.
		if (mPresetMap.size() == 0) { 
			for (SwitchRowModel switchRow : PRESETS) {
				mPresetMap.put(switchRow.id, switchRow);
			}
		}
		
		// An id not in PRESETS, or null, gives null from the HashMap, so callers must check the
		// result.
		return mPresetMap.get(presetId);
	}

	public static String[] getSwitchOptionIds(Context context) {
		// getSwitches sorts first if needed, so index i here matches index i of the array
		// getSwitches returns for the same run.
		SwitchModel[] switches = getSwitches(context);
		String[] switchOptionIds = new String[switches.length];

		for (int i = 0; i < switches.length; i++) {
			switchOptionIds[i] = switches[i].getId();
		}

		return switchOptionIds;
	}

	public static String[] getPresetIds() {
		String[] presetIds = new String[PRESETS.length];

		for (int i = 0; i < PRESETS.length; i++) {
			presetIds[i] = PRESETS[i].id;
		}

		return presetIds;
	}

	public static boolean isPresets(String id) {
		// id must not be null since equals is called on it; matching is exact and case-sensitive,
		// so "Default" does not match the id "default".
		for (SwitchRowModel map : PRESETS) {
			if (id.equals(map.id)) return true;
		}
		
		return false;
	}

	public static int getSwitchState(Context context, String switchId, boolean isRefresh) {

		L.d("switchId: %s, refresh: %s", switchId, isRefresh);
		
		// A null id is logged and answered with -2 instead of reaching SwitchesFactory; otherwise
		// the result is whatever the switch's own getState returns, with isRefresh passed through.
		if (switchId == null) {
			ExceptionLogger.log(new Exception("Switch is null in getSwitchState"));
			return -2;
		}
		// The factory is asked directly rather than SWITCHES, so the lookup does not depend on
		// whether the list has been sorted yet.
		return SwitchesFactory.getSwitch(switchId).getState(context, isRefresh);
		
	}

	/**
	 * Sends all four ringer-related intents because one ringer or interruption change can alter
	 * what each of those switches shows.
	 */
	public static void announceRingerSilentVibrateChangeIntent(Context context) {
		Util.announceIntent(context, "dorrarix.switches.RINGER_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.SILENT_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.VIBRATE_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.RING_VIBRATE_SILENT_STATE_CHANGED");
	}
	
	/**
	 * The three brightness announcements send the same three intents, differing only in which one
	 * goes first: the one named by the method.
	 */
	public static void announceNightBrightnessChange(Context context) {
		Util.announceIntent(context, "dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.BRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED");
	}

	public static void announceAutoBrightnessChange(Context context) {
		Util.announceIntent(context, "dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.BRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED");
	}

	public static void announceBrightnessChange(Context context) {
		Util.announceIntent(context, "dorrarix.switches.BRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED");
		Util.announceIntent(context, "dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED");
	}

	public static void openPhoneSettingScreen(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Above API 15 the data roaming settings screen is tried first; if no activity handles it,
		// startActivity throws and the general settings screen is opened instead with the same
		// intent and its new-task flag.
		if (Build.VERSION.SDK_INT > 15) {
			try {
				intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
				context.startActivity(intent);	
			} catch (Exception e) {
				ExceptionLogger.log(e);
				intent.setAction(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			}
		} else {
			// Up to API 15 the phone app's settings activity is named directly, and this branch
			// has no catch, so a failure to start it propagates to the caller.
			intent.setClassName("com.android.phone", "com.android.phone.Settings");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Gives a fresh ACTION_MAIN intent with FLAG_ACTIVITY_NEW_TASK, the flag Android requires when
	 * an activity is started from a context that is not an activity.
	 */
	public static Intent getNewIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
