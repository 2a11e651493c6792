package dorrarix.hdwidgets.data;

import android.content.Context;

import dorrarix.util.SharedPrefDataStore;

/**
 * Result of the last licence check and when it ran. A missing result reads as not licensed.
 */
public class HDWLicenseDataStore extends SharedPrefDataStore {

	public static final String PREFS_NAME = "HDWLicenseDataStore";

	protected static final String KEY_IS_LICENSE_VALID = "isLicenseValid";
	protected static final String KEY_LAST_LICENSE_CHECK_TIME = "lastLicenseCheckTime";

	public HDWLicenseDataStore(Context ctx) {
		super(ctx, PREFS_NAME);
	}

	public void setIsLicenseValid(boolean valid) {
		putBoolean(KEY_IS_LICENSE_VALID, valid);
	}

	public boolean isLicenseValid() {
		return getBoolean(KEY_IS_LICENSE_VALID, false);
	}

	/**
	 * @return time of the last check in ms since the epoch, 0 if none ran yet
	 */
	public long getLastLicenseCheckTime() {
		return getLong(KEY_LAST_LICENSE_CHECK_TIME, 0L);
	}

	public void setLastLicenseCheckTime(long time) {
		putLong(KEY_LAST_LICENSE_CHECK_TIME, time);
	}
}
