package dorrarix.hdwidgets.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dorrarix.hdwidgets.data.HDWLicenseDataStore;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherPrefsUtil;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.io.File;

/**
 * App-wide helpers: the stored licence state, the feedback mail, starting location tracking and
 * the folder of downloaded assets.
 */
public class HDWUtil {

	public static final String FEEDBACK_EMAIL = "feedback@app.example";

	/**
	 * Reads the result of the last licence check (license.HDWLicenseHelper writes it). No stored
	 * result counts as not licensed.
	 */
	public static boolean isLicensed(Context context) {
		return new HDWLicenseDataStore(context).isLicenseValid();
	}

	public static void sendFeedback(Context context) {
		sendFeedback(context, null);
	}

	/**
	 * Opens a mail app with the feedback address and a subject naming the device, the Android
	 * release and the app version, for example "feedback (via Pixel, 14, 4.0.1)". A source, such as
	 * "notenjoying", is added to the subject after "feedback".
	 */
	public static void sendFeedback(Context context, String source) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { FEEDBACK_EMAIL });
		String subject = "feedback" + (source != null ? " - " + source : "")
				+ " (via " + Build.MODEL + ", " + Build.VERSION.RELEASE + ", " + Util.getAppVersion(context) + ")";
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");
		// Callers may pass the application Context, which needs a new task to start an activity.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(emailIntent);
	}

	/**
	 * Starts location tracking for local weather, when the weather settings want it and location
	 * permission is held.
	 */
	public static void startLocationService(Context context) {
		if (WeatherPrefsUtil.shouldStartLocationLibrary() && Util.checkLocationPermission(context)) {
			L.d("Starting location library");
			LocationLibrary.start(context);
		}
	}

	/**
	 * Folder that holds assets downloaded by the app, ending in "/". It lies in the app's external
	 * files, or in its internal files when no external storage is mounted.
	 */
	public static String getAssetsPath(Context context) {
		File dir = context.getExternalFilesDir("assets");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "assets");
		}
		return dir.getAbsolutePath() + "/";
	}
}
