/*
 * Turns mobile data connection changes and sync status changes into
 * dorrarix.hdwidgets.*_STATE_CHANGED announcements through Util.announceIntent. The constructor
 * writes the given Context into a static field that both callbacks read, so an instance must be
 * built before the listener is registered. All instances share the context passed to whichever
 * constructor ran last.
 */
package dorrarix.hdwidgets.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.telephony.PhoneStateListener;

import dorrarix.util.L;
import dorrarix.util.Util;

public class AppStatusChangeListener extends PhoneStateListener implements SyncStatusObserver {

    public static BroadcastReceiver receiver;
    /**
     * Shared by every instance; each constructor call overwrites it.
     */
    public static Context context;

    public AppStatusChangeListener(Context context){
        AppStatusChangeListener.context = context;
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        L.d("AppStatusChangeListener.onDataConnectionStateChanged(...) Called. State:" + state + " ,NetworkType:" + networkType);
        super.onDataConnectionStateChanged(state, networkType);
        // One data-connection change announces three actions, mobile data, 3G and 4G, each with
        // its own extra numeric argument.
        Util.announceIntent(context, "dorrarix.hdwidgets.MOBILE_DATA_STATE_CHANGED", 1000);
        Util.announceIntent(context, "dorrarix.hdwidgets.3G_STATE_CHANGED", 500);
        Util.announceIntent(context, "dorrarix.hdwidgets.4G_STATE_CHANGED", 500);
    }

    @Override
    public void onStatusChanged(int which) {
        L.d("AppStatusChangeListener.onStatusChanged of Sync Called");
        // Only a settings-only change announces auto-sync; any other mask, including a combined
        // one, announces sync.
        if (which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) {
            Util.announceIntent(context, "dorrarix.hdwidgets.AUTOSYNC_STATE_CHANGED");
        } else {
            Util.announceIntent(context, "dorrarix.hdwidgets.SYNC_STATE_CHANGED", 500);
        }
    }

}
