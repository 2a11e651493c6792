/*
 * Callback that receives an updated set of colors as a String array.
 */
package dorrarix.hdwidgets.fragments.preview;

public interface OnColorsUpdatedListener {
    void onUpdate(String[] colors);
}
