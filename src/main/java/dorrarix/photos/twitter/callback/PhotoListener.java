package dorrarix.photos.twitter.callback;

import dorrarix.photos.callback.BaseListener;
import dorrarix.photos.twitter.model.TwitterPhoto;

import java.util.List;

/**
 * Twitter photo results arrive here; errors arrive through onFailure.
 */
public interface PhotoListener extends BaseListener {
	void onSuccess(List<TwitterPhoto> photos);
}
