/*
 * Adds nothing; getComponentName() parses "1x4" from the name into width 1, height 4.
 */
package dorrarix.hdwidgets.widgets;

public class Widget1x4 extends CoreWidget {
}
