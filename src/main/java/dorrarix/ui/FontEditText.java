/*
 * An EditText that sets its typeface from the unnamespaced "font" layout attribute via
 * Typefaces.get. The Context-only constructor sets no path, so it keeps the default typeface.
 */
package dorrarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;

public class FontEditText extends EditText {

	private String path;

	public FontEditText (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		path = attrs.getAttributeValue(null, "font");
		init();
	}

	public FontEditText (Context context, AttributeSet attrs) {
		super(context, attrs);
		path = attrs.getAttributeValue(null, "font");
		init();
	}

	public FontEditText(Context context) {
		super(context);
		init();
	}

	private void init () {
		// The typeface load is skipped in edit mode and for a missing or empty attribute.
		// Exceptions are passed to ExceptionLogger instead of failing inflation.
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
