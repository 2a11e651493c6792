package dorrarix.weather;

import android.content.Intent;

import dorrarix.weather.accuweather.NewAccuweather;
import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the weather tests: the stand-in server (the app's weather_base_url points at
 * it before the application starts, so even the start-up fetches stay on 127.0.0.1), waiting for
 * the sources' request threads, and clearing the weather caches that outlive one test.
 */
final class WeatherTestSupport {

    private static StandInServer sServer;

    private WeatherTestSupport() {
    }

    static void startServer() throws Exception {
        sServer = StandInServer.start();
        System.setProperty(WeatherConstant.PREF_KEY_BASE_URL, sServer.baseUrl());
    }

    static void stopServer() {
        System.clearProperty(WeatherConstant.PREF_KEY_BASE_URL);
        if (sServer != null) {
            sServer.close();
        }
    }

    /**
     * Runs the main looper and waits for every thread running weather code until nothing is left:
     * request threads post their broadcasts to the main looper, whose receivers may start more.
     */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        int quietRounds = 0;
        while (quietRounds < 2) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t != Thread.currentThread() && t.isAlive() && runsWeatherCode(t)) {
                    busy = true;
                    // A pool thread outlives its task, so the wait is for the code to finish, not the thread.
                    while (t.isAlive() && runsWeatherCode(t) && System.currentTimeMillis() < deadline) {
                        Thread.sleep(10);
                    }
                    if (t.isAlive() && runsWeatherCode(t)) {
                        throw new AssertionError("weather thread still running: " + t);
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            quietRounds = busy || !shadowOf(android.os.Looper.getMainLooper()).isIdle() ? 0 : quietRounds + 1;
            if (quietRounds == 1) {
                Thread.sleep(20);
            }
        }
    }

    private static boolean runsWeatherCode(Thread t) {
        if (t.getClass().getName().startsWith("dorrarix.")) {
            return true;
        }
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("dorrarix.weather.")) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the in-memory weather (static, so it outlives a test), as a new process would. */
    static void resetCaches() throws Exception {
        setStatic(WeatherModelManager.class, "mCurrentWeather", new java.util.HashMap<String, Weather>());
        setStatic(WeatherModelManager.class, "mWeatherMap", null);
        setStatic(WeatherManager.class, "mLastLocation", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static WeatherLocation location(String name, String state, String country, double lat, double lon) {
        WeatherLocation loc = new WeatherLocation();
        loc.name = name;
        loc.state = state;
        loc.country = country;
        loc.latitude = String.valueOf(lat);
        loc.longitude = String.valueOf(lon);
        return loc;
    }

    /** A place as the app saves it: the one result of the location search. */
    static WeatherLocation search(String text) throws InterruptedException {
        final List<WeatherLocation> found = Collections.synchronizedList(new ArrayList<WeatherLocation>());
        new NewAccuweather().searchLocation(RuntimeEnvironment.getApplication(), text, new NewAccuweather.AccuweatherSearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete(android.content.Context ctx, ArrayList<WeatherLocation> locations) {
                found.addAll(locations);
            }
        });
        settle();
        if (found.size() != 1) {
            throw new AssertionError("search for " + text + " found " + found.size());
        }
        return found.get(0);
    }

    /** The broadcasts the app sent with this action, oldest first. */
    static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    static void clearBroadcasts() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Records what a source reports; its calls arrive on the request thread. */
    static class Recorder implements WeatherRequestListener {
        final List<Weather> completed = Collections.synchronizedList(new ArrayList<Weather>());
        final List<double[]> errors = Collections.synchronizedList(new ArrayList<double[]>());

        @Override
        public void onError(android.content.Context context, double lat, double lon) {
            errors.add(new double[] { lat, lon });
        }

        @Override
        public void onComplete(android.content.Context ctx, Weather weather) {
            completed.add(weather);
        }
    }
}
