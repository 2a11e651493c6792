package dorrarix.photos.flickr.callback;

import dorrarix.photos.flickr.model.FlickrComment;

import java.util.List;

/**
 * Success delivers the comments as one list; failures arrive through onFailure from BaseListener.
 */
public interface CommentListener extends BaseListener {
	/**
	 * @param list - List of <b>FlickrComment</b>
	 */
	void onSuccess(List<FlickrComment> list);
}
