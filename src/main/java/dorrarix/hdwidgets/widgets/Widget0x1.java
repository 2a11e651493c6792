/*
 * Inherits all behaviour; the class name supplies the size "0x1", parsed as width 0, height 1.
 */
package dorrarix.hdwidgets.widgets;

public class Widget0x1 extends CoreWidget {
}
