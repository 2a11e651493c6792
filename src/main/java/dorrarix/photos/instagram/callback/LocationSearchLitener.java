/*
 * Delivers the list of Location results once a location search completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.Location;

import java.util.List;

public interface LocationSearchLitener extends BaseListener{
	void onCompleteLocationSearch(List<Location> list);
}
