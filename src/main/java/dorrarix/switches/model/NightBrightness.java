/*
 * Exposes night brightness as a switch that reads as on while BrightnessDataStore holds saved
 * brightness data. The reading is cached in the static mState and taken again from the store when
 * absent or when forceCheck is set. toggle only acts when write-settings access is missing,
 * sending the user to NightBrightnessHiddenActivity. onSystemBrigthnessChange handles a system
 * brightness change: it clears the stored data when the screen no longer matches the night level,
 * then broadcasts the state intent.
 */
package dorrarix.switches.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import dorrarix.switches.BrightnessDataStore;
import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.activities.NightBrightnessHiddenActivity;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class NightBrightness extends SwitchModel {
  public static final String ID = "brightness_night";

  public static final String TOGGLE = "dorrarix.switches.TOGGLE_NIGHT_BRIGHTNESS";

  public static final String STATE_CHANGED = "dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED";

  /**
   * Null until the first getState call, then true while brightness data is stored; being static,
   * it is shared by every instance.
   */
  public static Boolean mState;

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getState(Context context, boolean forceCheck) {
    if (mState == null || forceCheck) {
      BrightnessDataStore datastore = new BrightnessDataStore(context);
      mState = datastore.isBrightnessStored();
    }
    return (mState.booleanValue()) ? 1 : -1;
  }

  @Override
  public String getToggleIntent() {
    return TOGGLE;
  }

  @Override
  public boolean toggle(Context context) {
    //if we don't have access to change the brightness, send them to activity to handle
    if (!Util.getWriteSettingAccess(context,context.getString(R.string.permission_night_brightness_title),context.getString(R.string.permission_night_brightness_message))){
      // Reached only when Util.getWriteSettingAccess returns false. FLAG_ACTIVITY_NEW_TASK is set
      // because Android requires it when an activity is started from a context that is not an
      // activity.
      Intent intent = new Intent(context, NightBrightnessHiddenActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

    }
    return true;
  }

  @Override
  public String getStateIntent() {
    return STATE_CHANGED;
  }

  @Override
  public String getSwitchLongValue(Context context, int state) {
    return (state == 1) ? context.getString(R.string.night) + " " + context.getString(R.string.on) :  context.getString(R.string.night) + " " + context.getString(R.string.off);
  }

  @Override
  public String getSwitchValue(Context context, int state) {
    return context.getString(R.string.night);
  }

  @Override
  public String getIndicatorValue(Context context, int state) {
    return " ";
  }

  public static void onSystemBrigthnessChange(Context context) {
    SwitchModel nightBrightnessSwitch;
    try {
      nightBrightnessSwitch = SwitchesFactory.getSwitch(NightBrightness.ID);
      // forceCheck true re-reads the store, so a stale cached value cannot decide whether to act.
      int state = nightBrightnessSwitch.getState(context, true);

      if (state == 1) {

        ContentResolver contentResolver = context.getContentResolver();
        // Find the brightness mode
        boolean automatic = (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? true : false;

        // Find the current brightness
        int brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        //see if the auto or brightness has been modified
        // otherwise leave most other stuff alone
        int nightBrightness = Util.getBrightnessFromPercent(PrefsUtil.getNightBrightness(context));
        // Automatic mode, or a manual level other than the preferred night level, counts as the
        // user overriding night brightness. For example, if the preference converts to 40 and the
        // screen is at 40 in manual mode, nothing happens; at 41, or in automatic mode, the stored
        // data is removed.
        if (automatic || (brightness != nightBrightness)) {
          //turn off
          L.d("NightBrightness is active so turn it off");
          BrightnessDataStore bds = new BrightnessDataStore(context);
          bds.removeBrightnessData();
          Util.announceIntent(context, SwitchesFactory.getSwitch(NightBrightness.ID).getStateIntent());
        }
      }
    } catch (SettingNotFoundException e) {
      // Reading SCREEN_BRIGHTNESS without a default throws SettingNotFoundException when the
      // setting is missing; that case is only printed, and the stored data is kept.
      e.printStackTrace();
    }
  }
}
