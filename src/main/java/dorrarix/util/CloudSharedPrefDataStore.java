/*
 * Extends SharedPrefDataStore and keeps a one-time "synced once" flag under SYNCED_ONCE_KEY in the
 * same preferences. It can also hold a CloudSharedPreferences.SyncListener, given at construction
 * or set later.
 */
package dorrarix.util;

import android.content.Context;
import android.content.SharedPreferences;

import dorrarix.cloudprefs.CloudSharedPreferences;

public class CloudSharedPrefDataStore extends SharedPrefDataStore {
	
	protected CloudSharedPreferences.SyncListener mSyncListener;
	
	public static final String SYNCED_ONCE_KEY = "syncedOnce";
	
	public CloudSharedPrefDataStore(Context context, String storeKey) {
		this(context, storeKey, null);
	}
	
	/**
	 * The two-argument constructor passes null here, so mSyncListener stays null until
	 * setSyncListener is called.
	 */
	public CloudSharedPrefDataStore(Context context, String storeKey, CloudSharedPreferences.SyncListener syncListener) {
		super(context, storeKey);
		mSyncListener = syncListener;
	}
	
	@Override
	public SharedPreferences getSharedPreferences() {
		SharedPreferences prefs = super.getSharedPreferences();
		
		return prefs;
	}
	
	public void setSyncListener(CloudSharedPreferences.SyncListener listener) {
		mSyncListener = listener;
	}
	
	public void sync() {
		
	}
	
	/*
	 * Mark that this shared pref has synced once
	 */
	public void setSyncedOnce() {
		// The flag is written only while it is not yet true, so repeat calls cause no further
		// writes.
		if (!hasSyncedOnce()) {
			putBoolean(SYNCED_ONCE_KEY, true);
		}
	}
	
	public boolean hasSyncedOnce() {
		return getBoolean(SYNCED_ONCE_KEY, false);
	}
}
