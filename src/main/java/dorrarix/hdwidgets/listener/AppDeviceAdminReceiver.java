/*
 * Device admin receiver whose enable callback is empty, so enabling admin runs no code here.
 */
package dorrarix.hdwidgets.listener;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AppDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
    }
    
    
}
