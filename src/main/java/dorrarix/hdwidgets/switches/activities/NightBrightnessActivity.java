package dorrarix.hdwidgets.switches.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.hdwidgets.R;
import dorrarix.switches.BrightnessDataStore;
import dorrarix.switches.SwitchManager;
import dorrarix.util.L;

/**
 * Toggles a dim manual brightness. The saved pair in BrightnessDataStore doubles as the on/off
 * flag.
 */
public class NightBrightnessActivity extends Activity {

    /**
     * 255 * 15 / 100 = 38 on the 0-255 scale.
     */
    private static final Integer NIGHT_BRIGHTNESS_PERCENT = 15;
    BrightnessDataStore manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_autobright);

        this.manager = new BrightnessDataStore(this.getApplicationContext());
        this.toggleNightBrightness();
    }

    /**
     * Turn Night Brightness and it's opposite on, off
     * 
     * Night Brightness: Night Bright is off by default.  When turning it on the screen brightness is saved along with 
     * whether the screen is in Auto or Manual mode.  When Night Brightness is turn off, it returns back to those stored values.
     */
    private void toggleNightBrightness() {

        try {
            ContentResolver cr = this.getContentResolver();

            // A stored pair means Night Brightness is on.
            if (this.manager.isBrightnessStored()) {

                L.d("Night Brightness is active so turn it off");
                this.setBrightness(cr, this.manager.getBrightnessValue());

                // The mode is set back only when it was auto. If it was manual, it stays manual as
                // set when turning on.
                if (this.manager.isAutobrightness()) {
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

                // Clearing the pair marks Night Brightness as off for the next toggle.
                this.manager.removeBrightnessData();

            } else {

                L.d("Night Brightness is off so turn it on");

                boolean autoBright = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                int currentBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

                // Saved before the mode changes, so the earlier auto state is what gets restored.
                // If reading the brightness throws, nothing is saved and the toggle stays off.
                this.manager.saveBrightness(autoBright, currentBrightness);

                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                this.setBrightness(cr, this.getBrightnessFromPercent(NIGHT_BRIGHTNESS_PERCENT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Activity activity = this;

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // A 500 ms pause before announcing and closing.
                    sleep(500);
                } catch (InterruptedException e) {
                }

                SwitchManager.announceBrightnessChange(getApplicationContext());
                activity.finish();
            }
        };
        t.start();
    }

    /**
     * Sets the brightness on the actual device setting and scales it for the current activity window. Brightness should be
     * between 0 and 255.
     * 
     * 
     * @param cr
     * @param brightness Value from 0-255.
     */
    private void setBrightness(ContentResolver cr, int brightness) {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);

        // Lastly, set it on the this activity window so it takes effect
        // immediately and no reboot is needed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Scales 0-255 to the window's 0.0-1.0 range so the change shows at once.
        lp.screenBrightness = brightness / 255.0f;
        getWindow().setAttributes(lp);
    }

    private int getBrightnessFromPercent(int percent) {
        return (255 * percent) / 100;
    }

}
