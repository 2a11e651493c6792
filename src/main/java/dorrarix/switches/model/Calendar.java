/*
 * Shows today's day of the month as a switch: the number is drawn in a bold font into a bitmap
 * colored with mActiveColor, placed over a themed border tinted with mIconColor. createBitmap
 * builds that bitmap from an inflated layout never attached to a window, and both setIcon and
 * setWidgetButtonState call it. The state is fixed at -1, the texts come from DateTimeUtil, and
 * tapping opens a calendar app only when a stored preference allows it.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.switches.SwitchIcons;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Typefaces;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.util.Date;

public class Calendar extends SwitchModel {

	public static final String ID = "calendar";

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_CALENDAR";
	/**
	 * The state intent is a date-changed action under a different prefix from TOGGLE.
	 */
	public static final String STATE_CHANGED = "dorrarix.hdwidgets.DATE_CHANGED";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	@Override
	public boolean toggle(Context context) {
		openCalener(context);
		// Reports true even when the preference is off or no calendar intent is found.
		return true;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public int getState(Context context, boolean requery) {
		return -1;
	}

	@Override
	public void setIcon(Context context, ImageView icon, ImageView border, String theme, int state, int onAlpha, int offAlpha) {
		border.setVisibility(View.VISIBLE);
		border.setImageResource(SwitchIcons.getIconResource(context, context.getPackageName(), theme, "calendar_border"));
		border.setColorFilter(mIconColor);

		Bitmap bitmap = createBitmap(context, context.getPackageName(), mActiveColor);
		icon.setVisibility(View.VISIBLE);
		icon.setImageBitmap(bitmap);
	}

	@Override
	public void setWidgetButtonState(Context context, String packageName, String theme, int state, RemoteViews views, View parentView, int colorId, int imageId, int simpleImageId) {
		boolean simple = super.setSimpleSwitchState(context, packageName, theme, state, views, parentView, colorId, imageId, simpleImageId);
		if (simple) {
			return;
		}
		WidgetComponentUtil.setViewVisibility(views, parentView, colorId, View.VISIBLE);
		WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, colorId, "switch_" + theme + "_calendar_border", 0xFF);
		WidgetComponentUtil.setImageViewColorFilter(views, parentView, colorId, mIconColor);

		// TODO get color as var
		Bitmap bitmap = createBitmap(context, packageName, mActiveColor);
		WidgetComponentUtil.setViewVisibility(views, parentView, imageId, View.VISIBLE);
		WidgetComponentUtil.setImageBitmap(views, parentView, imageId, bitmap);

	}

	protected Bitmap createBitmap(Context context, String packageName, int color) {
		Date mToday;
		mToday = new Date();
		// The deprecated Date.getDate gives the day of the month, 1 to 31, in the default time
		// zone.
		int day = (mToday.getDate());
		int size = Util.dpToPx(context, 36);

		RelativeLayout parent = new RelativeLayout(context);
		parent.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		int layoutId = Util.getLayoutResource(context, "switch_calendar_date");
		LayoutInflater.from(context).inflate(layoutId, parent, true);

		TextView textViewDay = (TextView) Util.getView(context, context.getPackageName(), parent, "date");
		Typeface font = getTypeface(context, "roboto_bold");

		textViewDay.setTypeface(font);
		textViewDay.setText(String.valueOf(day));
		textViewDay.setTextColor(color);

		parent.setDrawingCacheEnabled(true);
		// A detached view has no size, so it must be measured to exactly size by size and laid out
		// before a drawing cache can be built.
		parent.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());

		parent.buildDrawingCache(true);
		// The bitmap is taken from the cache before caching is turned off and the views are torn
		// down.
		Bitmap bitmap = Bitmap.createBitmap(parent.getDrawingCache());
		parent.setDrawingCacheEnabled(false);
		// Clears background callbacks and removes the child views of the throwaway layout before
		// the bitmap is returned.
		unbindDrawables(parent);
		System.gc();
		return bitmap;
	}

	protected Typeface getTypeface(Context context, String name) {
		try {
			// Gets the font path by name from Clocks and loads it with Typefaces; if the package
			// lookup fails, the error is logged and null is returned.
			Context otherContext = context.createPackageContext(context.getPackageName(), 0);
			String path = Clocks.getFontPath(name);
			return Typefaces.get(otherContext, path);
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionLogger.log(e);
			return null;
		}

	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		String date = DateTimeUtil.getAbbreviatedDateString(context, true);
		return date;
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		return DateTimeUtil.getAbbreviatedDateString(context, true);
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return DateTimeUtil.getAbbreviatedMonthString(context);
	}

	public static void openCalener(Context context) {
		// Does nothing unless the preference is set, and a null calendar intent is also skipped.
		if (PrefsUtil.getHotspotEnableDate(context)) {
			Intent i = Util.getCalendarIntent(context);
			if (i != null) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}

	/**
	 * Walks the tree depth first, clearing each background callback, and removes a group's
	 * children only after every child has been visited.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
