/*
 * Combines the ringer, vibrate and silent switches into one three-way profile button that cycles
 * from ring to vibrate to silent and back to ring. getRingVibrateSilentState finds the current
 * profile by force-checking the switches from SwitchesFactory in that order. The label and icon
 * methods map its result and ignore the state argument they receive. toggle picks the next profile
 * from the same checks and sets the AudioManager ringer mode. On Lollipop and later it also sets
 * the notification listener's interruption filter, then broadcasts STATE_CHANGED.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.InterruptionsNotificationListenerService;
import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class RingVibrateSilent extends SwitchModel{
  public static final String ID = "ring_vibrate_silent";

  public static final String TOGGLE = "dorrarix.switches.TOGGLE_RING_VIBRATE_SILENT";
  
  public static final String STATE_CHANGED = "dorrarix.switches.RING_VIBRATE_SILENT_STATE_CHANGED";
  
  /**
   * Profile codes returned by getRingVibrateSilentState; the icon and label methods treat any
   * value other than 1 or 2 as silent.
   */
  public static final int PROFILE_RINGER_STATE = 1;
  public static final int PROFILE_VIBRATE_STATE = 2;
  public static final int PROFILE_SILENT_STATE = 3;
  
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getState(Context context, boolean forceCheck) {
    // Always on (1); the real profile comes from the other switches, not from this state.
    return 1;
  }

  @Override
  public String getToggleIntent() {
    return TOGGLE;
  }

  @Override
  public boolean toggle(Context context) {
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    L.d("Ringer Mode: %s", am.getRingerMode());
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_RING));
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    
    try {
      SwitchModel ringerSwitch = SwitchesFactory.getSwitch(Ringer.ID);
      // The checks follow getRingVibrateSilentState: ring leads to vibrate, vibrate leads to
      // silent, and anything else, including silent or no switch on, leads to ring.
      if (ringerSwitch.getState(context, true) ==  1) {//do vibrate
          L.d("Normal to vibrate");   

          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            InterruptionsNotificationListenerService service = InterruptionsNotificationListenerService.getInstance();
            // The vibrate step keeps the filter at ALL; only the silent step requests NONE.
            service.requestInterruptionFilterChange(NotificationListenerService
                .INTERRUPTION_FILTER_ALL);
          }
          
          am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // Silent ringer, with vibrate option ON
          
      }else if (SwitchesFactory.getSwitch("vibrate").getState(context, true) ==  1) {  // do silent
          L.d("Vibrate to silent");  

          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            InterruptionsNotificationListenerService service = InterruptionsNotificationListenerService.getInstance();
            service.requestInterruptionFilterChange(NotificationListenerService
                .INTERRUPTION_FILTER_NONE);
          }
          am.setRingerMode(AudioManager.RINGER_MODE_SILENT);  // Silence
      }else { //do ring
          L.d("To Normal");   

          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            InterruptionsNotificationListenerService service = InterruptionsNotificationListenerService.getInstance();
            service.requestInterruptionFilterChange(NotificationListenerService
                .INTERRUPTION_FILTER_ALL);
          }
          am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);  // Sound ringer ON
      }
      
      // Broadcast only after the mode change went through; a thrown exception skips it.
      Util.announceIntent(context, STATE_CHANGED);
    } catch (Exception e) {
      // Any exception from the switches, the listener service or the ringer change ends here; it
      // is logged only when Util.getDndAccess returns false.
      String permissionTitle =  context.getString(R.string.permission_ring_vibrat_silent_title);
      String permissionMessage =  context.getString(R.string.permission_ring_vibrat_silent_message);
      boolean canChange =  Util.getDndAccess(context.getApplicationContext(), permissionTitle, permissionMessage);
      if (!canChange) {
        ExceptionLogger.log(e);
      }
    }
    
    return true;
  }

  @Override
  public String getStateIntent() {
    return STATE_CHANGED;
  }
  
  @Override
  public void setIcon(Context context, ImageView icon, ImageView indicator, String themeId, int state,int alphaOn,int alphaOff) {
    icon.setVisibility(View.VISIBLE);
    indicator.setVisibility(View.VISIBLE);
    
    int ringVibrateSilentId = getRingVibrateSilentState(context);
    
    // This first lookup is always replaced by one of the branches below.
    int resId = SwitchIcons.getIconResource(context, context.getPackageName(), themeId, Ringer.ID);
    
    if (ringVibrateSilentId == PROFILE_RINGER_STATE){
      resId = SwitchIcons.getIconResource(context, context.getPackageName(), themeId, Ringer.ID);
    }else  if (ringVibrateSilentId == PROFILE_VIBRATE_STATE){
      resId = SwitchIcons.getIconResource(context, context.getPackageName(), themeId, "vibrate");
    }else {
      resId = SwitchIcons.getIconResource(context, context.getPackageName(), themeId, "silent");
    }
    
    icon.setImageResource(resId);
    // Every profile is tinted with mActiveColor, and the alpha arguments are not applied.
    icon.setColorFilter(mActiveColor);
  }
  
  @Override
  public void setWidgetButtonState(Context context, String packageName, String themeId, int state,
      RemoteViews views, View rootView, int colorId, int imageId, int simpleImageId) {
    // With a simpleImageId view, the profile icon goes in imageId and the indicator in simpleImageId, both
    // tinted active. Otherwise imageId is shown and colorId hidden.
    if (simpleImageId != 0){
      int ringVibrateSilentId = getRingVibrateSilentState(context);
      if (ringVibrateSilentId == PROFILE_RINGER_STATE){
        // Drawable names are built from switch_, the theme id, an underscore and the profile name;
        // with theme dark and the vibrate profile this gives switch_dark_vibrate.
        WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_" + Ringer.ID, 255);
      }else  if (ringVibrateSilentId == PROFILE_VIBRATE_STATE){
        WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_vibrate", 255);
      }else {
        WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_silent", 255);
      }
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, simpleImageId, "switch_indicator", 255);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, simpleImageId, mActiveColor);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, mActiveColor);
      return; 
    }
    // Non-simple layout: show the icon view, hide the color view, then pick the same profile
    // drawable as the simple branch.
    WidgetComponentUtil.setViewVisibility(views, rootView, imageId, View.VISIBLE);
    WidgetComponentUtil.setViewVisibility(views, rootView, colorId, View.INVISIBLE);
    
    int ringVibrateSilentId = getRingVibrateSilentState(context);
    if (ringVibrateSilentId == PROFILE_RINGER_STATE){
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_" + Ringer.ID, 255);
    }else  if (ringVibrateSilentId == PROFILE_VIBRATE_STATE){
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_vibrate", 255);
    }else {
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, "switch_" + themeId +"_silent", 255);
    }
    WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, mActiveColor);
  }
  
  @Override
  public String getSwitchLongValue(Context context, int state) {
    // getRingVibrateSilentState is called again for the second test, so each call re-queries the
    // switches with forced checks.
    if (getRingVibrateSilentState(context) == PROFILE_RINGER_STATE){
      return context.getResources().getString(R.string.ring);
    }else if (getRingVibrateSilentState(context) == PROFILE_VIBRATE_STATE){
      return context.getResources().getString(R.string.vibrate);
    }
    else {
      return context.getResources().getString(R.string.silent);
    }
  }
  
  @Override
  public String getSwitchValue(Context context, int state) {
    // Same mapping as getSwitchLongValue; the short and long labels are identical for this switch.
    if (getRingVibrateSilentState(context) == PROFILE_RINGER_STATE){
      return context.getResources().getString(R.string.ring);
    }else if (getRingVibrateSilentState(context) == PROFILE_VIBRATE_STATE){
      return context.getResources().getString(R.string.vibrate);
    }
    else {
      return context.getResources().getString(R.string.silent);
    }
  }
  
  /**
   * Returns PROFILE_RINGER_STATE when the ringer switch is on, otherwise PROFILE_VIBRATE_STATE
   * when the vibrate switch is on, otherwise PROFILE_SILENT_STATE when the silent switch is on. If
   * none of them reports 1, it falls back to PROFILE_RINGER_STATE. Each lookup passes forceCheck
   * true, so the result reflects the switches' current state.
   */
  public static int getRingVibrateSilentState(Context context)
  {
    SwitchModel ringerSwitch = SwitchesFactory.getSwitch(Ringer.ID);
    if (ringerSwitch.getState(context, true) ==  1) {
        return PROFILE_RINGER_STATE;
    }
    SwitchModel vibrateSilent = SwitchesFactory.getSwitch("vibrate");
    if (vibrateSilent.getState(context, true) ==  1) {  
        return PROFILE_VIBRATE_STATE;
    }else {
      SwitchModel silent = SwitchesFactory.getSwitch("silent");
      if (silent.getState(context, true) ==  1) {
        return PROFILE_SILENT_STATE;
      }
    }
    
    return PROFILE_RINGER_STATE;
  }
  
}
