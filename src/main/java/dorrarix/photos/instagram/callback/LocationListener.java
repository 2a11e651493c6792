/*
 * Callback that delivers the locations found by a location search, or a failure.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramLocation;

import java.util.List;

public interface LocationListener extends BaseListener {
	void onCompleteLocationSearch(List<InstagramLocation> locations);
}
