package dorrarix.photos.instagram.model;

/**
 * A model class for Instgram caption data.
 *
 */
public class Caption {
	/**
	 * Defaults keep every field non-null on a new instance.
	 */
	public 	String 		created_time = "0";
	public 	String 		text = "";
	public 	String 		id = "0";
	public 	User 		user = new User();
}
