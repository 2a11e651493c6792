/*
 * Reads Wi-Fi state through WifiManager and a shared util. It broadcasts a state-change intent
 * only when the current signal strength differs from the last one seen.
 */
package dorrarix.switches;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class WifiSignalManager {
	
	/**
	 * Static, so the last seen value is shared by all instances. Its -1 start means the first
	 * readable strength triggers an announcement.
	 */
	public static int mWifiSignalStrength = -1;
	
	
	public void announceWifiSignalChanged(Context c) {
		
		int currentStrength = getWifiSignalStrength(c);
		if (currentStrength != mWifiSignalStrength) {
			
			mWifiSignalStrength = currentStrength;
			Util.announceIntent(c, "dorrarix.switches.WIFI_SETTING_STATE_CHANGED");
		}
		
	}
	
	/**
	 * Returns the wifi signal strength, or -1 if it cannot be read
	 */
	public int getWifiSignalStrength(Context c) {
		
		// Stays -1 when the util call throws, which matches the field's start value, so a failed
		// first read announces nothing.
		int strength = -1;
		
		try {
			
			strength = Util.getWifiSignalStrength(c);
		} catch (Exception e) {
			
			ExceptionLogger.log(e);
		}
		
		return strength;
	}
	
	
	/**
	 * Only WIFI_STATE_ENABLED counts; the enabling, disabling and unknown states all return false.
	 */
	public boolean isWifiEnabled(Context c) {
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE); 
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the Wi-Fi connection name
	 */
	public String getWifiConnectionName(Context c) {
		WifiManager wm = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String ssid = wi.getSSID();
		return ssid;
	}
}
