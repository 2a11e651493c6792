/*
 * Callback that receives a list of Instagram tags, or a failure.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramTag;

import java.util.List;

public interface TagListener extends BaseListener {
	void onSuccess(List<InstagramTag> tags);
}
