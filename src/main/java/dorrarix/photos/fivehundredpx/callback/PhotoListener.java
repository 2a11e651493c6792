/*
 * Callback that receives the list of photos once a photo request completes.
 */
package dorrarix.photos.fivehundredpx.callback;

import dorrarix.photos.callback.BaseListener;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxPhoto;

import java.util.List;

public interface PhotoListener extends BaseListener {
	public void onComplete(List<FiveHundredPxPhoto> photos);
}
