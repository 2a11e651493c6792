/*
 * Delivers the InstagramTag list that a tag search produces once it completes.
 */
package dorrarix.photos.instagram.callback;

import dorrarix.photos.instagram.model.InstagramTag;

import java.util.List;

public interface SearchTagListener extends BaseListener{
	void onCompleteSearchTag(List<InstagramTag> list);
}
