/*
 * Plain model of a posted photo: id, text, source, author, counts, flags, caption and image list,
 * with the nested objects created non-null by default.
 */
package dorrarix.photos.twitter.model;

import java.util.ArrayList;
import java.util.List;

public class TwitterPhoto {
	public long id = 0;
	public String text = "";
	public String source = "";
	public TwitterUser twitterUser = new TwitterUser();
	public int retweet_count = 0;
	public boolean favorited;
	public boolean retweeted;
	public TwitterCaption caption = new TwitterCaption();
	public List<TwitterImage> photoList = new ArrayList<TwitterImage>();
	public String created_at;
	public TwitterPhoto() {}
	/**
	 * Shallow copy: twitterUser, caption and photoList are shared with p, so changes to them show
	 * in both objects.
	 */
	public TwitterPhoto(TwitterPhoto p) {
		this.id = p.id;
		this.text = p.text;
		this.source = p.source;
		this.twitterUser = p.twitterUser;
		this.retweet_count = p.retweet_count;
		this.favorited = p.favorited;
		this.retweeted = p.retweeted;
		this.caption = p.caption;
		this.photoList = p.photoList;
		this.created_at = p.created_at;
	}
	
}
