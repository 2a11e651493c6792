/*
 * Empty CoreWidget subclass; "5x2" from its name becomes width 5, height 2.
 */
package dorrarix.hdwidgets.widgets;

public class Widget5x2 extends CoreWidget {
}
