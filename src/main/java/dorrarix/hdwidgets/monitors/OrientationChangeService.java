/*
 * Tracks whether the screen is in landscape in a static flag and broadcasts an orientation-change
 * action when the configuration changes. onStartCommand sets the flag from the current
 * configuration without announcing. onConfigurationChanged sets it again and then announces, so
 * anything reading isLandscape after the broadcast sees the new value.
 */
package dorrarix.hdwidgets.monitors;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import dorrarix.util.L;
import dorrarix.util.Util;

public class OrientationChangeService extends Service {

  public static final String TAG="OrientationChangeService";
  public static final String ORIENTATION_CHANGE = "dorrarix.hdwidgets.ORIENTATION_CHANGED";

  public static boolean isLandscape = false;
	
	
	@Override
	public void onCreate() {
	  L.d("OrientationChangeService creating...");
	  super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  L.d("OrientationChangeService onStartCommand...");
	  isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

	  return START_STICKY;
	}
	
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    L.d("OrientationChangeService config changed...");
		// The flag comes from the service's own resources rather than newConfig, and is set before
		// the announcement.
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		Util.announceIntent(getApplicationContext(), ORIENTATION_CHANGE);
	  }

	@Override
	public IBinder onBind(Intent intent) {
	  return null;
	}
}
