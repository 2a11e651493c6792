/*
 * Receives a list of Images when a popular-media request completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.Images;

import java.util.List;

public interface MediaPopularListener extends BaseListener{
	void onComplete(List<Images> list);
}
