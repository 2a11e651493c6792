/*
 * Keeps a static isLandscape flag in step with the device configuration. onStartCommand sets the
 * flag on start and returns START_STICKY so the system restarts the service after killing it.
 * Binding is not supported.
 */
package dorrarix.hdwidgets.receivers;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import dorrarix.util.L;
import dorrarix.util.Util;

public class OrientationChangeService extends Service {
	public static final String ORIENTATION_CHANGE = "dorrarix.hdwidgets.ORIENTATION_CHANGED";
	public static boolean isLandscape;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		L.d();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		L.d();

		isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		return START_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		L.d();
		isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// This broadcast is sent on every configuration change delivered here, not only when the
		// orientation flips.
		Util.announceIntent(getApplicationContext(), ORIENTATION_CHANGE);
	}
}
