/*
 * Empty subclass; its name gives "4x4", which getComponentName() parses into width 4, height 4.
 */
package dorrarix.hdwidgets.widgets;

public class Widget4x4 extends CoreWidget {
}
