/*
 * Switch group for the icon layout; it differs from its parent only in how a slot is shown. For
 * slot i it looks up the view "switch" + i in the resource package and makes it visible.
 */
package dorrarix.hdwidgets.components.iconic;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.kairo.KairoSwitches;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class IconicSwitches extends KairoSwitches {

	public IconicSwitches(String resourcePackageName, String theme, String id) {
		super(resourcePackageName, theme, id);
	}

	@Override
	protected void setVisiblity(Context c, RemoteViews rViews, View widg, int i) {
		try {
			// For slot 2 the view name is "switch2".
			int id = Util.getIdResource(c, getResourcePackageName(), "switch" + i);
			// A lookup that yields no positive id is skipped, so a layout with fewer slots does
			// not fail.
			if (id > 0) {
				WidgetComponentUtil.setViewVisibility(rViews, widg, id, View.VISIBLE);
			}
		} catch (Exception e) {
			// Lookup errors are logged and the remaining slots are still processed.
			ExceptionLogger.log(e);
		}
	}

}
