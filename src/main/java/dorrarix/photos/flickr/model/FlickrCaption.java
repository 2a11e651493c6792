package dorrarix.photos.flickr.model;

/**
 * Fields start as empty strings, so a caption that was never filled reads as empty text rather
 * than null.
 */
public class FlickrCaption {
	//  <id>string</id>	The id for the caption.
	//	<text>string</text>	The text of the caption.
	//	<created>string</created>	The creation time of the caption.
	public String id = "";
	public String text = "";
	public String createdTime = "";
}
