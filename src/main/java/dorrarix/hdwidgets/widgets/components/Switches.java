/*
 * Draws a row of toggle switches, either into a live home-screen widget through RemoteViews or
 * into an inflated preview view. The constructor makes sure a "type" option for the switch row
 * sits first in the option list. Both update paths then read the saved type and color and resolve
 * a SwitchRowModel through getSwitchRowModel. The live path hands the row's switch ids to
 * SwitchUtil; the preview path fills the icon, indicator and title views itself.
 * getAssociatedIntents reports the broadcasts whose arrival should trigger an update.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.widgets.components.switches.SwitchModel;
import dorrarix.hdwidgets.widgets.components.switches.SwitchRowActivity;
import dorrarix.hdwidgets.widgets.components.switches.SwitchRowModel;
import dorrarix.hdwidgets.widgets.components.switches.SwitchRowModelManager;
import dorrarix.hdwidgets.widgets.components.switches.SwitchUtil;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class Switches extends WidgetComponent {
	
	/**
	 * Used by the four-argument constructor as the number of switches drawn.
	 */
	public static final int DEFAULT_NUM_SWITCHES = 5;
	
	/**
	 * Upper bound on switches drawn; updatePreview draws fewer when the row has fewer ids.
	 */
	protected int numSwitches;
	
	/**
	 * options must hold at least one entry, since index 0 is read without a size check; the list
	 * is changed in place.
	 */
	public Switches(String packageName, String themeId, String id, ArrayList<WidgetOption> options, int numSwitches) {
		super(packageName, themeId, id, options);
		
		this.numSwitches = numSwitches;
		
		this.titleResource = R.string.switches;
		this.iconResource = R.drawable.ic_menu_preview_switches;
		
		//type
		if(!this.options.get(0).id.equals("type")){
			// Only added when the first option is not already "type", so a list that already went
			// through here gets no second one; its value is picked through SwitchRowActivity
			// rather than the plain selectable list.
			WidgetOption option = new WidgetOption();
			option.id = "type";
			option.titleResource = R.string.option_switches;
			option.iconResource = R.drawable.ic_menu_preview_switches;
			option.defaultValue = SwitchUtil.PRESET_DEFAULT.id;
			option.valueList = SwitchUtil.getPresetIds();
			option.componentId = id;
			option.packageName = packageName;
			option.themeId = themeId;
			option.selectable = false;
			option.selectionActivityClass = SwitchRowActivity.class;
			
			// Index 0 is where getSwitchRowModel looks for the fallback default.
			this.options.add(0, option);
			// The parameter is the same list as this.options, so the new type option is visited
			// too; color options get the color-wheel icon and switch-color title only where they
			// have none yet.
			for(WidgetOption op:options){
				if(op.id.equals("color")){
					setIconResource(op, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(op, R.string.switch_color);
				}
			}
		}
	}
	
	public Switches(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		this(packageName, themeId, id, options, DEFAULT_NUM_SWITCHES);
	}
	
	@Override
	public String[] getAssociatedIntents(Context context, WidgetModel model){
		if(associatedIntents == null){
			SwitchModel[] switches = SwitchUtil.getSwitches(context);
			associatedIntents = new String[switches.length];
			int c = 0;
			for(SwitchModel _switch:switches){
				associatedIntents[c] = _switch.stateIntent;
				c++;
			}
		}
		return setAssociatedIntents(associatedIntents);
	}
	
	public boolean update(Context context, RemoteViews views, View container, 
			int appWidgetId, Intent intent, WidgetModel model, 
			String bcreceiverclass){
		// RemoteViews wins over the preview container; with neither, nothing is drawn and false is
		// returned.
		if(views != null)
			return updateWidget(context, views, appWidgetId, intent, model);
		else if(container != null)
			return updatePreview(context, container, model);
		else
			return false;
	}
	
	public boolean updateWidget(Context context, RemoteViews views, int appWidgetId, Intent intent, WidgetModel model){
		// Stays 0 when there is no color option, and 0 is then passed on as the tint.
		int color = 0;
		SwitchRowModel switchRow = null;
		for(WidgetOption option:options){
			String optionValue = getOptionValue(context, model, option);
			if(option.id.equals("type")){
				switchRow = getSwitchRowModel(context, model, optionValue);
			}else if(option.id.equals("color")){
				color = Util.getColor(context, option.packageName, optionValue);
			}
		}
		// getSwitchRowModel already fell back to the default row, so null means even the default
		// is unknown.
		if(switchRow == null){
			L.e("switches", "Problem getting switchRowModel, stopping update of widget: " + model.getAppWidgetId());
			return false;
		}
		
		String[] _switches = switchRow.getSwitchsIds(numSwitches);
		
		String intentAction = null;
		if(intent != null) intentAction = intent.getAction();
		// A missing intent, any android.appwidget.action broadcast such as APPWIDGET_UPDATE, or
		// WIDGET_CHANGED redraws every switch; any other action goes to the selective path.
		if(intent == null || intentAction == null || intentAction.contains("android.appwidget.action")
				 || intentAction.equals(WIDGET_CHANGED)){
			L.d("switches", "setting switches state for switch intent: " + intentAction);
			SwitchUtil.setSwitchesState(context, _switches, views, color);
		}else{
			if(intentAction == null){
				L.w("switches", "Could not update switches, something is w with the inent:" + intent);
				return false;
			}
			
			//only update the specific switch that was changed
			L.d("switches", "selectively setting switches state for switch intent: " + intentAction);
			SwitchUtil.setSwitchesStateSelective(intent, context, _switches, views, color);
		}
		
		//Link the switches
		SwitchUtil.linkSwitches(context, _switches, views);
		return true;
	}
	
	public boolean updatePreview(Context context, View container, WidgetModel model){
		int color = 0;
		SwitchRowModel switchRow = null;
		for(WidgetOption option:options){
			String optionValue = getOptionValue(context, model, option);
			if(option.id.equals("type")){
				switchRow = getSwitchRowModel(context, model, optionValue);
			}else if(option.id.equals("color")){
				color = Util.getColor(context, option.packageName, optionValue);
			}
		}
		if(switchRow == null){
			L.e("Problem getting switchRowModel, stopping update of widget: " + model.getAppWidgetId());
			return false;
		}
		
		// Stops at the smaller of numSwitches and the row length; view names are 1-based, so c = 0
		// fills switch_icon1, switch_indicator1 and switchTitle1.
		for(int c=0; c < getNumSwitches() && c < switchRow.switchIds.length; c++){
			String theSwitchId = switchRow.switchIds[c];
			// The preview uses the "standard" icon set and the plain indicator drawable tinted
			// with the chosen color, not live switch state.
			int icon_id = SwitchIcons.getIconResource(context, "standard", theSwitchId);
			int container_id = Util.getIdResource(context, "switch_icon"+(c+1));
			ImageView icon = (ImageView) container.findViewById(container_id);
			icon.setImageResource(icon_id);
			icon.setColorFilter(color);
			
			int container_id2 = Util.getIdResource(context, "switch_indicator"+(c+1));
			ImageView indicator = (ImageView) container.findViewById(container_id2);
			indicator.setImageResource(R.drawable.switch_indicator);
			indicator.setColorFilter(color);
			
			String title = SwitchUtil.getTitle(context, theSwitchId);
			setTextViewText(context, null, container, this.packageName, "switchTitle"+(c+1), title);
		}
		
		return true;
	}
	
	/**
	 * An unknown or null id falls back to the default of the first option, which the constructor
	 * makes the type option; a new manager is built on every call.
	 */
	protected SwitchRowModel getSwitchRowModel(Context context, WidgetModel model, String id){
		SwitchRowModelManager manager = new SwitchRowModelManager(context);
		SwitchRowModel switchRow = manager.get(id);
		if(switchRow == null) switchRow = manager.get(options.get(0).defaultValue);
		return switchRow;
	}
	
	public int getNumSwitches(){
		return this.numSwitches;
	}
}
