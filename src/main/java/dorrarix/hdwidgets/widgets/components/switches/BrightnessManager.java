/*
 * Saves a brightness snapshot, the auto mode flag plus a level, in a preference store named by
 * PREF_BRIGHTNESS so it can be restored later. Callers save, read and remove it, and
 * isBrightnessStored tells whether a snapshot is present.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.content.Context;

import dorrarix.util.PreferenceUtil;

public class BrightnessManager  {
	private static final String PREF_BRIGHTNESS = "pref-brightness";
	private static final String PREF_KEY_AUTOBIRGHTNESS = "autobright";
	private static final String PREF_KEY_BRIGHTNESS = "brightness";
	private PreferenceUtil prefUtil;

	public BrightnessManager(Context ctx) {
		prefUtil = new PreferenceUtil(ctx, PREF_BRIGHTNESS);
	}

	public void saveBrightness(boolean isAutobrightness, int brightness) {
		prefUtil.putBoolean(PREF_KEY_AUTOBIRGHTNESS, isAutobrightness);
		prefUtil.putInt(PREF_KEY_BRIGHTNESS, brightness);
	}

	public boolean isAutobrightness() {
		return prefUtil.getBoolean(PREF_KEY_AUTOBIRGHTNESS, false);
	}

	public int getBrightnessValue() {
		return prefUtil.getInt(PREF_KEY_BRIGHTNESS, 0);
	}

	public void removeBrightnessData() {
		prefUtil.removeString(PREF_KEY_AUTOBIRGHTNESS);
		prefUtil.removeString(PREF_KEY_BRIGHTNESS);
		
	}
	
	/**
	 * True only when both keys exist, so a snapshot with just one of them counts as not stored.
	 */
	public boolean isBrightnessStored(){
		return  prefUtil.containsKey(PREF_KEY_AUTOBIRGHTNESS)&&prefUtil.containsKey(PREF_KEY_BRIGHTNESS);
	}
}
