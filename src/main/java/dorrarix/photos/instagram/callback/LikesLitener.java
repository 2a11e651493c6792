/*
 * Reports a like request's result flag and whether a network error occurred.
 */
package dorrarix.photos.instagram.callback;

public interface LikesLitener extends BaseListener{
	public void LikeResponse(boolean flag,boolean isNetworkError);
}
