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

	public void setButtonState(Context c, String iconTheme, RemoteViews rViews, View widg, SwitchModel switchModel, boolean isThemeSelected, int bgId,
			int iconId, int currState, String intentAction) {
		// A new KairoSwitch is built for each call.
		new KairoSwitch(getResourcePackageName(), mThemeId, id).setButtonState(c, iconTheme, currState, rViews, widg, switchModel, bgId, iconId);
	}

	/**
	 * Updates the text below the switch button
	 */
	@Override
	protected void setSwitchValueAndTitle(Context c, RemoteViews rViews, View widg, int textColor, boolean isStateAction, SwitchModel switchModel, int slot,
			String intentAction) {
		int bgId = Util.getIdResource(c, getResourcePackageName(), "switch_icon_bg" + (slot));
		int iconId = Util.getIdResource(c, getResourcePackageName(), "switch_icon" + (slot));
		// A refresh happens when isStateAction is set or when the intent equals this switch's state
		// intent. A null intentAction counts as no match.
		boolean isUpdate = isStateAction || intentAction != null && intentAction.equals(switchModel.getStateIntent());
		int state = switchModel.getState(c, isUpdate);
		setButtonState(c, iconTheme, rViews, widg, switchModel, isUpdate, bgId, iconId, state, intentAction);		
		// Title id is "switchTitle" plus the switch number, for example switchTitle3.
		new KairoSwitch(getResourcePackageName(), mThemeId, id).setSwitchValueAndTitle(c, state, rViews, widg, switchModel, "switchTitle" + slot, textColor);
	}

}
