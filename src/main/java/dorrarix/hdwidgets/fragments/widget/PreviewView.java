/*
 * A LinearLayout that shows a list of widget models as swipeable preview pages, with a strip of
 * thumbnails for jumping between pages, an option picker, and a holder for the value control of
 * the picked option. A caller first passes the models to setWidgets and then calls
 * initWidgetUIElements, which builds the thumbnail strip, the pages and the option controls in
 * that order. Page changes, option picks, value changes and deletions come back through nested
 * listeners that hold the view only by a weak reference, and each one re-renders the current page
 * and refreshes the controls. A recency list of visited pages limits memory by swapping old pages
 * for fresh, unrendered ones, and the page after the current one is rendered ahead after a short
 * delay.
 */
package dorrarix.hdwidgets.fragments.widget;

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

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.MainActivity;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.WeatherIcons;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.dialogs.DeleteWidgetDialog;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.widget.colorpicker.ColorHelper;
import dorrarix.hdwidgets.fragments.widget.options.IBaseOptionView;
import dorrarix.hdwidgets.fragments.widget.options.OnOptionChangedListener;
import dorrarix.hdwidgets.fragments.widget.options.OptionPicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValuePicker;
import dorrarix.hdwidgets.fragments.widget.options.OptionValueSlider;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.model.WeatherIconPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreviewView extends LinearLayout{
	
	protected OptionPicker mOptionPicker;
	protected RelativeLayout mOptionsHolder;
	protected LinearLayout mOptionPickerHolder;
	protected HorizontalSwipeView mSwiper;
	protected QuickPickAdapter mQuickPickAdapter;
	protected HorizontialListView mQuickPickeMenu;
	protected List<WidgetModel> mWidgets;
	/**
	 * Page indices in the order they were last selected, with the newest at the end and no
	 * duplicates; setSelectedItem trims it once it reaches ten entries.
	 */
	protected List<Integer> mSelectedItemList;
	protected CoreActivity mActivity;
	protected ColorHelper mColorHelper;
	/**
	 * Passed to the OptionPicker when it is created, and kept when the view is rebuilt after a
	 * deletion.
	 */
	protected boolean mIsActiveWidgetsPreview = false;
	protected boolean mWidgetUIElementsInitialized = false;
	/**
	 * Set at the end of initWidgetUIElements even when there are no widgets; the page listener
	 * reads it before it centers the thumbnail strip.
	 */
	protected boolean mInitialized = false;
	
	/**
	 * Position in mWidgets of the page on screen; read it through getSelectedItem, which clamps it
	 * to the list bounds.
	 */
	protected int mSelectedWidgetSizeArrayItemIndex = 0; 
	
	/**
	 * Created in initialize; it queues mNextPreviewRunnable, and onStop cancels that.
	 */
	protected Handler mNextPreviewHandler;
	
	/**
	 * Renders the page after the selected one, reading the selection when it runs rather than when
	 * it was posted, so a later page change is respected.
	 */
	protected Runnable mNextPreviewRunnable = new Runnable() {
		
		@Override
		public void run() {
			WidgetModel widgetModel = getNextWidgetModel();
			if(widgetModel != null){
				try {
					// On the last page getNextWidgetModel returns null, so nothing is rendered.
					setPreviewImage(widgetModel, getNextPreviewItem());
				} catch (Exception e) {
					/* log the current state to help track down the failure */
					ExceptionLogger.log("getNextPreviewItem", ""+getNextPreviewItem());
					ExceptionLogger.log("getSelectedItem", ""+getSelectedItem());
					if(mWidgets != null)
						ExceptionLogger.log("mWidgets.size()", ""+mWidgets.size());
					if(mSwiper != null && mSwiper.getChildContainer() != null)
						ExceptionLogger.log("mWidgets.size()", ""+mSwiper.getChildContainer().getChildCount());
					ExceptionLogger.log(e);
				}
			}
		}
	};
	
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
	 * Only this constructor sets mActivity, which getActivity and getCoreActivity return and the
	 * preview and adapter code use, so the other constructors leave it null.
	 */
	public PreviewView(CoreActivity ctx){
		super(ctx, null);
		mActivity = ctx;
		initialize(ctx);
	}

	/**
	 * The layout fills this view; the later findViewById lookups for the strip, swiper, menu and
	 * options holder search the tree inflated here.
	 */
	protected void initialize(Context context){
		mNextPreviewHandler = new Handler();
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		addView(inflater.inflate(R.layout.preview_view, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Must follow setWidgets. The option fields are cleared so that initOptions makes a new
	 * OptionPicker. The strip is built before the swiper because initSwiper scrolls it. With a
	 * null or empty list, only mInitialized is set. When loadPreviewOnReorder is true, the
	 * selection goes back to page 0.
	 */
	public void initWidgetUIElements(boolean loadPreviewOnReorder, boolean activeWidgetsPreview){
		mColorHelper = new ColorHelper();
		mOptionPickerHolder = null;
		mOptionPicker  = null;
		mOptionsHolder = null;
		mIsActiveWidgetsPreview = activeWidgetsPreview;
		if(loadPreviewOnReorder){
			setSelectedItem(0);	
		}
		if(mWidgets != null && mWidgets.size() != 0){
			initQuickPickMenu();
			initSwiper();
			initOptions();
			mWidgetUIElementsInitialized = true;
		}
		mInitialized = true;
	}

	/**
	 * A thumbnail tap scrolls the swiper and records the selection. It then refreshes the adapter
	 * so getView moves the selector to the new position.
	 */
	protected void initQuickPickMenu(){
		L.d();
		mQuickPickAdapter = getQuickPickAdapter();
		mQuickPickeMenu = (HorizontialListView) findViewById(R.id.thumbMenu);
		mQuickPickeMenu.setAdapter(mQuickPickAdapter);
		mQuickPickeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {	
		    	mSwiper.smoothScrollToPage(position);
		    	setSelectedItem(position);
		    	if(mQuickPickAdapter != null)
		    		mQuickPickAdapter.notifyDataSetChanged();
		    }
		});
		mQuickPickeMenu.scrollToPositionCentered(mSelectedWidgetSizeArrayItemIndex);
	}
	
	protected WeakOptionSelectedListener mOptionSelectedListener; 
	protected WeakOnOptionChangedListener mOptionListener;
	
	/**
	 * When the swiper already exists, the tracked pages are released and every child is removed
	 * before one page per widget is added again. Widgets for which createPreviewItem returns null
	 * get no page, and child positions match widget positions only when every widget gets one.
	 */
	protected void initSwiper(){
		L.i();
		if(mSwiper != null){
			clearPreviewItemMemory(mSelectedItemList);
			mSwiper.getChildContainer().removeAllViews();
		}
		mSwiper = (HorizontalSwipeView) findViewById(R.id.swiper);
		mOptionListener = new WeakOnOptionChangedListener(this);
		for(int i=0; i < mWidgets.size(); i++){
			PreviewItem previewItem = createPreviewItem(i, mOptionListener);
			if(previewItem != null)
				mSwiper.addView(previewItem);
		}
		mSwiper.setOnPageChangedListener(mPageChangeListener = new WeakOnPageChangedListener(this));
		// The scroll to the selected page runs 20 ms later on a new Handler, after the pages added
		// above are in the container.
		new Handler().postDelayed(new Runnable() {
			  public void run() {
				  mSwiper.scrollToPage(getSelectedItem());
			  }
			}, 20);
		// The current page is rendered now; the next one is only queued, and only if it has not
		// been rendered yet.
		setPreviewImage();
		if(getNextPreviewItem() != null && !getNextPreviewItem().hasPreviewImage()){
			setNextPreviewImage();
		}
		mQuickPickeMenu.scrollToPositionCentered(getSelectedItem());
	}
	
	/**
	 * The picker holder is set up once. addOption then builds the value control for the option the
	 * picker has selected.
	 */
	protected void initOptions(){
		if(mOptionPickerHolder == null){
			initOptionPickerHolder();
		}
		addOption();
	}
	
	/**
	 * When there is no current model, neither the selection listener nor the picker is created.
	 */
	protected void initOptionPickerHolder(){
		mOptionPickerHolder = (LinearLayout) findViewById(R.id.menu);
		if(getCurrentWidgetModel() != null){
			mOptionSelectedListener = new WeakOptionSelectedListener(this);
			setOptionPickerState();
		}else{
			L.e("Could not setup option picker because current model is null");
		}
	}
	
	protected Activity getActivity(){
		return mActivity;
	}
	
	protected CoreActivity getCoreActivity(){
		return mActivity;
	}
	
	public void setWidgets(List<WidgetModel> widgets){
		mWidgets = widgets;
	}
	
	public void resetView(){
		L.i();
		clearPreviewItemMemory(null);
		mQuickPickeMenu = null;
		mQuickPickAdapter = null;
		if(mSwiper != null && mSwiper.getChildContainer() != null)
			mSwiper.getChildContainer().removeAllViews();
		if(mOptionsHolder != null)
			mOptionsHolder.removeAllViews();
		mOptionsHolder = null;
		mOptionPicker = null;
		if(mOptionPickerHolder != null)
			mOptionPickerHolder.removeAllViews();
		mOptionPickerHolder = null;
		mOptionSelectedListener = null;
		mOptionListener = null;
		mSelectedItemList = null;
	}
	
	public void onStop(){
		clearPreviewItemMemory(null);
		if(mNextPreviewHandler != null)
			mNextPreviewHandler.removeCallbacks(mNextPreviewRunnable);
	}
	
	/**
	 * The first call creates the picker with weak selection and delete listeners and attaches it
	 * to the holder. Later calls reuse it and only point it at the current model. Either way the
	 * result is the picker's selected option.
	 */
	protected WidgetOption setOptionPickerState(){
		if(mOptionPicker == null){
			mOptionPicker = new OptionPicker(getCoreActivity(), getCurrentWidgetModel(), false, mIsActiveWidgetsPreview, mOptionSelectedListener, new WeakWidgetDeleteListener(this));
			mOptionPickerHolder.addView(mOptionPicker);
		}else{
			mOptionPicker.setState(getActivity().getApplicationContext(), getCurrentWidgetModel());
		}
		return mOptionPicker.getSelectedOption();
	}
	
	/**
	 * Before the options holder exists this runs the full initOptions. After that it refreshes the
	 * picker for the current model and rebuilds the value control.
	 */
	public void setOptionsState(){
		if(mOptionsHolder == null){
			L.d();
			initOptions();
		}else{
			WidgetOption option = setOptionPickerState();
			setOptionsState(option);
		}
	}
	
	/**
	 * Does nothing until the holder exists. The control is rebuilt from the picker's current
	 * selection, not from the argument.
	 */
	public void setOptionsState(WidgetOption option){
		if(mOptionsHolder == null){
			return;
		}
		addOption();
	}
	
	/**
	 * alreadyCollected is true when a component with the same unique id is already collected. The first
	 * occurrence is kept and later ones are dropped.
	 */
	protected List<WidgetComponent> getUniqueComponents(){
		List<WidgetComponent> uniqueComponents = new ArrayList<WidgetComponent>();
	
		for(WidgetModel widget : mWidgets){
			List<WidgetComponent> components = widget.getStyle().getComponentsandSubComponentsWithOptions();
			for(WidgetComponent component: components){
				boolean alreadyCollected = false;
				// Linear scan by unique id, so the cost grows with the square of the number of
				// collected components.
				for(int j=0; j < uniqueComponents.size(); j++){
					WidgetComponent compare = uniqueComponents.get(j);
					if(compare.getUniqueId().equals(component.getUniqueId())){
						alreadyCollected = true;
						break;
					}
				}
				
				if(!alreadyCollected){
					uniqueComponents.add(component);
				}
			}
		}
		
		L.d("components set - uniqueComponents.size(): %s", uniqueComponents.size() );
		return uniqueComponents;
	}
	

	
	/**
	 * The adapter gets the same mWidgets list object, so removals made by the delete listener are
	 * seen by the strip.
	 */
	protected QuickPickAdapter getQuickPickAdapter(){
		return new QuickPickAdapter(mActivity.getApplicationContext(),R.layout.preview_menu_item, mWidgets );
	}
	
	/**
	 * Moves the index to the end of the recency list. memIndex is an int, so remove deletes by
	 * position. When the list reaches ten entries, the oldest are released until five remain. For
	 * example, after visiting 0 through 9 in order, pages 0 to 4 are swapped for fresh items and
	 * [5..9] is kept.
	 */
	public void setSelectedItem(int indices){
		if(mSelectedItemList == null)
			mSelectedItemList = new ArrayList<Integer>();
		
		mSelectedWidgetSizeArrayItemIndex = indices;
		int memIndex = mSelectedItemList.indexOf(indices);
		if(memIndex > -1)
			mSelectedItemList.remove(memIndex);
		mSelectedItemList.add(indices);
		
		final int size = mSelectedItemList.size();
		L.d("Checking amount of pages for mem cleanup - size: %s", size);
		if(size >= 10){
			mSelectedItemList = clearPreviewItemMemory(mSelectedItemList, 5);
		}
		
	}
	
	/**
	 * An index past the end selects the last widget through setSelectedItem, so it is recorded as
	 * well, and a negative index becomes 0. With an empty list this records -1 and returns 0.
	 */
	public int getSelectedItem(){
		if(mWidgets != null && mSelectedWidgetSizeArrayItemIndex >= mWidgets.size()){
			setSelectedItem(mWidgets.size()-1);
		}
		if(mSelectedWidgetSizeArrayItemIndex < 0){
			mSelectedWidgetSizeArrayItemIndex = 0;
		}
		return mSelectedWidgetSizeArrayItemIndex;
	}
	
	/**
	 * Pages are found by their child position in the swiper container, using the clamped
	 * selection.
	 */
	protected PreviewItem getCurrentPreviewItem(){
		return (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem());
	}
	
	protected PreviewItem getPreviousPreviewItem(){
		return (getSelectedItem() - 1 < 0) ? null : (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem() - 1);
	}
	
	/**
	 * Returns null on the last widget, which callers test before queueing a render.
	 */
	protected PreviewItem getNextPreviewItem(){
		return (getSelectedItem() + 1 >= mWidgets.size()) ? null : (PreviewItem) mSwiper.getChildContainer().getChildAt(getSelectedItem() + 1);
	}
	
	public void setPreviewImage(){
		if(mSwiper != null)
			setPreviewImage(getCurrentWidgetModel(), getCurrentPreviewItem());
	}
	
	/**
	 * Only pages that have already been rendered are marked dirty; pages that were never rendered
	 * are left alone.
	 */
	public void updatePrevewsDirty(){
		if(mSwiper != null){
			for(int i =0; i < mSwiper.getChildContainer().getChildCount(); i++){
				PreviewItem item = (PreviewItem) mSwiper.getChildContainer().getChildAt(i);
				if(item != null && item.hasPreviewImage()){
					item.setPreviewDirty();
				}
			}
		}
	}
	
	
	
	/**
	 * Any pending run is cancelled before a new one is posted, so quick page changes within 250 ms
	 * lead to one render, for the page after the latest selection.
	 */
	protected void setNextPreviewImage(){
		L.d();
		if(mNextPreviewHandler != null){
			mNextPreviewHandler.removeCallbacks(mNextPreviewRunnable);
			mNextPreviewHandler.postDelayed(mNextPreviewRunnable, 250);
		}
	}
	
	
	/**
	 * Each component updates the page's view in turn; a component that throws is logged and the
	 * rest still run. A model without a style is skipped entirely.
	 */
	protected void setPreviewImage(WidgetModel widget, PreviewItem previewItem){
		if(widget == null || widget.getStyle() == null)
			return;
		WidgetComponent[] components = widget.getStyle().getComponents();
		for(WidgetComponent component : components){
			try {
				component.updatePreview(getActivity().getApplicationContext(), previewItem.getView(), widget);
			} catch (Exception e) {
				L.e("Something went wrong while updating components");
				ExceptionLogger.log(e);
			}
		}
		
		if(previewItem != null){
			previewItem.setPreviewImage(getActivity());
		}
	}
	
	/**
	 * Returns null when the theme's resource package context can't be obtained, and callers skip
	 * such pages. A RuntimeException is logged and null is returned, so callers skip that page
	 * too.
	 */
	protected PreviewItem createPreviewItem(int widgetIndex, OnOptionChangedListener listener){
		WidgetModel widget = null;
		try {
			widget = mWidgets.get(widgetIndex);
			// Checks the theme's resource package name; the page is built only when a context for
			// that package can be obtained.
			boolean isValid = Util.getPackageContext(getActivity(), widget.getStyle().getTheme().getResourcePackageName())!= null;
			if(!isValid){
				return null;
			}
			PreviewItem item = new PreviewItem(getActivity(), widget, widgetIndex);
			return item;
		} catch (RuntimeException e) {
			if(widget != null)
				L.e("Something went wrong creating the preview for: %s", widget.getUniqueType());
			else
				L.e("Something went wrong creating the preview. The widget model is null.");
			ExceptionLogger.log(e);
		}
		return null;
	}
	
	protected WeakOnPageChangedListener mPageChangeListener ;
	
	/**
	 * With a list, every listed index is released and the list is emptied (-1 means no limit).
	 * With null, every page currently in the swiper is released.
	 */
	protected void clearPreviewItemMemory(List<Integer> idecies){
		if(idecies != null){
			clearPreviewItemMemory(idecies, -1);
		}else if(mSwiper != null){
			for(int i =0; i < mSwiper.getChildContainer().getChildCount(); i++){
				releaseMemory(i);
			}
		}
		
	}
	
	/**
	 * With iterations of zero or less, all entries are drained. Otherwise the loop stops after
	 * size minus iterations entries, which keeps the newest iterations entries. With size 10 and
	 * iterations 5, it releases the first five. The list is changed in place and returned, and a
	 * garbage collection is requested afterwards.
	 */
	protected List<Integer> clearPreviewItemMemory(List<Integer> idecies, int iterations){
		if(idecies == null || idecies.size() == 0 || mSwiper == null)
		{
			return idecies;
		}
		Iterator<Integer> iterator = idecies.iterator();
		int element = 0;
		int size = idecies.size();
		while (iterator.hasNext() && (iterations <= 0 || element != (size-iterations)) ) {
			element++;
			int index = iterator.next();
			releaseMemory(index);
			iterator.remove();
		}
		System.gc();
		return idecies;
	}
	
	/**
	 * Requires mSwiper to be set. The page is cleared and then replaced at the same position by a
	 * new, unrendered PreviewItem, so hasPreviewImage is false there and the next visit renders it
	 * again. An index outside the container is only logged.
	 */
	public void releaseMemory(int index){
		if(index >= 0 && mSwiper.getChildContainer() != null && index < mSwiper.getChildContainer().getChildCount()){
			PreviewItem child = (PreviewItem) mSwiper.getChildContainer().getChildAt(index);
			if(child.clearMemory(getActivity())){
				L.i("Cleared memory for - index: %s", index);
			}else{
				L.i("Cloud not clear memory for - index: %s", index);
			}
			child.destroyDrawingCache();
			mSwiper.getChildContainer().removeViewAt(index);
			PreviewItem item = createPreviewItem(index, mOptionListener);
			if(item != null)
				mSwiper.addView(item, index);
		}else{
			L.e("Could not clear memory of preview item because something is wrong with gr or index: %s", index);
		}
	}
	
	/**
	 * Holds the view weakly; once the view has been collected, every callback returns at once.
	 */
	static protected class WeakOnPageChangedListener implements HorizontalSwipeView.OnPageChangedListener{

		protected WeakReference<PreviewView> mmParent;

		public WeakOnPageChangedListener(PreviewView parent) {
			mmParent = new WeakReference<PreviewView>(parent);
		}

		

		@Override
		public void onPageChanged(int oldPage, int newPage) {
			PreviewView parent = mmParent.get();
			if(parent == null)
				return;
			
			L.d();
			if(parent.mWidgets != null && newPage < parent.mWidgets.size()){
				parent.setSelectedItem(newPage);
				if(Util.isInDevelopmentMode(DorrarixAppImpl.getAppContext()))
					L.i("Total Indices:%s  index:%s availableMem:%s", parent.mSelectedItemList.size(), newPage, Util.getAvailableMemory(parent.getCoreActivity()));
				if(parent.mInitialized){
					parent.mQuickPickeMenu.scrollToPositionCentered(parent.getSelectedItem());
				}
				
				parent.setOptionsState();
				if(parent.getCurrentPreviewItem() != null){
					if(!parent.getCurrentPreviewItem().hasPreviewImage()){
						parent.setPreviewImage();
					}
					parent.addOption();
					if(parent.getNextPreviewItem() != null && !parent.getNextPreviewItem().hasPreviewImage()){
						parent.setNextPreviewImage(); 
					}
					if(parent.mOptionsHolder != null)
						parent.mOptionsHolder.setVisibility(View.VISIBLE);
				}
				
			}else{
				L.w("can't change page newPage will be out of bounds");
			}
		}



		@Override
		public void onPullDown() {
			PreviewView parent = mmParent.get();
			if(parent == null)
				return;
			if(parent.getActivity() instanceof MainActivity){
				((MainActivity)parent.getActivity()).openSideMenu();
			}
		}

	}
	
	protected void addOption(){
		addOption(getCurrentWidgetModel());
	}
	
	/**
	 * The holder is looked up and shown on every call. A control is built only for a selectable
	 * option with more than one value, and it replaces whatever the holder held before. An "alpha"
	 * option gets a slider laid out to fill the holder. A failure is logged with the model type
	 * and the option id.
	 */
	protected void addOption(WidgetModel widgetModel){
		mOptionsHolder = (RelativeLayout) findViewById(R.id.options);
		if(mOptionsHolder != null)
			mOptionsHolder.setVisibility(View.VISIBLE);
		WidgetOption pickerOption = mOptionPicker.getSelectedOption();
		WidgetComponent pickerComponent = widgetModel.getStyle().getComponent(pickerOption);
		if(pickerOption != null && pickerOption.selectable && pickerOption.values != null && pickerOption.values.length > 1){
			try {
				L.d("option :%s", pickerOption.id);
				IBaseOptionView newOption = createOption(pickerOption, pickerComponent);
				if(pickerOption.id.equals("alpha")){
					mOptionsHolder.removeAllViews();
					ViewGroup.LayoutParams params;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					}else{
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					}
					mOptionsHolder.addView((View)newOption, params);
				}else{
					mOptionsHolder.removeAllViews();
					mOptionsHolder.addView((View)newOption);
				}
			} catch (Exception e) {
				ExceptionLogger.log("model.getUniqueType()", widgetModel.getUniqueType());
				ExceptionLogger.log("option.getUniqueId()", pickerOption.getUniqueId());
				ExceptionLogger.log(e);
			}
		}
	}
	
	public void updateOption() {
		addOption();
	}

	/**
	 * Returns null when the holder is missing or its first child is not a value picker, as with
	 * the alpha slider.
	 */
	public OptionValuePicker getSelectedOptionValuePicker() {
		if (mOptionsHolder != null && mOptionsHolder.getChildAt(0) instanceof OptionValuePicker) {
			return (OptionValuePicker) mOptionsHolder.getChildAt(0);	
		} else {
			return null;
		}
	}
	
	/**
	 * Same test as addOption: "alpha" gets a slider and other options get a value picker that
	 * shares mColorHelper. Options that are not selectable, or have one value or none, give null.
	 * Both controls are bound to the current model, not to the model the component came from.
	 */
	protected IBaseOptionView createOption(WidgetOption option, WidgetComponent component){
		if(option != null && option.selectable && option.values != null && option.values.length > 1){
			L.d("option :%s", option.id);
			if(option.id.equals("alpha")){
				return new OptionValueSlider(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener);
	        }else{
	            return new OptionValuePicker(getCoreActivity(), getCurrentWidgetModel(), component, option, mOptionListener, mColorHelper);
	        }
		}else{
			return null;
		}
	}
	
	
	/**
	 * Gives one entry per option of each component that has options, including null for options
	 * createOption rejects; random skips those entries.
	 */
	protected List<IBaseOptionView> createOptions(WidgetModel parent){
		List<WidgetComponent> components = parent.getStyle().getComponentsandSubComponentsWithOptions();
		List<IBaseOptionView> options = new ArrayList<IBaseOptionView>();
		if(components != null){
			for(WidgetComponent component: components){
				List<WidgetOption> widgetOptions = component.getOptions();
				for(WidgetOption option : widgetOptions){
					options.add(createOption(option, component));
				}
			}
		}
		return options;
	}
	
	/**
	 * The "random" entry hides the value control and randomizes the current widget; any other
	 * option shows the control and rebuilds it.
	 */
	protected static class WeakOptionSelectedListener implements OptionPicker.OptionSelectedListener{

		private WeakReference<PreviewView> mmParent;

		public WeakOptionSelectedListener(PreviewView parent) {
			mmParent = new WeakReference<PreviewView>(parent);
		}

		@Override
		public void onOptionSelected(WidgetOption option) {
			PreviewView parent = mmParent.get();
			if(parent == null)
				return;
			
			L.i("OptionSelectedListener - option.id: %s", option.id);
			if( "random".equals( option.id ) ) {
				if(parent.mOptionsHolder != null)
					parent.mOptionsHolder.setVisibility(View.INVISIBLE);
				parent.random();
			}else{
				if(parent.mOptionsHolder != null)
					parent.mOptionsHolder.setVisibility(View.VISIBLE);
				parent.setOptionsState(option);
			}
		}
		
	}
	


	/** Sets of "bg" option ids that are not reset when randomizing; one set is picked at random per call. */
	protected static String[][] OPTIONS_TO_SKIP = {
		{"color"},
		{"color", "tile"},
		{"color", "texture"},
		{"tile", "texture"}
	};
	
	/**
	 * Randomizes the current widget's options, skipping the weather_icons component, "color_"
	 * components other than color_clock, grouped options, and icon_color when the icon pack can't
	 * be colored. For themes other than glass, the bg options color, tile and texture are handled
	 * through one random skip set: listed ones are randomized and unlisted ones are reset. For
	 * example, with {"color","tile"} chosen, texture is reset to 0 and color and tile are
	 * randomized. Afterwards the page is re-rendered and the picker is refreshed and marked
	 * random.
	 */
	protected void random(){
		L.d();
		WidgetModel model = getCurrentWidgetModel();
		String[] optionToSkip = null;
		// For the glass theme, bg options are never reset and color_min is never matched to
		// color_hour.
		boolean skipOption = !"glass".equals(model.getStyle().getTheme().getId());
		int colorHourIndex = -1;
		if(skipOption){
			optionToSkip = OPTIONS_TO_SKIP[Util.getRandom(OPTIONS_TO_SKIP.length)];
		}
		WeatherIconPack weatherIconPack = WeatherIcons.getGlobalWeatherIconPack(getActivity(), model);
		List<IBaseOptionView> options = createOptions(getCurrentWidgetModel());
		for(int i =0; i < options.size(); i++){
			IBaseOptionView baseOptionView = options.get(i);
			if(baseOptionView == null)
				continue;
			
			WidgetOption widgetOption = baseOptionView.getOption();
			WidgetComponent component = baseOptionView.getComponent();
			if("weather_icons".equals(component.id)){
				continue;
			}else if(!"color_clock".equals(component.id) && component.id.startsWith("color_")){
				continue;
			}else if(widgetOption.isPartOfOptionGroup()){
				continue;
			}else if("icon_color".equals(component.id) && weatherIconPack != null && !weatherIconPack.colorable){
				continue;
			}
			
			if(skipOption){
				if("bg".equals(widgetOption.componentId)){
					// Other bg options are left as they are, and so is tile below Honeycomb.
					if(!("color".equals(widgetOption.id) || "tile".equals(widgetOption.id) || "texture".equals(widgetOption.id)) || 
							(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && "tile".equals(widgetOption.id))){
						continue;
					}
					boolean isOptionToSkip = false;
					for(String skipId: optionToSkip){
						if(skipId.equals(widgetOption.id)){
							isOptionToSkip = true;
						}
					}
					if(!isOptionToSkip){
						L.d("resetting option - widgetOption.id: %s", widgetOption.id);
						if("color".equals(widgetOption.id)){
							// A color reset uses the "bg_none" value; tile and texture are reset
							// to index 0.
							baseOptionView.setState(getActivity(), model, "bg_none");
						}else{
							baseOptionView.setState(getActivity(), model, 0);
						}
						continue;
					}
				}
				// When color_hour came earlier in the list, color_min takes the same index instead
				// of a random one.
				if("color_min".equals(widgetOption.id) && colorHourIndex != -1){
					baseOptionView.setState(getActivity(), model, colorHourIndex);
					continue;
				}
			}
			int index  = 0;
			// Options of the sidebar component are not randomized and report index 0.
			if(!"sidebar".equals(component.id)){
				index = baseOptionView.setRandomState(getActivity(), model);
			}
			if("color_hour".equals(widgetOption.id)){
				colorHourIndex = index;
			}
		}
		setPreviewImage();
		setOptionPickerState();
		if(mOptionPicker != null){
			mOptionPicker.setRandom();
		}
	}
	
	/**
	 * Each value change re-renders the current page. A change on a ComponentGroup also refreshes
	 * the picker and the value control.
	 */
	protected static class WeakOnOptionChangedListener implements OnOptionChangedListener{

		protected WeakReference<PreviewView> mmParent;

		public WeakOnOptionChangedListener(PreviewView parent) {
			mmParent = new WeakReference<PreviewView>(parent);
		}

		@Override
		public void onOptionChanged(WidgetComponent component, WidgetOption option) {
			PreviewView parent = mmParent.get();
			if(parent == null)
				return;
			
			parent.setPreviewImage();
			if(component instanceof ComponentGroup){
				parent.setOptionsState();
			} 
		}
	}
	
	/**
	 * Returns null for a missing or empty list; otherwise the model at the clamped selection.
	 */
	public WidgetModel getCurrentWidgetModel(){
		if(mWidgets != null && mWidgets.size() != 0){
			return mWidgets.get(getSelectedItem());
		}else{
			return null;
		}
		
	}
	
	protected WidgetModel getPreviousWidgetModel(){
		if(mWidgets != null && mWidgets.size() != 0 && getSelectedItem() - 1 >= 0){
			return mWidgets.get(getSelectedItem() - 1);
		}else{
			return null;
		}
	}
	
	protected WidgetModel getNextWidgetModel(){
		if(mWidgets != null && mWidgets.size() != 0 && getSelectedItem() + 1 < mWidgets.size()){
			return mWidgets.get(getSelectedItem() + 1);
		}else{
			return null;
		}
	}
	
	/**
	 * An inner class so that getView can read the current selection. Recycled rows are reused;
	 * otherwise the row layout is inflated.
	 */
	protected class QuickPickAdapter extends ArrayAdapter<WidgetModel> {
		protected Context ctx;
		protected List<WidgetModel> items;
		protected int layout;	
			
		public QuickPickAdapter(Context context, int textViewResourceId, List<WidgetModel> objects){
			super(context, textViewResourceId, objects);
			
			this.layout = textViewResourceId;
			this.items = objects;
			this.ctx = context;
		}
		

		
		@Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    if (v == null) {
		      LayoutInflater vi = (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		      v = vi.inflate(layout, null);
		    }
		    WidgetModel model = items.get(position);
		    TextView thumbSizeTextView = (TextView) v.findViewById(R.id.size);
		    View selectorView = v.findViewById(R.id.selector);
		    ((TextView) v.findViewById(R.id.title)).setText(model.getStyle().getTitle());
		    // Lockscreen widgets show a fixed label; others show the size title in parentheses
		    // followed by the theme tag.
		    if(model.getSize().isLockscreenWidget()){
		    	thumbSizeTextView.setText(R.string.lockscreen_widget);
		    }else{
		    	thumbSizeTextView.setText("(" + model.getSize().getTitle() + ") " + model.getStyle().getTheme().getTag());
		    }
		    
		    // Only the selected row shows its selector, which is why a tap refreshes the whole
		    // adapter.
		    if(position == mSelectedWidgetSizeArrayItemIndex)
		    	selectorView.setVisibility(View.VISIBLE);
		    else
		    	selectorView.setVisibility(View.INVISIBLE);
		    
		    return v;
		  }
	}
	
	/**
	 * Tears the view down, then removes the model from the shared list. If nothing is left, the
	 * user guide fragment is shown. Otherwise everything is rebuilt while the current selection is
	 * kept, and getSelectedItem clamps it if the deleted widget was the last one.
	 */
	protected static class WeakWidgetDeleteListener implements DeleteWidgetDialog.WidgetDeleteListener{

		protected WeakReference<PreviewView> mmParent;

		public WeakWidgetDeleteListener(PreviewView parent) {
			mmParent = new WeakReference<PreviewView>(parent);
		}

		@Override
		public void onWidgetDeleted(WidgetModel model) {
			PreviewView parent = mmParent.get();
			if(parent == null)
				return;
			
			parent.resetView();
			parent.mWidgets.remove(model);
			if(parent.mWidgets.size() == 0) {
				UserGuideFragment fragment = new UserGuideFragment();
				parent.mActivity.setFragment(fragment);
			} else {
				parent.initWidgetUIElements(false, parent.mIsActiveWidgetsPreview);
			}
		}
	}
}
