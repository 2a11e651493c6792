/*
 * Callback receiving the name of a color deleted from the list.
 */
package dorrarix.hdwidgets.activities.preview;

public interface IColorRemovedListener {

	public void onDelete(String color);
}
