/*
 * Plain holder for one image's size, type, URL and resize value.
 */
package dorrarix.photos.twitter.model;

public class TwitterImage {
	public int height;
	public int width;
	public String type = "";
	public String url = "";
	public String resize = "";
	public TwitterImage() {
		this.url = "";
	}
}
