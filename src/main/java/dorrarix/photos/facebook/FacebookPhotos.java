/*
 * Authorizes one stored Facebook account and uses the Android SDK, Graph URLs and FQL queries to
 * read news feed photos, albums, friends, friend list types, comments and likers, and to post wall
 * messages, comments and likes. Each account is keyed by a user sequence id in FacebookPrefUtil,
 * which holds its access token, expiry and cached profile; isSessionValid copies the stored token
 * into the shared Facebook object before asking whether it is valid. The public fetch methods and
 * postOnWall first go through authorizeUser, then do blocking work on a new thread or the SDK's
 * async runner, and report to the listener from that thread. postComment, postLike and unLike skip
 * authorizeUser and use the stored token directly. Feed fetches page backwards through FQL rows by
 * created_time, then fill in author names (users first, then pages) and full image sets with
 * further FQL queries; getFeed, httpDeleteRequest and mapJsonToObject are inherited.
 */
package dorrarix.photos.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.callback.PostCommentListener;
import dorrarix.photos.facebook.callback.AlbumListener;
import dorrarix.photos.facebook.callback.CommentListener;
import dorrarix.photos.facebook.callback.FriendListTypeListener;
import dorrarix.photos.facebook.callback.FriendListener;
import dorrarix.photos.facebook.callback.LikeListener;
import dorrarix.photos.facebook.callback.PhotoImagesListener;
import dorrarix.photos.facebook.callback.PhotosListener;
import dorrarix.photos.facebook.callback.UserListener;
import dorrarix.photos.facebook.callback.UsersListener;
import dorrarix.photos.facebook.callback.WallPostListener;
import dorrarix.photos.facebook.model.FacebookAlbum;
import dorrarix.photos.facebook.model.FacebookComment;
import dorrarix.photos.facebook.model.FacebookFriend;
import dorrarix.photos.facebook.model.FacebookImage;
import dorrarix.photos.facebook.model.FacebookLikes;
import dorrarix.photos.facebook.model.FacebookPhoto;
import dorrarix.photos.facebook.model.FacebookPhotoImages;
import dorrarix.photos.facebook.model.FacebookUser;
import dorrarix.util.L;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpDelete;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class FacebookPhotos extends PhotoAPI{
	
	/**
	 * Codes passed to the listeners' onFailure. CODE_AUTH_CANCEL is also reported when login
	 * succeeds but the profile fetch that follows it throws.
	 */
	public final int CODE_AUTH_ERROR = 1;
	public final int CODE_AUTH_CANCEL = 2;
	public final int CODE_CONNECTION_ERROR = 3;
	public final int CODE_EXCEPTION = 4;
	public final int CODE_WALL_POST_ERROR = 5;
	
	/**
	 * Messages paired with the codes above in the same onFailure calls.
	 */
	public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
	public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
	public final String MSG_WALL_POST_ERROR = "Error in wall post";
	public final String MSG_AUTH_ERROR = "Error in authentication";
	
	/**
	 * Permission names, all of which are requested together in one authorize call in
	 * authorizeUser.
	 */
	protected final String PERMISSION_EMAIL = "email";
	protected final String PERMISSION_OFFLINE_ACCESS = "offline_access";
	protected final String PERMISSION_PUBLISH_CHECKINS = "publish_checkins";
	protected final String PERMISSION_PUBLISH_STREAM = "publish_stream";
	protected final String PERMISSION_READ_STREAM = "read_stream";
	protected final String PERMISSION_USER_PHOTOS = "user_photos";
	protected final String PERMISSION_PHOTO_UPLOAD = "photo_upload";
	protected final String PERMISSION_FRIEND_PHOTOS = "friends_photos";
	protected final String PERMISSION_READ_FRIEND_LISTS = "read_friendlists";
	
	protected final String TAG = "FacebookPhotos";
	/**
	 * Request code given to Facebook.authorize; authorizeCallback forwards the activity result
	 * with it, so the SDK can finish a login started by authorizeUser.
	 */
	protected final int FACEBOOK_AUTHORIZE_REQUESTCODE = 199;
	protected final String CONNECTION_ERROR = "Connection error, Error in ";
	protected final String AUTHENTICATION_ERROR = "Error on Authentication";
	protected final String BASE_URL = "https://graph.facebook.com";
	protected final String AUTH_CANCEL = "Authentication cancel";
	/**
	 * Graph URL templates: the first %s takes a user or object id and the second the stored access
	 * token; USER_URL takes only the id.
	 */
	protected final String USER_URL = "https://graph.facebook.com/%s";
	protected final String COMMENT_URL = "https://graph.facebook.com/%s/comments?access_token=%s";
	protected final String HOME_URL = "https://graph.facebook.com/%s/home?access_token=%s";
	protected final String NEWS_FEED_URL = "https://graph.facebook.com/%s/feed?access_token=%s";
	protected final String FRIENDS_URL = "https://graph.facebook.com/%s/friends?access_token=%s";
	protected final String ALBUM_URL = "https://graph.facebook.com/%s/albums?access_token=%s";
	protected final String PHOTOS_URL = "https://graph.facebook.com/%s/photos?access_token=%s";
	protected static final String PICTURE_URL = "https://graph.facebook.com/%s/picture";
	/**
	 * Limit used by the overloads that take no limit argument.
	 */
	protected final int DEFAULT_LIMIT = 100;
	/**
	 * Hard cap on the photos one paged feed fetch collects, whatever limit the caller passes.
	 */
	private static final int MAX_RESULT = 500;
	/**
	 * The first %s receives the extra AND clauses built in getPhotosFeed and the second the page
	 * size; rows come back newest first, which the created_time cursor used for paging depends on.
	 */
	protected final String QUERY_PHOTOS_FEED = "SELECT post_id, actor_id, message, type, permalink, attachment, likes, comments, description, updated_time, created_time FROM stream WHERE filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me() AND type='newsfeed')  %s ORDER BY created_time desc LIMIT %s";
	/**
	 * Subquery giving the uids of members of the caller's friend lists of one type; getPhotosFeed
	 * nests it inside an actor_id IN (...) clause.
	 */
	protected final String QUERY_CLOSE_FRIEND_FEED = "SELECT uid from user WHERE uid IN (SELECT uid FROM friendlist_member WHERE flid IN (SELECT flid FROM friendlist WHERE owner=me() AND type='%s'))";
	/**
	 * %s is a parenthesised OR list of pid comparisons built by getPhotosFromIds.
	 */
	protected final String QUERY_PHOTOS = "select object_id, pid, caption, images from photo where %s";
	/**
	 * Callers replace spaces in the query text with '+' before it is put into this template, since
	 * the text goes into the URL query string with no other encoding.
	 */
	protected final String FQL_BASE_QUERY = "https://api.facebook.com/method/fql.query?query=%s&access_token=%s&format=json";
	protected final String QUERY_FRIEND_LIST_TYPE = "SELECT type FROM friendlist WHERE owner = %s";
	/**
	 * Same columns and ordering as QUERY_PHOTOS_FEED, but limited to posts whose source_id is one
	 * given user; the middle %s takes the extra AND clauses.
	 */
	protected final String QUERY_NEWS_FEED = "SELECT post_id, actor_id, message, type, permalink, attachment, likes, comments, description, updated_time, created_time FROM stream WHERE source_id = %s %s Order by created_time desc LIMIT %s";
	/**
	 * %s is an OR list of uid comparisons; the rows are parsed by processUsersFromJson.
	 */
	protected final String QUERY_USERS = "SELECT uid, name, first_name, last_name, username, sex, locale, profile_url FROM user WHERE %s";
	protected final String QUERY_PAGES = "SELECT page_id, name FROM page WHERE %s";
	/**
	 * Users whose like rows point at one post id, parsed by processUsersFromJson for getLikeUsers.
	 */
	protected final String QUERY_LIKE_USERS = "SELECT uid, name, first_name, last_name, username, sex, locale FROM user WHERE uid in (SELECT user_id FROM like WHERE post_id='%s')";

	/**
	 * SDK object shared by all calls on this instance; isSessionValid writes this account's stored
	 * token and expiry into it, and logOut clears the token.
	 */
	protected Facebook mFacebook;
	/**
	 * Preference helper; null until authorizeUser or getFacebookPhotosAPI sets it, and set back to
	 * null by logOut, after which every call that reads it from this instance throws.
	 */
	private FacebookPrefUtil mFacebookPrefUtil;
	/**
	 * Key of this account in the preferences; null on a fresh instance until a login completes,
	 * and replaced by a new id on every new login.
	 */
	private Integer mUserSequenceId;
	protected String appId;
	protected String appSecret;
	
	/**
	 * Builds only the SDK object; the instance has no session until authorizeUser completes a
	 * login or getFacebookPhotosAPI attaches a stored account.
	 */
	public FacebookPhotos(String appId, String appSecret){
		this.appId = appId;
		this.appSecret = appSecret;
		mFacebook = new Facebook(appId);
	}
	
	/**
	 * False when no account or preference helper is attached; otherwise the stored token is loaded
	 * into the SDK and its validity check decides.
	 */
	public boolean isAuthenticated(){
		return isSessionValid();
	}
	
	/**
	 * Clears the in-memory token and removes the account entry from preferences before asking the
	 * SDK to log out. Nulling the helper makes isSessionValid return false afterwards, although
	 * mUserSequenceId keeps its old value.
	 */
	public void logOut(Context ctx){
		AsyncFacebookRunner mRunner = new AsyncFacebookRunner(mFacebook);
		mFacebook.setAccessToken(null);
		if (mFacebookPrefUtil != null) {
			mFacebookPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
		}
		mFacebookPrefUtil = null;
		// Every callback is empty, so the result of the logout request, success or failure, is
		// ignored.
		mRunner.logout(ctx, new RequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}
			@Override
			public void onIOException(IOException e, Object state) {
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}
			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
			@Override
			public void onComplete(String response, Object state) {
			}
		});
	}
	
	/**
	 * Builds one instance per stored sequence id, all sharing one FacebookPrefUtil, so each can
	 * check and use its own stored token without a new login. Returns null, not an empty list,
	 * when the helper returns null ids.
	 */
	public static List<FacebookPhotos> getFacebookPhotosAPI(Context ctx, String appId,String appSecret){
		FacebookPrefUtil facebookPrefUtil =  new FacebookPrefUtil(ctx);
		List<Integer> userSeqIds = facebookPrefUtil.getUserSequenceIdsFromPrefs();
		List<FacebookPhotos> list = null;
		if(userSeqIds!=null){
			list = new ArrayList<FacebookPhotos>();
			for(Integer userSeqId : userSeqIds){
				FacebookPhotos facebookPhotos = new FacebookPhotos(appId, appSecret);
				facebookPhotos.mFacebookPrefUtil = facebookPrefUtil;
				facebookPhotos.mUserSequenceId = userSeqId;
				list.add(facebookPhotos);
			}
		}
		return list;
	}
	
	/**
	 * Reads the profile cached after login; the helper and sequence id must already be set, by
	 * authorizeUser or getFacebookPhotosAPI.
	 */
	public FacebookUser getAppUser() {
		return mFacebookPrefUtil.getUserInfo(mUserSequenceId);
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.v("Auth callback", requestCode + ":" + resultCode);
		// Hands the activity result to the SDK, which then calls the DialogListener passed to
		// authorize in authorizeUser.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Success comes at once, on the caller's thread, when the stored token is valid; otherwise the
	 * login dialog runs and the listener is called later, on a background thread, once the token
	 * and profile are stored.
	 */
	public void authorizeUser(final Context ctx, final AuthorizeListener listener) {
		L.d("authorizeFacebook");
		// Created on first use so that a new instance can store its first account.
		if (mFacebookPrefUtil  == null) {
			mFacebookPrefUtil = new FacebookPrefUtil(ctx);
		}
		if (isSessionValid()) {
			listener.onSuccess(true);
		} else {
			// The old entry for this instance is removed before logging in again, since onComplete
			// allocates a new sequence id instead of reusing it.
			if (mUserSequenceId != null){
				mFacebookPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}
			// All WebView cookies are removed so the login dialog starts without any stored web
			// session.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			// ctx must be an Activity; any other Context makes this cast throw ClassCastException
			// before the dialog opens.
			mFacebook.authorize((Activity) ctx, new String[] {PERMISSION_OFFLINE_ACCESS, PERMISSION_EMAIL,PERMISSION_PUBLISH_CHECKINS,
					PERMISSION_PUBLISH_STREAM,PERMISSION_READ_STREAM,PERMISSION_PHOTO_UPLOAD,PERMISSION_USER_PHOTOS
					,PERMISSION_FRIEND_PHOTOS,PERMISSION_READ_FRIEND_LISTS}, 
					FACEBOOK_AUTHORIZE_REQUESTCODE, new DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {
							L.d(TAG, "onFacebookError");
							e.printStackTrace();
							listener.onFailure(CODE_AUTH_ERROR, e.getMessage() + "");
						}

						@Override
						public void onError(DialogError e) {
							L.d(TAG, "onError");
							e.printStackTrace();
							listener.onFailure(CODE_AUTH_ERROR, e.getMessage() + "");
						}

						@Override
						public void onComplete(Bundle values) {
							L.d(TAG, "onComplete");
							// A new sequence id is allocated and the fresh token and expiry are
							// saved under it, so isSessionValid can find them on later calls.
							mUserSequenceId = mFacebookPrefUtil.getNewUserSequenceId();
							mFacebookPrefUtil.storeAccessTokenInformation(mUserSequenceId, 
									mFacebook.getAccessToken(),
									mFacebook.getAccessExpires());
							// The profile request blocks, so it runs on its own thread; success is
							// reported only after the profile is stored, so getAppUser and
							// postOnWall can read it straight away.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										FacebookUser user = new FacebookUser();
										JSONObject me = new JSONObject(mFacebook.request("me"));
										user = mapJsonToObject(me, user);
										mFacebookPrefUtil.storeUserInfo(mUserSequenceId,user);
										listener.onSuccess(true);
									} catch (Exception e) {
										e.printStackTrace();
										listener.onFailure(CODE_AUTH_CANCEL, MSG_AUTH_CANCEL);
									}
								}
							}).start();
						}

						@Override
						public void onCancel() {
							L.d(TAG, "onCancel");
							listener.onFailure(CODE_AUTH_CANCEL, MSG_AUTH_CANCEL);
						}
					});
		}
	}
	
	/* API Methods */
	
	public void getNewsFeed(final Context ctx,final String userId, final long timestamp, final int[] type,final int limit,final PhotosListener listener) {
		// Shares its paging loop with getPhotosFeed, but restricts rows to posts whose source is
		// userId.
		L.d(TAG,"getNewsFeed");
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<FacebookPhoto> totalPhotos = new ArrayList<FacebookPhoto>();
							boolean isLastListIsEmpty = false;
							String myCreatedTime = null;
							int newLimit = limit;
							// Pages until limit photos are collected, capped at MAX_RESULT. A
							// limit of zero or less skips the loop and returns an empty list. Each
							// round rebuilds the whole condition from the current cursor and page
							// size.
							while(totalPhotos.size()<limit && totalPhotos.size() < MAX_RESULT){
								try {
									StringBuffer condition = new StringBuffer(); 
									// With type {65, 373} the clause becomes "AND (type=65 OR
									// type=373)"; an empty array adds no type filter.
									if(type.length > 0){
										condition.append("AND (");
										for(int i=0;i<type.length;i++){
											condition.append("type="+type[i]);
											condition.append(i < type.length-1 ? " OR " : "");
										}
										condition.append(")");
									}
									// After the first round that yields photos, the cursor asks
									// for rows older than the last one kept (%3C is a
									// percent-encoded '<'); before that, a positive timestamp asks
									// for newer rows (%3E, '>').
									if(myCreatedTime!=null && myCreatedTime.length()>0){
										condition.append(" AND (created_time%3C" +myCreatedTime+")");
									}else if(timestamp > 0){
										condition.append(" AND (created_time%3E" +timestamp+")");
									}
									// Example: userId "5", limit 100 and no cursor give "...
									// source_id = 5 AND (type=...) Order by created_time desc
									// LIMIT 100", and the spaces then become '+'.
									String queryRow = String.format(QUERY_NEWS_FEED, userId,condition.toString(), newLimit);
									L.d("getNewfeed Url :"+queryRow);
									queryRow = queryRow.replaceAll(" ", "+");
									String baseQuery = String.format(FQL_BASE_QUERY, queryRow, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
									String response = getFeed(baseQuery);
									// A failed request ends paging; whatever was collected so far
									// is still returned.
									if(response == null){
										break;
									}
									// processPhotosFeed returns null when no usable photo
									// survives. The first empty round widens LIMIT by the original
									// limit (100 becomes 200) and retries; a second empty round in
									// a row stops. newLimit is not reset once photos arrive again.
									List<FacebookPhoto> list = processPhotosFeed(ctx,response);
									if(list!=null){
										int counter = totalPhotos.size();
										for(FacebookPhoto photo : list){
											totalPhotos.add(photo);
											counter++;
											// Adding stops at limit or MAX_RESULT, so the result
											// never exceeds either.
											if(counter==limit || counter==MAX_RESULT){
												break;
											}
										}
										// Rows arrive newest first, so the created time of the
										// last photo kept is the oldest one seen, and the next
										// round continues from there.
										FacebookPhoto myLast = totalPhotos.get(totalPhotos.size()-1);
										myCreatedTime = myLast.caption.createdTime;
										isLastListIsEmpty = false;
									}else{
										if(isLastListIsEmpty){
											break;
										}
										isLastListIsEmpty = true;
										newLimit = newLimit + limit;
									}
									L.d("Created time :"+myCreatedTime);
									L.d(" Total size:"+totalPhotos.size());
									L.d("isLastListIsEmpty :"+isLastListIsEmpty);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reported as success even when the list is empty or paging stopped on
							// a failed request.
							listener.onSuccess(totalPhotos);
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getNewsFeed(Context ctx, String userId,PhotosListener listener) {
		// Default type filter and limit, with no time bound.
		getNewsFeed(ctx, userId, 0, new int[]{65,373,60,80},DEFAULT_LIMIT, listener);
	}
	
	public void getUserFromID(final Context ctx,final String userId,final UserListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					// The user URL carries no access token, unlike the other Graph URLs.
					final String url = String.format(USER_URL, userId);
					L.d(TAG,"getUserFromID :"+url);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String response = getFeed(url);
							if (response == null){
								listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
							}
							else{
								try {
									JSONObject obj = new JSONObject(response);
									FacebookUser user = new FacebookUser();
									user = mapJsonToObject(obj, user);
									listener.onSuccess(user);
								} catch (Exception e) {
									listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
								}
							}
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}

	/**
	 * The user id comes before the context here, unlike the other fetch methods.
	 */
	public void getFriendsList(final String userId,Context ctx, final FriendListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					// The token is read on the calling thread and baked into the URL before the
					// worker starts.
					final String url = String.format(FRIENDS_URL, userId,mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
					L.d(TAG,"getFriendsList userId : " + userId);
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<FacebookFriend> list;
							String response = getFeed(url);
							if (response == null){
								listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
								return;
							}
							try {
								list = processFriendList(response);
								listener.onSuccess(list);
							} catch (Exception e) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
						}
					}).start();				
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}	
	
	/* Action of UI element */

	public void postOnWall(final Context ctx,final String msg,final WallPostListener listener) {
		// Posts through the SDK's async runner rather than a thread of its own; the runner calls
		// back on its own thread.
		L.d(TAG,"wall post");
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					try {
						AsyncFacebookRunner mRunner = new AsyncFacebookRunner(mFacebook);
						Bundle parameters = new Bundle();
						parameters.putString("message", msg);
						// The stored token is passed explicitly, so the post uses this account's
						// token as it is stored in preferences.
						parameters.putString("access_token", mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
						// The feed path uses the profile cached at login. With no cached profile,
						// user is null and the resulting exception is reported through the catch
						// below as CODE_EXCEPTION.
						FacebookUser user = mFacebookPrefUtil.getUserInfo(mUserSequenceId);
						String Url = user.id+"/"+"feed/";
						L.d("Wall Post",Url);
						// The trailing 0 is the state object the runner hands back to each
						// callback; none of them read it.
						mRunner.request(Url, parameters, "POST", new RequestListener() {		
							@Override
							public void onMalformedURLException(MalformedURLException e, Object state) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
							@Override
							public void onIOException(IOException e, Object state) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
							@Override
							public void onFileNotFoundException(FileNotFoundException e, Object state) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
							@Override
							public void onFacebookError(FacebookError e, Object state) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
							@Override
							public void onComplete(String response, Object state) {
								try {
									L.d(TAG,"Wall post response"+response);
									JSONObject object = new JSONObject(response);
									// A response that parses but has no id means the post was not
									// created and maps to CODE_WALL_POST_ERROR; the id returned on
									// success is the new post's id.
									if(object.has("id")){
										listener.onSuccess(object.getString("id"));
									}else{
										listener.onFailure(CODE_WALL_POST_ERROR, MSG_WALL_POST_ERROR);
									}
								} catch (Exception e) {
									listener.onFailure(CODE_EXCEPTION, e.getMessage()+"");
								}
							}
						},0);
					} catch (Exception e) {
						listener.onFailure(CODE_EXCEPTION, e.getMessage()+"");
					}		
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	/**
	 * No authorizeUser step: the preference helper and sequence id must already be set, else the
	 * token lookup throws and the catch reports CODE_EXCEPTION.
	 */
	public void postComment(Context ctx, final String id, final String text,final PostCommentListener listener) {
		L.d("postComment");
		try {
			AsyncFacebookRunner mRunner = new AsyncFacebookRunner(mFacebook);
			Bundle parameters = new Bundle();
			parameters.putString("access_token", mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
			parameters.putString("message", text);
			String Url = id+"/comments";
			L.d("postComment url :",Url);     
			mRunner.request(Url, parameters, "POST",new RequestListener() {
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onIOException(IOException e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onFacebookError(FacebookError e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onComplete(String response, Object state) {
	                try {
	                    L.d("Post Comments response:",response);
	                    JSONObject json = new JSONObject(response);
	                    // Completion needs an id in the response; a reply without one throws, and
	                    // is reported as CODE_EXCEPTION.
	                    listener.onComplete(true,json.getString("id"));
	                    
	                } catch (Exception e) {
	                	listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
	                }
				}
			},0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
		}
	}
	
	/**
	 * Likes id; if the reply is anything but "true" and objectId is given, the same like is tried
	 * once on objectId. That retry passes null as its own fallback, so the chain stops after two
	 * requests. Example: ("p1", "o1") tries p1, then o1, then reports false.
	 */
	public void postLike(final Context ctx, final String id,final String objectId, final LikeListener listener) {
		L.d(TAG,"post Like PostId:"+id);
		try {
			AsyncFacebookRunner mRunner = new AsyncFacebookRunner(mFacebook);
			Bundle parameters = new Bundle();
			parameters.putString("access_token", mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
			String Url = id+"/likes";
			L.d("Post Likes :",Url);  
			mRunner.request(Url, parameters, "POST", new RequestListener() {
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onIOException(IOException e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onFacebookError(FacebookError e, Object state) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
				@Override
				public void onComplete(String response, Object state) {
					try {
						L.d("Post Likes response:",response);
						// Only the literal text "true", in any case, counts as success.
						if(response.equalsIgnoreCase("true")){
							listener.onSuccess(true);
						}else if(objectId !=null){
							postLike(ctx, objectId, null, listener);
						}else{
							listener.onSuccess(false);
						}
					} catch (Exception e) {
						listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
					}
				}  
			},0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
		}
	}
	
	/**
	 * Sends an HTTP DELETE on its own thread instead of the SDK runner, with the same single
	 * fallback to objectId as postLike; no authorizeUser step, so the stored session must already
	 * be attached.
	 */
	public void unLike(final Context ctx, final String id,final String objectId, final LikeListener listener) {
		L.d(TAG,"unLike postId:"+id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://graph.facebook.com/"+id+"/likes"+"?access_token="+mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId);
					HttpDelete request = new HttpDelete(url);
					String response = httpDeleteRequest(request);
					L.d(TAG,"Unlike Response :" +response);
					// A null response means the request failed and is reported as a connection
					// error, not as false.
					if(response!=null){
						if(response.equalsIgnoreCase("true")){
							listener.onSuccess(true);
						}else if(objectId !=null){
							unLike(ctx, objectId, null, listener);
						}else{
							listener.onSuccess(false);
						}
					}else{
						listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
					}
				} catch (Exception e) {
					listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
				}
			}
		}).start();
	}
	
	/**
	 * Reads the logged-in user's id from the profile cached at login and then calls getPhotos,
	 * whose own authorizeUser call succeeds at once because the session was just checked.
	 */
	public void getPhotosOfUser(final Context ctx, final PhotosListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean authorized) {
				if(authorized){
					FacebookUser user = mFacebookPrefUtil.getUserInfo(mUserSequenceId);
					getPhotos(ctx, user.id, listener);
				}
			}
		});
	}
	
	public void getPhotos(final Context ctx,final String id, final PhotosListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					// URL and token are built on the calling thread; the parse of the Graph photos
					// response runs on the worker.
					final String url = String.format(PHOTOS_URL, id,mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
					L.d(TAG,"getPhotos id : " + id);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String json = getFeed(url);
							if (json == null){
								listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
								return;
							}
							try {
								List<FacebookPhoto> list = processPhoto(json);
								listener.onSuccess(list);
							} catch (Exception e) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
						}
					}).start();	
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getAlbums(final Context ctx, final String userId, final AlbumListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The URL, including the token lookup, is built on the worker thread
							// here rather than before starting it.
							final String url = String.format(ALBUM_URL, userId,mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
							L.d(TAG,"getAlbums userId : " + userId);
							String json = getFeed(url);
							if (json == null){
								listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
								return;
							}

							try {
								List<FacebookAlbum> list = processAlbums(json);
								listener.onSuccess(list);
							} catch (Exception e) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getFriendListType(final Context ctx,final String userId,final FriendListTypeListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					// userId is placed into the FQL text as given.
					String Query = String.format(QUERY_FRIEND_LIST_TYPE, userId);
					L.d("getFriendsListType : "+Query);
					Query = Query.replaceAll(" ", "+");
					final String url =  String.format(FQL_BASE_QUERY, Query,mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<String> list ;
							String response = getFeed(url);
							if (response == null)
								listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
							else{
								try {
									// Types are returned once each, in the order they first
									// appear.
									list = processFriendListType(response);
									listener.onSuccess(list);
								} catch (Exception e) {
									listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
								}
							}
						}
					}).start();	
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getPhotosFeed(final Context ctx, final long timestamp, final int[] type, final int limit,final String friendListType, final PhotosListener listener){
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					// Same paging loop as the filtered getNewsFeed, over the whole news feed
					// instead of one source, with an optional friend-list clause.
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<FacebookPhoto> totalPhotos = new ArrayList<FacebookPhoto>();
							int newLimit = limit;
							boolean isLastListIsEmpty = false;
							String myCreatedTime = null;
							while(totalPhotos.size()<limit && totalPhotos.size() < MAX_RESULT){
								try {
									StringBuffer condition = new StringBuffer(); 
									if(type.length > 0){
										condition.append("AND (");
										for(int i=0;i<type.length;i++){
											condition.append("type="+type[i]);
											condition.append(i < type.length-1 ? " OR " : "");
										}
										condition.append(")");
									}
									if(myCreatedTime!=null && myCreatedTime.length()>0){
										condition.append(" AND (created_time%3C" +myCreatedTime+")");
									}else if(timestamp > 0){
										condition.append(" AND (created_time%3E" +timestamp+")");
									}
									// Example: "close_friends" adds "AND (actor_id in (SELECT uid
									// from user WHERE uid IN (...type='close_friends')))", keeping
									// only posts by members of lists of that type.
									if(friendListType!=null && friendListType.length()>0){
										condition.append(" AND (actor_id in (" +String.format(QUERY_CLOSE_FRIEND_FEED,friendListType)+"))");
									}
									String queryRow = String.format(QUERY_PHOTOS_FEED, condition.toString(), newLimit);
									L.d("getPhotosFeed Url :"+queryRow);
									queryRow = queryRow.replaceAll(" ", "+");
									String baseQuery = String.format(FQL_BASE_QUERY, queryRow, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
									String response = getFeed(baseQuery);
									if(response == null){
										break;
									}
									List<FacebookPhoto> list = processPhotosFeed(ctx,response);
									if(list!=null){
										int counter = totalPhotos.size();
										for(FacebookPhoto photo : list){
											totalPhotos.add(photo);
											counter++;
											if(counter==limit || counter==MAX_RESULT){
												break;
											}
										}
										FacebookPhoto myLast = totalPhotos.get(totalPhotos.size()-1);
										myCreatedTime = myLast.caption.createdTime;
										isLastListIsEmpty = false;
									}else{
										// As in getNewsFeed, two empty rounds in a row end paging,
										// and the first one widens LIMIT by the original limit.
										if(isLastListIsEmpty)
											break;
										isLastListIsEmpty = true;
										newLimit = newLimit + limit;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							listener.onSuccess(totalPhotos);
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}

	public void getPhotosFeed(Context ctx,int daysAgo,int[] type,int limit, final PhotosListener listener){
		// one hour in milliseconds, as long so that many days do not overflow
		final long timeStamps = System.currentTimeMillis()-(3600000L * daysAgo * 24);
		// Example: daysAgo 2 subtracts 3600000 × 2 × 24 = 172,800,000 ms; dividing by 1000 turns
		// the result into a Unix time in seconds for the created_time comparison.
		getPhotosFeed(ctx, timeStamps/1000 , type, limit, null, listener);
	}
	
	public void getPhotosFeed(Context ctx,long timestamp,int[] type,int limit, final PhotosListener listener){
		// No friend-list filter.
		getPhotosFeed(ctx, timestamp, type, limit, null, listener);
	}
	
	public void getComments(final Context ctx,final String postId, final CommentListener listener){
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				listener.onFailure(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(boolean authorized) {
				if(authorized){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The token is looked up on the worker thread, when the URL is built.
							final String url = String.format(COMMENT_URL, postId,mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
							L.d("getComments postId:"+postId);
							String response = getFeed(url);
							try {
								L.d("Facebook COmment response:"+response);
								// The Graph comments response is an object whose data array
								// processComment reads; a missing response makes this constructor
								// throw, which is reported as CODE_EXCEPTION.
								JSONObject json = new JSONObject(response);
								List<FacebookComment> commentList = processComment(json);
								listener.onSuccess(commentList);
							} catch (Exception e) {
								e.printStackTrace();
								// Unlike most other failures here, the message is passed without
								// the + "" guard, so it may be null.
								listener.onFailure(CODE_EXCEPTION, e.getMessage());
							}
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getLikeUsers(final Context ctx, final String postId, final UsersListener listener){
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				listener.onFailure(errorCode, errorMsg);
			}
			@Override
			public void onSuccess(boolean authorized) {
				if(authorized){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The post id is quoted inside the FQL text as given.
							String queryRow = String.format(QUERY_LIKE_USERS, postId);
							L.d("getLikeUsers base query:"+queryRow);
							queryRow = queryRow.replaceAll(" ", "+");
							String baseQuery = String.format(FQL_BASE_QUERY, queryRow, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
							String response = getFeed(baseQuery);
							try {
								// The FQL response is a bare JSON array of user rows, not an
								// object with a data field.
								List<FacebookUser> list= processUsersFromJson(response);
								listener.onSuccess(list);
							} catch (Exception e) {
								e.printStackTrace();
								listener.onFailure(CODE_EXCEPTION, e.getMessage());
							}
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	public void getCloseFriendsPhoto(final Context ctx,long timestamp,int[] type,int limit, PhotosListener listener){
		// Passes "close_friends" as the friend-list type, so only posts whose actors are on the
		// caller's lists of that type are kept.
		getPhotosFeed(ctx, timestamp, type, limit, "close_friends", listener);
	}
	
	public void getPhotosFeed(Context ctx,long timestamp,int[] type, final PhotosListener listener){
		// Uses DEFAULT_LIMIT with no friend-list filter.
		getPhotosFeed(ctx, timestamp, type, DEFAULT_LIMIT, listener);
	}

	public void getExpandPhotosFeed(Context ctx,long timestamp,int limit, final PhotosListener listener){
		// Uses the same default type filter as the short getNewsFeed overload.
		getPhotosFeed(ctx, timestamp, new int[]{65,373,60,80}, limit, listener);
	}
	
	public void getExpandPhotosFeed(Context ctx,long timestamp, final PhotosListener listener) {
		getPhotosFeed(ctx, timestamp, new int[]{65,373,60,80}, DEFAULT_LIMIT, listener);
	}
	
	/**
	 * The blocking lookup runs on its own thread, and the listener is called from there.
	 */
	public void getPhotosFromIds(final Context ctx, final List<String> idS, final PhotoImagesListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {
			@Override
			public void onFailure(int code, String error) {
				listener.onFailure(code, error);
			}
			@Override
			public void onSuccess(boolean auth) {
				if(auth){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Calls the blocking overload below; an empty id list makes it
								// return null, which is passed to onSuccess unchanged.
								List<FacebookPhotoImages> list = getPhotosFromIds(ctx, idS);
								listener.onSuccess(list);
							} catch (Exception e) {
								listener.onFailure(CODE_EXCEPTION, e.getMessage() + "");
							}
						}
					}).start();
				}else{
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}
			}
		});
	}
	
	/**
	 * Blocking; runs on the caller's thread. Example: ids ["a", "b"] give "(pid='a' OR pid='b')".
	 * An empty list returns null without sending any request.
	 */
	protected List<FacebookPhotoImages> getPhotosFromIds(Context ctx,List<String> idS) throws JSONException{
		L.d("getPhotosFromIds start");
		List<FacebookPhotoImages> photos = null;
		if(idS.size() > 0){
			StringBuffer condition = new StringBuffer();
			condition.append("(");
			for(int i=0;i<idS.size();i++){
				String id = idS.get(i);
				condition.append("pid='"+id+"'");
				condition.append(i < idS.size()-1 ? " OR " : "");
			}
			condition.append(")");
			String Query = String.format(QUERY_PHOTOS, condition.toString());
			Query = Query.replaceAll(" ", "+");
			Query = String.format(FQL_BASE_QUERY, Query, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
			String json = getFeed(Query);
			photos = processPhotosFromIds(json);
		}
		return photos;
	}
	
	/**
	 * Builds "(uid='x' OR uid='y')" from the ids; an empty list returns null without a request.
	 * Duplicate ids are sent as they are.
	 */
	protected List<FacebookUser> getUserFromIds(Context ctx,List<String> idS) throws JSONException{
		L.d("getUserFromIds: start");
		List<FacebookUser> list = null;
		if(idS.size() > 0){
			StringBuffer condition = new StringBuffer();
			condition.append("(");
			for(int i=0;i<idS.size();i++){
				String id = idS.get(i);
				condition.append("uid='"+id+"'");
				condition.append(i < idS.size()-1 ? " OR " : "");
			}
			condition.append(")");
			String Query = String.format(QUERY_USERS, condition.toString());
			L.d("Users From Ids Query:"+Query);
			Query = Query.replaceAll(" ", "+");
			Query = String.format(FQL_BASE_QUERY, Query, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
			String json = getFeed(Query);
			list = processUsersFromJson(json);
		}
		return list;
	}
	
	/**
	 * Same OR-list pattern over page_id; each row becomes a FacebookUser whose id is the page id
	 * and whose name is the page name, so pages can fill the same author slot as users.
	 */
	protected List<FacebookUser> getPageInfoFromIds(Context ctx,List<String> idS) throws JSONException{
		List<FacebookUser> list = null;
		if(idS.size() > 0){
			StringBuffer condition = new StringBuffer();
			condition.append("(");
			for(int i=0;i<idS.size();i++){
				String id = idS.get(i);
				condition.append("page_id='"+id+"'");
				condition.append(i < idS.size()-1 ? " OR " : "");
			}
			condition.append(")");
			String Query = String.format(QUERY_PAGES, condition.toString());
			L.d("getPageInfoFromIds Query:"+Query);
			Query = Query.replaceAll(" ", "+");
			Query = String.format(FQL_BASE_QUERY, Query, mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId));
			String json = getFeed(Query);
			JSONArray jsonArr = new JSONArray(json);
			list = new ArrayList<FacebookUser>();
			for(int i=0;i<jsonArr.length();i++){
				JSONObject userJson = jsonArr.getJSONObject(i);
				FacebookUser user = new FacebookUser();
				user.id = userJson.optString("page_id");
				user.name = userJson.optString("name");
				list.add(user);
			}
		}
		return list;
	
	}
	
	/* JSON Parsing */

	protected List<FacebookPhoto> processPhoto(String response) throws JSONException {
		// Parses a Graph photos response: only object entries of data are used. postId copies the
		// photo id, and the comment and like counts are the sizes of the lists returned in this
		// response.
		List<FacebookPhoto> allPhotos = new ArrayList<FacebookPhoto>();
		JSONObject jsonObject = new JSONObject(response);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int i=0;i<jsonArray.length();i++) {
			Object obj = jsonArray.get(i);
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				FacebookPhoto photo = new FacebookPhoto();
				photo = mapJsonToObject(jsonObj, photo);
				photo.postId = photo.id;
				photo.caption.createdTime = jsonObj.optString("created_time");
				photo.caption.captionText = jsonObj.optString("name");
				// The author is mapped only when a from object is present; otherwise it stays as
				// the new photo created it.
				if(jsonObj.has("from")){
					JSONObject jsonFrom = jsonObj.getJSONObject("from");
					FacebookUser from = new FacebookUser();
					photo.from = mapJsonToObject(jsonFrom, from);
				}
				if(jsonObj.has("images")){
					JSONArray jsonImages = jsonObj.getJSONArray("images");
					for(int img=0;img<jsonImages.length();img++) {
						JSONObject imageJson = jsonImages.getJSONObject(img);
						FacebookImage image = new FacebookImage();
						photo.images.add(mapJsonToObject(imageJson, image));
					}
				}
				if(jsonObj.has("comments")){
					JSONObject jsonComments = jsonObj.getJSONObject("comments");
					photo.comments.commentList = processComment(jsonComments);
					photo.comments.count = photo.comments.commentList.size();
				}
				if(jsonObj.has("likes")){
					JSONObject jsonLikes = jsonObj.getJSONObject("likes");
					// Each like entry keeps only id and name.
					if(jsonLikes.has("data")){
						JSONArray arrLikes = jsonLikes.getJSONArray("data");
						for(int j=0;j<arrLikes.length();j++){
							JSONObject jsonlikes = arrLikes.getJSONObject(j);
							FacebookUser user = new FacebookUser();
							user.id = jsonlikes.optString("id");
							user.name = jsonlikes.optString("name");
							photo.likes.users.add(user);
						}
						photo.likes.count = photo.likes.users.size();
					}
				}
				allPhotos.add(photo);
			}
		}
		return allPhotos;
	}
	
	/**
	 * Public, since getComments and processPhoto both use it. Each data entry is cast to
	 * JSONObject, and a from object lacking id or name makes getString throw, which fails the
	 * whole parse.
	 */
	public ArrayList<FacebookComment> processComment(JSONObject jsonComments) throws JSONException {
		ArrayList<FacebookComment> list = new ArrayList<FacebookComment>();
		if(jsonComments.has("data")){
			JSONArray arrComments = jsonComments.getJSONArray("data");
			for(int comm=0;comm<arrComments.length();comm++){
				JSONObject jsonCom = (JSONObject) arrComments.get(comm);
				FacebookComment comment = new FacebookComment();
				comment = mapJsonToObject(jsonCom, comment);
				if(jsonCom.has("from")){
					JSONObject fromJson = jsonCom.getJSONObject("from");
					comment.from.id = fromJson.getString("id");
					comment.from.name = fromJson.getString("name");
				}
				list.add(comment);
			}
		}
		return list;
	}
	
	protected List<FacebookFriend> processFriendList(String response) throws JSONException {
				// Maps each entry of data straight into a FacebookFriend; getJSONObject throws on
				// any non-object entry.
				List<FacebookFriend> alfriend = new ArrayList<FacebookFriend>();
				JSONObject jsoobj= new JSONObject(response);
				JSONArray jsonArray = jsoobj.getJSONArray("data");
				for(int i=0; i<jsonArray.length();i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					FacebookFriend friend = new FacebookFriend();
					friend = mapJsonToObject(jsonObj, friend);
					alfriend.add(friend);			
				}
				return alfriend;
	}	
	
	protected List<FacebookAlbum> processAlbums(String response) throws JSONException {
		// from, likes and comments are filled in first and the general mapping of the album object
		// runs afterwards.
		List<FacebookAlbum> listAlbums = new ArrayList<FacebookAlbum>();
		JSONObject jsonObject = new JSONObject(response);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			FacebookAlbum album = new FacebookAlbum();
			if(jsonObj.has("from")){
				JSONObject jsonFrom = jsonObj.getJSONObject("from");
				album.from.id = jsonFrom.optString("id");
				album.from.name = jsonFrom.optString("name");
			}
			if(jsonObj.has("likes")){
				JSONObject jsonLikes = jsonObj.getJSONObject("likes");
				if(jsonLikes.has("data")){
					JSONArray arrLikes = jsonLikes.getJSONArray("data");
					FacebookLikes likes = new FacebookLikes();
					// Likes are mapped from the data array as a whole through mapJsonToArray, with
					// the new FacebookLikes as the target.
					album.likes = mapJsonToArray(arrLikes, likes);
				}
			}
			if(jsonObj.has("comments")){
				JSONObject jsonComments = jsonObj.getJSONObject("comments");
				if(jsonComments.has("data")){
					JSONArray arrComments = jsonComments.getJSONArray("data");
					for(int comm=0;comm<arrComments.length();comm++){
						JSONObject jsonCom = (JSONObject) arrComments.get(comm);
						FacebookComment comment = new FacebookComment();
						comment = mapJsonToObject(jsonCom, comment);
						if(jsonCom.has("from")){
							JSONObject fromJson = jsonCom.getJSONObject("from");
							comment.from.id = fromJson.getString("id");
							comment.from.name = fromJson.getString("name");
						}
						album.comments.add(comment);
					}
				}
			}
			album = mapJsonToObject(jsonObj, album);
			listAlbums.add(album);
		}
		return listAlbums;
	}

	protected List<FacebookPhoto> processPhotosFeed(Context ctx,String response) throws JSONException,UnsupportedEncodingException {
		// Parses FQL stream rows. Each row gives a base photo with post id, actor, times, likes
		// and comments; each attachment media item with a photo object becomes a copy of that base
		// with its own pid, size and link. Photos whose pid was already seen are dropped. Returns
		// null instead of an empty list.
		List<FacebookPhoto> photoList = new ArrayList<FacebookPhoto>();
		JSONArray jsonArray = new JSONArray(response);
		List<String> photoId = new ArrayList<String>();
		List<String> userIds = new ArrayList<String>();
		for(int i=0;i<jsonArray.length();i++){
			Object obj = jsonArray.get(i);
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
					FacebookPhoto photo =  new FacebookPhoto();
					photo.postId = jsonObj.optString("post_id");
					photo.from.id = jsonObj.optString("actor_id");
					// Every actor id is collected, even for rows that produce no photo, and later
					// looked up by setUserName.
					userIds.add(photo.from.id);
					photo.caption.createdTime = jsonObj.optString("created_time");
					photo.updated_time = jsonObj.optString("updated_time");
					if(jsonObj.has("likes")){
						JSONObject likeJson = jsonObj.getJSONObject("likes");
						// The like count comes from the count field; sample holds numeric user
						// ids, which are read as ints and stored as text.
						photo.likes.count = likeJson.has("count") ? likeJson.getInt("count")  : 0;
						if(likeJson.has("sample")){
							JSONArray sampleJson = likeJson.getJSONArray("sample");
							for(int j=0;j<sampleJson.length();j++){
								FacebookUser likeUser = new FacebookUser();
								likeUser.id = new StringBuilder().append(sampleJson.getInt(j)).toString();
								photo.likes.users.add(likeUser);
							}
						}
					}
					if(jsonObj.has("comments")){
						JSONObject commentJson = jsonObj.getJSONObject("comments");
						// count is the total given by the row, which can exceed the number of
						// entries in comment_list.
						photo.comments.count = commentJson.optInt("count");
						if(commentJson.has("comment_list")){
							JSONArray commentListJson = commentJson.getJSONArray("comment_list");			
							for(int j=0;j<commentListJson.length();j++){
								JSONObject commentJ = commentListJson.getJSONObject(j);
								FacebookComment comment = new FacebookComment();
								comment.from.id = commentJ.optString("fromid");
								comment.message = commentJ.optString("text");
								comment.created_time = commentJ.optString("time");
								comment.like_count =commentJ.optInt("likes");
								comment.id = commentJ.optString("id");
								comment.user_likes = commentJ.optBoolean("user_likes");
								photo.comments.commentList.add(comment);
							}
						}
					}
					if(jsonObj.has("attachment")){
						JSONObject attachmentJson = jsonObj.getJSONObject("attachment");
						photo.name = attachmentJson.optString("name");
						// The base photo's object_id is cleared before copies are made from it.
						photo.object_id = null;
						if(attachmentJson.has("media")){
							JSONArray mediaJsonArray = attachmentJson.getJSONArray("media");
							for(int j=0;j<mediaJsonArray.length();j++){
								JSONObject mediaJson = mediaJsonArray.getJSONObject(j);
								FacebookPhoto newPhoto = new FacebookPhoto(photo); 
								newPhoto.picture = mediaJson.optString("src");
								newPhoto.link = mediaJson.optString("href");
								newPhoto.icon = mediaJson.optString("icon");
								newPhoto.caption.captionText = mediaJson.optString("caption");
								if(mediaJson.has("photo")){
									JSONObject photoJson = mediaJson.getJSONObject("photo");	
									newPhoto.id = photoJson.optString("pid");
									newPhoto.width = photoJson.optInt("width");
									newPhoto.height = photoJson.optInt("height");
									// The fbid is recorded only when the attachment carries more
									// than one media item; a single photo gets its object_id later
									// from setFeedImageAsLarge.
									if(mediaJsonArray.length()>1){
										newPhoto.object_id = String.valueOf(photoJson.getLong("fbid"));
									}
									// pid is the key both for duplicate removal and for the image
									// lookup, so the first media item with a given pid wins.
									String pid = new String(newPhoto.id);
									if(!photoId.contains(pid)){
										photoId.add(pid);
										photoList.add(newPhoto);
									}
								}
							}
						}
					}
			}
		}
		// Two more FQL queries run here: author names, which also drops photos without a name, and
		// then the full image sets by pid. If nothing is left, null is returned so the paging
		// loops count the round as empty.
		if(photoList!=null && photoList.size()>0){
			photoList = setUserName(ctx,photoList,getUserFromIds(ctx,userIds));
			List<FacebookPhotoImages> listImages = getPhotosFromIds(ctx,photoId);
			L.d(new StringBuilder().append("Images size :").append(listImages)==null ? "null" : new StringBuilder().append(listImages.size()).toString());
			photoList = setFeedImageAsLarge(photoList,listImages);
			if(photoList.size()==0){
				photoList = null;
			}
		}else{
			photoList = null;
		}
		return photoList;
	}

	/**
	 * For each photo, the first image entry with the same pid replaces the picture with its first
	 * image's source, along with the image list, caption and object_id. Each matched entry must
	 * have at least one image. With a null image list, photos come back unchanged.
	 */
	protected List<FacebookPhoto> setFeedImageAsLarge(List<FacebookPhoto> photoList,List<FacebookPhotoImages> photoImageList){
		L.d("setFeedImageAsLarge ; start");
		if(photoImageList!=null){
			for(FacebookPhoto photo : photoList){
				for(FacebookPhotoImages photoImage : photoImageList){
					if(photo.id.equals(photoImage.pid)){
						FacebookImage image = photoImage.images.get(0);
						photo.picture = image.source;
						photo.images =  photoImage.images;
						photo.caption.captionText = photoImage.caption;
						photo.object_id =  photoImage.objectId;
						break;
					}
				}
			}
			return photoList;
		}
		return photoList;
	}
	
	/**
	 * Authors found among the users get their name; any author id matching no user is assumed to
	 * be a page and looked up through getPageInfoFromIds. Only photos with a non-empty author name
	 * are returned. Example: actors 1 and 2, users [1]: 2 is looked up as a page and is kept only
	 * if the page has a name.
	 */
	protected List<FacebookPhoto> setUserName(Context ctx,List<FacebookPhoto> list,List<FacebookUser> userList) throws JSONException {
		L.d("setUserName: start");
		List<String> pageIds = new ArrayList<String>();
		for(FacebookPhoto photo : list){
			boolean isPage = true;
			for(FacebookUser user : userList){
				// No break: if userList repeats an id, the last match sets the name.
				if(photo.from.id.equals(user.id)){
					isPage = false;
					photo.from.name = user.name;
				}
			}
			if(isPage){
				pageIds.add(photo.from.id);
			}
		}
		// Duplicate page ids are queried as they are, once for each photo that has them.
		if(pageIds.size()>0){
			List<FacebookUser> pageUserList  = getPageInfoFromIds(ctx,pageIds);
			for(FacebookPhoto photo : list){
				for(FacebookUser user : pageUserList){
					if(photo.from.id.equals(user.id)){
						photo.from.name = user.name;
					}
				}
			}
		}
		List<FacebookPhoto> photoList = new ArrayList<FacebookPhoto>();
		for(FacebookPhoto photo : list){
			if(photo.from.name!=null && photo.from.name.length()>0 && photo.from.name!=""){
				photoList.add(photo);
			}
		}
		return photoList;
	}
	
	/**
	 * Parses FQL photo rows into pid, caption, object_id and mapped images; a row without images
	 * keeps an empty list.
	 */
	protected List<FacebookPhotoImages> processPhotosFromIds(String response) throws JSONException {
		JSONArray jsonArr = new JSONArray(response);
		List<FacebookPhotoImages> imageList = new ArrayList<FacebookPhotoImages>();
		for(int i=0;i<jsonArr.length();i++){
			JSONObject imageJson = jsonArr.getJSONObject(i);
			FacebookPhotoImages photo = new FacebookPhotoImages();
			photo.pid = imageJson.optString("pid");
			photo.caption =imageJson.optString("caption");
			photo.objectId =imageJson.optString("object_id");
			if(imageJson.has("images")){
				JSONArray jsonImages = imageJson.getJSONArray("images");
				for(int img=0;img<jsonImages.length();img++) {
					JSONObject imageJ = jsonImages.getJSONObject(img);
					FacebookImage image = new FacebookImage();
					photo.images.add(mapJsonToObject(imageJ, image));
				}
			}
			imageList.add(photo);
		}
		return imageList;
	}
	
	/**
	 * The types are kept once each, in order of first appearance.
	 */
	protected List<String> processFriendListType(String response) throws JSONException {
		List<String> types = new ArrayList<String>();
		JSONArray arrayJson = new JSONArray(response);
		for(int i=0;i<arrayJson.length();i++){
			JSONObject typeJson = arrayJson.getJSONObject(i);
			String type = typeJson.optString("type");
			if(!types.contains(type)){
				types.add(typeJson.optString("type"));
			}
		}
		return types;
	}
	
	/**
	 * Parses FQL user rows; the sex column is stored as gender and uid as id, and a missing column
	 * becomes an empty string through optString.
	 */
	protected List<FacebookUser> processUsersFromJson(String response) throws JSONException {
		JSONArray jsonArr = new JSONArray(response);
		List<FacebookUser> userList = new ArrayList<FacebookUser>();
		for(int i=0;i<jsonArr.length();i++){
			JSONObject userJson = jsonArr.getJSONObject(i);
			FacebookUser user = new FacebookUser();
			user.id = userJson.optString("uid");
			user.name = userJson.optString("name");
			user.first_name =  userJson.optString("first_name");
			user.last_name =  userJson.optString("last_name");
			user.username =  userJson.optString("username");
			user.gender =  userJson.optString("sex");
			user.locale =  userJson.optString("locale");
			user.profile_url =  userJson.optString("profile_url");
			userList.add(user);
		}
		return userList;
	}
	
	/* Private Methods */
	
	private boolean isSessionValid() {
		// Every call copies the stored token and expiry into the shared SDK object, so SDK calls
		// made afterwards use this account's credentials.
		if (mUserSequenceId == null || mFacebookPrefUtil == null){
			return false;
		}else{
			String accessToken = mFacebookPrefUtil.getAccessTokenForUser(mUserSequenceId);
			long accessExpires = mFacebookPrefUtil.getTokenExpiryInMilliSecsForUser(mUserSequenceId);
			mFacebook.setAccessToken(accessToken);
			mFacebook.setAccessExpires(accessExpires);
			return mFacebook.isSessionValid();
		}
	}
}
