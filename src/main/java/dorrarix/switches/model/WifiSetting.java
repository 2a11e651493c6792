/*
 * A Wi-Fi shortcut switch: a tap opens the system Wi-Fi settings, and its state, label and icons
 * mirror the Wi-Fi radio. getState defers to the Wi-Fi switch obtained from SwitchesFactory, so
 * both switches share that switch's stored reading. Labels and icons ask a new WifiSignalManager
 * for the enabled flag, the connection name and a signal strength, where 4 to 1 pick icons and -1
 * means no network. setIcon draws into in-app ImageViews and setWidgetButtonState into RemoteViews
 * for home-screen widgets, following the same state rules.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.WifiSignalManager;
import dorrarix.util.L;
import dorrarix.util.WidgetComponentUtil;

/**
 * Wireless setting switch implementation.
 * Icon is based on the Wifi state and signal strength.
 * Provides quick access to the Wifi setting screen.
 */
public class WifiSetting
    extends SwitchModel
{
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_WIFI_SETTING";
    public static final String STATE_CHANGED = "dorrarix.switches.WIFI_SETTING_STATE_CHANGED";

    public static final String ID = "wireless_settings";

    /**
     * Returns the current state of the Wifi switch.
     *
     */
    @Override
    public int getState(Context context, boolean forceRefresh)
    {
        // Because of this delegation, forceRefresh here also refreshes Wifi.mState, and a state of
        // 1 covers both connected and merely enabled Wi-Fi.
        SwitchModel wifi = SwitchesFactory.getSwitch(Wifi.ID);
        return wifi.getState(context, forceRefresh);
    }

    /**
     * Open the wireless setting screen.
     *
     */
    @Override
    public boolean toggle(Context context)
    {
        // Opening the screen changes nothing by itself, so true is returned without checking any
        // radio state.
        openWifiSetting(context);
		return true;
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchLongValue */
    @Override
    public String getSwitchLongValue(Context context, int state)
    {
        // The state argument is ignored; the label depends only on live readings from this
        // manager.
        WifiSignalManager wifiSignalManager = new WifiSignalManager();
        if (wifiSignalManager.isWifiEnabled(context))
        {
            String connectionName = wifiSignalManager.getWifiConnectionName(context);

            // While Wi-Fi is on, a strength of -1 wins over any connection name and gives the
            // no-networks text. A non-empty name is shown with every double quote removed, so
            // "Home" in quotes becomes Home. A null or empty name gives the networks-available
            // text.
            if (wifiSignalManager.getWifiSignalStrength(context) == -1)
                return context.getString(R.string.no_networks);
            else if ((connectionName != null) && (connectionName.length() > 0))
                return connectionName.replaceAll("\"", "");
            else
                return context.getString(R.string.networks_available);
        }
        else
        {
            // With Wi-Fi off, the label falls back to the generic wireless settings text.
            return context.getString(R.string.wireless_settings);
        }
    }

    /** @see dorrarix.switches.model.SwitchModel#getSwitchValue */
    @Override
    public String getSwitchValue(Context context, int state)
    {
        // Simple switch version.
        return getSwitchLongValue(context, state);
    }

    /**
     * Draws the switch into two views: imageView holds the base wifi icon and button holds an
     * overlay showing signal strength. States -1 and 0 look the same, with only the tinted base
     * icon visible. State 1 dims the base icon to offAlpha and shows the strength overlay tinted
     * with mActiveColor. Any other state only logs a warning, after imageView has already been
     * made visible.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setIcon(Context context, ImageView button, ImageView imageView,
        String theme, int state, int onAlpha, int offAlpha)
    {
        imageView.setVisibility(View.VISIBLE);

        // Update the status circle border icon.
        int iconId = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "wifi");

        if (state == -1)
        {
            // Turn off.
            imageView.setImageResource(iconId);
            imageView.setColorFilter(mIconColor);
            button.setVisibility(View.INVISIBLE);
        }
        else if (state == 0)
        {
            // Either Turning on or off.
            imageView.setImageResource(iconId);
            imageView.setColorFilter(mIconColor);
            button.setVisibility(View.INVISIBLE);
        }
        else if (state == 1)
        {
            // On.
            imageView.setImageResource(iconId);
            imageView.setColorFilter(mIconColor);

            // Dims the base icon so the overlay in button stands out against it.
            setAlpha(imageView, offAlpha);

            button.setVisibility(View.VISIBLE);

            // Update the button icon.
            iconId = SwitchIcons.getOnIconResource(context, context.getPackageName(), theme, "wireless_settings");

            // Strengths 4, 3, 2 and 1 choose the wifi, wifi_high, wifi_med and wifi_low icons. A
            // strength of -1 hides the overlay, and any other value keeps the on icon looked up
            // just above.
            int strenght = new WifiSignalManager().getWifiSignalStrength(context);

            if (strenght == 4)
                iconId = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "wifi");
            else if (strenght == 3)
                iconId = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "wifi_high");
            else if (strenght == 2)
                iconId = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "wifi_med");
            else if (strenght == 1)
                iconId = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "wifi_low");
            else if (strenght == -1)
                button.setVisibility(View.INVISIBLE);

            // A zero resource id cannot be drawn, so the method stops before setting the image and
            // leaves button with whatever image it already had.
            if (iconId == 0)
            {
                L.e("Missing off icon: %s", "wireless_settings");
                return;
            }

            button.setImageResource(iconId);
            button.setColorFilter(mActiveColor);
        }
        else
        {
            // Invalid.
            L.w("Problem setting switch button state, invalid state: %s", Integer.valueOf(state));
        }
    }

    /**
     * Widget version of setIcon, working on RemoteViews through WidgetComponentUtil. If
     * setSimpleSwitchState reports that it handled a simple layout, nothing else is drawn.
     * Otherwise the main selector shows the themed wifi drawable at alpha 255 for states -1 and 0,
     * or at alpha 70 for state 1. The light selector carries the strength icon only in state 1.
     */
    @Override
    public void setWidgetButtonState(Context context, String packageName,
        String theme, int state, RemoteViews rv, View layout,
        int switchButtonSelector, int lightButtonSelector, int simpleImageId)
    {
        // Check if simple switch.
        if (setSimpleSwitchState(context, packageName, theme, state, rv, layout, switchButtonSelector,
            lightButtonSelector, simpleImageId))
            return;

        // The main selector is made visible before the state branch, so it stays visible even for
        // an invalid state.
        WidgetComponentUtil.setViewVisibility(rv, layout, switchButtonSelector, View.VISIBLE);

        if (state == -1)
        {
            // Turn off.
            WidgetComponentUtil.setImageViewDrawable(context, packageName, rv, layout, switchButtonSelector,
                "switch_" + theme + "_wifi", 255);
            WidgetComponentUtil.setImageViewColorFilter(rv, layout, switchButtonSelector, mIconColor);
            WidgetComponentUtil.setViewVisibility(rv, layout, lightButtonSelector, View.INVISIBLE);
        }
        else if (state == 0)
        {
            // Either Turning on or off.
            WidgetComponentUtil.setImageViewDrawable(context, packageName, rv, layout, switchButtonSelector,
                "switch_" + theme + "_wifi", 255);
            WidgetComponentUtil.setImageViewColorFilter(rv, layout, switchButtonSelector, mIconColor);
            WidgetComponentUtil.setViewVisibility(rv, layout, lightButtonSelector, View.INVISIBLE);
        }
        else if (state == 1)
        {
            // On.
            WidgetComponentUtil.setImageViewDrawable(context, packageName, rv, layout, switchButtonSelector,
                "switch_" + theme + "_wifi", 70);
            WidgetComponentUtil.setImageViewColorFilter(rv, layout, switchButtonSelector, mIconColor);
            WidgetComponentUtil.setViewVisibility(rv, layout, lightButtonSelector, View.VISIBLE);

            // Update the button icon.
            int iconId = SwitchIcons.getOnIconResource(context, packageName, theme, "wireless_settings");

            // Uses the same strength mapping as setIcon; with -1 the light selector is hidden, but
            // the fallback on icon is still assigned to it below.
            int strenght = new WifiSignalManager().getWifiSignalStrength(context);

            L.d("signalStrenght :%s",strenght);

            if (strenght == 4)
                iconId = SwitchIcons.getIconResource(context, packageName, theme, "wifi");
            else if (strenght == 3)
                iconId = SwitchIcons.getIconResource(context, packageName, theme, "wifi_high");
            else if (strenght == 2)
                iconId = SwitchIcons.getIconResource(context, packageName, theme, "wifi_med");
            else if (strenght == 1)
                iconId = SwitchIcons.getIconResource(context, packageName, theme, "wifi_low");
            else if (strenght == -1)
                WidgetComponentUtil.setViewVisibility(rv, layout, lightButtonSelector, View.INVISIBLE);

            // Same zero-id guard as in setIcon, which skips both the drawable and the tint.
            if (iconId == 0)
            {
                L.e("Missing off icon: %s", "wireless_settings");
                return;
            }

            // Uses the resource-id overload, unlike the name-based drawable calls above.
            WidgetComponentUtil.setImageViewDrawable(context, packageName, rv, layout, lightButtonSelector,
                iconId, 255);
            WidgetComponentUtil.setImageViewColorFilter(rv, layout, lightButtonSelector, mActiveColor);
        }
        else
        {
            // Invalid.
            L.w("Problem setting switch button state, invalid state: %s", Integer.valueOf(state));
        }
    }

    /**
     * Open the Wifi setting screen.
     */
    public static void openWifiSetting(Context context)
    {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context such as a
        // receiver or the application context.
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wifiIntent);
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
