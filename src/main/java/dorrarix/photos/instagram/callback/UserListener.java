/*
 * Callback that receives a single Instagram user, or a failure.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramUser;

public interface UserListener extends BaseListener {
	void onSuccess(InstagramUser user);
}
