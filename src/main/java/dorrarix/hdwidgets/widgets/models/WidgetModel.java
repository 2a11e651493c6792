/*
 * Describes a widget by its grid width and height, and onCreate derives the orientation, type
 * string and component name from them. Preview options are staged in a lazily created map, and
 * savePreviewOptions writes them through WidgetConfigUtil before clearing the map. The component's
 * enabled state is read and changed through PackageManager.
 */
package dorrarix.hdwidgets.widgets.models;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.preferences.WidgetConfigUtil;
import dorrarix.hdwidgets.widgets.WidgetStyle;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.util.L;

import java.util.HashMap;
import java.util.Set;

public class WidgetModel {

	protected HashMap<WidgetOption, String> previewOptionMap;

	protected int orientation;

	protected int gridWidth;

	protected int gridHeight;

	protected String widgetType;

	protected int appWidgetId = 0;

	protected ComponentName componentName;

	protected WidgetStyle style;

	/**
	 * Leaves every field at its default, so onCreate must run before the size getters, type or
	 * component name are meaningful.
	 */
	public WidgetModel() {

	}

	/**
	 * Constructor for new Widgets without AppWidgetId
	 * 
	 * @param gridWidth
	 * @param gridHeight
	 */
	public WidgetModel(int gridWidth, int gridHeight) {
		onCreate(gridWidth, gridHeight);
	}

	/**
	 * Constructor for existing Widgets with AppWidgetId
	 * 
	 * @param appWidgetId
	 * @param size
	 */
	public WidgetModel(int appWidgetId, String size) {
		// The size must be "WxH", e.g. "4x2" gives width 4 and height 2; other input throws from
		// split indexing or parseInt.
		String[] sizeAry = size.split("x");
		int width = Integer.parseInt(sizeAry[0]);
		int height = Integer.parseInt(sizeAry[1]);

		this.appWidgetId = appWidgetId;
		onCreate(width, height);
	}

	public void savePreviewOption(WidgetOption option, int selectedIndex) {
		// Turns an index into that option's valueList entry; an index out of range throws.
		savePreviewOption(option, option.valueList[selectedIndex]);
	}

	public void savePreviewOption(WidgetOption widgetOption, String val) {
		if (previewOptionMap == null) {
			previewOptionMap = new HashMap<WidgetOption, String>();
		}
		previewOptionMap.put(widgetOption, val);

	}

	public String getPreviewOption(WidgetOption option) {
		if (previewOptionMap != null && previewOptionMap.containsKey(option)) {
			return previewOptionMap.get(option);
		}

		return null;
	}

	public void removePreviewOption(WidgetOption option) {
		if (previewOptionMap != null && previewOptionMap.containsKey(option)) {
			previewOptionMap.remove(option);
		} else {
			// Only logs; getUniqueType reads the style, so a style must be set before this path
			// runs.
			L.d("Could not delete option: " + getUniqueType() + " / " + option.getUniqueId());
		}

	}

	/**
	 * Returns true if at least one staged option had a non-null value to write; the map is cleared
	 * afterwards either way.
	 */
	public boolean savePreviewOptions(Context ctx) {
		boolean anySaved = false;
		if (previewOptionMap != null && previewOptionMap.size() > 0) {

			Set<WidgetOption> options = previewOptionMap.keySet();
			for (WidgetOption widgetOption : options) {
				if (savePreviewOption(ctx, widgetOption)) {
					anySaved = true;
				}
			}

			// Cleared after the loop, since changing the map while iterating its keySet would
			// throw ConcurrentModificationException.
			previewOptionMap.clear();
		}

		return anySaved;
	}

	public boolean savePreviewOption(Context ctx, WidgetOption widgetOption) {

		boolean isSaved = false;

		// Null covers both an option never staged and one staged with a null value; neither is
		// written.
		String val = getPreviewOption(widgetOption);
		if (val != null) {
			saveOption(ctx, widgetOption, val);
			isSaved = true;
		}

		return isSaved;
	}

	public void saveOption(Context ctx, WidgetOption option, String value) {
		WidgetConfigUtil.saveOption(ctx, this, option, value);
	}

	public void onCreate(int gridWidth, int gridHeight) {
		// Heights above 3 give a horizontal layout, e.g. 4x4 is horizontal and 4x2 is vertical.
		this.orientation = gridHeight > 3 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;

		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.componentName = createComponentName(gridWidth, gridHeight);
		// For 4x2 this yields type "Widget4x2", matching the class name built in
		// createComponentName.
		widgetType = "Widget" + gridWidth + "x" + gridHeight;

	}

	public static ComponentName createComponentName(int gridWidth, int gridHeight) {
		return new ComponentName("dorrarix.hdwidgets", ("dorrarix.hdwidgets.widgets." + "Widget" + gridWidth + "x" + gridHeight));
	}

	public String getUniqueType() {
		// Joins the size label with three style values using slashes, e.g. "4x2/package/theme/id";
		// a null style throws.
		return getSizeLabel() + "/" + getStyle().getPackageName() + "/" + getStyle().getThemeId() + "/" + getStyle().getId();

	}

	public String getWidgetType() {
		return widgetType;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getSizeLabel() {
		return gridWidth + "x" + gridHeight;
	}

	public String getSpacedSizeLabel() {
		// Same as getSizeLabel but with spaces, e.g. "4 x 2".
		return gridWidth + " x " + gridHeight;
	}

	public String getSizeLabelCondensed() {
		return gridWidth + "x" + gridHeight;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public int getAppWidgetId() {
		return appWidgetId;
	}

	public boolean isAppWidgetIdValid() {
		// Only positive ids count as valid; zero, negatives and INVALID_APPWIDGET_ID are rejected.
		return !(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || appWidgetId == 0 || appWidgetId < 0);
	}

	public ComponentName getComponentName() {
		return componentName;
	}

	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;

	}

	public WidgetStyle getStyle() {
		return style;
	}

	public void setStyle(WidgetStyle style) {
		this.style = style;
	}

	public void setStyle(int appWidgetId, WidgetStyle style) {
		this.appWidgetId = appWidgetId;
		this.style = style;
	}

	public boolean isEnabled(Context appCtx) {
		PackageManager packageManager = appCtx.getPackageManager();
		int enabledSetting = packageManager.getComponentEnabledSetting(getComponentName());
		// DEFAULT means the manifest setting applies, and it is counted as enabled here.
		return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	public void enableComponent(Context appCtx) {
		PackageManager packageManager = appCtx.getPackageManager();
		// Enabling restores DEFAULT rather than forcing ENABLED, which isEnabled still reports as
		// enabled; DONT_KILL_APP keeps the process alive.
		packageManager.setComponentEnabledSetting(getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}

	public void disableComponent(Context appCtx) {
		PackageManager packageManager = appCtx.getPackageManager();
		packageManager.setComponentEnabledSetting(getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

}
