/*
 * Lets a widget pick a weather icon pack; it draws nothing itself. setParams must supply
 * "defaultIconPack", and setOptions copies that id into the "icon" option's default, so the
 * default is set only if setParams ran first. setOptions also fills the option's values with the
 * unique id of each pack WeatherIconPacksManager returns for the app context.
 * getGlobalWeatherIconPack finds the style's global WeatherIcons component and maps its option
 * value back to a pack.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.weather.model.WeatherIconPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeatherIcons extends WidgetComponent {
	protected String mDefaultIconPackId;
	
	public WeatherIcons(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	public WeatherIcons(String packageName, String themeId, String id,
			ArrayList<WidgetOption> options, Map params)
	{
		super(packageName, themeId, id);
	}
	
	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		mOptions = options;
		// The pack list is fetched even when mOptions is null.
		List<WeatherIconPack> iconPacks = WeatherIconPacksManager.get(HDWidgetsAppImpl.getAppContext());
		if(mOptions != null)
		{
			for(WidgetOption option : mOptions)
			{
				if(option.id.equals("icon"))
				{
					setIconResource(option, R.drawable.ic_menu_preview_weather);
					option.previewResourcePrefix = "preview_ic_weather_";
					// Copies the current default; it is null if setParams has not run yet.
					option.defaultValue = mDefaultIconPackId;

					// Add all the weather icon packs
					option.values = new String[iconPacks.size()];
					// The values array matches the pack count and keeps the list's order, e.g.
					// three packs give three ids in positions 0 to 2.
					int idx = 0;
					for (WeatherIconPack iconPack : iconPacks) {
						option.values[idx] = iconPack.getUniqueId();
						idx++;
					}
				}
			}
		}
	}
	
	@Override
	public void setParams(Map params)
	{
		// A null map returns quietly, while a map without "defaultIconPack" throws AssertionError.
		if(params == null)
			return;
		if(params.containsKey("defaultIconPack"))
			mDefaultIconPackId = (String) params.get("defaultIconPack");
		else
		{
			L.e("WeatherIcons require defaultIconPack param");
			throw new AssertionError();
		}
		L.d("mDefaultIconPackId: %s", mDefaultIconPackId);
	}
    
    @Override
    public String[] getRelevantIntents(Context context, WidgetModel widgetModel)
    {
        return setRelevantIntents(new String[0]);
    }
    
    /**
     * Uses the first "icon" option's value as a pack id; returns null when there is no such
     * option.
     */
    public WeatherIconPack getWeatherIconPack(Context context, WidgetModel widgetModel) {
    	for (WidgetOption option : mOptions){
    		String value = getOptionValue(context, widgetModel, option);
    		
            if (option.id.equals("icon"))
            {
            	return WeatherIconPacksManager.get(value);
            }
        }
    	return null;
    }
    
    @SuppressWarnings("unchecked")
	public static WeatherIconPack getGlobalWeatherIconPack(Context context, WidgetModel model)
    {
		WeatherIconPack pack = null;
		// The result stays null when the style has no global WeatherIcons component.
		WeatherIcons comp = (WeatherIcons) model.getStyle().getGlobalComponent(model, WeatherIcons.class);
		if (comp != null) {
			pack = comp.getWeatherIconPack(context, model);
		}
        return pack;
    }

	@Override
	public boolean update(Context context, RemoteViews views, View config, int widgetId, Intent intent, WidgetModel widgetModel)
	{
		return true;
	}
}
