/*
 * Turns system and app broadcasts into the app's own announcements through Util.announceIntent, so
 * switch widgets can refresh their state. registerReceivers must run first: it stores the switch
 * list used by the weather path, registers six BroadcastReceivers, and creates the
 * DataAndSyncListener, which registers its telephony and sync callbacks as soon as it is
 * constructed. unRegisterReceivers later releases the same six receivers and that listener. A
 * weather update leads to a chance-of-rain announcement only when that switch is in the stored
 * list. Depending on the selected weather source, the announcement is made at once or after a
 * fresh fetch.
 */
package dorrarix.switches.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.WifiSignalManager;
import dorrarix.switches.model.RefreshLibrary;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPollListener;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * This class/method controls/handles the switches receivers status and registration. <br>
 * BroadcastReceivers catching out the data.
 */
public class SwitchesReceivers {

	/**
	 * Set by registerReceivers and scanned by isSwitchActive, so it must be assigned before any
	 * weather broadcast arrives.
	 */
	public List<SwitchModel> mSwitches;
	
	/** mobile data, sync and autosync switches **/
	protected DataAndSyncListener mDataAndSyncListener;

	/** Receiver for Battery Level **/
	protected BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Util.announceIntent(context, "dorrarix.switches.BATTERY_STATE_CHANGED");
		}
	};

	/** Receiver for the WiFi Signal Strength **/
	protected BroadcastReceiver mOnWifiSignalChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			new WifiSignalManager().announceWifiSignalChanged(context);
		}
	};

	/*** Media scanner state *****/
	protected BroadcastReceiver mRefreshLibrary = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				RefreshLibrary.setRefreshLibrary(context, true);

			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				RefreshLibrary.setRefreshLibrary(context, false);
			}
		}
	};

	/**
	 * Broadcast receiver that announces when the day of month changes.
	 */
	protected String mDayOfMonth = "";

	/**
	 * Runs on every minute tick and every clock change, but announces only when the day-of-month
	 * string differs from the last one stored. Because the field starts empty, the first tick
	 * after registration always announces once and stores the current day.
	 */
	protected BroadcastReceiver mOnDateChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (mDayOfMonth != null && !mDayOfMonth.equals(DateTimeUtil.getDayOfMonth())) {
				mDayOfMonth = DateTimeUtil.getDayOfMonth();
				Util.announceIntent(context, "dorrarix.hdwidgets.DATE_CHANGED");
			}
		}
	};

	/** Broadcast to listen for SD Card mounting and unmounting. **/
	protected BroadcastReceiver mSdCardStateChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Util.announceIntent(context, "dorrarix.switches.SD_CARD_STATE_CHANGED");
		}
	};
	
	protected BroadcastReceiver mWeatherUpdater = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			pollForChanceOfRainSwitch(context, intent);
		}
	};

	/** Initialized all the needed Receivers */
	public void registerReceivers(Context context, List<SwitchModel> switches) {


		mSwitches = switches;
		// Register BroadcastReceiver for Battery level changes
		context.registerReceiver(mBatteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Register BroadcastReceiver for WiFi signal strength changes
		IntentFilter wifiReceiverfilter = new IntentFilter();
		wifiReceiverfilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		wifiReceiverfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(mOnWifiSignalChanged, wifiReceiverfilter);

		IntentFilter rlibrary = new IntentFilter();
		rlibrary.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		rlibrary.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media scanner broadcasts carry a file URI as their data, and an IntentFilter without a
		// data scheme does not match intents that have data, so without this line the receiver
		// would never fire.
		rlibrary.addDataScheme("file");
		context.registerReceiver(mRefreshLibrary, rlibrary);

		IntentFilter dateFilter = new IntentFilter();
		// ACTION_TIME_TICK is delivered only to receivers registered in code, as this one is, not
		// to receivers declared in the manifest.
		dateFilter.addAction(Intent.ACTION_TIME_TICK);
		dateFilter.addAction(Intent.ACTION_TIME_CHANGED);
		context.registerReceiver(mOnDateChanged, dateFilter);

		// sdcard intent listener
		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Mount and unmount broadcasts also carry a file URI, so this filter needs the scheme for
		// the same reason as the scanner filter.
		sdcardFilter.addDataScheme("file");
		context.registerReceiver(mSdCardStateChangedReceiver, sdcardFilter);

		// Listeners for mobile data, sync and auto sync states
		mDataAndSyncListener = new DataAndSyncListener(context);

		// Broadcast receiver for Weather updates
		IntentFilter weatherFilter = new IntentFilter();
		weatherFilter.addAction("dorrarix.hdwidgets.WEATHER_UPDATED");
		context.registerReceiver(mWeatherUpdater, weatherFilter);
		

	}

	public void unRegisterReceivers(Activity activity) {
		Util.unregisterSafe(activity, mBatteryLevelReceiver);
		Util.unregisterSafe(activity, mOnWifiSignalChanged);
		Util.unregisterSafe(activity, mRefreshLibrary);
		Util.unregisterSafe(activity, mSdCardStateChangedReceiver);
		Util.unregisterSafe(activity, mOnDateChanged);
		Util.unregisterSafe(activity, mWeatherUpdater);
		// Null when registerReceivers never ran, since only that method creates the listener.
		if (mDataAndSyncListener != null)
			mDataAndSyncListener.unregister();
	}
	

	// / WEATHER BC RECEIVER - CHANCE OF RAIN /////////////////////////////
	
	protected void pollForChanceOfRainSwitch(Context context, Intent intent) {
		if (isSwitchActive(context, "chance_of_rain")) {
			
			// When the selected source is already WUnderground, no extra fetch is made and the
			// switch state is announced at once.
			if (WeatherPrefsUtil.getWeatherSourceCode().equals(WeatherSource.WUnderground.getCode())) {
				Util.announceIntent(context, SwitchesFactory.getSwitch("chance_of_rain").getStateIntent());
			} else {
				// For any other source, a fetch limited to WUnderground is started, unless the
				// broadcast carries the skipSwitchPolling extra.
				if (!intent.hasExtra("skipSwitchPolling")) {
					WeatherSource wSource = WeatherSource.WUnderground; 
					ArrayList<WeatherSource> sources = new ArrayList<WeatherSource>();
					sources.add(wSource);
					
					cacheWeatherAndNotify (context, sources, "chance_of_rain");
				}
			}
			
		}
	}
	
	private boolean isSwitchActive(Context context, String switchId) {
		boolean active = false;
		
		// Returns true on the first model whose id matches. An empty list gives false.
		for (SwitchModel model : mSwitches) {
			if (model.getId().equals(switchId)) {
				active = true;
				break;
			}
		}
		
		return active;
	}
	
	public static void cacheWeatherAndNotify(Context context, ArrayList<WeatherSource> sources, final String switchId) {
		WeatherManager.getCurrentWeatherFromSelectedServices(context, sources, new WeatherPollListener() {

			@Override
			public void onComplete(Context context) {
				// Only the chance_of_rain id leads to an announcement when the fetch completes.
				// onError and onUpdate do nothing, so a failed fetch announces nothing.
				if (switchId.equals("chance_of_rain")) {
					Util.announceIntent(context, SwitchesFactory.getSwitch("chance_of_rain").getStateIntent());
				}
			}

			@Override
			public void onError(Context context, WeatherLocation location) {
			}

			@Override
			public void onUpdate(Context context, Weather weather) {
			}
		});
	}
}
