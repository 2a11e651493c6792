/*
 * Shows the available add-on themes in a grid and keeps the grid in step with AddonsManager. While
 * the fragment is visible, it listens for the ADDONS_UPDATED local broadcast and starts a
 * download. Each broadcast, and each re-inflation after a configuration change, runs init, which
 * reads the manager's current list and hands it to the adapter. Resuming the screen clears the
 * stored new-themes flag.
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

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.managers.AddonsManager;
import dorrarix.hdwidgets.models.Addon;
import dorrarix.hdwidgets.ui.AddonView;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.List;

public class ThemesFragment extends CoreFragment {

    protected View mView;
    protected GridView mGrid;
    protected AddonsAdapter mAdapter;
    protected boolean mInitialized = false;

    public ThemesFragment() {
        mType = FragmentType.SINGLE_LEVEL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().supportInvalidateOptionsMenu();
        // Inflated without attaching. The grid is looked up later in init, which runs from
        // onActivityCreated once this view exists.
        mView = inflater.inflate(R.layout.fragment_themes, container, false);
        setHasOptionsMenu(true);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        L.d();
        super.onResume();
        AddonsManager.resetHasNewThemes();

    }

    @Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup viewGroup) {
        super.applyConfigurationChanges(inflater, viewGroup);

        // The layout is rebuilt for the new configuration. The adapter is dropped so that init
        // creates a new one and attaches it to the new grid; calling setAddons on the old adapter
        // would leave the new grid with no adapter.
        viewGroup.removeAllViews();
        mView = inflater.inflate(R.layout.fragment_themes, null, false);
        viewGroup.addView(mView);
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
        // The receiver is registered before the load starts, so the broadcast sent when the
        // response arrives reaches init.
        registerReceivers();
        AddonsManager.loadAddons();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        unregisterReceivers();
    }

    protected void registerReceivers() {
        Util.registerLocalReceiver(getActivity(), mOnAddonsLoaded, AddonsManager.ADDONS_UPDATED);
    }

    protected void unregisterReceivers() {
        Util.unregisterLocalSafe(getActivity(), mOnAddonsLoaded);
    }

    protected void init() {

        mGrid = (GridView) mView.findViewById(R.id.grid);
        // May be null until the first response has been handled; the adapter's getCount then
        // reports 0.
        List<Addon> addons = AddonsManager.getAddons();

        if (mAdapter == null) {
            mAdapter = new AddonsAdapter(getCoreActivity(), addons);
            mGrid.setAdapter(mAdapter);
        } else {
            mAdapter.setAddons(addons);
        }

    }

    /**
     * Created with the fragment and registered only between onVisible and onHidden. Every
     * ADDONS_UPDATED broadcast re-runs init, including the one sent from resetHasNewThemes.
     */
    protected final BroadcastReceiver mOnAddonsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            init();
        }
    };

    protected class AddonsAdapter extends BaseAdapter {

        public AddonsAdapter(Context ctx, List<Addon> addons) {

            mmAddons = addons;

        }

        public List<Addon> mmAddons;

        public void setAddons(List<Addon> addons) {

            // The manager assigns a new list object whenever its contents change, so a reference
            // check is enough. Passing the same list again, as happens after resetHasNewThemes,
            // does not redraw the grid.
            if (mmAddons != addons) {
                mmAddons = addons;
                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
            return mmAddons != null ? mmAddons.size() : 0;
        }

        @Override
        public Addon getItem(int position) {
            return mmAddons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Addon addon = getItem(position);
            // A new AddonView is built on every call; convertView is not reused.
            return new AddonView(getCoreActivity(), addon);
        }
    }

}
