/*
 * Receives the list of User objects when a follow request completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.User;

import java.util.List;

public interface FollowListener extends BaseListener {
	public void onCompleteFollw(List<User> list);
}
