/*
 * Exercises the app's background pieces under Robolectric. The widget updater service's run-time
 * receivers are found among the shadow application's registered receivers. Boot is checked through
 * the broadcasts sent and the alarms scheduled. Package added, replaced and removed broadcasts are
 * delivered by instantiating each matching manifest receiver, and the reloads they announce are
 * caught with LocalBroadcastManager listeners. The before list is filled only in the service test,
 * so isRegistered excludes nothing in the other tests.
 */
package dorrarix.hdwidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.hdwidgets.receivers.WeatherUpdateReceiver;
import dorrarix.hdwidgets.widgets.CoreWidget;
import dorrarix.hdwidgets.widgets.Widget4x2;
import dorrarix.weather.WeatherManager;

/**
 * The updater service's life, the boot receiver and the package install receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shorthand for receivers registered by WidgetUpdaterService itself or by classes nested in
     * it.
     */
    private boolean isRegistered(String action) {
        return isRegistered(action, WidgetUpdaterService.class);
    }

    /** Receivers registered before the service starts (Robolectric lists the manifest's here too). */
    private final List<BroadcastReceiver> before = new ArrayList<BroadcastReceiver>();

    /** Whether a receiver of (or inside) the given class has been registered at run time for the action. */
    private boolean isRegistered(String action, Class<?> owner) {
        // A wrapper matches when its filter has the action, its receiver is not in the snapshot,
        // and its class is owner, a subclass of it, or named owner$..., which covers inner and
        // anonymous classes declared in owner.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            Class<?> c = w.getBroadcastReceiver().getClass();
            if (w.getIntentFilter().hasAction(action) && !before.contains(w.getBroadcastReceiver())
                    && (owner.isAssignableFrom(c) || c.getName().startsWith(owner.getName() + "$"))) {
                return true;
            }
        }
        return false;
    }

    /** Hands the broadcast to each receiver the manifest declares for it, as the system does. */
    private void deliver(Intent intent) throws Exception {
        // Resolves the intent against the receivers the manifest declares; an empty list fails the
        // test instead of passing with nothing delivered.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse("a receiver is declared for " + intent.getAction(), receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            // Each receiver is a new instance made by reflection from its class name, so it needs
            // a public no-argument constructor, and onReceive runs on the test thread.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        }
        // Runs work the receivers posted to the main looper, which is where local broadcasts reach
        // the listeners.
        ShadowLooper.idleMainLooper();
    }

    private void deleteWidget(int appWidgetId) {
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        deleted.setComponent(new ComponentName(app, Widget4x2.class));
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The provider's onReceive is called directly with the deletion broadcast, and the looper
        // is idled afterwards so work it posted runs before the checks.
        new Widget4x2().onReceive(app, deleted);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serviceListensWhileRunningAndStopsWhenLastWidgetIsRemoved() {
        // Snapshot taken before the service is built, so isRegistered counts only receivers
        // registered from here on.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            before.add(w.getBroadcastReceiver());
        }
        ServiceController<WidgetUpdaterService> service =
                Robolectric.buildService(WidgetUpdaterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(WidgetUpdaterService.isUpdaterServiceStarted(app));
        assertTrue(isRegistered(Intent.ACTION_TIME_TICK));
        assertTrue(isRegistered(Intent.ACTION_SCREEN_ON));
        assertTrue(isRegistered(Intent.ACTION_SCREEN_OFF));
        // API 26+: the providers and the weather receiver are registered while the service runs
        assertTrue(isRegistered(TimeManager.UPDATE_TIME, CoreWidget.class));
        assertTrue(isRegistered(WeatherManager.ATTEMPT_WEATHER_UPDATE, WeatherUpdateReceiver.class));

        // No widget with id 7 was created; after this deletion the service is expected to have
        // asked to stop.
        deleteWidget(7);

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("service asked to stop", stopped);
        assertEquals(WidgetUpdaterService.class.getName(), stopped.getComponent().getClassName());
        // destroy runs onDestroy, after which the started flag and the service's receivers are
        // checked as gone.
        service.destroy();
        assertFalse(WidgetUpdaterService.isUpdaterServiceStarted(app));
        assertFalse(isRegistered(Intent.ACTION_TIME_TICK));
        assertFalse(isRegistered(TimeManager.UPDATE_TIME, CoreWidget.class));

        // the widget's removal is announced 2 s later; a stopped service must not wake on it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(isRegistered(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void bootUpdatesClocksAtOnce() {
        // The broadcast reaches the manifest receivers that match it, and idling the main looper
        // runs what they post.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Either of two signs counts: an UPDATE_TIME broadcast sent directly, or below, an
            // UPDATE_TIME alarm whose trigger time is already due.
            announced |= TimeManager.UPDATE_TIME.equals(sent.getAction());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The alarm's PendingIntent is read back through its shadow to get the intent it would
            // fire.
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            announced |= TimeManager.UPDATE_TIME.equals(action) && alarm.getTriggerAtMs() <= System.currentTimeMillis();
        }
        assertTrue("clock update sent at boot, not a minute later", announced);
    }

    @Test
    public void iconPackInstallReloadsPacksAndOtherPackagesAreIgnored() throws Exception {
        final List<String> heard = new ArrayList<String>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter(ThemesManager.THEMES_UPDATED);
        filter.addAction(WeatherIconPacksManager.WEATHER_ICON_PACKS_UPDATED);
        // One listener hears both reload announcements, so the test can tell which reload each
        // package caused.
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);

        // An unrelated package and a replacement of the app itself are expected to cause neither
        // reload.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertTrue(heard.toString(), heard.isEmpty());

        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:dorrarix.hdextras.weather.rain")));
        // Removing the icon pack package is expected to announce exactly one reload, of icon packs
        // only, with no themes reload.
        assertEquals(Arrays.asList(WeatherIconPacksManager.WEATHER_ICON_PACKS_UPDATED), heard);
        // After the reload the icon pack manager still returns an instance.
        assertNotNull(WeatherIconPacksManager.get(app));
    }

    @Test
    public void bootSchedulesMinuteAndWeatherAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Zero stays when no alarm has the action; if several do, the last one read wins.
        long minute = 0, weather = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (TimeManager.UPDATE_TIME.equals(action)) {
                minute = alarm.getIntervalMs();
            } else if (WeatherManager.ATTEMPT_WEATHER_UPDATE.equals(action)) {
                weather = alarm.getIntervalMs();
            }
        }
        // 60000 ms is one minute; the weather alarm repeats hourly.
        assertEquals(60000L, minute);
        assertEquals(AlarmManager.INTERVAL_HOUR, weather);
    }

    @Test
    public void installingThemePackReloadsThemes() throws Exception {
        final List<String> heard = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(ThemesManager.THEMES_UPDATED));
        // Themes object from before the install; after the reload it is expected to be a different
        // instance, checked by identity.
        Object before = ThemesManager.getThemes();

        String pkg = "dorrarix.hdextras.autumn";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The package is installed with an activity that answers ACTION_MAIN in THEMES_CATEGORY,
        // so it resolves as a theme activity.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName themeActivity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter themeFilter = new IntentFilter(Intent.ACTION_MAIN);
        themeFilter.addCategory(ThemesManager.THEMES_CATEGORY);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(themeActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(themeActivity, themeFilter);

        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));

        // Exactly one THEMES_UPDATED: the install announces the reload once.
        assertEquals(1, heard.size());
        assertNotSame(before, ThemesManager.getThemes());
    }
}
