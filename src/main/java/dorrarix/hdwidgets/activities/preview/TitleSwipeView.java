/*
 * Swipeable row of option titles for a model's style, with one page per WidgetOption. It starts on
 * the option whose id matches selectedOptionTypeId, or on the first option when none matches. On
 * each page change it tells the TitleChangedListener which option id is now shown and records that
 * id as the last option type configured for the model.
 */
package dorrarix.hdwidgets.activities.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.preferences.WidgetConfigUtil;
import dorrarix.hdwidgets.widgets.components.WidgetOption;
import dorrarix.hdwidgets.widgets.models.IWidgetModel;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class TitleSwipeView  extends ArrowSwipeView {

	private SwipeView.OnPageChangedListener pageChangedListener;
	private WidgetOption[] options;
	
	public TitleSwipeView(Context ctx, IWidgetModel model, String selectedOptionTypeId, TitleChangedListener titleChangedListener) {
		super(ctx);
		init(ctx, model, selectedOptionTypeId, titleChangedListener);
	}
	
	public void init(final Context ctx, final IWidgetModel model, String selectedOptionTypeId, final TitleChangedListener titleChangedListener){

		options = model.getStyle().getOptions();
		View views[] = new View[options.length];
		
		int currentViewIndex = 0;
		
		for(int i=0; i<options.length; i++){
			LayoutInflater vi  = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.preview_option_title, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(ctx.getString(options[i].titleResourceId));
			views[i] = v;
			
			// If ids repeat, the last match wins; a null selectedOptionTypeId never matches, which
			// leaves page 0.
			if(options[i].id.equals(selectedOptionTypeId)){
				currentViewIndex = i;
			}
		}
		
		pageChangedListener = new SwipeView.OnPageChangedListener() {

			@Override
			public void onPageChanged(int oldPage, int newPage) {
				if(titleChangedListener != null){
					titleChangedListener.onTitleChanged(options[newPage].id);
				}
				// Saved on every page change, whether or not a listener is set.
				WidgetConfigUtil.saveLastOptionTypeConfigured(ctx, model, options[newPage].id);
			}};
		// Scroll delay 0, unlike the 1500 that OptionSwipeView passes.
		onCreate(ctx, views, currentViewIndex, pageChangedListener, 0);

	}
	
	
	@Override
	public void  destroy(){
		this.pageChangedListener = null;
		super.destroy();
	}


	public static interface TitleChangedListener{
		public void onTitleChanged(String optionTypeId);
	}


}
