/*
 * Only the name matters: getSize() returns "1x1", which getComponentName() splits into 1 and 1.
 */
package dorrarix.hdwidgets.widgets;

public class Widget1x1 extends CoreWidget {
}
