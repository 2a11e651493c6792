/*
 * Inherits all updating; the text "5x1" after "Widget" in the name is its size.
 */
package dorrarix.hdwidgets.widgets;

public class Widget5x1 extends CoreWidget {
}
