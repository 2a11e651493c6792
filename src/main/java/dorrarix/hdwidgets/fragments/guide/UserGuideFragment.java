/*
 * Builds a guide in a HorizontalSwipeView from layouts found by name, with a matching bullet in a
 * parallel LinearLayout for each page. Start pages come from view_guide_start0, 1, and so on until
 * a name is missing. changePages trims the swiper back to the start pages and then appends
 * sections: Beginner adds the beginner then intro pages, Introduction adds the intro then overview
 * pages, and Overview adds only the overview pages. Each section records its first child index,
 * which setActionBar uses to pick the title and the configuration-change path uses to rebuild the
 * same section. mSelectedIndex is the shared current page, updated by the swipe listener and the
 * buttons.
 */
package dorrarix.hdwidgets.fragments.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.ui.HorizontalSwipeView;
import dorrarix.util.L;
import dorrarix.util.Util;

/*
 * Shows the user guide as horizontally swipeable pages with bullet indicators.
 * 
 * The start pages offer buttons that append one of the sections
 * 		-Beginner's guide
 * 		-Introduction 
 * 		-Overview
 * after the start pages.
 * 
 * */

public class UserGuideFragment extends CoreFragment{
	protected View mView;
	protected HorizontalSwipeView mSwiper;
	protected HorizontalSwipeView.OnPageChangedListener mPageChangedListener;
	protected boolean mConfChangedInBackground;
	protected Button mBeginBtn, mIntroBtn, mOverviewBtn, mVideoBtn;
	protected LinearLayout mBullets;
	protected Activity mActivity;
	protected boolean mIsPaused;
	protected boolean mBlurred=false,mBlurring=false;
	/**
	 * Set to the start-page count plus one, for example 4 when view_guide_start0..2 exist.
	 * removeExtraPages then removes children from the end down to index 3, which leaves the 3
	 * start pages.
	 */
	protected int mTotStartPages = 0;
	public int mSelectedIndex=0;
	/**
	 * Child index where each appended section begins, or 0 when that section is not shown. 0 works
	 * as "absent" because sections are appended after the start pages.
	 */
	protected int mBeginPageIndex=0, mIntroPageIndex=0, mOverviewPageIndex=0;
	protected boolean mInitialized = false;
	
	public static final String BEGIN = "begin";
	public static final String INTRODUCTION = "introduction";
	public static final String OVERVIEW = "overview";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mIsPaused = false;
		mConfChangedInBackground = false;
		mSelectedIndex=0;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mActivity = activity;
		setHasOptionsMenu(true);
	}
	
	protected void populateViewForOrientation(LayoutInflater inflater, ViewGroup container)
	{
		L.d();
		// Clears the container and inflates the layout attached to it, so the views from the old
		// orientation are replaced instead of stacked.
		container.removeAllViewsInLayout();
		mView = inflater.inflate(R.layout.fragment_guide, container);
		mConfChangedInBackground = false;
	}
	
	@Override
	protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container)
	{
		super.applyConfigurationChanges(inflater, container);
		L.d();
		
		getActivity().supportInvalidateOptionsMenu();
		populateViewForOrientation(inflater, container);
		init(false);
		
		String currentPage = null;
		// Checked in this order because a Beginner choice also sets mIntroPageIndex and an
		// Introduction choice also sets mOverviewPageIndex. The first non-zero index therefore
		// names the button that built the current pages.
		if(mBeginPageIndex > 0){
			currentPage = BEGIN;
		}
		else if (mIntroPageIndex >0){
			currentPage = INTRODUCTION;
		}
		else if (mOverviewPageIndex >0){
			currentPage = OVERVIEW;
		}
		
		// Rebuilds the same section on the fresh view with isSmooth false, so the indices are not
		// cleared before the add methods overwrite them.
		if(currentPage != null)
			changePages(currentPage, mSelectedIndex, false);
		
		L.d("SelectedItem :%s",mSelectedIndex);
		Handler handler = new Handler();
		// The scroll is posted on a Handler to run 100 ms later instead of now, after this method
		// has added the rebuilt pages.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollSelectedPage(mSelectedIndex);
			}
		},100);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		getActivity().supportInvalidateOptionsMenu();
		// Inflated without attaching. init(true) then builds the pages and scrolls to
		// mSelectedIndex, which onCreate resets to 0.
		mView = inflater.inflate(R.layout.fragment_guide, container, false);
		init(true);

		return mView;
	}
	
	@Override
	public void onPause()
	{
		L.d();
		super.onPause();
		mIsPaused = true;
	}
	
	protected void init(boolean forceScroll)
	{
		mBullets = (LinearLayout)mView.findViewById(R.id.bullets);
		mSwiper = (HorizontalSwipeView) mView.findViewById(R.id.swiper);
		//so we dont fire page change notifications while removing and adding pages
		mSwiper.setOnPageChangedListener(null);
		addStartPages();
		mSwiper.setOnPageChangedListener(new HorizontalSwipeView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int previousIndex, int selectedIndex) {
				mSelectedIndex = selectedIndex;
				L.d("selectedIndex :%s",mSelectedIndex);
				updateBulletsAndActionBar(previousIndex, selectedIndex);
			}

			@Override
			public void onPullDown() {}
			});
		
		if(forceScroll){
			scrollSelectedPage(mSelectedIndex);
		}
	}
	
	public void scrollSelectedPage(int selectedIndex){
		mSwiper.scrollToPage(selectedIndex);
		// Scrolls without animation, then updates the title and relights the bullet for
		// selectedIndex, with 0 as the previous bullet.
		updateBulletsAndActionBar(0, selectedIndex);
	}
	
	@Override
	public void setActionBar() 
	{
		super.setActionBar();
		// Later sections are tested first. Example: with start pages 0..2 and Beginner chosen, the
		// beginner pages start at 3; if the intro pages start at 6, page 7 gets the Introduction
		// title, page 4 gets Beginner's guide, and page 1 gets the quick guide title.
		if (mOverviewPageIndex>0 && mSelectedIndex>=mOverviewPageIndex){
			setTitle(getString(R.string.overview));
		}
		else if(mIntroPageIndex>0 && mSelectedIndex>=mIntroPageIndex){
			setTitle(getString(R.string.introduction));
		}
		else if (mBeginPageIndex>0 && mSelectedIndex>=mBeginPageIndex){
			setTitle(getString(R.string.beginners_guide));
		}
		else{
			setTitle(getString(R.string.quick_guide_title));
		}
			
	}
	
	protected void addStartPages(){
			String prefix = getPrefix();	
			View pageView;
			// Probes view_guide_start0 upward, adds a page and a bullet for each layout found, and
			// stops at the first missing name, with at most 99 pages.
			for (int i=0;i<99;i++){
				String layoutName=prefix+i;
				int viewRes = Util.getLayoutResource(mActivity, layoutName);
				if (viewRes >0){
					pageView = View.inflate(mActivity, viewRes, null);
					mSwiper.addView(pageView);
					ImageView img  = new ImageView(mActivity);
					img.setImageResource(R.drawable.ic_walkthrough_bullet);
					mBullets.addView(img);
					// Each start page is searched for all three buttons, and the last page found
					// with a given button supplies it.
					Button beginBtn = (Button)pageView.findViewById(R.id.beginBtn);
					if (beginBtn != null)
						mBeginBtn = beginBtn;
					Button introBtn = (Button)pageView.findViewById(R.id.introBtn);
					if (introBtn != null)
						mIntroBtn = introBtn;
					Button overviewBtn = (Button)pageView.findViewById(R.id.overviewBtn);
					if (overviewBtn != null)
						mOverviewBtn = overviewBtn;
				}
				else{
					// Stores i+1 at the first missing layout, for example 4 for three start pages.
					mTotStartPages = i+1;
					break;
				}
			}
		
			// These listeners need each of the three buttons to have been found on some start
			// page.
			mBeginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ++mSelectedIndex targets the page after the current one. Clicked on the last
					// start page (index 2 of 3), it targets 3, the first page of the appended
					// section.
					changePages(BEGIN,++mSelectedIndex,true);
				}
			});
		
			mIntroBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePages(INTRODUCTION,++mSelectedIndex,true);
				}
			});
		
			mOverviewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePages(OVERVIEW,++mSelectedIndex,true);
				}
			});
			// Lights the bullet for the initial or restored page once all the start bullets exist.
			updateBulletsAndActionBar(0, mSelectedIndex);
	}
	
	protected String getPrefix(){
		return "view_guide_start";
	}
	
	public void changePages(String selectedPage, int gotoIndex, boolean isSmooth){
		//keep only the start pages, then append the chosen section
		removeExtraPages(isSmooth);
		if (selectedPage.equals(OVERVIEW)){
			addOverviewSection();
		}
		else if(selectedPage.equals(INTRODUCTION)){
			addIntroSection();
			addOverviewSection();
		}
		else if (selectedPage.equals(BEGIN)){
			addBeginSection();
			addIntroSection();
		}
		// Animates to gotoIndex over 200 ms, then treats gotoIndex-1 as the previous bullet.
		mSwiper.smoothScrollToPage(gotoIndex, 200);
		updateBulletsAndActionBar(gotoIndex-1, gotoIndex);
	}

	
	protected void removeExtraPages(boolean resetIndices){
		// Walks i from the child count down to mTotStartPages and removes child i-1 each time.
		// With 3 start pages (mTotStartPages 4) and 8 children, it removes indices 7 down to 3.
		// Bullets are removed at the same indices, so the two lists stay aligned.
		if(mSwiper.getChildContainer().getChildCount()>=mTotStartPages){
			for (int i=mSwiper.getChildContainer().getChildCount();i>=mTotStartPages;i--){
				mSwiper.getChildContainer().removeViewAt(i-1);
				mSwiper.requestLayout();
				mSwiper.invalidate();
				
				mBullets.removeViewAt(i-1);
				mBullets.requestLayout();
				mBullets.invalidate();
			}
		}
		// Only a button press (isSmooth true) clears the indices; the configuration-change path
		// keeps them.
		if (resetIndices){
			mBeginPageIndex=0;
			mIntroPageIndex=0;
			mOverviewPageIndex=0;
		}
	}
	
	protected void addBeginSection(){
		// The section starts at the current child count, right after the pages already present.
		mBeginPageIndex = mSwiper.getChildContainer().getChildCount();
		String prefix = "view_guide_beginner";
		
		View pageView;
		for (int i=0;i<99;i++){
			String layoutName=prefix+i;
			int viewRes = Util.getLayoutResource(mActivity, layoutName);
			if (viewRes >0){
				pageView = View.inflate(mActivity, viewRes, null);
				mSwiper.addView(pageView);
				ImageView img  = new ImageView(mActivity);
				img.setImageResource(R.drawable.ic_walkthrough_bullet);
				mBullets.addView(img);
				Button videoBtn = (Button)pageView.findViewById(R.id.videoBtn);
				if (videoBtn != null)
					mVideoBtn = videoBtn;
			}
			else{
				break;
			}
		}
		// Needs some beginner page to contain videoBtn. The click opens a YouTube watch URL for
		// the fixed video id through ACTION_VIEW.
		mVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String youtubeVideoId="sElCVNmZNrE";
				Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(new StringBuilder().append("http://www.youtube.com/watch?v=").append(youtubeVideoId).toString()));
				startActivity(intent);
			}
		});
	}
	
	protected void addIntroSection(){
		// Uses the same probing as the start pages but with the view_guide_intro prefix, and wires
		// no buttons.
		mIntroPageIndex = mSwiper.getChildContainer().getChildCount();
		String prefix = "view_guide_intro";
		
		View pageView;
		for (int i=0;i<99;i++){
			String layoutName=prefix+i;
			int viewRes = Util.getLayoutResource(mActivity, layoutName);
			if (viewRes >0){
				pageView = View.inflate(mActivity, viewRes, null);
				mSwiper.addView(pageView);
				ImageView img  = new ImageView(mActivity);
				img.setImageResource(R.drawable.ic_walkthrough_bullet);
				mBullets.addView(img);
			}
			else{
				break;
			}
		}
	}
	
	protected void addOverviewSection(){
		// Records where the overview pages begin, so setActionBar can switch to the Overview title
		// from that index on.
		mOverviewPageIndex = mSwiper.getChildContainer().getChildCount();
		String prefix = "view_guide_overview";
		
		View pageView;
		for (int i=0;i<99;i++){
			String layoutName=prefix+i;
			int viewRes = Util.getLayoutResource(mActivity, layoutName);
			if (viewRes >0){
				pageView = View.inflate(mActivity, viewRes, null);
				mSwiper.addView(pageView);
				ImageView img  = new ImageView(mActivity);
				img.setImageResource(R.drawable.ic_walkthrough_bullet);
				mBullets.addView(img);
			}
			else{
				break;
			}
		}
	}
	
	/**
	 * Sets the title only while the fragment is visible. getChildAt returns null for an index
	 * outside the bullets, such as -1 from a gotoIndex of 0, so those updates are skipped.
	 */
	protected void updateBulletsAndActionBar(int previousIndex,int selectedIndex){
		//update the action bar to reflect changes in the views when visible
		if (this.isVisible())
			setActionBar();
		//update the selected state for bullets indicator
		if (mBullets.getChildAt(previousIndex)!= null)
			((ImageView)mBullets.getChildAt(previousIndex)).setImageResource(R.drawable.ic_walkthrough_bullet);
		if (mBullets.getChildAt(selectedIndex)!= null)
			((ImageView)mBullets.getChildAt(selectedIndex)).setImageResource(R.drawable.ic_walkthrough_bullet_on);
	}
}
