/*
 * Holds a like count and a list of Like objects built from Instagram or Facebook like data, with
 * JSON save and restore. count is taken from the service as given, not from the list size.
 */
package dorrarix.photos.model;

import dorrarix.photos.facebook.model.FacebookLikes;
import dorrarix.photos.facebook.model.FacebookUser;
import dorrarix.photos.instagram.model.InstagramLikes;
import dorrarix.photos.instagram.model.InstagramUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Likes {
	public int count;
	public List<Like> likeList;

	/**
	 * likeList stays null here; toJson and getInstanceFromJson both allow for that.
	 */
	public Likes() {

	}
  public Likes(InstagramLikes instagramLikes) {
	  likeList = new ArrayList<Like>();
	  // Instagram sends the count as a string; parseInt throws NumberFormatException if it is not
	  // a number.
	  this.count = Integer.parseInt(instagramLikes.count);
	  for (InstagramUser instagramUser : instagramLikes.likeUser) {
		  likeList.add(new Like(instagramUser));
	}
  }
	public Likes(FacebookLikes fblikes) {
		likeList = new ArrayList<Like>();
		this.count = fblikes.count;
		for (FacebookUser fbUser : fblikes.users) {
			likeList.add(new Like(fbUser));
		}
		
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("count", this.count);
		JSONArray ja = new JSONArray();
		// A null likeList leaves the "likeList" key out, while an empty list writes []. Read back,
		// the first gives a null list and the second an empty one.
		if(this.likeList!=null){
			for (Like like : this.likeList) {
				ja.put(like.toJson());
			}
			
			jo.put("likeList", ja);
		}
		return jo;
	}

	public static Likes getInstanceFromJson(String jsonString)
			throws JSONException {
		Likes instance = new Likes();
		JSONObject jo = new JSONObject(jsonString);
		instance.count = jo.optInt("count");
		// The list is created only when the key is present; otherwise likeList stays null.
		if (jo.has("likeList")) {
			JSONArray ja = jo.getJSONArray("likeList");
			instance.likeList = new ArrayList<Like>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.getJSONObject(i);
				instance.likeList.add(Like.getInstanceFromJson(jo2.toString()));
			}
		}
		return instance;
	}

}
