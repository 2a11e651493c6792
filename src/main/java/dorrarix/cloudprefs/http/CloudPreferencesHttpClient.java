/*
 * Builds Cloud Preferences API URLs under a base URL and hands each request to the authenticated
 * JSON client, passing the caller's callback straight through.
 */
package dorrarix.cloudprefs.http;

import dorrarix.async.AsyncCallback;
import dorrarix.http.GoogleAuthJsonHttpClient;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Simple client for the Cloud Preferences API.
 */
public class CloudPreferencesHttpClient {
    private final GoogleAuthJsonHttpClient innerClient;
    private final String baseUrl;
    
    public CloudPreferencesHttpClient(
            GoogleAuthJsonHttpClient innerClient,
            String baseUrl) {
        this.innerClient = innerClient;
        // Ensures the relative paths below join correctly; a base of ".../prefs" becomes
        // ".../prefs/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        this.baseUrl = baseUrl;
    }
    
    /**
     * Retrieves the contents of a store as a JSONObject.
     */
    public void getStoreContents(
            String storeName,
            AsyncCallback<JSONObject> listener) {
        // The store name is URL-encoded, so a name such as "my store" is sent as "my+store".
        String url = baseUrl + "api/v1/store/" + URLEncoder.encode(storeName);
        innerClient.get(url, listener);
    }
    
    /**
     * Updates the server copy of the given store with the given contents.
     */
    public void updateStoreContents(
            String storeName,
            String array,
            AsyncCallback<JSONObject> listener) {
        // The client's current time in milliseconds rides along as the "now" query parameter on
        // every update.
        long now = System.currentTimeMillis();
        String url = baseUrl + "api/v1/store/" + URLEncoder.encode(storeName) +
                "?now=" + now;
        innerClient.put(url, array, listener);
    }
    
    public void addRegistration(
            String gcmRegistration,
            AsyncCallback<JSONObject> listener) {
        String url = baseUrl + "api/v1/pubsub?gcm=" + URLEncoder.encode(gcmRegistration);
        // The registration travels in the query string; the body is only an empty JSON object.
        innerClient.post(url, "{}", listener);
    }
}
