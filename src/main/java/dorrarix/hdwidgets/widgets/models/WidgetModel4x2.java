/*
 * Describes the 4x2 widget to the WidgetModel base: its provider component, type key, titles,
 * vertical orientation and six styles, three header layouts then three weather spans.
 */
package dorrarix.hdwidgets.widgets.models;

import android.content.ComponentName;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.themes.standard.styles.Standard4x2Header;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x2HeaderLeft;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x2HeaderRight;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x2Weather1Day;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x2Weather3Day;
import dorrarix.hdwidgets.themes.standard.styles.Standard4x2Weather5Day;
import dorrarix.hdwidgets.widgets.IWidgetStyle;

/**
 * A model for an HD Widget at the 4x2 size.
 */
public class WidgetModel4x2 extends WidgetModel implements IWidgetModel {

	/**
	 * Fixed package and class name of the 4x2 provider, shared by every getWidgetComponentName
	 * call.
	 */
	public static final ComponentName THIS_APPWIDGET =	
        new ComponentName("dorrarix.hdwidgets", 
        		          "dorrarix.hdwidgets.widgets.Widget4x2");

	public ComponentName getWidgetComponentName() {
		return THIS_APPWIDGET;
	}

	/*
	 * Constructors
	 */
	public WidgetModel4x2(int styleIndex) {
		super(styleIndex);
	}

	/* 
	 * Model specific implementations
	 */
	@Override
	public String getWidgetType() {
		// Sent by AnalyticsUtil.logWidgetAdded as the widget parameter and event-name prefix.
		return "Widget4x2";
	}

	@Override
	public String getTitle() {
		return "4x2 Widget";
	}

	@Override
	public IWidgetStyle[] getStyles() {

		// Built anew on each call with six entries: indexes 0 to 2 are the header, left-header and
		// right-header styles, and 3 to 5 the one-, three- and five-day weather styles.
		IWidgetStyle[] styles = { Standard4x2Header.getInstance() 
								, Standard4x2HeaderLeft.getInstance() 
								, Standard4x2HeaderRight.getInstance() 
								, Standard4x2Weather1Day.getInstance() 
								, Standard4x2Weather3Day.getInstance() 
								, Standard4x2Weather5Day.getInstance() 
								};
		return styles;
	}

	@Override
	public int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	@Override
	public String getSize() {
		return "4 x 2";
	}

}
