/*
 * Locks the screen through DevicePolicyManager when the app's device admin receiver is active;
 * otherwise it asks once for admin rights. onCreate tries an immediate lock. onResume, which also
 * runs right after onCreate, then locks, opens the admin request screen, or finishes when the user
 * returns without granting access.
 */
package dorrarix.switches.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dorrarix.hdwidgets.receivers.AppDeviceAdminReceiver;
import dorrarix.switches.R;

public class ScreenLockHiddenActivity extends Activity {

	DevicePolicyManager mDevicePolicyManager;
	ComponentName mPolicyAdmin;
	boolean mAskedForAccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mPolicyAdmin = new ComponentName(this, AppDeviceAdminReceiver.class);

		lockscreen();
		// Set after the first lock attempt; onResume uses the flag to tell a first visit from a
		// return from the request screen.
		mAskedForAccess = false;
	}

	private void lockscreen() {

		if (isActiveAdmin()) {
			mDevicePolicyManager.lockNow();
			finishActivity();
		}
	}

	private boolean isActiveAdmin() {
		return mDevicePolicyManager.isAdminActive(mPolicyAdmin);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isActiveAdmin()) {
			lockscreen();
		} else if (!mAskedForAccess) {

			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mPolicyAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.device_admin_warning));
			startActivity(intent);
			mAskedForAccess = true;

		} else {
			// Access was already requested and is still not granted, so the activity closes
			// without locking.
			finish();
		}
	}

	private void finishActivity() {

		final Activity activity = this; 
		// The activity finishes 500 ms after lockNow, from a separate thread.
		Thread removeProgress = new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException ie) {
					// ignore
				}
				activity.finish();
			}
		};
		removeProgress.start();
	}
}
