package dorrarix.hdwidgets.fragments.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.accuweather.NewAccuweather;
import dorrarix.weather.constant.WeatherConstant;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import standin.StandInServer;

/**
 * Shared steps of the weather screen tests: the stand-in weather server (weather_base_url points
 * at it before the application starts), a fresh "process" per test, starting MainActivity as
 * Android would, and waiting for the app's request threads.
 */
public final class WeatherScreens {

    private static StandInServer sServer;

    private WeatherScreens() {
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
     * The JVM keeps statics between tests; a new process would not. The installed apk carries a
     * signature (one that is not the maker's).
     */
    static void freshProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d")};
        setStatic(WidgetUtil.class, "mAppCtx", app);
        setStatic(WeatherModelManager.class, "mCurrentWeather", new HashMap<String, Weather>());
        setStatic(WeatherModelManager.class, "mWeatherMap", null);
        setStatic(WeatherManager.class, "mLastLocation", null);
    }

    /** Forgets the in-memory weather, so what is read next comes from storage. */
    static void dropWeatherCache() throws Exception {
        setStatic(WeatherModelManager.class, "mCurrentWeather", new HashMap<String, Weather>());
        setStatic(WeatherModelManager.class, "mWeatherMap", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static MainActivity launch(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static <T extends Fragment> T shown(MainActivity a, Class<T> type) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Runs the main looper and waits for every thread running the app's code until nothing is
     * left: request threads post their broadcasts to the main looper, whose receivers may start
     * more.
     */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t != Thread.currentThread() && t.isAlive() && runsAppCode(t)) {
                    busy = true;
                    // A pool thread outlives its task, so the wait is for the code to finish, not the thread.
                    while (t.isAlive() && runsAppCode(t) && System.currentTimeMillis() < deadline) {
                        Thread.sleep(10);
                    }
                    if (t.isAlive() && runsAppCode(t)) {
                        throw new AssertionError("thread still running: " + t + " at " + java.util.Arrays.toString(t.getStackTrace()));
                    }
                }
            }
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    private static boolean runsAppCode(Thread t) {
        if (t.getClass().getName().startsWith("dorrarix.")) {
            return true;
        }
        for (StackTraceElement e : t.getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("dorrarix.weather.") || c.startsWith("dorrarix.hdwidgets.fragments.")) {
                return true;
            }
        }
        return false;
    }

    /** The places the location search finds for the text, as the app's search reports them. */
    static List<WeatherLocation> search(String text) throws InterruptedException {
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
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a shown TextView under root holds exactly the text. */
    static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger drag across the view, at a tenth of its height, in ten steps. */
    public static void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
