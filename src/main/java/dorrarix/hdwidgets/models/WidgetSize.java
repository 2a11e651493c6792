/*
 * Models a widget size as a width and height. Each size maps to a fixed widget component, and
 * PackageManager reads and writes that component's enabled state. The class also holds the size
 * lists for each device type. filterWidgets runs two passes that share the preference store
 * "filter-widgets-pref": a lockscreen pass that sets only 0x0 and 0x1 by API level, and a one-time
 * default pass that enables the device's list and disables the rest of ALL_SIZES. A width of zero
 * marks a lockscreen size, which counts as disabled below API 17 (JELLY_BEAN_MR1).
 */
package dorrarix.hdwidgets.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

public final class WidgetSize
{
    /**
     * enabledOrDisableWidgets walks this list, so it defines which components the default pass
     * enables or disables. Lists are matched by width and height through equals, not by object
     * identity.
     */
    public final static WidgetSize[] ALL_SIZES = { new WidgetSize(0,0), new WidgetSize(0,1),
            new WidgetSize(1,1), new WidgetSize(1,2), new WidgetSize(1,4),
            new WidgetSize(2,1), new WidgetSize(2,2),
            new WidgetSize(3,5),
            new WidgetSize(4,1), new WidgetSize(4,2), new WidgetSize(4,3), new WidgetSize(4,4), new WidgetSize(4,7),
            new WidgetSize(5,1), new WidgetSize(5,2), new WidgetSize(5,3), new WidgetSize(5,5),
            new WidgetSize(6,1), new WidgetSize(6,2),
            new WidgetSize(8,1), new WidgetSize(8,2)
    };

    /**
     * Phone and note lists carry the phone lockscreen size 0x0, while both tablet lists carry the
     * tablet lockscreen size 0x1.
     */
    public final static WidgetSize[] PHONE_SIZES = { new WidgetSize(0,0),
            new WidgetSize(1,1), new WidgetSize(1,2), new WidgetSize(1,4),
            new WidgetSize(2,1), new WidgetSize(2,2),
            new WidgetSize(4,1), new WidgetSize(4,2), new WidgetSize(4,3), new WidgetSize(4,4)
    };

    public final static WidgetSize[] TABLET_7IN_SIZES = { new WidgetSize(0,1),
            new WidgetSize(1,1), new WidgetSize(1,2), new WidgetSize(1,4),
            new WidgetSize(2,1), new WidgetSize(2,2),
            new WidgetSize(3,5),
            new WidgetSize(4,1), new WidgetSize(4,2),
            new WidgetSize(6,1), new WidgetSize(6,2)
    };

    public final static WidgetSize[] TABLET_10IN_SIZES = { new WidgetSize(0,1),
            new WidgetSize(1,1), new WidgetSize(1,2), new WidgetSize(1,4),
            new WidgetSize(2,1), new WidgetSize(2,2),
            new WidgetSize(4,1), new WidgetSize(4,2), new WidgetSize(4,4), new WidgetSize(4,7),
            new WidgetSize(6,1), new WidgetSize(6,2),
            new WidgetSize(8,1), new WidgetSize(8,2)
    };

    public final static WidgetSize[] NOTE_SIZES = { new WidgetSize(0,0),
            new WidgetSize(1,1), new WidgetSize(1,2), new WidgetSize(1,4),
            new WidgetSize(2,1), new WidgetSize(2,2),
            new WidgetSize(5,1), new WidgetSize(5,2), new WidgetSize(5,3), new WidgetSize(5,4)
    };

    private int width, height;

    /**
     * The component name of the corresponding widget.
     */
    private ComponentName mComponentName;

    /**
     * Parses the "WxH" form that toString produces, e.g. "4x2" gives width 4 and height 2. A
     * string without "x" fails at sizeArray[1] with ArrayIndexOutOfBoundsException, non-numeric
     * parts throw NumberFormatException, and parts after a second "x" are ignored.
     */
    public WidgetSize(String sizeString)
    {
        String[] sizeArray = sizeString.split("x");
        int width = Integer.parseInt(sizeArray[0]);
        int height = Integer.parseInt(sizeArray[1]);

        init(width, height);
    }

    public WidgetSize(int width, int height)
    {
        init(width, height);
    }

    private void init(int width, int height)
    {
        this.width = width;
        this.height = height;

        // Derived once here, e.g. 4x2 maps to dorrarix.hdwidgets.widgets.Widget4x2.
        this.mComponentName = createComponentName(width, height);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * True for both 0x0 and 0x1, and also for any other size with width zero.
     */
    public boolean isLockscreenWidget()
    {
        return width == 0;
    }

    public boolean isPhoneLockscreenWidget()
    {
        return width == 0 && height == 0;
    }

    public boolean isTabletLockscreenWidget()
    {
        return width == 0 && height == 1;
    }

    /**
     * Returns a shorter title - effectively returns the same thing as {@link #getTitle()} except for lockscreen widgets, where
     * the title is just the name of the lockscreen.
     *
     * @return A title.
     */
    public String getShortTitle()
    {
        if (this.isLockscreenWidget())
            return DorrarixAppImpl.getAppContext().getString(R.string.lockscreen_widget_spinner_title);

        return this.getTitle();
    }

    /**
     * A width-zero size with a height other than 0 or 1, e.g. 0x2, falls through to the plain
     * "0x2" text, while getShortTitle would still give the lockscreen title for it.
     */
    public String getTitle()
    {
        String resultString;

        Context context = DorrarixAppImpl.getAppContext();

        if (isPhoneLockscreenWidget())
            resultString = context.getString(R.string.phone_lockscreen);
        else if (isTabletLockscreenWidget())
            resultString = context.getString(R.string.tablet_lockscreen);
        else
            resultString = this.width + "x" + this.height;

        return resultString;
    }

    public String toString()
    {
        return this.width + "x" + this.height;
    }

    public ComponentName getComponentName()
    {
        return this.mComponentName;
    }

    /**
     * COMPONENT_ENABLED_STATE_DEFAULT counts as enabled here, so a component whose state was never
     * changed reads as enabled. Below API 17 a lockscreen size reads as disabled whatever its
     * stored state.
     */
    public boolean isEnabled()
    {
        Context context = DorrarixAppImpl.getAppContext();
        PackageManager pm =  context.getPackageManager();
        int state = pm.getComponentEnabledSetting(this.getComponentName());

        boolean isEnabled = (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);

        if (isLockscreenWidget() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            isEnabled = false;

        return isEnabled;
    }

    public void enable()
    {
        // Writes DEFAULT rather than ENABLED, which isEnabled accepts as enabled. DONT_KILL_APP
        // keeps the app process running after the change.
        DorrarixAppImpl.getAppContext().getPackageManager().setComponentEnabledSetting(this.getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public void disable()
    {
        DorrarixAppImpl.getAppContext().getPackageManager().setComponentEnabledSetting(this.getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Compares only width and height; the component name is derived from them, so equal sizes also
     * have equal component names.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof WidgetSize)) return false;

        WidgetSize widgetSize = (WidgetSize)obj;

        boolean result = (this.width == widgetSize.width && this.height == widgetSize.height);

        return result;
    }

    /**
     * Orders by width, then height, e.g. 2x2 < 4x1 < 4x2. WidgetTheme.getEnabledWidgetSizes sorts
     * with this.
     */
    public int compareTo(WidgetSize other)
    {
        int result = 0;

        result = Integer.valueOf(this.width).compareTo(other.width);
        
        if (result != 0)
            return result;

        result = Integer.valueOf(this.height).compareTo(other.height);

        return result;
    }

    public int hashCode() {
        // Hashes the digits joined with no separator, so equal sizes always hash equal, though
        // 1x12 and 11x2 both hash the string "112".
        return (int) Util.getHashCode("" + this.width + this.height);
    }

    public static ComponentName createComponentName(int width, int height)
    {
        // The package is fixed, so every size resolves to a class in dorrarix.hdwidgets.widgets,
        // whatever package the app is running under.
        return new ComponentName("dorrarix.hdwidgets", "dorrarix.hdwidgets.widgets.Widget" + width + "x" + height);
    }

    /**
     * Returns the widget sizes that should be available on the DEVICE running the app.
     *
     * @return An array of widgets for the existing device.
     */
    public static WidgetSize[] getWidgetSizesForDevice()
    {
        Context context = DorrarixAppImpl.getAppContext();
        int deviceType = Util.getDeviceType(context);

        // Codes 3 and 5 share the 7-inch list; any code other than 1 to 5 returns null.
        WidgetSize[] widgetSizes = null;

        // device type codes as returned by Util.getDeviceType
        switch (deviceType)
        {
            case 1:
                widgetSizes = WidgetSize.PHONE_SIZES;
                break;
            case 3:
            case 5:
                widgetSizes = WidgetSize.TABLET_7IN_SIZES;
                break;
            case 2:
                widgetSizes = WidgetSize.TABLET_10IN_SIZES;
                break;
            case 4:
                widgetSizes = WidgetSize.NOTE_SIZES;
                break;
            default:
                widgetSizes = null;
        }

        return widgetSizes;
    }

    /**
     * Filters out widgets not relevant to the DEVICE running this app - this happens once at installation (if the saved preference
     * isn't set), and after that the previous filter is just updated.
     *
     * @param context The calling context.
     */
    public static void filterWidgets(Context context)
    {
        // Order matters: the lockscreen pass sets only its two sizes, while the default pass
        // rewrites every size in ALL_SIZES, so when both run the default pass decides the final state.
        filterWidgets371(context);
        filterWidgetsToDefault(context);
    }

    public static void filterWidgets371(Context context)
    {
        // Uses the same store name as filterWidgetsToDefault, so the keys "saved-371",
        // "filtered-on-version" and "saved" live side by side.
        SharedPrefDataStore dataStore = new SharedPrefDataStore(context, "filter-widgets-pref");

        int sdkVersion = Build.VERSION.SDK_INT;
        boolean addLockscreenWidgets = false;

        // Runs when "saved-371" was never written. It also runs on API 17 or later when an earlier
        // filter was recorded under a nonzero API level below 17, i.e. after an OS upgrade past 16.
        if (!dataStore.containsKey("saved-371") ||
            (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && dataStore.getInt("filtered-on-version", 0) != 0 && dataStore.getInt("filtered-on-version", 0) < Build.VERSION_CODES.JELLY_BEAN_MR1))
            addLockscreenWidgets = true;

        if (addLockscreenWidgets)
        {
            L.d("Filtering for lockscreen");

            // Only these two sizes are updated; every non-lockscreen size in ALL_SIZES keeps its
            // state.
            WidgetSize[] lockscreenWidgets = new WidgetSize[] { new WidgetSize(0,0), new WidgetSize(0,1) };
            for (WidgetSize lockscreenWidget : lockscreenWidgets)
            {
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    lockscreenWidget.enable();
                else
                    lockscreenWidget.disable();
            }

            dataStore.putBoolean("saved-371", true);
            // Stores the API level the pass ran on. A first run on API 16 stores 16, so after an
            // upgrade to 17 the pass runs once more, enables both lockscreen sizes and stores 17.
            // From then on it no longer runs.
            dataStore.putInt("filtered-on-version", sdkVersion);
        }
    }

    public static void filterWidgetsToDefault(Context context)
    {
        SharedPrefDataStore dataStore = new SharedPrefDataStore(context, "filter-widgets-pref");

        // Runs only until "saved" is written, so the device-based filter applies once and later
        // calls leave component states as they are.
        if (!dataStore.contains("saved"))
        {
            WidgetSize[] widgetSizes =
                WidgetSize.getWidgetSizesForDevice();

            // Passes the list from getWidgetSizesForDevice unchanged, including null for an
            // unknown device type.
            enabledOrDisableWidgets(widgetSizes);

            dataStore.putBoolean("saved", true);
        }
    }

    /**
     * Each size in ALL_SIZES is disabled unless it equals an entry of enabledWidgets. For example,
     * with PHONE_SIZES, 0x1 and 3x5 are disabled while 4x2 is enabled.
     */
    protected static void enabledOrDisableWidgets(WidgetSize[] enabledWidgets)
    {
        for (WidgetSize widgetSize : WidgetSize.ALL_SIZES)
        {
            boolean enable = false;
            for (WidgetSize e : enabledWidgets)
            {
                if (e.equals(widgetSize))
                {
                    enable = true;

                    // A listed lockscreen size is still disabled below API 17, which matches what
                    // isEnabled reports for it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && widgetSize.isLockscreenWidget())
                        enable = false;

                    // Stops at the first match; a duplicate entry in enabledWidgets would not
                    // change the outcome.
                    break;
                }
            }

            if (enable)
                widgetSize.enable();
            else
                widgetSize.disable();
        }
    }
}
