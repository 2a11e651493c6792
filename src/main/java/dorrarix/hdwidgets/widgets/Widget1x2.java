/*
 * Empty CoreWidget subclass whose name gives the size "1x2" for its component name.
 */
package dorrarix.hdwidgets.widgets;

public class Widget1x2 extends CoreWidget {
}
