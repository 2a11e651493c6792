/*
 * Wraps one guide page: it inflates fragment_user_guide_page, then fills its header container with
 * the model's header layout and its body container with the model's body layout. Only the
 * four-argument constructor sets the model and calls onCreate. onCreate can run again on the same
 * instance to reuse the inner view: it clears both containers before refilling them, and adds the
 * inner view to this layout only when that view has no parent.
 */
package dorrarix.hdwidgets.fragments.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dorrarix.hdwidgets.lib.R;
import dorrarix.ui.HorizontalSwipeView;

public class UserGuidePage extends LinearLayout {
    OldUserGuideFragment.UserGuideItemModel mModel;
    protected LinearLayout mView;
    protected HorizontalSwipeView.OnPageChangedListener mPageChangeListener; 

	public UserGuidePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserGuidePage(Context context) {
		super(context);
	}
	
	public UserGuidePage(Context context, OldUserGuideFragment.UserGuideItemModel model, int pageIndex, HorizontalSwipeView.OnPageChangedListener pageChangeListener)
	{
		super(context);
		mModel = model;
		mPageChangeListener = pageChangeListener;
		onCreate(context, pageIndex);
	}
	
	public void onCreate(Context context, int pageIndex)
	{
		if(mView == null)
		{
			// This view and the inner page both fill their parent.
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mView = (LinearLayout) View.inflate(getContext(), R.layout.fragment_user_guide_page, null);
			mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			((ViewGroup) mView.findViewById(R.id.header)).removeAllViews();
			((ViewGroup) mView.findViewById(R.id.body)).removeAllViews();
		}
		
		RelativeLayout header = (RelativeLayout) mView.findViewById(R.id.header);
		RelativeLayout body = (RelativeLayout) mView.findViewById(R.id.body);
		// Needs mModel to be set, which only the four-argument constructor does.
		LayoutInflater.from(context).inflate(mModel.headerR, header, true);
		LayoutInflater.from(context).inflate(mModel.bodyR, body,true);
		// On a repeat call the inner view is already a child here, and adding a view that has a
		// parent would throw.
		if(mView.getParent() == null)
			addView(mView);
	}
}
