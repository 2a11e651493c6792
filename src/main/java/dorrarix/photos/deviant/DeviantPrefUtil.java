/*
 * Persists accounts in the "deviantprefs" shared-preferences store and identifies each one by a
 * small positive sequence id. The set of ids is one sorted comma-separated string under a single
 * key. Each user's access token and serialized DeviantUser sit under keys formed by appending the
 * id to a base name. A caller first takes an id from getNewUserSequenceId, which records it in the
 * list, then stores the token and user info under that id. Removal takes the id out of the list
 * and deletes both per-user keys, and every call rereads the stored list rather than caching it.
 */
package dorrarix.photos.deviant;

import android.content.Context;

import dorrarix.photos.deviant.model.DeviantUser;
import dorrarix.photos.model.User;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviantPrefUtil {
	
	private static final String DEFAULT_VALUE = "";
	private static final String SEPERATOR = ",";
	
	// shared preferences file name
	private static final String DEVIANT_PREFS = "deviantprefs";
	
	// keys for user information; per-user keys get the user sequence id appended
	private static final String DEVIANT_USERS_IDS = "deviantusers";
	private static final String DEVIANT_USER_ACCESS_TOKEN = "deviantaccesstoken";
	private static final String DEVIANT_USER_INFO = "deviantuserinfo";

	// util class used to access the prefable object
	protected SharedPrefDataStore mPrefUtil;

	public DeviantPrefUtil(Context ctx) {
		mPrefUtil = new SharedPrefDataStore(ctx,DEVIANT_PREFS);
	}	
	
	/**
	 * Returns the smallest positive id not yet in use and records it before returning, so two
	 * calls in a row never hand out the same id; freed ids are reused, so a new user can get the
	 * number of one that was removed.
	 */
	public int getNewUserSequenceId(){
		int userSeqId = 0;
		
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds != null){
			for(int i=1; i <= userSeqIds.size(); i++){
				// Relies on the list being sorted: with ids [1,2,4], position i=3 holds 4, so 3 is
				// chosen; with [1,2,3] no gap is found and size+1 gives 4.
				if(i != userSeqIds.get(i-1)){
					userSeqId = i;
					break;
				}
			}
			if(userSeqId == 0){
				userSeqId = userSeqIds.size() + 1;
			}
		}
		
		// A null list means no ids are stored yet, so the first id handed out is 1.
		if(userSeqId == 0 ){
			userSeqId++;
		}
		
		addUserSequenceIdToPrefs(userSeqId);
		
		return userSeqId;
	}
	
	public void removeUserSequenceIdFromPrefs(Integer userSequenceId){
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds != null){
			// The Integer argument selects List.remove(Object), deleting the matching value rather
			// than the element at that index; an id not in the list leaves it unchanged.
			userSeqIds.remove(userSequenceId);
			// Removing the last id writes an empty string, which getUserSequenceIdsFromPrefs later
			// reads back as null.
			mPrefUtil.putString(DEVIANT_USERS_IDS,getCSVFromList(userSeqIds));
		}
		
		// The per-user keys are deleted even when the id was not listed.
		mPrefUtil.removeString(appendUserSeqId(DEVIANT_USER_ACCESS_TOKEN,userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(DEVIANT_USER_INFO,userSequenceId));
	}
	
	public void removeUserFromPrefs(String username){
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		Integer userSequenceIdToRemove = null;
		// Null or empty names are ignored, and only the first stored user whose name matches is
		// removed.
		if(username != null && username.length() > 0 && userSequenceIds != null){
			for(Integer userSeqId : userSequenceIds){
				// A missing info entry reads as "" and DeviantUser.getInstance turns that into a
				// user with empty fields rather than null, so reading user.username below does not
				// fail.
				DeviantUser user = getUserInfo(userSeqId);
				if(username.equals(user.username)){
					userSequenceIdToRemove = userSeqId;
					break;
				}
			}
		}
		if(userSequenceIdToRemove != null){
			removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
		}
	}
	
	public void storeAccessTokenInformation(Integer userSequenceId,String oathToken){
		mPrefUtil.putString(appendUserSeqId(DEVIANT_USER_ACCESS_TOKEN,userSequenceId), oathToken);
	}
	
	public String getAccessTokenForUser(Integer userSequenceId){
		return mPrefUtil.getString(appendUserSeqId(DEVIANT_USER_ACCESS_TOKEN,userSequenceId),DEFAULT_VALUE);
	}

	public void storeUserInfo(Integer userSequenceId, DeviantUser user){
		mPrefUtil.putString(appendUserSeqId(DEVIANT_USER_INFO,userSequenceId), user.serialize());
	}
	
	public DeviantUser getUserInfo(Integer userSequenceId){
		return DeviantUser.getInstance(mPrefUtil.getString(appendUserSeqId(DEVIANT_USER_INFO,userSequenceId),DEFAULT_VALUE));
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
		String usersCSV = mPrefUtil.getString(DEVIANT_USERS_IDS, DEFAULT_VALUE);
		// Returns null rather than an empty list when nothing is stored, so callers must check for
		// null; the parsed ids are sorted again before returning.
		if(usersCSV.length() > 0){
			userSequenceIds = convertToIntegerList(usersCSV.split(SEPERATOR));
			Collections.sort(userSequenceIds);
		}

		return userSequenceIds;
	}
	
	private void addUserSequenceIdToPrefs(Integer userSequenceId){
		List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
		if(userSeqIds == null){
			// A single id is written on its own, with no separator.
			mPrefUtil.putString(DEVIANT_USERS_IDS, userSequenceId.toString());
		} else {
			userSeqIds.add(userSequenceId);
			Collections.sort(userSeqIds);
			mPrefUtil.putString(DEVIANT_USERS_IDS,getCSVFromList(userSeqIds));
		}
	}
	
	private String getCSVFromList(List<Integer> list){
		StringBuilder sb = new StringBuilder();
		if(list != null && list.size() > 0){
			for(int i=0;i < list.size(); i++){
				sb.append(list.get(i).toString());
				// The separator goes only between items, so [1,3] becomes "1,3" with no trailing
				// comma.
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
			// Any non-numeric entry makes Integer.valueOf throw NumberFormatException.
			returnList.add(Integer.valueOf(value));
		}
		return returnList;
	}
	
    private String appendUserSeqId(String key,Integer userSeqId){
    	// For id 3 the token key becomes "deviantaccesstoken3"; a null id yields the bare base
    	// key.
    	return key + (userSeqId!=null?userSeqId.toString():"");
    }
}
