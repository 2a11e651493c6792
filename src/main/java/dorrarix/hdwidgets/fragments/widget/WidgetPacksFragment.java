/*
 * Shows the available widget packs in a grid, one AddonView per pack. While the fragment is
 * visible it listens for a local ADDONS_UPDATED broadcast and asks WidgetPackManager to load
 * packs. Activity creation, a configuration change or that broadcast each run init, which binds
 * the grid to the manager's current pack list. The adapter is created once and later only handed a
 * new list, until a configuration change discards it.
 */
package dorrarix.hdwidgets.fragments.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.hdwidgets.ui.AddonView;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.List;

public class WidgetPacksFragment extends CoreFragment {
	protected View mView;
	protected boolean mInitialized = false;
	protected GridView mGrid;
	protected PackListAdapter mAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getActivity().supportInvalidateOptionsMenu();

		mView = inflater.inflate(R.layout.fragment_themes, container, false);

		setHasOptionsMenu(true);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	public WidgetPacksFragment() {
		mType = FragmentType.SINGLE_LEVEL;
	}

	@Override
	public void onResume() {
		L.d();
		super.onResume();

		// Each resume clears the manager's new-themes flag while this screen shows.
		WidgetPackManager.resetHasNewThemes();
	}

	@Override
	protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container) {
		super.applyConfigurationChanges(inflater, container);

		container.removeAllViews();
		mView = inflater.inflate(R.layout.fragment_themes, null, false);
		container.addView(mView);

		// The new layout holds a fresh GridView, so init must create and attach a new adapter.
		mAdapter = null;

		init();
	}

	@Override
	public void setActionBar() {
		super.setActionBar();

		setTitle(getString(R.string.themes_extras));
	}

	@Override
	public void onVisible() {
		super.onVisible();

		// Registered before loadPacks so the receiver is in place for any ADDONS_UPDATED broadcast
		// that follows.
		registerReceivers();

		WidgetPackManager.loadPacks();
	}

	@Override
	public void onHidden() {
		super.onHidden();

		unregisterReceivers();
	}

	protected void registerReceivers() {
		Util.registerLocalReceiver(getActivity(), mOnAddonsLoaded, "dorrarix.hdwidgets.ADDONS_UPDATED");
	}

	protected void unregisterReceivers() {
		Util.unregisterLocalSafe(getActivity(), mOnAddonsLoaded);
	}

	/**
	 * Re-runs init to fetch the pack list again and refresh the grid.
	 */
	protected final BroadcastReceiver mOnAddonsLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			init();
		}
	};

	protected void init() {
		// Looked up on every call because applyConfigurationChanges can replace mView.
		mGrid = (GridView) mView.findViewById(R.id.grid);

		List<WidgetPack> packs = WidgetPackManager.getPacks();

		if (mAdapter == null) {
			mAdapter = new PackListAdapter(getCoreActivity(), packs);
			mGrid.setAdapter(mAdapter);
		} else {
			mAdapter.setPacks(packs);
		}
	}


	protected class PackListAdapter extends BaseAdapter {
		public List<WidgetPack> packs;

		public PackListAdapter(Context context, List<WidgetPack> packs) {
			this.packs = packs;
		}

		public void setPacks(List<WidgetPack> packs) {
			// Compares by reference: passing the same list instance does not refresh the grid,
			// even if its contents changed.
			if (this.packs != packs) {
				this.packs = packs;

				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// A null list shows as an empty grid.
			return (packs != null) ? packs.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, so ids do not distinguish packs.
			return 0;
		}

		@Override
		public WidgetPack getItem(int position) {
			return packs.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WidgetPack pack = getItem(position);

			// A new AddonView is built on each call; convertView is not reused.
			AddonView view = new AddonView(getCoreActivity(), pack);

			return view;
		}
	}
}
