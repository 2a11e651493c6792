/*
 * Describes the 4x2 "Header Right" widget style of the standard theme. One lazily created shared
 * instance holds a clock, a background and a current-weather component, the same component set the
 * "Header Left" style uses. The getters return the id, title and resource ids that tie the style
 * to its own widget layout, preview layout and menu thumbnail.
 */
package dorrarix.hdwidgets.themes.standard.styles;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.standard.StandardThemeStyle;
import dorrarix.hdwidgets.themes.standard.components.StandardBackground;
import dorrarix.hdwidgets.themes.standard.components.StandardClock;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.components.CurrentWeather;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;

public class Standard4x2HeaderRight extends StandardThemeStyle implements IWidgetStyle {

	private static Standard4x2HeaderRight instance;
	
	/**
	 * Components are attached only on the call that creates the instance. Later calls return the
	 * same object with the same component objects, so any state those components hold is shared.
	 */
	public static Standard4x2HeaderRight getInstance() {
		if ( instance == null ) {
			instance = new Standard4x2HeaderRight();	
			instance.setComponents(new IWidgetComponent[] {
					new StandardClock(true),
					new StandardBackground(),
					new CurrentWeather()
			});
		}
		return instance;
	}
	
	@Override
	public String getId() {
		return "4x2_standard_header_right";
	}

	@Override
	public String getTitle() {
		return "Header Right";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.widget_4x2_standard_header_right;
	}

	@Override
	public int getPreviewResource() {
		return R.layout.preview_4x2_standard_header_right;
	}

	@Override
	public int getThumbnail() {
		return R.drawable.menu_thumb_4x2_standard_header_right;
	}

}
