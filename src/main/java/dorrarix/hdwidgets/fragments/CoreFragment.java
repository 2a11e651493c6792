package dorrarix.hdwidgets.fragments;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that CoreActivity stacks. Besides the fragment lifecycle it has:
 * <ul>
 * <li>onVisible / onHidden: the screen comes to the front or leaves it. onVisible runs on resume
 * when the fragment is not hidden, and CoreActivity calls it when a screen comes back on back
 * press. CoreActivity calls onHidden before it hides or removes a screen.</li>
 * <li>setActionBar: sets up the activity's action bar for this screen; onVisible calls it.</li>
 * <li>applyConfigurationChanges: rebuilds the view in place after the orientation changed,
 * inside the root view onCreateView returned. A hidden screen does it when it is next
 * shown.</li>
 * <li>its type (FragmentType) and its parents, which decide how CoreActivity stacks it.</li>
 * </ul>
 */
public class CoreFragment extends Fragment {

	/**
	 * Role in the activity's stack. Subclasses set it in their constructors; null means none of
	 * the roles, so the screen is stacked over the others.
	 */
	protected FragmentType mType;

	/**
	 * The dialog shown last through showDialog. It is dismissed when the screen is hidden or its
	 * view destroyed, so it does not outlive the screen.
	 */
	protected AlertDialog mDialog;

	/**
	 * The view onCreateView returned. Rebuilt layouts go into it, so it stays the fragment's view.
	 */
	protected ViewGroup mRootView;

	/**
	 * Orientation the current view was built for.
	 */
	protected int mOrientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Set when the orientation changed while the screen was hidden.
	 */
	protected boolean mConfigurationPending = false;

	public CoreActivity getCoreActivity() {
		return (CoreActivity) getActivity();
	}

	/**
	 * Identifies the screen in the stack and in the drawer; screens with equal ids are the same
	 * screen. The class name, unless a subclass is more specific.
	 */
	public String getUniqueId() {
		return getClass().getName();
	}

	public FragmentType getType() {
		return mType;
	}

	public void setType(FragmentType type) {
		mType = type;
	}

	public boolean isHome() {
		return mType == FragmentType.HOME;
	}

	public boolean isParent() {
		return mType == FragmentType.PARENT;
	}

	public boolean isChildFragment() {
		return mType == FragmentType.CHILD;
	}

	public boolean isSingleLevel() {
		return mType == FragmentType.SINGLE_LEVEL;
	}

	public boolean isUserGuideFragment() {
		return this instanceof UserGuideFragment;
	}

	/**
	 * Simple class names of the screens a child screen is opened from. None by default.
	 */
	public List<String> getParentFragments() {
		return new ArrayList<String>();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRootView = (view instanceof ViewGroup) ? (ViewGroup) view : null;
		mOrientation = getResources().getConfiguration().orientation;
		mConfigurationPending = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			onVisible();
		}
	}

	@Override
	public void onDestroyView() {
		dismissDialog();
		mRootView = null;
		super.onDestroyView();
	}

	/**
	 * The screen has come to the front: a change of orientation missed while hidden is applied,
	 * then the action bar is set up.
	 */
	public void onVisible() {
		L.d("%s", getUniqueId());
		if (mConfigurationPending) {
			mConfigurationPending = false;
			if (mRootView != null && mOrientation != getResources().getConfiguration().orientation) {
				applyConfigurationChanges(LayoutInflater.from(getActivity()), mRootView);
			}
		}
		setActionBar();
	}

	/**
	 * The screen is about to be hidden or removed.
	 */
	public void onHidden() {
		L.d("%s", getUniqueId());
		dismissDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mRootView == null || newConfig.orientation == mOrientation) {
			return;
		}
		if (isHidden() || !isResumed()) {
			mConfigurationPending = true;
			return;
		}
		applyConfigurationChanges(LayoutInflater.from(getActivity()), mRootView);
	}

	/**
	 * Rebuilds the view for the new orientation inside container, the fragment's root view.
	 * Subclasses that keep their layout per orientation override it and call super.
	 */
	protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container) {
		mOrientation = getResources().getConfiguration().orientation;
		mConfigurationPending = false;
	}

	/**
	 * Sets up the activity's action bar for this screen: standard navigation with the custom title
	 * shown and the spinner hidden. Subclasses call super and then set their title.
	 */
	public void setActionBar() {
		CoreActivity activity = getCoreActivity();
		if (activity == null || activity.getSupportActionBar() == null) {
			return;
		}
		if (activity.getActionBarTitle() == null) {
			// the custom action bar view is not there yet
			activity.initActionbar();
		} else {
			activity.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
			activity.hideSpinner();
		}
		activity.showTitle();
	}

	public void setTitle(String title) {
		CoreActivity activity = getCoreActivity();
		if (activity != null) {
			activity.setTitle(title);
		}
	}

	/**
	 * Shows the dialog in place of the one this screen showed before.
	 */
	public void showDialog(AlertDialog dialog) {
		dismissDialog();
		mDialog = dialog;
		if (isAdded()) {
			dialog.show();
		}
	}

	protected void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	public boolean isInLandscapeMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * True for a small heap (32 or less by Util's measure) when the activity is not being
	 * recreated for a configuration change, as CoreFragmentActivity.isLowMemory.
	 */
	protected boolean isLowMemory() {
		return Util.getMaxMemorySize() <= 32
				&& (getActivity() == null || getActivity().getChangingConfigurations() == 0);
	}
}
