/*
 * Runs the widget configuration screen for one app widget id: it picks a theme for the widget size
 * encoded in the host activity's class name, previews that theme's widgets and saves the chosen
 * model. The save menu item stays hidden until load() has produced a widget list. Picking a theme
 * in the spinner persists the choice and reloads the preview. Saving stores the model under the
 * widget id, returns RESULT_OK with that id and finishes. Leaving any other way deletes the
 * allocated widget id in onDestroy.
 */
package dorrarix.hdwidgets.fragments.configure;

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

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.preview.PreviewFragment;
import dorrarix.hdwidgets.fragments.preview.WidgetThemeSpinner;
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

/**
 * Screen to configure widgets, is loaded via {@link ConfigureActivity}
 */
@SuppressLint("ValidFragment")
public class ConfigureFragment extends PreviewFragment {

	protected int mAppWidgetId;
	/**
	 * Starts true; only save() clears it, so onDestroy treats every other exit as a cancellation.
	 */
	protected boolean mCancelled = true;
	protected WidgetThemeSpinner mThemeSpinner;
	/**
	 * Lets onCreateOptionsMenu and load() keep the save item in step whichever of them runs first.
	 */
	protected boolean mIsWidgetLoaded = false;
	protected MenuItem mMenuItemSave;

	protected WidgetThemeSpinner.OnThemeSelectionListener mThemeSelectionListener = new WidgetThemeSpinner.OnThemeSelectionListener() {

		@Override
		public void onThemeChanged(WidgetTheme newTheme) {
			// if not selected
			if (mSelectedTheme == null || !mSelectedTheme.equals(newTheme)) {
				mSelectedTheme = newTheme;
				mPreviewView.setSelectedItem(0);
				mDataStore.saveLastSelectedTheme(newTheme);
				load(newTheme, true);
			}
		}
	};

	public ConfigureFragment(int appWidgetId, Class<?> configureActivity) {
		mAppWidgetId = appWidgetId;
		// The size is fixed at construction from the activity class, e.g. a class ending
		// "ConfigureActivity4x2" yields a 4x2 size.
		mDataStore.setSelectedSize(getSize(configureActivity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the last chosen theme; if the size's sorted theme list is non-empty but lacks
		// it, the first theme replaces it and is saved as the new last choice.
		mSelectedTheme = mDataStore.getLastSelectedTheme();
		WidgetSize widgetSize = mDataStore.getSelectedSize();
		L.d("widget size : %s isEnabled: %s", widgetSize.toString(), widgetSize.isEnabled());
		if (!widgetSize.isEnabled()) {
			// The warning dialog cannot be cancelled and its only button finishes the activity, so
			// a disabled size ends configuration.
			showWidgetSizeDisableWarningPopup();
		}
		List<WidgetTheme> themes = ThemesManager.getThemesSorted(widgetSize);
		if (themes != null && !themes.contains(mSelectedTheme) && themes.size() > 0) {
			L.d();
			mSelectedTheme = themes.get(0);
			mDataStore.saveLastSelectedTheme(mSelectedTheme);
		}
		L.d("widgetSize after change: %s", widgetSize);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setActionBar() {
		getCoreActivity().getSupportActionBar().setTitle(getString(R.string.add_widget));
		getCoreActivity().getSupportActionBar().setIcon(R.drawable.app_icon);
	}

	@Override
	public void onDestroy() {
		// cleanup widget id created, if user cancelled this operation
		if (mCancelled && mAppWidgetId > 0 && getCoreActivity().getChangingConfigurations() == 0) {
			L.d("Looks like configuration was cancelled, deleting - mAppWidgetId: %s", mAppWidgetId);
			AppWidgetHost host = new AppWidgetHost(getCoreActivity().getApplicationContext(), 0);
			host.deleteAppWidgetId(mAppWidgetId);
		}
		super.onDestroy();
	};

	@Override
	public String getUniqueId() {
		// Includes the widget id, so each configured widget gets its own id string.
		return "Configure" + mAppWidgetId;
	}

	@Override
	protected boolean showSizeSpinner() {
		return false;
	}

	@Override
	protected void showPopups() {
	}

	@Override
	protected void showWidgetSizeDisableWarningPopup() {
		L.d();
		getCoreActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getCoreActivity());
				builder.setMessage(R.string.widget_disabled_warning).setCancelable(false).setTitle(R.string.warning)
						.setPositiveButton(R.string.goback, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								getCoreActivity().finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	protected void initSpinner(boolean noBackgroundLoad) {
		initThemeSpinner();
	}

	protected void initThemeSpinner() {
		WidgetSize size = mDataStore.getSelectedSize();
		List<WidgetTheme> themes = ThemesManager.getThemesSorted(size);
		// The spinner is built once, and only when the size has at least one theme; afterwards it
		// is refreshed through update().
		if (mThemeSpinner == null) {
			if (themes.size() > 0) {
				if (!themes.contains(mSelectedTheme)) {
					mSelectedTheme = themes.get(0);
				}
				mThemeSpinner = new WidgetThemeSpinner(getCoreActivity(), themes, mSelectedTheme, size, mThemeSelectionListener);
			}
		} else {
			mThemeSpinner.update(getCoreActivity(), themes, mSelectedTheme, size);
		}

	}

	/**
	 * Gets the widget size from the widget configuration class name
	 * @param configureActivity Class
	 * @return WidgetSize
	 */
	protected WidgetSize getSize(Class<?> configureActivity) {
		String name = configureActivity.getName();
		int index = name.indexOf("ConfigureActivity");
		// The offset 17 is the length of "ConfigureActivity", so the rest of the class name must
		// be "<width>x<height>"; for "...ConfigureActivity4x2", split gives ["4","2"], so w=4 and
		// h=2.
		String szStr = name.substring(index + 17, name.length());
		String[] szAry = szStr.split("x");
		int w = Integer.parseInt(szAry[0]);
		int h = Integer.parseInt(szAry[1]);
		return new WidgetSize(w, h);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_accept, menu);
		L.d();
		mMenuItemSave = menu.findItem(R.id.save);
		// Hidden until a theme's widgets have loaded; load() shows it again once mWidgets is set.
		if (!mIsWidgetLoaded && mMenuItemSave != null) {
			mMenuItemSave.setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void load(WidgetTheme theme, boolean noBackgroundLoad) {
		super.load(theme, noBackgroundLoad);
		L.d();
		// theme and widgets loaded ? enable "save" menu item
		if (mWidgets != null) {
			mIsWidgetLoaded = true;
			if (mMenuItemSave != null) {
				mMenuItemSave.setVisible(true);
			}
		}
	};

	@Override
	protected void initWidgets(WidgetTheme theme) {
		mWidgets = null;

		WidgetSize size = mDataStore.getSelectedSize();
		// When the theme has no widgets for this size and all themes are loaded, the first sorted
		// theme that does have them is loaded instead, and this call returns early.
		if (theme.containsWidgets(size)) {
			mWidgets = theme.getEnabledWidgets(size);
		} else {
			if (mAreAllThemeLoaded) {
				List<WidgetTheme> themes = ThemesManager.getThemesSorted(size);
				if (themes != null) {
					for (WidgetTheme t : themes) {
						if (t.containsWidgets(size)) {
							load(t, false);
							return;
						}
					}
				}
			}
		}

		// The preview is only given a list when one was found; otherwise it keeps its previous
		// contents.
		if (mWidgets == null) {
			L.d("mWidgets list is null.");
		} else {
			L.d("mWidgets list is not null.");
			mPreviewView.setWidgets(mWidgets);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		int itemId = item.getItemId();
		// Returning false for the home item lets default up-navigation run; any other item
		// triggers save(), and its exceptions are logged and shown as a toast instead of
		// propagating.
		if (itemId == android.R.id.home) {
			retVal = false;
		} else {
			try {
				save();
			} catch (Exception e) {
				// catch exceptions such as NPE
				ExceptionLogger.log(e);
				Util.makeToast(getCoreActivity(), R.string.crash_toast_text , Toast.LENGTH_LONG);
			}
		}
		return retVal;
	}

	// saves the current preview widget model to persistent storage.
	private void save() {
		WidgetModel widgetModel = mPreviewView.getCurrentWidgetModel();
		// The id is set only for persisting; afterwards it is reset to 0 so the in-memory preview
		// model no longer carries this instance's id.
		widgetModel.setAppWidgetId(mAppWidgetId);

		// if this is for LS widget, delete any other instances.
		if (widgetModel.getSize().getWidth() == 0) {
			WidgetUtil.deleteOtherLockScreenWidgets(getCoreActivity().getApplicationContext(), widgetModel);
		}

		WidgetDataStore.saveInstanceUniqueType(getCoreActivity().getApplicationContext(), widgetModel);
		widgetModel.setAppWidgetId(0);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		getCoreActivity().setResult(Activity.RESULT_OK, resultValue);

		// Show results.
		Util.makeToast(getCoreActivity(), R.string.widget_added_success, Toast.LENGTH_LONG);

		// check to see if any Intent messages should be published out.
		ArrayList<WidgetComponent> components = widgetModel.getStyle().getComponentsWithOptions();
		// Preview option values are saved and WIDGET_CHANGED is broadcast only when the style has
		// components with options; otherwise a warning is logged.
		if (components != null && components.size() > 0) {
			widgetModel.savePreviewOptions(getCoreActivity());
			Util.announceIntent(getCoreActivity(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		} else {
			L.w("Could not send intent out on widget add. No components.");
		}

		HDWAnalyticsUtil.logWidgetAdded(widgetModel);

		// clear this flag, to avoid destroying widget.
		mCancelled = false;
		mDataStore.setActiveDirty(true);

		getCoreActivity().finish();
	}
}
