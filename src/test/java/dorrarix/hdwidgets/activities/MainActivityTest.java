/*
 * Each test starts MainActivity through the manifest's launch intent and checks what a user would
 * see or what gets stored. setUp gives the installed package a signature, lets the application's
 * start-up posts run, and re-points WidgetUtil's static context at this test's application.
 * Widgets are placed as a launcher would: the shadow AppWidgetManager creates an id, and a theme
 * model is saved for that id, which decides whether the guide or the active widgets come first.
 * Work that finishes on other threads or after delayed posts is awaited by idling the main looper
 * or by polling with a deadline.
 */
package dorrarix.hdwidgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import dorrarix.hdwidgets.data.HDWLicenseDataStore;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.slidingmenu.LeftDrawer;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.Widget4x1;
import dorrarix.ui.DialogActivity;

/**
 * The user opens the app from the launcher. MainActivity shows its drawer and, as first
 * screen, the user guide when no widget is placed and the active widgets otherwise; it asks for
 * location through DialogActivity; the licence check runs behind it and stores a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set again in setUp, because Robolectric gives each test its own application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the installed apk carries a signature (one that is not the maker's)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d")};
        // Runs what the application's onCreate posted, so theme loading and similar start-up work
        // have begun before the activity is built.
        ShadowLooper.idleMainLooper();
        freshProcess();
    }

    @Test
    public void freshInstallShowsDrawerAndUserGuide() {
        MainActivity activity = launch().get();

        assertTrue(home(activity) instanceof UserGuideFragment);
        assertShown(activity, app.getString(R.string.guide_start0_title));

        DrawerHelper drawer = activity.getDrawerHelper();
        assertFalse(drawer.isDrawerOpen());
        // The drawer slides rather than jumping, so it is only reported open after settle has
        // advanced and redrawn it.
        drawer.toggle();
        settle(activity);
        assertTrue(drawer.isDrawerOpen());
        LeftDrawer left = drawer.getLeftDrawer();
        assertTrue(left.isShown());
        // one row per saved location (the default one on a fresh install)
        assertTrue(((android.view.ViewGroup) left.findViewById(R.id.locations)).getChildCount() >= 1);

        // the drawer's Settings row swaps the screen once the drawer has closed
        left.findViewById(R.id.settings).performClick();
        // The screen is swapped only once the close animation ends, so the drawer has to be
        // settled before the fragment changes.
        settle(activity);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(home(activity) instanceof UserGuideFragment);
    }

    @Test
    public void guideAppendsTheChosenSectionAfterTheStartPages() {
        MainActivity activity = launch().get();
        UserGuideFragment guide = (UserGuideFragment) home(activity);
        View page = guide.getView();
        dorrarix.ui.HorizontalSwipeView swiper = (dorrarix.ui.HorizontalSwipeView) page.findViewById(R.id.swiper);
        android.view.ViewGroup bullets = (android.view.ViewGroup) page.findViewById(R.id.bullets);
        // Counted before any choice, so the later counts can be compared with the start pages
        // alone.
        int startPages = swiper.getPageCount();
        assertEquals(app.getString(R.string.quick_guide_title), activity.getActionBarTitle().toString());

        // The section buttons sit on the last start page, which with startPages pages has index
        // startPages - 1.
        swiper.scrollToPage(startPages - 1); // the user swipes to the page with the choices
        page.findViewById(R.id.beginBtn).performClick();
        // Lets the delayed posts that append the section and retitle the action bar run.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.beginners_guide), activity.getActionBarTitle().toString());
        int withBeginner = swiper.getPageCount();
        assertTrue(withBeginner > startPages);
        // One bullet per page must be kept in step with the swiper after pages are appended.
        assertEquals(withBeginner, bullets.getChildCount());

        // another choice replaces the appended pages instead of adding to them
        swiper.scrollToPage(startPages - 1);
        page.findViewById(R.id.overviewBtn).performClick();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.overview), activity.getActionBarTitle().toString());
        // With replacement, the count is the start pages plus the overview pages; had the pages
        // been added, it would exceed withBeginner.
        assertTrue(swiper.getPageCount() < withBeginner);
        assertEquals(swiper.getPageCount(), bullets.getChildCount());
    }

    @Test
    public void placedWidgetShowsActiveWidgets() throws Exception {
        placeWidget();
        MainActivity activity = launch().get();
        assertTrue(home(activity) instanceof ActiveWidgetsFragment);
    }

    @Test
    public void widgetOfUninstalledThemeCountsAsNone() {
        // Binds a new id to the Widget4x1 provider, as a launcher placing the widget would.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget4x1.class, R.layout.widget_old);
        // The id's stored value names a theme package that is not installed, so the widget is not
        // counted and the guide still comes first.
        app.getSharedPreferences(WidgetDataStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("" + id, "4x1/dorrarix.hdthemes.gone/gone/clock").commit();
        MainActivity activity = launch().get();
        assertTrue(home(activity) instanceof UserGuideFragment);
    }

    @Test
    public void guideGivesWayToActiveWidgetsOnResumeAfterAWidgetIsPlaced() throws Exception {
        ActivityController<MainActivity> controller = launch();
        assertTrue(home(controller.get()) instanceof UserGuideFragment);

        // Placing the widget between pause and resume checks that onResume reconsiders the first
        // screen, not just onCreate.
        controller.pause();
        placeWidget();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(home(controller.get()) instanceof ActiveWidgetsFragment);
    }

    @Test
    public void licenceCheckStoresRefusal() throws Exception {
        HDWLicenseDataStore store = new HDWLicenseDataStore(app);
        // Starting from true makes the wait below observable: only a stored refusal can turn it
        // false.
        store.setIsLicenseValid(true); // left over from an earlier run
        launch();
        long until = System.currentTimeMillis() + 20000;
        // The licence check answers on another thread, so this polls every 50 ms for up to 20
        // seconds instead of idling the looper.
        while (store.isLicenseValid() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertFalse(store.isLicenseValid());
        assertTrue(store.getLastLicenseCheckTime() > 0);
    }

    @Test
    public void firstLocationRequestIsMainActivitysAndItsGrantStartsLocation() {
        MainActivity activity = launch().get();
        // Robolectric records the request instead of showing a system dialog, so its code and
        // permissions can be inspected.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQ_LOCATION_PERMISSION, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // the system's answer comes back to MainActivity, whose grant starts the location library
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that the location library has a provider to register
        // updates with once it starts.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void afterARefusalAsksThroughDialogUntilNeverAsk() {
        // With a rationale due, MainActivity does not ask the system directly but starts
        // DialogActivity with the permissions as an extra.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = launch().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertNotNull(ask);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("permission")).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // the dialog shows the request; OK asks the system
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        assertEquals(app.getString(R.string.location_permission_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        // DialogActivity asks under request code 100, which differs from
        // MainActivity.REQ_LOCATION_PERMISSION.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // "don't ask again": the next start asks no more
        DialogActivity again = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        CheckBox never = (CheckBox) again.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, never.getVisibility());
        never.performClick();
        // Ticking the box disables OK, so the only way out is to dismiss the dialog.
        assertFalse(again.findViewById(R.id.positive).isEnabled());
        // Clears the dialog intent the first launch queued, so the check below sees only what the
        // next launch starts.
        shadowOf(app).clearNextStartedActivities();
        MainActivity next = launch().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void grantedLocationIsNotAskedFor() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission already held, the start opens no dialog activity.
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------

    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create through resume; the idle that follows lets the posts that choose the
        // first fragment run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Each test plays a new install in a new process, but the JVM keeps the statics of earlier
     * tests: WidgetUtil captured the application context of the first one at class load. Point it
     * at this test's application, as a new process would.
     */
    private void freshProcess() {
        try {
            java.lang.reflect.Field ctx = WidgetUtil.class.getDeclaredField("mAppCtx");
            ctx.setAccessible(true);
            ctx.set(null, app);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test here instead of leaving the previous
            // test's context in place.
            throw new AssertionError(e);
        }
    }

    /** Lets the drawer's slide run to its end (the drag helper moves it while the screen draws). */
    private static void settle(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view may not be sized yet, so the bitmap is at least 1 by 1 pixel, which
        // Bitmap.createBitmap requires.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        android.graphics.Bitmap.Config.ARGB_8888));
        // Five rounds of 500 ms of looper time, each followed by a draw because the drag helper
        // only advances the slide while drawing; that is 2.5 seconds in all.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The fragment on screen in the content frame. */
    private static CoreFragment home(MainActivity activity) {
        CoreFragment shown = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // If several fragments are added and visible, the last one in the manager's list is taken.
        for (Fragment f : fragments) {
            if (f instanceof CoreFragment && f.isAdded() && !f.isHidden()) {
                shown = (CoreFragment) f;
            }
        }
        assertNotNull("no fragment shown", shown);
        return shown;
    }

    private static void assertShown(MainActivity activity, String text) {
        assertTrue(text + " not shown", findShown(activity.getWindow().getDecorView(), text));
    }

    private static boolean findShown(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        // contentEquals compares the characters, so spans or a StringBuilder in the TextView still
        // match a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findShown(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places a 4x1 widget as the launcher and the configure screen do: the host binds the
     * provider, and the chosen theme's model is saved for the new id.
     */
    private void placeWidget() throws InterruptedException {
        WidgetSize size = new WidgetSize("4x1");
        WidgetModel model = null;
        // Themes load off the main thread, so this retries for up to 30 seconds, idling the looper
        // and sleeping 50 ms between tries.
        long until = System.currentTimeMillis() + 30000;
        while (model == null && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            // The first theme in sorted order that enables any 4x1 widget supplies the model, and
            // that theme's first enabled widget is used.
            for (WidgetTheme theme : ThemesManager.getThemesSorted(size)) {
                if (theme.getEnabledWidgets(size).size() > 0) {
                    model = theme.getEnabledWidgets(size).get(0);
                    break;
                }
            }
            if (model == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no theme offers a 4x1 widget", model);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget4x1.class, R.layout.widget_old);
        // The model takes the new id before saving, so it is stored under the same id the launcher
        // bound.
        model.setAppWidgetId(id);
        WidgetDataStore.saveInstanceUniqueType(app, model);
    }
}
