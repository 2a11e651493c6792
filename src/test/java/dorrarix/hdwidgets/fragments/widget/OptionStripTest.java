/*
 * Checks OptionPicker, the strip of widget options, in two ways. In a real ConfigureActivity4x2
 * for a 4x2 widget, entry positions are read in window coordinates. Built directly on a
 * MainActivity for a lock screen widget model, a click on its last adapter item is checked to
 * start MoreDialog for that widget. Before each test the main looper is idled until all themes are
 * loaded or 8 seconds pass.
 */
package dorrarix.hdwidgets.fragments.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.activities.configure.ConfigureActivity4x2;
import dorrarix.hdwidgets.activities.configure.ConfigureWidgetTest;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.dialogs.MoreDialog;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.Widget0x0;
import dorrarix.hdwidgets.widgets.Widget4x2;

/**
 * The option strip under the widget preview: each entry is its icon over its own label, and
 * neighbouring labels stand apart; a lock screen widget's "more" entry opens the more screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionStripTest {

    @Before
    public void waitForThemes() throws Exception {
        // The loop gives up silently after 8 seconds instead of failing, and the test then runs
        // with whatever themes have loaded.
        long end = System.currentTimeMillis() + 8000;
        while (!ConfigureWidgetTest.allThemesLoaded() && System.currentTimeMillis() < end) {
            // Idling delivers results that loading threads posted to the main looper, and the 20
            // ms sleep lets those threads progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void eachEntryIsItsIconOverItsLabelApartFromTheNext() throws Exception {
        // createWidget registers a 4x2 widget with the shadow AppWidgetManager and returns its id,
        // which the configure intent carries as the system would.
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(Widget4x2.class, R.layout.widget_old);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup takes the activity through its start-up callbacks to resumed and visible, so the
        // strip is laid out and positions can be read.
        ConfigureActivity4x2 activity = Robolectric.buildActivity(ConfigureActivity4x2.class, configure).setup().get();
        ShadowLooper.idleMainLooper();

        // The strip is the first child of the menu container.
        OptionPicker strip = (OptionPicker) ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(0);
        assertTrue(strip.getChildCount() > 2);
        // The minimum gap is 8 dp in pixels; at density 2.0, labels must stand at least 16 px
        // apart.
        int gap = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View entry = strip.getChildAt(i);
            View icon = entry.findViewById(R.id.icon);
            View label = entry.findViewById(R.id.title);
            assertTrue("entry " + i, ((TextView) label).getText().length() > 0);
            // Icon and label centres may differ by up to 2 px, which allows for centre() dropping
            // half a pixel on odd widths.
            assertTrue("entry " + i, Math.abs(centre(icon) - centre(label)) <= 2);
            if (i > 0) {
                View previous = strip.getChildAt(i - 1).findViewById(R.id.title);
                // The gap is this label's left edge minus the previous label's right edge.
                assertTrue("entry " + i, x(label) - (x(previous) + previous.getWidth()) >= gap);
            }
        }
    }

    /** On a lock screen widget's strip the last entry, "more", opens the more screen for that widget. */
    @Test
    public void moreEntryOfALockscreenWidgetOpensTheMoreScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget0x0.class, R.layout.widget_old);
        WidgetModel model = ThemesManager.getWidgetModel(app, id, "0x0/dorrarix.hdwidgets/basic/lockscreen");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionPicker strip = new OptionPicker(activity, model, true, false, null, null);
        // The last adapter position is expected to hold the "more" option.
        int more = strip.getAdapter().getCount() - 1;
        assertEquals("more", ((WidgetOption) strip.getAdapter().getItem(more)).id);

        // Clearing first means the next started activity read below is the one the click starts,
        // not one left over from setup.
        shadowOf(activity).clearNextStartedActivities();
        // With a null view and id 0, the click goes through the item click listener as a tap
        // would.
        strip.performItemClick(null, more, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreDialog.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("appWidgetId", 0));
    }

    /**
     * Left edge in window coordinates, so views in different entries compare on one axis.
     */
    private static int x(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    /**
     * Integer division: x 100 and width 45 give 100 + 22 = 122.
     */
    private static int centre(View v) {
        return x(v) + v.getWidth() / 2;
    }
}
