/*
 * Turns user-action broadcasts into switch toggles, and builds the filter those broadcasts are
 * registered with. onReceive compares the incoming action with a fixed list of TOGGLE_* names. On
 * a match it fetches a switch by its string id from SwitchesFactory and calls toggle(context).
 * Mobile data also has a fallback screen, and TIMEOUT_OFF sets a value directly instead of
 * toggling. getIntentFilters pairs most toggle actions with a state-change action. onReceive has
 * no branch for those state-change actions, so this class takes no step when one of them arrives.
 */
package dorrarix.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import dorrarix.switches.model.Timeout;
import dorrarix.util.L;

/**
 * Has no fields of its own beyond the constant, so each broadcast is handled on its own, with no
 * state carried from earlier ones.
 */
public class SwitchUserActionReceiver extends BroadcastReceiver {

	/**
	 * API level 14, the level of the first Android 4.0 release.
	 */
	public static final int ANDROID_4_SDK_INT = 14;

	/**
	 * Only one branch of the chain runs per broadcast. An action that matches no branch, including
	 * every *_STATE_CHANGED, UPDATE_TIME, DATE_CHANGED and WEATHER_UPDATED action in the filter
	 * below, leaves the method without doing anything.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Each comparison below calls equals on the constant, so a null action matches nothing and
		// falls through without a NullPointerException.
		final String action = intent.getAction();
		L.d("action: %s", action);
		// The string passed to getSwitch is the switch id, which does not always match the action
		// name (for example NIGHT_BRIGHTNESS maps to "brightness_night"). Check the id, not the
		// action, when adding a branch.
		if ("dorrarix.switches.TOGGLE_AIRPLANE_MODE".equals(action)) {
			SwitchesFactory.getSwitch("airplane_mode").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_WIFI".equals(action)) {
			SwitchesFactory.getSwitch("wifi").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_BLUETOOTH".equals(action)) {
			SwitchesFactory.getSwitch("bluetooth").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_TILT_LOCK".equals(action)) {
			SwitchesFactory.getSwitch("tilt_lock").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_AUTO_BRIGHTNESS".equals(action)) {
			SwitchesFactory.getSwitch("autobrightness").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_RINGER".equals(action)) {
			SwitchesFactory.getSwitch("ringer").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SILENT".equals(action)) {
			SwitchesFactory.getSwitch("silent").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_VIBRATE".equals(action)) {
			SwitchesFactory.getSwitch("vibrate").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_GPS".equals(action)) {
			SwitchesFactory.getSwitch("gps").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_MOBILE_DATA".equals(action)) {
			// This is the only branch that reads the boolean returned by toggle; every other
			// branch ignores it.
			boolean success = SwitchesFactory.getSwitch("mobile_data").toggle(context);
			// When the toggle reports false, the phone settings screen is opened instead, so the
			// tap still leads the user somewhere they can change mobile data by hand.
			if (!success)
				SwitchManager.openPhoneSettingScreen(context);
		} else if ("dorrarix.switches.TOGGLE_AUTOSYNC".equals(action)) {
			SwitchesFactory.getSwitch("autosync").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_3G".equals(action)) {
			SwitchesFactory.getSwitch("3g").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_4G".equals(action)) {
			SwitchesFactory.getSwitch("4g").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_BRIGHTNESS".equals(action)) {
			SwitchesFactory.getSwitch("brightness").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_WIFI_HOTSPOT".equals(action)) {
			SwitchesFactory.getSwitch("wifi_hotspot").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_USB_TETHERING".equals(action)) {
			SwitchesFactory.getSwitch("usb_tethering").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_TIMEOUT".equals(action)) {
			SwitchesFactory.getSwitch("timeout").toggle(context);
		} else if ("dorrarix.switches.TIMEOUT_OFF".equals(action)) {
			// Always passes false, so repeated TIMEOUT_OFF broadcasts set the same value rather
			// than flipping it like TOGGLE_TIMEOUT does.
			Timeout.setTimeout(context, false);
		} else if ("dorrarix.switches.TOGGLE_CAR_MODE".equals(action)) {
			SwitchesFactory.getSwitch("car_mode").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_DESK_MODE".equals(action)) {
			SwitchesFactory.getSwitch("desk_mode").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_NIGHT_MODE".equals(action)) {
			SwitchesFactory.getSwitch("night_mode").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_NIGHT_BRIGHTNESS".equals(action)) {
			// The action says NIGHT_BRIGHTNESS but the id is "brightness_night", with the words
			// reversed.
			SwitchesFactory.getSwitch("brightness_night").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SCREEN_TIMEOUT".equals(action)) {
			SwitchesFactory.getSwitch("screen_timeout").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SCREEN_TIMEOUT_MAX".equals(action)) {
			SwitchesFactory.getSwitch("screen_timeout_max").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_REFRESH_LIBRARY".equals(action)) {
			SwitchesFactory.getSwitch("refresh_library").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_CLOCK".equals(action)) {
			SwitchesFactory.getSwitch("clock").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_NEXT_ALARM".equals(action)) {
			SwitchesFactory.getSwitch("next_alarm").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_CALENDAR".equals(action)) {
			SwitchesFactory.getSwitch("calendar").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_WEATHER".equals(action)) {
			SwitchesFactory.getSwitch("weather").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SYNC".equals(action)) {
			SwitchesFactory.getSwitch("sync").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SEARCH".equals(action)) {
			SwitchesFactory.getSwitch("search").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SEARCH_VOICE".equals(action)) {
			SwitchesFactory.getSwitch("search_voice").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_BATTERY".equals(action)) {
			SwitchesFactory.getSwitch("battery").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_FLASH_LIGHT".equals(action)) {
			// The action is FLASH_LIGHT, written as two words; the id is the single word
			// "flashlight".
			SwitchesFactory.getSwitch("flashlight").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_WIFI_SETTING".equals(action)) {
			// The WIFI_SETTING action toggles the switch whose id is "wireless_settings".
			SwitchesFactory.getSwitch("wireless_settings").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_APP_SETTING".equals(action)) {
			SwitchesFactory.getSwitch("apps_settings").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SETTING".equals(action)) {
			SwitchesFactory.getSwitch("settings").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_NFC".equals(action)) {
			SwitchesFactory.getSwitch("nfc").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_RING_VIBRATE_SILENT".equals(action)) {
			SwitchesFactory.getSwitch("ring_vibrate_silent").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_SD_CARD".equals(action)) {
			// SD_CARD maps to the id "sdcard", with no underscore.
			SwitchesFactory.getSwitch("sdcard").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_STORAGE".equals(action)) {
			SwitchesFactory.getSwitch("storage").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_HUMIDITY".equals(action) || "dorrarix.switches.TOGGLE_WIND".equals(action)
				|| "dorrarix.switches.TOGGLE_SUNRISE".equals(action) || "dorrarix.switches.TOGGLE_SUNSET".equals(action)
				|| "dorrarix.switches.TOGGLE_DEW_POINT".equals(action) || "dorrarix.switches.TOGGLE_UV_INDEX".equals(action)
				|| "dorrarix.switches.TOGGLE_NEXT_SUNRISE_SUNSET".equals(action)
				|| "dorrarix.switches.TOGGLE_CHANCE_OF_RAIN".equals(action) || "dorrarix.switches.TOGGLE_PRECIPITATION".equals(action)) {
			// All nine weather-detail actions listed above share this single "weather" switch, so
			// each of them behaves exactly like TOGGLE_WEATHER.
			SwitchesFactory.getSwitch("weather").toggle(context);
		} else if ("dorrarix.switches.TOGGLE_WEATHER_ALERT".equals(action)) {
			// WEATHER_ALERT uses its own "alert" switch and not "weather".
			SwitchesFactory.getSwitch("alert").toggle(context);
		}
	}

	/**
	 * Builds a new filter on every call, listing each toggle action together with the action that
	 * reports its state. Some entries use the dorrarix.hdwidgets or the bare dorrarix prefix
	 * instead of dorrarix.switches, and must match the sender's exact string.
	 */
	public static IntentFilter getIntentFilters() {
		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction("dorrarix.switches.TOGGLE_AIRPLANE_MODE");
		intentFilters.addAction("dorrarix.switches.AIRPLANE_MODE_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_WIFI");
		intentFilters.addAction("dorrarix.switches.WIFI_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_BLUETOOTH");
		intentFilters.addAction("dorrarix.switches.BLUETOOTH_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_TILT_LOCK");
		intentFilters.addAction("dorrarix.switches.TILT_LOCK_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_AUTO_BRIGHTNESS");
		intentFilters.addAction("dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_RINGER");
		intentFilters.addAction("dorrarix.switches.RINGER_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SILENT");
		intentFilters.addAction("dorrarix.switches.SILENT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_CALENDAR");
		// The calendar toggle is paired with a date-change action from the hdwidgets prefix, not
		// with a CALENDAR_STATE_CHANGED action.
		intentFilters.addAction("dorrarix.hdwidgets.DATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_VIBRATE");
		intentFilters.addAction("dorrarix.switches.VIBRATE_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_GPS");
		intentFilters.addAction("dorrarix.switches.GPS_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_MOBILE_DATA");
		intentFilters.addAction("dorrarix.switches.MOBILE_DATA_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_AUTOSYNC");
		intentFilters.addAction("dorrarix.switches.AUTOSYNC_STATE_CHANGED");
		// TOGGLE_3G and TOGGLE_4G are added without any state-change action next to them.
		intentFilters.addAction("dorrarix.switches.TOGGLE_3G");
		intentFilters.addAction("dorrarix.switches.TOGGLE_4G");
		intentFilters.addAction("dorrarix.switches.TOGGLE_BRIGHTNESS");
		intentFilters.addAction("dorrarix.switches.BRIGHTNESS_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_WIFI_HOTSPOT");
		intentFilters.addAction("dorrarix.switches.WIFI_HOTSPOT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_USB_TETHERING");
		intentFilters.addAction("dorrarix.switches.USB_TETHERING_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_TIMEOUT");
		intentFilters.addAction("dorrarix.switches.TIMEOUT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TIMEOUT_OFF");
		intentFilters.addAction("dorrarix.switches.TOGGLE_CAR_MODE");
		intentFilters.addAction("dorrarix.switches.CAR_MODE_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_DESK_MODE");
		intentFilters.addAction("dorrarix.switches.DESK_MODE_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_NIGHT_MODE");
		intentFilters.addAction("dorrarix.switches.NIGHT_MODE_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_NIGHT_BRIGHTNESS");
		intentFilters.addAction("dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SCREEN_TIMEOUT");
		intentFilters.addAction("dorrarix.switches.SCREEN_TIMEOUT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SCREEN_TIMEOUT_MAX");
		intentFilters.addAction("dorrarix.switches.SCREEN_TIMEOUT_MAX_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_REFRESH_LIBRARY");
		intentFilters.addAction("dorrarix.switches.REFRESH_LIBRARY_STATE_CHANGED");

		intentFilters.addAction("dorrarix.switches.TOGGLE_CLOCK");
		// This is the clock's update action, with no "switches" segment. It differs from the
		// dorrarix.switches.UPDATE_TIME added for storage further down.
		intentFilters.addAction("dorrarix.UPDATE_TIME");
		intentFilters.addAction("dorrarix.switches.TOGGLE_NEXT_ALARM");
		intentFilters.addAction("dorrarix.switches.NEXT_ALARM_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_WEATHER");
		// WEATHER_UPDATED is added here for weather and again for the alert, since both rely on
		// the same update broadcast.
		intentFilters.addAction("dorrarix.hdwidgets.WEATHER_UPDATED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SYNC");
		intentFilters.addAction("dorrarix.switches.SYNC_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SEARCH");
		intentFilters.addAction("dorrarix.switches.SEARCH_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SEARCH_VOICE");
		// The search and voice-search toggles list the same SEARCH_STATE_CHANGED action.
		intentFilters.addAction("dorrarix.switches.SEARCH_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_BATTERY");
		intentFilters.addAction("dorrarix.switches.BATTERY_STATE_CHANGED");

		intentFilters.addAction("dorrarix.switches.TOGGLE_FLASH_LIGHT");
		intentFilters.addAction("dorrarix.switches.FLASH_LIGHT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_WIFI_SETTING");
		intentFilters.addAction("dorrarix.switches.WIFI_SETTING_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_APP_SETTING");
		intentFilters.addAction("dorrarix.switches.APP_SETTING_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SETTING");
		intentFilters.addAction("dorrarix.switches.SETTING_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_NFC");
		intentFilters.addAction("dorrarix.switches.NFC_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_RING_VIBRATE_SILENT");
		intentFilters.addAction("dorrarix.switches.RING_VIBRATE_SILENT_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SD_CARD");
		intentFilters.addAction("dorrarix.switches.SD_CARD_STATE_CHANGED");
		intentFilters.addAction("dorrarix.switches.TOGGLE_STORAGE");
		// The storage toggle is paired with dorrarix.switches.UPDATE_TIME, which is a different
		// string from the dorrarix.UPDATE_TIME used for the clock.
		intentFilters.addAction("dorrarix.switches.UPDATE_TIME");

		intentFilters.addAction("dorrarix.switches.TOGGLE_WEATHER_ALERT");
		intentFilters.addAction("dorrarix.hdwidgets.WEATHER_UPDATED");
		// The weather-detail toggles get no state action of their own; they rely on the
		// WEATHER_UPDATED entries above.
		intentFilters.addAction("dorrarix.switches.TOGGLE_HUMIDITY");
		intentFilters.addAction("dorrarix.switches.TOGGLE_WIND");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SUNRISE");
		intentFilters.addAction("dorrarix.switches.TOGGLE_SUNSET");
		intentFilters.addAction("dorrarix.switches.TOGGLE_DEW_POINT");
		intentFilters.addAction("dorrarix.switches.TOGGLE_NEXT_SUNRISE_SUNSET");
		intentFilters.addAction("dorrarix.switches.TOGGLE_UV_INDEX");
		intentFilters.addAction("dorrarix.switches.TOGGLE_PRECIPITATION");
		intentFilters.addAction("dorrarix.switches.TOGGLE_CHANCE_OF_RAIN");
		// The caller receives a new IntentFilter each time, so changing one result does not change
		// the next.
		return intentFilters;

	}
}
