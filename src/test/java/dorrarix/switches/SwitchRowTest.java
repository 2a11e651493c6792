/*
 * Robolectric tests for picking the switch row of a placed row widget. Widgets are created on the
 * shadow AppWidgetManager and their WidgetModel is taken from ThemesManager by unique type. Custom
 * rows are stored through SwitchRowModelManager, and the choice is made on SwitchRowFragment or
 * through ConfigureActivity5x1. After the choice is saved and WIDGET_CHANGED is broadcast, the
 * tests read the widget's drawn view from the shadow and compare each slot's icon resource name or
 * title text with the switches expected in order. setUp waits until the widget list holds TYPE
 * before any test runs.
 */
package dorrarix.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.activities.configure.ConfigureActivity5x1;
import dorrarix.hdwidgets.activities.configure.ConfigureWidgetTest;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.SwitchRowConfigureFragment;
import dorrarix.hdwidgets.fragments.SwitchRowFragment;
import dorrarix.hdwidgets.fragments.weather.WeatherScreens;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.widgets.Widget4x1;
import dorrarix.hdwidgets.widgets.Widget5x1;
import dorrarix.switches.model.Blank;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.switches.model.Wifi;
import dorrarix.ui.TouchListView;

/**
 * The user picks the switch row of a placed row widget: the rows screen lists the custom rows
 * (SwitchRowModelManager) above the presets, and the chosen row is what the widget then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchRowTest {

    /**
     * The unique type of the 4x1 switches widget. loaded(), placeRowWidget and getWidgetModel all
     * use it.
     */
    private static final String TYPE = "4x1/dorrarix.hdwidgets/iconic/switches";
    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        // Polls up to 300 times, 100 ms apart, so about 30 seconds, idling the main looper each
        // time. If TYPE never appears, setUp gives up without failing and the test fails later
        // instead.
        for (int i = 0; i < 300 && !loaded(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pickedCustomRowIsStoredAndShowsOnTheWidget() {
        SwitchRowModelManager rows = new SwitchRowModelManager(app);
        // The four ids are the ones the slot assertions below expect, in the same order.
        SwitchRowModel mine = rows.createNew(new String[] {"flashlight", "wifi", "ringer", "tilt_lock"});
        rows.add(mine);

        WidgetModel model = placeRowWidget();
        int id = model.getAppWidgetId();
        WidgetOption type = typeOption(model);

        // the option picker opens the rows screen for the widget's "type" option
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        activity.setFragment(new SwitchRowFragment(activity, model, type));
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // One custom row plus every preset. The custom row is expected at index 0, above the
        // presets.
        assertEquals(1 + SwitchManager.PRESETS.length, list.getAdapter().getCount());
        SwitchRowModel first = (SwitchRowModel) list.getAdapter().getItem(0);
        assertEquals(mine.id, first.id);
        // The custom row's title is expected to start with the custom_switches string.
        assertTrue(first.customTitle.startsWith(app.getString(R.string.custom_switches)));

        // Position 0 is the custom row checked above.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // the configure screen's save writes the picked value for this widget
        model.savePreviewOptions(app);
        // setPackage limits delivery to this app's receivers. Idling afterwards lets the resulting
        // redraw reach the shadow widget view.
        app.sendBroadcast(new Intent(WidgetComponent.WIDGET_CHANGED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        String[] expected = {"flashlight", "wifi", "ringer", "tilt_lock"};
        for (int i = 0; i < expected.length; i++) {
            // Slots are numbered from 1. startsWith allows a state suffix after the switch id in
            // the drawable name.
            assertTrue(slotIcon(id, i + 1) + " in slot " + (i + 1), slotIcon(id, i + 1).startsWith("switch_jb_" + expected[i]));
        }
        screen.pause().stop().destroy();
    }

    // Night mode on: its slot in a row stays on when another switch's change redraws the row.
    @Test
    public void nightModeSlotStaysOnWhenAnotherSwitchRedrawsTheRow() {
        ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
        // The row starts with night_mode, so slot 1 is the one watched.
        SwitchRowModelManager rows = new SwitchRowModelManager(app);
        SwitchRowModel mine = rows.createNew(new String[] {"night_mode", "wifi", "ringer", "tilt_lock"});
        rows.add(mine);
        WidgetModel model = placeRowWidget();
        int id = model.getAppWidgetId();
        // Stores the row choice directly instead of through the rows screen.
        model.savePreviewOption(typeOption(model), mine.id);
        model.savePreviewOptions(app);
        app.sendBroadcast(new Intent(WidgetComponent.WIDGET_CHANGED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(slotIcon(id, 1), slotIcon(id, 1).startsWith("switch_jb_night_mode_on"));

        // A Wi-Fi state change redraws the whole row. Slot 1 must still show night mode on after
        // that.
        app.sendBroadcast(new Intent(Wifi.STATE_CHANGED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(slotIcon(id, 1), slotIcon(id, 1).startsWith("switch_jb_night_mode_on"));
    }

    // A row added on the rows screen after older rows were deleted gets a title no other row has.
    @Test
    public void rowAddedAfterADeleteGetsATitleNoOtherRowHas() {
        SwitchRowModelManager rows = new SwitchRowModelManager(app);
        // Makes three rows, deletes the third one listed and adds a new row. That leaves three
        // stored rows before the screen's Add makes a fourth.
        for (int i = 0; i < 3; i++) rows.add(rows.createNew());
        rows.delete(rows.list().get(2).id);
        rows.add(rows.createNew());
        // This widget only supplies a model and type option for the fragment; its type is not
        // saved as placeRowWidget does.
        int id = shadowOf(widgets).createWidget(Widget4x1.class, dorrarix.hdwidgets.lib.R.layout.widget_old);
        WidgetModel model = ThemesManager.getWidgetModel(app, id, TYPE);
        WidgetOption type = typeOption(model);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setFragment(new SwitchRowFragment(activity, model, type));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.add));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.saveChanges));
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Three stored rows plus the one added from the menu, then all presets.
        assertEquals(4 + SwitchManager.PRESETS.length, list.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            String title = ((SwitchRowModel) list.getAdapter().getItem(i)).customTitle;
            // HashSet.add returns false for a title already seen, which fails the test and names
            // the repeated title.
            assertTrue(title + " twice", titles.add(title));
        }
    }

    /**
     * A kairo 5x1 widget's configure screen: its Switches option opens the rows screen, whose Add
     * opens the row editor. The user takes a switch out (blank), drags another down by its
     * handle and saves; the stored row, picked for the widget, shows those switches in order.
     */
    @Test
    public void rowMadeInTheEditorIsStoredAndShowsOnTheWidget() {
        // Enables the 5x1 size before the widget is created and before its themes are listed.
        new WidgetSize("5x1").enable();
        int id = shadowOf(widgets).createWidget(Widget5x1.class, dorrarix.hdwidgets.lib.R.layout.widget_old);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ConfigureActivity5x1 activity = Robolectric.buildActivity(ConfigureActivity5x1.class, configure).setup().get();
        List<WidgetTheme> themes = ThemesManager.getThemesSorted(new WidgetSize("5x1"));
        // Selects the kairo theme by its index in the sorted theme list, which is also its
        // position in the action bar navigation.
        for (int i = 0; i < themes.size(); i++) if (themes.get(i).getId().equals("kairo")) activity.getSupportActionBar().setSelectedNavigationItem(i);
        ShadowLooper.idleMainLooper();
        OptionPicker strip = ConfigureWidgetTest.find(activity.findViewById(R.id.menu), OptionPicker.class);
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            WidgetOption o = (WidgetOption) strip.getAdapter().getItem(i);
            // Clicks the option whose component is switches and whose id is type, which opens the
            // rows screen.
            if ("switches".equals(o.componentId) && "type".equals(o.id)) strip.performItemClick(null, i, 0);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.add));
        ShadowLooper.idleMainLooper();

        SwitchRowConfigureFragment editor = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof SwitchRowConfigureFragment) editor = (SwitchRowConfigureFragment) f;
        TouchListView switches = (TouchListView) editor.getView().findViewById(android.R.id.list);
        // The editor is expected to show five switch rows.
        assertEquals(5, switches.getChildCount());
        List<String> ids = new ArrayList<>();
        // ids mirrors the editor's order. Each user action below is repeated on this list so it
        // can be compared with the saved row.
        for (int i = 0; i < switches.getCount(); i++) ids.add(((SwitchModel) switches.getItemAtPosition(i)).getId());

        // a tap on the first switch opens the picker, where "blank" takes it out of the row
        switches.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The picker dialog is looked up by the tag "dialog".
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView choices = (ListView) picker.getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < choices.getCount(); i++) {
            if (Blank.ID.equals(((SwitchModel) choices.getItemAtPosition(i)).getId())) choices.performItemClick(null, i, 0);
        }
        ShadowLooper.idleMainLooper();
        // Mirrors taking the first switch out of the row.
        ids.set(0, Blank.ID);

        // the second switch is dragged by its handle at the right edge onto the fourth
        int x = switches.getWidth() - 10;
        // Drags from the vertical middle of child 1 to the middle of child 3, keeping x near the
        // right edge where the handle is.
        WeatherScreens.drag(switches, x, middle(switches.getChildAt(1)), x, middle(switches.getChildAt(3)));
        // Moves item 1 to index 3: [a, b, c, d, e] becomes [a, c, d, e] and then [a, c, d, b, e].
        ids.add(3, ids.remove(1));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.saveChanges));
        ShadowLooper.idleMainLooper();
        SwitchRowModel saved = new SwitchRowModelManager(app).list().get(0);
        // Only the first five ids are compared, since the stored row may hold more than five.
        assertEquals(ids, Arrays.asList(saved.switchIds).subList(0, 5));

        // back on the rows screen the new row comes first; the user picks it and saves the widget
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(saved.id, ((SwitchRowModel) rows.getAdapter().getItem(0)).id);
        // Picks the new row, which the line above confirmed is listed first.
        rows.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // R.id.save saves the widget, unlike saveChanges, which saved the row in the editor.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
        ShadowLooper.idleMainLooper();
        View drawn = shadowOf(widgets).getViewFor(id);
        for (int i = 0; i < 5; i++) {
            TextView title = (TextView) drawn.findViewById(app.getResources().getIdentifier("switchTitle" + (i + 1), "id", app.getPackageName()));
            String shown = title.getText().toString();
            // Each slot's title must be a prefix of its switch's full title. Only slot 1, the
            // blank, may be empty.
            assertTrue(shown, SwitchesFactory.getSwitch(ids.get(i)).getTitle(app).startsWith(shown) && shown.isEmpty() == (i == 0));
        }
    }

    /** A 4x1 row widget placed on the home screen, its type stored as placing it does. */
    private WidgetModel placeRowWidget() {
        // Creates the widget on the shadow host with the Widget4x1 provider and the widget_old
        // layout.
        int id = shadowOf(widgets).createWidget(Widget4x1.class, dorrarix.hdwidgets.lib.R.layout.widget_old);
        WidgetModel model = ThemesManager.getWidgetModel(app, id, TYPE);
        // Stores the widget's unique type for this id, the record that placing a widget leaves.
        WidgetDataStore.saveInstanceUniqueType(app, model);
        return model;
    }

    /** The widget's "type" option of its switches: the row it shows. */
    private static WidgetOption typeOption(WidgetModel model) {
        WidgetOption type = null;
        // If several options match, the last one wins. The result is null when none matches.
        for (WidgetOption o : model.getStyle().getOptions()) if ("type".equals(o.id) && "switches".equals(o.componentId)) type = o;
        return type;
    }

    private static int middle(View row) {
        // Vertical centre of the row in its parent's coordinates, where drag positions are given.
        return (row.getTop() + row.getBottom()) / 2;
    }

    private boolean loaded() {
        // Iterates a copy of the collection ThemesManager returns.
        for (WidgetModel m : new ArrayList<>(ThemesManager.getAllWidgets())) if (m.getUniqueType().equals(TYPE)) return true;
        return false;
    }

    private String slotIcon(int id, int slot) {
        View root = shadowOf(widgets).getViewFor(id);
        // The slot views are found by name at run time, for example switch_icon1 for slot 1.
        ImageView icon = (ImageView) root.findViewById(app.getResources().getIdentifier("switch_icon" + slot, "id", app.getPackageName()));
        Drawable d = icon.getDrawable();
        // Gives "none" when the slot has no drawable. Otherwise it gives the entry name of the
        // resource the drawable came from, such as switch_jb_wifi_on.
        return d == null ? "none" : app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }
}
