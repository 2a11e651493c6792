/*
 * Plain data holder for one gallery, in which every String field starts empty and every int starts
 * at 0.
 */
package dorrarix.photos.flickr.model;

public class FlickrGallery {
	public String id = "";
	public String url = "";
	public String owner = "";
	public String username = "";
	public String iconserver = "";
	public int iconfarm = 0;
	public String primary_photo_id = "";
	public String date_create = ""; //Date Created (UNIX Timestamp)
	public String date_update = ""; //Date Updated (UNIX Timestamp)
	/**
	 * Counts are kept as strings, so callers must parse them before comparing or adding them.
	 */
	public String count_photos = "";
	public String count_videos = "";
	public String count_views = "";
	public String count_comments = "";
	
	public String title = ""; //title
	public String description = ""; //description
	public String primary_photo_server = "";
	public int primary_photo_farm = 0;
	public String primary_photo_secret = "";
}
