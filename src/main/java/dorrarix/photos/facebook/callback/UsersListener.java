/*
 * Callback for requests returning several users: the list goes to onSuccess, errors to inherited
 * onFailure.
 */
package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookUser;

import java.util.List;

/**
 * callback listener interface for users
 */

public interface UsersListener extends BaseListener {

    public abstract void onSuccess(List<FacebookUser> result);
}
