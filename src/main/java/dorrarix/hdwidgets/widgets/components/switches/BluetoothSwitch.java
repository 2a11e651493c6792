/*
 * Bluetooth switch: passes SwitchModel its id, the number 2, a SwitchManager action and a
 * state-changed broadcast, and toggles through SwitchUtil.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.content.Context;

public class BluetoothSwitch extends SwitchModel implements ISwitch {

	public BluetoothSwitch() {
		super("bluetooth", 2, SwitchManager.TOGGLE_BLUETOOTH, "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED");
	}

	@Override
	public boolean toggle(Context context) {
		return SwitchUtil.toggleBluetooth(context);
	}
}
