/*
 * Airplane-mode switch: hands SwitchModel its id, the number 2, a SwitchManager action and its
 * state-changed broadcast, and delegates toggling to SwitchUtil.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.content.Context;

public class AirplaneModeSwitch extends SwitchModel implements ISwitch {

	public AirplaneModeSwitch() {
		super("airplane", 2, SwitchManager.TOGGLE_AIRPLANE_MODE, "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED");
	}

	@Override
	public boolean toggle(Context context) {
		return SwitchUtil.toggleAirplaneMode(context);
	}
}
