package dorrarix.switches.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.switches.SwitchManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Switches automatic brightness on or off, the other way from how it is now, then closes itself.
 */
public class AutoBrightHiddenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d();
        toggleAutoBrightness();
    }

    private void toggleAutoBrightness() {

    	try {
	        ContentResolver cr = getContentResolver();
	        // A missing mode reads as -1, which counts as manual, so automatic mode is switched on.
	        boolean autobrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

	        if (autobrightness) {
	        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

	        	// Back in manual mode the stored level applies again; the window is set to it so
	        	// the change shows at once.
	        	int screen_brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
	        	WindowManager.LayoutParams lp = getWindow().getAttributes();
	        	lp.screenBrightness = ((float) screen_brightness) / 255f;
	        	getWindow().setAttributes(lp);
	        } else {
	        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	        }
	        SwitchManager.announceAutoBrightnessChange(getApplicationContext());
    	} catch (Exception e) {
    		ExceptionLogger.log(e);
    	}

    	// Closes 30 ms later from a background thread, even if the toggle failed.
    	final Activity activity = this;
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
}
