/*
 * Plain holder for one image size: width, height and URL.
 */
package dorrarix.photos.tumblr.model;

public class TumblrImage {
    public int width=0;
    public int height=0;
    public String url="";
}
