/*
 * Records who liked an item, wrapping each service's user type in a common User, and converts it
 * to and from JSON. No constructor here sets time, so it stays null unless it is assigned or read
 * from JSON.
 */
package dorrarix.photos.model;

import dorrarix.photos.facebook.model.FacebookUser;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxUser;
import dorrarix.photos.flickr.model.FlickrUser;
import dorrarix.photos.instagram.model.InstagramUser;
import dorrarix.photos.tumblr.model.TumblrUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Like {
	public User user;
	public String time;
	
	/**
	 * Leaves user and time null; getInstanceFromJson fills them from the JSON.
	 */
	public Like() {
		
	}
	
	public Like(InstagramUser instagramUser) {
		this.user = new User(instagramUser);
	}
	public Like(FacebookUser fbUser) {
		this.user = new User(fbUser);
	}
	
	public Like(FlickrUser flickrUser) {
		this.user = new User(flickrUser);
	}
	
	public Like(TumblrUser tmbUser) {
		this.user = new User(tmbUser);
	}
	
	public Like(FiveHundredPxUser fivUser) {
		this.user = new User(fivUser);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("user", this.user.toJson());
		jo.put("time", this.time);
		return jo;
	}

	public static Like getInstanceFromJson(String jsonString)
			throws JSONException {
		Like instance = new Like();
		JSONObject jo = new JSONObject(jsonString);
		// A missing "time" key yields "".
		instance.time = jo.optString("time");
		// user is set only when a "user" key is present; otherwise it stays null.
		if (jo.has("user")) {
			JSONObject juser = jo.getJSONObject("user");
			instance.user = User.getInstanceFromJson(juser.toString());
		}
		return instance;
	}

}
