/*
 * Persists accounts in the "facebookprefs" shared-preferences store under small positive sequence
 * ids. For each id it holds an access token, the token's expiry in milliseconds, and a serialized
 * FacebookUser. The ids themselves are kept as one sorted comma-separated string under a single
 * key, and every per-user key is a base name with the id appended. An id must come from
 * getNewUserSequenceId, which registers it, before token and user data are written under it.
 * Deleting a user removes its id from the list along with its three per-user keys, and each method
 * rereads the stored list instead of caching it.
 */
package dorrarix.photos.facebook;

import android.content.Context;

import dorrarix.photos.facebook.model.FacebookUser;
import dorrarix.photos.model.User;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookPrefUtil {
	
	private static final String DEFAULT_VALUE = "";
	private static final String SEPERATOR = ",";
	
	// shared preferences file name
	private static final String FACEBOOK_PREFS = "facebookprefs";
	
	// keys for user information; per-user keys get the user sequence id appended
	private static final String FACEBOOK_USERS_IDS = "facebookusers";
	private static final String FACEBOOK_USER_ACCESS_TOKEN = "accesstoken";
	private static final String FACEBOOK_USER_TOKEN_EXPIRY = "tokenexpiry";
	private static final String FACEBOOK_USER_INFO = "facebookuserinfo";
	// util class used to access the prefable object
	protected SharedPrefDataStore mPrefUtil;

	public FacebookPrefUtil(Context ctx) {
		mPrefUtil = new SharedPrefDataStore(ctx,FACEBOOK_PREFS);
	}	
	
	/**
	 * Picks the lowest positive number missing from the stored ids, registers it immediately, and
	 * returns it, so ids freed by earlier removals are handed out again.
	 */
	public int getNewUserSequenceId(){
		int userSeqId = 0;
		
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds != null){
			for(int i=1; i <= userSeqIds.size(); i++){
				// Example: stored ids [2,3] fail at i=1, giving 1; stored [1,2] have no gap, so
				// size+1 = 2+1 = 3.
				if(i != userSeqIds.get(i-1)){
					userSeqId = i;
					break;
				}
			}
			if(userSeqId == 0){
				userSeqId = userSeqIds.size() + 1;
			}
		}
		
		// With no stored ids at all the value is still 0, and it becomes 1 here.
		if(userSeqId == 0 ){
			userSeqId++;
		}
		
		addUserSequenceIdToPrefs(userSeqId);
		
		return userSeqId;
	}
	
	public void removeUserSequenceIdFromPrefs(Integer userSequenceId){
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds != null){
			// Passing an Integer calls remove(Object), so the id value is removed, not the element
			// at that position.
			userSeqIds.remove(userSequenceId);
			// An emptied list is stored as "", which reads back as null.
			mPrefUtil.putString(FACEBOOK_USERS_IDS,getCSVFromList(userSeqIds));
		}
		
		// All three per-user entries are deleted whether or not the id was listed.
		mPrefUtil.removeString(appendUserSeqId(FACEBOOK_USER_ACCESS_TOKEN,userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(FACEBOOK_USER_TOKEN_EXPIRY,userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(FACEBOOK_USER_INFO,userSequenceId));
	}

	public void removeUserFromPrefs(String userId){
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		Integer userSequenceIdToRemove = null;
		// Only a null userId is rejected here, with no empty-string check; the first stored user
		// whose id field equals userId is removed, and any later duplicates stay.
		if(userId != null  && userSequenceIds != null){
			for(Integer userSeqId : userSequenceIds){
				FacebookUser user = getUserInfo(userSeqId);
				if(userId.equals(user.id)){
					userSequenceIdToRemove = userSeqId;
					break;
				}
			}
		}
		if(userSequenceIdToRemove != null){
			removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
		}
	}
	
	/**
	 * Token and expiry are written under the same id suffix, so getAccessTokenForUser and
	 * getTokenExpiryInMilliSecsForUser read them back as a pair.
	 */
	public void storeAccessTokenInformation(Integer userSequenceId,String token,Long tokenExpireInMilliSecs){
		mPrefUtil.putString(appendUserSeqId(FACEBOOK_USER_ACCESS_TOKEN,userSequenceId), token);
		mPrefUtil.putLong(appendUserSeqId(FACEBOOK_USER_TOKEN_EXPIRY,userSequenceId),tokenExpireInMilliSecs);
	}
	
	public String getAccessTokenForUser(Integer userSequenceId){
		return mPrefUtil.getString(appendUserSeqId(FACEBOOK_USER_ACCESS_TOKEN,userSequenceId),DEFAULT_VALUE);
	}

	public Long getTokenExpiryInMilliSecsForUser(Integer userSequenceId){
		// A user with no stored expiry reads as 0.
		return mPrefUtil.getLong(appendUserSeqId(FACEBOOK_USER_TOKEN_EXPIRY,userSequenceId),0L);
	}

	public void storeUserInfo(Integer userSequenceId, FacebookUser user){
		mPrefUtil.putString(appendUserSeqId(FACEBOOK_USER_INFO,userSequenceId), user.serialize());
	}
	
	public FacebookUser getUserInfo(Integer userSequenceId){
		return FacebookUser.getInstance(mPrefUtil.getString(appendUserSeqId(FACEBOOK_USER_INFO,userSequenceId),DEFAULT_VALUE));
	}
	
	public List<User> getAllUsers(){
		List<User> userList = new ArrayList<User>();
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if(userSequenceIds != null){
			User userObj = null;
			for(Integer userSeqId : userSequenceIds){
				userObj = new User(getUserInfo(userSeqId));
				userList.add(userObj);
			}
		}
		return userList;
	}
	
	public List<Integer> getUserSequenceIdsFromPrefs(){
		List<Integer> userSequenceIds = null;
		String facebookUsersCSV = mPrefUtil.getString(FACEBOOK_USERS_IDS, DEFAULT_VALUE);
		// An empty stored string means no users and yields null instead of an empty list; the
		// parsed ids are sorted so the gap search in getNewUserSequenceId can walk them in order.
		if(facebookUsersCSV.length() > 0){
			userSequenceIds = convertToIntegerList(facebookUsersCSV.split(SEPERATOR));
			Collections.sort(userSequenceIds);
		}

		return userSequenceIds;
	}
	
	private void addUserSequenceIdToPrefs(Integer userSequenceId){
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds == null){
			mPrefUtil.putString(FACEBOOK_USERS_IDS, userSequenceId.toString());
		} else {
			// Sorting after the append keeps the stored string ascending; for example, adding 2 to
			// [1,3] stores "1,2,3".
			userSeqIds.add(userSequenceId);
			Collections.sort(userSeqIds);
			mPrefUtil.putString(FACEBOOK_USERS_IDS,getCSVFromList(userSeqIds));
		}
	}
	
	private String getCSVFromList(List<Integer> list){
		StringBuilder sb = new StringBuilder();
		if(list != null && list.size() > 0){
			for(int i=0;i < list.size(); i++){
				sb.append(list.get(i).toString());
				if(i != list.size()-1){
					sb.append(SEPERATOR);
				}
			}
		}
		return sb.toString();
	}

	private List<Integer> convertToIntegerList(String[] values) {
		List<Integer> returnList = new ArrayList<Integer>();
		for(String value : values){
			// A non-numeric entry in the stored string makes Integer.valueOf throw
			// NumberFormatException, which propagates out of every method that reads the list.
			returnList.add(Integer.valueOf(value));
		}
		return returnList;
	}
    private String appendUserSeqId(String key,Integer userSeqId){
    	// Id 5 turns "tokenexpiry" into "tokenexpiry5"; a null id leaves the base key unchanged.
    	return key + (userSeqId!=null?userSeqId.toString():"");
    }
}
