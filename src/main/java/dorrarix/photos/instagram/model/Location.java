package dorrarix.photos.instagram.model;

/**
 * A model class for Instagram location data.
 *
 */
public class Location {
	public 	String 		id = "";
	/**
	 * Coordinates are held as strings, empty until a value is set.
	 */
	public 	String 		latitude = "";
	public 	String 		longitude = "";
	public 	String 		name = "";
}
