/*
 * Base Application that starts analytics and routes two kinds of events to one
 * AppStatusChangeListener for the life of the process: cellular data-connection changes from
 * TelephonyManager and sync status changes from ContentResolver. onCreate creates the listener
 * once and registers it with both sources. onTerminate undoes both registrations, using the handle
 * kept from the sync registration.
 */
package dorrarix.hdwidgets;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dorrarix.hdwidgets.receivers.AppStatusChangeListener;
import dorrarix.util.AnalyticsUtil;

public abstract class BaseApplication extends Application {
    private BroadcastReceiver batteryUpdateReceiver;
    private BroadcastReceiver minuteTickReceiver;
    private AppStatusChangeListener phoneStateListener;
    /**
     * Handle returned by ContentResolver.addStatusChangeListener. It is the only way to remove the
     * sync listener, and null means nothing is registered.
     */
    private Object syncStatusHandle;

    @Override
    public void onCreate() {
        super.onCreate();

        // AnalyticsUtil reads the development flag itself and sends nothing from development builds.
        AnalyticsUtil.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");

        // The null check keeps a single listener instance, so the same object is later passed to
        // both unregister calls.
        if (phoneStateListener == null)
            phoneStateListener = new AppStatusChangeListener(getApplicationContext());

        registerAppListener();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes. On devices, the listeners stay
        // registered until the process is killed.
        unregisterAppListeners();
        super.onTerminate();
    }

    private void registerAppListener() {
        // telephony listener (cellular data connection state)
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        // network syncing (settings, pending and active sync status)
        int syncObserverMask = ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS | ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        syncStatusHandle = ContentResolver.addStatusChangeListener(syncObserverMask, phoneStateListener);
    }

    private void unregisterAppListeners() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the telephony listener registered in registerAppListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (syncStatusHandle != null) {
            ContentResolver.removeStatusChangeListener(syncStatusHandle);
            // Clearing the handle prevents a second call from removing the same sync listener
            // again.
            syncStatusHandle = null;
        }
    }
}
