/*
 * Keeps a process-wide cached list of weather icon packs found in installed add-on packages, and
 * resolves the user's selected pack from that list. get(Context) fills the list on first use
 * through load. load asks each package that declares ICON_PACK_CATEGORY for its manifest and turns
 * every weather icon entry into a WeatherIconPack. get(String) only searches the cached list, so
 * it returns null until a load has run, which is why getSelectedWeatherIconPack loads first. The
 * selection itself is kept in WeatherPrefsUtil as a unique id.
 */
package dorrarix.hdwidgets.managers;

import android.content.Context;

import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherPrefsUtil;
import dorrarix.weather.model.WeatherIconPack;

import java.util.ArrayList;
import java.util.List;

public class WeatherIconPacksManager {

    public static final String WEATHER_ICON_PACKS_UPDATED = "dorrarix.hdwidgets.WEATHER_ICON_PACKS_UPDATED";
    public static final String WEATHER_ICON_PACK_CHANGED = "dorrarix.hdwidgets.WEATHER_ICON_PACK_CHANGED";

    public static final String ICON_PACK_CATEGORY = "dorrarix.hdextras.weather.ICON_PACK";
    /**
     * Null until the first load; load assigns a fresh list rather than changing the old one, so a
     * caller still holding the old list does not see newly loaded packs.
     */
    private static ArrayList<WeatherIconPack> mIconPacks;

    public static ArrayList<WeatherIconPack> get(Context context) {
        if (mIconPacks == null) {
            // load icon packs
            load(context);
        }
        return mIconPacks;
    }

    /**
     * Builds a pack from the unique id only to compare it by equals with each cached pack, and
     * returns the cached instance so the data loaded from the manifest comes along; returns null
     * when nothing is loaded or nothing matches.
     */
    public static WeatherIconPack get(String str) {
        L.d("uniqueId: %s", str);
        WeatherIconPack pack = WeatherIconPack.createInstance(str);
        if (mIconPacks != null) {
            for (WeatherIconPack ip : mIconPacks) {
                if (ip.equals(pack)) {
                    return ip;
                }
            }
        }
        return null;
    }

    public static void load(Context c) {
        List<String> installedPackages = Util.getPackageNamesForCategory(c, ICON_PACK_CATEGORY, true);

        mIconPacks = null;
        mIconPacks = new ArrayList<WeatherIconPack>();

        // A failure in one package is logged with its name and skipped, so the remaining packages
        // still load.
        for (String packageName : installedPackages) {
            try {
                L.d("Loading - packageName: %s", packageName);
                // a YMLManifest might not contain any weather icons, so
                // weatherIcons might be null...
                ManifestManager.YMLManifest manifest = ManifestManager.getManifest(c, packageName);
                if (manifest.weatherIcons == null) {
                    // nothing to see here, move along...
                    L.w("package does not contain any weatherIcons");
                    continue;
                }

                for (ManifestManager.YMLWeatherIconPack icons : manifest.weatherIcons) {
                    WeatherIconPack iconPack = new WeatherIconPack(icons.packageName, icons.id, icons.colorable);
                    mIconPacks.add(iconPack);
                }
            } catch (Exception e) {
                L.e("Could not load weather icons for packageName: %s", packageName);
                ExceptionLogger.log("packageName", packageName);
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * Returns the first pack of type "icon" in the downloaded feed whose package is not installed,
     * or null when the feed has not loaded or lists no such pack.
     */
    public static WidgetPack getNewIconPack(Context c) {
        List<WidgetPack> availablePacks = WidgetPackManager.getPacks();
        if (availablePacks != null) {
            for (WidgetPack pack : availablePacks) {
                if (!Util.isPackageInstalled(c, pack.getPackageName()) && pack.getType().equals("icon")) {
                    return pack;
                }
            }
        }
        return null;
    }

    public static WeatherIconPack getSelectedWeatherIconPack(Context context) {
        get(context);
        WeatherIconPack weatherIconPack = get(WeatherPrefsUtil.getWeatherIconPack());
        if (weatherIconPack != null) {
            return weatherIconPack;
        } else {
            // no usable icon pack has been selected yet, so fall back to the
            // default one and remember it
            String defaultIconPackUniqueId = WeatherPrefsUtil.getDefaultWeatherIconPackUniqueId();
            WeatherPrefsUtil.saveWeatherIconPack(defaultIconPackUniqueId);
            return get(defaultIconPackUniqueId);
        }
    }

    public static void saveSelectedWeatherIconPack(Context context, WeatherIconPack selectedIconPack) {
        saveSelectedWeatherIconPack(context, selectedIconPack.getUniqueId());
    }

    public static void saveSelectedWeatherIconPack(Context context, String uniqueId) {
        WeatherPrefsUtil.saveWeatherIconPack(uniqueId);
    }
}
