/*
 * Downloads the add-on feed as JSON through the app's Volley request queue and keeps the filtered
 * list of widget packs in static state shared by all callers. loadPacks only queues the request;
 * the list and mArePacksLoaded change later, when mListener runs. mErrorListener only logs,
 * leaving any previous list in place. The listener compares the new list with the previous one, or
 * with package names persisted in WidgetPackDataStore, and records a new-themes flag there; on a
 * change it swaps the list, broadcasts ADDONS_UPDATED and saves the names. getRequestUrl lets a
 * system property point feed and image URLs at another host.
 */
package dorrarix.hdwidgets.managers;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetPackManager {

    public static final String ADDONS_UPDATED = "dorrarix.hdwidgets.ADDONS_UPDATED";
    public static final String URL = "https://widgetpacks.example/addons/addons-v2.json";
    public static final String DEV_URL = "https://widgetpacks.example/addons/dev-addons-v2.json";
    public static final String BASE_URL_PROPERTY = "feed_base_url";

    /**
     * Null until the first successful response; getPacks returns it as is, so callers must handle
     * null.
     */
    public static List<WidgetPack> mPacks;
    protected static boolean mArePacksLoaded;

    public static List<WidgetPack> getPacks() {
        L.d();
        return mPacks;
    }

    public static boolean arePacksLoaded() {
        return mArePacksLoaded;
    }

    public static void loadPacks() {
        // Development mode picks DEV_URL, and the host may then be replaced by getRequestUrl.
        String url = getRequestUrl(Util.isInDevelopmentMode(DorrarixAppImpl.getAppContext()) ? DEV_URL : URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, mListener, mErrorListener);
        // Response caching is turned off so each call asks the server for the current feed.
        jsObjRequest.setShouldCache(false);
        ((HDWidgetsAppImpl) DorrarixAppImpl.getApp()).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Gives the URL to request for a feed or image url: url itself, or, when the BASE_URL_PROPERTY
     * system property is set, url with its scheme and host (and port) replaced by its value.
     */
    public static String getRequestUrl(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || base == null || base.trim().length() == 0) {
            return url;
        }
        // pathStart is the first slash after the scheme separator, so for a URL ending in
        // /addons/addons-v2.json the base replaces everything before that path. Trailing slashes
        // are stripped from the base so the path's leading slash is not doubled. With no slash
        // after the host, the result is the base alone.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base.trim().replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static boolean hasNewThemes() {
        return new WidgetPackDataStore().hasNewThemes();
    }

    /**
     * Clears the stored flag and broadcasts ADDONS_UPDATED so listeners can refresh any new-themes
     * indicator.
     */
    public static void resetHasNewThemes() {
        new WidgetPackDataStore().setHasNewThemes(false);
        Util.announceLocalIntent(DorrarixAppImpl.getAppContext(), ADDONS_UPDATED);
    }

    protected static Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            List<WidgetPack> tempPacks = new ArrayList<WidgetPack>();
            JSONArray jsonArray = response.optJSONArray("addons");
            int appVersionCode = Util.getAppVersionCode(DorrarixAppImpl.getAppContext());
            // A pack is kept only when it is marked available and this app's version code reaches
            // its minVersion; a beta pack is kept only in a beta build of the app. An entry that
            // fails to parse is logged and skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonTheme = jsonArray.getJSONObject(i);
                    WidgetPack wp = new WidgetPack(jsonTheme);
                    if (wp.isAvailable() && appVersionCode >= wp.getMinVersion()) {
                        if (!wp.isBeta() || (wp.isBeta() && Util.isAppBetaVersion(DorrarixAppImpl.getAppContext()))) {
                            tempPacks.add(wp);
                        }
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
            WidgetPackDataStore dataStore = new WidgetPackDataStore();
            // find out if we have any new themes
            boolean hasNewThemes = false;
            if (tempPacks != null) {
                if (mPacks == null) {
                    // first load, compare against the locally stored package ids
                    List<String> widgetIds = dataStore.getWidgetPackageIds();
                    for (WidgetPack tempWidgetPack : tempPacks) {
                        if (!widgetIds.contains(tempWidgetPack.getPackageName())) {
                            hasNewThemes = true;
                            break;
                        }
                    }
                } else {
                    // make sure no packs were added
                    if (tempPacks.size() > mPacks.size()) {
                        hasNewThemes = true;
                    } else {
                        for (WidgetPack tempPack : tempPacks) {
                            boolean found = false;
                            for (WidgetPack pack : mPacks) {
                                if (tempPack.getPackageName().equals(pack.getPackageName())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                hasNewThemes = true;
                                break;
                            }
                        }
                    }
                }

                // Only additions are persisted as new themes; the shrink and hash checks below
                // only decide whether the list is replaced and announced.
                if (hasNewThemes) {
                    dataStore.setHasNewThemes(hasNewThemes);
                }
            }
            // if the mPacks object is not null but the new packs object is
            // smaller, then we know something changed.
            if (mPacks != null && mPacks.size() > tempPacks.size()) {
                hasNewThemes = true;
            }
            // if the mPacks object is not null and has the same size,
            // compare the hashes.
            else if (!hasNewThemes && mPacks != null && tempPacks != null
                    && mPacks.size() == tempPacks.size()) {
                // Hashes come from WidgetPack.toJSON and are compared index by index, so a changed
                // field counts as a change, and so do the same packs in another order.
                for (int i = 0; i < mPacks.size(); i++) {
                    int tempHashCode = tempPacks.get(i).hashCode();
                    int hashCode = mPacks.get(i).hashCode();
                    if (hashCode != tempHashCode) {
                        hasNewThemes = true;
                        break;
                    }
                }
            }
            // The first response is always taken; after that, the list, the broadcast and the
            // stored package names change only when a difference was found.
            if (mPacks == null || hasNewThemes) {
                mPacks = tempPacks;
                Util.announceLocalIntent(DorrarixAppImpl.getAppContext(), ADDONS_UPDATED);
                dataStore.setWidgetPackageIds(mPacks);
            }
            // Set after every successful response, including one that yields no usable packs.
            mArePacksLoaded = true;
        }
    };

    protected static Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged; mPacks and mArePacksLoaded keep their previous values and
            // nothing here retries.
            L.e(error.getMessage());
        }
    };

    /**
     * DataStore stuff
     */

    protected static class WidgetPackDataStore extends SharedPrefDataStore {

        public static final String prefName = "AddonsManagerDataStore";

        public WidgetPackDataStore() {
            super(DorrarixAppImpl.getAppContext(), prefName);
        }

        public void setHasNewThemes(boolean b) {
            putBoolean("hasNewThemes", b);
        }

        public boolean hasNewThemes() {
            return getBoolean("hasNewThemes", false);
        }

        /**
         * Joins package names with "|", e.g. packs a.b and c.d are stored as "a.b|c.d"; a null or
         * empty list stores an empty string.
         */
        public void setWidgetPackageIds(List<WidgetPack> packs) {

            String packageIds = "";
            for (int i = 0; packs != null && i < packs.size(); i++) {
                packageIds += packs.get(i).getPackageName();
                if (i != packs.size() - 1) {
                    packageIds += "|";
                }
            }

            putString("addonsPackages", packageIds);
        }

        /**
         * Splits the stored string back on "|"; Arrays.asList gives a fixed-size list, so callers
         * cannot add or remove entries.
         */
        public List<String> getWidgetPackageIds() {
            String temp = getString("addonsPackages", "");
            String[] packageIds = temp.split("\\|");
            if (packageIds != null) {
                return Arrays.asList(packageIds);
            } else {
                return new ArrayList<String>();
            }

        }
    }

}
