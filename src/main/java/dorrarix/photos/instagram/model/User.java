package dorrarix.photos.instagram.model;

/**
 * A model class for Instagram user information.
 *
 */
public class User {
	public 	String 		username = "";
	public  String 		website = "";
	public 	String 		bio = "";
	public 	String 		profile_picture = "";
	public 	String 		full_name = "";
	/**
	 * id defaults to "0" while the other fields default to empty.
	 */
	public 	String 		id = "0";
}
