package dorrarix.photos.twitter;

import android.content.Context;

import dorrarix.photos.model.User;
import dorrarix.photos.twitter.model.TwitterUser;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-account values are stored under the key prefix followed by the sequence id, e.g.
 * "twitteruserinfo2". The id list is a sorted CSV such as "1,2,4".
 */
public class TwitterPrefUtil {

	private static final String TWITTER_PREFS = "twitterprefs";
	private static final String TWITTER_USERS_IDS = "twitterusers";
	private static final String TWITTER_USER_ACCESS_TOKEN = "consumerkey";
	private static final String TWITTER_USER_TOKEN_SECRET = "consumersecret";
	private static final String TWITTER_USER_INFO = "twitteruserinfo";

	private static final String DEFAULT_VALUE = "";
	private static final String SEPERATOR = ",";
	protected SharedPrefDataStore mPrefUtil;

	public TwitterPrefUtil(Context ctx) {
		mPrefUtil = new SharedPrefDataStore(ctx, TWITTER_PREFS);
	}

	/**
	 * Picks the smallest positive id not yet in use and records it at once. For [1,2,4] this gives
	 * 3, for [1,2,3] it gives 4, and with no accounts it gives 1. This relies on the list being
	 * sorted and free of duplicates.
	 */
	public int getNewUserSequenceId() {
		int userSeqId = 0;
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			for (int i = 1; i <= userSequenceIds.size(); i++) {
				if (i != userSequenceIds.get(i - 1)) {
					userSeqId = i;
					break;
				}
			}
			if (userSeqId == 0) {
				userSeqId = userSequenceIds.size() + 1;
			}
		}
		if (userSeqId == 0) {
			userSeqId++;
		}
		addUserSequenceIdToPrefs(userSeqId);
		return userSeqId;
	}

	/**
	 * Removes the user from the prefs and remove all the information
	 * 
	 * @param userSequenceId
	 *            sequence id of the user
	 */
	public void removeUserSequenceIdFromPrefs(Integer userSequenceId) {
		// When the last id is removed the list is written as "", which later reads back as null. A
		// null id leaves the list unchanged but clears the bare-prefix keys.
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			userSequenceIds.remove(userSequenceId);
			mPrefUtil.putString(TWITTER_USERS_IDS, getCSVFromList(userSequenceIds));
		}
		mPrefUtil.removeString(appendUserSeqId(TWITTER_USER_ACCESS_TOKEN, userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(TWITTER_USER_TOKEN_SECRET, userSequenceId));
		mPrefUtil.removeString(appendUserSeqId(TWITTER_USER_INFO, userSequenceId));
	}

	/**
	 * Removes the user from the prefs based on user id
	 * 
	 * @param userId
	 *            id of the Twitter user
	 */
	public void removeUserFromPrefs(String userId) {
		Integer userSequenceIdToRemove = null;
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userId != null && userSequenceIds != null) {
			for (Integer userSequenceId : userSequenceIds) {
				TwitterUser user = getUserInfo(userSequenceId);
				// Matches on the decimal form of user.id; only the first matching account is
				// removed.
				if (userId.equals(String.valueOf(user.id))) {
					userSequenceIdToRemove = userSequenceId;
					break;
				}
			}
		}
		if (userSequenceIdToRemove != null) {
			removeUserSequenceIdFromPrefs(userSequenceIdToRemove);
		}
	}

	/**
	 * Stores the OAuth Token information in the Prefs
	 * 
	 * @param userSequenceId
	 *            the sequence id of the user
	 * @param oathToken
	 *            the access token for the user
	 * @param secret
	 *            the secret token of the user
	 */
	public void storeAccessTokenInformation(Integer userSequenceId, String oathToken, String secret) {
		// The "consumerkey" and "consumersecret" prefixes hold the user's access token and token
		// secret, not the app's consumer credentials.
		mPrefUtil.putString(appendUserSeqId(TWITTER_USER_ACCESS_TOKEN, userSequenceId), oathToken);
		mPrefUtil.putString(appendUserSeqId(TWITTER_USER_TOKEN_SECRET, userSequenceId), secret);
	}

	/**
	 * Gets the OAuth access token from the prefs
	 * 
	 * @param userSequenceId
	 *            the sequence id of the user
	 * @return OAuth access token string
	 */
	public String getAccessTokenForUser(Integer userSequenceId) {
		return mPrefUtil.getString(appendUserSeqId(TWITTER_USER_ACCESS_TOKEN, userSequenceId), DEFAULT_VALUE);
	}

	/**
	 * Gets the token secret from the prefs
	 * 
	 * @param userSequenceId
	 *            the sequence id of the user
	 * @return token secret string
	 */
	public String getTokenSecretForUser(Integer userSequenceId) {
		return mPrefUtil.getString(appendUserSeqId(TWITTER_USER_TOKEN_SECRET, userSequenceId), DEFAULT_VALUE);
	}

	public void storeUserInfo(Integer sequenceId, TwitterUser user) {
		mPrefUtil.putString(appendUserSeqId(TWITTER_USER_INFO, sequenceId), user.serialize());
	}

	public TwitterUser getUserInfo(Integer sequenceId) {
		return TwitterUser.getInstance(mPrefUtil.getString(appendUserSeqId(TWITTER_USER_INFO, sequenceId), DEFAULT_VALUE));
	}

	public List<User> getAllUsers() {
		List<User> retVal = new ArrayList<User>();
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds != null) {
			for (Integer userSequenceId : userSequenceIds) {
				retVal.add(new User(getUserInfo(userSequenceId)));
			}
		}
		return retVal;
	}

	/**
	 * Gets all the user sequence ids from the prefs that is a CSV and make it a
	 * list
	 * 
	 * @return List of integer UserSequenceIds
	 */
	public List<Integer> getUserSequenceIdsFromPrefs() {
		// Returns null, never an empty list, when nothing is stored. A non-numeric entry throws
		// NumberFormatException.
		List<Integer> userSequenceIds = null;
		String twitterUsersCSV = mPrefUtil.getString(TWITTER_USERS_IDS, DEFAULT_VALUE);
		if (twitterUsersCSV.length() > 0) {
			String[] twitterusersIds = twitterUsersCSV.split(SEPERATOR);
			userSequenceIds = convertToIntegerList(twitterusersIds);
			Collections.sort(userSequenceIds);
		}
		return userSequenceIds;
	}

	/**
	 * Adds a new user squence id to existing sequence id list of uesrs in Prefs
	 * 
	 * @param userSequenceId
	 *            sequence id of the user
	 */
	private void addUserSequenceIdToPrefs(Integer userSequenceId) {
		List<Integer> userSequenceIds = getUserSequenceIdsFromPrefs();
		if (userSequenceIds == null) {
			mPrefUtil.putString(TWITTER_USERS_IDS, userSequenceId.toString());
		} else {
			userSequenceIds.add(userSequenceId);
			// Re-sorting keeps the CSV ascending, which getNewUserSequenceId depends on.
			Collections.sort(userSequenceIds);
			mPrefUtil.putString(TWITTER_USERS_IDS, getCSVFromList(userSequenceIds));
		}
	}

	/**
	 * A null or empty list gives "", which getUserSequenceIdsFromPrefs treats as no accounts.
	 */
	private String getCSVFromList(List<Integer> list) {
		StringBuilder retVal = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				retVal.append(list.get(i).toString());
				if (i != list.size() - 1) {
					retVal.append(SEPERATOR);
				}
			}
		}
		return retVal.toString();
	}

	/**
	 * Converts and array of strings that are int values to integer values
	 * 
	 * @param idStrings
	 *            array of Strings
	 * @return List of Integers
	 */
	private List<Integer> convertToIntegerList(String[] idStrings) {
		List<Integer> returnList = new ArrayList<Integer>();
		for (String idString : idStrings) {
			returnList.add(Integer.valueOf(idString));
		}
		return returnList;
	}

	private String appendUserSeqId(String prefKey, Integer userSeqId) {
		// A null id yields the bare prefix, e.g. "consumerkey".
		return prefKey + (userSeqId != null ? userSeqId.toString() : "");
	}

}
