/*
 * Configures a home-screen widget on top of the preview activity. The widget host opens this
 * screen with an app widget id, the user picks a theme filtered to the widget size taken from the
 * subclass name, and choosing the accept item saves the widget under that id. The result starts as
 * cancelled, and only save sets RESULT_OK and clears $cancelled. If the screen closes while still
 * cancelled and not because of a configuration change, onDestroy deletes the allocated widget id.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;

import java.util.ArrayList;

public class OldConfigureActivity extends OldPreviewActivity {

    protected int $appWidgetId;
    protected WidgetModel $model;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_widget));

        // The result is set to cancelled up front so that leaving by back reports a cancelled
        // configuration; save replaces it.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, $appWidgetId);
        OldConfigureActivity.this.setResult(RESULT_CANCELED, resultValue);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id extra yields INVALID_APPWIDGET_ID, which is 0, so the > 0 check in
            // onDestroy skips it.
            $appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    @Override
    protected void showPopups() {
        // Do nothing - don't show popups on the config activity
    }

    @Override
    protected WidgetTheme initWidgets(String uniqueId) {

        // The widget size comes from the concrete class name: a name ending in
        // ConfigureActivity4x2 leaves the suffix 4x2, giving width 4 and height 2. A subclass
        // named any other way makes parsing throw.
        String className = getClass().getName();
        int startIdx = className.indexOf("ConfigureActivity");
        int endIdx = className.length();
        String dimensions = className.substring(startIdx + "ConfigureActivity".length(), endIdx);

        String[] sizeAry = dimensions.split("x");
        int width = Integer.parseInt(sizeAry[0]);
        int height = Integer.parseInt(sizeAry[1]);

        WidgetTheme theme = null;
        ArrayList<WidgetTheme> themes = ThemesManager.getThemes();
        sortThemes(themes);

        // Only themes that fit the size remain, with height passed before width. When no id
        // matches, the first remaining theme is used, so at least one theme must fit.
        themes = removeThemeOnSize(themes, height, width);
        if(uniqueId != null) {
            for (WidgetTheme t : themes) {
                if (t.getUniqueId().equals(uniqueId)) {
                    theme = t;
                    break;
                }
            }
        }
        if(theme == null) {
            theme = themes.get(0);
        }

        $selectedThemeUID = theme.getUniqueId();
        initUniqueComponents();
        return theme;
    }

    @Override
    protected String[] getSpinnerThemeList(WidgetTheme selectedTheme, ArrayList<WidgetTheme> themes, int selectedIndex) {
        String className = getClass().getName();
        int startIdx = className.indexOf("ConfigureActivity");
        int endIdx = className.length();
        String dimensions = className.substring(startIdx + "ConfigureActivity".length(), endIdx);

        String[] sizeAry = dimensions.split("x");
        int width = Integer.parseInt(sizeAry[0]);
        int height = Integer.parseInt(sizeAry[1]);

        // Titles are stored in the same order as the themes, so a spinner position indexes the
        // matching theme.
        String[] ret = new String[themes.size()];
        int i = 0;
        for (WidgetTheme th : themes) {
            ret[i] = th.getTitle();
            th.getWidgets();
            i++;
        }

        return ret;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_accept, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // Up/home returns false so it is handled elsewhere; every other item saves and closes.
        if (item.getItemId() == android.R.id.home) {
            ret = false;
        } else {
            save();
        }

        return (ret);
    }

    @Override
    public void onDestroy () {
        // getChangingConfigurations is 0 only when the activity is really going away rather than
        // being recreated for a rotation, so the widget id survives recreation.
        if($cancelled && $appWidgetId > 0 && this.getChangingConfigurations() == 0) {
            L.d("Looks like configuration was cancelled, deleting - $appWidgetId: %s ", $appWidgetId);
            AppWidgetHost host = new AppWidgetHost(getApplicationContext(), 0);
            host.deleteAppWidgetId($appWidgetId);
        }
        super.onDestroy();
    }

    @Override
    protected void finishCreate() {
        WidgetModel widget = null;
        if($widgets != null && $widgets.size() > 0) {
            widget = $widgets.get(0);
        }
        // If the first widget's size is disabled, a non-cancelable warning appears whose only
        // button closes the screen, so that widget cannot be configured.
        if (widget != null && !widget.getSize().isEnabled()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.widget_disabled_warning)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setPositiveButton(R.string.goback,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    OldConfigureActivity.this.finish();
                                }
                            });

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }

        // When the chosen theme has no widgets, the navigation jumps back to its first entry.
        if(widget == null) {
            getSupportActionBar().setSelectedNavigationItem(0);
        }
    }

    private void save() {
        WidgetModel widget = getCurrentWidgetModel();
        // The id is set only for the store call and reset to 0 right after, so the model object
        // does not keep this widget's id.
        widget.setAppWidgetId($appWidgetId);

        //Save widget data
        WidgetDataStore.saveInstanceUniqueType(getApplicationContext(), widget);

        widget.setAppWidgetId(0);

        Intent ret = new Intent();

        ret.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, $appWidgetId);
        OldConfigureActivity.this.setResult(RESULT_OK, ret);

        Util.makeToast(this, R.string.widget_added_success,
            Toast.LENGTH_LONG);

        // The change broadcast is sent only when the widget's style has at least one component
        // with options.
        ArrayList<WidgetComponent> withOptions = widget.getStyle().getComponentsWithOptions();
        if(withOptions != null && withOptions.size() > 0) {
            WidgetComponent component = withOptions.get(0);
            Util.announceIntent(this, "dorrarix.hdwidgets.WIDGET_CHANGED", 500);
        } else {
            L.w("Could not send intent out on widget add. No components.");
        }

        HDWAnalyticsUtil.logWidgetAdded(widget);

        // Clearing $cancelled before finish stops onDestroy from deleting the id that was just
        // saved.
        $cancelled = false;
        pollDataForWeatherSwitches(widget);

        finish();
    }

    @Override
    protected void finishIfLowMemory() {
    }

    protected void pollDataForWeatherSwitches(WidgetModel currentWidget) {
        // Refresh weather when the widget shows the chance of rain
        if(WidgetUtil.isSwitchAvailable(getApplicationContext(), "chance_of_rain", currentWidget)) {
            WeatherManager.refreshWeatherForDefaultLocation(getApplicationContext());
        }
    }

    @Override
    protected void initSelectedItem(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            $selectedItem = savedInstanceState.getInt("selectedItem", 0);
            // A restored position is clamped to the last widget: a saved 5 with 3 widgets becomes
            // 2.
            if($widgets != null && $selectedItem >= $widgets.size()) {
                $selectedItem = $widgets.size() - 1;
            }
        }
    }
}
