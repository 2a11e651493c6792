package dorrarix.hdwidgets.fragments.widget.options;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;

/**
 * Notified when an option of a component has changed.
 */
public interface OnOptionChangedListener {
	public void onOptionChanged(WidgetComponent component, WidgetOption option);
}
