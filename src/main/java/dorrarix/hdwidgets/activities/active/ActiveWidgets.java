/*
 * Shows the widgets currently placed on the user's screens by reusing the preview screen and
 * swapping its widget list when the active theme id is selected. initWidgets fills $widgets from
 * WidgetUtil.getActiveWidgets over $allWidgets. onResume builds that list again, compares the two
 * by app widget id, and reloads or resets navigation on any change. A null or empty active list
 * sends the user to UserGuide and finishes this activity.
 */
package dorrarix.hdwidgets.activities.active;

import android.content.Intent;
import android.os.Bundle;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.preview.PreviewActivity;
import dorrarix.hdwidgets.activities.userguide.UserGuide;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;

public class ActiveWidgets extends PreviewActivity {
	
	/**
	 * Theme id that selects the active-widgets list instead of a regular theme; initWidgets and
	 * onResume compare against it.
	 */
	public static final String ACTIVE_THEME_UNIQUE_ID = "dorrarix.hdwidgets/active";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initNavigationList(WidgetTheme selectedTheme) {
		super.initNavigationList(selectedTheme);
	}
	
	@Override
	protected void initAnalyticsAndBugSense() {
		super.initAnalyticsAndBugSense();
	}
	
	@Override
	protected WidgetTheme initWidgets(String themeUniqueId) {
		WidgetTheme theme = super.initWidgets(themeUniqueId);
		
		// A theme the parent found for any other id is returned untouched; only the active id, or
		// a null theme, falls through to the active list.
		if (theme != null && !ACTIVE_THEME_UNIQUE_ID.equals(themeUniqueId))
			return theme;
		
		$widgets = WidgetUtil.getActiveWidgets(getApplicationContext(), $allWidgets);
		
		// handle no widgets, show user guide
		if (shouldOpenUserGuide($widgets))
			openUserGuide();
		
		return theme;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_active_widgets, menu);
		return super.onSkipPreviewOptionsMenu(menu);
	}
	
	protected boolean shouldOpenUserGuide(ArrayList<WidgetModel> activeWidgets) {
		return activeWidgets == null || activeWidgets.size() == 0;
	}
	
	protected void openUserGuide() {
		Intent i = new Intent(this, UserGuide.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!ACTIVE_THEME_UNIQUE_ID.equals($selectedThemeUID))
			return;
		
		// check if the active widgets have changed
		ArrayList<WidgetModel> activeWidgets = WidgetUtil.getActiveWidgets(getApplicationContext(), $allWidgets);
		
		if (shouldOpenUserGuide(activeWidgets)) {
			openUserGuide();
			
			return;
		}

		boolean diff = (activeWidgets != null && $widgets == null) 
				|| (activeWidgets == null && $widgets != null);

		// Sizes are compared first; equal sizes still need the id checks below, since swapping one
		// widget for another keeps the count.
		if (!diff && activeWidgets.size() != $widgets.size())
			diff = true;

		// find differences between arrays
		if (!diff) {
			diff = false;
			
			// find newly active
			for (WidgetModel newActiveWidget : activeWidgets) {
				boolean active = false;
				for (WidgetModel oldActiveWidget : $widgets) {
					if (newActiveWidget.getAppWidgetId() == oldActiveWidget.getAppWidgetId())
						active = true;
				}
				if (!active) {
					diff = true;
					break;
				}
			}

			// find recently nonactive
			for (WidgetModel oldActiveWidget : $widgets) {
				boolean active = false;
				for (WidgetModel newActiveWidget : activeWidgets) {
					if (newActiveWidget.getAppWidgetId() == oldActiveWidget.getAppWidgetId())
						active = true;
				}
				if (!active) {
					diff = true;
					break;
				}
			}
		}
		
		// handle differences in widget states
		if (diff) {
			L.d("Difference detected between new & old active widgets");

			if (getSupportActionBar().getSelectedNavigationIndex() == 0) {
				reloadTheme(ACTIVE_THEME_UNIQUE_ID);
			} else {
				getSupportActionBar().setSelectedNavigationItem(0);
			}
		}
	}
}
