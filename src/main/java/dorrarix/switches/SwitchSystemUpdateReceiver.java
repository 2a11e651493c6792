/*
 * Listens for system changes to airplane mode, Wi-Fi, connectivity, Bluetooth, location providers,
 * ringer, vibrate, hotspot, tethering, locale and NFC. Each one it handles is rebroadcast as an
 * app-specific intent through Util.announceIntent, so switch views can refresh. getIntentFilters
 * builds the matching filter for registration. When the passive clock setting is on and the screen
 * is off, every event is dropped.
 */
package dorrarix.switches;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class SwitchSystemUpdateReceiver extends BroadcastReceiver {

    /**
     * These two actions are matched by literal string both in onReceive and in getIntentFilters.
     */
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
    public static final int ANDROID_4_SDK_INT = 14;

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        L.d("action: %s", action);

        // No event is queued or replayed after this skip, so switch state announced later depends
        // on the next broadcast.
        if (PrefsUtil.isPassiveClock(context) && !Util.isScreenOn(context)) {
            L.i("Skipping switch update because screen is off");
            return;
        }

        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            Util.announceIntent(context, "dorrarix.switches.AIRPLANE_MODE_STATE_CHANGED");

        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                ||  ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                ||  WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // Each of the three network actions produces both Wi-Fi announcements, so a single
            // change can trigger several pairs.
            Util.announceIntent(context, "dorrarix.switches.WIFI_STATE_CHANGED");
            Util.announceIntent(context, "dorrarix.switches.WIFI_SETTING_STATE_CHANGED");

        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            Util.announceIntent(context, "dorrarix.switches.BLUETOOTH_STATE_CHANGED");

        }else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            Util.announceIntent(context, "dorrarix.switches.GPS_STATE_CHANGED");

        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // Ringer changes go through SwitchManager rather than a fixed intent name.
            SwitchManager.announceRingerSilentVibrateChangeIntent(context);
        } else if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(action)) {
            Util.announceIntent(context, "dorrarix.switches.VIBRATE_STATE_CHANGED");

        } else if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
            Util.announceIntent(context,"dorrarix.switches.WIFI_HOTSPOT_STATE_CHANGED");

        } else if (ACTION_TETHER_STATE_CHANGED.equals(action)) {
            Util.announceIntent(context,"dorrarix.switches.USB_TETHERING_STATE_CHANGED");
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // A locale change sends no broadcast; it only clears SwitchManager's sorted flag.
            SwitchManager.mIsSwitchesSorted = false;
        } else if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
            Util.announceIntent(context, "dorrarix.switches.NFC_STATE_CHANGED");
        }
    }

    /**
     * Registering with this filter means that any action missing from it is never delivered to
     * onReceive, so it must list every action onReceive handles.
     */
    public static IntentFilter getIntentFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
        filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        filter.addAction(ACTION_TETHER_STATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        return filter;
    }
}
