/*
 * One comment: text, id and creation time as strings, plus the commenting user.
 */
package dorrarix.photos.instagram.model;

public class InstagramComment {

	public String created_time = "0";
	public String text = "";
	public String id = "0";
	public InstagramUser from = new InstagramUser();
}
