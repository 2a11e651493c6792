/*
 * Draws a single toggle switch: its background, its icon, and a title showing the switch's current
 * value. The protected setButtonState looks up the fixed view ids and reads the state once. It
 * passes that same state to both the public setButtonState and setSwitchValueAndTitle, then
 * returns it to the caller. KitKatSwitches reuses the public setButtonState and
 * setSwitchValueAndTitle for each numbered slot of a row.
 */
package dorrarix.hdwidgets.components.kitkat;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Switch;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class KitKatSwitch extends Switch{

	public KitKatSwitch(String resourcePackageName, String themeId,	String id) {
		super(resourcePackageName, themeId, id);
	}
	
	@Override
	protected int setButtonState(Context ctx, String iconTheme, RemoteViews values, View previewViews, SwitchModel storedModel, int textColor, boolean forceRefresh) {
		int buttonID = Util.getIdResource(ctx, getResourcePackageName(), "switch_icon_bg");
		int iconID = Util.getIdResource(ctx, getResourcePackageName(), "switch_icon");
		
		// Reading the state once keeps the icon and the title text in step.
		int state = storedModel.getState(ctx, true);
		
		setButtonState(ctx, iconTheme, state, values, previewViews, storedModel, buttonID, iconID);
		setSwitchValueAndTitle(ctx, state, values, previewViews, storedModel, "switchTitle", textColor);

		return state;
	}
	
	@Override
	public void setButtonState(Context ctx, String iconTheme, int state, RemoteViews values, View previewViews, SwitchModel storedModel, int buttonID, int iconID) {
		// Icons are resolved against the app's own package, not the resource package used for the
		// view ids.
		storedModel.setWidgetButtonState(ctx, ctx.getPackageName(), iconTheme, state, values, previewViews, buttonID, iconID, 0);
	}
	
	protected boolean setSwitchValueAndTitle(Context ctx, int state, RemoteViews values, View previewViews, SwitchModel storedModel, String idName, int textColor) {
		int titleID = Util.getIdResource(ctx, getResourcePackageName(), idName);
		
		// The title is made visible before its text is set, so a title hidden by an earlier update
		// shows again.
		WidgetComponentUtil.setViewVisibility(values, previewViews, titleID, View.VISIBLE);
		
		storedModel.updateSwitchText(ctx, state, values, previewViews, titleID, textColor, storedModel.getSwitchValue(ctx, state));
		
		return true;
	}

}
