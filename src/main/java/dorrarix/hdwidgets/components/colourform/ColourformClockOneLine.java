/*
 * Renders a single-line clock bitmap. Hour, colon, minutes and, in 12-hour mode, a trailing AM or
 * PM all go into one "time" view as colour-tagged HTML. The layout is 320 by 80 dp and is inflated
 * from the resource package under a name picked from the font. It draws the bitmap itself through
 * the view drawing cache, and it overrides getTextPixSize to scale the font's base size to 65
 * percent.
 */
package dorrarix.hdwidgets.components.colourform;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.components.clocks.Clocks;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class ColourformClockOneLine extends ColourformClock {

    public ColourformClockOneLine(String packageName, String theme, String id) {
        super(packageName, theme, id);
    }

    @Override
    public Bitmap getColourformClock(Context context, String font, int hourColor, int minuteColor, int colonColor, int meridianColor, String format) {

        Bitmap bitmap = null;

        int w = Util.dpToPx(context, 320);
        int h = Util.dpToPx(context, 80);

        String hour = (String) android.text.format.DateFormat.format((PrefsUtil.isClockType12Hour(context)) ? "h" : "kk", mCalendar);
        String mm = (String) android.text.format.DateFormat.format("mm", mCalendar);

        RelativeLayout layout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        layout.setLayoutParams(layoutParams);

        // Unknown or empty fonts fall back to "clock_oneline_flipclock_roboto". "serif" maps to
        // "clock_oneline_flipclock_serif".
        String layoutName = "clock_oneline_";
        if ("android".equals(font)) {
            layoutName += "android";
        } else if ("serif".equals(font)) {
            layoutName += "flipclock_serif";
        } else if ("flipclock".equals(font)) {
            layoutName += "flipclock";
        } else {
            layoutName += "flipclock_roboto";
        }

        int layoutId = Util.getLayoutResource(context, getResourcePackageName(), layoutName);

        Context packageContext = Util.getPackageContext(context, getResourcePackageName());
        LayoutInflater inflater = LayoutInflater.from(packageContext);
        inflater.inflate(layoutId, layout, true);

        TextView timeTextView = getTextView(context, layout, "time");
        timeTextView.setTypeface(getTypeface(context, font));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(context, font));

        // The format parameter is replaced by the built string; e.g. 9:05 before noon in 12-hour
        // mode gives colour tags around "9", ":" and "05", then a space and the AM string in the
        // meridian colour.
        format = "<font color='" + hourColor + "'>" + hour + "</font><font color='" + colonColor + "'>:</font><font color='" + minuteColor + "'>" + mm + "</font>";
        if (PrefsUtil.isClockType12Hour(context)) {
            if (Integer.parseInt((String) android.text.format.DateFormat.format("k", mCalendar)) < 12) {
                format += " <font color='" + meridianColor + "'>" + context.getString(R.string.meridian_am) + "</font>";
            } else {
                format += " <font color='" + meridianColor + "'>" + context.getString(R.string.meridian_pm) + "</font>";
            }
        }

        timeTextView.setText(Html.fromHtml(format));
        // Draws a shadow with radius 2, offset 2 px right and 2 px down, in the shadow colour
        // resource.
        timeTextView.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.shadow));

        // The drawing cache is enabled before measuring. Measuring with EXACTLY pins the layout to
        // w by h, and layout places it at 0,0. buildDrawingCache then renders it so
        // getDrawingCache has content.
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache(true);

        // The bitmap is taken from the cache while caching is still enabled, before it is switched
        // off below.
        bitmap = Bitmap.createBitmap(layout.getDrawingCache());

        layout.setDrawingCacheEnabled(false);
        // The layout is local to this call, so once the bitmap exists its drawables are unbound
        // and a garbage collection is requested.
        unbindDrawables(layout);
        System.gc();

        return bitmap;
    }

    /**
     * Scales the font's base text size to 65 percent, and shrinks it further on API levels below
     * 11. For example, a base of 100 gives 65; on API 11 and above that is dpToPx(65), while older
     * versions use dpToPx(round(65 / 1.25)) = dpToPx(52).
     */
    @Override
    protected int getTextPixSize(Context context, String font) {
        int size = (int) ((float) Clocks.getTextSize(font) * 0.65);
        // older platforms get a smaller text size
        float scale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1.0F : 1.25F;
        return Util.dpToPx(context, Math.round(size / scale));
    }
}
