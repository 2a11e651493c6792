/*
 * Shows previews of one theme's widgets in a PreviewView and lets the user pick a widget size,
 * keeping the chosen size, the last theme and a dirty flag in shared preferences through the
 * nested data store. onCreateView builds the view tree and then calls load, which resets the
 * PreviewView, fills mWidgets through initWidgets, refreshes the size spinner and rebuilds the
 * preview items. onVisible registers local broadcast receivers that redraw or reload when widgets
 * change or themes finish loading, and onHidden unregisters them and saves preview options. Size
 * picks, theme updates and configuration changes all save options first and then call load again,
 * so mPreviewView must exist before any load runs.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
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
     * Fallback size, used when no size is stored or when the selected theme has no widgets of the
     * stored size.
     */
    public static final WidgetSize DEFAULT_SIZE = new WidgetSize(4, 1);

    /**
     * Every instance opens the preference file named below with the application context, so it can
     * be built in the fragment constructor before the fragment is attached.
     */
    public static class PreviewFragmentDataStore extends SharedPrefDataStore {
        public static final String prefName = "PreviewFragmentDataStore";

        public PreviewFragmentDataStore() {
            super(DorrarixAppImpl.getAppContext(), prefName);
        }

        public void setSelectedSize(WidgetSize size) {
            putString("selectedSize", size.toString());
        }

        /**
         * Rebuilds the size from the string that setSelectedSize wrote with toString; a missing or
         * empty value yields DEFAULT_SIZE.
         */
        public WidgetSize getSelectedSize() {
            String sizeId = getString("selectedSize", null);
            if (sizeId != null && !"".equals(sizeId)) return new WidgetSize(sizeId);
            return DEFAULT_SIZE;
        }

        public void saveLastSelectedTheme(String themeUniqueId) {
            putString("lastSelectedThemeUniqueId", themeUniqueId);
        }

        public String getLastSelectedThemeUid() {
            return getString("lastSelectedThemeUniqueId", null);
        }

        public void saveLastSelectedTheme(WidgetTheme theme) {
            saveLastSelectedTheme(theme.getUniqueId());
        }

        /**
         * If the lookup of the stored id yields null, the first theme in sorted order is used and
         * stored, so later calls find it directly; this needs at least one sorted theme, since
         * get(0) on an empty list throws.
         */
        public WidgetTheme getLastSelectedTheme() {
            WidgetTheme theme = ThemesManager.getTheme(getLastSelectedThemeUid());
            if (theme == null) {
                theme = ThemesManager.getThemesSorted().get(0);
                saveLastSelectedTheme(theme);
            }
            return theme;
        }

        public void setActiveDirty(boolean isDirty) {
            putBoolean("activeDirty", isDirty);
        }

        public boolean isActiveDirty() {
            return getBoolean("activeDirty", false);
        }
    }

    protected PreviewFragmentDataStore mDataStore;

    protected PreviewView mPreviewView;
    protected WidgetTheme mSelectedTheme;
    protected List<WidgetModel> mWidgets;
    /**
     * Static, so it is read once from the application context when the class loads and is shared
     * by all instances.
     */
    protected static Context mAppCtx = DorrarixAppImpl.getAppContext();
    protected View mView;
    protected WidgetSizeSpinner mWidgetSizeSpinner;
    /**
     * Read and cleared by showPopups: while true, the next promo popup attempt is skipped once.
     */
    protected boolean mOnActivityResultJustCalled = false;

    protected boolean mAreAllThemeLoaded = false;
    /**
     * onVisible skips the preview refresh on the first visibility, because onCreateView has just
     * loaded the previews; later visibilities redraw them.
     */
    protected boolean mIsFirstLaunch = true;

    /**
     * Redraws the current preview and stores the current widget's size, so the next initWidgets
     * picks widgets of that same size.
     */
    protected final BroadcastReceiver mOnWidgetChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreviewFragment.this.mPreviewView.setPreviewImage();

            final WidgetSize size = mPreviewView.getCurrentWidgetModel().getSize();
            mDataStore.setSelectedSize(size);
        }
    };
    protected final BroadcastReceiver mOnThemeLoadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("intent.getAction(): %s", intent.getAction());
        }
    };
    /**
     * Once all themes are loaded, the theme's widgets may be available, so the fragment reloads to
     * let initWidgets fill mWidgets.
     */
    protected final BroadcastReceiver mOnAllThemesLoadedRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * Stores the new size before saving options, then reloads the same theme with
     * skipSizeSpinnerInit true, so the spinner that raised this event is not reset while handling
     * its own selection.
     */
    protected final WidgetSizeSpinner.OnWidgetSizeSelectedListener mOnWidgetSizeSelectedListener =
            new WidgetSizeSpinner.OnWidgetSizeSelectedListener() {
                @Override
                public void onWidgetSizeSelected(WidgetSize selectedSize) {
                    L.d();
                    mDataStore.setSelectedSize(selectedSize);
                    savePreviewOptionValues();
                    load(mSelectedTheme, true);
                }
            };

    // general
    public PreviewFragment() {
        // With this constructor mSelectedTheme stays null, so load and onVisible return early
        // until a theme is set.
        super();
        L.d();
        mType = FragmentType.THEME;
        mDataStore = new PreviewFragmentDataStore();
    }

    /**
     * If the lookup yields null, the load in onCreateView is skipped and onVisible returns early.
     */
    public PreviewFragment(String selectedThemeUID) {
        this();
        L.d();
        mSelectedTheme = ThemesManager.getTheme(selectedThemeUID);
        L.d("mSelectedTheme: %s", mSelectedTheme != null ? mSelectedTheme.getId() : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	L.i("System.currentTimeMillis(): %s", System.currentTimeMillis());
        // getRootView has to run before load, because load calls into mPreviewView.
        mView = getRootView(inflater);
        load(mSelectedTheme, false);
        return mView;
    }

    @Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup viewGroup) {
        super.applyConfigurationChanges(inflater, viewGroup);
        savePreviewOptionValues();
        if (mPreviewView != null) mPreviewView.clearPreviewItemMemory(null);
        viewGroup.removeAllViews();
        mView = getRootView(inflater);
        viewGroup.addView(mView);
        load(mSelectedTheme, false, false);
    }

    /**
     * Carries the selected item index from the old PreviewView to the new one: if item 2 was shown
     * before a rotation, the new view starts at 2, and on first creation the index is 0.
     */
    protected View getRootView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_preview, null);
        FrameLayout previewRoot = (FrameLayout) rootView.findViewById(R.id.previewRoot);
        int index = 0;
        if (mPreviewView != null) index = mPreviewView.getSelectedItem();
        mPreviewView = new PreviewView(getActivity());
        mPreviewView.setSelectedItem(index);
        previewRoot.addView(mPreviewView);
        return rootView;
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

        // register receivers
        registerReceivers();

        setTitle(mSelectedTheme.getTitle());

        // False here, so the size spinner is set up again every time the fragment becomes visible.
        boolean skipSizeSpinnerInit = false;
        initSpinner(skipSizeSpinnerInit);

        if (!mIsFirstLaunch) updateCurrentPreviews();
        mIsFirstLaunch = false;
    }

    @Override
    public void setActionBar() {
        super.setActionBar();

        setTitle(mSelectedTheme.getTitle());
    }

    public void updateCurrentPreviews() {
        if (mPreviewView != null) mPreviewView.setPreviewImage();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        L.d();
        unregisterReceivers();
        savePreviewOptionValues();
        if (mWidgetSizeSpinner != null) mWidgetSizeSpinner.onStop();
        if (mPreviewView != null) mPreviewView.onStop();
    }

    @Override
    public void onPause() {
        L.d();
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

    /**
     * All three receivers listen for local broadcasts by action string; onHidden unregisters the
     * same three.
     */
    protected void registerReceivers() {
        Util.registerLocalReceiver(getActivity(), mOnWidgetChanged, "dorrarix.hdwidgets.WIDGET_CHANGED");
        Util.registerLocalReceiver(getActivity(), mOnThemesUpdatedReceiver, "dorrarix.hdwidgets.THEMES_UPDATED");
        Util.registerLocalReceiver(getActivity(), mOnAllThemesLoadedRecevier, "dorrarix.hdwidgets.ALL_THEMES_LOADED");
    }
    protected void unregisterReceivers() {
        Util.unregisterLocalSafe(getActivity(), mOnWidgetChanged);
        Util.unregisterLocalSafe(getActivity(), mOnAllThemesLoadedRecevier);
        Util.unregisterLocalSafe(getCoreActivity(), mOnThemesUpdatedReceiver);
    }

    // control / initialization
    protected boolean showSizeSpinner() {
        // Subclasses may override this to return false, in which case initSizeSpinner hides an
        // existing spinner instead of showing it.
        return true;
    }

    protected void showWidgetSizeDisableWarningPopup() {
    } // do nothing

    /**
     * Callers of this form always reset the preview selection.
     */
    protected void load(WidgetTheme theme, boolean skipSizeSpinnerInit) {
        load(theme, skipSizeSpinnerInit, true);
    }

    /**
     * Order matters: the theme is stored and the view reset, initWidgets hands the widget list to
     * the PreviewView, the spinner is set up, and only then are the UI elements built from those
     * widgets. For a theme of active widgets it also calls WidgetUtil.deleteGhostWidgets.
     */
    protected void load(WidgetTheme theme, boolean skipSizeSpinnerInit, boolean resetSelection) {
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

        // init PreviewView
        mPreviewView.initWidgetUIElements(resetSelection);

        if (mSelectedTheme != null && mSelectedTheme.isActiveWidgets())
            WidgetUtil.deleteGhostWidgets();
    }

    /**
     * If the id lookup yields null, mSelectedTheme becomes null and the load is skipped.
     */
    protected void load(String themeUniqueId) {
        L.d("themeUniqueId: %s", themeUniqueId);
        mSelectedTheme = ThemesManager.getTheme(themeUniqueId);
        load(mSelectedTheme, false);
    }

    protected void reload() {
        // Options are saved before the reload because load replaces mWidgets, which would drop
        // unsaved changes held by the current models.
        L.d();
        savePreviewOptionValues();
        load(mSelectedTheme, false);
    }

    @Override
    public String getUniqueId() {
        return mSelectedTheme.getUniqueId();
    }

    public void onSkipPreviewOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * mWidgets is cleared first, so a null theme or a theme whose widgets are not yet loaded
     * leaves the PreviewView with a null list. Example: if 2x2 is stored but the theme has no 2x2
     * widgets, DEFAULT_SIZE is stored and its enabled widgets are used.
     */
    protected void initWidgets(WidgetTheme selectedTheme) {
        L.d();
        mWidgets = null;

        if (selectedTheme == null) {
            L.e("selectedTheme is null");
        } else if (selectedTheme.isActiveWidgets()) {
            mWidgets = WidgetUtil.getActiveWidgets();
        } else if (selectedTheme.areWidgetsLoaded()) {
            WidgetSize size = mDataStore.getSelectedSize();
            if (!selectedTheme.containsWidgets(size)) {
                size = DEFAULT_SIZE;
                mDataStore.setSelectedSize(size);
            }
            L.d("setting widgets - selectedSize: %s", size);
            mWidgets = selectedTheme.getEnabledWidgets(size);
        }
        mPreviewView.setWidgets(mWidgets);
    }

    /**
     * Each model saves its own options; an exception from one is logged and the rest are still
     * saved. Returns true if at least one reported a save, and false for a null or empty list.
     */
    protected boolean savePreviewOptionValues() {
        L.d();
        boolean hasSaved = false;
        if (mWidgets != null) {
            for (WidgetModel model : mWidgets) {
                try {
                    boolean saved = model.savePreviewOptions(getActivity().getApplicationContext());
                    if (saved) hasSaved = true;
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }
        return hasSaved;
    }

    /**
     * Acts only below Jelly Bean, when memory is low and the app has gone to the background: it
     * stores the selected index, drops the widget list and unbinds the preview drawables.
     */
    protected void finishIfLowMemory() {
        final int currVer = android.os.Build.VERSION.SDK_INT;
        if (currVer < android.os.Build.VERSION_CODES.JELLY_BEAN
                && isLowMemory() && Util.isApplicationBroughtToBackground(getActivity())) {
            L.w("finishing because heap is low");
            saveLowMemSelectedIndex();

            mWidgets = null;
            unbindDrawables(mView.findViewById(R.id.previewRoot));
            System.gc();
        }
    }

    protected void saveLowMemSelectedIndex() {
        InternalPrefsUtil.saveLowMemSelectedIndex(
                getActivity().getApplicationContext(), mPreviewView.getSelectedItem());
    }

    private void unbindDrawables(View view) {
        L.d();
        Util.unbindDrawables(view);
    }

    /**
     * A promo popup is attempted unless an activity result has just been flagged, in which case
     * the flag is cleared and only that one attempt is skipped.
     */
    protected void showPopups() {
        // show promo dialog
        L.d();
        if (mOnActivityResultJustCalled) {
            mOnActivityResultJustCalled = false;
        } else {
            HDWPromoNotifier notifier = new HDWPromoNotifier(getActivity());
            notifier.attemptToShowPopup(getActivity());
        }
    }

    protected void initSpinner(boolean skipSizeSpinnerInit) {
        if (!skipSizeSpinnerInit) initSizeSpinner();
    }

    /**
     * The spinner is created with the listener on the first call and reset with the current theme
     * and stored size afterwards, so the listener set at creation stays in place.
     */
    protected void initSizeSpinner() {
        L.d("mShowSizeSpinner: %s", showSizeSpinner());
        if (showSizeSpinner()) {
            WidgetSize selectedSize = mDataStore.getSelectedSize();
            L.d("selectedSize: %s", selectedSize);

			if (mWidgetSizeSpinner == null) {
                mWidgetSizeSpinner = new WidgetSizeSpinner(getCoreActivity(), mSelectedTheme, selectedSize, mOnWidgetSizeSelectedListener);
            } else {
                mWidgetSizeSpinner.reset(getCoreActivity(), mSelectedTheme, selectedSize);
            }
            mWidgetSizeSpinner.show();
        } else {
            if (mWidgetSizeSpinner != null) mWidgetSizeSpinner.hide();
        }
    }
}
