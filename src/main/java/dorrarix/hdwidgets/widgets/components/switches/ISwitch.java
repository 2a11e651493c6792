/*
 * Single-method contract for flipping a switch; the boolean comes from each implementer.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.content.Context;

public interface ISwitch {
	
	public boolean toggle(Context context);

}
