/*
 * Describes the 4x4 widget to the WidgetModel base: its provider component, type key, titles, one
 * style and a horizontal orientation.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.themes.standard.styles.Standard4x4;
import dorrarix.hdwidgets.widgets.IWidgetStyle;

/**
 * A model for an HD Widget at the 4x4 size.
 */
public class WidgetModel4x4 extends WidgetModel implements IWidgetModel {

	/**
	 * Fixed package and class name of the 4x4 provider, shared by every call.
	 */
	public static final ComponentName THIS_APPWIDGET =	
        new ComponentName("dorrarix.hdwidgets", 
        		          "dorrarix.hdwidgets.widgets.Widget4x4");

	public ComponentName getWidgetComponentName() {
		return THIS_APPWIDGET;
	}

	/*
	 * Constructors
	 */
	public WidgetModel4x4(int styleIndex) {
		super(styleIndex);
	}

	/* 
	 * Model specific implementations
	 */
	@Override
	public String getWidgetType() {
		// Sent by AnalyticsUtil.logWidgetAdded as the widget parameter for this size.
		return "Widget4x4";
	}

	@Override
	public String getTitle() {
		return "4x4 Widget";
	}

	@Override
	public IWidgetStyle[] getStyles() {

		IWidgetStyle[] styles = { Standard4x4.getInstance() };
		return styles;
	}

	@Override
	public int getOrientation() {
		// Horizontal, unlike the vertical orientation returned by the other sizes.
		return LinearLayout.HORIZONTAL;
	}

	@Override
	public String getSize() {
		return "4 x 4";
	}

}
