package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.listener.AppDeviceAdminReceiver;

/**
 * This activity takes care of locking the screen. It uses the DevicePolicyManager, which is only
 * active if the user allows it; if it is not active yet, the user is asked to grant device admin access.
 * 
 * If active, the manager locks the screen immediately.
 *
 */
public class ScreenLockActivity extends Activity {
	DevicePolicyManager dpm;
	ComponentName policyAdmin;
	boolean askedForAccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		policyAdmin = new ComponentName(this, AppDeviceAdminReceiver.class);
		lockscreen();
		// Set after lockscreen but before onResume, where the admin request is made.
		askedForAccess = false;
	}

	private void lockscreen() {
		if (isActiveAdmin()) {
			dpm.lockNow();
			// Finishes after a delay rather than at once.
			finishActivity();
		}
	}

	private boolean isActiveAdmin() {
		return dpm.isAdminActive(policyAdmin);
	}

	/**
	 * Runs after onCreate and again on return from the admin request screen. The request is made
	 * at most once per instance; a later resume without admin rights just finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isActiveAdmin()) {
			lockscreen();
		} else {
			// after asking for permission the activity is resumed
			if (!askedForAccess) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, policyAdmin);
				// Explanation shown to the user on the system admin request screen.
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.device_admin_warning));
				startActivity(intent);
				askedForAccess = true;
			} else {
				finish();
			}
		}
	}

	/**
	 * Waits 500 ms on a background thread, then finishes. An interrupt only shortens the wait.
	 */
	private void finishActivity() {
		final Activity activity = this;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				activity.finish();
			}
		};
		t.start();
	};
}
