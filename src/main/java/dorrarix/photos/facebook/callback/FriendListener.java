/*
 * Callback for friend requests: onSuccess receives the friend list, and failures use the inherited
 * onFailure.
 */
package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookFriend;

import java.util.List;

/**
 * callback listener interface for Friends
 */

public interface FriendListener extends BaseListener {

    public abstract void onSuccess(List<FacebookFriend> result);
}
