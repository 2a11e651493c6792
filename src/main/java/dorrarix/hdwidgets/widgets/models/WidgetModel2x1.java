/*
 * Describes the 2x1 widget to the WidgetModel base: its provider component, type key, titles,
 * vertical orientation and its one weather style.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.themes.standard.styles.Standard2x1Weather;
import dorrarix.hdwidgets.widgets.IWidgetStyle;

/**
 * A model for an HD Widget at the 2x1 size.
 */
public class WidgetModel2x1 extends WidgetModel implements IWidgetModel {

	/**
	 * Fixed package and class name of the 2x1 provider, shared by every call.
	 */
	public static final ComponentName THIS_APPWIDGET =	
        new ComponentName("dorrarix.hdwidgets", 
        		          "dorrarix.hdwidgets.widgets.Widget2x1");

	public ComponentName getWidgetComponentName() {
		return THIS_APPWIDGET;
	}

	/*
	 * Constructors
	 */
	public WidgetModel2x1(int styleIndex) {
		super(styleIndex);
	}

	/* 
	 * Model specific implementations
	 */
	@Override
	public String getWidgetType() {
		// Sent by AnalyticsUtil.logWidgetAdded as the widget parameter for this size.
		return "Widget2x1";
	}

	@Override
	public String getTitle() {
		return "2x1 Widget";
	}

	@Override
	public IWidgetStyle[] getStyles() {

		// A one-element array, rebuilt on every call.
		IWidgetStyle[] styles = { Standard2x1Weather.getInstance() };
		return styles;
	}

	@Override
	public int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	@Override
	public String getSize() {
		return "2 x 1";
	}

}
