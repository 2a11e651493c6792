/*
 * Holds a fixed table of clock fonts and static lookups over it by font id: each getter finds the
 * entry by id and returns its asset path, text size or offset, or a width or height chosen by time
 * pattern. An id not in the table falls back to the first entry. The four hour-and-minute patterns
 * select the full size, and any other pattern selects the two-digit size.
 */
package dorrarix.hdwidgets.components.clocks;

public class Clocks {
	
	/**
	 * Entries are searched in order, so the first is the fallback for unknown ids and a duplicated
	 * id only ever returns its first row.
	 */
	public static final ClockFont[] Typefaces = { 
		new ClockFont("flipclock", "fonts/flipclock.OTF", 140, 220, 80, 105, 80, -4),
		new ClockFont("serif", "fonts/serif.TTF", 120, 220, 80, 105, 80, 0),
		new ClockFont("led", "fonts/led.OTF", 125, 220, 66, 105, 66, 0),
		new ClockFont("led2", "fonts/led2.TTF", 125, 220, 66, 105, 66, 0),
		new ClockFont("led3", "fonts/led3.TTF", 132, 192, 66, 105, 66, 0),
		new ClockFont("honeycomb", "fonts/honeycomb.TTF", 90, 340, 60, 160, 60, 0),
		new ClockFont("honeycomb-h", "fonts/honeycomb-h.TTF", 90, 340, 60, 160, 60, 0),
		new ClockFont("honeycomb-v", "fonts/honeycomb-v.TTF", 90, 340, 60, 160, 60, 0),
		new ClockFont("android", "fonts/android.OTF", 112, 264, 90, 125, 90, -20),
	    new ClockFont("helvetica_neue", "fonts/flipclock.OTF", 132, 240, 80, 114, 80, 0),
        new ClockFont("roboto", "fonts/Roboto-Regular.TTF", 124, 240, 80, 114, 80, 0),
        new ClockFont("roboto_thin", "fonts/Roboto-Thin.TTF", 124, 240, 80, 114, 80, 0),
        new ClockFont("roboto_light", "fonts/Roboto-Light.TTF", 124, 240, 80, 114, 80, 0),
        new ClockFont("roboto_condensed", "fonts/RobotoCondensed-Regular.TTF", 125, 240, 80, 114, 80, 0),
        new ClockFont("roboto_boldcondensed", "fonts/RobotoCondensed-Bold.TTF", 125, 240, 80, 114, 80, 0),
        new ClockFont("roboto_bold", "fonts/Roboto-Bold.TTF", 120, 240, 80, 114, 80, 0),
        new ClockFont("roboto_black", "fonts/Roboto-Black.TTF", 120, 240, 80, 114, 80, 0),
        new ClockFont("roboto_hipster", "fonts/Roboto-Black.TTF", 124, 240, 80, 114, 80, 0)
	};
	
	public static String getFontPath(String id) {
		int index = getIndexById(id);
		return Typefaces[index].fontPath;
	}

    public static int getWidth(String id) {
        // With "h:mm" as the default pattern the full width is returned, for example 240 for
        // "roboto".
        return getWidth(id, "h:mm");
    }
	
	public static int getTextSize(String id) {
	    int index = getIndexById(id);
	    return Typefaces[index].textSize;
	}
	
	/**
	 * For "roboto", "HH:mm" gives 240 and "mm" gives 114 through widthTwoDigit.
	 */
	public static int getWidth(String id, String timePattern) {
		int index = getIndexById(id);
		if(isFull(timePattern)) {
			return Typefaces[index].width;
		} else {
			return Typefaces[index].widthTwoDigit;
		}
	}

    public static int getHeight(String id) {
        return getHeight(id, "h:mm");
    }
	
	public static int getHeight(String id, String timePattern) {
		int index = getIndexById(id);
		if(isFull(timePattern)) {
			return Typefaces[index].height;
		} else {
			return Typefaces[index].heightTwoDigit;
		}
	}
	
	public static int getOffset(String id) {
		int index = getIndexById(id);
		return Typefaces[index].offset;
	}
	
	/**
	 * Returns 0 rather than a missing marker when nothing matches, so a null or unknown id gets
	 * the "flipclock" row instead of an index error.
	 */
	protected static int getIndexById(String id) {
		for(int i = 0; i < Typefaces.length; i++) {
			if(Typefaces[i].id.equals(id)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Lower-casing makes the match case-insensitive, so "HH:mm" and "KK:mm" count as full; a null
	 * pattern throws NullPointerException.
	 */
	protected static boolean isFull(String timePattern) {
		return ("kk:mm".equals(timePattern.toLowerCase()) || "k:mm".equals(timePattern.toLowerCase())
				|| "h:mm".equals(timePattern.toLowerCase()) || "hh:mm".equals(timePattern.toLowerCase())) ? true : false;
	}
	
}
