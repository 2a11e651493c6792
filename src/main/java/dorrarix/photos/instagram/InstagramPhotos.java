/*
 * Wraps the Instagram v1 REST API for an Android app, where each instance stands for one signed-in
 * account picked by a sequence id whose access token and profile are kept by InstagramPrefUtil.
 * Most read calls first go through authorizeUser, which either succeeds at once from a stored
 * token or shows a sign-in dialog, stores the new token, fetches the profile through getAppUser
 * and only then reports success. After that each call fills one of the URL templates, fetches it
 * on a new thread with getFeed, turns the JSON into model objects with one of the process methods
 * and hands them to the caller's listener. Feed-style calls follow pagination next_url links until
 * they hold the requested count, MAX_RESULT photos or no further page. Results and most errors
 * arrive on a worker thread, so callers that touch views must move back to the main thread
 * themselves.
 */
package dorrarix.photos.instagram;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.callback.PostCommentListener;
import dorrarix.photos.instagram.callback.CommentListener;
import dorrarix.photos.instagram.callback.LikesListener;
import dorrarix.photos.instagram.callback.LocationListener;
import dorrarix.photos.instagram.callback.PhotoListener;
import dorrarix.photos.instagram.callback.TagListener;
import dorrarix.photos.instagram.callback.UserListener;
import dorrarix.photos.instagram.callback.UsersListener;
import dorrarix.photos.instagram.model.InstagramCaption;
import dorrarix.photos.instagram.model.InstagramComment;
import dorrarix.photos.instagram.model.InstagramComments;
import dorrarix.photos.instagram.model.InstagramImages;
import dorrarix.photos.instagram.model.InstagramLikes;
import dorrarix.photos.instagram.model.InstagramLocation;
import dorrarix.photos.instagram.model.InstagramPhoto;
import dorrarix.photos.instagram.model.InstagramTag;
import dorrarix.photos.instagram.model.InstagramUser;
import dorrarix.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one account's state: the app keys from setKey, the preferences helper and the
 * sequence id that selects this account's token in it. Worker threads read these fields after the
 * call that started them has returned, so changing them mid-request changes the token later
 * requests use.
 */
public class InstagramPhotos extends PhotoAPI {

    /**
     * Count used by the short overloads: it is sent as &count=60 on the first request and is also
     * the total that the paging loops gather before they stop.
     */
    public static final int DEFAULT_COUNT = 60;
    /**
     * Codes passed to listener onFailure: CODE_AUTH_ERROR when sign-in yields no result,
     * CODE_AUTH_CANCEL when the user closes the dialog, CODE_CONNECTION_ERROR when getFeed returns
     * null and CODE_EXCEPTION when a request or parse throws.
     */
    public final int CODE_AUTH_ERROR = 1;
    public final int CODE_AUTH_CANCEL = 2;
    public final int CODE_CONNECTION_ERROR = 3;
    public final int CODE_EXCEPTION = 4;
    public final int CODE_WALL_POST_ERROR = 5;

    /**
     * Which message goes with CODE_AUTH_ERROR depends on the call: getAppUser, getComments and
     * getLikeUsers pair it with MSG_AUTH_CANCEL, the other authorized reads with MSG_AUTH_ERROR.
     */
    public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
    public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
    public final String MSG_WALL_POST_ERROR = "Error in wall post";
    public final String MSG_AUTH_ERROR = "Error in authentication";

    /**
     * Upper bound on photos gathered across all pages by the paging loops, whatever count is asked
     * for; a request for 700 stops at 500.
     */
    private static final int MAX_RESULT = 500;
    protected final String TAG = "Instagram";
    /**
     * The templates below are filled with String.format, whose %s slots are taken in order; for
     * example GET_COMMENT_URL with media id 42 and token t gives
     * .../media/42/comments?access_token=t. Templates that already end in a query string have
     * optional parameters appended with an ampersand.
     */
    protected final String BASE_URL = "https://api.instagram.com/v1";
    protected final String MEDIA_URL = "https://api.instagram.com/v1/media";
    protected final String USERS_URL = "https://api.instagram.com/v1/users";
    protected final String TAGS_URL = "https://api.instagram.com/v1/tags";
    protected final String LOCATIONS_URL = "https://api.instagram.com/v1/locations";
    protected final String GET_COMMENT_URL = MEDIA_URL + "/%s/comments?access_token=%s";
    protected final String POST_COMMENT_URL = MEDIA_URL + "/%s/comments";
    protected final String MEDIA_POPULAR_URL = MEDIA_URL + "/popular?client_id=%s";
    protected final String USERS_SELF_FEED_URL = USERS_URL + "/self/feed?access_token=%s";
    protected final String USERS_SEARCH_URL = USERS_URL + "/search?q=%s&access_token=%s";
    /**
     * Has no query string, so it is the POST target for a like (the token goes in the form body)
     * and, with ?access_token= appended, the GET URL for the list of likers.
     */
    protected final String POST_LIKE_URL = MEDIA_URL + "/%s/likes";
    /**
     * Carries the token in the query string because the unlike request is an HttpDelete with no
     * form body.
     */
    protected final String POST_UNLIKE_URL = MEDIA_URL + "/%s/likes?access_token=%s";
    protected final String USERS_RECENT_FEED_URL = USERS_URL + "/%s/media/recent/?access_token=%s";
    protected final String SEARCH_MEDIA_URL = MEDIA_URL + "/search?lat=%s&lng=%s&access_token=%s";
    protected final String TAGS_MEDIA_RECENT_URL = TAGS_URL + "/%s/media/recent?access_token=%s";
    protected final String SEARCH_LOCATIONS_URL = LOCATIONS_URL + "/search?lat=%s&lng=%s&access_token=%s";
    protected final String LOCATIONS_MEDIA_RECENT_URL = LOCATIONS_URL + "/%s/media/recent?access_token=%s";
    protected final String TAGS_SEARCH_URL = TAGS_URL + "/search?q=%s&access_token=%s";
    protected final String USERS_FOLLOW_URL = USERS_URL + "/%s/follows?access_token=%s";
    protected final String USERS_FOLLOWED_BY_URL = USERS_URL + "/%s/followed-by?access_token=%s";
    protected final String USER_PROFILE_URL = USERS_URL + "/self?access_token=%s";

    /**
     * Set only through setKey; both are handed to the sign-in dialog, and the client id alone is
     * enough for getMediaPopular.
     */
    private String mRedirectUri;
    private String mClientId;
    /**
     * Shared by every instance built in getInstagramPhotosAPI, otherwise created lazily by
     * authorizeUser. postLike, postComment, postUnLike and logOut do not go through authorizeUser,
     * so they need it set already.
     */
    private InstagramPrefUtil mInstagramPrefUtil;
    /**
     * Key of this account in the preferences; null until the factory assigns one or a sign-in
     * allocates a new one, and a null id means isAuthenticated returns false.
     */
    private Integer mUserSequenceId;

    /**
     * An instance built here has no preferences helper and no sequence id, so the first
     * authorizeUser on it always shows the sign-in dialog.
     */
    public InstagramPhotos(String clientID, String redirectUri) {
        setKey(clientID, redirectUri);
    }

    /**
     * Rebuilds one instance per stored account id, all sharing one InstagramPrefUtil. Returns
     * null, not an empty list, when the helper reports no id list; an empty id list gives an empty
     * list.
     */
    public static List<InstagramPhotos> getInstagramPhotosAPI(Context ctx, String clientID, String redirectUri) {
        List<InstagramPhotos> list = null;
        InstagramPrefUtil instagramPrefUtil = new InstagramPrefUtil(ctx);
        List<Integer> userSeqIds = instagramPrefUtil.getUserSequenceIdsFromPrefs();
        if (userSeqIds != null) {
            list = new ArrayList<InstagramPhotos>();
            for (Integer userSeqId : userSeqIds) {
                InstagramPhotos instagramPhotos = new InstagramPhotos(clientID, redirectUri);
                instagramPhotos.mInstagramPrefUtil = instagramPrefUtil;
                instagramPhotos.mUserSequenceId = userSeqId;
                list.add(instagramPhotos);
            }
        }

        return list;
    }

    /**
     * Both values must be non-empty for either to be stored; setKey("", uri) changes nothing,
     * which on a new instance leaves both fields null.
     */
    public void setKey(String clientID, String redirectUri) {
        if (clientID.length() > 0 && redirectUri.length() > 0) {
            this.mRedirectUri = redirectUri;
            this.mClientId = clientID;
        }
    }

    /**
     * Drops this account's sequence id from the stored list so getInstagramPhotosAPI no longer
     * recreates it; the instance itself keeps its mUserSequenceId.
     */
    public void logOut(Context ctx) {
        mInstagramPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
    }

    /**
     * Authorizes, then fetches /users/self and parses it with processUser. authorizeUser also
     * calls this right after storing a new token, and in that nested call the token is already
     * stored, so authorizeUser succeeds at once instead of opening a second dialog.
     */
    public void getAppUser(Context ctx, final UserListener listener) {

        L.d(TAG, "storeCurrentUserDetails");

        authorizeUser(ctx, new AuthorizeListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(boolean authorized) {

                if (authorized) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The token is read inside the worker so it sees the value
                            // authorizeUser has just stored.
                            String url = String.format(USER_PROFILE_URL, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                            L.d("Current user Url:" + url);
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    InstagramUser user = processUser(responseString);
                                    listener.onSuccess(user);
                                } catch (Exception e) {
                                    // Concatenating with "" turns a null exception message into
                                    // the text "null", so listeners never receive a null message.
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
                            }
                        }
                    }).start();
                } else {
                    // authorizeUser reports false when the dialog completes without a result
                    // bundle; here that is reported with the cancel message.
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_CANCEL);
                }
            }
        });
    }

    /**
     * Needs no user sign-in: the URL carries only mClientId, so it works on an instance with no
     * stored account as long as setKey stored the keys.
     */
    public void getMediaPopular(Context ctx, final PhotoListener listener) {

        L.d(TAG, "getMediaPopular");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = String.format(MEDIA_POPULAR_URL, mClientId);

                L.d("getMediaPopular url :" + url);
                String responseString = getFeed(url);

                if (responseString == null) {
                    listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                } else {
                    try {
                        List<InstagramPhoto> photos = processPhotos(responseString);
                        listener.onSuccess(photos);
                    } catch (Exception e) {
                        listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the comment list of one media item after authorization and delivers only the list,
     * not the comment count.
     */
    public void getComments(Context ctx, final String mediaId, final CommentListener listener) {
        authorizeUser(ctx, new AuthorizeListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(boolean authorized) {
                if (authorized) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Media id and token fill the two %s slots in that order.
                            String url = String.format(GET_COMMENT_URL, mediaId, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                            L.d("getComments Url:" + url);
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // The whole response is handed to processComment, which reads
                                    // its data array; a missing or non-array data gives an empty
                                    // list rather than an error.
                                    JSONObject jsonComments = new JSONObject(responseString);
                                    List<InstagramComment> comment = processComment(jsonComments);
                                    listener.onSuccess(comment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
                            }
                        }
                    }).start();
                } else {
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_CANCEL);
                }
            }
        });
    }

    /**
     * Lists the users who liked a media item; note the listener comes before mediaId in the
     * parameter list.
     */
    public void getLikeUsers(Context ctx, final UsersListener listener, final String mediaId) {

        L.d("getLikeUsers");

        authorizeUser(ctx, new AuthorizeListener() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(boolean authorized) {
                if (authorized) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String url = String.format(POST_LIKE_URL, mediaId);

                            // POST_LIKE_URL has no query string of its own, so the token is added
                            // with a question mark rather than an ampersand.
                            url = url + "?access_token=" + mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId);

                            L.d("getLikeUsers Url:" + url);
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Each entry of data is mapped straight into an InstagramUser
                                    // by processUsers.
                                    List<InstagramUser> users = processUsers(responseString);
                                    listener.onSuccess(users);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
                            }
                        }
                    }).start();
                } else {
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_CANCEL);
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's home feed from the newest item, gathering up to DEFAULT_COUNT
     * photos over as many pages as needed.
     */
    public void getUsersFeed(Context ctx, final PhotoListener listener) {
        getUsersFeed(ctx, listener, null, null, DEFAULT_COUNT);
    }

    /**
     * maxId and minId bound only the first request; every later page is fetched from the server's
     * next_url exactly as returned, which carries its own cursor.
     */
    public void getUsersFeed(Context ctx, final PhotoListener listener, String maxId, String minId, int count) {

        final int imageCount = count;
        final String max_id, min_id;
        max_id = maxId;
        min_id = minId;

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Runs on the thread that delivered the auth result, which is the caller's
                    // thread when a token was already stored, before the worker is started.
                    String fullUrl = String.format(USERS_SELF_FEED_URL, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                    // A count of zero or less is not sent, and the paging loop below then never
                    // runs, so onSuccess gets an empty list without any request being made.
                    if (imageCount > 0) {
                        fullUrl += "&count=" + imageCount;
                    }

                    // Empty or null cursors are left out so the server applies its default range.
                    if (max_id != null && max_id.length() > 0) {
                        fullUrl += "&max_id=" + max_id;
                    }

                    if (min_id != null && min_id.length() > 0) {
                        fullUrl += "&min_id=" + min_id;
                    }

                    final String url = fullUrl;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String finalUrl = url;
                            // Collects photos from all pages in server order; this list is what
                            // onSuccess receives.
                            List<InstagramPhoto> totalUsersFeedList = new ArrayList<InstagramPhoto>();

                            // Worked case with count 60 and pages of 33 photos: the first page
                            // leaves 33, the second adds 27 and breaks, and the size of 60 ends
                            // the loop.
                            while (totalUsersFeedList.size() < imageCount && totalUsersFeedList.size() < MAX_RESULT) {

                                try {

                                    L.d(TAG, "getUsersFeed finalUrl: " + finalUrl);
                                    String responseString = getFeed(finalUrl);
                                    // A null response with nothing gathered reports a connection
                                    // error and returns, so onSuccess is not called; a null
                                    // response after earlier pages falls through with the photos
                                    // kept.
                                    if (responseString == null && totalUsersFeedList.isEmpty()) {
                                        listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                                        return;
                                    }

                                    // The next URL is read before this page's photos are parsed,
                                    // so paging still advances or stops even when this page fails
                                    // to parse. A failed request with nothing gathered yet is
                                    // reported as a connection error above. Later, a null
                                    // response gives a null next URL, so a connection failure
                                    // ends the loop and onSuccess gets whatever was gathered.
                                    finalUrl = getNextUrl(responseString);

                                    try {

                                        // Needed because a null response after earlier pages
                                        // reaches this point.
                                        if (responseString != null) {
                                            List<InstagramPhoto> usersFeedList = processPhotos(responseString);
                                            // The counter starts at the number already gathered so
                                            // that count and MAX_RESULT limit the total across
                                            // pages, not each page; the rest of a page past the
                                            // limit is dropped.
                                            int counter = totalUsersFeedList.size();
                                            for (InstagramPhoto photo : usersFeedList) {
                                                totalUsersFeedList.add(photo);
                                                counter++;

                                                if (counter == imageCount || counter == MAX_RESULT) {
                                                    break;
                                                }

                                            }
                                        }

                                    } catch (Exception e) {
                                        // A page that fails to parse is reported through
                                        // onFailure, then the loop goes on with the next URL read
                                        // earlier, so the same listener can still receive
                                        // onSuccess afterwards.
                                        e.printStackTrace();
                                        listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                    }

                                    // Also ends paging when the last page has no next_url.
                                    if (finalUrl == null)
                                        break;

                                } catch (Exception e) {
                                    // Any other exception ends paging quietly and falls through to
                                    // onSuccess with the photos gathered so far.
                                    e.printStackTrace();
                                    break;
                                }

                            }

                            // Called once the loop ends, unless a connection error was
                            // reported above; the list may still be empty.
                            listener.onSuccess(totalUsersFeedList);


                        }
                    }).start();
                } else {
                    // A sign-in that completed without a result bundle is reported here as an
                    // authentication error.
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                }
            }

        });
    }

    /**
     * Posts a like without calling authorizeUser, so this instance must already hold a preferences
     * helper and sequence id. The listener gets LikeResponse(true) only for HTTP 200; any other
     * status gives false and a thrown exception gives onFailure.
     */
    public void postLike(Context ctx, String mediaId, final LikesListener listener) {

        final String url = String.format(POST_LIKE_URL, mediaId);

        L.d(TAG, "postLike :" + url);

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpPost request = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    String accesstoken = mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId);
                    // The token travels in the url-encoded form body, not in the URL.
                    nameValuePairs.add(new BasicNameValuePair("access_token", accesstoken));

                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpPostRequestWithHttpResponse(request);
                    // Only the status line is read; the response body is ignored.
                    int responseCode = response.getStatusLine().getStatusCode();
                    L.d("postLike Response Code : ", String.valueOf(responseCode));
                    listener.LikeResponse(responseCode == HttpStatus.SC_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Posts a comment, with the same precondition as postLike. On HTTP 200 the listener gets true
     * and the new comment's id; any other status gives false and an empty id.
     */
    public void postComment(Context ctx, String mediaId, final String text, final PostCommentListener listener) {

        final String url = String.format(POST_COMMENT_URL, mediaId);
        L.d(TAG, "postComment :" + url);

        new Thread(new Runnable() {
            public void run() {

                try {

                    HttpPost request = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The token is read on the worker thread at send time.
                    String accesstoken = mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId);

                    nameValuePairs.add(new BasicNameValuePair("access_token", accesstoken));
                    nameValuePairs.add(new BasicNameValuePair("text", text));

                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpPostRequestWithHttpResponse(request);
                    int responseCode = response.getStatusLine().getStatusCode();

                    L.d("postLike Response Code : ", String.valueOf(responseCode));

                    if (responseCode == HttpStatus.SC_OK) {
                        // Reads the body line by line into one string; line breaks are dropped,
                        // which JSON parsing does not need.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 8192);
                        StringBuilder strBuilder = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            strBuilder.append(line);
                        }
                        Log.v(TAG, "Post comment :" + strBuilder.toString());
                        JSONObject json = new JSONObject(strBuilder.toString());
                        if (json.has("data")) {
                            // getString throws if data has no id, and that exception is reported
                            // as CODE_EXCEPTION.
                            JSONObject jsonData = json.getJSONObject("data");
                            listener.onComplete(true, jsonData.getString("id"));
                        }
                    } else {
                        listener.onComplete(false, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Removes a like with an HTTP DELETE; the same precondition as postLike applies, and the token
     * is read on the calling thread when the URL is built, before the worker starts.
     */
    public void postUnLike(Context ctx, String mediaId, final LikesListener listener) {

        final String url = String.format(POST_UNLIKE_URL, mediaId, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
        L.d(TAG, "postUnLike :" + url);

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpDelete request = new HttpDelete(url);

                    HttpResponse response = httpDeleteRequestWithHttpResponse(request);
                    int responseCode = response.getStatusLine().getStatusCode();

                    L.d(TAG, "Unlike response code : " + responseCode);

                    // As with postLike, only HTTP 200 counts as success.
                    listener.LikeResponse(responseCode == HttpStatus.SC_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Fetches one user's recent media from the newest item, gathering up to DEFAULT_COUNT photos.
     */
    public void getUsersRecentFeed(Context ctx, final String userId, final PhotoListener listener) {
        getUsersRecentFeed(ctx, userId, listener, null, null, null, null, DEFAULT_COUNT);
    }

    /**
     * Same paging loop as getUsersFeed with two extra first-request filters. Each bound applies
     * only to the first URL; later pages come from next_url.
     */
    public void getUsersRecentFeed(Context ctx, final String userId, final PhotoListener listener, String maxId, String minId, String maxTimestamp, String minTimestamp, int count) {

        final int imageCount = count;
        final String max_id, min_id, max_timestamp, min_timestamp;
        max_id = maxId;
        min_id = minId;
        max_timestamp = maxTimestamp;
        min_timestamp = minTimestamp;

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // User id and token fill the template's two %s slots in that order.
                    String fullUrl = String.format(USERS_RECENT_FEED_URL, userId, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                    if (imageCount > 0) {
                        fullUrl += "&count=" + imageCount;
                    }

                    if (max_id != null && max_id.length() > 0) {
                        fullUrl += "&max_id=" + max_id;
                    }

                    if (min_id != null && min_id.length() > 0) {
                        fullUrl += "&min_id=" + min_id;
                    }

                    // Timestamps are appended as given, and an empty string counts as absent just
                    // as null does.
                    if (max_timestamp != null && max_timestamp.length() > 0) {
                        fullUrl += "&max_timestamp=" + max_timestamp;
                    }

                    if (min_timestamp != null && min_timestamp.length() > 0) {
                        fullUrl += "&min_timestamp=" + min_timestamp;
                    }

                    final String url = fullUrl;

                    L.d(TAG, "Users Recent Url :" + url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String finalUrl = url;
                            List<InstagramPhoto> totalUsersFeedList = new ArrayList<InstagramPhoto>();

                            // Stops at the requested total, at MAX_RESULT, or earlier through the
                            // breaks below.
                            while (totalUsersFeedList.size() < imageCount && totalUsersFeedList.size() < MAX_RESULT) {

                                try {

                                    L.d(TAG, "getUsersRecentFeed finalUrl: " + finalUrl);
                                    String responseString = getFeed(finalUrl);
                                    // As in getUsersFeed, a failed first request is the only case
                                    // that reports a connection error.
                                    if (responseString == null && totalUsersFeedList.isEmpty()) {
                                        listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                                        return;
                                    }

                                    finalUrl = getNextUrl(responseString);

                                    try {

                                        if (responseString != null) {
                                            List<InstagramPhoto> usersFeedList = processPhotos(responseString);
                                            // Counts from the running total so the count applies
                                            // across pages.
                                            int counter = totalUsersFeedList.size();
                                            for (InstagramPhoto photo : usersFeedList) {
                                                totalUsersFeedList.add(photo);
                                                counter++;
                                                if (counter == imageCount || counter == MAX_RESULT) {
                                                    break;
                                                }

                                            }
                                        }

                                    } catch (Exception e) {
                                        // A page that fails to parse is reported and paging goes
                                        // on, so onSuccess can still follow.
                                        e.printStackTrace();
                                        listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                    }

                                    if (finalUrl == null)
                                        break;

                                } catch (Exception e) {
                                    // Any other exception ends paging and the gathered photos are
                                    // still delivered below.
                                    e.printStackTrace();
                                    break;
                                }

                            }

                            // Reached after every loop exit except the early return for a failed
                            // first request; the list may be empty.
                            listener.onSuccess(totalUsersFeedList);

                        }
                    }).start();
                } else {
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                }
            }

        });

    }

    /**
     * Searches users by text with DEFAULT_COUNT as the result count.
     */
    public void searchUser(Context ctx, String searchText, UsersListener listener) {
        searchUser(ctx, searchText, listener, DEFAULT_COUNT);
    }

    /**
     * Sends a single request and does not page; count is passed to the server only when positive,
     * and the listener gets whatever one response holds.
     */
    public void searchUser(Context ctx, final String searchText, final UsersListener listener, int count) {

        final int imageCount = count;

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Search text and token fill the template's two %s slots in that order.
                    String fullUrl = String.format(USERS_SEARCH_URL, searchText, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                    if (imageCount > 0) {
                        fullUrl += "&count=" + imageCount;
                    }

                    final String url = fullUrl;
                    L.d(TAG, "searchUser Url :" + url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Each entry of data becomes one InstagramUser; a response
                                    // without a data array gives an empty list.
                                    List<InstagramUser> list = processSearchUser(responseString);
                                    listener.onSuccess(list);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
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
     * Searches media near a point with no time bounds.
     */
    public void searchMedia(Context ctx, double lat, double lon, PhotoListener listener) {

        searchMedia(ctx, lat, lon, listener, null, null);
    }

    /**
     * Sends a single request with no count and no paging; both timestamp bounds are optional and
     * are left out when null or empty.
     */
    public void searchMedia(Context ctx, final double lat, final double lon, final PhotoListener listener, final String maxTimestamp, final String minTimestamp) {

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Latitude and longitude fill %s through their default string form, so 40.5
                    // becomes "40.5".
                    String fullUrl = String.format(SEARCH_MEDIA_URL, lat, lon, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    if (maxTimestamp != null && maxTimestamp.length() > 0) {
                        fullUrl += "&max_timestamp=" + maxTimestamp;
                    }

                    if (minTimestamp != null && minTimestamp.length() > 0) {
                        fullUrl += "&min_timestamp=" + minTimestamp;
                    }

                    final String url = fullUrl;
                    L.d(TAG, "searchMedia Url :" + url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Parsed with the same processPhotos used by the feeds, so
                                    // each photo needs created_time and id or the whole call
                                    // fails.
                                    List<InstagramPhoto> list = processPhotos(responseString);
                                    listener.onSuccess(list);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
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
     * Fetches recent media for one tag, gathering up to DEFAULT_COUNT photos.
     */
    public void getTagsMediaRecent(Context ctx, String searchTag, PhotoListener listener) {
        getTagsMediaRecent(ctx, searchTag, listener, DEFAULT_COUNT);
    }

    /**
     * Uses the same paging loop as getUsersFeed, without cursor or timestamp bounds on the first
     * request.
     */
    public void getTagsMediaRecent(Context ctx, final String searchTag, final PhotoListener listener, int count) {

        final int imageCount = count;

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Tag and token fill the template's two %s slots in that order.
                    String fullUrl = String.format(TAGS_MEDIA_RECENT_URL, searchTag, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    if (imageCount > 0) {
                        fullUrl += "&count=" + imageCount;
                    }

                    final String url = fullUrl;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String finalUrl = url;
                            List<InstagramPhoto> totalUsersFeedList = new ArrayList<InstagramPhoto>();

                            while (totalUsersFeedList.size() < imageCount && totalUsersFeedList.size() < MAX_RESULT) {

                                try {

                                    L.d(TAG, "getTagsMediaRecent finalUrl:" + finalUrl);
                                    String responseString = getFeed(finalUrl);
                                    // A failed first request is reported as a connection error and
                                    // nothing else is sent to the listener.
                                    if (responseString == null && totalUsersFeedList.isEmpty()) {
                                        listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                                        return;
                                    }

                                    finalUrl = getNextUrl(responseString);

                                    try {

                                        if (responseString != null) {
                                            List<InstagramPhoto> list = processPhotos(responseString);
                                            // The counter continues from the running total, so the
                                            // limit is on the combined pages.
                                            int counter = totalUsersFeedList.size();

                                            for (InstagramPhoto photo : list) {
                                                totalUsersFeedList.add(photo);
                                                counter++;
                                                if (counter == imageCount || counter == MAX_RESULT) {
                                                    break;
                                                }

                                            }
                                        }

                                    } catch (Exception e) {
                                        // Parse failures are reported without a stack trace, and
                                        // paging continues.
                                        listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                    }

                                    // Stop when there are no more pages
                                    if (finalUrl == null)
                                        break;

                                } catch (Exception e) {
                                    // Ends paging without logging; the photos gathered so far are
                                    // still delivered.
                                    break;
                                }

                            }

                            listener.onSuccess(totalUsersFeedList);

                        }
                    }).start();
                } else {
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                }
            }
        });
    }

    /**
     * Finds named locations near a point in one request; results arrive through
     * onCompleteLocationSearch rather than onSuccess.
     */
    public void searchLocation(Context ctx, final double lat, final double lon, final LocationListener listener) {

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Coordinates fill %s through their default string form, then the token fills
                    // the third slot.
                    final String url = String.format(SEARCH_LOCATIONS_URL, lat, lon, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    L.d(TAG, "searchLocation Url :" + url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Each location needs id, name, latitude and longitude, or the
                                    // whole result is reported as CODE_EXCEPTION.
                                    List<InstagramLocation> list = processLocationSearch(responseString);
                                    listener.onCompleteLocationSearch(list);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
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
     * Fetches recent media at one location, gathering up to DEFAULT_COUNT photos.
     */
    public void getLocationMediaRecent(Context ctx, String locationID, PhotoListener listener) {
        getLocationMediaRecent(ctx, locationID, listener, null, null, DEFAULT_COUNT);
    }

    /**
     * Unlike the other paging calls, count is never sent to the server; it only bounds the loop,
     * so with count 20 the first page is cut off after 20 photos whatever the page size.
     */
    public void getLocationMediaRecent(Context ctx, final String locationID, final PhotoListener listener,
            final String maxTimestamp, final String minTimestamp, final int count) {

        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    // Location id and token fill the template's two %s slots in that order.
                    String fullUrl = String.format(LOCATIONS_MEDIA_RECENT_URL, locationID, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    if (maxTimestamp != null && maxTimestamp.length() > 0) {
                        fullUrl += "&max_timestamp=" + maxTimestamp;
                    }

                    if (minTimestamp != null && minTimestamp.length() > 0) {
                        fullUrl += "&min_timestamp=" + minTimestamp;
                    }

                    final String url = fullUrl;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String finalUrl = url;

                            List<InstagramPhoto> totalUsersFeedList = new ArrayList<InstagramPhoto>();

                            // A count of zero or less means the loop never runs and onSuccess
                            // receives an empty list without a request.
                            while (totalUsersFeedList.size() < count && totalUsersFeedList.size() < MAX_RESULT) {

                                try {
                                    L.d(TAG, "getLocationMediaRecent Url :" + finalUrl);
                                    String responseString = getFeed(finalUrl);
                                    if (responseString == null && totalUsersFeedList.isEmpty()) {
                                        listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                                        return;
                                    }

                                    // Read before parsing so a page that fails to parse still
                                    // advances paging.
                                    finalUrl = getNextUrl(responseString);

                                    try {

                                        if (responseString != null) {
                                            List<InstagramPhoto> list = processPhotos(responseString);
                                            int counter = totalUsersFeedList.size();

                                            for (InstagramPhoto photo : list) {
                                                totalUsersFeedList.add(photo);
                                                counter++;

                                                // Stops adding once the running total reaches count
                                                // or MAX_RESULT.
                                                if (counter == count || counter == MAX_RESULT) {
                                                    break;
                                                }

                                            }
                                        }

                                    } catch (Exception e) {
                                        // The failure is reported and paging continues, so
                                        // onSuccess can follow.
                                        listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                    }

                                    if (finalUrl == null)
                                        break;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }

                            }

                            // Reached after every loop exit except the early return for a failed
                            // first request.
                            listener.onSuccess(totalUsersFeedList);
                        }
                    }).start();
                } else {
                    listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                }
            }
        });

    }

    /**
     * Searches tag names in one request and delivers each match's name and media count.
     */
    public void searchTag(Context ctx, final String tag, final TagListener listener) {

        authorizeUser(ctx, new AuthorizeListener() {
            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    final String url = String.format(TAGS_SEARCH_URL, tag, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));

                    L.d(TAG, "searchTag Url :" + url);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = getFeed(url);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Each entry needs media_count and name; a missing field fails
                                    // the whole result with CODE_EXCEPTION.
                                    List<InstagramTag> list = processSearchTag(responseString);
                                    listener.onSuccess(list);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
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
     * Lists either the accounts a user follows or the accounts following that user, from one page
     * only.
     */
    public void getFollowFeed(Context ctx, final UsersListener listener, final boolean isFollow, final String UserID) {
        authorizeUser(ctx, new AuthorizeListener() {

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }

            @Override
            public void onSuccess(boolean auth) {
                if (auth) {

                    String url;
                    // true picks the follows endpoint, false the followed-by endpoint; both take
                    // the user id first and the token second.
                    if (isFollow) {
                        url = String.format(USERS_FOLLOW_URL, UserID, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    } else {
                        url = String.format(USERS_FOLLOWED_BY_URL, UserID, mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId));
                    }

                    L.d(TAG, "getFollowFeed Url :" + url);

                    final String feedUrl = url;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String responseString = getFeed(feedUrl);

                            if (responseString == null) {
                                listener.onFailure(CODE_CONNECTION_ERROR, MSG_CONNECTION_ERROR);
                            } else {
                                try {
                                    // Each entry of data is mapped into an InstagramUser.
                                    List<InstagramUser> list = processFollowFeed(responseString);
                                    listener.onSuccess(list);
                                } catch (Exception e) {
                                    listener.onFailure(CODE_EXCEPTION, "" + e.getMessage());
                                }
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
     * Reads the profile stored at sign-in without any network call; returns null when this
     * instance is not authenticated.
     */
    public InstagramUser getAppUserFromPref() {
        return isAuthenticated() ? mInstagramPrefUtil.getUserInfo(mUserSequenceId) : null;
    }

    /**
     * Succeeds synchronously when a non-empty token is stored for this account. Otherwise it drops
     * the stale account id, clears cookies and shows the sign-in dialog; a returned token gets a
     * new sequence id and is stored, then the profile is fetched and stored, and only after that
     * does the listener get onSuccess(true), on getAppUser's worker thread.
     */
    public void authorizeUser(final Context ctx, final AuthorizeListener listener) {
        // Created lazily so instances built with the constructor can still store tokens.
        if (mInstagramPrefUtil == null) {
            mInstagramPrefUtil = new InstagramPrefUtil(ctx);
        }
        if (isAuthenticated()) {
            // Called on the caller's thread before this method returns.
            listener.onSuccess(true);
        } else {
            // An id whose token is empty is removed so getInstagramPhotosAPI will not recreate an
            // account that has no usable token.
            if (mUserSequenceId != null) {
                mInstagramPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
            }
            // Clears every cookie in the app's WebView cookie store so the sign-in page cannot
            // reuse an earlier login session; the sync manager instance is created before
            // CookieManager is touched.
            CookieSyncManager.createInstance(ctx);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            InstagramDialog dialog = new InstagramDialog(ctx, new InstagramDialog.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    // A null bundle means the dialog finished without a token, which is reported
                    // as onSuccess(false) and mapped by each caller to CODE_AUTH_ERROR.
                    if (values != null) {
                        String token = values.getString("ACCESS_TOKEN");
                        // Each sign-in gets a fresh sequence id; the token is stored before
                        // getAppUser runs so its nested authorizeUser finds it and does not open
                        // another dialog.
                        mUserSequenceId = mInstagramPrefUtil.getNewUserSequenceId();
                        mInstagramPrefUtil.storeAccessTokenInformation(mUserSequenceId, token);

                        L.d("authorizeUser ", "Access Token received");

                        // A failure while fetching the profile reaches this listener's onFailure
                        // even though the token is already stored.
                        getAppUser(ctx, new UserListener() {
                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                listener.onFailure(errorCode, errorMessage);
                            }

                            @Override
                            public void onSuccess(InstagramUser user) {
                                // The profile is stored before success is reported, so
                                // getAppUserFromPref returns it as soon as the caller is notified.
                                mInstagramPrefUtil.storeUserInfo(mUserSequenceId, user);
                                mInstagramPrefUtil.getUserInfo(mUserSequenceId);

                                listener.onSuccess(true);
                            }

                        });

                    } else {
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onCancel() {
                    // Closing the dialog is reported as a cancel, distinct from the null-bundle
                    // case above.
                    listener.onFailure(CODE_AUTH_CANCEL, MSG_AUTH_CANCEL);
                }
            }, mClientId, mRedirectUri);
            dialog.show();
        }
    }

    /**
     * True only when this instance has a sequence id and the token stored for it is non-empty; the
     * token is read from the preferences helper on every call, so removing it there makes later
     * calls sign in again.
     */
    public boolean isAuthenticated() {
        boolean authenticated = false;
        if (mUserSequenceId != null) {
            String token = mInstagramPrefUtil.getAccessTokenForUser(mUserSequenceId);
            if (token.length() > 0) {
                authenticated = true;
            }
        }
        return authenticated;
    }

    /**
     * Turns the data array of a media response into photos. A missing data key or a non-array
     * value gives an empty list rather than an error.
     */
    protected List<InstagramPhoto> processPhotos(String responseString) throws Exception {

        List<InstagramPhoto> alData = new ArrayList<InstagramPhoto>();

        JSONObject json = new JSONObject(responseString);

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {
                JSONArray arrData = (JSONArray) obj;
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);

                    InstagramPhoto userFeed = new InstagramPhoto();
                    if (objData != null) {
                        // created_time and id are required: getString throws when either is
                        // missing, and the exception fails the whole call, not just this item.
                        userFeed.created_time = objData.getString("created_time");
                        userFeed.id = objData.getString("id");

                        // The has and isNull pair skips both an absent key and an explicit JSON
                        // null, since getJSONObject would throw on a null value.
                        if (objData.has("comments") && !objData.isNull("comments")) {
                            JSONObject jsonComments = objData.getJSONObject("comments");
                            userFeed.comment = processComments(jsonComments);
                        }

                        if (objData.has("likes") && !objData.isNull("likes")) {
                            JSONObject jsonLikes = objData.getJSONObject("likes");
                            userFeed.likes = processLike(jsonLikes);
                        }

                        if (objData.has("images") && !objData.isNull("images")) {
                            JSONObject jsonImages = objData.getJSONObject("images");
                            userFeed.images = processImage(jsonImages);
                        }

                        // When a caption is present its from object is required; the author is
                        // mapped into its own InstagramUser and attached before the caption's own
                        // fields are mapped.
                        if (objData.has("caption") && !objData.isNull("caption")) {
                            JSONObject jsonCaption = objData.getJSONObject("caption");
                            if (jsonCaption != null) {
                                InstagramCaption caption = new InstagramCaption();
                                InstagramUser captionUser = new InstagramUser();
                                JSONObject jsonCaptionUser = jsonCaption.getJSONObject("from");
                                captionUser = mapJsonToObject(jsonCaptionUser, captionUser);
                                caption.user = captionUser;
                                caption = mapJsonToObject(jsonCaption, caption);

                                userFeed.caption = caption;
                            }
                        }

                        // The poster is mapped only when user is present and not null; otherwise
                        // userFeed.user is left unset.
                        if (objData.has("user") && !objData.isNull("user")) {
                            JSONObject jsonUser = objData.getJSONObject("user");
                            InstagramUser user = new InstagramUser();
                            user = mapJsonToObject(jsonUser, user);
                            userFeed.user = user;
                        }
                        alData.add(userFeed);
                    }
                }
            }
        }

        return alData;
    }

    /**
     * Builds the comment summary of a photo: count through optString, which gives an empty string
     * when absent, and data through processComment.
     */
    protected InstagramComments processComments(JSONObject jsonComments) throws JSONException {

        InstagramComments comments = new InstagramComments();

        comments.count = jsonComments.optString("count");
        comments.data = processComment(jsonComments);

        return comments;
    }

    /**
     * Every comment entry needs a from object, which becomes the comment's author; a missing one
     * throws and fails the enclosing parse.
     */
    protected ArrayList<InstagramComment> processComment(JSONObject jsonComments) throws JSONException {
        ArrayList<InstagramComment> list = new ArrayList<InstagramComment>();

        if (jsonComments.has("data")) {
            Object obj = jsonComments.get("data");

            if (obj instanceof JSONArray) {
                JSONArray arrData = (JSONArray) obj;

                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);

                    InstagramComment data = new InstagramComment();

                    JSONObject jsonFromUser = objData.getJSONObject("from");

                    InstagramUser user = new InstagramUser();
                    user = mapJsonToObject(jsonFromUser, user);
                    data.from = user;
                    data = mapJsonToObject(objData, data);

                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * Reads the like count through optString and maps each entry of data into a user appended to
     * likeUser; a missing or non-array data leaves the list as it was created.
     */
    protected InstagramLikes processLike(JSONObject jsonLikes) throws JSONException {

        InstagramLikes likes = new InstagramLikes();

        likes.count = jsonLikes.optString("count");

        if (jsonLikes.has("data")) {
            Object obj = jsonLikes.get("data");

            if (obj instanceof JSONArray) {
                JSONArray arrData = (JSONArray) obj;

                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);

                    InstagramUser user = new InstagramUser();
                    user = mapJsonToObject(objData, user);

                    likes.likeUser.add(user);

                }
            }
        }

        return likes;
    }

    /**
     * A null input gives null. Otherwise low_resolution, thumbnail and standard_resolution are all
     * required, and any missing one throws.
     */
    protected InstagramImages processImage(JSONObject jsonImage) throws Exception {

        InstagramImages images = null;
        if (jsonImage != null) {
            images = new InstagramImages();

            JSONObject lowres = jsonImage.getJSONObject("low_resolution");

            InstagramImages.InstagramImage lowImage = new InstagramImages.InstagramImage();
            lowImage = mapJsonToObject(lowres, lowImage);
            images.lowResolution = lowImage;

            JSONObject thumb = jsonImage.getJSONObject("thumbnail");
            InstagramImages.InstagramImage thumbImage = new InstagramImages.InstagramImage();
            thumbImage = mapJsonToObject(thumb, thumbImage);
            images.thumbnail = thumbImage;

            JSONObject standardImage = jsonImage.getJSONObject("standard_resolution");
            InstagramImages.InstagramImage standImage = new InstagramImages.InstagramImage();
            standImage = mapJsonToObject(standardImage, standImage);
            images.standardResolution = standImage;

        }

        return images;
    }

    /**
     * A missing data key or a non-array value gives an empty list.
     */
    protected List<InstagramTag> processSearchTag(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        List<InstagramTag> alData = new ArrayList<InstagramTag>();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {

                JSONArray arrData = (JSONArray) obj;
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);
                    InstagramTag tag = new InstagramTag();

                    tag.media_count = objData.getString("media_count");
                    tag.name = objData.getString("name");

                    alData.add(tag);
                }
            }
        }

        return alData;
    }

    /**
     * Maps each entry of data into an InstagramUser; a missing data key or a non-array value gives
     * an empty list.
     */
    protected List<InstagramUser> processSearchUser(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        List<InstagramUser> alData = new ArrayList<InstagramUser>();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {
                JSONArray arrData = (JSONArray) obj;

                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);

                    InstagramUser user = new InstagramUser();
                    user = mapJsonToObject(objData, user);

                    alData.add(user);
                }
            }
        }

        return alData;
    }

    /**
     * All four location fields are read with getString, so one incomplete entry fails the whole
     * list.
     */
    protected List<InstagramLocation> processLocationSearch(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        List<InstagramLocation> alData = new ArrayList<InstagramLocation>();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {
                JSONArray arrData = (JSONArray) obj;

                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);

                    InstagramLocation location = new InstagramLocation();
                    location.id = objData.getString("id");
                    location.name = objData.getString("name");
                    location.latitude = objData.getString("latitude");
                    location.longitude = objData.getString("longitude");

                    alData.add(location);
                }
            }
        }
        return alData;
    }

    /**
     * Maps each follower or followed user from data; a missing data key or a non-array value gives
     * an empty list.
     */
    protected List<InstagramUser> processFollowFeed(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        List<InstagramUser> alData = new ArrayList<InstagramUser>();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {

                JSONArray arrData = (JSONArray) obj;
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objData = arrData.getJSONObject(i);
                    InstagramUser user = new InstagramUser();

                    user = mapJsonToObject(objData, user);
                    alData.add(user);
                }

            }
        }

        return alData;
    }

    /**
     * Maps each entry of data into an InstagramUser; a missing data key or a non-array value gives
     * an empty list.
     */
    protected List<InstagramUser> processUsers(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        List<InstagramUser> userList = new ArrayList<InstagramUser>();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONArray) {
                JSONArray dataJson = (JSONArray) obj;
                for (int i = 0; i < dataJson.length(); i++) {
                    JSONObject userJson = dataJson.getJSONObject(i);
                    InstagramUser user = new InstagramUser();
                    user = mapJsonToObject(userJson, user);
                    userList.add(user);
                }
            }
        }

        return userList;
    }

    /**
     * Unlike the list parsers, data here must be a single object; when it is absent or not an
     * object an empty InstagramUser is returned, never null.
     */
    protected InstagramUser processUser(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        InstagramUser user = new InstagramUser();

        if (json.has("data")) {
            Object obj = json.get("data");
            if (obj instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) obj;
                user = mapJsonToObject(jsonData, user);
            }
        }

        return user;
    }

    /**
     * Returns the next_url string from a pagination object, or null when there is no pagination
     * object, no next_url, or the response cannot be parsed; for example {"pagination":{}} gives
     * null and {"pagination":{"next_url":"U"}} gives "U". A null return is what ends each paging
     * loop.
     */
    protected String getNextUrl(String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (json.has("pagination")) {
                Object obj = json.get("pagination");
                if (obj instanceof JSONObject) {
                    JSONObject jsonPagination = (JSONObject) obj;

                    if (jsonPagination.has("next_url")) {
                        return jsonPagination.optString("next_url");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
