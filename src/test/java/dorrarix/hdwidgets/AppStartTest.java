package dorrarix.hdwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;

/**
 * HDWidgetsAppImpl.onCreate, run by Android when the process starts, does every step:
 * the weather source check, the one-time location refresh, the request queue and image loader,
 * the themes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsEveryStep() {
        HDWidgetsAppImpl app = (HDWidgetsAppImpl) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();

        assertNotNull(app.getRequestQueue());
        assertNotNull(app.getImageLoader());
        // the app's own theme manifest is read
        assertFalse(ThemesManager.getThemes().isEmpty());
        // the location refresh is done once and marked so
        assertTrue(app.getSharedPreferences("Migrations", Context.MODE_PRIVATE)
                .getBoolean("4_0LocationsRefreshed", false));
    }

    @Test
    public void unknownStoredWeatherSourceIsReplacedOnNextStart() {
        HDWidgetsAppImpl app = (HDWidgetsAppImpl) RuntimeEnvironment.getApplication();
        String defaultSource = WeatherPrefsUtil.getWeatherSourceCode();

        WeatherPrefsUtil.saveWeatherSource("zz"); // e.g. a source an older version offered
        app.onCreate();
        assertEquals(WeatherSource.WUnderground.getCode(), WeatherPrefsUtil.getString("weatherSourcePref", null));
        assertEquals(defaultSource, WeatherPrefsUtil.getWeatherSourceCode());

        WeatherPrefsUtil.saveWeatherSource(WeatherSource.OpenWeather.getCode());
        app.onCreate();
        assertEquals(WeatherSource.OpenWeather.getCode(), WeatherPrefsUtil.getWeatherSourceCode());
    }

    /** An install upgraded from a version that stored only "saved" keeps its phone widget sizes on start. */
    @Test
    public void upgradedInstallKeepsItsWidgetSizesOnStart() {
        HDWidgetsAppImpl app = (HDWidgetsAppImpl) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        assertTrue("4x2 offered before the upgrade", new WidgetSize(4, 2).isEnabled());

        app.getSharedPreferences("filter-widgets-pref", Context.MODE_PRIVATE).edit()
                .clear().putBoolean("saved", true).commit();
        app.onCreate();
        assertTrue("4x1 still offered", new WidgetSize(4, 1).isEnabled());
        assertTrue("4x2 still offered", new WidgetSize(4, 2).isEnabled());
    }
}
