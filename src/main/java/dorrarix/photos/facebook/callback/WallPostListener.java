package dorrarix.photos.facebook.callback;

/**
 * callback listener interface for wall posts
 */

public interface WallPostListener extends BaseListener {

    /**
     * Receives the id of the wall post that was created.
     */
    public abstract void onSuccess(String postId);
}
