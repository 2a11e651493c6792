/*
 * Declares the accessors a widget model exposes: app widget id, style and style list, orientation,
 * type, component name, size and title.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;

import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.WidgetStyle;

public interface IWidgetModel {

	public void setStyle(WidgetStyle widgetStyle);

	public void setAppWidgetId(int appWidgetId);

	public int getOrientation();

	public int getAppWidgetId();

	public String getWidgetType();

	public ComponentName getComponentName();

	public WidgetStyle getStyle();

	public IWidgetStyle[] getStyles();

	public String getSize();

	public String getTitle();

}
