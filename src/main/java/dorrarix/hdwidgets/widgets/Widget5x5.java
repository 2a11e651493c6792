/*
 * Adds nothing; getComponentName() splits the name-derived "5x5" on "x" into 5 and 5.
 */
package dorrarix.hdwidgets.widgets;

public class Widget5x5 extends CoreWidget {
}
