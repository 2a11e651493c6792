package dorrarix.hdwidgets.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.global.HDConstants;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.json.JSONObject;

/**
 * Manages app updates on the server side.
 * 
 */
public class UpdateManager {
	
	public static class UpdateResult {
		public int latestVersionCode;
		public int requiredVersionCode;
		public String latestVersionName;
		public String notes;
	}
	
	/**
	 * Static and created once, on the first checkServerForUpdates call, then reused.
	 */
	private static HttpClient client;
	
	public static final String UPDATE_URL = "http://www.updates.example/hd-update-v2.json";
	/** notification ID that we use for update manager notifications * */
	public static final int NOTIFICATION_ID = 1234;
	public static final int UPDATE_INTERVAL = 1; // in hours
	public static final int NOTIFY_AGAIN_INTERVAL = 48; // in hours
	public static final int TIMEOUT = 12000;
	
	protected static void initClient() {
	    HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
	    HttpProtocolParams.setUseExpectContinue(params, false);        
	    HttpConnectionParams.setTcpNoDelay(params, true);
	    HttpConnectionParams.setSocketBufferSize(params, 8192);
	    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
	    HttpConnectionParams.setSoTimeout(params, TIMEOUT);
	    
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager tsccm = new ThreadSafeClientConnManager(params, schReg);
        
        // Uses the same settings as the AddonsManager client: http only on port 80, with 12000 ms
        // timeouts.
        client = new DefaultHttpClient(tsccm, params);
    }
	
	/** 
	 * Checks the server for updates.
	 * 
	 * NOTE: Needs to be called from an Activity, which is used to show the toast.
	 * 
	 * @param activity
	 */
	public static void checkServerForUpdates(final Activity activity) {
	    final Context ctx = activity;
	    if (client == null) {
	        initClient();
	    }
		Thread thread = new Thread() {
			
		    public void run() {
		        // This runs on the new thread, so it takes the time there and reads the last check
		        // time there.
		        long now = new Date().getTime();
                
                long lastChecked = UpdateManager.getLastCheckedForUpdates(ctx);
                long hr = 60*60*1000;
                
                // check if we've done this in last hr, if so, skip
                if ((lastChecked + hr) <= now) {      
                    // The check time is saved before the request, so a failed or non-200 request
                    // still blocks another check for an hour.
                    saveLastCheckedForUpdates(ctx, now);
                    try {
                        HttpGet get = new HttpGet(UPDATE_URL);
                        
                        L.d("sending update request");
                        HttpResponse result = client.execute(get);
                        int status = result.getStatusLine().getStatusCode();
                        if (status == HttpStatus.SC_OK) {
                            String responseStr = Util.getHttpResponseBody(result);
                            JSONObject json = new JSONObject(responseStr);
                            
                            UpdateResult updateResult = new UpdateResult();
                            // The server key is read exactly as spelled here,
                            // "lastestVersionCode".
                            updateResult.latestVersionCode = json.getInt("lastestVersionCode");
                            updateResult.requiredVersionCode = json.getInt("requiredVersionCode");
                            
                            // The server version codes are compared with the last three digits of
                            // the installed code, so they must use the same short form. This
                            // throws for codes of three digits or fewer; the generic catch then
                            // ends the check silently.
                            int shortVersionCode = getShortVersionCode(ctx);
                            if (shouldShowNotification(ctx, updateResult, shortVersionCode)) {
                                // showNotification
                                L.d("Showing update notification");
                                // The version is saved before notifying, so the reminder check in
                                // shouldShowNotification can recognise this version next time.
                                saveLastNotifiedVersion(ctx, updateResult.latestVersionCode);
                                NotificationManager notificationMgr = (NotificationManager) ctx
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                RemoteViews remoteView = new RemoteViews(ctx
                                        .getPackageName(), R.layout.statusbar_update);
                                Notification notification = new Notification();
                                notification.contentView = remoteView;
                                // The notification is removed when tapped. Its fixed
                                // NOTIFICATION_ID means a later notify replaces it instead of
                                // stacking.
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.icon = R.drawable.hdlogo;
                                Intent intent = new Intent(Intent.ACTION_VIEW, 
                                        HDConstants.MARKET_APP_UPGRADE_URI);
                                notification.contentIntent = PendingIntent.getActivity(ctx,
                                        0, intent, 0);
                                notificationMgr.notify(NOTIFICATION_ID, notification);
                                // save the notification time
                                saveLastNotifiedTime(ctx, now);
                                Util.makeToast(activity, R.string.update_toast_text, 1);

                            } else {
                                L.d("Skipping update notfication");
                            }
                            
                        } else if (result.getEntity() != null) {
                            result.getEntity().consumeContent();
                        }
                    } catch (IOException eio) {
                        eio.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
		    }
		};
		thread.start();
	}
	
	/**
	 * Checks the local resource data to see if the following conditions are met:
	 * a) the last notification time is older than NOTIFY_AGAIN_INTERVAL
	 * b) the update is required, or the user has enabled the notification in preferences
	 * c) there is an update that is visible to the user.
	 * 
	 * @param ctx
	 * @param result
	 * @param versionCode 
	 * @return
	 */
	private static boolean shouldShowNotification(Context ctx, UpdateResult result, int versionCode) {
		// Order matters: the 48-hour quiet period is tested first, so even a required update waits
		// until it has passed.
		boolean showNotification = true;
		long now = new Date().getTime();
			
		// a) the last notification time is older than NOTIFY_AGAIN_INTERVAL
		if (getLastNotifiedTime(ctx) >= (now - (NOTIFY_AGAIN_INTERVAL * 60 * 60 * 1000))) {
		    showNotification = false;
		}
		
		// a required update is always shown
		else if (versionCode < result.requiredVersionCode) {
		    showNotification = true;
		}
		// b) the user has enabled the notification in preferences
		else if (!PrefsUtil.getUpdatesNotification(ctx)) {
			showNotification = false;
		} 
		// c) there is an update that is visible to the user.
		else if (versionCode >= result.latestVersionCode) {
		    showNotification = false;
		}
		// check if the user should see the notification again
		else if ((result.latestVersionCode == getLastNotifiedVersion(ctx))
		        && !PrefsUtil.getUpdatesReminder(ctx)) {
		    showNotification = false;
		}
		
		return showNotification;
	}
	
	/** Returns the short version code.
	 * Also throws an exception if this does not work. */
	private static int getShortVersionCode(Context ctx) throws Exception {
		int versionCode = Util.getAppVersionCode(ctx);
		String versionCodeStr = Integer.toString(versionCode);
		int len = versionCodeStr.length();

		// e.g. for 35631, len = 5, substring(2, 5) = "631"
		if (versionCodeStr != null && len > 3) {
			String shortVersionCodeStr = versionCodeStr.substring(len - 3, len);
			return Integer.parseInt(shortVersionCodeStr);

		} else {
			L.e("Could not update because could not get short version code from json.");
			throw new Exception("Problem with Version Code String: " + versionCodeStr);
		}
	}
	
	public static int getLastNotifiedVersion(Context ctx) {
		return InternalPrefsUtil.getInt(ctx, "lastNotifiedVersion", 0);
	}
	
	public static void saveLastNotifiedVersion(Context ctx, int version) {
		InternalPrefsUtil.putInt(ctx, "lastNotifiedVersion", version);
	}
	
	public static long getLastCheckedForUpdates(Context ctx) {
	    return InternalPrefsUtil.getLong(ctx, "lastCheckedForUpdates", 0L);
	}
	
	public static void saveLastCheckedForUpdates(Context ctx, long date) {
	    InternalPrefsUtil.putLong(ctx, "lastCheckedForUpdates", date);
	}
	
	public static long getLastNotifiedTime(Context ctx) {
		return InternalPrefsUtil.getLong(ctx, "lastNotifiedTime", 0L);
	}
	
	public static void saveLastNotifiedTime(Context ctx, long date) {
		InternalPrefsUtil.putLong(ctx, "lastNotifiedTime", date);
	}

}
