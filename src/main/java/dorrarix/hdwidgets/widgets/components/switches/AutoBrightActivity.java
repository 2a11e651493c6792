package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.hdwidgets.R;
import dorrarix.switches.SwitchManager;
import dorrarix.util.L;

/**
 * Toggles the automatic brightness mode and finishes itself shortly afterwards.
 */
	public class AutoBrightActivity extends Activity {
		/**
		 * Settings key that holds the brightness mode; SCREEN_MODE_AUTO and SCREEN_MODE_MANUAL are
		 * the values written under it.
		 */
		public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	/**
	 * Automatic brightness is enabled.
	 */
		public final static int SCREEN_MODE_AUTO = 1;
		/**
		 * Automatic brightness is disabled.
		 */
		public final static int SCREEN_MODE_MANUAL = 0;
	/**
	 * Called on create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_autobright);
		super.onCreate(savedInstanceState);
		toggleBrightness();
	}
	
	/**
	 * Flips the mode. A missing mode value reads as -1, which counts as manual, so automatic mode
	 * is switched on.
	 */
	private void toggleBrightness() {
		try {
			
			boolean autoBrightOn = false;
			ContentResolver cr = getContentResolver();

			// get automatic brightness, which can be enabled or not
			autoBrightOn = Settings.System.getInt(cr, SCREEN_BRIGHTNESS_MODE, -1) == SCREEN_MODE_AUTO;
			
			// toggle the automatic brightness mode
			if (autoBrightOn) {
				Settings.System.putInt(cr, SCREEN_BRIGHTNESS_MODE, SCREEN_MODE_MANUAL);
				
				L.d("Disabling auto bright");
			} else {
				Settings.System.putInt(cr, SCREEN_BRIGHTNESS_MODE, SCREEN_MODE_AUTO);
				
				L.d("Enabling auto bright");
			}
			
			// get current brightness level
			int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
			// set present brightness level again and apply it to the window
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window takes 0..1 while the setting holds 0..255; for example, 128 becomes about
			// 0.50.
			lp.screenBrightness =  brightness / 255.0f;
			getWindow().setAttributes(lp);

		  } catch (Exception e) {
		    // A missing brightness level or a refused write is only logged, and the activity still
		    // finishes below.
		    e.printStackTrace();
		  }
		
		final Activity activity = this;
        // Waits 500 ms off the UI thread, then announces the change and finishes. An interrupt
        // only shortens the wait.
        Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				SwitchManager.announceBrightnessChange(AutoBrightActivity.this.getApplicationContext());
				activity.finish();
			}
		};
        t.start();
	}
  
}
