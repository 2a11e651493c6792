/*
 * Renders a shorter glass-style text clock as a bitmap and places it in the widget's "clockDigits"
 * view. createClock runs the base class setup, then getGlassTextClock inflates one of two layouts
 * into an off-screen RelativeLayout, sets the time and an optional AM/PM label, renders it at a
 * fixed 300x78 dp and returns a copy of its drawing cache. Unlike the longer variant, there is no
 * flip-clock path.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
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

public class GlassClockTextShort extends BitmapClock
{
  public GlassClockTextShort(String $package, String $theme, String $res, ArrayList<WidgetOption> $options)
  {
    super($package, $theme, $res, $options);
  }
  
  public GlassClockTextShort(String $package, String $theme, String $res, ArrayList<WidgetOption> $options, Map $params)
  {
    super($package, $theme, $res, $options, $params);
  }
  
  protected void createClock(Context $context, RemoteViews $views, View $view, String $font, int $color, int $shadowColor, String $shadowLayer)
  {
    super.createClock($context, $views, $view, $font, $color, $shadowColor, $shadowLayer);
    try
    {
      // Errors from building or setting the bitmap are logged and swallowed, so the previous image
      // stays in place.
      Bitmap $clock = this.getGlassTextClock($context, $font, $color, $shadowColor, $shadowLayer);
      this.setImageBitmap($context, $views, $view, packageName, "clockDigits", $clock);
    }
    catch (Exception e)
    {
      L.d("#### BitmapClock DIDN\'T WORK ###");
      e.printStackTrace();
    }
  }
  
  public Bitmap getGlassTextClock(Context $context, String $font, int $color, int $shadowColor, String $shadowLayer)
  {
    // "kk:mm" shows 24-hour time such as "21:40"; in 12-hour mode "h:mm" shows "9:40" and the
    // meridian view supplies PM.
    String $format = "kk:mm";
    if (PrefsUtil.isClockType12Hour($context))
    {
      $format = "h:mm";
    }
    String $timeS = (String) DateFormat.format($format, Calendar.getInstance());
    // The size is fixed regardless of font, so the layout params and the measure specs below
    // always agree.
    int $width = Util.dpToPx($context, 300);
    int $height = Util.dpToPx($context, 78);
    RelativeLayout $clock = new RelativeLayout($context);
    $clock.setLayoutParams(new ViewGroup.LayoutParams($width, $height));
    // Only "honeycomb" selects its own layout; every other font, including null, uses the android
    // layout.
    if ("honeycomb".equals($font))
    {
      String $l_res = "widget_glass_clock_text_short_honeycomb";
      int $layout = Util.getLayoutResource($context, packageName, $l_res);
      Context c = Util.getPackageContext($context, packageName);
      LayoutInflater $inflater = LayoutInflater.from(c);
      $inflater.inflate($layout, $clock, true);
      TextView $textH = this.getTextView($context, $clock, "timeH");
      $textH.setText($timeS);
      $textH.setTextColor($color);
      $textH.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
      // A second copy of the time in the shadow colour, with no shadow layer, sits alongside
      // "timeH".
      TextView $textV = this.getTextView($context, $clock, "timeV");
      $textV.setText($timeS);
      $textV.setTextColor($shadowColor);
    }
    else
    {
      String $l_res = "widget_glass_clock_text_short_android";
      int $layout = Util.getLayoutResource($context, packageName, $l_res);
      Context c = Util.getPackageContext($context, packageName);
      LayoutInflater $inflater = LayoutInflater.from(c);
      $inflater.inflate($layout, $clock, true);
      TextView $textH = this.getTextView($context, $clock, "time");
      $textH.setText($timeS);
      $textH.setTextColor($color);
      $textH.setShadowLayer(2.0F, 2.0F, 2.0F, $context.getResources().getColor(R.color.shadow));
    }
    
    // Both layouts must contain a "meridian" view, because it is looked up after either branch.
    TextView $meridian = this.getTextView($context, $clock, "meridian");
    if (PrefsUtil.isClockType12Hour($context))
    {
      $meridian.setVisibility(View.VISIBLE);
      // The honeycomb meridian matches the main text colour; the android one uses the shadow
      // colour.
      if ("honeycomb".equals($font))
      {
        $meridian.setTextColor($color);
      }
      else
      {
        $meridian.setTextColor($shadowColor);
      }
      int $hours = Integer.parseInt( (String) DateFormat.format("k", Calendar.getInstance()));
      // At 14:05, "k" yields "14", which is not below 12, so the PM string is chosen.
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
      // GONE rather than INVISIBLE lets the layout reclaim the meridian's space in 24-hour mode.
      $meridian.setVisibility(View.GONE);
    }
    
    // render the off-screen layout into a bitmap
    $clock.setDrawingCacheEnabled(true);
    int $widthSpec = View.MeasureSpec.makeMeasureSpec($width, View.MeasureSpec.EXACTLY);
    int $heightSpec = View.MeasureSpec.makeMeasureSpec($height, View.MeasureSpec.EXACTLY);
    // Measuring with EXACTLY specs and then laying out at (0,0) gives every child bounds; the
    // drawing cache would be empty without both steps in this order.
    $clock.measure($widthSpec, $heightSpec);
    $clock.layout(0, 0, $clock.getMeasuredWidth(), $clock.getMeasuredHeight());
    $clock.buildDrawingCache(true);
    // The copy must be made before caching is disabled, because disabling the drawing cache
    // destroys it.
    Bitmap $clockBitmap = Bitmap.createBitmap($clock.getDrawingCache());
    $clock.setDrawingCacheEnabled(false);
    this.unbindDrawables($clock);
    System.gc();
    return $clockBitmap;
  }
}
