package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.widgets.models.IWidgetModel;
import dorrarix.hdwidgets.components.WidgetOption;

/**
 * One configurable piece of a widget style.
 */
public interface IWidgetComponent {
	
    /** Force update new widget */
    public boolean update(Context context, RemoteViews updateViews, int appWidgetId, Intent intent, IWidgetModel model);
    
    /** Specify associated themes */
    public void setThemeId(String id);

    /** Indicates any configuration option associated with */
    public WidgetOption getOption();
    
    /**
     * Returns the intent actions that should trigger update() at the given update frequency.
     */
    public String[] getAssociatedIntents(int updateFrequency);

}
