/*
 * Receives a list of FlickrGallery results on success, while failures arrive through the inherited
 * onFailure.
 */
package dorrarix.photos.flickr.callback;

import dorrarix.photos.flickr.model.FlickrGallery;

import java.util.List;

public interface GalleryListener extends BaseListener {
	/**
	 * @param gallery - List of <b>FlickrGallery</b>
	 */
	void onSuccess(List<FlickrGallery> gallery);
}
