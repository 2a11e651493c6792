/*
 * Callback that receives the list of users once a user request completes.
 */
package dorrarix.photos.fivehundredpx.callback;

import dorrarix.photos.callback.BaseListener;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxUser;

import java.util.List;

public interface UserListener extends BaseListener {
	public void onComplete(List<FiveHundredPxUser> users);
}
