/*
 * Tag name with its media count, the count kept as a string.
 */
package dorrarix.photos.instagram.model;

public class InstagramTag {
	public String media_count = "";
	public String name = "";
}
