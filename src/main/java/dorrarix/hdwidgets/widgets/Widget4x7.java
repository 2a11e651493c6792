/*
 * The class name alone sets the size: getSize() yields "4x7" for this provider.
 */
package dorrarix.hdwidgets.widgets;

public class Widget4x7 extends CoreWidget {
}
