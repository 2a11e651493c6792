/*
 * Empty subclass whose name supplies "6x1" to CoreWidget's getSize() and getComponentName().
 */
package dorrarix.hdwidgets.widgets;

public class Widget6x1 extends CoreWidget {
}
