/*
 * Callback that receives one Tumblr user's data, or a failure.
 */
package dorrarix.photos.tumblr.callback;

import dorrarix.photos.tumblr.model.TumblrUser;

public interface UserListener extends BaseListener {
    public void onSuccess(TumblrUser user);
}
