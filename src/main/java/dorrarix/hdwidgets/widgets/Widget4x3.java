/*
 * Adds no code; the inherited size lookup reads "4x3", width 4 and height 4 swapped to 3.
 */
package dorrarix.hdwidgets.widgets;

public class Widget4x3 extends CoreWidget {
}
