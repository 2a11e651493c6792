/*
 * Reports and flips the power of the default Bluetooth adapter, mapping its states onto a scale
 * from -2 to 1. getState caches the mapped value in a static field shared by every instance, and
 * re-reads the adapter only on requery or first use.
 */
package dorrarix.switches.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dorrarix.switches.R;
import dorrarix.util.L;

public class Bluetooth extends SwitchModel {

	public static final String ID = "bluetooth";

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_BLUETOOTH";
	public static final String STATE_CHANGED_INTENT = "dorrarix.switches.BLUETOOTH_STATE_CHANGED";
	/**
	 * Cached mapped state, null until the first getState call.
	 */
	public static Integer mState;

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
		return STATE_CHANGED_INTENT;
	}

	@Override
	public int getState(Context context, boolean requery) {
		if (requery || mState == null) {
			mState = getBluetoothState(context);
		}
		return mState;
	}

	protected static int getBluetoothState(Context context) {
		// Mapping: on gives 1, off gives -1, turning on or off gives 0, and no adapter or any
		// other state gives -2.
		int state = -2;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			state = bluetoothAdapter.getState();
			L.d("bluetooth state: %s", state);
			if (state == BluetoothAdapter.STATE_ON) {
				return 1;
			} else if (state == BluetoothAdapter.STATE_OFF) {
				return -1;
			} else if (state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
				return 0;
			}
		}
		return -2;
	}

	@Override
	public boolean toggle(Context context) {
		L.d("toggle bluetooth");
		// Returns false only when the adapter was on and is being disabled; with no adapter, or
		// while it is turning on or off, nothing is done and true is returned.
		boolean on = true;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				bluetoothAdapter.disable();
				on = false;
			} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				bluetoothAdapter.enable();
			}
		}
		return on;
	}

	public static boolean isBluetoothOn() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			L.d("bluetooth state: %s", bluetoothAdapter.getState());
			// Turning on counts as on, and with no adapter the method answers true.
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
					|| bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)
				return true;
			else
				return false;
		} else
			return true;
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		// Only state 1 reads as on; 0, -1 and -2 all read as off.
		if (state == 1) {
			return context.getString(R.string.bluetooth) + " " + context.getString(R.string.on);
		} else {
			return context.getString(R.string.bluetooth) + " " + context.getString(R.string.off);
		}
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return context.getString(R.string.bluetooth);
	}
}
