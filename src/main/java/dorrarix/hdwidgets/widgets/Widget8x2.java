/*
 * Empty CoreWidget subclass; "8x2" after "Widget" in its name sets its size.
 */
package dorrarix.hdwidgets.widgets;

public class Widget8x2 extends CoreWidget {
}
