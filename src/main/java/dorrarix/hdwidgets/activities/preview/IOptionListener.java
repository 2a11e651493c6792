/*
 * Callback receiving a widget component and the option of it that changed.
 */
package dorrarix.hdwidgets.activities.preview;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;

public abstract interface IOptionListener {
	public abstract void onOptionChanged(WidgetComponent component, WidgetOption o);
}
