/*
 * Shows a live preview of one widget theme's widgets, lets the user pick a widget size, and
 * redraws the preview when broadcasts report changes. The constructor resolves the theme,
 * onCreateView builds the layout and a PreviewView, and load fills it: it resets the view, chooses
 * the widget list, sets up the size spinner and initialises the widget UI. Receivers are
 * registered in onVisible and removed in onHidden and onPause. Preview option values are saved
 * before each reload and on hide, and the chosen size persists in a preferences-backed store that
 * every instance reads from the same preference name.
 */
package dorrarix.hdwidgets.fragments.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.widget.options.OptionValuePicker;
import dorrarix.hdwidgets.fragments.widget.options.WidgetSizeSpinner;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.util.InternalPrefsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.List;

@SuppressLint("ValidFragment")
public class PreviewFragment extends CoreFragment {
	/**
	 * Captured once when the class is loaded and shared by all instances.
	 */
	protected static Context mAppCtx = DorrarixAppImpl.getAppContext();
    /**
     * Fallback size, used when no size is stored or the theme has no widgets of the stored size.
     */
    public static final WidgetSize DEFAULT_SIZE = new WidgetSize(4, 1);
    
	protected PreviewFragmentDataStore mDataStore;
	protected WidgetTheme mSelectedTheme;
	protected PreviewView mPreviewView;
	protected View mView;
	protected WidgetSizeSpinner mWidgetSizeSpinner;
	
	protected List<WidgetModel> mWidgets;
    
    /**
     * showPopups reads this flag: when true it skips the promo popup once and clears the flag.
     */
    protected boolean mOnActivityResultJustCalled = false;
    protected boolean mAreAllThemeLoaded = false;
    /**
     * The first onVisible skips updateCurrentPreviews because onCreateView's load has just built
     * the preview; later onVisible calls redraw it.
     */
    protected boolean mIsFirstLaunch = true;

    /**
     * Redraws the preview and stores the current widget's size, so the next initWidgets call picks
     * that size.
     */
    protected final BroadcastReceiver mOnWidgetChanged = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
	    	mPreviewView.setPreviewImage();
			final WidgetSize selectedSize = mPreviewView.getCurrentWidgetModel().getSize();
    		mDataStore.setSelectedSize(selectedSize);
		}
    };

    protected final BroadcastReceiver mOnThemeLoadCompleteReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context,  Intent intent) {
    		L.d("intent.getAction(): %s", intent.getAction());
		}
    };

    /**
     * Sets the loaded flag, then reload saves option values and rebuilds the preview with the
     * spinner re-initialised.
     */
    protected final BroadcastReceiver mOnAllThemesLoadedRecevier = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context,  Intent intent) {
    		L.d("intent.getAction(): %s", intent.getAction());

        	mAreAllThemeLoaded = true;
        	reload();
		}
    };

    protected final BroadcastReceiver mOnThemesUpdatedReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		L.d("intent.getAction(): %s", intent.getAction());
    		reload();
		}
    };

    /**
     * The size is stored first because initWidgets reads it. Option values are saved before load,
     * which replaces mWidgets. The spinner re-init is skipped because the spinner already shows
     * the choice.
     */
    protected final WidgetSizeSpinner.OnWidgetSizeSelectedListener mOnWidgetSizeSelectedListener = new WidgetSizeSpinner.OnWidgetSizeSelectedListener() {
		@Override
		public void onWidgetSizeSelected(WidgetSize selectedSize) {
			L.d();
    		mDataStore.setSelectedSize(selectedSize);
			savePreviewOptionValues();
			load(mSelectedTheme, true);
		}
	};
	
	/**
	 * Previews are marked dirty before redrawing. The null check covers broadcasts that arrive
	 * before getRootView has built the view.
	 */
	protected final BroadcastReceiver mWeatherUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPreviewView != null) {
				mPreviewView.updatePrevewsDirty();
				mPreviewView.setPreviewImage();
			}
		}
	};
	
	/**
	 * Refreshes the option only when the selected option picker is an icon option.
	 */
	protected final BroadcastReceiver mWeatherIconPackUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateIconOption();
		}
	};
	
	/**
	 * Registered for ACTION_TIME_TICK, which the system sends each minute, so time previews stay
	 * current.
	 */
	protected final BroadcastReceiver mTimeUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPreviewView != null) {
				mPreviewView.updatePrevewsDirty();
				mPreviewView.setPreviewImage();
			}
		}
	};
	
    /**
     * With no theme set, both load and onVisible return early.
     */
    public PreviewFragment() {
    	L.d();
    	mType = FragmentType.PARENT;
    	mDataStore = new PreviewFragmentDataStore();
    }
    
    public PreviewFragment(final String selectedThemeUniqueId) {
    	this();
    	
    	L.d();
    	// getTheme may return null for an unknown id, and the later load calls then skip.
    	mSelectedTheme = ThemesManager.getTheme(selectedThemeUniqueId);
    	L.d("mSelectedTheme: %s", mSelectedTheme != null ? mSelectedTheme.getId() : null);
    }
    
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	L.i("System.currentTimeMillis(): %s", System.currentTimeMillis());
    	
    	mView = getRootView(inflater);
    	
    	load(mSelectedTheme, false);

        return mView;
	}
    
	@Override
    protected void applyConfigurationChanges(final LayoutInflater inflater, final ViewGroup container) {
    	super.applyConfigurationChanges(inflater, container);
    	
		savePreviewOptionValues();
		if (mPreviewView != null)
    		mPreviewView.clearPreviewItemMemory(null);

		container.removeAllViews();
		mView = getRootView(inflater);
		container.addView(mView);
		load(mSelectedTheme, false, false);
    }
    
    /**
     * Inflates with a null parent, so the caller attaches the returned view. The new PreviewView
     * keeps the old one's selected item, which is 0 on the first call.
     */
    protected View getRootView(final LayoutInflater inflater) {
    	final View view = inflater.inflate(R.layout.fragment_preview, null);
		final FrameLayout previewRoot = (FrameLayout) view.findViewById(R.id.previewRoot);
		
		// keep the current selection across view re-creation
		int selectedItem = 0;
		if (mPreviewView != null)
			selectedItem = mPreviewView.getSelectedItem();

		mPreviewView = new PreviewView(getCoreActivity());
		mPreviewView.setSelectedItem(selectedItem);

		previewRoot.addView(mPreviewView);

		return view;
    }
    

    @Override
    public void onVisible() {
		L.i();
    	super.onVisible();
    	
    	if (mSelectedTheme == null) {
    		L.w("Skipping, theme is null");
    		return;
    	}

		L.d("mSelectedTheme: %s", mSelectedTheme.getUniqueId());

    	registerReceivers();
    	
    	setTitle(mSelectedTheme.getTitle());
    	initSpinner(false);
 
    	if (!mIsFirstLaunch)
    		updateCurrentPreviews();
    	
		updateIconOption();
    	mIsFirstLaunch = false;
    }
    
    public void updateCurrentPreviews() {
    	if (mPreviewView != null)
    		mPreviewView.setPreviewImage();
    }
	
    @Override
    public void setActionBar() {
    	super.setActionBar();
    	if (mSelectedTheme != null) setTitle(mSelectedTheme.getTitle());
    }

	@Override
    public void onHidden() {
    	super.onHidden();
		L.d();

    	unregisterReceivers();
    	savePreviewOptionValues();
    	
    	if (mWidgetSizeSpinner != null)
    		mWidgetSizeSpinner.onStop();
    	
    	if (mPreviewView != null)
    		mPreviewView.onStop();
    }

    @Override
	public void onPause() {
		L.d();
		// registered in onVisible on resume; a finished screen must not keep receiving
		unregisterReceivers();
		super.onPause();
	}

    @Override
    public void onStop() {
		L.d();
    	super.onStop();
    }

    @Override
    public void onDestroyView() {
    	L.d();
    	super.onDestroyView();

    	// mView is null if onCreateView never ran, and then there is nothing to unbind.
    	if (mView != null) {
    		L.i("unbinding drawables");
    		unbindDrawables(mView.findViewById(R.id.previewRoot));
			System.gc();
    	}
    }
    
    @Override
    public void onDestroy() {
    	L.d();
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
    	L.i();
    }

    protected void showPopups() {
		L.d();

    	if (mOnActivityResultJustCalled)
    		mOnActivityResultJustCalled = false;
    	else {
            final HDWPromoNotifier notifier = new HDWPromoNotifier(getActivity());
            notifier.attemptToShowPopup(getActivity());
        }
    }
    
    /**
     * Four receivers use local broadcasts and the time tick uses a system receiver. The weather
     * receiver is registered only when some active widget uses weather, but unregisterReceivers
     * removes it either way, and it can run twice in a row from onHidden and onPause.
     */
    protected void registerReceivers() {
		Util.registerLocalReceiver(getCoreActivity(), mOnWidgetChanged, "dorrarix.hdwidgets.WIDGET_CHANGED");
    	Util.registerLocalReceiver(getCoreActivity(), mOnThemesUpdatedReceiver, "dorrarix.hdwidgets.THEMES_UPDATED");
    	Util.registerLocalReceiver(getCoreActivity(), mOnAllThemesLoadedRecevier, "dorrarix.hdwidgets.ALL_THEMES_LOADED");
    	Util.registerLocalReceiver(getCoreActivity(), mWeatherIconPackUpdatedReceiver, "dorrarix.hdwidgets.WEATHER_ICON_PACKS_UPDATED");
    	Util.registerReceiver(getCoreActivity(), mTimeUpdatedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    	
    	if (WidgetUtil.doAnyActiveWidgetsUseWeather(getCoreActivity()))
    		Util.registerReceiver(getCoreActivity(), mWeatherUpdatedReceiver, "dorrarix.hdwidgets.WEATHER_UPDATED");
    }
    
    protected void unregisterReceivers() {
		Util.unregisterLocalSafe(getCoreActivity(), mOnWidgetChanged);
    	Util.unregisterLocalSafe(getCoreActivity(), mOnAllThemesLoadedRecevier);
    	Util.unregisterLocalSafe(getCoreActivity(), mOnThemesUpdatedReceiver);
    	Util.unregisterLocalSafe(getCoreActivity(), mWeatherIconPackUpdatedReceiver);
    	Util.unregisterSafe(getCoreActivity(), mTimeUpdatedReceiver);
    	Util.unregisterSafe(getCoreActivity(), mWeatherUpdatedReceiver);
    }
    
    protected void updateIconOption() {
		if (mPreviewView != null) {
			final OptionValuePicker previewOptionValue = mPreviewView.getSelectedOptionValuePicker();
			if (previewOptionValue != null && previewOptionValue.isOptionIcon())
				mPreviewView.updateOption();
		}
    }
    
    protected void load(final WidgetTheme theme, final boolean skipSizeSpinnerInit) {
    	load(theme, skipSizeSpinnerInit, true);
    }
    
    /**
     * mPreviewView must already exist, so getRootView has to run before this. A null theme returns
     * without touching the view. initWidgets sets mWidgets before the spinner and UI elements are
     * built from them. Themes that show active widgets also delete ghost widgets afterwards.
     */
    protected void load(final WidgetTheme theme, final boolean skipSizeSpinnerInit, final boolean releaseMemory) {
    	L.i();
		if (theme == null) {
			L.w("Skipping load, theme is null");
			return;
		}
		
		L.d("theme: %s, skipSizeSpinnerInit: %s", theme.getUniqueId(), skipSizeSpinnerInit);
		
    	mSelectedTheme = theme;
		mPreviewView.resetView();
		initWidgets(theme);
		initSpinner(skipSizeSpinnerInit);
		
		boolean activeWidgets = false;
		if (mSelectedTheme != null)
			activeWidgets = mSelectedTheme.isActiveWidgets();
		
		mPreviewView.initWidgetUIElements(releaseMemory, activeWidgets);
		
		if (mSelectedTheme != null && mSelectedTheme.isActiveWidgets())
			WidgetUtil.deleteGhostWidgets();
    }
    
    /**
     * A failed lookup sets mSelectedTheme to null, so the following load skips.
     */
    protected void load(final String themeUniqueId) {

		L.d("themeUniqueId: %s", themeUniqueId);
    	mSelectedTheme = ThemesManager.getTheme(themeUniqueId);
    	load(mSelectedTheme, false);
    }
    
    /**
     * Saves first because load replaces mWidgets, and unsaved option edits on the old list would
     * be lost.
     */
    protected void reload() {
		L.d();
    	savePreviewOptionValues();
    	load(mSelectedTheme, false);
    }
    
    @Override
    public String getUniqueId() {
    	return mSelectedTheme != null ? mSelectedTheme.getUniqueId() : null;
    }
    
	/**
	 * Calls the superclass's onCreateOptionsMenu directly, bypassing any override of it in this
	 * class hierarchy.
	 */
	public void onSkipPreviewOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

	
	
	
	/**
	 * There are three cases. Active-widget themes use all active widgets. Loaded themes use their
	 * enabled widgets of the stored size. A null theme or unloaded widgets leave mWidgets null,
	 * and null is passed on to the preview.
	 */
	protected void initWidgets(final WidgetTheme selectedTheme) {
		L.d();
		
		mWidgets = null;
		if (selectedTheme == null)
			L.e("selectedTheme is null");
		else if (selectedTheme.isActiveWidgets())
			mWidgets = WidgetUtil.getActiveWidgets();
		else if (selectedTheme.areWidgetsLoaded()) {
			WidgetSize selectedSize = mDataStore.getSelectedSize();
			
			// fall back to the default size if the theme has no widgets of the stored size
			if (!selectedTheme.containsWidgets(selectedSize)) {
				selectedSize = DEFAULT_SIZE;
				mDataStore.setSelectedSize(selectedSize);
			}
			
			L.d("setting widgets - selectedSize: %s", selectedSize);
			mWidgets = selectedTheme.getEnabledWidgets(selectedSize);
		}
		
		mPreviewView.setWidgets(mWidgets);
	}
	
	/**
	 * Returns true if at least one widget reported a save. Each widget's exception is logged and
	 * the loop continues, so one failure does not stop the others.
	 */
	protected boolean savePreviewOptionValues() {
		L.d();
		
		boolean saved = false;
		if (mWidgets == null)
			return saved;
		
		for (final WidgetModel widget : mWidgets) {
			try {
				if (widget.savePreviewOptions(getActivity().getApplicationContext()))
					saved = true;
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
		return saved;
	}
	
	/**
	 * Runs only below API 16 (Jelly Bean). When memory is low and the app is in the background, it
	 * saves the selected index, drops the widget list and unbinds drawables.
	 */
	protected void finishIfLowMemory() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			return;

		if (isLowMemory() && Util.isApplicationBroughtToBackground(getActivity())) {
			L.w("finishing because heap is low");
			
			saveLowMemSelectedIndex();
			
			mWidgets = null;
			unbindDrawables(mView.findViewById(R.id.previewRoot));
			System.gc();
		}
	}
	
	protected void saveLowMemSelectedIndex() {
		InternalPrefsUtil.saveLowMemSelectedIndex(getActivity().getApplicationContext(), mPreviewView.getSelectedItem());
	}
	
    private void unbindDrawables(View view) {
		L.d();
		Util.unbindDrawables(view);
	}
    
	protected void initSpinner(final boolean skipSizeSpinnerInit) {
		if (skipSizeSpinnerInit)
			return;
		
		initSizeSpinner();
	}
	
	/**
	 * The spinner is created once with the size listener; later calls reset it with the current
	 * theme and stored size.
	 */
	protected void initSizeSpinner() {
		final boolean showSizeSpinner = showSizeSpinner();
		L.d("mShowSizeSpinner: %s", showSizeSpinner);
		
		if (showSizeSpinner) {
			WidgetSize selectedSize = mDataStore.getSelectedSize();
			L.d("selectedSize: %s", selectedSize);
			
			if (mWidgetSizeSpinner == null)
				mWidgetSizeSpinner = new WidgetSizeSpinner(getCoreActivity(), mSelectedTheme, selectedSize, mOnWidgetSizeSelectedListener);
			else
				mWidgetSizeSpinner.reset(getCoreActivity(), mSelectedTheme, selectedSize);
			
			mWidgetSizeSpinner.show();
		}
		else if (mWidgetSizeSpinner != null)
			mWidgetSizeSpinner.hide();
	}
	
	/**
	 * Protected hook; it returns true here, so the spinner is shown unless a subclass overrides
	 * it.
	 */
	protected boolean showSizeSpinner() {
		return true;
	}
	
	protected void showWidgetSizeDisableWarningPopup() {
		
	}
	
    /**
     * Backed by the preference file named by prefName, so every instance shares the same stored
     * values.
     */
    protected static class PreviewFragmentDataStore extends SharedPrefDataStore {
    	public static final String prefName = "PreviewFragmentDataStore";
    	
    	public PreviewFragmentDataStore() {
    		super(DorrarixAppImpl.getAppContext(), prefName);
    	}
    	
		public void setSelectedSize(final WidgetSize selectedSize) {
			// Stored as text and parsed back through the WidgetSize(String) constructor, so the
			// two must round-trip.
			putString("selectedSize", selectedSize.toString());
		}
		public WidgetSize getSelectedSize() {
			final String size = getString("selectedSize", null);
	    	// A missing or empty value yields DEFAULT_SIZE.
	    	if (size == null || "".equals(size))
	    		return DEFAULT_SIZE;
	    	
	    	return new WidgetSize(size);
		}

    	public void saveLastSelectedTheme(final String id) {
    		putString("lastSelectedThemeUniqueId", id);
    	}
    	public String getLastSelectedThemeUid() {
    		return getString("lastSelectedThemeUniqueId", null);
    	}
    	public void saveLastSelectedTheme(final WidgetTheme themeInfo) {
    		saveLastSelectedTheme(themeInfo.getUniqueId());
    	}
    	/**
    	 * If the stored id no longer resolves, this falls back to the first sorted theme and
    	 * stores it, which needs at least one theme to exist.
    	 */
    	public WidgetTheme getLastSelectedTheme() {
    		WidgetTheme themeInfo = ThemesManager.getTheme(getLastSelectedThemeUid());
    		if (themeInfo == null) {
    			themeInfo = ThemesManager.getThemesSorted().get(0);
    			saveLastSelectedTheme(themeInfo);
    		}
    		return themeInfo;
    	}
    	
    	public void setActiveDirty(final boolean dirty) {
    		putBoolean("activeDirty", dirty);
    	}
    	public boolean isActiveDirty() {
    		// Defaults to false when never set.
    		return getBoolean("activeDirty", false);
    	}
	}
}
