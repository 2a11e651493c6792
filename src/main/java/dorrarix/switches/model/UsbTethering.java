/*
 * Reports USB tethering as on when one of ConnectivityManager's tethered interfaces, read through
 * reflection, has "usb" in its name. The result is cached in a static field until a forced read.
 * On API levels below 14, toggling calls the hidden untether or tether method through reflection.
 * On API 14 and above it opens the system TetherSettings screen instead. Any failure is logged,
 * and toggle always returns true.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.reflect.Method;

public class UsbTethering extends SwitchModel {
    public static final String ID = "usb_tethering";
    public static final String STATE_CHANGED = "dorrarix.switches.USB_TETHERING_STATE_CHANGED";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_USB_TETHERING";

    /**
     * Cached tethering state shared by every instance. A null value means it has not been read
     * yet.
     */
    public static Boolean mState;

    @Override
    public int getState(Context ctx, boolean force) {
        if (null == mState || force) {
            mState = getTetheredInterface(ctx) != null;
        }
        return mState ? 1 : -1;
    }

    @Override
    public boolean toggle(Context ctx) {

        if (Build.VERSION.SDK_INT < 14) {

            ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                Method m = null;
                String iface = null;
                // Forces a fresh read so the choice between untether and tether matches the
                // current system state.
                if (getState(ctx, true) == 1) {
                    iface = getTetheredInterface(ctx);
                    m = mgr.getClass().getDeclaredMethod("untether", String.class);
                } else {
                    Method getIfaces = mgr.getClass().getDeclaredMethod("getTetherableIfaces");
                    String[] ifaces = (String[]) getIfaces.invoke(mgr);
                    // With no tetherable interface, only a toast is shown. iface stays null, so no
                    // method is invoked.
                    if (ifaces == null || ifaces.length == 0) {
                        Util.makeToast(ctx, R.string.usb_not_connected, Toast.LENGTH_LONG);
                    } else if (ifaces.length > 0) {
                        // Tethers only the first interface in the tetherable list.
                        iface = ifaces[0];
                        m = mgr.getClass().getDeclaredMethod("tether", String.class);
                    }
                }

                // Whenever iface is non-null, m has been set by the same branch. In the untether
                // branch iface can still be null, and then nothing is invoked.
                if (iface != null) {
                    m.invoke(mgr, iface);
                }
            } catch (Exception e) {
                L.d("Error in toggleUSBTethering(ctx): %s", e.getMessage());
                ExceptionLogger.log(e);
            }
        } else {
            openTetheringSettingScreen(ctx);
        }
        return true;
    }

    /**
     * Returns the first tethered interface whose name contains "usb", or null.
     */
    protected String getTetheredInterface(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        String tethered = null;
        try {
            Method getTethered = mgr.getClass().getDeclaredMethod("getTetheredIfaces");
            String[] tethers = (String[]) getTethered.invoke(mgr);
            // If the call returns a null array, the loop throws. The exception is caught and
            // logged, and null is returned, which getState reads as off.
            for (String iface : tethers) {
                // The match ignores case because the name is lowercased first.
                if (iface.toLowerCase().contains("usb")) {
                    tethered = iface;
                    break;
                }
            }
        } catch (Exception e) {
            L.d("Error in getTetheredInterface(ctx): %s", e.getMessage());
            ExceptionLogger.log(e);
        }
        return tethered;
    }

    @Override
    public String getSwitchLongValue(Context ctx, int state) {
        // Any state other than 1 is labelled off.
        return state == 1 ? ctx.getString(R.string.usb_tethering) + " "
                + ctx.getString(R.string.on) : ctx.getString(R.string.usb_tethering) + " "
                + ctx.getString(R.string.off);
    }

    @Override
    public String getSwitchValue(Context ctx, int state) {
        return ctx.getString(R.string.usb_tethering);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    private void openTetheringSettingScreen(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Names the Settings app's tethering screen directly. Because FLAG_ACTIVITY_NEW_TASK is
        // set, a non-Activity context can start it.
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        ctx.startActivity(intent);
    }
}
