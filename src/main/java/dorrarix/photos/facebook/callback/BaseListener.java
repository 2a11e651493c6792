package dorrarix.photos.facebook.callback;

/**
 * Base listener interface with the failure callback shared by all listeners.
 */

public interface BaseListener {

    /**
     * Called when a request fails, with its response code and reason.
     */
    public abstract void onFailure(int responseCode, String reason);
}
