/*
 * Puts two widgets in place through Screens and then drives the main activity, the more dialog and
 * a screen rotation under Robolectric. Each test checks both the list on screen and
 * WidgetDataStore to see which widget ids remain. Each test must call placeWidgets before it
 * launches anything, because that call points WidgetUtil's static context at this test's
 * application and waits for themes. After each click the main looper is idled, so that queued
 * dialog and list work has run before the asserts read it.
 */
package dorrarix.hdwidgets.fragments;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.dialogs.MoreDialog;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.util.WidgetUtil;

/** Active widgets: the home screen lists the placed widgets; Delete and More remove one. */
@RunWith(RobolectricTestRunner.class)
public class ActiveWidgetsTest {

    /**
     * This is the current test's application. Store reads and string lookups both go through it,
     * and placeWidgets gives the same instance to WidgetUtil so that both sides see the same
     * stored widgets.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the ids in the order Screens.placeTwoWidgets gives them: {4x2 id, 4x1 id}.
     */
    private int[] placeWidgets() throws Exception {
        // Each test is a new process, but the JVM keeps the statics of earlier tests: WidgetUtil
        // captured the first test's application at class load and would read its stored widgets.
        java.lang.reflect.Field appCtx = WidgetUtil.class.getDeclaredField("mAppCtx");
        // setAccessible lets reflection write the field whatever its declared access is.
        appCtx.setAccessible(true);
        // The null target works only because the field is static.
        appCtx.set(null, ctx);
        // Placing a widget needs a theme with a widget of its size, so this waits for the theme
        // list. A false result here means that themes never loaded within the ten-second limit.
        assertTrue("themes load", Screens.await(() -> !ThemesManager.getAllWidgets().isEmpty()));
        return Screens.placeTwoWidgets();
    }

    /**
     * Searches depth-first in child index order and checks the root itself first. It returns the
     * first view of the given type in layout order, or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsThePlacedWidgetsAndDeletesOne() throws Exception {
        int[] ids = placeWidgets();
        MainActivity a = Screens.launch();
        ActiveWidgetsFragment screen = Screens.shown(a, ActiveWidgetsFragment.class);
        assertNotNull("the home screen shows the active widgets", screen);
        // The thumbMenu adapter holds one entry per placed widget, so two are expected here.
        AdapterView<?> list = (AdapterView<?>) screen.getView().findViewById(R.id.thumbMenu);
        assertEquals(2, list.getAdapter().getCount());

        // the option picker of the widget shown first (highest id) ends with Delete
        OptionPicker picker = find(screen.getView(), OptionPicker.class);
        // The click goes straight to the listener with no row view. Position count - 1 selects the
        // picker's last item.
        picker.getOnItemClickListener().onItemClick(picker, null, picker.getAdapter().getCount() - 1, 0);
        // Runs the pending main-thread work so the confirmation dialog is showing when
        // getLatestAlertDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.ghost_widget), shadowTitle(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The picker found first belongs to the widget shown first, so the higher id is the
        // deleted one. For example, with ids {1, 2} the test expects 2 to be deleted and 1 to be
        // kept.
        int deleted = Math.max(ids[0], ids[1]);
        int kept = Math.min(ids[0], ids[1]);
        assertNull(WidgetDataStore.getInstanceUniqueType(ctx, deleted));
        assertNotNull(WidgetDataStore.getInstanceUniqueType(ctx, kept));
        // Looked up again after the delete, so the count read is that of the refreshed adapter.
        list = (AdapterView<?>) screen.getView().findViewById(R.id.thumbMenu);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void moreScreenNamesTheWidgetAndDeletesItOnYes() throws Exception {
        int[] ids = placeWidgets();
        // The appWidgetId extra selects the widget that MoreDialog describes. ids[0] is the 4x2
        // widget, which is why its title must start with "4x2 ".
        Intent intent = new Intent(ctx, MoreDialog.class).putExtra("appWidgetId", ids[0]);
        MoreDialog more = Robolectric.buildActivity(MoreDialog.class, intent).setup().get();
        String title = ((TextView) more.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.startsWith("4x2 "));

        // No keeps the widget and the screen
        more.findViewById(R.id.deleteWidgetBtn).performClick();
        // The latest dialog is the confirmation that the delete button just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A false isFinishing shows that answering No left the screen open.
        assertFalse(more.isFinishing());
        assertNotNull(WidgetDataStore.getInstanceUniqueType(ctx, ids[0]));

        more.findViewById(R.id.deleteWidgetBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Yes both finishes the screen and removes only ids[0]; the 4x1 widget at ids[1] must stay
        // stored.
        assertTrue(more.isFinishing());
        assertNull(WidgetDataStore.getInstanceUniqueType(ctx, ids[0]));
        assertNotNull(WidgetDataStore.getInstanceUniqueType(ctx, ids[1]));
    }

    // Turning the screen while the delete confirmation is open keeps the app on the active widgets, both kept.
    @Test
    public void turningTheScreenWithDeleteConfirmationOpenKeepsShowingTheWidgets() throws Exception {
        int[] ids = placeWidgets();
        // Built through a controller rather than Screens.launch, so the same activity can be
        // recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ActiveWidgetsFragment screen = Screens.shown(controller.get(), ActiveWidgetsFragment.class);
        OptionPicker picker = find(screen.getView(), OptionPicker.class);
        picker.getOnItemClickListener().onItemClick(picker, null, picker.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // recreate destroys the activity and builds a new one while the confirmation is still
        // unanswered, so neither widget should be deleted.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The fragment is fetched again from the new activity, because the earlier one belonged to
        // the destroyed instance.
        screen = Screens.shown(controller.get(), ActiveWidgetsFragment.class);
        assertNotNull("the active widgets are shown again", screen);
        assertEquals(2, ((AdapterView<?>) screen.getView().findViewById(R.id.thumbMenu)).getAdapter().getCount());
        assertNotNull(WidgetDataStore.getInstanceUniqueType(ctx, ids[0]));
        assertNotNull(WidgetDataStore.getInstanceUniqueType(ctx, ids[1]));
    }

    /**
     * String.valueOf turns a missing title into "null", so the title compare fails with an assert
     * message instead of a null pointer exception.
     */
    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
