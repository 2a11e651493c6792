/*
 * Opens the settings list from the main activity and walks into each sub-screen by clicking rows,
 * returning with onBackPressed. The main looper is idled after each step so fragment changes and
 * dialogs have run before checks. row asserts that a row is visible, has a size, shows its name
 * and holds its value views. choose picks a labelled item in the newest alert dialog. The value
 * tests then read the change back through PrefsUtil, WeatherPrefsUtil, the package manager, sent
 * broadcasts or Util to show it reached its reader.
 */
package dorrarix.hdwidgets.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.fragments.preferences.*;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.widgets.Widget4x1;
import dorrarix.hdwidgets.widgets.Widget4x2;
import dorrarix.hdwidgets.widgets.Widget8x2;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPrefsUtil;

/**
 * Settings: each screen opens from the settings list, each row is shown with its name and a tap
 * on it works, and a changed value reaches its reader.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Used for preference reads, string and array resources, and the package manager.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Opens the settings list from the drawer's Settings row. */
    private MainActivity openSettings() {
        MainActivity a = Screens.launch();
        // The Settings row is looked up in the whole activity, so it must be present in the
        // drawer's view tree at launch.
        a.findViewById(R.id.settings).performClick();
        // Lets the fragment change run before Screens.shown looks for the visible
        // MainPrefsFragment.
        ShadowLooper.idleMainLooper();
        assertNotNull(Screens.shown(a, MainPrefsFragment.class));
        return a;
    }

    /** The row is on screen with a size, shows its name and holds the views its screen fills in. */
    static View row(MainActivity a, int id, int name, int... inside) {
        // looked up in the screen on top: the settings list keeps hidden rows of an older screen
        View row = Screens.shown(a, CoreFragment.class).getView().findViewById(id);
        // The name's string is used both for the text match and to label every failure message.
        String label = a.getString(name);
        // A width and height above zero show the row went through layout, not just that it exists
        // in the tree.
        assertTrue(label + " is shown", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        // Every TextView's text in the row is joined with '|'; the failure message prints the
        // joined text, so a missing name shows what was there instead.
        StringBuilder text = new StringBuilder();
        collectText(row, text);
        // contains on the joined text matches the name whichever TextView in the row holds it.
        assertTrue(label + " is named in its row: " + text, text.toString().contains(label));
        // Each id in inside must exist under this row and have a size. With an empty inside array,
        // only visibility and the name are checked.
        for (int child : inside) {
            View v = row.findViewById(child);
            assertTrue(label + " holds its value", v != null && v.getWidth() > 0 && v.getHeight() > 0);
        }
        return row;
    }

    /**
     * Walks depth-first: a TextView adds its text and a ViewGroup is descended into. Other views
     * add nothing, and since CheckBox is a TextView its label text is collected too.
     */
    private static void collectText(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks the row anywhere in the activity's views and idles. It then returns the visible
     * fragment of the given class or fails with that class's simple name.
     */
    private <T extends CoreFragment> T open(MainActivity a, int row, Class<T> screen) {
        a.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        T shown = Screens.shown(a, screen);
        assertNotNull(screen.getSimpleName() + " is shown", shown);
        return shown;
    }

    /**
     * Works on the newest alert dialog, so it must follow the click that opened the list. Each
     * adapter item's toString is compared with label; the first match is clicked and the looper
     * idled, and no match fails the test.
     */
    private static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no choice " + label);
    }

    @Test
    public void everySettingsRowIsShownNamedAndTaps() {
        MainActivity a = openSettings();
        // Each pair is {row id, its name string}; these rows sit directly on the settings list.
        int[][] list = {{R.id.weatherScreen, R.string.weather_prefs}, {R.id.timeMetricsScreen, R.string.time_metrics},
                {R.id.notificationWidgets, R.string.notification_widgets},
                {R.id.hotspotsScreen, R.string.hotspots_shortcuts}, {R.id.switches, R.string.switches},
                {R.id.widgetSizes, R.string.widget_sizes}, {R.id.batterySaverScreen, R.string.battery_savers},
                {R.id.SupportScreen, R.string.support_updates}, {R.id.OtherPrefScreen, R.string.about_legal}};
        for (int[] r : list) {
            // With no inside ids given, only that the row is shown and named is checked.
            row(a, r[0], r[1]);
        }
        // per screen: the rows tapped to reach it, then {row, its name, the views the code fills in}
        int[][][] screens = {
                {{R.id.weatherScreen},
                        {R.id.weatherLocationPref, R.string.default_location, R.id.weatherLocationTitle},
                        {R.id.weatherEnableGPSPref, R.string.weather_enable_gps, R.id.weatherEnableGPSPrefCheck},
                        {R.id.weatherSourcePref, R.string.weather_source, R.id.weatherSourceTitle},
                        {R.id.weatherRefreshIntervalPref, R.string.refresh_interval, R.id.weatherRefreshIntervalTitle},
                        {R.id.weatherAlertPref, R.string.weather_alert, R.id.weatherAlertPrefCheck},
                        {R.id.weatherIconPref, R.string.select_icon_pack_title, R.id.iconTitle},
                        {R.id.tempUnitPref, R.string.temp_unit, R.id.tempUnit},
                        {R.id.windspeedUnitPref, R.string.windspeed_unit, R.id.windspeedUnit}},
                {{R.id.timeMetricsScreen},
                        {R.id.dateDisplayTypePref, R.string.date_display_type, R.id.dateDisplayType},
                        {R.id.clockDisplayTypePref, R.string.clock_display_type, R.id.clockDisplayType},
                        {R.id.tempUnitPref, R.string.temp_unit, R.id.tempUnit},
                        {R.id.windspeedUnitPref, R.string.windspeed_unit, R.id.windspeedUnit}},
                {{R.id.notificationWidgets},
                        {R.id.currentWeather, R.string.pref_weather_notification, R.id.currentWeatherCheck},
                        {R.id.weatherNotificationPriority, R.string.pref_weather_notification_priority,
                                R.id.weatherNotificationPriorityTitle},
                        {R.id.batteryLevelStatus, R.string.pref_battery_notification, R.id.batteryLevelStatusCheck},
                        {R.id.batteryExpandable, R.string.pref_battery_expandable, R.id.batteryExpandableCheck},
                        {R.id.batteryNotificationPriority, R.string.pref_battery_notification_priority,
                                R.id.batteryNotificationPriorityTitle},
                        {R.id.clearBattery, R.string.pref_clear_battery}},
                {{R.id.hotspotsScreen},
                        {R.id.hotspotEnableClockPref, R.string.pref_hotspot_clock, R.id.hotspotEnableClockPrefCheck},
                        {R.id.hotspotClockPref, R.string.pref_hotspot_app, R.id.hotspotClockApp},
                        {R.id.hotspotEnableDatePref, R.string.pref_hotspot_date, R.id.hotspotEnableDatePrefCheck},
                        {R.id.hotspotDatePref, R.string.pref_hotspot_app, R.id.hotspotDateApp},
                        {R.id.hotspotEnableWeatherPref, R.string.pref_hotspot_weather, R.id.hotspotEnableWeatherPrefCheck},
                        {R.id.hotspotWeatherPref, R.string.pref_hotspot_app, R.id.hotspotWeatherApp},
                        {R.id.hotspotEnableForecastPref, R.string.pref_hotspot_forecast,
                                R.id.hotspotEnableForecastPrefCheck},
                        {R.id.hotspotForecastPref, R.string.pref_hotspot_app, R.id.hotspotForecastApp}},
                {{R.id.switches},
                        {R.id.nightBrightnessPref, R.string.brightness_night_preference, R.id.nightBrightnessTitle},
                        {R.id.brightnessPref, R.string.switch_pref_brightness_title},
                        {R.id.screenTimeoutPref, R.string.switch_pref_screentimeout_title},
                        {R.id.screenMaxTimeoutPref, R.string.screen_max_timeout_title}},
                {{R.id.batterySaverScreen},
                        {R.id.playLocationProviderEnabled, R.string.pref_play_location,
                                R.id.playLocationProviderEnabledCheck},
                        {R.id.passiveClockPref, R.string.pref_passive_clock, R.id.passiveClockPrefCheck},
                        {R.id.passiveWeatherPref, R.string.pref_passive_weather, R.id.passiveWeatherPrefCheck},
                        {R.id.noGPSPref, R.string.pref_no_gps, R.id.noGPSPrefCheck},
                        {R.id.noPassiveLocationPref, R.string.pref_no_passive_location, R.id.noPassiveLocationPrefCheck},
                        {R.id.devReportsPref, R.string.pref_dev_reports, R.id.devReportsCheck}},
                {{R.id.SupportScreen},
                        {R.id.getSupportPref, R.string.not_enjoying_yes},
                        {R.id.restoreDefaultsPref, R.string.pref_restore_defaults},
                        {R.id.checkingInPopupPref, R.string.pref_checking_in_popup, R.id.checkingInPopupPrefCheck}},
                {{R.id.OtherPrefScreen},
                        {R.id.webLinkPref, R.string.pref_website},
                        {R.id.versionPref, R.string.pref_version, R.id.versionTitle},
                        {R.id.tosPref, R.string.pref_terms},
                        {R.id.privacyPref, R.string.pref_privacy},
                        {R.id.thirdPartyResources, R.string.third_party_resources}},
                {{R.id.OtherPrefScreen, R.id.thirdPartyResources},
                        {R.id.swipeViewPref, R.string.pref_swipeview}, {R.id.fluffyLocPref, R.string.pref_fluffy_location},
                        {R.id.snakeYamlPref, R.string.pref_snakeyaml}, {R.id.icondockPref, R.string.pref_icondock},
                        {R.id.climaconsPref, R.string.pref_climacons}, {R.id.bischoffPref, R.string.pref_weather_icon_font},
                        {R.id.volleyPref, R.string.pref_volley}}};
        // For each screen, the path rows are clicked in order and each listed row is checked. Then
        // back is pressed once per path step to return to the settings list; the third-party entry
        // has two steps, so it takes two backs.
        for (int[][] screen : screens) {
            // Path rows are found in the whole activity, so each step's row must be on screen
            // after the previous step.
            for (int step : screen[0]) {
                a.findViewById(step).performClick();
                ShadowLooper.idleMainLooper();
            }
            for (int i = 1; i < screen.length; i++) {
                int[] r = screen[i];
                // copyOfRange from index 2 gives the row's value view ids. For a two-entry row
                // such as clearBattery, it is an empty array.
                View row = row(a, r[0], r[1], java.util.Arrays.copyOfRange(r, 2, r.length));
                // a tap on a row with a box flips the box shown in it
                CheckBox box = r.length > 2 && row.findViewById(r[2]) instanceof CheckBox
                        ? (CheckBox) row.findViewById(r[2]) : null;
                if (box != null) {
                    boolean before = box.isChecked();
                    row.performClick();
                    ShadowLooper.idleMainLooper();
                    // The message is the row's name, and the box must show the opposite of its
                    // state before the tap.
                    assertEquals(a.getString(r[1]), !before, box.isChecked());
                }
            }
            // Backs out as many times as steps were taken into the screen, ending on the settings
            // list for the next entry.
            for (int step : screen[0]) {
                a.onBackPressed();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    public void everySettingsScreenOpens() {
        MainActivity a = openSettings();
        // These screens open straight from the settings list, and one back returns to it, which
        // the loop checks each time.
        Object[][] rows = {
                {R.id.weatherScreen, WeatherPrefs.class}, {R.id.timeMetricsScreen, MetricsPrefs.class},
                {R.id.notificationWidgets, NotificationWidgetsPrefs.class}, {R.id.hotspotsScreen, HotspotsPrefs.class},
                {R.id.widgetSizes, FilterWidgetsPrefs.class}, {R.id.batterySaverScreen, BatterySaversPrefs.class},
                {R.id.SupportScreen, SupportUpdatesPrefs.class}};
        for (Object[] row : rows) {
            // The unchecked cast is enough here because open uses the class only for the lookup
            // and its name.
            open(a, (Integer) row[0], (Class<CoreFragment>) row[1]);
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNotNull(Screens.shown(a, MainPrefsFragment.class));
        }
        // Brightness and screen timeout open from inside SwitchesPrefs. One back therefore returns
        // to switches, and two backs return to the settings list before the about screen is
        // opened.
        open(a, R.id.switches, SwitchesPrefs.class);
        open(a, R.id.brightnessPref, BrightnessPrefs.class);
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        open(a, R.id.screenTimeoutPref, ScreenTimeoutPrefs.class);
        a.onBackPressed();
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        open(a, R.id.OtherPrefScreen, AboutLegalPrefs.class);
        open(a, R.id.thirdPartyResources, ThirdPartyResourcesPrefs.class);

        // No row in these screens opens WeatherServicesPrefs, so it is set directly through
        // setFragment.
        a.setFragment(new WeatherServicesPrefs());
        ShadowLooper.idleMainLooper();
        assertNotNull(Screens.shown(a, WeatherServicesPrefs.class));
    }

    @Test
    public void temperatureUnitIsStoredAndRefreshesWeather() {
        MainActivity a = openSettings();
        open(a, R.id.weatherScreen, WeatherPrefs.class);
        // Picks the unit that differs from the stored one: a stored "f" gives "c", and any other
        // stored value gives "f".
        String other = "f".equals(PrefsUtil.getTempUnit(ctx)) ? "c" : "f";
        a.findViewById(R.id.tempUnitPref).performClick();
        // The test takes entry 0 of temp_unit_array as the Celsius label and entry 1 as
        // Fahrenheit.
        choose(ctx.getResources().getStringArray(R.array.temp_unit_array)["c".equals(other) ? 0 : 1]);

        assertEquals(other, PrefsUtil.getTempUnit(ctx));
        // The row's value view must show the new unit's name right after the choice, with no
        // screen reload.
        assertEquals(ctx.getString("c".equals(other) ? R.string.celsius : R.string.fahrenheit),
                ((TextView) a.findViewById(R.id.tempUnit)).getText().toString());
        boolean refresh = false;
        // Scans every broadcast the application has sent. refresh turns true when any one has
        // action ATTEMPT_WEATHER_UPDATE with a true unitChange extra, and |= keeps it true once
        // found.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refresh |= WeatherManager.ATTEMPT_WEATHER_UPDATE.equals(sent.getAction())
                    && sent.getBooleanExtra("unitChange", false);
        }
        assertTrue("a unit change asks for a weather update", refresh);
    }

    @Test
    public void refreshIntervalIsStoredAndShown() {
        MainActivity a = openSettings();
        open(a, R.id.weatherScreen, WeatherPrefs.class);
        a.findViewById(R.id.weatherRefreshIntervalPref).performClick();
        String[] labels = ctx.getResources().getStringArray(R.array.refresh_interval_array);
        // Entry 4 of refresh_interval_array is the choice that must be stored as 360 and shown
        // under the row.
        choose(labels[4]);

        assertEquals(360, WeatherPrefsUtil.getWeatherRefreshInterval());
        assertEquals(labels[4], ((TextView) a.findViewById(R.id.weatherRefreshIntervalTitle)).getText().toString());
    }

    @Test
    public void widgetSizesEnableAndDisableTheProviders() {
        MainActivity a = openSettings();
        open(a, R.id.widgetSizes, FilterWidgetsPrefs.class);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // indexOf matches by equals, so this is the list position of the 4x2 size.
        int index4x2 = java.util.Arrays.asList(WidgetSize.ALL_SIZES).indexOf(new WidgetSize(4, 2));
        // a tap on the row turns the 4x2 size off; leaving the screen saves the choices
        list.getAdapter().getView(index4x2, null, list).performClick();
        // Backs out to the settings list.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The saved choice shows up as the enabled state of each widget provider's component.
        PackageManager pm = ctx.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(ctx, Widget4x2.class)));
        // WidgetSize.isEnabled must agree with the component state set for that size.
        assertFalse(new WidgetSize(4, 2).isEnabled());
        // untouched sizes keep the device defaults: a phone size stays on, a tablet size goes off
        assertTrue(new WidgetSize(4, 1).isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(ctx, Widget8x2.class)));

        // on the next visit the list shows the saved state, not the defaults
        a.findViewById(R.id.widgetSizes).performClick();
        // Reopens the sizes screen so its list is built again from what was saved.
        ShadowLooper.idleMainLooper();
        list = (ListView) a.findViewById(android.R.id.list);
        // getView with a null convertView builds a new row, so the box shows the adapter's current
        // state for 4x2.
        android.widget.CheckBox check = list.getAdapter().getView(index4x2, null, list).findViewById(R.id.row_check);
        assertFalse(check.isChecked());
    }

    @Test
    public void clockHotspotOpensTheChosenApp() {
        // Registers a package whose activity answers ACTION_MAIN with CATEGORY_LAUNCHER. That
        // makes it a launchable app that the hotspot app picker can list under its
        // nonLocalizedLabel.
        ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
        PackageInfo clockApp = new PackageInfo();
        clockApp.packageName = "standin.clockapp";
        clockApp.applicationInfo = new ApplicationInfo();
        clockApp.applicationInfo.packageName = clockApp.packageName;
        clockApp.applicationInfo.nonLocalizedLabel = "Stand-in Clock";
        spm.installPackage(clockApp);
        ComponentName main = new ComponentName(clockApp.packageName, "standin.clockapp.Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);

        MainActivity a = openSettings();
        open(a, R.id.hotspotsScreen, HotspotsPrefs.class);
        a.findViewById(R.id.hotspotClockPref).performClick();
        // The dialog item is matched by the app's label, not by its package name.
        choose("Stand-in Clock");

        // The preference stores the package name, the row shows the label, and Util.getClockIntent
        // targets a component in that package.
        assertEquals("standin.clockapp", PrefsUtil.getHotspotClock(ctx));
        assertEquals("Stand-in Clock", ((TextView) a.findViewById(R.id.hotspotClockApp)).getText().toString());
        Intent tap = Util.getClockIntent(ctx);
        assertEquals("standin.clockapp", tap.getComponent().getPackageName());

        // turning the clock hotspot off makes a tap do nothing
        a.findViewById(R.id.hotspotEnableClockPref).performClick();
        // The test expects this tap on the enable row to leave the clock hotspot off.
        assertFalse(PrefsUtil.getHotspotEnableClock(ctx));
        // With the hotspot off, getClockIntent returns an intent whose action is "dorrarix.dead"
        // rather than one aimed at the chosen app.
        assertEquals("dorrarix.dead", Util.getClockIntent(ctx).getAction());
    }
}
