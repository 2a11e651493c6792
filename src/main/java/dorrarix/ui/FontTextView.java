/*
 * A TextView that looks up the unnamespaced "font" attribute during inflation and applies that
 * typeface through Typefaces.get. Instances built from code alone have no path and keep the
 * default typeface.
 */
package dorrarix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.Typefaces;

public class FontTextView extends TextView {
	
	private String path;
	
	public FontTextView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		path = attrs.getAttributeValue(null, "font");
		init();
	}

    public FontTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		path = attrs.getAttributeValue(null, "font");
		init();
    }

    public FontTextView(Context context) {
    	super(context);
    	init();
    }
    
    private void init () {
    	// No typeface is loaded in the layout editor or when the attribute is absent or empty. A
    	// failed load is logged, and the view keeps its default typeface.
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
