/*
 * Caption of a photo: text, id and creation time as strings, plus its author.
 */
package dorrarix.photos.instagram.model;

public class InstagramCaption {
	public String created_time = "0";
	public String text = "";
	public String id = "0";
	public InstagramUser user = new InstagramUser();
}
