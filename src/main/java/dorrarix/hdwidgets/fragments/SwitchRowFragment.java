/*
 * Shows a list of switch rows for one widget option, the saved custom rows first and the preset
 * rows after them. Tapping a row stores its id as the option's preview value and goes back. Custom
 * rows open in a configure fragment, shown in a detail pane when the layout has one and as a full
 * fragment otherwise, and in EDIT mode they are deleted instead. The click handlers, the menu code
 * and the add or edit callbacks share mSelectedIndex, mViewMode and the adapter's list. When
 * contacts access is granted, a loader reads the first word of the profile name for custom row
 * titles.
 */
package dorrarix.hdwidgets.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.fragments.widget.PreviewFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchRowModelManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.activities.CustomRowAction;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowFragment extends CoreFragment
{
    /**
     * True when the inflated layout contains a details view; it decides whether configure
     * fragments go into the detail pane or replace this fragment.
     */
    protected boolean     mDualPane;
    /**
     * The configure fragment last shown, kept so that setOptionMenu can tell it whether to show
     * its own menu.
     */
    protected CoreFragment mCurrentFragment;
    protected ListView    mSwitches;
    protected View        mView;
    /**
     * The row view currently highlighted in dual pane mode, kept so selectLayout can clear its
     * colour before highlighting another row.
     */
    protected View        mSelectedView;
    /**
     * Adapter position of the row being configured; edit results replace the row at this position,
     * so it must still point at that row when the result arrives.
     */
    protected int         mSelectedIndex;

    protected WidgetModel  mWidgetModel;
    protected WidgetOption mWidgetOption;

    private ArrayList<SwitchRowModel> mSwitchRowModelList;
    private SwitchAdapter             mSwitchesAdapter;
    private SwitchRowModelManager     mSwitchRowModelManager;

    /**
     * Number of switch slots drawn per row; it stays 5 unless the option's component is one of the
     * three switch component types checked in the constructor.
     */
    private int          mNumSwitches = 5;
    private String       mPackageName;
    /**
     * Request code compared in onRequestPermissionsResult to restart the profile name loader once
     * contacts access is granted.
     */
    public static final int REQ_CONTACT_PERMISSION  = 100;
    /**
     * Extra key under which onActivityResult reads the id of an added or edited row.
     */
    public static final String INTENT_PARAM_ID = "id";

    private enum ViewMode
    {
        NORMAL,
        EDIT
    }

    /**
     * NORMAL gives custom rows an edit button and EDIT gives them a discard button; changing it
     * needs a menu refresh and an adapter refresh, which switchToMode does.
     */
    private ViewMode mViewMode = ViewMode.NORMAL;

    /**
     * Whether we're editing an Widget_Indicators switch row or not
     */
    protected boolean                 mIsIndicator = false;

    @Override
    public List<String> getParentFragments() {
        // Simple class names of the fragments this one can be opened from.
        List<String> pf = new ArrayList<String>();
        pf.add(PreviewFragment.class.getSimpleName());
        pf.add(ActiveWidgetsFragment.class.getSimpleName());
        return pf;
    }

    public SwitchRowFragment(Context context, WidgetModel widgetModel, WidgetOption widgetOption)
    {
        mType = FragmentType.CHILD;
        mWidgetModel = widgetModel;
        mWidgetOption = widgetOption;

        // The switch count and the icon resource package come from the style's component for this
        // option, so the list draws as many icons per row as the widget shows.
        WidgetComponent wc = mWidgetModel.getStyle().getComponent(widgetOption);
        if (wc instanceof ColourformSwitches)
        {
            mNumSwitches = ((ColourformSwitches) wc).getNumSwitches();
        } else if (wc instanceof Switches)
        {
            mNumSwitches = ((Switches) wc).getNumSwitches();

        } else if(wc instanceof IndicatorSwitches)
        {
            mNumSwitches = ((IndicatorSwitches) wc).getNumSwitches();

        }
        mPackageName = wc.getResourcePackageName();
        // The flag is true when the component's string form contains "Indicator"; setActionBar
        // uses it to choose the title.
        mIsIndicator = wc.toString().contains("Indicator");

        mSelectedIndex = 0;


    }


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here rather than in the constructor because it needs the activity's application
        // context; initView calls getSwitchRowModelList, which uses this manager, so onCreate must
        // run first.
        mSwitchRowModelManager = new SwitchRowModelManager(getCoreActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_switch_row, null);
        // Clears any detail fragment left from before; setFragment below shows one again only if
        // the selected row is a custom row.
        getCoreActivity().removeDetailFragment(this);
        initView(view);
        // With false, a single pane layout shows no configure fragment on creation; only the dual
        // pane detail area is filled.
        setFragment(false);
        return view;
    }

    @Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container)
    {
        L.d("mDualPane: %s", mDualPane);
        getCoreActivity().removeDetailFragment(this);
        // The container is emptied and inflated again because the new configuration may switch
        // between the single and dual pane layouts, and initView then works out mDualPane again.
        container.removeAllViews();
        container.setBackgroundResource(R.color.transparent);
        View view = inflater.inflate(R.layout.fragment_switch_row, null);
        container.addView(view);
        initView(view);
        setFragment(true);
        super.applyConfigurationChanges(inflater, container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CONTACT_PERMISSION && Util.isPermissionGranted(getActivity(), permissions, grantResults, Manifest.permission.READ_CONTACTS ))
        {

            // Uses the same loader id 0 as onActivityCreated, so the loader runs once access is
            // granted even if it was skipped earlier.
            getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(getCoreActivity()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)

    {
        super.onActivityCreated(savedInstanceState);

        // The profile content URI the loader queries exists only from API 14, so the loader starts
        // only on those versions and only when contacts access is already granted.
        if (Util.isPermitted(getActivity(), Manifest.permission.READ_CONTACTS ) && Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(getCoreActivity()));
        }
    }

    protected void initView(View view)
    {

        mView = view;
        /**
         * dualPane if the details layout is visible
         */
        mDualPane = view.findViewById(R.id.details) != null;

        if (!mDualPane)
        {
            mType = FragmentType.CHILD;
        }

        setHasOptionsMenu(true);


        mSwitches = (ListView) view.findViewById(android.R.id.list);

        // The list is rebuilt from storage each time the view is created, so rows saved elsewhere
        // show up after a configuration change.
        mSwitchRowModelList = getSwitchRowModelList();

        mSwitchesAdapter = new SwitchAdapter(getCoreActivity(), R.layout.list_item_switch_row, mSwitchRowModelList);
        mSwitches.setAdapter(mSwitchesAdapter);

        /**
         * Implement the ListView onItemClick and set the switch row option
         */
        mSwitches.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The whole row acts as a picker: it saves the row id for this option and closes
                // the screen. The row's action button opens or deletes custom rows instead.
                SwitchRowModel switchRowModel = mSwitchRowModelList.get(position);
                mWidgetModel.savePreviewOption(mWidgetOption, switchRowModel.id);
                getCoreActivity().onBackPressed();
            }
        });
    };

	@Override
	public void setActionBar() {
		super.setActionBar();
        L.d("mIsIndicator: %s", mIsIndicator);
        if (mIsIndicator)
        {
            setTitle(getString(R.string.indicators));
        } else
        {
            setTitle(getString(R.string.switches));
        }
	}

    /**
     * Returns a configure fragment only for a custom row at a valid position; preset rows and out
     * of range positions give null, which in dual pane clears the detail area.
     */
    protected CoreFragment getFragment(int position, boolean preview)
    {

        if (mDualPane)
        {
            selectLayout(position);
        }

        CoreFragment fragment = null;

        if (mSwitches != null)
        {

            if (position >= 0 && position < mSwitches.getAdapter().getCount())
            {
                SwitchRowModel switchRowModel = (SwitchRowModel) mSwitches.getItemAtPosition(position);

                if (switchRowModel.isCustom)
                {
                    fragment = getSwitchRowConfigureFragment(switchRowModel.id, preview);
                }

            }

        }

        return fragment;
    }

    protected void setFragment(boolean preview)
    {
        // The preview argument given to getFragment is mDualPane, not the preview flag passed in
        // here.
        CoreFragment fragment = getFragment(mSelectedIndex, mDualPane);
        setFragment(fragment, preview);
    }

    protected void setFragment(int position, boolean preview)
    {
        mSelectedIndex = position;
        CoreFragment fragment = getFragment(mSelectedIndex, mDualPane);
        setFragment(fragment, preview);
    }

    /**
     * In dual pane the fragment always replaces the detail area, and null clears it. In single
     * pane nothing happens unless preview is true, so a row is opened full screen only by an
     * explicit action.
     */
    protected void setFragment(CoreFragment fragment, boolean preview)
    {
        L.d();

        if (mDualPane)
        {
            mCurrentFragment = fragment;

            L.d("fragment == null: %s", (fragment == null));

            if (fragment == null)
            {
                getCoreActivity().removeDetailFragment(this);
                return;
            }

            L.d("DualPane fragName: %s ", fragment.getClass().getCanonicalName());
            /**
             * Set the option menu based on the current fragment First
             */
            setOptionMenu();
            getCoreActivity().setDetailsFragment(this, fragment);
        }
        else
        {
            /**
             * Only change the current fragment if the parent is visible
             */
            if (preview)
            {
                mCurrentFragment = fragment;
                L.d("fragment == null: %s", (fragment == null));

                if (fragment == null)
                {
                    return;
                }

                L.d("fragment.getClass().getCanonicalName(): %s", fragment.getClass().getCanonicalName());
                /**
                 * Set the option menu based on the current fragment First
                 */
                setOptionMenu();
                getCoreActivity().setFragment(fragment);
            }
        }

    }

    @Override
    public void onVisible()
    {
        super.onVisible();
    }

    @Override
    public void onHidden()
    {
        super.onHidden();
        // Tells local listeners that the widget may have changed, so changes made on this screen
        // take effect once it is left.
        Util.announceLocalIntent(getCoreActivity(), "dorrarix.hdwidgets.WIDGET_CHANGED");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Calling onHidden here sends the change broadcast when the fragment stops as well, not
        // only when it is hidden.
        onHidden();
    }

    public ArrayList<SwitchRowModel> getSwitchRowModelList()
    {
        // Custom rows come first and presets follow, so positions below the custom count are
        // always custom rows; onCreateOptionsMenu and the insert at index 0 rely on that order.
        ArrayList<SwitchRowModel> rows = new ArrayList<SwitchRowModel>(mSwitchRowModelManager.list());

        for (int i = 0; i < SwitchManager.PRESETS.length; i++)
        {
            rows.add(SwitchManager.PRESETS[i]);
        }

        return rows;
    }

    /**
     * Highlights the row at an adapter position, but only a custom row and only while it is on
     * screen. The adapter position is turned into a child index by subtracting the first visible
     * position: position 7 with first visible 5 gives child 2. An off-screen row gives a null
     * child and no highlight, although the old highlight is still cleared.
     */
    protected void selectLayout(int position)
    {
        if (mSelectedView != null)
        {
            mSelectedView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        if (mSwitches != null)
        {
            if (position >= 0 && position < mSwitches.getAdapter().getCount())
            {
                View v = mSwitches.getChildAt(position - mSwitches.getFirstVisiblePosition());

                if (v != null)
                {
                    SwitchRowModel switchRowModel = (SwitchRowModel) mSwitches.getItemAtPosition(position);

                    if (switchRowModel.isCustom)
                    {
                        v.setBackgroundColor(getResources().getColor(R.color.bg_ics_blue_highlight));
                        mSelectedView = v;
                    }

                }
            }
        }
    }


    /**
     * Binds each SwitchRowModel to a row layout with a title, an action button and up to
     * mNumSwitches icon and label slots.
     */
    private class SwitchAdapter extends ArrayAdapter<SwitchRowModel>
    {
        private Activity ctx;
        /**
         * Set when a custom row's edit button is tapped.
         */
        public int       selectedRowIndex = -1;

        public SwitchAdapter(Activity context, int textViewResourceId,  List<SwitchRowModel> objects)
        {
            super(context, textViewResourceId, objects);
            ctx = context;
        }
        
        /**
         * Removes the row from the list and from storage by its id. When the last custom row is
         * gone, EDIT mode is left, because the edit menu item needs at least one custom row.
         */
        public void deleteRow(SwitchRowModel switchRowModel)
        {
            remove(switchRowModel);
            mSwitchRowModelManager.delete(switchRowModel.id);
            mSwitchRowModelList.remove(switchRowModel);
            
            if (mSwitchRowModelManager.getCustomSwitchRowsCount() == 0)
            {
                switchToMode(ViewMode.NORMAL, false);
            }
        }
        
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            View v = view;

            // Recycled row views keep their old slot visibility and button listener, so every
            // branch below sets them again for the current row.
            if (v == null)
            {
                LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.list_item_switch_row, null);
            }

            final SwitchRowModel switchRowModel = getItem(position);

            TextView titleTV = (TextView) v.findViewById(R.id.title);
            
            final ImageView actionBtn = (ImageView) v.findViewById(R.id.actionBtn);

            if (switchRowModel.isCustom)
            {
               
                titleTV.setText(switchRowModel.customTitle);
                actionBtn.setVisibility(View.VISIBLE);
                if (ViewMode.NORMAL.equals(mViewMode))
                {
                    actionBtn.setImageResource(R.drawable.ic_content_edit);
                    // Each listener captures this row's position, so tapping edit sets
                    // mSelectedIndex to that row before its configure fragment opens.
                    actionBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View clickedView)
                        {
                            selectedRowIndex = position;
                            L.d("selectedRowIndex: %s", String.valueOf(selectedRowIndex));
                            setFragment(position, true);
                        }
                    });
                } 
                else if (ViewMode.EDIT.equals(mViewMode))
                {
                   
                    actionBtn.setImageResource(R.drawable.ic_content_discard);
                    actionBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View clickedView)
                        {
                            deleteRow(switchRowModel);
                            // After a delete the selection goes back to position 0, and the detail
                            // pane shows the first row if it is a custom row or is cleared
                            // otherwise.
                            setFragment(0, false);
                            setActionBar();
                        }
                    });
                } 
                
            }
            else
            {
                titleTV.setText(switchRowModel.titleResource);
                // Presets have no edit or delete action; INVISIBLE rather than GONE keeps the row
                // layout the same width as custom rows.
                actionBtn.setVisibility(View.INVISIBLE);
            }

            SwitchModel swtch = null;
            
            // At most mNumSwitches slots are filled. Slots past switchIds.length are hidden. For
            // example, a row with 3 ids and mNumSwitches 5 fills switch1 to switch3.
            for (int i = 0; i < mNumSwitches; i++)
            {
                if (i < switchRowModel.switchIds.length)
                {
                    swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[i]);
                    
                    if (swtch == null)
                    {
                        swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[i]);
                    }
                  
                    // Each slot is filled inside its own try block, so a switch whose icon or
                    // label can't be loaded is logged and the remaining slots are still drawn.
                    try
                    {
                        // Slot views are looked up by resource name, so slot index i uses the ids
                        // named switch, switch_icon and switch_label followed by i + 1.
                        v.findViewById(Util.getIdResource(ctx, "switch" + (i + 1))).setVisibility(View.VISIBLE);

                        ImageView switchIcon = (ImageView) v.findViewById(Util.getIdResource(ctx, "switch_icon" + (i + 1)));
                        switchIcon.setImageDrawable(SwitchIcons.getIconDrawable(ctx, mPackageName, swtch.getId()));

                        TextView switchLabel = (TextView) v.findViewById(Util.getIdResource(ctx, "switch_label" + (i + 1)));
                        SwitchModel switchModel = SwitchesFactory.getSwitch(swtch.getId());
                        switchLabel.setText(switchModel.getTitle(ctx));
                    }
                    catch (Exception e)
                    {
                        if (swtch != null)
                        {
                            ExceptionLogger.log("swtch.getId()", swtch.getId());
                        }

                       ExceptionLogger.log(e);
                    }
                }
                else
                {
                    View slot = v.findViewById(Util.getIdResource(ctx, "switch" + (i + 1)));
                    if (slot != null)
                    {
                        slot.setVisibility(View.GONE);
                    }
                }
            }

            return v;
        }
    }

   
    
    public ViewMode getViewMode()
    {
        return mViewMode;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_switch_row, menu);

        if (ViewMode.NORMAL.equals(mViewMode))
        {
          // The edit item appears only when the list holds more rows than there are presets,
          // meaning at least one custom row. With 4 presets and 6 rows it shows; with 4 rows it
          // doesn't.
          if (mSwitchesAdapter != null &&  mSwitchesAdapter.getCount() > SwitchManager.PRESETS.length)
          {
              menu.findItem(R.id.edit).setVisible(true);
          }
            
            menu.findItem(R.id.add).setVisible(true);
        } else if (ViewMode.EDIT.equals(mViewMode))
        {
            menu.findItem(R.id.save).setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Returning false leaves the up button to the activity.
            return false;
        }

        if (item.getItemId() == R.id.add)
        {
            // New rows are inserted at position 0, so the selection is reset to 0 and a later edit
            // of the new row replaces the right entry.
            mSelectedIndex = 0;
            
            String switchRowModelId = null;
            
            if (mWidgetModel.getStyle().hasOption(mWidgetOption))
            {
                // If several Switches components are present, the stored option value of the last
                // one is passed to the new configure fragment, together with the ADD action.
                for (WidgetComponent component : mWidgetModel.getStyle().getComponents())
                {
                    if (component instanceof Switches)
                    {
                        switchRowModelId = WidgetDataStore.getOption(getCoreActivity(), component, mWidgetModel, mWidgetOption);
                    }
                }

            }
            
            
            setFragment(getSwitchRowConfigureFragment(switchRowModelId, CustomRowAction.ADD, mDualPane), true);
           
        } else if (item.getItemId() == R.id.edit)
        {
            switchToMode(ViewMode.EDIT, true);
        } else if (item.getItemId() == R.id.save)
        {
            switchToMode(ViewMode.NORMAL, true);
        } else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Setting the mode alone is not enough: the options menu is rebuilt through
     * supportInvalidateOptionsMenu, and the adapter refresh makes getView rebind every action
     * button with the icon and listener for the new mode.
     */
    private void switchToMode(ViewMode viewMode, boolean notifyChange)
    {
        mViewMode = viewMode;
        setOptionMenu();
       getCoreActivity().supportInvalidateOptionsMenu();
        mSwitchesAdapter.notifyDataSetChanged();
        
    }

    /**
     * The configure fragment shows its own menu only while this list is in NORMAL mode, which
     * keeps the two fragments' menu items from being shown together.
     */
    private void setOptionMenu()
    {
        if (mCurrentFragment != null)
        {
            if (mCurrentFragment instanceof SwitchRowConfigureFragment)
            {
                ((SwitchRowConfigureFragment) mCurrentFragment).showOptionMenu(ViewMode.NORMAL.equals(mViewMode));
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results whose action is ADD or EDIT and that carry a row id are handled;
        // others are ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.getAction() != null && (CustomRowAction.ADD.toString().equals(data.getAction()) || CustomRowAction.EDIT.toString().equals(data.getAction())) ) {
            Bundle b = data.getExtras();
            if (b != null && b.containsKey(INTENT_PARAM_ID)) {
                String switchRowModelId = b.getString(INTENT_PARAM_ID);

                // The row is read back from storage by id, so the list shows the saved version
                // rather than data carried in the intent.
                SwitchRowModel switchRowModel = mSwitchRowModelManager.get(switchRowModelId);
                if (CustomRowAction.EDIT.toString().equals(data.getAction())) {
                    // An edit replaces the row at mSelectedIndex in place, so the row keeps its
                    // position in the list.
                    mSwitchesAdapter.remove(mSwitchesAdapter.getItem(mSelectedIndex));
                    mSwitchesAdapter.insert(switchRowModel, mSelectedIndex);

                }
                else if (CustomRowAction.ADD.toString().equals(data.getAction()))

                {
                    // Added rows go to the top, which keeps custom rows before presets.
                    mSwitchesAdapter.insert(switchRowModel, 0);
                    mSwitchesAdapter.notifyDataSetChanged();
                    getCoreActivity().supportInvalidateOptionsMenu();

                }
            }
        }
    }
               
    protected CoreFragment getSwitchRowConfigureFragment(String switchRowModelId, boolean preview)
    {
       // A null id means a new row, so ADD is chosen; any other id opens that row with EDIT.
       return getSwitchRowConfigureFragment(switchRowModelId, switchRowModelId == null ? CustomRowAction.ADD : CustomRowAction.EDIT, preview);
    }
    
    protected CoreFragment getSwitchRowConfigureFragment(String switchRowModelId, CustomRowAction action, boolean preview)
    {
        L.d("switchRowModelId: %s", switchRowModelId);
        // The listener updates the list the same way as onActivityResult, for changes made in the
        // configure fragment itself rather than in a started activity.
        return new SwitchRowConfigureFragment(getCoreActivity(), mWidgetModel, mWidgetOption, switchRowModelId, action, new SwitchRowConfigureFragment.OnSwitchRowChangesListener() {
        
            @Override
            public void onSwitchRowChanged(CustomRowAction action, SwitchRowModel switchRowModel)
            {
                L.d("switchRowModelId: %s", switchRowModel.id);
                if (CustomRowAction.EDIT.equals(action))
                {
                    mSwitchesAdapter.remove(mSwitchesAdapter.getItem(mSelectedIndex));
                    mSwitchesAdapter.insert(switchRowModel, mSelectedIndex);
                    
                }
                else if (CustomRowAction.ADD.equals(action))

                {
                    mSwitchesAdapter.insert(switchRowModel,0);
                }
                getCoreActivity().supportInvalidateOptionsMenu();
                mSwitchesAdapter.notifyDataSetChanged();
            }
        }, preview);
    }

    public static class FirstNameLoaderCallBack {
        static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
        };

        @SuppressLint("NewApi")
        public static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(final Context context) {
            return new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                    // Queries the device owner's profile raw contacts for display names that are
                    // neither null nor empty, sorted by name, so the first row holds the name used
                    // below.
                    return new CursorLoader(context,
                            ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
                            CONTACTS_SUMMARY_PROJECTION, "((" + ContactsContract.Contacts.DISPLAY_NAME
                            + " NOTNULL) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))", null,
                            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                }

                @Override
                public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column 1 is DISPLAY_NAME in CONTACTS_SUMMARY_PROJECTION, after _ID.
                        String fullName = cursor.getString(1);

                        L.d("Full Name from Profile: %s", fullName);
                        if (fullName != null) {
                            // Only the text before the first space is kept as the first name. If
                            // there is no space the whole name is used, and so is a name that
                            // starts with a space, since indexOf then returns 0 and fails the
                            // greater-than-zero test.
                            int begIndex = fullName.indexOf(' ');
                            if (begIndex > 0) {
                                SwitchRowModelManager.setUserNameForCustomTitle(fullName.substring(0, begIndex));
                            } else {
                                SwitchRowModelManager.setUserNameForCustomTitle(fullName);
                            }
                        }
                    }
                }

                // The cursor is only read inside onLoadFinished and never stored, so there is
                // nothing to release here.
                @Override
                public void onLoaderReset(Loader<Cursor> objectLoader) {

                }
            };
        }
    }
}
