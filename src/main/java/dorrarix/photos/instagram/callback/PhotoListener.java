/*
 * Callback that receives a list of Instagram photos, or a failure.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramPhoto;

import java.util.List;

public interface PhotoListener extends BaseListener {
	void onSuccess(List<InstagramPhoto> photos);
}
