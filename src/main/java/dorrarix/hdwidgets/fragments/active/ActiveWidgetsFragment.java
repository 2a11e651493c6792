/*
 * Shows the widgets of the currently active theme as the HOME fragment type, reusing the preview
 * machinery of PreviewFragment. Saved option changes are broadcast as WIDGET_CHANGED. The preview
 * is reloaded when it becomes visible and differs from the active widgets, and the size on screen
 * is stored when hidden.
 */
package dorrarix.hdwidgets.fragments.active;

import android.view.Menu;
import android.view.MenuInflater;

import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.preview.PreviewFragment;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;

/**
 * Implements the Active Widget Tab
 */
public class ActiveWidgetsFragment extends PreviewFragment {

	public ActiveWidgetsFragment() {
		L.d();
		mType = FragmentType.HOME;
		mSelectedTheme = ThemesManager.getActiveWidgetsTheme();
	}

	@Override
	protected boolean savePreviewOptionValues() {
		L.d();
		boolean anyChanged = super.savePreviewOptionValues();
		if (anyChanged) {
			// Only sent when at least one option value actually changed.
			Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		}
		return anyChanged;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Reloads only when the shown widgets no longer match the active ones, so unchanged
		// previews are not rebuilt each time the tab appears.
		boolean areDiff = WidgetUtil.areDifferentThanActive(mWidgets);

		if (areDiff) {
			// force background update
			load(mSelectedTheme, false);
		}

		if (mWidgets != null) {
			mWidgets.size();
		}

	}

	@Override
	public void onHidden() {
		super.onHidden();
		if (mDataStore != null) {
			if (mPreviewView != null && mPreviewView.getCurrentWidgetModel() != null) {
				// Stores the size currently on screen so it can be restored later; skipped when
				// the preview or its model is absent.
				mDataStore.setSelectedSize(mPreviewView.getCurrentWidgetModel().getSize());
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onSkipPreviewOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean showSizeSpinner() {
		return false;
	}

	@Override
	public String getUniqueId() {
		return "dorrarix.hdwidgets/active";
	}
}
