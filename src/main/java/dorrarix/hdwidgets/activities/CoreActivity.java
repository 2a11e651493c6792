/*
 * Keeps a list of FragmentHolder entries next to the support FragmentManager back stack, so that
 * navigation between CoreFragments can hide, show, remove and reorder screens by their kind (home,
 * parent, child, single-level). setFragment is the entry point. It either hides the current top
 * and adds a new fragment through addFragment, or pops both stacks back to a fragment already
 * known and adds it again. addFragment then decides whether the non-home entries in between should
 * be removed. onBackPressed walks the same list from the top, dropping the top entry and showing
 * the next live one, and recurses past entries flagged removed; the class also manages a custom
 * action bar view, an optional drawer and external view intents.
 */
package dorrarix.hdwidgets.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.global.HDWConstants;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Base activity that manages CoreFragments and keeps track of them in its own
 * holder stack alongside the fragment back stack.
 * 
 * @see android.support.v4.app.Fragment
 */
public class CoreActivity extends CoreFragmentActivity {

	/**
	 * Set in onCreate and used by every back stack and holder-stack transaction here; the detail
	 * and dialog helpers use other managers.
	 */
	protected FragmentManager    mFragManager;

	/**
	 * The top of the stack is the last element. setFragment creates the list on demand, and
	 * clearBackstack and handleTwiceHome set it back to null. Entries flagged removed stay in the
	 * list until back navigation drops them.
	 */
	protected List<FragmentHolder> mHolderStack;

	protected View               mActionbar;

	protected DrawerHelper       mDrawerHelper;

	/**
	 * This is read once in onCreate, so a subclass must clear it before calling super.onCreate.
	 * When it is false, mDrawerHelper stays null and every drawer helper does nothing.
	 */
	protected boolean            mUseDrawer     = true;

	/** Just to make sure that backstack error logged once. */
	protected boolean            mCrashLogged   = false;

	protected boolean			mIsHomeTwice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mFragManager = getSupportFragmentManager();

		if (mUseDrawer) {
			mDrawerHelper = new DrawerHelper(this);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mUseDrawer) {
			mDrawerHelper.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUseDrawer) {
			mDrawerHelper.onPause();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// With one entry or none there is nothing to go back to, so the activity closes.
		if(mHolderStack == null || mHolderStack.size() == 1){
			finish();
			return;
		}
		if (mHolderStack != null && mHolderStack.size() > 0) {
			FragmentHolder holder = mHolderStack.get(mHolderStack.size() - 1);
			// Single-level fragments never reach the FragmentManager back stack (see addFragment),
			// so they are removed here by hand. Other entries are removed further down, together
			// with super.onBackPressed popping their transaction.
			if (holder.isSingleLevel()) {
				removeFragment(holder.getFragment());
			}
			mHolderStack.remove(mHolderStack.size() - 1);
			FragmentHolder topHolder = getTopHolder();
			if (topHolder != null) {
				L.d("Holder :%s", topHolder.toString());
				// An entry flagged by removeFragmentsTillHome is skipped by recursing. For
				// example, with [Home, A(removed), B], a back press drops B and pops its
				// transaction, the recursion then drops A, and Home is shown.
				if (topHolder.isRemoved()) {
					if (!holder.isSingleLevel()) {
						removeFragment(holder.getFragment());
						super.onBackPressed();
					}
					removeFragment(topHolder.getFragment());
					onBackPressed();
				} else {
					
					CoreFragment fragment = topHolder.getFragment();
					// An active-widgets screen with no widgets to list is skipped the same way, by
					// one more recursion.
					if (fragment instanceof ActiveWidgetsFragment && !WidgetUtil.hasActiveWidgets(true)) {
						if (!holder.isSingleLevel()) {
							removeFragment(holder.getFragment());
							super.onBackPressed();
						}
						onBackPressed();
					} else {
						// This shows the fragment that hideTopFragment hid when the fragment above
						// it was added.
						mFragManager.beginTransaction().show(fragment).commit();
						L.d("SingleLevel :%s holder:%s",
								holder.isSingleLevel(), holder.toString());
						if (!holder.isSingleLevel()) {
							removeFragment(holder.getFragment());
							super.onBackPressed();
						}
						// If the manager no longer holds the fragment, the stack is logged only on
						// the first such failure; mCrashLogged is reset after a later successful
						// show. The method then recurses to the next entry.
						if (fragment.isAdded()) {
							fragment.onVisible();
							setUniqueIdToDrawer(fragment);
							mCrashLogged = false;
						} else {
							if (!mCrashLogged) {
								ExceptionLogger.log("Fragment stack",
										getBackstackString());
								ExceptionLogger.log(new Exception(
										"Fragment not added"));
								mCrashLogged = true;
								L.e("Fragment stack :%s",
										getBackstackString());
							}
							onBackPressed();
						}
					}				}
			} else {
				L.e("Somethings wrong! Getting null holder..");
				finish();
			}
		}
		else{
			super.onBackPressed();
		}
		
	};

	/**
	 * Joins the unique id of each live entry, or its class simple name when the id is null, with a
	 * trailing '#'. Removed and null entries are skipped, so [Home, A(removed), B] gives "Home#B#"
	 * when those are the ids.
	 */
	protected String getBackstackString() {
		String str = null;
		if (mHolderStack != null) {
			StringBuffer buffer = new StringBuffer();
			for (FragmentHolder holder : mHolderStack) {
				if (holder != null && !holder.isRemoved()) {
					String uniqueString = holder.getFragment().getUniqueId();
					if (uniqueString == null) {
						uniqueString = holder.getFragment().getClass()
								.getSimpleName();
					}
					buffer.append(uniqueString);
					buffer.append("#");
				}
			}
			str = buffer.toString();
		}
		// Concatenating with "" turns a null str into the text "null", so callers always get a
		// non-null string.
		return str + "";
	}

	/**
	 * Clears whole backstack and do proper memory handling by removing added
	 * fragments.
	 */
	protected void clearBackstack() {
		L.d("Clearing backstack...!!!");
		hideTopFragment();
		if (mHolderStack != null) {
			for (FragmentHolder holder : mHolderStack) {

				if (holder.mmFragment != null && holder.mmFragment.isAdded()) {
					removeFragment(holder.mmFragment);
				}
			}
		}
		// Both stacks are emptied together: the holder list is set to null, and a null name with
		// POP_BACK_STACK_INCLUSIVE pops every FragmentManager entry.
		mHolderStack = null;
		if (mDrawerHelper != null)
			mDrawerHelper.getLeftDrawer().clearFragments();
		mFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * onHidden runs before the remove is committed. commit is asynchronous, so isAdded can still
	 * be true right after this returns.
	 */
	public void removeFragment(CoreFragment fragment) {
		if (fragment != null) {
			fragment.onHidden();
			mFragManager.beginTransaction().remove(fragment).commit();
		}
	}

	protected FragmentHolder getTopHolder() {
		if (mHolderStack != null && mHolderStack.size() > 0) {
			return mHolderStack.get(mHolderStack.size() - 1);
		}
		return null;
	}

	/**
	 * Scans from the top for the first entry that is not flagged removed and whose fragment is
	 * still attached, and returns null if there is none.
	 */
	protected FragmentHolder getTopAddedHolder() {
		if (mHolderStack == null || mHolderStack.size() == 0) {
			return null;
		}
		FragmentHolder topHolder = null;

		for (int i = mHolderStack.size() - 1; i >= 0; i--) {
			FragmentHolder holder = mHolderStack.get(i);
			if (holder != null && !holder.isRemoved()
					&& holder.getFragment().isAdded()) {
				topHolder = holder;
				break;
			}
		}
		return topHolder;
	}

	/**
	 * Unlike getTopAddedHolder, this ignores the removed flag and checks only that the fragment is
	 * attached.
	 */
	protected FragmentHolder getTopAddedFragmentHolder() {
		if (mHolderStack == null || mHolderStack.size() == 0) {
			return null;
		}
		FragmentHolder topHolder = null;

		for (int i = mHolderStack.size() - 1; i >= 0; i--) {
			FragmentHolder holder = mHolderStack.get(i);
			if (holder != null && holder.getFragment().isAdded()) {
				topHolder = holder;
				break;
			}
		}
		return topHolder;
	}
	
	public boolean hasTopUserGuide(){
		FragmentHolder holder = getTopAddedFragmentHolder();
		if(holder != null && holder.getFragment() instanceof UserGuideFragment){
			return true;
		}
			
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checking mUseDrawer first keeps a null mDrawerHelper from being touched.
	 */
	protected void setUniqueIdToDrawer(CoreFragment fragment) {
		if (mUseDrawer && mDrawerHelper.getLeftDrawer()!= null)
			mDrawerHelper.getLeftDrawer().setSelectedUid(fragment.getUniqueId());
	}

	public void setFragment(CoreFragment fragment) {
		setFragment(fragment, false);
	}

	
	/**
	 * goHome is passed to addFragment as its hide flag, so the fragment is added and then hidden
	 * at once. For a known fragment, with stack [Home, A, B], setFragment(A) pops the named
	 * FragmentManager entries from A upward, drops B and A from the holder list, then adds A
	 * again, giving [Home, A].
	 */
	public void setFragment(CoreFragment fragment, boolean goHome) {
		L.d();
		if (mHolderStack == null) {
			mHolderStack = new ArrayList<FragmentHolder>();
		}
		setUniqueIdToDrawer(fragment);
		L.d("isFragmentAdded :%s", fragment.isAdded());
		// Matching by unique id means a new instance of a screen already in the stack is treated
		// as known.
		if (!fragment.isAdded() && !isFragmentInStack(fragment)) {

			hideTopFragment();
			addFragment(fragment, goHome);
		} else {
			L.d("Got added fragment!!");
			String name = getName(fragment);
			// This pops the named entry and everything above it. When no entry has that name (a
			// single-level fragment is never on the back stack), nothing is popped.
			mFragManager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			popHolderStackTill(fragment, true);
			// Running the pending remove commits from popHolderStackTill makes isAdded false
			// again, because addFragment only adds a fragment that is not attached.
			mFragManager.executePendingTransactions();
			addFragment(fragment);
		}
		L.d("Total fragments %s", mHolderStack.size());
	}


	/**
	 * Compares unique ids. An entry with a null id never matches, so fragments without an id
	 * always count as new.
	 */
	protected boolean isFragmentInStack(CoreFragment fragment) {
		if(mHolderStack != null){
			for(FragmentHolder holder: mHolderStack){
				String uid = holder.getFragment().getUniqueId();
				if(uid != null && uid.equals(fragment.getUniqueId()))
					return true;
			}
		}
		return false;

	}

	/**
	 * Picks the top attached fragment even if its entry is flagged removed. Any exception is
	 * caught and printed, so adding continues.
	 */
	protected void hideTopFragment() {
		if (mHolderStack != null && mHolderStack.size() > 0) {
			try {
				FragmentHolder topHolder = getTopAddedFragmentHolder();
				if (topHolder != null) {
					topHolder.getFragment().onHidden();
					L.d("Hiding:%s", topHolder.getFragment().getUniqueId());
					mFragManager.beginTransaction()
							.hide(topHolder.getFragment()).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private CoreFragment addFragment(CoreFragment fragment) {
		return addFragment(fragment, false);
	}

	/**
	 * pop decides whether removeFragmentsTillHome runs after the add. It stays true for parent,
	 * single-level and home fragments, and for a child whose top live entry is not among its
	 * parents. For example, adding a child with parents ["List"] over a live List keeps pop false,
	 * giving [Home, List, Detail]. A child with parents ["Settings"] in the same place sets off
	 * the removal.
	 */
	private CoreFragment addFragment(CoreFragment fragment, boolean hide) {
		if (!fragment.isAdded()) {

			String name = getName(fragment);
			FragmentTransaction transaction = mFragManager.beginTransaction();

			transaction.add(R.id.main_frame_layout, fragment, name);
			FragmentHolder holder = new FragmentHolder(fragment);
			boolean pop = true;
			if (handleTwiceHome()) {
				pop = false;
			} else {
				if (!holder.isParent()
						&& !holder.isSingleLevel()
						&& !holder.isHome()) {
					if (holder.isChild()) {
						FragmentHolder topHolder = getTopAddedHolder();
						if (topHolder != null) {
							L.d("isParentMatch:%s holder:%s",
									topHolder.isFragmentMatch(holder
											.getChildParents()), holder.toString());
							if (topHolder.isFragmentMatch(holder
									.getChildParents())) {
								pop = false;

							}
						} else {
							L.e("Top holder is null");
							pop = false;
						}
					} else {
						pop = false;
					}
				}
			}
			// Only non-single-level fragments are put on the back stack, named by getName, which
			// is what the pop-by-name in setFragment and onBackPressed rely on.
			if (!holder.isSingleLevel()) {
				transaction.addToBackStack(name);
			}
			mHolderStack.add(holder);
			transaction.commit();
			if (hide) {
				mFragManager.beginTransaction().hide(fragment).commit();
			}
			// The removal runs after the new holder is pushed, so the new top sits at the last
			// index and is kept.
			if (pop) {
				removeFragmentsTillHome();
			}
		} else {
			L.e("Something gose wrong! already added fragment");
		}
		return fragment;
	}

	/**
	 * Keeps index 0 and the last entry. Each non-home entry in between has its fragment removed
	 * and is flagged, but stays in the list so onBackPressed can step over it. For example, [Home,
	 * List, Other] becomes [Home, List(removed), Other].
	 */
	public void removeFragmentsTillHome() {
		if (mHolderStack == null || mHolderStack.size() < 2)
			return;

		for (int i = mHolderStack.size() - 2; i > 0; i--) {
			FragmentHolder holder = mHolderStack.get(i);
			if (!holder.isHome()) {
				removeFragment(holder.getFragment());
				holder.setRemoved();
			}
		}
		printHolderStack();
	}

	public void printHolderStack() {
		if (mHolderStack != null) {
			for (FragmentHolder holder : mHolderStack) {
				L.d(holder.toString());
			}
		}
	}

	/**
	 * Counts live home entries. When a second one exists, a second scan finds the second home
	 * entry, counting home entries whatever their removed flag. It removes that fragment, clears
	 * the FragmentManager back stack and the holder list, and calls setFragment with goHome true.
	 * That nested call starts from a fresh empty list, so its own handleTwiceHome call returns at
	 * the empty check.
	 */
	public boolean handleTwiceHome() {
		if (mHolderStack == null || mHolderStack.size() <= 0)
			return false;
		boolean isHomeTwice = false;
		int count = 0;
		for (FragmentHolder holder : mHolderStack) {
			if (holder == null)
				continue;
			if (holder.isHome() && !holder.isRemoved()) {
				count++;
			}
			if (count == 2) {
				isHomeTwice = true;
				break;
			}
		}
		L.d("isHomeTwice :%s count:%s", isHomeTwice, count);
		if (isHomeTwice) {
			count = 0;
			for (FragmentHolder holder : mHolderStack) {
				if (holder == null)
					continue;
				if (holder.isHome()) {
					count++;
					if (count == 2) {
						removeFragment(holder.getFragment());
						mFragManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						mHolderStack = null;
						L.d("Second home :%s", holder.toString());
						setFragment(holder.getFragment(), true);
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Just hide the fragment. Must be in the added mode.
	 */
	protected void hideFragment(CoreFragment fragment) {
		if (fragment != null) {
			fragment.onHidden();
			mFragManager.beginTransaction().hide(fragment).commit();
		}
	}

	/**
	 * Uses the fragment's own manager when it has one, and otherwise this activity's support
	 * manager.
	 */
	public void showDialogFragment(DialogFragment fragment, String name) {
		FragmentManager manager =fragment.getFragmentManager();
		if(manager == null)
			manager =getSupportFragmentManager();
		fragment.show(manager , name);
	}

	/**
	 * Walks down from the top, removing each attached fragment and dropping each entry until one
	 * whose getName equals the target's. That entry's fragment is removed too, but the entry is
	 * dropped only when inclusive is true. If no entry matches, the list ends up empty.
	 */
	public void popHolderStackTill(CoreFragment fragment, boolean inclusive) {
		if (mHolderStack == null)
			return;
		ListIterator<FragmentHolder> itr = mHolderStack.listIterator(mHolderStack
				.size());
		while (itr.hasPrevious()) {
			FragmentHolder element = itr.previous();
			CoreFragment element_fragment = element.getFragment();
			if (element_fragment.isAdded()) {
				mFragManager.beginTransaction().remove(element_fragment).commit();
			}
			if (!getName(element_fragment).equals(getName(fragment))) {
				itr.remove();
				continue;
			} else {
				if (inclusive) {
					itr.remove();
				}
				break;
			}
		}
	}

	/**
	 * This is used both as the FragmentManager tag and as the back stack name. For example, class
	 * a.b.C with unique id "x" gives "a.b.C_x", and with a null id just "a.b.C".
	 */
	public String getName(Fragment fragment) {
		String tag = null;
		if (fragment instanceof CoreFragment) {
			tag = ((CoreFragment) fragment).getUniqueId();
		}
		return fragment.getClass().getCanonicalName()
				+ (tag != null ? "_" + tag : "");
	}

	// Actionbar methods

	public void initActionbar() {

		// Must run before setTitle, showSpinner and the other title helpers, which all do nothing
		// while mActionbar is null. The platform title is turned off in favour of the inflated
		// custom view.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setElevation(0f);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_bg)));
		
		// The cast requires the root of the actionbar layout to be a LinearLayout.
		mActionbar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		getSupportActionBar().setCustomView(mActionbar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		hideSpinner();
	}

	public void setDrawerToggleListener(DrawerHelper.DrawerToggleListener listener){
		if(mUseDrawer)
			mDrawerHelper.setDrawerToggleLisener(listener);
	}
	
	public void openSideMenu() {
		if (mUseDrawer)
			mDrawerHelper.openLeftDrawer();
	}

	public void closeLeftMenu()
	{
		if(mUseDrawer)
			mDrawerHelper.closeLeftDrawer();
	}

	public DrawerHelper getDrawerHelper() {
		return mDrawerHelper;
	}

	
	public void setNavigationMode(int mode) {
		getSupportActionBar().setNavigationMode(mode);
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes to the title TextView of the custom view, not the platform title.
		if (mActionbar != null) {
			((TextView) mActionbar.findViewById(R.id.title)).setText(title);
		}
	}

	public CharSequence getActionBarTitle(){
		if (mActionbar != null) {
			return ((TextView) mActionbar.findViewById(R.id.title)).getText();
		}
		return null;
	}
	
	public void hideTitle(){
		if (mActionbar != null) {
			mActionbar.findViewById(R.id.title).setVisibility(View.GONE);
		}
	}
	
	public void showTitle(){
		if (mActionbar != null) {
			mActionbar.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
	}
	public void showSpinner() {
		if (mActionbar != null) {
			mActionbar.findViewById(R.id.spinner).setVisibility(
					View.VISIBLE);
		}
	}

	public void hideSpinner() {
		if (mActionbar != null) {
			mActionbar.findViewById(R.id.spinner)
					.setVisibility(View.GONE);
		}
	}

	public Spinner getActionbarSpinnerView(){
		if (mActionbar != null) {
			return (Spinner)mActionbar.findViewById(
					R.id.spinner);
		}
		return null;
	}
	public void setIcon(int id) {
		getSupportActionBar().setIcon(id);
	}

	/**
	 * Pairs a fragment with a removed flag. The kind queries all ask the wrapped fragment.
	 */
	protected class FragmentHolder {

		private CoreFragment mmFragment;

		private boolean    mmIsRemoved;

		public FragmentHolder(CoreFragment fragment) {
			mmFragment = fragment;
			mmIsRemoved = false;
		}

		public void setRemoved() {
			mmIsRemoved = true;
		}

		public boolean isSingleLevel() {
			return mmFragment.isSingleLevel();
		}

		public boolean isChild() {
			return mmFragment.isChildFragment();
		}

		public boolean isRemoved() {
			return mmIsRemoved;
		}

		public boolean isHome() {
			return mmFragment.isHome();
		}

		public boolean isParent() {
			return mmFragment.isParent();
		}

		public CoreFragment getFragment() {
			return mmFragment;
		}

		public List<String> getChildParents() {
			return mmFragment.getParentFragments();
		}

		/**
		 * Compares the wrapped fragment's simple class name with each entry, so parent lists must
		 * hold simple names, not canonical ones.
		 */
		public boolean isFragmentMatch(List<String> parents) {
			String frgTag = mmFragment.getClass().getSimpleName();
			for (String parent : parents) {
				if (parent.equals(frgTag)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Fragment : " + mmFragment.getUniqueId())
					.append(" - isRemoved :" + isRemoved())
					.append(" - Type:" + mmFragment.getType());
			return buffer.toString();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Runs the inherited options menu setup, giving subclasses that override onCreateOptionsMenu a
	 * way to reach the default behaviour.
	 */
	@Override
	public boolean onSkipOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Only below Honeycomb. requestWindowFeature must be called before any content view is set.
	 */
	protected void setWindowProperties() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Because it has the same name, this field hides CoreFragmentActivity.previewImage. The
	 * override below writes this field, and code typed as CoreFragmentActivity reads the other
	 * one.
	 */
	public Bitmap previewImage;
	
	@Override
	public void savePreviewImage(View view, Context context) {
		// If widgetView is missing or not yet measured (zero width or height), the previous
		// previewImage is left unchanged.
		RelativeLayout widgetView = (RelativeLayout) view.findViewById(R.id.widgetView);
		if (widgetView == null) {
			return;
		}
		int w = widgetView.getMeasuredWidth();
		int h = widgetView.getMeasuredHeight();

		if (widgetView == null || w <= 0 || h <= 0) {
			return;
		}

		previewImage = Util.loadBitmapFromView(widgetView, w, h);
	}
	
	/**
	 * Each of these link handlers fires an ACTION_VIEW intent. startActivity throws
	 * ActivityNotFoundException when no app can handle the URI.
	 */
	public void onCommunityClick(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://community.example"));
		startActivity(intent);
	}
	
	public void onNewAndUpdatesClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://blog.example"));
		startActivity(intent);
	}
	public void onPlayStoreClick() {
		Uri uri = HDWConstants.MARKET_DORRARIX_URI;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
	
	public void onOnlineUserGuideClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(HDWConstants.GUIDE_URI);
		startActivity(intent);
	}
	
	public void onDorraRixClick(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(HDWConstants.DORRARIX_URI);
		startActivity(intent);
	}
	public void onDayframeClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(HDWConstants.MARKET_DAYFRAME_URI);
		startActivity(intent);
	}

	public void onCloudskipperClick() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(HDWConstants.MARKET_CLOUDSKIPPER_URI);
		startActivity(intent);
	}

	/**
	 * Replaces whatever is in R.id.details inside mainFrag's child manager, under the tag
	 * "detailsFrag". Because it is kept off the back stack, a back press does not undo it.
	 */
	public void setDetailsFragment(CoreFragment mainFrag, CoreFragment detailsFrag) {
		FragmentManager manager = mainFrag.getChildFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.details, detailsFrag, "detailsFrag").disallowAddToBackStack();
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		
		trans.commit();
	}
	/**
	 * Finds the detail fragment by the same "detailsFrag" tag and commits even when there is none,
	 * which leaves an empty transaction.
	 */
	public void removeDetailFragment(CoreFragment mainFrag) {
		FragmentManager manager = mainFrag.getChildFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		Fragment detailsFragment = manager.findFragmentByTag("detailsFrag");
		if (detailsFragment != null)
			trans.remove(detailsFragment);
		trans.commit();
	}

	
}
