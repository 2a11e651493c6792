/*
 * Renders a row of switch buttons into a widget's RemoteViews or a config view, choosing which
 * switches to show from the "type" option. setParams and setOptions set up the defaults and the
 * option metadata. getSwitchIds turns the option value into an array of switch ids in one of three
 * ways: a bracketed custom list, the option's own values, or a stored switch row model. update
 * then draws each switch's state, icon, title and label, hides the slots it did not use, and
 * attaches toggle click intents. Each slot's views are found by name with a 1-based suffix, e.g.
 * "switch3", "switch_icon3" and "switchTitle3".
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.fragments.SwitchRowConfigureFragment;
import dorrarix.hdwidgets.fragments.SwitchRowFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchRowModelManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.SwitchesSerialization;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Switches extends Switch
{
    public static final String EXTRA_NUMBER_OF_SWITCHES = "numSwitches";
    public static final String EXTRA_SWITCHES_VALUE_LIST = "valueListSwitchIds";
    public static final String EXTRA_SWITCH_DEFAULT_IDS = "switch-default-ids";
    public static final String SWITCH_SEPARATOR = SwitchesSerialization.SWITCH_SEPARATOR;

    public static final int DEFAULT_SWITCH_COUNT = 5;

    /**
     * Theme name that setSwitchValueAndTitle passes to setButtonState for every button it draws.
     */
    public String iconTheme = "glass";
    /**
     * Upper bound on how many slots update draws; it is also handed to the row model when asking
     * for ids.
     */
    protected int mCount = DEFAULT_SWITCH_COUNT;
    /**
     * Returned by getDefaultValue for "type"; setParams may replace it with a row id or a
     * serialized custom list.
     */
    protected String mDefaultRow = SwitchManager.NEW_PRESET_DEFAULT.id;
    protected boolean mShowPresets = true;

    @Override
    public void setParams(Map params)
    {
    	// A null map leaves every default as it is.
    	if(params == null)
    		return;
    	
        // The cast throws ClassCastException if "count" is not an Integer; "showPresets" below
        // must likewise be a Boolean.
        if (params.containsKey("count"))
            mCount = ((Integer) params.get("count"));

    	if(params.containsKey("defaultRow"))
    		mDefaultRow = (String) params.get("defaultRow");

    	// Because this block runs after "defaultRow", a "default" list wins when both keys are
    	// present.
    	if(params.containsKey("default"))
    	{
    		List defaultIds = ((List) params.get("default"));
    		String[] array = new String[defaultIds.size()];
    		
    		for(int x=0;x<defaultIds.size();x++)
    		{
    			// Non-String entries leave a null slot in the array, e.g. ["wifi", 3] becomes
    			// {"wifi", null} before serialization.
    			if(defaultIds.get(x) instanceof String)
    				array[x] = (String) defaultIds.get(x);
    		}
    		
    		mDefaultRow = Switches.serialize(array);
    	}

        if (params.containsKey("showPresets"))
            mShowPresets = ((Boolean) params.get("showPresets"));

        if (params.containsKey("defaultActiveColor"))
            mDefaultActiveColor = (String) params.get("defaultActiveColor");
    }

    @Override
    public void setOptions(ArrayList<WidgetOption> options)
	{
		mOptions = options;
		
		for(WidgetOption option : mOptions)
		{
			if(option.id.equals("type"))
			{
				setIconResource(option, R.drawable.ic_menu_preview_switches);

                if (option.titleResource == 0)
                {
                    // The choice goes by the runtime class name, so a subclass whose name contains
                    // "Indicator" gets the indicators title.
                    if (this.getClass().getName().contains("Indicator"))
                        setTitleResource(option, R.string.option_indicators);
                    else
					    setTitleResource(option, R.string.option_switches);
                }
				
				// A missing value list, or a single "all" entry (any case), expands to every
				// preset id, with the new-preset row as the default.
				if (option.values == null || (option.values.length == 1 && "all".equalsIgnoreCase(option.values[0]))) {
					option.defaultValue = SwitchManager.NEW_PRESET_DEFAULT.id;
					option.values = SwitchManager.getPresetIds();
				} 
				
				// Disable built-in switch options and use our own
				option.selectable = false;
				option.selectionClass = null;
			}
			else if(option.id.equals("color"))
			{
				setColorOption(option);
			}
		    else if(option.id.equals("label"))
            {
		        setLabelOption(option);
            }
		}
	}

    /**
     * Whether to show the preset switch rows in the configuration screen
     * instead of configuring a single row.
     */
    public boolean getShowPreset()
    {
        return mShowPresets;
    }

    public int getNumSwitches() {
    	return mCount;
    }

    @Override
    public String getDefaultValue(String id)
    {
        if (id.equals("type"))
            return mDefaultRow;
        else if (id.equals("color"))
            return mDefaultActiveColor;
        return null;
    }

	@Override
	public Class<?> getSelectionClass()
    {
        // With presets shown, the preset row picker is used; otherwise the fragment for
        // configuring a single row is used.
        if (mShowPresets)
		    return SwitchRowFragment.class;
        else
            return SwitchRowConfigureFragment.class;
	}
	
	public Switches(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	/**
	 * Collects the state intent of every switch shown by each Switches component in the style,
	 * looking only one level deep inside a ComponentGroup. Duplicates are kept. The widget-changed
	 * action is always appended last, so the list is never empty.
	 */
	public static ArrayList<String> getIntents(Context context, WidgetModel model)
    {
        ArrayList<String> intents = new ArrayList<>();
        for (WidgetComponent comp : model.getStyle().getComponents()) {
        	// Also handle switches inside component groups
        	if(comp instanceof Switches) {
        		Switches switches = (Switches)comp;
        		String[] compIntents = switches.getSwitchIds(context, model);
        		
        		if(compIntents != null)
        		for(String s:compIntents) {
        			intents.add(SwitchesFactory.getSwitch(s).getStateIntent());
        		}
        	} else if(comp instanceof ComponentGroup) {
        		ComponentGroup group = (ComponentGroup)comp;
        		List<WidgetComponent> subComps = group.getSubComponents();
        		
        		for( WidgetComponent subComp : subComps) {
        			if(subComp instanceof Switches) {
        				Switches switches = (Switches)subComp;
                		String[] compIntents = switches.getSwitchIds(context, model);
                		
                		if(compIntents != null)
                		for(String s:compIntents) {
                			intents.add(SwitchesFactory.getSwitch(s).getStateIntent());
                		}
        			}
        		}
        	}
        }
        intents.add("dorrarix.hdwidgets.WIDGET_CHANGED");
        return intents;
    }

    /**
     * Only "type" options set the result, and a later one overwrites an earlier one. Returns null
     * when there is no "type" option or no row model can be found.
     */
    public String[] getSwitchIds(Context context, WidgetModel model)
    {
        String[] switches = null;
        for (WidgetOption option : mOptions)
        {
            String value = getOptionValue(context, model, option);
            
            /*
             * Custom switches are expressed by a value that is a list of
             * switch ids, e.g. "[bluetooth,wifi_toggle]". This check will see if such
             * an idiom is at hand and fill the switches accordingly. 
             */
            L.d("option value :%s", value);
            if(option.id.equals("type"))
            {
            	if(value != null && value.startsWith("[") && value.endsWith("]"))
            	{
            		switches = deserializeSwitchIds(value);
            		continue;
            	}
            	
            	// Without preset rows, use the option's own values as the switch ids
            	if(!mShowPresets && option.values.length > 0 && mDefaultRow == null && !SwitchManager.isPresets(value))
            	{
            		switches = option.values;
            		continue;
            	}
            	
            	// Otherwise the value is treated as a row model id, e.g. a preset chosen in the
            	// picker.
            	SwitchRowModel switchRow = this.getSwitchRowModel(context, model, mOptions, value);
            	
            	if (switchRow != null)
            	{
            		// The row is asked for its ids with mCount as the argument.
            		switches = switchRow.getSwitchsIds(mCount);
            	}
            }
        }
        return switches;
    }

    /*
     *  Method can be called from child classes to get the selected switches for a row.
     */
    public SwitchRowModel getSwitchRowModel(Context context, WidgetModel model, ArrayList<WidgetOption> options, String value)
    {
        SwitchRowModelManager switchRowManager = new SwitchRowModelManager(context);
        SwitchRowModel switchRow = switchRowManager.get(value);
        if (switchRow == null)
        {
            String uniqueId = options.get(0).defaultValue;
            switchRow = switchRowManager.get(uniqueId);
        }
        return switchRow;
    }

	@Override
	public boolean update(final Context context, RemoteViews views, View config, final int widgetId, Intent intent, WidgetModel widgetModel) {
		// Option values are resolved before the null check below, so a null id array still costs
		// that work before update returns false.
		String switches[] = getSwitchIds(context, widgetModel);
		
		int activeColor = Color.TRANSPARENT;
		boolean showLabel = true;
	
	    for (WidgetOption opt : mOptions)
	    {
	    	String value = getOptionValue(context, widgetModel, opt);
	        if (opt.id.equals("color"))
	        {
	            activeColor = ColorManager.getColor(context, this.getResourcePackageName(), value);
	        }
            else if (opt.id.equals("label"))
            {
                // Only the exact value "off" hides labels; a null value keeps them shown.
                showLabel = !"off".equals(value);
            }
	    }
	    int textColor = TextColor.getGlobalTextColor(context, widgetModel);
	    int iconColor = IconColor.getGlobalIconColor(context, widgetModel);
	    
	    if(switches == null) {
	    	L.e("Problem getting switch ids, stopping update of widget: %s", widgetModel.getAppWidgetId());
	    	return false;
	    }

	    String action = null;
	    if(intent != null)
	    	action = intent.getAction();
	    
	    for(String id:switches)
	    	L.d("id:%s", id);
	    
	    int shown = 0;
	    // Stops at whichever is smaller, the array length or mCount, e.g. 7 ids with mCount 5
	    // draws slots 1 to 5.
	    for (int idx = 0; idx < switches.length && idx < mCount; idx++)
		{
	    	String switchId = switches[idx];
	    	
	    	// A null or empty id ends the whole loop, not just that slot, so every later slot is
	    	// left for the hiding loop below.
	    	if(handleSwitchNullCondition(context, switchId, switches, idx))
	    		break;
	    	
	    	SwitchModel switchModel = SwitchesFactory.getSwitch(switchId);
	    	switchModel.setActiveColor(activeColor);
            switchModel.setIconColor(iconColor);

	        if(views != null && config == null)
            {
                // No intent, no action, a system appwidget action or the widget-changed action all
                // count as a full refresh, and isStateAction true makes each switch draw as
                // active.
                if(intent == null || action == null || action.contains("android.appwidget.action") || action.equals("dorrarix.hdwidgets.WIDGET_CHANGED"))
                {
                	// Widget's data has been updated by Android, set initial state
                	setSwitchesStateSelective(intent, context, iconTheme, switchModel, views, config, textColor, true, idx + 1);
                }
                else if(action != null)
                {          	
                	// The switch has either been toggled or some app has modified the switch's state
                	switchId = SwitchesFactory.getSwitch(switchId).getStateIntent();
                	// For any other action a switch is drawn active only if the action equals its
                	// own state intent, as setSwitchValueAndTitle checks.
                	setSwitchesStateSelective(intent, context, iconTheme, switchModel, views, config, textColor, false, idx + 1);
                }
            }
            else
            {
            	// The config-view path, or no RemoteViews, draws with no intent and no state
            	// action, so every switch is treated as inactive.
            	setSwitchesStateSelective(null, context, iconTheme, switchModel, views, config, textColor, false, idx + 1);
            }
	        
            setVisiblity(context, views, config, idx + 1);
            setLabelVisiblity(context, views, config, "switchTitle" + (idx + 1), showLabel);
            // Records the last drawn 1-based slot so the following loop starts just after it.
            shown = idx + 1;
		}
	    
	    // Hide the remaining switches that are not being used
	    for (int idx = shown + 1; idx <= 8; idx++)
        {
            int switchId = Util.getIdResource(context, this.getResourcePackageName(), "switch" + idx);
            WidgetComponentUtil.setViewVisibility(views, config, switchId, View.GONE);
        }
	    
	    // Click intents are attached only when there are RemoteViews and a resource package to
	    // look up view ids in.
	    if(this.getResourcePackageName() != null && views != null)
	    	linkSwitches(context, this.getResourcePackageName(), switches, views);
	    
	    return true;
	}

    /**
     * Makes slot idx visible when a view named "switch"+idx exists; a missing id (0) is skipped,
     * and exceptions are logged rather than thrown.
     */
    protected void setVisiblity(Context context, RemoteViews views, View config, int idx)
    {
        try {
            int viewId = Util.getIdResource(context, this.getResourcePackageName(), "switch" + idx);
            if (viewId > 0)
                WidgetComponentUtil.setViewVisibility(views, config, viewId, View.VISIBLE);
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

	/**
	 * Returns true for a null or empty id. Reports go out only while the static counter in
	 * SwitchManager is below 5, so this code sends at most five across all instances.
	 */
	private boolean handleSwitchNullCondition(Context context, String switchId, String[] switches, int idx)
	{
		boolean handledResult = false;
		
		if(switchId == null || switchId.equals(""))
		{
			L.e("Switch in row is null - index: %s", idx);
			
			if(SwitchManager.mExceptionCount < 5)
			{
				String exceptionSwitchIds = "";
				for(int x=0;x<switches.length && x < mCount;x++)
				{
					if(x > 0)
						exceptionSwitchIds += ",";
					// Builds a comma-separated list of the first mCount ids, e.g. {"wifi", null}
					// gives "wifi,null".
					exceptionSwitchIds += switches[x] == null ? "null" : switches[x];
				}
				
				ExceptionLogger.log("index", ""+idx);
				ExceptionLogger.log("exceptionSwitchIds", exceptionSwitchIds);
				ExceptionLogger.log(new Exception("Switch missing"));
				
				SwitchManager.mExceptionCount += 1;
			}
			
			handledResult = true;
		}
		
		return handledResult;
	}

	public String getSerializeIds(Context context, WidgetModel wm) {
		String switchIds[] = getSwitchIds(context, wm);
		return Switches.serialize(switchIds);
	}
	
	public static String serialize(String[] ids) {
		return SwitchesSerialization.serialize(ids);
	}
	
	public static String[] deserializeSwitchIds(String ids) {
		return SwitchesSerialization.deserializeSwitchIds(ids);
	}
	
	
	/**
	 * Gives slot "switch"+(idx+1) the toggle intent of each entry in switches, in array order.
	 */
	protected void linkSwitches(Context context, final String resourcePackageName, final String switches[], RemoteViews views) {
		

        for (int idx = 0; idx < switches.length; ++idx) 
        {
            WidgetUtil.setOnClickPendingIntent(context, views, resourcePackageName, "switch" + (idx + 1),
            				SwitchesFactory.getSwitch(switches[idx]).getToggleIntent());
        }
	}
	
	public int setButtonState(Context context, String indTheme, RemoteViews views, View config, SwitchModel switchModel, boolean isActive,
			int switchIndicatorHolder, int switchIconHolder)
	{

		// The switch model works out its state from isActive; the same value is then drawn and
		// returned so the title can match it.
		int state = switchModel.getState(context, isActive);
		setButtonState(context, indTheme, state, views, config, switchModel, switchIndicatorHolder, switchIconHolder);
		return state;
	}

    protected void setSwitchesStateSelective(Intent intent, final Context context, String indTheme, SwitchModel switchModel, RemoteViews views,
    		View config, int textColor, boolean isStateAction, int idx)
    {
    	String action = null;
        if(intent != null)
        {
        	action = intent.getAction();
        }
        // Makes the slot visible before drawing, so a slot hidden on an earlier update appears
        // again once it holds a switch.
        WidgetComponentUtil.setViewVisibility(views, config, Util.getIdResource(context, this.getResourcePackageName(), "switch" + idx), View.VISIBLE);
        setSwitchValueAndTitle(context, views, config, textColor, isStateAction, switchModel, idx, action);
    }

    protected void setSwitchValueAndTitle(final Context context, RemoteViews views, View config, int textColor,
    									  boolean isStateAction, SwitchModel switchModel, int idx, String action)
    {
    	// Active when on the full-refresh path, or when the incoming action is this switch's own
    	// state intent.
    	boolean isActive = isStateAction || (action != null && action.equals(switchModel.getStateIntent()));
        
        int switchIndicatorHolder = Util.getIdResource(context, this.getResourcePackageName(), "switch_indicator" + idx);
        int switchIconHolder = Util.getIdResource(context, this.getResourcePackageName(), "switch_icon" + idx);
        int state = setButtonState(context, this.iconTheme, views, config, switchModel, isActive, switchIndicatorHolder, switchIconHolder);

        // Fall back to the default title when no custom value and title were set
        if (!setSwitchValueAndTitle(context, state, views, config, switchModel, idx - 1, textColor, "switchTitle" + idx))
        {
            setTitle(context, views, config, textColor, switchModel, "switchTitle" + idx, state);
        }
    }
}
