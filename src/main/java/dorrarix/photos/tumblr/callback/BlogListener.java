/*
 * Callback that receives a user's list of blogs, or a failure.
 */
package dorrarix.photos.tumblr.callback;

import dorrarix.photos.tumblr.model.TumblrBlogs;

import java.util.List;

public interface BlogListener extends BaseListener {
    public void onSuccess(List<TumblrBlogs> blogs);
}
