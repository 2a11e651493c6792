/*
 * Fetches an encrypted list of e-mail addresses over HTTP, decrypts it with the seed, and stores
 * in shared preferences whether any Google account on the device matches an entry. checkForUpdate
 * limits itself using an in-memory time of the last successful fetch, runs the request on a new
 * thread and reports to an optional listener on that thread. The listener learns the result and
 * whether the stored flag changed. isWhitelisted(Context) reads the stored flag and is also used
 * to work out that change.
 */
package dorrarix.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.SimpleCrypto;
import dorrarix.util.Util;

import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class WhitelistChecker {

	public interface WhitelistListener {
		void onSuccess(boolean isWhitelisted, boolean changed);

		void onError();
	}

	public static final int TIMEOUT = 12000;

	protected String mDataStoreName;
	protected String mWhitelistUrl;
	protected int mMinutesBetweenChecks;
	protected String mSeed;
	protected long mLastChecked;
	protected HttpClient mClient;

	public WhitelistChecker(Context ctx, String dataStoreName, String whitelistUrl,
			String seed, int minutesBetweenChecks) {
		mDataStoreName = dataStoreName;
		mWhitelistUrl = whitelistUrl;
		mSeed = seed;
		mMinutesBetweenChecks = minutesBetweenChecks;

		// The client uses HTTP 1.1 with 12-second connect and read timeouts, and only the plain
		// http scheme on port 80 is registered with its connection manager.
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mClient = new DefaultHttpClient(manager, params);
	}

	@SuppressLint("NewApi")
	public void checkForUpdate(final Context appCtx, final WhitelistListener listener) {
		L.d();
		final long now = new Date().getTime();
		// mLastChecked starts at 0 and is set only after a 200 reply, so failed requests don't
		// hold back the next one. Example: with 30 minutes and a success at time T, calls are
		// skipped until T + 1,800,000 ms.
		if (mLastChecked + mMinutesBetweenChecks * 60000 > now) {
			L.d("skipping");
			return;
		}

		final SharedPrefDataStore dataStore = getDataStore(appCtx);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpGet get = new HttpGet(mWhitelistUrl);
					HttpResponse response = mClient.execute(get);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						L.d("got 200 from server");
						// Set as soon as a 200 arrives, before decrypting, so a body that fails to
						// decrypt still delays the next attempt.
						mLastChecked = now;
						String responseStr = Util.getHttpResponseBody(response);
						L.d("Got response - responseStr: %s", responseStr);
						SimpleCrypto crypto = new SimpleCrypto();
						String whitelist = crypto.decrypt(mSeed, responseStr);
						// Splits on LF or CRLF line endings, one address per line.
						String[] whitelistSplit = whitelist.split("\\r?\\n");

						// check to see if whitelisted
						boolean isWhitelisted = isWhitelisted(appCtx, whitelistSplit);
						boolean wasWhitelisted = isWhitelisted(appCtx);

						dataStore.putBoolean("whitelisted", isWhitelisted);
						if (isWhitelisted) {
							L.d("user is whitelisted");
						} else {
							L.d("user is NOT whitelisted");
						}
						if (listener != null) {
							listener.onSuccess(isWhitelisted, wasWhitelisted != isWhitelisted);
						}
					} else {
						L.e("error - statusCode: %s", statusCode);
						// Consuming the body releases the pooled connection back to the manager.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
						if (listener != null) {
							listener.onError();
						}
					}
				} catch (Exception e) {
					// Any exception, including a decrypt failure, reports onError and leaves the
					// stored flag as it was.
					L.e("error");
					ExceptionLogger.log(e);
					if (listener != null) {
						listener.onError();
					}
				}
			}
		};
		thread.start();
	}

	public boolean isWhitelisted(Context ctx) {
		SharedPrefDataStore dataStore = getDataStore(ctx);
		return dataStore.getBoolean("whitelisted", false);
	}

	protected boolean isWhitelisted(Context ctx, String[] whitelistArr) {
		List<String> accounts = GoogleAccountManager.getAccounts(ctx);
		if (whitelistArr == null || whitelistArr.length == 0 || accounts == null
				|| accounts.size() == 0) {
			L.e("whitelist or accounts is null");
			return false;
		}

		for (String account : accounts) {
			if (account == null) {
				continue;
			}
			for (String whitelistedEmail : whitelistArr) {
				String strippedEmail = whitelistedEmail.replaceAll("\\s", "");
				if (account.equalsIgnoreCase(strippedEmail)) {
					L.i("whitelistedEmail: %s", strippedEmail);
					return true;
				}
			}
		}

		L.d("could not find white listed account");
		return false;
	}

	protected SharedPrefDataStore getDataStore(Context ctx) {
		return new SharedPrefDataStore(ctx, mDataStoreName);
	}

}
