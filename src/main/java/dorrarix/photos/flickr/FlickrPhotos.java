package dorrarix.photos.flickr;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.callback.PostCommentListener;
import dorrarix.photos.flickr.callback.CommentListener;
import dorrarix.photos.flickr.callback.GalleryListener;
import dorrarix.photos.flickr.callback.PhotoListener;
import dorrarix.photos.flickr.callback.UserListener;
import dorrarix.photos.flickr.model.FlickrComment;
import dorrarix.photos.flickr.model.FlickrGallery;
import dorrarix.photos.flickr.model.FlickrImage;
import dorrarix.photos.flickr.model.FlickrPhoto;
import dorrarix.photos.flickr.model.FlickrUser;
import dorrarix.util.L;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flickr REST client bound to at most one stored user, identified by mUserSequenceId. Unsigned
 * calls use only the api key. Contacts, location and comment posting first go through
 * authorizeUser and are then OAuth-signed.
 */
public class FlickrPhotos extends PhotoAPI {

	/**
	 * Parse failures are reported with CODE_AUTH_ERROR together with MSG_PARSING_ERROR, so the
	 * code alone does not tell them apart from authentication failures.
	 */
	public final int CODE_AUTH_ERROR = 1;
	public final int CODE_AUTH_CANCEL = 2;
	public final int CODE_CONNECTION_ERROR = 3;
	public final int CODE_EXCEPTION = 4;
	public final int CODE_PARSING_ERROR = 5;

	public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
	public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
	public final String MSG_AUTH_ERROR = "Error in authentication";
	public final String MSG_PARSING_ERROR = "Error in parsing data";

	protected final String TAG = "Flickr Photos";
	protected final String BASE_URL = "https://api.flickr.com/services/rest";
	protected final String METHOD_URL = "https://api.flickr.com/services/rest/?method=";
	/**
	 * Requests every image size plus the metadata read in processPhotos. Without a url_* entry
	 * here, the matching size never shows up in images.
	 */
	protected final String EXTRAS = "&extras=url_t,url_s,url_q,url_m,url_n,url_z,url_c,url_l,url_o,description,date_upload,date_taken,owner_name,last_update,tags";
	/**
	 * Each %s is filled by String.format in order: the api key, then the id. Ids are inserted
	 * without URL-encoding.
	 */
	protected final String GET_RECENT_PHOTOS = METHOD_URL
			+ "flickr.photos.getRecent&api_key=%s&format=json";
	protected final String GET_INTERESTING_PHOTOS = METHOD_URL
			+ "flickr.interestingness.getList&api_key=%s&format=json";
	protected final String GET_SEARCH_PHOTOS = METHOD_URL
			+ "flickr.photos.search&api_key=%s&format=json";
	protected final String GET_CONTACTS_PHOTOS = METHOD_URL
			+ "flickr.photos.getContactsPhotos&api_key=%s&format=json";
	protected final String GET_USER_INFO = METHOD_URL
			+ "flickr.people.getInfo&api_key=%s&user_id=%s&format=json";
	protected final String GET_GALLERY_LIST = METHOD_URL
			+ "flickr.galleries.getList&api_key=%s&user_id=%s&format=json";
	protected final String GET_GALLERY_PHOTOS = METHOD_URL
			+ "flickr.galleries.getPhotos&api_key=%s&gallery_id=%s&format=json";
	protected final String GET_PHOTOS_FOR_LOCATION = METHOD_URL
			+ "flickr.photos.geo.photosForLocation&api_key=%s&format=json";
	protected final String GET_COMMENTS = METHOD_URL
			+ "flickr.photos.comments.getList&api_key=%s&photo_id=%s&format=json";
	protected final String ADD_COMMENTS = METHOD_URL
			+ "flickr.photos.comments.addComment&api_key=%s&photo_id=%s&comment_text=%s&format=json";

	/**
	 * Upper bound for per_page in every request built here.
	 */
	private static final int MAX_RESULT = 500;
	protected final int DEFAULT_PAGESIZE = 200;
	protected String apiKey;
	protected String apiSecret;
	protected String callbackUri;
	private FlickrPrefUtil mFlickrPrefUtil;
	/**
	 * Null until authorizeUser completes a login or getFlickrPhotosAPI assigns a stored id.
	 */
	private Integer mUserSequenceId;

	public FlickrPhotos(Context ctx, String apiKey, String apiSecret,
			String callbackUri) {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.callbackUri = callbackUri;
		mFlickrPrefUtil = new FlickrPrefUtil(ctx);
	}

	/**
	 * to check whether a user with a stored access token is selected
	 * 
	 * @return true if an access token is stored for the current user,
	 *         otherwise false.
	 */
	public boolean isAuthenticated() {
		// An empty stored token counts as not authenticated, as does an instance with no sequence
		// id.
		boolean authenticated = false;
		if (mUserSequenceId != null) {

			String token = mFlickrPrefUtil
					.getAccessTokenForUser(mUserSequenceId);

			if (token.length() > 0) {
				authenticated = true;
			}
		}
		return authenticated;
	}

	public FlickrUser getUserFromPref(Context ctx) {

		// Returns null unless this instance is authenticated. The overload without a context reads
		// the prefs without that check.
		FlickrUser flickrUser = null;
		if (isAuthenticated()) {
			flickrUser = mFlickrPrefUtil.getUserInfo(mUserSequenceId);
		}
		return flickrUser;
	}

	public void logOut(Context ctx) {
		// Only the prefs entry is removed. mUserSequenceId keeps its value on this instance.
		mFlickrPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
	}

	/**
	 * Builds one instance per stored sequence id, all sharing a single FlickrPrefUtil. Returns
	 * null, not an empty list, when the prefs hold no id list.
	 */
	public static List<FlickrPhotos> getFlickrPhotosAPI(Context ctx,
			String apiKey, String apiSecret, String callbackUri) {
		List<FlickrPhotos> flickrPhotos = null;
		FlickrPrefUtil flickrPrefUtil = new FlickrPrefUtil(ctx);

		List<Integer> userSequenceIds = flickrPrefUtil
				.getUserSequenceIdsFromPrefs();

		if (userSequenceIds != null) {

			flickrPhotos = new ArrayList<FlickrPhotos>();

			for (Integer userSequenceId : userSequenceIds) {

				FlickrPhotos flickrPhoto = new FlickrPhotos(ctx, apiKey,
						apiSecret, callbackUri);
				flickrPhoto.mFlickrPrefUtil = flickrPrefUtil;
				flickrPhoto.mUserSequenceId = userSequenceId;

				flickrPhotos.add(flickrPhoto);
			}
		}
		return flickrPhotos;
	}

	public FlickrUser getUserFromPref() {
		return mFlickrPrefUtil.getUserInfo(mUserSequenceId);
	}

	/**
	 * This method performs login.
	 * 
	 * @param ctx
	 * @param listener
	 */
	public void authorizeUser(Context ctx, final AuthorizeListener listener) {

		if (isAuthenticated()) {
			listener.onSuccess(true);

		} else {

			// when user logged out
			if (mUserSequenceId != null) {

				mFlickrPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}

			// On older Android releases CookieSyncManager has to exist before CookieManager is
			// used. All WebView cookies are cleared so the login dialog cannot reuse an earlier
			// Flickr session and sign in the previous account.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			new FlickrDialog(ctx,
					new FlickrDialog.DialogListener() {

						@Override
						public void onFailure() {
							listener.onFailure(CODE_AUTH_CANCEL,
									MSG_AUTH_CANCEL);
						}

						@Override
						public void onComplete(Bundle values) {

							// Null values mean the dialog finished without credentials. This is
							// reported as onSuccess(false), not onFailure, and callers turn it
							// into CODE_AUTH_ERROR.
							if (values != null) {
								String token = values.getString("OAUTH_TOKEN");
								String secret = values.getString("TOKEN_SECRET");

								// A new sequence id is allocated for every successful login, and
								// the token is stored under it before the user info, so
								// isAuthenticated() holds by the time onSuccess(true) is called.
								mUserSequenceId = mFlickrPrefUtil
										.getNewUserSequenceId();

								mFlickrPrefUtil.storeAccessTokenInformation(
										mUserSequenceId, token, secret);

								FlickrUser user = new FlickrUser();

								user.id = values.getString("USER_ID");
								user.name = values.getString("USERNAME");

								L.d("User ID :" + user.id + " user name:"
										+ user.name);

								mFlickrPrefUtil.storeUserInfo(mUserSequenceId,
										user);

								listener.onSuccess(true);

							} else {
								listener.onSuccess(false);
							}
						}

					}, apiKey, apiSecret, callbackUri);
		}
	}

	/**
	 * to get recent feed from flickr using api
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the list of photos or the error
	 * @param perPage
	 *            no. of photos to be show per page
	 * @param page
	 *            starting page number to request
	 */
	public void getRecentPhotos(Context ctx, final PhotoListener listener,
			final int perPage, final int page) {

		// Each call starts its own thread, and the listener's callbacks run on that background
		// thread, not on the thread that called this method.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_RECENT_PHOTOS, apiKey);

					// A perPage of zero or below leaves per_page out so the server default
					// applies. Larger values are capped at MAX_RESULT, so 800 becomes 500.
					if (perPage > 0) {
						url += "&per_page="
								+ ((perPage > MAX_RESULT) ? MAX_RESULT
										: perPage);
					}

					// Page numbers start at 1. Zero or a negative page leaves the parameter out.
					if (page > 0) {
						url += "&page=" + page;
					}

					url += EXTRAS;

					L.d("Url :", url);

					String response = getFeed(url);
					// With format=json the reply is wrapped as jsonFlickrApi({...}), so the text
					// between the first "(" and the final character is kept. For
					// jsonFlickrApi({"stat":"ok"}) the "(" sits at index 13, so the substring
					// starts at 14 and drops the trailing ")". If there is no "(", indexOf gives
					// -1 and only the last character is cut.
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					List<FlickrPhoto> photos = processPhotos(response);

					if (photos != null) {
						listener.onSuccess(photos);
					} else {
						listener.onFailure(CODE_AUTH_ERROR,
								MSG_PARSING_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Appending "" turns a null exception message into the string "null", so
					// listeners never receive a null message.
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		});

		thread.start();
	}

	public void getInterestingPhotos(Context ctx, final PhotoListener listener) {
		getInterestingPhotos(ctx, listener, null, DEFAULT_PAGESIZE, 0);

	}

	/**
	 * to get interesting photos from flickr using api
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the list of photos or the error
	 * @param date
	 *            interesting photos form which date to be requested
	 * @param perPage
	 *            no. of photos to be show per page
	 * @param page
	 *            starting page number to request
	 */
	public void getInterestingPhotos(Context ctx,
			final PhotoListener listener, final String date, final int perPage,
			final int page) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_INTERESTING_PHOTOS, apiKey);

					if (date != null && date.length() > 0) {
						url += "&date=" + date;
					}

					if (perPage > 0) {
						url += "&per_page="
								+ ((perPage > MAX_RESULT) ? MAX_RESULT
										: perPage);
					}

					if (page > 0) {
						url += "&page=" + page;
					}

					url += EXTRAS;

					L.d("Url :", url);
					String response = getFeed(url);
					// A null feed is reported as a connection error rather than as a parsing
					// failure.
					if (response != null) {

						response = response.substring(
								response.indexOf("(") + 1, response.length() - 1);

						List<FlickrPhoto> photos = processPhotos(response);

						if (photos != null) {
							listener.onSuccess(photos);

						} else {
							listener.onFailure(CODE_AUTH_ERROR,
									MSG_PARSING_ERROR);
						}
					} else {
						listener.onFailure(CODE_EXCEPTION,
								MSG_CONNECTION_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		});

		thread.start();
	}

	public void searchPhotos(Context ctx, final PhotoListener listener,
			final String text) {
		searchPhotos(ctx, listener, null, false, text, DEFAULT_PAGESIZE, 0);
	}

	/**
	 * to search for photos from the flickr using api key
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the list of photos or the error
	 * @param tags
	 * @param anyTag
	 * @param text
	 * @param perPage
	 *            no. of photos to be show per page
	 * @param page
	 *            starting page number to request
	 */
	public void searchPhotos(Context ctx, final PhotoListener listener,
			final String[] tags, final boolean anyTag, final String text,
			final int perPage, final int page) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_SEARCH_PHOTOS, apiKey);

					if (perPage > 0) {
						url += "&per_page="
								+ ((perPage > MAX_RESULT) ? MAX_RESULT
										: perPage);
					}

					if (page > 0) {
						url += "&page=" + page;
					}

					// Tags are joined with commas, so {"cat","dog"} becomes &tags=cat,dog. Tags
					// are not URL-encoded, so callers must pass URL-safe tags. tag_mode is sent
					// only when tags are present.
					if (tags != null && tags.length > 0) {

						String tagText = "&tags=";
						for (int t = 0; t < tags.length; t++) {
							tagText += tags[t];
							tagText += (t < tags.length - 1) ? "," : "";
						}

						url += tagText;

						if (anyTag) {

							url += "&tag_mode=any";
						} else {
							url += "&tag_mode=all";
						}
					}

					if (text != null && text.length() > 0) {
						url += "&text=" + URLEncoder.encode(text, "UTF-8");
					}

					url += EXTRAS;

					L.d("Url :", url);

					String response = getFeed(url);
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					List<FlickrPhoto> photos = processPhotos(response);

					if (photos != null) {
						listener.onSuccess(photos);
					} else {
						listener.onFailure(CODE_AUTH_ERROR,
								MSG_PARSING_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}

			}
		});

		thread.start();

	}

	/**
	 * to get gallery list using user id
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param userId
	 *            unique id of the user
	 * @param perPage
	 *            no. of galleries to be show per page
	 * @param page
	 *            starting page number to request
	 * @param listener
	 *            receives the list of galleries or the error
	 */
	public void getGalleryList(Context ctx, final String userId,
			final int perPage, final int page, final GalleryListener listener) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_GALLERY_LIST, apiKey, userId);

					if (perPage > 0) {
						url += "&per_page="
								+ ((perPage > MAX_RESULT) ? MAX_RESULT
										: perPage);
					}

					if (page > 0) {
						url += "&page=" + page;
					}

					L.d("Url :", url);

					String response = getFeed(url);
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					List<FlickrGallery> galleries = processGallery(response);

					if (galleries != null) {
						listener.onSuccess(galleries);
					} else {
						listener.onFailure(CODE_AUTH_ERROR,
								MSG_PARSING_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		});

		thread.start();
	}

	/**
	 * to get gallery photos
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param galleryId
	 *            gallery id whose photos to be requested
	 * @param perPage
	 *            no. of photos to be show per page
	 * @param page
	 *            starting page number to request
	 * @param listener
	 *            receives the list of photos or the error
	 */
	public void getGalleryPhotos(Context ctx, final String galleryId,
			final int perPage, final int page, final PhotoListener listener) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_GALLERY_PHOTOS, apiKey,
							galleryId);

					if (perPage > 0) {
						url += "&per_page="
								+ ((perPage > MAX_RESULT) ? MAX_RESULT
										: perPage);
					}

					if (page > 0) {
						url += "&page=" + page;
					}

					url += EXTRAS;

					L.d("Url :", url);

					String response = getFeed(url);
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					List<FlickrPhoto> photos = processPhotos(response);

					if (photos != null) {
						listener.onSuccess(photos);
					} else {
						listener.onFailure(CODE_AUTH_ERROR,
								MSG_PARSING_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		});

		thread.start();
	}

	/**
	 * to get user details from server using userid.
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the user or the error
	 * @param userId
	 *            id of the user whose details to be requested
	 */
	public void getUser(Context ctx, final UserListener listener,
			final String userId) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format(GET_USER_INFO, apiKey, userId);

					L.d("Url :", url);
					String response = getFeed(url);
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					FlickrUser user = processUser(response);
					if (user != null) {
						listener.onSuccess(user);
					} else {
						listener.onFailure(CODE_AUTH_ERROR,
								MSG_PARSING_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		});

		thread.start();
	}

	/**
	 * to get photos of the contacts from flickr server using flickr api key.
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the list of photos or the error
	 * @param count
	 *            no. of photos to be requested
	 * @param justFriends
	 *            if true only friends otherwise all will be request
	 */
	public void getContactsPhotos(Context ctx, final PhotoListener listener,
			final int count, final boolean justFriends) {

		// If a token is already stored, authorizeUser calls onSuccess(true) immediately on the
		// calling thread. Otherwise the login dialog is shown first, and the request runs only
		// after it completes.
		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}

			@Override
			public void onSuccess(boolean success) {

				if (success) {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String url = String.format(GET_CONTACTS_PHOTOS,
										apiKey);

								if (count > 0) {
									url += "&count=" + count;
								}

								if (justFriends) {
									url += "&just_friends=1";
								} else {
									url += "&just_friends=0";
								}

								url += EXTRAS;

								HttpPost request = new HttpPost(url);
								// The api key and apiSecret act as the OAuth consumer key and
								// secret. The access token and secret stored for mUserSequenceId
								// are added on top to act as that user.
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
										apiKey, apiSecret);

								consumer.setTokenWithSecret(mFlickrPrefUtil
										.getAccessTokenForUser(mUserSequenceId),
										mFlickrPrefUtil
												.getTokenSecretForUser(mUserSequenceId));

								// Signing must come after every query parameter has been appended,
								// because the OAuth signature covers the URL's parameters and
								// anything added later would not match it.
								consumer.sign(request);

								L.d("Url :", url);

								String response = httpPostRequest(request);
								response = response
										.substring(response.indexOf("(") + 1,
												response.length() - 1);

								List<FlickrPhoto> photos = processPhotos(response);

								if (photos != null) {
									listener.onSuccess(photos);
								} else {
									listener.onFailure(CODE_AUTH_ERROR,
											MSG_PARSING_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_EXCEPTION,
										e.getMessage() + "");
							}
						}
					});

					thread.start();

				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}

			}
		});
	}

	/**
	 * to get photos for provided location using the latitude and longitude.
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param listener
	 *            receives the list of photos or the error
	 * @param lat
	 *            degree latitude of location
	 * @param lon
	 *            degree longitude of location
	 * @param perPage
	 *            no. of photos to be show per page
	 * @param page
	 *            starting page number to request
	 * @param accuracy
	 *            accuracy of location to requested
	 */
	public void getPhotosForLocation(Context ctx,
			final PhotoListener listener, final double lat, final double lon,
			final int perPage, final int page, final int accuracy) {

		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}

			@Override
			public void onSuccess(boolean success) {

				if (success) {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String url = String.format(
										GET_PHOTOS_FOR_LOCATION, apiKey);

								// Coordinates are sent unless both lat and lon are exactly zero.
								// In that case neither is added.
								if (lat != 0 || lon != 0) {
									url += "&lat=" + lat;
									url += "&lon=" + lon;
								}

								// Flickr's accuracy scale runs from 1 to 16. Values outside that
								// range leave the parameter out.
								if (accuracy > 0 && accuracy <= 16) {
									url += "&accuracy=" + accuracy;
								}

								url += EXTRAS;

								if (perPage > 0) {
									url += "&per_page="
											+ ((perPage > MAX_RESULT) ? MAX_RESULT
													: perPage);
								}

								if (page > 0) {
									url += "&page=" + page;
								}

								HttpPost request = new HttpPost(url);
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
										apiKey, apiSecret);

								consumer.setTokenWithSecret(mFlickrPrefUtil
										.getAccessTokenForUser(mUserSequenceId),
										mFlickrPrefUtil
												.getTokenSecretForUser(mUserSequenceId));

								consumer.sign(request);

								L.d("Url :", url);

								String response = httpPostRequest(request);
								response = response
										.substring(response.indexOf("(") + 1,
												response.length() - 1);

								List<FlickrPhoto> photos = processPhotos(response);

								if (photos != null) {

									listener.onSuccess(photos);
								} else {
									listener.onFailure(CODE_AUTH_ERROR,
											MSG_PARSING_ERROR);
								}

							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_EXCEPTION,
										e.getMessage() + "");
							}
						}
					});

					thread.start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}

	/**
	 * to get comments for provided photo id.
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param photoId
	 *            of which comments to be requested
	 * @param listener
	 *            receives the list of comments or the error
	 */
	public void getComments(Context ctx, final String photoId,
			final CommentListener listener) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = String.format(GET_COMMENTS, apiKey, photoId);
				L.d("Url :", url);

				try {
					String response = getFeed(url);
					response = response.substring(response.indexOf("(") + 1,
							response.length() - 1);

					List<FlickrComment> flickrComments = processComment(response);

					listener.onSuccess(flickrComments);
				} catch (Exception e) {
					e.printStackTrace();
					// Here the exception message goes through unchanged and may be null.
					listener.onFailure(CODE_EXCEPTION, e.getMessage());
				}
			}
		});

		thread.start();
	}

	/**
	 * to post a comment on photos.
	 * 
	 * @param ctx
	 *            reference of the current context
	 * @param photoId
	 *            of which comment to be posted.
	 * @param text
	 *            content of the comment to be posted.
	 * @param listener
	 *            receives true and the comment id when the comment was
	 *            posted, otherwise false or the error.
	 */
	public void postComment(Context ctx, final String photoId,
			final String text, final PostCommentListener listener) {
		L.d("Flicrk POst comment");

		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onSuccess(boolean success) {

				if (success) {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// A null text is formatted as the literal string null in the URL.
								// Otherwise the text is URL-encoded, while photoId is inserted as
								// given.
								String url = String.format(ADD_COMMENTS,
										apiKey, photoId,
										text != null ? URLEncoder.encode(text,
												"UTF-8") : null);

								HttpPost request = new HttpPost(url);
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
										apiKey, apiSecret);
								consumer.setTokenWithSecret(mFlickrPrefUtil
										.getAccessTokenForUser(mUserSequenceId),
										mFlickrPrefUtil
												.getTokenSecretForUser(mUserSequenceId));

								consumer.sign(request);

								L.d("Url :", url);

								String response = httpPostRequest(request);

								response = response.substring(
										response.indexOf("(") + 1,
										response.length() - 1);

								// The parsed photo list is not used here. The parse still makes
								// malformed JSON throw a JSONException, which the catch below
								// reports, before the comment id is read from the same text.
								List<FlickrPhoto> photos = processPhotos(response);

								if (photos != null) {
									// Success needs a "comment" object with an "id". Any other
									// well-formed reply gives onComplete(false, null).
									JSONObject object = new JSONObject(response);
									if (object.has("comment")) {
										JSONObject Obj = object
												.getJSONObject("comment");
										if (Obj.has("id")) {
											listener.onComplete(true,
													Obj.getString("id"));
										} else {
											listener.onComplete(false, null);
										}

									} else {
										listener.onComplete(false, null);
									}
								} else {
									// Not reached in practice, because processPhotos returns an
									// empty list rather than null.
									listener.onFailure(CODE_AUTH_ERROR,
											MSG_PARSING_ERROR);
								}

							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_EXCEPTION,
										e.getMessage() + "");
							}
						}
					});

					thread.start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);

			}
		});
	}

	/**
	 * this method fetches flickr photos from the data received from the server
	 * 
	 * @param response
	 *            json data received from the server
	 * @return list of flickrphoto object as received from server, empty if
	 *         there are none
	 * 
	 */
	protected List<FlickrPhoto> processPhotos(String response)
			throws JSONException {
		L.d("process photos :", response);
		JSONObject obj = new JSONObject(response);

		List<FlickrPhoto> flickrPhotos = new ArrayList<FlickrPhoto>();
		if (obj.has("photos")) {
			JSONObject photosObj = obj.getJSONObject("photos");
			if (photosObj.has("photo")) {
				JSONArray photoArr = photosObj.getJSONArray("photo");

				for (int i = 0; i < photoArr.length(); i++) {
					JSONObject flPhotoObj = photoArr.getJSONObject(i);
					FlickrPhoto fPhoto = new FlickrPhoto();
					fPhoto = mapJsonToObject(flPhotoObj, fPhoto);
					// photoOwner must already exist on a new FlickrPhoto. The owner id and name
					// come from flat fields, and these values overwrite whatever mapJsonToObject
					// set.
					fPhoto.photoOwner.id = flPhotoObj.optString("owner");
					fPhoto.photoOwner.name = flPhotoObj.optString("ownername");

					// Sizes are added from the original down to the thumbnail (o, l, c, z, n, m,
					// q, s, t), so images is ordered from largest to smallest. Only sizes present
					// in the reply are added. A missing height or width becomes 0 through optInt.
					if (flPhotoObj.has("url_o")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_o"),
								flPhotoObj.optInt("height_o"),
								flPhotoObj.optInt("width_o")));
					}

					if (flPhotoObj.has("url_l")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_l"),
								flPhotoObj.optInt("height_l"),
								flPhotoObj.optInt("width_l")));
					}

					if (flPhotoObj.has("url_c")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_c"),
								flPhotoObj.optInt("height_c"),
								flPhotoObj.optInt("width_c")));
					}

					if (flPhotoObj.has("url_z")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_z"),
								flPhotoObj.optInt("height_z"),
								flPhotoObj.optInt("width_z")));
					}

					if (flPhotoObj.has("url_n")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_n"),
								flPhotoObj.optInt("height_n"),
								flPhotoObj.optInt("width_n")));
					}

					if (flPhotoObj.has("url_m")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_m"),
								flPhotoObj.optInt("height_m"),
								flPhotoObj.optInt("width_m")));
					}

					if (flPhotoObj.has("url_q")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_q"),
								flPhotoObj.optInt("height_q"),
								flPhotoObj.optInt("width_q")));
					}

					if (flPhotoObj.has("url_s")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_s"),
								flPhotoObj.optInt("height_s"),
								flPhotoObj.optInt("width_s")));
					}

					if (flPhotoObj.has("url_t")) {
						fPhoto.images.add(getImage(
								flPhotoObj.optString("url_t"),
								flPhotoObj.optInt("height_t"),
								flPhotoObj.optInt("width_t")));
					}

					flickrPhotos.add(fPhoto);
				}

				return flickrPhotos;
			}
		}

		return flickrPhotos;
	}

	/**
	 * method to return image object as per the size and urls.
	 * 
	 * @param url
	 *            of image.
	 * @param height
	 *            of image.
	 * @param width
	 *            of image.
	 * @return image object.
	 */
	protected FlickrImage getImage(String url, int height, int width) {
		FlickrImage image = new FlickrImage();
		image.url = url;
		image.height = height;
		image.width = width;
		return image;
	}

	/**
	 * this method fetches flickr user from the data received from the server
	 * 
	 * @param response
	 *            json data received from the server
	 * @return flickruser object as received from server
	 * 
	 */
	protected FlickrUser processUser(String response) throws JSONException {

		FlickrUser user = new FlickrUser();
		JSONObject obj = new JSONObject(response);
		if (obj.has("person")) {
			JSONObject flUserObj = obj.getJSONObject("person");
			user.id = flUserObj.optString("id");

			if (flUserObj.has("username")) {
				// username is an object whose text sits under "_content", not a plain string.
				JSONObject userObj = flUserObj.getJSONObject("username");
				user.name = userObj.optString("_content");

			}
		}

		return user;
	}

	/**
	 * this method is used to process gallery and to map it into object.
	 * 
	 * @param response
	 *            json data received from the server
	 * @return galleries list of flickrgallery object as received from server,
	 *         empty if there are none
	 */
	protected List<FlickrGallery> processGallery(String response)
			throws JSONException {

		List<FlickrGallery> galleries = new ArrayList<FlickrGallery>();
		JSONObject obj = new JSONObject(response);
		if (obj.has("galleries")) {
			JSONObject fGalObj = obj.getJSONObject("galleries");
			if (fGalObj.has("gallery")) {
				JSONArray fGalArr = fGalObj.getJSONArray("gallery");
				for (int i = 0; i < fGalArr.length(); i++) {
					JSONObject ggObj = fGalArr.getJSONObject(i);
					FlickrGallery gallery = new FlickrGallery();
					gallery = mapJsonToObject(ggObj, gallery);

					// title and description are nested objects holding the text under "_content".
					// They overwrite whatever mapJsonToObject put in these fields.
					if (ggObj.has("title")) {
						JSONObject galTitle = ggObj.getJSONObject("title");
						gallery.title = galTitle.optString("_content");
					}

					if (ggObj.has("description")) {
						JSONObject galDes = ggObj
								.getJSONObject("description");
						gallery.description = galDes.optString("_content");
					}

					galleries.add(gallery);
				}

				return galleries;
			}
		}

		return galleries;
	}

	/**
	 * to obtain comments from the server and process it as per the comment
	 * object.
	 * 
	 * @param response
	 *            from which comments to be processed.
	 * @return list of comment object as received from server, empty if there
	 *         are none
	 */
	private List<FlickrComment> processComment(String response)
			throws JSONException {
		JSONObject obj = new JSONObject(response);

		List<FlickrComment> fComments = new ArrayList<FlickrComment>();

		if (obj.has("comments")) {
			JSONObject fCommentObj = obj.getJSONObject("comments");
			if (fCommentObj.has("comment")) {
				JSONArray fCommentArr = fCommentObj.getJSONArray("comment");
				for (int i = 0; i < fCommentArr.length(); i++) {
					JSONObject commentObj = fCommentArr.getJSONObject(i);
					FlickrComment comment = new FlickrComment();
					comment = mapJsonToObject(commentObj, comment);
					fComments.add(comment);
				}
				return fComments;
			}
		}

		return fComments;
	}
}
