/*
 * Robolectric tests that set values on the switch settings screens and then check that the
 * switches use them. Brightness levels and screen-timeout values are ticked on preference
 * fragments shown in MainActivity. The night brightness is set on NightBrightnessDialog. Each
 * choice is then read back through BrightnessPreference, the screen_timeout switch, or
 * NightBrightnessHiddenActivity writing the system brightness. A further test checks that both
 * dialogs show worded buttons with a real size and a seek bar wider than half the screen.
 */
package dorrarix.switches;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.fragments.preferences.BrightnessPrefs;
import dorrarix.hdwidgets.fragments.preferences.ScreenTimeoutPrefs;
import dorrarix.switches.activities.NightBrightnessHiddenActivity;
import dorrarix.switches.activities.preferences.BrightnessPreference;
import dorrarix.switches.dialogs.NightBrightnessDialog;
import dorrarix.switches.dialogs.TimeoutDialog;

/**
 * The switch settings screens store what the user picks, and the switches then use it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests read and write Settings.System through this resolver.
        cr = app.getContentResolver();
    }

    @Test
    public void brightnessLevelsPickedAreTheLevelsTheSwitchSteps() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().setFragment(new BrightnessPrefs());
        ShadowLooper.idleMainLooper();
        // rows: Auto, 1, 10, 20, 30, ...; untick Auto, tick 30
        clickRow(c.get(), 0);
        clickRow(c.get(), 4);
        // onPause runs before the stored levels are read below.
        c.pause();

        // 30 is now among the levels and Auto is gone. The levels come back ordered from highest
        // to lowest.
        assertArrayEquals(new String[] {"100", "80", "50", "30", "20", "10", "1"},
                BrightnessPreference.getValuesFromPref(app));
    }

    @Test
    public void screenTimeoutValuesPickedAreTheValuesTheSwitchSteps() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().setFragment(new ScreenTimeoutPrefs());
        ShadowLooper.idleMainLooper();
        // rows: 15 s, 30 s, 1, 2, 5 ... min; tick 2 min
        clickRow(c.get(), 3);
        c.pause();

        // Starting at 60000 ms, one minute, a toggle is expected to step to the 2-minute value
        // just ticked, which is 120000 ms.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        SwitchesFactory.getSwitch("screen_timeout").toggle(app);
        assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void nightBrightnessPickedIsWhatNightModeApplies() {
        ActivityController<NightBrightnessDialog> c = Robolectric.buildActivity(NightBrightnessDialog.class).setup();
        Activity dialog = c.get();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as when a drag ends.
        bar.setProgress(25);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result tells the caller that preferences need updating.
        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("needPreferencesUpdate", false));

        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Manual mode with a brightness of 200 gives a value that must change if the saved night
        // level is applied.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Robolectric.buildActivity(NightBrightnessHiddenActivity.class, new Intent(app, NightBrightnessHiddenActivity.class)).create();
        // The saved 25 is a percentage of the 0 to 255 range: 25 × 255 / 100 = 6375 / 100 = 63 in
        // integer arithmetic.
        assertEquals(25 * 255 / 100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void nightBrightnessAndTimeoutDialogsShowWordedButtonsAndALongBar() {
        Activity night = Robolectric.buildActivity(NightBrightnessDialog.class).setup().get();
        assertButton(night, R.id.ok, R.string.ok);
        assertButton(night, R.id.cancel, R.string.cancel);
        // the dialog theme's minimum width reaches the window, so the bar is long enough to drag
        SeekBar bar = (SeekBar) night.findViewById(R.id.seekBar);
        assertTrue(bar.getWidth() + " px", bar.getWidth() > app.getResources().getDisplayMetrics().widthPixels / 2);

        Activity timeout = Robolectric.buildActivity(TimeoutDialog.class).setup().get();
        assertButton(timeout, R.id.setTimeoutButton, R.string.ok);
        assertButton(timeout, R.id.cancelTimeoutButton, R.string.cancel);
    }

    private static void assertButton(Activity dialog, int id, int word) {
        // The button is checked after setup, so its size reflects a real layout pass.
        Button b = (Button) dialog.findViewById(id);
        assertEquals(dialog.getString(word), b.getText().toString());
        // Requires the button to be shown and laid out with a nonzero width and height, not only
        // to exist.
        assertTrue(b.isShown() && b.getWidth() > 0 && b.getHeight() > 0);
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Makes the ListView create its child views so getChildAt can find them.
        shadowOf(list).populateItems();
        // The list has not scrolled, so child index equals list position.
        list.getChildAt(position).performClick();
    }
}
