/*
 * Renders a clock widget component into RemoteViews: each update draws the time as four digit
 * images, sets the date text, and wires click targets for the clock and date areas. The first
 * option's value is an underscore-separated clock type (theme_style_bg_color with an optional
 * font) that the getClock*Id helpers split apart. setTime, setDotsAndMeridian, setBackground and
 * getClockId build drawable names from those parts and pass them to addResourceImage. Click
 * targets come from user preferences, falling back to a scan of known clock or calendar activities
 * on the device. Refreshes are driven by the UPDATE_TIME broadcast registered in
 * getAssociatedIntents.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.WidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;

public class ClockOld extends WidgetComponent {
	
	/**
	 * When true, setDate shows DateTimeUtil's abbreviated date string instead of the date format
	 * chosen in preferences.
	 */
	protected boolean $abbreviated = false;
	
	public ClockOld(String packageName, String themeId, String id, ArrayList<WidgetOption> options, boolean abbreviated){
		super(packageName, themeId, id, options);
		this.$abbreviated = abbreviated;
	}
	
	/**
	 * Defaults to the full, non-abbreviated date.
	 */
	public ClockOld(String packageName, String themeId, String id, ArrayList<WidgetOption> options){
		this(packageName, themeId, id, options, false);
	}
	
	public String getTitle(Context ctx){
		return ctx.getString(R.string.clock);
	}

	@Override
 	public String[] getAssociatedIntents(Context ctx, WidgetModel model) {
		// Registers the component for the time-update broadcast; updateSelective redraws only for
		// intents carrying this same action.
		return setAssociatedIntents(new String[] {"dorrarix.hdwidgets.UPDATE_TIME"});
	}
	
	@Override
	public boolean update(Context ctx, RemoteViews views, View v, int appWidgetId, Intent intent, WidgetModel model, String val) {
		// Each update redraws the time and date and links both click targets, and always reports
		// success.
		setTime(ctx,views, v, appWidgetId, model);
		setDate(ctx, views, v);
		linkButtons(ctx, views);
		return true;
	}
	
	//Set onClick Intents
	private void linkButtons(Context ctx, RemoteViews views){
		if (views != null){
			Intent clockIntent = null;
			// When the hotspot is off, a click intent with the "dorrarix.dead" action still
			// replaces the one set on an earlier update.
			if(!PrefsUtil.getHotspotEnableClock(ctx))
				clockIntent = new Intent("dorrarix.dead");
			else if(PrefsUtil.isHotspotClockDefaultVal(ctx)) {
				clockIntent = getDefaultClockIntent(ctx);
			} else {
				PackageManager pm = ctx.getPackageManager();
				String clockHotspotPackageName = PrefsUtil.getHotspotClock(ctx);
				// getLaunchIntentForPackage gives null for a package with no launch entry, in
				// which case no clock click intent is set below.
				if(clockHotspotPackageName != null)
					clockIntent = pm.getLaunchIntentForPackage(clockHotspotPackageName);
			}
		
			if (clockIntent != null) {
				// FLAG_UPDATE_CURRENT makes a repeat call with an equal intent update the existing
				// PendingIntent's extras instead of keeping the old ones.
				PendingIntent clockPendingIntent = PendingIntent.getActivity(ctx, 0 /* no requestCode */,
						clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.clock, clockPendingIntent);
			}
		}
	}
	
	/**
	 * Scans a fixed table of known alarm-clock activities and returns a launcher intent aimed at
	 * an installed one, or null when none is installed. The loop does not stop on a match, so when
	 * several are installed the last one in table order wins; with both the standard and the
	 * Galaxy Tab clocks present, com.android.alarmclock is chosen.
	 */
	private Intent getDefaultClockIntent(Context ctx){
        final PackageManager packageManager = ctx.getPackageManager();
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        boolean foundClockImpl = false;
        
        // Each row is {label, package, activity class}; only columns 1 and 2 are read.
        final String[][] clockImpls=new String[][] {
          {"HTC Alarm ClockDT", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
          {"Standard Alarm ClockDT", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
          {"Froyo Nexus Alarm ClockDT", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
          {"Moto Blur Alarm ClockDT", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
          {"Samsung Galaxy S", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},
          {"Samsung Galaxy Tab", "com.android.alarmclock","com.android.alarmclock.AlarmClock"}};
            
 
        for (int i=0; i<clockImpls.length; i++) {
            String packageName = clockImpls[i][1];
            String className = clockImpls[i][2];
            try {
                ComponentName cn = new ComponentName(packageName, className);
                // Throws if the activity is not installed
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        
        // A null result makes linkButtons set no clock click intent.
        if (!foundClockImpl)
            alarmClockIntent = null;

        return alarmClockIntent;
	}
	
	/**
	 * Maps the first option's value to a category by substring, checked in the order flip, led,
	 * honeycomb; a null or unmatched value yields flip. For example "glass_ledclock_black_red"
	 * contains "led" and gives led.
	 */
	public String getClockCategory(Context ctx, int appWidgetId, WidgetModel model) {
		String pref = getOptionValue(ctx, model, $options.get(0));
		if(pref == null)
			return "flip";
		if(pref.contains("flip"))
			return "flip";
		else if(pref.contains("led"))
			return "led";
		else if(pref.contains("honeycomb"))
			return "honeycomb";
		else return "flip";
	}
	
	/**
	 * Other actions are ignored, so only the time broadcast triggers a full updateWidget.
	 */
	public void updateSelective(Context ctx, RemoteViews views, int appWidgetId, Intent intent, WidgetModel model){
		String action = intent.getAction();
		if("dorrarix.hdwidgets.UPDATE_TIME".equals(action)){
			updateWidget(ctx, views, appWidgetId, intent, model);
		}
	}

	/**
	 * Both branches attach the calendar click target to the date view; only the source of the text
	 * differs.
	 */
	protected void setDate(Context ctx, RemoteViews views, View v){
		if(!this.$abbreviated){
			setTextViewText(views, v, R.id.date, DateTimeUtil.getDateString(PrefsUtil.getDateDisplayType(ctx)));
			setCalendarButton(ctx, views, R.id.date);
		}else {
			setTextViewText(views, v, R.id.date, DateTimeUtil.getAbbreviatedDateString(ctx));
			setCalendarButton(ctx, views, R.id.date);
		}
	}
	
	/**
	 * Same decision order as linkButtons: a disabled hotspot gives the "dorrarix.dead" intent, the
	 * default setting scans for a calendar app, and otherwise the chosen package's launch intent
	 * is used.
	 */
	protected void setCalendarButton(Context ctx, RemoteViews views, int resourceId) {
		if (views != null){
			Intent dateIntent = null;
			if(!PrefsUtil.getHotspotEnableDate(ctx))
				dateIntent = new Intent("dorrarix.dead");
			else if(PrefsUtil.isHotspotDateDefaultVal(ctx)) {
				dateIntent = getSystemCalendarIntent(ctx);
			} else {
				PackageManager pm = ctx.getPackageManager();
				String dateHotspotPackageName = PrefsUtil.getHotspotDate(ctx);
				if(dateHotspotPackageName != null)
					dateIntent = pm.getLaunchIntentForPackage(dateHotspotPackageName);
			}
		
			if (dateIntent != null) {
				PendingIntent datePendingIntent = PendingIntent.getActivity(ctx, 0 /* no requestCode */,
						dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(resourceId, datePendingIntent);
			}
		}
	}
	
	/**
	 * Returns an ACTION_VIEW intent aimed at an installed calendar activity from the table, or
	 * null. As with the clock scan, every row is tried, so the last installed entry wins, e.g. the
	 * HTC calendar over the stock one when both exist.
	 */
	public final static Intent getSystemCalendarIntent(Context context) {
	    final PackageManager packageManager = context.getPackageManager();
	    Intent calIntent = new Intent(Intent.ACTION_VIEW);
	    boolean found = false;
	    
	    final String[][] cals=new String[][] {
	            {"New Android Calendar", "com.android.calendar", "com.android.calendar.LaunchActivity"},
	            {"Old Android Calendar", "com.google.android.calendar", "com.android.calendar.LaunchActivity"},
	            {"HTC Calendar", "com.htc.calendar", "com.htc.calendar.MonthActivity"}};
	              
	    for (int i=0; i<cals.length; i++) {
	    	String packageName = cals[i][1];
	    	String className = cals[i][2];
	        try {
	            ComponentName cn = new ComponentName(packageName, className);
	            // Throws if the activity is not installed
	            packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
	            calIntent.setComponent(cn);
	            found = true;
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	    }
	   
	    if (!found)
	    	calIntent = null;

	    return calIntent;
	}

	/**
	 * Does nothing when the first option has no value. Otherwise it shows the container for the
	 * clock type's style, hides the other two, then draws the four time digits into that
	 * container's image views. Styles other than ledclock, flipclock2 and honeycomb change no
	 * visibility and draw no digits.
	 */
	protected void setTime(Context ctx, RemoteViews views, View view, int appWidgetId, WidgetModel model){
		String clockType = getOptionValue(ctx, model, $options.get(0));
		if(clockType !=null){
			String style = getClockStyleId(clockType);
			if ("ledclock".equals(style)){
				setViewVisibility(views, view, R.id.ledclock, View.VISIBLE);
				setViewVisibility(views, view, R.id.flipclock2, View.GONE);
				setViewVisibility(views, view, R.id.androidclock, View.GONE);
			} else if("flipclock2".equals(style)){
				setViewVisibility(views, view, R.id.ledclock, View.GONE);
				setViewVisibility(views, view, R.id.flipclock2, View.VISIBLE);
				setViewVisibility(views, view, R.id.androidclock, View.GONE);
			} else if("honeycomb".equals(style)){
				setViewVisibility(views, view, R.id.ledclock, View.GONE);
				setViewVisibility(views, view, R.id.flipclock2, View.GONE);
				setViewVisibility(views, view, R.id.androidclock, View.VISIBLE);
			}
			// The first four characters are read as single digits HHMM, and in 12-hour mode a
			// trailing "pm" sets isPm; a value such as "0745pm" gives h1=0, h2=7, h3=4, h4=5 and
			// isPm true.
			String timeStr = DateTimeUtil.getTimeImageString(PrefsUtil.isClockType12Hour(ctx));
			int h1 = Integer.parseInt(timeStr.substring(0, 1));
			int h2 = Integer.parseInt(timeStr.substring(1, 2));
			int h3 = Integer.parseInt(timeStr.substring(2, 3));
			int h4 = Integer.parseInt(timeStr.substring(3, 4));
			// In 24-hour mode isPm stays true; it then only affects the background and meridian
			// image names, and the meridian views are hidden.
			boolean isPm = true;
			boolean showMeridian = PrefsUtil.isClockType12Hour(ctx);
			if(showMeridian)
				isPm = timeStr.endsWith("pm");
			// Honeycomb never shows a meridian, even in 12-hour mode.
			if(!showMeridian || "honeycomb".equals(style)){
				setViewVisibility(views, view, R.id.flip2Meridian, View.GONE);
				setViewVisibility(views, view, R.id.ledMeridian, View.GONE);
			}
			else{
				setViewVisibility(views, view, R.id.flip2Meridian, View.VISIBLE);
				setViewVisibility(views, view, R.id.ledMeridian, View.VISIBLE);
			}
			
			if("flipclock2".equals(style)){
				// In 12-hour mode a zero tens-of-hour digit is hidden with INVISIBLE rather than
				// GONE, so the other digits keep their positions; 7:45 shows a blank tens slot.
				if(showMeridian && h1 < 1) 
					setViewVisibility(views, view, R.id.flip2HourTens, View.INVISIBLE);
				else
					setViewVisibility(views, view, R.id.flip2HourTens, View.VISIBLE);				
				setClockDigitBitmap(ctx, views, view, clockType, R.id.flip2HourTens, h1);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.flip2Hour, h2);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.flip2MinTens, h3);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.flip2Min, h4);
			} else if("ledclock".equals(style)){
				// Only the led tens-of-hour digit passes first=true, which getClockId maps to its
				// own "00" or "10" images.
				setClockDigitBitmap(ctx, views, view, clockType, R.id.ledHourTens, h1, true);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.ledHour, h2);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.ledMinTens, h3);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.ledMin, h4);
			} else if("honeycomb".equals(style)){
				setClockDigitBitmap(ctx, views, view, clockType, R.id.honeycombHourTens, h1);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.honeycombHour, h2);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.honeycombMinTens, h3);
				setClockDigitBitmap(ctx, views, view, clockType, R.id.honeycombMin, h4);
			}
			// A failure while loading the dots, meridian or background images is reported with a
			// toast instead of ending the update; the digits are already set by then.
			try{
				setDotsAndMeridian(ctx, views, view, isPm, clockType);
				setBackground(ctx, views, view, isPm, clockType);
			}catch(Exception e){
				Util.makeToast(ctx, R.string.error_diplay_problem, Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Hides the background when the bg part is "none" or missing, or the color part is missing.
	 * Otherwise it loads theme_style_bg_<bg>, with _<color> appended for led;
	 * "glass_ledclock_black_red" gives glass_ledclock_bg_black_red.
	 */
	protected void setBackground(Context ctx, RemoteViews views, View view, boolean isPm, String clockType){
		String style = getClockStyleId(clockType);
		String color = getClockColorId(clockType);
		String bg = getClockBgId(clockType);
		String theme = getClockThemeId(clockType);
		if("none".equals(bg) || bg == null || color == null )
			setViewVisibility(views, view, R.id.clockBg, View.INVISIBLE);
		else {
			setViewVisibility(views, view, R.id.clockBg, View.VISIBLE);
			ctx.getResources();
			String id = theme + "_" + style + "_" + "bg" + "_" + bg;
			if("ledclock".equals(style))
				id += "_" + color;
			addResourceImage(ctx, views, view, id, R.id.clockBg);
		}
	}
	
	/**
	 * Builds drawable names from theme, style and color: led gets dots and an am/pm image,
	 * honeycomb gets only dots, and flipclock2 gets only the meridian.
	 */
	protected void setDotsAndMeridian(Context ctx, RemoteViews views, View view, boolean isPm, String clockType){
		String style = getClockStyleId(clockType);
		String color = getClockColorId(clockType);
		String bg = getClockBgId(clockType);
		String theme = getClockThemeId(clockType);

		ctx.getResources();
		String id = theme + "_" + style + "_";
		String meridian = isPm ? "pm" : "am";
		if ("ledclock".equals(style)){
			addResourceImage(ctx, views, view,id + color + "_dots", R.id.ledDots);
			addResourceImage(ctx, views, view,id + color + "_" + meridian, R.id.ledMeridian);
		} else if ("honeycomb".equals(style)){
			addResourceImage(ctx, views, view,id + color + "_dots", R.id.honeycombDots);
		} 
		else if ("flipclock2".equals(style)){
			// For black, white, ivory and clear backgrounds the flip meridian takes the opposite
			// shade; any other bg keeps the color part.
			String pmColor = color;
			if("black".equals(bg))
				pmColor = "white";
			else if("white".equals(bg))
				pmColor = "black";
			else if("ivory".equals(bg))
				pmColor = "black";
			else if("clear".equals(bg))
				pmColor = "white";
			// Flip meridian images use the name "flipclock", not "flipclock2"; theme glass, bg
			// black and pm give glass_flipclock_white_pm.
			id = theme + "_" + "flipclock" + "_";
			String idTmp = id + pmColor + "_" + meridian;
			addResourceImage(ctx, views, view,idTmp, R.id.flip2Meridian);
		}
	}

	protected void setClockDigitBitmap(Context ctx, RemoteViews views, View view, String clockType, int target, int num){
		setClockDigitBitmap(ctx, views, view, clockType, target, num, false);
	}
	
	/**
	 * first marks the leftmost hour digit, which only the led style renders differently.
	 */
	protected void setClockDigitBitmap(Context ctx, RemoteViews views, View view, String clockType, int target, int num, boolean first){
		String id = getClockId(ctx, clockType, num, first);
		addResourceImage(ctx, views, view, id, target);
	}
	
	/**
	 * Digit names always start with "glass_", whatever the theme part says. For led, a first 0
	 * becomes "00" in 12-hour mode and "0" otherwise, and a first 1 becomes "10". flipclock2
	 * switches to "flipclock" and inserts the font part when one is present. Other styles just
	 * append the digit; e.g. led, color red, first digit 1 gives glass_ledclock_red_10.
	 */
	protected String getClockId(Context ctx, String clockType, int num, boolean first) {
		String style = getClockStyleId(clockType);
		String color = getClockColorId(clockType);
		String font = getClockFontId(clockType);
		String id = "glass_" +  style + "_" + color + "_";
		if("ledclock".equals(style)){
			switch (num){
			case 0:
				id+= (first ?  (PrefsUtil.isClockType12Hour(ctx) ? "00" : "0") : "0");
				break;
			case 1:
				id+= (first ?  "10" : "1");
				break;
			default:
				id+= String.valueOf(num);
				break;
			}
		}
		else if("flipclock2".equals(style)) {
			id = "glass_" +  "flipclock" + "_" + color + "_";
			if(!"no font".equals(font))
				id+= font + "_";
			id+= String.valueOf(num);
		}
		else
			id+= String.valueOf(num);
			
		return id;
	}
	
	/**
	 * Each clock-type helper splits on "_" and returns one position, or null when there are too
	 * few parts; the font helper returns "no font" instead. Position 0 is the theme.
	 */
	protected String getClockThemeId(String str) {
		String[] split = str.split("_");
		String result = null;
		try{
			result = split[0];
		} catch (ArrayIndexOutOfBoundsException e){
		}
		return result;
	}
	
	/**
	 * Position 1, the style compared against ledclock, flipclock2 and honeycomb.
	 */
	protected String getClockStyleId(String str) {
		String[] split = str.split("_");
		String result = null;
		try{
			result = split[1];
		} catch (ArrayIndexOutOfBoundsException e){
		}
		return result;
	}
	
	/**
	 * Position 2, the background name.
	 */
	protected String getClockBgId(String str) {
		String[] split = str.split("_");
		String result = null;
		try{
			result = split[2];
		} catch (ArrayIndexOutOfBoundsException e){
		}
		return result;
	}
	
	/**
	 * Position 3, the digit color.
	 */
	protected String getClockColorId(String str) {
		String[] split = str.split("_");
		String result = null;
		try{
			result = split[3];
		} catch (ArrayIndexOutOfBoundsException e){
		}
		return result;
	}
	
	/**
	 * Position 4; a four-part type like glass_flipclock2_black_white yields "no font", which makes
	 * getClockId add no font segment.
	 */
	protected String getClockFontId(String str) {
		String[] split = str.split("_");
		String result = "no font";
		try{
			result = split[4];
		} catch (ArrayIndexOutOfBoundsException e){
		}
		return result;
	}

	public WidgetOption getOption(Context ctx) {
		return null;
	}
}
