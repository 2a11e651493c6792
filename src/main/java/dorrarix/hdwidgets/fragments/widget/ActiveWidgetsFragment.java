/*
 * Preview screen for the active widgets theme. On each show it reloads when the previewed widgets
 * no longer match the active set, and saved option changes are broadcast as WIDGET_CHANGED. It
 * hides the size spinner and uses the skip-preview options menu.
 */
package dorrarix.hdwidgets.fragments.widget;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;

public class ActiveWidgetsFragment extends PreviewFragment{

	public ActiveWidgetsFragment() {
		super();
		L.d();
		mType = FragmentType.HOME;
		mSelectedTheme = ThemesManager.getActiveWidgetsTheme();
	}

	@Override
	protected boolean savePreviewOptionValues() {
		L.d();
		boolean returnValue = super.savePreviewOptionValues();
		// Broadcasts only when the parent reports a successful save.
		if (returnValue) Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		return returnValue;
	}

	public void onVisible() {
		super.onVisible();

		if (WidgetUtil.areDifferentThanActive(mWidgets)) {
			load(mSelectedTheme, false);
		}
		if (mWidgets != null) mWidgets.size();
		showPopups();
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onHidden() {
		super.onHidden();
		if (mDataStore != null && mPreviewView != null && mPreviewView.getCurrentWidgetModel() != null) {
			// Keeps the size of the widget currently in the preview, so the data store reflects
			// what the user last looked at.
			if (!isHidden()) mDataStore.setSelectedSize(mPreviewView.getCurrentWidgetModel().getSize());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onSkipPreviewOptionsMenu(menu, inflater);
	}

	@Override
	public String getUniqueId() {
		return "dorrarix.hdwidgets/active";
	}

	protected boolean showSizeSpinner(){
		return false;
	}

}
