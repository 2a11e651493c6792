/*
 * Builds one common caption from each photo service's caption type and round-trips it through
 * JSON. Each constructor copies the creation time and raw text, then sets htmlText in one of two
 * ways. Some pass the text and a service-specific search URL prefix to TextModifier helpers;
 * Tumblr keeps its source markup as is. toJson and getInstanceFromJson use the same four keys, so
 * a stored caption reads back with all four fields.
 */
package dorrarix.photos.model;

import android.text.Html;
import android.text.Spanned;

import dorrarix.photos.facebook.model.FacebookCaption;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxCaption;
import dorrarix.photos.flickr.model.FlickrCaption;
import dorrarix.photos.instagram.model.InstagramCaption;
import dorrarix.photos.picasa.model.PicasaCaption;
import dorrarix.photos.tumblr.model.TumblrCaption;
import dorrarix.photos.twitter.model.TwitterCaption;

import org.json.JSONException;
import org.json.JSONObject;

public class Caption extends TextModifier {

	public String text;
	public String htmlText;
	public String id;
	public String createdTime;

	public Caption(InstagramCaption caption) {
		this.createdTime = caption.created_time;
		this.text = caption.text;
		// htmlText is derived from the text field just assigned, so text must be set before this
		// call.
		this.htmlText = processInstagramText(this.text);
		this.id = caption.id;
	}

	/**
	 * Returns its argument unchanged; for example, "a #b" comes back as "a #b".
	 */
	public String processTextInHtml(String theString) {

		return theString;
	}

	public Caption(FacebookCaption caption) {
		this.createdTime = caption.createdTime;
		this.text = caption.captionText;
		this.htmlText = processText(caption.captionText,
				"http://www.facebook.com/search/results.php?q=");

	}

	public Caption(TumblrCaption caption) {
		this.createdTime = caption.createdTime;
		// Tumblr text already holds HTML, so fromHtml strips the markup for the plain text field
		// while htmlText keeps the original. A null source leaves text null.
		if (caption.text != null) {
			Spanned val = Html.fromHtml(caption.text);
			this.text = val.toString();
		}
		this.htmlText = caption.text;
	}

	public Caption(TwitterCaption caption) {
		this.createdTime = caption.createdTime;
		this.text = caption.captionText;
		this.htmlText = processText(caption.captionText,
				"http://twitter.com/");

	}

	public Caption(FiveHundredPxCaption caption) {
		this.text = caption.text;
		this.htmlText = processText(caption.text, "http://500px.com/search?tag=");
		this.createdTime = caption.createdTime;
	}
	
	public Caption(FlickrCaption caption) {
		this.text = caption.text;
		this.htmlText = processText(caption.text, "http://www.flickr.com/search/?q=");
		this.createdTime = caption.createdTime;
	}
	
	/**
	 * Picasa captions get no htmlText or id, so both stay null.
	 */
	public Caption(PicasaCaption caption) {
		this.text = caption.text;
		this.createdTime = caption.updatedTime;
	}

	/**
	 * htmlText is not set here and stays null.
	 */
	public Caption() {
		this.createdTime = "0";
		this.text = "";
		this.id = "0";
	}

	public static Caption getInstanceFromJson(String jsonString)
			throws JSONException {
		Caption instance = new Caption();
		JSONObject jo = new JSONObject(jsonString);
		instance.id = jo.optString("id");
		instance.text = jo.optString("text");
		// optString yields "" for a missing key, so a caption saved with a null field reads back
		// with "" rather than null.
		instance.htmlText = jo.optString("htmlText");
		instance.createdTime = jo.optString("createdTime");
		return instance;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("createdTime", this.createdTime);
		jo.put("text", this.text);
		jo.put("htmlText", this.htmlText);
		jo.put("id", this.id);
		return jo;
	}

}
