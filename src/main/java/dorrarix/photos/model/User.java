/*
 * Maps the account record of each supported source onto one set of profile fields and writes and
 * reads them as JSON. Each source constructor accepts null, leaving the profile fields null but
 * still setting source.
 */
package dorrarix.photos.model;

import dorrarix.photos.constant.PhotoSource;
import dorrarix.photos.deviant.model.DeviantUser;
import dorrarix.photos.facebook.model.FacebookUser;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxUser;
import dorrarix.photos.flickr.model.FlickrUser;
import dorrarix.photos.instagram.model.InstagramUser;
import dorrarix.photos.picasa.model.PicasaUser;
import dorrarix.photos.tumblr.model.TumblrUser;
import dorrarix.photos.twitter.model.TwitterUser;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id;
	public String username;
	public String fullName;
	public String profilePicUrl;
	public String website;
	public String bio;
	public PhotoSource source;

	public User() {
	}

	/**
	 * User which is from Instagram
	 */
	public User(InstagramUser instagramUser) {
		if (instagramUser != null) {
			this.id = instagramUser.id;
			this.username = instagramUser.username;
			this.profilePicUrl = instagramUser.profile_picture;
			this.fullName = instagramUser.full_name;
			this.website = instagramUser.website;
			this.bio = instagramUser.bio;
		}
		this.source = PhotoSource.Instagram;
	}

	public User(FacebookUser user) {
		if (user != null) {
			this.id = user.id;
			// Picture and website URLs are both built from the Facebook id.
			this.profilePicUrl = "https://graph.facebook.com/" + this.id + "/picture?type=large";
			// The name field is used only when first and last names are both exactly empty
			// strings; otherwise they are joined with a space, so "Ann" and "" give "Ann ".
			// username copies the result.
			this.fullName = ("".equals(user.first_name) && "".equals(user.last_name)) ? user.name : user.first_name + " " + user.last_name;
			this.username = this.fullName;
			this.website = "http://www.facebook.com/profile.php?id=" + this.id;
		}
		this.source = PhotoSource.Facebook;
	}

	public User(PicasaUser user) {
		if (user != null) {
			this.id = user.email;
			this.fullName = user.name;
			// nickName must be non-null since its length is read; an empty nickname falls back to
			// familyName, and the email serves as the id.
			if (user.nickName.length() > 0) {
				this.username = user.nickName;
			} else {
				this.username = user.familyName;
			}
			this.website = user.uri;
			this.profilePicUrl = user.tumbnail;
		}
		this.source = PhotoSource.Picasa;
	}
	
	public User(DeviantUser user){
		if(user != null){
			this.username = user.username;
			this.profilePicUrl = user.usericonurl;
			// DeviantArt users get no id; the website is derived from the username.
			this.website = "http://"+user.username+".deviantart.com";
		}
		this.source = PhotoSource.Deviant;
	}
	
	public User(FlickrUser user) {
		if (user != null) {
			this.id = user.id;
			this.profilePicUrl = "http://flickr.com/buddyicons/" + user.id + ".jpg";
			this.username = user.name;
			this.website = "http://www.flickr.com/people/" + user.id;
		}
		this.source = PhotoSource.Flickr;
	}

	public User(TumblrUser user) {
		if (user != null) {
			this.username = user.name;
			// Tumblr users are keyed by blog name, used for both id and username, and get no
			// profile picture here.
			this.id = user.name;
			this.website = "http://" + user.name + ".tumblr.com";
		}
		this.source = PhotoSource.Tumblr;
	}

	public User(TwitterUser user) {
		if (user != null) {
			// The numeric id is turned into a string, and the website link reuses it.
			this.id = user.id + "";
			this.username = user.name;
			this.profilePicUrl = user.profile_image_url;
			this.website = "http://twitter.com/intent/user?user_id=" + this.id;
		}
		this.source = PhotoSource.Twitter;
	}
	
	public User(FiveHundredPxUser user) {
		if (user != null) {
			this.id = user.id + "";
			this.username = user.username;
			this.website = user.domain;
			this.profilePicUrl = user.userpic_url;
		}
		this.source = PhotoSource.FiveHundredPx;
	}

	/**
	 * source is written only when set; with Android's org.json the other null fields drop out of
	 * the object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("username", username);
		obj.put("profilePicUrl", profilePicUrl);
		obj.put("fullName", fullName);
		obj.put("website", website);
		obj.put("bio", bio);
		if (source != null) {
			obj.put("source", source.getCode());
		}
		return obj;
	}

	public static User getInstanceFromJson(String jsonString) throws JSONException {
		User user = new User();
		JSONObject obj = new JSONObject(jsonString);
		// optString turns missing keys into empty strings, so a user saved with null fields reads
		// back with "" in them, while source stays null if absent.
		user.id = obj.optString("id");
		user.username = obj.optString("username");
		user.profilePicUrl = obj.optString("profilePicUrl");
		user.fullName = obj.optString("fullName");
		user.website = obj.optString("website");
		user.bio = obj.optString("bio");
		if (obj.has("source")) {
			user.source = PhotoSource.getPhotoSourceFromCode(obj.getString("source"));
		}
		return user;
	}
}
