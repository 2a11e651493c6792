/*
 * Row of indicator switches whose ids come from the "defaultSmartStats" param instead of a user
 * "type" option. setParams stores the string entries, setOptions removes "type" options, and
 * getSwitchIds passes the stored list through filterIndicators. That filter keeps the switches
 * that can show in smart stats now and always appends the last three ids.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.model.SwitchModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmartStats extends IndicatorSwitches
{
    protected List<String> mDefault;

    public SmartStats(String packageName, String themeId, String id)
    {
        super(packageName, themeId, id);
    }
    
    @Override
    public void setParams(Map params)
    {
        super.setParams(params);

        // Only string entries are kept; without this key mDefault is left as it was.
        if (params.containsKey("defaultSmartStats"))
        {
            List list       = (List)params.get("defaultSmartStats");
            mDefault        = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++)
            {
                if(list.get(i) instanceof String)
                    mDefault.add((String)list.get(i));
            }
        }
    }

    
    @Override
    public void setOptions(ArrayList<WidgetOption> options)
    {
        super.setOptions(options);
        
        Iterator<WidgetOption> iterator = mOptions.iterator();
        while(iterator.hasNext())
        {
            WidgetOption o = iterator.next();
            if("type".equals(o.id))
                iterator.remove();
        }
    }

    /**
     * Relies on setParams having stored mDefault.
     */
    @Override
    public String[] getSwitchIds(Context ctx, WidgetModel model)
    {
        return SmartStats.filterIndicators(ctx,mDefault.toArray(new String[mDefault.size()]));
    }
    
    /**
     * Filter switches that should not be displayed on the smartstats
     * @param ctx
     * @param switchIds
     * @return
     */
    public static String[] filterIndicators(Context ctx, String[] switchIds)
    {
        // Shown ids keep their input order, and the kept tail ids are appended after them.
        List<String> filteredIds = new ArrayList<String>();
        
        SwitchModel aSwitch;
        for(String id: switchIds)
        {
            aSwitch = SwitchesFactory.getSwitch(id);
            if(aSwitch.canShowInSmartStats(ctx))
                filteredIds.add(id);            
        }
        
        // always keep the last 3 ids, even if they can't be shown yet
        for (int i=Math.max(0, switchIds.length - 3); i < switchIds.length; i++)
        {
            // For [a,b,c,d,e] where only a and c can show, the first pass gives [a,c] and the tail
            // c,d,e adds d and e, giving [a,c,d,e]. Fewer than three ids means all of them are
            // kept.
            if(!filteredIds.contains(switchIds[i]))
                filteredIds.add(switchIds[i]);
        }
        
        
        return filteredIds.toArray(new String[filteredIds.size()]);
    }
    
}
