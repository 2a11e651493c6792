/*
 * Widget component that shows a row of switch buttons. It adds a preset option for choosing the
 * switch row, finds the row and its colours from option values, then paints each switch's state
 * and label and attaches its toggle intent. Construction runs init, which puts the "type" option
 * at index 0 of $options. update uses that option to find a SwitchRowModel and stops with false
 * when none is found. getAssociatedIntents collects every switch's state intent once and caches
 * it, and update uses the triggering intent's action to refresh one switch or all of them.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.switches.SwitchRowActivity;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.models.SwitchRowModel;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.hdwidgets.switches.SwitchRowModelManager;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class ColourformSwitches extends ColourformSwitch {

	public static final int DEFAULT_SWITCH_COUNT = 5;
	/**
	 * Number of switch ids asked of the row model in update, and so the number of icons, labels
	 * and click targets set; a "count" entry in paramsMap replaces it.
	 */
	protected int $count = DEFAULT_SWITCH_COUNT;
	/**
	 * Preset id that becomes the default value of the "type" option, whether init creates that
	 * option or the paramsMap constructor overwrites it.
	 */
	protected String $defaultPreset = SwitchManager.PRESET_DEFAULT.id;

	public ColourformSwitches(String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
		super(null, packageName, themeId, id, options);
		init();
	}
	
	/**
	 * The delegated constructor has already run init once, so option 0 is the "type" option by the
	 * time paramsMap is read, which is why a "defaultPreset" entry is written straight onto it.
	 * The second init call finds "type" at index 0 and only resets the title and icon resources.
	 */
	public ColourformSwitches(String packageName, String themeId, String id, ArrayList<WidgetOption> options, Map paramsMap) {
		this(packageName, themeId, id, options);
		
		// The value must be an Integer, or the cast throws ClassCastException.
		if(paramsMap.containsKey("count"))
			this.$count = (Integer)paramsMap.get("count");
		if(paramsMap.containsKey("defaultPreset")) {
			this.$defaultPreset = (String)paramsMap.get("defaultPreset");
			if($options.get(0).id.equals("type"))
				$options.get(0).defaultValue = $defaultPreset;
		}
		init();
	}
	
	protected void init() {
		
		titleResource = R.string.switches;
		iconResource = R.drawable.ic_menu_preview_switches;
		
		// add switch preset option if the first option is not already the preset option
		if(!$options.get(0).id.equals("type")) {
			WidgetOption option = new WidgetOption();
			option.id = "type";
			option.titleResource = R.string.option_switches;
			option.iconResource = R.drawable.ic_menu_preview_switches;
			option.defaultValue = $defaultPreset;
			option.valueList = SwitchManager.getPresetIds();
			option.componentId = id;
			option.packageName = packageName;
			option.themeId = themeId;
			option.selectable = false;
			option.selectionActivityClass = SwitchRowActivity.class;
			// Inserting at index 0 shifts the other options along; the constructors and init look
			// for "type" only at index 0.
			$options.add(0, option);
			
			// update color option
			for(WidgetOption o : $options) {
				// Each "color" option gets the switch colour icon and title, and the new type
				// option takes its menu group so both sit together; if several match, the last
				// one's group is kept.
				if(o.id.equals("color")) {
					setIconResource(o, R.drawable.ic_menu_preview_colorwheel);
					setTitleResource(o, R.string.switch_color);
					option.menuGroup = o.menuGroup;
				}
			}				
		}
	}
	
	@Override
	public  String[] getAssociatedIntents(Context ctx, WidgetModel model) {
		
		// Built on the first call from every switch SwitchManager reports and kept in
		// $associatedIntents; later calls reuse it without asking SwitchManager again.
		if($associatedIntents == null) {
			SwitchModel[] switches = SwitchManager.getSwitches(ctx);
			String[] intents = new String[switches.length];
			int counter = 0;
			for (SwitchModel switchRow : switches) {
				intents[counter++] = switchRow.stateIntent;				
			}
			$associatedIntents = intents;
		}		
		return setAssociatedIntents($associatedIntents);
	}


	@Override
	public boolean update(Context ctx, RemoteViews remoteViews, View widgetView, int appWidgetId, Intent intent, WidgetModel widgetModel) {

		// get option values
		SwitchRowModel switchRowModel = null;
		// Stays 0 when there is no "color" option.
		int onColor=0;
		for(WidgetOption e : $options) {
            String val = getOptionValue(ctx, widgetModel, e);
            if(e.id.equals("type")) {
            	switchRowModel = SwitchRowModelManager.getSwitchRowModel(ctx, widgetModel, $options, val);
            } else if(e.id.equals("color")) {
            	onColor = Util.getColor(ctx, e.packageName, val);
            }
		}
		
		// offColor goes to the labels through setSwitchValue, while onColor goes to the button
		// state.
		int offColor = TextColor.getGlobalTextColor(ctx, widgetModel);
		
		// 1) Get switch ids
		if(switchRowModel == null) {
			L.e("switches", "Problem getting switchRowModel, stopping update of widget: " + widgetModel.getAppWidgetId());
			return false;
		}
		// Asks the row model for $count ids, e.g. five with the default count; their order decides
		// which "switchN" and "switch_iconN" views each id is bound to.
		String[] switchIds = switchRowModel.getSwitchsIds($count);
		
		// action of the triggering intent, if any
		String action = null;
		if(intent != null)
			action = intent.getAction();

		// A non-null widgetView or missing RemoteViews means a view is drawn directly: every
		// switch is set with no intent and no forced refresh, and no click intents are linked.
		if(remoteViews == null || widgetView != null) {
			setSwitchesStateSelective(null, ctx, iconTheme, switchIds, remoteViews, widgetView, onColor, offColor, false);
		} else {
			// switch intents only refresh the matching switch; no intent, app widget and widget change intents refresh all
			if(intent != null && action != null && !action.contains("android.appwidget.action") && !action.equals("dorrarix.hdwidgets.WIDGET_CHANGED")) {
				if(action != null) {
					L.d("switches", "selectively setting switches state for switch intent: " + action);
					// E.g. an action equal to one switch's state change intent refreshes only that
					// switch, while android.appwidget.action.APPWIDGET_UPDATE contains the app
					// widget prefix and takes the refresh-all branch.
					setSwitchesStateSelective(intent, ctx, iconTheme, switchIds, remoteViews, widgetView, onColor, offColor, false);
				}
			} else {
				// update all switches
				L.d("switches", "setting switches state for switch intent: " + action);
				setSwitchesStateSelective(intent, ctx, iconTheme, switchIds, remoteViews, widgetView, onColor, offColor, true);
		    }
			
			// Click intents are attached again on every RemoteViews update, after the switch
			// states have been set.
			linkSwitches(ctx, packageName, switchIds, remoteViews);
			
		}

		return true;
	}
	
	public int getNumSwitches() {
		return $count;
	}

	/**
	 * Attaches the toggle intent of each switch to its button on the widget.
	 */
	protected void linkSwitches(Context context, String packageName, String[] switchIds, RemoteViews remoteViews) {

		for (int i=0; i<switchIds.length; i++) {
			// Button view ids run from switch1 to switchN in the order of switchIds, matching the
			// switch_iconN numbering in setSwitchesStateSelective.
			WidgetUtil.setOnClickPendingIntent(context, remoteViews, packageName, "switch" + (i+1), SwitchManager.getToggleIntent(context, switchIds[i]));     
		}            
		
	}


	
	/**
	 * Looks up the switch state and applies it to the switch button.
	 */
	public void setButtonState(
			Context context, String iconTheme, RemoteViews remoteViews, View widgetView, 
			String switchId, int onColor, boolean refreshAll,
			int iconIndicatorResourceId, int iconResourceId) {
		// refreshAll is passed to SwitchManager.getSwitchState, and the state it returns goes to
		// the overload that draws the button.
		setButtonState(context, iconTheme, SwitchManager.getSwitchState(context, switchId, refreshAll), remoteViews, widgetView, switchId, iconIndicatorResourceId, iconResourceId, onColor);
	}
	
	/**
	 * Sets the state and label of each switch in order; with a null intent the action stays null,
	 * so only forceRefresh can make a switch refresh.
	 */
	public void setSwitchesStateSelective(Intent intent, Context context, String iconTheme, String[] switchIds, RemoteViews remoteViews, View widgetView, int onColor, int offColor, boolean forceRefresh) {
		String action = null;
		if(intent != null)
			action = intent.getAction();
		
		// Passed as 0 to every setButtonState call here.
		int iconIndicatorResourceId=0;
		
		for (int i=0; i<switchIds.length; i++) {
			
			// Failures are caught per switch, so a switch that fails is logged and the rest are
			// still drawn.
			try {
				// get switch icon resource
				int iconId = Util.getIdResource(context, packageName, "switch_icon" + (i+1));

				// refresh if forceRefresh or the switch's state change action is the intent action
				boolean refreshSwitch = forceRefresh || (action != null && action.equals(SwitchManager.getStateChangeIntent(context, switchIds[i])));
				
				// 1) set switch state
				setButtonState(context, iconTheme, remoteViews, widgetView, 
						switchIds[i], onColor, refreshSwitch, iconIndicatorResourceId, iconId);


				// set switch label
				setSwitchValue(context, remoteViews, widgetView, switchIds[i], i, offColor);
			} catch(Exception e) {
				L.e("Problem setting switch: " + i);
				e.printStackTrace();
			}
			
		}		
	}


	
}
