package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import dorrarix.switches.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.reflect.Method;

/**
 * Wifi hotspot switch implementation.
 */
public class WifiHotspot
    extends SwitchModel
{
    /**
     * Stores the previous hotspot state.
     * If null, the switch state needs to be initialized.
     */
    protected static Integer mState;

    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WIFI_HOTSPOT";
    public static final String STATE_CHANGED = "dorrarix.switches.WIFI_HOTSPOT_STATE_CHANGED";

    public static final String ID = "wifi_hotspot";

    /**
     * Returns the current hotspot state.
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        // State is read only on first use or when forceRefresh is true. After that the cached
        // static value is returned.
        if ((mState == null) || forceRefresh)
            mState = getWifiHotspotState(context);

        return mState;
    }

    /**
     * Set only on the enable path and read only on the disable path. It is static and not stored,
     * so it lasts only while the class stays loaded.
     */
    static boolean wasWifiON;
    // When turning the hotspot on, remember whether wifi was on
    // and turn wifi off first; restore it when the hotspot is turned off.

    /**
     * Toggles the hotspot state.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean toggle(Context context)
    {
        // Before Ice Cream Sandwich, the hotspot is switched through hidden WifiManager methods
        // found by reflection. Later versions open the tethering settings screen instead, and the
        // user switches it there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try
            {
                // Both methods are looked up before any state change. If a lookup throws, neither
                // Wifi nor the hotspot has been touched.
                Method getConfigMethod =
                    wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                // The current AP configuration is passed back unchanged to setWifiApEnabled.
                WifiConfiguration wifiConfig = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
                Method wifiApMethod =
                    wifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class,
                        boolean.class);

                // Any state other than 1 takes the enable path, including 0 (in transition) and -1
                // (read failure).
                if (getWifiHotspotState(context) == 1) // hotspot enabled, will be disabled
                {
                    wifiApMethod.invoke(wifiManager, wifiConfig, false);
                    if (wasWifiON)
                    {
                        // Wifi was on before the hotspot came up, so toggling it now turns it back
                        // on.
                        SwitchModel model = SwitchesFactory.getSwitch(Wifi.ID);
                        model.toggle(context);
                    }
                }
                else
                // hotspot disabled, will be enabled
                {
                    // A forced refresh keeps the decision off a stale cached Wifi state. Only
                    // exactly 1 counts as on, so a Wifi in transition is neither turned off nor
                    // restored later.
                    Boolean wifiState =
                        SwitchesFactory.getSwitch(Wifi.ID).getState(context, true) == 1;

                    if (wifiState)
                    {
                        wasWifiON = true;
                        SwitchModel model = SwitchesFactory.getSwitch(Wifi.ID);
                        model.toggle(context);
                    }
                    else
                    {
                        wasWifiON = false;
                    }

                    wifiApMethod.invoke(wifiManager, wifiConfig, true);
                }
            }
            catch (Exception e)
            {
                L.d("Exception in toogleWifiHotspot: %s", e.getMessage());
                ExceptionLogger.log(e);
            }

            Util.announceIntent(context, STATE_CHANGED);
            L.d("Exception in toogleWifiHotspot Exit ");
        }
        else
        {
            openTetheringSettingScreen(context);
        }

        return true;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        if (state == 1)
            return context.getString(R.string.wifi_hotspot)
                + " " + context.getString(R.string.on);
        else
            return context.getString(R.string.wifi_hotspot)
                + " " + context.getString(R.string.off);
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        return context.getString(R.string.wifi_hotspot);
    }

    /*
     * Gets the state of Wi-Fi Hotspot.
     *
     * @param Context the application context
     * @return 1 if enabled, 0 if enabling or disabling, -1 otherwise.
     * @see #WIFI_AP_STATE_DISABLING
     * @see #WIFI_AP_STATE_DISABLED
     * @see #WIFI_AP_STATE_ENABLING
     * @see #WIFI_AP_STATE_ENABLED
     * @see #WIFI_AP_STATE_FAILED
     *
     */
    public int getWifiHotspotState(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // -1 is returned when reflection fails or the reported value matches none of the known AP
        // states.
        int result = -1;

        try
        {
            final Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            // This lets the call go through even if the method is not public.
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(wifiManager);

            // For example, 13 becomes 3 (ENABLED) and 14 becomes 4 (FAILED). A value of 10 itself
            // becomes 0 (DISABLING).
            if (actualState >= 10) // Normalize states reported with an offset of 10
                actualState -= 10;

            if ((actualState == WIFI_AP_STATE_DISABLED) || (actualState == WIFI_AP_STATE_FAILED))
                result = -1;
            else if ((actualState == WIFI_AP_STATE_ENABLING) || (actualState == WIFI_AP_STATE_DISABLING))
                result = 0;
            else if (actualState == WIFI_AP_STATE_ENABLED)
                result = 1;
        }
        catch (Exception e)
        {
            L.d("Exception in WifiHotSpot State Reading: %s", e.getMessage());
            ExceptionLogger.log(e);
        }

        return result;
    }

    protected void openTetheringSettingScreen(Context context)
    {
        Intent intent;
        intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tethering screen is named by explicit package and class, so this works only where
        // the Settings app has that activity.
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        context.startActivity(intent);
    }

    /*
     * Wi-Fi AP state: Disabling.
     */
    public static final int WIFI_AP_STATE_DISABLING = 0;

    /*
     * Wi-Fi AP state: Disabled.
     */
    public static final int WIFI_AP_STATE_DISABLED = 1;

    /*
     * Wi-Fi AP state: Enabling
     */
    public static final int WIFI_AP_STATE_ENABLING = 2;

    /*
     * Wi-Fi AP state: Enabled
     */
    public static final int WIFI_AP_STATE_ENABLED = 3;

    /*
     * Wi-Fi AP state: Failed (Error).
     */
    public static final int WIFI_AP_STATE_FAILED = 4;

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
