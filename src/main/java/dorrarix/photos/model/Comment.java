/*
 * Turns comments from several services into one Comment shape with an author User, and stores and
 * restores it as JSON. The Instagram, Facebook and 500px constructors also derive htmlText through
 * TextModifier helpers; the Flickr and Picasa ones leave it null. toJson writes createdTime, text,
 * id and the nested user, and getInstanceFromJson reads those back, so htmlText does not survive a
 * round trip.
 */
package dorrarix.photos.model;

import dorrarix.photos.facebook.model.FacebookComment;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxComment;
import dorrarix.photos.flickr.model.FlickrComment;
import dorrarix.photos.instagram.model.InstagramComment;
import dorrarix.photos.picasa.model.PicasaPhoto;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends TextModifier {

	public String createdTime;
	public String text;
	public User user;
	public String htmlText;
	public String id;

	/**
	 * The default user is an empty User, so a comment read from JSON without a "user" key still
	 * has a non-null user.
	 */
	public Comment() {
		this.text = "";
		this.id = "";
		this.user = new User();
	}

	public Comment(InstagramComment comment) {
		this.createdTime = comment.created_time;
		this.text = comment.text;
		this.htmlText = processInstagramText(this.text);
		this.id = comment.id;
		this.user = new User(comment.from);
	}

	public Comment(FacebookComment comment) {
		this.createdTime = comment.created_time;
		this.text = comment.message;
		this.id = comment.id;
		this.user = new User(comment.from);
		this.htmlText = processText(this.text,
				"http://www.facebook.com/search/results.php?q=");
	}

	/**
	 * Flickr gives the author only as an id and a name, so a blank User is filled with just those
	 * two fields.
	 */
	public Comment(FlickrComment comment) {
		this.createdTime = comment.datecreate;
		this.text = comment._content;
		this.id = comment.id;
		this.user = new User();
		this.user.id = comment.author;
		this.user.username = comment.authorname;
	}

	public Comment(FiveHundredPxComment comment) {
		this.createdTime = comment.created_at;
		this.text = comment.body;
		// 500px supplies a numeric id, which is turned into a string; for example, 42 becomes
		// "42".
		this.id = String.valueOf(comment.id);
		this.htmlText = processText(this.text, "http://500px.com/search?tag=");
		this.user = new User(comment.user);
	}
	/**
	 * Takes a PicasaPhoto entry and uses its published time, content and owner as this comment's
	 * time, text and author.
	 */
	public Comment(PicasaPhoto comment) {
		this.createdTime = comment.published;
		this.text = comment.content;
		this.id = comment.id;
		this.user = new User(comment.owner);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("createdTime", this.createdTime);
		jo.put("text", this.text);
		jo.put("id", this.id);
		jo.put("user", this.user.toJson());
		return jo;
	}
	
	public static Comment getInstanceFromJson(String jsonString) throws JSONException {
		Comment instance = new Comment();
		JSONObject jo = new JSONObject(jsonString);
		instance.id = jo.optString("id");
		instance.createdTime = jo.optString("createdTime");
		instance.text = jo.optString("text");
		// The nested object is turned back into a string because User.getInstanceFromJson parses
		// from a string.
		if(jo.has("user")) {
			JSONObject juser = jo.getJSONObject("user");
			instance.user = User.getInstanceFromJson(juser.toString());
		}
		return instance;
	}

}
