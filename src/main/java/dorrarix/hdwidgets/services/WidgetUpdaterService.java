/*
 * Keeps home-screen widgets and related notifications current by listening for system events and
 * re-broadcasting them as app-specific intents. Static helpers start and stop the service, and
 * they drive its foreground state through the static isRunning flag and the stored instance rather
 * than by binding. Once running, widget add, remove and change broadcasts call refreshListeners.
 * That method asks WidgetUtil which entries of ACTIVE_INTENTS are in use and re-registers only the
 * matching system receivers, content observers and sync or phone listeners. On Android O and
 * later, widget providers and the switch, weather and location receivers are registered at
 * runtime, and three manifest receiver components are disabled. Do-not-disturb state lives in
 * static fields mirrored to a shared-preferences store, so a new service instance can restore it
 * in onCreate.
 */
package dorrarix.hdwidgets.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import dorrarix.hdwidgets.components.NextAlarm;
import dorrarix.hdwidgets.components.SunriseSunset;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.notifications.BatteryNotifier;
import dorrarix.hdwidgets.notifications.WeatherNotifier;
import dorrarix.hdwidgets.receivers.LocationReceiver;
import dorrarix.hdwidgets.receivers.WeatherUpdateReceiver;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.CoreWidget;
import dorrarix.switches.SwitchSystemUpdateReceiver;
import dorrarix.switches.SwitchUserActionReceiver;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.WifiSignalManager;
import dorrarix.switches.model.AutoBrightness;
import dorrarix.switches.model.Brightness;
import dorrarix.switches.model.MobileData;
import dorrarix.switches.model.NightBrightness;
import dorrarix.switches.model.RefreshLibrary;
import dorrarix.switches.model.SdCard;
import dorrarix.switches.model.Sync;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.WeatherUtil;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WidgetUpdaterService extends Service {
    /**
     * Used by buildNotification both for the builder and for the NotificationChannel it creates,
     * so the two always match.
     */
    private static final String CHANNEL_ID = "HDWidgets notification";
    private static final String CHANNEL_NAME = "HDWidgets";

    /**
     * Name of the preferences store holding "dndOn" and "dndLastTime"; both getDataStore variants
     * open this same store.
     */
    public static final String DATA_STORE_NAME = "widget-update-service";

    /**
     * Set true in onCreate and false in onDestroy. isUpdaterServiceStarted returns only this
     * per-process flag, so start and stop decide from it without asking the system.
     */
    public static boolean isRunning = false;

    /**
     * Action that mLocationReceiver listens for; it is registered only in
     * registerExplicitReceivers, on Android O and later.
     */
    public static final String LOCATION_CHANGED_TICK = "com.littlefluffytoys.littlefluffylocationlibrary.LOCATION_CHANGED_TICK";

    /**
     * Epoch milliseconds when do-not-disturb was started or last refreshed, and 0 when it is off.
     * mTimeChangedReceiver advances it once more than 60000 ms have passed.
     */
    protected static long mDndLastTime = 0;

    /**
     * Id of the notification currently holding the service in the foreground, or -1 for none. Only
     * one id can hold it at a time, and only that id can release it.
     */
    protected static int mNotificationId = -1;

    protected static boolean mDndOn = false;

    /**
     * True while the device is in landscape; refreshed in onStartCommand and
     * onConfigurationChanged.
     */
    protected static boolean mIsLandscape = false;

    /**
     * The live service, set in onCreate and cleared in onDestroy. The static foreground helpers
     * act on it and return false while it is null.
     */
    private static Service mInstance;

    /**
     * Widget provider instances from CoreWidget.getSubClasses. They are loaded once on first need,
     * then reused by any later service instance in the same process.
     */
    private static List<CoreWidget> mCoreWidgets;

    public static final String ORIENTATION_CHANGE = "dorrarix.hdwidgets.ORIENTATION_CHANGED";

    /**
     * Every app action that can require a system listener. refreshListeners passes this list to
     * WidgetUtil.getActiveIntents, and registerSystemListeners tests the result by exact string
     * match.
     */
    public static final List<String> ACTIVE_INTENTS = Arrays.asList(
            "dorrarix.switches.BATTERY_STATE_CHANGED",
            "dorrarix.switches.WIFI_SETTING_STATE_CHANGED",
            "dorrarix.switches.REFRESH_LIBRARY_STATE_CHANGED",
            "dorrarix.hdwidgets.DATE_CHANGED",
            "dorrarix.switches.SD_CARD_STATE_CHANGED",
            "dorrarix.switches.NEXT_ALARM_STATE_CHANGED",
            "dorrarix.switches.SYNC_STATE_CHANGED",
            "dorrarix.switches.AUTOSYNC_STATE_CHANGED",
            "dorrarix.switches.MOBILE_DATA_STATE_CHANGED",
            "dorrarix.switches.BRIGHTNESS_STATE_CHANGED",
            "dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED",
            "dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED",
            "dorrarix.switches.TILT_LOCK_STATE_CHANGED"
    );
    /**
     * The in-use subset of ACTIVE_INTENTS from the last refreshListeners call; null until the
     * first call.
     */
    protected List<String> mActiveIntents = null;

    /**
     * Last sunrise/sunset title announced by updateSwitches. Starting empty means the first
     * non-empty title counts as a change.
     */
    protected String mNextSunriseSunsetTitle = "";

    /**
     * Static instances, so the receiver objects registered in registerExplicitReceivers are the
     * same ones later passed to unregister.
     */
    private static SwitchUserActionReceiver mSwitchReceiver = new SwitchUserActionReceiver();
    private static SwitchSystemUpdateReceiver mSwitchSystemUpdateReceiver = new SwitchSystemUpdateReceiver();
    private static WeatherUpdateReceiver mWeatherUpdateReceiver = new WeatherUpdateReceiver();
    private static LocationReceiver mLocationReceiver = new LocationReceiver();
    /**
     * Last SD card title announced by updateSwitches; an announcement goes out only when the
     * current title differs from it.
     */
    protected String mSdcardTitle = "";
    /**
     * Created in onCreate, so posted runnables run on the thread that created the service; used to
     * delay the sync and mobile-data announcements.
     */
    protected Handler mHandler;
    /**
     * Last connectivity result. Starting false means the first broadcast that finds a connection
     * triggers a weather update.
     */
    protected boolean mLastConnectionState = false;
    protected NextAlarm.NextAlarmObserver mNextAlarmObserver;
    protected UserRotationObserver mUserRotationObserver;
    protected BrightnessObserver mBrightnessObserver;
    /**
     * Baseline sync state, so mSyncStatusObserver announces only real changes.
     */
    protected int mSyncState;
    /**
     * Handles returned by ContentResolver.addStatusChangeListener, which are needed to remove
     * those listeners; null while no listener is registered.
     */
    private Object mSyncStatusHandle;
    private Object mAutoSyncStatusHandle;
    protected MobileData.MobileDataObserver mMobileDataObserver;
    /**
     * Last day-of-month seen by mDateChangedReceiver. Starting empty means the first tick with a
     * non-empty day announces a date change.
     */
    protected String mDayOfMonth = "";


    /**
     * Starts the updater service if it isn't running yet
     *
     * @return true if the service was already running
     */
    public static boolean start(Context ctx) {
        // The decision rests on the static flag alone. While the flag is false, each call sends
        // another start intent; an already created service only receives onStartCommand again.
        if (!isUpdaterServiceStarted(ctx)) {
            startForeground(ctx);
            L.d();

            return false;
        } else {
            // service already started
            L.d("WidgetManagerService is already running, skipping...");
            return true;
        }
    }


    /**
     * Uses plain startService; the foreground state is entered only through
     * startForegroundNotification.
     */
    public static void startForeground(Context ctx) {
        Intent intent = new Intent(ctx, WidgetUpdaterService.class);
        ctx.startService(intent);
    }


    /**
     * Is the updater service running?
     */
    public static boolean isUpdaterServiceStarted(Context ctx) {
        // Reflects this process's view only: true from onCreate until onDestroy.
        return isRunning;
    }

    /**
     * Starts the updater service if widgets or notifications are active and it isn't running
     */
    public static void startConditional(final Context ctx) {
        // trigger widget size filter
        if (!WidgetUpdaterService.isUpdaterServiceStarted(ctx)) {
            // Widget size filtering runs on the calling thread. The theme, weather and activity
            // checks below run on a new thread, so the caller is not held up.
            WidgetSize.filterWidgets(ctx);
            Thread t = new Thread() {
                public void run() {
                    try {
                        ThemesManager.getThemes();

                        // populate the weather cache
                        WeatherManager.populateCache(ctx);

                        // show weather notification if necessary
                        WeatherNotifier.showIfEnabled(ctx);

                        // The service starts only if some widget is active or a notification is
                        // enabled. Any exception in the steps above is logged, and the service is
                        // then not started.
                        if (WidgetUtil.hasActiveWidgets(true) || WidgetUtil.isNotificationEnabled(ctx)) {
                            WidgetUpdaterService.startForeground(ctx);
                            L.d("WidgetManagerService started conditionally");
                        } else {
                            L.d("WidgetManagerService did not start conditionally");
                        }
                    } catch (Exception e) {
                        ExceptionLogger.log(e);
                    }
                }
            };
            t.start();

        }
    }

    public static boolean startForegroundNotification(int id, Notification notification) {
        L.d("is Nuull Instance :%s", mInstance == null);
        // Succeeds only while an instance exists, the id is not -1 and no other id holds the
        // foreground. For example, a first call with 5 records 5; a later call with 7 returns
        // false until 5 is released.
        if (mInstance != null && id != -1 && mNotificationId == -1) {
            L.d("Starting foreground notification");
            mInstance.startForeground(id, notification);

            mNotificationId = id;
            return true;
        } else {
            return false;
        }
    }

    public static boolean stopForegroundWidgetUpdater(int id) {
        L.d("notificationId:%s id:%s", mNotificationId, id);
        if (mInstance != null && mNotificationId == id) {
            L.d("Stop foreground notification");
            // Passing true also removes the notification. The recorded id is reset, so a new id
            // can later start the foreground; a call with a different id, for example 7 while 5
            // holds it, returns false.
            mInstance.stopForeground(true);

            mNotificationId = -1;

            return true;
        } else {
            return false;
        }

    }

    /**
     * Stops the updater service
     *
     * @return true if the service was running
     */
    public static boolean stop(Context ctx) {
        // Like start, this decides from the static flag; when the flag is false no stop intent is
        // sent.
        if (isUpdaterServiceStarted(ctx)) {
            Intent intent = new Intent(ctx, WidgetUpdaterService.class);
            ctx.stopService(intent);
            L.d();

            return true;
        } else {
            // service already stopped
            L.d("WidgetManagerService is already stopped...");

            return false;
        }
    }

    @Override
    public void onCreate() {
        L.i();
        // The flag and instance are set before any registration, so static helpers called during
        // the rest of startup already see a running service.
        isRunning = true;
        mInstance = this;

        // The Handler is bound to the looper of the thread running onCreate.
        mHandler = new Handler();

        SharedPrefDataStore dataStore = getDataStore();
        // Restores the do-not-disturb state saved by startDoNotDisturb or the time tick receiver,
        // because static fields start from their defaults in a new process.
        mDndOn = dataStore.getBoolean("dndOn", false);
        mDndLastTime = dataStore.getLong("dndLastTime", 0);

        if (mDndOn) {
            L.d("restarting timeout");
        }

        WeatherManager.start(getApplicationContext());

        IntentFilter headlessIf = new IntentFilter();
        headlessIf.addAction("dorrarix.hdwidgets.WIDGET_ADDED");
        headlessIf.addAction("dorrarix.hdwidgets.WIDGET_REMOVED");
        // Add and remove events arrive as in-process local broadcasts. onCreate itself never calls
        // registerSystemListeners; system listeners are set up only when this receiver or
        // mWidgetUpdateReceiver calls refreshListeners.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWidgetAddeOrRemoveReceiver, headlessIf);

        registerReceiver(mWidgetUpdateReceiver, new IntentFilter("dorrarix.hdwidgets.WIDGET_CHANGED"));

        // From Android O, manifest receivers no longer get most implicit broadcasts, so the
        // receivers they would have used are registered at runtime instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerExplicitReceivers();
        }


        WeatherNotifier.showIfEnabled(getApplicationContext());
        BatteryNotifier.showIfEnabled(getApplicationContext());

        // Sent only after the receivers above are registered, so those receivers are already in
        // place.
        Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");

    }


    /**
     * Builds the filter that each CoreWidget receiver gets on Android O and later. It joins the
     * widget, time, orientation and weather actions with every action of the switch receiver's
     * filter, copied one at a time.
     */
    public IntentFilter getWidgetUpdateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorrarix.hdwidgets.WIDGET_CHANGED");
        filter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        filter.addAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(WidgetUpdaterService.ORIENTATION_CHANGE);
        filter.addAction("dorrarix.UPDATE_TIME");
        filter.addAction("dorrarix.UPDATE_TIME");
        filter.addAction("dorrarix.hdwidgets.WEATHER_UPDATED");
        int intentFilterCount = SwitchUserActionReceiver.getIntentFilters().countActions();
        for (int i = 0; i < intentFilterCount; i++) {
            filter.addAction(SwitchUserActionReceiver.getIntentFilters().getAction(i));
        }

        return filter;
    }

    @Override
    public void onDestroy() {
        L.i();
        // Clearing the flag, instance and notification id makes the static helpers treat the
        // service as stopped, and a new instance starts with no foreground id recorded.
        isRunning = false;
        mInstance = null;
        mNotificationId = -1;
        TimeManager.stop(getApplicationContext());
        WeatherManager.stop(getApplicationContext());

        Util.unregisterSafe(this, mWidgetUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWidgetAddeOrRemoveReceiver);

        Util.unregisterSafe(this, mSwitchReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            unregisterExplicitReceivers();


        // System listeners go last, after the time and weather managers and the widget and switch
        // receivers are shut down.
        unregisterSystemListeners();
    }

    protected void refreshListeners(Context ctx) {
        // Rebuilds the listener set from scratch on every call. For example, when the last battery
        // widget is removed, BATTERY_STATE_CHANGED drops out of the list, and the battery receiver
        // is not registered again.
        mActiveIntents = WidgetUtil.getActiveIntents(ctx, ACTIVE_INTENTS);

        // Unregistering first keeps receivers from stacking when refreshListeners runs repeatedly.
        unregisterSystemListeners();
        registerSystemListeners(mActiveIntents);
    }

    @SuppressLint("InlinedApi")
    protected void registerSystemListeners(List<String> activeIntents) {
        L.d("registering listeners for: %s", activeIntents != null ? activeIntents.toString() : "null");

        // always start tracking time changes
        registerReceiver(mTimeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // always start tracking screen on/off
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        if (activeIntents == null) {
            L.w("no active intents, returning...");
            return;
        }

        // always start tracking connection changes. this receiver triggers weather update
        registerReceiver(mConnectionChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // start tracking battery changes if one or more widgets/notification need battery
        if (activeIntents.contains("dorrarix.switches.BATTERY_STATE_CHANGED") || PrefsUtil.getBatteryNotificationEnabled(this)) {
            // Registered when a widget needs battery data or the battery notification is on.
            registerReceiver(mBatteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything, so BatteryMonitor gets the current state now instead of
            // waiting for the next change.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            BatteryMonitor batteryMonitor = new BatteryMonitor(getApplicationContext());
            batteryMonitor.setBatteryInfo(getApplicationContext(), batteryStatus);
        }


        // start tracking wifi signal if wifi button is enabled
        if (activeIntents.contains("dorrarix.switches.WIFI_SETTING_STATE_CHANGED")) {
            IntentFilter filter = new IntentFilter();
            // Both signal-strength and network-state changes lead to a Wi-Fi signal announcement.
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mWifiSignalReceiver, filter);
        }

        // start tracking media scanner if the refresh library switch is active
        if (activeIntents.contains("dorrarix.switches.REFRESH_LIBRARY_STATE_CHANGED")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Media scanner broadcasts carry a file URI, and a filter without a data scheme would
            // not match them.
            filter.addDataScheme("file");
            registerReceiver(mMediaScannerReceiver, filter);
        }

        // start listening for date change
        if (activeIntents.contains("dorrarix.hdwidgets.DATE_CHANGED")) {
            IntentFilter filter = new IntentFilter();
            // A new day is detected by comparing the day of month on each minute tick or manual
            // time change, rather than by a date-change broadcast.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(mDateChangedReceiver, filter);
        }

        // start listening for SD card state change
        if (activeIntents.contains("dorrarix.switches.SD_CARD_STATE_CHANGED")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Mount and unmount broadcasts also carry a file URI, so the scheme is required here
            // as well.
            filter.addDataScheme("file");
            registerReceiver(mSdCardStateChangedReceiver, filter);
        }

        // start listening for next alarm changes
        if (activeIntents.contains("dorrarix.switches.NEXT_ALARM_STATE_CHANGED")) {
            // Observes the formatted next-alarm setting, with descendant URIs included.
            mNextAlarmObserver = new NextAlarm.NextAlarmObserver(new Handler(), this);
            Uri uri = Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED);
            getContentResolver().registerContentObserver(uri, true, mNextAlarmObserver);
        }

        // monitor user rotation
        if (activeIntents.contains("dorrarix.switches.TILT_LOCK_STATE_CHANGED")) {
            // The observer is registered only on Honeycomb and later; on older versions this
            // setting is not watched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mUserRotationObserver = new UserRotationObserver(getApplicationContext(), new Handler());
                Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
                getContentResolver().registerContentObserver(uri, true, mUserRotationObserver);
            }
        }

        // start sync receiver
        if (activeIntents.contains("dorrarix.switches.SYNC_STATE_CHANGED")) {
            mSyncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
            // Sync state is read right after registration to give mSyncStatusObserver a baseline,
            // so its first callback announces only a real change.
            mSyncState = Sync.getSyncState(true);
        }

        // start autosync receiver
        if (activeIntents.contains("dorrarix.switches.AUTOSYNC_STATE_CHANGED")) {
            // The settings observer type reports changes to sync settings rather than to running
            // syncs.
            mAutoSyncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, mAutoSyncStatusObserver);
        }

        // start mobile data receiver
        if (activeIntents.contains("dorrarix.switches.MOBILE_DATA_STATE_CHANGED")) {
            TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Data connection changes come through the phone state listener; changes to the
            // mobile_data setting come through the content observer below.
            tManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

            // Only the observer step is guarded, so a failure there is logged and the brightness
            // registration below still runs.
            try {
                mMobileDataObserver = new MobileData.MobileDataObserver(new Handler(), getApplicationContext());
                Uri uri = Settings.Secure.getUriFor("mobile_data");
                getContentResolver().registerContentObserver(uri, true, mMobileDataObserver);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
        // monitor brightness changes
        if ((activeIntents.contains("dorrarix.switches.BRIGHTNESS_STATE_CHANGED") || activeIntents.contains("dorrarix.switches.AUTOBRIGHTNESS_STATE_CHANGED") || activeIntents.contains("dorrarix.switches.NIGHT_BRIGHTNESS_STATE_CHANGED"))) {
            // One observer watches both the brightness level and the brightness mode for all three
            // brightness switches; its onChange decides which switches to update.
            mBrightnessObserver = new BrightnessObserver(new Handler(), this);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Uri uri2 = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
            getContentResolver().registerContentObserver(uri, true, mBrightnessObserver);
            getContentResolver().registerContentObserver(uri2, true, mBrightnessObserver);
        }
    }

    protected void unregisterSystemListeners() {
        // Undoes whatever registerSystemListeners may have registered, and is called before every
        // re-registration and on destroy.
        L.d();
        Util.unregisterSafe(this, mTimeChangedReceiver);
        Util.unregisterSafe(this, mScreenOnReceiver);
        Util.unregisterSafe(this, mScreenOffReceiver);
        Util.unregisterSafe(this, mConnectionChangedReceiver);
        Util.unregisterSafe(this, mBatteryChangeReceiver);
        Util.unregisterSafe(this, mWifiSignalReceiver);
        Util.unregisterSafe(this, mMediaScannerReceiver);
        Util.unregisterSafe(this, mSdCardStateChangedReceiver);
        Util.unregisterSafe(this, mDateChangedReceiver);
        Util.unregisterSafe(this, mNextAlarmObserver);
        Util.unregisterSafe(mSyncStatusObserver);
        Util.unregisterSafe(mAutoSyncStatusObserver);
        // Each handle is nulled after removal, so a repeat call does not pass a handle that was
        // already removed.
        if (mSyncStatusHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncStatusHandle);
            mSyncStatusHandle = null;
        }
        if (mAutoSyncStatusHandle != null) {
            ContentResolver.removeStatusChangeListener(mAutoSyncStatusHandle);
            mAutoSyncStatusHandle = null;
        }
        Util.unregisterSafe(this, mPhoneStateListener);
        Util.unregisterSafe(this, mBrightnessObserver);
        if (mUserRotationObserver != null)
            getContentResolver().unregisterContentObserver(mUserRotationObserver);
        if (mMobileDataObserver != null)
            getContentResolver().unregisterContentObserver(mMobileDataObserver);
        Util.unregisterSafe(this, mLocaleChangedReceiver);
    }

    /**
     * Static, so it works without a running service. The state is persisted at once so that
     * onCreate in a later process can restore it.
     */
    public static void startDoNotDisturb(Context ctx) {
        mDndOn = true;
        mDndLastTime = System.currentTimeMillis();

        SharedPrefDataStore dataStore = getDataStore(ctx);
        dataStore.putBoolean("dndOn", mDndOn);
        dataStore.putLong("dndLastTime", mDndLastTime);

    }

    public static void stopDoNotDisturb(Context ctx) {
        mDndOn = false;
        // The time is reset to 0, the same default that onCreate reads when nothing is stored.
        mDndLastTime = 0;

        SharedPrefDataStore dataStore = getDataStore(ctx);
        dataStore.putBoolean("dndOn", mDndOn);
        dataStore.putLong("dndLastTime", mDndLastTime);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started and stopped.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d();
        // Orientation is cached, and the current sticky battery state is pushed to BatteryMonitor
        // on every start command.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, iFilter);
        BatteryMonitor batteryMonitor = new BatteryMonitor(getApplicationContext());
        batteryMonitor.setBatteryInfo(getApplicationContext(), batteryStatus);
        // Sticky restart lets the system recreate the service after killing it, possibly with a
        // null intent, which this method never reads.
        return Service.START_STICKY;
    }


    public static void cleanup(Context context) {
        L.d();
        // Works in two tiers. With no active widget and no notification, location and the whole
        // service stop. Otherwise, if nothing uses weather, only location and the weather manager
        // stop and the service keeps running.
        if (!WidgetUtil.hasActiveWidgets(true) && !WidgetUtil.isNotificationEnabled(context)) {
            L.d("There are no active widgets, shutting down location and WidgetUpdater");
            // shutting down location library
            if (Util.checkLocationPermission(context))
                LocationLibrary.stop(context);

            WidgetUpdaterService.stop(context);
        } else if (!WidgetUtil.doAnyActiveWidgetsUseWeather(context) && !WeatherPrefsUtil.isWeatherNotificationEnabled()) {
            L.d("Shutting down weather because there are no active widget with weather");
            // shutting down location library
            if (Util.checkLocationPermission(context))
                LocationLibrary.stop(context);

            WeatherManager.stop(context);
        }
    }

    protected void updateSwitches(Context ctx) {
        // Runs on each minute tick. A switch's state intent is announced only when its title
        // differs from the cached one, and the cache is then updated.
        if (WidgetUtil.isSwitchActive(ctx, "sdcard")) {
            if (!mSdcardTitle.equals(SdCard.getSdCardTitle(ctx))) {
                Util.announceIntent(ctx, SwitchesFactory.getSwitch("sdcard").getStateIntent());
                mSdcardTitle = SdCard.getSdCardTitle(ctx);
            }

        }

        // The title is computed before checking whether the switch is active, and the cache is
        // updated only when it is active. An inactive switch therefore keeps comparing against its
        // old title on every tick.
        if (!mNextSunriseSunsetTitle.equals(SunriseSunset.getNextSunriseSunsetTitle(ctx, new WeatherModelManager().getCurrentWeather()))) {
            if (WidgetUtil.isSwitchActive(ctx, "next_sunrise_sunset")) {
                Util.announceIntent(ctx, SwitchesFactory.getSwitch("next_sunrise_sunset").getStateIntent());
                mNextSunriseSunsetTitle = SunriseSunset.getNextSunriseSunsetTitle(ctx, new WeatherModelManager().getCurrentWeather());
            }
        }
    }

    /**
     * Monitors orientation changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        L.d();
        // Orientation is read from the service's current resources, not from newConfig.
        // ORIENTATION_CHANGE is part of getWidgetUpdateFilter, so widget receivers registered at
        // runtime receive it.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Util.announceIntent(getApplicationContext(), WidgetUpdaterService.ORIENTATION_CHANGE);
    }

    protected SharedPrefDataStore getDataStore() {
        // Returns a new store object each call over the same named preferences; the static variant
        // below serves the static do-not-disturb methods.
        return new SharedPrefDataStore(getApplicationContext(), DATA_STORE_NAME);
    }

    protected static SharedPrefDataStore getDataStore(Context context) {
        return new SharedPrefDataStore(context, DATA_STORE_NAME);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification buildNotification() {


        // On Android O and later a notification needs an existing channel. The channel is created
        // with low importance, and the notification built on it sets no content.
        Notification.Builder mNotifyBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);


        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);

        if (notificationManager != null)
            notificationManager.createNotificationChannel(channel);

        Notification notification = mNotifyBuilder.build();

        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void registerExplicitReceivers() {
        // The runtime check repeats the annotation's level requirement.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        if (mCoreWidgets == null)
            mCoreWidgets = CoreWidget.getSubClasses();

        for (CoreWidget widget : mCoreWidgets) {
            // Each widget provider is registered as a runtime receiver with the full update
            // filter.
            registerReceiver(widget, getWidgetUpdateFilter());
        }


        // Disables the manifest components of these three receivers, and registers static
        // instances of the same classes at runtime below. The disabled state is kept by the
        // package manager beyond this process.
        disableComponent(WeatherUpdateReceiver.class);
        disableComponent(SwitchUserActionReceiver.class);
        disableComponent(SwitchSystemUpdateReceiver.class);


        registerReceiver(mWeatherUpdateReceiver, WeatherUpdateReceiver.getIntentFilters());
        registerReceiver(mSwitchReceiver, SwitchUserActionReceiver.getIntentFilters());
        registerReceiver(mSwitchSystemUpdateReceiver, SwitchSystemUpdateReceiver.getIntentFilters());


        // Register listener for location updates
        registerReceiver(mLocationReceiver, new IntentFilter(LOCATION_CHANGED_TICK));

        // Turns a SHOW_WEATHER_ACTIVITY broadcast into an activity launch.
        registerReceiver(mWeatherIntentListener, new IntentFilter(WeatherUtil.SHOW_WEATHER_ACTIVITY));


    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void unregisterExplicitReceivers() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // The widget loop is skipped when the widget list was never loaded.
        if (mCoreWidgets != null) {

            for (CoreWidget widget : mCoreWidgets) {
                Util.unregisterSafe(this, widget);
            }
        }

        Util.unregisterSafe(this, mWeatherUpdateReceiver);
        Util.unregisterSafe(this, mSwitchReceiver);
        Util.unregisterSafe(this, mSwitchSystemUpdateReceiver);


        Util.unregisterSafe(this, mLocationReceiver);
        Util.unregisterSafe(this, mWeatherIntentListener);
    }

    public void disableComponent(Class<?> theClass) {
        ComponentName component = new ComponentName(getApplicationContext(),
                theClass);
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Any widget added or removed triggers a full rebuild of the system listeners.
     */
    BroadcastReceiver mWidgetAddeOrRemoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d();
            refreshListeners(context);
        }
    };
    /**
     * WIDGET_CHANGED is also announced from onCreate and on screen on in passive clock mode, and
     * each one rebuilds the listeners.
     */
    BroadcastReceiver mWidgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("Widget update received");
            refreshListeners(context);
        }
    };
    final BroadcastReceiver mDateChangedReceiver = new BroadcastReceiver() {
        // Fires on minute ticks and time changes, and announces DATE_CHANGED only when the day of
        // month differs from the cached value.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mDayOfMonth != null) {
                    if (!mDayOfMonth.equals(DateTimeUtil.getDayOfMonth())) {
                        mDayOfMonth = DateTimeUtil.getDayOfMonth();
                        Util.announceIntent(context, "dorrarix.hdwidgets.DATE_CHANGED");
                    }
                }
            } catch (Exception e) {
                // On failure, the default locale's country is logged before the exception itself.
                ExceptionLogger.log("locale", Locale.getDefault().getCountry());
                ExceptionLogger.log(e);
            }
        }
    };
    /**
     * Each minute tick announces UPDATE_TIME, refreshes the do-not-disturb timestamp when it is
     * stale, and checks switch titles for changes.
     */
    final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPrefDataStore dataStore = getDataStore();
            Util.announceIntent(context, "dorrarix.UPDATE_TIME");


            // refresh the stored do-not-disturb timestamp once a minute has passed
            if (mDndOn && mDndLastTime + (1000 * 60) < System.currentTimeMillis()) {
                mDndLastTime = System.currentTimeMillis();

                dataStore.putBoolean("dndOn", mDndOn);
                dataStore.putLong("dndLastTime", mDndLastTime);
            }
            updateSwitches(context);
        }
    };
    /**
     * Each battery broadcast is passed to a new BatteryMonitor.
     */
    final BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryMonitor batteryMonitor = new BatteryMonitor(getApplicationContext());
            batteryMonitor.setBatteryInfo(context, intent);
        }
    };
    final BroadcastReceiver mSdCardStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is announced only when the SD card switch is in use.
            if (WidgetUtil.isSwitchActive(context, "sdcard"))
                Util.announceIntent(context, SwitchesFactory.getSwitch("sdcard").getStateIntent());
        }
    };
    // widget screen on intent handler
    final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any action other than screen on.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                return;

            // In passive weather mode, weather and location tracking resume on screen on after
            // being paused on screen off. Otherwise a weather update is only requested.
            if (PrefsUtil.isPassiveWeather(context)) {
                WeatherManager.start(getApplicationContext());
                // start tracking location changes
                if (WeatherPrefsUtil.shouldStartLocationLibrary() && Util.checkLocationPermission(context))
                    LocationLibrary.start(getApplicationContext());
            } else {
                Util.announceIntent(context, "dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
            }
            L.d("screen turned on");

            // if passive clock is active start the clock timer and battery receiver
            if (PrefsUtil.isPassiveClock(context)) {
                L.d("passive clock on, starting timer");
                // Re-registered because the screen-off receiver unregisters the battery and time
                // tick receivers in passive clock mode.
                registerReceiver(mBatteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                // force a refresh after triggering screen on
                Util.announceIntent(context, "dorrarix.UPDATE_TIME");

                // register the time tick receiver
                registerReceiver(mTimeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

                // force widget refresh after intent
                Util.announceIntent(context, "dorrarix.hdwidgets.WIDGET_CHANGED");
            }
        }
    };
    // widget screen off intent handler
    final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any action other than screen off.
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                return;
            L.d("screen turned off");

            // stop the clock timer
            if (PrefsUtil.isPassiveClock(context)) {
                L.d("passive clock on, stopping timer and unregistering battery receiver");
                // In passive clock mode, minute ticks and battery updates stop while the screen is
                // off.
                Util.unregisterSafe(WidgetUpdaterService.this, mTimeChangedReceiver);
                Util.unregisterSafe(WidgetUpdaterService.this, mBatteryChangeReceiver);

            }

            if (PrefsUtil.isPassiveWeather(context)) {
                // In passive weather mode, weather is paused and location tracking stops until
                // screen on.
                WeatherManager.pause(getApplicationContext());
                // stop tracking location changes
                if (Util.checkLocationPermission(getApplicationContext()))
                    LocationLibrary.stop(getApplicationContext());
            }
        }
    };
    final BroadcastReceiver mWifiSignalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each RSSI or network state broadcast produces a Wi-Fi signal announcement.
            WifiSignalManager wManager = new WifiSignalManager();
            wManager.announceWifiSignalChanged(context);
        }
    };
    final BroadcastReceiver mMediaScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The refresh-library state is true from scan start until scan finish.
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action))
                RefreshLibrary.setRefreshLibrary(context, true);
            else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
                RefreshLibrary.setRefreshLibrary(context, false);
        }
    };
    final BroadcastReceiver mLocaleChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A weather update is requested with the localeChange extra only when some active
            // widget uses weather.
            boolean wtActive = WidgetUtil.doAnyActiveWidgetsUseWeather(context);

            if (wtActive) {
                Intent intentLg = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                intentLg.putExtra("localeChange", true);
                Util.announceIntent(context, intentLg);
            }

        }
    };

    final BroadcastReceiver mConnectionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean state = Util.isConnectedToInternet(context);

            // Acts only on transitions. Offline to online requests a weather update, online to
            // offline only records the state, and a repeat of the same state does nothing.
            if (mLastConnectionState != state) {
                mLastConnectionState = state;
                if (state) {
                    Util.announceIntent(context, "dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                }
            }
        }
    };
    final SyncStatusObserver mAutoSyncStatusObserver = new SyncStatusObserver() {
        // Announces on every callback, with no comparison against a previous state.
        public void onStatusChanged(int which) {
            L.d("which: %s", which);
            // send broadcast with new sync state
            Util.announceIntent(WidgetUpdaterService.this, "dorrarix.switches.AUTOSYNC_STATE_CHANGED");
        }
    };
    final SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        public void onStatusChanged(int which) {
            // Re-reads the sync state and announces only on change, after a 500 ms delay through
            // mHandler.
            int syncState = Sync.getSyncState(true);
            L.d("syncState: %s", syncState);

            if (mSyncState != syncState) {
                mSyncState = syncState;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.announceIntent(WidgetUpdaterService.this, "dorrarix.switches.SYNC_STATE_CHANGED");
                    }
                }, 500);
            }
        }
    };

    final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            L.d("state: %s, NetworkType: %s", state, networkType);
            super.onDataConnectionStateChanged(state, networkType);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.announceIntent(WidgetUpdaterService.this, "dorrarix.switches.MOBILE_DATA_STATE_CHANGED");
                }
            }, 1000);

        }
    };
    final BroadcastReceiver mWeatherIntentListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new-task flag is needed because the launch starts from a broadcast context
            // rather than an activity.
            context.startActivity(new Intent(WeatherUtil.SHOW_WEATHER_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };


    /**
     * Announces a tilt lock change each time the accelerometer rotation setting changes, using the
     * context given at construction.
     */
    protected class UserRotationObserver extends ContentObserver {
        Context mmCtx;

        public UserRotationObserver(Context ctx, Handler handler) {
            super(handler);
            mmCtx = ctx;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Util.announceIntent(mmCtx, "dorrarix.switches.TILT_LOCK_STATE_CHANGED");
        }

    }

    /**
     * On each brightness level or mode change, the three switches are checked independently, so
     * one change can update several of them. The active checks use the service's application
     * context, and the updates use the stored context.
     */
    public class BrightnessObserver extends ContentObserver {

        Context ctx;

        public BrightnessObserver(Handler handler, Context ctx) {
            super(handler);
            this.ctx = ctx;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (WidgetUtil.isSwitchActive(getApplicationContext(), "brightness"))
                Brightness.onSystemBrigthnessChange(ctx);
            if (WidgetUtil.isSwitchActive(getApplicationContext(), "autobrightness"))
                AutoBrightness.onSystemBrigthnessChange(ctx);
            if (WidgetUtil.isSwitchActive(getApplicationContext(), "brightness_night"))
                NightBrightness.onSystemBrigthnessChange(ctx);
        }
    }
}
