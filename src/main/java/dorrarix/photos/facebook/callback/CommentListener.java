package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookComment;

import java.util.List;

/**
 * callback listener interface for comments
 */

public interface CommentListener extends dorrarix.photos.callback.BaseListener {

    /**
     * Extends dorrarix.photos.callback.BaseListener, not this package's listener of the same name.
     */
    public abstract void onSuccess(List<FacebookComment> result);
}
