package dorrarix.cloudprefs;

import android.content.Context;
import android.content.SharedPreferences;

import dorrarix.cloudprefs.http.CloudPreferencesHttpClient;

/**
 * Keeps, for each cloud store, the queue of changesets not yet sent to the server and the local and
 * remote versions of the store. A queue is the changesets' JSON texts joined with commas, so that
 * "[" + queue + "]" is a JSON array.
 */
public class CloudPreferencesManager {
    static final String PREF_NAME = "CloudPreferencesManager";
    static final String CHANGESETS = "changesets_";
    static final String LOCAL_VERSION = "localVersion_";
    static final String REMOTE_VERSION = "remoteVersion_";

    final CloudPreferencesHttpClient client;
    private final SharedPreferences prefs;

    public CloudPreferencesManager(Context context, CloudPreferencesHttpClient client) {
        this.client = client;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public synchronized String getChangesets(String store) {
        return prefs.getString(CHANGESETS + store, "");
    }

    public synchronized void pushChangeset(String store, String changeset) {
        String queue = getChangesets(store);
        queue = queue.isEmpty() ? changeset : queue + "," + changeset;
        prefs.edit().putString(CHANGESETS + store, queue).commit();
    }

    /**
     * Removes the given changesets, as read earlier with getChangesets, from the head of the queue.
     * Changesets pushed after they were read stay queued.
     */
    public synchronized void popChangesets(String store, String popped) {
        String queue = getChangesets(store);
        if (!queue.startsWith(popped)) {
            return;
        }
        String rest = queue.substring(popped.length());
        if (rest.startsWith(",")) {
            rest = rest.substring(1);
        }
        prefs.edit().putString(CHANGESETS + store, rest).commit();
    }

    public synchronized void setLocalVersion(String store, long version) {
        prefs.edit().putLong(LOCAL_VERSION + store, version).commit();
    }

    public synchronized void setRemoteVersion(String store, long version) {
        prefs.edit().putLong(REMOTE_VERSION + store, version).commit();
    }

    /**
     * @return true if changesets are queued or the server has a newer version of the store
     */
    public synchronized boolean shouldSync(String store) {
        return !getChangesets(store).isEmpty()
                || prefs.getLong(REMOTE_VERSION + store, 0) > prefs.getLong(LOCAL_VERSION + store, 0);
    }
}
