/*
 * Groups three renditions of one photo; each InstagramImage holds a URL and a width and height
 * that default to 100.
 */
package dorrarix.photos.instagram.model;

public class InstagramImages {
	public InstagramImage lowResolution = new InstagramImage();
	public InstagramImage thumbnail = new InstagramImage();
	public InstagramImage standardResolution = new InstagramImage();
	
	public static class InstagramImage {
		public String url = "";
		public int width = 100;
		public int height = 100;
	}
}
