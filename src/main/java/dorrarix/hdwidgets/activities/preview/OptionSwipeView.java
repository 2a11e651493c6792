/*
 * Swipeable strip of images for one widget option component. Each page is one of the option's
 * image resources, and the strip starts on the currently stored choice. Swiping to a different
 * page updates an optional preview ImageView, saves the new index, broadcasts the option's intent
 * with the style id after a delay, and notifies an OptionSwipeViewListener. setState rebinds the
 * strip to another model and preview view, then moves to that model's stored index.
 */
package dorrarix.hdwidgets.activities.preview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.preferences.WidgetConfigUtil;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.models.IWidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class OptionSwipeView extends ArrowSwipeView{
	protected IWidgetComponent $component;
	protected IWidgetModel $model;
	protected View $previewView;
	protected SwipeView.OnPageChangedListener $onPageChange;
	protected OptionSwipeViewListener $listener;
	

	public static interface  OptionSwipeViewListener{
		public void onOptionChanged();
	}
	
	
	public OptionSwipeView(Context ctx, View[] views, int currentViewIndex, SwipeView.OnPageChangedListener pageChangeListener, int scrollDelay) {
		super(ctx, views, currentViewIndex, pageChangeListener, scrollDelay);
	}
	
	
	public OptionSwipeView(final Context ctx, IWidgetModel model, IWidgetComponent component, View previewView, OptionSwipeViewListener listener){
		super(ctx);
		this.$component = component;
		this.$model = model;
		this.$previewView = previewView;
		this.$listener = listener;
		
		// Must run after the fields are assigned, since getOptionIndex reads $model and
		// $component.
		int currentOptionIndex = getOptionIndex(ctx);
		int[] resources = component.getOption().resources;
		View views[] = new View[resources.length];
		
		for(int i=0; i<resources.length; i++){
			LayoutInflater vi  = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout layout = (FrameLayout)vi.inflate(R.layout.preview_option_image, null);
			ImageView iv = (ImageView) layout.findViewById(R.id.image);
			iv.setImageResource(resources[i]);
			views[i] = layout;
		}
		
		// The listener compares the new page with the stored index, so landing on the page that is
		// already saved writes nothing and sends no intent.
		$onPageChange = new SwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int oldPage, int newPage) {
				setPreview(ctx, newPage);
				int index = OptionSwipeView.this.getOptionIndex(ctx);
				if(index != newPage){
					OptionSwipeView.this.saveOption(ctx, newPage);
					String styleId = OptionSwipeView.this.$model.getStyle().getId();
					Intent intent = new Intent(OptionSwipeView.this.$component.getOption().intent);
					intent.putExtra("styleId", styleId);
					L.d("Sending intent for style: " + styleId + " " + intent.getAction());
					// Sent 1000 ms after the save, carrying the style id under the extra
					// "styleId".
					Util.announceIntentDelayed(ctx, intent, 1000);
					if(OptionSwipeView.this.$listener != null){
						OptionSwipeView.this.$listener.onOptionChanged();
					}
				}
			}
		};
		
		// 1500 is passed to the base class as the scroll delay; the preview is set afterwards to
		// match the starting page.
		onCreate(ctx, views, currentOptionIndex, $onPageChange, 1500);
		setPreview(ctx, currentOptionIndex);
	}
	
	public void setPreview(Context ctx, int resourceIndex){
		// A negative index or a missing preview view leaves the preview untouched; an index past
		// the end of the resources array throws.
		if($previewView != null && resourceIndex > -1){
			ImageView iv = (ImageView) $previewView.findViewById($component.getOption().previewResourceId);
			if(iv != null){
				iv.setImageResource($component.getOption().resources[resourceIndex]);
			}
		}
	}
	
	
	protected int getOptionIndex(Context ctx){
		int currentIndex = 0;
		// Returns 0 when the model or component is missing, or when the model's style lacks this
		// option id.
		if(this.$model != null && this.$component != null &&  this.$model.getStyle().hasOption(this.$component.getOption().id)){
			
			// not active...
			if(this.$model.getAppWidgetId() == 0){
				// App widget id 0 reads the style-wide default index; a nonzero id reads the value
				// stored for that widget instance.
				currentIndex = WidgetConfigUtil.getDefaultOptionIndex(ctx, this.$model, this.$component);
			}else{
				currentIndex = WidgetConfigUtil.getInstanceOptionIndex(ctx, this.$model.getAppWidgetId(), this.$model, this.$component);
			}
		}else{
			L.w("model does not have component, returnning 0: " + (this.$component != null ? this.$component.getOption().id : null));
		}
		return currentIndex;
	}
	
	protected void saveOption(Context ctx, int index){
		// Saving for a placed widget also overwrites the default, so a later unplaced model of
		// this style starts from the same choice.
		if(this.$model.getAppWidgetId() == 0){
			WidgetConfigUtil.saveDefaultOption(ctx, $model, $component, index);
		}else{
			WidgetConfigUtil.saveDefaultOption(ctx, $model, $component, index);
			WidgetConfigUtil.saveInstanceOption(ctx, $model.getAppWidgetId(), $model, $component, index);
		}
	}
	
	protected int getIntentDelay(){
		return 1000;
	}

	public void setState(Context ctx, IWidgetModel model, View view){
		$previewView = view;
		this.$model = model;
		int index = getOptionIndex(ctx);
		// Scrolls only when the page differs, and updates $currentViewIndex directly to keep the
		// base class index in step.
		if($swiper.getCurrentPage() != index){
			$swiper.scrollToPage(index);
			$currentViewIndex = index;
		}
		setPreview(ctx, index);
	}
	
	public String getOptionId(Context ctx){
		return $component.getOption().id;
	}
	
	
	@Override
	public void destroy(){
		// Clears the listener reference before the base class cleanup runs.
		this.$onPageChange = null;
		super.destroy();
	}
}
