package dorrarix.hdwidgets.receivers;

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

/**
 * Detects changes in connectivity. Will fetch weather if a different accesspoint / network becomes active.
 * 
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	/**
	 * Kept only while the process lives. After a restart, the next wifi connection counts as a new
	 * network.
	 */
	private static String mLastSSID;
	/**
	 * -1 means no type has been seen yet, so the first mobile broadcast does not fetch.
	 */
	private static int mLastConnectivityType = -1;

	/** The minutes since the last weather update before weather is refreshed */
	public static int WEATHER_REFRESH_INTERVAL = 10;

	/**
	 * This function will receive changes when switching networks (Wifi, mobile, etc..)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		L.d("ConnectivityReceiver: " + intent.getAction());
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (networkInfo != null) {
			L.d(networkInfo.getTypeName());
			int level = -1;

			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

				L.d("wifi info: " + wifiInfo.getSSID() + " / " + level);

				// if we have a valid wifi strength and the ssid has changed since last check, then refresh weather
				if (level > 0 && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(mLastSSID)) {
					getWeather(context);
				}
				else {
					L.d("Skipping weather because strength is 0 or ssid is same as last: " + mLastSSID);
				}

				if (wifiInfo.getSSID() != null) {
					mLastSSID = wifiInfo.getSSID();
				}
			}

			// Mobile fetches only when the previous recorded type was also mobile. The first
			// switch to mobile just records the type.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && mLastConnectivityType == ConnectivityManager.TYPE_MOBILE) {
				L.d("using mobile");
				getWeather(context);
			}

			// last connectivity has changed...
			if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI || level >= 1) {
				mLastConnectivityType = networkInfo.getType();
			}

		}
	}

	private void getWeather(Context context) {
		Weather weather = new WeatherModelManager().getCurrentWeather();
		Date now = new Date();

		// Refreshes when there is no weather, no timestamp, or the data is older than the
		// interval. 10 minutes is 600000 ms.
		if (weather == null || weather.lastUpdated == null || weather.lastUpdated.getTime() + (WEATHER_REFRESH_INTERVAL * 1000 * 60) < now.getTime()) {
			L.d("refreshing weather...");
			WeatherManager.refreshWeatherForDefaultLocation(context);
		}
		else {
			L.d("skipping weather refresh...");
		}
	}

}
