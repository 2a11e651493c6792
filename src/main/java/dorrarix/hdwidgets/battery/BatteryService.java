/*
 * Keeps the latest battery percentage and plug state in static fields and broadcasts a
 * state-change action whenever either value moves. onCreate registers a receiver for
 * battery-change broadcasts, and onStartCommand reads the current sticky battery intent at once.
 * Both paths feed getBatteryInfo, which compares the new readings with the stored ones before
 * deciding to announce.
 */
package dorrarix.hdwidgets.battery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dorrarix.util.L;
import dorrarix.util.Util;

public class BatteryService extends Service {

	public static final String TAG="BatteryService";
	
	/**
	 * Read directly by BatteryUtil; stays 0 until the first battery intent is handled.
	 */
	public static int batteryLevel = 0;
	public static boolean isPlugged = false;
	
	
	
	BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		   public void onReceive(Context context, Intent intent) {
		       getBatteryInfo(context, intent);
		       
		   }
	};

	
	@Override
	public void onCreate() {
	  L.d("BatteryService creating...");
	  super.onCreate();
	  
	  IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	  registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	  

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  L.d("BatteryService onStartCommand...");
	  IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	  // Registering a null receiver returns the last sticky battery intent, so the values are
	  // filled in at start without waiting for the next change broadcast.
	  Intent bIntent = getApplicationContext().registerReceiver(null, batteryLevelFilter);
	  getBatteryInfo(getApplicationContext(), bIntent);
	  return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
	  return null;
	}
	
	private void getBatteryInfo(Context ctx, Intent intent) {
		 boolean isStateChange = false;
		     
		     int rawlevel = intent.getIntExtra("level", -1);
		     int scale = intent.getIntExtra("scale", -1);
		     
		     if (rawlevel > -1 && scale > 0) {
		    	 // Integer percentage, e.g. level 45 on scale 50 gives 4500 / 50 = 90.
		    	 int level = (rawlevel * 100 ) / scale;
		    	 if (level != batteryLevel) {
		    		 isStateChange = true;
		    		 batteryLevel = level;
		    	 }
		     }
		     
		     // Any plugged value other than 0, including the -1 default when the extra is absent,
		     // counts as plugged.
		     boolean plugged = intent.getIntExtra("plugged", -1) != 0 ? true : false;
		     // A level change already forces the announcement, so the plug state only matters when
		     // the level stayed the same.
		     if (!isStateChange && isPlugged != plugged) isStateChange = true;
		     isPlugged = plugged;

		     if (isStateChange) {
		    	  Util.announceIntent(ctx, "dorrarix.hdwidgets.BATTERY_STATE_CHANGED");
			      L.d("BatteryServiceBattery stae change l:" + batteryLevel + " p:" + isPlugged);
		     }

	}

	@Override
	public void onDestroy() {
		L.w("Battery Service destroyed");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is caught and only logged.
		try {
			unregisterReceiver(batteryLevelReceiver);
		} catch (IllegalArgumentException e) {
			L.w("Cannot unregister receiver for battery, never registered");
		}
	}

	
	
}
