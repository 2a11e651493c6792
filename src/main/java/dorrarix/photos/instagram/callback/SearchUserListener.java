/*
 * Delivers the list of matching User objects after a user search.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.User;

import java.util.List;

public interface SearchUserListener extends BaseListener{
	void onCompleteUserSearch(List<User> list);
}
