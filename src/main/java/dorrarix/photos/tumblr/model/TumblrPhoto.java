/*
 * Holds one Tumblr photo post: post metadata, a caption, a list of image sizes and an
 * original-size image. The no-argument constructor sets strings to empty, numbers to zero and
 * flags to false, creates an empty caption and an empty image list, and leaves originalSize null.
 * The copy constructor takes each scalar field from the source but shares the source's caption
 * object. It also starts with a fresh, empty image list and leaves originalSize null, so images
 * must be added separately.
 */
package dorrarix.photos.tumblr.model;

import java.util.ArrayList;
import java.util.List;

public class TumblrPhoto {
    public String blog_name; // The short name used to uniquely identify a blog
    public long id;
    public String post_url;
    public String slug;
    public String type;
    public String date;
    public long timestamp;
    public String format;
    public String reblog_key;
    public boolean liked;
    public int note_count;
    public String source_url;
    public String source_title;
    public TumblrCaption captionDetails;
    public boolean can_replay;

    public List<TumblrImage> photoList;
    public TumblrImage originalSize;

    public TumblrPhoto() {
        blog_name = "";
        id = 0;
        post_url = "";
        slug = "";
        type = "";
        date = "";
        timestamp = 0;
        format = "";
        reblog_key = "";
        liked = false;
        note_count = 0;
        source_url = "";
        source_title = "";
        captionDetails = new TumblrCaption();
        can_replay = false;
        photoList = new ArrayList<TumblrImage>();
    }
    public TumblrPhoto(TumblrPhoto photo) {
        blog_name =  photo.blog_name;
        id = photo.id;
        post_url =  photo.post_url;
        slug =  photo.slug;
        type =  photo.type;
        date =  photo.date;
        timestamp =  photo.timestamp;
        format =  photo.format;
        reblog_key =  photo.reblog_key;
        liked =  photo.liked;
        note_count =  photo.note_count;
        source_url =  photo.source_url;
        source_title =  photo.source_title;
        captionDetails =  photo.captionDetails;
        can_replay =  photo.can_replay;
        photoList = new ArrayList<TumblrImage>();
    }



}
