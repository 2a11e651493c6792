/*
 * Callback that receives a list of photo posts, or a failure.
 */
package dorrarix.photos.tumblr.callback;

import dorrarix.photos.tumblr.model.TumblrPhoto;

import java.util.List;

public interface PhotoListener extends BaseListener {
    public void onSuccess(List<TumblrPhoto> photos);
}
