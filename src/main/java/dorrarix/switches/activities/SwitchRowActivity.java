/*
 * Lets the user pick a row of switches for a widget and manage custom rows. onCreate builds one
 * list of saved custom rows followed by the built-in presets and shows it through SwitchAdapter.
 * Tapping a row finishes with a WIDGET_CHANGED result carrying the row id and position. The menu
 * toggles between NORMAL mode, where custom rows show an edit button, and EDIT mode, where they
 * show a delete button. Adding or editing opens SwitchRowConfigureActivity, and onActivityResult
 * puts the returned row into the list. A contacts loader also reads the device owner's profile
 * name and hands its first word to SwitchRowModelManager for custom titles.
 */
package dorrarix.switches.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowActivity  extends ActionBarActivity {
    public static final String INTENT_PARAM_ID = "id";
    private Class<?> mComponentClass;
    private String mPackageName;
    private ArrayList<SwitchRowModel> mSwitchRowModelList;
    /**
     * Number of switch slots each row shows. It is 5 unless the "numSwitches" extra says
     * otherwise, and it is passed on to the configure screen.
     */
    private int mNumSwitches = 5;
    /**
     * Set by the "isIndicator" extra; it changes the screen title and is forwarded to the
     * configure screen.
     */
    protected boolean mIsIndicator = false;

    private SwitchRowModelManager mSwitchRowModelManager; // manages custom switch rows

    private SwitchAdapter mSwitchesAdapter;

    private enum ViewMode {
        NORMAL, EDIT
    };
    /**
     * NORMAL shows edit buttons on custom rows and EDIT shows delete buttons; both the menu and
     * getView read this.
     */
    private ViewMode mViewMode = ViewMode.NORMAL;
    
    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle icicle) {
        // Runs before super.onCreate and setContentView because a window feature can only be
        // requested before content is added.
        setWindowProperties();
        
        super.onCreate(icicle);
        this.mSwitchRowModelManager = new SwitchRowModelManager(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	// Profile contacts need API 14, hence the guard. On older devices no user name is
        	// stored.
        	getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(this));
        }
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        
        
        
        setContentView(R.layout.activity_switch_row);
        
        // Makes the window full width but only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras!=null && extras.containsKey("numSwitches")){
            mNumSwitches = extras.getInt("numSwitches");
        }
        if (extras!=null && extras.containsKey("componentClass")){
            mComponentClass = (Class<?>) extras.get("componentClass");
        }
        if (extras!=null && extras.containsKey("packageName")){
            mPackageName = extras.getString("packageName");
        }
        if (extras!=null && extras.containsKey("isIndicator")){
            setTitle(getString(R.string.indicators));
            mIsIndicator = true;
        } else{
            setTitle(getString(R.string.switches));
        }
        
        // create list of switches from saved custom switches and the presets
        
        mSwitchRowModelList = new ArrayList<SwitchRowModel>(mSwitchRowModelManager.list()); 
        // Presets go after the saved custom rows, so the number of custom rows is the item count
        // minus PRESETS.length. The menu relies on this.
        SwitchRowModel[] presets = SwitchManager.PRESETS;
        for (int i=0; i<presets.length; i++) {
            mSwitchRowModelList.add(presets[i]);
        }

        
        
        // The adapter is given this same list, so its inserts and removes also change
        // mSwitchRowModelList, which onItemClick indexes by position.
        mSwitchesAdapter = new SwitchAdapter(this, R.layout.list_item_switch_row, mSwitchRowModelList);
        if (icicle != null) {
            // Restores which row was being edited, so an EDIT result arriving after the activity
            // was recreated still finds its slot.
            mSwitchesAdapter.setSelectedRowIndex(icicle.getInt("selectedRowIndex", -1));
        }

        getListView().setAdapter(mSwitchesAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SwitchRowModel switchRowModel = mSwitchRowModelList.get(position);
                
                Intent resultIntent = new Intent("dorrarix.hdwidgets.WIDGET_CHANGED");
                if (mComponentClass!=null){
                    // The class is sent as its toString() text, in the "class name" form, not as a
                    // Class extra.
                    resultIntent.putExtra("componentClass", mComponentClass.toString());
                }
                resultIntent.putExtra("id", switchRowModel.id);
                resultIntent.putExtra("index", position);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (ViewMode.NORMAL.equals(mViewMode)) {
    		// Edit is offered only when at least one custom row exists; for example, with 4
    		// presets the count must be 5 or more.
    		if (mSwitchesAdapter.getCount()> SwitchManager.PRESETS.length) {
    			menu.add(getResources().getString(R.string.edit)).setIcon(getResources().getDrawable(R.drawable.ic_content_discard)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
    		}
    		menu.add(getResources().getString(R.string.add)).setIcon(getResources().getDrawable(R.drawable.ic_content_add)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
    	} else if (ViewMode.EDIT.equals(mViewMode)) {
    		menu.add(getResources().getString(R.string.save)).setIcon(getResources().getDrawable(R.drawable.ic_navigation_accept)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
    	}
    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Items are matched by their localized title because they are added without ids. Home
    	// returns false so the default handling runs.
    	int id = item.getItemId();
        if (id == android.R.id.home) {
        	return false;
        } else if (getResources().getString(R.string.add).equals(item.getTitle())) {
        	// Clears any row remembered from an earlier edit before opening the screen for a new
        	// row.
        	mSwitchesAdapter.setSelectedRowIndex(-1);
        	startSwitchRowConfigureActivity();
        } else if (getResources().getString(R.string.edit).equals(item.getTitle())) {
        	switchToMode(ViewMode.EDIT, true);
        } else if (getResources().getString(R.string.save).equals(item.getTitle())) {
        	switchToMode(ViewMode.NORMAL, true);
        } 
        
        return true;
    }
	
	private void startSwitchRowConfigureActivity() {
		Intent intent = new Intent(this, SwitchRowConfigureActivity.class);
		intent.putExtra("numSwitches", mNumSwitches);
		intent.putExtra("packageName", mPackageName);
		if(mIsIndicator){
			intent.putExtra("isIndicator", true);
		}
		this.startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Rebuilds the menu and redraws every row so the edit and delete buttons follow the new mode.
	 */
	private void switchToMode(ViewMode viewMode, boolean refreshList) {
		mViewMode  = viewMode;
		supportInvalidateOptionsMenu();
		mSwitchesAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onActivityResult can still locate an edited row after recreation.
		outState.putInt("selectedRowIndex", mSwitchesAdapter.getSelectedRowIndex());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ADD and EDIT results carrying an id are handled; the row is then reloaded from
		// SwitchRowModelManager by that id.
		if (resultCode == RESULT_OK && data!=null && data.getAction()!=null &&
				(CustomRowAction.ADD.toString().equals(data.getAction()) || CustomRowAction.EDIT.toString().equals(data.getAction())) ) {
			Bundle extras = data.getExtras();
			if (extras!=null && extras.containsKey(INTENT_PARAM_ID)){
				String id = extras.getString(INTENT_PARAM_ID);
				int selectedRowIndex = mSwitchesAdapter.getSelectedRowIndex();
				SwitchRowModel srm = mSwitchRowModelManager.get(id);
				if (CustomRowAction.EDIT.toString().equals(data.getAction())) {
					// EDIT replaces the row in place, at the index remembered when its edit button
					// was tapped.
					mSwitchesAdapter.remove(mSwitchesAdapter.getItem(selectedRowIndex));
					mSwitchesAdapter.insert(srm, selectedRowIndex);
				
					
				} else if (CustomRowAction.ADD.toString().equals(data.getAction())) {
					// A new row goes to the top, among the custom rows. The menu is rebuilt
					// because Edit may now apply.
					mSwitchesAdapter.insert(srm, 0);
					mSwitchesAdapter.notifyDataSetChanged();
					supportInvalidateOptionsMenu();
				} 
			}
		}
	}

    /**
     * Renders each row's title, its edit or delete button, and up to mNumSwitches switch icons
     * with labels. It also tracks which row is being edited.
     */
    private class SwitchAdapter extends ArrayAdapter<SwitchRowModel> {
        private List<SwitchRowModel> list;
        private Activity ctx;
        /**
         * Index of the custom row whose edit screen is open, or -1.
         */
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
		 * Removes the row from the list and from storage. Once no custom rows remain, it falls
		 * back to NORMAL mode since nothing is left to delete.
		 */
		public void deleteRow(SwitchRowModel model) {
			this.remove(model);
			mSwitchRowModelManager.delete(model.id);
			mSwitchRowModelList.remove(model);
			if (mSwitchRowModelManager.getCustomSwitchRowsCount() == 0) {
				switchToMode(ViewMode.NORMAL, false);
			}
		}



		@Override
        public View getView(final int position, View convertView, ViewGroup parent)  {
            View v = convertView;
            // Views are recycled, so every visibility below is set explicitly each time.
            if (v == null) {                
                LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch_row, null);
            }
            final SwitchRowModel switchRowModel = list.get(position);
            TextView title = (TextView)v.findViewById(R.id.title);
            final ImageView edit = (ImageView)v.findViewById(R.id.editBtn);
            final ImageView delete = (ImageView)v.findViewById(R.id.deleteBtn);
            
            // Only custom rows have a user title and edit or delete buttons; presets use a string
            // resource and show neither button.
            if (switchRowModel.isCustom) {
                title.setText(switchRowModel.customTitle);
                if (ViewMode.NORMAL.equals(mViewMode)) {
	                edit.setVisibility(View.VISIBLE);
	                delete.setVisibility(View.GONE);
	                edit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Remembered so onActivityResult knows which position to replace.
							selectedRowIndex = position;
							Intent intent = new Intent(ctx, SwitchRowConfigureActivity.class);
			                intent.putExtra("numSwitches", mNumSwitches);
			                intent.putExtra("packageName", mPackageName);
							intent.putExtra(INTENT_PARAM_ID, switchRowModel.id);
							if (mIsIndicator) {
								intent.putExtra("isIndicator", true);
							}
			                ctx.startActivityForResult(intent, 0);	                
						}
					});
                } else if (ViewMode.EDIT.equals(mViewMode)) {
                	edit.setVisibility(View.GONE);
	                delete.setVisibility(View.VISIBLE);
	                delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteRow(switchRowModel);
						}
					});
                } 
            } else{
                title.setText(switchRowModel.titleResource);
                edit.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }
            
            // show no more switches than the layout provides or the row holds
            for (int i=0; i<mNumSwitches && i<switchRowModel.switchIds.length; i++){
                // Slot views are numbered from 1, so i = 0 fills "switch1", "switch_icon1" and
                // "switch_label1".
                SwitchModel swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[i]);
                if (swtch == null)
                	swtch = SwitchesFactory.getSwitch(switchRowModel.switchIds[i]);
                try{
                    int switchId = Util.getIdResource(ctx, "switch"+(i+1));
                    View nativeLayout = v.findViewById(switchId);
                    nativeLayout.setVisibility(View.VISIBLE);
                    int widgetID = Util.getIdResource(ctx, "switch_icon"+(i+1));
                    ImageView iv = (ImageView)v.findViewById(widgetID);
                    Drawable iconD = SwitchIcons.getIconDrawable(ctx, mPackageName, swtch.getId());
                    iv.setImageDrawable(iconD);
                    int labelId = Util.getIdResource(ctx, "switch_label"+(i+1));
                    TextView label = (TextView)v.findViewById(labelId);
                    SwitchModel mSwitch = SwitchesFactory.getSwitch(swtch.getId());
                    label.setText(mSwitch.getTitle(ctx));
                } catch (Exception ex){
                	if (swtch!=null)
                        ExceptionLogger.log("swtch.getId()", swtch.getId());
                    ExceptionLogger.log(ex);
                }
            }
            // hide slots left over from a recycled row that held more switches
            for (int i=switchRowModel.switchIds.length; i<mNumSwitches; i++){
                // For example, a row of 3 ids with 5 slots hides "switch4" and "switch5".
                try{
                    View nativeLayout = v.findViewById(Util.getIdResource(ctx, "switch"+(i+1)));
                    if (nativeLayout != null)
                        nativeLayout.setVisibility(View.GONE);
                } catch (Exception ex){
                    ExceptionLogger.log(ex);
                }
            }
            return v;
        }
    }
    
    /**
     * Before Honeycomb the title bar is removed; newer versions keep it.
     */
    protected void setWindowProperties() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
    
    /**
     * Reads the device owner's profile name and stores its first word for custom row titles.
     */
    public static class FirstNameLoaderCallBack {

        /**
         * onLoadFinished reads DISPLAY_NAME from column 1.
         */
        static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			ContactsContract.Contacts._ID, // 0
			ContactsContract.Contacts.DISPLAY_NAME, // 1
		};
        
        @SuppressLint("NewApi")
        public static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(final Context ctx) {
        	
        	LoaderManager.LoaderCallbacks<Cursor> contactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					// Queries the owner's profile raw contacts, skipping null or empty names,
					// sorted by name.
					Uri baseUri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
					String select = "((display_name NOTNULL) AND (display_name != '' ))";

					return new CursorLoader(ctx, baseUri,
								CONTACTS_SUMMARY_PROJECTION, select, null,
								"display_name COLLATE LOCALIZED ASC");
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
					// Only the first row returned is used.
					if (data!=null && data.moveToFirst()) {
						String fullName = data.getString(1);
						L.d("Full Name from Profile: %s", fullName);
						if (fullName!=null) {
							int spcIndex = fullName.indexOf((int)' ');
							// The first word is the text before the first space, so "First Last"
							// gives "First". A name without a space, or one starting with a space,
							// is stored whole.
							if (spcIndex>0) {
								String firstName = fullName.substring(0, spcIndex);
								SwitchRowModelManager.setUserNameForCustomTitle(firstName);
							} else {
								SwitchRowModelManager.setUserNameForCustomTitle(fullName);
							}
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
				}
			};
			return contactsLoaderCallbacks;
		}
    }

}
