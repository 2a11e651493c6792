package dorrarix.hdwidgets.fragments.preview;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;

/**
 * Notified when a widget option changes
 */
public interface OnOptionChangedListener {
    /**
     * Receives both the component and which of its options changed.
     */
    void onOptionChanged(WidgetComponent component, WidgetOption option);
}
