/*
 * Copies url, width and height from each service's image type into one Image, and converts it to
 * and from JSON under the keys "url", "width" and "height".
 */
package dorrarix.photos.model;

import dorrarix.photos.facebook.model.FacebookImage;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxImage;
import dorrarix.photos.flickr.model.FlickrImage;
import dorrarix.photos.instagram.model.InstagramImages;
import dorrarix.photos.picasa.model.PicasaImage;
import dorrarix.photos.tumblr.model.TumblrImage;
import dorrarix.photos.twitter.model.TwitterImage;

import org.json.JSONException;
import org.json.JSONObject;

public class Image {
	public int height;
	public int width;
	public String url;

	public Image(InstagramImages.InstagramImage image) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
	}

	public Image(FacebookImage image) {
		this.url = image.source;
		this.width = image.width;
		this.height = image.height;
	}

	public Image(TumblrImage image) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
	}

	public Image(FlickrImage image) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
		
	}

	public Image(TwitterImage image) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
	}

	public Image(PicasaImage image) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
	}

	/**
	 * Only the url is copied, so width and height stay at their int default of 0.
	 */
	public Image(FiveHundredPxImage image) {
		this.url = image.url;
	}

	public Image() {
		height = 0;
		width = 0;
		url = "";
	}

	/**
	 * Reads the three keys, defaulting a missing url to "" and a missing size to 0. For example,
	 * {"url":"u"} gives a 0 by 0 image with url "u".
	 */
	public static Image getInstanceFormJson(String jsonString)
			throws JSONException {
		Image image = new Image();
		JSONObject jo = new JSONObject(jsonString);
		image.url = jo.optString("url");
		image.width = jo.optInt("width");
		image.height = jo.optInt("height");
		return image;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("url", this.url);
		jo.put("width", this.width);
		jo.put("height", this.height);
		return jo;
	}

}
