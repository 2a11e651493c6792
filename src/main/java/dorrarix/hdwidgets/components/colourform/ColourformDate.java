/*
 * Fills a widget's date area for the Colourform theme in one of seven styles chosen by the "style"
 * parameter. setParams reads style and allCaps from a parameter map, and update dispatches on
 * mStyle to one style method. Each style method looks up view ids by name in the resource package
 * and writes DateTimeUtil text for the model's time zone. It colours that text with the global
 * text colour and attaches calendar buttons, passing both the RemoteViews and the View to
 * WidgetComponentUtil. For the semi, semi-formal and split-light styles, the inherited two-line
 * flags and the current orientation decide between one-line and two-line text.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.Date;
import dorrarix.hdwidgets.components.TextColor;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.util.Map;
import java.util.TimeZone;

public class ColourformDate extends Date {

    /**
     * Empty selects the standard date; update lists the other recognised values.
     */
    protected String mStyle = "";
    /**
     * Set to true only when allCaps is exactly the string "true"; any other value, such as "TRUE",
     * sets it false.
     */
    protected boolean mAllCaps = false;

    public ColourformDate(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    @Override
    public void setParams(Map params) {
        // The base class receives the map before the null check here.
        super.setParams(params);

        if (params == null) {
            return;
        }

        // An absent key keeps the current value, so a map holding only allCaps leaves mStyle
        // unchanged.
        if (params.containsKey("style")) {
            // The value must be a non-null String, since update calls equals on mStyle.
            mStyle = (String) params.get("style");
        }

        if (params.containsKey("allCaps")) {
            mAllCaps = "true".equals(params.get("allCaps"));
        }
    }

    @Override
    public boolean update(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model) {
        // The time zone is resolved once from the model and handed to whichever style method runs.
        TimeZone timeZone = getTimeZone(context, model);

        // Matching is exact and case-sensitive; a style not listed here writes nothing, yet update
        // still returns true.
        if (mStyle.equals("")) {
            updateStandardDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("semi")) {
            updateSemiDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("semi_formal")) {
            updateSemiFormalDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("split")) {
            updateSplitDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("formal")) {
            updateFormalDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("split_light")) {
            updateSplitLightDate(context, views, v, appWidgetId, intent, model, timeZone);
        } else if (mStyle.equals("split_lighter")) {
            updateSplitLighterDate(context, views, v, appWidgetId, intent, model, timeZone);
        }

        return true;
    }

    @Override
    protected void updateSemiDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");

        boolean isLandscape = Util.isLandscape(context);

        // Two-line text is used when the flag for the current orientation is set. For example,
        // mIsTwoLineLandscape true in landscape gives two lines, while the same flag in portrait
        // with mIsTwoLinePortrait false gives one.
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getSemiDateString(context, (mIsTwoLineLandscape && isLandscape) || (mIsTwoLinePortrait && !isLandscape), timeZone));
        WidgetComponentUtil.setTextViewColor(views, v, dateId, TextColor.getGlobalTextColor(context, model));

        // The calendar button is attached to the date view only, since this style has a single
        // view.
        setCalendarButton(context, views, dateId);
    }

    @Override
    protected void updateSemiFormalDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");

        boolean isLandscape = Util.isLandscape(context);

        // Writes the same semi date string into the single date view as the semi style.
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getSemiDateString(context, (mIsTwoLineLandscape && isLandscape) || (mIsTwoLinePortrait && !isLandscape), timeZone));
        WidgetComponentUtil.setTextViewColor(views, v, dateId, TextColor.getGlobalTextColor(context, model));

        setCalendarButton(context, views, dateId);
    }

    @Override
    protected void updateSplitDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dayId = Util.getIdResource(context, getResourcePackageName(), "day");
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");

        WidgetComponentUtil.setTextViewText(views, v, dayId, DateTimeUtil.getDay(timeZone));
        // The day name and month-date go into two separate views; both use one colour read once
        // and both get the calendar button.
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getMonthDate(timeZone));
        int textColor = TextColor.getGlobalTextColor(context, model);
        WidgetComponentUtil.setTextViewColor(views, v, dayId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, dateId, textColor);

        setCalendarButton(context, views, dayId);
        setCalendarButton(context, views, dateId);
    }

    @Override
    protected void updateFormalDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dayId = Util.getIdResource(context, getResourcePackageName(), "day");
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");
        int monthId = Util.getIdResource(context, getResourcePackageName(), "month");
        int yearId = Util.getIdResource(context, getResourcePackageName(), "year");
        // dateLayout is a container id. It receives the calendar button instead of the date, month
        // and year views, while the day view gets its own.
        int layoutId = Util.getIdResource(context, getResourcePackageName(), "dateLayout");

        // The formal style spreads the date over four views: day name, day of month, abbreviated
        // month and year.
        WidgetComponentUtil.setTextViewText(views, v, dayId, DateTimeUtil.getDay(timeZone));
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getDayOfMonth(timeZone));
        WidgetComponentUtil.setTextViewText(views, v, monthId, DateTimeUtil.getAbrMonth(timeZone));
        WidgetComponentUtil.setTextViewText(views, v, yearId, DateTimeUtil.getYear(timeZone));

        int textColor = TextColor.getGlobalTextColor(context, model);
        WidgetComponentUtil.setTextViewColor(views, v, dayId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, dateId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, monthId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, yearId, textColor);

        setCalendarButton(context, views, dayId);
        setCalendarButton(context, views, layoutId);
    }

    @Override
    protected void updateSplitLightDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dayId = Util.getIdResource(context, getResourcePackageName(), "day");
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");

        boolean isLandscape = Util.isLandscape(context);

        WidgetComponentUtil.setTextViewText(views, v, dayId, DateTimeUtil.getDay(timeZone));
        // The short month-date takes one or two lines by the same orientation rule as the semi
        // style.
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getShortMonthDate(timeZone, (mIsTwoLineLandscape && isLandscape) || (mIsTwoLinePortrait && !isLandscape)));
        int textColor = TextColor.getGlobalTextColor(context, model);
        WidgetComponentUtil.setTextViewColor(views, v, dayId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, dateId, textColor);

        setCalendarButton(context, views, dayId);
        setCalendarButton(context, views, dateId);
    }

    @Override
    protected void updateSplitLighterDate(Context context, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, TimeZone timeZone) {
        int dayId = Util.getIdResource(context, getResourcePackageName(), "day");
        int dateId = Util.getIdResource(context, getResourcePackageName(), "date");

        boolean isLandscape = Util.isLandscape(context);

        // Same as split-light except that the day view shows the abbreviated day name.
        WidgetComponentUtil.setTextViewText(views, v, dayId, DateTimeUtil.getAbrDay(timeZone));
        WidgetComponentUtil.setTextViewText(views, v, dateId, DateTimeUtil.getShortMonthDate(timeZone, (mIsTwoLineLandscape && isLandscape) || (mIsTwoLinePortrait && !isLandscape)));
        int textColor = TextColor.getGlobalTextColor(context, model);
        WidgetComponentUtil.setTextViewColor(views, v, dayId, textColor);
        WidgetComponentUtil.setTextViewColor(views, v, dateId, textColor);

        setCalendarButton(context, views, dayId);
        setCalendarButton(context, views, dateId);
    }
}
