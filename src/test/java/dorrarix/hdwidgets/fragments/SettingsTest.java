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
import dorrarix.weather.WeatherPrefsUtil;

/** Settings: each screen opens from the settings list, and a changed value reaches its reader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private MainActivity openSettings() {
        MainActivity a = Screens.launch();
        a.setFragment(new MainPrefsFragment());
        ShadowLooper.idleMainLooper();
        return a;
    }

    private <T extends CoreFragment> T open(MainActivity a, int row, Class<T> screen) {
        a.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        T shown = Screens.shown(a, screen);
        assertNotNull(screen.getSimpleName() + " is shown", shown);
        return shown;
    }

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
    public void everySettingsScreenOpens() {
        MainActivity a = openSettings();
        Object[][] rows = {
                {R.id.weatherScreen, WeatherPrefs.class}, {R.id.timeMetricsScreen, MetricsPrefs.class},
                {R.id.notificationWidgets, NotificationWidgetsPrefs.class}, {R.id.hotspotsScreen, HotspotsPrefs.class},
                {R.id.widgetSizes, FilterWidgetsPrefs.class}, {R.id.batterySaverScreen, BatterySaversPrefs.class},
                {R.id.SupportScreen, SupportUpdatesPrefs.class}};
        for (Object[] row : rows) {
            open(a, (Integer) row[0], (Class<CoreFragment>) row[1]);
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNotNull(Screens.shown(a, MainPrefsFragment.class));
        }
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

        a.setFragment(new WeatherServicesPrefs());
        ShadowLooper.idleMainLooper();
        assertNotNull(Screens.shown(a, WeatherServicesPrefs.class));
    }

    @Test
    public void temperatureUnitIsStoredAndRefreshesWeather() {
        MainActivity a = openSettings();
        open(a, R.id.weatherScreen, WeatherPrefs.class);
        String other = "f".equals(PrefsUtil.getTempUnit(ctx)) ? "c" : "f";
        a.findViewById(R.id.tempUnitPref).performClick();
        choose(ctx.getResources().getStringArray(R.array.temp_unit_array)["c".equals(other) ? 0 : 1]);

        assertEquals(other, PrefsUtil.getTempUnit(ctx));
        assertEquals(ctx.getString("c".equals(other) ? R.string.celsius : R.string.fahrenheit),
                ((TextView) a.findViewById(R.id.tempUnit)).getText().toString());
        boolean refresh = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refresh |= "dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE".equals(sent.getAction())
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
        choose(labels[4]);

        assertEquals(360, WeatherPrefsUtil.getWeatherRefreshInterval());
        assertEquals(labels[4], ((TextView) a.findViewById(R.id.weatherRefreshIntervalTitle)).getText().toString());
    }

    @Test
    public void widgetSizesEnableAndDisableTheProviders() {
        MainActivity a = openSettings();
        open(a, R.id.widgetSizes, FilterWidgetsPrefs.class);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        int index4x2 = java.util.Arrays.asList(WidgetSize.ALL_SIZES).indexOf(new WidgetSize(4, 2));
        // a tap on the row turns the 4x2 size off; leaving the screen saves the choices
        list.getAdapter().getView(index4x2, null, list).performClick();
        a.onBackPressed();
        ShadowLooper.idleMainLooper();

        PackageManager pm = ctx.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(ctx, Widget4x2.class)));
        assertFalse(new WidgetSize(4, 2).isEnabled());
        // untouched sizes keep the device defaults: a phone size stays on, a tablet size goes off
        assertTrue(new WidgetSize(4, 1).isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(ctx, Widget8x2.class)));

        // on the next visit the list shows the saved state, not the defaults
        a.findViewById(R.id.widgetSizes).performClick();
        ShadowLooper.idleMainLooper();
        list = (ListView) a.findViewById(android.R.id.list);
        android.widget.CheckBox check = list.getAdapter().getView(index4x2, null, list).findViewById(R.id.row_check);
        assertFalse(check.isChecked());
    }

    @Test
    public void clockHotspotOpensTheChosenApp() {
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
        choose("Stand-in Clock");

        assertEquals("standin.clockapp", PrefsUtil.getHotspotClock(ctx));
        assertEquals("Stand-in Clock", ((TextView) a.findViewById(R.id.hotspotClockApp)).getText().toString());
        Intent tap = Util.getClockIntent(ctx);
        assertEquals("standin.clockapp", tap.getComponent().getPackageName());

        // turning the clock hotspot off makes a tap do nothing
        a.findViewById(R.id.hotspotEnableClockPref).performClick();
        assertFalse(PrefsUtil.getHotspotEnableClock(ctx));
        assertEquals("dorrarix.dead", Util.getClockIntent(ctx).getAction());
    }
}
