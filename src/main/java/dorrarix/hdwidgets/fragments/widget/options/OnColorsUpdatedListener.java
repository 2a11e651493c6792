/*
 * Callback that receives an updated set of colors as strings.
 */
package dorrarix.hdwidgets.fragments.widget.options;

public interface OnColorsUpdatedListener {
	public void onUpdate(String[] colors);
}
