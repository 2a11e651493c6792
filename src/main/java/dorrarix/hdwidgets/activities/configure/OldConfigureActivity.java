/*
 * Widget configuration screen that pairs a horizontal thumbnail strip with a swipeable page view
 * and keeps the two in step through the shared selectedItem index. Tapping a thumbnail scrolls the
 * swiper to that page. Swiping a page highlights the matching thumbnail and centers it. The
 * adapter reads selectedItem to decide which thumbnail shows its selector. The activity sets
 * RESULT_CANCELED for the widget id up front, makes sure the widget service has been started, and
 * opens and closes analytics sessions in onStart and onStop; onStart also checks for updates.
 */
package dorrarix.hdwidgets.activities.configure;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.notifications.UpdateManager;
import dorrarix.hdwidgets.util.AnalyticsUtil;
import dorrarix.hdwidgets.widgets.WidgetServiceManager;
import dorrarix.hdwidgets.widgets.models.IWidgetModel;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class OldConfigureActivity extends Activity {

	/**
	 * Stays 0 when the launching intent has no extras; when extras exist but lack the id, it
	 * becomes INVALID_APPWIDGET_ID.
	 */
	private int appWidgetId;

	/**
	 * Index into $widgets shared by the adapter, the swiper listener and setOptionsOrientation; it
	 * is saved and restored under the key "selectedItem".
	 */
	private int selectedItem = 0;
	protected TextView $title;
	/**
	 * onCreate reads element 0 and pages index into this list, so it must hold at least one model
	 * by then.
	 */
	protected ArrayList<IWidgetModel> $widgets;
	protected IWidgetModel $model;
	private WidgetAdapter adapter;
	private HorizontialListView list;
	private HorizontalSwipeView swiper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.d("Configure activity");
		setContentView(R.layout.activity_configure);
		super.onCreate(savedInstanceState);

		$title = (TextView)findViewById(R.id.title);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Setting a canceled result first follows the App Widget configuration contract: the host
		// drops the widget if the screen closes without an OK result.
		setResult(RESULT_CANCELED, resultValue);

		@SuppressWarnings("unused")
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		Button addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});



		if(savedInstanceState != null){
			// Restores the selection after recreation; the swiper is moved to this index at the
			// end of onCreate.
			selectedItem = savedInstanceState.getInt("selectedItem", 0);
		}
		adapter = new WidgetAdapter(this, R.layout.preview_menu_item, $widgets);

		list = (HorizontialListView) findViewById(R.id.thumbMenu);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// A tap drives the swiper and updates the selection directly; the selected
				// thumbnail is redrawn through notifyDataSetChanged.
				swiper.smoothScrollToPage(position);
				selectedItem = position;
				adapter.notifyDataSetChanged();
			}
			
		});
		
		swiper = (HorizontalSwipeView) findViewById(R.id.swiper);
		// default title is style name
		IWidgetModel model = $widgets.get(0);
		setTitle(model.getStyle().getTitle());

		swiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener(){
			@Override
			public void onPageChanged(int oldPage, int newPage) {
				// title bar uses the style name of the selected page
				setTitle($widgets.get(newPage).getStyle().getTitle());
				selectedItem  =newPage;
				adapter.notifyDataSetChanged();
				Handler handler = new Handler();
				// Posting with zero delay defers the centering until the current message finishes,
				// so it runs after the notifyDataSetChanged request above.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						list.scrollToPositionCentered(selectedItem);
					}}, 0L);

			}});
		// Shows the restored page; selectedItem is 0 on a fresh start.
		swiper.scrollToPage(selectedItem);
		// Reads the shared static flag so start is called only when the service is not already
		// marked as started.
		if(!WidgetServiceManager.started){
			WidgetServiceManager.start(this);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedItem", selectedItem);
		// The options panel orientation is recomputed from the selected model each time state is
		// saved.
		setOptionsOrientation();
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtil.startSession(this);
		UpdateManager.checkServerForUpdates(this);
	}

	@Override
	public void onStop() {
		AnalyticsUtil.endSessions(this);
		super.onStop();
	}
	
	
	private void setOptionsOrientation(){
		LinearLayout options = (LinearLayout)findViewById(R.id.optionsLayout);

		IWidgetModel model = $widgets.get(selectedItem);
		// For example, orientation 1 lays the options side by side in landscape and stacks them in
		// portrait; any other value always stacks them vertically.
		if(model.getOrientation() == 1){
			if(Util.isLandscape(this)){
				options.setOrientation(LinearLayout.HORIZONTAL);
			}else{
				options.setOrientation(LinearLayout.VERTICAL);
			}
		}else{
			options.setOrientation(LinearLayout.VERTICAL);
		}
	}


	public void setTitle(String title){
		
	}

	private class WidgetAdapter extends ArrayAdapter<IWidgetModel> {

		private ArrayList<IWidgetModel> items;
		private Context ctx;

		public WidgetAdapter(Context context, int textViewResourceId,
				ArrayList<IWidgetModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a fresh row. Orientation 1 uses the
			// vertical item layout and any other value uses the horizontal one.
			View v = null;

			IWidgetModel model = items.get(position);
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(model.getOrientation() == 1){
				v = vi.inflate(R.layout.preview_menu_item, null);
			}else{
				v = vi.inflate(R.layout.preview_menu_h_item, null);
			}
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView size = (TextView) v.findViewById(R.id.size);
			
			View selector = v.findViewById(R.id.selector);
			
			title.setText(model.getStyle().getTitle());
			size.setText(model.getSize());
			
			// INVISIBLE rather than GONE keeps the selector's space, so selected and unselected
			// thumbnails are laid out the same size.
			if(position == selectedItem){
				selector.setVisibility(View.VISIBLE);
			}else{
				selector.setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}

	private void save() {
		finish();
	}
}
