package dorrarix.photos.facebook.callback;

import java.util.List;

/**
 * callback listener for Friend List Types for a given user.
 */

public interface FriendListTypeListener extends BaseListener {

    /**
     * Receives the friend list type names found for the given user.
     */
    public abstract void onSuccess(List<String> result);
}
