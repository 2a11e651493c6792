/*
 * Tests background refreshes driven by broadcasts: WeatherManager.start schedules an hourly
 * ATTEMPT_WEATHER_UPDATE alarm, SUNRISE_SUNSET_CHANGE refreshes saved locations, and a location
 * fix reported through LocationLibrary refreshes the default location only after a large enough
 * move. Each test first stores weather with a backdated lastUpdated, triggers the update, settles
 * all worker threads and the main looper, then clears the caches and reads the stored weather
 * back. Comparing lastUpdated before and after shows whether a refresh happened. OpenWeatherMap is
 * the selected source in all of them.
 */
package dorrarix.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

import static dorrarix.weather.WeatherTestSupport.broadcasts;
import static dorrarix.weather.WeatherTestSupport.resetCaches;
import static dorrarix.weather.WeatherTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background updates: the repeating ATTEMPT_WEATHER_UPDATE alarm and SUNRISE_SUNSET_CHANGE reach
 * receivers.WeatherUpdateReceiver, which fetches, stores and announces WEATHER_UPDATED; a move
 * reported by the location library reaches receivers.LocationReceiver, which refreshes the
 * default location's weather only for a move of 5 miles or more.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {

    /**
     * One hour in milliseconds, 3,600,000; the long literal keeps the arithmetic in long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context app;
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
        settle();
        resetCaches();
        // Every test in this class fetches from OpenWeatherMap.
        WeatherPrefsUtil.saveWeatherSource("ow");
        denver = WeatherTestSupport.search("Denver");
        paris = WeatherTestSupport.search("Paris");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the library that moveTo starts, then settles so its threads finish before the next
        // test begins.
        LocationLibrary.stop(app);
        settle();
    }

    @Test
    public void repeatingAlarmFetchesMissingWeatherAndSkipsStaleLocationNoWidgetShows() throws Exception {
        WeatherModelManager wmm = new WeatherModelManager();
        wmm.addWeatherLocation(denver);
        wmm.addWeatherLocation(paris);
        long parisUpdated = storeStaleWeather(paris);

        WeatherManager.start(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm repeating = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A repeating alarm has an interval above zero; if there are several, the last one
            // found is kept.
            if (alarm.interval > 0) {
                repeating = alarm;
            }
        }
        assertNotNull("no repeating alarm", repeating);
        assertEquals(HOUR, repeating.interval);
        // The alarm's PendingIntent must carry ATTEMPT_WEATHER_UPDATE, the action the update
        // receiver handles.
        assertEquals(WeatherManager.ATTEMPT_WEATHER_UPDATE, shadowOf(repeating.operation).getSavedIntent().getAction());

        WeatherTestSupport.clearBroadcasts();
        // Firing the alarm delivers its intent as if an hour had passed.
        alarms.fireAlarm(repeating);
        settle();

        assertFalse(broadcasts(WeatherManager.WEATHER_UPDATED).isEmpty());
        resetCaches();
        wmm = new WeatherModelManager();
        Weather denverWeather = wmm.getCurrentWeather(denver);
        assertNotNull("saved location without weather is fetched", denverWeather);
        assertEquals("Denver", denverWeather.city);
        assertNotNull("default location gets weather", wmm.getCurrentWeather());
        // Paris was backdated by two hours, yet it must keep that exact timestamp, so this update
        // skipped it.
        assertEquals("stale location no widget shows is left alone", parisUpdated,
                wmm.getCurrentWeather(paris).lastUpdated.getTime());
    }

    @Test
    public void sunriseSunsetChangeRefreshesEveryLocation() throws Exception {
        new WeatherModelManager().addWeatherLocation(paris);
        long parisUpdated = storeStaleWeather(paris);
        WeatherTestSupport.clearBroadcasts();

        app.sendBroadcast(new Intent(WeatherManager.SUNRISE_SUNSET_CHANGE).setPackage(app.getPackageName()));
        settle();

        assertFalse(broadcasts(WeatherManager.WEATHER_UPDATED).isEmpty());
        resetCaches();
        Weather weather = new WeatherModelManager().getCurrentWeather(paris);
        assertEquals("Paris", weather.city);
        // Paris was stored at now minus two hours; a refresh near now gives more than that time
        // plus one hour.
        assertTrue(weather.lastUpdated.getTime() > parisUpdated + HOUR);
    }

    @Test
    public void moveOfFiveMilesOrMoreRefreshesDefaultLocation() throws Exception {
        // Stores Denver as the default location's weather, made one hour old.
        storeStaleDefaultWeather(39.7392, -104.9903, "Denver");

        moveTo(40.0150, -105.2705); // Boulder, about 24 miles away

        List<Intent> attempts = broadcasts(WeatherManager.ATTEMPT_WEATHER_UPDATE);
        // Exactly one update attempt is expected, marked as a location change.
        assertEquals(1, attempts.size());
        assertTrue(attempts.get(0).getBooleanExtra("locationChange", false));
        resetCaches();
        Weather weather = new WeatherModelManager().getCurrentWeather();
        assertEquals("Boulder", weather.city);
        // The new weather carries the fix's latitude, checked to within 0.01 degree.
        assertEquals(40.015, weather.latitude, 0.01);
    }

    @Test
    public void smallMoveKeepsDefaultLocationWeather() throws Exception {
        long updated = storeStaleDefaultWeather(39.7392, -104.9903, "Denver");

        // The latitude changes by about 0.011 degree, roughly three-quarters of a mile, which is
        // below the five-mile threshold.
        moveTo(39.7500, -104.9900); // under a mile

        assertTrue(broadcasts(WeatherManager.ATTEMPT_WEATHER_UPDATE).isEmpty());
        resetCaches();
        Weather weather = new WeatherModelManager().getCurrentWeather();
        assertEquals("Denver", weather.city);
        // An unchanged timestamp shows that no fetch replaced the stored weather.
        assertEquals(updated, weather.lastUpdated.getTime());
    }

    /** Fetches weather for loc, then stores it as if fetched two hours ago; returns that time. */
    private long storeStaleWeather(WeatherLocation loc) throws Exception {
        // Settling lets the fetch finish and be stored before the record is read back.
        WeatherManager.getWeather(app, loc);
        settle();
        WeatherModelManager wmm = new WeatherModelManager();
        Weather weather = wmm.getCurrentWeather(loc);
        weather.lastUpdated = new Date(System.currentTimeMillis() - 2 * HOUR);
        // Saved under the same "weather-" + hashCode key used for saved locations, so later reads
        // find the backdated copy.
        wmm.saveWeather(app, "weather-" + loc.hashCode(), weather);
        // The reset removes the in-memory copy, so the next read comes from what was saved.
        resetCaches();
        return weather.lastUpdated.getTime();
    }

    /** Default-location weather for the coordinates, made an hour old; returns that time. */
    private long storeStaleDefaultWeather(double lat, double lon, String city) throws Exception {
        WeatherManager.getWeatherForDefaultLocation(app, lat, lon);
        settle();
        WeatherModelManager wmm = new WeatherModelManager();
        Weather weather = wmm.getCurrentWeather();
        // Fails early if the default-location lookup named a different city.
        assertEquals(city, weather.city);
        weather.lastUpdated = new Date(System.currentTimeMillis() - HOUR);
        // "weather-default" is the key under which the default location's weather is stored.
        wmm.saveWeather(app, "weather-default", weather);
        resetCaches();
        return weather.lastUpdated.getTime();
    }

    /** The device reports a fix; the location library is running as the widgets start it. */
    private void moveTo(double lat, double lon) throws Exception {
        // Location permissions and an enabled network provider must be in place before the library
        // starts, or no fix would be delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationLibrary.start(app);
        // Cleared after the library starts, so only broadcasts caused by the fix are counted.
        WeatherTestSupport.clearBroadcasts();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // A 20-metre accuracy and the current time make the fix a fresh, precise reading.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Lets the receivers and any fetch they start finish before the caller checks the results.
        settle();
    }
}
