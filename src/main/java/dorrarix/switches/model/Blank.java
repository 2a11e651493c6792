/*
 * Fills an empty slot among the switches: it draws nothing, does nothing when tapped, reports
 * state -1 and returns empty strings for every text.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.util.WidgetComponentUtil;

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
		// Returns false without doing anything.
		return false;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public int getState(Context context, boolean requery) {
		// Fixed at -1, since there is nothing to query.
		return -1;
	}

	@Override
	public void setIcon(Context context, ImageView icon, ImageView bg,
			String theme, int state, int onAlpha, int offAlpha) 
	{
		// Both views become invisible rather than gone, so they still keep their layout space.
		bg.setVisibility(View.INVISIBLE);
		icon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setWidgetButtonState(Context context, String packageName, String theme, int state, RemoteViews views, View parentView,
			int colorId, int imageId, int simpleImageId) 
	{
		WidgetComponentUtil.setViewVisibility(views, parentView, imageId, View.INVISIBLE);
		// With a nonzero simpleImageId that view is hidden. Only when it is 0 is the colorId view
		// hidden instead. The imageId view is always hidden.
		if(simpleImageId != 0){
			WidgetComponentUtil.setViewVisibility(views, parentView, simpleImageId, View.INVISIBLE);
		}else{
			WidgetComponentUtil.setViewVisibility(views, parentView, colorId, View.INVISIBLE);
		}
	}
	
	@Override
	public String getSwitchLongValue(Context context, int state) 
	{
		// All three text getters return the empty string.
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
