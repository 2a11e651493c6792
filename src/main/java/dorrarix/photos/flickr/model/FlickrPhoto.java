package dorrarix.photos.flickr.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo from the gallery or photoset photo lists. Every field starts as empty or 0, never
 * null.
 */
public class FlickrPhoto {
	
	//General
	public String id = "";
	
	//gallery.getPhotos && photosets.getPhotos
	/*
	<id>string</id>	A photo's ID
	<owner>string</owner>	The NSID of the user who owns the photo.
	<secret>string</secret>	A string that can be used in combination with the server, id and format to manually construct a URL for a photo.
	<server>string</server>	A string that can be used in combination with the id and secret to manually construct a URL for a photo.
	<farm>int</farm>	Farm ID, used in building URL.
	<title>string</title>	Name of photo, if provided.
	<ispublic>int</ispublic>	Is the photo public? 1 or 0.
	<isfriend>int</isfriend>	Is the photo visible to you because you are a friend of the owner? 1 or 0.
	<isfamily>int</isfamily>	Is the photo visible to you because you are family of the owner? 1 or 0.
	<description>(string)</description> Photo Description.
	<dateupload>int</dateupload> Date Uploaded.
	<lastupdated>int</lastupdated> Date Last Updates.
	NOTE: When <ispublic>,<isfriend> and <isfamily> are not present in the response, then these values are all 0.
	*/
	public String secret = "";
	public String server = "";
	/**
	 * Farm is an int while server and secret stay strings; together with id they let a photo URL
	 * be built.
	 */
	public int farm = 0;
	public String title = "";
	/**
	 * Each visibility flag is 1 or 0, and stays 0 when the response leaves it out.
	 */
	public int ispublic = 0;
	public int isfriend = 0;
	public int isfamily = 0;
	public String description = "";
	/**
	 * The upload and update times are kept as text.
	 */
	public String dateupload = "";
	public String lastupdate = "";
	
	//Photo Owner
	public FlickrUser photoOwner = new FlickrUser();
	
	//ImageArray
	public List<FlickrImage> images = new ArrayList<FlickrImage>();
	
}
