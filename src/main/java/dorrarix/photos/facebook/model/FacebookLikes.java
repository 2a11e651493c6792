package dorrarix.photos.facebook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * FacebookLike count and List of Users who made the like
 */

public class FacebookLikes {

    /**
     * The count is stored on its own and need not match the number of users.
     */
    public int count = 0;
    public List<FacebookUser> users = new ArrayList<FacebookUser>();
}
