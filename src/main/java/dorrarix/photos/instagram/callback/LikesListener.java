/*
 * Callback that reports with a boolean whether a like request completed.
 */
package dorrarix.photos.instagram.callback;

public interface LikesListener extends BaseListener {
	void LikeResponse(boolean completed);
}
