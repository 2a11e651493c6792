/*
 * Shows a list of switch rows and returns the tapped one to the caller as a RESULT_OK intent with
 * the WIDGET_CHANGED action, the row id and its list position. Stored custom rows come first and
 * built-in presets follow. A custom row can be opened in SwitchRowConfigureActivity, or deleted
 * while in edit mode. The nested adapter records which row launched the configure screen, so
 * onActivityResult can replace that row in place, or insert a newly added row at the top. The view
 * mode decides both the action-bar items and the per-row button, so every mode change rebuilds the
 * menu and redraws the list together.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.widgets.components.Switches;
import dorrarix.hdwidgets.widgets.components.switches.constant.CustomRowAction;
import dorrarix.util.Util;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowActivity extends SherlockListActivity {

	private enum ViewMode {
		NORMAL, EDIT
	}

	/**
	 * Number of icon and label slots filled in each list row, replaced by the "numSwitches" intent
	 * extra when present.
	 */
	private int numSwitches = Switches.DEFAULT_NUM_SWITCHES;

	/**
	 * NORMAL shows Add (and Edit when custom rows exist) plus an edit button per custom row; EDIT
	 * shows Save and a delete button per custom row.
	 */
	private ViewMode viewMode = ViewMode.NORMAL;

	private SwitchAdapter adapter;

	/**
	 * Same list the adapter is built on, so adapter insert and remove calls change it too, and
	 * list positions match adapter positions.
	 */
	private ArrayList<SwitchRowModel> switchRowModelList;
	
	private SwitchRowModelManager switchRowModelManager;

	// --------
	// SYSTEM EVENT LISTENERS
	// --------

	@Override
	public void onCreate(Bundle icicle) {
		// Runs before super.onCreate and setContentView, because window features must be requested
		// before any content is added.
		this.setWindowProperties();
		super.onCreate(icicle);
		this.switchRowModelManager = new SwitchRowModelManager(getApplicationContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Only started on Ice Cream Sandwich and later; on older releases no loader runs.
			getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(this));
		}
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.setContentView(R.layout.activity_switch_row);
		// Applied after setContentView: full width, with the height wrapping the list.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Get our bundles
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// Without the extra, numSwitches keeps Switches.DEFAULT_NUM_SWITCHES.
		if (extras != null && extras.containsKey("numSwitches")) {
			this.numSwitches = extras.getInt("numSwitches");
		}
		
		this.setTitle(this.getString(R.string.switches));

		// Create the adapter
		this.switchRowModelList = new ArrayList<SwitchRowModel>(this.switchRowModelManager.list());
		// Presets are appended after the stored custom rows, so any count above PRESETS.length
		// means at least one custom row exists, which onCreateOptionsMenu relies on.
		SwitchRowModel[] presets = SwitchUtil.PRESETS;
		for (int i = 0; i < presets.length; i++) {
			this.switchRowModelList.add(presets[i]);
		}
		this.adapter = new SwitchAdapter(this, R.layout.list_item_switch_row, this.switchRowModelList);
		this.getListView().setAdapter(this.adapter);
		this.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the combined list: custom rows first, then presets.
				SwitchRowModel selectedRowModel = switchRowModelList.get(position);
				Intent resultIntent = new Intent("dorrarix.hdwidgets.WIDGET_CHANGED");
				resultIntent.putExtra("componentClass", Switches.class.toString());
				resultIntent.putExtra("id", selectedRowModel.id);
				// "index" is the position in the combined list, not within the presets; with two
				// custom rows, the first preset is sent as 2.
				resultIntent.putExtra("index", position);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (ViewMode.NORMAL.equals(this.viewMode)) {
			// Edit appears only when a custom row exists; with three presets and four items, one
			// custom row is present.
			if (this.adapter.getCount() > SwitchUtil.PRESETS.length) {
				menu.add(this.getResources().getString(R.string.edit)).setIcon(this.getResources().getDrawable(R.drawable.ic_content_discard)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			menu.add(this.getResources().getString(R.string.add)).setIcon(this.getResources().getDrawable(R.drawable.ic_content_add)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else if (ViewMode.EDIT.equals(this.viewMode)) {
			menu.add(this.getResources().getString(R.string.save)).setIcon(this.getResources().getDrawable(R.drawable.ic_navigation_accept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean skip = false;
		// Home returns false so the default handling still runs; every other item is reported as
		// handled.
		if (item.getItemId() == android.R.id.home) {
			skip = true;
		} else if (this.getResources().getString(R.string.add).equals(item.getTitle())) {
			// -1 marks that no existing row is being edited; an ADD result inserts at 0 and
			// ignores this index.
			this.adapter.setSelectedRowIndex(-1);
			startActivityForResult(new Intent(this, SwitchRowConfigureActivity.class), 0);
		} else if (this.getResources().getString(R.string.edit).equals(item.getTitle())) {
			this.switchToMode(ViewMode.EDIT, true);
		} else if (this.getResources().getString(R.string.save).equals(item.getTitle())) {
			this.switchToMode(ViewMode.NORMAL, true);
		}
		return !skip;
	}

	/**
	 * Invalidating the menu makes onCreateOptionsMenu run again for the new mode, and the redraw
	 * lets getView swap edit and delete buttons.
	 */
	private void switchToMode(ViewMode mode, boolean displayToast) {
		this.viewMode = mode;
		this.supportInvalidateOptionsMenu();
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only ADD or EDIT results are handled; the configure screen sets a result only after a
		// change, so an unchanged row leaves this list untouched.
		if (resultCode == RESULT_OK && intent != null && intent.getAction() != null
				&& (CustomRowAction.ADD.toString().equals(intent.getAction()) || CustomRowAction.EDIT.toString().equals(intent.getAction()))) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("id")) {
				String switchRowModelId = extras.getString("id");
				int selectedRowIndex = this.adapter.getSelectedRowIndex();
				// The row is reloaded by id from the manager, so it reflects what the configure
				// screen saved.
				SwitchRowModel newSwitchRowModel = switchRowModelManager.get(switchRowModelId);
				if (CustomRowAction.EDIT.toString().equals(intent.getAction())) {
					// EDIT swaps the row at the index recorded by that row's edit button, keeping
					// its place in the list.
					this.adapter.remove(this.adapter.getItem(selectedRowIndex));
					this.adapter.insert(newSwitchRowModel, selectedRowIndex);
				} else if (CustomRowAction.ADD.toString().equals(intent.getAction())) {
					// New rows go to index 0, keeping custom rows ahead of presets; the menu is
					// rebuilt because the Edit item may now be needed.
					this.adapter.insert(newSwitchRowModel, 0);
					this.adapter.notifyDataSetChanged();
					this.supportInvalidateOptionsMenu();
				}
			}
		}
	}

	// ---------
	// UTILITY METHODS
	// ---------

	protected void setWindowProperties() {
		// Below Honeycomb the title bar is removed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
	
	// ---------------
	// LOCAL CLASSES
	// ---------------
	
	private class SwitchAdapter extends ArrayAdapter<SwitchRowModel> {

		private List<SwitchRowModel> items;

		private Activity ctx;

		/**
		 * Position of the custom row whose edit button opened the configure screen, or -1 when
		 * adding.
		 */
		private int selectedRowIndex = -1;

		public SwitchAdapter(Activity context, int textViewResourceId, List<SwitchRowModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}

		public int getSelectedRowIndex() {
			return this.selectedRowIndex;
		}

		public void setSelectedRowIndex(int index) {
			this.selectedRowIndex = index;
		}

		/**
		 * Removes the row from the adapter and from storage; once no stored custom rows remain, it
		 * leaves edit mode so Save and the delete buttons go away.
		 */
		public void deleteRow(SwitchRowModel rowModel) {
			this.remove(rowModel);
			switchRowModelManager.delete(rowModel.id);
			switchRowModelList.remove(rowModel);
			if (switchRowModelManager.getCustomSwitchRowsCount() == 0) {
				switchToMode(ViewMode.NORMAL, false);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled view is reused when given, so every title, button visibility, listener
			// and slot below must be set again on each call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_switch_row, null);
			}
			final SwitchRowModel switchRowModel = items.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			ImageView editButton = (ImageView) v.findViewById(R.id.editBtn);
			ImageView deleteButton = (ImageView) v.findViewById(R.id.deleteBtn);
			// Custom rows show their stored title plus one button chosen by the mode; preset rows
			// show a title resource and no buttons.
			if (switchRowModel.isCustom) {
				title.setText(switchRowModel.customTitle);
				if (ViewMode.NORMAL.equals(viewMode)) {
					editButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					editButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The final position is captured so onActivityResult knows which row
							// to replace.
							SwitchAdapter.this.selectedRowIndex = position;
							Intent intent = new Intent(SwitchAdapter.this.ctx, SwitchRowConfigureActivity.class);
							intent.putExtra("id", switchRowModel.id);
							SwitchAdapter.this.ctx.startActivityForResult(intent, 0);
						}
					});
				} else if (ViewMode.EDIT.equals(viewMode)) {
					editButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SwitchAdapter.this.deleteRow(switchRowModel);
						}
					});
				}
			} else {
				title.setText(switchRowModel.titleResource);
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
			// Fills the first min(numSwitches, ids) slots; with numSwitches 4 and five ids, slots
			// 1 to 4 are filled and the fifth id is not shown.
			for (int i = 0; i < numSwitches && i < switchRowModel.switchIds.length; i++) {
				SwitchModel swtch = SwitchUtil.getSwitchModel(this.ctx, switchRowModel.switchIds[i]);
				// Slot views are found by name, numbered from 1: "switch_icon1", "switch_icon2",
				// and so on.
				int iconId = Util.getIdResource(this.ctx, "switch_icon" + (i + 1));
				ImageView iconImageView = (ImageView) v.findViewById(iconId);
				int iconR = SwitchIcons.getIconResource(this.ctx, "standard", swtch.id);
				iconImageView.setImageResource(iconR);
				int labelId = Util.getIdResource(this.ctx, "switch_label" + (i + 1));
				TextView label = (TextView) v.findViewById(labelId);
				label.setText(SwitchUtil.getTitle(this.ctx, swtch.id));
			}
			// Clears slots beyond this row's ids, since a recycled view still carries the previous
			// row's icons and labels.
			for (int i = switchRowModel.switchIds.length; i < numSwitches; i++) {
				ImageView iconImageView = (ImageView) v.findViewById(Util.getIdResource(this.ctx, "switch_icon" + (i + 1)));
				// findViewById gives null when the layout has no view with that id, and such slots
				// are skipped.
				if (iconImageView != null) {
					iconImageView.setImageDrawable(null);
				}
				TextView label = (TextView) v.findViewById(Util.getIdResource(this.ctx, "switch_label" + (i + 1)));
				if (label != null) {
					label.setText("");
				}
			}
			return v;
		}
	}
}
