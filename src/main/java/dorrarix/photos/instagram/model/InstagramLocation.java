/*
 * Named location with an id and coordinates, all stored as strings defaulting to empty.
 */
package dorrarix.photos.instagram.model;

public class InstagramLocation {
	public String id = "";
	public String latitude = "";
	public String longitude = "";
	public String name = "";
}
