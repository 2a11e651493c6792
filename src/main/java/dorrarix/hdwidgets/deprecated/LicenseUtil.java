/*
 * Runs a Play licensing check and records the verdict as "isLicenseValid" in the "license" shared
 * preferences. checkLicense builds the checker and callback on first use and reuses them
 * afterwards. The callback stores the verdict, logs it when it changes, and releases the checker.
 * RETRY responses and application errors draw on one retry budget per LicenseUtil instance.
 * isLicensed reads isLicenseValid through InternalPrefsUtil with a default of true.
 */
package dorrarix.hdwidgets.deprecated;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.InternalPrefsUtil;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseUtil {

	public static final boolean IS_LICENSE_VALID_DEFAULT = true;
	
	public static final String PREFS_NAME = "license";
	public static final int MAX_RETRY_COUNT = 3;
	/**
	 * Decremented by each retry and never reset, not even by destroy, so it bounds retries across
	 * every check this instance makes.
	 */
	private int $maxRetryCount = MAX_RETRY_COUNT;
	
	private final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	        0, 0 };
	
	private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private LicenseChecker $checker;
	private LicenseCheckerCallback $checkerCallback;

	public void checkLicense(Context ctx) {
		
		
		// Checker and callback are built once; destroy nulls them so the next call builds new
		// ones.
		if($checker==null){
			String deviceId = Secure.ANDROID_ID;
			Policy policy = new ServerManagedPolicy(ctx, new AESObfuscator(
					SALT, ctx.getPackageName(), deviceId));
			$checker = new LicenseChecker(ctx, policy, BASE64_PUBLIC_KEY);
		}
		
		if($checkerCallback==null){
			$checkerCallback = new LocalLicenseCheckerCallback(ctx);
		}
		$checker.checkAccess($checkerCallback);

	}

	// Stores the license check result and retries on transient failures
	private class LocalLicenseCheckerCallback implements LicenseCheckerCallback {
		private boolean isLicenseValid = true;
		private Context $ctx;

		public LocalLicenseCheckerCallback(Context ctx) {
			$ctx = ctx;
		}

		public void allow(int reason) {
			isLicenseValid = true;
			saveIsLicensed(reason);
			$checker.onDestroy();
		}

		public void dontAllow(int reason) {
			if (reason == Policy.RETRY) {
				retryLicenseCheck();
			} else {
				isLicenseValid = false;
				saveIsLicensed(reason);
				$checker.onDestroy();
			}
		}

		/**
		 * Writes and logs only when the key is missing or holds a different value; e.g. a second
		 * allow with true already stored changes nothing.
		 */
		protected void saveIsLicensed(int reason){
			if (!hasPreference($ctx, "isLicenseValid")
					|| getBoolean($ctx, "isLicenseValid", false)!=isLicenseValid) {
				putBoolean($ctx, "isLicenseValid",
						isLicenseValid);
				HDWAnalyticsUtil.logLicensed(isLicenseValid, reason);
			}
		}
		@Override
		public void applicationError(int errorCode) {
			retryLicenseCheck();
		}
		
		private void retryLicenseCheck() {
			// With a budget of 3, the first two failures retry and the third destroys the checker
			// without storing a verdict.
			$maxRetryCount--;
			if ($maxRetryCount > 0) {
				$checker.checkAccess($checkerCallback);
			} else {
				$checker.onDestroy();
			}
		}
	}

	public static boolean isLicensed(Context ctx) {
		return InternalPrefsUtil.getBoolean(ctx,
				"isLicenseValid",
				IS_LICENSE_VALID_DEFAULT);
	}

	/**
	 * These helpers open the "license" preferences file in private mode; putBoolean writes
	 * synchronously with commit.
	 */
	public static Boolean getBoolean(Context ctx, String preference,
			Boolean defaultVal) {
		SharedPreferences sp = ctx.getSharedPreferences(LicenseUtil.PREFS_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(preference, defaultVal);
	}
	public static Boolean hasPreference(Context ctx, String preference) {
		SharedPreferences sp = ctx.getSharedPreferences(LicenseUtil.PREFS_NAME,
				Context.MODE_PRIVATE);
		return sp.contains(preference);
	}
	public static void putBoolean(Context ctx, String preference,
			Boolean value) {
		SharedPreferences customSharedPreference = ctx.getSharedPreferences(
				LicenseUtil.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putBoolean(preference, value);
		editor.commit();
	}

	/**
	 * Releases the checker if one exists and drops both references, so a later checkLicense starts
	 * fresh apart from the retry count.
	 */
	public void destroy() {
		if($checker!=null){
			$checker.onDestroy();
		}
		$checker = null;
		$checkerCallback = null;
	}

}
