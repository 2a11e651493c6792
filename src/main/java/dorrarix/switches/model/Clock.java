/*
 * Renders an analog clock face for a switch icon and for a widget button, and opens a clock app
 * when tapped. setIcon and setWidgetButtonState each compute hand angles from the current local
 * time and rotate themed hour and minute drawables into two separate bitmaps. They layer these in
 * two image views tinted with the inherited mIconColor. The widget path first lets
 * setSimpleSwitchState handle the button and loads drawables from the given package, while setIcon
 * uses the app's own package. Both text values are the current time string.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.util.Date;

public class Clock extends SwitchModel {
    public static final String ID = "clock";
    public static final String TOGGLE = "dorrarix.switches.TOGGLE_CLOCK";
    public static final String STATE_CHANGED = "dorrarix.UPDATE_TIME";

    @Override
    public int getState(Context context, boolean force) {
        return -1;
    }

    @Override
    public boolean toggle(Context context) {
        openClockSettingsScreen(context);
        // Reports success whether or not a clock screen was actually opened.
        return true;
    }

    @Override
    public void setIcon(Context context, ImageView imageMin, ImageView imageHour, String theme, int state, int onAlpha, int offAlpha) {
        // Both hand bitmaps are px by px squares, and each rotation pivots on their centre (px /
        // 2, px / 2).
        int px = Util.dpToPx(context, 72);

        Date dt = new Date();
        long hrs = dt.getHours();
        long min = dt.getMinutes();
        // Folds the 0-23 hour into 0-11 so the hour hand covers 360 degrees in 12 hours; for
        // example, 15:30 becomes 3:30.
        if (hrs > 11) {
            hrs = hrs - 12;
        }

        Resources resources = null;
        try {
            resources = Util.getResources(context, context.getPackageName());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        float minRotation = (float) min / (float) 60;
        // The hour-hand angle is whole hours plus the minute fraction. At 3:30 that is 360 * 3 /
        // 12 = 90, plus 360 * 0.5 / 12 = 15, giving 105 degrees.
        int rotation = (int) (360.0f * ((float) hrs / (float) 12)) + (int) (360.0f * (minRotation / (float) 12));
        // The drawable name is built from the theme; for example, theme dark looks up
        // switch_dark_clock_hrs.
        Bitmap d1 = BitmapFactory.decodeResource(resources, Util.getDrawableResource(context, context.getPackageName(), "switch_" + theme + "_clock_hrs"));
        Bitmap b = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        Matrix m = new Matrix();
        m.setRotate(rotation, px / 2, px / 2);
        c.drawBitmap(d1, m, new Paint(Paint.ANTI_ALIAS_FLAG));

        d1 = BitmapFactory.decodeResource(resources, Util.getDrawableResource(context, context.getPackageName(), "switch_" + theme + "_clock_mins"));
        Bitmap minb = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
        c = new Canvas(minb);
        m = new Matrix();
        // The minute hand turns 6 degrees per minute, so 30 minutes gives 180 degrees.
        m.setRotate((int) (360.0f * ((float) min / (float) 60)), px / 2, px / 2);
        c.drawBitmap(d1, m, new Paint(Paint.ANTI_ALIAS_FLAG));

        imageHour.setVisibility(View.VISIBLE);
        imageMin.setVisibility(View.VISIBLE);
        imageHour.setImageBitmap(b);
        imageMin.setImageBitmap(minb);
        imageHour.setColorFilter(mIconColor);
        imageMin.setColorFilter(mIconColor);
    }

    @Override
    public void setWidgetButtonState(Context context, String packageName, String theme, int state, RemoteViews views, View v, int colorId, int imageId, int simpleImageId) {
        // When the simple switch handler reports that it has set the button, the analog face is
        // skipped.
        if (setSimpleSwitchState(context, packageName, theme, state, views, v, colorId, imageId, simpleImageId)) {
            return;
        }

        int px = Util.dpToPx(context, 72);

        Date dt = new Date();
        long hrs = dt.getHours();
        long min = dt.getMinutes();
        if (hrs > 11) {
            hrs = hrs - 12;
        }

        Resources resources = null;
        try {
            // Unlike setIcon, resources and drawables here come from the packageName package.
            resources = Util.getResources(context, packageName);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        float minRotation = (float) min / (float) 60;
        int rotation = (int) (360.0f * ((float) hrs / (float) 12)) + (int) (360.0f * (minRotation / (float) 12));
        Bitmap d1 = BitmapFactory.decodeResource(resources, Util.getDrawableResource(context, packageName, "switch_" + theme + "_clock_hrs"));
        Bitmap b = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        Matrix m = new Matrix();
        m.setRotate(rotation, px / 2, px / 2);
        c.drawBitmap(d1, m, new Paint(Paint.ANTI_ALIAS_FLAG));

        d1 = BitmapFactory.decodeResource(resources, Util.getDrawableResource(context, packageName, "switch_" + theme + "_clock_mins"));
        Bitmap minb = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
        c = new Canvas(minb);
        m = new Matrix();
        m.setRotate((int) (360.0f * ((float) min / (float) 60)), px / 2, px / 2);
        c.drawBitmap(d1, m, new Paint(Paint.ANTI_ALIAS_FLAG));

        WidgetComponentUtil.setViewVisibility(views, v, colorId, View.INVISIBLE);
        WidgetComponentUtil.setViewVisibility(views, v, colorId, View.VISIBLE);
        WidgetComponentUtil.setViewVisibility(views, v, imageId, View.VISIBLE);
        // The hour bitmap goes into the colorId view and the minute bitmap into the imageId view,
        // and both views get the same tint.
        WidgetComponentUtil.setImageBitmap(views, v, colorId, b);
        WidgetComponentUtil.setImageBitmap(views, v, imageId, minb);
        WidgetComponentUtil.setImageViewColorFilter(views, v, colorId, mIconColor);
        WidgetComponentUtil.setImageViewColorFilter(views, v, imageId, mIconColor);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getSwitchLongValue(Context context, int state) {
        // The 12-hour flag is read from preferences on each call, so a settings change shows on
        // the next refresh.
        return DateTimeUtil.getCurrentTimeString(PrefsUtil.isClockType12Hour(context));
    }

    @Override
    public String getSwitchValue(Context context, int state) {
        return DateTimeUtil.getCurrentTimeString(PrefsUtil.isClockType12Hour(context));
    }

    @Override
    public String getToggleIntent() {
        return TOGGLE;
    }

    @Override
    public String getStateIntent() {
        return STATE_CHANGED;
    }

    /**
     * Starts the clock activity only when the hotspot clock preference is on and
     * Util.getClockIntent returns an intent; otherwise nothing happens. FLAG_ACTIVITY_NEW_TASK is
     * needed because the context may not be an Activity.
     */
    public static void openClockSettingsScreen(Context context) {
        if (PrefsUtil.getHotspotEnableClock(context)) {
            Intent show = Util.getClockIntent(context);
            if (show != null) {
                show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(show);
            }
        }
    }
}
