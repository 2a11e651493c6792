/*
 * Client for one stored user account of the photo service, keyed by a user sequence id in
 * DeviantPrefUtil. getDeviantPhotosAPI rebuilds one instance for each stored id. authorizeUser
 * reports success at once when a token exists. Otherwise it clears cookies and opens
 * DeviantDialog; once a token arrives, it fetches the user profile with getFeed on a worker thread
 * and stores the token and the profile under a new sequence id. Results reach an AuthorizeListener
 * as onSuccess(true or false), or as onFailure with the auth-error code.
 */
package dorrarix.photos.deviant;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.deviant.model.DeviantUser;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DeviantPhotos extends PhotoAPI{
	
	//CODES for Error
	public final int CODE_AUTH_ERROR = 1;
	public final int CODE_AUTH_CANCEL = 2;
	public final int CODE_CONNECTION_ERROR = 3;
	public final int CODE_EXCEPTION = 4;
	public final int CODE_PARSING_ERROR = 5;
	
	//MESSAGES for Error
	public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
	public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
	public final String MSG_AUTH_ERROR = "Error in authentication";
	public final String MSG_PARSING_ERROR = "Error in parsing data";
	
	
	protected final String TAG = "FiveHundredPx Photos";
	protected String mClientId;
	protected String mClientSecret;
	protected String mRedirectUrl;
	private DeviantPrefUtil mDeviantPrefUtil;
	/**
	 * Null until the instance is bound to a stored user, either by getDeviantPhotosAPI or by a
	 * completed authorization.
	 */
	private Integer mUserSequenceId;
	
	
	private final String URL_USER = "https://www.deviantart.com/api/draft15/user/whoami?access_token=%s";
		
	protected final int DEFAULT_LIMIT = 50; 
	private static final int MAX_RESULT = 500;

	public DeviantPhotos(Context ctx,String clientId,String clientSecret,String redireUrl) {
		mClientId = clientId;
		mClientSecret = clientSecret;
		mRedirectUrl = redireUrl;
		mDeviantPrefUtil = new DeviantPrefUtil(ctx);
	}
	
	
	public boolean isAuthenticated(){
		boolean isAuthenticated = false;
		// Needs a sequence id; true only when the stored token for that id is non-empty.
		if(mUserSequenceId != null){
			String token = mDeviantPrefUtil.getAccessTokenForUser(mUserSequenceId);
			if(token.length() > 0)
				isAuthenticated = true;
		}
		return isAuthenticated;
	}
	
	public static List<DeviantPhotos> getDeviantPhotosAPI(Context ctx,String clientId,String clientSecret,String redireUrl){
		List<DeviantPhotos> deviantAPIs = null;
		DeviantPrefUtil deviantPrefUtil = new DeviantPrefUtil(ctx);
		List<Integer> ids = deviantPrefUtil.getUserSequenceIdsFromPrefs();
		// Returns null, not an empty list, when the preferences hold no id list. All instances
		// share the one DeviantPrefUtil.
		if(ids != null){
			deviantAPIs = new ArrayList<DeviantPhotos>();
			for(Integer id : ids){
				DeviantPhotos deviantPhotos = new DeviantPhotos(ctx, clientId, clientSecret, redireUrl);
				deviantPhotos.mDeviantPrefUtil = deviantPrefUtil;
				deviantPhotos.mUserSequenceId = id;
				deviantAPIs.add(deviantPhotos);
			}
		}
		return deviantAPIs;
	}
	
	public void authorizeUser(Context context,final AuthorizeListener listener){
		
		if(mDeviantPrefUtil == null)
			mDeviantPrefUtil = new DeviantPrefUtil(context);
		
		if(isAuthenticated()){
			listener.onSuccess(true);
		} else {
			
			if(mUserSequenceId != null){
				// A stored id that has no usable token is removed before authorization starts
				// again.
				mDeviantPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
			}
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// Clearing all cookies makes the web view start without any earlier login session.
			cookieManager.removeAllCookie();
			
		// The dialog shows itself once the authorization page is ready
		new DeviantDialog(context,new DeviantDialog.DialogListener() {
			
			@Override
			public void onFailure() {
				listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
			}
			
			@Override
			public void onComplete(Bundle values) {
				if(values != null){
				final String token = values.getString("ACCESS_TOKEN");
				// mUserSequenceId is set before the fetch. The token and the profile are stored
				// only after processUser succeeds, so a failed fetch or parse stores neither.
				mUserSequenceId = mDeviantPrefUtil.getNewUserSequenceId();
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String url = String.format(URL_USER, token);
							// getFeed is synchronized on this instance. Any exception in fetching,
							// parsing or storing reports onSuccess(false), not onFailure.
							String jsonString = getFeed(url);
							DeviantUser user = processUser(jsonString);
							mDeviantPrefUtil.storeAccessTokenInformation(mUserSequenceId, token);
							mDeviantPrefUtil.storeUserInfo(mUserSequenceId, user);
							listener.onSuccess(true);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onSuccess(false);
						}
					}
				}).start();
				} else {
					listener.onSuccess(false);
				}
			}
			
		}, mClientId, mClientSecret, mRedirectUrl);
		}
	}
	
	/**
	 * Missing keys become empty strings through optString; malformed JSON throws JSONException to
	 * the caller.
	 */
	protected DeviantUser processUser(String jsonString) throws JSONException {
		DeviantUser user = new DeviantUser();
		JSONObject jsonObject = new JSONObject(jsonString);
		user.username = jsonObject.optString("username");
		user.symbol = jsonObject.optString("symbol");
		user.usericonurl = jsonObject.optString("usericonurl");
		return user;
	}
	
}
