/*
 * Steps the screen brightness to the next entry in a user-set list of levels, each "Auto" or a
 * percent string, then closes itself. onCreate does the whole step: it reads the current mode and
 * level, finds their position in the list and picks the following entry. It then writes that entry
 * to system settings, applies it to its own window and broadcasts the change.
 */
package dorrarix.switches.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.switches.BrightnessDataStore;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.activities.preferences.BrightnessPreference;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

public class BrightnessHiddenActivity extends Activity {
    
	private BrightnessDataStore mDataStore;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d();
        mDataStore = new BrightnessDataStore(this);
        changeBrightness();
    }

    private void changeBrightness() {
    	
    	try {
	        
	        ContentResolver cr = getContentResolver();
	        boolean autobrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	        // This overload has no default and throws SettingNotFoundException when the level is
	        // missing; the catch below logs it and the activity still finishes.
	        int screen_brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
	        
	        int newBrightnessIndex = getCurrentBrightnessIndex(screen_brightness, autobrightness);
	        
	        String [] levels = BrightnessPreference.getValuesFromPref(this);
	        // The last entry wraps to the first. Take levels ["Auto","100","50","10"] and a
	        // current level of 127: the search returns 2 (50 % is 127). That equals the current
	        // level, so the step moves to 3 and sets 10 %. The next run reads 25, matches index 3,
	        // which is last, and wraps to "Auto".
	        if (levels.length - 1 == newBrightnessIndex) {
	        	newBrightnessIndex = 0; 
	        } else {
	        	
	        	if (levels[newBrightnessIndex].equals("Auto")) {
					newBrightnessIndex++;
	        	} else {
	        		
	        		int nextBrightness = getBrightnessFromPercent(levels[newBrightnessIndex]);
	        		if (nextBrightness == screen_brightness) {
	        			newBrightnessIndex++;
	        		}
	        	}        	
	        }
	        
	        // Leaves automatic mode first so that a percent level written below takes effect; when
	        // the target is "Auto", the mode is switched straight back.
	        if (autobrightness) {
	        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        }
	        
	        if (levels[newBrightnessIndex].equals("Auto")) {
	        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        		SwitchManager.announceBrightnessChange(getApplicationContext());
	        } else {
	        	int brightnessTo = getBrightnessFromPercent(levels[newBrightnessIndex]);
	        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS, brightnessTo);
	        	SwitchManager.announceBrightnessChange(getApplicationContext());
	        	
	        	// We must do this as well to ensure the brightness change is visible
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
				// The window takes a 0–1 fraction of 255, for example 25 / 255 ≈ 0.098 for 10 %.
				float screenBrightness = ((float)brightnessTo) / 255f;
				lp.screenBrightness = screenBrightness;
				getWindow().setAttributes(lp);
	        }
	        // Clears the saved brightness that NightBrightnessHiddenActivity uses as its on/off
	        // flag, so its next toggle saves a fresh level.
	        mDataStore.removeBrightnessData();
    	} catch (Exception e) {
    		ExceptionLogger.log(e);
    	}
        
    	// Finish the activity shortly after applying the change
    	final Activity activity = this; 
    	// Finishes from a separate thread after 30 ms, so onCreate returns first; this also runs
    	// when the change above failed.
    	Thread removeProgress = new Thread() {
    		public void run() {
    			try {
    				sleep(30);
    			} catch (InterruptedException ie) {
    				// ignore
    			}
    			activity.finish();
    		}
    	};
    	removeProgress.start();        
    }
    
    /**
     * In auto mode, returns the position of "Auto". Otherwise it skips "Auto" and returns the
     * first percent entry at or below the current level; it returns 0 when nothing matches.
     */
    private int getCurrentBrightnessIndex(int screen_brightness, boolean autobrightness) {
    	
    	String [] levels = BrightnessPreference.getValuesFromPref(this);
        for (int i=0;i<levels.length;i++) {
           	
        	if (autobrightness) {
        		if (levels[i].equals("Auto")) {
	       			return i;
	       		}
	        } else {
	        	if (levels[i].equals("Auto"))
	        		continue;
	        	else {
	        		int toCompare = getBrightnessFromPercent(Integer.parseInt(levels[i]));
		        	if (screen_brightness >= toCompare) {	
		        		return i;
		        	}
	        	}
	        }
        }
        return 0;
    }
    
    private int getBrightnessFromPercent(String strPercent) {
    	
    	if (strPercent.equals("Auto"))
    		return 1;
    	else
    		return getBrightnessFromPercent(Integer.parseInt(strPercent));
    }
    
    private int getBrightnessFromPercent(int percent) {
    	// Integer math truncates: 50 % gives 12750 / 100 = 127.
    	return percent * 255/100;
    } 
}
