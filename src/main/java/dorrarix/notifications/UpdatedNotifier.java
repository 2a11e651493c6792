/*
 * Shows a rate-us dialog once after each change of the app's version name, comparing it against
 * the last name saved under "appCurrentVersionName". On a first install the name is only recorded,
 * so new users never see the dialog. openRateUsDialog can also be called directly; it saves the
 * current name before showing, and its OK button and the "what's new" text open the app's store
 * page.
 */
package dorrarix.notifications;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dorrarix.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

public class UpdatedNotifier {
	protected SharedPrefDataStore mDataStore;
	
	public UpdatedNotifier(Context ctx) {
		mDataStore = new SharedPrefDataStore(ctx, "DialogPrefUtil");
	}
	
	/**
	 * Any failure, such as a package lookup error, is logged and no dialog appears.
	 */
	public void showRateUsDialog(Context ctx, String rateAppUrl) {
		L.d();
		PackageInfo pi;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String appLastVersionName = getAppVersionName();
			String appCurrentVersionName = pi.versionName;
			// to prevent dialog from showing up every time for new users
			if (appLastVersionName==null || appLastVersionName.length()==0) {
				saveAppVersionName(appCurrentVersionName);
				return;
			}
			//only show dialog if version is different (update or downgrade)
			if (!appLastVersionName.equals(appCurrentVersionName)) 
				openRateUsDialog(ctx, rateAppUrl);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	
	public void openRateUsDialog(final Context ctx, final String rateAppUrl) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String version = pi.versionName;
			final Dialog dlg;
			// API 11 and above gets the Holo minimum-width dialog theme; older versions use the
			// plain dialog theme with the title bar removed.
			if (Build.VERSION.SDK_INT >= 11) {
				dlg = new Dialog(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
			} else {
				dlg = new Dialog(ctx, android.R.style.Theme_Dialog);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.setCanceledOnTouchOutside(true);
			}
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.dialog_update_rate_us);
			TextView tv = (TextView) dlg.findViewById(R.id.whatsnew);
			TextView title = (TextView) dlg.findViewById(R.id.title);
			Button btnCancel = (Button) dlg.findViewById(R.id.cancel);
			Button btnOk = (Button) dlg.findViewById(R.id.ok);
			final String appUri = "market://details?id="+ ctx.getPackageName();
		    title.setText(ctx.getString(R.string.dialog_version) + " " + version);
		    tv.setOnClickListener (new View.OnClickListener () {
		    	@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
					ctx.startActivity(myIntent);
					dlg.dismiss();
				}   	
		    });
		    btnCancel.setOnClickListener (new View.OnClickListener () {
		    	@Override
				public void onClick(View v) {
					dlg.dismiss();
				}   	
		    });
		    btnOk.setOnClickListener (new View.OnClickListener () {
		    	@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
					ctx.startActivity(myIntent);
					dlg.dismiss();
				}   	
		    });
		    // Saved before show, so the dialog is not offered again for this version even if
		    // showing fails.
		    saveAppVersionName(version);
			dlg.show();
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}
	
	/**
	 * Keeps text up to the second dot: "1.2.3" gives "1.2", and "1.2" or "1" come back unchanged.
	 */
	private String getMajorVersion(String appCurrentVersionName) {
		String ret = appCurrentVersionName;
		int firstDot = appCurrentVersionName.indexOf(".");
		int secondDot = appCurrentVersionName.indexOf(".", firstDot + 1);
		if (secondDot>0) {
			ret = appCurrentVersionName.substring(0, secondDot);
		}
		return ret;
	}

	private void saveAppVersionName(String ver) {
		mDataStore.putString("appCurrentVersionName", ver);
	}

	/**
	 * Returns "" before anything is saved, which showRateUsDialog treats as a first run.
	 */
	private String getAppVersionName() {
		String ret = mDataStore.getString("appCurrentVersionName", "");
		return ret;
	}
	
}
