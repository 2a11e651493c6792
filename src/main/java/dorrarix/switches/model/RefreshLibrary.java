/*
 * Offers a button that asks the system media scanner to rescan external storage, with an on state
 * that shows an updating label. The static mStats flag is set from outside through
 * setRefreshLibrary and read by getState, where null counts as off.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import dorrarix.DorrarixAppImpl;
import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

public class RefreshLibrary extends SwitchModel {
  public static final String ID = "refresh_library";
  
  public static final String TOGGLE = "dorrarix.switches.TOGGLE_REFRESH_LIBRARY";
  
  public static final String STATE_CHANGED = "dorrarix.switches.REFRESH_LIBRARY_STATE_CHANGED";
  
  public static Boolean mStats;
  
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getState(Context context, boolean forceCheck) {
    return (mStats != null && mStats) ? 1 : -1;
  }

  @Override
  public String getToggleIntent() {
    return TOGGLE;
  }

  @Override
  public boolean toggle(Context context) {
    try {
      // KitKat and later get a scan request for the external storage directory; earlier releases
      // get a media-mounted broadcast for it instead. Both are sent through the application
      // context. Any exception is logged, and the method still returns true.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(Environment.getExternalStorageDirectory()));
        DorrarixAppImpl.getAppContext().sendBroadcast(mediaScanIntent);
      }
      else{
        DorrarixAppImpl.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
      }
      Util.announceIntent(context, STATE_CHANGED);
    }
    catch (Exception e){
      ExceptionLogger.log(e);
    }
    return true;
  }

  @Override
  public String getStateIntent() {
    return STATE_CHANGED;
  }
  
  @Override
  public String getSwitchLongValue(Context context, int state) {
    if (state == 1) {
      return context.getString(R.string.updating);
    }
    else {
      return getTitle(context);
    }
  }
  
  @Override
  public String getSwitchValue(Context context, int state) {
    if (state == 1) {
      return context.getString(R.string.updating);
    }
    else {
      return getTitle(context);
    }
  }
  
  public static void setRefreshLibrary(Context context, boolean isOn) {
    L.d("Refresh Library - isRefreshLibraryOn: %s", isOn);
    // Only a first value or an actual change updates the flag and broadcasts STATE_CHANGED, so
    // repeated calls with the same value stay quiet; for example, null then false announces once,
    // and a second false does not.
    if (mStats == null || mStats != isOn) {
      mStats = Boolean.valueOf(isOn);
      Util.announceIntent(context, STATE_CHANGED);
    }
  }
}
