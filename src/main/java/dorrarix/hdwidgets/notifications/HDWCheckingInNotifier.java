/*
 * Configures the shared checking-in popup for this app: it sends feedback, button clicks and popup
 * displays to the app's feedback and analytics helpers. Before each attempt it applies its own
 * gates and records once whether the user counts as new.
 */
package dorrarix.hdwidgets.notifications;

import android.content.Context;
import android.text.format.DateUtils;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.notifications.CheckingInNotifier;
import dorrarix.notifications.IUserPreference;
import dorrarix.util.Util;

public class HDWCheckingInNotifier extends CheckingInNotifier implements IUserPreference {
	public static final String PREF_NAME = "checking-in-notifier-pref";

	/**
	 * The anonymous listener passes the "notenjoying" tag to feedback and logs only the click
	 * source; it does nothing when the popup is not shown.
	 */
	public HDWCheckingInNotifier(final Context ctx) {
		super(ctx, new dorrarix.notifications.CheckingInNotifier.CheckingInNotiferListener() {

			@Override
			public void sendFeedbackClicked() {
				HDWUtil.sendFeedback(ctx, "notenjoying");
			}

			@Override
			public void popupShown() {
				HDWAnalyticsUtil.logCheckingInPopupShown(ctx);
			}

			@Override
			public void popupNotShown() {

			}

			@Override
			public void buttonClicked(String button, String source) {
				HDWAnalyticsUtil.logCheckingInButtonClicked(source);
			}
		}, PREF_NAME);
	}

	public void attemptToShowPopup(Context ctx) {
		// The stored value is read first, so a value computed on an earlier call is reused without
		// being recalculated.
		boolean isNewUser = mDataStore.getBoolean("isNewUser", false);
		long now = System.currentTimeMillis();
		if (!mPrefs.isNotificationsEnabled()) {
			return;
		}
		// Beta builds are skipped unless development mode is on.
		if (!Util.isInDevelopmentMode(ctx) && Util.isAppBetaVersion(ctx)) {
			return;
		}
		// The first call decides once and stores the result: an app installed 3 hours ago has
		// install time + 24h > now, so it is stored as a new user and stays that way.
		if (!mDataStore.contains("isNewUser")) {
			if (Util.getAppInstalledTime(ctx) + DateUtils.DAY_IN_MILLIS > now) {
				isNewUser = true;
			} else {
				isNewUser = false;
			}
			mDataStore.putBoolean("isNewUser", isNewUser);
		}
		attemptToShowPopup(ctx, ctx.getString(R.string.app_name), isNewUser);
	}

}
