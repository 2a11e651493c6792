/*
 * Callback that receives a list of Instagram users, or a failure.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramUser;

import java.util.List;

public interface UsersListener extends BaseListener {
	void onSuccess(List<InstagramUser> users);
}
