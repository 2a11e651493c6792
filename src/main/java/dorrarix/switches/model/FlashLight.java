/*
 * Drives the camera flash as a switch through an IFlashLight obtained lazily from
 * FlashLightFactory. The flash handle and the cached state are static, so every instance shares
 * them. toggle sets the state optimistically and broadcasts it, then flips the hardware 100 ms
 * later. If the flip fails, it rolls the state back and broadcasts again.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.os.Handler;

import dorrarix.android.flashlight.FlashLightFactory;
import dorrarix.android.flashlight.IFlashLight;
import dorrarix.switches.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;

public class FlashLight extends SwitchModel {

	public static final String ID = "flashlight";
	public static final String TOGGLE = "dorrarix.switches.TOGGLE_FLASH_LIGHT";
	public static final String STATE_CHANGED = "dorrarix.switches.FLASH_LIGHT_STATE_CHANGED";

	protected static Boolean mState;
	protected static IFlashLight flash;

	@Override
	public int getState(Context context, boolean force) {
		// The state is read from the flash once, while no cached value exists. force is ignored,
		// so later changes come only from toggle.
		if (mState == null) {
			mState = getFlashLightState(context);
		}

		return mState ? 1 : -1;
	}

	protected boolean getFlashLightState(Context context) {
		boolean rc = false;
		if (flash != null) {
			rc = flash.isOn();
		}

		return rc;
	}

	@Override
	public boolean toggle(final Context ctx) {
		try {
			if (flash == null) {
				flash = FlashLightFactory.getFlashLight(ctx);
			}

			if (flash != null) {
				// Predicts the new state so listeners redraw before the hardware switches.
				mState = !flash.isOn();

				// announce switch first
				Util.announceIntent(ctx, STATE_CHANGED);

				// delay switch toggle
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!flash.toggle()) {
							// if failed reset switch to previous state and
							// announce event
							mState = flash.isOn();
							Util.announceIntent(ctx, STATE_CHANGED);
						}

					}

				}, 100);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		return false;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		if (state == 1) {
			return context.getString(R.string.flashlight) + " " + context.getString(R.string.on);
		} else {
			return context.getString(R.string.flashlight) + " " + context.getString(R.string.off);
		}
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return context.getString(R.string.flashlight);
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
