package dorrarix.hdwidgets.fragments;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.Widget4x1;
import dorrarix.hdwidgets.widgets.Widget4x2;

/** Shared steps of the screen tests: start the app, place widgets, wait for background work. */
final class Screens {

    private Screens() {
    }

    static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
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

    /** Waits (running the main looper) until the condition holds, at most 10 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Places a 4x2 and a 4x1 widget as the launcher and the configure screen would: the system
     * gives each an id and the configure step stores the style it shows.
     */
    static int[] placeTwoWidgets() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));
        // each is stored before the main looper runs again, as its configure step would
        int id42 = awm.createWidget(Widget4x2.class, R.layout.widget_1x1_basic_switch);
        store(ctx, id42, 4, 2);
        int id41 = awm.createWidget(Widget4x1.class, R.layout.widget_1x1_basic_switch);
        store(ctx, id41, 4, 1);
        return new int[] {id42, id41};
    }

    private static void store(Context ctx, int appWidgetId, int w, int h) throws Exception {
        await(() -> {
            for (WidgetModel m : ThemesManager.getAllWidgets()) {
                if (m.getSize().getWidth() == w && m.getSize().getHeight() == h) {
                    return true;
                }
            }
            return false;
        });
        for (WidgetModel m : ThemesManager.getAllWidgets()) {
            if (m.getSize().getWidth() == w && m.getSize().getHeight() == h) {
                WidgetModel placed = ThemesManager.getWidgetModel(ctx, appWidgetId, m.getUniqueType());
                WidgetDataStore.saveInstanceUniqueType(ctx, placed);
                return;
            }
        }
        throw new AssertionError("no theme has a " + w + "x" + h + " widget");
    }
}
