/*
 * Adds a completion callback telling whether commenting worked, plus a message.
 */
package dorrarix.photos.callback;

public interface PostCommentListener extends BaseListener{
	public void onComplete(boolean commented, String message);
}
