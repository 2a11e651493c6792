/*
 * Delivers a list of UsersFeed items when a location's recent media arrives.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.UsersFeed;

import java.util.List;

public interface LocationMediaRecentListener extends BaseListener{
	void onCompleteLocationMediaRecent(List<UsersFeed> list);
}
