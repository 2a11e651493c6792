/*
 * Keeps Instagram user records in the "instagramprefs" preference store, each under a small
 * integer sequence id. The sorted ids are stored as one comma-separated string under
 * "instagramusers". Each id's access token and serialized InstagramUser sit under a key made of a
 * prefix with the id appended. getNewUserSequenceId records the id in that set before returning
 * it, so the token and user info are stored under it afterwards. Removing an id also clears both
 * of its per-id keys.
 */
package dorrarix.photos.instagram;

import android.content.Context;

import dorrarix.photos.instagram.model.InstagramUser;
import dorrarix.photos.model.User;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstagramPrefUtil {
	private static final String INSTAGRAM_PREFS = "instagramprefs";
	private static final String DEFAULT_VALUE = "";
	private static final String SEPERATOR = ",";
	private static final String INSTAGRAM_USERS_IDS = "instagramusers";
	private static final String INSTAGRAM_USER_ACCESS_TOKEN = "accesstoken";
	private static final String INSTAGRAM_USER_INFO = "instagramuserinfo";
	
	protected SharedPrefDataStore mPrefUtil;
	
	public InstagramPrefUtil(Context ctx){
		mPrefUtil = new SharedPrefDataStore(ctx, INSTAGRAM_PREFS);
	}

	/**
	 * Returns the smallest positive id missing from the stored set and records it before
	 * returning: [1,2,4] gives 3, [1,2,3] gives 4, and an empty store gives 1.
	 */
	public int getNewUserSequenceId() {
		int userSeqId = 0;
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds != null) {
			// Reuse the first gap in the sorted sequence ids
			for (int i=1; i<=userSeqIds.size(); i++) {
				if (i != userSeqIds.get(i-1)) {
					userSeqId = i;
					break;
				}
			}
			if (userSeqId == 0) {
				userSeqId = userSeqIds.size()+1;
			}
		}
		// Zero survives to here only when nothing was stored, because a non-empty stored string
		// always parses to at least one id.
		if (userSeqId == 0) {
			userSeqId++;
		}
		addUserSequenceIdToPrefs(userSeqId);
		return userSeqId;
	}
	
	public void removeUserSequenceIdFromPrefs(Integer userSequenceId) {
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds != null) {
			// The argument is an Integer, so List.remove(Object) removes that value rather than
			// the element at that index.
			userSeqIds.remove(userSequenceId);
			// Removing the last id writes an empty string, which getUserSequenceIdsFromPrefs then
			// reads back as null.
			mPrefUtil.putString(INSTAGRAM_USERS_IDS, getCSVFromList(userSeqIds));
		}
		mPrefUtil.removeString(appendUserSeqId(INSTAGRAM_USER_ACCESS_TOKEN, userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(INSTAGRAM_USER_INFO, userSequenceId));
	}

	/**
	 * Reads each stored user in turn and removes the first whose id matches; nothing changes when
	 * userId is null or no user matches.
	 */
	public void removeUserFromPrefs(String userId) {
		Integer userSequenceIdToRemove = null;
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userId != null && userSequenceIds != null) {
			for (Integer userSeqId : userSequenceIds) {
				InstagramUser user = getUserInfo(userSeqId);
				if (userId.equals(user.id)) {
					userSequenceIdToRemove = userSeqId;
					break;
				}
			}
		}
		if (userSequenceIdToRemove != null) {
			removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
		}
	}
	
	public void storeAccessTokenInformation(Integer userSequenceId, String token) {
		mPrefUtil.putString(appendUserSeqId(INSTAGRAM_USER_ACCESS_TOKEN, userSequenceId), token);
	}

	public String getAccessTokenForUser(Integer userSequenceId){
		return mPrefUtil.getString(appendUserSeqId(INSTAGRAM_USER_ACCESS_TOKEN, userSequenceId), DEFAULT_VALUE);
	}
	
	public void storeUserInfo(Integer userSequenceId, InstagramUser user) {
		mPrefUtil.putString(appendUserSeqId(INSTAGRAM_USER_INFO, userSequenceId), user.serialize());
	}
	
	/**
	 * A missing entry is read as an empty string, which getInstance parses into a user with an
	 * empty username and id left at "0".
	 */
	public InstagramUser getUserInfo(Integer userSequenceId) {
		return InstagramUser.getInstance(mPrefUtil.getString(appendUserSeqId(INSTAGRAM_USER_INFO, userSequenceId), DEFAULT_VALUE));
	}
	
	/**
	 * Never returns null: with no stored ids the list is empty, otherwise it holds one User per id
	 * in ascending id order.
	 */
	public List<User> getAllUsers() {
		List<User> userList = new ArrayList<User>();
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			User user = null;
			for (Integer userSeqId : userSequenceIds) {
				InstagramUser instagramUser = getUserInfo(userSeqId);
				user = new User(instagramUser);
				userList.add(user);
			}
			return userList;
		}
		else {
			return userList;
		}
	}
	
	/**
	 * Returns null rather than an empty list when nothing is stored; otherwise "3,1" yields [1,3].
	 * A non-numeric entry makes Integer.valueOf throw NumberFormatException.
	 */
	public List<Integer> getUserSequenceIdsFromPrefs() {
		List<Integer> userSequenceIds = null;
		String instagramUsersCSV = mPrefUtil.getString(INSTAGRAM_USERS_IDS, DEFAULT_VALUE);
		if (instagramUsersCSV.length() > 0) {
			userSequenceIds = convertToIntegerList(instagramUsersCSV.split(SEPERATOR));
			Collections.sort(userSequenceIds);
		}
		return userSequenceIds;
	}
	
	/**
	 * Re-reads the set, adds the id and writes it back sorted, so "1,3" plus 2 becomes "1,2,3".
	 */
	private void addUserSequenceIdToPrefs(Integer userSequenceId) {
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if (userSeqIds == null) {
			mPrefUtil.putString(INSTAGRAM_USERS_IDS, userSequenceId.toString());
		}
		else {
			userSeqIds.add(userSequenceId);
			Collections.sort(userSeqIds);
			mPrefUtil.putString(INSTAGRAM_USERS_IDS, getCSVFromList(userSeqIds));
		}
	}

	/**
	 * [1,2,3] gives "1,2,3" with no trailing comma; a null or empty list gives an empty string.
	 */
	private String getCSVFromList(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				sb.append(list.get(i).toString());
				if (i != list.size()-1) {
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
	
	/**
	 * "accesstoken" with 2 gives "accesstoken2"; a null id yields the bare prefix.
	 */
	private String appendUserSeqId(String prefix, Integer userSeqId) {
		return new StringBuilder(String.valueOf(prefix)).append(userSeqId!=null?userSeqId.toString():"").toString();
	}

}
