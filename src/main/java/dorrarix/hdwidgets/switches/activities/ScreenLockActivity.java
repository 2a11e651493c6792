/*
 * Locks the screen at once through the device policy service when this app's device admin receiver
 * is active, then closes itself after half a second. Otherwise onResume sends the user once to the
 * system screen for granting admin rights. On the next resume it locks if access was granted, or
 * simply finishes if not.
 */
package dorrarix.hdwidgets.switches.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.receivers.AppDeviceAdminReceiver;

public class ScreenLockActivity extends Activity {

    DevicePolicyManager devicePolicyManager;
    ComponentName policyAdmin;
    /**
     * Set to false in each new instance's onCreate, so a recreated activity may ask again.
     */
    boolean askedForAccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.devicePolicyManager = (DevicePolicyManager)this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.policyAdmin = new ComponentName(this, AppDeviceAdminReceiver.class);

        this.lockscreen();

        askedForAccess = false;
    }

    private void lockscreen() {
        if (this.isActiveAdmin()) {
            this.devicePolicyManager.lockNow();
            this.finishActivity();
        }
    }

    private boolean isActiveAdmin() {
        return this.devicePolicyManager.isAdminActive(policyAdmin);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, so with admin active, lockNow is called a second time
        // here.
        if (this.isActiveAdmin()) {
            this.lockscreen();
        } else if (!this.askedForAccess) {

            final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.policyAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, this.getResources().getString(
                    R.string.device_admin_warning));

            this.startActivity(intent);
            this.askedForAccess = true;
        } else {
            this.finish();
        }
    }

    private void finishActivity() {

        final Activity activity = this;
        // The wait runs on a background thread so the main thread is not held, and finish is then
        // called from that thread.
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
    }

}
