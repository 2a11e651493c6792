/*
 * A CheckBox whose typeface comes from the unnamespaced "font" attribute through Typefaces.get.
 * Built from code, it keeps the default typeface because the path stays null.
 */
package dorrarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;

public class FontCheckBox extends CheckBox {

	private String path;

	public FontCheckBox (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		path = attrs.getAttributeValue(null, "font");
		init();
	}

	public FontCheckBox (Context context, AttributeSet attrs) {
		super(context, attrs);
		path = attrs.getAttributeValue(null, "font");
		init();
	}

	public FontCheckBox(Context context) {
		super(context);
		init();
	}

	private void init () {
		// Runs only outside edit mode and only with a non-empty path. Any loading exception is
		// logged and the default typeface stays.
		if (!isInEditMode()) {
			if ((path != null) && !("".equals(path))) {
				try {
					setTypeface(Typefaces.get(getContext(), path));
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
			}
		}
	}
}
