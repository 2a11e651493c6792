/*
 * Application base that, when the process starts, initializes analytics and then registers one
 * AppStatusChangeListener for two kinds of event: data-connection changes from the telephony
 * service, and pending, active and settings sync status changes. onTerminate removes both
 * registrations. The listener is created once and reused. The sync registration handle is kept in
 * a field so it can be removed later.
 */
package dorrarix.hdwidgets.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.hdwidgets.listener.AppStatusChangeListener;
import dorrarix.hdwidgets.util.HDAnalyticsUtil;

/**
 * Base application code.
 * 
 */
public abstract class BaseApplication extends Application {

	private BroadcastReceiver minuteTickReceiver;
    private BroadcastReceiver batteryUpdateReceiver;
    private AppStatusChangeListener phoneStateListener;
    private Object syncStatusHandle;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// TODO: Replace these values with own
		HDAnalyticsUtil.init(getApplicationContext(), 
		        "ANALYTICS_API_KEY_PLACEHOLDER", 
		        "TRACKING_ID_PLACEHOLDER", 
		        HDEnvironment.inDevelopment(getApplicationContext()));
		
		// The null check keeps a single listener instance; stopping telephony callbacks later
		// needs this same object passed with LISTEN_NONE.
		if (phoneStateListener == null)
            phoneStateListener = new AppStatusChangeListener(getApplicationContext());
        registerAppListener();
	}
	
	@Override
	public void onTerminate()
	{
		unregisterAppListeners();
		super.onTerminate();
	}
	
	private void registerAppListener() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        // The three sync observer types are OR-ed into one mask, so one registration covers all
        // three; the returned handle is the only way to remove it.
        syncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING 
                | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE 
                | ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, phoneStateListener);
    }
    
    private void unregisterAppListeners() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The handle is set to null after removal, so a second call skips the removal.
        if (syncStatusHandle != null) {
            ContentResolver.removeStatusChangeListener(syncStatusHandle);
            syncStatusHandle = null;
        }
        
    }
}
