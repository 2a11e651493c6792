/*
 * Persists signed-in Flickr accounts in a preference store named "flickrprefs". Each account gets
 * a small positive sequence id. The ids are kept as one sorted comma-separated list, and each
 * account's access token, token secret and serialized user info sit under keys made by appending
 * the id to a prefix, e.g. "accesstoken3". getNewUserSequenceId reserves an id before that
 * account's data is stored. Removal drops the id from the list together with all three per-account
 * keys.
 */
package dorrarix.photos.flickr;

import android.content.Context;

import dorrarix.photos.flickr.model.FlickrUser;
import dorrarix.photos.model.User;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlickrPrefUtil {

	protected SharedPrefDataStore mPrefUtil;
	
	private static final String FLICKR_PREFS = "flickrprefs";
	private static final String FLICKR_USERS_IDS = "flickrusers";	
	private static final String FLICKR_USER_INFO = "flickruserinfo";	
	private static final String FLICKR_USER_ACCESS_TOKEN = "accesstoken";
	private static final String FLICKR_USER_TOKEN_SECRET = "tokensecret";
	
	private static final String DEFAULT_VALUE = "";
	private static final String SEPERATOR = ",";
	
	
	public FlickrPrefUtil(Context ctx) {
		mPrefUtil = new SharedPrefDataStore(ctx, FLICKR_PREFS);
	}
	
	/*
	 * Finds the lowest unused sequence id for a new user and stores it.
	 */
	public int getNewUserSequenceId() {
		// The sorted ids are compared with their 1-based positions and the first mismatch is the
		// lowest gap: [1,2,4] gives 3, while [1,2,3] has no gap and gives size + 1 = 4.
		int userSeqId = 0;
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds != null) {
			for (int i = 1; i <= userSeqIds.size(); i++) {
				if (i != userSeqIds.get(i-1)) {
					userSeqId = i;
					break;
				}
			}
			if (userSeqId == 0) {
				userSeqId = userSeqIds.size() + 1;
			}
		} 
		
		// No stored list means the first account, which gets 1.
		if (userSeqId == 0) {
			userSeqId = userSeqId + 1;
		}
		addUserSequenceIdToPrefs(userSeqId);
		
		return userSeqId;
	}
	
	public void removeUserSequenceIdFromPrefs(Integer userSequenceId) {
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds != null) {
			// The argument is an Integer, so List.remove(Object) removes by value, not by index.
			userSeqIds.remove(userSequenceId);			
			// An emptied list is written as "", which getUserSequenceIdsFromPrefs reads back as no
			// list.
			mPrefUtil.putString(FLICKR_USERS_IDS, getCSVFromList(userSeqIds));
		}		
		mPrefUtil.removeString(appendUserSeqId(FLICKR_USER_ACCESS_TOKEN, userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(FLICKR_USER_TOKEN_SECRET, userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(FLICKR_USER_INFO, userSequenceId));	
	}
	
	public void removeUserFromPrefs(String userId) {
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		Integer userSequenceIdToRemove = null;
		if (userId != null && userSequenceIds != null) {
			// Each stored account's info is deserialized until its id matches; an unknown userId
			// leaves the preferences unchanged.
			for (Integer userSeqId : userSequenceIds) {
				FlickrUser userInfo = getUserInfo(userSeqId);
				if (userId.equals(userInfo.id)) {
					userSequenceIdToRemove = userSeqId;	
					break;
				}
			}
		}
		if (userSequenceIdToRemove != null) {
			removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
		}
	}
	
	public void storeAccessTokenInformation(Integer userSequenceId,
							String oathToken, String secret) {
		mPrefUtil.putString(appendUserSeqId(FLICKR_USER_ACCESS_TOKEN, userSequenceId), oathToken);
		mPrefUtil.putString(appendUserSeqId(FLICKR_USER_TOKEN_SECRET, userSequenceId), secret);
	}
	
	public String getAccessTokenForUser(Integer userSequenceId) {
		// Returns "" when no token is stored for that id.
		return mPrefUtil.getString(appendUserSeqId(FLICKR_USER_ACCESS_TOKEN, 
						userSequenceId), DEFAULT_VALUE);
	}
	
	public String getTokenSecretForUser(Integer userSequenceId) {
		return mPrefUtil.getString(appendUserSeqId(FLICKR_USER_TOKEN_SECRET, 
				userSequenceId), DEFAULT_VALUE);
	}	
	
	public void storeUserInfo(Integer userSequenceId, FlickrUser userInfo) {
		mPrefUtil.putString(appendUserSeqId(FLICKR_USER_INFO, userSequenceId), 
				userInfo.serialize());
	}	
	
	public FlickrUser getUserInfo(Integer userSequenceId) {
		return FlickrUser.getInstance(mPrefUtil.getString(appendUserSeqId(
								FLICKR_USER_INFO, userSequenceId), DEFAULT_VALUE));
	}
	
	public List<User> getAllUsers() {
		List<User> usersList = new ArrayList<User>();
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			for (Integer userSeqId : userSequenceIds) {
				usersList.add(new User(getUserInfo(userSeqId)));
			}
			return usersList;
		} else {
			return usersList;
		}
	}
	
	/**
	 * Returns null rather than an empty list when nothing is stored; the ascending sort is what
	 * the gap search in getNewUserSequenceId relies on.
	 */
	public List<Integer> getUserSequenceIdsFromPrefs() {
		String flickrUsersString = mPrefUtil.getString(FLICKR_USERS_IDS, DEFAULT_VALUE);
		List<Integer> flickrUserIds = null;
		if (flickrUsersString.length() > 0) {
			// Integer.valueOf throws NumberFormatException on any non-numeric entry.
			flickrUserIds = convertToIntegerList(flickrUsersString.split(SEPERATOR));
			Collections.sort(flickrUserIds);
		}
		return flickrUserIds;		
	}
	
	private void addUserSequenceIdToPrefs(Integer userSequenceId) {
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds == null) {
			mPrefUtil.putString(FLICKR_USERS_IDS, userSequenceId.toString());
		} else {
			userSeqIds.add(userSequenceId);
			// Re-sorting keeps the stored list ascending after the new id is appended.
			Collections.sort(userSeqIds);
			mPrefUtil.putString(FLICKR_USERS_IDS, getCSVFromList(userSeqIds));
		}
	}
	
	private String getCSVFromList(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).toString());
				if (i != list.size() - 1) {
					sb.append(SEPERATOR);
				}
			}
		}
		
		return sb.toString();
	}
	
	private List<Integer> convertToIntegerList(String[] strArray) {
		List<Integer> returnList = new ArrayList<Integer>();
		for (String str : strArray) {
			returnList.add(Integer.valueOf(str));
		}
		return returnList;
	}
	
	private String appendUserSeqId(String prefix, Integer userSeqId) {
		// A null id leaves just the prefix as the key.
		return (new StringBuilder(String.valueOf(prefix))).append(userSeqId != null ? 
							userSeqId.toString() : "").toString();
	}

}
