package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramComment;

import java.util.List;

/**
 * Extends the BaseListener in dorrarix.photos.callback, not this package's interface.
 */
public interface CommentListener extends dorrarix.photos.callback.BaseListener  {
	public void onSuccess(List<InstagramComment> comments);
}
