package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookUser;

/**
 * callback listener interface for user
 */

public interface UserListener extends BaseListener {

    /**
     * Receives one user, as opposed to UsersListener, which receives a list.
     */
    public abstract void onSuccess(FacebookUser result);
}
