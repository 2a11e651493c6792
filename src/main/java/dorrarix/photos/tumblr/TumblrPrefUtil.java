/*
 * Keeps Tumblr account tokens and profile data in one shared-preferences store, keyed per account
 * by a small integer sequence id. The list of ids is saved as one comma-separated string.
 * getNewUserSequenceId picks the lowest free id and records it; callers then store the token pair
 * and user info under keys made by appending that id to a fixed prefix. Removal deletes the id
 * from the list and then clears the three per-id keys, while lookup by name scans the list and
 * decodes each stored user.
 */
package dorrarix.photos.tumblr;

import android.content.Context;

import dorrarix.photos.model.User;
import dorrarix.photos.tumblr.model.TumblrUser;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

//this class provides utility methods to store values in shared prefernces . Each value has a user sequence id so that it can be deleted at a later time
public class TumblrPrefUtil {
    /**
     * Name of the preference file; every key below lives in it.
     */
    private final static String TUMBLR_PREFS = "tumblrrprefs";
    protected SharedPrefDataStore mPrefUtil;
    /**
     * Key of the comma-separated id list, which is always written back in ascending order.
     */
    private final static String TUMBLR_USERS_IDS = "tumblrrusers";
    /**
     * Prefix of a per-account key; appendUserSeqId adds the id, so account 3's token sits under
     * this prefix followed by 3.
     */
    private final static String TUMBLR_USER_ACCESS_TOKEN = "tumblraccesstoken";
    private final static String TUMBLR_USER_TOKEN_SECRET = "tumblrtokensecret";
    private final static String TUMBLR_USER_INFO = "tumblruserinfo";
    private final static String SEPERATOR = ",";
    /**
     * Returned when a key is absent; an empty id-list string is treated as having no accounts.
     */
    private final static String DEFAULT_VALUE = "";


    public TumblrPrefUtil(Context ctx) {
        mPrefUtil = new SharedPrefDataStore(ctx, TUMBLR_PREFS);
    }

    //assign new user sequence id
    public int getNewUserSequenceId() {
        // 0 means no id has been chosen yet, since valid ids start at 1.
        int userSeqId = 0;
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();

        if (userSeqIds != null) {

            // Walks the sorted list for the first position whose value differs from its 1-based
            // index: ids 1,2,4 give 3 at i=3, while ids 1,2,3 have no gap and fall through to
            // size+1, which is 4.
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

        // No stored list at all, so the first account gets id 1.
        if (userSeqId == 0) {
            userSeqId += 1;
        }

        // The id is saved at once, so calling this reserves it even if nothing is later stored
        // under it.
        addUserSequenceIdToPrefs(userSeqId);
        return userSeqId;

    }

    public void removeUserSequenceIdFromPrefs(Integer userSequenceId) {
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        if (userSeqIds != null) {
            // The argument is an Integer, so this removes by value rather than by index. An
            // emptied list is written back as an empty string, which later reads as null.
            userSeqIds.remove(userSequenceId);
            mPrefUtil.putString(TUMBLR_USERS_IDS, getCSVFromList(userSeqIds));
        }

        // The per-account keys are cleared whether or not the id was found in the list.
        mPrefUtil.removeString(appendUserSeqId(TUMBLR_USER_ACCESS_TOKEN, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(TUMBLR_USER_TOKEN_SECRET, userSequenceId));
        mPrefUtil.removeString(appendUserSeqId(TUMBLR_USER_INFO, userSequenceId));
    }

    public void removeUserFromPrefs(String userName) {
        Integer userSequenceIdToRemove = null;

        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();

        if (userName != null && userSequenceIds != null) {
            // Stops at the first account whose stored name equals userName; nothing is removed
            // when no account matches or userName is null.
            for (Integer userSeqId : userSequenceIds) {
                TumblrUser user = getUserInfo(userSeqId);

                if (userName.equals(user.name)) {
                    userSequenceIdToRemove = userSeqId;
                    break;
                }
            }
        }

        if (userSequenceIdToRemove != null) {
            removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
        }

    }


    public void storeAccessTokenInformation(Integer userSequenceId, String oathToken, String secret) {
        mPrefUtil.putString(appendUserSeqId(TUMBLR_USER_ACCESS_TOKEN, userSequenceId), oathToken);
        mPrefUtil.putString(appendUserSeqId(TUMBLR_USER_TOKEN_SECRET, userSequenceId), secret);
    }

    public String getAccessTokenForUser(Integer userSequenceId) {
        // Returns an empty string when no token was stored for this id.
        return mPrefUtil.getString(appendUserSeqId(TUMBLR_USER_ACCESS_TOKEN, userSequenceId), DEFAULT_VALUE);
    }


    public String getTokenSecretForUser(Integer userSequenceId) {
        return mPrefUtil.getString(appendUserSeqId(TUMBLR_USER_TOKEN_SECRET, userSequenceId), DEFAULT_VALUE);
    }


    public void storeUserInfo(Integer userSequenceId, TumblrUser user) {
        // Stored as the single pipe-separated string that TumblrUser.serialize produces.
        mPrefUtil.putString(appendUserSeqId(TUMBLR_USER_INFO, userSequenceId), user.serialize());
    }

    public TumblrUser getUserInfo(Integer userSequenceId) {
        return TumblrUser.getInstance(mPrefUtil.
                getString(appendUserSeqId(TUMBLR_USER_INFO, userSequenceId), DEFAULT_VALUE));
    }

    /**
     * Users come back in ascending id order; the result is an empty list rather than null when no
     * accounts exist.
     */
    public List<User> getAllUsers() {
        List<User> userList = new ArrayList<User>();
        List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
        if (userSequenceIds != null) {
            for (Integer userSeqId : userSequenceIds) {
                userList.add(new User(getUserInfo(userSeqId)));
            }
            return userList;
        }
        return userList;
    }

    //user sequence ids is a list of numbers separated by a comma e.g. 1,2,3
    public List<Integer> getUserSequenceIdsFromPrefs() {
        // Returns null, not an empty list, when nothing is stored, so callers check for null.
        List<Integer> userSequenceIds = null;
        String tumblrUsersCSV = mPrefUtil.getString(TUMBLR_USERS_IDS, DEFAULT_VALUE);
        if (tumblrUsersCSV.length() > 0) {
            // Any entry that is not an integer makes Integer.valueOf throw NumberFormatException.
            userSequenceIds = convertToIntegerList(tumblrUsersCSV.split(SEPERATOR));
            // getNewUserSequenceId's gap search depends on this ascending order.
            Collections.sort(userSequenceIds);
        }
        return userSequenceIds;

    }

    private void addUserSequenceIdToPrefs(Integer userSequenceId) {
        List<Integer> userSeqIds = getUserSequenceIdsFromPrefs();
        // The first id ever stored is written alone, with no separator.
        if (userSeqIds == null) {
            mPrefUtil.putString(TUMBLR_USERS_IDS, userSequenceId.toString());
        } else {
            userSeqIds.add(userSequenceId);
            Collections.sort(userSeqIds);
            mPrefUtil.putString(TUMBLR_USERS_IDS, getCSVFromList(userSeqIds));
        }

    }

    /**
     * [1,3] becomes "1,3"; a null or empty list gives "".
     */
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

    private List<Integer> convertToIntegerList(String[] values) {
        List<Integer> returnList = new ArrayList<Integer>();
        for (String value : values) {
            returnList.add(Integer.valueOf(value));
        }
        return returnList;
    }

    private String appendUserSeqId(String prefix, Integer userSeqId) {
        // A null id yields the bare prefix.
        return new StringBuilder(String.valueOf(prefix)).append(userSeqId != null ? userSeqId.toString() : "").toString();
    }


}
