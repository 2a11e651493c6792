/*
 * Lets the user pick and order the switches shown in one widget option's switch row. The
 * constructor reads the slot count and preset mode from the widget's component, then builds,
 * copies or loads a SwitchRowModel through SwitchRowModelManager. onCreateView draws a preview
 * strip and a drag-reorderable list backed by SwitchAdapter. Tapping a row opens a selection
 * dialog, and dragging reorders; both keep switchIds, the adapter list and the preview in step.
 * Nothing is written until mModificationDone is set. saveChanges then stores the ids either
 * through the component option (preset-less mode) or through the manager, and saveChangesAndClose
 * also notifies the listener and pops back when shown as a child.
 */
package dorrarix.hdwidgets.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.dialogs.SwitchSelectionDialog;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.fragments.widget.PreviewFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchRowModelManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.SwitchesSerialization;
import dorrarix.switches.activities.CustomRowAction;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.ui.TouchListView;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowConfigureFragment extends CoreFragment {

    /**
     * Defaults to five slots; replaced by the component's own count only when it is one of the
     * three switch component types handled in the constructor.
     */
    private Integer mNumSwitches = 5;
    /**
     * Makes an ADD row be inserted into the manager once; every later save of the same row goes
     * through update instead.
     */
    private boolean mAddActionComplete = false;
    protected WidgetModel mWidgetModel;
    protected WidgetOption mOption;
    protected List<SwitchModel> mSwitchList;
    protected ListView mSwitches;
    private SwitchAdapter mSwitchesAdapter;
    protected View mView;

    protected OnSwitchRowChangesListener mListener;
    private CustomRowAction mAction;
    private SwitchRowModel mSwitchRowModel;

    private String mPackageName;
    /**
     * Stays false until the user changes something or asks to save, so the saves triggered by
     * onHidden and onStop return without writing when nothing was touched.
     */
    private boolean mModificationDone = false;
    /**
     * True when the component hides presets: the switch ids then come from the component, and
     * saves go to the component option instead of the row manager.
     */
    private boolean mSkipPresets = false;
    private WidgetComponent mComponent;

    /**
     * Derived from the component's toString containing "Indicator"; used only to choose the action
     * bar title.
     */
    protected boolean mIsIndicator = false;
    private SwitchRowModelManager mSwitchRowModelManager;

    protected boolean mShowAsDetailFragment;
    protected boolean mShowOptionMenu = true;

    public SwitchRowConfigureFragment(Context context, WidgetModel widgetModel, WidgetOption widgetOption, String switchRowModelId, CustomRowAction action, OnSwitchRowChangesListener listener,
            boolean showAsDetailFragment) {
        mType = FragmentType.CHILD;
        mWidgetModel = widgetModel;
        this.mOption = widgetOption;
        mListener = listener;
        mAction = action;
        String[] mSwitchsIds = null;
        mComponent = mWidgetModel.getStyle().getComponent(mOption);

        // The three component types are read the same way; any other component keeps five slots
        // and mSkipPresets false, so presets stay in use.
        if (mComponent instanceof ColourformSwitches) {
            ColourformSwitches component = (ColourformSwitches) mComponent;
            mNumSwitches = component.getNumSwitches();
            mSkipPresets = !component.getShowPreset();
            if (mSkipPresets)
                mSwitchsIds = component.getSwitchIds(context, mWidgetModel);
        } else if (mComponent instanceof Switches) {
            Switches component = (Switches) mComponent;
            mNumSwitches = component.getNumSwitches();
            mSkipPresets = !component.getShowPreset();
            if (mSkipPresets)
                mSwitchsIds = component.getSwitchIds(context, mWidgetModel);
        } else if (mComponent instanceof IndicatorSwitches) {
            IndicatorSwitches component = (IndicatorSwitches) mComponent;
            mNumSwitches = component.getNumSwitches();
            mSkipPresets = !component.getShowPreset();
            if (mSkipPresets)
                mSwitchsIds = component.getSwitchIds(context, mWidgetModel);
        }

        mPackageName = mComponent.getResourcePackageName();
        mIsIndicator = mComponent.toString().contains("Indicator");
        mSwitchList = new ArrayList<SwitchModel>();

        mSwitchRowModelManager = new SwitchRowModelManager(context.getApplicationContext());
        L.d("switchRowModelId - switchRowID: %s", switchRowModelId);

        // For ADD, an existing source id means copying: its ids are cloned so the new row does not
        // share the source row's array. A null or unknown id starts a fresh row instead.
        if (mAction.equals(CustomRowAction.ADD)) { // Seting Action
            // if coping SwitchRow
            mAction = CustomRowAction.ADD;
            if (switchRowModelId == null || mSwitchRowModelManager.get(switchRowModelId) == null) {
                mSwitchRowModel = mSwitchRowModelManager.createNew(null);
            } else {
                String[] switchs = mSwitchRowModelManager.get(switchRowModelId).getSwitchsIds().clone();
                mSwitchRowModel = mSwitchRowModelManager.createNew(switchs);
            }
            L.d("ADD - mSwitchRowModel: %s-%s", mSwitchRowModel.id, mSwitchRowModel.customTitle);

        } else {
            // Any action other than ADD is handled as EDIT and expects switchRowModelId to name a
            // row the manager already holds.
            mAction = CustomRowAction.EDIT;
            mSwitchRowModel = mSwitchRowModelManager.get(switchRowModelId);
            L.d("EDIT - mSwitchRowModel: %s-%s", mSwitchRowModel.id, mSwitchRowModel.customTitle);
        }

        // In preset-less mode the component's ids override whatever the row model held.
        if (mSwitchsIds != null) {
            mSwitchRowModel.switchIds = mSwitchsIds;
        }

        // Creating list of SwitchModel used by the ListView
        if (mSwitchList == null || mSwitchList.size() == 0) {
            for (int i = 0; i < mSwitchRowModel.switchIds.length && i < mNumSwitches; i++) {
                mSwitchList.add(SwitchesFactory.getSwitch(mSwitchRowModel.switchIds[i]));
            }
        }

        L.d("mSwitchList.size(): %s", mSwitchList.size());
        for (SwitchModel sm : mSwitchList) {
            L.d("mSwitchList - SwitchModel: %s - %s", sm.getId(), sm.getTitle(context));
        }

        mShowAsDetailFragment = showAsDetailFragment;

    }

    /**
     * Starts a new, empty row as a child fragment: no source id, ADD, not a detail fragment.
     */
    public SwitchRowConfigureFragment(Context context, WidgetModel widgetModel, WidgetOption widgetOption, OnSwitchRowChangesListener listener) {
        this(context, widgetModel, widgetOption, null, CustomRowAction.ADD, listener);

    }

    public SwitchRowConfigureFragment(Context context, WidgetModel widgetModel, WidgetOption widgetOption, CustomRowAction action, OnSwitchRowChangesListener listener) {
        this(context, widgetModel, widgetOption, null, action, listener);
    }

    public SwitchRowConfigureFragment(Context context, WidgetModel widgetModel, WidgetOption widgetOption, String switchRowModelId, CustomRowAction action, OnSwitchRowChangesListener listener) {
        this(context, widgetModel, widgetOption, switchRowModelId, action, listener, false);
    }

    /**
     * Simple class names of the fragments this child fragment may be shown under.
     */
    @Override
    public List<String> getParentFragments() {
        List<String> parentFragments = new ArrayList<String>();
        parentFragments.add(PreviewFragment.class.getSimpleName());
        parentFragments.add(ActiveWidgetsFragment.class.getSimpleName());
        parentFragments.add(SwitchRowFragment.class.getSimpleName());
        return parentFragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(mShowOptionMenu);

    }

    @Override
    protected void applyConfigurationChanges(LayoutInflater inflater, ViewGroup container) {
        super.applyConfigurationChanges(inflater, container);

        L.d("mShowAsDetailFragment: %s, LandscapeMode: %s", mShowAsDetailFragment, isInLandscapeMode());
        // A child-mode instance pops itself when the screen is in landscape, where it is not meant
        // to show as a child.
        if (!mShowAsDetailFragment) {
            if (isInLandscapeMode()) {
                getCoreActivity().onBackPressed();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_switch_configure, null);
        drawPreviewSwitches();
        mSwitches = (ListView) mView.findViewById(android.R.id.list);
        mSwitchesAdapter = new SwitchAdapter(getCoreActivity(), R.layout.list_item_switch_row_configure, mSwitchList);
        mSwitches.setAdapter(mSwitchesAdapter);
        // The cast requires the layout's android.R.id.list view to be a TouchListView.
        TouchListView listview = (TouchListView) mSwitches;
        listview.setDropListener(onDrop, Gravity.TOP | Gravity.RIGHT);
        listview.setRemoveListener(onRemove);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the selection; the dialog is opened by the per-row click listener
                // set in SwitchAdapter.getView.
                mSwitchesAdapter.setSeletectedRowIndex(position);
            }

        });

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCoreActivity().getSupportActionBar().setHomeButtonEnabled(true);

        // A detail fragment saves at once: the row is persisted and reported to the listener as
        // soon as the activity exists, and it is not closed.
        if (mShowAsDetailFragment) {
            saveChangesAndClose();
        }
    }

    public void showOptionMenu(boolean showOptionsMenu) {
        mShowOptionMenu = showOptionsMenu;
        setHasOptionsMenu(mShowOptionMenu);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        // Preset-less indicator rows show a fixed title; every other row shows its editable custom
        // title.
        if (mSkipPresets && mIsIndicator) {
            setTitle(getString(R.string.indicators));
        } else {
            setTitle(mSwitchRowModel.customTitle);
        }

    }

    private void drawPreviewSwitches() {
        drawPreviewSwitches(mSwitchRowModel.switchIds);
    }

    private void drawPreviewSwitches(String[] switchIds) {

        // Fills the first min(ids, mNumSwitches) preview slots and makes their icon, label and
        // button visible; slots past that keep their layout state.
        for (int i = 0; i < switchIds.length && i < mNumSwitches; i++) {
            String switchID = switchIds[i];
            ImageView iconView = (ImageView) mView.findViewById(getIconId(i));
            iconView.setImageDrawable(SwitchIcons.getIconDrawable(getCoreActivity(), mPackageName, switchID));
            iconView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) mView.findViewById(getLabelId(i));

            SwitchModel switchModel = SwitchesFactory.getSwitch(switchID);
            textView.setText(switchModel.getTitle(getCoreActivity()));
            textView.setVisibility(View.VISIBLE);
            View switchButtomView = mView.findViewById(getSwitchId(i));
            switchButtomView.setVisibility(View.VISIBLE);
        }
    }

    private int getSwitchId(int i) {
        // Indices at or past mNumSwitches are clamped to the last slot, e.g. 5 slots and i = 6
        // gives index 4, switch5. Negative indices and indices past 7 fall to switch1.
        switch (i >= mNumSwitches ? mNumSwitches - 1 : i) {
            case 0:
                return R.id.switch1;
            case 1:
                return R.id.switch2;
            case 2:
                return R.id.switch3;
            case 3:
                return R.id.switch4;
            case 4:
                return R.id.switch5;
            case 5:
                return R.id.switch6;
            case 6:
                return R.id.switch7;
            case 7:
                return R.id.switch8;
            default:
                return R.id.switch1;
        }
    }

    private int getIconId(int i) {
        // Same clamping as getSwitchId, so an icon and its button always land in the same slot.
        switch (i >= mNumSwitches ? mNumSwitches - 1 : i) {
            case 0:
                return R.id.switch_icon1;
            case 1:
                return R.id.switch_icon2;
            case 2:
                return R.id.switch_icon3;
            case 3:
                return R.id.switch_icon4;
            case 4:
                return R.id.switch_icon5;
            case 5:
                return R.id.switch_icon6;
            case 6:
                return R.id.switch_icon7;
            case 7:
                return R.id.switch_icon8;
            default:
                return R.id.switch_icon1;
        }
    }

    private int getLabelId(int i) {
        // Maps the index directly without the mNumSwitches clamp; anything outside 0 to 7 gives
        // the first label.
        switch (i) {
            case 0:
                return R.id.switch_label1;
            case 1:
                return R.id.switch_label2;
            case 2:
                return R.id.switch_label3;
            case 3:
                return R.id.switch_label4;
            case 4:
                return R.id.switch_label5;
            case 5:
                return R.id.switch_label6;
            case 6:
                return R.id.switch_label7;
            case 7:
                return R.id.switch_label8;
            default:
                return R.id.switch_label1;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_switch_row_config, menu);
        // Renaming applies only to preset rows, and an explicit save only to child mode, because a
        // detail fragment saves after every change.
        if (!mSkipPresets)
            menu.findItem(R.id.editName).setVisible(true);

        if (!mShowAsDetailFragment)
            menu.findItem(R.id.saveChanges).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editName) {
            openAlertEditNameDialog();
        } else if (item.getItemId() == R.id.saveChanges) {
            saveChangesAndClose();
            L.d("SkipPresets finish");

        }
        // Consumes every selection, including items not handled above.
        return true;
    }

    @Override
    public void onHidden() {
        super.onHidden();

        // Runs on every hide, and onStop calls onHidden, so stopping the fragment also persists
        // pending changes.
        saveChanges();
    }

    @Override
    public void onStop() {
        super.onStop();

        onHidden();
    }

    /**
     * Order matters: the flag makes saveChanges write, and then the listener gets the original
     * action. After that the action becomes EDIT so later notifications report edits. In child
     * mode the listener is dropped after popping, so no further callbacks fire.
     */
    public void saveChangesAndClose() {
        L.d();
        mModificationDone = true;
        saveChanges();
        if (mListener != null) {
            mListener.onSwitchRowChanged(mAction, mSwitchRowModel);
            mAction = CustomRowAction.EDIT;
        }

        // finish only when is displaying as a child fragment
        if (!mShowAsDetailFragment) {
            getCoreActivity().onBackPressed();
            mListener = null;
        }
    }

    /**
     * Synchronized because it is reached from lifecycle callbacks, dialog callbacks and drops.
     */
    private synchronized void saveChanges() {
        if (!mModificationDone)
            return;

        // == To skip Presets == //
        // save SwitchRow option via WidgetComponents
        if (mSkipPresets) {
            // The ids are taken in adapter order, so a reorder is saved as shown. This path needs
            // onCreateView to have created the adapter.
            List<SwitchModel> switchs = mSwitchesAdapter.getSwitchItems();
            String[] s = new String[switchs.size()];
            for (int i = 0; i < switchs.size(); i++)
                s[i] = switchs.get(i).getId();
            mComponent.saveOption(getActivity(), mWidgetModel, mOption, SwitchesSerialization.serialize(s));
            return;
        }

        // A copied or new row is added on its first save; later saves in the same session update
        // it.
        if (CustomRowAction.ADD.equals(mAction)) {
            if (!mAddActionComplete) {
                mSwitchRowModelManager.add(mSwitchRowModel);
                mAddActionComplete = true;
            } else {
                mSwitchRowModelManager.update(mSwitchRowModel);
            }
        } else if (CustomRowAction.EDIT.equals(mAction)) {
            mSwitchRowModelManager.update(mSwitchRowModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void openAlertEditNameDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getCoreActivity());
        alert.setTitle(R.string.enter_title);

        final EditText input = new EditText(getCoreActivity());
        // Prefilled with the current title and fully selected, so typing replaces it.
        input.setText(getCoreActivity().getActionBarTitle());
        input.selectAll();
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                setTitle(value);
                // The new title is kept in the model; in child mode it is written on the next save
                // or on stop.
                mSwitchRowModel.customTitle = value;
                mModificationDone = true;

                if (mShowAsDetailFragment)
                    saveChangesAndClose();

            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        showDialog(alert.create());
    }

    protected void showSwitchSelectionDialog() {
        SwitchSelectionDialog.newInstance(getActivity(), mWidgetModel, mOption, new SwitchSelectionDialog.OnSwitchSelecteListener() {
            @Override
            public void onSelected(SwitchModel switchSelected) {
                // The index comes from the last row click. Both the model's id array and the
                // adapter list are replaced at that position so they stay aligned.
                int selectedIndex = mSwitchesAdapter.getSelectedRowIndex();
                mSwitchRowModel.switchIds[selectedIndex] = switchSelected.getId();
                SwitchModel mSwitchModel = mSwitchesAdapter.getItem(selectedIndex);
                mSwitchesAdapter.remove(mSwitchModel);
                mSwitchesAdapter.insert(switchSelected, selectedIndex);
                mModificationDone = true;
                if (mShowAsDetailFragment) {
                    saveChangesAndClose();
                } else {
                    // Child mode persists straight away but stays open.
                    saveChanges();
                }
                drawPreviewSwitches();
            }
        }).show(getFragmentManager(), "dialog");

    }

    /**
     * Wraps mSwitchList itself, so remove and insert here change the fragment's list directly.
     */
    public class SwitchAdapter extends ArrayAdapter<SwitchModel> {

        private List<SwitchModel> items;
        private Context context;
        /**
         * -1 means no row has been tapped yet.
         */
        private int selectedRowIndex = -1;

        public SwitchAdapter(Activity context, int textViewResourceId, List<SwitchModel> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        public int getSelectedRowIndex() {
            return selectedRowIndex;
        }

        public void setSeletectedRowIndex(int index) {
            selectedRowIndex = index;
        }

        /**
         * Returns a fresh list, so callers can iterate it while the adapter changes.
         */
        public List<SwitchModel> getSwitchItems() {
            List<SwitchModel> switchs = new ArrayList<SwitchModel>();
            for (int i = 0; i < getCount(); i++) {
                switchs.add(getItem(i));
            }
            return switchs;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch_row_configure, null);
            }
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            TextView label = (TextView) v.findViewById(R.id.label);

            // The bounds check leaves a recycled view unchanged if the position is outside the
            // list.
            if (position >= 0 && position < items.size()) {
                String switchID = items.get(position).getId();
                icon.setImageDrawable(SwitchIcons.getIconDrawable(context, mPackageName, switchID));
                SwitchModel switchModel = SwitchesFactory.getSwitch(switchID);
                label.setText(switchModel.getTitle(getCoreActivity()));
            }

            // Re-set on every bind so a recycled view opens the dialog for its current position,
            // not the one it was first created for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    selectedRowIndex = position;
                    L.d("selectedRowIndex: %s", String.valueOf(selectedRowIndex));
                    showSwitchSelectionDialog();
                }
            });

            return v;
        }

    }

    public interface OnSwitchRowChangesListener {
        public void onSwitchRowChanged(CustomRowAction action, SwitchRowModel switchRow);
    }

    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // A reorder counts as a modification, so the next save or stop persists it.
            mModificationDone = true;

            SwitchModel item = mSwitchesAdapter.getItem(from);
            mSwitchesAdapter.remove(item);
            mSwitchesAdapter.insert(item, to);

            // Rewrites the model ids from adapter order, e.g. [A,B,C] with drop(0, 2) becomes
            // [B,C,A]. Ids past the adapter's count are left as they were.
            for (int i = 0; i < mSwitchesAdapter.getCount(); i++) {
                mSwitchRowModel.switchIds[i] = mSwitchesAdapter.getItem(i).getId();
            }
            drawPreviewSwitches();

            if (mShowAsDetailFragment) {
                saveChangesAndClose();
            }

        }
    };

    /**
     * Removal by gesture is ignored, so the list length never changes here.
     */
    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
        }
    };

}
