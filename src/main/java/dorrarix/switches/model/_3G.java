/*
 * Shows whether the phone is on a 3G-class mobile network, and sends taps to the phone settings
 * screen. getCurrentNetworkType checks TelephonyManager.getNetworkType against the 2G and 3G lists
 * here and the LTE list in _4G, then falls back to WiMAX availability. getState stores whether the
 * result is 3G in the static mState until a refresh is forced. The lists are public, and _4G
 * applies the same classification with them.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import dorrarix.switches.R;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchManager.NetworkType;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * 3G switch implementation.
 *
 */
public class _3G
    extends SwitchModel
{
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_3G";

    // Settings key for the preferred network mode.
    static final String PREFERRED_NETWORK_MODE = "preferred_network_mode";

    public final static String ID = "3g";

    /**
     * Stores the previous state of the switch.
     * If null, then state needs to be initialized.
     */
    public static Boolean mState;

    /*
     * 2G network types
     */
    public static final List<Integer> _2G_Networks =
        Arrays.asList(
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_IDEN);

    /**
     * 3G network types.
     */
    public static final List<Integer> _3G_Networks =
        Arrays.asList(
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B);

    /**
     * The title and description look up their strings by resource name through Util rather than by
     * R id.
     */
    @Override
    public String getTitle(Context context)
    {
        return Util.getStringResourceString(context, context.getPackageName(), "_3g");
    }

    @Override
    public String getDescription(Context context)
    {
        return Util.getStringResourceString(context, context.getPackageName(), "_3g_switch_summary"); //$NON-NLS-1$
    }

    /**
     * Returns whether the 3G is enabled or not.
     *
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        if ((mState == null) || forceRefresh)
        {
            NetworkType networkType = getCurrentNetworkType(context);

            L.d("networkType: %s", networkType);

            // Calling equals on the constant handles a null type: an unclassified network gives
            // false, and getState then returns -1.
            mState = (NetworkType._3G.equals(networkType));
        }

        return mState ? 1 : -1;
    }

    /**
     * Opens the phone settings screen for user to go to 3g.
     *
     */
    @Override
    public boolean toggle(Context context)
    {
        // Returns true without knowing whether the user changes anything on the settings screen.
        SwitchManager.openPhoneSettingScreen(context);
		return true;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        if (state == 1)
            return context.getString(R.string._3g)
                + " " + context.getString(R.string.on);
        else
            return context.getString(R.string._3g)
                + " " + context.getString(R.string.off);
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        return context.getString(R.string._3g);
    }

    /**
     * Find the current network type that is active.
     */
    protected NetworkType getCurrentNetworkType(Context context)
    {
        // The ConnectivityManager is only consulted in the WiMAX fallback below.
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager manager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Example: NETWORK_TYPE_UMTS is in the 3G list and gives _3G, NETWORK_TYPE_LTE gives _4G,
        // and NETWORK_TYPE_CDMA is in the 2G list.
        int networkType = manager.getNetworkType();

        L.d("networkType: %s", networkType);

        // The lists are checked 2G, then 3G, then LTE, and the first match wins.
        if (_2G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._2G;
        else if (_3G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._3G;
        else if (_4G._4G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._4G;
        else
        {
            // An unlisted type counts as 4G only when a WiMAX network exists and is available;
            // otherwise null is returned, for example for NETWORK_TYPE_UNKNOWN.
            NetworkInfo mNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (mNetwork != null && mNetwork.isAvailable())
                return NetworkType._4G;
        }

        return null;
    }

    /** @see dorrarix.switches.model.SwitchModel#getId */
    @Override
    public String getId()
    {
        return ID;
    }

    /** @see dorrarix.switches.model.SwitchModel#getStateIntent */
    @Override
    public String getStateIntent()
    {
        // Uses the mobile data state action, the same one _4G returns.
        return "dorrarix.switches.MOBILE_DATA_STATE_CHANGED";
    }

    /** @see dorrarix.switches.model.SwitchModel#getToggleIntent */
    @Override
    public String getToggleIntent()
    {
        return TOGGLE;
    }
}
