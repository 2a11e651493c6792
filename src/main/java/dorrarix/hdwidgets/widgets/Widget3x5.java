/*
 * Empty subclass; the text after "Widget" in its name, "3x5", sets its size.
 */
package dorrarix.hdwidgets.widgets;

public class Widget3x5 extends CoreWidget {
}
