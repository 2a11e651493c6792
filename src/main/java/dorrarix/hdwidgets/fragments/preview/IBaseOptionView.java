/*
 * Declares what a widget option view must support: exposing its component and option, applying a
 * state to a WidgetModel with no value, an int or a String, picking a random state that returns an
 * int, and being destroyed.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.content.Context;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;

public interface IBaseOptionView {
    
    public void destroy();
    public WidgetComponent getComponent();
    public int setRandomState(Context context, WidgetModel widgetModel);
    public void setState(Context context, WidgetModel widgetModel);
    public void setState(Context context, WidgetModel widgetModel, int value);
    public void setState(Context context, WidgetModel widgetModel, String value);
    public WidgetOption getOption();
}
