/*
 * Keeps one store's queued changesets in step with the server, with at most one sync per instance
 * in flight at a time. enqueueChangeset pushes a changeset onto the manager's queue and calls
 * startSync. startSync sets the running flag under this object's monitor and hands doSync a
 * callback. doSync sends the queue through the manager's client inside a wrapped task and pops
 * what it sent once the server accepts it. On success the response's data is applied to the
 * preferences and its timestamp becomes both local and remote version, then the listener hears the
 * outcome and another round starts if the manager still reports work.
 */
package dorrarix.cloudprefs;

import android.util.Log;

import dorrarix.async.AsyncCallable;
import dorrarix.async.AsyncCallback;
import dorrarix.async.AutoRetryAsyncTask;
import dorrarix.async.ThreadingServices;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class StoreSynchronizer {
    static final String LOG_TAG = "StoreSynchronizer";
    
    final CloudPreferencesManager manager;
    final String store;
    final CloudSharedPreferences preferences;
    CloudSharedPreferences.SyncListener syncListener;
    /**
     * Guarded by this instance's monitor: startSync sets it, and only markFinished clears it, on
     * both the success and the failure path.
     */
    boolean running = false;
    
    public StoreSynchronizer(
            CloudPreferencesManager manager,
            String store,
            CloudSharedPreferences preferences,
            CloudSharedPreferences.SyncListener syncListener) {
        this.manager = manager;
        this.store = store;
        this.preferences = preferences;
        this.syncListener = syncListener;
    }
    
    public void setSyncListener(CloudSharedPreferences.SyncListener listener) {
        this.syncListener = listener;
    }
    
    private void doSync(final AsyncCallback<JSONObject> listener) {
        // Sends the queued changesets to the server as a JSON array and pops
        // them from the queue once the server has accepted them.
        AsyncCallable<JSONObject> task = new AsyncCallable<JSONObject>() {

            @Override
            public void run(final AsyncCallback<JSONObject> taskListener) throws IOException {
                String changesets = manager.getChangesets(store);
                // A null or empty queue becomes "", so the request body is "[]" and nothing is
                // popped afterwards.
                if (changesets == null || changesets.isEmpty()) {
                    Log.i(LOG_TAG, "ChangeQueue task called, but nothing in queue");
                    changesets = "";
                }
                // popped contains the changes to send
                final String popped = changesets;
                StringBuilder b = new StringBuilder();
                // The queue string goes between the brackets unchanged, so its contents must
                // already be valid JSON array elements.
                b.append("[").append(popped).append("]");
                Log.i(LOG_TAG, "syncing changes: " + b);
                manager.client.updateStoreContents(
                        preferences.getStoreName(),
                        b.toString(),
                        new AsyncCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Skips the pop when nothing was sent.
                        if (!popped.isEmpty()) {
                            manager.popChangesets(store, popped);
                        }
                        if (taskListener != null) {
                            taskListener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        if (taskListener != null) {
                            taskListener.onFailure(exception);
                        }
                    }
                });
            }

        };
        // The listener given to submit receives the final outcome of the wrapped task, which is
        // what drives markFinished.
        AutoRetryAsyncTask wrappedTask = AutoRetryAsyncTask.wrap(task);
        ThreadingServices.get().submit(wrappedTask, listener);
    }
    
    /**
     * Kicks off a sync; no-op if we're already running a sync.
     */
    void startSync() {
        // Check and set happen under one lock, so two concurrent callers cannot both start a sync.
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
            doSync(new AsyncCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject response) {
                    boolean success = false;
                    boolean changed = false;
                    try {
                        Log.i(LOG_TAG, "Sync with server completed");
                        // A missing "data" object or "timestamp" throws JSONException, which
                        // reports failure; applyChanges runs before the versions are written, so a
                        // failed apply leaves both versions as they were.
                        JSONObject data = response.getJSONObject("data");
                        long timestamp = response.getLong("timestamp");
                        changed = preferences.applyChanges(data);
                        manager.setLocalVersion(store, timestamp);
                        manager.setRemoteVersion(store, timestamp);
                        success = true;
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Error parsing JSON response", e);
                    } finally {
                        // In finally, so running is cleared even when parsing throws.
                        markFinished(success, changed);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.w(LOG_TAG, "Error running sync", e);
                    markFinished(false, false);
                }
                
                // Locks the outer StoreSynchronizer, not this callback, so it shares the monitor
                // with startSync; the monitor is reentrant, and because running was just cleared,
                // the nested startSync call proceeds.
                void markFinished(boolean success, boolean changed) {
                    synchronized (StoreSynchronizer.this) {
                        running = false;
                        if (syncListener != null) {
                            if (success) {
                                syncListener.onSuccess(changed);
                            }
                            else {
                                // Every failure, parsing or network, reports the same code 1 and
                                // message.
                                syncListener.onFailure(1, "Problem Syncing");
                            }
                        }
                        if (!success) {
                            // If an unexpected error happened, don't retry.
                            Log.w(LOG_TAG, "Sync failed unexpectedly; won't retry");
                        } else if (manager.shouldSync(store)) {
                            // See if anything's changed while we were running.
                            startSync();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Adds a changeset to the queue for the given preference file, and then
     * kicks off a sync of the queue.
     * @param changeset the changeset to add
     */
    public void enqueueChangeset(String changeset) {
        // Queued before startSync; if a sync is already running, startSync returns at once and the
        // change waits for the follow-up round markFinished starts when shouldSync reports work.
        manager.pushChangeset(store, changeset);
        startSync();
    }
}
