/*
 * Inherits every handler; the name gives "2x2", split on "x" into two integers.
 */
package dorrarix.hdwidgets.widgets;

public class Widget2x2 extends CoreWidget {
}
