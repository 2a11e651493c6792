package dorrarix.photos.fivehundredpx;

import android.content.Context;

import dorrarix.photos.fivehundredpx.model.FiveHundredPxUser;
import dorrarix.photos.model.User;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 500px preference helper class
 */
public class FiveHundredPrefUtil {

    /**
     * All 500px data lives in this one preference file, and the per-user keys get the sequence id
     * appended.
     */
    private static final String FIVEHUNDRED_PREFS = "fiveHundredprefs";
    private static final String FIVEHUNDRED_USERS_IDS = "fiveHundredusers";
    private static final String FIVEHUNDRED_USER_INFO = "fiveHundreduserinfo";
    private static final String FIVEHUNDRED_USER_ACCESS_TOKEN = "fiveHundredaccesstoken";
    private static final String FIVEHUNDRED_USER_TOKEN_SECRET = "fiveHundredtokensecret";
    private static final String DEFAULT_VALUE = "";
    private static final String SEPERATOR = ",";
    protected SharedPrefDataStore mPrefUtil;


    /**
     * Constructor which invoked data store construction
     */
    public FiveHundredPrefUtil(Context ctx) {
        mPrefUtil = new SharedPrefDataStore(ctx, FIVEHUNDRED_PREFS);
    }


    /**
     * finds the first unused id or if none it finds the next
     */
    public int getNewUserSequenceId() {
        // Relies on the ids coming back sorted ascending; for example 1,2,4 gives 3, 1,2,3 gives
        // 4, and no stored ids gives 1.
        int userSeqId = 0;
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if (userSeqIds != null) {
            for (int i = 1; i <= userSeqIds.size(); i++) {
                if (i != userSeqIds.get(i - 1)) {
                    userSeqId = i;
                    break;
                }
            }
            if (userSeqId == 0) {
                userSeqId = userSeqIds.size() + 1;
            }
        }
        if (userSeqId == 0) {
            userSeqId++;
        }

        // Reserves the new id in prefs right away, so a second call returns a different id.
        addUserSequenceIdToPrefs(userSeqId);
        return userSeqId;
    }


    /**
     * removes all user data associated with the sequenceid from prefs
     */
    public void removeUserSequenceIdFromPrefs(Integer userSequenceId) {
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if (userSeqIds != null) {
            // The Integer argument makes this remove(Object), which removes the value itself, not
            // the element at that index.
            userSeqIds.remove(userSequenceId);
            // When the list empties, this stores "", which getUserSequenceIdsFromPrefs reads back
            // as null.
            mPrefUtil.putString(FIVEHUNDRED_USERS_IDS, getCSVFromList(userSeqIds));
        }

        // cleanup entry points
        mPrefUtil.removeString(appendUserSeqId(FIVEHUNDRED_USER_ACCESS_TOKEN, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(FIVEHUNDRED_USER_TOKEN_SECRET, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(FIVEHUNDRED_USER_INFO, userSequenceId));
    }


    /**
     * figures out and removes the user sequence id associated with a 500px user id
     */
    public void removeUserFromPrefs(long id) {
        Integer userSequenceIdToRemove = null;
        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();

        // Ids of 0 or below never match; the loop stops at the first stored user with that id.
        if ((id > 0) && (userSequenceIds != null)) {
            for (Integer userSeqId : userSequenceIds) {
                FiveHundredPxUser user = getUserInfo(userSeqId);
                if (id == user.id) {
                    userSequenceIdToRemove = userSeqId;
                    break;
                }
            }
        }

        if (userSequenceIdToRemove != null) {
            removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
        }
    }


    /**
     * stores the access token information for the user specific to the user sequence id.
     */
    public void storeAccessTokenInformation(Integer userSequenceId, String oathToken, String secret) {
        mPrefUtil.putString(appendUserSeqId(FIVEHUNDRED_USER_ACCESS_TOKEN, userSequenceId),
                oathToken);
        mPrefUtil.putString(appendUserSeqId(FIVEHUNDRED_USER_TOKEN_SECRET, userSequenceId), secret);
    }


    /**
     * gets the auth token for a given sequence id
     */
    public String getAccessTokenForUser(Integer userSequenceId) {
        // Returns "" when no token is stored for the sequence id.
        return mPrefUtil
                .getString(appendUserSeqId(FIVEHUNDRED_USER_ACCESS_TOKEN, userSequenceId), DEFAULT_VALUE);
    }

    /**
     * gets the token secret for a given sequence id
     */
    public String getTokenSecretForUser(Integer userSequenceId) {
        return mPrefUtil.getString(appendUserSeqId(FIVEHUNDRED_USER_TOKEN_SECRET, userSequenceId),
                DEFAULT_VALUE);
    }


    /**
     * stores user info for a user
     */
    public void storeUserInfo(Integer userSequenceId, FiveHundredPxUser user) {
        mPrefUtil.putString(appendUserSeqId(FIVEHUNDRED_USER_INFO, userSequenceId),
                user.serialize());
    }


    /**
     * gets the user info for a user
     */
    public FiveHundredPxUser getUserInfo(Integer userSequenceId) {
        return FiveHundredPxUser.getInstance(mPrefUtil.getString(
                appendUserSeqId(FIVEHUNDRED_USER_INFO, userSequenceId), DEFAULT_VALUE));
    }


    /**
     * retrieves all registered users
     */
    public List<User> getAllUsers() {
        // Never returns null; with no registered users the list is empty.
        List<User> userList = new ArrayList<User>();

        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
        if (userSequenceIds != null) {
            // get the user info for each user
            for (Integer userSeqId : userSequenceIds) {
                userList.add(new User(getUserInfo(userSeqId)));
            }
            return userList;
        } else {
            return userList;
        }
    }


    /**
     * gets all the user sequence id csv from shared preference
     */
    public List<Integer> getUserSequenceIdsFromPrefs() {
        // Returns null, not an empty list, when nothing is stored, so callers must check for null.
        List<Integer> userSequenceIds = null;

        String usersCSV = mPrefUtil.getString(FIVEHUNDRED_USERS_IDS, DEFAULT_VALUE);
        if (usersCSV.length() > 0) {
            userSequenceIds = convertToIntegerList(usersCSV.split(SEPERATOR));
            // Sorting is needed for the gap search in getNewUserSequenceId.
            Collections.sort(userSequenceIds);

        }
        return userSequenceIds;
    }



    /**
     * adds the user sequence id to the shared preferences.
     */
    private void addUserSequenceIdToPrefs(Integer userSequenceId) {
        // Re-reads the stored list and writes it back sorted, so the stored CSV stays in ascending
        // order.
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if (userSeqIds == null) {
            mPrefUtil.putString(FIVEHUNDRED_USERS_IDS, userSequenceId.toString());

        } else {
            userSeqIds.add(userSequenceId);
            Collections.sort(userSeqIds);
            // put it in shared pref
            mPrefUtil.putString(FIVEHUNDRED_USERS_IDS, getCSVFromList(userSeqIds));
        }
    }


    /**
     * For example, 1 and 3 give "1,3"; a null or empty list gives "".
     */
    private String getCSVFromList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();

        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).toString());
                if (i != (list.size() - 1)) {
                    sb.append(SEPERATOR);
                }
            }
        }
        return sb.toString();
    }


    /**
     * helper method to convert a string Array to a list of integers
     */
    private List<Integer> convertToIntegerList(String[] strArray) {
        List<Integer> returnList = new ArrayList<Integer>();
        for (String str : strArray) {
            // Integer.valueOf throws NumberFormatException on any non-numeric entry, including an
            // empty one.
            returnList.add(Integer.valueOf(str));
        }

        return returnList;
    }


    /**
     * appends the user sequence id to the given preference key string.
     */
    private String appendUserSeqId(String str, Integer userSeqId) {
        // For example, the access token key with id 2 becomes "fiveHundredaccesstoken2"; a null id
        // leaves the key unchanged.
        return new StringBuilder(String.valueOf(str)).append(userSeqId != null ? userSeqId.toString() : "")
                .toString();
    }
}
