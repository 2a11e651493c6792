/*
 * Configures one new app widget id. The widget size comes from the host configure activity's class
 * name, and the user picks a theme from a spinner limited to themes with widgets at that size.
 * Selecting save stores the previewed model under the id, returns RESULT_OK with that id and
 * finishes the activity. If the fragment is destroyed without a save and not because of a
 * configuration change, the id is deleted from the host so no unconfigured widget remains. The
 * save menu item stays hidden until a load has produced a widget list.
 */
package dorrarix.hdwidgets.fragments.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dorrarix.hdwidgets.activities.configure.ConfigureActivity;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.widget.options.WidgetThemeSpinner;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ConfigureFragment extends PreviewFragment {

	protected WidgetThemeSpinner mThemeSpinner;
    protected int mAppWidgetId;
    /**
     * Stays true until save() completes; onDestroy reads it to decide whether to delete the widget
     * id.
     */
    protected boolean mCancelled = true;
    protected MenuItem mMenuItemSave;
    /**
     * Lets onCreateOptionsMenu know a load already finished if the menu is created after it.
     */
    protected boolean mIsWidgetLoaded = false;

	protected WidgetThemeSpinner.OnThemeSelectionListener mThemeSelectionListener = new WidgetThemeSpinner.OnThemeSelectionListener(){
		@Override
		public void onThemeChanged(WidgetTheme widgetTheme) {
			// Ignores reselection of the current theme. Otherwise it resets the preview to its
			// first item, persists the theme and reloads without reinitialising the size spinner.
			if(mSelectedTheme == null || !mSelectedTheme.equals(widgetTheme)){
				mSelectedTheme = widgetTheme;
				mPreviewView.setSelectedItem(0);
			    mDataStore.saveLastSelectedTheme(widgetTheme);
			    load(widgetTheme, true);
			}
		}

		@Override
		public void onAddMoreClick() {
			WidgetPacksFragment fragment = new WidgetPacksFragment();
			getCoreActivity().setFragment(fragment);
		}
	};

    /**
     * Needed so the framework can recreate the fragment; instances made this way keep mAppWidgetId
     * at 0, which onDestroy treats as nothing to delete.
     */
    public ConfigureFragment() { }
    
    public ConfigureFragment(int appWidgetId, Class<?> configureActivityClass){
    	super();
    	mAppWidgetId = appWidgetId;
    	mDataStore.setSelectedSize(getSize(configureActivityClass));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSelectedTheme = mDataStore.getLastSelectedTheme();
		WidgetSize selectedSize = mDataStore.getSelectedSize();
		L.d("widget size : %s isEnabled: %s", selectedSize.toString(), selectedSize.isEnabled());
		// A disabled size gets a blocking warning whose only button finishes the activity.
		if (!selectedSize.isEnabled()) {
			showWidgetSizeDisableWarningPopup();
		}
		List<WidgetTheme> widgetThemes = ThemesManager.getThemesSorted(selectedSize);
		// If the last theme has no widgets at this size, the first sorted theme is used and
		// persisted.
		if (widgetThemes != null && !widgetThemes.contains(mSelectedTheme) && widgetThemes.size() > 0) {
			L.d();
			mSelectedTheme = widgetThemes.get(0);
			mDataStore.saveLastSelectedTheme(mSelectedTheme);
		}
		L.d("widgetSize after change: %s", selectedSize);
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setActionBar() {
		getCoreActivity().getSupportActionBar().setTitle(getString(R.string.add_widget));
	}

	public void onVisible() {
		super.onVisible();
		showPopups();
	}

	@Override
	public ConfigureActivity getCoreActivity() {
		return (ConfigureActivity)getActivity();
	}

	@Override
	public void onDestroy() {
		// getChangingConfigurations() is 0 unless the activity is being torn down for recreation,
		// such as a rotation, so a rotation does not delete the id.
		if (mCancelled && mAppWidgetId > 0 && getCoreActivity().getChangingConfigurations() == 0) {
			L.d("Looks like configuration was cancelled, deleting - mAppWidgetId: %s", mAppWidgetId);
			AppWidgetHost appWidgetHost = new AppWidgetHost(getCoreActivity().getApplicationContext(), 0);
			appWidgetHost.deleteAppWidgetId(mAppWidgetId);
		}
		super.onDestroy();
	}

	@Override
	public String getUniqueId() {
		// e.g. id 37 gives "Configure37".
		return "Configure" + mAppWidgetId;
	}

	protected void showWidgetSizeDisableWarningPopup(){
		L.d();
		getCoreActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getCoreActivity());
				builder.setMessage(R.string.widget_disabled_warning).setCancelable(false).setTitle(R.string.warning)
				.setPositiveButton(R.string.goback, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getCoreActivity().finish();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	protected void initSpinner(boolean skipSizeSpinnerInit) {
		initThemeSpinner();
	}

	protected void initThemeSpinner() {
		WidgetSize widgetSize = mDataStore.getSelectedSize();
		List<WidgetTheme> widgetThemes = ThemesManager.getThemesSorted(widgetSize);
		// First call builds the spinner only when at least one theme exists; later calls update it
		// in place.
		if(mThemeSpinner == null) {
			if(widgetThemes.size() > 0) {
				if(!widgetThemes.contains(mSelectedTheme)) {
					mSelectedTheme = widgetThemes.get(0);
				}
				mThemeSpinner = new WidgetThemeSpinner(getCoreActivity(), widgetThemes, mSelectedTheme, widgetSize, mThemeSelectionListener);
			}
		}else {
			mThemeSpinner.update(getCoreActivity(), widgetThemes, mSelectedTheme, widgetSize);
		}
	}

	/**
	 * Parses the size from the text after "ConfigureActivity" in the class name, e.g. a name
	 * ending "ConfigureActivity4x2" gives "4x2", split to width 4 and height 2. A name without
	 * that pattern makes indexOf return -1 or the parse throw.
	 */
	protected WidgetSize getSize(Class<?> configureActivityClass){
		String className = configureActivityClass.getName();
		String sizeString = className.substring(className.indexOf("ConfigureActivity") + "ConfigureActivity".length(), className.length());
		String[] dimensions = sizeString.split("x");
		int width = Integer.parseInt(dimensions[0]);
		int height = Integer.parseInt(dimensions[1]);
		return new WidgetSize(width, height);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_accept, menu);
		L.d();
		mMenuItemSave = menu.findItem(R.id.save);
		// Hidden until a load yields widgets; load() reveals it if the menu already exists.
		if(!mIsWidgetLoaded && mMenuItemSave != null){
			mMenuItemSave.setVisible(false);
		}
        super.onCreateOptionsMenu(menu, inflater);
	}

	protected void load(WidgetTheme widgetTheme, boolean skipSizeSpinnerInit) {
		super.load(widgetTheme, skipSizeSpinnerInit);
		L.d();
		if(mWidgets != null){
			mIsWidgetLoaded = true;
			if(mMenuItemSave != null){
				mMenuItemSave.setVisible(true);
			}
		}
	}

	protected void initWidgets(WidgetTheme widgetTheme) {
		mWidgets = null;
   		WidgetSize widgetSize = mDataStore.getSelectedSize();
		// When the theme has no widgets at this size and all themes are loaded, the first sorted
		// theme that has some is loaded instead, and this call returns early.
		if (widgetTheme.containsWidgets(widgetSize)) {
			mWidgets = widgetTheme.getEnabledWidgets(widgetSize);
		}else if(mAreAllThemeLoaded){
			List<WidgetTheme> widgetThemes = ThemesManager.getThemesSorted(widgetSize);
			if(widgetThemes != null) {
				for(WidgetTheme theme: widgetThemes) {
					if(theme.containsWidgets(widgetSize)) {
						load(theme, false);
						return;
					}
				}
			}
		}
		if(mWidgets == null){
			L.d("mWidgets list is null.");
		}else{
			L.d("mWidgets list is not null.");
			mPreviewView.setWidgets(mWidgets);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// False leaves Up navigation to the activity; every other item is treated as save.
			return false;
		} else {
			try {
				save();
			} catch (Exception e) {
				ExceptionLogger.log(e);
				Util.makeToast(getCoreActivity(), R.string.crash_toast_text, Toast.LENGTH_LONG);
			}
			// Save failures are logged and shown as a toast rather than propagated, and the item
			// still counts as handled.
			return true;
		}
	}

	private void save() {
		WidgetModel widgetModel = mPreviewView.getCurrentWidgetModel();
		// The id is set only for the store calls and reset to 0 afterwards, so the previewed model
		// no longer carries it.
		widgetModel.setAppWidgetId(mAppWidgetId);

		// Make sure only one instance of lock screen widget, delete other if any
		if(widgetModel.getSize().isLockscreenWidget()) {
			WidgetUtil.deleteOtherLockScreenWidgets(getCoreActivity().getApplicationContext(), widgetModel);
		}
		
		WidgetDataStore.saveInstanceUniqueType(getCoreActivity().getApplicationContext(), widgetModel);
		widgetModel.setAppWidgetId(0);

		Intent returnValue = new Intent();
		// The host expects the configured id back in the result for the widget to be placed.
		returnValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		getCoreActivity().setResult(Activity.RESULT_OK, returnValue);
		Util.makeToast(getCoreActivity(), R.string.widget_added_success, Toast.LENGTH_LONG);

		ArrayList<WidgetComponent> components = widgetModel.getStyle().getComponentsWithOptions();
		if (components != null && components.size() > 0) {
			widgetModel.savePreviewOptions(getCoreActivity());
			Util.announceIntent(getCoreActivity(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		} else {
			L.w("Could not send intent out on widget add. No components.");
		}
		HDWAnalyticsUtil.logWidgetAdded(widgetModel);
		// Cleared before finish() so onDestroy keeps the widget id.
		mCancelled = false;
		mDataStore.setActiveDirty(true);
		getCoreActivity().finish();
	}
	
	protected boolean showSizeSpinner(){
		return false;
	}
}
