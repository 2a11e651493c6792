/*
 * Routes caught exceptions to Logcat or standard error and, once init has switched reporting on,
 * to Crashlytics, while capping repeats of the same failure. init must run first: it sets
 * mIsInitialized only outside development mode and only when the stored dev-reports preference is
 * on, and every Crashlytics call below checks that flag. The String overloads attach breadcrumb
 * text and key values to later reports and do nothing until then.
 */
package dorrarix.util;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class ExceptionLogger {
	public static final String TAG = ExceptionLogger.class.getSimpleName();
	protected static boolean mIsInitialized = false;
	protected static boolean mDevMode = false;
	protected static boolean mDisabled = false;

	protected static int mExceptionCount = 0;
	protected static Map<String,Integer> mExceptionCountMap = null;
	public static final int MAX_NUM_EXCEPTIONS = 100;
	public static final int MAX_NUM_EXCEPTIONS_PER_TYPE = 5;

	public static final void init(Context appContext) {
		mDevMode = Util.isInDevelopmentMode(appContext);
		mDisabled = !PrefsUtil.isDevReportsEnable(appContext);
		if (!mDevMode && !mDisabled) {
			Fabric.with(appContext, new Crashlytics());
			mIsInitialized = true;
		}
	}

	public static void log(Throwable ex) {
		if (ex != null) {
			if (mDevMode) {
				Log.e(TAG, "*** Exception ***", ex);
			} else {
				ex.printStackTrace();
			}

			// limit number of each kind of exception
			synchronized (ExceptionLogger.class) {
			// The counter key is the top stack frame's class, method, file and line, so the sixth
			// exception from the same frame, and each one after it, is printed locally but not
			// reported. An exception with no stack frames is never counted or capped. The lock
			// keeps concurrent callers from corrupting the shared HashMap.
			try {
				if (mExceptionCountMap == null) {
					mExceptionCountMap = new HashMap<String,Integer>();
				}
				if (ex.getStackTrace() != null && ex.getStackTrace().length > 0) {
					String key = ex.getStackTrace()[0].toString();
					int count = 0;
					if (mExceptionCountMap.containsKey(key)) {
						count = mExceptionCountMap.get(key);
					}
					count++;
					mExceptionCount++;
					mExceptionCountMap.put(key, count);

					// block more of this kind of exception
					if (count > MAX_NUM_EXCEPTIONS_PER_TYPE) {
						L.e("Max number of exceptions reached for: " + key);
						return;
					}
				}
			} catch (Exception e) {
				// If counting itself throws, the exception is still reported when initialized,
				// then the method returns.
				if (mIsInitialized) {
					Crashlytics.logException(ex);
				}
				return;
			}
			}

			if (mDisabled) return; // reporting turned off by the user

			if (!mDevMode && mIsInitialized) {
				Crashlytics.logException(ex);
			}
		} else {
			L.e("tried to log null exception");
		}
	}

	public static void log(String msg) {
		if (!mDisabled) {
			if (mIsInitialized) Crashlytics.log(msg);
		}
	}

	public static void log(String key, String value) {
		if (!mDisabled) {
			if (mIsInitialized) Crashlytics.setString(key, value);
		}
	}

	public static void log(String key, int value) {
		if (!mDisabled) {
			if (mIsInitialized) Crashlytics.setInt(key, value);
		}
	}
}
