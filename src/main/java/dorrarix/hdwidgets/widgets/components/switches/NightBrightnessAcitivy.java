/*
 * Toggles a night brightness mode, using BrightnessManager's stored snapshot as the on/off flag.
 * Turning it on saves the current mode and level, switches to manual and sets a low level. Turning
 * it off restores the saved level, re-enables auto mode if that was saved, and clears the
 * snapshot. Afterwards a background thread waits half a second, announces the change and finishes
 * the activity.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.hdwidgets.R;
import dorrarix.switches.SwitchManager;
import dorrarix.util.L;

public class NightBrightnessAcitivy extends Activity {
	private static final Integer NIGHT_BRIGHTNESS_PERCENT = 15;
	BrightnessManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autobright);
		manager = new BrightnessManager(getApplicationContext());
		toggleNightBrightness();
	}

	private void toggleNightBrightness() {
		try {
			ContentResolver cr = getContentResolver();
			if (manager.isBrightnessStored()) {
				L.d("Night Brightness is active so turn it off");
				setBrightness(cr, manager.getBrightnessValue());
				if (manager.isAutobrightness()) {
					Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				}
				manager.removeBrightnessData();
			} else {

				L.d("Night Brightness is off so turn it on");
				boolean autoBright = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
				// This is read before saveBrightness, so if getInt throws because the setting is
				// missing, nothing is stored and the next run still takes the turn-on path.
				int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

				manager.saveBrightness(autoBright, brightness);
				Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				// 15 percent becomes 15 * 255 / 100 = 38 after integer division.
				setBrightness(cr, getBrightnessFromPercent(NIGHT_BRIGHTNESS_PERCENT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Activity activity = this;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				SwitchManager.announceBrightnessChange(getApplicationContext());
				activity.finish();
			}
		};
		t.start();
	};

	private void setBrightness(ContentResolver cr, int brightness) {
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The setting uses 0 to 255, while the window field takes 0 to 1; for example 38 / 255.0f
		// is about 0.149. This applies the level to this window at once.
		lp.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(lp);
	}

	private int getBrightnessFromPercent(int percent) {
		return percent * 255 / 100;
	}

}
