package dorrarix.photos.picasa;

import android.content.Context;

import dorrarix.photos.model.User;
import dorrarix.photos.picasa.model.PicasaUser;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pref util class for Picasa.
 * 
 */
public class PicasaPrefUtil
{
    /**
     * Name of the shared preferences file that holds every key below.
     */
    private static final String PICASA_PREFS = "picasaprefs";
    // list of user sequence ids
    private static final String PICASA_USERS_IDS = "picasausers";

    // key for details stored in shared preferences
    private static final String PICASA_USER_ACCESS_CODE = "picasaaccessCode";
    /**
     * Per-user keys get the user sequence id appended, e.g. "picasaaccessToken" with id 3 is
     * stored under "picasaaccessToken3".
     */
    private static final String PICASA_USER_ACCESS_TOKEN = "picasaaccessToken";
    private static final String PICASA_USER_REFRESH_TOKEN = "picasaRefereshToken";
    private static final String PICASA_USER_TOKEN_EXPIRE = "picasaTokenExpire";

    /**
     * Holds the PicasaUser.serialize() string for one user, suffixed with the sequence id.
     */
    private static final String PICASA_USER_INFO = "picasauserinfo";
    /**
     * User sequence ids are kept as one comma-separated string, e.g. "1,2,4".
     */
    private static final String SEPERATOR = ",";
    private static final String DEFAULT_VALUE = "";

    protected SharedPrefDataStore mPrefUtil;

    /**
     * Instantiates a new picasa pref util.
     *
     * @param ctx the ctx
     */
    public PicasaPrefUtil(Context ctx){
        mPrefUtil = new SharedPrefDataStore(ctx, PICASA_PREFS);
    }

    /**
     * Returns new user sequence id for picasa.
     *
     * @return the newUserSequenceId
     */
    public int getNewUserSequenceId(){
        // Reuses the lowest free id. Stored "1,2,4" gives 3, "1,2,3" gives 4, nothing stored gives
        // 1. This relies on the ids being ascending and starting at 1.
        int userSeqId = 0;
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if(userSeqIds != null){ // pick the first free id in the sorted list, or the next one after it
            for(int i = 1 ; i <= userSeqIds.size() ; i++){
                if((i) != userSeqIds.get(i-1)){
                    userSeqId = i;
                    break;
                }
            }
            if(userSeqId == 0)
                userSeqId = userSeqIds.size() + 1;
        }
        // No ids are stored, so the first user gets 1.
        if(userSeqId == 0){
            userSeqId+=1;
        }
        // The id is saved before it is returned, so the next call will not hand out the same id.
        addUserSequenceIdToPrefs(userSeqId);
        return userSeqId;
    }


    /**
     * Removes the user sequence id from prefs.
     *
     * @param userSequenceId the user sequence id
     */
    public void removeUserSequenceIdFromPrefs(Integer userSequenceId){
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if(userSeqIds != null){
            // The argument is an Integer, so this is List.remove(Object) and removes the value. An
            // int would remove by index instead.
            userSeqIds.remove(userSequenceId);
            // An emptied list is written as "", which getUserSequenceIdsFromPrefs reads back as
            // null.
            mPrefUtil.putString(PICASA_USERS_IDS, getCSVFromList(userSeqIds));
        }
        mPrefUtil.removeString(appendUserSeqId(PICASA_USER_ACCESS_CODE, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(PICASA_USER_ACCESS_TOKEN, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(PICASA_USER_REFRESH_TOKEN, userSequenceId));
        mPrefUtil.putLong(appendUserSeqId(PICASA_USER_TOKEN_EXPIRE, userSequenceId), 0);
        mPrefUtil.removeString(appendUserSeqId(PICASA_USER_INFO, userSequenceId));
    }

    /**
     * Removes the user from prefs.
     *
     * @param id the id
     */
    public void removeUserFromPrefs(String id){
        // Matches on the id stored in each user's info and removes only the first match. Does
        // nothing for a null id or when no user matches.
        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
        Integer userSequenceIdToRemove = null;
        if(id != null && userSequenceIds != null){
            for(Integer userSeqId : userSequenceIds){
                PicasaUser user = getUserInfo(userSeqId);
                if(id.equals(user.id)){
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
     * Store access code in prefs.
     *
     * @param userSequenceId the user sequence id
     * @param code the code
     */
    public void storeAccessCode(Integer userSequenceId,String code){
        mPrefUtil.putString(appendUserSeqId(PICASA_USER_ACCESS_CODE,userSequenceId), code);
    }

    /**
     * Store access token in prefs.
     *
     * @param userSequenceId the user sequence id
     * @param token the token
     */
    public void storeAccessToken(Integer userSequenceId,String token){
        mPrefUtil.putString(appendUserSeqId(PICASA_USER_ACCESS_TOKEN, userSequenceId), token);
    }

    /**
     * Store refresh access token in prefs.
     *
     * @param userSequenceId the user sequence id
     * @param RefereshToken the refresh token
     */
    public void storeRefreshToken(Integer userSequenceId,String RefereshToken){
        mPrefUtil.putString(appendUserSeqId(PICASA_USER_REFRESH_TOKEN, userSequenceId), RefereshToken);
    }

    /**
     * Store token expire in prefs.
     *
     * @param userSequenceId the user sequence id
     * @param tokenExpire the token expire time
     */
    public void storeTokenExpire(Integer userSequenceId,long tokenExpire){
    	mPrefUtil.putLong(appendUserSeqId(PICASA_USER_TOKEN_EXPIRE, userSequenceId), tokenExpire);
    }

    /**
     * Returns access code for user from prefs.
     *
     * @param userSequenceId the user sequence id
     * @return the accessCodeForUser
     */
    public String getAccessCodeForUser(Integer userSequenceId){
        return mPrefUtil.getString(appendUserSeqId(PICASA_USER_ACCESS_CODE, userSequenceId), DEFAULT_VALUE);
    }

    /**
     * Returns access token for user from prefs.
     *
     * @param userSequenceId the user sequence id
     * @return the accessTokenForUser
     */
    public String getAccessTokenForUser(Integer userSequenceId){
        return mPrefUtil.getString(appendUserSeqId(PICASA_USER_ACCESS_TOKEN, userSequenceId), DEFAULT_VALUE);
    }
    
    /**
     * Returns refresh access token for user from prefs.
     *
     * @param userSequenceId the user sequence id
     * @return the accessRefreshToken for user
     */
    public String getRefereshTokenForUser(Integer userSequenceId) {
		return mPrefUtil.getString(appendUserSeqId(PICASA_USER_REFRESH_TOKEN,
				userSequenceId), DEFAULT_VALUE);
	}

    /**
     * Returns token expire for user from prefs.
     *
     * @param userSequenceId the user sequence id
     * @return the getTokenExpireForUser
     */
	public long getTokenExpireForUser(Integer userSequenceId) {
		// Returns 0 when no expiry has been stored for this user.
		return mPrefUtil.getLong(appendUserSeqId(PICASA_USER_TOKEN_EXPIRE, userSequenceId), 0);
	}

    /**
     * Store user info in prefs.
     * 
     * @param userSequenceId the user sequence id
     * @param user the user
     */
    public void storeUserInfo(Integer userSequenceId,PicasaUser user){
        mPrefUtil.putString(appendUserSeqId(PICASA_USER_INFO, userSequenceId), user.serialize());
    }

    /**
     * Returns user info from prefs.
     * 
     * @param userSequenceId the user sequence id
     * @return the userInfo
     */
    public PicasaUser getUserInfo(Integer userSequenceId){
        return PicasaUser.getInstance(mPrefUtil.getString(appendUserSeqId(PICASA_USER_INFO,userSequenceId), DEFAULT_VALUE));
    }

    /**
     * Never returns null. With no stored ids the list is empty; otherwise users come in ascending
     * sequence-id order.
     */
    public List<User> getAllUsers(){
        List<User> userList = new ArrayList<User>();
        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
        if(userSequenceIds != null){
            for(Integer userSeqId : userSequenceIds){
                userList.add(new User(getUserInfo(userSeqId)));
            }
            return userList;
        }
        return userList;
    }

    /**
     * Returns user sequence ids from the prefs.
     *
     * @return the pref user sequence ids
     */
    public List<Integer> getUserSequenceIdsFromPrefs(){
        // Returns null rather than an empty list when nothing is stored, so callers must
        // null-check. Otherwise the list is sorted ascending.
        List<Integer> userSequenceIds = null;
        String usersCSV = mPrefUtil.getString(PICASA_USERS_IDS, DEFAULT_VALUE);
        if(usersCSV.length() > 0){
            userSequenceIds = convertToIntegerList(usersCSV.split(SEPERATOR));
            Collections.sort(userSequenceIds);
        }
        return userSequenceIds;
    }

    /**
     * Adds the user sequence id to prefs.
     *
     * @param userSequenceId the user sequence id
     */
    private void addUserSequenceIdToPrefs(Integer userSequenceId) {
        // Sorting before writing keeps the stored string ascending, as getNewUserSequenceId
        // expects.
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if(userSeqIds == null)
            mPrefUtil.putString(PICASA_USERS_IDS, userSequenceId.toString());
        else{
            userSeqIds.add(userSequenceId);
            Collections.sort(userSeqIds);
            mPrefUtil.putString(PICASA_USERS_IDS, getCSVFromList(userSeqIds));
        }
    }

    /**
     * [1,3,4] gives "1,3,4". A null or empty list gives "".
     */
    private String getCSVFromList(List<Integer> list){
        StringBuilder sb = new StringBuilder();
        if(list!=null && list.size() > 0){
            for(int i = 0 ; i < list.size() ; i++){
                sb.append(list.get(i).toString());
                if(i != list.size()-1)
                    sb.append(SEPERATOR);
            }
        }
        return sb.toString();
    }

    /**
     * Integer.valueOf throws NumberFormatException on any entry that is not a plain integer.
     */
    private List<Integer> convertToIntegerList(String[] strArray){
        List<Integer> returnList = new ArrayList<Integer>();
        for(String value : strArray){
            returnList.add(Integer.valueOf(value));
        }
        return returnList;
    }

    /**
     * ("picasauserinfo", 2) gives "picasauserinfo2". A null id leaves the prefix alone as the key.
     */
    private String appendUserSeqId(String prefix, Integer userSeqId){
        return new StringBuilder(String.valueOf(prefix)).append(userSeqId != null ? userSeqId.toString() : "").toString();
    }

}
