/*
 * Walks the weather settings' location row end to end. It opens LocationSearchDialog without an
 * action extra, searches for a place, and hands the dialog's result to MainActivity. It then
 * checks the stored preferences, a fresh weather fetch and the settings view. One weather server,
 * started and stopped through WeatherScreens, serves the whole class. Each test begins with
 * WeatherScreens.freshProcess and settle. The dialog is built as its own Robolectric activity from
 * the recorded intent, because clicking the row only records that intent.
 */
package dorrarix.hdwidgets.fragments.weather;

import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.settle;
import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.hdwidgets.fragments.preferences.MainPrefsFragment;
import dorrarix.hdwidgets.fragments.preferences.WeatherPrefs;
import dorrarix.hdwidgets.lib.R;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;

/**
 * In the weather settings the location row opens the same search dialog; the picked
 * place becomes the fixed default location, GPS is turned off, and the default weather is fetched
 * for that place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultLocationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        WeatherScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        WeatherScreens.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        WeatherScreens.freshProcess();
        settle();
    }

    @Test
    public void settingsLocationRowFixesTheDefaultLocationForTheDefaultWeather() throws Exception {
        MainActivity a = WeatherScreens.launch();
        a.setFragment(new MainPrefsFragment());
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.weatherScreen).performClick();
        settle();
        WeatherPrefs prefs = WeatherScreens.shown(a, WeatherPrefs.class);
        assertNotNull(prefs);

        // The row's click is expected to start an activity, not to change the screen in place.
        prefs.getView().findViewById(R.id.weatherLocationPref).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationSearchDialog.class.getName(), ask.getComponent().getClassName());
        // LocationsTest opens the dialog with action "addNew" for adding a place. Here the extra
        // must be absent, which selects the default-location mode.
        assertNull("default-location mode", ask.getStringExtra("action"));

        LocationSearchDialog dialog = Robolectric.buildActivity(LocationSearchDialog.class, ask).setup().get();
        ((EditText) dialog.findViewById(R.id.search_box)).setText("Boulder");
        dialog.findViewById(R.id.searchBtn).performClick();
        settle();
        ListView results = (ListView) dialog.findViewById(R.id.locations_list);
        // The server must return exactly one match for Boulder, so item 0 below is the place that
        // gets picked.
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        // Robolectric does not pass the dialog's result back on its own. receiveResult delivers
        // the recorded result intent to MainActivity as if the dialog had returned.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        settle();

        // Picking a fixed place must turn GPS off and store Boulder as the last manual city.
        assertFalse(WeatherPrefsUtil.getWeatherEnableGPS());
        WeatherModelManager wmm = new WeatherModelManager();
        assertEquals("Boulder", wmm.getLastManualCity());
        // The cache is dropped and a new manager is asked, so the weather checked comes from the
        // stored place and not from an earlier value.
        WeatherScreens.dropWeatherCache();
        Weather weather = new WeatherModelManager().getCurrentWeather();
        assertNotNull("default weather fetched", weather);
        assertEquals("Boulder", weather.city);
        // A latitude near 40.015, within 0.01, shows that the fetch used the picked place's
        // coordinates and not only its name.
        assertEquals(40.015, weather.latitude, 0.01);
        // The already open settings view must show the new title and an unchecked GPS box without
        // being reopened.
        assertEquals("Boulder", text(prefs.getView(), R.id.weatherLocationTitle));
        assertFalse(((android.widget.CheckBox) prefs.getView().findViewById(R.id.weatherEnableGPSPrefCheck)).isChecked());
    }
}
