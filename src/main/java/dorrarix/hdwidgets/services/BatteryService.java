/*
 * Keeps the battery percentage and plugged state in BatteryUtil's static fields and announces
 * BATTERY_STATE_CHANGED when either one changes. Updates arrive through a receiver registered in
 * onCreate, and each start command also reads the current sticky battery intent directly. Both
 * paths feed getBatteryInfo, which compares against the static fields before overwriting them.
 * START_STICKY asks the system to restart the service after it is killed.
 */
package dorrarix.hdwidgets.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import dorrarix.hdwidgets.util.BatteryUtil;
import dorrarix.util.L;
import dorrarix.util.Util;

public class BatteryService extends Service {

    public static final String TAG = "BatteryService";


    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            getBatteryInfo(ctx, intent);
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
        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent bIntent = getApplicationContext().registerReceiver(null, batteryLevelFilter);
        getBatteryInfo(getApplicationContext(), bIntent);

        return Service.START_STICKY;
    }


    private void getBatteryInfo(Context ctx, Intent intent) {
        boolean isStateChange = false;

        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = -1;

        // Missing extras leave -1 and skip the level update; e.g. raw 45 of scale 50 gives 90, and
        // integer division turns 2 of 3 into 66.
        if (rawlevel >= 0 && scale > 0) {
            level = (rawlevel * 100) / scale;
            if (level != BatteryUtil.batteryLevel) {
                isStateChange = true;
                BatteryUtil.batteryLevel = level;
            }
        }

        int pluggedExtra = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean isPluggedNow = false;
        // Any nonzero value counts as plugged, including the -1 used when the extra is absent; 0
        // means running on battery.
        if (pluggedExtra != 0) {
            isPluggedNow = true;
        }

        // Plugged state is compared only if the level did not change, but it is stored in either
        // case.
        if (!isStateChange && BatteryUtil.isPlugged != isPluggedNow) {
            isStateChange = true;
        }
        BatteryUtil.isPlugged = isPluggedNow;

        if (isStateChange) {
            Util.announceIntent(ctx, "dorrarix.hdwidgets.BATTERY_STATE_CHANGED");
            L.d("BatteryService" + "Battery stae change l:" + BatteryUtil.batteryLevel + " p:" + BatteryUtil.isPlugged);
        }
    }


    @Override
    public void onDestroy() {
        L.w("Battery Service destroyed");
        try {
            // Throws IllegalArgumentException if the receiver is not registered, which is caught
            // and logged.
            unregisterReceiver(batteryLevelReceiver);
        } catch (IllegalArgumentException e) {
            L.w("Cannot unregister receiver for battery, never registered");
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service cannot be bound and is only started.
        return null;
    }


}
