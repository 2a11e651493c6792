/*
 * Holds a comment count and list, filled by converting each service's comment entries into Comment
 * objects, with JSON save and restore. count is copied from the service and is not derived from
 * the list size, so the two can differ. toJson nests each Comment's JSON in a "commentList" array,
 * and getInstanceFromJson rebuilds the same shape.
 */
package dorrarix.photos.model;

import dorrarix.photos.facebook.model.FacebookComment;
import dorrarix.photos.facebook.model.FacebookComments;
import dorrarix.photos.flickr.model.FlickrComment;
import dorrarix.photos.flickr.model.FlickrComments;
import dorrarix.photos.instagram.model.InstagramComment;
import dorrarix.photos.instagram.model.InstagramComments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments {
	public int count;
	public List<Comment> commentList;

	public Comments() {
		this.count = 0;
		this.commentList = new ArrayList<Comment>();
	}

	public Comments(InstagramComments commentsObj) {
		this.commentList = new ArrayList<Comment>();
		// Instagram sends the count as a string, so "12" gives 12; a non-numeric value makes
		// parseInt throw NumberFormatException.
		this.count=Integer.parseInt(commentsObj.count);
		for (InstagramComment comment : commentsObj.data) {
			this.commentList.add(new Comment(comment));
		}
	}

	public Comments(FacebookComments commentsObj) {
		this.commentList = new ArrayList<Comment>();
		this.count=commentsObj.count;
		for (FacebookComment comment : commentsObj.commentList) {
			this.commentList.add(new Comment(comment));
		}
	}

	public Comments(FlickrComments commentsObj) {
		this.commentList = new ArrayList<Comment>();
		this.count=commentsObj.count;
		for (FlickrComment comment : commentsObj.commentList) {
			this.commentList.add(new Comment(comment));
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("count", this.count);
		JSONArray ja = new JSONArray();
		for (Comment comment : this.commentList) {
			ja.put(comment.toJson());
		}
		jo.put("commentList", ja);
		return jo;
	}

	public static Comments getInstanceFromJson(String jsonString)
			throws JSONException {
		Comments instance = new Comments();
		JSONObject jo = new JSONObject(jsonString);
		// optInt gives 0 when "count" is missing.
		instance.count = jo.optInt("count");
		// Without a "commentList" key, the empty list from the default constructor stays, so
		// commentList is never null here.
		if (jo.has("commentList")) {
			JSONArray ja = jo.getJSONArray("commentList");
			instance.commentList = new ArrayList<Comment>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.getJSONObject(i);
				// Each entry is turned back into a string because Comment.getInstanceFromJson
				// parses from a string.
				instance.commentList.add(Comment.getInstanceFromJson(jo2
						.toString()));
			}
		}
		return instance;
	}

}
