/*
 * Models a battery switch that reads the sticky battery-changed broadcast for charge level and
 * plug state, then picks a themed icon, colors and text from them. getBatteryLevel and isCharging
 * each query that broadcast afresh, and getBatteryResName, setIcon, setWidgetButtonState and the
 * value getters combine the two results. Tapping opens the system power usage screen and changes
 * nothing, and the state is fixed at 1.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchManager;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class Battery extends SwitchModel{

	public static final String ID = "battery";
	/**
	 * Fallback for the plugged extra; because it is nonzero, isCharging reports true when the
	 * extra is absent.
	 */
	public static int DEFAULT_CHARGING_TYPE = -999;

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_BATTERY";
	public static final String STATE_CHANGED = "dorrarix.switches.BATTERY_STATE_CHANGED";
	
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
		Intent intent = SwitchManager.getNewIntent();
		// Only opens the power usage summary, so the result is always false.
		intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);		
		context.startActivity(intent);
		
		return false;
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public int getState(Context context, boolean requery) {
		// Always 1, whatever the battery does.
		return 1;
	}

	@Override
	public void setIcon(Context context, ImageView icon, ImageView bg,
			String theme, int state, int onAlpha, int offAlpha) 
	{
		int bgRes = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "battery_bg");
		
		bg.setVisibility(View.VISIBLE);
		icon.setVisibility(View.VISIBLE);
		
		// An empty name (level 0 or below while not charging) hides the icon instead of looking up
		// a drawable.
		String resName = getBatteryResName(context);
		if(!resName.equals("") && !resName.equals(null)){
			String fullResName = "switch_" + theme + "_" + resName;
			icon.setImageResource(Util.getDrawableResource(context, context.getPackageName(), fullResName));
		}else{
			icon.setVisibility(View.INVISIBLE);
		}
		
		bg.setImageResource(bgRes);
		setAlpha(bg, offAlpha);
		
		int batteryLevel = getBatteryLevel(context);
		
		// When charging above 20%, the background takes mActiveColor and the icon takes
		// mIconColor; at 20% or less, both get filter color 0. For example, charging at 25% gives
		// the colored background.
		if(isCharging(context))
		{
			if (batteryLevel > 20){
				bg.setColorFilter(mActiveColor);
				icon.setColorFilter(mIconColor);
			}else{
				bg.setColorFilter(0);
				icon.setColorFilter(0);
			}
		}
		else
		{
			
			// When not charging, the background filter is always color 0 and only the icon is
			// tinted, from above 30%; at exactly 30% it stays at 0.
			bg.setColorFilter(0);
			if (batteryLevel > 30){
				icon.setColorFilter(mActiveColor);
			}else{
				icon.setColorFilter(0);
			}
		}
	}
	
	@Override
	public void setWidgetButtonState(Context context, String packageName, String theme, int state, RemoteViews views, View parentView,
			int colorId, int imageId, int simpleImageId) 
	{
		// A true result stops the method here, so none of the themed drawing below runs.
		boolean simple = super.setSimpleSwitchState(context, packageName, theme, state, views, parentView, colorId, imageId, simpleImageId);
		if(simple){
			return;
		}
		WidgetComponentUtil.setViewVisibility(views, parentView, colorId, View.VISIBLE);
		WidgetComponentUtil.setViewVisibility(views, parentView, imageId, View.VISIBLE);
		
		String resName = getBatteryResName(context);
		if(!resName.equals("") && !resName.equals(null)){
			String fullResName = "switch_" + theme + "_" + resName;
			WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, imageId, fullResName, 0xFF);
		}else{
			WidgetComponentUtil.setViewVisibility(views, parentView, imageId, View.INVISIBLE);
		}
		
		//TODO get color as var
		if(isCharging(context))
		{
			// Same thresholds as setIcon, but the background drawable is also set here, with 0xFF
			// while charging.
			String fullResName = "switch_" + theme + "_battery_bg";
			WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, colorId, fullResName, 0xFF);
			
			if (getBatteryLevel(context) > 20){
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, colorId, mActiveColor);
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, imageId, mIconColor);
			}else{
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, colorId, 0);
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, imageId, 0);
			}
		}
		else
		{
			String fullResName = "switch_" + theme + "_battery_bg";
			// When not charging, the background is set with 70 instead of 0xFF as the last
			// argument.
			WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, colorId, fullResName, 70);
			
			WidgetComponentUtil.setImageViewColorFilter(views, parentView, colorId, 0);
			if (getBatteryLevel(context) > 30){
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, imageId, mActiveColor);
			}else{
				WidgetComponentUtil.setImageViewColorFilter(views, parentView, imageId, 0);
			}
		}
	}
	
	@Override
	public String getSwitchLongValue(Context context, int state) 
	{
		int level = getBatteryLevel(context);
		// Charging at 100 gives the charged text, charging at 57 gives the charging text plus ":
		// 57%", and not charging at 57 gives just "57%".
		if(isCharging(context))
			if (level == 100)
				return context.getString(R.string.charged);
			else
				return context.getString(R.string.battery_charging)
						+ ": " + String.valueOf(level) + "%";
		else
			return String.valueOf(level) + "%";
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		int level = getBatteryLevel(context);
		// Unlike the long value, 100 shows the charged text whether or not the device is plugged
		// in.
		if (level == 100)
			return context.getString(R.string.charged);
		else
			return String.valueOf(level) + "%";
	}

	@Override
	public String getIndicatorValue(Context context, int state) {
		return String.valueOf(getBatteryLevel(context)) + "%";
	}
	
	protected boolean isCharging(Context context){
		// registerReceiver with a null receiver only returns the current sticky battery broadcast;
		// nothing stays registered.
		Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, DEFAULT_CHARGING_TYPE) != 0;
	}
	
	public String getBatteryResName(Context context){
		String resName = "";
		int intLevel = getBatteryLevel(context);
		
		// Charging uses three bands: 0 to 10 gives battery_charging_10, 11 to 30 gives
		// battery_charging_20, and above 30 gives battery_charging.
		if(isCharging(context)){
			if(intLevel <= 10){
				resName = "battery_charging_10";
			}else if(intLevel <= 30){
				resName = "battery_charging_20";
			}else{
				resName = "battery_charging"; //just use charging as it's > 30
			}
		}else{
			// When not charging, each band of ten maps to the next higher icon: 85 gives
			// battery_90, 45 gives battery_50, 5 gives battery_10, and 0 leaves the name empty.
			if(intLevel >= 90){
				resName = "battery_100";
			}else if(intLevel >= 80){
				resName = "battery_90";
			}else if(intLevel >= 70){
				resName = "battery_80";
			}else if(intLevel >= 60){
				resName = "battery_70";
			}else if(intLevel >= 50){
				resName = "battery_60";
			}else if(intLevel >= 40){
				resName = "battery_50";
			}else if(intLevel >= 30){
				resName = "battery_40";
			}else if(intLevel >= 20){
				resName = "battery_30";
			}else if(intLevel >= 10){
				resName = "battery_20";
			}else if(intLevel > 0){
				resName = "battery_10";
			}
		}
		
		return resName;
	}
	
	public int getBatteryLevel(Context context){
		Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);  
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// Integer division scales the level to a percentage and drops any fraction: level 150 on
		// scale 200 gives 75, and 199 of 200 gives 99.
		return (level * 100 / scale);
	}
}
