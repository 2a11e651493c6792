/*
 * Mutable holder for one photo: identifiers, URLs, size, author, caption, likes, comments and a
 * list of sized images. Fields default to empty values, and the copy constructor makes a shallow
 * duplicate whose nested objects stay shared with the source.
 */
package dorrarix.photos.facebook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for a facebook photo
 */

public class FacebookPhoto {

    public String object_id = "";
    public String id = "";
    public String name = "";
    public String picture = "";
    public String source = "";
    public int height = 0;
    public int width = 0;
    public String link = "";
    public String icon = "";
    public String updated_time = "";
    public FacebookUser from = new FacebookUser();
    public FacebookCaption caption = new FacebookCaption();
    public FacebookLikes likes = new FacebookLikes();
    public FacebookComments comments = new FacebookComments();
    public List<FacebookImage> images = new ArrayList<FacebookImage>();
    /**
     * The only field without a default, so it is null until assigned.
     */
    public String postId;

    public FacebookPhoto() {
    }

    /**
     * copy constructor; the referenced objects are shared with the source photo
     */
    public FacebookPhoto(FacebookPhoto photo) {
        object_id = photo.object_id;
        id = photo.id;
        name = photo.name;
        picture = photo.picture;
        source = photo.source;
        height = photo.height;
        width = photo.width;
        link = photo.link;
        icon = photo.icon;
        updated_time = photo.updated_time;
        from = photo.from;
        caption = photo.caption;
        likes = photo.likes;
        comments = photo.comments;
        // Changes made to this list through the copy also show in the source photo.
        images = photo.images;
        postId = photo.postId;
    }
}
