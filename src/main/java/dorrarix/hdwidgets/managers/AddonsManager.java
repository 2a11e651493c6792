/*
 * Downloads the add-on catalogue as JSON through the app's Volley queue and keeps the filtered
 * result in a static list shared with the UI. When a response arrives, the listener compares it
 * with the previous list to set a persisted new-themes flag; on the first response it compares
 * with the package names saved in shared preferences instead. The list is replaced and
 * ADDONS_UPDATED is announced only when something changed. resetHasNewThemes clears the flag and
 * also announces ADDONS_UPDATED so that registered screens refresh.
 */
package dorrarix.hdwidgets.managers;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.models.Addon;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddonsManager {

    public final static String ADDONS_UPDATED = "dorrarix.hdwidgets.ADDONS_UPDATED";

    public final static String URL = "https://cdn.example/addons/addons-v2.json";

    public final static String DEV_URL = "https://cdn.example/addons/dev-addons-v2.json";

    /**
     * Null until the first successful response. The listener replaces it with a new list rather
     * than editing it.
     */
    public static List<Addon> mAddons;

    protected static boolean mAreAddonsLoaded = false;

    protected static Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            List<Addon> addons = new ArrayList<Addon>();

            JSONArray addonsJson = response.optJSONArray("addons");
            // Used with getMinVersion. An entry is kept only if it is available, its minimum
            // version is not above the installed version code, and it is not beta unless the app
            // itself is a beta build.
            int appVersionCode = Util.getAppVersionCode(DorrarixAppImpl.getAppContext());

            for (int i = 0; i < addonsJson.length(); i++) {
                try {
                    Addon addon = new Addon(addonsJson.getJSONObject(i));

                    if (addon.isAvailable() && appVersionCode >= addon.getMinVersion()) {
                        if (addon.isBeta() && !Util.isAppBetaVersion(DorrarixAppImpl.getAppContext())) {
                            // do not include beta themes except in the beta app version.
                        } else {
                            addons.add(addon);
                        }
                    }
                } catch (Exception e) {
                    // A malformed entry is logged and skipped, so the rest of the catalogue still
                    // loads.
                    ExceptionLogger.log(e);
                }
            }

            AddonsManagerDataStore dataStore = new AddonsManagerDataStore();

            boolean hasNewThemes = false;

            if (null != addons) {

                // check whether any theme is new
                if (null == mAddons) {

                    List<String> packagesList = dataStore.getAddonsPackages();

                    loop : for (Addon addon : addons) {
                        if(!packagesList.contains(addon.getPackageName())){
                            hasNewThemes = true;
                            break loop;
                        }
                    }

                } else {

                    // After the first response, a theme counts as new if the list grew or if any
                    // package name is absent from the previous list. A same-size list with one
                    // package swapped for another therefore counts as new.
                    if (addons.size() > mAddons.size()) {
                        hasNewThemes = true;
                    } else {
                        loop : for (Addon addon1 : addons) {

                            boolean found = false;
                            inloop :
                            for (Addon addon2 : mAddons) {
                                if (addon1.getPackageName().equals(addon2.getPackageName())) {
                                    found = true;
                                    break inloop;
                                }
                            }

                            if (!found) {
                                hasNewThemes = true;
                                break loop;
                            }

                        }

                    }

                }

                if (hasNewThemes) {
                    // The flag is only raised here. It stays set until resetHasNewThemes clears
                    // it, even if later responses find nothing new.
                    dataStore.setHasNewThemes(hasNewThemes);
                }
            }

            boolean hasModifications = hasNewThemes;

            // Fewer entries means an add-on was dropped; that changes the list without counting as
            // a new theme.
            if (null != mAddons && mAddons.size() > addons.size()) {
                hasModifications = true;
            }

            // With equal sizes, the lists are compared position by position by hashCode, so
            // reordering the same add-ons also counts as a change.
            if (!hasModifications && null != mAddons && null != addons
                    && mAddons.size() == addons.size()) {
                for (int i = 0; i < mAddons.size(); i++) {
                    if (addons.get(i).hashCode() != mAddons.get(i).hashCode()) {
                        hasModifications = true;
                        break;
                    }
                }
            }

            // The list is replaced, the update announced and the package names saved only on the
            // first response or after a change, so an unchanged catalogue triggers no refresh.
            if (null == mAddons || hasModifications) {
                mAddons = addons;
                Util.announceLocalIntent(DorrarixAppImpl.getAppContext(), AddonsManager.ADDONS_UPDATED);
                dataStore.setAddonsPackages(mAddons);
            }

            // Set after every successful response, whether or not anything changed; an error
            // response leaves it as it was.
            mAreAddonsLoaded = true;

        };
    };

    protected static Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            L.e(error.getMessage());

        }
    };

    public static List<Addon> getAddons() {
        L.d();
        return mAddons;
    }

    public static boolean areAddonsLoaded() {
        return mAreAddonsLoaded;
    }

    public static void loadAddons() {

        String url = Util.isInDevelopmentMode(DorrarixAppImpl.getAppContext()) ? DEV_URL : URL;

        JsonObjectRequest request = new JsonObjectRequest(url, null, mListener, mErrorListener);

        // Caching is off, so each call fetches the current catalogue. The result arrives later
        // through mListener, not from this method.
        request.setShouldCache(false);
        RequestQueue queue = ((HDWidgetsAppImpl) DorrarixAppImpl.getApp()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Returns whether new themes were found since the flag was last reset.
     *
     * @return true if the stored new-themes flag is set.
     */
    public static boolean hasNewThemes() {
        AddonsManagerDataStore dataStore = new AddonsManagerDataStore();
        return dataStore.hasNewThemes();
    }

    /**
     * Reset has new themes, tells that there is no new themes.
     */
    public static void resetHasNewThemes() {
        AddonsManagerDataStore dataStore = new AddonsManagerDataStore();
        dataStore.setHasNewThemes(false);
        // The broadcast makes a visible ThemesFragment re-run init.
        Util.announceLocalIntent(DorrarixAppImpl.getAppContext(), AddonsManager.ADDONS_UPDATED);
    }

    /**
     * Data store to store addons info.
     */
    protected static class AddonsManagerDataStore extends SharedPrefDataStore {
        public final static String prefName = "AddonsManagerDataStore";

        public AddonsManagerDataStore() {
            super(DorrarixAppImpl.getAppContext(), prefName);
        }

        public void setHasNewThemes(boolean val) {
            putBoolean("hasNewThemes", val);
        }

        public boolean hasNewThemes() {
            return getBoolean("hasNewThemes", false);
        }

        /**
         * Package names are joined with "|": "a.b" and "c.d" give "a.b|c.d", and a null or empty
         * list stores an empty string.
         */
        public void setAddonsPackages(List<Addon> addons) {

            String packagesString = "";

            for (int i = 0; null != addons && i < addons.size(); i++) {
                packagesString += addons.get(i).getPackageName();
                if (i != addons.size() - 1) {
                    packagesString += "|";
                }
            }

            putString("addonsPackages", packagesString);
        }

        public List<String> getAddonsPackages() {

            String packagesString = getString("addonsPackages", "");
            // The pipe is escaped because split takes a regular expression. An unescaped "|" would
            // split between every character.
            String[] packages = packagesString.split("\\|");

            return null != packages ? Arrays.asList(packages) : new ArrayList<String>();
        }
    }
}
