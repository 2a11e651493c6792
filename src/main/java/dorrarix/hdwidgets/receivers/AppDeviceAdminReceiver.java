package dorrarix.hdwidgets.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin receiver; enabling needs no extra work, so onEnabled is empty.
 */
public class AppDeviceAdminReceiver extends DeviceAdminReceiver {

	/** Called when this application is approved to be a device administrator. */
	@Override
	public void onEnabled(Context context, Intent intent) {
	}

}
