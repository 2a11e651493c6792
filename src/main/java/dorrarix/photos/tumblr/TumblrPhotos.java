/*
 * Wraps the Tumblr v2 API for stored accounts: OAuth sign-in through a dialog, user and blog
 * lookup, paged dashboard and blog post fetches, and reblogging. Each instance acts for one user
 * sequence id, and the access token and token secret for that id are kept in a TumblrPrefUtil.
 * Most public calls first run authorizeUser. It either succeeds at once from stored tokens, or
 * opens the sign-in dialog, stores the new tokens and fetches the user before it reports success.
 * Network work runs on new threads, so listener callbacks arrive on those threads, except the
 * immediate success for an already stored token. Responses are parsed with org.json into
 * TumblrUser, TumblrBlogs and TumblrPhoto objects, and paging loops move an offset until they
 * reach a limit, an empty page or the 500-item cap.
 */
package dorrarix.photos.tumblr;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dorrarix.photos.base.PhotoAPI;
import dorrarix.photos.callback.AuthorizeListener;
import dorrarix.photos.callback.PostCommentListener;
import dorrarix.photos.tumblr.callback.BlogListener;
import dorrarix.photos.tumblr.callback.PhotoListener;
import dorrarix.photos.tumblr.callback.UserListener;
import dorrarix.photos.tumblr.model.TumblrBlogs;
import dorrarix.photos.tumblr.model.TumblrImage;
import dorrarix.photos.tumblr.model.TumblrPhoto;
import dorrarix.photos.tumblr.model.TumblrUser;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has methods, which extends {@link PhotoAPI} and mainly for
 * providing necessary methods to communicate tumblr photos API
 * 
 */
public class TumblrPhotos extends PhotoAPI {
        /**
         * Auth error code
         */
        public final int CODE_AUTH_ERROR = 1;
        /**
         * Auth cancel error code
         */
        public final int CODE_AUTH_CANCEL = 2;
        /**
         * Connection error code
         */
        public final int CODE_CONNECTION_ERROR = 3;
        /**
         * Exception error code
         */
        public final int CODE_EXCEPTION = 4;
        /**
         * Data parsing error code
         */
        public final int CODE_PARSING_ERROR = 5;
        /**
         * Error message,when user cancel the authentication
         */
        public final String MSG_AUTH_CANCEL = "Authentication is cancel by user";
        /**
         * Error message,when connection error
         */
        public final String MSG_CONNECTION_ERROR = "Connection Error in getting feed";
        /**
         * Error message,when getting error in authentication
         */
        public final String MSG_AUTH_ERROR = "Error in authentication";
        /**
         * Error message,when data parsing fail
         */
        public final String MSG_PARSING_ERROR = "Error in parsing data";
        /**
         * Log tag.
         */
        protected final String TAG = "Tumblr Photos";

        /**
         * USER_INFO_URL and DASHBOARD_URL are built from BASE_URL when the fields are initialized,
         * and REBLOG_URL and BLOG_POSTS_URL from BLOG_URL. BLOG_URL repeats BASE_URL's prefix as
         * literal text, so changing BASE_URL does not move the blog endpoints.
         */
        protected final String BASE_URL = "https://api.tumblr.com/v2";
        protected final String USER_URL = "https://api.tumblr.com/v2/user";
        protected final String BLOG_URL = "https://api.tumblr.com/v2/blog";

        /**
         * getAppUser and getBlogList both post to this endpoint. The single reply carries the user
         * fields and the user's blogs array, and processUser and processBlogs read those parts
         * separately.
         */
        protected final String USER_INFO_URL = BASE_URL + "/user/info";
        protected final String DASHBOARD_URL = BASE_URL + "/user/dashboard";
        /**
         * The single %s takes the bare blog name, and the format supplies the .tumblr.com host
         * suffix, so a blog name "example" gives a path ending in
         * blog/example.tumblr.com/post/reblog.
         */
        protected final String REBLOG_URL = BLOG_URL + "/%s.tumblr.com" + "/post/reblog";
        /**
         * The two %s slots take the blog name and then the API key. Because the query already
         * starts with api_key, getBlogPosts adds type, limit and offset with an ampersand.
         */
        protected final String BLOG_POSTS_URL = BLOG_URL + "/%s.tumblr.com" + "/posts?api_key=%s";
        /**
         * Page size for the dashboard overloads and getBlogPhotosPosts.
         */
        protected final int DEFAULT_LIMIT = 50;
        /**
         * Represents the consumer key of the Tumblr application
         */
        protected String consumerKey;
        /**
         * Represents the secret key of the Tumblr application
         */
        protected String secretKey;
        /**
         * Represents the redirect url of the Tumblr application
         */
        protected String redirectUrl;
        /**
         * Holds tokens and user info keyed by sequence id. It is null on an instance from the
         * plain constructor until authorizeUser creates it, while getTumblrPhotosAPI assigns one
         * shared store to every instance it builds.
         */
        private TumblrPrefUtil mTumblrPrefUtil;

        /**
         * Selects which stored account this instance acts for, and every token lookup passes it.
         * It is null until getTumblrPhotosAPI sets it or a completed sign-in in authorizeUser
         * assigns a fresh id from the store.
         */
        private Integer mUserSequenceId;

        /**
         * Caps the items collected by the paging loops regardless of limit. With a limit of 600,
         * both loops stop once 500 items are held.
         */
        private static final int MAX_RESULT = 500;

        /**
         * Stores the keys only. No store or sequence id is attached, so isAuthenticated returns
         * false until authorizeUser completes a sign-in.
         */
        public TumblrPhotos(String pconsumerKey, String psecretKey, String predirectUrl) {
                this.consumerKey = pconsumerKey;
                this.secretKey = psecretKey;
                this.redirectUrl = predirectUrl;
        }

        /**
         * Returns true only when a store is attached and it yields a non-null, non-empty access
         * token for the current id, and ctx is not read. Unlike isAuthenticated, it checks for a
         * missing store and for a null token before using them.
         */
        public boolean isAuthorized(Context ctx) {
                if (mTumblrPrefUtil == null) {
                        return false;
                }
                String accessToken = mTumblrPrefUtil.getAccessTokenForUser(mUserSequenceId);
                if (accessToken != null && accessToken.length() > 0) {
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * Returns false whenever no sequence id is set, without consulting the store. Otherwise it
         * returns true only for a non-empty stored token. authorizeUser and getAppUserFromPref
         * rely on it to choose between stored tokens and a new sign-in.
         */
        public boolean isAuthenticated() {
                boolean authval = false;
                if (mUserSequenceId != null) {
                        String token = mTumblrPrefUtil.getAccessTokenForUser(mUserSequenceId);
                        if (token.length() > 0) {
                                authval = true;
                        }
                }

                return authval;
        }

        /**
         * Removes this instance's id from the store, while the fields on this object keep their
         * values. ctx is not read.
         */
        public void logOut(Context ctx) {
                if (mTumblrPrefUtil != null) {
                        mTumblrPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
                }
        }

        /**
         * Builds one instance per sequence id that the store lists, all sharing one TumblrPrefUtil
         * and the same keys. It returns null when the store gives a null list and an empty list
         * when the store gives an empty one, so callers must handle both.
         */
        public static List<TumblrPhotos> getTumblrPhotosAPI(Context ctx, String pconsumerKey,
                String psecretKey, String predirectUrl) {
                List<TumblrPhotos> list = null;
                TumblrPrefUtil tumblrPrefUtil = new TumblrPrefUtil(ctx);
                List<Integer> userSeqIds = tumblrPrefUtil.getUserSequenceIdsFromPrefs();
                if (userSeqIds != null) {
                        list = new ArrayList<TumblrPhotos>();
                        for (Integer userSeqId : userSeqIds) {
                                TumblrPhotos tumblrPhotos = new TumblrPhotos(pconsumerKey,
                                        psecretKey,
                                        predirectUrl);
                                // The fields are assigned directly because the constructor leaves
                                // them null. Without this, each instance would start
                                // unauthenticated.
                                tumblrPhotos.mTumblrPrefUtil = tumblrPrefUtil;
                                tumblrPhotos.mUserSequenceId = userSeqId;
                                list.add(tumblrPhotos);
                        }
                }
                return list;
        }

        /**
         * Replaces all three values only when every one is non-empty, so if any one is empty none
         * of them change. A null argument throws NullPointerException from length().
         */
        public void setKey(String pconsumerKey, String psecretKey, String predirectUrl) {
                if (pconsumerKey.length() > 0 && psecretKey.length() > 0 && predirectUrl.length() > 0) {
                        this.consumerKey = pconsumerKey;
                        this.secretKey = psecretKey;
                        this.redirectUrl = predirectUrl;
                }
        }

        /**
         * Authorize user.If already authenticated then directly get the
         * success.Using OAUTH for media rich detail,which private by default.
         * 
         * @param ctx
         *            Application Context
         * @param listener
         *            listener which will pass the information source.
         */
        public void authorizeUser(final Context ctx, final AuthorizeListener listener) {
                // The store is created lazily so that an instance from the plain constructor can
                // still sign in. Instances from getTumblrPhotosAPI already have one.
                if (mTumblrPrefUtil == null) {
                        mTumblrPrefUtil = new TumblrPrefUtil(ctx);
                }
                // When a token is already stored, success is reported straight away on the
                // caller's thread, with no dialog and no network call.
                if (isAuthenticated()) {
                        listener.onSuccess(true);
                } else {
                        // An id whose token is unusable is removed before the fresh sign-in, so
                        // the new tokens are stored under a new id from getNewUserSequenceId.
                        if (mUserSequenceId != null) {
                                mTumblrPrefUtil.removeUserSequenceIdFromPrefs(mUserSequenceId);
                        }
                        // Clearing the WebView cookies first keeps the dialog from reusing an
                        // earlier web session, so the user sees a fresh login.
                        CookieSyncManager.createInstance(ctx);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        // The dialog gets the consumer key, secret and redirect url. Its onFailure
                        // is reported as CODE_AUTH_CANCEL, and its onComplete carries the tokens
                        // in a Bundle under ACCESS_TOKEN and TOKEN_SECRET.
                        new TumblrDialog(ctx, new TumblrDialog.DialogListener() {
                                @Override
                                public void onFailure() {
                                        listener.onFailure(CODE_AUTH_CANCEL, MSG_AUTH_CANCEL);
                                }

                                @Override
                                public void onComplete(Bundle values) {
                                        // A null Bundle is reported as onSuccess(false) rather
                                        // than as a failure. Callers that test the flag turn it
                                        // into CODE_AUTH_ERROR in their own else branch.
                                        if (values != null) {
                                                String accessToken = values.getString("ACCESS_TOKEN");
                                                String tokenSecret = values.getString("TOKEN_SECRET");
                                                // The new id is assigned and the tokens stored
                                                // before getAppUser runs. getAppUser calls
                                                // authorizeUser again and needs isAuthenticated to
                                                // be true so that no second dialog opens.
                                                mUserSequenceId = mTumblrPrefUtil.getNewUserSequenceId();
                                                mTumblrPrefUtil.storeAccessTokenInformation(mUserSequenceId,
                                                        accessToken,
                                                        tokenSecret);
                                                // The user fetch runs on a new thread, and the outer
                                                // listener hears of success only after storeUserInfo
                                                // has run. A caller that sees onSuccess(true) after
                                                // a fresh sign-in can therefore read
                                                // getAppUserFromPref.
                                                new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                getAppUser(ctx, new UserListener() {
                                                                        @Override
                                                                        public void onSuccess(TumblrUser user) {
                                                                                mTumblrPrefUtil.storeUserInfo(mUserSequenceId,
                                                                                        user);
                                                                                listener.onSuccess(true);
                                                                        }

                                                                        @Override
                                                                        public void onFailure(int errorCode, String errorMsg) {
                                                                                // A failed user fetch is passed through unchanged,
                                                                                // but the tokens stored above stay in the store
                                                                                // under the new id.
                                                                                listener.onFailure(errorCode, errorMsg);
                                                                        }
                                                                });
                                                        }
                                                }).start();
                                        } else {
                                                listener.onSuccess(false);
                                        }
                                }
                        }, consumerKey, secretKey, redirectUrl);
                }
        }

        /**
         * This method will get the current authorized user.
         * 
         * @param ctx
         *            Application Context
         * @param listener
         */
        public void getAppUser(final Context ctx, final UserListener listener) {
                // Authorizes first. Then, on a background thread, it signs a POST to USER_INFO_URL
                // with the stored token and secret and parses the reply with processUser.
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
                                                        try {
                                                                // A new OAuth consumer is built for each request
                                                                // with the app key and secret, then given the
                                                                // account token and secret. sign adds the OAuth
                                                                // authorization to the request before it is sent.
                                                                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                                                                        consumerKey,
                                                                        secretKey);
                                                                HttpPost request = new HttpPost(USER_INFO_URL);
                                                                consumer.setTokenWithSecret(mTumblrPrefUtil
                                                                        .getAccessTokenForUser(mUserSequenceId),
                                                                        mTumblrPrefUtil.getTokenSecretForUser(mUserSequenceId));
                                                                consumer.sign(request);

                                                                String response = httpPostRequest(request);
                                                                // Any exception from signing, the request or JSON
                                                                // parsing falls into the catch below and is reported
                                                                // as CODE_EXCEPTION.
                                                                TumblrUser user = processUser(response);
                                                                if (user != null) {
                                                                        listener.onSuccess(user);
                                                                } else {
                                                                        listener.onFailure(CODE_AUTH_ERROR,
                                                                                MSG_PARSING_ERROR);
                                                                }
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                                // Appending an empty string turns a null exception
                                                                // message into the text "null", so the listener
                                                                // always receives a non-null string.
                                                                listener.onFailure(CODE_EXCEPTION,
                                                                        e.getMessage() + "");
                                                        }
                                                }
                                        }).start();
                                } else {
                                        // A false flag, which authorizeUser gives when the dialog
                                        // completes with no Bundle, becomes CODE_AUTH_ERROR with
                                        // MSG_AUTH_ERROR.
                                        listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                                }
                        }
                });

        }

        /**
         * This method will get the blog details with it blog names.
         * 
         * @param ctx
         *            Application Context
         * @param listener
         */
        public void getBlogList(final Context ctx, final BlogListener listener) {

                // Makes the same signed POST to USER_INFO_URL as getAppUser, but passes the reply
                // to processBlogs to collect the blogs listed under the user.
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
                                                        try {
                                                                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                                                                        consumerKey,
                                                                        secretKey);
                                                                HttpPost request = new HttpPost(USER_INFO_URL);
                                                                consumer.setTokenWithSecret(mTumblrPrefUtil
                                                                        .getAccessTokenForUser(mUserSequenceId),
                                                                        mTumblrPrefUtil.getTokenSecretForUser(mUserSequenceId));
                                                                consumer.sign(request);
                                                                String response = httpPostRequest(request);
                                                                List<TumblrBlogs> blogsInfo = processBlogs(response);
                                                                // processBlogs returns an empty list rather than
                                                                // null when the keys are missing, so an account with
                                                                // no blogs array still arrives through onSuccess.
                                                                if (blogsInfo != null) {
                                                                        listener.onSuccess(blogsInfo);
                                                                } else {
                                                                        listener.onFailure(CODE_AUTH_ERROR,
                                                                                MSG_PARSING_ERROR);
                                                                }
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                                listener.onFailure(CODE_EXCEPTION,
                                                                        e.getMessage() + "");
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
         * Uses DEFAULT_LIMIT of 50 items, no offset, no type filter and the stored tokens.
         */
        public void getDashboard(Context ctx, PhotoListener listener) {
                this.getDashboard(ctx, DEFAULT_LIMIT, null, null, null, null,
                        null, listener);
        }

        /**
         * Same as the two-argument getDashboard, but it sends type "photo" so that only photo
         * posts are requested.
         */
        public void getDashboardPhotos(Context ctx, PhotoListener listener) {
                this.getDashboard(ctx, DEFAULT_LIMIT, null, "photo", null,
                        null, null, listener);
        }

        /**
         * Token and secret are read from prefs for mUserSequenceId once authorization
         * succeeds.
         */
        public void getDashboard(Context ctx, int limit, String offset,
                String type, String since_id, String reblog_info,
                String notes_info, PhotoListener listener) {
                // Passing a null token and secret makes the ten-argument overload fall back to the
                // values stored for mUserSequenceId.
                this.getDashboard(ctx, limit, offset, type, since_id, reblog_info,
                        notes_info, listener, null, null);

        }

        /**
         * Skips authorizeUser entirely and signs with the token and secret given, so it works
         * without any stored account. ctx is passed on but the paging thread does not read it.
         */
        public void getTumblrDashbordPhotos(Context ctx, PhotoListener listener,
                String accessToken, String tokenSecret) {
                dashboardPhotosThread(ctx, DEFAULT_LIMIT, null, "photo", null, null, null,
                        listener, accessToken, tokenSecret);

        }

        /**
         * This package-private entry still runs authorizeUser even when an explicit token is
         * passed, and then starts the paging thread. The token and the secret fall back to the
         * stored values separately, so passing only one pairs it with the stored other.
         */
        void getDashboard(final Context ctx, final int limit,
                final String offset, final String type, final String since_id,
                final String reblog_info, final String notes_info,
                final PhotoListener listener, final String accessToken,
                final String tokenSecret) {
                authorizeUser(ctx, new AuthorizeListener() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                                listener.onFailure(errorCode, errorMsg);
                        }

                        @Override
                        public void onSuccess(boolean authorized) {
                                if (authorized) {
                                        // Each explicit value wins over the stored one. This
                                        // lookup happens after authorization succeeds, so a
                                        // sign-in started by authorizeUser supplies the stored
                                        // pair.
                                        dashboardPhotosThread(ctx, limit, offset, type, since_id, reblog_info,
                                                notes_info, listener,
                                                accessToken != null ? accessToken : mTumblrPrefUtil.getAccessTokenForUser(mUserSequenceId),
                                                tokenSecret != null ? tokenSecret : mTumblrPrefUtil.getTokenSecretForUser(mUserSequenceId));
                                } else {
                                        listener.onFailure(CODE_AUTH_ERROR, MSG_AUTH_ERROR);
                                }
                        }
                });
        }

        /**
         * Runs the paging loop on a new thread. Each pass builds a form-encoded POST to
         * DASHBOARD_URL with only the non-empty parameters, signs it, parses the images with
         * processPhoto, appends them up to the limit and advances the offset. The listener gets
         * one callback: onFailure at the first exception, otherwise onSuccess.
         */
        private void dashboardPhotosThread(final Context ctx, final int limit,
                final String offset, final String type, final String since_id,
                final String reblog_info, final String notes_info,
                final PhotoListener listener, final String accessToken,
                final String tokenSecret) {
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                List<TumblrPhoto> allPhotoList = new ArrayList<TumblrPhoto>();
                                String newOffset = offset;
                                // A limit of zero or less ends the loop before any request and
                                // returns an empty list. With a limit of 50 and pages of 20, 20
                                // and 20 images, the loop collects 20, then 40, then 10 more from
                                // the third page to reach 50.
                                while (allPhotoList.size() < limit)
                                {
                                        // Covers limits above MAX_RESULT, since the inner break
                                        // alone would let the outer loop continue for a limit over
                                        // 500.
                                        if (allPhotoList.size() >= MAX_RESULT) {
                                                break;
                                        }
                                        try {
                                                HttpPost request = new HttpPost(DASHBOARD_URL);
                                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                                                        2);
                                                // The whole limit is sent on every page, not the
                                                // remaining count, and the inner loop trims any
                                                // excess.
                                                if (limit > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("limit",
                                                                limit + ""));
                                                }

                                                // The first page goes without an offset unless the
                                                // caller gave one. After any non-empty page,
                                                // nextOffset always yields a number, so every later
                                                // page sends one.
                                                if (newOffset != null && newOffset.length() > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("offset",
                                                                newOffset));
                                                }

                                                if (type != null && type.length() > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("type", type));
                                                }

                                                if (since_id != null && since_id.length() > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("since_id",
                                                                since_id));
                                                }

                                                if (reblog_info != null && reblog_info.length() > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("reblog_info",
                                                                reblog_info));
                                                }

                                                if (notes_info != null && notes_info.length() > 0) {
                                                        nameValuePairs.add(new BasicNameValuePair("notes_info",
                                                                notes_info));
                                                }
                                                // The parameters travel in the POST body. Signpost
                                                // includes form-encoded body parameters in the OAuth
                                                // signature, so the entity must be set before sign
                                                // is called.
                                                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                                                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                                                        consumerKey,
                                                        secretKey);
                                                consumer.setTokenWithSecret(accessToken,
                                                        tokenSecret);
                                                consumer.sign(request);
                                                String response = httpPostRequest(request);
                                                List<TumblrPhoto> photoList = processPhoto(response);
                                                // An empty page ends paging. This also happens when
                                                // the returned posts have no photos array, because
                                                // processPhoto adds entries only for images.
                                                if (photoList.size() != 0) {
                                                        if (photoList != null) {

                                                                // i counts the items held after each add, and
                                                                // reaching limit or MAX_RESULT drops the rest of
                                                                // this page. With 45 held and a page of 10 images, 5
                                                                // are added, i reaches 50, and the outer loop then
                                                                // ends.
                                                                int i = allPhotoList.size();
                                                                for (TumblrPhoto tumblrPhoto : photoList) {
                                                                        allPhotoList.add(tumblrPhoto);
                                                                        i++;
                                                                        if (i == limit) {
                                                                                break;
                                                                        }
                                                                        if (i == MAX_RESULT) {
                                                                                break;
                                                                        }
                                                                }
                                                                // The next offset is the previous one plus the number
                                                                // of posts in this page, as text. For example, a first
                                                                // page of 20 posts from no offset gives offset "20" for
                                                                // the next request.
                                                                newOffset = nextOffset(newOffset, response);
                                                        } else {
                                                                break;
                                                        }
                                                } else {
                                                        break;
                                                }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                // Items gathered on earlier pages are discarded, and
                                                // the caller receives only the error.
                                                listener.onFailure(CODE_EXCEPTION,
                                                        e.getMessage() + "");
                                                return;
                                        }
                                }
                                // Reported through onSuccess, with whatever was collected, which
                                // may be empty, unless a request failed.
                                listener.onSuccess(allPhotoList);
                        }
                }).start();
        }

        /**
         * Parses the current offset, treating null or empty as 0, and adds the length of
         * response.posts, so it counts posts even when a post holds several images or none. An
         * offset of 40 and a page of 20 posts give 60. A missing response or posts key adds 0. A
         * non-numeric offset throws NumberFormatException, which the paging loops catch.
         */
        private static String nextOffset(String offset, String response) throws JSONException {
                int start = (offset != null && offset.length() > 0) ? Integer.parseInt(offset) : 0;
                JSONObject jsonResponse = new JSONObject(response).optJSONObject("response");
                JSONArray posts = jsonResponse != null ? jsonResponse.optJSONArray("posts") : null;
                return (start + (posts != null ? posts.length() : 0)) + "";
        }

        /**
         * Requests photo posts of one blog, up to 50 image entries, from the start.
         */
        public void getBlogPhotosPosts(Context ctx, String blogName, PhotoListener listener) {
                getBlogPosts(ctx, blogName, "photo", DEFAULT_LIMIT, listener, null);
        }

        /**
         * Reads a blog's posts without OAuth. The API key goes in the query string, each page is
         * fetched with getFeed, and authorizeUser is never called, so no stored account is needed.
         * Paging mirrors dashboardPhotosThread: limit counts image entries, the 500 cap applies
         * and a limit of zero or less returns an empty list without a request.
         */
        public void getBlogPosts(final Context ctx, final String blogName,
                final String type, final int limit, final PhotoListener listener,
                final String offset) {
                L.d("getBlogPosts");
                new Thread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        List<TumblrPhoto> allPhotoList = new ArrayList<TumblrPhoto>();
                                        String newOffset = offset;
                                        String url = String.format(BLOG_POSTS_URL, blogName, consumerKey);
                                        // Only null skips the type. An empty string is still
                                        // appended as an empty type parameter, whereas the
                                        // dashboard loop also checks the length.
                                        if (type != null) {
                                                url += "&type=" + type;
                                        }
                                        // As in the dashboard loop, the whole limit is requested
                                        // on every page, and the base url keeps type and limit
                                        // while the offset is added per page.
                                        if (limit > 0) {
                                                url += "&limit=" + limit;
                                        }
                                        while (allPhotoList.size() < limit) {
                                                if (allPhotoList.size() >= MAX_RESULT) {
                                                        break;
                                                }
                                                try {
                                                        // Each page gets only the current offset
                                                        String pageUrl = url;
                                                        if (newOffset != null && newOffset.length() > 0) {
                                                                pageUrl = url + "&offset=" + newOffset;
                                                        }
                                                        L.d("Url :", pageUrl);

                                                        String response = getFeed(pageUrl);
                                                        List<TumblrPhoto> photoList = processPhoto(response);
                                                        // Paging stops at the first page that yields no
                                                        // image entries, including a page of posts without
                                                        // photos.
                                                        if (photoList.size() != 0) {
                                                                if (photoList != null) {
                                                                        int i = allPhotoList.size();
                                                                        for (TumblrPhoto tumblrPhoto : photoList) {
                                                                                allPhotoList.add(tumblrPhoto);
                                                                                i++;
                                                                                if (i == limit) {
                                                                                        break;
                                                                                }
                                                                                if (i == MAX_RESULT) {
                                                                                        break;
                                                                                }
                                                                        }
                                                                        // Same offset rule as the dashboard loop: previous
                                                                        // offset plus the posts in this page.
                                                                        newOffset = nextOffset(newOffset, response);
                                                                } else {
                                                                        break;
                                                                }
                                                        } else {
                                                                break;
                                                        }
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // An exception on any page ends the thread with
                                                        // onFailure and discards the items collected so far.
                                                        listener.onFailure(CODE_EXCEPTION,
                                                                e.getMessage() + "");
                                                        return;
                                                }
                                        }
                                        listener.onSuccess(allPhotoList);
                                } catch (Exception e) {
                                        // Handles exceptions raised outside the per-page try, such
                                        // as from formatting the base url.
                                        e.printStackTrace();
                                        listener.onFailure(CODE_EXCEPTION,
                                                e.getMessage() + "");
                                }
                        }
                }).start();
        }

        /**
         * This method do post reblog.
         * 
         * @param ctx
         * @param blogName
         * @param postedId
         * @param reblogKey
         * @param comment
         * @param listener
         */
        public void postReblog(Context ctx, final String blogName,
                final String postedId, final String reblogKey, final String comment,
                final PostCommentListener listener) {
                // Authorizes, then on a background thread sends a signed form POST to the reblog
                // endpoint of the given blog. The body carries the post id, reblog key, comment
                // and API key, and the result is judged only by the HTTP status.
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
                                                        try {
                                                                // blogName fills the single %s of REBLOG_URL.
                                                                String url = String.format(REBLOG_URL,
                                                                        blogName);
                                                                L.d("Url:" + url);
                                                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                                                                        2);
                                                                nameValuePairs.add(new BasicNameValuePair("id",
                                                                        postedId));
                                                                nameValuePairs.add(new BasicNameValuePair("reblog_key",
                                                                        reblogKey));
                                                                nameValuePairs.add(new BasicNameValuePair("comment",
                                                                        comment));
                                                                nameValuePairs.add(new BasicNameValuePair("api_key",
                                                                        consumerKey));
                                                                HttpPost request = new HttpPost(url);
                                                                request.setEntity(new UrlEncodedFormEntity(
                                                                        nameValuePairs));
                                                                CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                                                                        consumerKey,
                                                                        secretKey);
                                                                consumer.setTokenWithSecret(mTumblrPrefUtil
                                                                        .getAccessTokenForUser(mUserSequenceId),
                                                                        mTumblrPrefUtil.getTokenSecretForUser(mUserSequenceId));
                                                                consumer.sign(request);
                                                                // The raw HttpResponse is kept so that the status
                                                                // code can be read, and the body is not parsed.
                                                                HttpResponse response = httpPostRequestWithHttpResponse(request);
                                                                int responseCode = response.getStatusLine()
                                                                        .getStatusCode();
                                                                L.d("responseCode" + responseCode);
                                                                // Only status 201 counts as success. Any other
                                                                // status, including 200, gives onComplete(false,
                                                                // null).
                                                                if (responseCode == 201) {
                                                                        // No content to send, so null is passed
                                                                        listener.onComplete(true, null);
                                                                } else {
                                                                        listener.onComplete(false, null);
                                                                }
                                                        } catch (Exception e) {
                                                                e.printStackTrace();
                                                                // The exception message is passed without appending
                                                                // an empty string, so it can be null here, unlike
                                                                // the other failure paths in this class.
                                                                listener.onFailure(CODE_EXCEPTION,
                                                                        e.getMessage());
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
         * This method will return the current authenticated tumblr user.
         * 
         * @param ctx
         * @return
         */
        public TumblrUser getAppUserFromPref(Context ctx) {
                // Reads the user saved during sign-in without any network call, and returns null
                // when isAuthenticated is false. ctx is not read.
                TumblrUser user = null;
                if (isAuthenticated()) {
                        user = mTumblrPrefUtil.getUserInfo(mUserSequenceId);
                }
                return user;
        }

        /**
         * Process the blog information and add it to the {@link List} of
         * {@link TumblrBlogs} object.This method will get called by all the
         * methods,which will fetch the blog information.
         * 
         * @param response
         * @return
         * @throws JSONException
         */
        protected List<TumblrBlogs> processBlogs(String response) throws JSONException {
                // Logs the full response at verbose level before parsing. A response that is not
                // JSON throws JSONException to the caller, whose catch reports CODE_EXCEPTION.
                Log.v("Blog response :", response);
                JSONObject json = new JSONObject(response);
                List<TumblrBlogs> blogs = new ArrayList<TumblrBlogs>();
                // Each level is checked with has, so a missing response, user or blogs key yields
                // an empty list rather than an exception.
                if (json.has("response")) {
                        JSONObject jsonResponse = json.getJSONObject("response");
                        if (jsonResponse.has("user")) {
                                if (jsonResponse.getJSONObject("user").has("blogs")) {
                                        JSONArray jsonBlogs = jsonResponse.getJSONObject("user")
                                                .getJSONArray("blogs");
                                        for (int i = 0; i < jsonBlogs.length(); i++) {
                                                JSONObject jsonBlog = jsonBlogs.getJSONObject(i);
                                                TumblrBlogs blog = new TumblrBlogs();
                                                // mapJsonToObject, inherited from PhotoAPI, fills
                                                // the object from the blog JSON, and its return
                                                // value is what gets stored.
                                                blog = mapJsonToObject(jsonBlog, blog);
                                                blogs.add(blog);
                                        }
                                }
                        }
                }
                return blogs;
        }

        /**
         * Process the photo information.This {@link TumblrPhoto} object will
         * get added to a {@link List} object.The method will get called by
         * all the methods which get the photo information.
         * 
         * @param response
         * @return
         * @throws JSONException
         */
        protected List<TumblrPhoto> processPhoto(String response) throws JSONException {
                // A missing response or posts key gives an empty list, which both paging loops
                // treat as the end of the feed.
                JSONObject json = new JSONObject(response);
                List<TumblrPhoto> photoList = new ArrayList<TumblrPhoto>();
                if (json.has("response")) {
                        JSONObject jsonResponse = json.getJSONObject("response");
                        if (jsonResponse.has("posts")) {
                                JSONArray jsonPosts = jsonResponse.getJSONArray("posts");
                                for (int i = 0; i < jsonPosts.length(); i++) {
                                        JSONObject postJson = jsonPosts.getJSONObject(i);
                                        TumblrPhoto photo = new TumblrPhoto();
                                        // Post-level fields are mapped onto a template photo
                                        // first, and each per-image copy below starts from it.
                                        photo = mapJsonToObject(postJson, photo);
                                        // Caption and timestamp go into the template's
                                        // captionDetails, so every image of a post shares them.
                                        // optLong gives 0 when the timestamp is not a number, so
                                        // createdTime becomes "0".
                                        if (postJson.has("caption")) {
                                                photo.captionDetails.text = postJson.optString("caption");
                                        }

                                        if (postJson.has("timestamp")) {
                                                photo.captionDetails.createdTime = postJson.optLong("timestamp")
                                                        + "";
                                        }
                                        // One TumblrPhoto is added per image in the post's
                                        // "photos" array, each built from the post-level object. A
                                        // post with three images adds three entries, so limit in
                                        // the paging loops counts images, not posts. A post
                                        // without "photos" adds nothing.
                                        if (postJson.has("photos")) {
                                                JSONArray photoJson = postJson.getJSONArray("photos");
                                                for (int k = 0; k < photoJson.length(); k++) {
                                                        // Each image gets its own copy of the template, so
                                                        // that setting originalSize and adding alt sizes
                                                        // affects only that image's entry.
                                                        TumblrPhoto newPhoto = new TumblrPhoto(photo);
                                                        JSONObject photoObjJson = photoJson.getJSONObject(k);
                                                        // original_size becomes originalSize. Through optInt
                                                        // and optString, a missing width or height gives 0
                                                        // and a missing url gives empty text.
                                                        if (photoObjJson.has("original_size")) {
                                                                JSONObject originalSizes = photoObjJson.getJSONObject("original_size");
                                                                TumblrImage image = new TumblrImage();
                                                                image.width = originalSizes.optInt("width");
                                                                image.height = originalSizes.optInt("height");
                                                                image.url = originalSizes.optString("url");
                                                                newPhoto.originalSize = image;

                                                        }
                                                        // Every alt_sizes entry is appended to
                                                        // newPhoto.photoList in the order the response lists
                                                        // them, with the same 0 and empty-text rules for
                                                        // missing keys.
                                                        if (photoObjJson.has("alt_sizes")) {
                                                                JSONArray photoSizes = photoObjJson.getJSONArray("alt_sizes");
                                                                for (int j = 0; j < photoSizes.length(); j++) {
                                                                        JSONObject photoSizeJson = photoSizes.getJSONObject(j);
                                                                        TumblrImage image = new TumblrImage();
                                                                        image.width = photoSizeJson.optInt("width");
                                                                        image.height = photoSizeJson.optInt("height");
                                                                        image.url = photoSizeJson.optString("url");
                                                                        newPhoto.photoList.add(image);
                                                                }
                                                        }
                                                        photoList.add(newPhoto);
                                                }
                                        }
                                }
                        }
                }
                return photoList;
        }

        /**
         * Returns a TumblrUser whenever the response is valid JSON. Without a response.user
         * object, the returned user keeps whatever values a new TumblrUser starts with.
         */
        protected TumblrUser processUser(String response) throws JSONException {
                Log.v("Blog User response :", response);
                JSONObject json = new JSONObject(response);
                JSONObject userObj = null;
                TumblrUser user = new TumblrUser();
                if (json.has("response")) {
                        JSONObject jsonResponse = json.getJSONObject("response");
                        if (jsonResponse.has("user")) {
                                userObj = jsonResponse.getJSONObject("user");
                                // Reads name, likes, following and default_post_format. Missing
                                // keys give empty text or 0 through optString and optInt.
                                user.name = userObj.optString("name");
                                user.likes = userObj.optInt("likes");
                                user.following = userObj.optInt("following");
                                user.defaultPostFormat = userObj.optString("default_post_format");
                        }
                }
                return user;
        }
}
