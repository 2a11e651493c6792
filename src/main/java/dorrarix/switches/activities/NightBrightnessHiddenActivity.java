/*
 * Toggles a night brightness level and uses the presence of a saved brightness in
 * BrightnessDataStore as the on/off flag. Turning on saves the current mode and level, then sets
 * manual mode at the night percent from PrefsUtil. Turning off restores what was saved. Either way
 * it writes system settings, applies the level to its own window, broadcasts the change and
 * finishes after 30 ms.
 */
package dorrarix.switches.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.switches.BrightnessDataStore;
import dorrarix.switches.SwitchManager;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class NightBrightnessHiddenActivity extends Activity {

	BrightnessDataStore mDataStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDataStore = new BrightnessDataStore(getApplicationContext());
		
		toggleNightBrightness();
	}

	private static final Integer NIGHT_BRIGHTNESS_PERCENT = 15;

	private void toggleNightBrightness() {

		try {

			ContentResolver cr = getContentResolver();
			// No saved data means night brightness is off, including after
			// BrightnessHiddenActivity has cleared it.
			if (!mDataStore.isBrightnessStored()) {

				L.d("NightBrightness is off so turn it on");

				boolean autobrightness = 
				    Settings.System.getInt(cr, 
				                           Settings.System.SCREEN_BRIGHTNESS_MODE, 
				                           -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
				int screen_brightness = 
				    Settings.System.getInt(cr, 
				                           Settings.System.SCREEN_BRIGHTNESS);
				
				// Saved before anything changes, because this is the only copy the off branch can
				// restore.
				mDataStore.saveBrightness(autobrightness, screen_brightness);

			    int preferredBrightness = PrefsUtil.getNightBrightness(this);
				// 15 % gives 15 * 255 / 100 = 38 in integer math, which the window shows as 38 /
				// 255 ≈ 0.15.
				int newBrightness = getBrightnessFromPercent(preferredBrightness);
				Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS, newBrightness);
		    	SwitchManager.announceNightBrightnessChange(getApplicationContext());
		        setBrightness(cr, newBrightness);
 
			} else {
				L.d("NightBrightness is active so turn it off");
				
				// The level is read before the stored data is removed.
				int brightnessTo = mDataStore.getBrightnessValue();
				mDataStore.removeBrightnessData();

				if (mDataStore.isAutobrightness()) {
					Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		    		SwitchManager.announceNightBrightnessChange(getApplicationContext());
				} else {
					// Manual mode is set before the level, so the restored value is the one the
					// screen uses.
					Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		        	Util.updateSetting(this, cr, Settings.System.SCREEN_BRIGHTNESS, brightnessTo);
		        	SwitchManager.announceNightBrightnessChange(getApplicationContext());
		        	setBrightness(cr, brightnessTo);
				}
			}

		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		final Activity activity = this;
		// Runs after either branch, even when an exception was logged, so the activity always
		// closes.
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
     * We must do this as well to ensure the brightness change is visible
     */
	private void setBrightness(ContentResolver cr, int brightnessTo) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
		float screenBrightness = ((float)brightnessTo) / 255f;
		lp.screenBrightness = screenBrightness;
		getWindow().setAttributes(lp);
	}

	private int getBrightnessFromPercent(int percent) {
		return percent * 255 / 100;
	}
}
