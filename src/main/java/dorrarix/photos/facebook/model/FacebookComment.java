/*
 * Mutable holder for one comment, including its author and like state; fields default to empty,
 * zero or false rather than null.
 */
package dorrarix.photos.facebook.model;

/**
 * DataModel of a Facebook Comment.
 */

public class FacebookComment {
    public String id = "";
    public FacebookUser from = new FacebookUser();
    public String message = "";
    public String created_time = "";
    public boolean can_remove = false;
    public int like_count = 0;
    public boolean user_likes = false;
}
