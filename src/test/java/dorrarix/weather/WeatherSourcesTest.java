/*
 * Tests that each weather source can be selected in the settings, fetched through WeatherManager
 * from the local test server, and stored for saved locations, and that failures reach the
 * listener. Every test starts from cleared static caches and two places found by the app's own
 * location search. Most checks call resetCaches before reading back, so they inspect what was
 * persisted rather than what is still held in memory. The Weather Underground client is also
 * exercised directly and as the fallback when the selected service is down.
 */
package dorrarix.weather;

import android.content.Context;
import android.content.Intent;

import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static dorrarix.weather.WeatherTestSupport.location;
import static dorrarix.weather.WeatherTestSupport.resetCaches;
import static dorrarix.weather.WeatherTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Weather for saved locations from each source the settings offer, fetched through
 * WeatherManager from the stand-in server, and the sources' answers to an unknown place or a
 * failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSourcesTest {

    /**
     * Filled anew in setUp before every test.
     */
    private Context app;
    /**
     * Saved exactly as the location search returned it; its hashCode forms the cache key
     * "weather-" + hashCode used in the checks below.
     */
    private WeatherLocation denver;
    private WeatherLocation paris;

    @BeforeClass
    public static void startServer() throws Exception {
        WeatherTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        WeatherTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waiting first lets late start-up results land before the caches are cleared, so they
        // cannot refill them during the test.
        settle(); // the application's own start-up fetches
        resetCaches();
        // search throws unless exactly one place is found, so each test starts from a single
        // match.
        denver = WeatherTestSupport.search("Denver");
        paris = WeatherTestSupport.search("Paris");
    }

    @Test
    public void accuWeather() throws Exception {
        // The first argument is the setting saved; the second is the abbreviation the stored
        // Weather must report.
        fetchSavedLocationsAndCheckStored("aw", "aw");
    }

    @Test
    public void weatherBug() throws Exception {
        fetchSavedLocationsAndCheckStored("wb", "wb");
    }

    @Test
    public void openWeatherMap() throws Exception {
        fetchSavedLocationsAndCheckStored("ow", "ow");
    }

    /** Weather Underground is no longer offered: choosing it gives the default source's weather. */
    @Test
    public void weatherUndergroundSettingFallsBackToAccuWeather() throws Exception {
        fetchSavedLocationsAndCheckStored("ug", "aw");
    }

    /** The Weather Underground client still serves the multi-source poll. */
    @Test
    public void weatherUndergroundThroughSelectedServicesPoll() throws Exception {
        final List<Weather> updates = new ArrayList<>();
        final int[] completions = new int[2]; // completions, errors
        WeatherPollListener listener = new WeatherPollListener() {
            @Override
            public void onUpdate(Context context, Weather weather) {
                updates.add(weather);
            }

            @Override
            public void onComplete(Context context) {
                completions[0]++;
            }

            @Override
            public void onError(Context context, WeatherLocation location) {
                completions[1]++;
            }
        };
        // Passing the enum constant directly skips the saved setting, which would map "ug" to
        // AccuWeather.
        ArrayList<WeatherSource> sources = new ArrayList<>(Arrays.asList(WeatherSource.WUnderground));
        // Settling after each location keeps the two polls from overlapping, so each one's update
        // and completion can be counted on its own.
        for (WeatherLocation loc : Arrays.asList(denver, paris)) {
            WeatherManager.getWeatherFromSelectedServices(app, sources, loc, listener);
            settle();
        }
        // Two locations with one source each should give exactly two updates and two completions.
        assertEquals(2, updates.size());
        assertEquals(2, completions[0]);
        assertEquals(0, completions[1]);
        resetCaches();
        // The poll stores under the source's own abbreviation, so the entries are read by explicit
        // key and "ug" rather than through getCurrentWeather.
        WeatherModelManager wmm = new WeatherModelManager();
        assertStored(wmm.getCachedWeather("weather-" + denver.hashCode(), "ug"), "Denver", "ug");
        assertStored(wmm.getCachedWeather("weather-" + paris.hashCode(), "ug"), "Paris", "ug");
    }

    @Test
    public void unknownPlaceAccuWeather() throws Exception {
        assertUnknownPlaceReported("aw");
    }

    @Test
    public void unknownPlaceWeatherBug() throws Exception {
        assertUnknownPlaceReported("wb");
    }

    @Test
    public void unknownPlaceOpenWeatherMap() throws Exception {
        assertUnknownPlaceReported("ow");
    }

    @Test
    public void unknownPlaceWeatherUnderground() throws Exception {
        WeatherTestSupport.Recorder recorder = new WeatherTestSupport.Recorder();
        // Uses the same open-sea coordinates as assertUnknownPlaceReported, but skips the saved
        // setting, which would not reach this client.
        WeatherManager.getWeatherFromWeatherService(app, WeatherSource.WUnderground, 0.5, -30.0, recorder);
        settle();
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.completed.isEmpty());
    }

    /**
     * A location without coordinates (as the default location is before any weather) makes the
     * WeatherBug feed answer 400; the caller hears of it.
     */
    @Test
    public void weatherBugErrorStatusReachesListener() throws Exception {
        WeatherPrefsUtil.saveWeatherSource("wb");
        // A new WeatherLocation has a name but no latitude or longitude.
        WeatherLocation noCoordinates = new WeatherLocation();
        noCoordinates.name = "Nowhere";
        WeatherTestSupport.Recorder recorder = new WeatherTestSupport.Recorder();
        WeatherManager.getWeather(app, noCoordinates, recorder);
        settle();
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.completed.isEmpty());
    }

    /**
     * Failed location lookups (each answered 400) must give their connection back: AccuWeather
     * shares one small connection pool, so it still answers afterwards.
     */
    @Test
    public void accuWeatherStillAnswersAfterFailedLookups() throws Exception {
        WeatherPrefsUtil.saveWeatherSource("aw");
        WeatherLocation noCoordinates = new WeatherLocation();
        noCoordinates.name = "Nowhere";
        WeatherTestSupport.Recorder failed = new WeatherTestSupport.Recorder();
        // The same recorder gathers every failure; settling after each call keeps the three
        // lookups in sequence.
        for (int i = 0; i < 3; i++) {
            WeatherManager.getWeather(app, noCoordinates, failed);
            settle();
        }
        assertEquals(3, failed.errors.size());

        WeatherTestSupport.Recorder recorder = new WeatherTestSupport.Recorder();
        // Runs after the failures and must finish with Denver's weather, so the earlier requests
        // cannot have left the source unable to answer.
        WeatherManager.getWeather(app, denver, recorder);
        settle();
        assertEquals(1, recorder.completed.size());
        assertEquals("Denver", recorder.completed.get(0).city);
    }

    /** With the selected service down, the default location's weather comes from the alternate one. */
    @Test
    public void selectedServiceDownGivesDefaultLocationWeatherFromTheAlternate() throws Exception {
        WeatherPrefsUtil.saveWeatherSource("wb");
        // The shared server's address is saved so it can be put back for the tests that follow.
        String shared = System.getProperty(WeatherConstant.PREF_KEY_BASE_URL);
        try (StandInServer down = StandInServer.start()) {
            down.route("/DataService/GetData.ashx", (uri, query) -> StandInServer.Response.status(503));
            // Redirects every request to a server whose GetData.ashx route answers 503.
            System.setProperty(WeatherConstant.PREF_KEY_BASE_URL, down.baseUrl());
            WeatherManager.getWeatherForDefaultLocation(app, 39.7392, -104.9903);
            // settle runs inside the try so that all requests end before the address is restored
            // and the failing server is closed.
            settle();
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests pointed at a
            // closed server.
            System.setProperty(WeatherConstant.PREF_KEY_BASE_URL, shared);
        }
        resetCaches();
        // The entry is stored under "weather-default" with source "ug", which shows the alternate
        // service supplied it.
        assertStored(new WeatherModelManager().getCachedWeather("weather-default", "ug"), "Denver", "ug");
    }

    private void assertUnknownPlaceReported(String source) throws Exception {
        WeatherPrefsUtil.saveWeatherSource(source);
        // No state is given, and 0.5, -30.0 is open ocean, where the location lookup should fail.
        WeatherLocation atSea = location("Mid-Atlantic", null, "Nowhere", 0.5, -30.0);
        WeatherTestSupport.Recorder recorder = new WeatherTestSupport.Recorder();
        // Cleared so that only broadcasts from this request are checked.
        WeatherTestSupport.clearBroadcasts();
        WeatherManager.getWeather(app, atSea, recorder);
        settle();
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.completed.isEmpty());
        resetCaches();
        // After the cache reset nothing should be stored for the place, and no WEATHER_UPDATED
        // broadcast should have gone out.
        assertNull(new WeatherModelManager().getCurrentWeather(atSea));
        assertTrue(WeatherTestSupport.broadcasts(WeatherManager.WEATHER_UPDATED).isEmpty());
    }

    private void fetchSavedLocationsAndCheckStored(String selected, String expectedSource) throws Exception {
        WeatherPrefsUtil.saveWeatherSource(selected);
        WeatherModelManager wmm = new WeatherModelManager();
        // Saving both locations first mirrors how the app keeps places, and lets getCurrentWeather
        // find their stored weather later.
        wmm.addWeatherLocation(denver);
        wmm.addWeatherLocation(paris);
        WeatherTestSupport.clearBroadcasts();
        WeatherTestSupport.Recorder recorder = new WeatherTestSupport.Recorder();

        // Both requests start before one settle, so they run at the same time against the same
        // source.
        WeatherManager.getWeather(app, denver, recorder);
        WeatherManager.getWeather(app, paris, recorder);
        settle();

        // The error count goes into the message so a failure shows how many requests failed.
        assertTrue("errors: " + recorder.errors.size(), recorder.errors.isEmpty());
        assertEquals(2, recorder.completed.size());
        List<String> announced = new ArrayList<>();
        for (Intent i : WeatherTestSupport.broadcasts(WeatherManager.WEATHER_UPDATED)) {
            // Each WEATHER_UPDATED broadcast names its location by the serialized WeatherLocation,
            // which is matched against both places.
            announced.add(i.getStringExtra(WeatherUtil.EXTRA_WEATHER_LOCATION));
        }
        assertTrue(announced.contains(denver.serialize()));
        assertTrue(announced.contains(paris.serialize()));

        resetCaches(); // read back what was stored, not what is in memory
        wmm = new WeatherModelManager();
        assertStored(wmm.getCurrentWeather(denver), "Denver", expectedSource);
        assertStored(wmm.getCurrentWeather(paris), "Paris", expectedSource);
    }

    private static void assertStored(Weather w, String city, String source) {
        assertNotNull(city + ": no weather stored", w);
        // The abbreviation shows which client produced the weather, as in "aw" rather than "ug"
        // for the fallback test.
        assertEquals(source, w.getAbbreviatedServiceName());
        assertEquals(city, w.city);
        assertNotNull(w.lastUpdated);
        // current conditions
        assertNotEquals(1000f, w.current.temp, 0f);
        assertFalse(Float.isNaN(w.current.temp));
        assertNotNull(w.current.description);
        // daily forecast
        assertFalse(w.forecast.isEmpty());
        assertNotEquals(1000f, w.forecast.get(0).tempHigh, 0f);
        assertNotEquals(1000f, w.forecast.get(0).tempLow, 0f);
        // hourly forecast
        assertNotNull(w.hourlyForecast);
        assertFalse(w.hourlyForecast.isEmpty());
    }
}
