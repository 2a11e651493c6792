/*
 * Reports and flips the device's Wi-Fi radio as a switch. getState keeps its answer in the shared
 * static mState: a live Wi-Fi connection gives 1, and otherwise getWifiState maps the adapter
 * state to 1, 0, -1 or -2. The stored value is reused until a caller passes forceRefresh or mState
 * is still null. toggle asks WifiManager to invert the enabled flag, and the label methods turn
 * the adapter state into resource strings.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import dorrarix.switches.R;

/**
 * Wifi switch implementation.
 */
public class Wifi
    extends SwitchModel
{
    /**
     * Stores the previous Wifi state.
     * If null, the switch state needs to be initialized.
     */
    public static Integer mState;

    /**
     * TOGGLE and STATE_CHANGED are the action names handed out by getToggleIntent and
     * getStateIntent.
     */
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WIFI";
    public static final String STATE_CHANGED = "dorrarix.switches.WIFI_STATE_CHANGED";

    /**
     * Key other switches pass to SwitchesFactory.getSwitch to reach this switch, as the hotspot
     * and wireless settings switches do.
     */
    public static final String ID = "wifi";

    /**
     * Returns the current Wifi state.
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        // A null mState means no reading has been taken yet, so the first call queries the system
        // even without forceRefresh.
        if (forceRefresh || (mState == null))
        {
            // Refresh the current state.
            if (isConnected(context))
                mState = 1; // On, connected.
            else
                mState = getWifiState(context);
        }

        // Nothing here resets mState to null, so later calls without forceRefresh return the
        // stored reading.
        return mState;
    }

    /**
     * Toggles the Wifi state.
     *
     * @return true if the WIFI was enabled
     */
    @Override
    public boolean toggle(Context context)
    {
        // check for WIFI and set the state accordingly
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            // Requests the opposite of the current enabled flag, then reads the flag again for the
            // return value.
            wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
            return (wifiManager.isWifiEnabled());
        }

        return true;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        // The label follows a fresh adapter query, not the state argument: only WIFI_STATE_ENABLED
        // gives the on text, while enabling, disabling, unknown or a missing manager give the off
        // text.
        if (Wifi.getWifiState(context) == 1)
            return context.getString(R.string.wifi) + " " + context.getString(R.string.on);
        else
            return context.getString(R.string.wifi) + " " + context.getString(R.string.off);
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        return context.getString(R.string.wifi);
    }

    /**
     * Checks if WIFI is connected.
     *
     * @return true if connected
     */
    public static boolean isConnected(Context context)
    {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Android M the code walks every known network and returns true at the first Wi-Fi
        // network whose state is CONNECTED; older releases look up the single legacy Wi-Fi entry
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network[] networks = connectivityManager.getAllNetworks();

            for (int i = 0; i < networks.length; i++)
            {
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(networks[i]);

                // Networks with no info are skipped rather than dereferenced.
                if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI))
                {
                    if (netInfo.getState().equals(NetworkInfo.State.CONNECTED))
                        return(true);
                }
            }
        }
        else
        {
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                return(true);
        }

        return(false);
    }

    /**
     * Checks the current state of WIFI.
     *
     * @return 1 - Enabled
     *        -1 - Disabled
     *         0 - Turning on / turning off / unknown.
     *        -2 - Not found.
     */
    protected static int getWifiState(Context context)
    {
        // Starts at -2, so a missing WifiManager, or a state value outside the five checked
        // constants, reports not found.
        int result = -2;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            int state = wifiManager.getWifiState();

            // Example: WIFI_STATE_ENABLING maps to 0 and WIFI_STATE_DISABLED maps to -1.
            if (state == WifiManager.WIFI_STATE_ENABLED)
                result = 1;
            else if (state == WifiManager.WIFI_STATE_DISABLED)
                result = -1;
            else if ((state == WifiManager.WIFI_STATE_DISABLING) || (state == WifiManager.WIFI_STATE_ENABLING)
                || (state == WifiManager.WIFI_STATE_UNKNOWN))
                result = 0;
        }

        return(result);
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
        return STATE_CHANGED;
    }

    /** @see dorrarix.switches.model.SwitchModel#getToggleIntent */
    @Override
    public String getToggleIntent()
    {
        return TOGGLE;
    }
}
