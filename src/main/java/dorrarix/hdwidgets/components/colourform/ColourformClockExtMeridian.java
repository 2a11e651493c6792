/*
 * Keeps the base clock bitmap and writes AM or PM into a separate "meridian" widget view in the
 * meridian colour, without checking the 12/24-hour preference.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.lib.R;

public class ColourformClockExtMeridian extends ColourformClock {
	public ColourformClockExtMeridian(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}
	
	@Override
	protected void addMeridian(Context context, RemoteViews rv, View containerView, int color) {
		String meridian = Integer.parseInt((String) DateFormat.format("k", mCalendar)) < 12 ? context.getString(R.string.meridian_am) : context.getString(R.string.meridian_pm);
        setTextViewText(context, rv, containerView, "meridian", meridian, color);
	}	
}
