/*
 * Contract for a preview option control: applying a set or random state from a widget model,
 * exposing its component and option, and releasing itself.
 */
package dorrarix.hdwidgets.activities.preview;

import android.content.Context;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;

public interface IBaseOptionView {
	public void setState(Context context, WidgetModel current);
	public void setRandomState(Context context, WidgetModel current);
	public WidgetComponent getComponent();
	public WidgetOption getOption();
	public void destroy();
}
