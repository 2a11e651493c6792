package dorrarix.hdwidgets.notifications;

import android.content.Context;

import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Themes.
 *
 */
public class AddonsManager {
    
    /**
     * Callbacks run on the background fetch thread, not the caller's thread.
     */
    public interface ThemesUpdateListener {
        public void onComplete(ArrayList<Addon> themes);
        public void onError();
    }
    
    public static final String THEMES_URL = "https://updates.example/addons/hd-addons-v1.json";
    public static final int TIMEOUT = 12000;
    /** in hours * */
    public static final int UPDATE_INTERVAL = 1;
    public static final String PREFS_NAME = "theme-update-manager";
          
    private HttpClient client;
    
    
    public AddonsManager() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The same client settings are used by UpdateManager.initClient; both use the 12000 ms
        // timeout for connect and read.
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, false);        
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        
        SchemeRegistry schReg = new SchemeRegistry();
        // Only https on port 443 is registered, so the catalog is fetched over a checked TLS
        // connection.
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager tsccm = new ThreadSafeClientConnManager(params, schReg);
        
        client = new DefaultHttpClient(tsccm, params);        
    }
    
    
    /** 
     * Gets addons from the server and notifies the listener if the releaseVersion is newer
     * than stored in prefs, unless it hasn't been UPDATE_INTERVAL since we last checked.
     * 
     * @param appCtx
     * @param listener
     */
    public void getAddons(Context appCtx, final ThemesUpdateListener listener) {
        getAddons(appCtx, false, listener);
    }
    
    /** 
     * Gets addons from the server and notifies the listener if the releaseVersion is newer
     * than stored in prefs, unless it hasn't been UPDATE_INTERVAL since we last checked
     * and forceRefresh is not set.
     * 
     * @param appCtx
     * @param forceRefresh
     * @param listener
     */
    public void getAddons(final Context appCtx, final boolean forceRefresh, final ThemesUpdateListener listener) {
        L.d("Getting addons from server...");
        // check time and see if we should run this
        final PreferenceUtil prefs = new PreferenceUtil(appCtx, PREFS_NAME);
        // One hour is 3,600,000 ms. lastCheckedTime defaults to 0, so the first call always
        // fetches.
        final long now = new Date().getTime();
        final long lastChecked = prefs.getLong("lastCheckedTime", 0);
        long hr = 60*60*1000;
        
        // check if we've done this in last hr, if so, skip            
        if (!forceRefresh && ((lastChecked + hr) > now)) {
            L.d("Skipping addons update because last checked < 1 hr");
            return;
        }
        
        // On a skipped run, or when the status is not 200, neither callback is called.
        Thread thread = new Thread() {
            
            public void run() { 
                try {
                    HttpGet get = new HttpGet(THEMES_URL);
                    
                    HttpResponse result = client.execute(get);     
                    int status = result.getStatusLine().getStatusCode();
                    // The check time is saved only after a 200 response, so a failed request is
                    // retried on the next call instead of waiting an hour.
                    if (status == HttpStatus.SC_OK) {
                        // update lastCheckedTime
                        prefs.putLong("lastCheckedTime", now);
                        
                        // extract body from result
                        String responseStr = Util.getHttpResponseBody(result);
                        JSONObject json = new JSONObject(responseStr);
                        int releaseVersion = json.getInt("releaseVersion");
                        
                        // check if the releaseVersion is newer
                        if (releaseVersion > prefs.getInt("lastNotifiedReleaseVersion", 0)) {
                            // parse JSON if version code > than stored
                            prefs.putString("addons", responseStr);
                            
                            // notify listener that we are done updating
                            ArrayList<Addon> latest = parseAddons(json);
                            if (listener != null)
                                listener.onComplete(latest);
                        }
                    } else if (result.getEntity() != null) {
                        result.getEntity().consumeContent();
                    }
                } catch (Exception e) {     
                    // Covers network, HTTP and JSON failures alike, including a missing
                    // "releaseVersion" or "themes" key.
                    e.printStackTrace();
                    if (listener != null)
                        listener.onError();
                } 
            }
        };
        
        thread.start();
    }
    
    /** Get locally cached addons. */
    public ArrayList<Addon> getCachedAddons(Context appCtx) {
        PreferenceUtil prefsUtil = new PreferenceUtil(appCtx, PREFS_NAME);
        
        String addons = prefsUtil.getString("addons", null);
        // This returns null, not an empty list, when nothing is cached or the cached JSON fails to
        // parse.
        ArrayList<Addon> installedThemes = null;
        if (addons != null && !addons.equals("")) {
            try {
                installedThemes = parseAddons(addons);
            } catch (Exception e) {
                L.e("Problem getting cached addons");
                e.printStackTrace();
            }
        }
        return installedThemes;
    }
    
    /** Utility method, called when JSON has to be parsed. */
    protected ArrayList<Addon> parseAddons(String responseStr) throws JSONException {
        JSONObject json = new JSONObject(responseStr);
        return parseAddons(json);
    }
    
    protected ArrayList<Addon> parseAddons(JSONObject json) throws JSONException {
        // getJSONArray throws when "themes" is missing, so callers receive a JSONException rather
        // than an empty list.
        JSONArray themesJsonAry = json.getJSONArray("themes");
        ArrayList<Addon> themes = new ArrayList<Addon>();
        
        if (themesJsonAry != null) {
            for (int i = 0; i < themesJsonAry.length(); i++) {
                JSONObject themeJsonObj  = themesJsonAry.getJSONObject(i);
                
                Addon theme = new Addon();
                // Missing string fields become null. A missing "available" defaults to true and a
                // missing "extra" to false.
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
}
