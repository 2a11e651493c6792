package dorrarix.weather;

import android.content.Context;

import dorrarix.util.L;

/**
 * Fused-location provider for the weather manager. The build carries no Google Play services
 * location library, so this provider is never available: isAvailable always answers false, and
 * WeatherManager then uses the platform LocationManager instead. The other members do nothing.
 */
public class PlayServicesLocationProvider {

	protected Context mContext;

	public PlayServicesLocationProvider(Context context) {
		mContext = context != null ? context.getApplicationContext() : null;
	}

	/**
	 * Always false: no Play services location client is on the class path.
	 */
	public static boolean isAvailable(Context context) {
		return false;
	}

	/**
	 * WeatherManager only calls this after isAvailable, so it is not reached. If it were, it throws,
	 * and WeatherManager falls back to the platform LocationManager as it does for any failure here.
	 */
	public void updateLocation(Context context, boolean forceUpdate, int retries, boolean canAutoLocate) {
		L.w("Play services location is not available");
		throw new IllegalStateException("Play services location is not available");
	}

	/**
	 * Nothing is connected, so nothing to release.
	 */
	public void disconnect() {
	}
}
