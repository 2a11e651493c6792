/*
 * Contract for an option view that can be set from a widget model, from a string or int position,
 * or at random with an int result, and that exposes its component and option and can be destroyed.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.content.Context;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;

public interface IBaseOptionView {
	public void setState(Context ctx, WidgetModel model);
	public void setState(Context ctx, WidgetModel model, String pos);
	public int setRandomState(Context ctx, WidgetModel model);
	public void setState(Context ctx, WidgetModel model, int pos);
	public void destroy();
	public WidgetComponent getComponent();
	public WidgetOption getOption();
}
