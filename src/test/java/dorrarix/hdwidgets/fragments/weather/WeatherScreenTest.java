/*
 * Drives the weather screen end to end under Robolectric with native graphics. Each test adds
 * Paris through the location search and fetches weather for it and for the default location at
 * Denver's coordinates. It then launches MainActivity with the intent that
 * WeatherUtil.getWeatherIntent builds and finds the visible WeatherFragment. Assertions read the
 * pages of the fragment's HDWSwipeView: page 0 is the default location and page 1 is Paris. The
 * server is started once for the class and stopped after it, and setUp resets the app's statics
 * before each test. settle() follows every step that starts requests or posts to the main looper,
 * so pages are read only after the app's threads finish.
 */
package dorrarix.hdwidgets.fragments.weather;

import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.drag;
import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.settle;
import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.ui.HDWSwipeView;
import dorrarix.hdwidgets.ui.WeatherGraph;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

/**
 * A tap on a widget's weather opens MainActivity with SHOW_WEATHER_ACTIVITY and the
 * location as JSON; WeatherFragment shows one WeatherPage per location (the default one first),
 * opens on the tapped location, swipes between them and refreshes from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherScreenTest {

    /**
     * Application context, used to build the weather intent and to format expected strings with
     * the app's own resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class: it sets the base URL system property, so every request of every
        // test goes to the same local server.
        WeatherScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Clears the base URL property and closes the server after the last test.
        WeatherScreens.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Statics of WidgetUtil, WeatherModelManager and WeatherManager survive between tests in
        // one JVM; resetting them keeps one test's cached weather or last location out of the
        // next.
        WeatherScreens.freshProcess();
        // Waits out app threads and main looper work left pending, so each test starts quiet.
        settle();
    }

    @Test
    public void widgetTapShowsStoredWeatherOfEachLocationSwipesAndRefreshes() throws Exception {
        WeatherLocation paris = addAndFetchParis();
        // the stored weather gets a mark, so what the page shows can be told from a new download
        WeatherModelManager wmm = new WeatherModelManager();
        Weather stored = wmm.getCurrentWeather(paris);
        stored.current.description = "Stored sky";
        wmm.saveCurrentWeather(paris, stored);

        // launch builds MainActivity with the intent, runs it through setup and idles the main
        // looper; settle then waits for the threads the fragment starts.
        MainActivity a = WeatherScreens.launch(WeatherUtil.getWeatherIntent(app, paris));
        settle();

        WeatherFragment screen = WeatherScreens.shown(a, WeatherFragment.class);
        assertNotNull("weather screen shown", screen);
        HDWSwipeView swiper = (HDWSwipeView) screen.getView().findViewById(R.id.swiper);
        // Two pages: the default location first and Paris second, so opening on the tapped Paris
        // puts the swiper on index 1.
        assertEquals(2, swiper.getPageCount());
        assertEquals("opens on the tapped location", 1, swiper.getCurrentPage());
        WeatherPage here = (WeatherPage) swiper.getViewAt(0);
        WeatherPage parisPage = (WeatherPage) swiper.getViewAt(1);
        assertEquals("Denver", text(here, R.id.locationTitle));
        assertEquals("Paris", text(parisPage, R.id.locationTitle));
        assertEquals("Stored sky", text(parisPage, R.id.infoShort));
        // The expected temperature is formatted through WeatherUtil.getTempString from the stored
        // value rather than written as a literal.
        assertEquals(WeatherUtil.getTempString(app, stored.current.temp), text(parisPage, R.id.temp));

        // the finger moves right: back to the default location
        float y = swiper.getHeight() / 10f;
        // From 20% to 90% of the width is a 70% drag to the right, which is expected to go back
        // one page; y keeps the finger at a tenth of the height.
        drag(swiper, swiper.getWidth() * 0.2f, y, swiper.getWidth() * 0.9f, y);
        settle();
        assertEquals(0, swiper.getCurrentPage());
        // From 80% to 10% is a 70% drag to the left, back to Paris.
        drag(swiper, swiper.getWidth() * 0.8f, y, swiper.getWidth() * 0.1f, y);
        settle();
        assertEquals(1, swiper.getCurrentPage());
        assertEquals("stored weather under 2 minutes old is not fetched again", "Stored sky", text(parisPage, R.id.infoShort));

        // The refresh menu item starts a download, and settle waits for it and for the broadcasts
        // that update the page.
        shadowOf(a).clickMenuItem(R.id.refreshWeather);
        settle();
        // The in-memory weather is dropped so the next read comes from storage and reflects what
        // the refresh actually saved.
        WeatherScreens.dropWeatherCache();
        Weather fresh = new WeatherModelManager().getCurrentWeather(paris);
        // A description other than the mark shows a download replaced the stored weather, and the
        // page must show that same new description.
        assertNotEquals("Stored sky", fresh.current.description);
        assertEquals(fresh.current.description, text(parisPage, R.id.infoShort));
    }

    // OpenWeather details list cloud cover once; "5 mph" in the text is converted without touching "15 mph"
    @Test
    public void openWeatherPageListsCloudCoverOnceAndConvertsEachWindSpeedOfTheText() throws Exception {
        // OpenWeather as the source and metres per second as the wind unit, both saved before the
        // weather is fetched.
        WeatherPrefsUtil.saveWeatherSource(WeatherSource.OpenWeather.getCode());
        WeatherPrefsUtil.saveWindspeedUnit("ms");
        WeatherLocation paris = addAndFetchParis();
        WeatherModelManager wmm = new WeatherModelManager();
        Weather stored = wmm.getCurrentWeather(paris);
        // Two mph speeds, where the digit 5 of the first also appears inside 15.
        stored.current.longDescription = "Winds 5 mph, gusts 15 mph.";
        wmm.saveCurrentWeather(paris, stored);

        MainActivity a = WeatherScreens.launch(WeatherUtil.getWeatherIntent(app, paris));
        settle();

        HDWSwipeView swiper = (HDWSwipeView) WeatherScreens.shown(a, WeatherFragment.class).getView().findViewById(R.id.swiper);
        WeatherPage parisPage = (WeatherPage) swiper.getViewAt(1);
        // 5 mph is 2.2352 m/s and 15 mph is 6.7056 m/s; the expected 2 and 6 are the whole parts,
        // so 6.7 is cut to 6, not rounded to 7.
        assertEquals("Winds 2 m/s, gusts 6 m/s.", text(parisPage, R.id.infoLong));
        GridView details = (GridView) parisPage.findViewById(R.id.details);
        int cloudCoverRows = 0;
        for (int i = 0; i < details.getChildCount(); i++) {
            // A cell counts when its title TextView holds exactly the cloud cover string; only
            // child views present in the GridView are checked.
            if (app.getString(R.string.cloud_cover).equals(text(details.getChildAt(i), R.id.title))) {
                cloudCoverRows++;
            }
        }
        assertEquals("cloud cover rows", 1, cloudCoverRows);
    }

    /** Paris is added and its weather fetched, with the phone in Denver. */
    /** On a dense screen the graph's hour and day labels are drawn in the band below the chart. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void graphLabelsSitBelowTheChartOnADenseScreen() throws Exception {
        WeatherLocation paris = addAndFetchParis();
        MainActivity a = WeatherScreens.launch(WeatherUtil.getWeatherIntent(app, paris));
        settle();
        HDWSwipeView swiper = (HDWSwipeView) WeatherScreens.shown(a, WeatherFragment.class).getView().findViewById(R.id.swiper);
        View graph = swiper.getViewAt(1).findViewById(R.id.graphView);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with non-zero alpha was
        // painted by the graph.
        Bitmap drawn = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(drawn));
        int inked = 0;
        // Rows from 25 px below the top of the bottom padding band down to the bottom edge; for
        // example a graph 600 px tall with padding 100 scans rows 525 to 599.
        for (int y = graph.getHeight() - WeatherGraph.CHART_PADDING_BOTTOM + 25; y < graph.getHeight(); y++) {
            for (int x = 0; x < graph.getWidth(); x++) {
                if (Color.alpha(drawn.getPixel(x, y)) != 0) inked++;
            }
        }
        assertNotEquals(0, inked);
    }

    /**
     * Takes the first search result for Paris and adds it as a weather location, then fetches
     * weather for the default location and for Paris; settle makes both be stored before the
     * method returns.
     */
    private WeatherLocation addAndFetchParis() throws Exception {
        WeatherLocation paris = WeatherScreens.search("Paris").get(0);
        new WeatherModelManager().addWeatherLocation(paris);
        // These coordinates are Denver's; the first page's title is expected to read Denver.
        WeatherManager.getWeatherForDefaultLocation(app, 39.7392, -104.9903);
        WeatherManager.getWeather(app, paris);
        settle();
        return paris;
    }
}
