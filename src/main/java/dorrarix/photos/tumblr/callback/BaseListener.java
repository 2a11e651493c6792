/*
 * Failure callback, with an error code and message, shared by the Tumblr result listeners.
 */
package dorrarix.photos.tumblr.callback;

public interface BaseListener {
    public void onFailure(int errorCode, String errorMessage);
}
