/*
 * Draws a flip-clock face as an off-screen view and hands it to the widget as a bitmap.
 * createClock runs the BitmapClock setup first and then calls getFlipclock. getFlipclock inflates
 * one of three font-specific layouts from the addon package into a RelativeLayout sized by
 * getClockSize, fills the hour, minute and meridian views, styles the background, fold overlay and
 * shadows by bg and id, and renders the laid-out view through its drawing cache. The bitmap is
 * placed in the clockDigits image view, and an exception while building it is logged and leaves
 * that view unchanged.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.clocks.BitmapClock;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Flip clock that is drawn from an inflated layout into a Bitmap.
 */
public class GlassClockFlipclock extends BitmapClock {
    
    /**
     * Creates a new GlassClockFlipclock with the specified packageName, themeId, id and options.
     * @param packageName the packageName of the addon this GlassClockFlipclock is for
     * @param themeId the themeId to associate with this GlassClockFlipclock
     * @param id the id to use for this GlassClockFlipclock
     * @param options the WidgetOptions to use for this GlassClockFlipclock
     */
    public GlassClockFlipclock(String packageName, String themeId, String id,  
            ArrayList<WidgetOption> options) {
        // Delegates with abbreviated set to false.
        this(packageName, themeId, id, options, false);
    }
    
    /**
     * Creates a new GlassClockFlipclock with the specified packageName, themeId, id and options.
     * @param packageName the packageName of the addon this GlassClockFlipclock is for
     * @param themeId the themeId to associate with this GlassClockFlipclock
     * @param id the id to use for this GlassClockFlipclock
     * @param options the WidgetOptions to use for this GlassClockFlipclock
     * @param abbreviated passed on to BitmapClock
     */
    public GlassClockFlipclock(String packageName, String themeId, String id, 
            ArrayList<WidgetOption> options, boolean abbreviated) {
        super(packageName, themeId, id, options, abbreviated);
    }
    
    @Override
    protected void createClock(Context ctx, RemoteViews views, View v, String font, int color1, int shadowColor, String bg) {
        // The parent setup runs before the digits bitmap is built and set.
        super.createClock(ctx, views, v, font, color1, shadowColor, bg);
        // Inflation and rendering errors are caught here, so the widget update continues and
        // clockDigits keeps its previous image.
        try {
            Bitmap clock = getFlipclock(ctx, font, color1, bg);
            setImageBitmap(ctx, views, v, packageName, "clockDigits", clock);
        }  catch(Exception e) {
            L.d("#### BitmapClock DIDN'T WORK ###");
            e.printStackTrace();
        }
    }
    
    
    public Bitmap getFlipclock(Context ctx, String font, int color1, String bg) throws Exception {
        // Both dimensions come from getClockSize applied to the inherited defaults; they size the
        // layout params and the exact measure specs below.
        int width = getClockSize(ctx, DEFAULT_WIDTH);
        int height = getClockSize(ctx, DEFAULT_HEIGHT);
        RelativeLayout clock = new RelativeLayout(ctx);
        clock.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        String layoutId;
        // Font selects the layout: "serif" and "flipclock" have their own layouts, and any other
        // value, null included, falls back to the roboto layout.
        if("serif".equals(font)) {
            layoutId = "widget_glass_clock_flipclock_serif";
        } else if("flipclock".equals(font)) {
            layoutId = "widget_glass_clock_flipclock";
        } else {
            layoutId = "widget_glass_clock_flipclock_roboto";
        }
        int layout = Util.getLayoutResource(ctx, packageName, layoutId);
        
        // Inflating with the addon package's Context resolves the layout's resources from that
        // package; attaching to clock makes the RelativeLayout the parent.
        Context apkCtx = Util.getPackageContext(ctx, packageName);
        LayoutInflater.from(apkCtx).inflate(layout, clock, true);
        String timeFormat;
        // 12-hour mode uses "h", an hour without a leading zero; 24-hour mode uses "kk", a
        // two-digit hour.
        if(PrefsUtil.isClockType12Hour(ctx)) {
            timeFormat = "h";
        }else {
            timeFormat = "kk";
        }
        // Each value reads the time from its own Calendar instance.
        String hours = (String) DateFormat.format(timeFormat, Calendar.getInstance());
        String mins = (String) DateFormat.format("mm", Calendar.getInstance());
        
        TextView meridian  = getTextView(ctx, clock, "meridian");
        
        // In 12-hour mode the meridian shows upper-cased AM/PM in the digit color; in 24-hour mode
        // it is blanked and the space view is removed with GONE so it takes no room.
        if("h".equals(timeFormat) || "h:mm".equals(timeFormat)) {
            meridian.setTextColor(color1);
            String mer =  (String) DateFormat.format("AA", Calendar.getInstance());
            meridian.setText(mer.toUpperCase());
        } else {
            meridian.setText("");
            setViewVisibility(ctx, null, clock, packageName, "space", View.GONE);
        }
        
        TextView hoursView = getTextView(ctx, clock, "hours");
        hoursView.setTypeface(getTypeface(ctx, font));
        hoursView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
        hoursView.setText(hours);
        hoursView.setTextColor(color1);
        
        TextView minsView = getTextView(ctx, clock, "mins");
        minsView.setTypeface(getTypeface(ctx, font));
        minsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPixSize(ctx, font));
        minsView.setText(mins);
        minsView.setTextColor(color1);
        
        /*
         * Set background.
         */
        if(bg.equals("bg_none")) {
            setViewVisibility(ctx, null, clock, packageName, "bg", View.INVISIBLE);
            setViewVisibility(ctx, null, clock, packageName, "fold", View.GONE);
            // In 12-hour mode a single-digit hour gets a leading space, e.g. 9 becomes " 9",
            // giving it two characters like 10 to 12.
            if((timeFormat == "h") && (Integer.parseInt((String)DateFormat.format("h", Calendar.getInstance())) < 10)) {
                hours = " " + hours;
                hoursView.setText(hours);
            }
            hoursView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
            minsView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
            meridian.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
            
            TextView timeView = getTextView(ctx, clock, "time");
            timeView.setTypeface(getTypeface(ctx, font));
            // The colon view is styled only in this branch, at 60% of the digit size truncated to
            // int; a 100 px digit size gives 60 px.
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getTextPixSize(ctx, font)*.6));
            timeView.setText(":");
            timeView.setTextColor(color1);
            timeView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
            
        } else {
            // Otherwise bg names a drawable. The fold depends on id: a white overlay for
            // clock_flipclock, a black overlay for clock_flipclock_black unless the black-box
            // background is chosen, and no fold but shadowed text for clock_flipclock_glass; other
            // ids leave the fold as inflated.
            setImageViewDrawable(ctx, null, clock, packageName, "bg", bg);
            setViewVisibility(ctx, null, clock, packageName, "bg", View.VISIBLE);
            if("clock_flipclock".equals(id)) {
                setImageViewDrawable(ctx, null, clock, packageName, "fold", "glass_clock_flipclock_overlay_white");
                setViewVisibility(ctx, null, clock, packageName, "fold", View.VISIBLE);
            } else if("clock_flipclock_black".equals(id)) {
                if(bg.equals("glass_clock_flipclock_black_bg_black_box")) {
                    setViewVisibility(ctx, null, clock, packageName, "fold", View.GONE);
                } else {
                    setImageViewDrawable(ctx, null, clock, packageName, "fold", "glass_clock_flipclock_overlay_black");
                    setViewVisibility(ctx, null, clock, packageName, "fold", View.VISIBLE);
                }
            } else if("clock_flipclock_glass".equals(id)) {
                setViewVisibility(ctx, null, clock, packageName, "fold", View.GONE);
                hoursView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
                minsView.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
                meridian.setShadowLayer(2, 2, 2, ctx.getResources().getColor(R.color.shadow));
            }
        }
        // The cache is enabled, built, read into a bitmap and then disabled, in that order.
        clock.setDrawingCacheEnabled(true);
        /*
         * Measure the clock, then set the view's dimensions to what it needs to be.
         */
        clock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measuring with EXACTLY specs forces the clock to width by height, and layout positions
        // the children within it; a view that is not measured and laid out has no size to draw.
        clock.layout(0, 0, clock.getMeasuredWidth(), clock.getMeasuredHeight());
        clock.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap(clock.getDrawingCache());
        clock.setDrawingCacheEnabled(false);
        return bm;
    }
    
    
}
