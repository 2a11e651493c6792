/*
 * Shows a user guide as swipeable pages built from a string array of titles, pairing entry i with
 * the layouts named user_guide_header i and user_guide_body i. onActivityCreated builds the model
 * list, then restores the selected page, then fills the swipe view with one UserGuidePage per
 * model, so that the restore step can clamp against the list size. The swipe listener keeps
 * mSelectedItem current, and onSaveInstanceState stores it under the key selectedItem for the next
 * restore. If no weather is cached, it also starts a weather refresh for the default location.
 */
package dorrarix.hdwidgets.fragments.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;

import java.util.ArrayList;

public class OldUserGuideFragment extends CoreFragment {
	public class UserGuideItemModel
	{
		public int headerR;
		public int bodyR;
		String title;
		
		public UserGuideItemModel(String title, int headerR, int bodyR)
		{
			this.title = title;
			this.headerR = headerR;
			this.bodyR = bodyR;
		}
	}
	
	protected ArrayList<UserGuideItemModel> mModels;
	protected View mView;
	protected HorizontalSwipeView mSwiper;
	protected HorizontalSwipeView.OnPageChangedListener mPageChangedListener;
	protected int mSelectedItem = 0;
	protected boolean mInitialized = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		mView = inflater.inflate(R.layout.fragment_user_guide, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String[] items = getResources().getStringArray(R.array.user_guide_array);
		mModels = new ArrayList<UserGuideItemModel>();
		for(int i=0; i<items.length; i++) {
			// Layouts are looked up by name, so with three titles the models point to
			// user_guide_header0..2 and user_guide_body0..2. The number of pages follows the array
			// length, not the layouts.
			mModels.add(new UserGuideItemModel(items[i], Util.getLayoutResource(getCoreActivity().getApplicationContext(), "user_guide_header" + i), Util.getLayoutResource(getCoreActivity().getApplicationContext(), "user_guide_body" + i)));
		}
		
		// Must run after mModels is filled, because it clamps the restored index to the last
		// model.
		initSelectedItem(savedInstanceState);
		initSwiper();
		mInitialized = true;
		
		WeatherModelManager weatherModelManager = new WeatherModelManager();
		if( !weatherModelManager.hasWeatherInCache(getCoreActivity()) ) {
			WeatherManager.refreshWeatherForDefaultLocation(getCoreActivity().getApplicationContext());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_user_guide, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * True only when the active-widget list is non-null and has at least one entry.
	 */
	public boolean canShowActiveWidgetsMenuItem()
	{
		ArrayList<WidgetModel> models = WidgetUtil.getActiveWidgets();
		if(models == null || models.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void setActionBar()
	{
		super.setActionBar();
		setTitle(getString(R.string.user_guide));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("selectedItem", mSelectedItem);
		super.onSaveInstanceState(outState);
	}
	
	protected void initSelectedItem(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			mSelectedItem = savedInstanceState.getInt("selectedItem", 0);
			// A saved index past the end, for example 5 with three models, becomes 2.
			if(mModels != null && mSelectedItem >= mModels.size()) {
				mSelectedItem = mModels.size() - 1;
			}
		}
	}
	
	protected void initSwiper()
	{
		mSwiper = (HorizontalSwipeView) mView.findViewById(R.id.swiper); 
		int count = mModels.size();
		for(int i=0; i<count; i++) {
			UserGuidePage page = new UserGuidePage(getCoreActivity(), mModels.get(i), i, mPageChangedListener);
			mSwiper.addView(page);
		}
		
		mSwiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int previousIndex, int selectedIndex)
			{
				mSelectedItem = selectedIndex;
			}

			@Override
			public void onPullDown() {}
		});
		
		// Opens on the restored page, and getSelectedItem clamps the index against the list again.
		mSwiper.scrollToPage(getSelectedItem());
	}
	
	protected UserGuideItemModel getCurrentModel()
	{
		// Returns null instead of indexing a list that is empty or not built yet.
		if(mModels == null || mModels.size() == 0) {
			return null;
		} 
		
		return mModels.get(getSelectedItem());
	}
	
	protected int getSelectedItem()
	{
		if(mModels != null && mSelectedItem >= mModels.size()) {
			mSelectedItem = mModels.size() - 1;
		}
		
		return mSelectedItem;
	}
	
	protected void initTopBar() {}
}
