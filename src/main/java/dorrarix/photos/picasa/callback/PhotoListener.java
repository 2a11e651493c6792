package dorrarix.photos.picasa.callback;

import dorrarix.photos.callback.BaseListener;
import dorrarix.photos.picasa.model.PicasaPhoto;

import java.util.List;

/**
 * This is an Interface that would be implemented to get callback for photo
 * sync.
 */
public interface PhotoListener extends BaseListener {

	/**
	 * Callback for photo response.
	 *
	 * @param photos list of photos.
	 */
	void onComplete(List<PicasaPhoto> photos);
}
