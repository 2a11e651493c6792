package dorrarix.hdwidgets.switches.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.switches.BrightnessDataStore;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.util.L;

public class BrightnessChangeActivity extends Activity {
    
    /**
     * Must stay in descending order, because getCurrentBrightnessIndex takes the first step the
     * brightness reaches. As 0-255 values these are 255, 204, 127, 51 and 25.
     */
    private static final Integer[] STEPS = {100,80,50, 20, 10};
    private BrightnessDataStore manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_autobright);
        super.onCreate(savedInstanceState);
        
        this.manager = new BrightnessDataStore(this);
        this.changeBrightness();
    }
    
    /**
     * Cycle brightness by below steps:
     * 
     * 100%
     * 80%
     * 50%
     * 20%
     * 10%
     * Auto Bright
     * 
     * A manually set brightness is mapped to the highest step it reaches, and the next step is used.
     * Leaving Auto Bright goes back to the first step.
     */
    private void changeBrightness(){
        try {
            
            ContentResolver cr = getContentResolver();
            
            //Get our current screen brightness mode.
            boolean autoBrightOn = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            // Throws when the setting is absent. The catch then skips every change, but the
            // announcement and finish still run.
            int currentBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            
            int nextIndex = 0;
            // Example: brightness 130 reaches 50% (127), index 2, so the next step is 20% (51).
            // Below 25 nothing matches and index 0 is kept, so the next step is 80%.
            int currentIndex = this.getCurrentBrightnessIndex(currentBrightness);
            
            // Leaving auto keeps nextIndex at 0, so the cycle restarts at 100%.
            if (autoBrightOn) {
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                L.d("Disabling auto bright");
            } else {
                
                if(currentIndex == STEPS.length-1){
                    //At the last step so we should go to auto
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    
                    // The 10% level is written again as the stored manual value while auto is on.
                    nextIndex = currentIndex;
                } else {
                    nextIndex = currentIndex+1;
                }
                
                L.d("Enabling auto bright");
            }
            
            int newBrightness = this.getBrightnessFromPercent(STEPS[nextIndex]);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, newBrightness);
            
            //Lastly, set it on the this activity window so it takes effect immediately and no reboot is needed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Window brightness uses 0.0-1.0, e.g. 255 gives 1.0 and 25 about 0.098.
            lp.screenBrightness = newBrightness / 255.0f;
            getWindow().setAttributes(lp);
            
            // Without this, the next Night Brightness toggle would restore an older saved level
            // over this one.
            this.manager.removeBrightnessData(); //Clear out any night bright settings we might have between.
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        final Activity activity = this;
        
        //Spawns a separate thread that announces the success before closing this activity.
        Thread t = new Thread() {
            public void run(){
                try {
                    // Keeps the new brightness on screen for 500 ms before the activity closes.
                    sleep(500);
                } catch (InterruptedException e) {}
                
                SwitchManager.announceBrightnessChange(getApplicationContext());
                activity.finish();
            }
        };
        t.start();
    }
    
    /**
     * Gets the appropriate brightness index from the specified brightness.
     * 
     * @param brightness
     * @return
     */
    private int getCurrentBrightnessIndex(int brightness){
        int foundIndex = 0;
        
        for (int i = 0; i < STEPS.length; i++) {
            if(brightness >= this.getBrightnessFromPercent(STEPS[i])){
                foundIndex = i;
                break;
            }
        }
        
        return foundIndex;
    }
    
    /**
     * Converts a human readable brightness percentage to the brightness value that the actual system screen brightness should
     * be set to.  Ranges from 0-255.
     * 
     * @param percent
     * @return
     */
    private int getBrightnessFromPercent(int percent){
        // Integer division rounds down, e.g. 80% gives 20400/100 = 204.
        return (255*percent)/100;
    }

}
