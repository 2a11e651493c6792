/*
 * Delivers a list of UsersFeed items when recent media for a tag arrives.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.UsersFeed;

import java.util.List;

public interface TagsMediaRecentListener extends BaseListener{
	void onCompleteTagsRecent(List<UsersFeed> list);
}
