/*
 * Mutable holder for one album's data, with every field preset so unset values read as empty
 * strings, zero, false or empty lists rather than null.
 */
package dorrarix.photos.facebook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook abstraction of an Album
 */

public class FacebookAlbum {
    public String id = "";
    public FacebookUser from = new FacebookUser();
    public String name = "";
    public String link = "";
    public String cover_photo = "";
    public String privacy = "";
    public int count = 0;
    public String type = "";
    public String created_time = "";
    public String updated_time = "";
    public boolean can_upload = false;
    /**
     * Entries are untyped, so readers must cast them.
     */
    public List<Object> likes = new ArrayList<Object>();
    public List<Object> comments = new ArrayList<Object>();
}
