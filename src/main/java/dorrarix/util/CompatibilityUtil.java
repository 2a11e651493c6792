package dorrarix.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class checks.
 */
public class CompatibilityUtil {

	/**
	 * True on a large or extra large screen (7" tablets and up).
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
