/*
 * Describes the single flip-switch choice and also sets up the switch models it drives. On the
 * first getOption call it builds a WidgetOption with five switch ids and their previews. The same
 * call fills the inherited $switches array with five SwitchModel entries, in the same order as the
 * ids. Because $switches is assigned only inside that first call, code that reads it must run
 * after getOption.
 */
package dorrarix.hdwidgets.themes.standard.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.Switch;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.components.switches.SwitchManager;
import dorrarix.hdwidgets.widgets.components.switches.SwitchModel;

public class StandardSwitch extends Switch implements IWidgetComponent
{
	/**
	 * Stays null until getOption runs; its null check also guards the one-time $switches
	 * assignment.
	 */
	private WidgetOption option;
	
	@Override
	public WidgetOption getOption() 
	{
		if ( option == null )
		{
			option = new WidgetOption();
	    	option.id = $themeId + "_switch";
	    	option.titleResourceId = R.string.flipswitch;
	    	option.previewResourceId = R.id.switch_icon;
	    	option.defaultValue = "standard_switch_airplane";
	    	// Five ids in the order of the five preview drawables below and the five SwitchModel
	    	// entries, with airplane first as the default.
	    	option.optionIds = new String[] {"standard_switch_airplane", "standard_switch_autobrightness", "standard_switch_bluetooh", "standard_switch_tiltlock", "standard_switch_wifi"};
	        option.resources = new int[] {R.drawable.preview_standard_switch_airplane, R.drawable.preview_standard_switch_autobrightness, R.drawable.preview_standard_switch_bluetooth, R.drawable.preview_standard_switch_tiltlock, R.drawable.preview_standard_switch_wifi};
	        option.intent = "dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED";
	        
	        // build switch models
	        $switches = new SwitchModel[] {
				new SwitchModel("airplane", 2, SwitchManager.TOGGLE_AIRPLANE_MODE, "dorrarix.hdwidgets.AIRPLANE_MODE_STATE_CHANGED"),
				new SwitchModel("autobrightness", 2, SwitchManager.TOGGLE_AUTO_BRIGHTNESS, "dorrarix.hdwidgets.AUTOBRIGHTNESS_STATE_CHANGED"),
				new SwitchModel("bluetooth", 3, SwitchManager.TOGGLE_BLUETOOTH, "dorrarix.hdwidgets.BLUETOOTH_STATE_CHANGED"),
				new SwitchModel("tiltlock", 2, SwitchManager.TOGGLE_TILT_LOCK, "dorrarix.hdwidgets.TILT_LOCK_STATE_CHANGED"),
				new SwitchModel("wifi", 3, SwitchManager.TOGGLE_WIFI, "dorrarix.hdwidgets.WIFI_STATE_CHANGED")
	        };
		}
		
		return option;
	}
}
