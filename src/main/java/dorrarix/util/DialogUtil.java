/*
 * Shows a rate-us dialog after an app update and tracks the last seen version name in a
 * shared-preference store. showRateUsDialog compares the stored name with the installed package's
 * versionName. On first run it only stores the name, and when the names are equal it does nothing.
 * For any other value it calls openRateUsDialog, which builds the dialog, stores the current name
 * and shows it. Once that name is stored, the same version does not trigger the dialog again.
 */
package dorrarix.util;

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

public class DialogUtil {

	protected SharedPrefDataStore mPrefUtil;

	public DialogUtil(Context ctx) {
		mPrefUtil = new SharedPrefDataStore(ctx, "DialogPrefUtil");
	}

	public void showRateUsDialog(Context ctx, String whatsNewUri) {
		L.d("showRateUsDialog");
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String lastAppVersionName = getAppVersionName();
			String currentAppVersionName = pInfo.versionName;
			//first run: only remember the version, show nothing
			if (lastAppVersionName == null || lastAppVersionName.length() == 0) {
				saveAppVersionName(currentAppVersionName);
				return;
			}
			//do nothing app not updated
			if (lastAppVersionName.equals(currentAppVersionName)) {
				return;
			}
		} catch (Exception e) {
			// A failure while reading package info or the stored name skips the dialog.
			e.printStackTrace();
			return;
		}
		openRateUsDialog(ctx, whatsNewUri);
	}

	public void openRateUsDialog(Context ctx, String whatsNewUri) {
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String currentAppVersionName = pInfo.versionName;
			//create dialog
			final Dialog dialog;
			// Honeycomb and later use the Holo no-action-bar dialog theme; older releases use the
			// base dialog theme with the title removed and taps outside allowed to cancel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dialog = new Dialog(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
			} else {
				dialog = new Dialog(ctx, android.R.style.Theme_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_update_rate_us);
			//button view
			TextView tvWhatsNew = (TextView) dialog.findViewById(R.id.whatsnew);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			Button btncCancel = (Button) dialog.findViewById(R.id.cancel);
			Button btnGiveRating = (Button) dialog.findViewById(R.id.ok);
			// Store page for this package; both the what's-new text and the rating button open it,
			// and then close the dialog.
			final String appUri = "market://details?id=" + ctx.getPackageName();
			//populate data
			title.setText(ctx.getString(R.string.app_name) + " " + currentAppVersionName);
			//listen button click
			tvWhatsNew.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appUri)));
					dialog.dismiss();
				}
			});
			//button listener
			btncCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnGiveRating.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appUri)));
					dialog.dismiss();
				}
			});
			//save current app version name
			saveAppVersionName(currentAppVersionName);
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cuts the name at its second dot: "2.3.1" gives "2.3". With fewer than two dots the inner
	 * search returns -1 and the whole name is returned, e.g. "1.5" stays "1.5".
	 */
	private String getMajorVersion(String versionName) {
		String output = versionName;
		int found = versionName.indexOf(".", versionName.indexOf(".") + 1);
		if (found > 0) {
			output = versionName.substring(0, found);
		}
		return output;
	}

	private void saveAppVersionName(String versionName) {
		mPrefUtil.putString("appCurrentVersionName", versionName);
	}

	/**
	 * The empty default lets showRateUsDialog treat a missing entry as first run.
	 */
	private String getAppVersionName() {
		return mPrefUtil.getString("appCurrentVersionName", "");
	}
}
