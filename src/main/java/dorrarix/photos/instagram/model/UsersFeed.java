package dorrarix.photos.instagram.model;

import java.util.Date;

/**
 * A model class for Instagram "UsersFeed" data.
 *
 */
public class UsersFeed {
	
	public String id = "";
	public Comments comment = new Comments();
	public Likes likes = new Likes();
	public Images images = new Images();
	public Caption caption = new Caption();
	public User user = new User();
	public String created_time = "";
	
	/**
	 * Empty string gives 0; any non-numeric text throws NumberFormatException.
	 */
	public long getCreatedTimeAsLong() {
		return (created_time.length() > 0) ? Long.parseLong(created_time) : 0;
	}
	
	public Date getCreatedTimeAsDate() {
		// Seconds are converted to milliseconds for Date; zero or negative yields null.
		return getCreatedTimeAsLong() > 0 ? new Date(getCreatedTimeAsLong() * 1000L) : null;
	}
}
