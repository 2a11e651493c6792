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

/** Support screen: FAQ and guide open their pages, feedback opens a mail to the app's address. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void faqGuideAndFeedbackOpenTheirTargets() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = Screens.launch();
        a.setFragment(new SupportFragment());
        ShadowLooper.idleMainLooper();

        a.findViewById(R.id.faq).performClick();
        Intent faq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        a.findViewById(R.id.guide).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertNotEquals(faq.getData(), guide.getData());

        a.findViewById(R.id.support).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("feedback (via "));
    }
}
