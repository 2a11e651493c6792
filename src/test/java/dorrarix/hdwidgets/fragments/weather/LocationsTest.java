/*
 * Exercises the locations screen and LocationSearchDialog against one weather server shared by the
 * class. Each test starts from WeatherScreens.freshProcess, so locations stored by earlier tests
 * are gone. Tests drive the views through Robolectric and deliver the dialog's result to
 * MainActivity by hand with receiveResult. Outcomes are checked in three places: the list read
 * back through a new WeatherModelManager, the screen's adapter, and the broadcasts recorded on the
 * application's shadow. Private helpers open the screen, run a search in a newly built dialog, and
 * read stored names, row names and whether the locations-update broadcast went out.
 */
package dorrarix.hdwidgets.fragments.weather;

import static dorrarix.hdwidgets.fragments.weather.WeatherScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.dialogs.LocationSearchDialog;
import dorrarix.hdwidgets.fragments.LocationsFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.WeatherLocation;

/**
 * The locations screen. "Add" opens LocationSearchDialog, whose search asks the
 * location service and lists its matches; the picked one is stored and listed. Rows are reordered
 * by dragging their handle and deleted with their button; each change is stored and announced.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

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
    public void searchListsTheMatchesAndAddsThePickedOne() throws Exception {
        MainActivity a = WeatherScreens.launch();
        LocationsFragment screen = openLocations(a);
        screen.getView().findViewById(R.id.addBtn).performClick();
        // The add button only records an intent. The dialog is then built from that same intent so
        // it gets the same extras.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationSearchDialog.class.getName(), ask.getComponent().getClassName());

        LocationSearchDialog dialog = search(ask, "C");
        ListView results = (ListView) dialog.findViewById(R.id.locations_list);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.resultsTitle).getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(((WeatherLocation) results.getAdapter().getItem(i)).name);
        }
        // The search for "C" must give exactly these two matches in this order, because the pick
        // below uses index 1 for Cape Town.
        assertEquals(java.util.Arrays.asList("Chicago", "Cape Town"), names);

        shadowOf(results).performItemClick(1);
        // Picking a row finishes the dialog at once and leaves the chosen place in its result
        // intent.
        assertTrue(dialog.isFinishing());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        settle();

        // Exactly one place is stored. The drawer check that follows counts the default-location
        // entry plus this place, hence 2.
        assertEquals(java.util.Arrays.asList("Cape Town"), storedNames());
        assertEquals("Cape Town", rowText(screen, 0));
        // the drawer lists it too, under the default location
        assertEquals(2, ((android.view.ViewGroup) a.getDrawerHelper().getLeftDrawer().findViewById(R.id.locations)).getChildCount());

        // the same place again is refused
        screen.getView().findViewById(R.id.addBtn).performClick();
        // Item 0 of the search for "Cape" is picked as Cape Town again. It must raise the
        // location_exists toast and leave the stored list at one entry.
        ask = shadowOf(a).getNextStartedActivity();
        dialog = search(ask, "Cape");
        shadowOf((ListView) dialog.findViewById(R.id.locations_list)).performItemClick(0);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        settle();
        assertEquals(app.getString(R.string.location_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("Cape Town"), storedNames());
    }

    @Test
    public void emptyTextAsksForNothingAndAnUnknownPlaceSaysNoResults() throws Exception {
        Intent ask = new Intent(app, LocationSearchDialog.class).putExtra("action", "addNew");
        LocationSearchDialog dialog = search(ask, "");
        assertEquals(app.getString(R.string.error_search_location_null), ShadowToast.getTextOfLatestToast());
        // Empty text sets no adapter at all, so getAdapter() is null rather than an empty adapter.
        assertNull(((ListView) dialog.findViewById(R.id.locations_list)).getAdapter());

        ((EditText) dialog.findViewById(R.id.search_box)).setText("Atlantis");
        dialog.findViewById(R.id.searchBtn).performClick();
        settle();
        assertEquals(app.getString(R.string.location_search_no_results), ShadowToast.getTextOfLatestToast());
        // An unknown place, unlike empty text, does set an adapter, with 0 rows, and the dialog
        // stays open.
        assertEquals(0, ((ListView) dialog.findViewById(R.id.locations_list)).getAdapter().getCount());
        assertTrue("nothing picked yet", !dialog.isFinishing());
    }

    @Test
    public void searchBoxAndResultsAreWideEnoughToRead() throws Exception {
        Intent ask = new Intent(app, LocationSearchDialog.class).putExtra("action", "addNew");
        LocationSearchDialog dialog = search(ask, "C");
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        View box = dialog.findViewById(R.id.search_box);
        ListView results = (ListView) dialog.findViewById(R.id.locations_list);
        // The widths come from real layout under NATIVE graphics mode. On a 1080 px screen the box
        // must be wider than 360 px and the list wider than 540 px.
        assertTrue("search box " + box.getWidth() + " px", box.getWidth() > screen / 3);
        assertTrue("results " + results.getWidth() + " px", results.getWidth() > screen / 2);
        // a result row is a line or two of text, not a letter per line
        View row = results.getChildAt(0);
        // A row at least half as tall as it is wide fails, so a 600 px wide row must stay under
        // 300 px high.
        assertTrue("row " + row.getHeight() + " px", row.getHeight() < row.getWidth() / 2);
    }

    @Test
    public void dragReordersAndDeleteRemovesAndBothAreStoredAndAnnounced() throws Exception {
        WeatherModelManager wmm = new WeatherModelManager();
        for (String place : new String[] {"Denver", "Paris", "Tokyo"}) {
            // The places are stored through the manager in this order before the screen opens.
            // Each one is the first match the server returns.
            wmm.addWeatherLocation(WeatherScreens.search(place).get(0));
        }
        MainActivity a = WeatherScreens.launch();
        LocationsFragment screen = openLocations(a);
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        assertEquals(3, list.getChildCount());
        // Broadcasts sent while adding the places are cleared so that announced() below only sees
        // those caused by the drag.
        shadowOf(app).clearBroadcastIntents();

        // Denver's handle (right edge) dragged below Tokyo
        View first = list.getChildAt(0);
        View last = list.getChildAt(2);
        // x lies 10 px inside the list's right edge, where the handle is. The two y values are the
        // vertical centres of the first and third rows.
        float x = list.getWidth() - 10;
        WeatherScreens.drag(list, x, first.getTop() + first.getHeight() / 2f, x, last.getTop() + last.getHeight() / 2f);
        settle();
        assertEquals(java.util.Arrays.asList("Paris", "Tokyo", "Denver"), storedNames());
        assertEquals("Paris", rowText(screen, 0));
        assertTrue(announced());

        // a drag that starts away from the handle scrolls, it moves nothing
        WeatherScreens.drag(list, 20, first.getTop() + first.getHeight() / 2f, 20, last.getTop() + last.getHeight() / 2f);
        settle();
        assertEquals(java.util.Arrays.asList("Paris", "Tokyo", "Denver"), storedNames());

        shadowOf(app).clearBroadcastIntents();
        // After the drag, child 1 is Tokyo, so its delete leaves Paris and Denver.
        list.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        settle();
        assertEquals(java.util.Arrays.asList("Paris", "Denver"), storedNames());
        assertTrue(announced());

        // shown again, the screen keeps the stored order
        LocationsFragment again = openLocations(a);
        assertEquals("Paris", rowText(again, 0));
        assertEquals("Denver", rowText(again, 1));
    }

    @Test
    public void placeDeletedAndAddedAgainHasNoWeatherOfBefore() throws Exception {
        WeatherLocation paris = WeatherScreens.search("Paris").get(0);
        WeatherModelManager wmm = new WeatherModelManager();
        wmm.addWeatherLocation(paris);
        // Weather for Paris is fetched and cached before the delete, so the later null checks show
        // that the delete removed it.
        WeatherManager.getWeather(app, paris);
        settle();
        assertNotNull(wmm.getCurrentWeather(paris));

        LocationsFragment screen = openLocations(WeatherScreens.launch());
        ((ListView) screen.getView().findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        settle();
        wmm.addWeatherLocation(paris);
        // Adding the same place again must not bring back its old weather. This holds for this
        // manager and, once the cache is dropped, for a new one.
        assertNull(wmm.getCurrentWeather(paris));
        WeatherScreens.dropWeatherCache();
        assertNull(new WeatherModelManager().getCurrentWeather(paris));
    }

    @Test
    public void pickedDefaultCityShowsAsTheCurrentLocationWhenTheSearchOpensAgain() throws Exception {
        // With no action extra the pick becomes the default location, as it does from the settings
        // row.
        Intent ask = new Intent(app, LocationSearchDialog.class);
        LocationSearchDialog dialog = search(ask, "Boulder");
        shadowOf((ListView) dialog.findViewById(R.id.locations_list)).performItemClick(0);
        settle();

        // A second dialog built from the same intent must read the stored pick back into its
        // current-location label.
        LocationSearchDialog again = Robolectric.buildActivity(LocationSearchDialog.class, ask).setup().get();
        String label = app.getString(R.string.current_location_label) + " Boulder";
        assertEquals(label, ((TextView) again.findViewById(R.id.currentLocation)).getText().toString());
        // Besides reading the TextView, the label is searched for in the window's decor view
        // through WeatherScreens.shows.
        assertTrue("current location shown", WeatherScreens.shows(again.getWindow().getDecorView(), label));
    }

    // ------------------------------------------------------------------------------------------

    private LocationsFragment openLocations(MainActivity a) throws Exception {
        // Shows a new LocationsFragment, lets pending work run, and returns the instance actually
        // found on screen. It fails the test when none is shown.
        a.setFragment(new LocationsFragment());
        settle();
        LocationsFragment shown = WeatherScreens.shown(a, LocationsFragment.class);
        assertNotNull("locations screen shown", shown);
        return shown;
    }

    private LocationSearchDialog search(Intent ask, String text) throws Exception {
        // Builds a dialog from ask, types the text and presses search. settle and then one more
        // main-looper idle let the results and any toast arrive before the caller checks them.
        LocationSearchDialog dialog = Robolectric.buildActivity(LocationSearchDialog.class, ask).setup().get();
        ((EditText) dialog.findViewById(R.id.search_box)).setText(text);
        dialog.findViewById(R.id.searchBtn).performClick();
        settle();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // A new WeatherModelManager is used so the names reflect stored state and not objects held
        // by the screen.
        for (WeatherLocation l : new WeatherModelManager().getAllLocation()) {
            names.add(l.name);
        }
        return names;
    }

    private static String rowText(LocationsFragment screen, int row) {
        ListAdapter adapter = ((ListView) screen.getView().findViewById(android.R.id.list)).getAdapter();
        // The name is read from the adapter's item, so it follows the data order even for a row
        // that has no view laid out.
        return ((WeatherLocation) adapter.getItem(row)).name;
    }

    private boolean announced() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any one matching broadcast is enough. Callers clear the recorded broadcasts
            // beforehand, so older ones do not count.
            if ("dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
