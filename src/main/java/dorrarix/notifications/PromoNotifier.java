/*
 * Decides whether to show a promotional dialog described by a JSON object fetched through the
 * inherited checkForUpdate, and shows it. attemptToShowPopup throttles fetches with a stored
 * "lastCheck" time. It then runs the object through version, installed-package, developer,
 * language and subclass filters before showPopup builds an AlertDialog whose body comes from
 * setView. Button, image and title clicks open the promo link through openUrl with a referrer
 * suffix, and an optional PromoNotifierListener is told of skips, displays and clicks. The data
 * store shared by these methods keeps "lastCheck" and "lastIdShown"; only ids above "lastIdShown"
 * are shown.
 */
package dorrarix.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.lib.R;
import dorrarix.util.DataStore;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoNotifier extends Notifier implements IUserPreference {
	/**
	 * Callers may pass this as hoursBetweenChecks; the throttle itself reads mHoursBetweenChecks.
	 */
	public static final int HOURS_BETWEEN_CHECKS = 24;
	
	/**
	 * openUrl replaces both $ placeholders. The separators are percent-encoded so the whole
	 * referrer stays one query value. Because the value starts with '&', it joins a query string
	 * already present in the link.
	 */
	public static final String ANALYTICS_REFERER = "&referrer=utm_source%3D$APP_PACKAGE_NAME%26utm_medium%3Dpromo%26utm_content%3D$CONTENT";
	
	/**
	 * popupShown fires just before the dialog is created. itemClicked receives "no", "more-info",
	 * "yes", "cancelled", "image" or "title".
	 */
	public interface PromoNotifierListener {
		public void popupNotShown();
		public void popupShown(int id);
		public void itemClicked(int id, String type);
	}
	
	protected PromoNotifierListener mListener;
	
	protected int mHoursBetweenChecks;
	/**
	 * When set, the first-run timestamp, the already-installed filter and the "live" requirement
	 * are all bypassed.
	 */
	protected boolean mDebugMode = false;
	
	public PromoNotifier(Context activityCtx, String dataStoreName, String prefsDataStoreName, String url, int hoursBetweenChecks) {
		super(activityCtx, dataStoreName, prefsDataStoreName, url);
		mHoursBetweenChecks = hoursBetweenChecks;
	}
	
	public void setListener(PromoNotifierListener l) {
		mListener = l;
	}
	
	/**
	 * Runs at most once per configured interval of hours, counted in wall-clock milliseconds from the stored "lastCheck".
	 * Every early exit after the fetch reports popupNotShown, except where the language or
	 * shouldShowPopup filters stop it.
	 */
	public void attemptToShowPopup(final Context activityCtx) {
		final DataStore prefs = getDataStore(activityCtx);
		final long nowTime = System.currentTimeMillis();
		
		// Returns with no listener callback at all, so a caller waiting for one hears nothing.
		if (!mPrefs.isNotificationsEnabled()) {
			return;
		}
		
		long lastCheck = prefs.getLong("lastCheck", 0);
		
		// Only the stored value changes here; the local lastCheck stays 0, so a first run still
		// passes the interval test below.
		if (!mDebugMode && lastCheck == 0) {
			prefs.putLong("lastCheck", nowTime);
		}
		
		// The value is in milliseconds: 1000 * 60 * 60 * hours.
		long millisBetweenChecks = 1000L * 60 * 60 * mHoursBetweenChecks;
		// With 24 hours the interval is 86,400,000 ms, so a check stored at time T blocks every
		// call before T + 86,400,000.
		if (lastCheck + millisBetweenChecks > nowTime) {
			L.d("Skipping promo check");
			if (mListener != null) mListener.popupNotShown();
			return;
		}
		
		checkForUpdate(activityCtx, new NotifierListener() {
			@Override
			public void onSuccess(Context ctx, JSONObject obj) {
				try {
					SharedPrefDataStore prefs = getDataStore(ctx);
					
					// getBoolean and getInt throw when a key is missing, so "live",
					// "developerOnly", "id", "minVersion" and "rolloutRandom" are required; a
					// missing one ends in the catch below.
					boolean isLive = obj.getBoolean("live");
					boolean developerOnly = obj.getBoolean("developerOnly");
					int id = obj.getInt("id");
					final int reqVersion = obj.getInt("minVersion");
					int appVer = Util.getAppVersionCode(ctx);
					
					// The promo needs minVersion at or below the installed version code; for
					// example minVersion 40 against version code 37 is skipped. A reported version
					// code of -1 is rejected too.
					if (reqVersion > appVer || appVer == -1) {
						if (mListener != null) mListener.popupNotShown();
						return;
					}
					
					if (!mDebugMode) {
						// A promo whose own "packageName" is already installed is not offered
						// again.
						if (obj.has("packageName") && Util.doesPackageExist(ctx, obj.getString("packageName"))) {
							if (mListener != null) mListener.popupNotShown();
							return;
						}
					}
					
					// Shown only when Util.isUsbDebuggingEnabled reports true for the activity
					// context.
					if (developerOnly && !Util.isUsbDebuggingEnabled(activityCtx)) {
						if (mListener != null) mListener.popupNotShown();
						return;
					}
					
					// Every listed package must be installed; the first missing one ends the
					// check, and an empty array passes.
					if (obj.has("requiredPackages")) {
						JSONArray requiredPackages = obj.getJSONArray("requiredPackages");
						if (requiredPackages != null) {
							for (int i = 0; i < requiredPackages.length(); i++) {
								String item = requiredPackages.getString(i);
								if (!Util.doesPackageExist(ctx, item)) {
									if (mListener != null) mListener.popupNotShown();
									return;
								}
							}
						}
					}

					if (obj.has("englishOnly") && obj.getBoolean("englishOnly")) {
						if (!"en".equals(Locale.getDefault().getLanguage()))
							return;
					}
					
					JSONObject app = null;
					if (obj.has("app")) {
						app = obj.getJSONObject("app");
					}
					
					// Receives the "app" object, or null when the key is absent; a false result
					// skips without a listener callback.
					if (!shouldShowPopup(app))
						return;
					
					if (isLive || mDebugMode) {
						// The stored default of 0 means the first promo needs an id of at least 1,
						// and re-sending the same id never shows it twice.
						if (prefs.getInt("lastIdShown", 0) < id) {
							// The popup appears only when Util.getRandom returns 0 for the
							// "rolloutRandom" argument; any other result counts as a skip.
							int rand = Util.getRandom(obj.getInt("rolloutRandom"));
							if (rand == 0) {
								showPopup(ctx, id, obj);
							} else {
								if (mListener != null) mListener.popupNotShown();
							}
						} else {
							if (mListener != null) mListener.popupNotShown();
						}
					} else {
						if (mListener != null) mListener.popupNotShown();
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
					
					if (mListener != null) mListener.popupNotShown();
				}
			}
			
			@Override
			public void onError() {
				if (mListener != null) mListener.popupNotShown();
			}
		});
		
		// Stored once checkForUpdate returns, independent of what the callback decides, so a
		// rejected or failed promo still waits a full interval.
		prefs.putLong("lastCheck", nowTime);
	}
	
	/**
	 * ctx must be an Activity for the UI-thread post. Otherwise the cast throws, and the catch
	 * shows the dialog on the calling thread instead.
	 */
	protected void showPopup(final Context ctx, final int id, JSONObject obj) throws Exception {
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		
		alert.setCancelable(true);
		alert.setTitle(ctx.getString(R.string.promo_new));
		
		if (!setView(ctx, alert, id, obj)) {
			return;
		}
		
		// Only the three buttons use getLink; setView's image and title clicks read "link"
		// directly.
		final String link = getLink(obj);
		
		alert.setNegativeButton(ctx.getString(R.string.promo_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) mListener.itemClicked(id, "no");
				
				dialog.dismiss();
			}
		});

		alert.setNeutralButton(ctx.getString(R.string.promo_info), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) mListener.itemClicked(id, "more-info");
				
				openUrl(ctx, link, "more-info");
				dialog.dismiss();
			}
		});

		alert.setPositiveButton(ctx.getString(R.string.promo_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) mListener.itemClicked(id, "yes");
				
				openUrl(ctx, link, "yes");
				dialog.dismiss();
			}
		});
		
		// Back-press or an outside touch cancels; button clicks dismiss instead, so they never
		// also report "cancelled".
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) mListener.itemClicked(id, "cancelled");
			}
		});
		
		try {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The id is recorded before show, so it counts as shown even if the dialog
					// never appears.
					getDataStore(ctx).putInt("lastIdShown", id);
					if (mListener != null) mListener.popupShown(id);
					AlertDialog ad = alert.create(); 
					ad.setCanceledOnTouchOutside(true);
					if (ctx != null)
					ad.show();
				}
			});
		} catch (Exception e) {
			ExceptionLogger.log(e);
			getDataStore(ctx).putInt("lastIdShown", id);
			if (mListener != null) mListener.popupShown(id);
			AlertDialog ad = alert.create(); 
			ad.setCanceledOnTouchOutside(true);
			ad.show();
		}
	}
	
	protected String getLink(JSONObject obj) {
		return obj.optString("link");
	}
	
	/**
	 * optString yields "" for missing keys, so an incomplete object still produces a view.
	 * Failures while building are logged, and true is returned in every completing path.
	 */
	public boolean setView(final Context ctx, AlertDialog.Builder alert, final int id, JSONObject obj) throws Exception {
		try {
			final String title = obj.optString("title");
			final String image = obj.optString("image");
			final String link = obj.optString("link");
			
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_view_promo, null);
			final TextView txtTitle = (TextView) layout.findViewById(R.id.appTitle);
			txtTitle.setText(title);
			
			final ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
			
			// Without a link the image and title stay unclickable.
			if (link != null && link.length() > 0) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(ctx, link, "image");
						
						if (mListener != null) mListener.itemClicked(id, "image");
					}
				});

				txtTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(ctx, link, "title");
						
						if (mListener != null) mListener.itemClicked(id, "title");
					}
				});
			}
			
			alert.setView(layout);
			
			// load the promo image off the UI thread
			Thread other = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final Drawable draw = Util.getDrawable(ctx, image);
						
				        ((Activity) ctx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageDrawable(draw);
								imageView.setVisibility(View.VISIBLE);
							}
				        });
					} catch (Exception e) {
						ExceptionLogger.log(e);
					}
				};
			});
			other.start();
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		
		return true;
	}
	
	/**
	 * For package "com.example.app" and content "yes" this appends
	 * "&referrer=utm_source%3Dcom.example.app%26utm_medium%3Dpromo%26utm_content%3Dyes" to link.
	 */
	protected void openUrl(Context ctx, String link, String contentParam) {
		String analyticsLink = ANALYTICS_REFERER.replace("$APP_PACKAGE_NAME", ctx.getPackageName());
		analyticsLink = analyticsLink.replace("$CONTENT", contentParam);
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link + analyticsLink));
		ctx.startActivity(browserIntent);
	}
	
	/**
	 * Hook for subclasses, given the "app" object or null; here every promo passes.
	 */
	protected boolean shouldShowPopup(JSONObject reportAnalytics) {
		return true;
	}
}
