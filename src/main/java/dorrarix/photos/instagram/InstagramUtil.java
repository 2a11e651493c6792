/*
 * Provides shared plumbing for talking to the Instagram API: one HttpClient, set up once in the
 * static block, serves the POST, DELETE and GET helpers, and getFeed returns a response body only
 * for status 200. The access token and the signed-in user's profile are stored in two private
 * SharedPreferences files, and isAlreadyLike reads the stored user back to compare ids.
 * BitmapManager is a singleton that loads images into ImageViews from a soft-reference cache, or
 * else from a pool of background threads whose results are posted back to the calling thread.
 * mapJsonToObject copies JSON strings onto public fields by reflection.
 */
package dorrarix.photos.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dorrarix.photos.instagram.model.Likes;
import dorrarix.photos.instagram.model.User;
import dorrarix.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class InstagramUtil {

	/**
	 * Filled with String.format, client id first and redirect URI second; response_type=token asks
	 * for the token to come back on the redirect instead of a code.
	 */
	public static final String REQUEST_URI = "https://api.instagram.com/oauth/authorize/?client_id=%s&redirect_uri=%s&scope=likes+comments&response_type=token";
	public static String REDIRECT_URI = "http://www.redirect.com";
	public static String CLIENT_ID = "YOUR_CLIENT_ID";

	public static String KEY_TOKEN = "ACCESS_TOKEN";
	public static String KEY_USER = "USER";
	public static String KEY_USER_ID = "USER_ID";
	public static String KEY_USER_NAME = "USER_NAME";
	public static String KEY_USER_BIO = "USER_BIO";
	public static String KEY_USER_PROFILE = "USER_PROFILE";
	public static String KEY_USER_WEBSITE = "USER_WEBSITE";

	/**
	 * Shared by the POST and DELETE helpers and by getFeed.
	 */
	static HttpClient client;

	static {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 12 * 1000 = 12000 ms for both connecting and reading, so a stalled request fails with an
		// IOException after 12 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 12 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 12 * 1000);
		client = new DefaultHttpClient(httpParams);
	};

	/**
	 * The caller owns the returned response and should consume its entity, as getFeed does, before
	 * the shared client sends another request.
	 */
	public static HttpResponse httpPostRequest(HttpPost request)
			throws ClientProtocolException, IOException {

		HttpResponse response = client.execute(request);

		return response;
	}

	/**
	 * Same contract as httpPostRequest: the caller must consume the returned entity.
	 */
	public static HttpResponse httpDeleteRequest(HttpDelete request)
			throws ClientProtocolException, IOException {

		HttpResponse response = client.execute(request);

		return response;
	}

	/**
	 * Enum singleton: INSTANCE holds the URL-keyed bitmap cache, the download pool and the
	 * placeholder for the whole app.
	 */
	public static enum BitmapManager {
		INSTANCE;

		private final Map<String, SoftReference<Bitmap>> cache;
		private final ExecutorService pool;
		/**
		 * Records the URL each view last asked for. Weak keys let discarded views be collected,
		 * and the handler checks this map to drop results a recycled view no longer wants.
		 */
		Map<ImageView, String> imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		Bitmap placeholder;

		BitmapManager() {
			cache = Collections
					.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
			pool = Executors.newFixedThreadPool(5); // Max of 5 background
													// threads
		}

		public void setPlaceholder(Bitmap bmp) {
			placeholder = bmp;
		}

		/**
		 * Returns null when the URL was never cached, when its soft reference has been reclaimed,
		 * or when decoding had produced null; loadBitmap then downloads again.
		 */
		public Bitmap getBitmapFromCache(String url) {
			if (cache.containsKey(url)) {
				return cache.get(url).get();
			}

			return null;
		}

		public void queueJob(final String url, final ImageView imageView,
				final ProgressBar pbImage) {
			// A Handler built with no arguments binds to the Looper of the thread calling
			// queueJob, so handleMessage runs there; call this from the UI thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Stale check: if a view asked for A and then B, the result for A arrives
					// while the tag is B, and it is ignored.
					String tag = imageViews.get(imageView);
					if (tag != null && tag.equals(url)) {
						if (msg.obj != null) {
							if (pbImage != null)
								pbImage.setVisibility(View.GONE);
							imageView.setImageBitmap((Bitmap) msg.obj);
						} else {
							if (pbImage != null)
								pbImage.setVisibility(View.GONE);
							imageView.setImageBitmap(placeholder);
							L.d(null, "fail " + url);
						}
					}
				}
			};

			// Download, decoding and caching run on a pool thread; only the Message reaches the
			// handler's thread.
			pool.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap bmp = downloadBitmap(url, pbImage);
					Message message = Message.obtain();
					message.obj = bmp;
					L.d(null, "Item downloaded: " + url);

					handler.sendMessage(message);
				}
			});
		}

		public void loadBitmap(final String url, final ImageView imageView,
				ProgressBar pbImage) {
			// Registered before the cache lookup, so any older job still pending for this view
			// sees the new URL and discards its result.
			imageViews.put(imageView, url);
			Bitmap bitmap = getBitmapFromCache(url);

			if (bitmap != null) {
				L.d(null, "Item loaded from cache: " + url);
				imageView.setImageBitmap(bitmap);
				if (pbImage != null)
					pbImage.setVisibility(View.GONE);
			} else {
				// The placeholder shows until the download finishes; it is null if setPlaceholder
				// was never called.
				imageView.setImageBitmap(placeholder);
				queueJob(url, imageView, pbImage);
			}
		}

		/**
		 * Opens the URL, decodes the stream and caches the result. It returns null on a malformed
		 * URL or an I/O error, and the finally block closes the stream even if decoding throws.
		 */
		final Bitmap downloadBitmap(String url, ProgressBar pbImage) {

			try {
				final URL aURL = new URL(url);
				final InputStream is = (InputStream) aURL.getContent();
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				// Stored even when decodeStream returned null, so later cache lookups for this URL
				// also yield null.
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				return bitmap;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static void storeToken(String Token, Context ctx) {
		// The token lives in its own file, named "Token", separate from the profile file named by
		// KEY_USER.
		SharedPreferences pref = ctx.getSharedPreferences("Token", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, Token);
		editor.commit();
	}

	public static void storeUser(User user, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(KEY_USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USER_ID, user.id);
		editor.putString(KEY_USER_NAME, user.full_name);
		editor.putString(KEY_USER_BIO, user.bio);
		editor.putString(KEY_USER_WEBSITE, user.website);
		editor.putString(KEY_USER_PROFILE, user.profile_picture);
		editor.commit();

	}

	/**
	 * Each missing key yields "", so with no stored user this returns a User whose id is empty.
	 */
	public static User getUserPreferences(Context ctx) {
		User user = new User();
		SharedPreferences pref = ctx.getSharedPreferences(KEY_USER, Context.MODE_PRIVATE);
		user.id = pref.getString(KEY_USER_ID, "");
		user.full_name = pref.getString(KEY_USER_NAME, "");
		user.bio = pref.getString(KEY_USER_BIO, "");
		user.website = pref.getString(KEY_USER_WEBSITE, "");
		user.profile_picture = pref.getString(KEY_USER_PROFILE, "");
		return user;

	}

	/**
	 * Returns "" when no token has been stored.
	 */
	public static String getToken(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("Token", Context.MODE_PRIVATE);
		String token = pref.getString(KEY_TOKEN, "");
		return token;

	}

	/**
	 * Copies the JSON string values into the matching public fields of the
	 * given object. Returns null if any lookup or assignment fails.
	 */
	public static Object mapJsonToObject(JSONObject json, Object target) {

		try {

			json.keys();
			// getFields returns only public fields, inherited ones included.
			Field[] fields = target.getClass().getFields();

			for (Field field : fields) {
				if (json.has(field.getName())) {
					Object value = json.get(field.getName());
					// Only string values are copied, after trimming; for {"id":" 42
					// ","counts":{}}, id becomes "42" and counts is left untouched.
					if (value instanceof String) {
						String str = json
								.optString(field.getName());
						str = str.trim();
						target.getClass()
								.getField(field.getName()).set(target, str);
					}
				}

			}

			return target;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends a GET and joins the body's lines with the line breaks dropped. It returns null for any
	 * status other than 200 or on any exception.
	 */
	public static String getFeed(String url) {
		String result = null;
		L.d("Instagram", "getFeed : " + url);
		try {

			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			try {
			int responseCode = response.getStatusLine().getStatusCode();
			L.d("response code : ", responseCode + "");
			if (responseCode == HttpStatus.SC_OK) {
				BufferedReader r = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()),
						8192);
				StringBuilder strBuilder = new StringBuilder();
				String line;

				while ((line = r.readLine()) != null) {
					strBuilder.append(line);

				}
				result = strBuilder.toString();
				L.d("getFeed", "end");

			}
			} finally {
				// Consumes the entity even on a non-200 status, which frees the shared client for
				// its next request.
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Line breaks are dropped, and the stream is left open for the caller to close.
	 */
	public static String streamToString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader r = new BufferedReader(new InputStreamReader(
				is), 8192);
		while ((line = r.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Compares each liker's id, ignoring case, with the stored user's id and stops at the first
	 * match.
	 */
	public static boolean isAlreadyLike(Likes likes, Context ctx) {
		boolean isAlready = false;
		User appUser = getUserPreferences(ctx);
		for (User user : likes.users) {

			if (user.id.equalsIgnoreCase(appUser.id)) {
				isAlready = true;
				break;
			}

		}
		return isAlready;
	}
	
	/**
	 * Scales each axis on its own, so the aspect ratio can change: 200x100 resized to 100x100
	 * gives scales 0.5 and 1.0. A null input returns null.
	 */
	public static Bitmap resizeBitmap(Bitmap bm,int newWidth,int newHeight){
		Bitmap resizedBitmap = null; 
		if(bm != null){
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
					width, height, matrix, true);
		}
	return resizedBitmap;
	}

}
