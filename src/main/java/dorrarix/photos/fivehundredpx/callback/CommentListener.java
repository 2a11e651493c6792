/*
 * Callback that receives the list of comments once a comment request completes.
 */
package dorrarix.photos.fivehundredpx.callback;

import dorrarix.photos.callback.BaseListener;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxComment;

import java.util.List;

public interface CommentListener extends BaseListener {
	public void onComplete(List<FiveHundredPxComment> comments);
}
