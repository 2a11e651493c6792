/*
 * Plain data holder for one photo's metadata, with dates, size, coordinates and the other values
 * all kept as strings that default to empty.
 */
package dorrarix.photos.gallery.model;

public class GalleryPhoto {
	public String id = "";
	public String path = "";
	public String title = "";
	
	public String dateAdded = "";
	public String dateModify = "";
	public String dateTaken = "";
	
	public String displayName = "";
	public String size = "";
	
	public String latitude = "";
	public String longitude = "";
	
	public String desctiption = "";
	public String orientation = "";	
}
