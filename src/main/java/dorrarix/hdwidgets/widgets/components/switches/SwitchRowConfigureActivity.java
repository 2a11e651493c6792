/*
 * Edits one custom switch row: an existing one loaded by the "id" extra, or a new one created by
 * the manager. The row's switches appear both in a reorderable TouchListView and in a preview
 * strip of icons and labels. Tapping an item or its edit icon opens SwitchPopup, and its
 * SWITCH_CHANGED result replaces the switch at the recorded index. A drop reorders the list and
 * rewrites the model's id array to match. saveChanges runs on Save, on Back and in onStop. It adds
 * a new row the first time and updates it afterwards, then hands the action and row id back to the
 * caller.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.widgets.components.Switches;
import dorrarix.hdwidgets.widgets.components.switches.constant.CustomRowAction;
import dorrarix.ui.TouchListView;
import dorrarix.util.Util;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowConfigureActivity extends SherlockListActivity {

	/**
	 * Never changed here; it only caps the index used by getIconId.
	 */
	private Integer numSwitches = Switches.DEFAULT_NUM_SWITCHES;

	private SwitchAdapter adapter;

	/**
	 * Makes sure a new row is added only once, because saveChanges can run several times, for
	 * example on Save and again in onStop.
	 */
	private boolean addActionComplete = false;
	
	/**
	 * Set by replacing a switch, dropping an item, or renaming with Ok; saveChanges does nothing
	 * until then.
	 */
	private boolean modificationDone = false;

	private SwitchRowModel switchRowModel;
	
	private SwitchRowModelManager switchRowModelManager;
	
	/**
	 * ADD or EDIT, chosen in getSwitchRowModel, and used both for persistence and as the result
	 * intent's action.
	 */
	private CustomRowAction action;
	
	// --------
	// SYSTEM EVENT LISTENERS
	// --------

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.switchRowModelManager = new SwitchRowModelManager(getApplicationContext());
		// Needs the manager created above, and must run before the title and the list read the
		// model.
		this.switchRowModel = this.getSwitchRowModel();
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.setContentView(R.layout.activity_switch_configure);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setTitle(this.switchRowModel.customTitle);

		// Create the adapter
		List<SwitchModel> switchList = new ArrayList<SwitchModel>();
		// Built from the model's ids in order, so adapter position i matches switchIds[i]; result
		// handling and drops depend on this.
		for (int i = 0; i < this.switchRowModel.switchIds.length; i++) {
			switchList.add(SwitchUtil.getSwitchModel(this.getApplicationContext(), this.switchRowModel.switchIds[i]));
		}
		// Needs the content view set above, since it looks up the preview views.
		this.drawPreviewSwitches();
		this.adapter = new SwitchAdapter(SwitchRowConfigureActivity.this, R.layout.list_item_switch_row_configure, switchList);
		this.getListView().setAdapter(adapter);

		// Additioal listeners for TouchListView
		TouchListView tl = (TouchListView) this.getListView();
		tl.setDropListener(onDrop);
		tl.setRemoveListener(onRemove);

		this.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Records the tapped position so onActivityResult knows which slot to replace.
				adapter.setSeletectedRowIndex(position);
				Intent intent = new Intent(getApplicationContext(), SwitchPopup.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * An "id" extra means EDIT of that stored row; otherwise ADD with a fresh model; the action
	 * field is set as a side effect.
	 */
	private SwitchRowModel getSwitchRowModel() {
		SwitchRowModel switchRowModel;
		if (this.getIntent().getStringExtra("id") != null) {
			this.action = CustomRowAction.EDIT;
			String switchRowId = this.getIntent().getStringExtra("id");
			switchRowModel = this.switchRowModelManager.get(switchRowId);
		} else {
			this.action = CustomRowAction.ADD;
			switchRowModel = this.switchRowModelManager.createNew();
		}
		return switchRowModel;
	}

	/**
	 * Writes each id's icon and title into the preview slot for its index, so it must run again
	 * after any change to switchIds.
	 */
	private void drawPreviewSwitches() {
		for (int i = 0; i < this.switchRowModel.switchIds.length; i++) {
			String switchId = this.switchRowModel.switchIds[i];
			ImageView imageView = (ImageView) this.findViewById(getIconId(i));
			imageView.setImageResource(SwitchIcons.getIconResource(this, "standard", switchId));
			TextView textview = (TextView) this.findViewById(getLabelId(i));
			textview.setText(SwitchUtil.getTitle(this, switchId));
		}
	}

	/**
	 * Gets the view id of the preview icon at the given index. Indexes at or
	 * beyond numSwitches map to the last shown icon.
	 * 
	 * @param index
	 * @return
	 */
	private int getIconId(int index) {
		int rid;
		// With numSwitches 4, index 6 becomes 3 and resolves to switch_icon4.
		if (index >= numSwitches) {
			index = numSwitches - 1;
		}
		switch (index) {
		case 0:
			rid = R.id.switch_icon1;
			break;
		case 1:
			rid = R.id.switch_icon2;
			break;
		case 2:
			rid = R.id.switch_icon3;
			break;
		case 3:
			rid = R.id.switch_icon4;
			break;
		case 4:
			rid = R.id.switch_icon5;
			break;
		// Negative indexes, and indexes above 4 that survive the clamp, resolve to the first icon.
		default:
			rid = R.id.switch_icon1;
		}
		return rid;
	}

	/**
	 * Maps 0 to 4 to labels 1 to 5 with no clamp; any other index gives the first label.
	 */
	private int getLabelId(int index) {
		int rid;
		switch (index) {
		case 0:
			rid = R.id.switch_label1;
			break;
		case 1:
			rid = R.id.switch_label2;
			break;
		case 2:
			rid = R.id.switch_label3;
			break;
		case 3:
			rid = R.id.switch_label4;
			break;
		case 4:
			rid = R.id.switch_label5;
			break;
		default:
			rid = R.id.switch_label1;
		}
		return rid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items have no ids; onOptionsItemSelected matches them by title.
		menu.add(this.getResources().getString(R.string.edit)).setIcon(this.getResources().getDrawable(R.drawable.ic_content_edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(this.getResources().getString(R.string.save)).setIcon(this.getResources().getDrawable(R.drawable.ic_navigation_accept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals(this.getResources().getString(R.string.edit))) {
			this.openAlertEditNameDialog();
		} else if (item.getTitle().equals(this.getResources().getString(R.string.save))) {
			// saveChanges sets the result before finish, so the caller receives it.
			this.saveChanges();
			this.finish();
		}
		return true;
	}

	@Override
	protected void onStop() {
		// Also saves when the screen is left some other way; for a new row, the addActionComplete
		// flag turns this repeat save into an update.
		this.saveChanges();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		// Back is consumed: the row is saved and the screen closes; other keys go to the default
		// handler.
		case KeyEvent.KEYCODE_BACK:
			this.saveChanges();
			this.finish();
			break;
		default:
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private synchronized void saveChanges() {
		// Nothing is written or returned until a switch has been replaced or dropped, or the row renamed.
		if (this.modificationDone) {
			// The first save of a new row adds it, and later saves within this screen update that
			// same row.
			if (CustomRowAction.ADD.equals(this.action)) {
				if (!this.addActionComplete) {
					this.switchRowModelManager.add(this.switchRowModel);
					this.addActionComplete = true;
				} else {
					this.switchRowModelManager.update(this.switchRowModel);
				}
			} else if (CustomRowAction.EDIT.equals(this.action)) {
				this.switchRowModelManager.update(this.switchRowModel);
			}
			// The action is the CustomRowAction name, which SwitchRowActivity compares against ADD
			// and EDIT.
			Intent resultIntent = new Intent(this.action.toString());
			resultIntent.putExtra("id", this.switchRowModel.id);
			setResult(RESULT_OK, resultIntent);
			Util.announceIntent(getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only SWITCH_CHANGED results with an id are applied, and only after a row has been
		// tapped.
		if (resultCode == RESULT_OK && intent != null && intent.getAction() != null && "dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("id") && this.adapter.getSelectedRowIndex() >= 0) {
				this.modificationDone = true;
				String switchId = extras.getString("id");
				SwitchModel selectedModel = SwitchUtil.getSwitchModel(getApplicationContext(), switchId);
				int selectedRowIndex = this.adapter.getSelectedRowIndex();
				// The model array, the adapter item and the preview are all updated for the same
				// index, keeping the three in step.
				this.switchRowModel.switchIds[selectedRowIndex] = switchId;
				this.adapter.remove(this.adapter.getItem(selectedRowIndex));
				this.adapter.insert(selectedModel, selectedRowIndex);
				this.drawPreviewSwitches();
			}
		}
	}

	private void openAlertEditNameDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter Title");
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		// The field is prefilled with the current title, which starts as the row's customTitle.
		input.setText(this.getTitle());
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String output = input.getText().toString();
				SwitchRowConfigureActivity.this.setTitle(output);
				modificationDone = true;
				// The model change is saved by the next saveChanges; Cancel leaves both the title
				// and the flag unchanged.
				switchRowModel.customTitle = output;
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	// --------
	// DraglistView listeners
	// --------

	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moving from 0 to 2 turns [a,b,c] into [b,c,a], and switchIds is then rewritten from
			// the adapter to match.
			modificationDone = true;
			SwitchModel item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			// The adapter count equals the switchIds length, since both were built from the same
			// ids and only replaced or moved since.
			for (int i = 0; i < adapter.getCount(); i++) {
				switchRowModel.switchIds[i] = adapter.getItem(i).id;
			}
			drawPreviewSwitches();
		}
	};

	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};

	// ---------------
	// LOCAL CLASSES
	// ---------------

	/**
	 * SwitchAdapter is the list array adapter that controls the rows.
	 */
	public class SwitchAdapter extends ArrayAdapter<SwitchModel> {

		private Context ctx;

		private List<SwitchModel> items;

		/**
		 * Stays -1 until a row is tapped, and onActivityResult ignores results while it is
		 * negative.
		 */
		private int selectedRowIndex = -1;

		public SwitchAdapter(Activity context, int textViewResourceId, List<SwitchModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}

		public int getSelectedRowIndex() {
			return this.selectedRowIndex;
		}

		public void setSeletectedRowIndex(int index) {
			this.selectedRowIndex = index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_switch_row_configure, null);
			}
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView label = (TextView) v.findViewById(R.id.label);
			ImageView rowEditIcon = (ImageView) v.findViewById(R.id.editBtn);
			// Positions outside the list leave the icon and label as they were.
			if (position >= 0 && position < this.items.size()) {
				String switchId = items.get(position).id;
				icon.setImageResource(SwitchIcons.getIconResource(ctx, "standard", switchId));
				label.setText(SwitchUtil.getTitle(ctx, switchId));
			}
			rowEditIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Does the same as tapping the item; it calls the outer activity's
					// startActivityForResult, so the result arrives in onActivityResult above.
					SwitchAdapter.this.selectedRowIndex = position;
					Intent intent = new Intent(SwitchAdapter.this.ctx, SwitchPopup.class);
					startActivityForResult(intent, 0);
				}
			});
			return v;
		}
	}
}
