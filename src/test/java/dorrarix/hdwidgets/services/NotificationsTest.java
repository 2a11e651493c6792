/*
 * Robolectric tests that start WidgetUpdaterService and read the notifications it posts from the
 * shadow NotificationManager: id 103 carries the battery and id 102 the weather. Battery state is
 * fed through setBattery as a sticky ACTION_BATTERY_CHANGED broadcast, and the main looper is
 * idled after each broadcast and after the service starts, so the posted notification already
 * reflects them when read. Each test saves the enabling preference and any data first, then calls
 * startService, then reads the notification. The controller is kept in a field so tearDown can
 * destroy the service after each test.
 */
package dorrarix.hdwidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;

/**
 * The battery and weather notifications, posted by the updater service as it starts and kept
 * current by the broadcasts it listens to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {

    /**
     * Shared by every helper. The preferences, broadcasts and system services below all go through
     * this one application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stays null until startService runs, which is why tearDown checks it before destroying.
     */
    private ServiceController<WidgetUpdaterService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. Idling the main
        // looper lets work the service posted to the main thread run, such as the first
        // notification.
        service = Robolectric.buildService(WidgetUpdaterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void setBattery(int level, int plugged) {
        // Sent sticky so a receiver registered later still gets the last value. This is what lets
        // tests call setBattery before startService and still see that level.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // With the scale fixed at 100 the level is already a percentage, so setBattery(45, 0)
        // should show 45 as the notification's icon level.
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 285);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        // Plugged 0 means on battery. Each later call replaces the sticky intent and reaches
        // receivers that are already registered.
        app.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns the notification last posted under this id with no tag, or null if
        // none was posted.
        return shadowOf(nm).getNotification(id);
    }

    /** Colour in the corner of the large icon, where the level image shows. */
    private static int iconColour(Context ctx, Notification n) {
        // The cast assumes the large icon loads as a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap icon = ((BitmapDrawable) n.getLargeIcon().loadDrawable(ctx)).getBitmap();
        // Masking with 0xFFFFFF drops the alpha byte, so the result can be compared with 24-bit
        // RGB constants.
        return icon.getPixel(2, 2) & 0xFFFFFF;
    }

    /**
     * Checks both the first post and a redraw. The second setBattery reaches the running service
     * without restarting it, and the same id 103 then holds the updated notification.
     */
    @Test
    public void batteryNotificationShowsLevelAndChargeStateAndFollowsChanges() {
        PrefsUtil.saveBatteryNotificationEnabled(app, true);
        setBattery(45, 0);
        startService();

        Notification n = notification(103);
        assertNotNull("battery notification posted", n);
        assertEquals(45, n.iconLevel);
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // No level change has been seen yet, so the title holds the calculating text instead of a
        // time estimate.
        assertTrue(title, title.contains(app.getString(R.string.calculating)));
        // The assertion message names the drawable whose corner colour is expected.
        assertEquals("ic_notification_battery_50", 0x28a528, iconColour(app, n));

        // Plugging in by USB at 80% should switch both the title and the icon to their charging
        // forms.
        setBattery(80, BatteryManager.BATTERY_PLUGGED_USB);

        n = notification(103);
        assertEquals(80, n.iconLevel);
        assertEquals(app.getString(R.string.battery_calculating_charge_usb),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("ic_notification_battery_charging", 0xffc800, iconColour(app, n));
    }

    /**
     * Starts plugged in at 50% and then unplugs at 50%. Only the step from 49% to 48% spans the
     * 6-minute clock advance, so that is the duration the estimate can be built from.
     */
    @Test
    @Config(instrumentedPackages = "dorrarix.hdwidgets.services") // its clock follows the test's
    public void batteryNotificationEstimatesTimeLeftFromHowLongEachPercentLasted() {
        PrefsUtil.saveBatteryNotificationEnabled(app, true);
        setBattery(50, BatteryManager.BATTERY_PLUGGED_AC);
        startService();
        setBattery(50, 0);
        setBattery(49, 0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        setBattery(48, 0);

        // 6 minutes per percent, 48% left: 4 h 48 min with the screen on, one sample so far
        String estimate = "~4" + app.getString(R.string.battery_hours) + " 48" + app.getString(R.string.battery_mins) + " ";
        String title = notification(103).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The estimate string ends in a space, so endsWith also checks that the title ends right
        // after the minutes unit.
        assertTrue(title, title.endsWith(app.getString(R.string.low_arrow) + " " + estimate));
    }

    /**
     * Stores a current AccuWeather reading for the chosen source, then starts the service. The
     * notification should show the stored temperature and a tap should open the weather screen.
     */
    @Test
    public void weatherNotificationShowsStoredTemperatureAndOpensWeather() throws Exception {
        WeatherPrefsUtil.saveWeatherSource(WeatherSource.AccuWeather.getCode());
        Weather weather = new Weather();
        weather.source = Weather.ACCUWEATHER;
        weather.city = "Lisbon";
        weather.current = new WeatherDay();
        weather.current.temp = 21.4f;
        weather.current.tempHigh = 25f;
        weather.current.tempLow = 15f;
        weather.current.description = "Sunny";
        WeatherModelManager models = new WeatherModelManager();
        models.getCurrentWeather();
        models.saveCurrentWeather(weather);
        WeatherPrefsUtil.saveWeatherNotificationEnabled(true);

        startService();

        Notification n = notification(102);
        assertNotNull("weather notification posted", n);
        // The stored 21.4 is shown as the whole number 21, both in the title and as the icon
        // level.
        assertEquals("21\u00B0 Sunny", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(21, n.iconLevel);

        // The saved intent is the one wrapped in the notification's content PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WeatherUtil.SHOW_WEATHER_ACTIVITY, tap.getAction());
        // Resolving through the package manager checks that the intent's action matches an
        // activity declared in the manifest, and that this activity is MainActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
    }
}
