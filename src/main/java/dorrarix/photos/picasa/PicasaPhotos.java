/*
 * Connects one saved Google account to Picasa Web Albums feeds, with each instance tied to a user
 * sequence id that keys every token, code and profile kept by PicasaPrefUtil. authorizeUser either
 * reuses a stored access code or shows PicasaDialog. On a background thread it then swaps the code
 * for access and refresh tokens, records an expiry time and saves the account's profile. getAlbums
 * and getAlbum run authorizeUser first, then on a new thread get a current token from
 * getRefereshedAccessToken, build a feed URL, read it with getFeed and parse it with processPhotos
 * or processUserAlbumePhotos, which hand each entry to processPhoto. getCommments and
 * getFeaturedPhotos skip authorization, and onComplete is only ever called from these worker
 * threads.
 */
package dorrarix.photos.picasa;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.picasa.callback.PhotoListener;
import dorrarix.photos.picasa.model.PicasaImage;
import dorrarix.photos.picasa.model.PicasaPhoto;
import dorrarix.photos.picasa.model.PicasaUser;
import dorrarix.util.L;

import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessTokenRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicasaPhotos extends PhotoAPI {

	/**
	 * Status codes handed to listener onFailure next to the matching MSG_ text; a missing or
	 * failed token is reported as CODE_EXCEPTION with MSG_TOKEN_ERROR, and parse failures as
	 * CODE_EXCEPTION with the exception's message.
	 */
	public final int CODE_AUTH_ERROR = 1;
	public final int CODE_AUTH_CANCEL = 2;
	public final int CODE_CONNECTION_ERROR = 3;
	public final int CODE_EXCEPTION = 4;
	public final int CODE_PARSING_ERROR = 5;
	public final int CODE_TOKEN_ERROR = 6;

	public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
	public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
	public final String MSG_AUTH_ERROR = "Error in authentication";
	public final String MSG_PARSING_ERROR = "Error in parsing data";
	public final String MSG_TOKEN_ERROR = "Token error";

	
	private final String URL_BASE = "https://picasaweb.google.com/data";
	private final String URL_FEATURED = URL_BASE
			+ "/feed/api/featured?alt=json&imgmax=1600";
	/**
	 * The %s is filled with the stored user id; the access token is appended by getAlbums, since
	 * this pattern has no slot for it.
	 */
	private final String URL_ALBUMES = URL_BASE
			+ "/feed/api/user/%s?alt=json&imgmax=1600";
	/**
	 * Filled by String.format with user id, album id and access token, in that order.
	 */
	private final String URL_ALBUME = URL_BASE
			+ "/feed/api/user/%s/albumid/%s?alt=json&imgmax=1600&&access_token=%s";

	/**
	 * The raw access token is concatenated directly onto this query string.
	 */
	private final String URL_USER_INFO = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";

	private final String URL_COMMENT = URL_BASE
			+ "/feed/api/user/%s/albumid/%s/photoid/%s?alt=json&kind=comment";
	

	protected String mClientId;
	protected String mClientSecret;
	protected String mRedirectUri;

	private PicasaPrefUtil mPicasaPrefUtil;
	/**
	 * Null until getPicasaPhotosAPI assigns it or the dialog completes; every PicasaPrefUtil read
	 * and write for this account is keyed by it.
	 */
	private Integer mUserSequenceId;
	/**
	 * Upper bound for the max-results parameter: a requested count of 800 sends 500, while 0 or a
	 * negative count sends no max-results at all.
	 */
	private final static int MAX_RESULT = 500;
	protected final int DEFAULT_LIMIT = 50;

	public PicasaPhotos(String clientId, String clientSecret, String redirectUri) {
		mClientId = clientId;
		mClientSecret = clientSecret;
		mRedirectUri = redirectUri;

	}

	/**
	 * True only when a sequence id exists and its stored access code is non-empty; token expiry is
	 * not checked here, and a failed exchange stores "" so this turns false again.
	 */
	public boolean isAuthenticated() {
		boolean isAuth = false;
		if (mUserSequenceId != null) {
			String token = mPicasaPrefUtil
					.getAccessCodeForUser(mUserSequenceId);
			if (token.length() > 0) {
				isAuth = true;
			}
		}
		return isAuth;
	}

	/**
	 * Needs mPicasaPrefUtil, which only getPicasaPhotosAPI or authorizeUser assigns, so call one
	 * of them first.
	 */
	public PicasaUser getAppUser() {
		return mPicasaPrefUtil.getUserInfo(mUserSequenceId);
	}

	public void logOut(Context ctx) {
		// Drops the account from the saved list; the instance keeps its old mUserSequenceId value.
		mPicasaPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
	}

	/**
	 * return collection of PicasaPhotos class of already saved users.
	 * 
	 * @param ctx
	 * @param clientId
	 * @param clientSecret
	 * @param redirectUrl
	 * @return list of PicasaPhotos, or null if no users are saved
	 */
	public static List<PicasaPhotos> getPicasaPhotosAPI(Context ctx,
			String clientId, String clientSecret, String redirectUrl) {
		// Stays null when the prefs helper returns no id list, so callers must handle both null
		// and an empty list.
		List<PicasaPhotos> photos = null;
		PicasaPrefUtil picasaPrefUtil = new PicasaPrefUtil(ctx);
		List<Integer> userIds = picasaPrefUtil.getUserSequenceIdsFromPrefs();
		if (userIds != null) {
			photos = new ArrayList<PicasaPhotos>();
			for (Integer userSeqId : userIds) {
				PicasaPhotos pPhotos = new PicasaPhotos(clientId,
						clientSecret, redirectUrl);
				// All returned instances share this single prefs helper instead of each building
				// its own.
				pPhotos.mPicasaPrefUtil = picasaPrefUtil;
				pPhotos.mUserSequenceId = userSeqId;
				photos.add(pPhotos);

			}
		}
		return photos;
	}

	/**
	 * Authorizing user either from dialog or if user id is already saved from
	 * saved access code
	 * 
	 * @param ctx
	 * @param listener
	 */
	public void authorizeUser(final Context ctx,
			final AuthorizeListener listener) {
		L.d("authorizeUser");
		// Created lazily because the constructor has no Context.
		if (mPicasaPrefUtil == null) {
			mPicasaPrefUtil = new PicasaPrefUtil(ctx);
		}

		if (isAuthenticated()) {
			listener.onSuccess(true);

		} else {

			// A stale id without a usable code is removed, so the dialog path below allocates a
			// fresh sequence id.
			if (mUserSequenceId != null) {
				mPicasaPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}
			// CookieSyncManager is created before CookieManager is used, and all WebView cookies
			// are cleared so the login page opens without an earlier session.
			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			new PicasaDialog(ctx, new PicasaDialog.DialogListener() {

				@Override
				public void onFailure() {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);

				}

				@Override
				public void onComplete(Bundle values) {
					// A null bundle ends the flow here without calling the listener at all.
					if (values != null) {
						String accessCode = values
								.getString("ACCESS_CODE");
						L.d(" Code received");

						// The code is stored before the token exchange starts, so isAuthenticated
						// already reports true while the thread below is still running.
						mUserSequenceId = mPicasaPrefUtil
								.getNewUserSequenceId();

						mPicasaPrefUtil
								.storeAccessCode(mUserSequenceId, accessCode);

						// access token
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									// now get accesstoken and store it
									String code = mPicasaPrefUtil
											.getAccessCodeForUser(mUserSequenceId);
									GoogleAccessTokenRequest.GoogleAuthorizationCodeGrant tokenRequest = new GoogleAccessTokenRequest.GoogleAuthorizationCodeGrant(
											new NetHttpTransport(),
											new JacksonFactory(), mClientId,
											mClientSecret, code, mRedirectUri);
									AccessTokenResponse response = tokenRequest
											.execute();

									mPicasaPrefUtil.storeAccessToken(
											mUserSequenceId,
											response.accessToken);
									mPicasaPrefUtil.storeRefreshToken(
											mUserSequenceId,
											response.refreshToken);

									L.d("Token Expire in second:"
											+ response.expiresIn);
									L.d("Token refreshToken received:"
											+ (response.refreshToken != null));

									// expires half a second earlier than original
									long expire = new Date().getTime()
											+ response.expiresIn * 1000L - 500L;
									mPicasaPrefUtil.storeTokenExpire(
											mUserSequenceId, expire);

									// load user Info
									String url = URL_USER_INFO
											+ response.accessToken;
									// The profile, whose id later goes into every album URL, is
									// fetched with the new token; processUser throws JSONException
									// on a bad body, which lands in the catch below.
									String json = getFeed(url);
									PicasaUser user = processUser(json);
									mPicasaPrefUtil.storeUserInfo(
											mUserSequenceId, user);

									listener.onSuccess(true);

								} catch (Exception e) {
									e.printStackTrace();
									// Clear the code so the next call shows the dialog again.
									mPicasaPrefUtil.storeAccessCode(
											mUserSequenceId, "");
									// Failure is reported as onSuccess(false), not onFailure;
									// getAlbums and getAlbum turn that into CODE_AUTH_ERROR.
									listener.onSuccess(false);
								}
							}

						}).start();

					}

				}
			}, mClientId, mClientSecret, mRedirectUri);

		}
	}

	/**
	 * Get user albums
	 */
	public void getAlbums(final Context ctx, final PhotoListener listener) {
		L.d("getAlbums");
		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int status, String error) {
				listener.onFailure(status, error);
			}

			@Override
			public void onSuccess(boolean isAuthorized) {
				if (isAuthorized) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// May trigger a refresh request, which is why this runs on a worker
							// thread rather than in the callback.
							String accessToken = getRefereshedAccessToken();
							L.d("Access Token :" + (accessToken != null ? "present" : "null"));
							if (accessToken != null) {
								String url = String
										.format(URL_ALBUMES,
												mPicasaPrefUtil
														.getUserInfo(
																mUserSequenceId).id);
								url += "&access_token=" + accessToken;
								// The token is masked before logging.
								L.d("Picasa Albumes: " + url.replace(accessToken, "***"));
								String json = getFeed(url);
								try {
									List<PicasaPhoto> photos = processPhotos(json);
									listener.onComplete(photos);
								} catch (Exception e) {
									e.printStackTrace();
									listener.onFailure(CODE_EXCEPTION,
											e.getMessage());
								}
							} else {
								listener.onFailure(CODE_EXCEPTION, MSG_TOKEN_ERROR);

							}
						}
					}).start();
				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}

			}
		});

	}

	/**
	 * Get photos of an album
	 */
	public void getAlbum(Context ctx, String albumId,
			final PhotoListener listener) {
		// Delegates with DEFAULT_LIMIT, so at most 50 results are requested.
		getAlbum(ctx, albumId, DEFAULT_LIMIT, listener);
	}

	public void getAlbum(final Context ctx, final String albumeId,
			final int count, final PhotoListener listener) {
		authorizeUser(ctx, new AuthorizeListener() {

			@Override
			public void onFailure(int status, String error) {
				listener.onFailure(status, error);
			}

			@Override
			public void onSuccess(boolean isAuthorized) {
				if (isAuthorized) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String accessToken = getRefereshedAccessToken();
							L.d("Access Token :" + (accessToken != null ? "present" : "null"));
							if (accessToken != null) {
								// Uses the profile saved during authorization; the album URL is
								// built from its id.
								PicasaUser appUser = mPicasaPrefUtil
										.getUserInfo(mUserSequenceId);
								String url = String.format(URL_ALBUME,
										appUser.id, albumeId, accessToken);
								// For example, count 50 appends &max-results=50, and count 0
								// leaves the feed's own default.
								if (count > 0) {
									url += "&max-results="
											+ (count <= MAX_RESULT ? count
													: MAX_RESULT);
								}
								L.d("Picasa Albume: " + url.replace(accessToken, "***"));
								String json = getFeed(url);
								try {
									// Unlike getAlbums, this parser overwrites each photo's owner
									// with the stored account profile.
									List<PicasaPhoto> photos = processUserAlbumePhotos(json);
									listener.onComplete(photos);
								} catch (Exception e) {
									e.printStackTrace();
									listener.onFailure(CODE_EXCEPTION,
											e.getMessage());
								}
							} else {
								listener.onFailure(CODE_EXCEPTION, MSG_TOKEN_ERROR);
							}
						}
					}).start();

				} else {
					listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
				}

			}
		});
	}

	/**
	 * Api for getting comments of an album and photo id.
	 * 
	 * @param ctx
	 * @param userId
	 * @param albumeId
	 * @param photoId
	 * @param listener
	 */
	public void getCommments(Context ctx, final String userId,
			final String albumeId, final String photoId,
			final PhotoListener listener) {
		// No authorization step and no token: the comment feed is requested with only the ids
		// passed in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = String.format(URL_COMMENT, userId, albumeId,
						photoId);
				String json = getFeed(url);
				try {
					List<PicasaPhoto> photos = processPhotos(json);
					listener.onComplete(photos);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage());
				}

			}
		}).start();

	}

	/**
	 * Get Featured photos
	 */
	public void getFeaturedPhotos(Context ctx, PhotoListener listener) {
		getFeaturedPhotos(ctx, DEFAULT_LIMIT, listener);
	}

	public void getFeaturedPhotos(Context ctx, final int count,
			final PhotoListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The featured feed is public, so no token or profile is needed.
				String url = URL_FEATURED;
				if (count > 0) {
					url += "&max-results=" + (count <= MAX_RESULT ? count : MAX_RESULT);
				}
				L.d("getFeaturedPhotos : " + url);
				String json = getFeed(url);
				try {
					List<PicasaPhoto> photos = processPhotos(json);
					listener.onComplete(photos);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(CODE_EXCEPTION, e.getMessage());
				}

			}
		}).start();

	}

	/**
	 * Returns the stored token unchanged while its expiry lies in the future; otherwise it asks
	 * Google for a new one using the refresh token.
	 */
	protected String getRefereshedAccessToken() {
		String accessToken = mPicasaPrefUtil
				.getAccessTokenForUser(mUserSequenceId);
		String refereshToken = mPicasaPrefUtil
				.getRefereshTokenForUser(mUserSequenceId);
		long expire = mPicasaPrefUtil.getTokenExpireForUser(mUserSequenceId);
		long diff = expire - new Date().getTime();
		L.d("Expire in seconds:" + diff);
		// Example: an expiry 1,000 ms in the past gives diff -1000, so a refresh runs; diff
		// exactly 0 also refreshes.
		if (diff <= 0) {
			try {
				GoogleAccessTokenRequest.GoogleRefreshTokenGrant tokenReferesh = new GoogleAccessTokenRequest.GoogleRefreshTokenGrant(
						new NetHttpTransport(), new JacksonFactory(),
						mClientId, mClientSecret, refereshToken);
				AccessTokenResponse response = tokenReferesh.execute();
				mPicasaPrefUtil.storeAccessToken(mUserSequenceId,
						response.accessToken);
				// The stored refresh token is replaced only when the response carries a non-empty
				// one, so a response without it keeps the earlier one usable.
				if (response.refreshToken != null
						&& response.refreshToken.length() > 0) {
					mPicasaPrefUtil.storeRefreshToken(mUserSequenceId,
							response.refreshToken);
				}
				// expires half a second earlier than original
				expire = new Date().getTime() + response.expiresIn * 1000L - 500L;
				mPicasaPrefUtil.storeTokenExpire(mUserSequenceId, expire);
				accessToken = response.accessToken;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accessToken;
	}

	/**
	 * A body with no feed or no entry yields an empty list; a body that is not JSON throws
	 * JSONException to the caller.
	 */
	protected List<PicasaPhoto> processPhotos(String response)
			throws JSONException {

		List<PicasaPhoto> outPhotos = new ArrayList<PicasaPhoto>();
		JSONObject feed = new JSONObject(response);
		if (feed.has("feed")) {
			JSONObject feedObj = feed.getJSONObject("feed");
			if (feedObj.has("entry")) {
				JSONArray data = feedObj.getJSONArray("entry");

				for (int i = 0; i < data.length(); i++) {
					JSONObject album = data.getJSONObject(i);

					PicasaPhoto photo = processPhoto(album);
					outPhotos.add(photo);

				}
			}
		}
		return outPhotos;
	}

	protected List<PicasaPhoto> processUserAlbumePhotos(String response)
			throws JSONException {
		List<PicasaPhoto> outPhotos = new ArrayList<PicasaPhoto>();
		JSONObject feed = new JSONObject(response);
		if (feed.has("feed")) {
			JSONObject feedObj = feed.getJSONObject("feed");
			if (feedObj.has("entry")) {
				JSONArray data = feedObj.getJSONArray("entry");

				for (int i = 0; i < data.length(); i++) {
					JSONObject album = data.getJSONObject(i);

					PicasaPhoto photo = processPhoto(album);
					// Replaces the author parsed from the entry with the signed-in account's saved
					// profile.
					photo.owner = mPicasaPrefUtil.getUserInfo(mUserSequenceId);
					outPhotos.add(photo);

				}
			}
		}
		return outPhotos;
	}

	// keys copied from json response
	protected PicasaPhoto processPhoto(JSONObject album) throws JSONException {
		PicasaPhoto outPhoto = new PicasaPhoto();
		// gphoto$id is required: getJSONObject throws JSONException when it is missing, which
		// fails the whole list; most later fields are guarded by has checks.
		outPhoto.id = album.getJSONObject("gphoto$id").optString("$t");
		if (album.has("published")) {
			outPhoto.published = album.getJSONObject("published").optString(
					"$t");
		}
		if (album.has("gphoto$commentCount")) {
			outPhoto.commentCount = album.getJSONObject("gphoto$commentCount")
					.optInt("$t");
		}

		if (album.has("content")) {
			outPhoto.content = album.getJSONObject("content").optString("$t");
		}
		if (album.has("title")) {
			JSONObject title = album.getJSONObject("title");
			// getString throws when title lacks a $t value, unlike the optString calls elsewhere.
			outPhoto.title = title.getString("$t");
		}
		if (album.has("summary")) {
			JSONObject caption = album.getJSONObject("summary");
			outPhoto.caption.text = caption.optString("$t");
			// An entry with summary but no updated object throws here.
			outPhoto.caption.updatedTime = album.getJSONObject("updated")
					.optString("$t");
		}
		if (album.has("author")) {
			JSONArray authors = album.getJSONArray("author");
			// Only the first author is read; further authors are ignored.
			if (authors.length() > 0) {
				JSONObject author = authors.getJSONObject(0);
				PicasaUser user = new PicasaUser();
				if (author.has("name")) {
					user.name = author.getJSONObject("name").optString("$t");
				}
				if (author.has("uri")) {
					user.uri = author.getJSONObject("uri").optString("$t");
				}
				if (author.has("email")) {
					user.email = author.getJSONObject("email").optString("$t");
				}
				if (author.has("gphoto$nickname")) {
					user.nickName = author.getJSONObject("gphoto$nickname")
							.optString("$t");
				}
				if (author.has("gphoto$thumbnail")) {
					user.tumbnail = author.getJSONObject("gphoto$thumbnail")
							.optString("$t");
				}
				outPhoto.owner = user;
			}
		}
		if (album.has("gphoto$albumid")) {
			outPhoto.albumeId = album.getJSONObject("gphoto$albumid").optString(
					"$t");
		}

		if (album.has("media$group")) {
			JSONObject mediaGroup = album.getJSONObject("media$group");
			if (mediaGroup.has("media$content")) {
				JSONArray mediaContents = mediaGroup
						.getJSONArray("media$content");
				// Only the first media$content item is taken, and it always goes first in images.
				if (mediaContents.length() > 0) {
					PicasaImage img = new PicasaImage();
					img.url = mediaContents.getJSONObject(0).optString("url");
					img.height = mediaContents.getJSONObject(0).optInt(
							"height");
					img.width = mediaContents.getJSONObject(0).optInt("width");
					outPhoto.images.add(img);

				}
			}
			if (mediaGroup.has("media$thumbnail")) {
				JSONArray mediaThumbnails = mediaGroup
						.getJSONArray("media$thumbnail");
				// Thumbnails are appended in reverse feed order: if the feed lists A, B, C, images
				// ends up as content image, C, B, A.
				for (int k = mediaThumbnails.length() - 1; k >= 0; k--) {
					JSONObject mediaThumbnail = mediaThumbnails
							.getJSONObject(k);
					PicasaImage img = new PicasaImage();
					img.url = mediaThumbnail.optString("url");
					img.height = mediaThumbnail.optInt("height");
					img.width = mediaThumbnail.optInt("width");
					outPhoto.images.add(img);
				}

			}
			if (mediaGroup.has("media$description")) {
				JSONObject mediaDisc = mediaGroup
						.getJSONObject("media$description");
				outPhoto.mediaDesc = mediaDisc.optString("$t");
			}

		}

		return outPhoto;
	}

	protected PicasaUser processUser( String response) throws JSONException{
        // optString returns "" for missing keys, so absent profile fields become empty strings
        // rather than null.
        PicasaUser user = new PicasaUser();
		JSONObject json = new JSONObject(response);
		user.id = json.optString("id"); 
		user.name = json.optString("name");
		user.givenName = json.optString("given_name");
		user.familyName = json.optString("family_name"); 
		user.uri = json.optString("link");
		user.tumbnail = json.optString("picture");
		user.gender = json.optString("gender");
		user.locale = json.optString("locale");
		return user;
	}

}
