/*
 * Delivers the UsersFeed list that a media search produces once it completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.UsersFeed;

import java.util.List;

public interface SearchMediaListener extends BaseListener{
	public void onCompleteMediaSearch(List<UsersFeed> list);

}
