package dorrarix.hdwidgets.components.kairo;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switch;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class KairoSwitch extends Switch {

	public KairoSwitch(String resourcePackageName, String theme, String id) {

		super(resourcePackageName, theme, id);
	}

	/**
	 * Updates the switch button
	 * 
	 * @return state
	 */
	@Override
	protected int setButtonState(Context c, String iconTheme, RemoteViews rViews, View widg, SwitchModel switchObj, int textColor, boolean appState) {
		// The single-switch layout uses fixed ids (switch_icon_bg, switch_icon, switchTitle) with
		// no index suffix.
		int bg = Util.getIdResource(c, getResourcePackageName(), "switch_icon_bg");
		int icon = Util.getIdResource(c, getResourcePackageName(), "switch_icon");

		// The state is always requested with the update flag set. KairoSwitches sets it only for a
		// state action or a matching intent.
		int currState = switchObj.getState(c, true);
		setButtonState(c, iconTheme, currState, rViews, widg, switchObj, bg, icon);
		// Title
		setSwitchValueAndTitle(c, currState, rViews, widg, switchObj, "switchTitle", textColor);

		return currState;
	}

	@Override
	public void setButtonState(Context c, String iconTheme, int state, RemoteViews rViews, View widg, SwitchModel switchObj, int bg, int icon) {
		// Passes the host context's package name, not getResourcePackageName().
		switchObj.setWidgetButtonState(c, c.getPackageName(), iconTheme, state, rViews, widg, bg, icon, 0);
	}

	/**
	 * Updates the text below the switch button
	 */
	protected boolean setSwitchValueAndTitle(Context c, int state, RemoteViews rViews, View widg, SwitchModel switchObj, String titleViewName, int textColor) {
		int temp = Util.getIdResource(c, getResourcePackageName(), titleViewName);
		// The title view is made visible on every update before its text is set.
		WidgetComponentUtil.setViewVisibility(rViews, widg, temp, View.VISIBLE);
		switchObj.updateSwitchText(c, state, rViews, widg, temp, textColor, switchObj.getSwitchValue(c, state));

		return true;
	}

}
