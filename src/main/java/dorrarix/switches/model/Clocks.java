/*
 * Holds a fixed table of clock typefaces and looks up their values by id. Each ClockFont pairs an
 * id with an asset font path and numeric sizing values. Every accessor goes through getIndexById,
 * so an unknown id resolves to the first entry, flipclock, instead of failing. Width and height
 * each come in two forms, chosen by isFull from the time format, and the one-argument overloads
 * assume h:mm.
 */
package dorrarix.switches.model;

import dorrarix.hdwidgets.components.clocks.ClockFont;

public class Clocks {
	/**
	 * Entry order matters, because index 0 is the fallback for any id that is not found.
	 */
	public static final ClockFont[] Typefaces = {
			new ClockFont("flipclock", "fonts/flipclock.OTF", 140, 220, 80, 105, 80, -4),
			new ClockFont("serif", "fonts/serif.TTF", 120, 220, 80, 105, 80, 0),
			new ClockFont("led", "fonts/led.OTF", 125, 220, 66, 105, 66, 0),
			new ClockFont("led2", "fonts/led2.TTF", 125, 220, 66, 105, 66, 0),
			new ClockFont("led3", "fonts/led3.TTF", 132, 192, 66, 105, 66, 0),
			new ClockFont("honeycomb", "fonts/honeycomb.TTF", 90, 340, 60, 160, 60, 0),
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
		int pos = getIndexById(id);
		return Clocks.Typefaces[pos].fontPath;
	}

	public static int getWidth(String id) {
		return getWidth(id, "h:mm");
	}

	public static int getTextSize(String id) {
		int pos = getIndexById(id);
		return Clocks.Typefaces[pos].textSize;
	}

	public static int getWidth(String id, String timeFormat) {
		int pos = getIndexById(id);
		// Full formats take the width field, and any other format takes widthTwoDigit.
		if (isFull(timeFormat))
			return Clocks.Typefaces[pos].width;
		else
			return Clocks.Typefaces[pos].widthTwoDigit;
	}

	public static int getHeight(String id) {
		return getHeight(id, "h:mm");
	}

	public static int getHeight(String id, String timeFormat) {
		int pos = getIndexById(id);
		if (isFull(timeFormat))
			return Clocks.Typefaces[pos].height;
		else
			return Clocks.Typefaces[pos].heightTwoDigit;
	}

	public static int getOffset(String id) {
		int pos = getIndexById(id);
		return Clocks.Typefaces[pos].offset;
	}

	/**
	 * Linear scan that stops at the first matching id. A null or unknown id leaves pos at 0,
	 * because equals on null returns false.
	 */
	protected static int getIndexById(String id) {
		int pos = 0;
		for (int i = 0; i < Clocks.Typefaces.length; i++) {
			if (Clocks.Typefaces[i].id.equals(id)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Case-insensitive match against four hour-and-minute patterns. For example, HH:mm lowercases
	 * to hh:mm and counts as full, while a format such as mm selects the two-digit fields. A null
	 * format throws NullPointerException.
	 */
	protected static boolean isFull(String format) {
		return "kk:mm".equals(format.toLowerCase()) || "k:mm".equals(format.toLowerCase()) || "h:mm".equals(format.toLowerCase()) || "hh:mm".equals(format.toLowerCase());
	}
}
