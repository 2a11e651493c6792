/*
 * Manages this app's home-screen widget instances through the platform AppWidgetManager and
 * AppWidgetHost. It wires click broadcasts into RemoteViews, pushes view updates, deletes
 * instances and switches widget provider components on or off. Most queries list the provider
 * ComponentNames built from WidgetSize.ALL_SIZES, ask AppWidgetManager for each one's bound ids,
 * and look each id up in WidgetDataStore or ThemesManager. getActiveWidgets turns those ids into
 * sorted WidgetModel objects, and the weather, switch, notification-intent and location checks
 * iterate that list. Two static fields are shared: the component-name list and an application
 * context captured when the class loads.
 */
package dorrarix.hdwidgets.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.components.CurrentWeather;
import dorrarix.hdwidgets.components.IndicatorSwitch;
import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Location;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WidgetUtil {

    /**
     * Built once when the class initialises, with one entry per WidgetSize in ALL_SIZES order. If
     * two sizes report the same provider, that name appears twice and every loop below queries
     * that provider twice.
     */
    protected static ArrayList<ComponentName> mComponentNames = new ArrayList<ComponentName>() {
        {
            for (WidgetSize widgetSize : WidgetSize.ALL_SIZES) {
                add(widgetSize.getComponentName());
            }
        }
    };

    public static final String DATA_STORE_NAME = "widget-util";

    /**
     * Captured during class initialisation, so DorrarixAppImpl must already hold its application
     * context before anything touches WidgetUtil. Methods that take no Context parameter use this
     * one.
     */
    private static Context mAppCtx = DorrarixAppImpl.getAppContext();

    /**
     * Returns the shared list itself, so a caller that modifies it changes what every later
     * enumeration in this class sees.
     */
    public static List<ComponentName> getUniqueWidgetComponentNames() {
        return mComponentNames;
    }

    /**
     * Builds a broadcast whose action is intentDataSuffix and limits it to this app's package, so
     * only this app's receivers get the click. Every call uses request code 0, so PendingIntents
     * differ only by action string. With flags 0, a second call for the same action gets back the
     * existing PendingIntent.
     */
    public static void setOnClickPendingIntent(Context context, RemoteViews remoteViews,
            String name, String type, String intentDataSuffix) {
        Intent intent = new Intent(intentDataSuffix);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0 /* requestCode */,
                intent, 0 /* flags */);
        setOnClickPendingIntent(context, remoteViews, name, type, pendingIntent);
    }

    /**
     * Looks up the view id by resource name and type through Util.getIdResource, then hands off to
     * the int overload that does the actual binding.
     */
    public static void setOnClickPendingIntent(Context context, RemoteViews remoteViews,
            String name, String type, PendingIntent pendingIntent) {
        int idResource = Util.getIdResource(context, name, type);
        setOnClickPendingIntent(context, remoteViews, idResource, pendingIntent);
    }

    public static void setOnClickPendingIntent(Context context, RemoteViews remoteViews, int idResource,
            PendingIntent pendingIntent) {
        remoteViews.setOnClickPendingIntent(idResource, pendingIntent);
    }

    /**
     * A non-null id array, even an empty one, updates exactly those instances. Only null falls
     * back to updating every instance of the provider given by name, which is what getAppWidgetIds
     * returns when it fails.
     */
    public static void pushUpdate(Context context, ComponentName name, int[] appWidgetIds,
            RemoteViews remoteViews) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, remoteViews);
        } else {
            manager.updateAppWidget(name, remoteViews);
        }
    }

    /**
     * Ids above zero target a single instance. Zero, which is
     * AppWidgetManager.INVALID_APPWIDGET_ID, or a negative id updates all instances of the
     * provider instead.
     */
    public static void pushUpdate(Context context, ComponentName name, int appWidgetId,
            RemoteViews remoteViews) throws Exception {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetId > 0) {
            manager.updateAppWidget(appWidgetId, remoteViews);
        } else {
            manager.updateAppWidget(name, remoteViews);
        }
    }

    /**
     * Prefers the ids carried in the intent's EXTRA_APPWIDGET_IDS extra, as an update broadcast
     * supplies them. Only when that extra is absent, or the intent is null, does it ask the
     * manager for every id bound to name.
     */
    public static int[] getAppWidgetIds(Context context, ComponentName name, Intent intent) {
        int[] appWidgetIds = null;
        if (intent != null) {
            appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        }

        try {
            if (appWidgetIds == null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetIds = appWidgetManager.getAppWidgetIds(name);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
            appWidgetIds = null;
        }

        return appWidgetIds;
    }

    /**
     * A ghost is any bound id for which WidgetDataStore has no unique type recorded; each one is
     * deallocated from the host. Example: bound ids {12, 15} where only 15 has a stored type, so
     * 12 is deleted and the log reports 1 ghost widget.
     */
    public static void deleteGhostWidgets() {
        L.d("Cleaning up ghost widgets...");

        Context context = mAppCtx;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every deletion method here creates its host with the same host id, 0, before calling
        // deleteAppWidgetId.
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);

        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();

        List<Integer> deletedAppWidgetIds = new ArrayList<Integer>();

        for (ComponentName widgetComponentName : widgetComponentNames) {

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);

            if (appWidgetIds != null && appWidgetIds.length > 0) {

                for (int appWidgetId : appWidgetIds) {

                    String instanceUniqueType = WidgetDataStore.getInstanceUniqueType(mAppCtx, appWidgetId);

                    if (instanceUniqueType == null) {

                        deletedAppWidgetIds.add(appWidgetId);
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                        L.w("Deleted ghost widget - id: %s", appWidgetId);
                    }

                }

            }
        }

        int size = deletedAppWidgetIds.size();
        if (size == 0) {
            L.d("No ghost widgets deleted");
        } else {
            L.w("Deleted %s ghost widgets", size);
        }

    }

    /**
     * Keeps only one instance per unique type for this model's provider. Every other id of that
     * provider whose stored unique type equals the model's is first removed from WidgetDataStore
     * and then deallocated, while the model's own id is kept.
     */
    public static void deleteOtherLockScreenWidgets(Context context,
            final WidgetModel definitionModel) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);

        ComponentName componentName = definitionModel.getSize().getComponentName();
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {
            // equals is called on the model's type, so the model needs a non-null unique type.
            // Another instance with no stored type simply does not match and survives.
            if (definitionModel.getAppWidgetId() != appWidgetId &&
                    definitionModel.getUniqueType().equals(WidgetDataStore.getInstanceUniqueType(context, appWidgetId))) {
                WidgetDataStore.removeInstance(context, appWidgetId, definitionModel);
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        }

    }

    /**
     * Deletes only when isAppWidgetIdValid approves the id; otherwise it just logs and leaves both
     * the store and the host untouched.
     */
    public static void deleteWidget(Context context, WidgetModel definitionModel) {
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);

        int widgetId = definitionModel.getAppWidgetId();
        if (definitionModel.isAppWidgetIdValid()) {
            WidgetDataStore.removeInstance(context, widgetId, definitionModel);
            appWidgetHost.deleteAppWidgetId(widgetId);
        } else {
            L.w("Cannot delete widget. AppWidgetId is not valid: %s", widgetId);
        }

    }

    /**
     * Deallocates every bound id of every provider but does not call
     * WidgetDataStore.removeInstance, so stored per-instance data stays behind.
     */
    public static void deleteWidgets(Context context) {
        L.d();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);

        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();

        for (ComponentName widgetComponentName : widgetComponentNames) {

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);

            if (appWidgetIds != null) {

                for (int appWidgetId : appWidgetIds) {

                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                    L.w("Deleted widget - widgetComponentName.getClass(): %s, id: %s",
                            widgetComponentName.getClass(), appWidgetId);
                }

            }
        }

    }

    /**
     * COMPONENT_ENABLED_STATE_DEFAULT restores the state declared in the manifest rather than
     * forcing enabled. DONT_KILL_APP keeps the app process running while the setting changes.
     */
    public static void enableWidgetComponent(Context context, ComponentName name) {

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);

    }

    public static void disableWidgetComponent(Context context, ComponentName name) {

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Returns true only when at least one widget is bound and every widget with a recorded theme
     * id maps to a theme whose widgets are loaded. Widgets with no theme id are skipped. Example:
     * id 3 has no theme id and id 4's theme is loaded, giving true; with no widgets at all the
     * result is false.
     */
    public static boolean areThemesForActiveWidgetsLoaded() {
        L.d();
        long start = System.currentTimeMillis();

        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mAppCtx);
        boolean hasWidgets = false;
        for (ComponentName widgetComponentName : widgetComponentNames) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                hasWidgets = true;

                for (int appWidgetId : appWidgetIds) {

                    String instanceThemeUniqueId = WidgetDataStore.getInstanceThemeUniqueId(mAppCtx, appWidgetId);
                    if (instanceThemeUniqueId == null) {
                        L.w("Skipping widget because couldn't find InstanceThemeUniqueId, appWidgetId: %s", appWidgetId);
                        continue;
                    } else {

                        WidgetTheme theme = ThemesManager.getTheme(instanceThemeUniqueId);
                        // The first theme that is missing from ThemesManager, or not yet loaded,
                        // ends the whole scan with false.
                        if (theme == null || !theme.areWidgetsLoaded()) {
                            return false;
                        }
                    }
                }
            }
        }

        if (hasWidgets) {
            L.d("all themes loaded, returning true, time: %s", System.currentTimeMillis() - start);
            return true;
        }
        return false;
    }

    /**
     * Collects each distinct theme of all bound widgets in the order they are met. Duplicates are
     * detected with WidgetTheme.equals through contains, so a theme shared by several widgets
     * appears once.
     */
    public static List<WidgetTheme> getActiveThemesForWidgets() {
        L.d();
        List<WidgetTheme> themes = new ArrayList<WidgetTheme>();

        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mAppCtx);
        for (ComponentName widgetComponentName : widgetComponentNames) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {

                    String instanceThemeUniqueId = WidgetDataStore.getInstanceThemeUniqueId(mAppCtx, appWidgetId);
                    WidgetTheme theme = ThemesManager.getTheme(instanceThemeUniqueId);

                    if (!themes.contains(theme)) {
                        themes.add(theme);
                    }

                }
            }
        }

        return themes;
    }

    /**
     * Gathers every bound id across all providers, runs the WidgetDataStore migrations on them and
     * reports the count to analytics. It then loads a WidgetModel per id through ThemesManager and
     * skips ids that yield no model.
     */
    private static ArrayList<WidgetModel> getActiveWidgets(Context context,
            ArrayList<WidgetModel> allWidgets) {
        L.d();

        ArrayList<WidgetModel> activeWidgets = new ArrayList<WidgetModel>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DorrarixAppImpl.getAppContext());
        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();

        List<Integer> activeWidgetIds = new ArrayList<Integer>();
        for (ComponentName widgetComponentName : widgetComponentNames) {

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
            if (appWidgetIds != null && appWidgetIds.length > 0) {

                for (int appWidgetId : appWidgetIds) {
                    activeWidgetIds.add(appWidgetId);
                }
            }
        }

        // Migrations run before any model is read. The pre-theme step runs even for an empty id
        // list, the post-theme step only when ids exist.
        WidgetDataStore.migrateBeforeThemeLoad(activeWidgetIds);

        if (activeWidgetIds.size() > 0) {
            WidgetDataStore.migrateAfterThemeLoad(activeWidgetIds);
        }

        // The reported count covers every bound id, including ones whose model fails to load
        // below.
        HDWAnalyticsUtil.setGlobalActiveWidgetsCount(activeWidgetIds.size());

        for (Integer widgetId : activeWidgetIds) {
            WidgetModel model = ThemesManager.getWidgetModel(context, widgetId);
            if (model == null) {

                L.e("Could not find widget. Not adding to active widget - " +
                        " appWidgetId: %s", widgetId);
                continue;
            }

            activeWidgets.add(model);
        }

        // Sort so the highest appWidgetId is first
        Collections.sort(activeWidgets, new Comparator<WidgetModel>() {
            @Override
            public int compare(WidgetModel lhs, WidgetModel rhs) {
                if (lhs.getAppWidgetId() < rhs.getAppWidgetId()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        return activeWidgets;
    }

    /**
     * Public entry point: fetches the full widget list from ThemesManager and resolves active
     * widgets with the captured application context.
     */
    public static ArrayList<WidgetModel> getActiveWidgets() {
        L.d();

        ArrayList<WidgetModel> allWidgets = ThemesManager.getAllWidgets();

        return getActiveWidgets(mAppCtx, allWidgets);
    }

    /**
     * Compares the live active set with the caller's list using app widget ids only, through
     * areDifferent.
     */
    public static boolean areDifferentThanActive(List<WidgetModel> widgets) {
        List<WidgetModel> activeWidgets = getActiveWidgets();
        boolean isDifferent = areDifferent(activeWidgets, widgets);
        return isDifferent;
    }

    /**
     * Two lists count as the same when they have equal size and every id in each appears in the
     * other; order and all other model fields are ignored. Example: ids [5, 8] and [8, 5] give
     * false, while [5, 8] and [5, 9] give true.
     */
    public static boolean areDifferent(List<WidgetModel> firstWidgets,
            List<WidgetModel> secondWidgets) {
        boolean isDifferent = false;

        // One is null - obviously different
        if ((secondWidgets != null && firstWidgets == null) ||
                (secondWidgets == null && firstWidgets != null)) {

            isDifferent = true;

        }

        // different size, obviously different
        if (!isDifferent && secondWidgets.size() != firstWidgets.size()) {
            isDifferent = true;
        }

        // sizes match - if any of the second widgets is missing from the first, they differ
        if (!isDifferent) {

            for (WidgetModel w1 : secondWidgets) {

                boolean found = false;
                for (WidgetModel w2 : firstWidgets) {
                    if (w1.getAppWidgetId() == w2.getAppWidgetId()) {
                        found = true;
                    }
                }

                if (!found) {
                    isDifferent = true;
                    break;
                }

            }
            // This reverse pass catches repeated ids that the size check and first pass miss.
            // Example: first [5, 8], second [5, 5]; every 5 is found in first, but 8 is absent
            // from second, so they differ.
            if (!isDifferent) {
                // try the other way - check that every first widget is in the second list
                for (WidgetModel w1 : firstWidgets) {

                    boolean found = false;
                    for (WidgetModel w2 : secondWidgets) {
                        if (w2.getAppWidgetId() == w1.getAppWidgetId()) {
                            found = true;
                        }
                    }

                    if (!found) {
                        isDifferent = true;
                        break;
                    }

                }

            }

        }

        return isDifferent;
    }



    /**
     * Presence check only: any bound id counts, whatever its theme.
     */
    public static boolean hasActiveWidgets() {

        return hasActiveWidgets(false);

    }

    /**
     * Without the flag, returns true as soon as any provider has a bound id. With it, returns true
     * at the first widget that has no theme id, whose theme package contains a fixed marker
     * substring, or whose theme package is installed on the device. Otherwise it returns false.
     */
    public static boolean hasActiveWidgets(boolean checkThemesInstalled) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DorrarixAppImpl.getAppContext());

        // Find out whether we have widgets and, if asked, whether their themes are installed
        List<ComponentName> widgetComponentNames = getUniqueWidgetComponentNames();

        for (ComponentName widgetComponentName : widgetComponentNames) {

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
            if (checkThemesInstalled) {
                if (appWidgetIds != null && appWidgetIds.length > 0) {

                    for (Integer appWidgetId : appWidgetIds) {
                        String instanceThemeUniqueId = WidgetDataStore.getInstanceThemeUniqueId(
                                mAppCtx, appWidgetId);
                        L.d("ThemeUID :%s", instanceThemeUniqueId);
                        if (instanceThemeUniqueId == null) {
                            return true;
                        }
                        // the theme package name is the part before the first '/'
                        String packageName = instanceThemeUniqueId.substring(0,
                                instanceThemeUniqueId.indexOf("/"));
                        if (packageName.contains("glassgems")) {
                            return true;
                        }

                        // The installed-package list is fetched again for every widget checked,
                        // not once per call.
                        List<PackageInfo> listOfApps = mAppCtx.getPackageManager()
                                .getInstalledPackages(0);

                        // Two specific edition packages are reduced to their base package name, on
                        // both the theme side and the installed side. That way an installed
                        // edition matches a theme recorded under the base name, and the reverse.
                        if (packageName.equals("dorrarix.hdthemes.kairo.xp")) {
                            // Treat this edition as the base package - strip out '.xp'
                            packageName = packageName.replace(".xp", "");

                        } else if (packageName.equals("dorrarix.hdthemes.colourform.free")) {
                            // Treat the free edition as the base package - strip out '.free'
                            packageName = packageName.replace(".free", "");

                        }

                        for (PackageInfo ph : listOfApps) {
                            // check to see if this theme is installed on the device
                            String installedPackageName = ph.packageName;

                            if (installedPackageName.equals("dorrarix.hdthemes.kairo.xp")) {
                                // Treat this edition as the base package - strip out '.xp'
                                installedPackageName = installedPackageName.replace(".xp", "");

                            } else if (installedPackageName.equals("dorrarix.hdthemes.colourform.free")) {
                                // Treat the free edition as the base package - strip out '.free'
                                installedPackageName = installedPackageName.replace(".free", "");

                            }

                            // Comparison uses the normalised names on both sides, so the first
                            // installed match ends the search with true.
                            if (installedPackageName.equals(packageName)) {
                                L.d("Cool found the packageInstalled !!");
                                return true;
                            }
                        }
                    }
                }
            } else if (appWidgetIds != null && appWidgetIds.length > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when either the weather notification or the battery notification preference is on.
     */
    public static boolean isNotificationEnabled(Context context) {
        return WeatherPrefsUtil.isWeatherNotificationEnabled() ||
                PrefsUtil.getBatteryNotificationEnabled(context);
    }

    /**
     * Returns null while active widgets still have unloaded themes, or when there are no widgets
     * and the battery notification is off. Otherwise it returns each action from relevantIntents,
     * in input order, that at least one active widget's style treats as relevant, plus the battery
     * state action when that notification is on. Example: inputs [A, B] with one widget relevant
     * only to B give [B] plus the battery action if enabled.
     */
    public static List<String> getActiveIntents(Context context, List<String> relevantIntents) {
        // only show notification if the widgets and their themes are already loaded.
        if (hasActiveWidgets(true) && !areThemesForActiveWidgetsLoaded()) {
            return null;
        }

        L.d();

        ArrayList<WidgetModel> activeWidgets = getActiveWidgets();

        // With no widgets but the battery notification on, processing continues. The loop below
        // then adds nothing and the result is just the battery state action.
        if (activeWidgets == null || activeWidgets.size() == 0) {
            if (PrefsUtil.getBatteryNotificationEnabled(context)) {
                // do nothing, we need to continue for this scenario
            } else {
                return null;
            }
        }

        L.d("activeWidgets.size(): %s", activeWidgets.size());

        List<String> activeRelevantIntents = new ArrayList<String>();

        for (String intentAction : relevantIntents) {

            // The break stops at the first widget that claims the action, so each action is added
            // at most once.
            for (WidgetModel widgetModel : activeWidgets) {

                Intent i = new Intent(intentAction);
                if (widgetModel.getStyle().isIntentRelevant(context, i, widgetModel)) {

                    activeRelevantIntents.add(intentAction);
                    break;
                }

            }

        }

        // The battery state action is added only if the widget scan did not already include it.
        if (PrefsUtil.getBatteryNotificationEnabled(context)) {
            String intent = SwitchesFactory.getSwitch("battery").getStateIntent();
            if (!activeRelevantIntents.contains(intent)) {
                activeRelevantIntents.add(intent);
            }
        }

        return activeRelevantIntents;
    }

    /**
     * Returns null when no widgets are active. The default location is added once, either because
     * the weather notification is on or because some widget's style is relevant to the
     * weather-updated broadcast. Each widget with a Location component then adds its global
     * location unless an equal WeatherLocation is already listed.
     */
    public static List<WeatherLocation> getActiveWeatherLocations(Context context) {

        List<WeatherLocation> locations = new ArrayList<>();

        ArrayList<WidgetModel> activeWidgets = getActiveWidgets();
        if (activeWidgets == null || activeWidgets.size() == 0) {
            return null;
        }

        WeatherModelManager weatherModelManager = new WeatherModelManager();

        /**
         * First let's check if 'default' widgets are using weather
         */
        if (!WeatherPrefsUtil.isWeatherNotificationEnabled()) {
            // weather notification is disabled, check if widgets are using it

            Intent info = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
            for (WidgetModel widgetModel : activeWidgets) {

                // This widget relies on weather broadcast, get default location data
                if (widgetModel.getStyle().isIntentRelevant(context, info, widgetModel)) {
                    locations.add(weatherModelManager.getDefaultLocation());
                    break;
                }

            }

        } else {
            // User has enabled notification for weather, add default weather location
            locations.add(weatherModelManager.getDefaultLocation());
        }

        /**
         * Now process widgets that have 'custom' locations set
         */
        for (WidgetModel widgetModel : activeWidgets) {
            // Styles are queried by the string form of the Location class; widgets without such a
            // component add no custom location.
            if (widgetModel.getStyle().getComponent(
                    Location.class.toString()) == null) {
                continue;
            }

            WeatherLocation location = Location.getGlobalLocation(context, widgetModel);

            if (location != null && !locations.contains(location)) {
                locations.add(location);
            }
        }

        return locations;
    }

    /**
     * True when any active widget's style is relevant to the weather-updated broadcast. Custom
     * Location components are not consulted here, unlike getActiveWeatherLocations.
     */
    public static boolean doAnyActiveWidgetsUseWeather(Context context) {

        ArrayList<WidgetModel> activeWidgets = getActiveWidgets();
        if (activeWidgets == null || activeWidgets.size() == 0) {
            return false;
        }

        Intent info = new Intent("dorrarix.hdwidgets.WEATHER_UPDATED");
        boolean isDefaultWidgetUsingWeather = false;
        for (WidgetModel widgetModel : activeWidgets) {

            // This widget relies on weather broadcast
            if (widgetModel.getStyle().isIntentRelevant(context, info, widgetModel)) {
                isDefaultWidgetUsingWeather = true;
                break;
            }

        }

        return isDefaultWidgetUsingWeather;
    }

    /**
     * Check if a switch is active
     * 
     * @param switchId
     *            - an id that represents a switch.
     * @return true if switch is active
     */
    public static boolean isSwitchActive(Context context, String switchId) {
        // Scans active widgets in their sorted order and stops at the first whose style exposes
        // the switch; no widgets means false.
        ArrayList<WidgetModel> activeWidgets = getActiveWidgets();
        if (activeWidgets == null || activeWidgets.size() == 0) {
            return false;
        }

        for (WidgetModel widgetModel : activeWidgets) {

            if (isSwitchAvailable(context, switchId, widgetModel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks each style component in turn. Single Switch and IndicatorSwitch components are
     * matched by their own id, and the multi-switch components by the id array they report. The
     * first match returns true.
     */
    public static boolean isSwitchAvailable(Context context, String switchId, WidgetModel widgetModel) {
        for (WidgetComponent widgetComponent : widgetModel.getStyle().getComponents()) {

            if (widgetComponent instanceof Switch) {
                Switch widgetSwitch = (Switch) widgetComponent;

                if (switchId.equals(widgetSwitch.getId(context, widgetModel))) {
                    return true;
                }

            }

            if (widgetComponent instanceof IndicatorSwitch) {
                IndicatorSwitch widgetSwitch = (IndicatorSwitch) widgetComponent;
                if (switchId.equals(widgetSwitch.getId(context, widgetModel))) {
                    return true;
                }

            }

            // Reset for every component, so ids left over from one component never carry into the
            // next.
            String[] switchIds = null;

            if (widgetComponent instanceof Switches) {

                switchIds = ((Switches) widgetComponent).getSwitchIds(context, widgetModel);

            }

            if (widgetComponent instanceof ColourformSwitches) {

                switchIds = ((ColourformSwitches) widgetComponent).getSwitchIds(context, widgetModel);

            }

            if (widgetComponent instanceof IndicatorSwitches) {

                switchIds = ((IndicatorSwitches) widgetComponent).getSwitchIds(context, widgetModel);

            }

            if (switchIds != null) {
                for (String listedSwitchId : switchIds) {

                    // Null or empty entries in a component's id list are skipped and never match.
                    if (listedSwitchId != null && switchId != null &&
                            listedSwitchId.length() > 0 &&
                            listedSwitchId.equals(switchId)) {

                        return true;
                    }

                }

            }

        }

        return false;
    }

    /**
     * Check if a location is active
     *
     * @param weatherLocation
     *            - the location to look for.
     * @param widgetModelList
     *            - a list of widgets to check.
     * @return true if a current weather component uses the supplied location
     */
    public static boolean isLocationActive(WeatherLocation weatherLocation, List<WidgetModel> widgetModelList) {

        // A null list gives false. Only CurrentWeather components are considered, with their
        // location resolved through the captured application context and compared using
        // WeatherLocation.equals.
        if(widgetModelList != null) {

            for (WidgetModel widgetModel : widgetModelList) {
                for (WidgetComponent widgetComponent : widgetModel.getStyle().getComponents()) {

                    if (widgetComponent instanceof CurrentWeather) {
                        CurrentWeather currentWeather = (CurrentWeather) widgetComponent;

                        WeatherLocation widgetTestLocation = currentWeather.getLocation(mAppCtx, widgetModel);

                        if (widgetTestLocation != null){
                            if (widgetTestLocation.equals(weatherLocation)){
                                return true;
                            }

                        }


                    }
                }
            }
        }

        return false;
    }

}
