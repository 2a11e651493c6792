/*
 * CoreWidget's getSize() returns "4x2" here, taken from the text after "Widget".
 */
package dorrarix.hdwidgets.widgets;

public class Widget4x2 extends CoreWidget {
}
