package dorrarix.photos.flickr.model;

public class FlickrImage {
	/*
	<photo_url>string</photo_url> The URL to the photo page.
	<photo_height>int</photo_height> Height of photo in pixels.
	<photo_width>int</photo_width> Width of photo in pixels.
	<name>string</name> The label of the image.
	<source>string</source> The URL to the image file.
	<_content>(string)</_content>
	*/
	public String url = "";
	/**
	 * Height and width are in pixels; 0 means the size was never set.
	 */
	public int height = 0;
	public int width = 0;
}
