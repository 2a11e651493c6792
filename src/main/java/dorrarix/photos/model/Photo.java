/*
 * Builds one common photo record from the model of each supported source, copying ids, images,
 * user, caption, comments and likes into shared fields and tagging it with its PhotoSource. toJson
 * and getInstanceFromJson turn that record into a JSONObject and back, handing nested parts to
 * each part's own toJson and factory. The image pickers walk the images list in stored order and
 * fall back to its first entry, so the order each constructor adds images in decides what they
 * return.
 */
package dorrarix.photos.model;

import android.content.Context;
import android.util.DisplayMetrics;

import dorrarix.photos.constant.PhotoSource;
import dorrarix.photos.facebook.model.FacebookImage;
import dorrarix.photos.facebook.model.FacebookPhoto;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxCaption;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxImage;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxPhoto;
import dorrarix.photos.flickr.model.FlickrCaption;
import dorrarix.photos.flickr.model.FlickrImage;
import dorrarix.photos.flickr.model.FlickrPhoto;
import dorrarix.photos.gallery.model.GalleryPhoto;
import dorrarix.photos.instagram.model.InstagramPhoto;
import dorrarix.photos.picasa.model.PicasaImage;
import dorrarix.photos.picasa.model.PicasaPhoto;
import dorrarix.photos.tumblr.model.TumblrImage;
import dorrarix.photos.tumblr.model.TumblrPhoto;
import dorrarix.photos.twitter.model.TwitterCaption;
import dorrarix.photos.twitter.model.TwitterImage;
import dorrarix.photos.twitter.model.TwitterPhoto;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
	public String id;
	public ArrayList<Image> images;
	public String albumeId;
	public User user;
	public Caption caption;
	public Comments comments;
	public Likes likes;
	public String postId;
	public String objectId;
	public String reblogKey;
	public PhotoSource source;
	public String createdTime;

	public static final int IMAGE_TOLERANCE = 200;

	/**
	 * Leaves every field null; getInstanceFromJson starts from it and fills only what the JSON
	 * holds.
	 */
	public Photo() {}

	/**
	 * Instagram
	 * 
	 * @param photo
	 */
	public Photo(InstagramPhoto photo) {
		this.source = PhotoSource.Instagram;
		this.id = photo.id;
		this.createdTime = photo.created_time;
		this.user = new User(photo.user);
		this.images = new ArrayList<Image>();
		// Added in this order, so index 0 is the standard resolution image that getLargestImage
		// and the pickers' fallbacks return.
		this.images.add(new Image(photo.images.standardResolution));
		this.images.add(new Image(photo.images.lowResolution));
		this.images.add(new Image(photo.images.thumbnail));
		this.caption = new Caption(photo.caption);
		this.comments = new Comments(photo.comment);
		this.likes = new Likes(photo.likes);
	}

	/**
	 * Facebook
	 * 
	 * @param photo
	 */
	public Photo(FacebookPhoto photo) {
		this.source = PhotoSource.Facebook;
		this.id = photo.id;
		// The creation time is read through the caption, so a Facebook photo must arrive with a
		// non-null caption.
		this.createdTime = photo.caption.createdTime;
		this.user = new User(photo.from);
		this.images = new ArrayList<Image>();
		for (FacebookImage image : photo.images) {
			this.images.add(new Image(image));
		}
		this.caption = new Caption(photo.caption);
		this.comments = new Comments(photo.comments);
		this.postId = photo.postId;
		this.objectId = photo.object_id;
		this.likes = new Likes(photo.likes);
	}

	/**
	 * Tumblr
	 * 
	 * @param photo
	 */
	public Photo(TumblrPhoto photo) {
		this.source = PhotoSource.Tumblr;
		this.id = String.valueOf(photo.id);
		this.createdTime = String.valueOf(photo.timestamp);
		// user
		User user = new User();
		user.username = photo.blog_name;
		// The website is always built from blog_name, while the avatar URL below is only set when
		// the blog name is present.
		user.website = "http://" + photo.blog_name + ".tumblr.com";
		if (user.username != null) {
			user.profilePicUrl = "http://api.tumblr.com/v2/blog/" + photo.blog_name + ".tumblr.com/avatar/128";
		}
		this.user = user;

		// images
		this.images = new ArrayList<Image>();
		for (TumblrImage image : photo.photoList) {
			this.images.add(new Image(image));
		}

		// caption
		this.caption = new Caption(photo.captionDetails);

		// likes
		this.likes = new Likes();
		// The note count is stored as the like count, and the empty like list lets callers iterate
		// without a null check.
		this.likes.count = photo.note_count;
		this.likes.likeList = new ArrayList<>(); // initialize
		this.reblogKey = photo.reblog_key;
	}

	/**
	 * Flickr
	 */
	public Photo(FlickrPhoto photo) {
		this.source = PhotoSource.Flickr;
		this.id = photo.id;

		// user
		this.user = new User(photo.photoOwner);

		// images
		this.images = new ArrayList<Image>();
		for (FlickrImage image : photo.images) {
			this.images.add(new Image(image));
		}

		// caption
		FlickrCaption caption = new FlickrCaption();
		caption.text = photo.description;
		caption.createdTime = photo.dateupload;
		this.caption = new Caption(caption);

		// comments
		this.comments = new Comments();
	}

	/**
	 * Gallery
	 * 
	 * @param photo
	 */
	public Photo(GalleryPhoto photo) {
		this.source = PhotoSource.Gallery;
		this.id = photo.id;
		// images
		this.images = new ArrayList<Image>();
		// A gallery photo becomes one image whose url is the file path; user, comments and likes
		// stay null, which toJson skips.
		Image image = new Image();
		image.url = photo.path;
		this.images.add(image);
		// caption
		this.caption = new Caption();
		this.caption.text = photo.title;
		this.caption.createdTime = photo.dateAdded;
	}

	/**
	 * Twitter
	 * 
	 * @param photo
	 */
	public Photo(TwitterPhoto photo) {
		this.source = PhotoSource.Twitter;
		this.id = photo.id + "";
		// user
		this.user = new User(photo.twitterUser);

		// images
		this.images = new ArrayList<Image>();
		for (TwitterImage image : photo.photoList) {
			this.images.add(new Image(image));
		}

		// caption
		TwitterCaption caption = new TwitterCaption();
		caption.captionText = photo.text;

		// format created at string.
		SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		sf.setLenient(true);
		Date date = null;
		try {
			date = sf.parse(photo.created_at);
			Timestamp timeStampDate = new Timestamp(date.getTime());
			caption.createdTime = (timeStampDate.getTime() / 1000) + "";
		} catch (ParseException e) {
			// If the pattern fails, the Date(String) parser is tried instead; if that also rejects
			// the text it throws IllegalArgumentException out of the constructor.
			e.printStackTrace();
			date = new Date(photo.created_at);
			caption.createdTime = (date.getTime() / 1000) + "";
		}

		this.caption = new Caption(caption);

		// like
		this.likes = new Likes();
		this.likes.count = photo.retweet_count;
	}

	/**
	 * 500px
	 */
	public Photo(FiveHundredPxPhoto photo) {
		this.source = PhotoSource.FiveHundredPx;
		this.id = photo.id + "";
		// user
		this.user = new User(photo.user);

		// images
		this.images = new ArrayList<Image>();
		for (FiveHundredPxImage image : photo.images) {
			this.images.add(new Image(image));
		}

		// caption
		FiveHundredPxCaption caption = new FiveHundredPxCaption();
		caption.text = photo.description;

		// format created at string.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		sf.setLenient(true);
		Date date = null;
		try {
			// The regex drops the colon of a trailing offset, so "-05:00" becomes "-0500", which
			// the Z pattern letter accepts; on a parse failure this code sets no creation time on
			// the caption.
			date = sf.parse(photo.created_at.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2"));
			Timestamp timeStampDate = new Timestamp(date.getTime());
			caption.createdTime = (timeStampDate.getTime() / 1000) + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.caption = new Caption(caption);

		// like
		this.likes = new Likes();
		this.likes.count = photo.favorites_count;
		this.likes.likeList = new ArrayList<>();

		// comments
		this.comments = new Comments();
		this.comments.count = photo.comments_count;
		this.comments.commentList = new ArrayList<>();
	}

	/**
	 * Picasa
	 * 
	 * @param photo
	 */
	public Photo(PicasaPhoto photo) {
		this.source = PhotoSource.Picasa;
		this.id = photo.id;
		// user
		this.user = new User(photo.owner);

		// images
		this.images = new ArrayList<Image>();
		for (PicasaImage image : photo.images) {
			this.images.add(new Image(image));
		}

		// format updated time string.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		sf.setLenient(true);
		Date date = null;
		try {
			date = sf.parse(photo.caption.updatedTime);
			Timestamp timeStampDate = new Timestamp(date.getTime());
			// Overwrites updatedTime on the caller's PicasaPhoto caption with seconds since the
			// epoch before the Caption is built from it; on a parse failure the original text
			// stays there.
			photo.caption.updatedTime = (timeStampDate.getTime() / 1000) + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// caption
		this.caption = new Caption(photo.caption);

		// comment
		this.comments = new Comments();

		// album id
		this.albumeId = photo.albumeId;

		this.comments.count = photo.commentCount;
		this.comments.commentList = new ArrayList<>();
	}

	/**
	 * Requires non-null source and images. With Android's org.json, putting a null value removes
	 * the key, so null scalar fields are absent from the output.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("source", source.getCode());
		obj.put("id", id);
		obj.put("createdTime", createdTime);
		obj.put("postId", postId);
		obj.put("objectId", objectId);
		obj.put("reblogKey", reblogKey);
		obj.put("albumeId", albumeId);
		if (user != null) {
			obj.put("user", user.toJson());
		}
		if (caption != null) {
			obj.put("caption", caption.toJson());
		}
		if (comments != null) {
			obj.put("comments", comments.toJson());
		}
		if (likes != null) {
			obj.put("likes", likes.toJson());
		}
		JSONArray imageArray = new JSONArray();
		for (Image image : images) {
			imageArray.put(image.toJson());
		}
		obj.put("images", imageArray);
		return obj;
	}

	/**
	 * source is mandatory and a missing key throws JSONException; other scalars use optString, so
	 * a key absent because it was null comes back as an empty string. Nested parts are
	 * re-serialized to strings and parsed by their own factories, and images stays null when the
	 * key is missing.
	 */
	public static Photo getInstanceFromJson(String jsonString) throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
		Photo photo = new Photo();
		photo.source = PhotoSource.getPhotoSourceFromCode(obj.getString("source"));
		photo.id = obj.optString("id");
		photo.createdTime = obj.optString("createdTime");
		photo.postId = obj.optString("postId");
		photo.objectId = obj.optString("objectId");
		photo.reblogKey = obj.optString("reblogKey");
		photo.albumeId = obj.optString("albumeId");
		if (obj.has("user")) {
			JSONObject userObj = obj.getJSONObject("user");
			photo.user = User.getInstanceFromJson(userObj.toString());
		}
		if (obj.has("caption")) {
			JSONObject captionObj = obj.getJSONObject("caption");
			photo.caption = Caption.getInstanceFromJson(captionObj.toString());
		}
		if (obj.has("comments")) {
			JSONObject commentsObj = obj.getJSONObject("comments");
			photo.comments = Comments.getInstanceFromJson(commentsObj.toString());
		}
		if (obj.has("likes")) {
			JSONObject likesObj = obj.getJSONObject("likes");
			photo.likes = Likes.getInstanceFromJson(likesObj.toString());
		}
		if (obj.has("images")) {
			JSONArray imageArray = obj.getJSONArray("images");
			photo.images = new ArrayList<Image>();
			for (int i = 0; i < imageArray.length(); i++) {
				JSONObject image = imageArray.getJSONObject(i);
				photo.images.add(Image.getInstanceFormJson(image.toString()));
			}
		}
		return photo;
	}

	/*
	 * Get the largest image.
	 */
	public Image getLargestImage() {
		// Returns the first image, relying on the constructors' ordering; null when there are
		// none.
		if (images != null && images.size() > 0) {
			return images.get(0);
		}
		return null;
	}

	/**
	 * Get the optimal image for the screen size.
	 * 
	 * @param context
	 * @return
	 */
	public Image getOptimalImage(Context context) {
		// Walks the images in stored order: a first image that fits within the screen is returned
		// at once; any image at least as wide or as tall as the screen is remembered and skipped;
		// the first one smaller on both sides ends the search, returning the remembered larger one
		// if it is under 1.5 times the screen on both sides. With a 1080x1920 screen and squares
		// 2048, 1280, 640, the first two are skipped and 1280 is returned since 1280 < 1620.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (images != null && images.size() > 0) {
			Image prevImage = null;
			for (Image image : images) {
				int imgWidth = image.width;
				int imgHeight = image.height;
				if (prevImage == null && imgWidth <= metrics.widthPixels && imgHeight <= metrics.heightPixels) {
					return image;
				}
				// The last two tests cover the three before them, so this branch fires whenever
				// either side reaches the screen size.
				if ((imgWidth > metrics.widthPixels && imgHeight > metrics.heightPixels)
						|| (imgWidth >= metrics.widthPixels && imgHeight < metrics.heightPixels)
						|| (imgWidth < metrics.widthPixels && imgHeight >= metrics.heightPixels)
						|| imgWidth >= metrics.widthPixels
						|| imgHeight >= metrics.heightPixels) {
					prevImage = image;
					continue;
				}
				if (prevImage != null && prevImage.width < metrics.widthPixels * 1.5
						&& prevImage.height < metrics.heightPixels * 1.5) {
					image = prevImage;
				}
				return image;
			}
			// Every image reached or exceeded the screen, so the first one is returned.
			return images.get(0);
		}
		return null;
	}

	/**
	 * Get the first image whose sides are both smaller than the screen width.
	 * 
	 * @param context
	 * @return
	 */
	public Image getSafeImage(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (images != null && images.size() > 0) {
			for (Image image : images) {
				int imgWidth = image.width;
				int imgHeight = image.height;
				// Both sides are checked against the screen width, so the result fits in a square
				// of that width; if none does, the first image is returned.
				if (imgWidth < metrics.widthPixels && imgHeight < metrics.widthPixels) {
					return image;
				}
			}
			return images.get(0);
		}
		return null;
	}

	/**
	 * Get the optimal image from predicted width and height.
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public Image getImage(int width, int height) {
		if (images != null && images.size() > 0) {
			Image prevImage = null;
			for (Image image : images) {
				int imgWidth = image.width;
				int imgHeight = image.height;
				// Both sides are compared with width only. Returns the image just before the first
				// one smaller than width on both sides, or that small one if it is first; width
				// 500 with squares 1024, 640, 320 returns 640.
				if (imgWidth < width && imgHeight < width) {
					return prevImage != null ? prevImage : image;
				}
				prevImage = image;
			}
			return images.get(0);
		}
		return null;
	}

	/**
	 * Get Thumbnail
	 * 
	 * @return
	 */
	public Image get500pxThumbnail() {
		// With three or more images the second is returned, with exactly two the first, and with
		// fewer than two null.
		if (images != null && images.size() > 2) {
			return images.get(1);
		} else if (images != null && images.size() > 1) {
			return images.get(0);
		}
		return null;
	}

	public String getUniqueId() {
		// Combines the source's string form and the id, so equal ids from different sources stay
		// distinct; a null source yields "null/" plus the id.
		return source + "/" + id;
	}
}
