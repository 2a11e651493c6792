/*
 * Turns data-connection and sync status callbacks into app broadcasts through Util.announceIntent,
 * so widgets showing those states can refresh. The constructor stores its context in a static
 * field shared by every instance, so each new listener replaces the context that all instances
 * announce with.
 */
package dorrarix.hdwidgets.listener;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.telephony.PhoneStateListener;

import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Listens to changes in the device's status, such as data connection and
 * sync changes, and announces them so status widgets can be updated.
 * 
 * 
 */
public class AppStatusChangeListener extends PhoneStateListener implements
        SyncStatusObserver {

    public static BroadcastReceiver receiver;
    public static Context context;

    public AppStatusChangeListener(Context context) {
        super();
        AppStatusChangeListener.context = context;
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        L.d("AppStatusChangeListener.onDataConnectionStateChanged(...) Called. State:"
                + state + " ,NetworkType:" + networkType);

        super.onDataConnectionStateChanged(state, networkType);
        // One data-connection change announces three intents: mobile data with 1000 as the last
        // argument, then 3G and 4G with 500 each.
        Util.announceIntent(context, "dorrarix.hdwidgets.MOBILE_DATA_STATE_CHANGED", 1000);
        Util.announceIntent(context, "dorrarix.hdwidgets.3G_STATE_CHANGED", 500);
        Util.announceIntent(context, "dorrarix.hdwidgets.4G_STATE_CHANGED", 500);
    }

    @Override
    public void onStatusChanged(int which) {
        L.d("AppStatusChangeListener.onStatusChanged of Sync Called");
        // Only a settings change announces the auto-sync intent; a pending or active change
        // announces the sync intent with 500.
        if (which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS)
            Util.announceIntent(context,
                    "dorrarix.hdwidgets.AUTOSYNC_STATE_CHANGED");
        else
            Util.announceIntent(context, "dorrarix.hdwidgets.SYNC_STATE_CHANGED", 500);
    }

}
