package dorrarix.hdwidgets.components.kairo;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switches;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;

public class KairoSwitches extends Switches {

	public KairoSwitches(String resourcePackageName, String theme, String id) {
		super(resourcePackageName, theme, id);

	}	

	public void setButtonState(Context c, String iconTheme, RemoteViews rViews, View widg, SwitchModel switchModel, boolean isThemeSelected, int iconResource,
			int bgResource, int currState, String intentAction) {
		// A new KairoSwitch is built for each call. iconResource goes to its bg parameter and
		// bgResource to its icon parameter.
		new KairoSwitch(getResourcePackageName(), mThemeId, id).setButtonState(c, iconTheme, currState, rViews, widg, switchModel, iconResource, bgResource);
	}

	/**
	 * Updates the text below the switch button
	 */
	@Override
	protected void setSwitchValueAndTitle(Context c, RemoteViews rViews, View widg, int index, boolean isThemeSelected, SwitchModel switchModel, int currSwitch,
			String intentAction) {
		// Here "icon" holds the switch_icon_bg id and "bg" the switch_icon id. Together with the
		// swap in setButtonState, the switch ends up with bg = switch_icon_bg and icon =
		// switch_icon.
		int icon = Util.getIdResource(c, getResourcePackageName(), "switch_icon_bg" + (currSwitch));
		int bg = Util.getIdResource(c, getResourcePackageName(), "switch_icon" + (currSwitch));
		// A refresh happens when a theme is selected or when the intent equals this switch's state
		// intent. A null intentAction counts as no match.
		boolean isUpdate = isThemeSelected || intentAction != null && intentAction.equals(switchModel.getStateIntent());
		int state = switchModel.getState(c, isUpdate);
		setButtonState(c, iconTheme, rViews, widg, switchModel, isUpdate, icon, bg, state, intentAction);		
		// Title id is "switchTitle" plus the switch number, for example switchTitle3. The position
		// passed on is index.
		new KairoSwitch(getResourcePackageName(), mThemeId, id).setSwitchValueAndTitle(c, state, rViews, widg, switchModel, "switchTitle" + currSwitch, index);
	}

}
