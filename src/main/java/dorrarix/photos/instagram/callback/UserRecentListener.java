/*
 * Receives a user's recent media as a list of UsersFeed items.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.UsersFeed;

import java.util.List;

public interface UserRecentListener extends BaseListener {
	void onCompleteUserRecent(List<UsersFeed> list);
}
