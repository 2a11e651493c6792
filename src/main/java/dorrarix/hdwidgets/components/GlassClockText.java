/*
 * Renders the current time as a bitmap and places it in the widget's "clockDigits" view.
 * createClock runs the base class setup first, then calls getGlassTextClock, which inflates one of
 * several text layouts chosen by font name into an off-screen RelativeLayout, fills in the time
 * and an optional AM/PM label, measures and lays it out at a fixed pixel size, and copies its
 * drawing cache into a new Bitmap. A failure while building or setting the bitmap is logged and
 * swallowed, so the rest of the widget update still goes ahead.
 */
package dorrarix.hdwidgets.components;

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
import dorrarix.hdwidgets.components.clocks.BitmapClock;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class GlassClockText extends BitmapClock
{
  public GlassClockText(String $package, String $theme, String $res, ArrayList<WidgetOption> $options)
  {
    super($package, $theme, $res, $options);
  }
  
  public GlassClockText(String $package, String $theme, String $res, ArrayList<WidgetOption> $options, Map $params)
  {
    super($package, $theme, $res, $options, $params);
  }
  
  protected void createClock(Context $context, RemoteViews $views, View $view, String $font, int $color, int $shadowColor, String $shadowLayer)
  {
    super.createClock($context, $views, $view, $font, $color, $shadowColor, $shadowLayer);
    try
    {
      // Any exception from inflating, rendering or setting the image lands in the catch below,
      // leaving "clockDigits" with whatever it showed before.
      Bitmap $clock = this.getGlassTextClock($context, $font, $color, $shadowColor, $shadowLayer);
      this.setImageBitmap($context, $views, $view, packageName, "clockDigits", $clock);
    }
    catch (Exception e)
    {
      L.d( "#### BitmapClock DIDN\'T WORK ###");
      e.printStackTrace();
    }
  }
  
  public Bitmap getGlassTextClock(Context $context, String $font, int $color, int $shadowColor, String $shadowLayer)
  {
    // This size is kept only by the flip-clock branch; the "honeycomb" and "android" branches
    // replace it with a fixed 300x78 dp.
    int $width = this.getClockSize($context, DEFAULT_WIDTH);
    int $height = this.getClockSize($context, DEFAULT_HEIGHT);
    // "kk:mm" gives a zero-padded 24-hour time such as "09:05"; "h:mm" gives "9:05" with no
    // padding and relies on the meridian view for AM/PM.
    String $format = "kk:mm";
    if (PrefsUtil.isClockType12Hour($context))
    {
      $format = "h:mm";
    }
    String $timeS = (String) DateFormat.format($format, Calendar.getInstance());
    RelativeLayout $clock = new RelativeLayout($context);
    // These layout params keep the getClockSize values even when the branch below changes $width
    // and $height; the final bitmap size comes from the measure specs, not from these params.
    $clock.setLayoutParams(new ViewGroup.LayoutParams($width, $height));
    // "honeycomb" and "android" share a fixed size and the meridian handling after their inner
    // branch; every other font value goes to a flip-clock layout.
    if ("honeycomb".equals($font) || "android".equals($font))
    {
      $width = Util.dpToPx($context, 300);
      $height = Util.dpToPx($context, 78);
      String $l_res;
      if ("honeycomb".equals($font))
      {
        $l_res = "widget_glass_clock_text_honeycomb";
        int $layout = Util.getLayoutResource($context, packageName, $l_res);
        Context c = Util.getPackageContext($context, packageName);
        LayoutInflater $inflater = LayoutInflater.from(c);
        $inflater.inflate($layout, $clock, true);
        TextView $textH = this.getTextView($context, $clock, "timeH");
        $textH.setText($timeS);
        $textH.setTextColor($color);
        $textH.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
        // The second copy of the time is drawn in the shadow colour with no shadow layer,
        // alongside "timeH".
        TextView $textV = this.getTextView($context, $clock, "timeV");
        $textV.setText($timeS);
        $textV.setTextColor($shadowColor);
      }
      else
      {
        $l_res = "widget_glass_clock_text_android";
        int $layout = Util.getLayoutResource($context, packageName, $l_res);
        Context c = Util.getPackageContext($context, packageName);
        LayoutInflater $inflater = LayoutInflater.from(c);
        $inflater.inflate($layout, $clock, true);
        TextView $textH = this.getTextView($context, $clock, "time");
        $textH.setText($timeS);
        $textH.setTextColor($color);
        $textH.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
      }
      
      // The honeycomb meridian takes the main colour and the android one the shadow colour.
      TextView $meridian = this.getTextView($context, $clock, "meridian");
      if (PrefsUtil.isClockType12Hour($context))
      {
        $meridian.setVisibility(View.VISIBLE);
        if ("honeycomb".equals($font))
        {
          $meridian.setTextColor($color);
        }
        else
        {
          $meridian.setTextColor($shadowColor);
        }
        int $hours = Integer.parseInt( (String) DateFormat.format("k", Calendar.getInstance()));
        // At 14:05, "k" formats as "14", which is not below 12, so the PM string is used; at 09:05
        // it gives "9" and AM.
        if ($hours < 12)
        {
          $meridian.setText($context.getString(R.string.meridian_am));
        }
        else
        {
          $meridian.setText($context.getString(R.string.meridian_pm));
        }
        $meridian.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
      }
      else
      {
        $meridian.setVisibility(View.GONE);
      }
    }
    else
    {
      String $l_res;
      if ("serif".equals($font))
      {
        $l_res = "widget_glass_clock_text_flipclock_serif";
      }
      else if ("flipclock".equals($font))
      {
        $l_res = "widget_glass_clock_text_flipclock";
      }
      else
      {
        // Any font that is neither "serif" nor "flipclock", including null, falls back to the
        // Roboto flip-clock layout.
        $l_res = "widget_glass_clock_text_flipclock_roboto";
      }
      int $layout = Util.getLayoutResource($context, packageName, $l_res);
      Context c = Util.getPackageContext($context, packageName);
      LayoutInflater $inflater = LayoutInflater.from(c);
      $inflater.inflate($layout, $clock, true);
      TextView $meridian = this.getTextView($context, $clock, "meridian");
      // Testing the chosen format gives the same result as the 12-hour preference check used
      // above.
      if ("h:mm".equals($format))
      {
        $meridian.setTextColor($shadowColor);
        int $hours = Integer.parseInt( (String) DateFormat.format("k", Calendar.getInstance()));
        if ($hours < 12)
        {
          $meridian.setText($context.getString(R.string.meridian_am));
        }
        else
        {
          $meridian.setText($context.getString(R.string.meridian_pm));
        }
        $meridian.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
      }
      else
      {
        $meridian.setText("");
        // In 24-hour mode the meridian is emptied and the "space" view hidden; null is passed in
        // place of RemoteViews because only the local view tree is being changed.
        this.setViewVisibility($context, null, $clock, "space", View.GONE);
      }
      
      TextView $text = this.getTextView($context, $clock, "time");
      $text.setTypeface(this.getTypeface($context, $font));
      // The size from getTextPixSize is taken as raw pixels.
      $text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextPixSize($context, $font));
      $text.setText($timeS);
      $text.setTextColor($color);
      $text.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
    }
    
    // render the off-screen layout into a bitmap
    $clock.setDrawingCacheEnabled(true);
    // EXACTLY specs force the layout to exactly $width by $height whatever its children ask for.
    int $widthSpec = View.MeasureSpec.makeMeasureSpec($width, View.MeasureSpec.EXACTLY);
    int $heightSpec = View.MeasureSpec.makeMeasureSpec($height, View.MeasureSpec.EXACTLY);
    $clock.measure($widthSpec, $heightSpec);
    // Layout must follow measure, since it reads the measured size; without it the children have
    // no bounds and the cache would be empty.
    $clock.layout(0, 0, $clock.getMeasuredWidth(), $clock.getMeasuredHeight());
    $clock.buildDrawingCache(true);
    // The bitmap is built from the cache before caching is turned off, because disabling the
    // drawing cache destroys it.
    Bitmap $clockBitmap = Bitmap.createBitmap($clock.getDrawingCache());
    $clock.setDrawingCacheEnabled(false);
    // The inflated views are thrown away once the bitmap exists; only the returned Bitmap outlives
    // this call.
    this.unbindDrawables($clock);
    System.gc();
    return $clockBitmap;
  }
}
