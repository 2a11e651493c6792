/*
 * A single toggle-switch widget component. The constructor makes sure a "type" option, naming
 * which switch to show, sits first in the option list. updateWidget binds the chosen switch's
 * toggle intent, button state and title into RemoteViews. updatePreview draws the same icon,
 * indicator and title into a live view tinted with the chosen color. Switch definitions come from
 * SwitchUtil as SwitchModel objects, looked up by the "type" value, and getAssociatedIntents
 * subscribes to every switch's state broadcast.
 */
package dorrarix.hdwidgets.widgets.components;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.widgets.components.switches.SwitchModel;
import dorrarix.hdwidgets.widgets.components.switches.SwitchPopup;
import dorrarix.hdwidgets.widgets.components.switches.SwitchUtil;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class Switch extends WidgetComponent {

	public static final String SWITCH_CHANGED = "dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED";

	public Switch(Context ctx, String packageName, String themeId,
			String componentId, ArrayList<WidgetOption> options) {
		
		super(packageName, themeId, componentId, options);

		// get(0) throws on an empty list, so the options passed in must contain at least one
		// entry.
		WidgetOption firstOption = $options.get(0);
		
		// The type option is inserted only when it is missing, so an option list that already
		// starts with "type" gets no duplicate; the color option is retitled and re-iconed only in
		// that same case.
		if (!firstOption.id.equals("type")){
			//add the type option to the front of the options list
			WidgetOption optType = new WidgetOption();
			optType.id = "type";
			optType.componentId = componentId;
			optType.titleResource = R.string.option_switch;
			optType.iconResource = R.drawable.ic_menu_preview_switch;
			optType.defaultValue = "wifi";
			optType.valueList = SwitchUtil.getSwitchOptionIds(ctx);
			optType.componentId = componentId;
			optType.packageName = packageName;
			optType.themeId = themeId;
			optType.selectable = false;
			optType.selectionActivityClass = SwitchPopup.class;
			$options.add(0, optType);

			for (WidgetOption opt : $options){
				if (opt.id.equals("color")){
					setIconResource(opt, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(opt, R.string.switch_color);
				}
			}
		}
	}
	
	@Override
	public String[] getAssociatedIntents(Context ctx, WidgetModel model){
		
		// The intent list is built once, one stateIntent per switch returned by SwitchUtil, and
		// then cached in $associatedIntents, so later calls reuse it without querying SwitchUtil
		// again.
		if ($associatedIntents == null ){
		
			SwitchModel[] switches = SwitchUtil.getSwitches(ctx);
			$associatedIntents = new String[switches.length];
		
			int index = 0;
			for( SwitchModel switchModel : switches){
				$associatedIntents[index] = switchModel.stateIntent; 
				index++;
			}
		}
		
		return super.setAssociatedIntents($associatedIntents);
	}


	@Override
	public boolean updateWidget(Context ctx, RemoteViews views, int appWidgetId, Intent intent, WidgetModel model) {
		
		String switchId = null;
		int i = -1;
        int color = 0;
       
		// Only "type" and "color" are read here; if there is no color option, color stays 0.
		for (WidgetOption opt : $options){
			String val = getOptionValue(ctx, model, opt);
			if (opt.id.equals("type")){
				switchId = val;
			}
			else if (opt.id.equals("color")){
				color = Util.getColor(ctx, opt.packageName, val);
			}
		}

		if (i == -1){
			L.w("Problem getting switch index, fall back to 0...");
			i = 0;
		}
			
		L.i("Updating switch: " + i);

		SwitchModel switchModel = SwitchUtil.getSwitchModel(ctx, switchId);
		
		// A null intent or action skips this filter, so direct refreshes always redraw. Any other
		// broadcast, such as a different switch's state change, returns false before any view is
		// touched.
		if (intent != null && intent.getAction() != null){
			if (!intent.getAction().equals("dorrarix.hdwidgets.WIDGET_CHANGED")
					&& !intent.getAction().equals(switchModel.stateIntent)
					&& !intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){ 
				//only widget changes, this switch's state changes and app widget updates refresh the switch
				
				L.w(switchModel.id + ": skipping switch update because intent is not relevant: " + intent.getAction());
				return false;
			}
		}
		
	    setPendingIntent(ctx, views, packageName, "switch1", switchModel.toggleIntent);
	    
        SwitchUtil.setButtonState(ctx, views, switchModel.id, color, true);
        
        String title;
        
		// The "blank" switch gets an empty title instead of a SwitchUtil lookup.
		if ("blank".equals(switchModel.id)){
			title = "";
		}
		else {		
			title = SwitchUtil.getTitle(ctx, switchModel.id);
		}

        views.setTextViewText(R.id.switchTitle, title); 

		return true;
	}

	@Override
	public boolean updatePreview(Context ctx, final View preview, final WidgetModel model) {

		String switchId = null;
		int switchIcon = 0; 
		
        int color = 0;
		// Options are handled in list order, and the constructor puts "type" first, so the icon
		// views are filled before a later color option tints them.
		for (WidgetOption opt : $options){
			String val = getOptionValue(ctx, model, opt);
			if (opt.id.equals("type")){
				switchId = val;
				// A missing switch id aborts the preview with false; because "type" comes first,
				// no view has been changed yet at that point.
				if (switchId == null) {
					L.w("Problem updateing preview. Could not get switchId");
					return false;
				}
				
				// Preview icons always come from the "standard" icon set, whatever icons the
				// widget itself uses.
				switchIcon = SwitchIcons.getIconResource(ctx, "standard", switchId);
				
				setImageViewDrawable(ctx, null, preview, packageName, "switch_indicator", "switch_indicator");
				setImageViewResource(ctx, null, preview, packageName, "switch_icon", switchIcon);
				setTextViewText(ctx, null, preview, packageName, "switchTitle", SwitchUtil.getTitle(ctx, switchId));

			}
			else if (opt.id.equals("color")){
				color = Util.getColor(ctx, opt.packageName, val);
				// A tint failure, such as a missing view or one that is not an ImageView, is
				// printed and skipped, so the loop continues and the method still returns true.
				try {
					ImageView switchIconView = (ImageView) Util.getView(ctx, packageName, preview, "switch_icon");
					switchIconView.setColorFilter(color);
					ImageView switchIndicatorView = (ImageView) Util.getView(ctx, packageName, preview, "switch_indicator");
					switchIndicatorView.setColorFilter(color);
					
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
				
		return true;
	}

}
