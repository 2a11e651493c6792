/*
 * Keeps the WidgetNxM naming so the inherited getSize() yields "2x1" for CoreWidget.
 */
package dorrarix.hdwidgets.widgets;

public class Widget2x1 extends CoreWidget {
}
