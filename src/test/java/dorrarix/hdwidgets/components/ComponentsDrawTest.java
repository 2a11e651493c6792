/*
 * Checks what each theme's widgets show once placed. place binds a fresh id, stores the widget's
 * type and options, announces WIDGET_CHANGED, and reads the view the shadow AppWidgetManager
 * received. update announces further actions and rereads that view through the id kept in the
 * view's tag. Tests first set device state: sticky battery broadcasts, shadowed wifi and
 * connectivity, system settings, the default time zone and stored weather. Assertions then read
 * text, drawables and drawn pixels by resource name. setUp and tearDown save and restore the
 * default zone and reset the battery level.
 */
package dorrarix.hdwidgets.components;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.services.BatteryMonitor;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherDay;
import dorrarix.weather.model.WeatherLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Places a widget of each component family the way the launcher and ConfigureFragment.save do,
 * lets the app's own broadcasts reach widgets.CoreWidget, and reads what the RemoteViews show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsDrawTest {

    /**
     * One network handle, so setWifi removes the same network it added.
     */
    private static final Network WIFI = ShadowNetwork.newInstance(77);
    /**
     * Each place call takes the next number, so widgets placed within a run never share an id.
     */
    private static int sNextId = 100;
    private TimeZone mZone;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        // Resets the static level, so a level set by an earlier test does not carry over.
        BatteryMonitor.mBatteryLevel = -1;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void plainComponentsShowDateBatteryWeatherForecastAndSwitches() throws Exception {
        // Sets the battery to 57 of 100, then stores weather with 21 degrees now, "Sunny", and a
        // Friday forecast with a high of 25.
        setBattery(57);
        storeWeather();
        View v = place("basic", "4x4", "full", null, null);
        assertEquals(DateFormat.format("EEEE, MMMM d", Calendar.getInstance()).toString(), text(v, "date"));
        assertEquals("57%", text(v, "batteryText"));
        assertTrue(text(v, "currentTemp"), text(v, "currentTemp").startsWith("21"));
        assertEquals("Sunny", text(v, "info"));
        assertEquals("FRI", text(v, "day1Name"));
        assertTrue(text(v, "day1Temp"), text(v, "day1Temp").contains("25"));
        // The divider background must be white at alpha 0x80.
        assertEquals(0x80FFFFFF, ((ColorDrawable) find(v, "divider2").getBackground()).getColor());
        assertNotNull(drawable(v, "background"));
    }

    @Test
    public void plainSwitchFollowsWifiState() throws Exception {
        setWifi(true);
        View on = place("basic", "4x4", "full", null, null);
        // Indicator colours are compared before and after the switch changes, rather than checked
        // against a fixed value.
        int onColor = pixel(on, "switch_indicator3");
        setWifi(false);
        View off = update("4x4", on, "dorrarix.switches.WIFI_STATE_CHANGED");
        assertEquals("Wi-Fi", text(off, "switchTitle3"));
        assertTrue(onColor != pixel(off, "switch_indicator3"));
    }

    @Test
    public void plainSidebarShowsNextAlarmAndSunriseSunset() throws Exception {
        // a day other than today keeps its name; today's is dropped
        Calendar later = Calendar.getInstance();
        // Two days ahead, the alarm text starts with a day name other than today's, for example
        // "Sat 7:30", and must be shown unchanged.
        later.add(Calendar.DAY_OF_MONTH, 2);
        String alarmText = DateFormat.format("EEE", later) + " 7:30";
        Settings.System.putString(ctx().getContentResolver(), "next_alarm_formatted", alarmText);
        View alarm = place("basic", "4x4", "full", "sidebar", "alarm");
        assertEquals(View.VISIBLE, find(alarm, "alarm").getVisibility());
        assertEquals(alarmText, text(alarm, "alarmText"));

        storeWeather();
        View v = place("basic", "4x4", "full", "sidebar", "sun");
        assertEquals(View.VISIBLE, find(v, "sun").getVisibility());
        String sun = text(v, "sunText");
        // after the stored 7:48 PM sunset it is tomorrow's sunrise, worked out for the place
        Calendar now = Calendar.getInstance();
        // 19 * 60 + 48 = 1188 minutes is the stored 7:48 PM sunset. Before it, the text shows 6:12
        // or the sunset in either clock format; after it, tomorrow's sunrise, computed for the
        // place, with hour 5 or 6.
        if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 19 * 60 + 48) {
            assertTrue(sun, sun.contains("6:12") || sun.contains("19:48") || sun.contains("7:48"));
        } else {
            assertTrue(sun, sun.matches("[56]:\\d\\d( AM)?"));
        }
    }

    /** A sidebar set to another place shows that place's next sunrise, not the default place's. */
    @Test
    public void sunriseSunsetShowsTheWidgetsOwnLocation() throws Exception {
        // Picks a UTC offset that puts local time at 00:30, normalised into -720..719 minutes. At
        // 10:00 UTC, now = 600 and (30 - 600) % 1440 = -570; then -570 + 1440 + 720 = 1590, 1590 %
        // 1440 = 150, and 150 - 720 = -570. That gives "GMT-0930", where it is 00:30.
        int now = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
        int offset = ((30 - now) % 1440 + 1440 + 720) % 1440 - 720;
        String zone = String.format("GMT%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
        WeatherModelManager wmm = new WeatherModelManager();
        WeatherLocation paris = new WeatherLocation("Paris", "Ile-de-France", "France");
        paris.latitude = "48.85";
        paris.longitude = "2.35";
        wmm.addWeatherLocation(paris);
        storeWeather();
        Weather w = wmm.getCurrentWeather();
        w.city = "Paris";
        // Paris gets a 5:01 AM sunrise, still ahead at 00:30 local time; the default place keeps
        // 6:12 at the same offset.
        w.current.sunrise = "5:01 AM";
        w.gmtOffset = zone;
        wmm.saveCurrentWeather(paris, w);
        // the default place: sunrise at 6:12, still to come there too
        storeWeather();
        w = wmm.getCurrentWeather();
        w.gmtOffset = zone;
        wmm.saveCurrentWeather(w);

        WidgetModel model = model("basic", "4x4", "full");
        for (WidgetOption option : model.getStyle().getOptions()) {
            if (option.componentId.equals("location")) {
                // Every option of the location component is set to Paris; place reaches this same
                // model again through model.
                model.savePreviewOption(option, paris.serialize());
            }
        }
        String sun = text(place("basic", "4x4", "full", "sidebar", "sun"), "sunText");
        // Only Paris's stored sunrise contains 5:01.
        assertTrue(sun, sun.contains("5:01"));
    }

    /** In 24-hour time a 12:30 PM sunset shows as 12:30 before it, and tomorrow's sunrise after it. */
    @Test
    public void noonSunsetShowsIn24HourTimeUntilItHasPassed() throws Exception {
        Settings.System.putString(ctx().getContentResolver(), Settings.System.TIME_12_24, "24");
        storeWeather();
        WeatherModelManager wmm = new WeatherModelManager();
        Weather w = wmm.getCurrentWeather();
        w.current.sunset = "12:30 PM";
        int now = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
        String[] shown = new String[2];
        // Local times 12:10 and 12:50 fall just before and just after the 12:30 sunset.
        int[] localTimes = {12 * 60 + 10, 12 * 60 + 50};
        for (int i = 0; i < 2; i++) {
            int offset = ((localTimes[i] - now) % 1440 + 1440 + 720) % 1440 - 720;
            w.gmtOffset = String.format("GMT%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
            // The longitude follows the offset at 4 minutes per degree, so an offset of 180
            // minutes gives 45 degrees.
            w.longitude = offset / 4.0;
            wmm.saveCurrentWeather(w);
            shown[i] = text(place("basic", "4x4", "full", "sidebar", "sun"), "sunText");
        }
        assertEquals("12:30", shown[0]);
        // After sunset, tomorrow's sunrise shows in 24-hour form with hour 5 or 6 and no AM.
        assertTrue(shown[1], shown[1].matches("[56]:\\d\\d"));
    }

    @Test
    public void colourformClockShowsTheTimeAndDate() throws Exception {
        View clock = place("colourform", "4x2", "clock", null, null);
        assertEquals(DateFormat.format("EEEE", Calendar.getInstance()).toString(), text(clock, "day"));
        assertClockFollowsTime("4x2", clock);
    }

    /** The host shows the 2x2 text clock's TextClocks in the hour and minute formats ColourformTextClock uses. */
    @Test
    public void colourformTextClockShowsHoursAndMinutes() throws Exception {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 21);
        time.set(Calendar.MINUTE, 7);
        // Fixes the clock at 21:07, so 12-hour mode shows hours "9", 24-hour mode shows "21", and
        // both show minutes "07".
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
        for (String mode : new String[] {"12", "24"}) {
            Settings.System.putString(ctx().getContentResolver(), Settings.System.TIME_12_24, mode);
            View v = place("colourform", "2x2", "textclock", null, null);
            // Attaching the view to an activity's window lets the TextClocks format the time.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(v);
            assertEquals(mode.equals("12") ? "9" : "21", text(v, "hours"));
            assertEquals("07", text(v, "mins"));
        }
    }

    /** At 12:48 PM each bitmap clock draws every glyph of its time inside its bitmap. */
    @Test
    public void bitmapClocksDrawTheWholeTime() throws Exception {
        Settings.System.putString(ctx().getContentResolver(), Settings.System.TIME_12_24, "12");
        int now = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
        // A raw offset of (768 - now) minutes makes local time 12:48. At now = 600 that is 168
        // minutes, or 10,080,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 + 48 - now) * 60000, "12:48"));
        // Only the length of each glyph string is checked: "1248PM" is 6 glyphs, "12:48" is 5 and
        // "12:48PM" is 7.
        assertWholeTime("3x5 glass", bitmap(place("glass", "3x5", "clock", null, null), "clockDigits"), "1248PM");
        assertWholeTime("4x2 colourform", bitmap(place("colourform", "4x2", "clock", null, null), "clockDigits"), "12:48");
        assertWholeTime("2x1 one line", bitmap(place("colourform", "2x1", "oneline", null, null), "clockDigits"), "12:48PM");
    }

    @Test
    public void colourformWeatherAndForecast() throws Exception {
        storeWeather();
        View v = place("colourform", "4x3", "weather", null, null);
        assertTrue(text(v, "currentTemp"), text(v, "currentTemp").startsWith("21"));
        assertEquals("Sunny", text(v, "info"));
        assertTrue(text(v, "day1Name"), text(v, "day1Name").matches("FRI\\n25\\D+13\\D*"));
    }

    @Test
    public void glassClockShowsTheTimeAndDate() throws Exception {
        View v = place("glass", "3x5", "clock", null, null);
        assertEquals(DateFormat.format("EEEE, MMM d", Calendar.getInstance()).toString(), text(v, "date"));
        assertClockFollowsTime("3x5", v);
    }

    /** The glass clock group and each of its clocks have options; the style lists every option once. */
    @Test
    public void groupStyleListsEachOptionOnce() throws Exception {
        ArrayList<WidgetOption> options = model("glass", "3x5", "clock").getStyle().getOptions();
        // Duplicates are counted through WidgetOption's equals and hashCode.
        assertEquals(new HashSet<WidgetOption>(options).size(), options.size());
    }

    @Test
    public void iconicSwitchesFollowWifiState() throws Exception {
        setWifi(true);
        View on = place("iconic", "4x1", "switches", null, null);
        int onColor = pixel(on, "switch_icon3");
        setWifi(false);
        View off = update("4x1", on, "dorrarix.switches.WIFI_STATE_CHANGED");
        assertTrue(onColor != pixel(off, "switch_icon3"));
        assertNotNull(drawable(off, "bg_color"));
    }

    @Test
    public void kairoForecastAndSwitch() throws Exception {
        storeWeather();
        setWifi(true);
        View v = place("kairo", "6x1", "forecast", null, null);
        // This theme's day name is mixed case, unlike the "FRI" of the other themes.
        assertEquals("Fri", text(v, "day1Name"));
        assertTrue(text(v, "day1Temp"), text(v, "day1Temp").contains("25"));
        int onColor = pixel(v, "switch_icon");
        setWifi(false);
        v = update("6x1", v, "dorrarix.switches.WIFI_STATE_CHANGED");
        assertTrue(onColor != pixel(v, "switch_icon"));
    }

    @Test
    public void kitkatBatteryDateAndForecast() throws Exception {
        setBattery(33);
        View v = place("kitkat", "8x2", "switches", null, null);
        assertEquals("33%", text(v, "batteryText"));
        assertEquals(DateFormat.format("EEEE, MMMM d", Calendar.getInstance()).toString(), text(v, "date"));

        storeWeather();
        View f = place("kitkat", "6x2", "forecast", null, null);
        assertTrue(text(f, "currentTemp"), text(f, "currentTemp").startsWith("21"));
        assertTrue(text(f, "day1Temp"), text(f, "day1Temp").contains("25"));
    }

    // ---------------------------------------------------------------------------------------

    /** A bitmap clock redraws on the minute tick, and shows another face when the zone moves. */
    private void assertClockFollowsTime(String size, View v) throws Exception {
        // Up to three attempts, each drawing the clock three times: in the current zone, in a
        // moved zone, and back in the current zone. An attempt during which the minute changes is
        // retried; if all three change minute, the method returns without asserting.
        for (int attempt = 0; attempt < 3; attempt++) {
            long minute = System.currentTimeMillis() / 60000;
            Bitmap first = bitmap(update(size, v, TimeManager.UPDATE_TIME), "clockDigits");
            // 5 * 3600000 + 1800000 ms is +05:30, so a zone already at +05:30 moves to GMT
            // instead, and the zone always changes.
            TimeZone.setDefault(TimeZone.getTimeZone(mZone.getRawOffset() == 5 * 3600000 + 1800000 ? "GMT" : "GMT+05:30"));
            Bitmap moved = bitmap(update(size, v, TimeManager.UPDATE_TIME), "clockDigits");
            TimeZone.setDefault(mZone);
            Bitmap back = bitmap(update(size, v, TimeManager.UPDATE_TIME), "clockDigits");
            if (minute != System.currentTimeMillis() / 60000) {
                continue;
            }
            // The moved zone must change the face, and restoring the zone must give an image
            // identical to the first.
            assertFalse("clock ignores the time", first.sameAs(moved));
            assertTrue("clock is not redrawn from the time", first.sameAs(back));
            return;
        }
    }

    /**
     * The clock's white glyphs neither touch the bitmap's bottom or right edge nor miss any glyph:
     * the columns holding them make one run per glyph of the time drawn.
     */
    private static void assertWholeTime(String clock, Bitmap b, String glyphs) {
        // Scans columns left to right. A column has ink when any pixel has alpha, red, green and
        // blue all above 200. Each switch from an empty column to an inked one starts a run, so
        // "12:48" needs exactly 5 runs; touching glyphs merge into one run and fail the count.
        int runs = 0;
        boolean before = false;
        for (int x = 0; x < b.getWidth(); x++) {
            boolean ink = false;
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                    ink = true;
                    // Ink in the last row or the last column counts as a clipped glyph.
                    assertTrue(clock + " clock cut at the bottom", y < b.getHeight() - 1);
                    assertTrue(clock + " clock cut at the right", x < b.getWidth() - 1);
                }
            }
            runs += ink && !before ? 1 : 0;
            before = ink;
        }
        assertEquals(clock + " clock does not show all of " + glyphs, glyphs.length(), runs);
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 600 times, about 30 s of 50 ms sleeps, idling the main looper while themes load.
     * It matches the theme by its unique id from the app's package and then the widget by size
     * string and style id.
     */
    static WidgetModel model(String themeId, String size, String styleId) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            WidgetTheme theme = ThemesManager.getTheme(WidgetTheme.createUniqueId(ctx().getPackageName(), themeId));
            if (theme != null && theme.getWidgets() != null) {
                for (WidgetModel m : theme.getWidgets()) {
                    if (m.getSize().toString().equals(size) && m.getStyle().getId().equals(styleId)) {
                        return m;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no widget " + themeId + " " + size + " " + styleId);
    }

    /** Binds a widget id, saves it as ConfigureFragment.save does and lets WIDGET_CHANGED update it. */
    static View place(String themeId, String size, String styleId, String componentId, String value) throws Exception {
        WidgetModel model = model(themeId, size, styleId);
        // When a component is given, every option of that component is set to value, not just the
        // first one found.
        if (componentId != null) {
            for (WidgetOption option : model.getStyle().getOptions()) {
                if (option.componentId.equals(componentId)) {
                    model.savePreviewOption(option, value);
                }
            }
        }
        int id = sNextId++;
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx()));
        awm.bindAppWidgetId(id, new ComponentName(ctx(), "dorrarix.hdwidgets.widgets.Widget" + size));
        // The id is set only while the instance type is saved, then reset to 0 before the preview
        // options are saved.
        model.setAppWidgetId(id);
        WidgetDataStore.saveInstanceUniqueType(ctx(), model);
        model.setAppWidgetId(0);
        model.savePreviewOptions(ctx());
        Util.announceIntent(ctx(), WidgetComponent.WIDGET_CHANGED);
        ShadowLooper.idleMainLooper();
        View v = awm.getViewFor(id);
        assertNotNull("nothing pushed for " + themeId + " " + size, v);
        // The tag keeps the id, so update can fetch later views pushed for this widget.
        v.setTag(id);
        return v;
    }

    /**
     * Returns the latest view pushed for the tagged id, which may be a new View, so callers use
     * the returned value.
     */
    static View update(String size, View v, String action) {
        Util.announceIntent(ctx(), action);
        ShadowLooper.idleMainLooper();
        return shadowOf(AppWidgetManager.getInstance(ctx())).getViewFor((Integer) v.getTag());
    }

    static void setBattery(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Sticky, so receivers that register later still get this level; plugged 0 means running
        // on battery.
        ctx().sendStickyBroadcast(battery);
    }

    /** Wifi on and connected, or off; the WidgetUpdaterService the widgets start passes switch changes on. */
    static void setWifi(boolean on) {
        ((WifiManager) ctx().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // On adds a connected wifi network. Off removes it and runs one start of
        // WidgetUpdaterService with flags 0 and start id 1.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE));
        if (on) {
            cm.addNetwork(WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            cm.removeNetwork(WIFI);
            Robolectric.buildService(WidgetUpdaterService.class).create().startCommand(0, 1);
        }
    }

    /** Stores today's weather and a forecast for the selected weather source. */
    static void storeWeather() {
        Weather w = new Weather();
        String code = WeatherPrefsUtil.getWeatherSourceCode();
        // Tries each source number up to OPEN_WEATHER and stops at the first whose short name
        // matches the configured code; if none matches, the source stays OPEN_WEATHER.
        for (int s = 0; s <= Weather.OPEN_WEATHER; s++) {
            w.source = s;
            if (w.getAbbreviatedServiceName().equals(code)) {
                break;
            }
        }
        w.city = "Springfield";
        w.current = day("Thursday", 21, 24, 12);
        w.current.description = "Sunny";
        w.current.sunrise = "6:12 AM";
        w.current.sunset = "7:48 PM";
        w.forecast = new ArrayList<WeatherDay>();
        w.forecast.add(day("Friday", 20, 25, 13));
        w.forecast.add(day("Saturday", 19, 26, 14));
        w.forecast.add(day("Sunday", 18, 27, 15));
        w.forecast.add(day("Monday", 17, 28, 16));
        w.forecast.add(day("Tuesday", 16, 29, 17));
        for (int i = 0; i < w.forecast.size(); i++) {
            // Friday through Tuesday get 5, 6, 0, 1, 2, counting from Sunday as 0.
            w.forecast.get(i).dayIndex = (5 + i) % 7;
        }
        WeatherModelManager wmm = new WeatherModelManager();
        wmm.getCurrentWeather();
        wmm.saveCurrentWeather(w);
    }

    static WeatherDay day(String name, float temp, float high, float low) {
        WeatherDay d = new WeatherDay();
        d.dayOfWeek = name;
        d.temp = temp;
        d.tempHigh = high;
        d.tempLow = low;
        // Every day gets condition code 1 and "Clear"; storeWeather overrides today's description
        // with "Sunny".
        d.awConditionCode = 1;
        d.description = "Clear";
        return d;
    }

    static View find(View root, String name) {
        // getIdentifier returns 0 for an unknown name, so findViewById finds nothing and the
        // assertion names the missing view.
        int id = ctx().getResources().getIdentifier(name, "id", ctx().getPackageName());
        View v = root.findViewById(id);
        assertNotNull("no view " + name, v);
        return v;
    }

    static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    static Drawable drawable(View root, String name) {
        return ((ImageView) find(root, name)).getDrawable();
    }

    static Bitmap bitmap(View root, String name) {
        Drawable d = drawable(root, name);
        assertNotNull("no image in " + name, d);
        return ((BitmapDrawable) d).getBitmap();
    }

    /** The centre colour of an image as drawn, its colour filter included. */
    static int pixel(View root, String name) {
        Drawable d = drawable(root, name);
        assertNotNull("no image in " + name, d);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }
}
