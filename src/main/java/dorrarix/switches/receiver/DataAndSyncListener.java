package dorrarix.switches.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dorrarix.switches.SwitchesFactory;
import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Registers itself with the telephony and sync services in its constructor, so each new instance
 * adds another pair of callbacks until its unregister is called.
 */
public class DataAndSyncListener extends PhoneStateListener implements SyncStatusObserver {

	protected Context mContext;
	protected Handler mHandler;
	protected BroadcastReceiver mReceiver;
	protected Object mSyncObserverHandle;

	public DataAndSyncListener(Context context) {
		mContext = context;

		// Handler used to post the delayed switch state announcements.
		mHandler = new Handler();
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this,
			PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		// register a listener for sync. if sync is changed, we will
		// then need to update the corresponding switch state.
		mSyncObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS
			| ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
	}

	public void unregister() {
		((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this,
			PhoneStateListener.LISTEN_NONE);
		ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
	}

	@Override
	public void onDataConnectionStateChanged(int state, final int networkType) {
		L.d("state: %s, networkType: %s", state, networkType);
		super.onDataConnectionStateChanged(state, networkType);

		// Each data state change posts its own announcement 1000 ms later. Nothing is cancelled,
		// so rapid changes produce several announcements.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Util.announceIntent(mContext, SwitchesFactory.getSwitch("mobile_data").getStateIntent());
			}
		}, 1000);
	}

	@Override
	public void onStatusChanged(int which) {
		L.d("which: %s", which);
		// A settings change announces autosync at once. Any other mask, such as active-sync
		// changes, announces sync after 500 ms.
		if (which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) {
			Util.announceIntent(mContext,SwitchesFactory.getSwitch("autosync").getStateIntent());
		} else {
			// We use this runnable to delay the announcement of sync state changes.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Util.announceIntent(mContext, SwitchesFactory.getSwitch("sync").getStateIntent());
				}
			}, 500);

		}
	}
}
