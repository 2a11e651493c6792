/*
 * Renders a clock into a Bitmap for a widget. It sizes a RelativeLayout to a fixed dp area and
 * inflates into it a layout from the resource package, chosen by the 12-hour preference and the
 * font. It then fills text views with colour-tagged hour and minute text and, in 12-hour mode,
 * shows an AM or PM view before measuring the whole thing into a bitmap. getLayoutId and
 * getColourformClock must agree on view names. The hipster layout needs "hours" and "mins" views,
 * other layouts need a "time" view, and 12-hour layouts need a "meridian" view. Times come from
 * the inherited mCalendar.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.lib.R;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class ColourformClockMeridian extends ColourformClock {

    /**
     * Sizes in dp, turned into pixels with Util.dpToPx; the layout is measured into this 420 by
     * 110 dp area.
     */
    protected int DEFAULT_WIDTH = 420;
    protected int DEFAULT_HEIGHT = 110;

    public ColourformClockMeridian(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    /**
     * Builds the layout name from the 12-hour preference and the font. For example, 12-hour with
     * "roboto_hipster" gives "clock_meridian_roboto_hipster", and 24-hour with any other font
     * gives "clock_roboto".
     */
    @Override
    protected String getLayoutId(Context context, String font) {
        String layoutId = "clock_";
        if (PrefsUtil.isClockType12Hour(context)) {
            layoutId += "meridian_";
        }
        if ("roboto_hipster".equals(font)) {
            layoutId += "roboto_hipster";
        } else {
            layoutId += "roboto";
        }
        return layoutId;
    }

    @Override
    public Bitmap getColourformClock(Context context, String font, int hourColor, int minuteColor, int colonColor, int meridianColor, String bg) {

        Bitmap bitmap = null;

        int w = Util.dpToPx(context, DEFAULT_WIDTH);
        int h = Util.dpToPx(context, DEFAULT_HEIGHT);

        // "h" gives the 12-hour hour without padding, e.g. "9", while "kk" gives a two-digit
        // 24-hour hour, e.g. "21"; minutes are always two digits, e.g. "05".
        String hour = (String) android.text.format.DateFormat.format((PrefsUtil.isClockType12Hour(context)) ? "h" : "kk", mCalendar);
        String mm = (String) android.text.format.DateFormat.format("mm", mCalendar);

        RelativeLayout layout = new RelativeLayout(context);
        // The root's layout params fix it at w by h; inflating with attachToRoot true places the
        // inflated views inside this root so getTextView can find them by name.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        layout.setLayoutParams(layoutParams);

        String layoutName = getLayoutId(context, font);
        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), layoutName);

        // The layout id is looked up in the resource package and inflated with that package's
        // context, so the inflater reads its resources from there.
        Context packageContext = Util.getPackageContext(context, getResourcePackageName());
        LayoutInflater inflater = LayoutInflater.from(packageContext);
        inflater.inflate(layoutId, layout, true);

        // The hipster font splits the time into hours in that font and colon plus minutes in
        // roboto_thin, each with its own size; any other font puts all three into the single
        // "time" view.
        if ("roboto_hipster".equals(font)) {
            TextView hoursTextView = getTextView(context, layout, "hours");
            hoursTextView.setTypeface(getTypeface(context, "roboto_hipster"));
            hoursTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_hipster"));
            // hourColor, minuteColor and colonColor are colour ints written into font tags, so each part of the
            // time gets its own colour.
            hoursTextView.setText(Html.fromHtml("<font color='" + hourColor + "'>" + hour + "</font>"));

            TextView minsTextView = getTextView(context, layout, "mins");
            minsTextView.setTypeface(getTypeface(context, "roboto_thin"));
            minsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, "roboto_thin"));
            minsTextView.setText(Html.fromHtml("<font color='" + colonColor + "'>:</font><font color='" + minuteColor + "'>" + mm + "</font>"));
        } else {
            TextView timeTextView = getTextView(context, layout, "time");
            timeTextView.setTypeface(getTypeface(context, font));
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, font));
            timeTextView.setText(Html.fromHtml("<font color='" + hourColor + "'>" + hour + "</font><font color='" + colonColor + "'>:</font><font color='" + minuteColor + "'>" + mm + "</font>"));
        }

        if (PrefsUtil.isClockType12Hour(context)) {
            TextView meridianTextView = getTextView(context, layout, "meridian");

            String meridianText;
            // AM or PM is chosen from the 24-hour hour given by "k": at 9:30 it reads 9, below 12,
            // so AM; at 15:00 it reads 15, so PM.
            if (Integer.parseInt((String) android.text.format.DateFormat.format("k", mCalendar)) < 12) {
                meridianText = context.getString(R.string.meridian_am);
            } else {
                meridianText = context.getString(R.string.meridian_pm);
            }

            // The meridian view is only made visible here, so in 24-hour mode it keeps the
            // visibility the layout gives it.
            meridianTextView.setVisibility(View.VISIBLE);
            meridianTextView.setTypeface(getTypeface(context, "roboto_thin"));
            meridianTextView.setText(meridianText);
            meridianTextView.setTextColor(meridianColor);
        }

        // The inherited getMeasuredBitmap measures the filled layout at w by h and returns it as
        // the bitmap.
        bitmap = getMeasuredBitmap(packageContext, layout, w, h);

        return bitmap;
    }
}
