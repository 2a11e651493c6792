package dorrarix.switches.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.util.WidgetComponentUtil;

/**
 * Placeholder for an empty slot. Nothing toggles, the state is always -1, every text value is
 * empty and both images are hidden.
 */
public class Blank extends SwitchModel{

	public static final String ID = "blank";

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_BLANK";
	public static final String STATE_CHANGED = "dorrarix.switches.BLANK_STATE_CHANGED";
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public boolean toggle(Context context) {
		return false;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public int getState(Context context, boolean requery) {
		return -1;
	}

	@Override
	public void setIcon(Context context, ImageView icon, ImageView bg,
			String theme, int state, int colorId, int alpha) 
	{
		bg.setVisibility(View.INVISIBLE);
		icon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setWidgetButtonState(Context context, String packageName, String theme, int appWidgetId, RemoteViews views, View parentView,
			int imgSpaceId, int imgIconId, int textId) 
	{
		WidgetComponentUtil.setViewVisibility(views, parentView, imgIconId, View.INVISIBLE);
		// A nonzero textId hides the label. Only when the slot has no text view (id 0) is the
		// space image hidden instead. The icon is always hidden.
		if(textId != 0){
			WidgetComponentUtil.setViewVisibility(views, parentView, textId, View.INVISIBLE);
		}else{
			WidgetComponentUtil.setViewVisibility(views, parentView, imgSpaceId, View.INVISIBLE);
		}
	}
	
	@Override
	public String getSwitchLongValue(Context context, int state) 
	{
		return "";
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return "";
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return "";
	}

}
