/*
 * Checks the add-on packs screen against a local HTTP feed started for each test. It also checks
 * how Back behaves after the packs are opened twice from the drawer. Before each test the static
 * pack list in WidgetPackManager is cleared and the manager's base-URL system property is pointed
 * at the server. After each test the property is cleared and the server closed. The listing test
 * waits for the GridView's adapter, compares the titles with the manager's list, then checks the
 * first card's text, its new tag, its images and its click intent.
 */
package dorrarix.hdwidgets.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.widget.WidgetPacksFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.ui.AddonView;
import standin.FeedRoutes;
import standin.StandInServer;

/** Add-on packs: the screen lists the feed's packs for this app version, with images; a tap opens the link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPacksTest {

    private StandInServer server;

    @Before
    public void startFeed() throws Exception {
        server = StandInServer.start();
        // mPacks is static, so without this reset a list fetched in an earlier test would be
        // reused and this server never asked.
        WidgetPackManager.mPacks = null;
        // The property is set before any screen is launched, so the manager builds its requests
        // against this server's address.
        System.setProperty(WidgetPackManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopFeed() {
        System.clearProperty(WidgetPackManager.BASE_URL_PROPERTY);
        server.close();
    }

    @Test
    public void listsAvailablePacksWithImagesAndOpensTheLink() throws Exception {
        MainActivity a = Screens.launch();
        a.setFragment(new WidgetPacksFragment());
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) a.findViewById(R.id.grid);
        // The packs arrive from the network after the fragment is shown, so the condition is
        // handed to Screens.await rather than checked once.
        assertTrue("packs arrive", Screens.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));

        // the unavailable pack and the one for a newer app version are left out
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Titles are read from the manager's list by adapter position, which relies on the
            // grid showing getPacks() in the same order.
            titles.add(WidgetPackManager.getPacks().get(i).getTitle());
        }
        assertEquals(java.util.Arrays.asList("Aurora", "Basalt"), titles);

        assertTrue("cards are laid out", Screens.await(() -> grid.getChildCount() > 0));
        AddonView card = (AddonView) grid.getChildAt(0);
        assertEquals("Aurora", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // Aurora, the first card, must carry the visible new tag.
        assertEquals(TextView.VISIBLE, card.findViewById(R.id.newTag).getVisibility());
        NetworkImageView image = card.findViewById(R.id.image);
        NetworkImageView icon = card.findViewById(R.id.appIcon);
        assertTrue("pack images load", Screens.await(() -> image.getDrawable() != null && icon.getDrawable() != null));
        String url = WidgetPackManager.getPacks().get(0).getImageUrl();
        // The image URL must start with the server's base URL plus the addons/images path and end
        // with the feed's file name. The segment in between is not checked.
        assertTrue(url, url.startsWith(server.baseUrl() + "/addons/images/") && url.endsWith("/aurora_image.png"));

        card.performClick();
        // The intent from the card is read from the application's shadow, not from the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(FeedRoutes.PACKS.get(0).link(), opened.getDataString());
        ShadowLooper.idleMainLooper();
    }

    // Back from the packs, after a second drawer tap on Add-ons, returns to the screen before them.
    @Test
    public void backAfterOpeningPacksTwiceReturnsToThePreviousScreen() throws Exception {
        MainActivity a = Screens.launch();
        assertNotNull(Screens.shown(a, UserGuideFragment.class));
        a.findViewById(R.id.addons).performClick();
        ShadowLooper.idleMainLooper();
        // The second tap on Add-ons while the packs are already shown is the case under test. Back
        // must then still reach the guide screen and must not finish the activity.
        a.findViewById(R.id.addons).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(Screens.shown(a, WidgetPacksFragment.class));

        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("Back closed the app", a.isFinishing());
        assertNotNull(Screens.shown(a, UserGuideFragment.class));
    }
}
