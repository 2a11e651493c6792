/*
 * Only the class name varies: it gives "4x1" to the inherited size lookup.
 */
package dorrarix.hdwidgets.widgets;

public class Widget4x1 extends CoreWidget {
}
