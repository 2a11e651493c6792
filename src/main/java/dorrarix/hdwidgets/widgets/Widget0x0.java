/*
 * Adds no code to CoreWidget; the inherited getSize() reads "0x0" from this class name.
 */
package dorrarix.hdwidgets.widgets;

public class Widget0x0 extends CoreWidget {
}
