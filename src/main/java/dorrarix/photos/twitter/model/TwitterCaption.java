/*
 * Plain holder for a caption's text and creation time, both defaulting to empty.
 */
package dorrarix.photos.twitter.model;

public class TwitterCaption {
	public String captionText = "";
	public String createdTime = "";
}
