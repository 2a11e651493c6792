/*
 * One page of the user guide: it inflates activity_user_guide_page and fills its header and body
 * containers with the layouts named by a UserGuideItemModel. Only the model constructor builds
 * content; the other two only call the LinearLayout constructors.
 */
package dorrarix.hdwidgets.activities.userguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dorrarix.hdwidgets.R;
import dorrarix.ui.HorizontalSwipeView;

public class UserGuideItem extends LinearLayout {

	protected 	LinearLayout 										$view;
	protected HorizontalSwipeView.OnPageChangedListener $pageChangeListener;
	UserGuide.UserGuideItemModel $model;
	
	public UserGuideItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserGuideItem(Context context ) {
		super(context);
	}
	
 	/**
 	 * The model is stored before onCreate runs, since onCreate reads its headerR and bodyR.
 	 */
 	public UserGuideItem(Context ctx, UserGuide.UserGuideItemModel model, int position,HorizontalSwipeView.OnPageChangedListener pageChangeListener) {
		super(ctx);
		this.$model = model;
		this.$pageChangeListener = pageChangeListener;
		onCreate(ctx, position);
	}
	
	public void onCreate(Context ctx, int position) {
		// First call inflates the page and makes both it and this view fill the parent.
		if ($view == null) {
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			$view = (LinearLayout) View.inflate(getContext(), R.layout.activity_user_guide_page, null);
			$view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		}else{
			$view.removeAllViews();
		}
		
		RelativeLayout header = (RelativeLayout) $view.findViewById(R.id.header);
		RelativeLayout body = (RelativeLayout) $view.findViewById(R.id.body);

		
		// attachToRoot is true, so the inflated header and body become children of their
		// containers.
		LayoutInflater.from(ctx).inflate($model.headerR, header, true);
		LayoutInflater.from(ctx).inflate($model.bodyR, body, true);
		addView($view);
		
	}

}
