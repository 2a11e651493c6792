/*
 * Shows the battery level as a percentage text and a level icon, and makes the "battery" view open
 * the system power usage screen. update is driven by the battery switch's state intent returned
 * from getRelevantIntents; it reads the level and icon name from BatteryMonitor and tints the icon
 * with the global icon color when the model supports icon colors.
 */
package dorrarix.hdwidgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.services.BatteryMonitor;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.switches.SwitchesFactory;
import dorrarix.util.Util;
import dorrarix.util.WidgetComponentUtil;

import java.util.ArrayList;
import java.util.Map;

public class Battery extends WidgetComponent {

	public static final String BATTERY_UPDATED = "dorrarix.hdwidgets.BATTERY_UPDATED";

	public Battery(String packageName, String themeId, String id) {
		super(packageName, themeId, id);
	}

	@Override
	public void setOptions(ArrayList<WidgetOption> options) {
		
	}

	@Override
	public String[] getRelevantIntents(Context context, WidgetModel model) {
		return setRelevantIntents(new String[] { SwitchesFactory.getSwitch("battery").getStateIntent() });
	}

	@Override
	public boolean update(Context context, RemoteViews views, View widgetView, int widgetId, Intent intent, WidgetModel model) {

		int level = BatteryMonitor.getBatteryLevel(context);
		int textColor = TextColor.getGlobalTextColor(context, model);

		// A level of 57 shows as "57%".
		String batText = level + "%";

		setTextViewText(context, views, widgetView, "batteryText", batText, textColor);

		String batteryDrawableName = BatteryMonitor.getBatteryResName(context);
		// An empty resource name skips the icon but still links the click target.
		if (!batteryDrawableName.equals("")) {
			int drawableResId = Util.getDrawableResource(context, getResourcePackageName(), batteryDrawableName);
			// Both branches set the same drawable; only this one adds the color filter.
			if (model.isIconColorAvailable(context)) {
				setImageViewResource(context, views, widgetView, "batteryLevel", drawableResId);
				int iconColor = IconColor.getGlobalIconColor(context, model);
				int batteryLevelResId = Util.getIdResource(context, getResourcePackageName(), "batteryLevel");
				
				WidgetComponentUtil.setImageViewColorFilter(views, widgetView, batteryLevelResId, iconColor);
			} else {
				setImageViewResource(context, views, widgetView, "batteryLevel", drawableResId);
			}
		}
		linkButtons(context, views);

		return true;
	}

	@Override
	public void setParams(Map params) {
	}

	protected void linkButtons(Context context, RemoteViews views) {
		// Without RemoteViews there is nothing to attach a click intent to.
		if (views == null)
			return;
		PendingIntent pendingIntent = null;

		Intent i = new Intent().setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
		if (i != null) {
			// FLAG_UPDATE_CURRENT with request code 0 reuses any matching pending intent and
			// replaces its extras.
			pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			WidgetUtil.setOnClickPendingIntent(context, views, getResourcePackageName(), "battery", pendingIntent);
		}
	}
}
