/*
 * Callback that receives a list of gallery photos, or a failure.
 */
package dorrarix.photos.gallery.callback;

import dorrarix.photos.gallery.model.GalleryPhoto;

import java.util.List;

public interface PhotoListener extends BaseListener {
	public void onSuccess(List<GalleryPhoto> photos);
}
