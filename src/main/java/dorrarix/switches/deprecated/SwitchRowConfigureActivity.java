/*
 * An activity that lets the user choose and reorder the switches of one row while a preview strip
 * mirrors the choice, then either stores the row through SwitchRowModelManager or hands the chosen
 * IDs back to its caller. onCreate reads the launch extras, loads or creates the row model,
 * optionally overlays default IDs, fills the list adapter with the first mNumSwitches switches and
 * draws the preview. Drag-and-drop, row taps and per-row edit buttons change the selection, with
 * replacements coming back from SwitchSelectionDialog through onActivityResult.
 * mSwitchRowModel.switchIds and the adapter list are kept in step by every change. saveChanges
 * runs from the save menu item, the back key and onStop, and does nothing until a change has set
 * mModificationDone.
 */
package dorrarix.switches.deprecated;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchRowModelManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.SwitchesSerialization;
import dorrarix.switches.activities.CustomRowAction;
import dorrarix.switches.dialogs.SwitchSelectionDialog;
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.ui.TouchListView;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowConfigureActivity extends AppCompatActivity {

    private SwitchRowModelManager mSwitchRowModelManager;
    private SwitchRowModel mSwitchRowModel;
    private Integer mNumSwitches = 5; // Default, overridden by the "numSwitches" extra.
    private CustomRowAction mAction;

    private SwitchAdapter mSwitchesAdapter;
    private String mPackageName;
    /**
     * Set after the first add of a new row, so later calls to saveChanges (for example save
     * followed by onStop) update that row instead of adding it again.
     */
    private boolean mAddActionComplete = false;
    /**
     * Gate for saveChanges: it stays false until a drop, a switch replacement or a title edit, so
     * leaving without changes neither saves nor sets a result.
     */
    private boolean mModificationDone = false;
    /**
     * Read from the launch extras and forwarded unchanged to every SwitchSelectionDialog launch.
     */
    private String mValueListSwitchIds = null;
    /**
     * Chooses the save path: true returns serialized IDs in the result Intent, false persists the
     * row model through the manager.
     */
    private boolean mSkipPresets = false;

    private Class<?> mComponentClass; // Sent back with the result when presets are skipped

    /**
     * Whether the switches being configured are indicators.
     */
    protected boolean mIsIndicator = false;


    /**
     * Moves the dragged switch by removing it and reinserting it at the drop index, then rewrites
     * the model's IDs in list order; dragging from 0 to 2 in [a, b, c] gives [b, c] after the
     * remove and [b, c, a] after the insert.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            mModificationDone = true;
            SwitchModel item = mSwitchesAdapter.getItem(from);

            mSwitchesAdapter.remove(item);
            mSwitchesAdapter.insert(item, to);

            // Only the first getCount() entries are rewritten; IDs past mNumSwitches in switchIds
            // keep their old values.
            for(int i=0; i<mSwitchesAdapter.getCount(); i++) {
                mSwitchRowModel.switchIds[i] = mSwitchesAdapter.getItem(i).getId();
            }

            drawPreviewSwitches();
        }
    };

    /**
     * Removal does nothing, so the row keeps all its switches.
     */
    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
        }
    };

    /**
     * The layout must give android.R.id.list to a TouchListView, because onCreate casts this
     * result to that type.
     */
    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager has to exist before getSwitchRowModel runs, since that method loads or
        // creates the model through it.
        mSwitchRowModelManager = new SwitchRowModelManager(getApplicationContext());
        mSwitchRowModel = getSwitchRowModel();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        setContentView(R.layout.activity_switch_configure);
        // Stretches the window to the full width and height of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        List<SwitchModel> switchList =  new ArrayList<>();

        // getExtras() is used without a null check here and below, so the launching Intent must
        // carry an extras Bundle.
        if(getIntent().getExtras().containsKey("numSwitches")) {
            mNumSwitches = getIntent().getExtras().getInt("numSwitches");
        }

        if(getIntent().getExtras().containsKey("packageName")) {
            mPackageName =  getIntent().getExtras().getString("packageName");
        }

        if(getIntent().getExtras().containsKey("valueListSwitchIds")) {
            mValueListSwitchIds = getIntent().getExtras().getString("valueListSwitchIds");
        }

        if(getIntent().getExtras().containsKey("skipPresets")) {
            mSkipPresets = getIntent().getExtras().getBoolean("skipPresets");
            // If mSkipPresets true: the chosen switch IDs are returned to the caller in the result Intent extras
        }

        if(getIntent().getExtras().containsKey("componentClass")) {
            mComponentClass = (Class<?>) getIntent().getExtras().get("componentClass");
        }

        if(getIntent().getExtras().containsKey("isIndicator")) {
            // The "isIndicator" extra must be stored as a Boolean for this cast to work.
            mIsIndicator = (boolean) getIntent().getExtras().get("isIndicator");
        }

        // The indicators title is used only when both flags are set; every other launch shows the
        // row's custom title.
        if (mSkipPresets && mIsIndicator) {
            setTitle(getString(R.string.indicators));
        } else {
            setTitle(mSwitchRowModel.customTitle);
        }

        // Default IDs replace the model's IDs in memory only; they are stored later only if a
        // change sets mModificationDone, and a null result from deserialization keeps the model's
        // own IDs.
        if(getIntent().getExtras().containsKey("switch-default-ids")) {
            String serializedIds = getIntent().getExtras().getString("switch-default-ids");
            String[] newIds = SwitchesSerialization.deserializeSwitchIds(serializedIds);

            if (newIds != null) {
                mSwitchRowModel.switchIds = newIds;
            }
        }

        // Populate Original Switch Model Item list
        if (switchList == null || switchList.size() == 0) {
            // Takes the first min(switchIds.length, mNumSwitches) IDs; a model with 8 IDs and
            // numSwitches 5 yields 5 list rows.
            for (int i = 0; i < mSwitchRowModel.switchIds.length && i < mNumSwitches; i++) {
                switchList.add(SwitchesFactory.getSwitch(mSwitchRowModel.switchIds[i]));
            }
        }

        // The preview reads only mSwitchRowModel.switchIds, so it can be drawn before the adapter
        // exists.
        drawPreviewSwitches();

        mSwitchesAdapter = new SwitchAdapter(SwitchRowConfigureActivity.this, R.layout.list_item_switch_row_configure, switchList);

        getListView().setAdapter(mSwitchesAdapter);
        TouchListView tlv = (TouchListView)getListView();
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);

        // A tap records the row as selected and opens the switch picker; its reply arrives in
        // onActivityResult, which replaces the switch at that recorded position.
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> lv, final View view, int position, long id) {

                mSwitchesAdapter.setSeletectedRowIndex(position);
                Intent intent = new Intent(getApplicationContext(), SwitchSelectionDialog.class );

                intent.putExtra("packageName", mPackageName);

                if (mValueListSwitchIds != null) {
                    intent.putExtra("valueListSwitchIds", mValueListSwitchIds);
                }

                if (mIsIndicator) {
                    intent.putExtra("isIndicator", true);
                }

                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * The presence of the "id" string extra decides EDIT (load that row) or ADD (a fresh model),
     * and sets mAction, which saveChanges reads later.
     */
    private SwitchRowModel getSwitchRowModel() {
        SwitchRowModel model;

        if(getIntent().getStringExtra("id") != null) {
            mAction = CustomRowAction.EDIT;
            String id = getIntent().getStringExtra("id");
            model = mSwitchRowModelManager.get(id);
        }
        else {
            mAction = CustomRowAction.ADD;
            model = mSwitchRowModelManager.createNew();
        }
        return model;
    }

    private void drawPreviewSwitches() {
        drawPreviewSwitches(mSwitchRowModel.switchIds);
    }

    /**
     * For each index below both ids.length and mNumSwitches, sets the icon and label and makes
     * icon, label and container visible; slots past that count keep whatever visibility the layout
     * gives them.
     */
    private void drawPreviewSwitches(String[] ids) {
         for(int i=0; i<ids.length; i++) {

             // Render no more than mNumSwitches switches
             if (i >= mNumSwitches) {
                 break;
             }

            String id = ids[i];

            ImageView icon = (ImageView)findViewById(getIconId(i));
            Drawable iconDrawable = SwitchIcons.getIconDrawable(this, mPackageName, id);
            icon.setImageDrawable(iconDrawable);
            icon.setVisibility(View.VISIBLE);

            TextView _label = (TextView)findViewById(getLabelId(i));
            _label.setText(SwitchesFactory.getSwitch(id).getTitle(this));
            _label.setVisibility(View.VISIBLE);

            View vSwitch = findViewById(getSwitchId(i));
            vSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Indexes at or past mNumSwitches are clamped to the last slot, so with mNumSwitches 5 an
     * index of 6 maps to switch5; any index outside 0..7 after clamping falls back to switch1.
     */
    private int getSwitchId(int index) {
        if (index >= mNumSwitches) {
            index = (mNumSwitches.intValue() - 1);
        }

        switch(index) {
        case 0: return R.id.switch1;
        case 1: return R.id.switch2;
        case 2: return R.id.switch3;
        case 3: return R.id.switch4;
        case 4: return R.id.switch5;
        case 5: return R.id.switch6;
        case 6: return R.id.switch7;
        case 7: return R.id.switch8;
        }

        return R.id.switch1;
    }

    private int getIconId(int index) {
        if (index >= mNumSwitches) {
            index = (mNumSwitches.intValue() - 1);
        }

        switch(index) {
        case 0: return R.id.switch_icon1;
        case 1: return R.id.switch_icon2;
        case 2: return R.id.switch_icon3;
        case 3: return R.id.switch_icon4;
        case 4: return R.id.switch_icon5;
        case 5: return R.id.switch_icon6;
        case 6: return R.id.switch_icon7;
        case 7: return R.id.switch_icon8;
        }

        return R.id.switch_icon1;
    }

    /**
     * Unlike the two lookups above, this one has no clamp; indexes outside 0..7 map to
     * switch_label1.
     */
    private int getLabelId(int index) {
        switch(index) {
        case 0: return R.id.switch_label1;
        case 1: return R.id.switch_label2;
        case 2: return R.id.switch_label3;
        case 3: return R.id.switch_label4;
        case 4: return R.id.switch_label5;
        case 5: return R.id.switch_label6;
        case 6: return R.id.switch_label7;
        case 7: return R.id.switch_label8;
        }

        return R.id.switch_label1;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Renaming is offered only for stored rows; when presets are skipped the menu shows save
        // alone.
        if (!mSkipPresets) {
            MenuItem m = menu.add(getResources().getString(R.string.edit));
            m.setIcon(getResources().getDrawable(R.drawable.ic_content_edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        MenuItem m1 = menu.add(getResources().getString(R.string.save));
        m1.setIcon(getResources().getDrawable(R.drawable.ic_navigation_accept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are told apart by their title text, since both were added without item IDs.
        if (item.getTitle().equals(getResources().getString(R.string.edit))) {
            openAlertEditNameDialog();

        } else if (item.getTitle().equals(getResources().getString(R.string.save))) {
            // saveChanges sets the result before finish() so the caller receives it.
            saveChanges();
            // Close the activity; the result has been set by saveChanges()
            finish();
            L.d("SkipPresets finish");
        }

        return true;
    }

    /**
     * Saving on stop means leaving the activity in any way stores changes, which is why
     * mAddActionComplete must guard against a second add.
     */
    @Override
    protected void onStop() {
        saveChanges();
        super.onStop();
    }

    //used when the user presses the back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back saves and closes the activity itself and consumes the key; every other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveChanges();
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Can run several times in one session (save, back and onStop each call it); each run after
     * the first change stores the model again or resets the same result.
     */
    private synchronized void saveChanges() {

        // Only save changes if they have been made in this Activity.
        if (!mModificationDone) {
            return;
        }

        // SkipPresets usage: return the chosen switch IDs and the component class to the caller in the result Intent extras
        if (mSkipPresets) {
            List<SwitchModel> switchItems = mSwitchesAdapter.getSwitchItems();
            String[] ids = new String[switchItems.size()];

            for (int i=0; i < switchItems.size(); i++) {
                ids[i] = switchItems.get(i).getId();
            }

            Intent intent = new Intent();
            // IDs are taken from the adapter, so the serialized list follows the order shown on
            // screen after any drags.
            intent.putExtra("switch-default-ids", SwitchesSerialization.serialize(ids));

            if (mComponentClass != null) {
                // Class.toString() yields the type name prefixed by "class " or "interface ", and
                // that string is what the caller receives.
                intent.putExtra("componentClass", mComponentClass.toString());
            }

            setResult(RESULT_OK, intent);
            L.d("SkipPresets - SwitchesSerialization.serialize(ids): %s", SwitchesSerialization.serialize(ids));

        } else {

            if (CustomRowAction.ADD.equals(mAction)) {
                if (!mAddActionComplete) {
                    mSwitchRowModelManager.add(mSwitchRowModel);
                    mAddActionComplete = true;
                } else {
                    // Already added once in this activity, so update instead
                    mSwitchRowModelManager.update(mSwitchRowModel);
                }
            } else if (CustomRowAction.EDIT.equals(mAction)) {
                mSwitchRowModelManager.update(mSwitchRowModel);
            }

            // The result Intent's action is the name of the ADD or EDIT action, with the row's id
            // as an extra so the caller can find the stored row.
            Intent intent = new Intent(mAction.toString());
            intent.putExtra("id", mSwitchRowModel.id);
            setResult(RESULT_OK, intent);
        }



        // Broadcast after every save that passes the gate, on either path.
        Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only OK results whose action is SWITCH_CHANGED are handled; other results are ignored.
        if (resultCode == RESULT_OK && intent != null && intent.getAction() != null
                && "dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null
                    && extras.containsKey("id")
                    && (mSwitchesAdapter.getSelectedRowIndex() >= 0)) {

                mModificationDone = true;

                String switchId = extras.getString("id");
                SwitchModel newSwitch = SwitchesFactory.getSwitch(switchId);

                int currentSelectedPosition = mSwitchesAdapter.getSelectedRowIndex();
                // The model and the adapter are updated at the same position, so the preview and
                // the list stay in step.
                mSwitchRowModel.switchIds[currentSelectedPosition] = switchId;

                mSwitchesAdapter.remove(mSwitchesAdapter.getItem(currentSelectedPosition));
                mSwitchesAdapter.insert(newSwitch, currentSelectedPosition);

                drawPreviewSwitches();

                // Choosing the "sync" switch triggers a runtime request for GET_ACCOUNTS with
                // request code 0.
                if (switchId.equals("sync")) {
                    // The sync switch needs the accounts permission at runtime
                    String[] perms = {Manifest.permission.GET_ACCOUNTS};
                    int permsRequestCode = 0;
                    ActivityCompat.requestPermissions(this, perms, permsRequestCode);
                }
            }
        }
    }


    /**
     * Opens a text prompt prefilled with the current title; OK copies the text into both the
     * window title and the model's customTitle and marks the row as changed, while Cancel leaves
     * everything as it was.
     */
    private void openAlertEditNameDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.enter_title);


        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setText(getTitle());
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String value = input.getText().toString();
                setTitle(value);
                mSwitchRowModel.customTitle = value;

                mModificationDone = true;
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();
    }


    /**
     * List adapter for the row's switches; it also holds the selected row index shared by row
     * taps, edit buttons and onActivityResult.
     */
    public class SwitchAdapter extends ArrayAdapter<SwitchModel> {

        private List<SwitchModel> items;
        private Context ctx;
        private int selectedRowIndex = -1;

        public SwitchAdapter(Activity activity, int textViewResourceId, List<SwitchModel> objects) {

            super(activity, textViewResourceId, objects);
            // ArrayAdapter keeps and changes the passed list itself, so items reflects the remove
            // and insert calls made by the activity.
            this.items = objects;
            this.ctx = activity;
        }

        public int getSelectedRowIndex() {
            return selectedRowIndex;
        }

        public void setSeletectedRowIndex(int selectedRowIndex) {
            this.selectedRowIndex = selectedRowIndex;
        }

        /**
         * Returns a new list of the adapter's items in display order, so callers can read it
         * without affecting the adapter.
         */
        public List<SwitchModel> getSwitchItems() {
            List<SwitchModel> switchItems = new ArrayList<>();
            for (int i=0; i<(this.getCount()); i++) {
                switchItems.add(this.getItem(i));
            }

            return switchItems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are inflated only when no recycled view is offered; recycled rows are rebound
            // below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_switch_row_configure, null);
            }

            ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
            TextView labelView = (TextView)convertView.findViewById(R.id.label);
            ImageView editBtn = (ImageView)convertView.findViewById(R.id.editBtn);


            // Rows outside the item range keep the icon and label they already have.
            if (position >= 0 && position < items.size()) {
                SwitchModel sw = items.get(position);
                String id = sw.getId();

                Drawable d = SwitchIcons.getIconDrawable(ctx, mPackageName, id);
                icon.setImageDrawable(d);
                SwitchModel s = SwitchesFactory.getSwitch(id);
                String t = s.getTitle(SwitchRowConfigureActivity.this);
                labelView.setText(t);
            }

            // The edit button does the same as a row tap, using the position captured when this
            // row was bound, so a recycled row gets a fresh listener on each bind.
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRowIndex = position;
                    Intent intent = new Intent(ctx, SwitchSelectionDialog.class );

                    intent.putExtra("packageName", mPackageName);

                    if (mValueListSwitchIds != null) {
                        intent.putExtra("valueListSwitchIds", mValueListSwitchIds);
                    }

                    if (mIsIndicator) {
                        intent.putExtra("isIndicator", true);
                    }

                    startActivityForResult(intent, 0);
                }
            });

            return convertView;

        }
    }
}
