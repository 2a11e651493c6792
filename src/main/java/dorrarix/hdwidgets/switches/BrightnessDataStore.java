/*
 * Keeps a saved screen brightness level and its auto/manual flag in the "pref-brightness"
 * preference store. A caller can save both values, read them back and clear them, and having both
 * keys present counts as a saved state.
 */
package dorrarix.hdwidgets.switches;

import android.content.Context;

import dorrarix.util.SharedPrefDataStore;

public class BrightnessDataStore {
    
    private static final String PREF_BRIGHTNESS = "pref-brightness";
    private static final String PREF_KEY_AUTOBIRGHTNESS = "autobright";
    private static final String PREF_KEY_BRIGHTNESS = "brightness";
    
    private SharedPrefDataStore prefUtil;
    
    public BrightnessDataStore(Context ctx){
        prefUtil = new SharedPrefDataStore(ctx, PREF_BRIGHTNESS);
    }
    
    public void saveBrightness(boolean isAutoBrightness, int brightness){
        prefUtil.putBoolean(PREF_KEY_AUTOBIRGHTNESS, isAutoBrightness);
        prefUtil.putInt(PREF_KEY_BRIGHTNESS, brightness);
    }
    
    /**
     * Falls back to false when nothing is saved.
     */
    public boolean isAutobrightness(){
        return prefUtil.getBoolean(PREF_KEY_AUTOBIRGHTNESS, false);
    }
    
    /**
     * Falls back to 0 when nothing is saved.
     */
    public int getBrightnessValue(){
        return prefUtil.getInt(PREF_KEY_BRIGHTNESS, 0);
    }
    
    public void removeBrightnessData(){
        prefUtil.removeString(PREF_KEY_AUTOBIRGHTNESS);
        prefUtil.removeString(PREF_KEY_BRIGHTNESS);
    }
    
    public boolean isBrightnessStored(){
        // True only when both keys exist, so a half-written pair counts as nothing stored.
        return prefUtil.containsKey(PREF_KEY_AUTOBIRGHTNESS) && prefUtil.containsKey(PREF_KEY_BRIGHTNESS);
    }
    
}
