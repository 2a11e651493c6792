/*
 * Comments of a photo: a count kept as a string and the comment list.
 */
package dorrarix.photos.instagram.model;

import java.util.ArrayList;

public class InstagramComments {
	public String count = "0";
	public ArrayList<InstagramComment> data = new ArrayList<InstagramComment>();
}
