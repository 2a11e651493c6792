/*
 * Maps a string key to a new switch model object, one exact, case-sensitive equals check per key.
 * Callers pass the key and get back a SwitchModel subtype, or null when the key is not listed. The
 * result must be checked before use. No state is kept between calls.
 */
package dorrarix.switches;

import dorrarix.switches.model.Airplane;
import dorrarix.switches.model.AppSetting;
import dorrarix.switches.model.AutoBrightness;
import dorrarix.switches.model.AutoSync;
import dorrarix.switches.model.Battery;
import dorrarix.switches.model.Blank;
import dorrarix.switches.model.Bluetooth;
import dorrarix.switches.model.Brightness;
import dorrarix.switches.model.Calendar;
import dorrarix.switches.model.CarMode;
import dorrarix.switches.model.ChanceOfRain;
import dorrarix.switches.model.Clock;
import dorrarix.switches.model.DeskMode;
import dorrarix.switches.model.DewPoint;
import dorrarix.switches.model.FeelsLike;
import dorrarix.switches.model.FlashLight;
import dorrarix.switches.model.Gps;
import dorrarix.switches.model.Humidity;
import dorrarix.switches.model.MobileData;
import dorrarix.switches.model.NextAlarm;
import dorrarix.switches.model.NextSunriseSunset;
import dorrarix.switches.model.Nfc;
import dorrarix.switches.model.NightBrightness;
import dorrarix.switches.model.NightMode;
import dorrarix.switches.model.Precipitation;
import dorrarix.switches.model.RefreshLibrary;
import dorrarix.switches.model.RingVibrateSilent;
import dorrarix.switches.model.Ringer;
import dorrarix.switches.model.ScreenTimeout;
import dorrarix.switches.model.ScreenTimeoutMax;
import dorrarix.switches.model.SdCard;
import dorrarix.switches.model.Search;
import dorrarix.switches.model.SearchVoice;
import dorrarix.switches.model.Settings;
import dorrarix.switches.model.Silent;
import dorrarix.switches.model.Storage;
import dorrarix.switches.model.Sunrise;
import dorrarix.switches.model.Sunset;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.Sync;
import dorrarix.switches.model.TiltLock;
import dorrarix.switches.model.Timeout;
import dorrarix.switches.model.UsbTethering;
import dorrarix.switches.model.UvIndex;
import dorrarix.switches.model.Vibrate;
import dorrarix.switches.model.WeatherAlert;
import dorrarix.switches.model.WeatherSwitch;
import dorrarix.switches.model.Wifi;
import dorrarix.switches.model.WifiHotspot;
import dorrarix.switches.model.WifiSetting;
import dorrarix.switches.model.WindSpeed;
import dorrarix.switches.model._3G;
import dorrarix.switches.model._4G;

/**
 * Holds no fields; the static method below is its only entry point.
 */
public class SwitchesFactory {
	
	
	/**
	 * Each call builds a new object, so two calls with the same key never share an instance. Every
	 * key below is distinct, so the order of the checks changes no result. A key must match whole:
	 * "screen_timeout" gives ScreenTimeout and never ScreenTimeoutMax.
	 */
	public static SwitchModel getSwitch(String type) {
		
		// type is dereferenced before any branch is tried, so a null key throws
		// NullPointerException instead of reaching the null return at the end.
		if (type.equals("bluetooth")) 
			return new Bluetooth();
		if (type.equals("airplane_mode")) 
			return new Airplane();
		if (type.equals("wifi"))
			return new Wifi();
		if (type.equals("autobrightness"))
			return new AutoBrightness();
		if (type.equals("tilt_lock"))
			return new TiltLock();
		if (type.equals("ringer"))
			return new Ringer();
		if (type.equals("silent"))
			return new Silent();
		if (type.equals("vibrate"))
			return new Vibrate();
		if (type.equals("gps"))
			return new Gps();
		if (type.equals("mobile_data"))
			return new MobileData();
		if (type.equals("autosync"))
			return new AutoSync();
		// Keys that start with a digit map to the classes named _3G and _4G.
		if (type.equals("3g"))
			return new _3G();
		if (type.equals("4g"))
			return new _4G();
		if (type.equals("brightness"))
			return new Brightness();
		if (type.equals("wifi_hotspot"))
			return new WifiHotspot();
		if (type.equals("usb_tethering"))
			return new UsbTethering();
		if (type.equals("battery"))
			return new Battery();
		if (type.equals("timeout"))
			return new Timeout();
		if (type.equals("night_mode"))
			return new NightMode();
		if (type.equals("car_mode"))
			return new CarMode();
		if (type.equals("desk_mode"))
			return new DeskMode();
		// The key reverses the class name's word order: "brightness_night" yields NightBrightness.
		if (type.equals("brightness_night"))
			return new NightBrightness();
		if (type.equals("screen_timeout"))
			return new ScreenTimeout();
		if (type.equals("screen_timeout_max"))
			return new ScreenTimeoutMax();
		if (type.equals("clock"))
			return new Clock();
		if (type.equals("calendar"))
			return new Calendar();
		if (type.equals("weather"))
			return new WeatherSwitch();
		if (type.equals("search"))
			return new Search();
		if (type.equals("search_voice"))
			return new SearchVoice();
		// Several keys differ from their class names: "wireless_settings" gives WifiSetting,
		// "wind" gives WindSpeed, "apps_settings" gives AppSetting and "alert" gives WeatherAlert.
		// A new key must match the exact string callers pass.
		if (type.equals("wireless_settings"))
			return new WifiSetting();
		if (type.equals("flashlight"))
			return new FlashLight();
		if (type.equals("nfc"))
			return new Nfc();
		if (type.equals("settings"))
			return new Settings();
		if (type.equals("next_alarm"))
			return new NextAlarm();
		if (type.equals("ring_vibrate_silent"))
			return new RingVibrateSilent();
		if (type.equals("sdcard"))
			return new SdCard();	
		if (type.equals("storage"))
			return new Storage();
		if (type.equals("humidity"))
			return new Humidity();
		if (type.equals("wind"))
			return new WindSpeed();
		if (type.equals("sunrise"))
			return new Sunrise();
		if (type.equals("sunset"))
			return new Sunset();
		if (type.equals("dew_point"))
			return new DewPoint();
		if (type.equals("uv_index"))
			return new UvIndex();
		if (type.equals("chance_of_rain"))
			return new ChanceOfRain();
		if (type.equals("precipitation"))
			return new Precipitation();
		// "blank" still returns an object, so an empty slot can be told apart from an unknown key,
		// which returns null.
		if (type.equals("blank"))
			return new Blank();
		if (type.equals("apps_settings"))
			return new AppSetting();
		if (type.equals("refresh_library"))
			return new RefreshLibrary();
		if (type.equals("sync"))
			return new Sync();
		if (type.equals("next_sunrise_sunset"))
			return new NextSunriseSunset();
		if (type.equals("alert"))
			return new WeatherAlert();
		if (type.equals("feels_like"))
			return new FeelsLike();
		// Reached for any key not listed above, including the empty string and keys that differ
		// only in case, such as "WiFi".
		return null;
		
	}
	
}
