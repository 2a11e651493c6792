package GsmDoqtr;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package info lookups.
 */
public class PackageHelper {

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}
}
