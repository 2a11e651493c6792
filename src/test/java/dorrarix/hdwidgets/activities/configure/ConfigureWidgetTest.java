/*
 * Drives each per-size configure screen under Robolectric the way a user would. A widget id is
 * bound to the Widget<size> provider, which is found by reflection, and ConfigureActivity<size> is
 * started with that id. The test then works the action bar, the preview's strips, the option
 * editors and the save item. Afterwards it checks what WidgetDataStore and ThemesManager hold for
 * the id, and what the shadow AppWidgetManager was given to draw. A shadow of AppWidgetHost
 * records deleted ids in a static list. setUp clears that list and waits until every theme has
 * loaded its widgets before any test acts.
 */
package dorrarix.hdwidgets.activities.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.widget.PreviewView;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValuePicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValueSlider;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.ui.HorizontialListView;
import dorrarix.ui.colorpicker.ColorPickerView;

/**
 * A user adds a widget of each size from the launcher's picker. The host binds
 * Widget<W>x<H>, opens ConfigureActivity<W>x<H>; the user picks a theme and a style, changes an
 * option and saves (or cancels); the provider then draws the widget from the style's layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ConfigureWidgetTest.RecordingAppWidgetHost.class)
public class ConfigureWidgetTest {

    /**
     * Each entry must be the suffix of both a Widget<size> provider class and a
     * ConfigureActivity<size> class, because bindWidget and openConfigure build class names from
     * it; a missing class becomes an AssertionError, recorded as that size's failure.
     */
    static final String[] SIZES = {"0x0", "0x1", "1x1", "1x2", "1x4", "2x1", "2x2", "3x5", "4x1", "4x2",
            "4x3", "4x4", "4x7", "5x1", "5x2", "5x3", "5x5", "6x1", "6x2", "8x1", "8x2"};

    /** The host's side of AppWidgetHost: records the ids the app gives back. */
    @Implements(AppWidgetHost.class)
    public static class RecordingAppWidgetHost extends ShadowAppWidgetHost {
        /**
         * Static so tests can read it without holding the host or its shadow; setUp empties it, so
         * a test only sees ids deleted during its own run.
         */
        static final List<Integer> deleted = new ArrayList<Integer>();

        /**
         * Replaces AppWidgetHost.deleteAppWidgetId while this shadow is configured: the call only
         * appends the id, so the list keeps duplicates and the order of the calls.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    private Context context;
    /**
     * The shadow of the application's AppWidgetManager: createWidget hands out ids and getViewFor
     * returns what the provider last pushed for an id.
     */
    private ShadowAppWidgetManager widgetManager;

    @Before
    public void setUp() throws Exception {
        RecordingAppWidgetHost.deleted.clear();
        context = RuntimeEnvironment.getApplication();
        widgetManager = shadowOf(AppWidgetManager.getInstance(context));
        // the app loads its themes' widgets in the background at start; the user comes later
        long end = System.currentTimeMillis() + 8000;
        while (!allThemesLoaded() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the final check; setUp then fails outright if
        // some theme has still not loaded.
        ShadowLooper.idleMainLooper();
        assertTrue(allThemesLoaded());
    }

    /**
     * Returns true as soon as no theme reports unloaded widgets, so an empty theme list also
     * counts as loaded.
     */
    public static boolean allThemesLoaded() {
        for (WidgetTheme theme : ThemesManager.getThemes())
            if (!theme.areWidgetsLoaded())
                return false;
        return true;
    }

    /**
     * Enabling every size first keeps each screen off the disabled-size path that
     * disabledSizeWarnsAndFinishes covers.
     */
    @Test
    public void placeConfigureAndDrawEverySize() {
        // the user turns every size on in the widget sizes settings (a phone starts with fewer)
        for (String size : SIZES)
            new WidgetSize(size).enable();
        StringBuilder failures = new StringBuilder();
        for (String size : SIZES) {
            try {
                // Catching Throwable also catches AssertionError, so one failing size does not
                // stop the rest; all failures appear together in the final assertion's message.
                placeAndConfigure(size);
            } catch (Throwable e) {
                failures.append(size).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    private void placeAndConfigure(String size) {
        int id = bindWidget(size);
        ActivityController<? extends ConfigureActivity> controller = openConfigure(size, id);
        ConfigureActivity activity = controller.get();
        WidgetSize widgetSize = new WidgetSize(size);
        String where = "size " + size;

        // pick a theme: the last theme that has widgets of this size
        List<WidgetTheme> themes = ThemesManager.getThemesSorted(widgetSize);
        assertTrue(where + ": no theme has this size", themes.size() > 0);
        // The same last index picks both the theme and the action bar's list item, so this relies
        // on the list showing themes in getThemesSorted's order.
        WidgetTheme theme = themes.get(themes.size() - 1);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(where, ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        bar.setSelectedNavigationItem(themes.size() - 1);
        // Each UI action is followed by an idle so the work it posts runs before the next check.
        ShadowLooper.idleMainLooper();

        // pick a style: the last entry of the quick pick strip
        PreviewView preview = find(activity.getWindow().getDecorView(), PreviewView.class);
        assertNotNull(where, preview);
        HorizontialListView quickPick = (HorizontialListView) preview.findViewById(R.id.thumbMenu);
        int styleCount = quickPick.getAdapter().getCount();
        // The quick pick strip must hold exactly one entry per enabled style of the chosen theme
        // at this size.
        assertEquals(where, theme.getEnabledWidgets(widgetSize).size(), styleCount);
        quickPick.performItemClick(null, styleCount - 1, 0);
        ShadowLooper.idleMainLooper();
        WidgetModel chosen = preview.getCurrentWidgetModel();
        // Themes are compared by unique id, not by object identity.
        assertEquals(where, theme.getUniqueId(), chosen.getStyle().getTheme().getUniqueId());
        assertEquals(where, widgetSize, chosen.getSize());

        // change an option: the first one with a choice of values
        OptionPicker picker = find(preview.findViewById(R.id.menu), OptionPicker.class);
        assertNotNull(where, picker);
        int optionIndex = choosableOption(picker);
        // choosableOption starts at 1 and returns -1 when nothing fits, so a positive index means
        // a usable option was found.
        assertTrue(where + ": no option to change", optionIndex > 0);
        WidgetOption option = (WidgetOption) picker.getAdapter().getItem(optionIndex);
        picker.performItemClick(null, optionIndex, 0);
        ShadowLooper.idleMainLooper();
        OptionValuePicker values = find(preview.findViewById(R.id.options), OptionValuePicker.class);
        assertNotNull(where + " option " + option.id, values);
        WidgetComponent component = values.getComponent();
        // next is 1 when the current index is 0, and 0 otherwise: current 3 gives 0, current 0
        // gives 1. choosableOption guarantees at least two values, so index 1 exists.
        int current = component.getOptionIndex(activity, chosen, option);
        int next = current == 0 ? 1 : 0;
        String newValue = option.values[next];
        values.performItemClick(null, next, 0);
        ShadowLooper.idleMainLooper();

        // save
        assertTrue(where, shadowOf(activity).clickMenuItem(R.id.save));
        ShadowLooper.idleMainLooper();
        assertTrue(where, activity.isFinishing());
        assertEquals(where, Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(where, id, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Destroying a saved screen must not hand the widget id back to the host.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(where, RecordingAppWidgetHost.deleted.isEmpty());

        // the stored widget: its style and the changed option
        assertEquals(where, chosen.getUniqueType(), WidgetDataStore.getInstanceUniqueType(context, id));
        WidgetModel stored = ThemesManager.getWidgetModel(context, id);
        assertNotNull(where, stored);
        // The option is read back through the component of the stored model's style, the same path
        // ConfigureActivity's save wrote it by.
        WidgetComponent storedComponent = stored.getStyle().getComponent(option);
        assertEquals(where + " option " + option.id, newValue,
                WidgetDataStore.getOption(context, storedComponent, stored, option));

        // the widget was drawn with the style's layout; the host gave no height, so a
        // lock screen widget (width 0) gets the collapsed one
        View drawn = widgetManager.getViewFor(id);
        // A width of 0 selects the collapsed layout, as the preceding comment explains; any other
        // width uses the style's normal layout.
        int layout = widgetSize.getWidth() == 0 ? stored.getStyle().getCollapsedLayoutResource(context)
                : stored.getStyle().getLayoutResource(context);
        Set<Integer> expected = ids(LayoutInflater.from(context).inflate(layout, null), new HashSet<Integer>());
        // Requiring a non-empty id set stops an empty layout from matching an empty drawn view.
        assertTrue(where, expected.size() > 0);
        assertEquals(where, expected, ids(drawn, new HashSet<Integer>()));
    }

    /**
     * Backing out must return RESULT_CANCELED with the id, make the host delete exactly that id
     * once on destroy, and leave no stored type for it.
     */
    @Test
    public void cancelLeavesNoWidget() {
        int id = bindWidget("4x2");
        ActivityController<? extends ConfigureActivity> controller = openConfigure("4x2", id);
        ConfigureActivity activity = controller.get();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(id), RecordingAppWidgetHost.deleted);
        assertNull(WidgetDataStore.getInstanceUniqueType(context, id));
        // a theme pack installed later no longer reaches the closed screen
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ThemesManager.ALL_THEMES_LOADED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void disabledSizeWarnsAndFinishes() {
        // The disabled state is set before the screen opens, so the screen finds it on start.
        new WidgetSize(4, 2).disable();
        int id = bindWidget("4x2");
        ActivityController<? extends ConfigureActivity> controller = openConfigure("4x2", id);
        ConfigureActivity activity = controller.get();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.widget_disabled_warning),
                shadowOf(warning).getMessage().toString());
        // Confirming the warning finishes the screen as cancelled, and the id is then deleted once
        // on destroy.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(id), RecordingAppWidgetHost.deleted);
    }

    /** A 6x2 background gets white; then the user opens its opacity and taps the slider. */
    @Test
    public void backgroundColourAndOpacityAreStoredAndDrawn() {
        Session s = new Session("6x2", "kitkat");
        OptionValuePicker colours = (OptionValuePicker) s.open("bg", "color");
        WidgetOption color = colours.getOption();
        View swatch = colours.getChildAt(0).findViewById(R.id.colorBox);
        // The swatch must already be laid out at a real size, not just inflated.
        assertTrue(swatch.getWidth() > 0 && swatch.getHeight() > 0);
        // The list position of "#FFFFFFFF" among the option's values is the item clicked.
        colours.performItemClick(null, Arrays.asList(color.values).indexOf("#FFFFFFFF"), 0);
        ShadowLooper.idleMainLooper();
        OptionValueSlider slider = (OptionValueSlider) s.open("bg", "alpha");
        SeekBar bar = (SeekBar) slider.findViewById(R.id.seekBar);
        // A maximum of 255 makes the slider's progress the alpha value itself.
        assertEquals(255, bar.getMax());
        assertTrue(bar.getWidth() > slider.getWidth() / 2);
        // A tap a third of the way along gives a progress strictly between 0 and 255, which the
        // next assertion requires; the earlier width check keeps the tap on the bar.
        tap(bar, bar.getWidth() / 3);
        int alpha = bar.getProgress();
        assertTrue(alpha > 0 && alpha < 255);

        s.save();
        assertEquals("#FFFFFFFF", s.stored(color));
        // The opacity is stored as a decimal string of the progress, for example "85".
        assertEquals("" + alpha, s.stored(slider.getOption()));
        // White at the chosen alpha, compared per channel within assertDrawn's tolerance.
        assertDrawn(Color.argb(alpha, 255, 255, 255), s.drawnCorner());
    }

    /** A colour option opens the colour picker; a colour picked in its picker and manual panels is applied. */
    @Test
    public void colourPickerAppliesPickedColour() {
        Session s = new Session("6x2", "kitkat");
        OptionValuePicker colours = (OptionValuePicker) s.open("bg", "color");
        WidgetOption color = colours.getOption();

        // the picker panel: touch the colour square, apply
        Dialog dialog = openColourPicker(colours);
        ColorPickerView square = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        // A quarter of the width into the colour square picks some colour; the exact value is then
        // read back from the square.
        tap(square, square.getWidth() / 4);
        Button apply = (Button) dialog.findViewById(R.id.apply);
        assertEquals(s.activity.getString(R.string.ok), apply.getText().toString());
        apply.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // %X on an int formats it as unsigned uppercase hex, so the opaque colour 0xFF336699
        // becomes "#FF336699".
        assertEquals(String.format("#%X", square.getColor()), s.chosen.getPreviewOptionValue(color));

        // the manual panel: type a hex colour, apply
        dialog = openColourPicker(colours);
        // performClick returns true only when the tab has a click listener.
        assertTrue(dialog.findViewById(R.id.manualTab).performClick());
        ShadowLooper.idleMainLooper();
        EditText hex = (EditText) dialog.findViewById(R.id.hex_edit);
        hex.requestFocus();
        hex.setText("FF8800");
        apply = (Button) dialog.findViewById(R.id.apply);
        assertEquals(s.activity.getString(R.string.ok), apply.getText().toString());
        apply.performClick();
        ShadowLooper.idleMainLooper();

        s.save();
        // Six typed hex digits are stored as an opaque eight-digit colour.
        assertEquals("#FFFF8800", s.stored(color));
        // The stored colour is opaque, yet the drawn corner is expected at alpha 128 with the
        // typed red, green and blue.
        assertDrawn(Color.argb(128, 0xFF, 0x88, 0x00), s.drawnCorner());
    }

    /**
     * Asserts that the last value of the colour option is "colorPicker", clicks it, and returns
     * the newest dialog, which must be showing; each call opens a fresh dialog.
     */
    private static Dialog openColourPicker(OptionValuePicker colours) {
        String[] values = colours.getOption().values;
        assertEquals("colorPicker", values[values.length - 1]);
        colours.performItemClick(null, values.length - 1, 0);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The same colour, give or take the rounding of a translucent pixel. */
    private static void assertDrawn(int expected, int drawn) {
        // Compares the four 8-bit channels at shifts 0, 8, 16 and 24. The unsigned shift keeps the
        // alpha byte positive. For example, 0x80FF8800 drawn as 0x81FE8801 passes, while a channel
        // off by 3 fails.
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(String.format("%08X drawn as %08X", expected, drawn),
                    Math.abs((expected >>> shift & 0xFF) - (drawn >>> shift & 0xFF)) <= 2);
    }

    /** A finger down and up at x on the middle line of a view. */
    private static void tap(View view, float x) {
        // Both events share one down time, and the up comes 50 ms after the down at the same
        // point; the looper is idled so the view's reaction runs.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A widget placed and its configure screen open on a theme's first style. */
    private class Session {
        final int id;
        final ActivityController<? extends ConfigureActivity> controller;
        final ConfigureActivity activity;
        final PreviewView preview;
        final WidgetModel chosen;

        Session(String size, String themeId) {
            new WidgetSize(size).enable();
            id = bindWidget(size);
            controller = openConfigure(size, id);
            activity = controller.get();
            List<WidgetTheme> themes = ThemesManager.getThemesSorted(new WidgetSize(size));
            // Selects the list item whose theme id matches; if none matches, nothing is selected
            // and the theme assertion below fails.
            for (int i = 0; i < themes.size(); i++)
                if (themes.get(i).getId().equals(themeId))
                    activity.getSupportActionBar().setSelectedNavigationItem(i);
            ShadowLooper.idleMainLooper();
            preview = find(activity.getWindow().getDecorView(), PreviewView.class);
            chosen = preview.getCurrentWidgetModel();
            assertEquals(themeId, chosen.getStyle().getTheme().getId());
        }

        /** Taps an option in the option strip; returns its editor. */
        View open(String componentId, String optionId) {
            OptionPicker picker = find(preview.findViewById(R.id.menu), OptionPicker.class);
            for (int i = 0; i < picker.getAdapter().getCount(); i++) {
                WidgetOption o = (WidgetOption) picker.getAdapter().getItem(i);
                if (componentId.equals(o.componentId) && optionId.equals(o.id)) {
                    picker.performItemClick(null, i, 0);
                    ShadowLooper.idleMainLooper();
                    return ((ViewGroup) preview.findViewById(R.id.options)).getChildAt(0);
                }
            }
            throw new AssertionError("no option " + componentId + "/" + optionId);
        }

        /**
         * Saves and then destroys the screen, so everything the lifecycle runs has finished before
         * stored values or drawn views are read.
         */
        void save() {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }

        /**
         * Reloads the model for this id from ThemesManager, so the value comes from storage rather
         * than from the preview.
         */
        String stored(WidgetOption option) {
            WidgetModel stored = ThemesManager.getWidgetModel(context, id);
            return WidgetDataStore.getOption(context, stored.getStyle().getComponent(option), stored, option);
        }

        /** The colour a corner of the drawn widget shows (the background alone). */
        int drawnCorner() {
            View drawn = widgetManager.getViewFor(id);
            drawn.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            drawn.layout(0, 0, 600, 200);
            Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
            drawn.draw(new Canvas(bitmap));
            return bitmap.getPixel(2, 2);
        }
    }

    /**
     * Binds a new id to Widget<size>, with R.layout.widget_old as the placeholder layout, and
     * returns that id.
     */
    private int bindWidget(String size) {
        try {
            Class<? extends AppWidgetProvider> provider = Class.forName("dorrarix.hdwidgets.widgets.Widget" + size)
                    .asSubclass(AppWidgetProvider.class);
            return widgetManager.createWidget(provider, R.layout.widget_old);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the screen with ACTION_APPWIDGET_CONFIGURE and the id; setup runs create, start,
     * resume and visible before the looper is idled.
     */
    private ActivityController<? extends ConfigureActivity> openConfigure(String size, int id) {
        try {
            Class<? extends ConfigureActivity> klass = Class.forName(
                    "dorrarix.hdwidgets.activities.configure.ConfigureActivity" + size).asSubclass(ConfigureActivity.class);
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            ActivityController<? extends ConfigureActivity> controller = Robolectric.buildActivity(klass, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Position of the first option (after "random") the user can pick among several values. */
    private static int choosableOption(OptionPicker picker) {
        for (int i = 1; i < picker.getAdapter().getCount(); i++) {
            WidgetOption o = (WidgetOption) picker.getAdapter().getItem(i);
            if (o.selectable && o.values != null && o.values.length > 1 && !"alpha".equals(o.id))
                return i;
        }
        return -1;
    }

    /**
     * Depth-first search that returns the first match, starting with the root itself, or null. It
     * never descends into an AdapterView, whose children are adapter item views.
     */
    public static <T> T find(View view, Class<T> klass) {
        if (klass.isInstance(view))
            return klass.cast(view);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), klass);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Collects every assigned id into out, and applies the same AdapterView rule as find, so both
     * trees being compared are walked alike; ids that repeat count once.
     */
    private static Set<Integer> ids(View view, Set<Integer> out) {
        if (view.getId() != View.NO_ID)
            out.add(view.getId());
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                ids(group.getChildAt(i), out);
        }
        return out;
    }
}
