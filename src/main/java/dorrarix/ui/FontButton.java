/*
 * A Button that applies the typeface named by the unnamespaced "font" layout attribute, loaded
 * through Typefaces.get. The code-only constructor leaves the path null, so no typeface is
 * applied; load failures are logged, not thrown.
 */
package dorrarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;

public class FontButton extends Button {

  private String path;

  public FontButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    path = attrs.getAttributeValue(null, "font");
    init();
  }

  public FontButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    path = attrs.getAttributeValue(null, "font");
    init();
  }

  public FontButton(Context context) {
    super(context);
    init();
  }
  
  private void init () {
	  // Skipped in the layout editor's edit mode, and when the attribute is missing or empty.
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
