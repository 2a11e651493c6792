/*
 * Fetches the add-on catalogue JSON over HTTPS at most once per UPDATE_INTERVAL hours, caches the
 * raw body in shared preferences and hands the parsed entries to a listener. getAddons runs the
 * request on a new background thread using the single HttpClient built in the constructor, while
 * getCachedAddons re-parses the stored body without network access. Both paths use the preferences
 * file named PREFS_NAME, where lastCheckedTime throttles requests and addons holds the last
 * accepted body, and both build their list through parseAddons.
 */
package dorrarix.hdwidgets.notifications;

import android.content.Context;

import dorrarix.hdwidgets.deprecated.Addon;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Check the given remote URL for theme updates.
 */
public class AddonsNotifier {
    public static final String PREFS_NAME = "theme-update-manager";
    private HttpClient mClient;
    public static final String THEMES_URL = "https://addons-host.example/addons/hd-addons-v1.json";
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    public static final int TIMEOUT = 12000;
    public static final int UPDATE_INTERVAL = 1; //hours

    /**
     * Only the https scheme on port 443 is registered, so this client reaches only HTTPS URLs. The
     * thread-safe connection manager lets the threads started by getAddons share the client.
     */
    public AddonsNotifier() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        final SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final ClientConnectionManager tsccm = new ThreadSafeClientConnManager(params, schReg);

        mClient = new DefaultHttpClient(tsccm, params);
    }

    public void getAddons(final Context appCtx, final ThemesUpdateListener listener) {
        getAddons(appCtx, false, listener);
    }

    /**
     * Returns at once, and results arrive later on the worker thread. When the call is throttled,
     * the listener is never called.
     */
    public void getAddons(final Context appCtx, final boolean forceRefresh, final ThemesUpdateListener listener) {
        L.d("Getting addons from server...");
        final SharedPrefDataStore prefs = new SharedPrefDataStore(appCtx, PREFS_NAME);

        final long now = new Date().getTime();
        final long lastChecked = prefs.getLong("lastCheckedTime", 0);

        // One hour is 1 * 1000 * 60 * 60 = 3,600,000 ms. With lastChecked at 10:00 and now at
        // 10:30 the call is skipped, and at 11:01 it proceeds. A missing timestamp defaults to 0,
        // so the first check goes through.
        if (!forceRefresh && lastChecked + (UPDATE_INTERVAL * 1000 * 60 * 60) > now) {
            L.d("Skipping addons update because last checked < %s hr", UPDATE_INTERVAL);
            return;
        }

        new Thread() {
            public void run() {
                try {
                    final HttpGet get = new HttpGet(THEMES_URL);
                    final HttpResponse response = mClient.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // The check time is saved as soon as a 200 arrives and before the body is
                        // parsed, so a body that then fails to parse still suppresses retries for
                        // the interval.
                        prefs.putLong("lastCheckedTime", now);

                        final String responseStr = Util.getHttpResponseBody(response);
                        final JSONObject json = new JSONObject(responseStr);
                        final int releaseVersion = json.getInt("releaseVersion");
                        final int lastNotifiedReleaseVersion = prefs.getInt("lastNotifiedReleaseVersion", 0);
                        // The body is cached and reported only when its releaseVersion is above
                        // the stored lastNotifiedReleaseVersion, which defaults to 0; otherwise
                        // the thread ends without calling the listener.
                        if (releaseVersion > lastNotifiedReleaseVersion) {
                            prefs.putString("addons", responseStr);
                            final ArrayList<Addon> addons = parseAddons(json);
                            if (listener != null) {
                                // Runs on the background thread, not on the caller's thread.
                                listener.onComplete(addons);
                            }
                        }
                    } else if (response.getEntity() != null) {
                        // Reading out the body of a failed response frees the connection so the
                        // manager can reuse it; no listener callback is made in this case.
                        response.getEntity().consumeContent();
                    }
                } catch (final Exception e) {
                    // Network errors, JSON errors and missing keys such as releaseVersion all land
                    // here and are reported through onError.
                    ExceptionLogger.log(e);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty or when parsing fails; a
     * parsed catalogue with no entries gives an empty list.
     */
    public ArrayList<Addon> getCachedAddons(final Context appCtx) {
        ArrayList<Addon> list = null;
        final String addonsString = new SharedPrefDataStore(appCtx, PREFS_NAME).getString("addons", null);
        if (addonsString != null && !addonsString.equals(""))  {
            try {
                list = parseAddons(addonsString);
            } catch (final Exception e) {
                L.e("Problem getting cached addons");
                ExceptionLogger.log(e);
            }
        }
        return list;
    }

    protected ArrayList<Addon> parseAddons(final String responseStr) throws JSONException {
        final JSONObject json = new JSONObject(responseStr);
        return parseAddons(json);
    }

    protected ArrayList<Addon> parseAddons(final JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when themes is absent, so such a body fails the whole
        // parse instead of yielding an empty list.
        final JSONArray themesJsonAry = json.getJSONArray("themes");
        final ArrayList<Addon> themes = new ArrayList<Addon>();
        if (themesJsonAry != null) {
            for (int i = 0; i < themesJsonAry.length(); i++) {
                final JSONObject themeJsonObj = themesJsonAry.getJSONObject(i);
                final Addon theme = new Addon();
                // Missing string keys become null, available defaults to true and extra defaults
                // to false, and the JSON key icon fills remoteIcon. A value of the wrong type
                // makes getString or getBoolean throw, which discards every entry.
                theme.id = themeJsonObj.has("id") ? themeJsonObj.getString("id") : null;
                theme.title = themeJsonObj.has("title") ? themeJsonObj.getString("title") : null;
                theme.packageName = themeJsonObj.has("packageName") ? themeJsonObj.getString("packageName") : null;
                theme.description = themeJsonObj.has("description") ? themeJsonObj.getString("description") : null;
                theme.remoteIcon = themeJsonObj.has("icon") ? themeJsonObj.getString("icon") : null;
                theme.available = themeJsonObj.has("available") ? themeJsonObj.getBoolean("available") : true;
                theme.extra = themeJsonObj.has("extra") ? themeJsonObj.getBoolean("extra") : false;
                themes.add(theme);
            }
        }
        return themes;
    }

    /**
     * Callback for getAddons: onComplete receives the parsed list, and onError is called after an
     * exception has been logged.
     */
    public interface ThemesUpdateListener {
        public void onComplete(ArrayList<Addon> themes);
        public void onError();
    }
}
