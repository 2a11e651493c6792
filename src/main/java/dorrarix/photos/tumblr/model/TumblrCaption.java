/*
 * Plain holder for a caption's text and its creation time, both as strings.
 */
package dorrarix.photos.tumblr.model;

public class TumblrCaption {
    public String text;
    public String createdTime;
}
