/*
 * Holds a fixed table of clock fonts keyed by id, each with an asset path and size metrics, plus
 * static lookups that return one metric for a given id. Every getter resolves the id through a
 * linear search of the table. Width and height choose between the full and two-digit values
 * depending on the time format.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

public class Clocks{
	
	/**
	 * Order matters: index 0, flipclock, is the fallback for ids not in the table.
	 */
	public static final ClockFont[] Typefaces = new ClockFont[] {
		new ClockFont("flipclock", "fonts/flipclock.OTF", 140, 220, 80, 105, 80, -4),
		new ClockFont("serif", "fonts/serif.TTF", 120, 220, 80, 105, 80, 0),
		new ClockFont("led", "fonts/led.OTF", 125, 220, 66, 105, 66, 0),
		new ClockFont("led2", "fonts/led2.TTF", 125, 220, 66, 105, 66, 0),
		new ClockFont("led3", "fonts/led3.TTF", 132, 192, 66, 105, 66, 0),
		new ClockFont("honeycomb", "fonts/honeycomb.TTF", 90, 340, 60, 160, 60, 0),
		new ClockFont("android", "fonts/android.OTF", 112, 264, 90, 125, 90, -20),
		new ClockFont("roboto", "fonts/roboto-regular.TTF", 124, 240, 80, 114, 80, 0),
		new ClockFont("roboto_thin", "fonts/roboto-thin.TTF", 124, 240, 80, 114, 80, 0),
		new ClockFont("roboto_light", "fonts/roboto-light.TTF", 124, 240, 80, 114, 80, 0),
		new ClockFont("roboto_condensed", "fonts/roboto-condensed.TTF", 125, 240, 80, 114, 80, 0),
		new ClockFont("roboto_boldcondensed", "fonts/roboto-boldcondensed.TTF", 125, 240, 80, 114, 80, 0),
	};
	
	public static String getFontPath(String id) {
		int i = getIndexById(id);
		return Typefaces[i].fontPath;
	}
	
	public static int getWidth(String id) {
		return getWidth(id, "h:mm");
	}
	
	public static int getTextSize(String id) {
		int i = getIndexById(id);
		return Typefaces[i].textSize;
	}

	/**
	 * The formats kk:mm, k:mm, h:mm and hh:mm, in any letter case, give the full width; any other
	 * format gives widthTwoDigit. The one-argument overloads pass h:mm and so always get the full
	 * value.
	 */
	public static int getWidth(String id, String format) {
		int i = getIndexById(id);

		return isFull(format) ? Typefaces[i].width : Typefaces[i].widthTwoDigit;

	}
	public static int getHeight(String id) {
		return getHeight(id, "h:mm");
	}
	public static int getHeight(String id, String format) {
		int i = getIndexById(id);
		
		return isFull(format) ? Typefaces[i].height : Typefaces[i].heightTwoDigit;
	}
	public static int getOffset(String id) {
		int i = getIndexById(id);
		return Typefaces[i].offset;
	}
	
	/**
	 * An unknown or null id returns 0, so callers get the flipclock metrics instead of an
	 * exception.
	 */
	protected static int getIndexById(String id) {
		for (int i = 0; i < Typefaces.length; i++) {
			if(Typefaces[i].id.equals(id))
				return i;
		}
		return 0;
	}
	
	protected static boolean isFull(String format) {
		return "kk:mm".equals(format.toLowerCase()) || "k:mm".equals(format.toLowerCase()) || "h:mm".equals(format.toLowerCase()) || "hh:mm".equals(format.toLowerCase());
	}
}
