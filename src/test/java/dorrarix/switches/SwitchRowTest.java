package dorrarix.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.SwitchRowFragment;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.Widget4x1;
import dorrarix.switches.model.SwitchRowModel;

/**
 * The user picks the switch row of a placed row widget: the rows screen lists the custom rows
 * (SwitchRowModelManager) above the presets, and the chosen row is what the widget then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchRowTest {

    private static final String TYPE = "4x1/dorrarix.hdwidgets/iconic/switches";
    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        for (int i = 0; i < 300 && !loaded(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pickedCustomRowIsStoredAndShowsOnTheWidget() {
        SwitchRowModelManager rows = new SwitchRowModelManager(app);
        SwitchRowModel mine = rows.createNew(new String[] {"flashlight", "wifi", "ringer", "tilt_lock"});
        rows.add(mine);

        int id = shadowOf(widgets).createWidget(Widget4x1.class, dorrarix.hdwidgets.lib.R.layout.widget_old);
        WidgetModel model = ThemesManager.getWidgetModel(app, id, TYPE);
        WidgetDataStore.saveInstanceUniqueType(app, model);
        WidgetOption type = null;
        for (WidgetOption o : model.getStyle().getOptions()) if ("type".equals(o.id) && "switches".equals(o.componentId)) type = o;

        // the option picker opens the rows screen for the widget's "type" option
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setFragment(new SwitchRowFragment(activity, model, type));
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1 + SwitchManager.PRESETS.length, list.getAdapter().getCount());
        SwitchRowModel first = (SwitchRowModel) list.getAdapter().getItem(0);
        assertEquals(mine.id, first.id);
        assertTrue(first.customTitle.startsWith(app.getString(R.string.custom_switches)));

        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // the configure screen's save writes the picked value for this widget
        model.savePreviewOptions(app);
        app.sendBroadcast(new Intent("dorrarix.hdwidgets.WIDGET_CHANGED").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        String[] expected = {"flashlight", "wifi", "ringer", "tilt_lock"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(slotIcon(id, i + 1) + " in slot " + (i + 1), slotIcon(id, i + 1).startsWith("switch_jb_" + expected[i]));
        }
    }

    private boolean loaded() {
        for (WidgetModel m : new ArrayList<>(ThemesManager.getAllWidgets())) if (m.getUniqueType().equals(TYPE)) return true;
        return false;
    }

    private String slotIcon(int id, int slot) {
        View root = shadowOf(widgets).getViewFor(id);
        ImageView icon = (ImageView) root.findViewById(app.getResources().getIdentifier("switch_icon" + slot, "id", app.getPackageName()));
        Drawable d = icon.getDrawable();
        return d == null ? "none" : app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }
}
