/*
 * Turns the preview screen into a view of the widgets currently placed, a pseudo-theme identified
 * by ACTIVE_THEME_UNIQUE_ID. initWidgets swaps in the live active widgets, and both it and
 * onResume open the user guide and close this screen when none are active. onResume compares
 * freshly read active widgets with $widgets by app widget id and reloads the pseudo-theme when
 * they differ.
 */
package dorrarix.hdwidgets.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;

import java.util.ArrayList;

public class OldActiveWidgets extends OldPreviewActivity {
    /**
     * This is not a real theme id; it marks the active-widgets pseudo-theme in $selectedThemeUID
     * and in reloadTheme calls.
     */
    public final static String ACTIVE_THEME_UNIQUE_ID = "dorrarix.hdwidgets/active";

    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Override
    protected void initNavigationList(WidgetTheme selectedTheme) {
        super.initNavigationList(selectedTheme);
    }

    @Override
    protected WidgetTheme initWidgets(String themeUniqueId) {
        WidgetTheme selectedTheme = super.initWidgets(themeUniqueId);
        // The active list is used either when the parent found no theme for the id or when the
        // active pseudo-theme was requested.
        if(selectedTheme == null || (ACTIVE_THEME_UNIQUE_ID.equals(themeUniqueId))) {
            $widgets = WidgetUtil.getActiveWidgets();
            if(shouldOpenUserGuide($widgets)) {
                openUserGuide();
            }
        }
        return selectedTheme;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_active_widgets, menu);
        return super.onSkipPreviewOptionsMenu(menu);
    }

    protected boolean shouldOpenUserGuide(ArrayList<WidgetModel> activeWidgets) {
        return activeWidgets == null || (activeWidgets.size() == 0);
    }

    protected void openUserGuide() {
        Intent i = new Intent(this, UserGuide.class);
        // The guide leaves no history entry and this screen finishes, so backing out of the guide
        // does not return to an empty widget list.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    public void onResume() {
        super.onResume();
        if(ACTIVE_THEME_UNIQUE_ID.equals($selectedThemeUID)) {
            ArrayList<WidgetModel> activeWidgets = WidgetUtil.getActiveWidgets();
            if(shouldOpenUserGuide(activeWidgets)) {
                openUserGuide();
                return;
            }
            boolean doReload = false;
            // After the guide check activeWidgets cannot be null, so this condition fires only
            // when no list had been loaded before.
            if((activeWidgets != null && $widgets == null) || (activeWidgets == null && $widgets != null)) {
                doReload = true;
            }
            if (!doReload) {
                // Sizes are compared first. With equal sizes the ids are matched in both
                // directions, because duplicates can hide a difference in one direction: old {5,7}
                // and new {5,5} pass the new-to-old check but fail old-to-new on 7.
                if (activeWidgets.size() != $widgets.size()) {
                    doReload = true;
                }
                if (!doReload) {
                    for (WidgetModel newActiveWidget : activeWidgets) {
                        boolean foundMatch = false;
                        for (WidgetModel oldActiveWidget : $widgets) {
                            if (newActiveWidget.getAppWidgetId() == oldActiveWidget.getAppWidgetId()) {
                                foundMatch = true;
                            }
                        }
                        if (!foundMatch) {
                            doReload = true;
                            break;
                        }
                    }
                    if (!doReload) {
                        for (WidgetModel oldActiveWidget : $widgets) {
                            boolean foundMatch = false;
                            for (WidgetModel newActiveWidget : activeWidgets) {
                                if (newActiveWidget.getAppWidgetId() == oldActiveWidget.getAppWidgetId()) {
                                    foundMatch = true;
                                }
                            }
                            if (!foundMatch) {
                                doReload = true;
                                break;
                            }
                        }
                    }
                }
            }
            if(doReload) {
                L.d("Difference detected between new & old active widgets");
                // Navigation index 0 is treated as the active-widgets entry: when it is already
                // selected the theme reloads directly, otherwise the selection moves to it.
                if(getSupportActionBar().getSelectedNavigationIndex() == 0) {
                    reloadTheme(ACTIVE_THEME_UNIQUE_ID, true);
                } else {
                    getSupportActionBar().setSelectedNavigationItem(0);
                }
            }
        }
    }
}
