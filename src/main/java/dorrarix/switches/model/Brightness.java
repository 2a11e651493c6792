/*
 * Exposes screen brightness as a switch whose state is 1 in manual brightness mode and -1
 * otherwise, with its icon and text following the separate autobrightness switch. A content
 * observer and onSystemBrigthnessChange announce state intents when settings change. Tapping asks
 * for write-settings access and starts BrightnessHiddenActivity only if that access is not
 * granted. With automatic mode on, the autobrightness icon or label is used; otherwise the fill
 * icon's alpha and the percentage text come from the raw SCREEN_BRIGHTNESS value.
 */
package dorrarix.switches.model;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.activities.BrightnessHiddenActivity;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

public class Brightness extends SwitchModel {

	public static final String ID = "brightness";

	public static final String TOGGLE = "dorrarix.switches.TOGGLE_BRIGHTNESS";
	public static final String STATE_CHANGED = "dorrarix.switches.BRIGHTNESS_STATE_CHANGED";
	/**
	 * Cached state shared by all instances, null until getState first reads the mode.
	 */
	public static Boolean mState;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getToggleIntent() {
		return TOGGLE;
	}

	public static void onSystemBrigthnessChange(Context context) {
		// Looks up the registered brightness switch and announces its state intent.
		SwitchModel model = SwitchesFactory.getSwitch(Brightness.ID);
		Util.announceIntent(context, model.getStateIntent());
	}

	/**
	 * Each change announces the state intents of both this switch and the autobrightness switch,
	 * because this switch's icon and text depend on the autobrightness state. With no context, it
	 * does nothing.
	 */
	public static class BrightnessObserver extends ContentObserver {

		Context ctx = null;

		public BrightnessObserver(Handler handler, Context c) {
			super(handler);
			ctx = c;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (ctx != null) {
				SwitchModel model = SwitchesFactory.getSwitch(Brightness.ID);
				Util.announceIntent(ctx, model.getStateIntent());

				SwitchModel autoModel = SwitchesFactory.getSwitch("autobrightness");
				Util.announceIntent(ctx, autoModel.getStateIntent());
			}
		}
	}

	@Override
	public String getStateIntent() {
		return STATE_CHANGED;
	}

	@Override
	public int getState(Context context, boolean requery) {
		// Reads the mode on first use or on requery; otherwise returns the cached value.
		if (requery || mState == null) {
			mState = isBrightnessOn(context);
		}
		return mState ? 1 : -1;
	}

	@Override
	public boolean toggle(Context context) {
		// Brightness itself is not changed here, and the result is true whether or not access was
		// granted.
		boolean permissionGranted = Util.getWriteSettingAccess(context, context.getString(R.string.permission_brightness_title), context.getString(R.string.permission_brightness_message));
		if(!permissionGranted){
			Intent intent = new Intent(context, BrightnessHiddenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}

	@Override
	public void setIcon(Context context, ImageView icon, ImageView bg, String theme, int state, int onAlpha, int offAlpha) {
		int bgRes = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "brightness_bg");

		bg.setImageResource(bgRes);
		bg.setVisibility(View.VISIBLE);

		// Resolve ids via name
		int iconRes = 0;

		try {
			SwitchModel model = SwitchesFactory.getSwitch("autobrightness");

			// The autobrightness state is requeried on every call.
			if (model.getState(context, true) == 1) {
				iconRes = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "autobrightness");
				setAlpha(icon, offAlpha);
			} else {

				iconRes = SwitchIcons.getIconResource(context, context.getPackageName(), theme, "brightness_fill");

				// The raw brightness setting, 0 to 255 on standard Android, is passed straight to
				// setAlpha for the fill icon.
				int brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
				setAlpha(icon, brightnessLevel);
			}

			if (iconRes != 0) {
				icon.setImageResource(iconRes);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}

		// TODO get color as var
		icon.setColorFilter(mIconColor);
	}

	@Override
	public void setWidgetButtonState(Context context, String packageName, String theme, int state, RemoteViews views, View parentView, int colorId, int imageId, int simpleImageId) {
		boolean simple = super.setSimpleSwitchState(context, packageName, theme, state, views, parentView, colorId, imageId, simpleImageId);
		if (simple) {
			return;
		}
		WidgetComponentUtil.setViewVisibility(views, parentView, colorId, View.VISIBLE);
		// Here the background is tinted with mIconColor, while setIcon leaves the background
		// untinted.
		String fullResName = "switch_" + theme + "_brightness_bg";
		int bg_icon = Util.getDrawableResource(context, packageName, fullResName);
		WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, colorId, bg_icon, 255);
		WidgetComponentUtil.setImageViewColorFilter(views, parentView, colorId, mIconColor);

		try {
			SwitchModel model = SwitchesFactory.getSwitch("autobrightness");

			if (model.getState(context, true) == 1) {
				String resName = "switch_" + theme + "_" + "autobrightness";
				WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, imageId, resName, 255);
			} else {
				int brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
				String resName = "switch_" + theme + "_" + "brightness_fill";
				// The raw brightness value becomes the last argument, matching its use as alpha in
				// setIcon.
				WidgetComponentUtil.setImageViewDrawable(context, packageName, views, parentView, imageId, resName, brightnessLevel);
			}

		} catch (android.provider.Settings.SettingNotFoundException e) {
			L.e("Could not get brightness value");
			ExceptionLogger.log(e);
		}

		// TODO get color as var
		WidgetComponentUtil.setImageViewColorFilter(views, parentView, imageId, mIconColor);
	}

	@Override
	public String getSwitchLongValue(Context context, int state) {
		try {
			SwitchModel model = SwitchesFactory.getSwitch("autobrightness");
			if (model.getState(context, true) == 1) {
				return context.getString(R.string.autobrightness);
			} else {
				int brightnessLevel;
				brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
				// For example, brightness 128 gives 128*100/255 = 50.2, which rounds to "50%", and
				// 255 gives "100%".
				float percent = brightnessLevel * 100 / (float) 255;
				return Math.round(percent) + "%";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, giving an empty label.
		return "";
	}

	@Override
	public String getSwitchValue(Context context, int state) {
		try {
			SwitchModel model = SwitchesFactory.getSwitch("autobrightness");
			if (model.getState(context, true) == 1) {
				// Uses the shorter auto text rather than the autobrightness text of the long
				// value.
				return context.getString(R.string.auto);
			} else {
				int brightnessLevel;
				brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
				float percent = brightnessLevel * 100 / (float) 255;
				return Math.round(percent) + "%";
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return "";
	}

	protected static boolean isBrightnessOn(Context context) {
		boolean brightnessOn = false;
		int brightnessMode;
		try {
			brightnessMode = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			// "On" means automatic brightness is off. A missing setting yields false.
			if (brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				brightnessOn = true;
			}
		} catch (android.provider.Settings.SettingNotFoundException e) {
			L.d("Error in getting brigntness settings value");
			ExceptionLogger.log(e);
		}
		return brightnessOn;
	}
}
