/*
 * Likes of a photo: a count kept as a string and the liking users.
 */
package dorrarix.photos.instagram.model;

import java.util.ArrayList;
import java.util.List;

public class InstagramLikes {
	public String count = "0";
	public List<InstagramUser> likeUser = new ArrayList<InstagramUser>();
}
