/*
 * Describes the 1x1 widget to the WidgetModel base: its provider component, type key, titles,
 * vertical orientation and the two styles it offers.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.themes.standard.styles.Standard1x1Switch;
import dorrarix.hdwidgets.themes.standard.styles.Standard1x1Weather;
import dorrarix.hdwidgets.widgets.IWidgetStyle;

/**
 * A model for an HD Widget at the 1x1 size.
 */
public class WidgetModel1x1 extends WidgetModel implements IWidgetModel {

	/**
	 * Fixed package and class name of the 1x1 provider, built once and returned by every
	 * getWidgetComponentName call.
	 */
	public static final ComponentName THIS_APPWIDGET =	
        new ComponentName("dorrarix.hdwidgets", 
        		          "dorrarix.hdwidgets.widgets.Widget1x1");

	
	public ComponentName getWidgetComponentName() {
		return THIS_APPWIDGET;
	}

	/*
	 * Constructors
	 */
	public WidgetModel1x1(int styleIndex) {
		super(styleIndex);
	}

	/* 
	 * Model specific implementations
	 */
	@Override
	public String getWidgetType() {
		// This type key is what AnalyticsUtil.logWidgetAdded sends as the widget parameter and as
		// the prefix of its combined event name.
		return "Widget1x1";
	}

	@Override
	public String getTitle() {
		return "1x1 Widget";
	}

	@Override
	public IWidgetStyle[] getStyles() {

		// A new array is built on each call; index 0 is the weather style and index 1 the switch
		// style.
		IWidgetStyle[] styles = { Standard1x1Weather.getInstance(), 
				                  Standard1x1Switch.getInstance() };
		return styles;
	}

	@Override
	public int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	@Override
	public String getSize() {
		return "1 x 1";
	}

}
