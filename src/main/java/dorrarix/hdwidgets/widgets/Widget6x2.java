/*
 * Inherits all behaviour; the class name gives the size string "6x2".
 */
package dorrarix.hdwidgets.widgets;

public class Widget6x2 extends CoreWidget {
}
