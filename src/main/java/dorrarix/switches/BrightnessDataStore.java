/*
 * Persists a brightness snapshot, an auto-brightness flag and a level, in a SharedPrefDataStore
 * opened under one preference name so it can be read back later. saveBrightness writes both keys
 * together; removeBrightnessData deletes only the level, which is enough to make
 * isBrightnessStored false while the flag key stays.
 */
package dorrarix.switches;

import android.content.Context;

import dorrarix.util.SharedPrefDataStore;

public class BrightnessDataStore {

	private static final String PREF_BRIGHTNESS = "pref-brightness";
	private SharedPrefDataStore mDataStore;
	private static final String PREF_KEY_AUTOBIRGHTNESS = "autobright";
	private static final String PREF_KEY_BRIGHTNESS = "brightness";

	public BrightnessDataStore(Context context) {
		mDataStore = new SharedPrefDataStore(context, PREF_BRIGHTNESS);
	}
	
	public void saveBrightness(boolean autoBrightness, int brightness) {
		mDataStore.putBoolean(PREF_KEY_AUTOBIRGHTNESS, autoBrightness);
		mDataStore.putInt(PREF_KEY_BRIGHTNESS, brightness);
	}
	
	public boolean isAutobrightness() {
		return mDataStore.getBoolean(PREF_KEY_AUTOBIRGHTNESS, false);
	}
	
	public int getBrightnessValue() {
		// Passes 0 as the fallback, so a level of 0 cannot be told apart from no saved level
		// without isBrightnessStored.
		return mDataStore.getInt(PREF_KEY_BRIGHTNESS, 0);
	}
	
	public void removeBrightnessData() {
		mDataStore.remove(PREF_KEY_BRIGHTNESS);
	}
	
	public boolean isBrightnessStored() {
		return mDataStore.containsKey(PREF_KEY_AUTOBIRGHTNESS) && mDataStore.containsKey(PREF_KEY_BRIGHTNESS);		
	}
}
