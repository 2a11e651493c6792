/*
 * Tracks the device interruption filter through a notification listener service. onCreate stores
 * the running service in a static field, and onInterruptionFilterChanged rebroadcasts the ringer,
 * silent, vibrate and ring-vibrate-silent change intents through SwitchManager. The request and
 * query methods act on that stored instance rather than on the object they are called on, so
 * results are real only after the system has created the service. Before that, getInstance hands
 * back a new unregistered object whose calls log a NullPointerException and report filter 0, which
 * matches none of the three is-checks.
 */
package dorrarix.switches;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InterruptionsNotificationListenerService extends NotificationListenerService {
	
	/**
	 * Set by onCreate to the running service. getInstance returns a plain, unstored instance if none
	 * has been stored yet; its calls forward to whatever onCreate stores later.
	 */
	private static InterruptionsNotificationListenerService mInstance;
	
	public static InterruptionsNotificationListenerService getInstance() {
		
		if (mInstance == null) return new InterruptionsNotificationListenerService();
		
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onInterruptionFilterChanged(int interruptionFilter) {
		super.onInterruptionFilterChanged(interruptionFilter);
		L.d("Interruption filter changed to: %s", interruptionFilter);
		SwitchManager.announceRingerSilentVibrateChangeIntent(getApplicationContext());
	}
	
	public void requestInterruptionFilterChange(int interruptionFilter) {
		if (mInstance != null) {
			mInstance.requestInterruptionFilter(interruptionFilter);
		} else {
			ExceptionLogger.log(new NullPointerException("mInstance is null"));
		}
	}
	
	public int getInterruptionFilter() {
		int interruptionFilter = 0;
		if (mInstance != null) {
			interruptionFilter = mInstance.getCurrentInterruptionFilter();
		} else {
			ExceptionLogger.log(new NullPointerException("mInstance is null"));
		}
		return interruptionFilter;
	}
	
	public boolean isAlwaysInterrupt() {
		// Each check makes its own call through getInterruptionFilter, so with no stored service
		// each one logs separately and returns false.
		return INTERRUPTION_FILTER_ALL == getInterruptionFilter();
	}
	
	public boolean isPriorityInterruption() {
		return INTERRUPTION_FILTER_PRIORITY == getInterruptionFilter();
	}
	
	public boolean isDoNotInterrupt() {
		return INTERRUPTION_FILTER_NONE == getInterruptionFilter();
	}
}
