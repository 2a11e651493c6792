/*
 * Only the name differs: the inherited getSize() extracts "5x3" from it.
 */
package dorrarix.hdwidgets.widgets;

public class Widget5x3 extends CoreWidget {
}
