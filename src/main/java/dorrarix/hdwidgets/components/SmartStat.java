/*
 * Single indicator switch whose switch id is picked from a list of default smart stats, not from a
 * "type" option. setParams fills the list and getId returns its first entry that passes
 * SmartStats.filterIndicators.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;

import dorrarix.hdwidgets.models.WidgetModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmartStat extends IndicatorSwitch
{
    protected List<String> mDefault;
    
    public SmartStat(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }

    @Override
    public void setOptions(ArrayList<WidgetOption> options)
    {
        super.setOptions(options);
        
        // "type" options are removed after the parent's setup, since getId picks the switch.
        Iterator<WidgetOption> iterator = mOptions.iterator();
        while(iterator.hasNext())
        {
            WidgetOption o = iterator.next();
            if("type".equals(o.id))
                iterator.remove();
        }
    }
    
    @Override
    public void setParams(Map params)
    {
        super.setParams(params);
        
        if (params.containsKey("defaultSmartStats"))
        {
            // Entries that are not strings are skipped, so ["wifi", 3] keeps only "wifi".
            List list   = (List)params.get("defaultSmartStats");
            mDefault    = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++)
            {
                if(list.get(i) instanceof String)
                    mDefault.add((String)list.get(i));
            }
        }
    }


    @Override
    public String getId(Context ctx, WidgetModel model)
    {
        // getId relies on mDefault having been filled by setParams. For ["a","b"] where only "b"
        // can show, filtering gives ["b","a"], so "b" is used; mDefaultSwitchId applies only to an
        // empty list.
        String[] indicators = SmartStats.filterIndicators(ctx,mDefault.toArray(new String[mDefault.size()]));
        if(indicators.length > 0)
            return indicators[0];
        
        return mDefaultSwitchId;
    }

}
