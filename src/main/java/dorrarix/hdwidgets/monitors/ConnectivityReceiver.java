package dorrarix.hdwidgets.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import dorrarix.util.L;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;

import java.util.Date;

public class ConnectivityReceiver extends BroadcastReceiver {
	public static int WEATHER_REFRESH_INTERVAL = 10; //in minutes
	/**
	 * -1 until a connection is recorded; wifi at signal level 0 is never stored here.
	 */
	private static int lastConnectivityType = -1;
	private static String lastSSID;
	
	public ConnectivityReceiver() {}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		L.d("ConnectivityReceiver: " + intent.getAction());
		
		int wifiSignalStrength = -1;
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null) {
			L.d(info.getTypeName());
			
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// Maps RSSI to levels 0 to 4; level 0 is treated as no usable wifi.
				wifiSignalStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				
				L.d("wifi info: " + wifiInfo.getSSID() + " / " + wifiSignalStrength);
				
				//If lastssid not defined or if a ssid had been defined, and existing ssid does not match
				//means a ssid change was made so refresh weather 
				if (wifiSignalStrength > 0 && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(lastSSID)) { 
					getWeather(ctx);
				} else {
					L.d("Skipping weather because strength is 0 or ssid is same as last: " + lastSSID);
				}

				// Don't update the last ssid unless it was something valid
				if (wifiInfo.getSSID() != null) lastSSID = wifiInfo.getSSID();
				
			}
				
			// Mobile checks weather only when the previous recorded type was also mobile, so the
			// first switch to mobile does not fetch.
			if (info.getType() == ConnectivityManager.TYPE_MOBILE && lastConnectivityType == ConnectivityManager.TYPE_MOBILE) {
				L.d("using mobile");
				getWeather(ctx);
			}
			//Don't set the last connectivity type to wifi if strength is 0.
			if (info.getType() == ConnectivityManager.TYPE_WIFI && wifiSignalStrength < 1) {
			} else {
				lastConnectivityType = info.getType();
			}
		}
	}
	
	private void getWeather(Context ctx) {
		WeatherModelManager wmm = new WeatherModelManager(ctx);
		Weather weather = wmm.getCurrentWeather();
		Date now = new Date();
		
		// With a 10 minute interval, weather last updated 11 minutes ago is refreshed and weather
		// updated 9 minutes ago is not. Missing weather or timestamp always refreshes.
		if (weather == null || weather.lastUpdated == null ||
				(weather.lastUpdated.getTime() + (60 * 1000) * WEATHER_REFRESH_INTERVAL) < now.getTime()) { 
			//Refresh if the last update is older than the refresh interval
			L.d("refreshing weather...");
			WeatherManager.refreshWeather(ctx);
		} else {
			L.d("skipping weather refresh...");
		}
	}

}
