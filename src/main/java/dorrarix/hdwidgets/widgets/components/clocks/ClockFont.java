/*
 * Plain holder of one clock font's metrics: its id, font file path, text size, single- and
 * two-digit width and height, and an offset, all public fields set by the constructor.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

public class ClockFont {
	public String id;
	public String fontPath;
	public int textSize;
	public int width;
	public int height;
	public int widthTwoDigit;
	public int heightTwoDigit;
	public int offset;
	
	public ClockFont(String id, String fontPath, int textSize, int width, int height, int widthTwoDigit, int heightTwoDigit, int offset) {
		this.id = id;
		this.fontPath = fontPath;
		this.textSize = textSize;
		this.width = width;
		this.height = height;
		this.widthTwoDigit = widthTwoDigit;
		this.heightTwoDigit = heightTwoDigit;
		this.offset = offset;
	}
}
