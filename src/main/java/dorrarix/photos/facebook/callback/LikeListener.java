package dorrarix.photos.facebook.callback;

/**
 * callback listener interface for likes
 */

public interface LikeListener extends BaseListener {

    /**
     * Receives a single true or false result for a like request.
     */
    public abstract void onSuccess(boolean result);
}
