/*
 * Builds a swipeable user guide whose pages come from the user_guide_array titles, each page
 * pairing a header and a body layout found by name, and links it to a horizontal quick-pick strip
 * of titles. The selected page index is the state the two views share: swiping updates it and
 * repaints the strip, and tapping the strip scrolls the swiper and updates it. onCreate builds the
 * models first, then restores the index, then builds the strip, then the swiper, because each step
 * reads what the previous one set. It also asks WeatherManager for a refresh when
 * WeatherModelManager reports no cached weather, and runs a license check.
 */
package dorrarix.hdwidgets.activities.userguide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.util.LicenseUtil;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.Util;
import dorrarix.weather.WeatherManager;
import dorrarix.weather.WeatherModelManager;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;

public class UserGuide extends CoreActivity {
	protected QuickPickAdapter $adapter;
	protected HorizontialListView $list;
	protected HorizontalSwipeView $swiper;
	protected ArrayList<UserGuideItemModel> $models; 
	protected int $selectedItem = 0;
	protected HorizontalSwipeView.OnPageChangedListener $pageChangedListener;
	protected boolean $initialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setWindowProperties();
		setContentView(R.layout.activity_user_guide);
		
		
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.user_guide));
		
		String[] titles = getResources().getStringArray(R.array.user_guide_array);
		$models = new ArrayList<UserGuideItemModel>();
		for(int i=0; i<titles.length;i++){
			// Resource names are built from the title index, so the third title (i=2) pairs with
			// user_guide_header2 and user_guide_body2.
			$models.add(new UserGuideItemModel(titles[i], Util.getLayoutResource(getApplicationContext(), "user_guide_header"+i), Util.getLayoutResource(getApplicationContext(), "user_guide_body"+i)));
		}

		// This runs after the models exist so the restored index can be clamped, e.g. a saved 7
		// with 5 titles becomes 4.
		initSelectedItem(savedInstanceState);
		// The strip must exist before initSwiper, whose listeners call $adapter and $list.
		initQuickPickMenu();
		initSwiper();
		// Only after this flag is set does the page listener scroll the strip; during setup,
		// initSwiper's own posted scroll handles it.
		$initialized = true;

		// make sure there is a weather model in the cache
		WeatherModelManager wmm = new WeatherModelManager(getApplicationContext());
		if(!wmm.hasWeatherInCache()){
			WeatherManager.refreshWeather(getApplicationContext());
		}

		LicenseUtil licenseUtil = new LicenseUtil();
		licenseUtil.checkLicense(getApplicationContext());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_user_guide, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in initSelectedItem.
		outState.putInt("selectedItem", $selectedItem);
		super.onSaveInstanceState(outState);
	}
	
	protected void initSelectedItem(Bundle savedInstanceState){
		if(savedInstanceState!=null){
			$selectedItem = savedInstanceState.getInt("selectedItem", 0);
			if($models!= null && $selectedItem >= $models.size()){
				$selectedItem = $models.size()-1;
			}
		}	
	}
	
	/**
	 * One guide page: its title for the strip and the two layout ids inflated into the page.
	 */
	public class UserGuideItemModel{
		String title;
		int headerR;
		int bodyR;
		
		public UserGuideItemModel(String title, int headerR, int bodyR){
			this.title = title;
			this.headerR = headerR;
			this.bodyR = bodyR;
		}
	}
	
	protected void initSwiper(){
		$swiper = (HorizontalSwipeView) findViewById(R.id.swiper);
		final Activity guide = this;
		// This listener is handed to every page; it only repaints the strip, posted to the UI
		// thread.
		$pageChangedListener = new HorizontalSwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(final int oldPage, final int newPage) {
				guide.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						$adapter.notifyDataSetChanged();
					}
				});
				
			}
		};
		
		for(int i=0; i<$models.size(); i++){
			UserGuideItemModel model = $models.get(i);
			$swiper.addView(new UserGuideItem(getApplicationContext(), model,i, $pageChangedListener));
		}
		$swiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int oldPage, int newPage) {
				// A swipe is the source of truth for the selection, so the strip highlight follows
				// the page.
				$selectedItem=newPage;
				$adapter.notifyDataSetChanged();

				// only scroll the list once the initial setup is done
				if($initialized){
					// new Handler() binds to the calling thread's looper, and a zero delay defers
					// the centring until the current message is done.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							$list.scrollToPositionCentered(getSelectedItem());
						}
					},0);
				}
			}
		});
		// Opens on the restored page.
		$swiper.scrollToPage(getSelectedItem());

		Handler handler = new Handler();
		// Deferred so the centring runs after onCreate returns rather than while the views are
		// still being set up.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				$list.scrollToPositionCentered(getSelectedItem());
			}
		},0);
	}

	protected UserGuideItemModel getCurrentModel(){
		if($models==null || $models.size() ==0){
			return null;
		}

		return $models.get(getSelectedItem());
	}

	// keep the selected item within the range of the models
	protected int getSelectedItem(){
		// With 5 models an index of 6 becomes 4; an empty list would give -1, which
		// getCurrentModel avoids by returning null first.
		$selectedItem = $models!= null && $selectedItem >= $models.size() ? $models.size()-1 : $selectedItem;
		return $selectedItem;
	}

	protected void initTopBar(){}

	protected QuickPickAdapter getQuickPickAdapter(){
		return new QuickPickAdapter(getApplicationContext(),R.layout.user_guide_menu_item,$models);
	}
	
	protected void initQuickPickMenu(){
		$adapter = getQuickPickAdapter();
		$list = (HorizontialListView) findViewById(R.id.thumbMenu);
		$list.setAdapter($adapter);
		$list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The index is set and the strip repainted at once, so the highlight moves without
				// waiting for the swipe to finish.
				$swiper.smoothScrollToPage(position);
				$selectedItem =position;
				$adapter.notifyDataSetChanged();
			}
		});
	}

	protected class QuickPickAdapter extends ArrayAdapter<UserGuideItemModel> {
		private ArrayList<UserGuideItemModel> items;
		private Context ctx;

		public QuickPickAdapter(Context context, int textViewResourceId, ArrayList<UserGuideItemModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row through setView, which subclasses can override to
			// supply another row layout.
			UserGuideItemModel model = items.get(position);
			LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = setView(vi, model);
			
			TextView view = (TextView) v.findViewById(R.id.size);
			View selector = v.findViewById(R.id.selector);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(model.title);
			
			// Only the row at the selected index shows the selector; INVISIBLE keeps its space so
			// rows don't change size.
			if(position == $selectedItem){
				selector.setVisibility(View.VISIBLE);
			}else{
				selector.setVisibility(View.INVISIBLE);
			}

			return v;
		}
		
		protected View setView(LayoutInflater vi, UserGuideItemModel model){
			return vi.inflate(R.layout.user_guide_menu_item, null);
		}
		
		protected void setPreviewImage(View v, int position, WidgetModel model){}
	}
}
