/*
 * Adds no code; the name yields "8x1", parsed as width 8 and height 1.
 */
package dorrarix.hdwidgets.widgets;

public class Widget8x1 extends CoreWidget {
}
