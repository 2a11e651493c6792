/*
 * Treats the phone's ringer as a switch that is on only in RINGER_MODE_NORMAL, with vibrate shown
 * as its off state. isRingerOn reads the AudioManager mode, getState caches it in the static
 * mState, and toggle switches between normal and vibrate using a fresh read. The icon and widget
 * methods draw the ringer icon for state 1 and the vibrate icon otherwise. setWidgetButtonState
 * first offers the button to the inherited simple-switch path.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class Ringer extends SwitchModel{
  public static final String ID = "ringer";

  public static final String TOGGLE = "dorrarix.switches.TOGGLE_RINGER";
  
  public static final String STATE_CHANGED = "dorrarix.switches.RINGER_STATE_CHANGED";
  
  /**
   * Null until the first read; protected and static, so it is shared by every instance and visible
   * to subclasses.
   */
  protected static Boolean mState;
  
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getState(Context context, boolean forceCheck) {
    
    // AudioManager is re-read only on forceCheck or on the first call; otherwise the last reading
    // is returned even if the mode has changed since.
    if (forceCheck || mState == null ) {
      mState = isRingerOn(context);
    }
    return (mState) ?  1 : -1;
  }

  @Override
  public String getToggleIntent() {
    return TOGGLE;
  }

  @Override
  public void setIcon(Context context, ImageView icon, ImageView indicator, String themeId, int state,int alphaOn,int alphaOff) {
    int resId = 0;
    // State 1 is on and uses the ringer's on icon with alphaOn. Any other state uses the vibrate
    // icon with alphaOff. Both are tinted with mActiveColor.
    if (state == 1) {
      resId = SwitchIcons.getOnIconResource(context, context.getPackageName(), themeId, ID);
      setAlpha(icon, alphaOn);
      icon.setColorFilter(mActiveColor);
    }
    else {
      resId = SwitchIcons.getIconResource(context, context.getPackageName(), themeId, "vibrate");
      setAlpha(icon, alphaOff);
      icon.setColorFilter(mActiveColor);
    }
    // A resource id of 0 leaves the current image in place.
    if (resId != 0) {
      icon.setImageResource(resId);
    }
  }
  
  @Override
  public void setWidgetButtonState(Context context, String packageName, String themeId,
      int state, RemoteViews views, View rootView,
        int colorId, int imageId, int simpleImageId) {
    // Reset to imageId visible and colorId hidden before the simple layout gets a chance to handle the
    // button.
    WidgetComponentUtil.setViewVisibility(views, rootView, colorId, View.INVISIBLE);
    WidgetComponentUtil.setViewVisibility(views, rootView, imageId, View.VISIBLE);
    // When setSimpleSwitchState returns true, nothing else is done here.
    if (setSimpleSwitchState(context, packageName, themeId, state, views, rootView, colorId, imageId, simpleImageId)) {
      return;
    }
     
    // These log lines only trace the current mode and the ring and notification stream volumes;
    // they do not affect the drawing.
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    L.d("Ringer Mode: %s", am.getRingerMode());
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_RING));
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
   
    // State 1 shows the ringer icon in the active color. Any other state shows the vibrate icon in
    // mIconColor.
    if (state == 1) {
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, SwitchIcons.getIconResource(context, packageName, themeId, getId()), 255);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, mActiveColor);
    }
    else {
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, SwitchIcons.getIconResource(context, packageName, themeId, "vibrate"), 255);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, mIconColor);
    }
  }

  @Override
  protected void setWidgetSimpleButtonState(Context context, String packageName, String themeId , int state, RemoteViews views, View rootView, int colorId, int imageId, int activeColor) {
    // Off (-1) draws the vibrate icon dimmed, with alpha 125 for the indicator and 150 for the
    // icon, tinted with activeColor. On (1) draws both at full alpha 255.
    if (state == -1) {
      // The off icon is the theme's vibrate icon, not a dimmed ringer icon.
      int iconId = SwitchIcons.getIconResource(context, packageName, themeId, "vibrate");
      // Update indicator
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, colorId, "switch_indicator", 125);
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, iconId, 150);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, colorId, activeColor);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, activeColor);
    } else if (state == 1) {
      String id =  getId();
      int iconId = SwitchIcons.getIconResource(context, packageName, themeId, id);
      
      // Update indicator
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, colorId, "switch_indicator", 255);
      WidgetComponentUtil.setImageViewDrawable(context, packageName, views, rootView, imageId, iconId, 255);
      // The on state passes 0 to both color filters instead of activeColor.
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, colorId, 0);
      WidgetComponentUtil.setImageViewColorFilter(views, rootView, imageId, 0);
    }
    else {
      // Only -1 and 1 are drawn; any other state is logged as a warning and leaves the drawables
      // unchanged, although visibility is still set below.
      L.w("Problem setting switch button state, invalid state: %s", state );
    }
    if ("blank".equals(getId())) {
      WidgetComponentUtil.setViewVisibility(views, rootView, imageId, View.GONE);
      WidgetComponentUtil.setViewVisibility(views, rootView, colorId, View.GONE);
    }
    else {
      WidgetComponentUtil.setViewVisibility(views, rootView, imageId, View.VISIBLE);
      WidgetComponentUtil.setViewVisibility(views, rootView, colorId, View.VISIBLE);
    }
  }
  
  @Override
  public boolean toggle(Context context) {
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    L.d("Ringer Mode: %s", am.getRingerMode());
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_RING));
    L.d("Ringer volume : %s", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    try {
      // Uses a fresh AudioManager read rather than the cached mState. Normal goes to vibrate with
      // the ringer vibrate setting on; vibrate or silent goes to normal with it off, so silent is
      // never a target here.
      if (isRingerOn(context)) {
          am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
          am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON); 
        } else {
          am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
          am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF); 
      }
    } catch (Exception e) {
      // Any exception from the mode changes lands here; it is logged only if Util.getDndAccess
      // returns false.
      String permissionTitle =  context.getString(R.string.permission_ringer_title);
      String permissionMessage =  context.getString(R.string.permission_ringer_message);
      boolean canChange = Util.getDndAccess(context.getApplicationContext(), permissionTitle, permissionMessage);
      if (!canChange) {
        ExceptionLogger.log(e);
      }
    }

    // Returns true even when the change failed; neither mState nor the state broadcast is updated
    // here.
    return true;
  }

  @Override
  public String getStateIntent() {
    return STATE_CHANGED;
  }
  
  @Override
  public String getSwitchLongValue(Context context, int state) {
    // State 1 gives the ringer label plus the on string; every other value, including 0, gives the
    // off string.
    return (state == 1) ? context.getString(R.string.switch_ringer) + " " + context.getString(R.string.on) :  context.getString(R.string.switch_ringer) + " " + context.getString(R.string.off);
  }
  
  @Override
  public String getSwitchValue(Context context, int state) {
    return context.getString(R.string.switch_ringer);
  }

  protected static boolean isRingerOn(Context context) {
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Only RINGER_MODE_NORMAL counts as on; vibrate and silent both read as off.
    if(am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
      return true;
     }else{
      return false;
    }
  }
}
