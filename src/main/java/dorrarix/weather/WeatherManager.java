/*
 * Schedules weather refreshes, finds the device's location and fetches weather for it from one of
 * four weather services, saving each result through WeatherModelManager. All state is static and
 * shared across calls: the service clients, the location manager and listener, two timeout
 * handlers with their runnables, the last fix, and the retry and poll counters. A default-location
 * refresh uses the Play Services provider when one exists. Otherwise it asks for a network fix,
 * then a GPS fix, each guarded by a timeout runnable that falls back to last known or saved
 * coordinates. Coordinates then go through getWeatherFromPreferredWeatherService to
 * getWeatherFromWeatherService, and a failed default-location request is tried once more on an
 * alternate service.
 */
package dorrarix.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;
import dorrarix.weather.accuweather.NewAccuweather;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;
import dorrarix.weather.openweathermap.OpenWeatherMap;
import dorrarix.weather.openweathermap.OpenWeatherMapLocationModelManager;
import dorrarix.weather.weatherbug.WeatherBug;
import dorrarix.weather.weatherbug.WeatherBugLocationModelManager;
import dorrarix.weather.wunderground.WUnderGround;
import dorrarix.weather.wunderground.WUnderGroundLocationModelManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherManager
{
    public static final String WEATHER_UPDATED = "dorrarix.hdwidgets.WEATHER_UPDATED";
    public static final String ATTEMPT_WEATHER_UPDATE = "dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE";
    public static final String SUNRISE_SUNSET_CHANGE = "dorrarix.hdwidgets.SUNRISE_SUNSET_CHANGE";
    public static final String PREF_NAME_WEATHER_MANAGER = "weather-manager";
    public static final String PREF_KEY_GOT_GPS_SIGNAL = "got-gps-signal";
    /**
     * Counts fallback attempts for the current default-location request; reset to 0 whenever a new
     * preferred-service request starts, and checked by getWeatherFromAlternateWeatherService so at
     * most one alternate request is made.
     */
    private static int mAlternateRetries;
    public static final int MAX_WEATHER_REQUEST_RETRIES = 10;
    /**
     * Compared with the retries argument in the GPS timeout runnable; with this at 0 and callers
     * starting retries at 0, that runnable always takes its last-known-location branch instead of
     * retrying.
     */
    public static final int MAX_LOCATION_RETRIES = 0;
    /**
     * Base delays in milliseconds, multiplied by (retries + 1) where they are posted; with retries
     * 0 the network fix gets 6 s and the GPS fix 25 s.
     */
    public static final int GPS_LOCATION_TIMEOUT = 25 * 1000;
    public static final int NETWORK_LOCATION_TIMEOUT = 6 * 1000;
    /**
     * Minutes added to sunrise or sunset before the day/night alarm fires; 15 minutes is 900,000
     * ms once converted.
     */
    public static final int SUNSET_SUNRISE_BUFFER = 15;
    protected static PlayServicesLocationProvider mPlayServicesLocationProvider;
    //GPS Variables
    protected static LocationManager mLocationService;
    protected static Handler mNetworkTimeoutHandler;
    protected static Runnable mOnNetworkTimeoutRunnable;
    protected static Handler mGpsTimeoutHandler;
    protected static Runnable mOnGpsTimeoutRunnable;
    /**
     * The most recent fix handed to getWeatherForDefaultLocation(Context, Location), or a cached
     * network fix. onLocationChanged compares new fixes against it, and the default listener
     * copies its coordinates into saved weather.
     */
    private static Location mLastLocation;
    protected static LocationListener mLocationListener;
    /**
     * Time in epoch milliseconds of the last fix used for weather; -1 means none yet, which makes
     * isWeatherReadyForUpdate report true and lets the network timeout proceed at once.
     */
    protected static long mLastTimeLocationUpdated = -1;
    protected static WeatherBug mWeatherBug;
    protected static NewAccuweather mAccuweather;
    protected static WUnderGround mWUnderground;
    protected static OpenWeatherMap mOpenWeather;
    /**
     * Completions counted for the current getWeatherFromSelectedServices poll; shared static
     * state, so overlapping polls would share one count.
     */
    protected static int mPollCounter;
    //One time use Weather Listener
    private static WeatherRequestListener mWeatherListener = new WeatherRequestListener()
    {
        public void onError(Context context, double lat, double lon)
        {
            L.e("There was a problem getting weather");
            // Delegates the retry decision; mAlternateRetries limits this to one alternate attempt
            // per preferred request.
            getWeatherFromAlternateWeatherService(context, lat, lon);
        }
        
        public void onComplete(Context ctx, Weather weather)
        {
            L.d("Successfully got weather from - weather.getAbbreviatedServiceName(): %s, weather.current.temp: %s F and weather.current.description: %s in weather.city: %s", weather.getAbbreviatedServiceName(), weather.current.temp, weather.current.description, weather.city);
            // Overwrites the service's coordinates with the raw, unrounded last fix when one
            // exists, so the saved weather carries the device position rather than what the
            // service returned.
            if (mLastLocation != null)
            {
                weather.latitude = mLastLocation.getLatitude();
                weather.longitude = mLastLocation.getLongitude();
            }
            WeatherModelManager wmm = new WeatherModelManager();
            wmm.saveCurrentWeather(weather);
            L.d("LocationWeatherRequestListener - Default location");
            // Passes whether the weather's default location is flagged default, so receivers can
            // tell a default-location update from an added-location one.
            WeatherUtil.announceWeatherUpdate(ctx, weather.getDefaultLocation().isDefault);
        }
    };
    /**
     * mRunning is set by start and cleared by stop; mPaused is set by pause and cleared by stop or
     * by setAlarm once it has checked whether an update was missed.
     */
    protected static boolean mRunning;
    protected static boolean mPaused;
    
    /**
     * Initialize weather sources
     *
     * @param context
     */
    public static void init(final Context context)
    {
        if (mWeatherBug == null)
        {
            mWeatherBug = new WeatherBug();
        }
        if (mAccuweather == null)
        {
            mAccuweather = new NewAccuweather();
        }
        if (mWUnderground == null)
        {
            mWUnderground = new WUnderGround();
        }
        if (mOpenWeather == null)
        {
            mOpenWeather = new OpenWeatherMap();
        }
        //Try to start location service
        if (WeatherPrefsUtil.isPlayLocationProviderEnabled() && PlayServicesLocationProvider.isAvailable(context))
        {
            L.d("Starting WeatherManager with play location service");
            if (mPlayServicesLocationProvider == null)
            {
                mPlayServicesLocationProvider = new PlayServicesLocationProvider(context);
            }
        }
        else
        {
            if (mPlayServicesLocationProvider != null)
            {
                mPlayServicesLocationProvider.disconnect();
            }
            mPlayServicesLocationProvider = null;
        }
    }
    
    /**
     * start a repeating alarm based on the user settings for how often
     * weather can be retrieved.
     */
    public static void start(Context context)
    {
        L.d();
        // init has to run first so the service clients and location provider exist before the
        // first alarm-driven update arrives.
        init(context);
        setAlarm(context);
        // Hands ATTEMPT_WEATHER_UPDATE to Util.announceAlarmIntent straight away, so an update is
        // attempted now rather than only after the first alarm interval.
        Util.announceAlarmIntent(context, ATTEMPT_WEATHER_UPDATE);
        mRunning = true;
    }
    
    /**
     * add a repeating alarm based on the user settings for how often weather can be retrieved.
     */
    public static void setAlarm(Context context)
    {
        L.d();
        //Reset
        mLastTimeLocationUpdated = -1;
        
        int interval = WeatherPrefsUtil.getWeatherRefreshInterval();
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this action and request code
        // 0. The alarm manager cancel then drops the old schedule before a new one is set.
        PendingIntent op = PendingIntent.getBroadcast(context, 0, new Intent(ATTEMPT_WEATHER_UPDATE), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(op);
        // An interval of 0 or less means manual refresh: the old alarm stays cancelled and no new
        // one is set.
        if (interval > 0)
        {
            L.d("setting repeating alarm:%s interval:%s", mPaused, interval);
            
            long now = System.currentTimeMillis();
            // Interval is in minutes; for example 30 gives 1,800,000 ms, so the first alarm fires
            // 30 minutes from now and repeats every 30 minutes.
            long intervalMillis = (1000 * 60 * interval);
            
            // RTC alarms use wall-clock time and do not wake the device.
            am.setRepeating(AlarmManager.RTC, now + intervalMillis, intervalMillis, op);
            // After a pause the alarm is new, so a refresh missed while paused would otherwise
            // wait a whole interval. For example, with a 30-minute interval and weather last
            // updated 45 minutes ago, 45 > 30, so an update is broadcast now. When no weather is
            // stored, nothing is sent here.
            if (mPaused)
            {
                WeatherModelManager weatherModelManager = new WeatherModelManager();
                Weather weather = weatherModelManager.getCurrentWeather();
                Date date = new Date();
                long currTime = date.getTime();
                if (weather != null && weather.lastUpdated.getTime() + (interval * 60 * 1000) < currTime)
                {
                    Util.announceIntent(context, ATTEMPT_WEATHER_UPDATE);
                }
                // Cleared whatever the staleness result, so the catch-up check runs once per
                // resume.
                mPaused = false;
            }
        }
    }
    
    public static void stop(Context context)
    {
        L.d();
        Intent intent = new Intent(ATTEMPT_WEATHER_UPDATE);
        // Same action and request code 0 as setAlarm, so this PendingIntent matches the scheduled
        // one and cancel removes the repeating alarm.
        PendingIntent op = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(op);
        mRunning = false;
        mPaused = false;
        // Disconnecting and nulling means the next init decides afresh whether to use Play
        // Services.
        if (mPlayServicesLocationProvider != null)
        {
            mPlayServicesLocationProvider.disconnect();
            mPlayServicesLocationProvider = null;
        }
    }
    
    /**
     * Pause the weather manager until we resume.
     *
     * @param context
     */
    public static void pause(Context context)
    {
        //Stop the alarm until we need it
        stop(context);
        // Must come after stop, because stop clears mPaused; setAlarm later reads this flag to
        // decide whether to catch up on a missed update.
        mPaused = true;
    }
    
    public static boolean isRunning()
    {
        return mRunning;
    }
    
    /**
     * Gets initial weather for fixed coordinates through the preferred service. A real
     * default-location refresh follows in either outcome: at once on error, or after saving the
     * result on success.
     */
    public static void getWeatherFirstTime(final Context ctx)
    {
        getWeatherFromPreferredWeatherService(ctx, 37.38, -122.08, new WeatherRequestListener()
        {
            @Override
            public void onError(Context context, double lat, double lng)
            {
                WeatherManager.refreshWeatherForDefaultLocation(context);
            }
            
            @Override
            public void onComplete(Context ctx, Weather weather)
            {
                // Reuses the shared listener so the fixed-coordinate result is saved and announced
                // like any default-location weather.
                mWeatherListener.onComplete(ctx, weather);
                // Posted to the main looper so the location refresh, which creates Handlers and
                // location requests, starts on the main thread whatever thread this callback
                // arrives on.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WeatherManager.refreshWeatherForDefaultLocation(ctx);
                    }
                });
            }
        });
    }
    
    /**
     * True once the refresh interval, less one minute of slack, has passed since the last fix. For
     * example, with interval 30 and the last fix at time T, updates are allowed after T + 29
     * minutes. Manual mode (interval 0 or less) always gives false.
     */
    public static boolean isWeatherReadyForUpdate(Context context)
    {
        boolean shouldUpdate;
        Date date = new Date();
        long currTime = date.getTime();
        int interval = WeatherPrefsUtil.getWeatherRefreshInterval();
        //If interval is -1, we are manual refresh mode
        if (interval > 0)
        {
            // With mLastTimeLocationUpdated at -1 the left side is about interval minutes in
            // milliseconds, far below any current time, so this is true.
            shouldUpdate = mLastTimeLocationUpdated + interval * 1000 * 60 - 1000 * 60 < currTime;
        }
        else
        {
            shouldUpdate = false;
        }
        return shouldUpdate;
    }
    
    /**
     * Force close the location service and reset it, This is used
     * as a fail safe so that the GPS provider doesn't stay on
     *
     * @param context
     */
    private static void killLocationService(Context context)
    {
        L.d();
        if (mLocationService != null && mLocationListener != null && Util.checkLocationPermission(context))
        {
            L.d("Removed update listener");
            try
            {
                mLocationService.removeUpdates(mLocationListener);
            }
            catch (Exception e)
            {
                L.e("KillLocationService error: " + e.getLocalizedMessage());
            }
        }
        mLocationService = null;
    }
    
    public static void getWeather(final Context context, WeatherLocation loc)
    {
        getWeather(context, loc, null);
    }
    
    /**
     * Fetches weather for an added location from the selected service.
     * LocationWeatherRequestListener saves the result under that location instead of as the
     * current weather, and forwards errors without trying an alternate service.
     */
    public static void getWeather(Context context, WeatherLocation loc, WeatherRequestListener listener)
    {
        WeatherSource weatherSource = WeatherPrefsUtil.getSelectedWeatherSource();
        LocationWeatherRequestListener locListener = new LocationWeatherRequestListener(context, loc, listener);
        WeatherManager.getWeatherFromWeatherService(context, weatherSource, loc.getLatitude(), loc.getLongitude(), locListener);
    }
    
    public static void refreshWeatherForDefaultLocation(Context context)
    {
        // forceRefresh true makes a new fix fetch weather even when the interval has not passed
        // and the position is unchanged.
        getWeatherForDefaultLocation(context, true, true);
    }
    
    /**
     * The cache check runs on a new thread so storage access stays off the caller's thread. The
     * first-time fetch is posted back to the main looper, because it goes on to create Handlers
     * and location requests.
     */
    public static void populateCache(final Context ctx)
    {
        L.d();
        new Thread()
        {
            public void run()
            {
                WeatherModelManager weatherModelManager = new WeatherModelManager();
                if (!weatherModelManager.hasWeatherInCache(ctx))
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            WeatherManager.getWeatherFirstTime(ctx);
                        }
                    });
                }
            }
        }.start();
    }
    
    public static void getWeatherForDefaultLocation(Context context)
    {
        getWeatherForDefaultLocation(context, false, true);
    }
    
    /**
     * Entry point that starts at retry 0 and logs any exception, so callers never see failures
     * from the location or provider path.
     */
    public static void getWeatherForDefaultLocation(Context ctx, boolean forceRefresh, boolean canAutoLocate)
    {
        try
        {
            getWeatherForDefaultLocation(ctx, forceRefresh, 0, canAutoLocate);
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }
    }
    
    /**
     * Main default-location flow. With a Play Services provider, it hands the request over and
     * returns unless the provider throws. Otherwise it needs network access. With auto-locate
     * enabled and allowed, it installs a shared listener and requests a network fix with a timeout
     * that leads to a GPS request, which has its own timeout and falls back to last known, then
     * saved, coordinates. Without auto-locate it uses the saved location. Any new fix reaches
     * getWeatherForDefaultLocation(Context, Location).
     */
    protected static void getWeatherForDefaultLocation(final Context ctx, final boolean forceUpdate, final int retries, final boolean canAutoLocate) throws Exception
    {
        L.d("(mPlayServicesLocationProvider != null): %s", (mPlayServicesLocationProvider != null));
        if (mPlayServicesLocationProvider != null)
        {
            try
            {
                // Success returns at once, so the LocationManager path below runs only when no
                // provider exists or the provider throws.
                mPlayServicesLocationProvider.updateLocation(ctx, forceUpdate, retries, canAutoLocate);
                return;
            }
            catch (Exception ex)
            {
                /**
                 * If we have any issues don't call the listeners, we'll let the old location manager
                 * step in.
                 */
                L.e();
                ExceptionLogger.log(ex);
            }
        }
        L.d("getWetaherData - location by GPS and network locations");
        // Runs init again because this path may be reached without start, and the service clients
        // must exist before weather is requested.
        init(ctx);
        final SharedPrefDataStore prefs = new SharedPrefDataStore(ctx, PREF_NAME_WEATHER_MANAGER);
        // Reschedules the sunrise/sunset alarm from the stored weather on each default-location
        // refresh.
        setSunriseOrSunsetAlarm(ctx);
        final WeatherModelManager wmm = new WeatherModelManager();
        if (Util.isNetworkAvailable(ctx))
        {
            
            final boolean isAutoLocateEnabled = WeatherPrefsUtil.getWeatherEnableGPS();
            //Always kill the location service just incase it is on
            if (mLocationService != null && mLocationListener != null && Util.checkLocationPermission(ctx))
            {
                mLocationService.removeUpdates(mLocationListener);
                mLocationListener = null;
                mLocationService = null;
            }
            // Both the user preference and the caller's canAutoLocate must allow it; otherwise
            // only saved coordinates are used.
            if (isAutoLocateEnabled && canAutoLocate)
            {
                L.d("Searching for location");
                mLocationListener = new LocationListener()
                {
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                        L.d();
                    }
                    
                    public void onProviderEnabled(String provider)
                    {
                        L.d();
                    }
                    
                    // Turning the provider off stops updates and records that no GPS signal is
                    // available.
                    public void onProviderDisabled(String provider)
                    {
                        L.d();
                        //Disabling GPS Disable location services
                        killLocationService(ctx);
                        prefs.putBoolean(PREF_KEY_GOT_GPS_SIGNAL, false);
                    }
                    
                    public void onLocationChanged(final Location location)
                    {
                        // Work moves off the callback thread; from here the flow creates no
                        // Handler and reaches weather services through
                        // getWeatherForDefaultLocation.
                        new Thread()
                        {
                            public void run()
                            {
                                L.d();
                                //Disable location
                                killLocationService(ctx);
                                if (mNetworkTimeoutHandler != null)
                                {
                                    //if we get either, remove the network timeout
                                    mNetworkTimeoutHandler.removeCallbacks(mOnNetworkTimeoutRunnable);
                                }
                                if (mGpsTimeoutHandler != null)
                                {
                                    //if we get either, remove the gps timeout
                                    mGpsTimeoutHandler.removeCallbacks(mOnGpsTimeoutRunnable);
                                }
                                // Rounded to three decimals before comparing: 37.3861 and 37.3864
                                // both become 37386 and count as unchanged, while 37.3869 becomes
                                // 37387 and counts as changed.
                                boolean locationChanged = false;
                                if (mLastLocation != null)
                                {
                                    //If the latitude or longitude changed, we want to ping for an update
                                    locationChanged = Math.round(location.getLatitude() * 1000) != Math.round(mLastLocation.getLatitude() * 1000) || Math.round(location.getLongitude() * 1000) != Math.round(mLastLocation.getLongitude() * 1000);
                                }
                                else
                                {
                                    //The first location always counts as a change
                                    locationChanged = true;
                                }
                                // Weather is fetched when the interval has passed, the position
                                // moved at the third decimal, or the caller forced it; otherwise
                                // the fix only updates the GPS-signal flag.
                                if (isWeatherReadyForUpdate(ctx) || locationChanged || forceUpdate)
                                {
                                    //Try to save last known location
                                    if (isAutoLocateEnabled)
                                    {
                                        Double lat = location.getLatitude();
                                        Double lng = location.getLongitude();
                                        String slat = String.valueOf(lat);
                                        String slng = String.valueOf(lng);
                                        // Only the coordinates are stored as strings; the five
                                        // leading fields are passed as null.
                                        wmm.saveLastManualLocation(null, null, null, null, null, slat, slng);
                                    }
                                    getWeatherForDefaultLocation(ctx, location);
                                }
                                prefs.putBoolean(PREF_KEY_GOT_GPS_SIGNAL, true);
                            }
                        }.start();
                    }
                };
                // Assigned before the timeout runnables and provider lookup below, which use this
                // field.
                mLocationService = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                
                //We want to try to start at least with some location, even if it is from cache
                if (wmm.getCurrentWeather() == null)
                {
                    if (Util.checkLocationPermission(ctx))
                    {
                        mLastLocation = mLocationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (mLastLocation != null)
                    {
                        if (!(mLastLocation.getLatitude() == 0.0 || mLastLocation.getLongitude() == 0.0))
                        {
                            getWeatherForDefaultLocation(ctx, mLastLocation);
                            prefs.putBoolean(PREF_KEY_GOT_GPS_SIGNAL, true);
                        }
                    }
                }
                
                // GPS TIME OUT RUNNABLE
                // Built again on every call so it uses this call's forceUpdate and retries
                if (mGpsTimeoutHandler != null)
                {
                    // The runnable pending from an earlier call is removed before the field is
                    // replaced, so a stale timeout cannot fire with old arguments.
                    mGpsTimeoutHandler.removeCallbacks(mOnGpsTimeoutRunnable);
                }
                {
                    // Fires when no GPS fix arrived in time. It stops location updates, then uses
                    // the last known GPS fix, then the saved coordinates, and as a last resort
                    // shows an error when nothing is cached. The GPS-signal flag is cleared
                    // whichever path runs.
                    mOnGpsTimeoutRunnable = new Runnable()
                    {
                        public void run()
                        {
                            L.d();
                            killLocationService(ctx);
                            //If less than max retry, continue
                            if (retries < MAX_LOCATION_RETRIES)
                            {
                                try
                                {
                                    getWeatherForDefaultLocation(ctx, forceUpdate, retries + 1, canAutoLocate);
                                }
                                catch (Exception e)
                                {
                                    ExceptionLogger.log(e);
                                }
                            }
                            else
                            {
                                //If we got to MAX, get last known location
                                mLocationService = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                                Location location = mLocationService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null)
                                {
                                    L.d("Using lastKnown location to get weather - location.getLatitude(): %s / location.getLongitude(): %s", location.getLatitude(), location.getLongitude());
                                    WeatherSource weatherSource = WeatherPrefsUtil.getSelectedWeatherSource();
                                    // Goes straight to the selected service with the shared
                                    // listener, so this fix is not stored as mLastLocation and its
                                    // coordinates are neither rounded nor saved.
                                    WeatherManager.getWeatherFromWeatherService(ctx, weatherSource, location.getLatitude(), location.getLongitude(), mWeatherListener);
                                    
                                }
                                else
                                {
                                    double[] coords = wmm.getLastLocation();
                                    double lat = coords[0];
                                    double lon = coords[1];
                                    // A saved coordinate of exactly 0 on either axis is taken to
                                    // mean no saved location.
                                    if (!(lat == 0 || lon == 0))
                                    {
                                        L.d("Using last location to get weather - lat: %s / lon: %s", lat, lon);
                                        WeatherManager.getWeatherForDefaultLocation(ctx, lat, lon);
                                    }
                                    else
                                    {
                                        // The error is shown only when nothing is cached, so a
                                        // user with stored weather sees no message.
                                        if (!wmm.hasWeatherInCache(ctx))
                                        {
                                            Util.makeToast(ctx, R.string.error_location, Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            }
                            prefs.putBoolean(PREF_KEY_GOT_GPS_SIGNAL, false);
                            
                        }
                    };
                }
                
                // NETWORK TIME OUT RUNNABLE
                // Built again on every call so it uses this call's forceUpdate and retries
                if (mNetworkTimeoutHandler != null)
                {
                    mNetworkTimeoutHandler.removeCallbacks(mOnNetworkTimeoutRunnable);
                }
                {
                    // Fires when the network fix is late, or runs at once when no network provider
                    // exists. It acts only if an update is due or forced and the timeout has
                    // really passed, then stops network updates and requests GPS with its own
                    // timeout.
                    mOnNetworkTimeoutRunnable = new Runnable()
                    {
                        public void run()
                        {
                            Date date2 = new Date();
                            long currTime = date2.getTime();
                            //If interval passed yet
                            if (isWeatherReadyForUpdate(ctx) || forceUpdate)
                            {
                                //Make sure there has been enough time to timeout
                                if (mLastTimeLocationUpdated + ((retries + 1) * NETWORK_LOCATION_TIMEOUT) < currTime)
                                {
                                    L.d("Requesting location updates from GPS provider");
                                    killLocationService(ctx);
                                    if (PrefsUtil.isNoGPS(ctx))
                                    {
                                        L.d("Skipping because of battery pref");
                                        //To stay cleap, call the gpsRunnable
                                        mOnGpsTimeoutRunnable.run();
                                    }
                                    else
                                    {
                                        //Make sure we can use location
                                        if (Util.checkLocationPermission(ctx))
                                        {
                                            //First we must instantiate service
                                            mLocationService = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                                            //Try to hit the location with a low timeout
                                            try
                                            {
                                                // The request time is recorded before the call,
                                                // whether or not the GPS provider accepts it.
                                                wmm.saveLastLocationRequestTime();
                                                L.d("requestLocationUpdates via GPS");
                                                // Reuses mLocationListener, which
                                                // killLocationService keeps, so a GPS fix goes
                                                // through the same onLocationChanged flow.
                                                mLocationService.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                                            }
                                            catch (Exception e)
                                            {
                                                ExceptionLogger.log("no gps provider");
                                                ExceptionLogger.log(e);
                                            }
                                            if (mGpsTimeoutHandler != null)
                                            {
                                                mGpsTimeoutHandler.removeCallbacks(mOnGpsTimeoutRunnable);
                                                mGpsTimeoutHandler = null;
                                            }
                                            // Created without a looper argument, so it binds to
                                            // the looper of the thread running this runnable.
                                            mGpsTimeoutHandler = new Handler();
                                            int gpsTimeout = (retries + 1) * GPS_LOCATION_TIMEOUT;
                                            L.d("post handler $gpsTimeout: %s", (retries + 1) * GPS_LOCATION_TIMEOUT);
                                            // With retries 0 the GPS timeout runnable fires after
                                            // 25,000 ms unless onLocationChanged removes it first.
                                            mGpsTimeoutHandler.postDelayed(mOnGpsTimeoutRunnable, gpsTimeout);
                                        }
                                    }
                                }
                            }
                        }
                    };
                }
                
                if (mNetworkTimeoutHandler != null)
                {
                    mNetworkTimeoutHandler.removeCallbacks(mOnNetworkTimeoutRunnable);
                    mNetworkTimeoutHandler = null;
                }
                // Bound to the main looper so the network timeout runs on the main thread even
                // when this method is called from another thread.
                mNetworkTimeoutHandler = new Handler(Looper.getMainLooper());
                boolean hasNetworkLocation = false;
                List<String> providers = mLocationService.getAllProviders();
                // A null provider list stops the flow with an error toast; no request or timeout
                // is posted.
                if (providers == null)
                {
                    Util.makeToast(ctx, R.string.error_no_lbs, Toast.LENGTH_LONG);
                    return;
                }
                // Scans for the network provider by name; when none is found, the network timeout
                // runnable runs at once and moves straight to the GPS stage.
                for (String provider : providers)
                {
                    if (LocationManager.NETWORK_PROVIDER.equals(provider))
                    {
                        hasNetworkLocation = true;
                        break;
                    }
                }
                if (hasNetworkLocation && Util.checkLocationPermission(ctx))
                {
                    L.d("Requesting location update from network provider");
                    try
                    {
                        wmm.saveLastLocationRequestTime();
                        mLocationService.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                        // The timeout is posted only if requesting updates did not throw; with
                        // retries 0 it fires after 6,000 ms.
                        mNetworkTimeoutHandler.postDelayed(mOnNetworkTimeoutRunnable, ((retries + 1) * NETWORK_LOCATION_TIMEOUT));
                    }
                    catch (Exception e)
                    {
                        ExceptionLogger.log(e);
                    }
                }
                else
                {
                    // Runs synchronously on the caller's thread, so the GPS request and its
                    // Handler are set up right here.
                    mOnNetworkTimeoutRunnable.run();
                }
            }
            else
            {
                //Get location based on last saved location
                updateLastSavedLocation(ctx);
                prefs.putBoolean(PREF_KEY_GOT_GPS_SIGNAL, false);
            }
        }
        else
        {
            L.w("Can't get weather because network isn't available");
        }
    }
    
    /**
     * Requests default-location weather for the saved coordinates; when either saved coordinate is
     * exactly 0 it only logs a warning.
     */
    public static void updateLastSavedLocation(Context context)
    {
        //Get location based on last saved location
        WeatherModelManager wmm = new WeatherModelManager();
        double[] coords = wmm.getLastLocation();
        double lat = coords[0];
        double lon = coords[1];
        if (!(lat == 0 || lon == 0))
        {
            L.d("Using last location to get weather - lat: %s / lon: %s", lat, lon);
            WeatherManager.getWeatherForDefaultLocation(context, lat, lon);
        }
        else
        {
            //We can't do anything
            L.w("Can't get weather. GPS is off and there is no saved location.");
        }
    }
    
    /**
     * Reads the flag written by the location flow: true after a usable fix, false after a timeout,
     * a disabled provider or saved-location use, and false when never written.
     */
    public static boolean canGetGpsSignal(Context context)
    {
        SharedPrefDataStore prefs = new SharedPrefDataStore(context, PREF_NAME_WEATHER_MANAGER);
        return prefs.getBoolean(PREF_KEY_GOT_GPS_SIGNAL, false);
    }
    
    /**
     * Schedule an alarm shortly after the next sunrise or sunset
     *
     * @param context
     */
    protected static void setSunriseOrSunsetAlarm(Context context)
    {
        WeatherModelManager modelManager = new WeatherModelManager();
        Weather weather = modelManager.getCurrentWeather();
        if (weather == null || weather.current == null)
        {
            //No weather yet, we'll do this later
            return;
        }
        else
        {
            int interval = WeatherPrefsUtil.getWeatherRefreshInterval();
            if (interval < 0)
            {
                //If no auto refresh, don;t bother
                return;
            }
        }
        long now = System.currentTimeMillis();
        Date nowDate = new Date();
        long nowMilis = nowDate.getTime();
        Date sunriseDate = DateTimeUtil.getDateFromTimeString(weather.current.sunrise);
        Date sunsetDate = DateTimeUtil.getDateFromTimeString(weather.current.sunset);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this action and request code 0, so each
        // call replaces the previous sunrise/sunset alarm instead of adding one.
        PendingIntent op = PendingIntent.getBroadcast(context, 0, new Intent(SUNRISE_SUNSET_CHANGE), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (sunriseDate != null && nowMilis < (sunriseDate.getTime() + (SUNSET_SUNRISE_BUFFER * 60 * 1000)))
        {
            //set sunrise alarm
            am.set(AlarmManager.RTC, sunriseDate.getTime() + (SUNSET_SUNRISE_BUFFER * 60 * 1000), op);
        }
        else if (sunsetDate != null && nowMilis < (sunsetDate.getTime() + (SUNSET_SUNRISE_BUFFER * 60 * 1000)))
        {
            //set sunset alarm
            am.set(AlarmManager.RTC, sunsetDate.getTime() + (SUNSET_SUNRISE_BUFFER * 60 * 1000), op);
        }
    }
    
    public static void getWeatherForDefaultLocation(Context context, double lat, double lon)
    {
        getWeatherFromPreferredWeatherService(context, lat, lon, mWeatherListener);
    }
    
    /**
     * Resets the alternate-service counter so this request gets its own single fallback. Invalid
     * coordinates are replaced by the saved last location, without checking it; valid ones are
     * saved as the new last location before the selected service is called.
     */
    protected static void getWeatherFromPreferredWeatherService(Context context, double lat, double lon, WeatherRequestListener listener)
    {
        mAlternateRetries = 0;
        WeatherModelManager modelManager = new WeatherModelManager();
        if (!Util.isLatitudeValid(lat) || !Util.isLongitudeValid(lon))
        {
            double[] coords = modelManager.getLastLocation();
            lat = coords[0];
            lon = coords[1];
        }
        else
        {
            modelManager.saveLastLocation(lat, lon);
        }
        WeatherSource weatherSource = WeatherPrefsUtil.getSelectedWeatherSource();
        getWeatherFromWeatherService(context, weatherSource, lat, lon, listener);
    }
    
    /**
     * Handles a real fix: records it and the current time, which resets the
     * isWeatherReadyForUpdate window. It rounds to three decimals, so 37.38612 becomes 37.386,
     * then validates, saves and requests weather with the shared listener.
     */
    protected static void getWeatherForDefaultLocation(Context context, Location location)
    {
        mAlternateRetries = 0;
        mLastLocation = location;
        Date date = new Date();
        mLastTimeLocationUpdated = date.getTime();
        WeatherModelManager modelManager = new WeatherModelManager();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        L.d("getWeatherFromPreferredWeatherService --> \n got lat/lon - lat: %s/lon: %s", lat, lon);
        try
        {//Round off to three decimals
            // Locale.ENGLISH and the comma replacement make sure the formatted text uses a dot, so
            // Double.parseDouble accepts it; if parsing fails, the unrounded values are kept.
            String slat = String.format(Locale.ENGLISH, "%.3f", lat).replaceAll(",", ".");
            String slon = String.format(Locale.ENGLISH, "%.3f", lon).replaceAll(",", ".");
            lat = Double.parseDouble(slat);
            lon = Double.parseDouble(slon);
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }
        L.d("got lat/lon - %s/%s ", lat, lon);
        if (!Util.isLatitudeValid(lat) || !Util.isLongitudeValid(lon))
        {
            //Not valid, get last location
            double[] coords = modelManager.getLastLocation();
            lat = coords[0];
            lon = coords[1];
        }
        else
        {
            //Valid, save the current location as the last location
            modelManager.saveLastLocation(lat, lon);
        }
        // Goes through getWeatherFromPreferredWeatherService, which validates and saves the
        // coordinates again and resets the alternate counter once more.
        getWeatherForDefaultLocation(context, lat, lon);
    }
    
    /**
     * Sends coordinates to the client for the given source, together with that service's stored
     * location match. A source that matches no branch causes no request, and the listener is never
     * called.
     */
    public static void getWeatherFromWeatherService(Context context, WeatherSource weatherSource, double lat, double lon, WeatherRequestListener listener)
    {
        L.d("getting weather from preferred service :%s, %s", lat, lon);
        init(context);
        if (WeatherSource.WeatherBug.equals(weatherSource))
        {
            mWeatherBug.getWeather(context, lat, lon, getWeatherBugLocation(context, lat, lon), getManualLocation(context, lat, lon), listener);
        }
        else if (WeatherSource.AccuWeather.equals(weatherSource))
        {
            mAccuweather.getWeather(context, lat, lon, getAccuweatherLocationId(context, lat, lon), listener);
        }
        else if (WeatherSource.WUnderground.equals(weatherSource))
        {
            mWUnderground.getWeatherData(context, lat, lon, getWUndergroundLocation(context, lat, lon), getManualLocation(context, lat, lon), listener);
        }
        else if (WeatherSource.OpenWeather.equals(weatherSource))
        {
            mOpenWeather.getWeather(context, lat, lon, getOpenWeatherLocation(context, lat, lon), getManualLocation(context, lat, lon), listener);
        }
    }
    
    public static void getCurrentWeatherFromSelectedServices(Context context, final ArrayList<WeatherSource> weatherSourceList, WeatherPollListener listener)
    {
        WeatherModelManager wmm = new WeatherModelManager();
        WeatherLocation location = wmm.getLastCurrentLocation();
        getWeatherFromSelectedServices(context, weatherSourceList, location, listener);
    }
    
    /**
     * Requests the same location from every listed source at once. Each success is saved, as the
     * current weather when the location equals the last current location and under that location
     * otherwise, and reported through onUpdate. onComplete fires once the success count reaches
     * the list size; errors are reported but not counted, so one failure means onComplete is not
     * called for that poll.
     */
    public static void getWeatherFromSelectedServices(Context context, final ArrayList<WeatherSource> weatherSourceList, final WeatherLocation location, final WeatherPollListener listener)
    {
        mPollCounter = 0;
        for (WeatherSource weatherSource : weatherSourceList)
        {
            /**
             * We want to accept the completion also incase the parent activity needs
             * to know when actual location poll is completed so it can stop the spinner
             * that's still turning or close the activity
             */
            getWeatherFromWeatherService(context, weatherSource, location.getLatitude(), location.getLongitude(), new WeatherRequestListener()
            {
                @Override
                public void onError(Context context, double lat, double lon)
                {
                    if (listener != null)
                    {
                        listener.onError(context, location);
                    }
                }
                
                @Override
                public void onComplete(Context context, Weather weather)
                {
                    WeatherModelManager wmm = new WeatherModelManager();
                    WeatherLocation currWeatherLocation = wmm.getLastCurrentLocation();
                    //If same curr location
                    if (location.getLatitude() == currWeatherLocation.getLatitude() && location.getLongitude() == currWeatherLocation.getLongitude())
                    {
                        wmm.saveCurrentWeather(weather);
                    }
                    else
                    {
                        wmm.saveCurrentWeather(location, weather);
                    }
                    mPollCounter++;
                    if (listener != null)
                    {
                        listener.onUpdate(context, weather);
                        //If last weather, call mCallbacks onUpdateComplete
                        if (mPollCounter == weatherSourceList.size())
                        {
                            listener.onComplete(context);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Tries one other service after a failed default-location request: WUnderground unless it is
     * already selected, otherwise Accuweather. A second call before the counter is reset only
     * logs.
     */
    private static void getWeatherFromAlternateWeatherService(Context context, double lat, double lon)
    {
        //No retries are allowed against an alternate service
        if (mAlternateRetries > 0)
        {
            L.e("Could not get weather, max retries met for: %s", WeatherPrefsUtil.getWeatherSourceCode());
            return;
        }
        init(context);
        if (!WeatherSource.WUnderground.equals(WeatherPrefsUtil.getSelectedWeatherSource()))
        {
            mWUnderground.getWeatherData(context, lat, lon, getWUndergroundLocation(context, lat, lon), getManualLocation(context, lat, lon), mWeatherListener);
        }
        else
        {
            // Accuweather is passed the location field of the manual location stored for these
            // exact coordinates.
            mAccuweather.getWeather(context, lat, lon, getManualLocation(context, lat, lon).location, mWeatherListener);
        }
        // Incremented after the request is issued, so a failure reported through mWeatherListener
        // finds the counter above 0 and stops.
        mAlternateRetries++;
    }
    
    /**
     * Looks up the WUnderground location for the manual location stored at these coordinates.
     * Failing that, when the coordinates exactly equal the saved last location, it uses the last
     * manual city, state and country, needing city and country to be non-null. Otherwise, or on
     * any exception, it returns null.
     */
    private static WeatherLocation getWUndergroundLocation(Context context, double latitude, double longitude)
    {
        WeatherLocation curLocation;
        WeatherLocation manualLocation = getManualLocation(context, latitude, longitude);
        if (manualLocation != null)
        {
            WUnderGroundLocationModelManager locationModelManager = new WUnderGroundLocationModelManager(context);
            curLocation = locationModelManager.getLocation(manualLocation.name, manualLocation.state, manualLocation.country);
        }
        else
        {
            WeatherModelManager modelManager = new WeatherModelManager();
            try
            {
                double[] coords = modelManager.getLastLocation();
                double lastLat = coords[0];
                double lastLong = coords[1];
                if (lastLat == latitude && lastLong == longitude)
                {
                    String city = modelManager.getLastManualCity();
                    String state = modelManager.getLastManualState();
                    String country = modelManager.getLastManualCountry();
                    if (city != null && country != null)
                    {
                        WUnderGroundLocationModelManager locationModelManager = new WUnderGroundLocationModelManager(context);
                        curLocation = locationModelManager.getLocation(city, state, country);
                    }
                    else
                    {
                        curLocation = null;
                    }
                }
                else
                {
                    curLocation = null;
                }
            }
            catch (Exception e)
            {
                ExceptionLogger.log(e);
                curLocation = null;
            }
        }
        return curLocation;
    }
    
    /**
     * Same lookup as the WUnderground variant, but it passes the country code instead of the
     * country name to the OpenWeatherMap location store.
     */
    private static WeatherLocation getOpenWeatherLocation(Context context, double latitude, double longitude)
    {
        WeatherLocation curLocation;
        WeatherLocation manualLocation = getManualLocation(context, latitude, longitude);
        if (manualLocation != null)
        {
            OpenWeatherMapLocationModelManager locationModelManager = new OpenWeatherMapLocationModelManager(context);
            curLocation = locationModelManager.getLocation(context, manualLocation.name, manualLocation.state, manualLocation.countryCode);
        }
        else
        {
            WeatherModelManager modelManager = new WeatherModelManager();
            try
            {
                double[] coords = modelManager.getLastLocation();
                double lastLat = coords[0];
                double lastLong = coords[1];
                if (lastLat == latitude && lastLong == longitude)
                {
                    String city = modelManager.getLastManualCity();
                    String country = modelManager.getLastManualCountryCode();
                    String state = modelManager.getLastManualState();
                    if (city != null && country != null)
                    {
                        OpenWeatherMapLocationModelManager locationModelManager = new OpenWeatherMapLocationModelManager(context);
                        curLocation = locationModelManager.getLocation(context, city, state, country);
                    }
                    else
                    {
                        curLocation = null;
                    }
                }
                else
                {
                    curLocation = null;
                }
            }
            catch (Exception e)
            {
                ExceptionLogger.log(e);
                curLocation = null;
            }
        }
        return curLocation;
    }
    
    /**
     * Looks up by the string forms of the coordinates, so only an exact text match such as
     * "37.386" finds a stored entry.
     */
    private static WeatherLocation getWeatherBugLocation(Context context, double latitude, double longitude)
    {
        WeatherBugLocationModelManager locationModelManager = new WeatherBugLocationModelManager(context);
        WeatherLocation curLocation = locationModelManager.getWeatherBugLocation(String.valueOf(latitude), String.valueOf(longitude));
        return curLocation;
    }
    
    /**
     * Returns the Accuweather location id: the manual location's id when one is stored for these
     * coordinates. Otherwise it uses the last manual id when the coordinates exactly equal the
     * saved last location, and in other cases the location field of a new, unfilled
     * WeatherLocation.
     */
    private static String getAccuweatherLocationId(Context context, double latitude, double longitude)
    {
        WeatherLocation curLocation;
        WeatherLocation manualLocation = getManualLocation(context, latitude, longitude);
        if (manualLocation != null)
        {
            curLocation = manualLocation;
        }
        else
        {
            WeatherModelManager modelManager = new WeatherModelManager();
            curLocation = new WeatherLocation();
            try
            {
                double[] coords = modelManager.getLastLocation();
                double lastLat = coords[0];
                double lastLong = coords[1];
                if (lastLat == latitude && lastLong == longitude)
                {
                    curLocation.name = modelManager.getLastManualCity();
                    curLocation.state = modelManager.getLastManualState();
                    curLocation.country = modelManager.getLastManualCountry();
                    curLocation.location = modelManager.getLastManualAcLocation();
                }
            }
            catch (Exception e)
            {
                ExceptionLogger.log(e);
            }
        }
        return curLocation != null ? curLocation.location : null;
    }
    
    /**
     * Finds a stored location by the String.valueOf forms of the coordinates, so a match needs the
     * same digits, which rounded coordinates make more likely.
     */
    private static WeatherLocation getManualLocation(Context context, double latitude, double longitude)
    {
        WeatherModelManager modelManager = new WeatherModelManager();
        WeatherLocation weatherLocation = modelManager.getWeatherLocation(String.valueOf(latitude), String.valueOf(longitude));
        return weatherLocation;
    }
    
    /**
     * Wraps a caller's listener for an added location. A success is saved under that location and
     * announced with it, and errors are only passed on, with no alternate-service fallback.
     */
    private static class LocationWeatherRequestListener implements WeatherRequestListener
    {
        private Context mmCtx;
        private WeatherLocation mmLocation;
        private WeatherRequestListener mmListener;
        
        public LocationWeatherRequestListener(Context ctx, WeatherLocation location, WeatherRequestListener listener)
        {
            mmCtx = ctx;
            mmLocation = location;
            mmListener = listener;
        }
        
        @Override
        public void onError(Context context, double lat, double lon)
        {
            if (mmListener != null)
            {
                mmListener.onError(context, lat, lon);
            }
        }
        
        @Override
        public void onComplete(Context context, Weather weather)
        {
            L.d("Successfully got weather from - weather.getAbbreviatedServiceName(): %s, weather.current.temp: %s and weather.current.description: %s in weather.city: %s", weather.getAbbreviatedServiceName(), weather.current.temp, weather.current.description, weather.city);
            WeatherModelManager wmm = new WeatherModelManager();
            // Saved with the location object, so the default location's current weather is left
            // unchanged.
            wmm.saveCurrentWeather(mmLocation, weather);
            if (mmListener != null)
            {
                // The caller hears of success before the update broadcast goes out.
                mmListener.onComplete(context, weather);
            }
            L.d("LocationWeatherRequestListener - Added location");
            WeatherUtil.announceWeatherUpdate(mmCtx, mmLocation);
        }
    }
}
