/*
 * Wraps the 500px REST API for one stored account: it signs users in through a login dialog, keeps
 * their OAuth token pair and profile in preferences under a per-account sequence id, and reads or
 * changes photos, comments and favorites. The favorite, comment and user-photo methods first call
 * authorizeUser, which answers at once when a token is stored and otherwise shows the dialog,
 * saves the returned tokens under a new id and loads the profile. Each request then runs on a new
 * worker thread and reports to its listener from that thread. Feed methods go straight to
 * getPhotos, which pages through results until the requested count, MAX_RESULT or the last page is
 * reached.
 */
package dorrarix.photos.fivehundredpx;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.callback.BooleanListener;
import dorrarix.photos.fivehundredpx.callback.CommentListener;
import dorrarix.photos.fivehundredpx.callback.PhotoListener;
import dorrarix.photos.fivehundredpx.callback.UserListener;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxComment;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxImage;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxPhoto;
import dorrarix.photos.fivehundredpx.model.FiveHundredPxUser;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance speaks for at most one account, chosen by mUserSequenceId; getFiveHundredPxPhotosAPI
 * builds one instance per stored account.
 */
public class FiveHundredPxPhotos extends PhotoAPI {

	/**
	 * Codes passed to listener onFailure; exceptions caught in the request threads are all
	 * reported as CODE_AUTH_ERROR with the exception message, and a null parse result as
	 * CODE_PARSING_ERROR.
	 */
	public final int CODE_AUTH_ERROR = 1;
	public final int CODE_AUTH_CANCEL = 2;
	public final int CODE_CONNECTION_ERROR = 3;
	public final int CODE_EXCEPTION = 4;
	public final int CODE_PARSING_ERROR = 5;
	
	/**
	 * Paired with the codes above; MSG_AUTH_ERROR is also sent whenever authorizeUser finishes
	 * with onSuccess(false).
	 */
	public final String MSG_AUTH_ERROR = "Error in authentication";
	public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
	public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
	public final String MSG_PARSING_ERROR = "Error in parsing data";

	/**
	 * Preference store keyed by sequence id, holding tokens, token secrets, user profiles and the
	 * list of known ids; the factory method shares one store across all instances it builds.
	 */
	private FiveHundredPrefUtil mFiveHundredPxPrefUtil;
	/**
	 * Null until an account is loaded by the factory or created by a completed login, and
	 * isAuthenticated is false while it is null.
	 */
	private Integer mUserSequenceId;

	protected final String TAG = "FiveHundredPx Photos";
	/**
	 * Upper bound on photos collected by getPhotos across all pages, whatever count is requested.
	 */
	private static final int MAX_RESULT = 500;
	/**
	 * Count used by the feed overloads that take no count argument.
	 */
	protected final int DEFAULT_LIMIT = 50;
	
	// api
	private final String URL_USER = "https://api.500px.com/v1/users";
	/**
	 * The two %s slots take the feature name and then the consumer key; getPhotos appends
	 * category, rpp, page and user parameters after formatting.
	 */
	private final String URL_PHOTOS = "https://api.500px.com/v1/photos?feature=%s&image_size[]=4&image_size[]=3&image_size[]=2&image_size[]=1&consumer_key=%s";
	/**
	 * Carries the consumer key in the query, so getComment fetches it with getFeed without OAuth
	 * signing.
	 */
	private final String URL_GET_COMMENTS = "https://api.500px.com/v1/photos/%s/comments?consumer_key=%s";
	private final String URL_POST_COMMENTS = "https://api.500px.com/v1/photos/%s/comments";
	/**
	 * Read with a signed GET to list the users who favorited a photo.
	 */
	private final String URL_GET_FAVOURITES = "https://api.500px.com/v1/photos/%s/favorites";
	/**
	 * Same URL serves both actions: postFavorite sends POST to add and deleteFavorite sends DELETE
	 * to remove.
	 */
	private final String URL_POST_FAVOURITE = "https://api.500px.com/v1/photos/%s/favorite";
	
	// api keys
	protected String mConsumerKey, mConsumerSecretKey, mRedirectUrl;

	/**
	 * mUserSequenceId is left null here, so a fresh instance counts as unauthenticated until
	 * authorizeUser completes a login.
	 */
	public FiveHundredPxPhotos(Context ctx, String consumerKey, String secretKey, String url) {
		mConsumerKey = consumerKey;
		mConsumerSecretKey = secretKey;
		mRedirectUrl = url;
		mFiveHundredPxPrefUtil = new FiveHundredPrefUtil(ctx);
	}

	/**
	 * To check whether user is authenticated
	 * 
	 * @return boolean if User is authenticated return true else return false
	 */
	public boolean isAuthenticated() {
		// An account counts as signed in only when it has a sequence id and the stored access
		// token for it is non-empty.
		boolean result = false;
		if (mUserSequenceId != null) {
			String accessToken = mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId);
			if (accessToken.length() > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * To get the list of all authenticated 500px photo object
	 * 
	 * @param mContext
	 * @param mConsumerKey
	 * @param mConsumerSecretkey
	 * @param mRedirectUrl
	 * @return list of FiveHundredPxPhotos if found else null
	 */
	public static List<FiveHundredPxPhotos> getFiveHundredPxPhotosAPI(Context mContext, String mConsumerKey,String mConsumerSecretkey, String mRedirectUrl){
		// Returns null when the store yields no id list, and an empty list when the list is empty.
		FiveHundredPrefUtil fiveHundredPrefUtil = new FiveHundredPrefUtil(mContext);
		List<Integer> seqIds = fiveHundredPrefUtil.getUserSequenceIdsFromPrefs();
		List<FiveHundredPxPhotos> list = null;
		if (seqIds != null) {
			list = new ArrayList<FiveHundredPxPhotos>();
			FiveHundredPxPhotos fiveHundredPxPhotos;
			for (Integer seqId : seqIds) {
				fiveHundredPxPhotos = new FiveHundredPxPhotos(mContext, mConsumerKey, mConsumerSecretkey, mRedirectUrl);
				// Replaces the store the constructor made so every instance reads and writes the
				// same one.
				fiveHundredPxPhotos.mFiveHundredPxPrefUtil = fiveHundredPrefUtil;
				fiveHundredPxPhotos.mUserSequenceId = seqId;
				list.add(fiveHundredPxPhotos);
			}
		}
		return list;
	}

	/**
	 * To authorizeUser user and get Access token Secret from sharedPrefference
	 * if it exists in shared pref then onSuccess else it will display dialog
	 * and do the browser authentication
	 * 
	 * @param ctx
	 * @param listener
	 */
	public void authorizeUser(Context ctx, final AuthorizeListener listener) {
		// Recreated here so authorization still works if the store was cleared.
		if (mFiveHundredPxPrefUtil == null) {
			mFiveHundredPxPrefUtil = new FiveHundredPrefUtil(ctx);
		}
		if (isAuthenticated()) {
			// Already signed in: the listener is called synchronously on the caller's thread and
			// no network request is made.
			listener.onSuccess(true);
		} else {
			if(mUserSequenceId!=null){
				// Drops the id whose token is missing so the login below starts a new entry rather
				// than reusing it.
				mFiveHundredPxPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}
			// Clears WebView cookies so the dialog's web login does not carry over a previous
			// session; createInstance is called first because older Android versions require it
			// before CookieManager is used.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			// display dialog box to authenticate user
			new FiveHundredPxDialog( ctx, new FiveHundredPxDialog.DialogListener() {
				@Override
				public void onFailure() {
					// Any dialog failure is mapped to the generic authentication error.
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
				@Override
				public void onComplete(Bundle extras) {
					// Stay empty only on the branch where extras is null, which reports
					// onSuccess(false).
					String token = "";
					String tokenSecret = "";
					// if extras is not null then get the token and token secret
					if (extras != null) {
						// The dialog returns the token pair in the bundle under these two keys.
						token = extras.getString("ACCESS_TOKEN");
						tokenSecret = extras.getString("TOKEN_SECRET");
						//create new user
						mUserSequenceId = mFiveHundredPxPrefUtil.getNewUserSequenceId();
						// store the token and token secret to sharePref
						mFiveHundredPxPrefUtil.storeAccessTokenInformation(mUserSequenceId, token, tokenSecret);
						// Get user details and store them in the shared pref
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Profile fetch: a signed GET on the users endpoint, run off
									// the dialog's thread because it is a network call.
									CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecretKey);
									HttpGet get = new HttpGet(URL_USER);
									// Reads the pair back from the store under the id allocated
									// just above, so it must run after
									// storeAccessTokenInformation.
									consumer.setTokenWithSecret(mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId), mFiveHundredPxPrefUtil.getTokenSecretForUser(mUserSequenceId));
									consumer.sign(get);
									String response = httpGetRequest(get);
									L.d("response", response);
									FiveHundredPxUser user = processUser(response);
									mFiveHundredPxPrefUtil.storeUserInfo(mUserSequenceId,user);
									// Success is reported only after the profile is stored, which
									// getUsersPhotos relies on when it reads the username.
									listener.onSuccess(true);
								} catch (Exception e) {
									e.printStackTrace();
									// A failed profile fetch reports false, though the token pair
									// and new id saved above stay in the store.
									listener.onSuccess(false);
								}
							}
						}).start();
					} else {
						// No bundle from the dialog means no tokens, so authorization fails
						// without allocating an id.
						listener.onSuccess(false);
					}
				}
			},mConsumerKey,mConsumerSecretKey,mRedirectUrl);
		}

	}
	/**
	 * To get users who have favourites photos
	 * @param ctx
	 * @param photoId
	 * @param listener
	 */
	public void getFavorites(final Context ctx,final long photoId, final UserListener listener) {
		// Authorize first; on success a worker thread sends the signed GET and passes the parsed
		// user list to onComplete, and on failure the code and message are forwarded.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if (result) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The long id fills the %s slot as its decimal text, for example
								// 42 gives .../photos/42/favorites.
								String urlGetFeed = String.format(URL_GET_FAVOURITES,photoId);
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecretKey);
								consumer.setTokenWithSecret(mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId), mFiveHundredPxPrefUtil.getTokenSecretForUser(mUserSequenceId));
								HttpGet getReq = new HttpGet(urlGetFeed);
								consumer.sign(getReq);
								String token_response = httpGetRequest(getReq);
								// Users are read from the response's users array; a response
								// without it yields an empty list.
								List<FiveHundredPxUser> userList = processUsers(token_response);
								if (userList != null) {
									listener.onComplete(userList);
								} else {
									// Non-null list goes to onComplete; the parse-error code is
									// sent only for a null list.
									listener.onFailure(CODE_PARSING_ERROR, MSG_PARSING_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Network, signing and JSON errors all arrive here and are
								// reported with the exception message.
								listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
							}
						}
					}).start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
		});
	}
	/**
	 * To post favourite for selected photo
	 * @param ctx
	 * @param photoId
	 * @param listener
	 */
	public void postFavorite(final Context ctx, final long photoId, final BooleanListener listener) {
		// Signed POST to the favorite URL; the result is true only when the JSON reply has status
		// 200.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if (result) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String urlPostFavourite = String.format(URL_POST_FAVOURITE,photoId);
								L.d("postFavorite - URL :"+urlPostFavourite);
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecretKey);
								consumer.setTokenWithSecret(mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId), mFiveHundredPxPrefUtil.getTokenSecretForUser(mUserSequenceId));
								HttpPost postReq = new HttpPost(urlPostFavourite);
								consumer.sign(postReq);
								String token_response = httpPostRequest(postReq);
								JSONObject jObj = new JSONObject(token_response);
								L.d(token_response);
								// optInt yields 0 when status is absent, so a reply without it is
								// reported as false, not as a failure.
								if (jObj.optInt("status") == 200) {
									listener.onComplete(true);
								} else {
									listener.onComplete(false);
								}

							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
							}
						}
					}).start();

				} else {
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	/**
	 * To delete favourite for selected photo
	 * @param ctx
	 * @param photoId
	 * @param listener
	 */
	public void deleteFavorite(final Context ctx, final long photoId, final BooleanListener listener) {
		// Same URL as postFavorite but sent as a signed DELETE; the status-200 test decides the
		// boolean result the same way.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if (result) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String urlPostFavourite = String.format(URL_POST_FAVOURITE,photoId);
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecretKey);
								consumer.setTokenWithSecret(mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId), mFiveHundredPxPrefUtil.getTokenSecretForUser(mUserSequenceId));
								HttpDelete postReq = new HttpDelete(urlPostFavourite);
								consumer.sign(postReq);
								String token_response = httpDeleteRequest(postReq);
								JSONObject jObj = new JSONObject(token_response);
								if (jObj.optInt("status") == 200) {
									listener.onComplete(true);
								} else {
									listener.onComplete(false);
								}

							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
							}
						}
					}).start();

				} else {
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	/**
	 * To get comments of the selected photo
	 * @param ctx
	 * @param photoId
	 * @param listener
	 */
	public void getComment(final Context ctx,final long photoId, final CommentListener listener){
		// Authorization gates the call, but the comment list itself is fetched unsigned with the
		// consumer key in the URL.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if (result) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Two slots: photo id then consumer key, for example 42 gives
								// .../photos/42/comments?consumer_key=...
								String urlGetFeed = String.format(URL_GET_COMMENTS,photoId,mConsumerKey);
								String token_response = getFeed(urlGetFeed);
								List<FiveHundredPxComment> commentList = processComment(token_response);
								if (commentList != null) {
									listener.onComplete(commentList);
								} else {
									listener.onFailure(CODE_PARSING_ERROR, MSG_PARSING_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
							}
						}
					}).start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}

		});
	}
	/**
	 * To post comments for the selected photo
	 * @param ctx
	 * @param photoId
	 * @param text
	 * @param listener
	 */
	public void postComment(final Context ctx, final long photoId, final String text, final BooleanListener listener) {
		// Sends the comment as a form-encoded signed POST and reports true only for a JSON reply
		// with status 200.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if (result) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String urlPostComment = String.format(URL_POST_COMMENTS,photoId);
								HttpPost postReq = new HttpPost(urlPostComment);
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								// The photo id is sent both in the path and as the id form field.
								nameValuePairs.add(new BasicNameValuePair("id", photoId + ""));
								nameValuePairs.add(new BasicNameValuePair("body", text + ""));
								postReq.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecretKey);
								consumer.setTokenWithSecret(mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId), mFiveHundredPxPrefUtil.getTokenSecretForUser(mUserSequenceId));
								// Signing comes after setEntity because the signpost consumer
								// folds form-encoded body parameters into the OAuth signature.
								consumer.sign(postReq);
								String token_response = httpPostRequest(postReq);
								JSONObject jObj = new JSONObject(token_response);
								if(jObj.optInt("status") == 200){
									listener.onComplete(true);
								}else{
									listener.onComplete(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
							}
						}
					}).start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
		});
	}
	/**
	 * To get the count number of weekly Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getWeekPhotos(Context ctx, PhotoListener listener) {
		// Feed overloads pass category 0 for no filter and a null username, so they skip
		// authorization and send no access token.
		getPhotos(ctx, "week", 0,DEFAULT_LIMIT, null, listener);
	}

	/**
	 * To get the count number of weekly Popular photos
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getWeekPhotos(Context ctx, int count, PhotoListener listener) {
		// Same feed with a caller-chosen count; a count of 0 or less makes getPhotos return an
		// empty list without a request.
		getPhotos(ctx, "week", 0,count, null, listener);
	}

	/**
	 * To get the count number of yesterday's Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getYesterdayPhotos(Context ctx, PhotoListener listener) {
		getPhotos(ctx, "yesterday", 0, DEFAULT_LIMIT,null, listener);
	}

	/**
	 * To get the count number of yesterday's Popular photos
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getYesterdayPhotos(Context ctx, int count, PhotoListener listener) {
		getPhotos(ctx, "yesterday",0, count, null, listener);
	}

	/**
	 * To get today's Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getTodayPhotos(Context ctx, PhotoListener listener) {
		getPhotos(ctx, "today",0, DEFAULT_LIMIT, null, listener);
	}

	/**
	 * To get today's Popular photos
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getTodayPhotos(Context ctx, int count, PhotoListener listener) {
		getPhotos(ctx, "today",0, count, null, listener);
	}

	/**
	 * To get the any Upcoming Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getUpcomingPhotos(Context ctx, PhotoListener listener) {
		getPhotos(ctx, "upcoming",0, DEFAULT_LIMIT, null, listener);
	}
	
	/**
	 * To get the count number of Upcoming Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getUpcomingPhotos(Context ctx, int count, PhotoListener listener) {
		getPhotos(ctx, "upcoming",0, count, null, listener);
	}
	
	/**
	 * To get the Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getPopularPhotos(Context ctx, PhotoListener listener) {
		getPhotos(ctx, "popular",0, DEFAULT_LIMIT, null, listener);
	}

	/**
	 * To get the count number of Popular photos
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getPopularPhotos(Context ctx, int count, PhotoListener listener) {
		getPhotos(ctx, "popular",0, count, null, listener);
	}

	/**
	 * To get the editor's Popular photos
	 * @param ctx
	 * @param listener
	 */
	public void getEditorsPhotos(Context ctx, PhotoListener listener) {
		getPhotos(ctx, "editors", 0,DEFAULT_LIMIT, null, listener);
	}
	
	/**
	 * To get the count number of editor's Popular photos
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getEditorsPhotos(Context ctx, int count, PhotoListener listener) {
		getPhotos(ctx, "editors",0, count, null, listener);
	}
	
	/**
	 * To get the photos of authenticated user's
	 * @param ctx
	 * @param listener
	 */
	public void getUsersPhotos(final Context ctx, final PhotoListener listener){
		// Needs the stored profile: after a successful authorization the saved username is passed
		// to getPhotos under the user feature.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if(result){
					FiveHundredPxUser mUser = mFiveHundredPxPrefUtil.getUserInfo(mUserSequenceId);
					// getUserInfo is expected to return the profile saved at the end of login; its
					// username also makes getPhotos add the access token.
					getPhotos(ctx,"user",0,DEFAULT_LIMIT,mUser.username,listener);
				}else{
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
			
		});
	}
	
	/**
	 * To get the count number of photos of authenticated user's
	 * @param ctx
	 * @param count
	 * @param listener
	 */
	public void getUsersPhotos(final Context ctx, final int count,final PhotoListener listener){
		// Same as the overload above with a caller-chosen count instead of DEFAULT_LIMIT.
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String message) {
				listener.onFailure(code, message);
			}
			@Override
			public void onSuccess(boolean result) {
				if(result){
					FiveHundredPxUser mUser = mFiveHundredPxPrefUtil.getUserInfo(mUserSequenceId);
					getPhotos(ctx,"user",0,count,mUser.username,listener);
				}else{
					listener.onFailure(CODE_AUTH_ERROR,MSG_AUTH_ERROR);
				}
			}
			
		});
	}
	
	/**
	 * To get photos depending on the various feature with image size -
	 * 4,3,2,1
	 * 
	 * @param ctx
	 * @param feature
	 *            (week, yesterday, today, upcoming, popular, editors, user)
	 * @param count
	 * @param listener
	 */
	public void getPhotos(final Context ctx, final String feature,final int category, final int count, final String userName,final PhotoListener listener) {
		// The whole paging loop runs on one worker thread and the listener is called from it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// final 	list of photos 
				List<FiveHundredPxPhoto> finalList = new ArrayList<FiveHundredPxPhoto>();
				int page = 1;
				// Example: count 250 asks 100 per page; pages 1 and 2 add 100 each, page 3 stops
				// after 50 more; a count of 0 or less never enters the loop.
				while (finalList.size() < count && finalList.size() < MAX_RESULT) {
					try {
						// URL to get feeds - parameter feature, category, page, range per page and consumer Key
						String urlGetFeed = String.format(URL_PHOTOS,feature,mConsumerKey);
						// Category is only appended when positive, so 0 means no category filter.
						if(category>0){
							urlGetFeed = urlGetFeed + "&category="+category;
						}
						if (count > 0) {
							// Page size is the count capped at 100, so requests above 100 need
							// several pages.
							urlGetFeed = urlGetFeed + "&rpp=" + (count > 100 ? 100 : count);
						}
						urlGetFeed = urlGetFeed + "&page=" + page;
						
						// add the username and access token of the authenticated user
						if (userName != null) {
							// Username and the stored access token are sent only for user feeds,
							// where userName is non-null.
							urlGetFeed = urlGetFeed + "&username=" + userName;
							urlGetFeed = urlGetFeed + "&access_token=" + mFiveHundredPxPrefUtil.getAccessTokenForUser(mUserSequenceId);
						}
						// The logged URL has the access token value replaced with *** so the token
						// is kept out of logs.
						L.d("getPhotos - url:"+urlGetFeed.replaceAll("access_token=[^&]*", "access_token=***"));
						String response = getFeed(urlGetFeed);
						// Each page is parsed on its own; processPhoto returns an empty list when
						// the response has no photos key.
						List<FiveHundredPxPhoto> list = processPhoto(response);
						L.d("List size :" + list.size());
						if (list != null && list.size() > 0) {
							for (FiveHundredPxPhoto photo : list) {
								// Stops mid-page once count photos are collected, so the final
								// list never exceeds count.
								if (finalList.size() == count) {
									break;
								}
								finalList.add(photo);
							}
							// if finalList is not full yet and there is still next page
							if (page <= getTotalPages(response) && finalList.size() != getTotalItems(response)) {
								page++;
							} else {
								break;
							}
						} else {
							// An empty page ends paging even when count is not reached.
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failing page stops the loop, and the photos gathered so far are still
						// passed to onComplete below.
						listener.onFailure(CODE_AUTH_ERROR, e.getMessage());
						break;
					}
				}
				// Called once after paging ends, with between zero and count photos.
				listener.onComplete(finalList);
			}
		}).start();

	}
	
	/**
	 * To get User's Information from the shared preferences
	 * @return
	 */
	public FiveHundredPxUser getUserFromPref(){
		// Reads the profile saved at login for this instance's id, without any network call.
		return mFiveHundredPxPrefUtil.getUserInfo(mUserSequenceId);
	}
	
	/*
	 * Logout
	 */
	public void logout(){
		// Removes this account's id from the stored list; the instance keeps its mUserSequenceId
		// value.
		mFiveHundredPxPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
	}

	/******************* Json Parsing *****************************************************/

	protected int getTotalPages(String response) throws JSONException {
		// Parses the whole response again just for this field; optInt gives 0 when total_pages is
		// missing.
		JSONObject jObj = new JSONObject(response);
		return jObj.optInt("total_pages");
	}

	protected int getTotalItems(String response) throws JSONException {
		JSONObject jObj = new JSONObject(response);
		return jObj.optInt("total_items");
	}

	/**
	 * Builds one photo per entry of the photos array, filling fields through mapJsonToObject and
	 * then attaching images and the uploader.
	 */
	protected List<FiveHundredPxPhoto> processPhoto(String response) throws JSONException {
		JSONObject obj = new JSONObject(response);
		List<FiveHundredPxPhoto> list = new ArrayList<FiveHundredPxPhoto>();
		if(obj.has("photos")){
			JSONArray photosArr = obj.getJSONArray("photos");
			for (int i = 0; i < photosArr.length(); i++) {
				JSONObject jObj = photosArr.getJSONObject(i);
				FiveHundredPxPhoto photo = new FiveHundredPxPhoto();
				photo = mapJsonToObject(jObj,photo);
				if(jObj.has("images")){
					JSONArray imageArray = jObj.getJSONArray("images");
					// Walks the images array from its last entry back, so photo.images holds them
					// in the reverse of the response order.
					int arrSize = imageArray.length() -1;
					for (int j = arrSize; j >= 0; j--) {
						JSONObject imageJson = imageArray.getJSONObject(j);
						FiveHundredPxImage image = new FiveHundredPxImage();
						image.size = imageJson.optInt("size");
						// A missing size reads as 0, but a missing url throws JSONException and
						// fails the whole parse.
						image.url = imageJson.getString("url");
						photo.images.add(image);
					}
				}
				if(jObj.has("user")){
					JSONObject user = jObj.getJSONObject("user");
					FiveHundredPxUser userObj = new FiveHundredPxUser();
					photo.user = mapJsonToObject(user,userObj);
				}
				list.add(photo);
			}
		}
		return list;
	}
	
	/**
	 * Fields use opt getters, so missing ids read as 0 and missing strings as empty text; a
	 * response without comments gives an empty list.
	 */
	protected List<FiveHundredPxComment> processComment(String response) throws JSONException{
		List<FiveHundredPxComment> list = new ArrayList<FiveHundredPxComment>();
		JSONObject jObj = new JSONObject(response);
		if(jObj.has("comments")){
			JSONArray commentArr = jObj.getJSONArray("comments");
			for (int i = 0; i < commentArr.length(); i++) {
				JSONObject commentJson = commentArr.getJSONObject(i);
				FiveHundredPxComment comment = new FiveHundredPxComment();
				comment.id = commentJson.optLong("id");
				comment.user_id = commentJson.optLong("user_id");
				comment.to_whom_user_id = commentJson.optLong("to_whom_user_id");
				comment.body = commentJson.optString("body");
				comment.created_at = commentJson.optString("created_at");
				comment.parent_id = commentJson.optString("parent_id");
				if(commentJson.has("user")){
					JSONObject user = commentJson.getJSONObject("user");
					FiveHundredPxUser userObj = new FiveHundredPxUser();
					comment.user = mapJsonToObject(user,userObj);
				}
				list.add(comment);
			}
		}
		return list;
	}
	
	/**
	 * Each entry of the users array is mapped onto a fresh user object; no users key gives an
	 * empty list.
	 */
	protected List<FiveHundredPxUser> processUsers(String response) throws JSONException{
		List<FiveHundredPxUser> list = new ArrayList<FiveHundredPxUser>();
		JSONObject jObj = new JSONObject(response);
		if(jObj.has("users")){
			JSONArray users = jObj.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				FiveHundredPxUser userObj = new FiveHundredPxUser();
				userObj = mapJsonToObject(user,userObj);
				list.add(userObj);
			}
		}
		return list;
	}
	
	/**
	 * Returns a new, unfilled user object when the response has no user key, rather than null.
	 */
	protected FiveHundredPxUser processUser(String response) throws JSONException{
		FiveHundredPxUser userObj = new FiveHundredPxUser();
		JSONObject jObj = new JSONObject(response);
		if(jObj.has("user")){
			JSONObject user = jObj.getJSONObject("user");
			userObj = mapJsonToObject(user,userObj);
		}
		return userObj;
	}

}
