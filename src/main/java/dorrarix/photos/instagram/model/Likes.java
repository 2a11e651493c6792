package dorrarix.photos.instagram.model;

import java.util.ArrayList;

/**
 * A model class for Instgram "likes" data.
 *
 */
public class Likes {
	public String count = "0";
	/**
	 * Starts as an empty list, so iterating needs no null check.
	 */
	public ArrayList<User> users = new ArrayList<User>();
}
