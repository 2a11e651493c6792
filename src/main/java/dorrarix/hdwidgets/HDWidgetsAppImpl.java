/*
 * Runs the app's startup after the base application initializes. It sets up exception logging, the
 * logger and analytics, then resets the stored weather source if it is no longer offered. It fills
 * the weather cache and, once per install, fetches weather for every saved location behind a
 * migration flag. It then builds the request queue and image loader that the VolleyApp getters
 * return, loads themes and widget packs, and may start the widget updater. Last, it sends current
 * settings to analytics on a separate thread.
 */
package dorrarix.hdwidgets;

import dorrarix.DorrarixAppImpl;
import dorrarix.VolleyApp;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.networking.DorrarixVolley;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.constant.WeatherSource;
import dorrarix.weather.model.WeatherLocation;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapLruCache;
import com.android.volley.toolbox.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class HDWidgetsAppImpl extends DorrarixAppImpl implements VolleyApp {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache for the request queue.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 10 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "cache";

    protected ImageLoader mImageLoader;
    protected ImageLoader.ImageCache mCache;
    protected RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        ExceptionLogger.init(this);
        L.init(getAppContext(), "HDWidgets");
        HDWAnalyticsUtil.init(mContext);

        try{
            // If the stored source code is not among the values in the resource array, it falls
            // back to WUnderground; any exception here is logged and startup continues.
            List<String> weatherSources = Arrays.asList(getResources().getStringArray(dorrarix.hdwidgets.lib.R.array.weather_source_values));
            String weatherSourceStored = WeatherPrefsUtil.getWeatherSourceCode();
            if (!weatherSources.contains(weatherSourceStored)) {
                WeatherPrefsUtil.saveWeatherSource(WeatherSource.WUnderground.getCode());
            }
        }
        catch (Exception e) {
            ExceptionLogger.log(e);
        }

        WeatherManager.populateCache(getAppContext());

        MigrationDataStore migrationStore = new MigrationDataStore();
        // The flag is written only after the loop, so if an exception escapes mid-loop the full
        // refresh runs again on the next start.
        if (!migrationStore.is4_0LocationsRefreshed()) {
            L.d("Refreshing all locations");
            WeatherModelManager weatherModelManager = new WeatherModelManager();
            List<WeatherLocation> weatherLocations = weatherModelManager.getAllLocationsWithDefault();
            L.d("No of locations: %d", weatherLocations.size());
            int count = weatherLocations.size();
            for (int i = 0; i < count; i++) {
                WeatherLocation weatherLocation = weatherLocations.get(i);
                // Null entries are skipped.
                if (weatherLocation != null) {
                    L.d("Getting weather for - city: %s", weatherLocation.name);
                    // The default location takes the device-location path only when location
                    // permission is granted; otherwise it is fetched like any saved location.
                    if (weatherLocation.isDefault && Util.checkLocationPermission(getAppContext())) {
                        WeatherManager.getWeatherForDefaultLocation(getAppContext());
                    }
                    else {
                        WeatherManager.getWeather(getAppContext(), weatherLocation);
                    }
                }
            }
            migrationStore.set4_0LocationsRefreshed(true);
        }

        // The cache and queue must exist before the ImageLoader is built; until onCreate reaches
        // these lines both getters return null.
        mCache = new BitmapLruCache(Util.getDefaultLruCacheSize());
        mRequestQueue = new DorrarixVolley().newRequestQueue(getAppContext(), null, DEFAULT_CACHE_DIR, DEFAULT_DISK_USAGE_BYTES);
        mImageLoader = new ImageLoader(mRequestQueue, mCache);

        L.d();
        ThemesManager.loadThemes();
        WidgetUpdaterService.startConditional(getApplicationContext());
        WidgetPackManager.loadPacks();

        // Analytics reporting runs off the startup thread, and its exceptions are logged rather
        // than thrown.
        new Thread(){
            @Override
            public void run() {
                try {
                    HDWAnalyticsUtil.setGlobalPrefWeatherSource(WeatherPrefsUtil.getWeatherSourceCode());
                    HDWAnalyticsUtil.setGlobalPrefRefreshInterval(WeatherPrefsUtil.getWeatherRefreshInterval());
                    HDWAnalyticsUtil.setGlobalLauncher();
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }.start();
    }

    @Override
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * A "Migrations" preferences file holding one boolean flag that defaults to false.
     */
    protected static class MigrationDataStore extends SharedPrefDataStore {
        public static final String prefName = "Migrations";

        public MigrationDataStore() {
            super(getAppContext(), prefName);
        }

        public void set4_0LocationsRefreshed(boolean refreshed) {
            putBoolean(LOC_REFRESH_4_0, refreshed);
        }
        public boolean is4_0LocationsRefreshed() {
            return getBoolean(LOC_REFRESH_4_0, false);
        }

        private static final String LOC_REFRESH_4_0 = "4_0LocationsRefreshed";
    }
}
