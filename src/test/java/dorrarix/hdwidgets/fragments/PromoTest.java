/*
 * Starts a StandInServer for each test and points WidgetPackManager at it through a system
 * property, then loads packs and themes and places two widgets. Each test then launches the main
 * activity and looks for an alert dialog titled promo_new. The promo's check times live in the
 * SharedPrefDataStore named by HDWPromoNotifier.DATA_STORE_NAME, and the first test rewinds them
 * to force another feed read. The property is cleared and the server closed after each test, so
 * one test cannot read another's server.
 */
package dorrarix.hdwidgets.fragments;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.lib.R;
import dorrarix.util.SharedPrefDataStore;
import standin.StandInServer;

/** Promo popup: shown on the active-widgets screen once when due, never when turned off. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startFeed() throws Exception {
        server = StandInServer.start();
        // The property is set before loadPacks runs, so the load can read this server's address.
        System.setProperty(WidgetPackManager.BASE_URL_PROPERTY, server.baseUrl());
        WidgetPackManager.loadPacks();
        // Both waits must pass before widgets are placed, because placing one needs a theme widget
        // of its size.
        assertTrue(Screens.await(WidgetPackManager::arePacksLoaded));
        assertTrue(Screens.await(() -> !ThemesManager.getAllWidgets().isEmpty()));
        Screens.placeTwoWidgets();
    }

    @After
    public void stopFeed() {
        // Clearing the property keeps the address of a closed server from reaching later tests in
        // the same JVM.
        System.clearProperty(WidgetPackManager.BASE_URL_PROPERTY);
        server.close();
    }

    /**
     * Returns the latest alert dialog only when its title is promo_new, and null otherwise. With
     * wait set, it first polls through Screens.await; that result is ignored, so a timeout falls
     * through to the single check below and gives null. Without wait, it checks once, and callers
     * do this after their own sleep to show the promo is absent.
     */
    private static AlertDialog promoShown(Context ctx, boolean wait) throws Exception {
        String title = ctx.getString(R.string.promo_new);
        if (wait) Screens.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle())) ? d : null;
    }

    @Test
    public void showsOnceWhenDue() throws Exception {
        MainActivity a = Screens.launch();
        assertNotNull(Screens.shown(a, ActiveWidgetsFragment.class));
        AlertDialog promo = promoShown(ctx, true);
        assertNotNull("the promo pops up on the first visit", promo);
        assertTrue(promo.isShowing());
        promo.dismiss();
        // reset forgets the last dialog, so the later null checks cannot pick up this one.
        ShadowAlertDialog.reset();

        // the next visit within the day does not fetch or show it again
        MainActivity again = Screens.launch();
        assertNotNull(Screens.shown(again, ActiveWidgetsFragment.class));
        // The sleep and idle give any background promo work time to post a dialog. Only after that
        // is a null taken as "not shown".
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(promoShown(ctx, false));

        // a day later the feed is read again, but a promo id already shown is not offered again
        SharedPrefDataStore checks = new SharedPrefDataStore(ctx, HDWPromoNotifier.DATA_STORE_NAME);
        // Setting lastCheck 25 hours back puts the last check more than a day ago. Setting
        // lastCheckedTime to 0 lets the await below see a new read as soon as that key becomes
        // positive.
        checks.putLong("lastCheck", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        checks.putLong("lastCheckedTime", 0);
        Screens.launch();
        assertTrue("the feed is read", Screens.await(() -> checks.getLong("lastCheckedTime", 0) > 0));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The feed was read again, yet the promo it offers has already been shown, so no dialog is
        // expected.
        assertNull(promoShown(ctx, false));
    }

    @Test
    public void neverShowsWhenTurnedOff() throws Exception {
        // Notifications are turned off through the notifier's prefs before launch, so the first
        // visit already sees them off.
        new HDWPromoNotifier(ctx).getPrefs(ctx).setNotificationsEnabled(false);
        MainActivity a = Screens.launch();
        assertNotNull(Screens.shown(a, ActiveWidgetsFragment.class));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(promoShown(ctx, false));
        ShadowLooper.idleMainLooper();
    }
}
