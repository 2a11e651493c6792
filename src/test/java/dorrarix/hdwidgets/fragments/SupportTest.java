/*
 * Drives the support screen inside a MainActivity launched under Robolectric and checks which
 * intent each row starts. The drawer's feedback entry opens SupportFragment. Each row is then
 * found through SettingsTest.row, clicked, and its intent read from the shadow activity. The three
 * page rows must open distinct VIEW URIs, and the feedback row must open a SEND mail.
 */
package dorrarix.hdwidgets.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.lib.R;

/**
 * Support screen, opened from the drawer: each row is shown with its name; FAQ, guide and beta
 * community open their pages, feedback opens a mail to the app's address.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void everyRowIsShownNamedAndOpensItsTarget() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = Screens.launch();
        a.findViewById(R.id.feedback).performClick();
        // The click only queues the fragment change, so the main looper is idled before
        // SupportFragment is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(Screens.shown(a, SupportFragment.class));

        SettingsTest.row(a, R.id.faq, R.string.support_faq).performClick();
        // getNextStartedActivity pops the queue, so each row's intent is read straight after its
        // own click.
        Intent faq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        SettingsTest.row(a, R.id.guide, R.string.drawer_online_guide).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        SettingsTest.row(a, R.id.beta_community, R.string.support_beta_community).performClick();
        Intent beta = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, beta.getAction());
        // Equal Uris collapse in the set, so two rows that share a page would leave a size below
        // 3.
        assertEquals(3, new java.util.HashSet<>(
                java.util.Arrays.asList(faq.getData(), guide.getData(), beta.getData())).size());

        SettingsTest.row(a, R.id.support, R.string.not_enjoying_yes).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("feedback (via "));
    }
}
