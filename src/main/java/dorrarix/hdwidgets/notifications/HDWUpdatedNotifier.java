/*
 * Shows the rate-us dialog only when the update-popup preference is on and shouldShowRateUsDialog
 * agrees; that check returns false here, so a subclass must override it to let the dialog show.
 */
package dorrarix.hdwidgets.notifications;

import android.content.Context;

import dorrarix.notifications.UpdatedNotifier;
import dorrarix.util.PrefsUtil;

public class HDWUpdatedNotifier extends UpdatedNotifier {

	public HDWUpdatedNotifier(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void showRateUsDialog(Context ctx, String dataStoreName) {
		if (PrefsUtil.getShowUpdatePopup(ctx) && shouldShowRateUsDialog(ctx)) {
			super.showRateUsDialog(ctx, dataStoreName);
		}
	}
	
	protected boolean shouldShowRateUsDialog(Context ctx) {
		return false;
	}
}
