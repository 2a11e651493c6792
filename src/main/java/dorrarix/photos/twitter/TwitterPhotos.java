/*
 * Authorizes one Twitter account per stored user sequence id and collects photos from that
 * account's home timeline. Tokens and user info are kept per sequence id through TwitterPrefUtil;
 * a missing token makes authorizeUser open a TwitterDialog and store what it returns.
 * getHomeTimeLine runs only after authorizeUser reports success, then pages the timeline on a new
 * thread with OAuth-signed GET requests. Each media entity in a tweet becomes its own TwitterPhoto
 * carrying four image sizes. getTwitterPhotosAPI rebuilds one instance per stored account, all
 * sharing one TwitterPrefUtil.
 */
package dorrarix.photos.twitter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.twitter.callback.PhotoListener;
import dorrarix.photos.twitter.model.TwitterImage;
import dorrarix.photos.twitter.model.TwitterPhoto;
import dorrarix.photos.twitter.model.TwitterUser;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPhotos extends PhotoAPI {

	/**
	 * Error codes passed to the onFailure callbacks of AuthorizeListener and PhotoListener, each
	 * paired with one of the MSG_ strings below.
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

	protected final String TAG = "Twitter Photos";

	/**
	 * HOME_TIMELINE_URL already ends in a query string, so every parameter added later is appended
	 * with "&".
	 */
	protected final String BASE_URL = "https://api.twitter.com/1";
	protected final String STATUSES_URL = BASE_URL + "/statuses";
	protected final String HOME_TIMELINE_URL = STATUSES_URL + "/home_timeline.json?include_entities=true";
	

	/**
	 * DEFAULT_LIMIT is the photo count used by the short getHomeTimeLine overload; MAX_RESULT caps
	 * the photos collected in one call.
	 */
	protected final int DEFAULT_LIMIT = 50;
	private static final int MAX_RESULT = 500;
	protected String consumerKey;
	protected String consumerSecret;
	protected String callbackUri;
	private TwitterPrefUtil mTwitterPrefUtil;
	/**
	 * Null until getTwitterPhotosAPI or a completed dialog sets it, and isAuthenticated treats
	 * null as signed out.
	 */
	private Integer mUserSequenceId;

	/**
	 * A newly constructed instance has no sequence id, so it stays unauthenticated until
	 * authorizeUser completes.
	 */
	public TwitterPhotos(Context ctx, String consumerKey, String consumerSecret, String callbackUri) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackUri = callbackUri;
		mTwitterPrefUtil = new TwitterPrefUtil(ctx);
	}

	/**
	 * Checks if user is authenticated
	 * 
	 * @return true if user is authenticated otherwise return false
	 */
	public boolean isAuthenticated() {
		// A missing token is read back as an empty string, so authentication needs both a sequence
		// id and a non-empty stored token.
		boolean isAuthenticated = false;
		if (mUserSequenceId != null) {
			String accessToken = mTwitterPrefUtil.getAccessTokenForUser(mUserSequenceId);
			if (accessToken.length() > 0) {
				isAuthenticated = true;
			}
		}
		return isAuthenticated;
	}

	/**
	 * Logs out the user from the app by removing all the previously store
	 * information
	 */
	public void logOut(Context ctx) {
		// The field keeps its value afterwards, but the token is gone, so isAuthenticated then
		// returns false.
		mTwitterPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
	}

	/**
	 * Returns null rather than an empty list when no ids are stored; every instance gets the one
	 * TwitterPrefUtil created here in place of its own.
	 */
	public static List<TwitterPhotos> getTwitterPhotosAPI(Context ctx, String consumerKey, String consumerSecret,
			String callbackUrl) {
		List<TwitterPhotos> retVal = null;
		TwitterPrefUtil mTwitterPrefUtil = new TwitterPrefUtil(ctx);
		List<Integer> userSequenceIds = mTwitterPrefUtil.getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			retVal = new ArrayList<TwitterPhotos>();
			for (Integer userSeqId : userSequenceIds) {
				TwitterPhotos twitterPhotos = new TwitterPhotos(ctx, consumerKey, consumerSecret, callbackUrl);
				twitterPhotos.mTwitterPrefUtil = mTwitterPrefUtil;
				twitterPhotos.mUserSequenceId = userSeqId;
				retVal.add(twitterPhotos);
			}
		}
		return retVal;
	}

	/**
	 * Generate a request for the authorization that is based off the callback
	 * url
	 */
	public void authorizeUser(final Context ctx, final AuthorizeListener authListener) {
		// A stored token short-circuits to onSuccess(true) on the calling thread without showing a
		// dialog.
		if (isAuthenticated()) {
			authListener.onSuccess(true);
		} else {
			if (mUserSequenceId != null) {
				// A completed dialog allocates a fresh sequence id, so the stale id and its stored
				// entries are dropped first.
				mTwitterPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}
			// Clearing cookies lets the dialog's login start without an earlier session.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			new TwitterDialog(ctx, new TwitterDialog.DialogListener() {

				@Override
				public void onComplete(Bundle values) {
					if (values != null) {
						// These bundle keys must match the ones the dialog fills in; the user name
						// is stored as both name and screen_name.
						String twitterToken = values.getString("TwitterToken");
						String twitterTokenSecret = values.getString("TwitterSecretKey");
						long userId = values.getLong("UserId");
						String userName = values.getString("UserName");

						// The smallest free id is allocated and recorded, e.g. stored ids 1,2,4
						// give 3, ids 1,2 give 3, and none gives 1.
						mUserSequenceId = mTwitterPrefUtil.getNewUserSequenceId();
						mTwitterPrefUtil.storeAccessTokenInformation(mUserSequenceId, twitterToken,
								twitterTokenSecret);
						TwitterUser user = new TwitterUser();
						user.id = userId;
						user.name = userName;
						user.screen_name = userName;
						mTwitterPrefUtil.storeUserInfo(mUserSequenceId, user);

						authListener.onSuccess(true);
					} else {
						// A null bundle arrives as onSuccess(false), which getHomeTimeLine turns
						// into CODE_AUTH_ERROR.
						authListener.onSuccess(false);
					}

				}

				@Override
				public void onCancel() {
					authListener.onFailure(CODE_AUTH_CANCEL, MSG_AUTH_CANCEL);
				}

			}, consumerKey, consumerSecret, callbackUri);
		}
	}

	/**
	 * Returns null when not authenticated.
	 */
	public TwitterUser getUserFormPref(){
		if(isAuthenticated()){
			return mTwitterPrefUtil.getUserInfo(mUserSequenceId);
		}else{
			return null;
		}
	}
	
	/**
	 * Requests the signed-in user's own timeline and only logs the response; authorization
	 * failures are ignored and nothing is returned to the caller.
	 */
	protected void getUserTimeLine(Context ctx) {

		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
			}

			@Override
			public void onSuccess(boolean authorized) {
				Log.v("twiter", "success");
				Thread timelineItemsThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("twiter", "thread start");
						try {
							ConfigurationBuilder confbuilder = new ConfigurationBuilder();
							Configuration conf = confbuilder.setOAuthConsumerKey(consumerKey)
									.setOAuthConsumerSecret(consumerSecret).build();
							Twitter twitter = new TwitterFactory(conf).getInstance();
							AccessToken at = new AccessToken(mTwitterPrefUtil
									.getAccessTokenForUser(mUserSequenceId), mTwitterPrefUtil
									.getTokenSecretForUser(mUserSequenceId));
							twitter.setOAuthAccessToken(at);

							CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey,
									consumerSecret);
							consumer.setTokenWithSecret(mTwitterPrefUtil
									.getAccessTokenForUser(mUserSequenceId), mTwitterPrefUtil
									.getTokenSecretForUser(mUserSequenceId));
							TwitterUser user = mTwitterPrefUtil.getUserInfo(mUserSequenceId);
							Log.v("UserName :", user.screen_name);
							String strUrl = STATUSES_URL + "/user_timeline.json?include_entities=true&user_id="+user.id+"&include_entities=true&count="+2;

							Log.v("Twitter", strUrl);
							HttpGet httpGet = new HttpGet(strUrl);
							// Signing must come after the URL is complete because the OAuth
							// signature covers the query parameters.
							consumer.sign(httpGet);
							Log.v("Twitter Uri", httpGet.getURI().toString());
							String data = httpGetRequest(httpGet);
							if (data == null) {
								data = "null";
							}
							Log.v("Twitter", data);
						} catch (Exception e) {
							Log.v("Twitter", "exception :" + e.getMessage());
							e.printStackTrace();
						}
					}
				});
				timelineItemsThread.start();
			}
		});
	}

	public void getHomeTimeLine(final Context ctx, final PhotoListener listener) {
		getHomeTimeLine(ctx, listener, DEFAULT_LIMIT, 0, 0);
	}

	/**
	 * count is the number of photos wanted, not tweets; a sinceId or maxId of 0 leaves that
	 * parameter off the URL.
	 */
	public void getHomeTimeLine(final Context ctx, final PhotoListener listener, final int count, final long sinceId,
			final long maxId) {
		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				listener.onFailure(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(boolean authorized) {
				// The listener is called from this background thread, not from the caller's
				// thread.
				if (authorized) {
					Thread timelineThread = new Thread(new Runnable() {
						@Override
						public void run() {
							List<TwitterPhoto> allPhotoList = new ArrayList<TwitterPhoto>();
							long clMaxId = maxId;
							int continuesNoPhotos = 0;
							int fetchCount = count;
							boolean firstPage = true;
							try {
								while (allPhotoList.size() < count && allPhotoList.size() < MAX_RESULT) {
									String strUrl = HOME_TIMELINE_URL;
									if (sinceId > 0) {
										strUrl += "&since_id=" + sinceId;
									}
									if (clMaxId > 0) {
										strUrl += "&max_id=" + clMaxId;
									}
									// fetchCount is tweets per request; it starts at count and
									// doubles, e.g. count 50 requests 50, 100, 200, 400, 800, then
									// 500.
									if (fetchCount > 0) {
										strUrl += "&count=" + fetchCount;
									}
									L.d("Home TimelineUrl:" + strUrl);
									// The token is read from prefs again for each page and signs a
									// new consumer.
									CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey,
											consumerSecret);
									consumer.setTokenWithSecret(mTwitterPrefUtil
											.getAccessTokenForUser(mUserSequenceId), mTwitterPrefUtil
											.getTokenSecretForUser(mUserSequenceId));
									HttpGet httpGet = new HttpGet(strUrl);
									consumer.sign(httpGet);
									String data = httpGetRequest(httpGet);
									List<TwitterPhoto> photos = processPhotos(data);

									L.d("Photos Size :" + photos.size());

									// Three pages in a row without media end the loop, so a long
									// run of text-only tweets cannot keep it paging.
									if (photos.size() == 0) {
										// if we continuously get no photos then
										// end this loop
										continuesNoPhotos++;
										if (continuesNoPhotos == 3) {
											break;
										}
									} else {
										continuesNoPhotos = 0;
									}

									if (photos != null) {
										int totalsize = allPhotoList.size();
										for (TwitterPhoto tPhoto : photos) {
											allPhotoList.add(tPhoto);
											totalsize++;
											// totalsize starts at the photos already held, so the
											// rest of a page is discarded once count or MAX_RESULT
											// is reached.
											if (totalsize == count || totalsize == MAX_RESULT) {
												break;
											}
										}
										// max_id is inclusive in the Twitter API, so stepping one
										// below the oldest id on this page keeps that tweet from
										// repeating; an empty page gives 0 and stops.
										long nextMaxId = getMaxId(data);
										if (nextMaxId <= 0) {
											break;
										} else {
											clMaxId = nextMaxId - 1;
										}
									}
									if (fetchCount < MAX_RESULT) {
										fetchCount += fetchCount;
									} else {
										fetchCount = MAX_RESULT;
									}
									// Only an exception on the first page is reported as a
									// failure; later exceptions fall through to onSuccess with the
									// photos gathered so far.
									firstPage = false;

								}
							} catch (Exception e) {
								e.printStackTrace();
								if (firstPage) {
									// JSONException is reported as a parsing error, and any other
									// exception as a connection error.
									boolean parsing = e instanceof JSONException;
									listener.onFailure(parsing ? CODE_PARSING_ERROR : CODE_CONNECTION_ERROR,
											parsing ? MSG_PARSING_ERROR : MSG_CONNECTION_ERROR);
									return;
								}
							}
							// Reached after an exception on a later page as well, delivering
							// whatever was collected up to that point.
							listener.onSuccess(allPhotoList);
						}
					});
					timelineThread.start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}

	/**
	 * Reads the id of the last element, which is the oldest tweet in the page because the timeline
	 * lists newest first; returns 0 for an empty array.
	 */
	protected long getMaxId(String data) throws JSONException {
		JSONArray jsonarray = new JSONArray(data);
		long twitterid = 0;
		if (jsonarray.length() > 0) {
			JSONObject jsonobj = jsonarray.getJSONObject(jsonarray.length() - 1);
			twitterid = jsonobj.getLong("id");
		}
		return twitterid;
	}

	/**
	 * Builds one TwitterPhoto per media entry, not per tweet: a tweet with two media yields two
	 * photos, and a tweet with no entities.media yields none.
	 */
	protected List<TwitterPhoto> processPhotos(String data) throws JSONException {
		JSONArray jsonarray = new JSONArray(data);

		List<TwitterPhoto> twitterPhotos = new ArrayList<TwitterPhoto>();

		for (int index = 0; index < jsonarray.length(); index++) {
			JSONObject jsonobj = jsonarray.getJSONObject(index);

			TwitterPhoto tPhoto = new TwitterPhoto();
			tPhoto = mapJsonToObject(jsonobj, tPhoto);

			if (jsonobj.has("user")) {
				JSONObject jsonUser = jsonobj.getJSONObject("user");
				TwitterUser tUser = new TwitterUser();
				tUser = mapJsonToObject(jsonUser, tUser);
				tPhoto.twitterUser = tUser;
			}
			if (jsonobj.has("entities")) {
				JSONObject jsonEntities = jsonobj.getJSONObject("entities");
				if (jsonEntities.has("media")) {
					JSONArray mediaArray = jsonEntities.getJSONArray("media");
					for (int mediaIndex = 0; mediaIndex < mediaArray.length(); mediaIndex++) {
						JSONObject mediaObj = mediaArray.getJSONObject(mediaIndex);
						TwitterPhoto newTPhoto = new TwitterPhoto(tPhoto);
						// photoList order is fixed as large, medium, small, thumb; an entry is
						// null when that size is absent.
						newTPhoto.photoList.add(getImageFromSize(mediaObj, "large"));
						newTPhoto.photoList.add(getImageFromSize(mediaObj, "medium"));
						newTPhoto.photoList.add(getImageFromSize(mediaObj, "small"));
						newTPhoto.photoList.add(getImageFromSize(mediaObj, "thumb"));
						L.d("Text :" + newTPhoto.text);
						twitterPhotos.add(newTPhoto);
					}
					
				}
			}
			
		}

		return twitterPhotos;
	}

	/**
	 * Returns null when "sizes" or the requested size is missing; missing h, w or resize become 0
	 * or an empty string, and the url is media_url with ":thumb" or another size name appended.
	 */
	protected TwitterImage getImageFromSize(JSONObject jsonobj, String sizeStr) throws JSONException {
		TwitterImage tImage = null;
		if (jsonobj.has("sizes")) {
			JSONObject sizes = jsonobj.getJSONObject("sizes");
			if (sizes.has(sizeStr)) {
				JSONObject size = sizes.getJSONObject(sizeStr);
				tImage = new TwitterImage();
				tImage.type = sizeStr;
				tImage.height = size.optInt("h");
				tImage.width = size.optInt("w");
				tImage.resize = size.optString("resize");
				String url = jsonobj.optString("media_url");
				url += ":" + sizeStr;
				tImage.url = url;
			}
		}
		return tImage;
	}

}
