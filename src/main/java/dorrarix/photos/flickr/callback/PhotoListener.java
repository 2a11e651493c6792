package dorrarix.photos.flickr.callback;

import dorrarix.photos.flickr.model.FlickrPhoto;

import java.util.List;

/**
 * Success delivers the photos as one list; failures arrive through onFailure.
 */
public interface PhotoListener extends BaseListener {
	/**
	 * @param list - List of <b>FlickrPhoto</b>
	 */
	void onSuccess(List<FlickrPhoto> list);
}
