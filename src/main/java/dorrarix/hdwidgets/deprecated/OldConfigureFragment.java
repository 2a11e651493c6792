/*
 * Runs the widget-configuration screen: the user picks a theme from an action-bar drop-down, the
 * inherited preview shows it, and accepting stores the shown model under the host-supplied widget
 * id. The widget id and the configure activity class come in through the constructor and are kept
 * across recreation in the saved-instance bundle. The theme list is built in onActivityCreated,
 * and choosing an entry loads that theme into the preview. save() is the only path that clears
 * mCancelled. Any other exit deletes the widget id in onDestroy, unless the activity is only being
 * recreated for a configuration change.
 */
package dorrarix.hdwidgets.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.widget.PreviewFragment;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

public class OldConfigureFragment extends PreviewFragment {
    /**
     * Starts true, so leaving the screen by any route other than save() counts as a cancel and
     * releases the widget id in onDestroy.
     */
    protected boolean mCancelled = true;
    protected int mAppWidgetId;
    /**
     * Its class name must end in ConfigureActivity followed by the widget size; initNavigationList
     * parses that suffix.
     */
    protected Class<?> mActivityClass;
    
    /**
     * Used when the system recreates the fragment; both fields then come only from the
     * saved-instance bundle in onCreate.
     */
    public OldConfigureFragment() {
    }
    
    public OldConfigureFragment(int appWidgetId, Class<?> activityClass) {       
        this.mAppWidgetId = appWidgetId;
        this.mActivityClass = activityClass;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the constructor value when the key is missing; both fields are
            // restored before the base onCreate runs.
            mAppWidgetId = savedInstanceState.getInt("configure_app_widget_id", mAppWidgetId);
            Class<?> activityClass = (Class<?>) savedInstanceState.getSerializable("configure_activity_class");
            // A null class in the bundle leaves the constructor value in place, since
            // initNavigationList reads the class name.
            if (activityClass != null)
                mActivityClass = activityClass;
        }
        super.onCreate(savedInstanceState);

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("configure_app_widget_id", mAppWidgetId);
        outState.putSerializable("configure_activity_class", mActivityClass);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds the navigation list from the inherited mSelectedTheme before the base
        // onActivityCreated runs.
        initNavigationList(mSelectedTheme);
        super.onActivityCreated(savedInstanceState);        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getCoreActivity().getSupportActionBar().setTitle(getString(R.string.add_widget));
        getCoreActivity().getSupportActionBar().setIcon(R.drawable.app_icon);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_accept, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // Returning false for home leaves the up action to other handlers; every other item,
        // including the accept item from menu_accept, saves and closes the screen.
        if (item.getItemId() == android.R.id.home) {            
            // no op
        } else {
           save();
           handled = true;
        }
        
        return handled;
    }
    
    @Override
    public void onDestroy() {        
        if (mCancelled) {
            // A nonzero getChangingConfigurations means the activity is only being recreated, for
            // example on rotation, so the id is kept for the new instance; an id of 0 or less is
            // treated as no widget.
            if (mAppWidgetId > 0 && getCoreActivity().getChangingConfigurations() == 0) {
                L.d("Looks like configuration was cancelled, deleting - mAppWidgetId: %s", mAppWidgetId);
        
                // Deleting the id through an AppWidgetHost has the widget service drop the widget
                // that was never configured.
                AppWidgetHost host = new AppWidgetHost(getCoreActivity().getApplicationContext(), 0);
                host.deleteAppWidgetId(mAppWidgetId);
            }
        }
        
        super.onDestroy();
    }

    protected void finishCreate() {
        WidgetModel firstWidgetModel = null;
        // Only the first model is checked; with no models the drop-down is moved to its first
        // entry at the end.
        if (mWidgets != null && mWidgets.size() > 0) {
            firstWidgetModel = mWidgets.get(0);
        }
        
        if (firstWidgetModel != null) {
            if (!firstWidgetModel.getSize().isEnabled()) {
                // The dialog cannot be cancelled and its only button finishes the activity, so a
                // disabled size leaves no way forward on this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getCoreActivity());
                builder.setMessage(R.string.widget_disabled_warning)
                       .setCancelable(false)
                       .setTitle(R.string.warning)
                       .setPositiveButton(R.string.goback, new DialogInterface.OnClickListener() {
                           public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
                               getCoreActivity().finish();
                           }
                   });
                AlertDialog alert = builder.create();
                
                alert.show();
            }
        }
        
        if (firstWidgetModel == null)
            getCoreActivity().getSupportActionBar().setSelectedNavigationItem(0);
    }
    
    @SuppressWarnings("deprecation")
    private void save() {        
        WidgetModel model = mPreviewView.getCurrentWidgetModel();
        
        // save model and announce the add
        model.setAppWidgetId(mAppWidgetId);
        // The id is set only for the store call and reset to 0 right after, so the model held by
        // the preview goes back to having no widget id.
        WidgetDataStore.saveInstanceUniqueType(getCoreActivity().getApplicationContext(), model);
        model.setAppWidgetId(0);
        
        // set return intent
        Intent resultValue = new Intent();
        // The standard appwidget configuration contract expects RESULT_OK with EXTRA_APPWIDGET_ID
        // for the host to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        getCoreActivity().setResult(Activity.RESULT_OK, resultValue);
        
        Util.makeToast(getCoreActivity(), R.string.widget_added_success, Toast.LENGTH_LONG);
        
        // send out widget changed intent
        ArrayList<WidgetComponent> components = model.getStyle().getComponentsWithOptions();
        
        // The change broadcast goes out only when the style has at least one component with
        // options; otherwise a warning is logged and the save still completes.
        if (components != null && components.size() > 0) {
            @SuppressWarnings("unused")
            WidgetComponent component = components.get(0);
            
            // announce after a short delay
            Util.announceIntent(getCoreActivity(), "dorrarix.hdwidgets.WIDGET_CHANGED", 500);
        } else {
            L.w("Could not send intent out on widget add. No components.");
        }
        
        // log event
        HDWAnalyticsUtil.logWidgetAdded(model);
        
        // update cancelled status so onDestroy keeps the widget id
        mCancelled = false;
        
        // poll data for switches
        pollDataForWeatherSwitches(model);
        
        // done
        getCoreActivity().finish();
    }
    
    protected void pollDataForWeatherSwitches(WidgetModel model) {        
        // A refresh for the default location starts only if the chance_of_rain switch is available
        // for the saved model, so that switch gets data to show.
        if (WidgetUtil.isSwitchAvailable(getCoreActivity().getApplicationContext(), "chance_of_rain", model)) {
            WeatherManager.refreshWeatherForDefaultLocation(getCoreActivity().getApplicationContext());
        }
    }
    
    @Override
    protected void finishIfLowMemory() {
        // do nothing we dont want to finish on low memory
    }

    protected void initNavigationList(WidgetTheme selectedTheme) {
        // List navigation puts the theme drop-down where the title was, so the title display is
        // turned off.
        getCoreActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getCoreActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        ThemesManager.getThemes();
        ArrayList<WidgetTheme> spinnerThemes = new ArrayList<WidgetTheme>();
        
        List<WidgetTheme> themes = ThemesManager.getThemesSorted();
        
        // widget size is taken from the activity class name, e.g. ...ConfigureActivity4x2
        String className = mActivityClass.getName();
        int suffixStart = className.indexOf("ConfigureActivity");
        // 17 is the length of "ConfigureActivity", so the substring is the text after it: "4x2"
        // splits into ["4", "2"]. Both parts must be integers or parseInt throws
        // NumberFormatException.
        String size = className.substring(suffixStart + 17, className.length());
        String[] sizeAry = size.split("x");
        Integer.parseInt(sizeAry[0]);
        Integer.parseInt(sizeAry[1]);
        
        for (WidgetTheme theme : themes) {
            spinnerThemes.add(theme);
        }
        
        int selectedIndex = 0;
        
        // Matches by unique id and keeps the last match; with a null or unmatched selectedTheme
        // the index stays 0, the first theme.
        for (int i = 0; i < spinnerThemes.size(); i++) {
            WidgetTheme theme = spinnerThemes.get(i);
            if (selectedTheme != null && theme.getUniqueId().equals(selectedTheme.getUniqueId())) {
                selectedIndex = i;
            }
        }
        
        // The titles come back in spinnerThemes order, so an adapter position maps straight to
        // spinnerThemes.get(position) in the callback below.
        String[] spinnerThemesArray = getSpinnerThemeList(selectedTheme,
                                                                spinnerThemes,
                                                                selectedIndex,
                                                                sizeAry);

        
        // The action bar's themed context makes the spinner rows match the bar's styling.
        Context context = getCoreActivity().getSupportActionBar().getThemedContext();

        ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(context, R.layout.sherlock_spinner_item, spinnerThemesArray);
        listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        
        getCoreActivity().getSupportActionBar().setListNavigationCallbacks(listAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {                
                // The preview selection is reset to the first item on every pick, even when the
                // same theme is chosen again.
                mPreviewView.setSelectedItem(0);        
                // The picked theme is loaded unless it is already shown.
                WidgetTheme theme = spinnerThemes.get(itemPosition);
                if (!theme.equals(mSelectedTheme))
                    load(theme, true);
                return true;
            }        
        });
        
        // Points the drop-down at the theme found above, so the list opens on the theme already
        // being shown.
        if (getCoreActivity().getSupportActionBar().getSelectedNavigationIndex() != selectedIndex)
            getCoreActivity().getSupportActionBar().setSelectedNavigationItem(selectedIndex);
    }
    
    /**
     * Returns one title per theme, index-aligned with spinnerThemes; width, height and
     * selectedIndex do not change the titles.
     */
    protected String[] getSpinnerThemeList(WidgetTheme selectedTheme,
                                                        ArrayList<WidgetTheme> spinnerThemes,
                                                        @SuppressWarnings("unused") int selectedIndex,
                                                        String[] sizeAry) {        
        @SuppressWarnings("unused")
        int width = Integer.parseInt(sizeAry[0]);
        @SuppressWarnings("unused")
        int height = Integer.parseInt(sizeAry[1]);
        
        String[] spinnerThemesArray = new String[spinnerThemes.size()];
        
        int i = 0;
        
        for (WidgetTheme t : spinnerThemes) {            
            spinnerThemesArray[i] = t.getTitle();
            
            t.getWidgets();
            
            i++;
        }
        
        return spinnerThemesArray;
    }
}
