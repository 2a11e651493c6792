/*
 * Renders the date part of a widget in one of several styles chosen by the "style" param. Each
 * style writes some of the day, date, month and year text views, tints them with the global text
 * color and makes them open the calendar. update resolves the time zone once from the widget's
 * global location and passes it to the chosen style method. The per-orientation abbreviation and
 * two-line flags decide the date strings and, through getRelevantIntents, whether orientation
 * changes cause a redraw. update reads the style and flags from fields, so setParams has to run
 * first for them to take effect.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

public class Date extends WidgetComponent {
	/**
	 * This action is in the relevant intents for every style, so a change of day always redraws
	 * the component.
	 */
	public final static String DATE_CHANGED = "dorrarix.hdwidgets.DATE_CHANGED";

	protected boolean mAbbreviatedPortrait = false;
	protected boolean mAbbreviatedLandscape = false;
	protected boolean mShortPortrait = false;
	protected boolean mShortLandscape = false;
	protected boolean mIsTwoLinePortrait = false;
	protected boolean mIsTwoLineLandscape = false;
	protected boolean mAllCaps = false;
	/**
	 * The empty default selects the standard style. Values not matched in update leave every view
	 * unchanged.
	 */
	protected String mStyle = "";

	public Date(String packageName, String themeId,
			String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setParams(Map params) {
		// A null map keeps all defaults, and each missing key leaves its field unchanged. Flags
		// are cast to Boolean and the style to String, so a wrongly typed entry throws
		// ClassCastException.
		if (params == null) {
			return;
		}
		if (params.containsKey("abbreviatedLandscape")) {
			mAbbreviatedLandscape = (Boolean) params.get("abbreviatedLandscape");
		}
		if (params.containsKey("abbreviatedPortrait")) {
			mAbbreviatedPortrait = (Boolean) params.get("abbreviatedPortrait");
		}
		if (params.containsKey("shortPortrait")) {
			mShortPortrait = (Boolean) params.get("shortPortrait");
		}
		if (params.containsKey("shortLandscape")) {
			mShortLandscape = (Boolean) params.get("shortLandscape");
		}
		if (params.containsKey("isTwoLineLandscape")) {
			mIsTwoLineLandscape = (Boolean) params.get("isTwoLineLandscape");
		}
		if (params.containsKey("isTwoLinePortrait")) {
			mIsTwoLinePortrait = (Boolean) params.get("isTwoLinePortrait");
		}
		if (params.containsKey("allCaps")) {
			mAllCaps = (Boolean) params.get("allCaps");
		}
		if (params.containsKey("style")) {
			mStyle = (String) params.get("style");
		}
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> theOptions) {
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel widget) {
		// The orientation broadcast is needed only when the abbreviation or line-count choice
		// differs by orientation. For example, abbreviatedLandscape true and abbreviatedPortrait
		// false requests both intents.
		if (mAbbreviatedLandscape == mAbbreviatedPortrait
				&& mIsTwoLineLandscape == mIsTwoLinePortrait) {
			return setRelevantIntents(new String[] { DATE_CHANGED });
		} else {
			return setRelevantIntents(new String[] { DATE_CHANGED,
					"dorrarix.hdwidgets.ORIENTATION_CHANGED" });
		}
	}

	@Override
	public boolean update(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget) {
		// The zone is resolved once and shared by whichever style method runs, so all parts of the
		// date use the same zone.
		TimeZone offset = getTimeZone(context, widget);
		L.d("offset: %s", offset);
		// Styles are matched exactly and are case-sensitive. An unknown style updates nothing but
		// still reports success.
		if (mStyle.equals("")) {
			updateStandardDate(context, rv, v, appWidgetId, intent, widget, offset);
		} else if(mStyle.equals("semi")){
			updateSemiDate(context, rv, v, appWidgetId, intent, widget, offset);
		} else if(mStyle.equals("semi_formal")){
			updateSemiFormalDate(context, rv, v, appWidgetId, intent, widget, offset);	
		} else if(mStyle.equals("split")){
			updateSplitDate(context, rv, v, appWidgetId, intent, widget, offset);
		} else if(mStyle.equals("formal")){
			updateFormalDate(context, rv, v, appWidgetId, intent, widget, offset);
		} else if(mStyle.equals("split_light")){
			updateSplitLightDate(context, rv, v, appWidgetId, intent, widget, offset);
		} else if(mStyle.equals("split_lighter")){
			updateSplitLighterDate(context, rv, v, appWidgetId, intent, widget, offset);
		}
		return true;
	}

	protected void updateStandardDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset) {
		int dateTV = Util.getIdResource(context, getResourcePackageName(),
				"date");
		boolean isLandscape = Util.isLandscape(context);
		// Example: isTwoLineLandscape true, isTwoLinePortrait false, device in landscape gives
		// true.
		boolean isTwoLine = mIsTwoLineLandscape && isLandscape
				|| mIsTwoLinePortrait && !isLandscape;
		// The abbreviated string is used when the flag for the current orientation is set.
		// Otherwise the full date string is used. Both honour isTwoLine and allCaps.
		if ((mAbbreviatedLandscape && isLandscape)
				|| (mAbbreviatedPortrait && !isLandscape)) {
			// The logged string is computed separately from the one shown, so it costs one extra
			// formatting call.
			L.d("Date :%s",
					DateTimeUtil.getAbbreviatedDateString(context, isTwoLine,
							offset));
			WidgetComponentUtil.setTextViewText(
					rv,
					v,
					dateTV,
					getString(DateTimeUtil.getAbbreviatedDateString(context,
							isTwoLine, offset)));
		} else {
			L.d();
			WidgetComponentUtil
					.setTextViewText(
							rv,
							v,
							dateTV,
							getString(DateTimeUtil.getDateString(context,
									isTwoLine, offset)));
		}
		// The color is applied after the text on the same view, using the widget's global text
		// color.
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV,
				TextColor.getGlobalTextColor(context, widget));
		setCalendarButton(context, rv, dateTV);
	}

	protected void updateSemiDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");
		boolean isLandscape = Util.isLandscape(context);
		boolean isTwoLine = mIsTwoLineLandscape && isLandscape
				|| mIsTwoLinePortrait && !isLandscape;
		// This text does not pass through getString, so allCaps has no effect in this style.
		WidgetComponentUtil
		.setTextViewText(
				rv,
				v,
				dateTV,
				DateTimeUtil.getSemiDateString(context, isTwoLine, offset));
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV,
				TextColor.getGlobalTextColor(context, widget));	
		setCalendarButton(context, rv, dateTV);

		
	}
	
	protected void updateSemiFormalDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");
		boolean isLandscape = Util.isLandscape(context);
		boolean isTwoLine = mIsTwoLineLandscape && isLandscape
				|| mIsTwoLinePortrait && !isLandscape;
		// This makes the same getSemiDateString call as updateSemiDate, so the text matches that
		// style and allCaps is not applied.
		WidgetComponentUtil
		.setTextViewText(
				rv,
				v,
				dateTV,
				DateTimeUtil.getSemiDateString(context, isTwoLine, offset));
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV,
				TextColor.getGlobalTextColor(context, widget));	
		setCalendarButton(context, rv, dateTV);

	}
	
	protected void updateSplitDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){		
		// The split style fills a day view and a month-date view, and the two-line flags are not
		// consulted.
		int dayTV = Util.getIdResource(context, getResourcePackageName(), "day");
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");

		
		WidgetComponentUtil.setTextViewText(rv, v, dayTV, DateTimeUtil.getDay(offset));
		WidgetComponentUtil.setTextViewText(rv, v, dateTV, DateTimeUtil.getMonthDate(offset));

		int color = TextColor.getGlobalTextColor(context, widget);
		WidgetComponentUtil.setTextViewColor(rv, v, dayTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV, color);

		// Both views get the calendar click, so tapping either part opens it.
		setCalendarButton(context, rv, dayTV);
		setCalendarButton(context, rv, dateTV);

	}
	
	protected void updateFormalDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){		
		int dayTV = Util.getIdResource(context, getResourcePackageName(), "day");
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");
		int monthTV = Util.getIdResource(context, getResourcePackageName(), "month");
		int yearTV = Util.getIdResource(context, getResourcePackageName(), "year");
		// dateLayout gets no text or color; it is looked up only to receive the calendar click.
		int dateLayout = Util.getIdResource(context, getResourcePackageName(), "dateLayout");
	
		// Each part of the date goes to its own view: weekday, day of month, abbreviated month and
		// year.
		WidgetComponentUtil.setTextViewText(rv, v, dayTV, DateTimeUtil.getDay(offset));
		WidgetComponentUtil.setTextViewText(rv, v, dateTV, DateTimeUtil.getDayOfMonth(offset));
		WidgetComponentUtil.setTextViewText(rv, v, monthTV, DateTimeUtil.getAbrMonth(offset));
		WidgetComponentUtil.setTextViewText(rv, v, yearTV, DateTimeUtil.getYear(offset));
	
		int color = TextColor.getGlobalTextColor(context, widget);
		WidgetComponentUtil.setTextViewColor(rv, v, dayTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, monthTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, yearTV, color);
	
		// The click is set on the day view and on the surrounding layout rather than on the date,
		// month and year views one by one.
		setCalendarButton(context, rv, dayTV);
		setCalendarButton(context, rv, dateLayout);
	
	}
	
	protected void updateSplitLightDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){		
		int dayTV = Util.getIdResource(context, getResourcePackageName(), "day");
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");		
		boolean isLandscape = Util.isLandscape(context);
		// Unlike the plain split style, this style passes the two-line choice for the current
		// orientation to the month-date string.
		boolean isTwoLine = mIsTwoLineLandscape && isLandscape
				|| mIsTwoLinePortrait && !isLandscape;
		WidgetComponentUtil.setTextViewText(rv, v, dayTV, DateTimeUtil.getDay(offset));
		WidgetComponentUtil.setTextViewText(rv, v, dateTV, DateTimeUtil.getShortMonthDate(offset, isTwoLine));

		int color = TextColor.getGlobalTextColor(context, widget);
		WidgetComponentUtil.setTextViewColor(rv, v, dayTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV, color);

		setCalendarButton(context, rv, dayTV);
		setCalendarButton(context, rv, dateTV);

	}
	
	protected void updateSplitLighterDate(Context context, RemoteViews rv, View v,
			int appWidgetId, Intent intent, WidgetModel widget, TimeZone offset){		
		int dayTV = Util.getIdResource(context, getResourcePackageName(), "day");
		int dateTV = Util.getIdResource(context, getResourcePackageName(), "date");
		boolean isLandscape = Util.isLandscape(context);
		boolean isTwoLine = mIsTwoLineLandscape && isLandscape
				|| mIsTwoLinePortrait && !isLandscape;
		// This matches the split-light style except that the weekday is abbreviated.
		WidgetComponentUtil.setTextViewText(rv, v, dayTV, DateTimeUtil.getAbrDay(offset));
		WidgetComponentUtil.setTextViewText(rv, v, dateTV, DateTimeUtil.getShortMonthDate(offset, isTwoLine));

		int color = TextColor.getGlobalTextColor(context, widget);
		WidgetComponentUtil.setTextViewColor(rv, v, dayTV, color);
		WidgetComponentUtil.setTextViewColor(rv, v, dateTV, color);

		setCalendarButton(context, rv, dayTV);
		setCalendarButton(context, rv, dateTV);

	}



	public TimeZone getTimeZone(Context context, WidgetModel widget) {
		WeatherLocation globalLocation = Location.getGlobalLocation(context,
				widget);
		// A non-default global location supplies its own zone. A null or default location falls
		// back to the device's default zone.
		if (globalLocation != null && !globalLocation.isDefault) {
			return globalLocation.getTimeZone();
		} else {
			return TimeZone.getDefault();
		}
	}

	protected void setCalendarButton(Context context, RemoteViews rv,
			int viewId) {
		// Click handlers exist only on RemoteViews, so a live-View update skips this.
		if (rv == null)
			return;
		Intent calendarIntent = Util.getCalendarIntent(context);
		// When no calendar intent is available, the view is left without a click handler.
		if (calendarIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls with an equal intent
			// reuse one PendingIntent and replace its extras, instead of creating new ones.
			WidgetUtil.setOnClickPendingIntent(
					context,
					rv,
					viewId,
					PendingIntent.getActivity(context, 0, calendarIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	protected String getString(String str) {
		// This uses the default locale and passes null through. Only the standard style calls it.
		return (mAllCaps && str != null) ? str.toUpperCase() : str;
	}
}
