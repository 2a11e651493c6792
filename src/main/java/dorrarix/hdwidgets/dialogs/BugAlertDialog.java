package dorrarix.hdwidgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

/**
 * A dialog alerting users about a known bug.
 * It should only be shown on devices with API 19.
 * It should only be shown on certain launchers, or always when in development mode.
 */
public class BugAlertDialog extends DialogFragment {

	/**
	 * The context argument is unused.
	 */
	protected BugAlertDialog(Context context) {}

	public BugAlertDialog() {}

	public static BugAlertDialog newInstance(Context context) {
		return new BugAlertDialog(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getActivity().getString(R.string.bug_alert_title));

		LayoutInflater inflater = (LayoutInflater) DorrarixAppImpl.getAppContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout container = (LinearLayout) inflater.inflate(
				R.layout.dialog_message_and_checkbox, null);
		TextView message = (TextView) container.findViewById(R.id.message);
		message.setText(R.string.bug_alert_message);
		CheckBox checkbox = (CheckBox) container.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.VISIBLE);
		checkbox.setText(R.string.checking_in_dont_show_again_message);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			                             boolean isChecked) {
				// Stored on every toggle, not on OK, so unchecking again re-enables the dialog.
				new BugAlertDialogDataStore().setDontShowAgain(isChecked);
			}
		});

		builder.setView(container);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// sets last shown version
		new BugAlertDialogDataStore().setLastDialogShownVersion();

		AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * Tries to show the dialog, returns true if the dialog is shown, false otherwise.
	 * The dialog will not be shown if all conditions are not met.
	 */
	public static boolean show(CoreActivity activity) {
		boolean show = false;

		boolean devMode = Util.isInDevelopmentMode(DorrarixAppImpl.getAppContext());

		// Only exactly API 19 qualifies; a null activity never shows.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && activity != null) {
			if(new BugAlertDialogDataStore().shouldShowDialog()) {
				String launcherPkg = Util.getDefaultLauncherPackageName(activity);
				// Development mode skips the launcher check only; the API level and stored state
				// still apply.
				if(devMode ||
						"com.sec.android.app.launcher".equals(launcherPkg) ||
						"com.htc.launcher".equals(launcherPkg)) {
					activity.showDialogFragment(BugAlertDialog.newInstance(activity),
					                            "bug-report-dialog");

					HDWAnalyticsUtil.logBugAlertShown();
					// True means showing was requested and logged to analytics.
					show = true;
				}
			}
		}

		return show;
	}

	public static boolean shouldShowDialog() {
		return new BugAlertDialogDataStore().shouldShowDialog();
	}

	/**
	 * Marks the current version as shown, so nothing appears until the version code rises.
	 */
	public static void setUserIsNew() {
		new BugAlertDialogDataStore().setLastDialogShownVersion();
	}

	//
	// Data Store ////////////////
	protected static class BugAlertDialogDataStore extends SharedPrefDataStore {

		final public static String PREF_NAME = "BugAlertDialogDataStore";

		public BugAlertDialogDataStore() {
			super(DorrarixAppImpl.getAppContext(), PREF_NAME);
		}

		public void setDontShowAgain(boolean dontShow) {
			putBoolean("dontShowAgain", dontShow);
		}

		public boolean getDontShowAgain() {
			return getBoolean("dontShowAgain", false);
		}

		/**
		 * Sets the currently running app version code as the one which shows the dialog.
		 */
		public void setLastDialogShownVersion() {
			putInt("lastDialogShownVersion",
			       Util.getAppVersionCode(DorrarixAppImpl.getAppContext()));
		}

		/**
		 * Returns true if the dialog has not been shown for the current version and the
		 * user is not new.
		 */
		public boolean shouldShowDialog() {
			boolean dontShow = getDontShowAgain();

			// don't even check anything else here
			if(dontShow) {
				// Opting out overrides every version and install-time check.
				return false;
			}

			Context context = DorrarixAppImpl.getAppContext();
			int versionCode = Util.getAppVersionCode(context);

			// A value never written reads as 0, below any positive version code.
			int lastShownVersion = getInt("lastDialogShownVersion", 0);

			boolean show = false;

			if(lastShownVersion < versionCode) {

				long now = System.currentTimeMillis();

				/**
				 * Check the install time of the app, if it was installed more than 24 hours ago,
				 * then the user is not new.
				 */
				final long millisInDay = DateUtils.DAY_IN_MILLIS;
				// An install at time T counts as new until T + 86,400,000 ms.
				boolean userIsNew = Util.getAppInstalledTime(context) + millisInDay > now;

				if(userIsNew) {
					// New users have the current version recorded, so they can only see the dialog
					// after a later version update.
					setLastDialogShownVersion();
				} else {
					// if the version has never shown the dialog
					show = true;
				}
			}

			return show;
		}
	}
}
