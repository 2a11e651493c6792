/*
 * Shows whether the phone is on LTE or an available WiMAX network with mobile data on, and sends
 * taps to the phone settings screen. getState combines two checks and stores the result in mState
 * until a refresh is forced. The first is the static getCurrentNetworkType, which classifies with
 * the _3G 2G and 3G lists and the LTE list here. The second is a forced read of the mobile_data
 * switch from SwitchesFactory.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import dorrarix.switches.R;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchManager.NetworkType;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * 4G switch implementation.
 *
 */
public class _4G
    extends SwitchModel
{
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_4G";

    public final static String ID = "4g";

    /**
     * Stores the previous state of the switch.
     * If null, then state needs to be initialized.
     */
    public static Boolean mState;

    /*
     * LTE network types.
     */
    public static final List<Integer> _4G_Networks =
        Arrays.asList(
        TelephonyManager.NETWORK_TYPE_LTE);

    @Override
    public String getTitle(Context context)
    {
        // The title and description are looked up by resource name through Util.
        return Util.getStringResourceString(context, context.getPackageName(), "_4g");
    }

    @Override
    public String getDescription(Context context)
    {
        return Util.getStringResourceString(context, context.getPackageName(), "_4g_switch_summary");    //$NON-NLS-1$
    }

    /**
     * Returns whether the 4G is enabled or not.
     *
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        if ((mState == null) || forceRefresh)
        {
            NetworkType networkType = getCurrentNetworkType(context);

            // Both conditions must hold: LTE with mobile data at state 1 gives 1, while LTE with
            // mobile data off gives -1. The && skips the mobile data query when the type is not
            // 4G. Mobile data is read with forceRefresh true each time mState is recomputed.
            mState =
                (NetworkType._4G.equals(networkType))
                    && (SwitchesFactory.getSwitch("mobile_data").getState(context, true) == 1);
        }

        return mState ? 1 : -1;
    }

    /**
     * Opens the phone settings screen for user to go to 4g.
     *
     */
    @Override
    public boolean toggle(Context context)
    {
        SwitchManager.openPhoneSettingScreen(context);
		return true;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        if (state == 1)
            return context.getString(R.string._4g)
                + " " + context.getString(R.string.on);
        else
            return context.getString(R.string._4g)
                + " " + context.getString(R.string.off);
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        return context.getString(R.string._4g);
    }

    /**
     * Find the current network type that is active.
     */
    public static NetworkType getCurrentNetworkType(Context context)
    {
        // cm is only used in the WiMAX fallback below.
        ConnectivityManager cm =
            (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager manager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Example: NETWORK_TYPE_LTE is the only type in _4G_Networks, while NETWORK_TYPE_HSPA
        // falls in the 3G list and gives _3G.
        int networkType = manager.getNetworkType();

        if (_3G._2G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._2G;
        else if (_3G._3G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._3G;
        else if (_4G._4G_Networks.contains(Integer.valueOf(networkType)))
            return NetworkType._4G;
        else
        {
            // An unlisted type counts as 4G only when a WiMAX network is present and available;
            // otherwise the result is null and getState reports -1.
            NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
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
        // Same action as _3G, so both switches follow mobile data state broadcasts.
        return "dorrarix.switches.MOBILE_DATA_STATE_CHANGED";
    }

    /** @see dorrarix.switches.model.SwitchModel#getToggleIntent */
    @Override
    public String getToggleIntent()
    {
        return TOGGLE;
    }
}
