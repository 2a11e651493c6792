package dorrarix.hdwidgets.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherPrefsUtil;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Base widget that handles all the events, it uses WidgetStyle to define the widget and the components of its appearance
 */
public class CoreWidget extends AppWidgetProvider {

	/**
	 * Broadcast when the framework enables this provider for its first placed instance.
	 */
	public static final String WIDGET_ADDED = "dorrarix.hdwidgets.WIDGET_ADDED";
	/**
	 * Broadcast after deleted instances are processed, once per onDeleted call.
	 */
	public static final String WIDGET_REMOVED = "dorrarix.hdwidgets.WIDGET_REMOVED";

	/**
	 * Overwritten for each instance handled, so it holds the last model processed, not one per
	 * widget.
	 */
	protected WidgetModel mModel;
	protected ComponentName mComponentName;
	protected String mSize;


	@Override
	public void onEnabled(Context context) {
		Util.announceLocalIntent(context, CoreWidget.WIDGET_ADDED, 2000);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		// Enabled, disabled and deleted actions skip the full update and go straight to the base
		// dispatch.
		if (shouldOnReceiveContinue(intent, context, (action = intent.getAction()))) {
			// Update errors are only logged so the base dispatch below still runs for this intent.
			try {
				makeFullUpdate(context, intent);
			} catch (Exception e) {
                L.e("Widget did not update because something went wrong. Check exceptions - getSize(): %s", getSize());
                ExceptionLogger.log(e);
            }
			try {
				super.onReceive(context, intent);
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		} else {
			L.d("skipping the rest - getSize(): %s", getSize());
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDisabled(Context context) {
		L.d("getSize(): %s", getSize());
		super.onDisabled(context);
	}

	/**
	 * Get all the relevant data and populate the RemoteViews object which is used to update the widget using appWidgetManager
	 */
	protected void makeFullUpdate(Context context, Intent intent) {
		// Null ids make the full update look up every instance of this size.
		makeFullUpdate(context, intent, null);
	}

	/**
	 * Fully update a widget.
	 */
	protected void makeFullUpdate(Context pContext, Intent pIntent, int[] pAppWidgetIds) {
		/* Cleanup and filter the widget instances */
		WidgetSize.filterWidgets(pContext);
		int[] lAppWidgetIds;
		// With no explicit ids, every instance registered under this size's component is updated.
		if (pAppWidgetIds == null) {
			ComponentName lComponentName = getComponentName(pIntent);
			lAppWidgetIds = WidgetUtil.getAppWidgetIds(pContext, lComponentName, pIntent);
		} else
			lAppWidgetIds = pAppWidgetIds;

		// With no instances placed, return before starting the updater service.
		if (lAppWidgetIds == null || lAppWidgetIds.length == 0)
			return;
			
		/* Start widgetupdaterservice service to be sure it is running after each update */
		WidgetUpdaterService.start(pContext);
		for (int i = 0, l = lAppWidgetIds.length; i < l; i++) {
			int lAppWidgetId = lAppWidgetIds[i];
			String lUniqueTypeId = WidgetDataStore.getInstanceUniqueType(pContext, lAppWidgetId);
			// Instances with no stored type are skipped.
			if (lUniqueTypeId == null) {
                continue;
            }

			if ("hdwidgets-config".equals(lUniqueTypeId)) {
				/* Legacy configuration: show the old widget layout */
				RemoteViews lRemoteViews = new RemoteViews(pContext.getPackageName(), R.layout.widget_old);
				// Only positive ids are pushed.
				if (lAppWidgetId > 0) {
					try {
						//Push update to Appwidget Manager.
						WidgetUtil.pushUpdate(pContext, null, lAppWidgetId, lRemoteViews);
					} catch (Exception e) {
						L.e("Problem pushing error view to widget");
						/* Remove the widget through the host */
						AppWidgetHost host = new AppWidgetHost(pContext, 0);
						host.deleteAppWidgetId(lAppWidgetId);
					}
				}
			} else if (pIntent == null || !pIntent.hasExtra("uniqueTypeId") || pIntent.getStringExtra("uniqueTypeId").equals(lUniqueTypeId)) {
				/* Get the model for this widget */
				mModel = ThemesManager.getWidgetModel(pContext, lAppWidgetId, lUniqueTypeId);
				// Without a model the instance is skipped and keeps its current views.
				if (mModel == null) {
					L.e("Model is null - appWidgetId:%s / uniqueTypeId: %s", lAppWidgetId + "", lUniqueTypeId);
					continue;
				}
				/* Let WidgetStyle define if component(s) are interested in given update intent */
				if (pIntent != null && pIntent.getAction() != null && !pIntent.getAction().contains("android.appwidget.action") && !pIntent.getAction().contains("com.sec.android") && !mModel.getStyle().isIntentRelevant(pContext, pIntent, mModel)) {
					continue;
				}
	
				/* Start the weather manager if it hasn't been started yet when using one of the widgets */
				if (mModel.usesWeather(pContext) && !WeatherManager.isRunning()) {
					L.d("Starting weather service");
					WeatherManager.start(pContext);

					/* Start location library if there are local weather requests */
					if (WeatherPrefsUtil.shouldStartLocationLibrary() && Util.checkLocationPermission(pContext)) {
						LocationLibrary.start(pContext);
					}
				}

				/* Now lets create the RemoteViews object which the AppWidgetManager can consume and use to update the widgets */
				RemoteViews lRemoteViews;
				// A layout failure skips this instance; later ids in the array are still updated.
				try {
					lRemoteViews = createRemoteViews(pContext, mModel, lAppWidgetId);
				} catch (Exception e) {
					ExceptionLogger.log(e);
					continue;
				}
				// A component returning false stops the loop and nothing is pushed; a thrown
				// exception is only logged and the next component still runs.
				boolean lAllUpdated = true;
				WidgetComponent[] lComponents = mModel.getStyle().getComponents();
				for (WidgetComponent lComponent : lComponents) {
					try {
						if (!lComponent.updateWidget(pContext, lRemoteViews, lAppWidgetId, pIntent, mModel)) {
							lAllUpdated = false;
							break;
						}
					} catch (Exception e) {
						L.e("There was a problem updating the component: %s", e.getMessage());
						ExceptionLogger.log(e);
					}
				}
				/* Push the update only when no component stopped it */
				if (lAllUpdated) {
					try {
						// Pushed under the component name of the model's size.
						WidgetUtil.pushUpdate(pContext, mModel.getSize().getComponentName(), lAppWidgetIds[i], lRemoteViews);
					} catch (Exception e) {
						ExceptionLogger.log(e);
					}
				}
			}
		}
	}

	/**
	 * Create the RemoteViews object that can be updated
	 */
	@SuppressLint("NewApi")
	protected RemoteViews createRemoteViews(Context pContext, WidgetModel pModel, int pAppWidgetId) {
		//Get the package name from the theme
		String lPackageName = pModel.getStyle().getTheme().getResourcePackageName();
		/* Resource identifier of the layout file in the theme for this instance */
		int layout;
		// The options bundle with instance dimensions exists only from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					// Values are in dp. With a size of width 0, minHeight 110 selects the
					// collapsed layout; 200 or more selects the default.
					Bundle options = AppWidgetManager.getInstance(pContext).getAppWidgetOptions(pAppWidgetId);
					int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
					int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
					int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
					int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

					L.d("min - minWidth: %s x minHeight: %s / max - maxWidth: %s x maxHeight: %s", minWidth, minHeight, maxWidth, maxHeight);
					/* Use the collapsed layout for zero-width sizes when the minimum height is smaller than 200 */
					if (pModel.getSize().getWidth() == 0 && minHeight < 200) {
						L.d("getSize(): %s Using collapsed layout", getSize());
						layout = pModel.getStyle().getCollapsedLayoutResource(pContext);
					} else {
						//Default layout
						layout = pModel.getStyle().getLayoutResource(pContext);
					}
			
				} catch (Exception e) {
					// Any failure reading the options falls back to the default layout.
					layout = pModel.getStyle().getLayoutResource(pContext);
					ExceptionLogger.log(e);
				}
		} else {
			//Default layout before 4.1 because there is not yet an options bundle with dimension info.
			layout = pModel.getStyle().getLayoutResource(pContext);
		}

		/* Create the RemoteViews object */
		RemoteViews lRemoteViews = new RemoteViews(lPackageName, layout);
		return lRemoteViews;
	}

	@Override
	public void onDeleted(Context pContext, int[] pAppWidgetIds) {
		L.d("deleted - getSize(): %s", getSize());
        // Stored data is removed after the base dispatch; ids with no saved model are skipped.
        super.onDeleted(pContext, pAppWidgetIds);
		/* Remove data from data store */
		for (int pAppWidgetId : pAppWidgetIds) {
			L.d("Removing - appWidgetId: %s", pAppWidgetId);
			mModel = ThemesManager.getWidgetModel(pContext, pAppWidgetId);
			if (mModel == null) {
				L.e("Could not find saved configuration for appWidgetId: %s", pAppWidgetId);
				continue;
			}
			WidgetDataStore.removeInstance(pContext, pAppWidgetId, mModel);
		}
		// Cleanup and the removal broadcast run once, after all ids are handled.
		WidgetUpdaterService.cleanup(pContext);
		Util.announceLocalIntent(pContext, CoreWidget.WIDGET_REMOVED, 2000);
	}

	protected boolean shouldOnReceiveContinue(Intent pIntent, Context pContext, String pAction) {
		// Lifecycle actions return false so onReceive passes them to the framework without a full
		// update.
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(pAction))
			return false;
		if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(pAction))
			return false;
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(pAction))
			return false;
		return true;
	}


	public ComponentName getComponentName(Intent intent) {
		// Built once from getSize(); "4x2" splits into 4 and 2 for the component name.
		if (mComponentName == null) {
			String[] size = getSize().split("x");
			if (size.length > 0) {
				mComponentName = WidgetSize.createComponentName(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			}
		}
		return mComponentName;
	}

	protected String getSize() {
		// Derived once from the class name: dorrarix.hdwidgets.widgets.Widget4x2 gives "4x2", since
		// the package holds only lowercase "widget". Subclasses must keep the WidgetNxM naming.
		if (mSize == null) {
			String name = getClass().getName();
			mSize = name.substring(name.indexOf("Widget") + 6, name.length());
		}
		return mSize;
	}

	public static List<CoreWidget> getSubClasses() {
		// One instance per size provider; a new size class must be added here to be listed.
		ArrayList<CoreWidget> widgets = new ArrayList<CoreWidget>();
		widgets.add(new Widget0x0());
		widgets.add(new Widget0x1());
		widgets.add(new Widget1x1());
		widgets.add(new Widget1x2());
		widgets.add(new Widget1x4());
		widgets.add(new Widget2x1());
		widgets.add(new Widget2x2());
		widgets.add(new Widget3x5());
		widgets.add(new Widget4x1());
		widgets.add(new Widget4x2());
		widgets.add(new Widget4x3());
		widgets.add(new Widget4x4());
		widgets.add(new Widget4x7());
		widgets.add(new Widget5x1());
		widgets.add(new Widget5x2());
		widgets.add(new Widget5x3());
		widgets.add(new Widget5x5());
		widgets.add(new Widget6x1());
		widgets.add(new Widget6x2());
		widgets.add(new Widget8x1());
		widgets.add(new Widget8x2());
		return widgets;
	}

}
