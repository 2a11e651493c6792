/*
 * Shows a swipeable row of widget previews with a thumbnail strip, an option picker menu and an
 * option editor area, all driven by one list of WidgetModel objects. A caller sets the models with
 * setWidgets and then calls initWidgetUIElements, which builds the thumbnail strip, the pager and
 * the option views in that order. Every part reads the shared selected index, which page swipes,
 * thumbnail taps and resets update through setSelectedItem. Visited pages are tracked so that
 * older previews can be released by swapping in fresh, empty PreviewItems. Callbacks come back
 * through static listener classes that hold this view only weakly.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.activities.preview.colorpicker.ColorObserver;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.WeatherIcons;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.model.WeatherIconPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewView extends LinearLayout {

    /**
     * In random(), one row is chosen by index with Util.getRandom(4); the ids in that row are the
     * background options that get randomized, and any bg color, tile or texture option not in the
     * row is reset instead. For example, with the row {"color", "tile"}, bg color and tile are
     * randomized and bg texture is set to state 0.
     */
    protected static String[][] OPTIONS_TO_SKIP = {{"color"}, {"color", "tile"}, {"color", "texture"}, {"tile", "texture"}};
    protected ColorObserver mColorObserver;
    protected WeakOnOptionChangedListener mOptionListener;
    protected OptionPicker mOptionPicker;
    /**
     * Editor for the current non-alpha option; addOption reuses it through initialize, and it is
     * destroyed when an alpha slider replaces it or in onStop.
     */
    protected OptionValuePicker mOption = null;
    protected WeakOptionSelectedListener mOptionSelectedListener;
    protected HorizontalSwipeView mSwiper;
    /**
     * Set only when initWidgetUIElements finds at least one widget, whereas mInitialized is set
     * after any call; the page listener checks mInitialized before centering the thumbnail strip.
     */
    protected boolean mWidgetUIElementsInitialized = false;
    protected boolean mInitialized = false;
    protected LinearLayout mOptionPickerHolder;
    protected WeakOnPageChangedListener mPageChangeListener;
    protected HorizontialListView mQuickPickeMenu;
    protected QuickPickAdapter mQuickPickAdapter;
    protected RelativeLayout mOptionsHolder;
    /**
     * Index into mWidgets shared by the pager, the thumbnail strip and the option views; it can be
     * left past the end of a shorter list, and getSelectedItem clamps it.
     */
    protected int mSelectedWidgetSizeArrayItemIndex = 0;
    /**
     * Visited page indices without duplicates, most recent last; setSelectedItem trims it from 10
     * entries down to 5.
     */
    protected List<Integer> mSelectedItemList;
    protected Handler mWritePreviewHandler;
    protected List<WidgetModel> mWidgets;
    /**
     * Set only by the Activity constructor; getCoreActivity casts this value to CoreActivity.
     */
    protected Activity mActivity;

    public PreviewView(Activity activity) {
        super(activity, null);
        mActivity = activity;
        initialize(activity);
    }

    public PreviewView(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * findViewById calls in this class search beneath this view, which includes the hierarchy
     * inflated here.
     */
    protected void initialize(Context ctx) {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.preview_view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Option holders and the picker are nulled first so that initOptions looks the holders up
     * again and setOptionPickerState builds a new OptionPicker. The thumbnail strip is set up
     * before the pager because initSwiper centers mQuickPickeMenu.
     */
    public void initWidgetUIElements(boolean resetSelection) {

        mColorObserver = new ColorObserver();
        mOptionPickerHolder = null;
        mOptionPicker = null;
        mOptionsHolder = null;
        // Selecting 0 also records page 0 in the visited list.
        if (resetSelection) {
            setSelectedItem(0);
        }
        // With a null or empty list, only the color observer and mInitialized change.
        if (mWidgets != null && mWidgets.size() != 0) {
            initQuickPickMenu();
            initSwiper();
            initOptions();
            mWidgetUIElementsInitialized = true;
        }
        mInitialized = true;
    }

    /**
     * getView marks the selected thumbnail by comparing against mSelectedWidgetSizeArrayItemIndex,
     * so a tap updates the selection and then calls notifyDataSetChanged to redraw those marks.
     */
    protected void initQuickPickMenu() {
        mQuickPickAdapter = getQuickPickAdapter();
        mQuickPickeMenu = (HorizontialListView) findViewById(R.id.thumbMenu);
        mQuickPickeMenu.setAdapter(mQuickPickAdapter);
        mQuickPickeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                mSwiper.smoothScrollToPage(position);
                setSelectedItem(position);
                mQuickPickAdapter.notifyDataSetChanged();
            }
        });
        // Reads the raw field, so the value is not clamped as it would be by getSelectedItem.
        mQuickPickeMenu.scrollToPositionCentered(mSelectedWidgetSizeArrayItemIndex);
    }

    /**
     * Builds one PreviewItem per model in list order, so child i of the pager always shows
     * mWidgets.get(i); getCurrentPreviewItem, releaseMemory and setNextPreviewImage all rely on
     * this mapping. The current preview is rendered right away, and the next one is prefetched
     * only if it has no image yet.
     */
    protected void initSwiper() {
        L.i();
        if (mSwiper != null) {
            // A null visited list takes the branch that releases every page in the pager before
            // all of them are removed.
            clearPreviewItemMemory(mSelectedItemList);
            mSwiper.getChildContainer().removeAllViews();
        }

        mSwiper = (HorizontalSwipeView) findViewById(R.id.swiper);
        mOptionListener = new WeakOnOptionChangedListener(this);

        for (int i = 0; i < mWidgets.size(); i++) {
            mSwiper.addView(createPreviewItem(i, mOptionListener));
        }
        mPageChangeListener = new WeakOnPageChangedListener(this);
        mSwiper.setOnPageChangedListener(mPageChangeListener);

        // A Handler created without arguments posts to the current thread's looper, so the scroll
        // runs 50 ms after this method returns.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                mSwiper.scrollToPage(getSelectedItem());
            }
        }, 50);

        setPreviewImage();
        if (getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage()) {
            setNextPreviewImage();
        }

        mQuickPickeMenu.scrollToPositionCentered(getSelectedItem());

    }

    protected void initOptions() {
        if (mOptionPickerHolder == null) {
            initOptionPickerHolder();
        }
        addOption();
    }

    /**
     * The selected-option listener is created before setOptionPickerState because a newly created
     * OptionPicker is given it. With no current model, neither the listener nor the picker is
     * created.
     */
    protected void initOptionPickerHolder() {
        mOptionPickerHolder = (LinearLayout) findViewById(R.id.menu);
        if (getCurrentWidgetModel() != null) {
            mOptionSelectedListener = new WeakOptionSelectedListener(this);
            setOptionPickerState();
        } else {
            L.e("Could not setup option picker because current model is null");
        }
    }


    protected Activity getActivity() {
        return mActivity;
    }

    protected CoreActivity getCoreActivity() {
        return (CoreActivity) mActivity;
    }

    /**
     * Only the reference is stored; nothing is rebuilt until initWidgetUIElements runs, and the
     * quick-pick adapter shares this same list.
     */
    public void setWidgets(List<WidgetModel> widgets) {
        mWidgets = widgets;
    }

    /**
     * Visited pages are released first, while mSwiper and mSelectedItemList are still set. mSwiper
     * itself is kept, so the next initSwiper takes its removal branch. The selected index is also
     * kept, and the nulled visited list is recreated by the next setSelectedItem.
     */
    public void resetView() {

        L.i();
        clearPreviewItemMemory(mSelectedItemList);
        mQuickPickeMenu = null;
        mQuickPickAdapter = null;
        mOption = null;
        if (mSwiper != null && mSwiper.getChildContainer() != null) {
            mSwiper.getChildContainer().removeAllViews();
        }

        if (mOptionsHolder != null) {
            mOptionsHolder.removeAllViews();
        }
        mOptionsHolder = null;
        mOptionPicker = null;
        if (mOptionPickerHolder != null) {
            mOptionPickerHolder.removeAllViews();
        }
        mOptionPickerHolder = null;
        mOptionSelectedListener = null;
        mOptionListener = null;
        mSelectedItemList = null;
    }

    /**
     * Passing null releases every page currently in the pager, not only the visited ones.
     */
    public void onStop() {
        if (mOption != null) {
            mOption.destroy();
        }
        mOption = null;
        clearPreviewItemMemory(null);
    }

    /**
     * The picker is built and added to its holder once; later calls only refresh it for the
     * current model. Either way the result is the picker's selected option.
     */
    protected WidgetOption setOptionPickerState() {
        if (mOptionPicker == null) {
            final boolean showMore = false;
            mOptionPicker = new OptionPicker(getCoreActivity(), getCurrentWidgetModel(), showMore, mOptionSelectedListener);
            mOptionPickerHolder.addView(mOptionPicker);
        } else {
            mOptionPicker.setState(getActivity().getApplicationContext(), getCurrentWidgetModel());
        }

        return mOptionPicker.getSelectedOption();
    }

    /**
     * A null options holder means the options were never built or were reset, so the full
     * initOptions path runs; otherwise the picker is refreshed and the option editor is rebuilt.
     */
    public void setOptionsState() {
        if (mOptionsHolder == null) {
            L.d();
            initOptions();
        } else {
            WidgetOption selectedOption = setOptionPickerState();
            setOptionsState(selectedOption);
        }
    }

    /**
     * Rebuilds only when the holder exists; addOption takes the option to show from mOptionPicker.
     */
    public void setOptionsState(WidgetOption selectedOption) {
        if (mOptionsHolder != null) {
            addOption();
        }
    }

    /**
     * Walks every model's components that have options and keeps the first component seen for each
     * getUniqueId value, in encounter order. The search is linear for each component, so the cost
     * grows with the product of total and unique counts.
     */
    protected List<WidgetComponent> getUniqueComponents() {
        List<WidgetComponent> uniqueComponents = new ArrayList<>();
        for (WidgetModel model : mWidgets) {
            ArrayList<WidgetComponent> components = model.getStyle().getComponentsandSubComponentsWithOptions();
            for (WidgetComponent component : components) {
                boolean found = false;
                for (int i = 0; i < uniqueComponents.size(); i++) {
                    WidgetComponent uniqueComponent = uniqueComponents.get(i);
                    if (uniqueComponent.getUniqueId().equals(component.getUniqueId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    uniqueComponents.add(component);
                }
            }
        }
        L.d("components set - uniqueComponents.size(): %s", uniqueComponents.size());
        return uniqueComponents;
    }

    protected QuickPickAdapter getQuickPickAdapter() {
        return new QuickPickAdapter(mActivity.getApplicationContext(), R.layout.preview_menu_item, mWidgets);
    }

    /**
     * Moves the index to the end of the visited list; Integer indexOf finds its position and
     * remove(int) deletes by that position. When the list reaches 10 entries, the 5 oldest pages
     * are released. For example, visiting pages 0 to 9 in order releases pages 0 to 4 and leaves
     * [5, 6, 7, 8, 9]. The page just selected is always at the end, so it is never one of those
     * released.
     */
    public void setSelectedItem(int selectedItem) {
        if (mSelectedItemList == null) {
            mSelectedItemList = new ArrayList<>();
        }
        mSelectedWidgetSizeArrayItemIndex = selectedItem;
        int index = mSelectedItemList.indexOf(selectedItem);
        if (index > -1) {
            mSelectedItemList.remove(index);
        }
        mSelectedItemList.add(selectedItem);
        final int size = mSelectedItemList.size();
        L.d("Checking amount of pages for mem cleanup - size: %s", size);
        if (size >= 10) {
            mSelectedItemList = clearPreviewItemMemory(mSelectedItemList, 5);
        }
    }

    /**
     * When the index is past the end, it is moved to the last index and recorded as visited. With
     * a non-null empty list, this sets and returns -1.
     */
    public int getSelectedItem() {

        if (mWidgets != null && mSelectedWidgetSizeArrayItemIndex >= mWidgets.size()) {
            setSelectedItem(mWidgets.size() - 1);
        }

        return mSelectedWidgetSizeArrayItemIndex;
    }

    /**
     * getChildAt returns null for an index outside the pager's children.
     */
    protected PreviewItem getCurrentPreviewItem() {
        return (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem());
    }

    /**
     * Null on the first page.
     */
    protected PreviewItem getPreviousPreviewItem() {
        return getSelectedItem() - 1 < 0 ? null : (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem() - 1);
    }

    /**
     * Null on the last page; mWidgets must be non-null here.
     */
    protected PreviewItem getNextPreviewItem() {
        return getSelectedItem() + 1 >= mWidgets.size() ? null : (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem() + 1);
    }

    public void setPreviewImage() {
        if (mSwiper != null) {
            setPreviewImage(getCurrentWidgetModel(), getCurrentPreviewItem());
        }

    }

    /**
     * Prefetches the neighbour's preview 250 ms later. The model and its page index are fixed when
     * the runnable is scheduled, while the preview item at that index is looked up when it runs.
     * Failures are logged together
     * with the selection and size state instead of being thrown.
     */
    protected void setNextPreviewImage() {
        // wait a bit before scheduling the next preview image
        L.d();
        final WidgetModel nextWidgetModel = getNextWidgetModel();
        final int nextIndex = getSelectedItem() + 1;
        // No task is scheduled on the last page.
        if (nextWidgetModel != null) {
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    try {
                        PreviewItem nextItem = (PreviewItem) mSwiper.getChildContainer().getChildAt(nextIndex);
                        if (nextItem != null) {
                            setPreviewImage(nextWidgetModel, nextItem);
                        }
                    } catch (Exception e) {
                        ExceptionLogger.log("getNextPreviewItem", "" + getNextPreviewItem());
                        ExceptionLogger.log("getSelectedItem", getSelectedItem() + "");
                        if (mWidgets != null) {
                            ExceptionLogger.log("mWidgets.size()", mWidgets.size() + "");
                        }
                        if (mSwiper != null && mSwiper.getChildContainer() != null) {
                            ExceptionLogger.log("mWidgets.size()", mSwiper.getChildContainer().getChildCount() + "");
                        }
                        ExceptionLogger.log(e);

                    }
                }
            }, 250);

        }

    }

    /**
     * Each style component writes its part into the item's view, and an exception from one
     * component is logged without stopping the rest. A null item makes each getView call throw
     * inside the try, where it is logged, and the final image step is skipped.
     */
    protected void setPreviewImage(WidgetModel widgetModel, PreviewItem previewItem) {
        if (widgetModel == null || widgetModel.getStyle() == null) {
            return;
        }

        WidgetComponent[] components = widgetModel.getStyle().getComponents();
        for (WidgetComponent component : components) {
            try {
                component.updatePreview(getActivity().getApplicationContext(), previewItem.getView(), widgetModel);
            } catch (Exception e) {
                L.e("Something went wrong while updating components");
                ExceptionLogger.log(e);
            }

        }

        if (previewItem != null) {
            previewItem.setPreviewImage(getActivity());
        }

    }

    /**
     * On failure the model's type is logged when the lookup succeeded; the method then throws an
     * AssertionError, which the catch (Exception) blocks in this class do not handle.
     */
    protected PreviewItem createPreviewItem(int index, OnOptionChangedListener optionListener) {
        WidgetModel model = null;
        try {
            model = mWidgets.get(index);
            PreviewItem previewItem = new PreviewItem(getActivity(), model, index);
            return previewItem;
        } catch (RuntimeException e) {
            if (model != null) {
                L.e("Something went wrong creating the preview for: %s", model.getUniqueType());
            }
            else {
                L.e("Something went wrong creating the preview. The widget model is null.");
            }
            ExceptionLogger.log(e);
            throw new AssertionError();
        }
    }

    /**
     * A null list means every page currently in the pager is released, visited or not.
     */
    protected void clearPreviewItemMemory(List<Integer> items) {
        if (items != null) {
            clearPreviewItemMemory(items, -1);

        } else {
            // clear all in view
            if (mSwiper != null) {
                // releaseMemory puts a new item back at the same index, so the child count stays
                // constant while this loop runs.
                for (int i = 0; i < mSwiper.getChildContainer().getChildCount(); i++) {
                    releaseMemory(i);
                }

            }
        }
    }


    /**
     * Releases the pages at the front of the list (the oldest visits) and drops their entries; the
     * list is changed in place and also returned. With amountToLeave of -1, every listed page is
     * released and the list is emptied. With 10 entries and 5 to leave, positions 0 to 4 are
     * released and positions 4 down to 0 are removed, so 5 entries remain.
     */
    protected List<Integer> clearPreviewItemMemory(List<Integer> previewItemIndices, int amountToLeave) {
        if (previewItemIndices == null || previewItemIndices.size() == 0) {
            return previewItemIndices;
        }
        if (mSwiper == null) {
            return previewItemIndices;
        }

        int i;
        for (i = 0; i < previewItemIndices.size(); i++) {
            if (amountToLeave > 0 && i == previewItemIndices.size() - amountToLeave) {
                break;
            }
            int index = previewItemIndices.get(i);
            releaseMemory(index);
        }
        int value;
        if (amountToLeave > 0) {
            value = amountToLeave + 1;
        } else {
            value = 1;
        }
        for (i = previewItemIndices.size() - value; i >= 0; i--) {
            previewItemIndices.remove(i);
        }

        System.gc();
        return previewItemIndices;
    }

    /**
     * Bounds are checked against the pager's children, but mSwiper is not null-checked here; the
     * callers check it first. The released item is replaced by a fresh PreviewItem at the same
     * position, so page indices stay aligned with mWidgets. The new item has no image, so
     * hasPreviewImage checks make it render again when it is shown.
     */
    public void releaseMemory(int index) {

        L.i("Release memory - index :%s", index);
        if (index >= 0 && mSwiper.getChildContainer() != null && index < mSwiper.getChildContainer().getChildCount()) {
            PreviewItem previewItem = (PreviewItem) mSwiper.getChildContainer().getChildAt(index);
            if (previewItem.clearMemory(getActivity())) {
                L.i("Cleared memory for - index: %s", index);
            } else {
                L.i("Cloud not clear memory for - index: %s", index);
            }
            previewItem.destroyDrawingCache();

            mSwiper.getChildContainer().removeViewAt(index);
            // The new item is added at the same index that was just removed.
            mSwiper.addView(createPreviewItem(index, mOptionListener), index);
        } else {
            L.e("Could not clear memory of preview item because something is wrong with gr or index: %s", index);
        }
    }


    protected void addOption() {
        addOption(getCurrentWidgetModel());

    }

    /**
     * The option comes from mOptionPicker, so the picker must already exist; the model argument is
     * used only to look up the option's component. Only options that are selectable and have more
     * than one value get an editor; for any other option, the holder's existing content is left in
     * place.
     */
    protected void addOption(WidgetModel model) {
        mOptionsHolder = (RelativeLayout) findViewById(R.id.options);
        if (mOptionsHolder != null) {
            mOptionsHolder.setVisibility(View.VISIBLE);
        }
        WidgetOption option = mOptionPicker.getSelectedOption();
        WidgetComponent component = model.getStyle().getComponent(option);
        if (option != null) {
            if (option.selectable && option.values != null && option.values.length > 1) {
                L.d("option :%s", option.id);
                // The alpha option gets a slider in place of all holder content, and the value
                // picker is destroyed so that the next non-alpha option builds a new one.
                if (option.id.equals("alpha")) {
                    mOptionsHolder.removeAllViews();
                    ViewGroup.LayoutParams params;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    mOptionsHolder.addView(new OptionValueSlider(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener), params);
                    if (mOption != null) {
                        mOption.destroy();
                    }
                    mOption = null;
                } else {
                    // A null mOption means the holder may contain a slider or nothing, so it is
                    // cleared before the new picker is added; an existing picker is reinitialized
                    // in place.
                    if (mOption == null) {
                        mOptionsHolder.removeAllViews();
                        mOption = new OptionValuePicker(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener, mColorObserver);
                        mOptionsHolder.addView(mOption);
                    } else {
                        mOption.initialize(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener, mColorObserver);
                    }
                }
            }
        }
    }

    /**
     * Uses the same rule as addOption but returns a view that is not attached, or null when the
     * option is not editable.
     */
    protected IBaseOptionView createOption(WidgetOption option, WidgetComponent component) {
        IBaseOptionView view = null;
        if (option != null) {
            if (option.selectable && option.values != null && option.values.length > 1) {
                L.d("option :%s", option.id);
                if (option.id.equals("alpha")) {
                    view = new OptionValueSlider(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener);
                } else {
                    view = new OptionValuePicker(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener, mColorObserver);

                }
            }
        }
        return view;
    }

    /**
     * Adds one entry per option of each component, including null entries for options that are not
     * editable; random() skips those nulls.
     */
    protected List<IBaseOptionView> createOptions(WidgetModel model) {
        List<WidgetComponent> components = model.getStyle().getComponentsandSubComponentsWithOptions();
        List<IBaseOptionView> options = new ArrayList<>();

        if (components != null) {
            for (WidgetComponent component : components) {
                for (WidgetOption option : component.getOptions()) {
                    IBaseOptionView optionView = createOption(option, component);
                    options.add(optionView);
                }
            }
        }

        return options;

    }

    /**
     * Builds detached option views for the current model and sets each one to a random or reset
     * state, then renders the preview once and tells the picker. With the glass theme, the
     * background rules and the color_min copy are skipped, so every option that passes the
     * component filter is randomized.
     */
    protected void random() {

        L.d();
        final WidgetModel widgetModel = getCurrentWidgetModel();
        final String themeId = widgetModel.getStyle().getTheme().getId();
        boolean isNotGlass = true;
        if ("glass".equals(themeId)) {
            isNotGlass = false;
        }

        String[] optionsToRandomize = null;
        if (isNotGlass) {
            optionsToRandomize = OPTIONS_TO_SKIP[Util.getRandom(4)];
        }
        int colorHourIndex = -1;

        final WeatherIconPack iconPack = WeatherIcons.getGlobalWeatherIconPack(getActivity(), widgetModel);
        List<IBaseOptionView> options = createOptions(getCurrentWidgetModel());
        for (int i = 0; i < options.size(); i++) {
            IBaseOptionView optionView = options.get(i);
            if (optionView != null) {
                final WidgetOption widgetOption = optionView.getOption();
                final WidgetComponent widgetComponent = optionView.getComponent();
                // weather icons, color sub components (except the clock), grouped options and
                // non-colorable icon packs are left untouched
                if (!"weather_icons".equals(widgetComponent.id)
                        && ("color_clock".equals(widgetComponent.id) || !widgetComponent.id.startsWith("color_"))
                        && !widgetOption.isPartOfOptionGroup()
                        && (!"icon_color".equals(widgetComponent.id) || iconPack == null || iconPack.isColorable())) {

                    // Stays 0 for sidebar components, which are not randomized.
                    int randIndex = 0;
                    if (isNotGlass) {
                        if ("bg".equals(widgetOption.componentId)) {
                            if (!"color".equals(widgetOption.id) && !"tile".equals(widgetOption.id) && !"texture".equals(widgetOption.id)) {
                                continue;
                            }
                            // Below Honeycomb, the bg tile option is never touched.
                            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && "tile".equals(widgetOption.id)) {
                                continue;
                            }
                            boolean optionFound = false;
                            for (String optionId : optionsToRandomize) {
                                if (optionId.equals(widgetOption.id)) {
                                    optionFound = true;
                                }
                            }

                            if (!optionFound) {
                                L.d("resetting option - widgetOption.id: %s", widgetOption.id);
                                // A bg color outside the chosen row is reset to the "bg_none"
                                // value; tile or texture is reset to state 0.
                                if ("color".equals(widgetOption.id)) {
                                    optionView.setState(getActivity(), widgetModel, "bg_none");
                                } else {
                                    optionView.setState(getActivity(), widgetModel, 0);
                                }
                                continue;
                            }
                        }

                        // color_min copies the hour's random index only when color_hour came
                        // earlier in the option list; otherwise it is randomized on its own.
                        if ("color_min".equals(widgetOption.id) && colorHourIndex != -1) {
                            optionView.setState(getActivity(), widgetModel, colorHourIndex);
                            continue;
                        }
                    }

                    if (!"sidebar".equals(widgetComponent.id)) {
                        randIndex = optionView.setRandomState(getActivity(), widgetModel);
                    }
                    if ("color_hour".equals(widgetOption.id)) {
                        colorHourIndex = randIndex;
                    }
                }

            }

        }
        setPreviewImage();

        if (mOptionPicker != null) {
            mOptionPicker.setRandom();
        }


    }

    /**
     * Null for a null or empty list; this check comes before getSelectedItem, so the -1 case of an
     * empty list is never used as an index.
     */
    public WidgetModel getCurrentWidgetModel() {
        return (mWidgets == null || mWidgets.size() == 0) ? null : mWidgets.get(getSelectedItem());
    }

    protected WidgetModel getPreviousWidgetModel() {
        return (mWidgets == null || mWidgets.size() == 0 || getSelectedItem() - 1 < 0) ? null : mWidgets.get(getSelectedItem() - 1);
    }


    protected WidgetModel getNextWidgetModel() {
        return (mWidgets == null || mWidgets.size() == 0 || getSelectedItem() + 1 >= mWidgets.size()) ? null : mWidgets.get(getSelectedItem() + 1);
    }

    /**
     * Thumbnail adapter over the shared widget list; rows are reused through convertView. The
     * subtitle is either the lockscreen string or the size title in brackets followed by the theme
     * tag, for example "(4x2) Dark" for a size titled "4x2" and a tag "Dark".
     */
    protected class QuickPickAdapter extends ArrayAdapter<WidgetModel> {

        protected int layout;
        protected List<WidgetModel> items;
        protected Context ctx;

        public QuickPickAdapter(Context context, int textViewResourceId, List<WidgetModel> objects) {
            super(context, textViewResourceId, objects);
            layout = textViewResourceId;
            items = objects;
            ctx = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(layout, null);
            }

            WidgetModel model = items.get(position);
            TextView size = (TextView) view.findViewById(R.id.size);
            View selector = view.findViewById(R.id.selector);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(model.getStyle().getTitle());
            if (model.getSize().isLockscreenWidget()) {
                size.setText(R.string.lockscreen_widget);
            } else {
                size.setText("(" + model.getSize().getTitle() + ") " + model.getStyle().getTheme().getTag());
            }
            // Only the row at the selected index shows its selector.
            if (position == mSelectedWidgetSizeArrayItemIndex) {
                selector.setVisibility(View.VISIBLE);
            } else {
                selector.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Holds this view weakly, so option views that keep the listener do not keep the PreviewView
     * alive; once it is collected, callbacks do nothing. A change always re-renders the current
     * preview, and a change on a ComponentGroup also refreshes the picker and the option editor.
     */
    protected static class WeakOnOptionChangedListener implements OnOptionChangedListener {
        protected WeakReference<PreviewView> mmParent;

        public WeakOnOptionChangedListener(PreviewView parent) {
            mmParent = new WeakReference<>(parent);
        }

        @Override
        public void onOptionChanged(WidgetComponent component, WidgetOption option) {
            PreviewView parent = mmParent.get();
            if (parent != null) {
                parent.setPreviewImage();
                if (component instanceof ComponentGroup) {
                    parent.setOptionsState();
                }
            }
        }
    }

    /**
     * Weak page listener; onPageChanged ignores pages beyond the widget list. Otherwise it records
     * the selection, which may trigger a memory trim, and then centers the thumbnail strip once
     * initialized. It refreshes the options, renders the page if it has no image, and prefetches
     * the next page.
     */
    protected static class WeakOnPageChangedListener implements HorizontalSwipeView.OnPageChangedListener {


        protected WeakReference<PreviewView> mmParent;

        public WeakOnPageChangedListener(PreviewView preview) {
            mmParent = new WeakReference<>(preview);
        }


        @Override
        public void onPageChanged(int oldPage, int newPage) {
            PreviewView parent = mmParent.get();
            if (parent != null) {
                L.d();
                if (parent.mWidgets != null && newPage < parent.mWidgets.size()) {
                    parent.setSelectedItem(newPage);
                    L.i(" pages :%s  total Child :%s  availableMem:%s", parent.mSelectedItemList.size(), parent.mSwiper.getChildContainer().getChildCount(), Util.getAvailableMemory(parent.getCoreActivity()));
                    if (parent.mInitialized) {
                        parent.mQuickPickeMenu.scrollToPositionCentered(parent.getSelectedItem());
                    }
                    parent.setOptionsState();
                    if (!parent.getCurrentPreviewItem().hasPreviewImage()) {
                        parent.setPreviewImage();
                    }

                    // Runs again whichever path setOptionsState took, so the editor matches the
                    // new page's selected option.
                    parent.addOption();
                    if (parent.getNextPreviewItem() != null && !parent.getNextPreviewItem().hasPreviewImage()) {
                        parent.setNextPreviewImage();
                    }
                    if (parent.mOptionsHolder != null) {
                        parent.mOptionsHolder.setVisibility(View.VISIBLE);
                    }
                } else {
                    L.w("can't change page newPage will be out of bounds");
                }
            }

        }

        @Override
        public void onPullDown() {
            final PreviewView parent = mmParent.get();
            if (parent != null && parent.getActivity() instanceof MainActivity) {
                ((MainActivity) parent.getActivity()).openSideMenu();
            }
        }
    }

    /**
     * The "random" entry hides the option editor area and randomizes the current model; any other
     * option shows the area again and rebuilds the editor for the picker's selection.
     */
    protected static class WeakOptionSelectedListener implements OptionPicker.OptionSelectedListener {
        private WeakReference<PreviewView> mmParent;


        public WeakOptionSelectedListener(PreviewView parent) {
            mmParent = new WeakReference<>(parent);
        }

        @Override
        public void onOptionSelected(WidgetOption option) {
            PreviewView parent = mmParent.get();
            if (parent != null) {
                L.i("OptionSelectedListener - option.id: %s", option.id);
                if ("random".equals(option.id)) {
                    if (parent.mOptionsHolder != null) {
                        parent.mOptionsHolder.setVisibility(View.INVISIBLE);
                    }
                    parent.random();

                }
                else {
                    if (parent.mOptionsHolder != null) {
                        parent.mOptionsHolder.setVisibility(View.VISIBLE);
                    }
                    parent.setOptionsState(option);
                }
            }
        }
    }
}
