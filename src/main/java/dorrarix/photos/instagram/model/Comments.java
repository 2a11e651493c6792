/*
 * Holds a comment count, kept as a string, and a list of comment entries, each with its text, id,
 * creation time and author.
 */
package dorrarix.photos.instagram.model;

import java.util.ArrayList;

/**
 * A model class for Instgram comments data.
 *
 */
public class Comments {
	public String count = "0";
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<CommentData> data = new ArrayList<CommentData>();

	static public class CommentData
	{
		public String created_time = "0";
		public String text = "";
		public String id = "0";
		public User   from = new User();
	}
}
