/*
 * Switch model for the account-wide auto-sync flag of ContentResolver. getState caches the flag in
 * the static mState and returns 1 for on and -1 for off. toggle reads the live flag rather than
 * the cache and writes its opposite.
 */
package dorrarix.switches.model;

import android.content.ContentResolver;
import android.content.Context;

import dorrarix.switches.R;

public class AutoSync extends SwitchModel {

	public static final String ID = "autosync";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_AUTOSYNC";
	public static final String STATE_CHANGED = "dorrarix.switches.AUTOSYNC_STATE_CHANGED";
	public static Boolean mState;

	@Override
	public int getState(Context ctx, boolean forceReload) {
		if (forceReload || mState == null) {
			mState = isAutoSyncOn(ctx); 
		}
		if (mState) {
			return 1;
		}
		return -1;
    }

	protected boolean isAutoSyncOn(Context ctx) {
		// ctx is unused because the flag is read through a static ContentResolver call.
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	@Override
	public boolean toggle(Context ctx) {
		// toggle leaves mState as it was, so the next getState needs forceReload to see the new
		// value.
		if (isAutoSyncOn(ctx)) {
			ContentResolver.setMasterSyncAutomatically(false);
		} else {
			ContentResolver.setMasterSyncAutomatically(true);
		}
		return true;
	}

	@Override
	public String getSwitchLongValue(Context ctx, int state) {
		// Any state other than 1 is labelled off.
		if (state == 1) {
			return ctx.getString(R.string.autosync) + " " + ctx.getString(R.string.on);
		}
		return ctx.getString(R.string.autosync) + " " + ctx.getString(R.string.off);
	}

	@Override
	public String getSwitchValue(Context ctx, int state) {
		return ctx.getString(R.string.autosync);
	}
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}
	
	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

}
