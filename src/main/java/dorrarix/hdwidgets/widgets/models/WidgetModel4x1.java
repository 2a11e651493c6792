/*
 * Describes the 4x1 widget to the WidgetModel base: its provider component, type key, titles,
 * vertical orientation and four styles, from one-day weather to forecast.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.themes.standard.styles.Standard4x1Forecast;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x1Switches;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x1Weather1Day;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x1Weather3Day;
import dorrarix.hdwidgets.widgets.IWidgetStyle;

/**
 * A model for an HD Widget at the 4x1 size.
 */
public class WidgetModel4x1 extends WidgetModel implements IWidgetModel {

	/**
	 * Fixed package and class name of the 4x1 provider, built once and returned by every
	 * getWidgetComponentName call.
	 */
	public static final ComponentName THIS_APPWIDGET =	
        new ComponentName("dorrarix.hdwidgets", 
        		          "dorrarix.hdwidgets.widgets.Widget4x1");

	public ComponentName getWidgetComponentName() {
		return THIS_APPWIDGET;
	}

	/*
	 * Constructors
	 */
	public WidgetModel4x1(int styleIndex) {
		super(styleIndex);
	}

	/* 
	 * Model specific implementations
	 */
	@Override
	public String getWidgetType() {
		// Sent by AnalyticsUtil.logWidgetAdded as the widget parameter and event-name prefix.
		return "Widget4x1";
	}

	@Override
	public String getTitle() {
		return "4x1 Widget";
	}

	@Override
	public IWidgetStyle[] getStyles() {

		// Built anew on each call with four entries: index 0 one-day weather, 1 three-day weather,
		// 2 switches, 3 forecast.
		IWidgetStyle[] styles = { Standard4x1Weather1Day.getInstance(),
		                          Standard4x1Weather3Day.getInstance(),
		                          Standard4x1Switches.getInstance(),
		                          Standard4x1Forecast.getInstance()
		                        };
		return styles;
	}

	@Override
	public int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	@Override
	public String getSize() {
		return "4 x 1";
	}

}
