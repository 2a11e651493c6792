/*
 * Shows a list of switch rows for the user to choose from: custom rows from SwitchRowModelManager
 * come first, then the fixed SwitchManager.PRESETS. Tapping a row returns its id and position to
 * the caller and finishes. The action bar switches between normal mode (add, and edit when custom
 * rows exist) and edit mode, where custom rows show delete buttons. Add and per-row edit open
 * SwitchRowConfigureActivity, and onActivityResult puts the new or changed row into the adapter at
 * the remembered index. On newer platforms a loader reads the device owner's profile name and
 * passes the first word to SwitchRowModelManager for custom titles.
 */
package dorrarix.switches.deprecated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.switches.R;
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

public class SwitchRowActivity extends AppCompatActivity {
	/**
	 * NORMAL shows edit buttons on custom rows; EDIT shows delete buttons instead. Both the menu
	 * and getView branch on this value.
	 */
	private enum ViewMode {NORMAL, EDIT};

	public static final String INTENT_PARAM_ID = "id";

	private String mPackageName;
	private SwitchAdapter mSwitchesAdapter;
	private SwitchRowModelManager mSwitchRowModelManager;
	
	private ArrayList<SwitchRowModel> mSwitchRowModelList;

	/**
	 * How many switch slots a row shows; defaults to 5 unless the launching intent passes
	 * "numSwitches".
	 */
	private int mNumSwitches = 5;
	private Class<?> mComponentClass;
	private ViewMode mViewMode = ViewMode.NORMAL;

	protected boolean mIsIndicator = false;

	protected ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, because a window feature has to be
		// requested before content is added.
		setWindowProperties();
		super.onCreate(savedInstanceState);
		mSwitchRowModelManager = new SwitchRowModelManager(getApplicationContext());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// LoaderManager and the profile URI used by the callback only exist from this API
			// level on, so older devices skip the name lookup.
			getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(this));
		}
		getSupportActionBar().setHomeButtonEnabled(true); //for back button
		setContentView(R.layout.activity_switch_row);
		// Full width but only as tall as the content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("numSwitches")) {
			mNumSwitches = bundle.getInt("numSwitches");
		}

		if (bundle != null && bundle.containsKey("componentClass")) {
			mComponentClass = (Class<?>) bundle.get("componentClass");
		}

		if (bundle != null && bundle.containsKey("packageName")) {
			mPackageName = bundle.getString("packageName");
		}

		// Only the presence of the "isIndicator" key matters, not its value; it changes the title
		// and is passed on to the configure activity.
		if (bundle != null && bundle.containsKey("isIndicator")) {
			setTitle(getString(R.string.indicators));
			mIsIndicator = true;
		}
		else {
			setTitle(getString(R.string.switches));
		}

		// Custom rows go first and presets after, so the positions of custom rows are 0 to (custom
		// count - 1); onCreateOptionsMenu and the ADD insert at 0 depend on this order.
		mSwitchRowModelList = new ArrayList<SwitchRowModel>();
		List<SwitchRowModel> customRowModelList = mSwitchRowModelManager.list();
		mSwitchRowModelList.addAll(customRowModelList);

		SwitchRowModel presetSwitchRowModelList[] = SwitchManager.PRESETS;
		for (int i = 0; i < presetSwitchRowModelList.length; i++) {
			mSwitchRowModelList.add(presetSwitchRowModelList[i]);
		}

		mSwitchesAdapter = new SwitchAdapter(this, R.layout.list_item_switch_row, mSwitchRowModelList);
		// Restores the row being edited, so an EDIT result that arrives after the activity is
		// recreated still finds its index.
		if (savedInstanceState != null) {
			mSwitchesAdapter.setSelectedRowIndex(savedInstanceState.getInt("selectedRowIndex", -1));
		}

		getListView().setAdapter(mSwitchesAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shares this list, so the position maps straight to the row shown.
				SwitchRowModel switchRowModel = mSwitchRowModelList.get(position);

				// Result for the caller: the row id, its list position and, if given, the
				// component class as text.
				Intent response = new Intent("dorrarix.hdwidgets.WIDGET_CHANGED");
				if (mComponentClass != null) {
					response.putExtra("componentClass", mComponentClass.toString());
				}
				
				response.putExtra(INTENT_PARAM_ID, switchRowModel.id);
				response.putExtra("index", position);
				setResult(RESULT_OK, response);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are told apart later by their titles, so onOptionsItemSelected compares
		// against the same string resources.
		if (ViewMode.NORMAL.equals(mViewMode)) {
			// The adapter holds more items than there are presets only when at least one custom
			// row exists, so edit appears only then.
			if (mSwitchesAdapter.getCount() > SwitchManager.PRESETS.length) {
				menu.add(getResources().getString(R.string.edit)).
					setIcon(getResources().getDrawable(R.drawable.ic_content_discard)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
	
			menu.add(getResources().getString(R.string.add)).
				setIcon(getResources().getDrawable(R.drawable.ic_content_add)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		else if (ViewMode.EDIT.equals(mViewMode)) {
			menu.add(getResources().getString(R.string.save)).
				setIcon(getResources().getDrawable(R.drawable.ic_navigation_accept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) { 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add clears the selected index first, so an ADD result is not tied to a row chosen for
		// editing earlier.
		if (getResources().getString(R.string.add).equals(item.getTitle())) {
			mSwitchesAdapter.setSelectedRowIndex(-1);
			Intent intent = new Intent(this, SwitchRowConfigureActivity.class);
			intent.putExtra("numSwitches", mNumSwitches);
			intent.putExtra("packageName", mPackageName);

			if (mIsIndicator) {
				intent.putExtra("isIndicator", true);
			}

			startActivityForResult(intent, 0);
		}
		else if (getResources().getString(R.string.edit).equals(item.getTitle())) {
			switchToMode(ViewMode.EDIT, true);
		}
		else if (getResources().getString(R.string.save).equals(item.getTitle())) {
			switchToMode(ViewMode.NORMAL, true);
		}
		
		return true;
	}

	/**
	 * Rebuilds the menu for the new mode and redraws the rows, so each row shows the button that
	 * fits the mode.
	 */
	private void switchToMode(ViewMode viewMode, boolean enableInvalidateMenu) {
		mViewMode = viewMode;
		supportInvalidateOptionsMenu();
		mSwitchesAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the index of the row being edited across recreation; -1 means none.
		outState.putInt("selectedRowIndex", mSwitchesAdapter.getSelectedRowIndex());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that were cancelled, carry no data or have no action are ignored.
		if (resultCode != Activity.RESULT_OK || data == null || data.getAction() == null) {
			return;
		}

		if (CustomRowAction.ADD.toString().equals(data.getAction()) ||
				CustomRowAction.EDIT.toString().equals(data.getAction())) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey(INTENT_PARAM_ID)) {
				String id = bundle.getString(INTENT_PARAM_ID);
				// For EDIT this is the position saved by the row's edit button; the fresh model
				// from the manager replaces the old one at that position.
				int index = mSwitchesAdapter.getSelectedRowIndex();
				SwitchRowModel switchRowModel = mSwitchRowModelManager.get(id);
				if (CustomRowAction.EDIT.toString().equals(data.getAction())) {
					mSwitchesAdapter.remove(mSwitchesAdapter.getItem(index));
					mSwitchesAdapter.insert(switchRowModel, index);
				}
				else if (CustomRowAction.ADD.toString().equals(data.getAction())) {
					// A new custom row goes to the top, in front of the other custom rows and the
					// presets; the menu is rebuilt so edit can appear now that a custom row
					// exists.
					mSwitchesAdapter.insert(switchRowModel, 0);
					mSwitchesAdapter.notifyDataSetChanged();
					supportInvalidateOptionsMenu(); // Add Delete Option if needed
				}
			}
		}
	}

	protected void setWindowProperties() {
		// Before Honeycomb the title bar is removed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}
	}

	private void startSwitchRowConfigureActivity() {}
	
	/**
	 * Draws each row with its title and the icons and labels of its switches, and shows edit or
	 * delete buttons only on custom rows, depending on mViewMode. It also keeps selectedRowIndex,
	 * the position whose edit result is pending.
	 */
	private class SwitchAdapter extends ArrayAdapter<SwitchRowModel> {
		private List<SwitchRowModel> list;
		private Activity ctx;
		public int selectedRowIndex = -1;

		public SwitchAdapter(Activity context, int textViewResourceId, List<SwitchRowModel> list) {
			super(context, textViewResourceId, list);
			this.list = list;
			this.ctx = context;
		}

		public int getSelectedRowIndex() {
			return selectedRowIndex;
		}

		public void setSelectedRowIndex(int selectedRowIndex) {
			this.selectedRowIndex = selectedRowIndex;
		}

		/**
		 * Removes the row from the adapter and from the manager's store; once no custom rows
		 * remain, normal mode returns because there is nothing left to delete.
		 */
		public void deleteRow(SwitchRowModel switchRowModel) {
			remove(switchRowModel);
			mSwitchRowModelManager.delete(switchRowModel.id);
			mSwitchRowModelList.remove(switchRowModel);
			if (mSwitchRowModelManager.getCustomSwitchRowsCount() == 0) {
				switchToMode(ViewMode.NORMAL, false);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, so every visibility below is set again for this row
			// instead of being trusted from before.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.list_item_switch_row, null);
			}

			final SwitchRowModel switchRowModel = list.get(position);
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			ImageView editBtn = (ImageView) view.findViewById(R.id.editBtn);
			ImageView deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);

			if (switchRowModel.isCustom) {
				titleTextView.setText(switchRowModel.customTitle);

				if (ViewMode.NORMAL.equals(mViewMode)) {
					editBtn.setVisibility(View.VISIBLE);
					deleteBtn.setVisibility(View.GONE);
					editBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// Remembers which position is being edited so onActivityResult can
							// replace that entry.
							selectedRowIndex = position; //index in list

							Intent intent = new Intent(ctx, SwitchRowConfigureActivity.class);
							intent.putExtra("numSwitches", mNumSwitches);
							intent.putExtra("packageName", mPackageName);
							intent.putExtra(INTENT_PARAM_ID, switchRowModel.id); //ID of switch row
							if (mIsIndicator) {
								intent.putExtra("isIndicator", true);
							}

							// Started through the activity, so the result comes back to
							// onActivityResult with request code 0.
							ctx.startActivityForResult(intent, 0);
						}
					});
				}
				else if (ViewMode.EDIT.equals(mViewMode)) {
					editBtn.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.VISIBLE);

					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							deleteRow(switchRowModel);
						}
					});
				}
			}
			else {
				// Presets take their title from a string resource and are never edited or deleted.
				titleTextView.setText(switchRowModel.titleResource);
				editBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
			}

			// Fills the slots "switch1", "switch_icon1" and "switch_label1" onward, looking up
			// view ids by name; only as many as both mNumSwitches and the row's switch ids allow.
			for (int n = 0 ; n < mNumSwitches && n < switchRowModel.switchIds.length; n ++) {
				SwitchModel swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[n]);
				if (swtch == null) {
					swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[n]);
				}

				try {
					view.findViewById(Util.getIdResource(ctx, "switch" + (n+1))).setVisibility(View.VISIBLE);
					ImageView switchIcon = (ImageView) view.findViewById(Util.getIdResource(ctx,String.format("switch_icon" + (n+1))));
					switchIcon.setImageDrawable(SwitchIcons.getIconDrawable(ctx, mPackageName, swtch.getId()));

					TextView switchLabel = (TextView) view.findViewById(Util.getIdResource(ctx,String.format("switch_label" + (n+1))));
					switchLabel.setText(SwitchesFactory.getSwitch(swtch.getId()).getTitle(ctx));
				} catch (Exception e) {
					if (swtch != null) {
						ExceptionLogger.log("swtch.getId()", swtch.getId());
					}
					ExceptionLogger.log(e);
				}
			}
			// Hides the slots this row doesn't use; with mNumSwitches 5 and three switch ids,
			// slots 4 and 5 are hidden. This matters because a recycled view may still show them.
			for (int n = switchRowModel.switchIds.length; n < mNumSwitches; n ++) {
				View slot = view.findViewById(Util.getIdResource(ctx, "switch" + (n+1)));
				if (slot != null) {
					slot.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	/**
	 * Builds the loader callbacks that read the profile's display name and hand its first word to
	 * SwitchRowModelManager for custom row titles.
	 */
	public static class FirstNameLoaderCallBack {
		
		@SuppressLint("NewApi")
		public static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(final Context ctx) {
			return new LoaderManager.LoaderCallbacks<Cursor>() {

		        // Defines the asynchronous callback for the contacts data loader
				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					// Queries the device owner's profile raw contacts, keeping only rows with a
					// non-empty display name, sorted by name.
					Uri contactsUri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;  
					  return new CursorLoader(  
					  ctx,  
					  contactsUri,  
					  CONTACTS_SUMMARY_PROJECTION,
					  "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))",
					  null,  
					  ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");  
				}

			    @Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			    	if (data != null)  
				        if (data.moveToFirst()) {  
				        	// Column 1 is DISPLAY_NAME, following CONTACTS_SUMMARY_PROJECTION.
				        	String displayName = data.getString(1);
				        	L.d("Full Name from Profile: %s", displayName);
				        	if (displayName != null) {
				        		String firstName;
				        		int firstSpace = displayName.indexOf(' ');
				        		// Keeps the text before the first space; "Ann Lee" gives "Ann",
				        		// and a name with no space, or one that starts with a space, is
				        		// used whole.
				        		if (firstSpace > 0) {
				        			firstName = displayName.substring(0, firstSpace);
				        		}
				        		else  {
				        			firstName = displayName;
				        		}
				        		SwitchRowModelManager.setUserNameForCustomTitle(firstName);
				        	}
				        } 
				}
			    
				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
				} 
			};
		}

		// Columns read from the profile
        @SuppressLint("InlinedApi")  
        static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {  
               ContactsContract.Contacts._ID, 
               ContactsContract.Contacts.DISPLAY_NAME,    
        }; 
	}
}
