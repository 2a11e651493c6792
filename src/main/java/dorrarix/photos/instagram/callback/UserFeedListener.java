/*
 * Receives a list of UsersFeed items when a feed request completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.UsersFeed;

import java.util.List;

public interface UserFeedListener extends BaseListener{
	void onComplete(List<UsersFeed> list);
}
