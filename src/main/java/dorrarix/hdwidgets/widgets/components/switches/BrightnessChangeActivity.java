package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.hdwidgets.R;
import dorrarix.util.L;

/**
 * This activity take care of controlling brightness with the button
 * Brightness levels can be changed with this button until you wrap around and turn on the auto bright
 * then cycling continues again from 100%.
 *
 */
public class BrightnessChangeActivity extends Activity {
/**
 * different brightness setting in percent
 */
	private static final Integer[] STEPS = { 100, 80, 50,20, 10};

	private BrightnessManager manager;

	/**
	 * Called on create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_autobright);
		super.onCreate(savedInstanceState);
		manager = new BrightnessManager(this);
		changeBrightness();
	}



	/**
	 * Each press moves one step down STEPS. From the last step, automatic mode is switched on and
	 * the level stays at 10%. From automatic mode, the next press returns to manual at 100%.
	 */
	private void changeBrightness() {
		try {
			boolean autoBrightOn = false;
			ContentResolver cr = getContentResolver();

			int brightnessModeAutomatic = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			int brightnessModeManual = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

			autoBrightOn = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == brightnessModeAutomatic;

			// Throws if the level is unset. Nothing has been written yet, so the catch leaves
			// every setting unchanged.
			int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
			int brightnessIndex = getCurrentBrightnessIndex(brightness);

			// toggle the automatic brightness mode
			if (autoBrightOn) {
				Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessModeManual);
				brightnessIndex = 0;

				L.d("Disabling auto bright");
			} else {
				if (brightnessIndex == STEPS.length - 1) {
					Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessModeAutomatic);
				} else {
					brightnessIndex = brightnessIndex + 1;
				}
				L.d("Enabling auto bright");
			}

			int newBrightness = getBrightnessFromPercent(STEPS[brightnessIndex]);

			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, newBrightness);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = newBrightness / 255.0f;
			getWindow().setAttributes(lp);

			// Clears any saved night-brightness state, so the next night toggle turns night mode
			// on rather than restoring an old level.
			manager.removeBrightnessData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Activity activity = this;
		// Waits 500 ms off the UI thread, then announces and finishes. An interrupt only shortens
		// the wait.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				SwitchUtil.announceBrightnessChange(getApplicationContext());
				activity.finish();
			}
		};
		t.start();
	}

	/**
	 * Returns the first, and so the highest, step not above the level. Levels below 25 match no
	 * step and give 0. For example, 150 gives index 2 (127).
	 */
	private int getCurrentBrightnessIndex(int brightness) {
		// find the first step that is not above the current brightness
		int index = 0;
		for (int i = 0; i < STEPS.length; i++) {
			if (brightness >= getBrightnessFromPercent(STEPS[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int getBrightnessFromPercent(int percent) {
		// Integer division truncates: 50% gives 127 and 10% gives 25.
		return percent * 255 / 100;
	}
}
