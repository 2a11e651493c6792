/*
 * Robolectric tests for single switches on a placed 1x1 widget. placeSwitchWidget creates the
 * widget, stores its type and switch id, starts WidgetUpdaterService and broadcasts WIDGET_CHANGED
 * so the widget is drawn. tap clicks the switch view, after which the test checks the shadowed
 * platform state and compares the drawn icon's source resource id with drawables looked up by
 * name. Robolectric records the activities a tap starts without running them, so tests take the
 * intent from getNextStartedActivity and build that activity themselves. State change broadcasts
 * are sent by hand to make the widget redraw.
 */
package dorrarix.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.TimePicker;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.receivers.AppDeviceAdminReceiver;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.widgets.Widget1x1;
import dorrarix.switches.activities.BrightnessHiddenActivity;
import dorrarix.switches.activities.ScreenLockHiddenActivity;
import dorrarix.switches.dialogs.TimeoutDialog;
import dorrarix.ui.DialogActivity;

/**
 * Switches toggled from a placed widget: the tap's PendingIntent reaches SwitchUserActionReceiver,
 * the platform state (Robolectric's shadows) changes, and the widget redraws its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        // Waits up to about 30 seconds, 300 tries 100 ms apart, for the basic switch widget type
        // to be listed. It does not fail if the type never appears.
        for (int i = 0; i < 300 && model("1x1/dorrarix.hdwidgets/basic/switch") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void wifiTapTurnsWifiOnAndIconFollows() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        int id = placeSwitchWidget("wifi");
        // The icon is recorded before the tap so the off state can be checked after the redraw.
        int offIcon = iconRes(id);

        tap(id);
        assertTrue(wifi.isWifiEnabled());

        // the platform connects and reports it
        connectWifi();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(res("switch_jb_wifi_off"), offIcon);
        assertEquals(res("switch_jb_wifi_on"), iconRes(id));
    }

    // Wi-Fi switched on but not yet joined to a network shows the "on" icon.
    @Test
    public void wifiOnButNotConnectedShowsTheOnIcon() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        int id = placeSwitchWidget("wifi");
        // The widget is placed after Wi-Fi is enabled, so its first draw already shows the on
        // icon.
        assertEquals(res("switch_jb_wifi_on"), iconRes(id));
    }

    // The screen lock asks for admin rights for the app's admin receiver, and locks once it has them.
    @Test
    public void screenLockAsksForTheAppsAdminReceiverAndLocksOnceGranted() {
        ComponentName receiver = new ComponentName(app, AppDeviceAdminReceiver.class);
        // The first start has no active admin, so it is expected to ask for one instead of
        // locking.
        Robolectric.buildActivity(ScreenLockHiddenActivity.class).setup();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(receiver, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        // A second start after the admin is set is expected to lock the keyguard.
        Robolectric.buildActivity(ScreenLockHiddenActivity.class).setup();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void bluetoothTapTurnsBluetoothOnAndIconFollows() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        int id = placeSwitchWidget("bluetooth");
        assertEquals(res("switch_jb_bluetooth_off"), iconRes(id));

        tap(id);
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());

        // The tap changes the adapter state, but the icon changes only after this broadcast
        // triggers a redraw.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(res("switch_jb_bluetooth_on"), iconRes(id));
    }

    @Test
    public void ringerTapGoesToVibrateAndIconFollows() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        int id = placeSwitchWidget("ringer");
        assertEquals(res("switch_jb_ringer"), iconRes(id));

        tap(id);
        // From normal, one tap goes to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(res("switch_jb_vibrate"), iconRes(id));
    }

    @Test
    public void brightnessTapStepsToTheNextLevelAndValueFollows() {
        ContentResolver cr = app.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        int id = placeSwitchWidget("brightness");
        // 100 out of 255 is shown as 39, matching 100 × 100 / 255 = 39 in integer arithmetic.
        assertEquals("39", valueText(id));

        tap(id);
        // with access to system settings the tap opens the hidden activity that does the step
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightnessHiddenActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is used so the activity gets the same extras the tap sent.
        Robolectric.buildActivity(BrightnessHiddenActivity.class, started).create();
        ShadowLooper.idleMainLooper();

        // default levels 100,80,50,20,10,Auto: from 100 (39%) the next one down is 20%
        assertEquals(51, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("20", valueText(id));
    }

    @Test
    public void brightnessTapWithoutSettingsAccessAsksForIt() {
        // Write-settings access is denied before the widget is placed and tapped.
        denyWriteSettings();
        ContentResolver cr = app.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        int id = placeSwitchWidget("brightness");

        tap(id);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Instead of changing brightness, the tap opens DialogActivity wrapping the system screen
        // for granting write access.
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // No second activity was started, and the brightness below is still the 100 set earlier.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    /** On a phone without the screen that grants settings access, OK closes the asking dialog. */
    @Test
    public void settingsAccessScreenMissingClosesTheAskingDialog() {
        denyWriteSettings();
        tap(placeSwitchWidget("brightness"));
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Robolectric now throws when starting an activity nothing resolves, as on a phone that
        // lacks the write-settings screen.
        shadowOf(app).checkActivities(true);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // Pressing OK tries to open that missing screen. The dialog must finish with
        // RESULT_CANCELED instead of failing.
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void doNotDisturbTapAsksForADurationSilencesAndEndsByAlarm() {
        // Notification policy access is granted so the switch may change the ringer mode.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        int id = placeSwitchWidget("timeout");
        assertEquals(res("switch_jb_timeout_off"), iconRes(id));

        tap(id);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeoutDialog.class.getName(), started.getComponent().getClassName());
        TimeoutDialog dialog = Robolectric.buildActivity(TimeoutDialog.class, started).setup().get();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timeout_timepicker);
        picker.setCurrentHour(0);
        // 0 hours 30 minutes.
        picker.setCurrentMinute(30);
        dialog.findViewById(R.id.setTimeoutButton).performClick();
        assertTrue(dialog.isFinishing());
        // Fires any alarm already due after the dialog closes, so the silence can start.
        fireDueAlarms();

        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(res("switch_jb_timeout_on"), iconRes(id));
        // minutes left are rounded up, so it reads 0:30 or 0:31 depending on the time passed
        assertTrue(valueText(id), valueText(id).matches("0:3[01]"));

        // half an hour later the TIMEOUT_OFF alarm gives the ringer back
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        fireDueAlarms();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void flashlightTapTurnsTheTorchOnAndIconFollows() throws Exception {
        // The switch is given a flash feature and camera "0" to find a torch on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        int id = placeSwitchWidget("flashlight");
        assertEquals(res("switch_jb_flashlight_off"), iconRes(id));

        tap(id);
        // Idles the main looper over 200 ms of clock time, so work delayed by up to that long runs
        // before the checks.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(res("switch_jb_flashlight_on"), iconRes(id));
    }

    // ---- helpers: the widget host and the platform ----

    private static WidgetModel model(String uniqueType) {
        // Walks a copy of the widget list and returns the first model with the given unique type,
        // or null.
        for (WidgetModel m : new ArrayList<>(ThemesManager.getAllWidgets())) {
            if (m.getUniqueType().equals(uniqueType)) return m;
        }
        return null;
    }

    /** Places a 1x1 switch widget showing switchId, as the configure screen saves it. */
    private int placeSwitchWidget(String switchId) {
        // The widget is created on the shadow host with the Widget1x1 provider and the widget_old
        // layout.
        int id = shadowOf(widgets).createWidget(Widget1x1.class, dorrarix.hdwidgets.lib.R.layout.widget_old);
        WidgetModel model = ThemesManager.getWidgetModel(app, id, "1x1/dorrarix.hdwidgets/basic/switch");
        WidgetDataStore.saveInstanceUniqueType(app, model);
        for (WidgetOption option : model.getStyle().getOptions()) {
            // The switch id is stored as the value of the style's "type" option.
            if ("type".equals(option.id)) WidgetDataStore.saveOption(app, model, option, switchId);
        }
        startUpdaterService();
        app.sendBroadcast(new Intent(WidgetComponent.WIDGET_CHANGED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        return id;
    }

    /**
     * Runs the updater service the widgets start. Like the platform, a manifest receiver the
     * service disables no longer gets broadcasts (Robolectric keeps delivering to it).
     */
    private void startUpdaterService() {
        List<BroadcastReceiver> before = new ArrayList<>();
        // Only receivers registered before the service starts are candidates for removal; the ones
        // the service registers itself stay.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) before.add(w.getBroadcastReceiver());
        Robolectric.buildService(WidgetUpdaterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        PackageManager pm = app.getPackageManager();
        for (BroadcastReceiver r : before) {
            // A receiver is removed only when its class's component is set to disabled.
            if (pm.getComponentEnabledSetting(new ComponentName(app, r.getClass()))
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                app.unregisterReceiver(r);
            }
        }
    }

    private View widgetView(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    /** The user taps the switch: its click PendingIntent is sent. */
    private void tap(int id) {
        // switch1 is the view that carries the click.
        View v = widgetView(id).findViewById(dorrarix.hdwidgets.lib.R.id.switch1);
        // performClick returns true only if a click listener ran, so a widget whose switch has no
        // click handler fails here.
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    private int iconRes(int id) {
        ImageView icon = (ImageView) widgetView(id).findViewById(dorrarix.hdwidgets.lib.R.id.switch_icon);
        Drawable d = icon.getDrawable();
        // Fails the test when the icon has no drawable.
        assertNotNull(d);
        // The resource id the drawable was loaded from, for comparison with res().
        return shadowOf(d).getCreatedFromResId();
    }

    private int res(String drawable) {
        // Returns 0 if no drawable has that name, which then fails the comparison.
        return app.getResources().getIdentifier(drawable, "drawable", app.getPackageName());
    }

    private String valueText(int id) {
        return ((TextView) widgetView(id).findViewById(dorrarix.hdwidgets.lib.R.id.switchValue)).getText().toString();
    }

    /** The user has not let the app change system settings. */
    private void denyWriteSettings() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for OPSTR_WRITE_SETTINGS on this app's uid and package is how the platform
        // records a refusal of this permission.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** Fires the alarms whose time has come, as AlarmManager would. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates a copy because firing an alarm runs app code that may schedule or cancel
        // alarms. Due means the trigger time is at or before SystemClock.elapsedRealtime, which
        // ShadowSystemClock.advanceBy moves forward.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime()) alarms.fireAlarm(alarm);
        }
        // Lets work posted by the fired alarms finish before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private void connectWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo. It is added as a network and also set as the active one.
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        android.net.Network net = org.robolectric.shadows.ShadowNetwork.newInstance(7);
        shadowOf(cm).addNetwork(net, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
