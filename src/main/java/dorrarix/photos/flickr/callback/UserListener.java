package dorrarix.photos.flickr.callback;

import dorrarix.photos.flickr.model.FlickrUser;

/**
 * Unlike the other listeners, success delivers a single user rather than a list.
 */
public interface UserListener extends BaseListener {
	/**
	 * @param user - Instance of <b>FlickrUser</b>
	 */
	void onSuccess(FlickrUser user);
}
