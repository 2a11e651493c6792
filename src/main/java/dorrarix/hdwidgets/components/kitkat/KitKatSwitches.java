/*
 * Draws a row of switches in the KitKat layout by handing each slot to a throwaway KitKatSwitch.
 * setSwitchValueAndTitle works out the slot's view ids and state, then draws the button and the
 * title through that helper.
 */
package dorrarix.hdwidgets.components.kitkat;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switches;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;

public class KitKatSwitches extends Switches {
	
	public KitKatSwitches(String resourcePackageName, String themeId, String id) {
		super(resourcePackageName, themeId, id);
	}

	
	public void setButtonState(Context ctx, String iconTheme, RemoteViews values, View previewViews, SwitchModel storedModel, boolean hasIntent, int buttonID, int iconId, int state, String intentAction) {
		// A fresh KitKatSwitch is built on each call, given only the resource package, theme id
		// and id.
		KitKatSwitch temp = new KitKatSwitch(getResourcePackageName(), mThemeId, id);
		temp.setButtonState(ctx, iconTheme, state,values, previewViews, storedModel, buttonID, iconId);
	}
	
	@Override
	protected void setSwitchValueAndTitle(Context ctx, RemoteViews values, View previewViews, int textColor, boolean hasIntent, SwitchModel storedModel, int order, String intentAction) {
		// Slot ids carry the row order as a suffix; for example, order 3 gives "switch_icon_bg3",
		// "switch_icon3" and "switchTitle3".
		int buttonID = Util.getIdResource(ctx, getResourcePackageName(), "switch_icon_bg"+order);
		int iconId = Util.getIdResource(ctx, getResourcePackageName(), "switch_icon"+order);
		
		// The slot counts as hit by an intent when the caller says so, or when the incoming action
		// equals this switch's state intent. That flag is what getState receives.
		hasIntent = hasIntent || (intentAction!=null && intentAction.equals(storedModel.getStateIntent()));

		int state = storedModel.getState(ctx, hasIntent);
		
		setButtonState(ctx, iconTheme, values, previewViews, storedModel, hasIntent, buttonID, iconId, state, intentAction);
		KitKatSwitch temp = new KitKatSwitch(getResourcePackageName(), mThemeId, id);
		
		temp.setSwitchValueAndTitle(ctx, state, values, previewViews, storedModel, "switchTitle" + order, textColor);
	}
}
