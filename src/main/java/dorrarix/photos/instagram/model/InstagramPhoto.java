/*
 * Gathers one photo's id, creation time, comments, likes, image renditions, caption and owner;
 * every nested object starts as an empty, non-null instance.
 */
package dorrarix.photos.instagram.model;

public class InstagramPhoto {
	public String id = "";
	public InstagramComments comment = new InstagramComments();
	public InstagramLikes likes = new InstagramLikes();
	public InstagramImages images = new InstagramImages();
	public InstagramCaption caption = new InstagramCaption();
	public InstagramUser user = new InstagramUser();
	public String created_time = "";
	
}
